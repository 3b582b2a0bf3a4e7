/*
 * Scrapes IMDb HTML with jregex patterns and plain substring searches, turning it into DvdInfo and
 * SearchResult objects. search reads the numbered rows of the find page. fetchDvdEntries downloads
 * a title's DVD page, and parseDvdPage splits it into one section per release, which
 * fillDvdDetails parses. fillMainPage, fillCast and parseAwards work on page text fetched by the
 * caller. The helpers findGroup, findAllGroups, extractUntil and extractBetween return "" or an
 * empty array when nothing matches, so callers test lengths rather than null. Each instance holds
 * only a logger.
 */
package com.talrotix.imdb;

import com.talrotix.amazon.DvdInfo;
import com.talrotix.helpers.Config;
import com.talrotix.util.AppLogger;
import com.talrotix.util.HtmlUtil;
import com.talrotix.util.HttpUtil;
import com.talrotix.util.Translate;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import jregex.MatchIterator;
import jregex.MatchResult;
import jregex.Matcher;
import jregex.Pattern;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.GetMethod;

public class ImdbScraper {

    private AppLogger log = AppLogger.forClass(ImdbScraper.class);

    /**
     * Reads the Exact Matches section and then the Partial Matches section into the result, in
     * that order. Any failure is logged and the list built so far is returned, so callers get a
     * list rather than an exception.
     */
    public List search(String searchWords) {


        ArrayList result = new ArrayList();
        try {
            String url = "http://www.imdb.com/find?q=" + URLEncoder.encode(searchWords, "UTF-8");
            HttpClient httpClient = HttpUtil.createClient();
            GetMethod m = HttpUtil.createGet(url);
            String body;
            try {
                int statusCode = httpClient.executeMethod(m);
                // The connection is released in finally on both paths, including this early
                // return.
                if (statusCode != 200) {
                    log.error("imdb returned code " + statusCode);

                    return result;
                }
                body = m.getResponseBodyAsString();
            } finally {
                m.releaseConnection();
            }

            // The header count drives the loop below; for example, (3 match makes it look for rows
            // 1, 2 and 3.
            String exactMatches = findGroup(body, "<b>Exact Matches</b> \\(([0-9]+) match");
            log.debug("exactCount=" + exactMatches);
            if (exactMatches.length() > 0) {
                int exactCount = Integer.parseInt(exactMatches);
                // The section ends at whichever delimiter extractUntil tries first and finds, in
                // list order, not at the one nearest in the text.
                String exactMatchSection = extractBetween(body, "Exact Matches", "Partial Matches|Approximate Matches|Search for");

                for (int i = 1; i <= exactCount; i++)
                {
                    // The row number is part of the pattern, so each pass finds the first row
                    // numbered i; a row missing from the section is skipped silently.
                    String regex = "<td valign=\"top\" align=\"right\">" + i + ".&#160;</td><td valign=\"top\" width=\"100%\"><a href=\"/title/(.*)/\">(.*)</a>";
                    Pattern p = null;
                    p = new Pattern(regex);
                    Matcher m2 = p.matcher(exactMatchSection);
                    // Group 1 is the title id and group 2 the link text; titles ending in (VG) are
                    // left out.
                    if (m2.find() && m2.groupCount() > 2) {
                        String title = Translate.decode(m2.group(2)).trim();
                        if(!title.endsWith("(VG)")) result.add(new SearchResult(m2.group(1), title));
                    }

                }
            }

            String partialMatches = findGroup(body, "<b>Partial Matches</b> \\(([0-9]+) match");
            log.debug("partialCount=" + partialMatches);
            if (partialMatches.length() > 0) {
                int partialCount = Integer.parseInt(partialMatches);
                // Same steps as the exact section, ending at the first of Approximate Matches or
                // Search for.
                String partialMatchSection = extractBetween(body, "Partial Matches", "Approximate Matches|Search for");

                for (int i = 1; i <= partialCount; i++)
                {
                    String regex = "<td valign=\"top\" align=\"right\">" + i + ".&#160;</td><td valign=\"top\" width=\"100%\"><a href=\"/title/(.*)/\">(.*)</a>";
                    Pattern p = null;
                    p = new Pattern(regex);
                    Matcher m2 = p.matcher(partialMatchSection);
                    if (m2.find() && m2.groupCount() > 2) {
                        String title = Translate.decode(m2.group(2)).trim();
                        if(!title.endsWith("(VG)")) result.add(new SearchResult(m2.group(1), title));
                    }

                }
            }

        } catch (Exception e) {
            log.errorWithThrowable("searching IMDB", e);

        }

        return result;
    }

    /**
     * Returns an empty list for any status other than 200; transport errors from executeMethod
     * propagate as IOException.
     */
    public ArrayList fetchDvdEntries(String key) throws IOException {
        String url = "http://www.imdb.com/title/" + key + "/dvd";


        HttpClient httpClient = HttpUtil.createClient();
        GetMethod m = HttpUtil.createGet(url);
        String body;
        try {
            int statusCode = httpClient.executeMethod(m);
            if (statusCode != 200) {
                log.error("imdb returned code " + statusCode);

                return new ArrayList();
            }
            body = m.getResponseBodyAsString();
        } finally {
            m.releaseConnection();
        }

        ArrayList data = parseDvdPage(key, body, httpClient);
        return data;
    }


    /**
     * Each region entry is [anchor, region digit, label], and only entries whose digit equals
     * Config.getRegion() are used. Every place the anchor is named starts one release section,
     * which becomes one DvdInfo. A page with no region table is parsed as one release. Any
     * exception is logged, and the entries parsed so far are returned.
     */
    public ArrayList parseDvdPage(String key, String body, HttpClient httpClient) {
        ArrayList data = new ArrayList();
        try {
            ArrayList regions[] = parseRegions(body);

            if (regions.length > 0) {
                for (int i = 0; i < regions.length; i++)
                {

                    String regionAnchor = (String) regions[i].get(0);
                    String regionName = (String) regions[i].get(1);
                    String regionString = (String) regions[i].get(2);

                    if (!regionName.equals(Config.getRegion()))
                    {
                        continue;
                    }

                    int offsets[] = findAnchorOffsets(body, regionAnchor);

                    for (int releaseIndex = 0; releaseIndex < offsets.length; releaseIndex++) {


                        // The section ends at the first of these markers found in list order. If
                        // none is found it is "", and the DvdInfo is then filled from an empty
                        // string.
                        String releaseSection = extractUntil(body, offsets[releaseIndex], "NOTES</font>|disclaimer|Browse titles|VIDEO REVIEW</font>");
                        DvdInfo info = new DvdInfo();
                        fillDvdDetails(releaseSection, info, key, httpClient);
                        data.add(info);
                    }
                }

            } else {
                DvdInfo info = new DvdInfo();
                fillDvdDetails(body, info, key, httpClient);
                data.add(info);
            }
        } catch (Exception e) {
            log.errorWithThrowable("parsing DVD info", e);
        }
        return data;

    }

    // <a href="#65474045">1<br><small>US-2002</small></a>

    private ArrayList[] parseRegions(String body) {
        // Only the region table after the Region label is searched; the sample link above gives
        // [65474045, 1, US-2002].
        String dvdSection = extractBetween(body, "<small>Region: </small>", "</table>");
        ArrayList regions[] = findAllGroups(dvdSection, "<a href=\"#(.*)\">([0-9])<br><small>(.*)</small>");
        return regions;
    }

    private void fillDvdDetails(String body, DvdInfo info, String key, HttpClient httpClient) {
        // The first h3 in the section is the title, and a <br> inside it becomes a space.
        String title = findGroup(body, "<h3>(.*?)</h3>");

        if (title.indexOf("<br>") != -1) {
            String[] s = title.split("<br>");
            if (s[0].endsWith(", The")) {
                s[0] = s[0].substring(0, s[0].length() - 5);
                String articleTheTitle = s[0] + s[1] + ", The";
            }
            title = title.replaceAll("<br>", " ");
        }

        title = Translate.decode(title);
        info.setTitle(title);

        String studio = findGroup(body, "/Sections/DVDs/Labels/.*\">(.*?)</a>");
        info.setStudio(studio);

        String runtime = findGroup(body, "class=\"smalltxt\">([0-9]+) min</font>");
        info.setRuntime(runtime);

        String released = findGroup(body, "<b class=\"smalltxt\">Released </b>(.*?)<b>").trim();
        info.setDvdReleased(released);

        // With an ASIN, the small image is the Amazon image URL for it, and the large one swaps
        // MZZZ for LZZZ in that URL. Without one, the poster becomes the small URL and no large
        // URL is set here.
        String asin = findGroup(body, "obidos/ASIN/(.*?)/internetmoviedat");
        info.setAsin(asin);

        if (info.getAsin().length() == 0) {
            String posterUrl = findGroup(body, "name=\"poster\" href=\"photogallery\"><img src=\"(http://.*?)\"");
            if (posterUrl.length() > 0) {
                info.setImgUrlSmall(posterUrl);
            }

        } else {
            String url = findGroup(body, "(http://images.amazon.com/images/P/" + info.getAsin() + "\\.01\\.MZZZZZZZ\\....)\"");
            info.setImgUrlSmall(url);
            if (url.length() > 0) {
                info.setImgUrlLarge(url.replaceAll("MZZZ", "LZZZ"));
            }
        }

        // A missing region link defaults to 1.
        String region = findGroup(body, "/Sections/DVDs/Regions/([0-9])/");
        if (region == null || region.length() == 0) {
            region = "1";
        }
        info.setRegion(region);
        info.setImdbId(key);

        String rating = findGroup(body, "Rating: (.*?)\"");
        info.setAgeRating(rating);

        // DvdInfoFetcher.fetchInfo matches on this key. For example, key tt01, region 2 and title
        // T give tt01_2_ followed by T.hashCode(), so the key changes whenever the decoded title
        // changes.
        String imdbKey = key + "_" + region + "_" + title.hashCode();
        info.setImdbKey(imdbKey);

        String aspect = findGroup(body, "<b class=\"aspectratio\"><a href=\"/Sections/DVDs/AspectRatios.*\">(.*?)</a>");
        // Removes only space characters; for example, 1.85 : 1 becomes 1.85:1.
        aspect = stripSpaces(aspect);

        info.setAspect(aspect);
        info.setAnamorphic(body.indexOf("Anamorphic Widescreen") != -1);

        // Anything without the PAL link is recorded as NTSC.
        info.setFormat(body.indexOf("PAL/\">PAL") != -1 ? "PAL" : "NTSC");


        String audio = "";
        String lastFormat = "";
        // The audio block starts at the various formats label, or failing that at dolbydigsm, and
        // ends at the row's </tr>.
        int index = body.indexOf("<font class=\"smalltxt\">various formats</font>");
        if (index == -1) {
            index = body.indexOf("dolbydigsm");
        }
        if (index != -1) {
            String audioSection = extractUntil(body, index, "</tr>");
            ArrayList audioFormats[] = findAllGroups(audioSection, "<br>(.*?)</td>");
            for (int i = 0; i < audioFormats.length; i++) {
                String af = (String) audioFormats[i].get(0);
                // Only a repeat of the previous entry is skipped, and the space is chosen by
                // position. So [A, A, B] gives "A B", while [A, B, B] gives "A B " with a trailing
                // space.
                if (!af.equals(lastFormat)) {
                    audio += af;
                    if (i < audioFormats.length - 1) {
                        audio += " ";
                    }
                }
                lastFormat = af;
            }
        }
        info.setAudio(audio);

        int sIndex = body.indexOf("SUPPLEMENTS</font>");
        StringBuffer extras = new StringBuffer();
        // Extras are wrapped again as <li> items and set only when the SUPPLEMENTS header exists;
        // otherwise the record keeps its previous extras.
        if (sIndex != -1) {
            String extraSection = extractUntil(body, sIndex, "</table>");

            ArrayList extraItems[] = findAllGroups(extraSection, "<li>(.*?)</li>");

            for (int i = 0; i < extraItems.length; i++) {
                String item = (String) extraItems[i].get(0);
                extras.append("<li>" + item + "</li>");
            }

            info.setExtras(extras.toString());
        }
    }

    /**
     * The poster fills the small image URL only when none is set. The rating changes only when a
     * USA certification is found. The director is always overwritten, with "" when the pattern
     * misses.
     */
    public void fillMainPage(String xml, DvdInfo info) {
        String posterUrl = findGroup(xml, "name=\"poster\" href=\"photogallery\"><img border=\"0\" alt=\"cover\" src=\"(http://.*?)\"");

        if (info.getImgUrlSmall().length() == 0) {
            info.setImgUrlSmall(posterUrl);
        }

        String rating = findGroup(xml, "Certification:.*?USA:(.*?)\"");
        if (rating.length() > 0) {
            info.setAgeRating(rating);
        }

        String director = findGroup(xml, "Directed by</b>.*?<a href.*?>(.*?)</a>");
        info.setDirector(director);
    }

    /**
     * Each cast row yields the actor and the rest of the row. A row that holds a link takes its
     * role from the quotes link; any other row takes it from the top cell. For example, actor A
     * with role B is stored as A...B<br>.
     */
    public void fillCast(String xml, DvdInfo info) {
        String castSection = extractBetween(xml, "<b class=\"blackcatheader\">Cast</b>", "</table>");
        ArrayList castRows[] = findAllGroups(castSection, "href=\"/name/.*?>(.*?)</a>.*?>(.*?)</tr>");

        StringBuffer cast = new StringBuffer();
        for (int i = 0; i < castRows.length; i++) {
            String actor = (String) castRows[i].get(0);
            String role = "";
            String roleString = (String) castRows[i].get(1);
            if (roleString.indexOf("</a>") >= 0) {
                role = findGroup(roleString, "\"quotes\">(.*?)</a>");
            } else {
                role = findGroup(roleString, "\"top\">(.*?)</td>");
            }

            cast.append(actor + "..." + role + "<br>");
        }
        info.setCast(cast.toString());
    }

    /**
     * Takes the table after the awards heading, wraps it in a minimal HTML page, removes the link
     * tags while keeping their text, and converts the result to plain text.
     */
    public String parseAwards(String xml) {
        String str;

        str = ImdbScraper.findGroup(xml, "<h1>Awards for <br><strong class=\"title\">.*table cellspacing(.*?)</table>", 5);

        if (str == null) return "";

        if (str != null) {
            str = "<html><body><table cellspacing" + str + "</table></body></html>";
        }

        // strip links, keeping their text
        StringBuffer input = new StringBuffer(str);
        // Each pass deletes one opening <a href ...> tag and the next </a> after it. A link with
        // no closing tag ends the loop, and the text is converted as it stands.
        while (true) {
            int start = input.indexOf("<a href");
            if (start != -1) {
                int end = input.indexOf(">", start);
                input.delete(start, end + 1);
                int endA = input.indexOf("</a>", start);
                if (endA != -1) {
                    input.delete(endA, endA + 4);
                    continue;
                }
            }
            return HtmlUtil.toText(input.toString());
        }
    }

    /**
     * Returns every position of name="anchor", in order. The array starts with 20 slots and
     * doubles when full, so a 21st hit grows it to 40, and the result is trimmed to the hit count.
     * Moving one past each hit lets the next search find later occurrences.
     */
    private int[] findAnchorOffsets(String body, String regionName) {
        int i = 0;
        int offsets[] = new int[20];
        String search = "name=\"" + regionName + "\"";

        int offset = 0;
        while (true) {
            offset = body.indexOf(search, offset);
            if (offset != -1) {
                if (i == offsets.length) {
                    int[] bigger = new int[i * 2];
                    System.arraycopy(offsets, 0, bigger, 0, i);
                    offsets = bigger;
                }
                offsets[i++] = offset;
            } else {
                break;
            }
            offset++;
        }

        int[] offs = new int[i];
        System.arraycopy(offsets, 0, offs, 0, i);
        return offs;

    }

    private String stripSpaces(String target) {

        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < target.length(); i++) {
            if (target.charAt(i) != ' ') {
                buffer.append(target.charAt(i));
            }
        }
        return buffer.toString();
    }

    // text after offset up to and including the first delimiter found; "" if none is found
    private String extractUntil(String body, int offset, String delims) {
        if (offset < 0) return "";

        // The character at offset itself is dropped, and delimiters are tried in list order. With
        // A|B, the section ends at A whenever A occurs anywhere later, even if B comes first.
        String releaseSection = body.substring(offset + 1);
        StringTokenizer st = new StringTokenizer(delims, "|");
        while (st.hasMoreTokens()) {
            String string = st.nextToken();
            int dateEnd = releaseSection.indexOf(string);

            if (dateEnd != -1) {
                return releaseSection.substring(0, dateEnd + string.length());
            }
        }
        return "";
    }

    /**
     * Returns "" when startTag is absent; otherwise the section starts one character into the tag,
     * so it still holds the rest of the tag.
     */
    private String extractBetween(String body, String startTag, String delims) {
        int start = body.indexOf(startTag);
        if (start == -1)
            return "";

        return extractUntil(body, start, delims);
    }

    public static String findGroup(String target, String regex) {
        return findGroup(target, regex, 0);
    }

    /**
     * Returns group 1 of the first match, or "" on no match, and passes flags straight to the
     * jregex Pattern. jregex counts the whole match in groupCount, so the test needs at least one
     * capturing group.
     */
    public static String findGroup(String target, String regex, int flags) {
        Pattern p = new Pattern(regex, flags);
        Matcher m = p.matcher(target);
        if (m.find() && m.groupCount() > 1) {
            return m.group(1);
        } else {
            return "";
        }

    }

    /**
     * Returns one list per match, in text order, holding groups 1 up to groupCount - 1, that is,
     * every capturing group; no match gives an empty array.
     */
    protected ArrayList[] findAllGroups(String target, String regex) {
        Pattern p = new Pattern(regex);
        Matcher m = p.matcher(target);
        MatchIterator iter = m.findAll();
        ArrayList groupList = new ArrayList();
        while (iter.hasMore()) {
            MatchResult result = iter.nextMatch();
            ArrayList groups = new ArrayList();
            for (int i = 1; i < result.groupCount(); i++) {
                groups.add(result.group(i));
            }
            groupList.add(groups);
        }
        return (ArrayList[]) groupList.toArray(new ArrayList[groupList.size()]);
    }
}
