/*
 * Supplies the German-store settings (domain, XML host, locale parameter, search mode, associate
 * tag and drill-in page URLs) to the AmazonXmlSource base, and parses two German product pages
 * into a DvdItem. AmazonFetcher calls acceptPage with the main product page first and fillPage
 * with the tech-info page afterwards. Because of that order, fillPage fills the studio and DVD
 * release date only when they are still empty, and its audio value replaces the one acceptPage
 * wrote.
 */
package com.talrotix.amazon;

import com.talrotix.util.AppLogger;

import java.io.IOException;

public class AmazonDeStore
	extends AmazonXmlSource
{
    private AppLogger log = AppLogger.forClass(AmazonDeStore.class);
    
    private final String associateTag = "YOUR_ASSOCIATE_TAG";
    private final String domain = "amazon.de";
    private final String xmlHost = "xml-eu.amazon.com";
    private final String localeParam = "&locale=de&";
    private final String storeName = "dvd-de";

    public String domain()           { return domain;      }
    public String searchMode()       { return storeName;   }
    public String extraParams()      { return localeParam; }
    public String host()             { return xmlHost;     }
    public String associateTag()     { return associateTag;}
    
    
    // drill in style pages
    public String techInfoUrl(String asin) { return "http://www.amazon.de/exec/obidos/tg/stores/detail/-/dvd/" + asin + "/tech-info";   }
    public String contentsUrl(String asin) { return "http://www.amazon.de/exec/obidos/tg/stores/detail/-/dvd/" + asin + "/contents/";  }
    
    /**
     * Leaves the item unchanged, so the contents page fetched for this store adds no cast data.
     */
    public void fillCast(String page, String asin, DvdItem outItem) { }

    /**
	 * @see com.talrotix.amazon.AmazonXmlSource#acceptPage(java.lang.String, java.lang.String, com.talrotix.amazon.DvdItem)
	 */
	public boolean acceptPage(String page, String asin, DvdItem outItem) throws IOException {
		outItem.director = extractMatch(page, "field-director.*?>(.*?)</a> <br>", 2);
        // Region and age rating are fixed for this store rather than read from the page.
        outItem.region = "2";  outItem.ageRating = "NR";
        
        // get the technical information about this DVD
        outItem.extras = extractBetween(page, "DVD Features:</b>", "<li><b>Andere Formate:");
        if (outItem.extras.indexOf("PAL") >= 0) outItem.format = "PAL";
        
        String marker = "&#149;&nbsp;";
        // Keeps only the text after the first bullet marker and drops whatever comes before the
        // feature list; with no marker the extracted block stays whole.
        int mIndex = outItem.extras.indexOf(marker);
        if (mIndex >= 0) outItem.extras = outItem.extras.substring(mIndex + marker.length()); 
        
        // Wraps the features in an HTML body after entity cleanup; for example the extras
        // "&#149;&nbsp;Menu" are first cut to "Menu" and end up as
        // "<html><body>Menu</body></html>".
        StringBuffer buf = new StringBuffer("<html><body>");
        buf.append(outItem.extras);
        
        replaceIn(buf, "&#149;", "&nbsp;");
        replaceIn(buf, "&amp;", "&");
        replaceIn(buf, "&#39;", "'");
        replaceIn(buf, "\n", "");
        buf.append("</body></html>");
        
        outItem.extras = buf.toString();
        
		outItem.dvdReleased = extractMatch(page, "DVD Erscheinungstermin:</b> (.*?)\n", 1);

        String temp = extractMatch(page, "<li><b>Sprachen:</b>(.*?)<br>", 2);
		// Reuses the buffer; toString has already copied its earlier contents into extras, so
		// clearing it loses nothing.
		buf.setLength(0);
		buf.append(temp);
		replaceIn(buf, "&nbsp;", " ");
        outItem.audio = buf.toString();
        
        outItem.studio = extractMatch(page, "Studio:</b> (.*?)<br>", 1);

        log.debug("Title:    [" + outItem.title + "]");
        log.debug("Director: [" + outItem.director + "]");
        log.debug("Rating:   [" + outItem.ageRating + "]");
        log.debug("IMDB:     [" + outItem.imdbId + "]");
        log.debug("Genre:    [" + outItem.genre + "]");
        log.debug("Subgenre: [" + outItem.subgenre + "]");
        
        return true;
	}

	/**
	 * @see com.talrotix.amazon.AmazonXmlSource#fillPage(java.lang.String, java.lang.String, com.talrotix.amazon.DvdItem)
	 */
	public void fillPage(String page, String asin, DvdItem outItem) throws IOException {

		// Format is set to PAL unconditionally here, even when acceptPage found no PAL mention in
		// the features.
		outItem.format = "PAL";
		outItem.released = extractMatch(page, "Theatrical Release Date: (.*?)<br> DVD", 1);
        
        // Reads the studio from the tech page only when the earlier parse left it empty; a null
        // studio at this point would throw.
        if (outItem.studio.length() == 0)
        	outItem.studio = extractMatch(page, "Studio: (.*?)<br>", 1);

        if (outItem.dvdReleased.length() == 0)
        	outItem.dvdReleased = extractMatch(page, "DVD Erscheinungstermin: (.*?)<br>", 1);
        
        // Takes only the digits before the first space after the runtime label, e.g. "Laufzeit: 98
        // Minuten" gives "98".
        outItem.runtime = extractMatch(page, "Laufzeit: ([0-9]*?) ", 1);
        // Overwrites the language list that acceptPage stored in audio with the sound formats from
        // this page.
        outItem.audio = extractMatch(page, "Tonformate: (.*?)<br>", 1);
        outItem.aspect = extractMatch(page, "Bildformat: (.*?)<BR>", 1);
        // thx is only ever set here, never cleared, so a value set earlier survives when this page
        // lacks the text.
        if (page.indexOf("THX") > 0) outItem.thx = "1";

        // Defaults the disc count to one when nothing earlier set it.
        if (outItem.discs == null || outItem.discs.length() == 0)
        	outItem.discs = "1";
        
        log.debug("Released:    [" + outItem.released + "]");
        log.debug("Studio:      [" + outItem.studio + "]");
        log.debug("DVD Released:[" + outItem.dvdReleased + "]");
        log.debug("Aspect:      [" + outItem.aspect + "]");
        log.debug("Runtime:     [" + outItem.runtime + "]");
        log.debug("Sound:       [" + outItem.audio + "]");
        log.debug("Extras:      [" + outItem.extras + "]");
        log.debug("anamorphic:  [" + outItem.anamorphic + "]");
        log.debug("THX:         [" + outItem.thx + "]");
        log.debug("discs:       [" + outItem.discs + "]");
	}

}
