/*
 * Supplies the amazon.ca store's domain, associate tag and page URLs, and fills a DVD record's
 * actor list from the cast page. The detail page adds nothing to the record, and there is no
 * tech-info URL.
 */
package com.talrotix.amazon;

import com.talrotix.util.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.regex.Pattern;

import org.apache.commons.collections.keyvalue.DefaultMapEntry;
import org.apache.commons.lang.StringUtils;

public final class AmazonCaSource extends AmazonProvider
{
	private Logger log = Logger.getLogger(AmazonCaSource.class);
	
	@Override
	public String getDomain() {
		return "amazon.ca";
	}

	@Override
	public String getAssociateTag() {
		return "talrotix-20";
	}

	@Override
	public String getCastCrewUrl(String asin) {
		return "http://www.amazon.ca/exec/obidos/tg/detail/-/dvd/" + asin + "/contents/";
	}

	@Override
	public String getExtraInfoUrl(String asin) {
		return "";
	}
	
	@Override
	public String getProductUrl(String asin) {
		return "http://www." + getDomain() + "/exec/obidos/ASIN/" + asin + "/";
	}
	
	@Override
	public boolean parseDetailPage(String html, String asin, DVDRec res) throws IOException {
		return true;
	}

	@Override
	public void parseCast(String html, DVDRec res) {
		// Takes the text between the "Cast List" heading and the next rule. defaultString turns a
		// missing section into an empty string, so the split below still runs.
		res.actors = StringUtils.defaultString(StringUtils.substringBetween(html,"class=\"h1\">Cast List<","<hr "));
		String[] actor_s = res.actors.split("<BR>");
		ArrayList av = new ArrayList();
		for(int i = 0; i < actor_s.length; i++)
		{
			String name = matchGroup(actor_s[i], "<B>(.*)<\\/B>", Pattern.CASE_INSENSITIVE);
			String role = matchGroup(actor_s[i], "> \\.\\.\\.<I>(.*)<\\/I>", Pattern.CASE_INSENSITIVE);
			// Skips an entry only when both name and role trim to blank. An entry with just one of
			// them is kept, with the other left empty.
			if (name.trim().length() == 0 && role.trim().length() == 0) continue;
			// Each entry maps the trimmed actor name to the trimmed role.
			av.add(new DefaultMapEntry(name.trim(), role.trim()));
		}
		res.setActors(av);
	}
}
