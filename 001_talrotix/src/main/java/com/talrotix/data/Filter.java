/*
 * Describes a saved DVD filter: a name, text criteria such as title, director, actor, studio,
 * location and ratings, audio and picture flags, and optional display colours. The Element
 * constructor reads these from a filter element and works out which criteria are active. matches
 * then tests a DvdItem against the active criteria only, returning false at the first one that
 * fails. toXml writes the public fields back as a filter element. matches reads attribute fields
 * that only the Element constructor sets.
 */
package com.talrotix.data;

import com.talrotix.amazon.DvdItem;

import java.awt.Color;
import java.util.StringTokenizer;

import org.dom4j.Attribute;
import org.dom4j.Element;

public class Filter {

	public String name="";

	public String title="";

	public String director="";

	public String actor="";

	public String location="";
	public boolean anamorphic=false;
	public boolean thx=false;
	public boolean dts=false;
	public boolean dd51=false;
	public boolean dd61=false;

	public String mpaaRating="";

	public String studio="";

	public String myRating="";
	public Color bgColor;
	public Color fgColor;

	/**
	 * Set when the title attribute starts with '*'; matches then looks for titleFilter anywhere in
	 * the title instead of at its start.
	 */
	boolean titleContains=false;
	Attribute anamorphicAttr;
	Attribute dtsAttr;
	Attribute thxAttr;
	Attribute dd51Attr;
	Attribute dd61Attr;
	Attribute directorAttr;
	Attribute actorAttr;
	Attribute titleAttr;
	Attribute locationAttr;
	String titleFilter;
	Attribute mpaaRatingAttr;
	Attribute studioAttr;
	Attribute myRatingAttr;

	boolean hasAnamorphic;
	boolean hasDts;
	boolean hasDd51;
	boolean hasDd61;
	boolean hasThx;
	boolean hasDirector;
	boolean hasTitle;
	boolean hasMpaaRating;
	boolean hasStudio;
	boolean hasLocation;
	boolean hasMyRating;

	public Filter() {
	}

	/**
	 * The name, title and director attributes are read without a null check, so the element must
	 * carry them; the other attributes are optional here.
	 */
	public Filter(Element xml) {
		 name = xml.attribute("name").getText();
		 Attribute temp = xml.attribute("anamorphic");
		if (temp != null) {
			// A public flag is true for any text other than "no", so "yes" and "true" both set it.
			anamorphic = !temp.getText().equals("no");
				
		}
		
		
		 temp = xml.attribute("thx");
		if (temp != null) {
			thx= !temp.getText().equals("no");
				
		}
		 temp = xml.attribute("dts");
		if (temp != null) {
			dts= !temp.getText().equals("no");
				
		}
		 temp = xml.attribute("dd51");
		if (temp != null) {
			dd51= !temp.getText().equals("no");
				
		}
		 temp = xml.attribute("dd61");
		if (temp != null) {
			dd61 = !temp.getText().equals("no");
				
		}
		
		 temp = xml.attribute("mpaaRating");
		if (temp != null)
			mpaaRating=temp.getText();
		
		 temp = xml.attribute("myRating");
		if (temp != null)
			myRating=temp.getText();
		// A missing or empty myRating becomes "0", which toXml writes back; "0" is also the value
		// hasMyRating treats as no criterion.
		if (myRating.length() == 0) {
			myRating = "0";
		}
		
		 temp = xml.attribute("location");
		if (temp != null)
			location = temp.getText();
		
		 temp = xml.attribute("title");
		if (temp != null)
			title = temp.getText();
		
		 temp = xml.attribute("director");
		if (temp != null)
			director = temp.getText();
		
		 temp = xml.attribute("actor");
		if (temp != null)
			actor = temp.getText();
		
		 temp = xml.attribute("studio");
		if (temp != null)
			studio = temp.getText();
		Attribute tempColor = xml.attribute("bgcolor");
		if (tempColor != null) {
			String colorAttr = tempColor.getText();
			// Colours are stored as "r,g,b"; for example, "255,0,0" gives red. Fewer than three
			// tokens, a non-integer, or a value outside 0 to 255 throws out of the constructor.
			StringTokenizer st = new StringTokenizer(colorAttr, ",");
			String red = st.nextToken();
			String green = st.nextToken();
			String blue = st.nextToken();

			bgColor = new Color(Integer.parseInt(red), Integer
					.parseInt(green), Integer.parseInt(blue));
		}
		tempColor = xml.attribute("fgcolor");
		if (tempColor != null) {
			String colorAttr = tempColor.getText();
			StringTokenizer st = new StringTokenizer(colorAttr, ",");
			String red = st.nextToken();
			String green = st.nextToken();
			String blue = st.nextToken();

			fgColor = new Color(Integer.parseInt(red), Integer
					.parseInt(green), Integer.parseInt(blue));
		}
		anamorphicAttr = xml.attribute("anamorphic");
		dtsAttr = xml.attribute("dts");
		thxAttr = xml.attribute("thx");
		dd51Attr = xml.attribute("dd51");
		dd61Attr = xml.attribute("dd61");
		directorAttr = xml.attribute("director");
		actorAttr = xml.attribute("actor");
		titleAttr = xml.attribute("title");
		locationAttr = xml.attribute("location");
		titleFilter = titleAttr.getText();
		if (titleFilter.length()>0) {
			if (titleFilter.charAt(0)=='*') {
				// indicates that filter applies if title contains filter value
				// otherwise filter applies if title starts with filter value
				titleContains = true;
				// For example, "*war" matches any title containing "war", while "war" matches only
				// titles that start with it.
				titleFilter = titleFilter.substring(1);
			}
		}
		mpaaRatingAttr = xml.attribute("mpaaRating");
		studioAttr = xml.attribute("studio");
		myRatingAttr = xml.attribute("myRating");

		// The has flags are stricter than the public booleans: only the exact text "yes" sets
		// them, so "true" sets anamorphic but not hasAnamorphic.
		hasAnamorphic = ((anamorphicAttr != null) && (anamorphicAttr.getText()
				.equals("yes")));
		hasDts = ((dtsAttr != null) && (dtsAttr.getText()
				.equals("yes")));
		hasDd51 = ((dd51Attr != null) && (dd51Attr.getText()
				.equals("yes")));
		hasDd61 = ((dd61Attr != null) && (dd61Attr.getText()
				.equals("yes")));
		hasThx = ((thxAttr != null) && (thxAttr.getText()
				.equals("yes")));

		// For director, title, MPAA rating, studio and location, both empty text and the literal
		// "any" mean no criterion.
		hasDirector = (directorAttr.getText().length() > 0)
				&& (!directorAttr.getText().equals("any"));
		hasTitle = (titleFilter.length() > 0)
				&& (!titleFilter.equals("any"));
		hasMpaaRating = (mpaaRatingAttr != null)
				&& (mpaaRatingAttr.getText().length() > 0)
				&& (!mpaaRatingAttr.getText().equals("any"));
		hasStudio = (studioAttr != null)
				&& (studioAttr.getText().length() > 0)
				&& (!studioAttr.getText().equals("any"));
		hasLocation = (locationAttr != null)
				&& (locationAttr.getText().length() > 0)
				&& (!locationAttr.getText().equals("any"));
		hasMyRating = (myRatingAttr != null)
				&& (myRatingAttr.getText().length() > 0)
				&& (!myRatingAttr.getText().equals("0"));

		
	}

	
	
	public boolean hasColor() {
		return (fgColor!=null)||(bgColor!=null);
	}

	/**
	 * Writes every public field, with flags as "yes" or "no" so that a reloaded filter sets the
	 * matching has flags. Colours are written only when set.
	 */
	public Element toXml(Element root) {
		Element e = root.addElement("filter");
		e.addAttribute("name", name);
		e.addAttribute("anamorphic", anamorphic ? "yes" : "no");
		e.addAttribute("dts", dts ? "yes" : "no");
		e.addAttribute("dd51", dd51 ? "yes" : "no");
		e.addAttribute("dd61", dd61 ? "yes" : "no");
		e.addAttribute("thx", thx ? "yes" : "no");
		e.addAttribute("title", title);
		e.addAttribute("director", director);
		e.addAttribute("actor", actor);
		e.addAttribute("studio", studio);
		e.addAttribute("location", location);
		e.addAttribute("mpaaRating", mpaaRating);
		e.addAttribute("myRating", myRating);
		if (bgColor != null) {
			String red = Integer.toString(bgColor.getRed());
			String green = Integer.toString(bgColor.getGreen());
			String blue = Integer.toString(bgColor.getBlue());

			e.addAttribute("bgcolor", red + "," + green + "," + blue);
		}
		if (fgColor != null) {
			String red = Integer.toString(fgColor.getRed());
			String green = Integer.toString(fgColor.getGreen());
			String blue = Integer.toString(fgColor.getBlue());

			e.addAttribute("fgcolor", red + "," + green + "," + blue);
		}
		return e;
	}

	/**
	 * Returns true only when every active criterion holds; string tests are exact and
	 * case-sensitive. The audio flags search the audio text for "DTS", "5.1" or "6.1".
	 */
	public boolean matches(DvdItem	dvdItem) {
		if (hasAnamorphic
				&& (!dvdItem.isAnamorphic())) {
			return false;
		}
		
		if (hasThx) {
			if (!dvdItem.isThx()) {
				return false;
			}
		}
		if (hasDts) {
			if (dvdItem.getAudio().indexOf("DTS")==-1) {
				return false;
			}
		}
		if (hasDd51) {
			if (dvdItem.getAudio().indexOf("5.1")==-1) {
				return false;
			}
		}
		if (hasDd61) {
			if (dvdItem.getAudio().indexOf("6.1")==-1) {
				return false;
			}
		}

		if (hasLocation) {
			if (!dvdItem.getLocation().equals(
					locationAttr.getText())) {
				return false;
			}

		}

		// displays directors exactly equal to filter
		if (hasDirector) {
			if (!dvdItem.getDirector().equals(directorAttr.getText())) {
				return false;

			}
		}
		
		// two options represented here
		// for this filter to apply, title must contain filter value anywhere
		// or title must start with filter value
		if (hasTitle) {
			if (titleContains) {
				if (dvdItem.getTitle().indexOf(titleFilter)==-1) {
					return false;
				}
			}
			else {
				// Uses the raw attribute text, which equals titleFilter in this branch because no
				// '*' was stripped.
				if (!dvdItem.getTitle().startsWith(titleAttr.getText())) {
					return false;

				}
				
			}
		}
		if (hasMpaaRating) {
			if (!dvdItem.getAgeRating().equals(
					mpaaRatingAttr.getText())) {
				return false;
			}
		}
		if (hasMyRating) {
			if (!dvdItem.getMyRating().equals(
					myRatingAttr.getText())) {
				return false;
			}
		}
		if (hasStudio) {
			if (!dvdItem.getStudio().equals(
					studioAttr.getText())) {
				return false;
			}
		}
		// The actor test has no has flag: any non-empty actor text, even "any", must appear
		// somewhere in the cast string.
		if (actorAttr.getText().length() > 0) {
			String cast = actorAttr.getText();
			if (dvdItem.getCast().indexOf(cast) == -1) {
				return false;
			}
		}
		return true;
	}

	public String toString() {
		return name;
	}

}
