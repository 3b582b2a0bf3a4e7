/*
 * Holds one disc record with every value kept as a string, loaded from a dom4j element by the
 * Element constructor and written back by writeTo, while store parsers and the UI fill it through
 * setters and package-visible fields. Multi-valued data is packed into delimited strings: actors
 * as name...role<br>, disc details as number|desc<br>, and each egg info entry as title|text.
 * getActorsList and getDiscDetailsList unpack the first two, and writeTo turns all three back into
 * child elements. Loading and saving go through the private get, getAttr, set and setAttr helpers,
 * which map a missing node to an empty string and skip null values.
 */
package com.talrotix.amazon;

import com.talrotix.helpers.HtmlUtils;
import com.talrotix.util.Logger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.collections.keyvalue.DefaultMapEntry;
import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.builder.ToStringBuilder;
import org.dom4j.Attribute;
import org.dom4j.Element;
import org.dom4j.Node;

/**
 * Class which holds a single record from the DVD database.
 */
public class DVDRec
{
    private static transient Logger log = Logger.getLogger(DVDRec.class);

    String id = "";
    String title = "";
    String director = "";
    String rating = "";
    String asin = "";
    String imdbId = "";
    String imdbKey = "";
    /**
     * The anamorphic and thx flags hold "1" or "0" when set through their setters; isAnamorphic
     * and isThx test for "1", while loaded text is kept as it is.
     */
    String anamorphic = "0";
    String myRating = "0";
    String thx = "0";
    String releaseDate = "";
    String dvdReleaseDate = "";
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
     * Cast packed as name...role<br> per actor; getActorsList splits it and writeTo parses each
     * entry back into name and role.
     */
    String actors = "";
    /**
     * Per-disc notes packed as number|desc<br>, split by getDiscDetailsList.
     */
    String discDetails = "";
    /**
     * Each entry is title|text, with an empty title for untitled text; it starts as an empty array
     * rather than null, so loops over it need no check.
     */
    String[] eggInfo = new String[0];
    String smallImageFile = "";
    String largeImageFile = "";
    String format = "";
    String genre = "";
    String subgenre = "";
    String awards = "";
    String loanName = "";
    String loanDays = "";
    String loanDate = "";
    String location = "";
    String listPrice = "";
    /**
     * Defaults to DVD; isDVD also treats an empty value as DVD.
     */
    String mediaType = "DVD";
    String largeImageUrl = "";
    String smallImageUrl = "";

    public DVDRec() { } 

    /**
     * Attributes come from getAttr and child text from get, so a missing node leaves the field
     * empty rather than null; cast, disc details, egg info, genre and loan data are rebuilt from
     * nested elements into the packed forms above.
     */
    public DVDRec(Element xml)
    {
        id = getAttr(xml,"id");
        title = getAttr(xml, "title");
        asin = getAttr(xml, "asin");
        imdbKey = getAttr(xml, "imdbkey");
        audio = get(xml,"audio");
        extras = get(xml,"extras");
        discs = get(xml,"discs");
        aspect = get(xml,"aspect");
        runtime = get(xml,"runtime");
        studio = get(xml,"studio");
        imdbId = get(xml,"imdb_id");
        region = get(xml,"region");
        releaseDate = get(xml,"released");
        dvdReleaseDate = get(xml,"dvd_released");
        director = get(xml,"director");
        plot = get(xml, "plot");
        awards = get(xml, "awards");
        location = get(xml,"location");
        format = get(xml,"format");
        rating = get(xml, "age_rating");
        smallImageFile = get(xml, "imgSmall");
        largeImageFile = get(xml, "imgLarge");
        listPrice = get(xml, "listPrice");
        cost = get(xml, "cost");
        // An empty cost falls back to the list price, the same rule setPrice applies.
        if( cost.length() == 0 ) cost = listPrice;
        largeImageUrl = get(xml,"imgUrlLarge");
        smallImageUrl = get(xml,"imgUrlSmall");
        anamorphic = get(xml,"anamorphic");
        myRating = get(xml,"my_rating");
        mediaType = get(xml, "media_type");

        Element eggInfoElement = xml.element("egginfo");
        if( eggInfoElement != null )
        {
            List items;

            // Structured eggitem children take precedence; raw text in the egginfo element is read
            // only when there are none.
            if( !(items = eggInfoElement.elements("eggitem")).isEmpty() )
            {
                for( int i = 0; i < items.size(); i++ )
                    readEggItem((Element)items.get(i));
            }

            else if( eggInfoElement.getTextTrim().length() > 0 )
            {
                // Old format where there was only raw HTML in the egginfo tag.
                // This will be converted to the new style on writeTo, but
                // for now we just want to display the old egg info in the UI.
                eggInfo = new String[1];
                // The leading | gives the raw text an empty title, so writeTo emits it as an
                // eggitem with an empty title attribute, as long as the text has no | of its own.
                eggInfo[0] = "|" + eggInfoElement.getText();
            }
        }

        Element genreElement = xml.element("genre");
        if( genreElement != null )
        {
            genre = genreElement.attributeValue("pri");
            subgenre = genreElement.attributeValue("sub");

            // Genre and subgenre are kept as a pair: if either attribute is missing both are
            // cleared, so neither field is left null.
            if (null == genre || null == subgenre)
            {
            	genre = subgenre = "";
            }
        }

        thx = get(xml,"thx");

        StringBuffer buf = new StringBuffer(2000);
        if( xml.element("cast") != null )
        {
        	Element castElement = xml.element("cast");
            List castList = castElement.elements("actor");
            for( int i = 0; i < castList.size(); i++ )
            {
                Element actor = (Element)castList.get(i);
                Attribute attName = actor.attribute("name");
                // Actors lacking a name attribute are logged and skipped.
                if (null == attName)
                {
                	log.warn("Unexpected null actor name for: " + getTitle());
                	continue;
                }

                // Example: name Al and role Doc append Al...Doc<br>.
                buf.append(attName.getText());
                buf.append("...");
                buf.append(actor.attribute("role").getText());
                buf.append("<br>");
            }
        }
        actors = buf.toString();
        // Cleared so the same buffer can collect the disc details below.
        buf.setLength(0);

        if( xml.element("disc_details") != null )
        {
        	Element discDetailsElement = xml.element("disc_details");
            List discList = discDetailsElement.elements("disc");
            for( int i = 0; i < discList.size(); i++ )
            {
                Element disc = (Element)discList.get(i);
                Attribute attNumber = disc.attribute("number");
                if (null == attNumber)
                {
                	log.warn("Unexpected null disc number for: " + getTitle());
                	continue;
                }
                // Example: number 2 and desc Extras append 2|Extras<br>.
                buf.append(attNumber.getText());
                buf.append("|");
                buf.append(disc.attribute("desc").getText());
                buf.append("<br>");
            }
        }

        discDetails = buf.toString();

        Element xOnLoan = xml.element("onloan");
        if( xOnLoan != null )
        {
            loanName = getAttr(xOnLoan, "name");
            loanDays = getAttr(xOnLoan, "days");
            loanDate = getAttr(xOnLoan, "date");
        }

        largeImageUrl = get(xml,"imgUrlLarge");
        smallImageUrl = get(xml,"imgUrlSmall");
    }

    public final void setId(String id) {
        this.id = id;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final void setAsin(String asin) {
        this.asin = asin;
    }

    public final void setAudio(String audio) {
        this.audio = audio;
    }
    public final void setExtras(String extras) {
        this.extras = extras;
    }
    public final void setDiscs(String discs) {
        this.discs = discs;
    }
    public final void setAspect(String aspect) {
        this.aspect = aspect;
    }
    public final void setRuntime(String runtime) {
        this.runtime = runtime;
    }
    public final void setStudio(String studio) {
        this.studio = studio;
    }
    public final void setReleaseDate(String r) {
        releaseDate = r;
    }
    public final void setDvdReleaseDate(String d) { dvdReleaseDate = d; }
    public final void setDiscDetails(String discDetails) { this.discDetails = discDetails; }
    public final void setDirector(String director) {
        this.director = director;
    }
    public final void setEggInfo(String[] eggInfo) {
        this.eggInfo = eggInfo;
    }
    public final void setRating(String rating) {
        this.rating = rating;
    }

    /**
     * Sets the external ID of the IMDB entry.
     */
    public final void setImdbId(String imdbId) { this.imdbId = imdbId; }

    public final void setImdbKey(String t) { imdbKey = t; }
    public final void setLargeImageUrl(String largeImageUrl)
    {
        this.largeImageUrl = largeImageUrl;
    }

    public final void setSmallImageUrl(String smallImageUrl)
    {
        this.smallImageUrl = smallImageUrl;
    }

    public final void setLargeImageFile(String largeImageFile) {
        this.largeImageFile = largeImageFile;
    }

    public final void setSmallImageFile(String smallImageFile) {
        this.smallImageFile = smallImageFile;
    }

    public final void setAnamorphic(boolean b)
    {
        anamorphic = b ? "1" : "0";
    }

    public final void setThx(boolean b)
    {
        thx = b ? "1" : "0";
    }

    public final void setMyRating(String r) { this.myRating = r; }
    public final void setGenre(String g) { this.genre = g; }
    public final void setSubgenre(String g) { this.subgenre = g; }
    public final void setLocation(String l) { this.location = l; }
    public final void setPlot(String p) { plot = p; }
    public final void setRegion(String region) { this.region = region; }
    public final void setFormat(String format) { this.format = format; }
    public final void setAwards(String awards) { this.awards = awards; }
    public final void setCost(String cost) { this.cost = cost; }

    public final void setMediaType (final String mediaType)
    {
    	this.mediaType = mediaType;
    }

    /**
     * Example: with cost empty, setPrice("9.99") sets both fields; a later setPrice("8.00")
     * changes only listPrice because cost is no longer empty.
     */
    public final void setPrice(String price)
    {
        listPrice = price;
        if( cost.length() == 0 ) cost = listPrice;
    }

    /**
     * Appends one packed entry; items with empty or missing text are ignored and a missing title
     * becomes empty, so title T with text V adds T|V. ArrayUtils.add returns a new array one
     * longer, so arrays previously returned by getEggInfo keep the old contents.
     */
    public final void readEggItem(final Element xmlEggItem)
    {
    	final String eggItemTitle = xmlEggItem.attributeValue("title");
    	final String eggItemValue = xmlEggItem.getText();

		if ( false  == StringUtils.isEmpty(eggItemValue))
		{
	    	StringBuffer sB = new StringBuffer();
	    	sB.append(StringUtils.defaultString(eggItemTitle)).append('|').append(eggItemValue);
			eggInfo = (String[])ArrayUtils.add(eggInfo, sB.toString());
		}
    }

    public final void clearEggInfo()
    {
        eggInfo = new String[0];
    }

    public final void setActors(String actors) {
        this.actors = actors;
    }

    /**
     * Packs each entry as key...value<br>; a null key or value is written as the text null by
     * StringBuffer.append.
     */
    public final void setActors(List<DefaultMapEntry> l)
    {
        StringBuffer buf = new StringBuffer();

        for (int i = 0; i < l.size(); i++)
        {
        	final DefaultMapEntry actor = l.get(i);
            buf.append(actor.getKey()).append("...")
               .append(actor.getValue()).append("<br>");
        }

        actors = buf.toString();
    }

    public final void setLoaned(String name, String days)
    {
        // The loan date is the current time in SimpleDateFormat's default pattern and locale,
        // stored as text; writeTo saves a loan only when name, days and this date are all
        // non-empty.
        final SimpleDateFormat fmt = new SimpleDateFormat();
        loanName = name;
        loanDays = days;
        loanDate = fmt.format(new Date());
    }

    /**
     * Writes the contents of this object to the passed XML element.
     */
    public final void writeTo(Element rec)
    {
	// Scalar fields overwrite or create the matching attribute or child element; null fields are
	// skipped, leaving what the element already held.
	setAttr(rec,"id",id);
	setAttr(rec, "title", title);
	setAttr(rec, "asin", asin);
	setAttr(rec, "imdbkey", imdbKey);
	set(rec, "audio", audio);
	set(rec, "extras", extras);
	set(rec, "discs", discs);
	set(rec, "aspect", aspect);
	set(rec, "runtime", runtime);
	set(rec, "imdb_id", imdbId);
	set(rec, "region", region);
	set(rec, "studio", studio);
	set(rec, "released", releaseDate);
	set(rec, "dvd_released", dvdReleaseDate);
	set(rec, "director", director);
	set(rec, "location", location);
	set(rec, "format", format);
	set(rec, "cost", cost);
	set(rec, "age_rating", rating);
	set(rec, "imgSmall", smallImageFile);
	set(rec, "imgLarge", largeImageFile);
	set(rec, "listPrice", listPrice);
	set(rec, "imgUrlLarge", largeImageUrl);
	set(rec, "imgUrlSmall", smallImageUrl);
	set(rec, "anamorphic", anamorphic);
	set(rec, "thx", thx);
	set(rec, "plot", plot);
	set(rec, "awards", awards);
	set(rec, "media_type", mediaType);

	// Save the egg info in the new XML format

	Element xOldEggInfo = rec.element("egginfo");
	if (null != xOldEggInfo)
	{
		// remove any existing egg info node; it is rebuilt below
		rec.remove(xOldEggInfo);
	}

	Element xThisEggInfo = rec.addElement("egginfo");

        String[] split = null;
        Element xEggItem = null;

        for (int i = 0; i < eggInfo.length; i++)
        {
        	// The | is escaped because split takes a regex; exactly two parts give a title
        	// attribute plus text, anything else is stored whole as untitled text. split drops
        	// trailing empty parts, so T| becomes untitled text T|.
        	if ((split = eggInfo[i].split("\\|")).length == 2)
        	{
        		xEggItem = xThisEggInfo.addElement("eggitem")
        							.addAttribute("title", split[0]);
        		xEggItem.setText(split[1]);
        	}

        	else
        	{
        		xEggItem = xThisEggInfo.addElement("eggitem");
        		xEggItem.setText(eggInfo[i]);
        	}
        }

	// Save the genre

	Element xOldGenre = rec.element("genre");
	if (null != xOldGenre)
	{
		rec.remove(xOldGenre);
	}

	// Written only when a genre is set; since the old element was removed above, an empty genre
	// removes it from the XML.
	if ( genre.length() > 0 )
	{
		Element xThisGenre = rec.addElement("genre");
		xThisGenre.addAttribute("pri", genre).addAttribute("sub", subgenre);
	}

	// Save users rating

	set(rec, "my_rating", myRating);

	// Save the cast list

	String[] crew = getActorsList();
	Element xOldCast = rec.element("cast");
	if (null != xOldCast)
	{
		// remove any existing cast node; it is rebuilt below
		rec.remove(xOldCast);
	}

	Element xCast = rec.addElement("cast");

        for (int i = 0; i < crew.length; i++)
        {
            int sp = crew[i].indexOf("...");                                   // find first ...
            if (sp >= 0)
            {
                // Entries lacking ... are dropped. Example: in Al Jr....Doc the first ... is found
                // at index 5, the dot ending the name; the four-dot check moves sp to 6, giving
                // name Al Jr. and role Doc.
                if (crew[i].length() > sp + 4             &&                  // name ending in '.' gives four dots
                    crew[i].substring(sp, sp + 4).equals("...."))
                    sp++;

                String name = crew[i].substring(0, sp);
                String role = crew[i].substring(sp + 3);

                Element xActor = xCast.addElement("actor");
                xActor.addAttribute("name", name);
                xActor.addAttribute("role", role);
            }
        }

	// Save the disc details

        String[] discDetailsArray = getDiscDetailsList();
	Element xOldDiscDetails = rec.element("disc_details");
	if (null != xOldDiscDetails)
	{
		// remove any existing disc details node; it is rebuilt below
		rec.remove(xOldDiscDetails);
	}

	Element xDiscDetails = rec.addElement("disc_details");

        for (int i = 0; i < discDetailsArray.length; i++)
        {
            int sp = discDetailsArray[i].indexOf("|");                                   // find first |
            if (sp >= 0)
            {
                // Splits at the first |, so 1|Main|Cut gives number 1 and desc Main|Cut.
                String number = discDetailsArray[i].substring(0, sp);
                String desc = discDetailsArray[i].substring(sp + 1);

                Element xDisc = xDiscDetails.addElement("disc");
                xDisc.addAttribute("number", number);
                xDisc.addAttribute("desc", desc);
            }
        }

	// Save loan name

	Element xOldLoan = rec.element("onloan");
	if (null != xOldLoan)
	{
		// remove any existing loan node; it is rebuilt below
		rec.remove(xOldLoan);
	}

	// The loan is saved only when all three parts are non-empty, whereas isLoaned checks the name
	// alone.
	if (loanName.length() > 0 &&
	    loanDays.length() > 0 &&
	    loanDate.length() > 0)
	{
            xOldLoan = rec.addElement("onloan");
            xOldLoan.addAttribute("name", loanName);
            xOldLoan.addAttribute("days", loanDays);
            xOldLoan.addAttribute("date", loanDate);
	}

	if (largeImageUrl != null)
		set(rec, "imgUrlLarge", largeImageUrl);

	if (smallImageUrl != null)
		set(rec, "imgUrlSmall", smallImageUrl);
    }

    /**
     * Sets an XML element.
     */
    private static void set(final Element el, final String name, final String value)
    {
        // A null value leaves the element untouched; otherwise the first child with that name has
        // its text replaced, and is created if absent.
        if( value == null ) return;

        Element child = el.element(name);
        if( child == null ) child = el.addElement(name);
        child.setText(value);
    }

    /**
     * Sets an attribute.
     */
    private static void setAttr(final Element el, final String name, final String value)
    {
        // An existing attribute is updated in place rather than added a second time.
        if( value == null ) return;
        Attribute attr = el.attribute(name);

        if( attr == null ) el.addAttribute(name, value);

        else attr.setText(value);
    }

    /**
     * Retrieves an XML element.
     */
    private static String get(final Element el, final String name)
    {
        Node child = el.element(name);
        if( child == null ) return "";

        // getStringValue returns the child's text including nested elements; missing children and
        // null text both map to an empty string, so get never returns null.
        String value = child.getStringValue();
        if( value == null ) value = "";

        return value;
    }

    /**
     * Retrieves an XML attribute.
     */
    private static String getAttr(final Element el, final String name)
    {
        Attribute attr = el.attribute(name);
        // A missing attribute or null text maps to an empty string.
        if( attr == null ) return "";

        String value = attr.getText();
        if( value == null ) value = "";

        return value;
    }
    
    public final String getId()				 	 { return id;              			 }
    public final String getTitle()	             { return title;           			 }
    public final String getAsin()			 	 { return asin;                		 }
    public final String getAudio()			 	 { return audio;			           }
    public final String getExtras()			 	 { return extras;                      }
    public final String getDiscs()               { return discs;                       }
    public final String getAspect()		         { return aspect;                      }
    public final String getRuntime()	         { return runtime;                     }

    /**
     * Gets the external ID of the IMDB entry.
     */
    public final String getImdbId()                { return imdbId; }

    public final String getImdbKey()               { return imdbKey; }
    public final String getStudio()                { return studio; }
    public final String getReleaseDate()           { return releaseDate; }
    public final String getDvdReleaseDate()        { return dvdReleaseDate; }
    public final String getActors()                { return actors; }
    public final String getDiscDetails()           { return discDetails; }
    public final String getDirector()              { return director; }
    public final String[] getEggInfo()             { return eggInfo; }
    public final String getRating()                { return rating; }
    public final String getLargeImageUrl()         { return largeImageUrl; }
    public final String getSmallImageUrl()         { return smallImageUrl; }
    public final String getLargeImageFile()        { return largeImageFile; }
    public final String getSmallImageFile()        { return smallImageFile; }
    public final String getMyRating()              { return myRating; }
    public final String getGenre()                 { return genre; }
    public final String getSubgenre()              { return subgenre; }
    public final String getLoanName()              { return loanName; }
    public final String getLoanDate()              { return loanDate; }
    public final String getLoanDays()              { return loanDays; }
    public final String getLocation()              { return location; }
    public final String getPlot()                  { return plot; }
    public final String getRegion()                { return region; }
    public final String getFormat()                { return format; }
    public final String getAwards()                { return awards; }
    public final String getListPrice()             { return listPrice; }
    public final String getCost()                  { return cost; }
    public final String getAnamorphic()            { return anamorphic; }    
    public final String getMediaType ()            { return mediaType; }
    /**
     * Media type checks compare exact strings, so letter case must match the stored value.
     */
    public final boolean isHDDVD ()                { return "HD-DVD".equals(mediaType); }
    public final boolean isBluRay ()               { return "Blu-ray".equals(mediaType); }
    public final boolean isDVD ()                  { return mediaType.length() == 0 || "DVD".equals(mediaType); }
    /**
     * These feature checks search the extras text for fixed phrases, not the audio field.
     */
    public final boolean isDDPlus ()               { return extras.indexOf("Dolby Digital-Plus") != -1; }
    public final boolean isDDTrueHD ()             { return extras.indexOf("Dolby True-HD") != -1; }
    public final boolean is1080p ()                { return extras.indexOf("1080p") != -1; }
    
    /**
     * Splits the plot line into multiple strings breaking on the
     * last space, comma, hyphen or semicolon preceding a maximum string length.
     *
     */
    public final String[] getPlotStrings(int nMaxLen)
    {
        // Example with nMaxLen 10 and plot one two three four: scanning down from index 9 finds
        // the space at 7, emitting one two and leaving three four, whose length 10 fits, so the
        // result is one two, three four. The break character is discarded, and an empty plot gives
        // an empty array.
        ArrayList al = new ArrayList();
        boolean   bDone = false;
        String    strTmp, str = new String(plot);

        while (!bDone)
        {
            strTmp = null;

            if (str.length() <= nMaxLen)
            {
                if (str.length() > 0) al.add(str);
                bDone = true;
            }

            else
            {
                // The scan stops above index 0, so a delimiter in the first position is never
                // used; nMaxLen must be positive for each pass to shorten the text.
                for (int i = (nMaxLen-1); i > 0; --i)
                {
                    char ch = str.charAt(i);

                    // break on space, comma, hyphen or semicolon
                    if (ch == ' ' || ch == ',' || ch == '-' || ch == ';')
                    {
                        strTmp = str.substring(0,i);
                        al.add(strTmp);
                        str = str.substring(i+1);
                        break;
                    }
                }

                // no delimiter found, so break at the maximum length
                if (strTmp == null)
                {
                    al.add(str.substring(0, nMaxLen));
                    str = str.substring(nMaxLen);
                }
            }
        }

        return (String[])al.toArray(new String[al.size()]);
    }

    public String getEggInfoHTML()
    {
        StringBuffer sb = new StringBuffer();
        sb.append("<html><body>");
        String[] eggInfo = getEggInfo();

        String[] split = null;

        for( int i = 0; i < eggInfo.length; i++ )
        {
        	// Example: T|V renders as <b>T</b><br>V<br><br>; parts beyond the second are not
        	// shown.
        	split = eggInfo[i].split("\\|");

        	if (split.length > 1)
        		// we have title and egg info
        		sb.append("<b>" + split[0] + "</b><br>" +
        		          split[1] + "<br><br>");
        	else if (split.length == 1)
        		// we have just egg info
        		sb.append(split[0] + "<br><br>");
        }

        sb.append("</body></html>");

        return sb.toString();
    }

    public void setEggInfoHTML(String htm)
    {
        // The stripped text becomes one untitled entry, or none when empty; stored without a
        // leading |, writeTo keeps it as plain text unless it contains exactly one |.
        String t = HtmlUtils.stripHtml(htm).trim();
        setEggInfo( t.length() == 0 ? new String[0] : new String[] { t } );
    }

    public final boolean isLoaned()
    {
        // Only the name decides loan state.
        if (loanName.length() > 0) return true;
        else return false;
    }

    public final void clearLoan()
    {
        loanDate = "";
        loanDays = "";
        loanName = "";
    }

    public final boolean isAnamorphic()
    {
        if (anamorphic.equals("1")) return true;
        else return false;
    }

    public final boolean isThx()
    {
        if (thx.equals("1")) return true;
        else return false;
    }

    public String[] getActorsList()
    {
        // split drops trailing empty strings, so A...B<br> gives one entry; an empty actors string
        // splits to a single empty string, which is mapped to an empty array.
        String[] retActors = actors.split("<br>");

        if (retActors.length == 1 && retActors[0].length() == 0)
            return new String[0];

        return retActors;
    }

    public String[] getDiscDetailsList()
    {
        // Same rules as getActorsList, applied to the disc details string.
        String[] retDiscDetails = discDetails.split("<br>");

        if (retDiscDetails.length == 1 && retDiscDetails[0].length() == 0)
            return new String[0];

        return retDiscDetails;
    }

    public String toString()
    {
        // Lists every field by reflection.
        return ToStringBuilder.reflectionToString(this);
    }

}
