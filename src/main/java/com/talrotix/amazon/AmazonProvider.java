/*
 * Fills a DVDRec for the US store by running regular expressions over product and cast-crew HTML,
 * and supplies the domain, service host, associate tag and page URLs that StoreSite uses to build
 * requests. parseDetailPage keeps director, rating, aspect, studio and runtime when they already
 * hold text, but overwrites region, audio, IMDb id, extras and plot. parseCast gathers actor and
 * role pairs from two sections of the cast page into one list.
 */
package com.talrotix.amazon;

import java.io.IOException;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.talrotix.util.DvdService;
import com.talrotix.util.Logger;

import org.apache.commons.collections.keyvalue.DefaultMapEntry;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;

/**
 * US Amazon
 */
public class AmazonProvider extends StoreSite {
    public String getDomain() { return "amazon.com"; }
    /**
     * Derived from getDomain, so a subclass that changes the domain gets the matching host, here
     * webservices.amazon.com.
     */
    public final String getServiceHost() { return "webservices." + getDomain(); }
    public String getAssociateTag() { return "YOUR_ASSOCIATE_TAG"; }
    /**
     * Left empty, so calling it leaves the record unchanged.
     */
    public final void updateDetails(String html, DVDRec rec) throws IOException {
    }
    public boolean parseDetailPage(String html, String ASIN, DVDRec rec) throws IOException {
    	if (rec.director.length() == 0) { 
    		rec.director = matchGroup(html, "Directors:</b> <a.*?>(.*?)</a>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE); 
    	}
        // Region is always replaced, with an empty string when the page has no single-digit region
        // line.
        rec.region = matchGroup(html, "Region: </b>Region ([1-9]) ");
        String s;
        // Each date is replaced only when the page yields non-empty text, so an earlier value
        // stays otherwise.
        if (!StringUtils.isEmpty( s = matchGroup(html, "<b>US Theatrical Release Date:</b> (.*?)<br"))) {
        	rec.releaseDate = s.trim();
        }
        if (!StringUtils.isEmpty( s = matchGroup(html, "<b>DVD Release Date:</b> (.*?)</li>"))) {
        	rec.dvdReleaseDate = s.trim();
        }
        if (StringUtils.isEmpty(rec.rating)) { 
        	// Rating comes from the badge image name, e.g. .../detail/pg-13.gif gives PG-13.
        	rec.rating = matchGroup(html, "<b>Rated:</b> <img src.*detail/(.*?)\\.gif").trim();
        	rec.rating = rec.rating.toUpperCase();
        }
        if (StringUtils.isEmpty(rec.aspect)) { 
        	rec.aspect = matchGroup(html, "<b>Aspect Ratio:</b> (.*?)</li>").trim();
        }
        String s1;
        // DOTALL lets the format list run across lines; the anamorphic and thx flags are only ever
        // set to 1 here, never cleared.
        if((s1 = matchGroup(html, "Format:</b> (.*?)</li>", Pattern.DOTALL)).length()>0) {
            if(s1.indexOf("Widescreen")>=0 || rec.aspect.equals("2.35:1")) {
            	rec.anamorphic = "1";
            }
            if(s1.indexOf("Thx")>=0) {
            	rec.thx = "1";
            }
        }
        if (rec.studio.length() == 0) {
        	rec.studio = matchGroup(html, "Studio:</b> (.*?)</li>");
        }
        if (rec.runtime.length() == 0) {
        	rec.runtime = matchGroup(html, "Run Time:</b> ([0-9]*?) min", Pattern.CASE_INSENSITIVE);
        }
        rec.audio = matchGroup(html, "<li>Available Audio Tracks: (.*?)</li>", Pattern.CASE_INSENSITIVE).trim();
        rec.imdbId = matchGroup(html, "location=http://amazon.imdb.com/title/tt(.*?)&");
        // substringBetween yields null when either marker is missing, which becomes an empty
        // string; otherwise text before the first list item is cut, XML entities are unescaped,
        // and the list is wrapped in an html body before decodeEntities runs.
        rec.extras = StringUtils.substringBetween(html, "DVD Features:", "</ul>");
        if (rec.extras == null) { 
        	rec.extras = "";
        } else {
        	int li = rec.extras.indexOf("<li>");
        	if (li > 0) { 
        		rec.extras = rec.extras.substring(li);
        	}
            StringBuffer sb = new StringBuffer("<html><body>");
            rec.extras = StringEscapeUtils.unescapeXml( rec.extras);
            sb.append(rec.extras);
            sb.append( "</body></html>");
        	rec.extras = DvdService.decodeEntities( sb.toString());
        } 
        ArrayList genres = new ArrayList();
        String s3;
        // Link texts inside the Genres item fill genre and subgenre in page order; a subgenre
        // equal to the genre is cleared, e.g. links Drama, Drama leave only genre Drama.
        if ((s3 = matchGroup(html, "<li><b>Genres:</b> (.*?)</li>")).length() > 0) {
        	Pattern p = Pattern.compile(">(.*?)</a>");
            Matcher m = p.matcher(s3);
            while (m.find() && m.groupCount() > 0) {
            	genres.add(m.group(1));
            }
	        if (genres.size() > 0) {
	        	rec.genre = (String) genres.get(0);
	        	if (genres.size() > 1) { 
	        		rec.subgenre = (String) genres.get(1);
	        	}
	        }
	        if (rec.subgenre.equals(rec.genre)) { 
	        	rec.subgenre = "";
	        }
        }
        // Greedy and without DOTALL, so the plot runs to the last </li> on the same line as the
        // label.
        rec.plot = matchGroup(html, "<li><b>Plot Synopsis:</b>(.*)</li>");
        return true;
    }

    /**
     * Photo-section lines end in "as Role" while full-list lines end in "<br />"; MULTILINE makes
     * $ match each line end, and entries with an empty actor or role are dropped.
     */
    public void parseCast(String html, DVDRec rec) {
    	ArrayList cast = new ArrayList();
    	
    	String s1;
    	if (!StringUtils.isEmpty( s1 = StringUtils.substringBetween(html, "Cast with Photos", "Full Cast List"))) {
	        Pattern pattern = Pattern.compile("<a href.*?>(.*?)</a><br /> as (.*?)$", Pattern.MULTILINE);
	        String actor = null;
	        String role = null;
	        Matcher matcher = pattern.matcher(s1);
	        while (matcher.find() && matcher.groupCount() > 1) {
	            actor = matcher.group(1).trim();
	            role = matcher.group(2).trim();
	            if (actor.length() > 0 && role.length() > 0) {
	            	cast.add( new DefaultMapEntry( actor, role));
	            }
	        }
    	}
    	String s2;
    	// The full list also skips roles ending in "version)"; entries from both sections are
    	// appended in order with no duplicate check.
    	if (!StringUtils.isEmpty( s2 = StringUtils.substringBetween(html, "Full Cast List", "</table>"))) {
	        Pattern pattern = Pattern.compile("<a href.*?>(.*?)</a> as (.*?)<br />$", Pattern.MULTILINE);
	        String actor = null;
	        String role = null;
	        Matcher matcher = pattern.matcher(s2);
	        while (matcher.find() && matcher.groupCount() > 1) {
	            actor = matcher.group(1).trim();
	            role = matcher.group(2).trim();
	            if (actor.length() > 0 && role.length() > 0 && !role.endsWith("version)")) {
	            	cast.add( new DefaultMapEntry( actor, role));
	            }
	        }
    	}
    	rec.setActors( cast);
    }
    public String getExtraInfoUrl(String s) {
        // Always returns an empty string for this store.
        return "";
    }
    public String getCastCrewUrl(String s) {
        return (new StringBuffer()).append("http://www.amazon.com/gp/product/cast-crew/").append(s).toString();
    }
    public String getProductUrl(String s) {
        return (new StringBuffer()).append("http://www.amazon.com/gp/product/").append(s).toString();
    }

	/**
	 * Caches the Class object so loadClass runs only on the first construction; loadClass turns
	 * ClassNotFoundException into NoClassDefFoundError.
	 */
	static Class ownClass;
	static Class loadClass(String paramString) {
	  try {
	   return java.lang.Class.forName(paramString);
	  } catch (ClassNotFoundException localClassNotFoundException) {
	   throw new NoClassDefFoundError(localClassNotFoundException.getMessage());
	  }
	}
    public AmazonProvider() {
		Logger.getLogger(ownClass==null ? ownClass = loadClass("com.talrotix.amazon.AmazonProvider") : ownClass);
    }
}
