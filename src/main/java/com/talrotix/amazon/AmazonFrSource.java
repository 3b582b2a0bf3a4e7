/*
 * Supplies amazon.fr store settings and scrapes the French product page into a DVD record. It
 * reads the anamorphic and THX flags, aspect, audio and region, and wraps the bonus list as HTML.
 * The cast and tech-info URLs are empty, and parseCast and updateDetails do nothing.
 */
package com.talrotix.amazon;

import com.talrotix.util.Logger;

import java.io.IOException;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringEscapeUtils;

public final class AmazonFrSource extends StoreSite
{
	private Logger log = Logger.getLogger(AmazonFrSource.class);
	
	@Override
	public String getAssociateTag() {
		return "talrotix04-21";
	}

	@Override
	public String getDomain() {
		return "amazon.fr";
	}

	@Override
	public String getExtraInfoUrl(String asin) {
		return "";
	}

	@Override
	public String getCastCrewUrl(String asin) {
		return "";
	}

	@Override
	public String getProductUrl(String asin) {
		return "http://www." + getDomain() + "/exec/obidos/ASIN/" + asin + "/";
	}
	
	@Override
	public String getServiceHost() {
		return "webservices.amazon.fr";
	}
	
	@Override
	public void parseCast(String html, DVDRec res) {
		
	}
	
	@Override
	public boolean parseDetailPage(String html, String asin, DVDRec res) throws IOException {
		// anamorphic is always set to "1" or "0", while thx is only ever raised to "1".
		res.anamorphic = html.indexOf("anamorphic") > 0 ? "1" : "0";
		if(html.indexOf("THX") > 0) {
			res.thx = "1";
		}
		// For example, "<B>Format image :</B><BR>16/9 - 2.35:1<BR>" gives "2.35:1".
		res.aspect = matchGroup(html, "<B>Format image :</B><BR>.*? - (.*?)<BR>");
		res.audio = matchGroup(html, "Langues et formats sonores : (.*?)<BR>", Pattern.CASE_INSENSITIVE);
		if(res.extras.indexOf("PAL") >= 0)
			res.format = "PAL";
		// Captures a single digit, for example "Zone : Region 2" gives "2".
		res.region = matchGroup(html, "Zone : Region ([0-9])");
		// DOTALL lets the bonus list span lines. The capture ends at the bullet before "ASIN".
		res.extras = matchGroup(html, "<b>Bonus&nbsp;:</b><br>.*?</font><br>(.*?)&#149;&nbsp;ASIN", Pattern.DOTALL);
		StringBuffer xml = new StringBuffer("<html><body>");
		// Decodes entities, then wraps the text in an html/body shell.
		res.extras = StringEscapeUtils.unescapeXml(res.extras);
		xml.append(res.extras);
		xml.append("</body></html>");
		res.extras = xml.toString();
		return true;
	}

	@Override
	public void updateDetails(String html, DVDRec res) throws IOException {
	}
}
