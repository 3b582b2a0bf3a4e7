/*
 * Supplies the site-specific parts a StoreSite needs for one store: fixed host names, URLs built
 * from an ASIN, and regex scraping of fetched HTML into a DVDRec. parseDetailPage fills the IMDB
 * id, audio, genre and subgenre, aspect ratio, extras, format and disc count. parseCast fills the
 * cast list, and updateDetails fills only the runtime. Each parser writes straight into the
 * record's package-visible fields, overwriting what the record held, and matches text through the
 * inherited matchGroup helper.
 */
package com.talrotix.amazon;

import com.talrotix.util.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.collections.keyvalue.DefaultMapEntry;
import org.apache.commons.lang.StringUtils;

/**
 * Class providing store functions for the Amazon website.
 */
public final class AmazonStore extends StoreSite
{
    public AmazonStore()
    {
        Logger.getLogger(AmazonStore.class);
    }

    /**
     * @see StoreSite#getDomain()
     */
    public final String getDomain()
    {
        return "amazon.co.uk";
    }

    /**
     * @see StoreSite#getServiceHost()
     */
    public final String getServiceHost()
    {
    	return "webservices.amazon.co.uk";
    }

    /**
     * @see StoreSite#getAssociateTag()
     */
    public final String getAssociateTag()
    {
    	return "YOUR_ASSOCIATE_TAG";
    }

    /**
     * @see StoreSite#getExtraInfoUrl(String)
     */
    public final String getExtraInfoUrl(final String asin)
    {
    	return "";
    }

    /**
     * @see StoreSite#getCastCrewUrl(String)
     */
    public final String getCastCrewUrl(final String asin)
    {
        return "http://www.amazon.co.uk/exec/obidos/tg/stores/detail/-/dvd/" + asin + "/contents/";
    }

    /**
     * @see StoreSite#getProductUrl(String)
     */
    public final String getProductUrl(final String asin)
    {
        return "http://www." + getDomain() + "/exec/obidos/ASIN/" + asin + "/";
    }

    /**
     * @see StoreSite#parseCast(String, DVDRec)
     */
    public final void parseCast(final String pageData, final DVDRec rec)
    {
        // substringBetween yields null when either marker is absent, and defaultString turns that
        // into an empty string, so the split below has a non-null input; this raw HTML is replaced
        // by setActors at the end.
        rec.actors = StringUtils.defaultString(StringUtils.substringBetween( pageData, ">Cast List</font", "<hr "));

        // The split is case-sensitive, so only upper-case <BR> tags separate entries.
        String[] trs = rec.actors.split("<BR>");

        ArrayList<DefaultMapEntry> crewList = new ArrayList<DefaultMapEntry>();

        for (int j = 0; j < trs.length; j++)
        {
            // The capture is greedy, so a piece with several bold runs yields everything from the
            // first opening tag to the last closing tag; the role match passes no flags, so only
            // upper-case <I> tags match.
            String actorName = matchGroup(trs[j], "<B>(.*)<\\/B>", Pattern.CASE_INSENSITIVE);
            String role = matchGroup(trs[j], "<I>(.*)<\\/I>");

            // A piece with neither name nor role is dropped, but one with only one of the two is
            // kept with the other empty.
            if (actorName.trim().length() == 0 && role.trim().length() == 0) continue;

            crewList.add(new DefaultMapEntry(actorName.trim(), role.trim()));
        }

        // Replaces the raw HTML in rec.actors with the name...role<br> form that getActorsList and
        // writeTo read.
        rec.setActors(crewList);
    }

    /**
     * @see StoreSite#parseDetailPage(String, String, DVDRec)
     */
    public final boolean parseDetailPage(final String webData,
                                         final String asin,
                                         final DVDRec rec)
    throws IOException
    {
        // Extract the IMDB id

    	rec.imdbId = matchGroup(webData,
                          "HREF=\"http://amazon.imdb.com/Title/ASIN=" + asin + "\\?(.*?)\">visit the Internet Movie Database",
                          Pattern.DOTALL | Pattern.CASE_INSENSITIVE);

        // Extract the audio options.

        rec.audio = matchGroup(webData, "Available Audio Tracks:</b>$(.*?)</font>", Pattern.MULTILINE | Pattern.DOTALL);
        // The $ anchor starts the capture at the line break after the label, so the track list may
        // span lines; folding newlines into spaces keeps it on one line.
        rec.audio = rec.audio.replaceAll("\n", " ");

        // Extract the genre

        Pattern p = Pattern.compile("Categories</a>.*?<a href.*?>$(.*?)</a>", Pattern.MULTILINE | Pattern.DOTALL);
        // With MULTILINE the $ requires the link tag to end its line, so each capture begins with
        // a line break that the trim below removes.
        Matcher m = p.matcher(webData);

        String temp = "";
        ArrayList<String> genres = new ArrayList<String>();

        // The pattern has one group, so each match adds one entry; the first becomes the genre,
        // the second the subgenre, and later ones are ignored.
        while (m.find() && m.groupCount() > 0)
        {
            for (int i = 1; i <= m.groupCount(); i++)
            {
                temp = m.group(i).trim();
                genres.add(temp);

            } // for
        } // while

        if( genres.size() > 0 )
        {
            rec.genre = genres.get(0);

            if( genres.size() > 1 )
            {
                rec.subgenre = genres.get(1);
            }
        }

        // If nothing matched, both fields keep their earlier values; a subgenre equal to the genre
        // is cleared.
        if( rec.subgenre.equals(rec.genre) )
        {
        	rec.subgenre = "";
        }

        // Extract the aspect ratio

        rec.aspect = matchGroup(webData, "Aspect Ratio:</b>$(.*?)[ |$]", Pattern.MULTILINE | Pattern.DOTALL);

		// Extract the extras

    	String cDescStr = matchGroup(webData, "Special Feature Information:(.*?)</table>", Pattern.DOTALL);

		genres = new ArrayList<String>();

        // Without DOTALL a cell matches only when its font tags sit on one line.
        p = Pattern.compile("<font.*?>(.*?)</font>");
        m = p.matcher(cDescStr);
        temp = "";

        while (m.find() && m.groupCount() > 0)
        {
			temp = m.group(1).trim();
			// Cells that start with "&nbsp" are spacer cells and are skipped.
			if (temp.startsWith("&nbsp")) continue;

            genres.add(temp);
        }

		// Example: cells Trailer, &nbsp; and Commentary give
		// <html><body><li>Trailer</li><li>Commentary</li></body></html>.
		rec.extras = "<html><body>";

		for(int i = 0; i < genres.size(); i++)
		{
			temp = genres.get(i);
			rec.extras += new StringBuffer().append("<li>").append(temp).append("</li>").toString();
		}

		rec.extras += new StringBuffer().append("</body></html>").toString();
		rec.format = "PAL";

        // Extract the number of discs

        rec.discs = matchGroup(webData, "Number of discs: ([0-9]+)");

        // A page without the disc count line falls back to one disc.
        if( rec.discs == null || rec.discs.length() == 0 )
        {
            rec.discs = "1";			// default
        }

        return true;
    }

    /**
     * @see StoreSite#updateDetails(String, DVDRec)
     */
    public final void updateDetails(final String pageData, final DVDRec rec)
    throws IOException
    {
        // Look for: Run Time: 138 mins.
        rec.runtime = matchGroup(pageData, "Run Time: ([0-9]*?) ", Pattern.CASE_INSENSITIVE);
    }

}
