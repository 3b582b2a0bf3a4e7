/*
 * Holds one DVD's catalogue data as strings and maps it to and from a dom4j element. The element
 * constructor reads it, and writeTo writes it back into an existing or fresh element. Actors and
 * discs are kept as flat "<br>"-joined strings ("name...role", "number|desc"); getCastList and
 * getDiscList split them again when writing. Flags are stored as "1"/"0", and loan data goes out
 * only when name, days and date are all set. Cost falls back to the list price whenever no cost is
 * known.
 */
package com.talrotix.amazon;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.dom4j.Attribute;
import org.dom4j.Element;

import com.talrotix.util.AppLogger;

/**
 * Simple class to represent one dvd with its data
 */
public class DvdItem {
  /**
   * Used only to warn about actor or disc entries that lack their key attribute, which are then
   * dropped.
   */
  private final AppLogger logger = AppLogger.forClass(DvdItem.class);
  /**
   * Every field defaults to "" (the flags to "0"), so callers and writeTo can test length()
   * without null checks.
   */
  String id = "";
  String title = "";
  String director = "";
  String ageRating = "";
  String asin = "";
  String imdbId = "";
  String imdbKey = "";
  /**
   * Flag stored as text; only the exact value "1" counts as true in isAnamorphic, and the setter
   * writes "1" or "0".
   */
  String anamorphic = "0";
  String myRating = "0";
  String thx = "0";
  String released = "";
  String dvdReleased = "";
  String studio = "";
  String discs = "";
  String aspect = "";
  String region = "";
  String runtime = "";
  String audio = "";
  String extras = "";
  String plot = "";
  String cost = "";
  /**
   * Flattened actor list, each entry "name...role<br>", built by the constructor or setCast and
   * parsed back by getCastList.
   */
  String cast = "";
  /**
   * Flattened disc list, each entry "number|desc<br>", parsed back by getDiscList.
   */
  String discDetails = "";
  String eggInfo = "";

  String imgSmall = "";
  String imgLarge = "";
  String format = "";
  String genre = "";
  String subgenre = "";
  String awards = "";

  /**
   * Loan state; isOnLoan looks only at loanName, but writeTo emits the onloan element only when
   * all three are non-empty.
   */
  String loanName = "";
  String loanDays = "";
  String loanDate = "";
  String location = "";
  String listPrice = "";
  String imgUrlLarge = "";
  String imgUrlSmall = "";

/**
 * Constructor
 */
  public DvdItem() {
  }
/**
 * Constructor with initialization
 *
 * @param dvdNode Element containing the info for the dvd 
 */
  public DvdItem(Element dvdNode) {

    // extract the info
    this.id          = getAttributeValue( dvdNode, "id" );
    // Title is read before the cast and disc loops because their warnings quote getTitle().
    this.title       = getAttributeValue( dvdNode, "title" );
    this.asin        = getAttributeValue( dvdNode, "asin" );
    this.imdbKey     = getAttributeValue( dvdNode, "imdbkey" );

    // A missing child element yields "", so anamorphic, thx and my_rating lose their "0" default
    // when absent; isAnamorphic and isThx still read "" as false.
    this.audio       = getElementText( dvdNode, "audio" );
    this.extras      = getElementText( dvdNode, "extras" );
    this.discs       = getElementText( dvdNode, "discs" );
    this.aspect      = getElementText( dvdNode, "aspect" );
    this.runtime     = getElementText( dvdNode, "runtime" );
    this.studio      = getElementText( dvdNode, "studio" );
    this.imdbId      = getElementText( dvdNode, "imdb_id" );
    this.region      = getElementText( dvdNode, "region" );
    this.released    = getElementText( dvdNode, "released" );
    this.dvdReleased = getElementText( dvdNode, "dvd_released" );
    this.director    = getElementText( dvdNode, "director" );
    this.eggInfo     = getElementText( dvdNode, "egginfo" );
    this.plot        = getElementText( dvdNode, "plot" );
    this.awards      = getElementText( dvdNode, "awards" );
    this.location    = getElementText( dvdNode, "location" );
    this.format      = getElementText( dvdNode, "format" );
    this.ageRating   = getElementText( dvdNode, "age_rating" );
    this.imgSmall    = getElementText( dvdNode, "imgSmall" );
    this.imgLarge    = getElementText( dvdNode, "imgLarge" );
    this.listPrice   = getElementText( dvdNode, "listPrice");
    this.cost        = getElementText( dvdNode, "cost" );
    // Fallback when no cost is stored: with no cost element and listPrice "12.99", cost becomes
    // "12.99" and writeTo later saves it as the cost element.
    if(this.cost.length() == 0) this.cost = this.listPrice;
    this.imgUrlLarge = getElementText( dvdNode, "imgUrlLarge");
    this.imgUrlSmall = getElementText( dvdNode, "imgUrlSmall");
    this.anamorphic  = getElementText( dvdNode, "anamorphic" );
    this.myRating    = getElementText( dvdNode, "my_rating" );

    // this is a different kind of child element.  It has
    // two attributes: primary and secondary genre
    Element genreEl = dvdNode.element("genre");
    // Without a genre element, both genre fields keep their "" defaults.
    if(genreEl != null) {
      genre = genreEl.attributeValue("pri");
      subgenre = genreEl.attributeValue("sub");

      // Genre and subgenre are kept as a pair: if either attribute is missing, both are cleared so
      // writeTo never emits half of it.
      if(genre == null || subgenre == null) {
	subgenre =  genre = "";
      }
    }

    this.thx         = getElementText( dvdNode, "thx" );

    // there are many actors.  Each has a name and role
    StringBuffer castSb = new StringBuffer(2000);

    // Builds the flattened cast string; an actor with name "Ann" and role "Kim" becomes
    // "Ann...Kim<br>".
    if(dvdNode.element("cast") != null) {
      List castList = dvdNode.element("cast").elements("actor");

      for(int i = 0; i < castList.size(); i++) {
	Element actorNode = (Element)castList.get(i);

	Attribute name = actorNode.attribute("name");
	// Actors without a name attribute are logged and skipped rather than stored with an empty
	// name.
	if(name == null) {
	  logger.warn("Unexpected null actor name for: " + getTitle() );
	  continue;
	}

	// create string of actor...role to simplify processing
	castSb.append( name.getText() );
	castSb.append( "..." );

	// get the role
	castSb.append( actorNode.attribute("role").getText() );
    
	castSb.append( "<br>" );

      }
    }
    this.cast = castSb.toString();

    // store a list of dvd details
    StringBuffer sb = new StringBuffer(2000);
    
    // Same flattening for discs: number "1" with desc "Feature" becomes "1|Feature<br>".
    if(dvdNode.element("disc_details") != null) {
      List discList = dvdNode.element("disc_details").elements("disc");

      for(int i = 0; i < discList.size(); i++) {
	Element discNode = (Element)discList.get(i);
	Attribute attr = discNode.attribute("number");
	
	// Discs without a number attribute are logged and skipped.
	if(attr == null) {
	  logger.warn("Unexpected null disc number for: " + getTitle() );
	  continue;
	}

	sb.append( discNode.attribute("number").getText() );
	sb.append( "|" );
	sb.append( discNode.attribute("desc").getText() );
	sb.append("<br>");
      }
    }
    discDetails = sb.toString();

    Element onloanEl = dvdNode.element("onloan");
    // Without an onloan element the loan fields stay "", so isOnLoan returns false.
    if(onloanEl != null) {
      this.loanName = getAttributeValue( onloanEl, "name");
      this.loanDays = getAttributeValue( onloanEl, "days");
      this.loanDate = getAttributeValue( onloanEl, "date");
    }

    this.imgUrlLarge = getElementText( dvdNode, "imgUrlLarge");
    this.imgUrlSmall = getElementText( dvdNode, "imgUrlSmall");
  
  }

  public final void setId(String id) { this.id = id; }
  public final void setTitle(String title) { this.title = title; }
  public final void setAsin(String asin) { this.asin=asin; }
  public final void setAudio(String audio) { this.audio=audio; }
  public final void setExtras(String extras) { this.extras = extras; }
  public final void setDiscs(String discs) { this.discs = discs; }
  public final void setAspect(String aspect) { this.aspect = aspect; }
  public final void setRuntime(String runtime) { this.runtime = runtime; }
  public final void setStudio(String studio) { this.studio = studio; }
  public final void setReleased(String released) { this.released = released; }
  public final void setDvdReleased(String dvdReleased) { this.dvdReleased = dvdReleased; }
  public final void setCast(String cast) { this.cast = cast; }
  public final void setDiscDetails(String discDetails) { this.discDetails = discDetails; }
  public final void setDirector(String director) { this.director = director; }
  public final void setEggInfo(String eggInfo) { this.eggInfo = eggInfo; }
  public final void setAgeRating(String rating) { this.ageRating = rating; }
  public final void setImdbId(String imdbId) { this.imdbId = imdbId; }
  public final void setImdbKey(String imdbKey) { this.imdbKey = imdbKey; }
  public final void setImgUrlLarge(String s) { this.imgUrlLarge = s; }
  public final void setImgUrlSmall(String s) { this.imgUrlSmall = s; }
  public final void setImgLarge(String imgUrl) { this.imgLarge = imgUrl; }
  public final void setImgSmall(String imgUrl) { this.imgSmall = imgUrl; }
  /**
   * Converts the boolean to the "1"/"0" text form that isAnamorphic and writeTo use.
   */
  public final void setAnamorphic(boolean b) { this.anamorphic = b ? "1" : "0"; }
  public final void setThx(boolean b) { this.thx = b ? "1" : "0"; }
  public final void setMyRating(String r) { this.myRating = r; }
  public final void setGenre(String g) { this.genre = g; }
  public final void setSubgenre(String g) { this.subgenre = g; }
  public final void setLocation(String s) { this.location = s; }
  public final void setPlot(String plot) { this.plot = plot; }
  public final void setRegion(String region) { this.region = region; }
  public final void setFormat(String s) { this.format = s;  }
  public final void setAwards(String awards) { this.awards = awards; }
  public final void setCost(String cost) { this.cost = cost; }
  /**
   * Fills cost only when it is still empty, so setCost before setListPrice keeps the explicit
   * cost, while setCost afterwards overwrites the copied price.
   */
  public final void setListPrice(String listPrice) {
    this.listPrice = listPrice;
    if(this.cost.length() == 0) this.cost = this.listPrice;
  }
  /**
   * Stamps the loan with the current time, formatted by SimpleDateFormat's default pattern for the
   * default locale, so the stored date text depends on where it runs.
   */
  public final void setLoan (String name, String days) {
    SimpleDateFormat df = new SimpleDateFormat();
    this.loanName = name;
    this.loanDays = days;
    this.loanDate = df.format(new Date());
  }
  /**
   * Updates the given element in place: simple attributes and child elements are overwritten or
   * created, and null values are skipped. The genre, cast, disc_details and onloan children are
   * removed and rebuilt, so entries deleted from this object do not survive in the node.
   */
  public void writeTo (Element node) {

    // write the info
    setAttributeValue( node, "id", this.id );
    setAttributeValue( node, "title", this.title );
    setAttributeValue( node, "asin", this.asin );
    setAttributeValue( node, "imdbkey", this.imdbKey );

    setElementText( node, "audio", this.audio );
    setElementText( node, "extras", this.extras );
    setElementText( node, "discs", this.discs );
    setElementText( node, "aspect", this.aspect );
    setElementText( node, "runtime", this.runtime );
    setElementText( node, "imdb_id", this.imdbId );
    setElementText( node, "region", this.region );
    setElementText( node, "studio", this.studio );
    setElementText( node, "released", this.released );
    setElementText( node, "dvd_released", this.dvdReleased );
    setElementText( node, "director", this.director );
    setElementText( node, "egginfo", this.eggInfo );
    setElementText( node, "location", this.location );
    setElementText( node, "format", this.format );
    setElementText( node, "cost", this.cost );
    setElementText( node, "age_rating", this.ageRating );
    setElementText( node, "imgSmall", this.imgSmall );
    setElementText( node, "imgLarge", this.imgLarge );
    setElementText( node, "listPrice", this.listPrice);
    setElementText( node, "imgUrlLarge", this.imgUrlLarge);
    setElementText( node, "imgUrlSmall", this.imgUrlSmall);
    setElementText( node, "anamorphic", this.anamorphic);
    setElementText( node, "thx", this.thx);

    setElementText( node, "plot", this.plot );
    setElementText( node, "awards", this.awards );

    // remove old genre element and create a new one
    Element genreEl = node.element("genre");
    // Removing first means an emptied genre also removes the element from the node.
    if(genreEl != null) node.remove(genreEl);

    // A genre element is written only when a primary genre exists; the subgenre may be "".
    if(genre.length() > 0) {
      node.addElement("genre")
	.addAttribute("pri", genre)
	.addAttribute("sub", subgenre);
    }
      
    setElementText( node, "my_rating", this.myRating );

    // there are many actors.  Each has a name and role
    String[] itemArray = getCastList();

    // replace the actors element with a new one
    Element castElement = node.element("cast");
    if(castElement != null) {
      node.remove(castElement);
    }
    // A cast element is always recreated, even when the actor list is empty.
    castElement = node.addElement("cast");

    // write each actor in array
    for(int i = 0; i < itemArray.length; i++) {

      // which ever is longest "..."  or "....", end the actor name there
      int p1 = itemArray[i].indexOf("..." );

      // Entries lacking the separator are dropped from the rebuilt cast.
      if(p1 < 0) continue;    // must be bad data... skip

      if(itemArray[i].startsWith("....", p1)) p1 ++;

      String actor  = itemArray[i].substring(0, p1 );
      String role   = itemArray[i].substring(p1 + 3);

      Element actorNode = castElement.addElement("actor");
      actorNode.addAttribute("name", actor);
      actorNode.addAttribute("role", role);
    }

    // store a list of dvd details
    itemArray = getDiscList();

    Element discElement = node.element("disc_details");
    if(discElement != null) {
      node.remove(discElement);
    }
      
    discElement = node.addElement("disc_details");

    // write each disc in array
    for(int i = 0; i < itemArray.length; i++) {
      // Splits at the first "|", so "1|Feature|x" gives number "1" and desc "Feature|x"; entries
      // without "|" are dropped.
      int p1 = itemArray[i].indexOf("|");
      if(p1 < 0) continue;

      String number  = itemArray[i].substring(0, p1);
      String desc = itemArray[i].substring(p1 + 1);

      Element genreNode = discElement.addElement("disc");
      genreNode.addAttribute("number", number);
      genreNode.addAttribute("desc", desc);
    }

    // remove old loan data, then write, if needed
    Element onloanEl = node.element("onloan");
    if(onloanEl != null) node.remove(onloanEl);

    // A partial loan (for example a name with no date) is not written, even though isOnLoan would
    // report it as on loan.
    if(this.loanName.length() > 0 && this.loanDays.length() > 0 && this.loanDate.length() > 0) {
      onloanEl = node.addElement("onloan");
      onloanEl.addAttribute("name", this.loanName);
      onloanEl.addAttribute("days",  this.loanDays);
      onloanEl.addAttribute("date", this.loanDate);
    }

    if(this.imgUrlLarge != null) setElementText( node, "imgUrlLarge", this.imgUrlLarge);
    if(this.imgUrlSmall != null) setElementText( node, "imgUrlSmall", this.imgUrlSmall);
  }

  /**
   * A null value leaves any existing element untouched; otherwise the first child with that name
   * is updated, or a new one is appended.
   */
  private void setElementText(Element doc, String elementName, String value) {
    if(value == null) return;
      
    Element el = doc.element(elementName);
    if(el == null) el = doc.addElement(elementName);

    el.setText(value);
  }

  /**
   * Same rule as setElementText, for an attribute of the node itself.
   */
  private void setAttributeValue(Element doc, String attributeName, String value) {
    if(value == null) return;
      
    Attribute a = doc.attribute(attributeName);
    if(a == null) {
      doc.addAttribute(attributeName, value);
    }
    else {
      a.setText(value);
    }
  }

  /**
   * getStringValue returns the text of the element together with all its descendants; a missing
   * element gives "".
   */
  private String getElementText(Element doc, String elementName) {
    org.dom4j.Element el = doc.element(elementName);
    if(el == null) return("");

    String s = el.getStringValue();
    return( s == null ? "" : s);
  }

  /**
   * A missing attribute gives "", which the constructor uses to keep its fields non-null.
   */
  private String getAttributeValue(Element doc, String attrName) {
    Attribute a = doc.attribute(attrName);
    if(a == null) return("");

    String s = a.getText();
    return( s == null ? "" : s);
  }

  /**********************************************************************
   *                  ***  getters ***
   *
   */
  public final String getId() { return( this.id ); }
  public final String getTitle() { return( this.title ); }
  public final String getAsin() { return( this.asin ); }
  public final String getAudio() { return( this.audio ); }
  public final String getExtras() { return(this.extras ); }
  public final String getDiscs() { return(this.discs ); }
  public final String getAspect() { return( this.aspect ); }
  public final String getRuntime() { return( this.runtime ); }
  public final String getImdbId () { return( this.imdbId ); }
  public final String getImdbKey() { return( this.imdbKey ); }
  public final String getStudio() { return( this.studio ); }
  public final String getReleased() { return( this.released ); }
  public final String getDvdReleased() { return( this.dvdReleased ); }
  public final String getCast () { return( this.cast );  }
  public final String getDirector () { return( this.director ); }
  public final String getEggInfo() { return( this.eggInfo ); }
  public final String getAgeRating() { return( this.ageRating ); }

  public final String getImgUrlLarge () { return( this.imgUrlLarge ); }
  public final String getImgUrlSmall () { return( this.imgUrlSmall ); }
  public final String getImgLarge() { return(  this.imgLarge ); }
  public final String getImgSmall() { return(  this.imgSmall ); }
  public final String getMyRating() { return( this.myRating ); }
  public final String getGenre() { return( this.genre ); }
  public final String getSubgenre() { return( this.subgenre ); }

  public final String getLoanName() { return( this.loanName ); }
  public final String getLoanDate() { return( this.loanDate ); }
  public final String getLoanDays() { return( this.loanDays ); }

  public final String getLocation() { return( this.location ); }
  public final String getPlot() { return( this.plot ); }
  public final String getRegion() { return( region); }
  public final String getFormat() { return( this.format); }
  public final String getAwards() { return( this.awards); }

  public final String getCost() { return( cost ); }


  /****************************************************
   * Split the plot into lines of at most lineLength characters,
   * breaking at spaces or punctuation
   */
  public final String[] wrapPlot(int lineLength) {
    List<String> tokens = new ArrayList<String>();

    String wrappedPlot = new String( this.plot );

    // An empty plot, or one no longer than lineLength, returns a single-line array (or an empty
    // array when the plot is "").
    while (wrappedPlot.length() > lineLength) {

      boolean split = false;
      // Index 0 is never chosen, so every wrapped line holds at least one character.
      for (int i = lineLength - 1; i > 0; i--) {
	char c = wrappedPlot.charAt(i);

	if ((c == ' ') || (c == ',') || (c == '-') || (c == ';')) {
	  tokens.add(wrappedPlot.substring(0, i) );
	  wrappedPlot = wrappedPlot.substring(i + 1);
	  split = true;
	  break;
	}
      }

      // no break character found: cut the line hard
      if (!split) {
	int cut = Math.max(lineLength, 1);
	tokens.add(wrappedPlot.substring(0, cut));
	wrappedPlot = wrappedPlot.substring(cut);
      }
    }
    if (wrappedPlot.length() > 0) {
      tokens.add(wrappedPlot);
    }
 
    // convert the list to an array
    return( tokens.toArray(new String[tokens.size()] ));
  }

  /****************************************************
   * return true if dvd item is out on loan
   */
  public final boolean isOnLoan() {
    // Only the borrower name decides this, independent of days and date.
    return( this.loanName.length() > 0 );
  }

  /****************************************************
   * Clear loan data
   */
  public final void clearLoan() {
    // Clearing all three fields makes writeTo drop the onloan element on the next write.
    this.loanDate = "";
    this.loanDays = "";
    this.loanName = "";
  }
  /****************************************************
   * return true if aspect ratio is 16x9
   */
  public final boolean isAnamorphic() {
    // Any value other than "1", including "" or "true", reads as false.
    return( this.anamorphic.equals("1") );
  }
  /****************************************************
   * return TRUE if THX 
   */
  public final boolean isThx() {
    // Same "1"-only rule as isAnamorphic.
    return( this.thx.equals("1") );
  }




  /***************************************************************
   * Store the names and cast  in a list
   */
  public String[] getCastList() {
    // writeTo uses this to rebuild the actor elements; an empty cast string gives an empty array
    // rather than one blank entry.
    String cast[] = AmazonXmlSource.split(this.cast, "<br>");

    // This is a hack for when the string was empty, it was returning an array with lenght of 1
    if(cast.length == 1 && cast[0].length() == 0) {
      return( new String[0] );
    }

    return( cast );
  }

  /***************************************************************
   * Store the disc details in a list
   */
  public String[] getDiscList() {
    // writeTo uses this to rebuild the disc elements, with the same empty-string handling as
    // getCastList.
    String discs[] = AmazonXmlSource.split(this.discDetails, "<br>");

    // This is a hack for when the string was empty, it was returning an array with lenght of 1
    if(discs.length == 1 && discs[0].length() == 0) {
      return( new String[0] );
    }

    return( discs );
  }

  /****************************************
   * A meaningful string description for the dvd object
   */
  public String toString() {
    StringBuffer sb = new StringBuffer();
    sb.append( "id=[" + getId() + "]\n" );
    sb.append( "title=[" + getTitle() + "]\n" );
    sb.append( "asin=[" + getAsin() + "]\n" );
    sb.append( "audio=[" + getAudio() + "]\n" );
    sb.append( "extras=[" + stripNewlines(getExtras())  + "]\n" );
    sb.append( "discs=[" + getDiscs() + "]\n" );
    sb.append( "my rating=[" + getMyRating() + "]\n" );
    sb.append( "aspect=[" + getAspect() + "]\n" );
    sb.append( "runtime=[" + getRuntime() + "]\n" );
    sb.append( "studio=[" + getStudio() + "]\n" );
    sb.append( "released=[" + getReleased() + "]\n" );
    sb.append( "dvd released=[" + getDvdReleased() + "]\n" );
    sb.append( "actors=[" + stripNewlines(getCast()) + "]\n" );
    sb.append( "imdb_id=[" + getImdbId() + "]\n" );
    sb.append( "imdb_key=[" + getImdbKey() + "]\n" );
    sb.append( "director=[" + getDirector() + "]\n" );
    sb.append( "egginfo=[" + getEggInfo() + "]\n" );
    sb.append( "rating=[" + getAgeRating() + "]\n" );
    sb.append( "16x9=[" + isAnamorphic() + "]\n" );
    sb.append( "thx=[" + isThx() + "]\n" );
    sb.append( "large image=[" + getImgLarge() + "]\n" );
    sb.append( "small image=[" + getImgSmall() + "]\n" );
    sb.append( "genre=[" + getGenre() + "]\n" );
    sb.append( "subgenre=[" + getSubgenre() + "]\n" );
    return( sb.toString() );
  }
  /*******************************************
   * Remove newlines from string and replace with spaces
   *
   *
   * @param us String to process
   * 
   * @return processed string 
   */
  
  private final String stripNewlines(String us) {
    // Only '\n' is replaced; carriage returns are left in place.
    return us.replace('\n', ' ');
  }
}
