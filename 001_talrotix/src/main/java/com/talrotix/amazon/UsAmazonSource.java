/*
 * Supplies the US site settings and the page parsing for DVD details, in the same way as the UK
 * source. Here acceptPage also reads the aspect ratio, studio, DVD release date, runtime, audio
 * and plot from the lead page. fillPage then reads only the theatrical release date, the
 * anamorphic and THX flags, the extras and the disc count. The extras also pass through
 * XmlService.decodeNumericEntities.
 */
package com.talrotix.amazon;

import java.io.IOException;

import com.talrotix.util.AppLogger;
import com.talrotix.util.XmlService;

/** source definition for Amazon-US product information */
public class UsAmazonSource extends AmazonXmlSource
{
    // settings for this source
    public String domain() { return siteHost; }
    public String searchMode() { return productGroup; }
    public String extraParams() { return localeParam; }
    public String host() { return xmlHost; }
    public String associateTag() { return associateTag_; }

    // constants for this source
    private final String associateTag_ = "YOUR_US_ASSOCIATE_TAG";
    private final String siteHost = "amazon.com";
    private final String xmlHost = "xml.amazon.com";
    private final String localeParam = "";
    private final String productGroup = "dvd";

    // implementation of urls
    public String techInfoUrl(String asin)
    {
        // The product group goes between the detail path and the ASIN, so ASIN X gives
        // ".../dvd/X/tech-info" here and ".../dvd/X/contents/" in contentsUrl.
        StringBuffer url = new StringBuffer("http://www.amazon.com/exec/obidos/tg/stores/detail/-/");
        url.append(productGroup);
        url.append("/");
        url.append(asin);
        url.append("/tech-info");
        return url.toString();
    }

    public String contentsUrl(String asin)
    {
        StringBuffer url = new StringBuffer("http://www.amazon.com/exec/obidos/tg/stores/detail/-/");
        url.append(productGroup);
        url.append("/");
        url.append(asin);
        url.append("/contents/");
        return url.toString();
    }

    /** called to parse a technical information page and return 
      * appropriate elements in the DVD structure */
    public void fillPage(String page, String asin, DvdItem dvd) 
        throws IOException
    {
		// Presets NTSC and region 1. acceptPage also writes the region from the page, so whichever
		// of the two runs later decides the stored region.
		dvd.format = "NTSC";
		dvd.region = "1";
		
        dvd.released = findMatch(page, "Theatrical Release Date: (.*?)<br> DVD", 1);
        // Here any "anamorphic" in the page sets the flag, not only one inside the aspect ratio
        // line.
        if (findMatch(page, "(anamorphic)", 1).equals("anamorphic"))
            dvd.anamorphic = "1";
        if (page.indexOf("THX Certified") > 0)
            dvd.thx = "1";

        // The extras get the same separator cut, html wrapping, entity replacement, newline
        // removal and removal up to the first <br> after "Region" as the UK source.
        dvd.extras = textBetween(page, "Edition Details:", "ASIN:");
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
        
        int startIndex = indexOf(buf, "Region");
        if (startIndex >= 0) {
            int endIndex = indexOf(buf, "<br>", startIndex);
            if (endIndex > startIndex) {
                buf.delete(0, endIndex+4);
            }
        }
        buf.append("</body></html>");
        // Numeric entities are decoded only after the named replacements above, once the body tags
        // have been added.
        dvd.extras = XmlService.decodeNumericEntities(buf.toString());
		dvd.discs = findMatch(page, "Number of discs: ([0-9]+)");
		if (dvd.discs == null || dvd.discs.length() == 0)
			dvd.discs = "1";

		log.debug("Released:    [" + dvd.released + "]");
		log.debug("Extras:      [" + dvd.extras + "]");
		log.debug("anamorphic:  [" + dvd.anamorphic + "]");
		log.debug("THX:         [" + dvd.thx + "]");
		log.debug("discs:       [" + dvd.discs + "]");
    }

    /** called to parse cast and other information not available on
      * the basic product page from Amazon */
    public void fillCast(String page, String asin, DvdItem dvd)
    {
        // Rows are split at lower-case <br>. The actor is the link text that ends at </a>, and the
        // character is the text after "..." up to a '<'. A row is kept only when both are
        // non-empty after trimming.
        dvd.cast = textBetween(page, ">Cast List<", "<hr ");
        String chars[] = split(dvd.cast, "<br>");
        StringBuffer buf = new StringBuffer();
        // loop till we get all characters
        for (int j = 0; j < chars.length; j++) {
            String actor = findMatch(chars[j], "\">(.*)<\\/a>");
            String character = findMatch(chars[j], ">\\.\\.\\.(.*)<");
            String actor1 = actor.trim();
            String character1 = character.trim();
            if (actor1.length() > 0 && character1.length() > 0) {
                buf.append(actor1); buf.append("...");
                buf.append(character1); buf.append("<br>");
            }
        }
        dvd.cast = buf.toString();
        log.debug("Actors:   [" + dvd.cast + "]");
    }

    /** called to parse values on the search leads page */
    public boolean acceptPage(String leadPage, String asin, DvdItem dvd) 
        throws IOException
    {
        // gleaned from returned page
        dvd.director = findMatch(leadPage, 
            "Director:.*?<a.*?>(.*?)</a>");
        dvd.region = findMatch(leadPage, 
            "Encoding:.*Region ([1-9]) ", 4);
        // separate age rating from text description
        dvd.ageRating = findMatch(leadPage, 
            "<b>Rated:</b>.* alt=\"(.*)\".*>");
        // Keeps the text before the first space, so "A B" becomes "A". An empty match becomes
        // "NR", and text with no space is kept whole.
        if (dvd.ageRating.length() > 0)
        {
            int ndx = dvd.ageRating.indexOf(' ');
            if (ndx > 0)
                dvd.ageRating = dvd.ageRating.substring(0, ndx);
        }
        else
            dvd.ageRating = "NR";
        // The studio and DVD release date end at a line break. The aspect and runtime end at <br>,
        // the runtime takes digits only, and the audio match needs "Rated" later in the page.
        dvd.aspect = findMatch(leadPage,
            "Aspect Ratio\\(s\\):</b> (.*?)<br>", 4);
        dvd.studio = findMatch(leadPage, 
            "Studio:</b> (.*?)\n", 4);
        dvd.dvdReleased = findMatch(leadPage, 
            "DVD Release Date:</b> (.*?)\n", 1);
        dvd.runtime = findMatch(leadPage, 
            "Run Time:</b> ([0-9]*?)<br>", 1);
        dvd.audio = findMatch(leadPage, 
            "Audio Encoding:</b> (.*?)<br>.*Rated", 5);
        
        dvd.imdbId = findMatch(leadPage, "HREF=\"http://amazon.imdb.com/Title/ASIN=" + asin + "\\?(.*?)\">visit the Internet Movie Database", 5);
        // The plot is the text inside the serif span that follows the Description heading, up to
        // its closing span tag.
        dvd.plot = findMatch(leadPage, 
        	"<b><i>Description</i></b></span><br> <span class=\"serif\">(.*?)</span>", 4);
        
        // determine genre and subgenre
        // loop through two sub lines on the main category page to get genre and subgenre
        int ndx = leadPage.indexOf("Browse for ");
        int breakpt = leadPage.indexOf("Browse Genres");
        String gg[] = {"",""};
        for (int ii = 0; ii < 2 && ndx > 0 && ndx > 0; ii++) {
        	int ndx1 = leadPage.indexOf("Genres</a>", ndx);
        	if (ndx1 > 0 && ndx1 < breakpt) {
        		int ndx2 = leadPage.indexOf('>', ndx1+10) + 2;
        		if (ndx2 > 2) {
        			int ndx3 = leadPage.indexOf('<', ndx2);
        			if (ndx3 > 0) {        				
        				gg[ii] = leadPage.substring(ndx2, ndx3);
        			} else break;
        			ndx = ndx3;
        		} else break;
        	} else break;
        }
        dvd.genre = gg[0];
        dvd.subgenre = gg[1];
        if (dvd.subgenre.equals(dvd.genre))
        	dvd.subgenre = "";

        log.debug("Title:    [" + dvd.title + "]");
        log.debug("Director: [" + dvd.director + "]");
        log.debug("Rating:   [" + dvd.ageRating + "]");
        log.debug("IMDB:     [" + dvd.imdbId + "]");
        log.debug("Genre:    [" + dvd.genre + "]");
        log.debug("Subgenre: [" + dvd.subgenre + "]");

        log.debug("Studio:      [" + dvd.studio + "]");
        log.debug("DVD Released:[" + dvd.dvdReleased + "]");
        log.debug("Aspect:      [" + dvd.aspect + "]");
        log.debug("Runtime:     [" + dvd.runtime + "]");
        log.debug("Sound:       [" + dvd.audio + "]");
        return true;
    }

    private AppLogger log = AppLogger.forClass(UsAmazonSource.class);
}
