/*
 * Supplies amazon.de store settings and scrapes German product pages into a DVD record.
 * parseDetailPage reads the director, aspect, audio, DVD release date and the bonus-features
 * block, and always sets region 2 and rating NR. updateDetails reads the tech-info page, always
 * sets PAL and fills in fields the detail page left empty. Cast parsing does nothing.
 */
package com.talrotix.amazon;

import com.talrotix.util.Logger;

import java.io.IOException;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;

public final class AmazonDeSource extends StoreSite
{
	private Logger log = Logger.getLogger(AmazonDeSource.class);
	
	@Override
	public String getDomain() {
		return "amazon.de";
	}

	@Override
	public String getServiceHost() {
		return "webservices." + getDomain();
	}

	@Override
	public String getAssociateTag() {
		return "talrotix08-21";
	}

	@Override
	public String getCastCrewUrl(String asin) {
		return "http://www.amazon.de/exec/obidos/tg/stores/detail/-/dvd/" + asin + "/contents/";
	}

	@Override
	public String getExtraInfoUrl(String asin) {
		return "http://www.amazon.de/exec/obidos/tg/stores/detail/-/dvd/" + asin + "/tech-info";
	}

	@Override
	public String getProductUrl(String asin) {
		return "http://www." + getDomain() + "/exec/obidos/ASIN/" + asin + "/";
	}
	
	@Override
	public void parseCast(String html, DVDRec res) {
	}
	
	@Override
	public boolean parseDetailPage(String html, String asin, DVDRec res) throws IOException {
		// MULTILINE lets $ match the line end right after the label, and DOTALL lets .*? cross
		// line breaks to reach the first link text.
		res.director = matchGroup(html, "Regie:</b>$.*?>(.*?)</a>", Pattern.MULTILINE | Pattern.DOTALL);
		res.region = "2"; // region 2 (Germany)
		res.rating = "NR";
		res.aspect = matchGroup(html, "<b>Bildformat:</b> (.*?)$", Pattern.MULTILINE);
		res.extras = StringUtils.substringBetween(html, "DVD Features:</b>", "<li><b>Andere Formate:");
		// substringBetween returns null when either marker is absent, so extras is reset to empty;
		// the indexOf and substring calls below need a non-null value.
		if(res.extras == null) res.extras = "";
		res.audio =  matchGroup(html, "<b>Sprachen:</b>$(.*?)<br>", Pattern.MULTILINE | Pattern.DOTALL); 
		// audio format is more than one line, and has some &nbsp;'s in it.
		res.audio = res.audio.replaceAll("&nbsp;", " ");
		// For example, "Deutsch&nbsp;\nEnglisch" becomes "Deutsch \nEnglisch" and then "Deutsch
		// Englisch".
		res.audio = res.audio.replaceAll("\n", "");
		// PAL is set only when the features block mentions it; otherwise format keeps its earlier
		// value.
		if(res.extras.indexOf("PAL") >= 0)
			res.format = "PAL";
		// Drops everything up to and including the first bullet marker. For example,
		// "x&#149;&nbsp;Bonus" becomes "Bonus".
		final String cute = "&#149;&nbsp;";
		int ci = res.extras.indexOf(cute);
		if(ci >= 0) {
			res.extras = res.extras.substring(ci + cute.length());
		}
		StringBuffer xml = new StringBuffer("<html><body>");
		// Entities are decoded before wrapping, so "&lt;b&gt;" in the scraped block becomes a real
		// "<b>" tag inside the body.
		res.extras = StringEscapeUtils.unescapeXml(res.extras);
		xml.append(res.extras);
		xml.append("</body></html>");
		res.extras = xml.toString();
		// Overwrites any DVD release date already present; updateDetails only fills it when it is
		// still empty.
		res.dvdReleaseDate = matchGroup(html, "DVD Erscheinungstermin:</b> (.*?)\n", Pattern.CASE_INSENSITIVE);
		log.debug("Title:    [" + res.title + "]");
		log.debug("Director: [" + res.director + "]");
		log.debug("Rating:   [" + res.rating + "]");
		log.debug("IMDB:     [" + res.imdbId + "]");
		log.debug("Genre:    [" + res.genre + "]");
		log.debug("Subgenre: [" + res.subgenre + "]");
		return true;
	}

	@Override
	public void updateDetails(String html, DVDRec res) throws IOException {
		res.format = "PAL";
	    res.releaseDate = matchGroup(html, "Theatrical Release Date: (.*?)<br> DVD", Pattern.CASE_INSENSITIVE);
	    // studio and dvdReleaseDate must be non-null here, or length() throws; each is only
	    // replaced when empty.
	    if(res.studio.length() == 0)
	    		res.studio = matchGroup(html, "Studio: (.*?)<br>", Pattern.CASE_INSENSITIVE);
		if(res.dvdReleaseDate.length() == 0) {
	       res.dvdReleaseDate = matchGroup(html, "DVD Erscheinungstermin: (.*?)<br>", Pattern.CASE_INSENSITIVE);
		}
		// The lazy digit group stops at the first space, so "Laufzeit: 120 Minuten" gives "120".
		res.runtime = matchGroup(html, "Laufzeit: ([0-9]*?) ", Pattern.CASE_INSENSITIVE);
		// Audio and aspect from the detail page are overwritten unconditionally.
		res.audio =  matchGroup(html, "Tonformate: (.*?)<br>", Pattern.CASE_INSENSITIVE);
		res.aspect = matchGroup(html, "Bildformat: (.*?)<BR>", Pattern.CASE_INSENSITIVE);
		if(html.indexOf("THX") > 0) {
			res.thx = "1";
		}
		// A null or empty disc count defaults to "1".
		if(res.discs == null || res.discs.length() == 0)
			res.discs = "1";
		log.debug("Released:    [" + res.releaseDate + "]");
		log.debug("Studio:      [" + res.studio + "]");
		log.debug("DVD Released:[" + res.dvdReleaseDate + "]");
		log.debug("Aspect:      [" + res.aspect + "]");
		log.debug("Runtime:     [" + res.runtime + "]");
		log.debug("Sound:       [" + res.audio + "]");
		log.debug("Extras:      [" + res.extras + "]");
		log.debug("anamorphic:  [" + res.anamorphic + "]");
		log.debug("THX:         " + "[" + res.thx + "]");
		log.debug("discs:       " + "[" + res.discs + "]");
	}
}
