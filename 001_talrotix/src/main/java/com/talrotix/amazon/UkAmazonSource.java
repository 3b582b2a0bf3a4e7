/*
 * Supplies the UK site settings and the page parsing that fill a DvdItem's fields from fetched
 * HTML, using the inherited findMatch, textBetween, split and replaceAll helpers. acceptPage reads
 * the director, region, age rating, IMDB id and genres from the product page. fillPage reads
 * dates, studio, runtime, audio, aspect, extras and disc count from the technical page. fillCast
 * builds the cast list. Each method logs its results at debug level.
 */
package com.talrotix.amazon;

import java.io.IOException;

import com.talrotix.util.AppLogger;

/** source definition for Amazon-UK product information */
public class UkAmazonSource extends AmazonXmlSource
{
    // settings for this source
    public String domain() { return siteHost; }
    public String searchMode() { return productGroup; }
    public String extraParams() { return localeParam; }
    public String host() { return xmlHost; }
    public String associateTag() { return "YOUR_UK_ASSOCIATE_TAG"; }

    // constants 
    private final String siteHost = "amazon.co.uk";
    private final String xmlHost = "xml-eu.amazon.com";
    private final String localeParam = "&locale=uk&";

    // the UK uses its own 'mode' in the XML API
    private final String productGroup = "dvd-uk";

	// parsing fixups for UK
    public String techInfoUrl(String asin)
    {
        // Both page URLs are the fixed UK detail path followed by the ASIN, then "/tech-info" here
        // or "/contents/" in contentsUrl.
        StringBuffer url = new StringBuffer("http://www.amazon.co.uk/exec/obidos/tg/stores/detail/-/dvd/");
        url.append(asin);
        url.append("/tech-info");
        return url.toString();
    }
    public String contentsUrl(String asin)
    {
        StringBuffer url = new StringBuffer("http://www.amazon.co.uk/exec/obidos/tg/stores/detail/-/dvd/");
        url.append(asin);
        url.append("/contents/");
        return url.toString();
    }

    public void fillCast(String page, String asin, DvdItem dvd)
    {
        // The cast block runs from the "Cast List" heading to the next horizontal rule and is
        // split into rows at each upper-case <BR>. A row adds "actor...character<br>" only when
        // both the bold actor and the italic character are non-empty after trimming, so headings
        // and blank rows drop out.
        dvd.cast = textBetween(page, ">Cast List</font", "<hr ");
        String chars[] = split(dvd.cast, "<BR>");
        StringBuffer buf = new StringBuffer();
        // loop till we get all characters
        for (int j = 0; j < chars.length; j++) {
            String actor = findMatch(chars[j], "<B>(.*)<\\/B>", 1);
            String character = findMatch(chars[j], "<I>(.*)<\\/I>");
            String actor1 = actor.trim();
            String character1 = character.trim();
            if (actor1.length() > 0 && character1.length() > 0)
            {
                buf.append(actor1); buf.append("...");
                buf.append(character1); buf.append("<br>");
            }
        }
        dvd.cast = buf.toString();
        log.debug("Actors:   [" + dvd.cast + "]");
    }

    /** extra info on the lead page for this source */
    public boolean acceptPage(String page, String asin, DvdItem dvd) 
        throws IOException
    {
        // gleaned from returned page
        dvd.director = findMatch(page, 
            "Director:.*<a.*>(.*)</a>");
        dvd.region = findMatch(page, 
            "Region ([1-9]) encoding", 4);
        // separate age rating from text description
        dvd.ageRating = findMatch(page, 
            "<b>Rated:</b>.* alt=\"(.*)\".*>");
        // The rating text is cut at its first space, so "A B" keeps "A". An empty match becomes
        // "NR". Text with no space, or with a space at index 0, is kept whole.
        if (dvd.ageRating.length() > 0)
        {
            int ndx = dvd.ageRating.indexOf(' ');
            if (ndx > 0)
                dvd.ageRating = dvd.ageRating.substring(0, ndx);
        }
        else
            dvd.ageRating = "NR";
        
        dvd.imdbId = findMatch(page, "HREF=\"http://amazon.imdb.com/Title/ASIN=" + asin + "\\?(.*?)\">visit the Internet Movie Database", 5);
        
        // determine genre and subgenre
        // loop through two sub lines on the main category page to get genre and subgenre
        int ndx = page.indexOf("Browse for ");
        int breakpt = page.indexOf("Browse Genres");
        String gg[] = {"",""};
        for (int ii = 0; ii < 2 && ndx > 0 && ndx > 0; ii++) {
        	int ndx1 = page.indexOf("Genres</a>", ndx);
        	// If "Browse Genres" is missing, breakpt is -1, so this test fails and no genre is
        	// read.
        	if (ndx1 > 0 && ndx1 < breakpt) {
        		// The search starts past the 10 characters of "Genres</a>", and +2 steps over the
        		// '>' and one more character. Example: ndx1 100 and '>' at 115 start the name at
        		// 117. If no '>' is found, -1 + 2 gives 1, which fails the next test.
        		int ndx2 = page.indexOf('>', ndx1+10) + 2;
        		if (ndx2 > 2) {
        			int ndx3 = page.indexOf('<', ndx2);
        			if (ndx3 > 0) {
        				gg[ii] = page.substring(ndx2, ndx3);
        			} else break;
        			ndx = ndx3;
        		} else break;
        	} else break;
        }
        dvd.genre = gg[0];
        dvd.subgenre = gg[1];
        // A subgenre equal to the genre is cleared, so a repeated category is not stored twice.
        if (dvd.subgenre.equals(dvd.genre))
        	dvd.subgenre = "";

        log.debug("Title:    [" + dvd.title + "]");
        log.debug("Director: [" + dvd.director + "]");
        log.debug("Rating:   [" + dvd.ageRating + "]");
        log.debug("IMDB:     [" + dvd.imdbId + "]");
        log.debug("Genre:    [" + dvd.genre + "]");
        log.debug("Subgenre: [" + dvd.subgenre + "]");
        return true;
    }

    /** called to parse the information from the page information */
    public void fillPage(String information, String asin, DvdItem dvd)
        throws IOException
    {
    	// The format starts as PAL, and discs falls back to "1" when no count is found.
    	dvd.format = "PAL";
        dvd.released = findMatch(information, "Theatrical Release Date: (.*?)<br> DVD", 1);
        dvd.studio = findMatch(information, "Studio: (.*?)<br>", 1);
        dvd.dvdReleased = findMatch(information, "DVD Release Date: (.*?)<br>", 1);
        dvd.runtime = findMatch(information, "Run Time: ([0-9]*?) ", 1);
        dvd.audio = findMatch(information, "Audio Tracks: (.*?)<br>.*Edition Details", 5);
        dvd.aspect = findMatch(information, 
            "Aspect Ratio\\(s\\):.* - (.*?)<BR>.*Discographic",
            1);
        // anamorphic and thx are set to "1" only when their text is found; otherwise they keep
        // their earlier values.
        if (findMatch(information, "Aspect Ratio\\(s\\):.*(anamorphic) - ", 
        	1).equals("anamorphic"))
            dvd.anamorphic = "1";
        if (information.indexOf("THX Certified") > 0)
            dvd.thx = "1";
        // The extras are the text between "Edition Details" and "ASIN:", cut to follow the first
        // bullet separator. They are wrapped in html and body tags, with bullets turned into
        // spaces, &amp; and &#39; decoded, and newlines removed.
        dvd.extras = textBetween(information, "Edition Details:</b>", "ASIN:");
        if (dvd.extras.indexOf("PAL") >= 0) dvd.format = "PAL";
        
        String sep ="&#149;&nbsp;";
        int sepidx = dvd.extras.indexOf(sep);
        if (sepidx >=0)
            dvd.extras = dvd.extras.substring(sepidx+sep.length());
        
        StringBuffer buf = new StringBuffer("<html><body>");
        buf.append(dvd.extras);
        replaceAll(buf, "&#149;", "&nbsp;");
        replaceAll(buf, "&amp;", "&");
        replaceAll(buf, "&#39;", "'");
        replaceAll(buf, "\n", "");
        // When "Region" appears, the buffer is deleted from index 0 through the first <br> after
        // it; the +4 is the length of "<br>". Example: Region at 40 and <br> at 60 delete indexes
        // 0 to 63.
        int startIndex = indexOf(buf, "Region");
        if (startIndex >= 0) {
            int endIndex = indexOf(buf, "<br>", startIndex);
            if (endIndex > startIndex) {
                buf.delete(0, endIndex+4);
            }
        }
        buf.append("</body></html>");
        dvd.extras = buf.toString();
		dvd.discs = findMatch(information, "Number of discs: ([0-9]+)");
		if (dvd.discs == null || dvd.discs.length() == 0)
			dvd.discs = "1";

        log.debug("Released:    [" + dvd.released + "]");
        log.debug("Studio:      [" + dvd.studio + "]");
        log.debug("DVD Released:[" + dvd.dvdReleased + "]");
        log.debug("Aspect:      [" + dvd.aspect + "]");
        log.debug("Runtime:     [" + dvd.runtime + "]");
        log.debug("Sound:       [" + dvd.audio + "]");
        log.debug("Extras:      [" + dvd.extras + "]");
        log.debug("anamorphic:  [" + dvd.anamorphic + "]");
        log.debug("THX:         [" + dvd.thx + "]");
		log.debug("discs:       [" + dvd.discs + "]");
    }

    private AppLogger log = AppLogger.forClass(UkAmazonSource.class);
}
