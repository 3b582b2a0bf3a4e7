package com.talrotix.imdb;

import com.talrotix.amazon.DVDRec;
import com.talrotix.helpers.AppSettings;
import com.talrotix.util.DvdService;
import com.talrotix.util.HttpFactory;
import com.talrotix.util.Logger;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.lang.StringEscapeUtils;

/**
 * Parses imdb.com HTML to find out if there is DVD info
 *
 */
public final class ImdbDvdParser {

	private Logger log = Logger.getLogger(ImdbDvdParser.class);

	/**
	 * Search IMDB for films matching this title
	 * @param title title to look up
	 * @return List of KeyLabelPairs
	 */
	public final List searchTitles(String title) {
		// Any failure is logged and gives an empty or partial list rather than an exception.
		List matches = new ArrayList();
		try {
            String movieSearchUrl = "http://www.imdb.com/find?q=" + URLEncoder.encode(title, "UTF-8");

            HttpClient httpclient = HttpFactory.createHttpClient();
            GetMethod getMethod = HttpFactory.createGetMethod(movieSearchUrl);
            String html;
            try {
            int httpResult = httpclient.executeMethod(getMethod);
            if (httpResult != 200) {
				log.error("imdb returned code " + httpResult);
                return matches;
			}

            html = getMethod.getResponseBodyAsString();
            } finally {
                // The connection is released before returning, on error as well as on success.
                getMethod.releaseConnection();
            }

            // MULTILINE makes ^ match at every line start. Only lines beginning with exactly "<li>
            // <a" are matched.
            Pattern p = Pattern.compile("^<li>  <a href=\"/title/(.*?)/.*?\">(.*?)</a>", Pattern.MULTILINE);
            Matcher m = p.matcher(html);
            while (m.find()) {
                int n = m.groupCount();
                if (n > 1) {
                    // get the movie's IMDB key without its "tt" prefix
                    String movieKey = m.group(1);
                    // The "tt" prefix is removed here because lookupDvd adds it back when building
                    // the URL.
                    if (movieKey.startsWith("tt")) movieKey = movieKey.substring(2);
                    String title2 = StringEscapeUtils.unescapeHtml(m.group(2));
                    matches.add(new KeyLabelPair(movieKey, title2));
                }
            }

        } catch (Exception e) {
            log.error("searching IMDB", e);
        }
        return matches;
	}

	/**
	 * Lookup a dvd on IMDB by it's key
	 * @param imdbKey
	 * @return List of DVDRecs
	 * @throws IOException
	 */
	public final ArrayList lookupDvd(String imdbKey) throws IOException {
        // connect to imdb and download page
        String movieUrl = "http://www.imdb.com/title/tt" + imdbKey + "/dvd";
        HttpClient httpclient = HttpFactory.createHttpClient();
		GetMethod getMethod = HttpFactory.createGetMethod(movieUrl);
		String html;
		try {
		int httpResult = httpclient.executeMethod(getMethod);
		if (httpResult != 200) {
			log.error("imdb returned code " + httpResult);
			return new ArrayList();
		}
		html = getMethod.getResponseBodyAsString();
		} finally {
			getMethod.releaseConnection();
		}

		return parseDvdPage(imdbKey, html, httpclient);
	}

	/**
	 * Parses the IMDB DVD page, finds out the correct region
	 * and calls for dvd info to be extracted
	 * @param imdbKey
	 * @param html
	 * @param httpclient
	 * @return List of DVDRecs
	 */
	private ArrayList parseDvdPage(String imdbKey, String html, HttpClient httpclient) {
		// find out out how many regions there are
		ArrayList dvdRecs = new ArrayList();
		try {
			// Each entry holds the anchor name, the region digit and the region description, in
			// that order.
			ArrayList regions[] = splitRegions(html);
			// With no region table, the whole page is filled into a single record.
			if (regions.length > 0) {
				// we have region info
				for (int i = 0; i < regions.length; i++) {
					String regionKey = (String) regions[i].get(0);
					String regionNo = (String) regions[i].get(1);
					String regionDesc = (String) regions[i].get(2);
					if (!regionNo.equals(AppSettings.getRegionCode())) continue;		// go around until we find the region we want

					// get the dvd details for this region
					int[] indexes = findNameOffsets(html, regionKey);
					// one record for every place the region's anchor appears on the page
					for (int j = 0; j < indexes.length; j++) {
						// Each record's slice stops at the first marker in this list that is found
						// at all, tried in list order, not at whichever marker comes earliest in
						// the page.
						String dvdInfo = sliceFrom(html, indexes[j], "NOTES</font>|disclaimer|Browse titles|VIDEO REVIEW</font>");
						DVDRec dvdRec = new DVDRec();
						fillDvdRecord(dvdInfo, dvdRec, imdbKey);
						dvdRecs.add(dvdRec);
					}
					// Every release whose digit equals the configured region code is read. If none
					// match, the loop ends and an empty list is returned.
				}
			} else {
				// no region info, probably single title per page
				// however, no region info doesnt mean that this page is single title.
				// could be that this page has entered an identical title into both
				// the PAL and NTSC databases
				DVDRec dvdRec = new DVDRec();
				fillDvdRecord(html, dvdRec, imdbKey);
				dvdRecs.add(dvdRec);
			}
		} catch (Exception e) {
			log.error("parsing DVD info", e);
		}
		return dvdRecs;
	}

	/**
	 * Parses the IMDB HTML and extracts a list of the domain wide regions
	 * @param html
	 * @return array containing inner array of three string elements
	 */
	private ArrayList[] splitRegions(String html) {
		String region = sliceAfter(html, "<small>Region: </small>", "</table>");
		// The region digit must be a single character from 0 to 9.
		return findAllGroups(region,  "<a href=\"#(.*?)\">([0-9])<br><small>(.*?)</small>");
	}

	/**
	 * Parses the IMDB html and extracts out lots of details about this DVD item
	 * @param c
	 * @param dvdRec
	 * @param imdbKey
	 */
	private void fillDvdRecord(String c, DVDRec dvdRec, String imdbKey) {

		// title
		String title = firstMatch(c, "<h3>(.*?)</h3>");
		if (title.indexOf("<br>") != -1) {
			// titles that show up like this in IMDB
			// The Slipper And The Rose : The Story Of [...]
			// The Story Of Cinderella<br>[aka Cinderella] (Thailand: English title) (English title)<br>
			String t1[] = title.split("<br>");
			if (t1[0].endsWith(", The")) {
				String title2 = t1[0].substring(0, t1[0].length() - 5);
				title2 = title2 + t1[1] + ", The";
			}
			title = title.replaceAll("<br>", " ");
		}
		// Unescaping happens after the <br> replacement, so the title hash used in the key is
		// taken from the final text.
		title = StringEscapeUtils.unescapeHtml(title);
		dvdRec.setTitle(title);

		// studio
		dvdRec.setStudio(firstMatch(c, "/Sections/DVDs/Labels/.*\">(.*?)</a>"));

		// runtime
		dvdRec.setRuntime(firstMatch(c, "class=\"smalltxt\">([0-9]+) min</font>"));

		// DVD release date
		dvdRec.setDvdReleaseDate(firstMatch(c, "<b class=\"smalltxt\">Released </b>(.*?)<b>").trim());

		String amazonCode = firstMatch(c, "obidos/ASIN/(.*?)/internetmoviedat");
		dvdRec.setAsin(amazonCode);
		String smallImageUrl;
		if (dvdRec.getAsin().length() == 0) {
			// no amazon link. Get image from actual site
			smallImageUrl = firstMatch(c, "name=\"poster\" href=\"photogallery\"><img src=\"(http://.*?)\"");
			if (smallImageUrl.length() > 0)
				dvdRec.setSmallImageUrl(smallImageUrl);

		} else {
			smallImageUrl = firstMatch(c, "(http://images\\.amazon\\.com/images/./" + dvdRec.getAsin() + ".*?)\"");
			dvdRec.setSmallImageUrl(smallImageUrl);
			if (smallImageUrl.length() > 0)
				dvdRec.setLargeImageUrl(smallImageUrl.replaceAll("MZZZ", "LZZZ"));
		}

		// digit one is region specific
		String regionCode = firstMatch(c, "/Sections/DVDs/Regions/([0-9])/");
		if (regionCode == null || regionCode.length() == 0) {
			// some pages have no region info.
			// set it to 1
			regionCode = "1";
		}
		dvdRec.setRegion(regionCode);

		dvdRec.setImdbId(imdbKey);
		String mpaaRating = firstMatch(c, "Rating: (.*?)\"");
		dvdRec.setRating(mpaaRating);
		// The region code and title hash are appended so that DVDs sharing one IMDB key get
		// distinct keys, e.g. "0012345_2_<hash>".
		String imdbRegionKey = imdbKey + "_" + regionCode + "_" + title.hashCode();
		dvdRec.setImdbKey(imdbRegionKey);

		String aspectRatio = firstMatch(c, "<b class=\"aspectratio\"><a href=\"/Sections/DVDs/AspectRatios.*\">(.*?)</a>");
		// Only plain spaces are removed, e.g. "1.85 : 1" becomes "1.85:1".
		aspectRatio = stripSpaces(aspectRatio);
		dvdRec.setAspect(aspectRatio);

		dvdRec.setAnamorphic(c.indexOf("Anamorphic Widescreen") != -1);

		boolean pal = c.indexOf("PAL/\">PAL") != -1;
		// Any page without the PAL link is recorded as NTSC.
		dvdRec.setFormat(pal ? "PAL" : "NTSC");

		// audio formats
		String audio = "";
		if (c.indexOf("dd20.gif") > 0) audio += ", Dolby Digital 2.0";
		if (c.indexOf("dd51.gif") > 0) audio += ", Dolby Digital 5.1";
		if (c.indexOf("dd61.gif") > 0) audio += ", Dolby Digital 6.1";
		if (c.indexOf("DTS 5.1") > 0) audio += ", DTS";
		if (c.indexOf("DTS 6.1") > 0) audio += ", DTS 6.1";

		// This drops the leading ", " of the first entry, e.g. ", Dolby Digital 5.1, DTS" becomes
		// "Dolby Digital 5.1, DTS".
		if (audio.length() > 0) dvdRec.setAudio(audio.substring(2));

		// trawl for supplements
		int offset = c.indexOf("SUPPLEMENTS</font>");
		StringBuffer extras = new StringBuffer();
		if (offset != -1) {
			String extraBlock = sliceFrom(c, offset, "</table>");
			ArrayList[] extrasStrings = findAllGroups(extraBlock, "<li>(.*?)</li>");
			for (int i = 0; i < extrasStrings.length; i++) {
				String item = (String) extrasStrings[i].get(0);
				extras.append("<li>" + item + "</li>");
			}
			dvdRec.setExtras("<html><body>" + extras.toString() + "</body></html>");
		}
	}

	/**
	 * Parses the IMDB Synopsys html and looks for small cover image,
	 * Movie rating and director
	 * @param c
	 * @param dvdRec
	 */
	public static void fillCoverAndDirector(String c, DVDRec dvdRec) {
		// get the movies small image. Might be useful as replacement for no amazon avail.
		// only used if dvdRec.smallImageUrl.length() == 0
		String smallImageUrl = firstMatch(c, "name=\"poster\" href=\"photogallery\"><img border=\"0\" alt=\"cover\" src=\"(http://.*?)\"");
		if (dvdRec.getSmallImageUrl().length() == 0)
			dvdRec.setSmallImageUrl(smallImageUrl);

		// try to fill rating
		String rating = firstMatch(c, "Certification:.*?USA:(.*?)\"");
		// The rating from the DVD page is kept unless a USA certification is found here.
		if (rating.length() > 0) dvdRec.setRating(rating);

		// director
		String director = firstMatch(c, "Directed by</b>.*?<a href.*?>(.*?)</a>");
		dvdRec.setDirector(director);

	}

	/**
	 * Parses cast list at imdb site and stores a <br> separated list of actors
	 * and their roles
	 * @param html
	 * @param dvdRec
	 */
	public final void fillActors(String html, DVDRec dvdRec) {
		String castListTable = sliceAfter(html, "<b class=\"blackcatheader\">Cast</b>", "</table>");
		ArrayList a[] = findAllGroups(castListTable,  "href=\"/name/.*?>(.*?)</a>.*?>(.*?)</tr>");
		// each a[i] holds actor at 0 and role at 1
		StringBuffer result = new StringBuffer();
		for (int i = 0; i < a.length; i++) {
			String actor = (String) a[i].get(0);
			String role = (String) a[i].get(1);
			String role2;
			// A role cell holding a link takes the link text; otherwise the plain cell text is
			// used.
			if (role.indexOf("</a>") >= 0) {
				role2 = firstMatch(role, "\"quotes\">(.*?)</a>");
			} else {
				role2 = firstMatch(role, "\"top\">(.*?)</td>");
			}

			// Each entry has the form "actor...role<br>".
			result.append(actor + "..." + role2 + "<br>");
		}
		dvdRec.setActors(result.toString());
	}

	/**
	 * Find all awards for imdb title
	 * @param html
	 * @return
	 */
	public static String extractAwards(String html) {
		// DOTALL lets the pattern span lines. The greedy .* backtracks to the last "table
		// cellspacing" that is followed by a closing table tag.
		String awardTable = regexGroup(html, "<h1>Awards for <br><strong class=\"title\">.*table cellspacing(.*?)</table>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
		if (awardTable.length() == 0) return "";
		String awardTable2;
		if (awardTable != null)
			awardTable2 = "<html><body><table cellspacing" + awardTable + "</table></body></html>";
		else
			awardTable2 = null;

		// remove links in html
        StringBuffer s1 = new StringBuffer(awardTable2);
        // Each pass removes the opening tag of the first remaining link and then its closing tag,
        // so the link text stays. The loop stops when no link or no closing tag is left.
        while (true) {
            int start = s1.indexOf("<a href");
            if (start == -1) break;
            s1.delete(start, s1.indexOf(">", start) + 1);
            int end = s1.indexOf("</a>", start);
            if (end == -1) break;
            s1.delete(end, end + 4);
        }
        String result = DvdService.decodeEntities(s1.toString());

        return result;
  }

    /**
	 * Find the indexes of a freaky string within the IMDB page
	 * @param page
	 * @param searchFor
	 * @return
	 */
	private static int[] findNameOffsets(String page, String searchFor) {
		int n = 0;
		int[] indexes = new int[20];

		searchFor = "name=\"" + searchFor + "\"";
		int index = 0;
		while ((index = page.indexOf(searchFor, index)) != -1) {
			// step back 300 characters when an Amazon link lies in the 300 characters
			// before the anchor, so the ASIN ends up inside the sliced section
			int epsilon = 0;
			// Only step back when at least 300 characters precede the anchor, so the offset never
			// goes negative. For example, an anchor at 1200 becomes 900.
			if (index > 300) {
				int asin = page.indexOf("obidos/ASIN", index - 300);
				if (asin != -1 && asin < index) epsilon = 300;
			}
			if (n == indexes.length) {
				int[] bigger = new int[n * 2];
				System.arraycopy(indexes, 0, bigger, 0, n);
				indexes = bigger;
			}
			indexes[n++] = index - epsilon;
			// Restart one character past this hit. Otherwise indexOf keeps finding the same anchor
			// and the loop never ends.
			index++;
		}

		// The result is trimmed to the number of anchors actually found.
		int[] iii2 = new int[n];
		System.arraycopy(indexes, 0, iii2, 0, n);
		return iii2;
	}

	private static String stripSpaces(String t) {
		StringBuffer t2 = new StringBuffer();
		for (int i = 0; i < t.length(); i++) {
			if (t.charAt(i) != ' ') t2.append(t.charAt(i));
		}
		return t2.toString();
	}

	/**
	 * @param html large string
	 * @param offset section starts just after this point; negative gives an empty string
	 * @param cutAfter cut after this string, alternatives separated by |
	 * @return cut section of html
	 */
	private static String sliceFrom(String html, int offset, String cutAfter) {
		if (offset < 0) return "";
		// The slice starts one character after the offset and keeps the end marker. If no marker
		// is found, the result is an empty string.
		String html2 = html.substring(offset + 1);

		StringTokenizer st = new StringTokenizer(cutAfter, "|");
		while (st.hasMoreTokens()) {
			String cutAfter2 = st.nextToken();
			int index = html2.indexOf(cutAfter2);
			if (index != -1) return html2.substring(0, index + cutAfter2.length());
		}
		return "";
	}

	private String sliceAfter(String html, String cutAfter, String cutBefore) {
		int offset = html.indexOf(cutAfter);
		// A missing start marker gives an empty string. findAllGroups then yields an empty array.
		if (offset == -1) return "";
		return sliceFrom(html, offset, cutBefore);
	}

	public static String firstMatch(String c, String pattern) {
		return regexGroup(c, pattern, 0);
	}

	/**
	 * Returns an empty string when nothing matches, so callers test length rather than null.
	 */
	private static String regexGroup(String c, String pattern, int flags) {
        String result = "";
        Pattern p = Pattern.compile(pattern, flags);
        Matcher m = p.matcher(c);
        if (m.find()) {
            int n = m.groupCount();
            if (n > 0) result = m.group(1);
        }
        return result;
    }

	/**
	 * Returns one list per match holding groups 1 to n in order, or an empty array when nothing
	 * matches.
	 */
	private static ArrayList[] findAllGroups(String c, String pattern) {
        Pattern p = Pattern.compile(pattern);
        Matcher m = p.matcher(c);
        ArrayList all = new ArrayList();
        while (m.find()) {
            ArrayList avail = new ArrayList();
            for (int i = 1; i <= m.groupCount(); i++) {
                avail.add(m.group(i));
            }
            all.add(avail);
        }
        return (ArrayList[]) all.toArray(new ArrayList[all.size()]);
    }

}
