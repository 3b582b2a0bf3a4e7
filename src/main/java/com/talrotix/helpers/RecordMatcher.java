package com.talrotix.helpers;

import com.talrotix.amazon.DVDRec;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.dom4j.Element;

/**
 * Builds a chain of checks from an XML rule element. Each child with a known type attribute adds
 * one eval method plus its pattern entries, and children with other types are ignored.
 */
public final class RecordMatcher {
    private ArrayList checks;
    private ArrayList patterns;
    /**
     * Class objects for the eval method signature, filled on first construction and reused
     * afterwards.
     */
    static Class recordClass;
    static Class listClass;

    public RecordMatcher(Element element) throws Exception {
	super();
	checks = new ArrayList();
	patterns = new ArrayList();
	Iterator i = element.elementIterator();
	// Every eval method must be public on this class and take (DVDRec, ArrayList); otherwise
	// getMethod throws and construction fails.
	Class[] parms =
	new Class[] {
	    recordClass == null ? (recordClass = classForName("com.talrotix.amazon.DVDRec")) : recordClass,
	    listClass == null ? (listClass = classForName("java.util.ArrayList")) : listClass
	};
	while (i.hasNext()) {
	    Element el = (Element)i.next();
	    String key = el.attributeValue("type");
	    if (key.equals("Title")) {
		checks.add(this.getClass().getMethod("evalTitle", parms));
		String regex = el.attributeValue("regex");
		Boolean isRegex = new Boolean("1".equals(regex));
		String pattern = el.elementText("pattern");
		// Title adds two entries: a Boolean that is true only when regex="1", then either a
		// compiled Pattern or the plain text, less a leading "*" wildcard ("*Matrix"). An invalid
		// regex throws here.
		patterns.add(isRegex);
		if (isRegex.booleanValue()) {
		    Pattern p = Pattern.compile(pattern);
		    patterns.add(p);
		} else {
		    patterns.add(StringUtils.removeStart(pattern, "*"));
		}
	    } else if (key.equals("Location")) {
		checks.add(this.getClass().getMethod("evalLocation", parms));
		patterns.add(el.elementText("pattern"));
	    } else if (key.equals("Director")) {
		checks.add(this.getClass().getMethod("evalDirector", parms));
		patterns.add(el.elementText("pattern"));
	    } else if (key.equals("Features")) {
		checks.add(this.getClass().getMethod("evalFeatures", parms));
		patterns.add(el.elementText("pattern"));
	    } else if (key.equals("Actor")) {
		checks.add(this.getClass().getMethod("evalActor", parms));
		patterns.add(el.elementText("pattern"));
	    } else if (key.equals("MPAA Rating")) {
		checks.add(this.getClass().getMethod("evalRating", parms));
		patterns.add(el.elementText("pattern"));
	    } else if (key.equals("Studio")) {
		checks.add(this.getClass().getMethod("evalStudio", parms));
		List kids = el.elements("pattern");
		// Studio adds a count followed by that many trimmed texts, such as 2, "A", "B", so readers
		// must take the count first.
		patterns.add(new Integer(kids.size()));
		for (int j = 0; j < kids.size(); ++j) {
		    Element c = (Element)kids.get(j);
		    patterns.add(c.getTextTrim());
		}
	    } else if (key.equals("Audio")) {
		checks.add(this.getClass().getMethod("evalAudio", parms));
		// Audio, My Rating and Media Type each add a fixed number of entries in this order. A
		// missing child adds null.
		patterns.add(el.elementText("dd51"));
		patterns.add(el.elementText("dd61"));
		patterns.add(el.elementText("dts"));
		patterns.add(el.elementText("ddplus"));
		patterns.add(el.elementText("dolbytruehd"));
		patterns.add(el.elementText("thx"));
	    } else if (key.equals("My Rating")) {
		checks.add(this.getClass().getMethod("evalMyRating", parms));
		patterns.add(el.elementText("unrated"));
		patterns.add(el.elementText("one"));
		patterns.add(el.elementText("two"));
		patterns.add(el.elementText("three"));
		patterns.add(el.elementText("four"));
		patterns.add(el.elementText("five"));
	    } else if (key.equals("Media Type")) {
		checks.add(this.getClass().getMethod("evalMediaType", parms));
		patterns.add(el.elementText("dvd"));
		patterns.add(el.elementText("hddvd"));
		patterns.add(el.elementText("bluray"));
	    }
	}
    }

    /** Position in patterns of the next check's first entry; matches starts it at 0. */
    private int next;

    /**
     * Every check must return true, and the first false ends the loop. With no checks, every
     * record matches. Each check reads its own entries from this matcher's patterns, in order,
     * and receives the list passed in, where it adds a {title, reason} row for a record that
     * lacks the data it tests (the rows MatchesDialog lists).
     */
    public final boolean matches(DVDRec rec, ArrayList thisPatterns) throws Exception {
	Boolean result = null;
	next = 0;
	for (int i = 0; i < checks.size(); ++i) {
	    Method m = (Method)checks.get(i);
	    result = (Boolean)m.invoke(this, new Object[] {rec, thisPatterns});
	    if (!result.booleanValue())
		return false;
	}
	return true;
    }

    /** Plain text matches any part of the title, ignoring case; a regex needs a match anywhere in it. */
    public Boolean evalTitle(DVDRec rec, ArrayList reasons) {
	boolean isRegex = ((Boolean)patterns.get(next++)).booleanValue();
	Object pattern = patterns.get(next++);
	if (isRegex)
	    return Boolean.valueOf(((Pattern)pattern).matcher(rec.getTitle()).find());
	return Boolean.valueOf(pattern == null
	    || rec.getTitle().toLowerCase().indexOf(((String)pattern).toLowerCase()) >= 0);
    }

    public Boolean evalLocation(DVDRec rec, ArrayList reasons) {
	return anyPart(rec, rec.getLocation(), true, "no location", reasons);
    }

    public Boolean evalDirector(DVDRec rec, ArrayList reasons) {
	return anyPart(rec, rec.getDirector(), false, "no director", reasons);
    }

    public Boolean evalFeatures(DVDRec rec, ArrayList reasons) {
	return anyPart(rec, rec.getExtras(), false, "no extras", reasons);
    }

    public Boolean evalActor(DVDRec rec, ArrayList reasons) {
	return anyPart(rec, rec.getActors(), false, "no cast", reasons);
    }

    public Boolean evalRating(DVDRec rec, ArrayList reasons) {
	return anyPart(rec, rec.getRating(), true, "no MPAA rating", reasons);
    }

    /** The record's studio must equal one of the chosen studios; none chosen passes every record. */
    public Boolean evalStudio(DVDRec rec, ArrayList reasons) {
	int count = ((Integer)patterns.get(next++)).intValue();
	List studios = patterns.subList(next, next += count);
	String studio = StringEscapeUtils.unescapeHtml(rec.getStudio().trim());
	if (count > 0 && studio.length() == 0)
	    return missing(rec, "no studio", reasons);
	return Boolean.valueOf(count == 0 || studios.contains(studio));
    }

    /** Every ticked capability must be present. */
    public Boolean evalAudio(DVDRec rec, ArrayList reasons) {
	String audio = rec.getAudio();
	boolean[] has = { audio.indexOf("5.1") >= 0, audio.indexOf("6.1") >= 0,
	    audio.indexOf("DTS") >= 0, rec.isDDPlus(), rec.isDDTrueHD(), rec.isThx() };
	boolean ok = true, needsAudio = false;
	for (int i = 0; i < has.length; i++) {
	    boolean wanted = "1".equals(patterns.get(next++));
	    ok &= !wanted || has[i];
	    needsAudio |= wanted && i < 3;
	}
	if (!ok && needsAudio && audio.length() == 0)
	    return missing(rec, "no audio", reasons);
	return Boolean.valueOf(ok);
    }

    /** The record's own rating (0 unrated, 1 to 5 stars) must be one of those ticked; none ticked passes all. */
    public Boolean evalMyRating(DVDRec rec, ArrayList reasons) {
	return anyTicked(6, rec.getMyRating().equals("") ? "0" : rec.getMyRating());
    }

    /** The record's media type (DVD, HD-DVD, Blu-ray) must be one of those ticked; none ticked passes all. */
    public Boolean evalMediaType(DVDRec rec, ArrayList reasons) {
	return anyTicked(3, rec.isDVD() ? "0" : rec.isHDDVD() ? "1" : rec.isBluRay() ? "2" : "");
    }

    private Boolean anyTicked(int count, String index) {
	boolean any = false, ticked = false;
	for (int i = 0; i < count; i++) {
	    boolean on = "1".equals(patterns.get(next++));
	    any |= on;
	    ticked |= on && Integer.toString(i).equals(index);
	}
	return Boolean.valueOf(!any || ticked);
    }

    /**
     * The pattern holds matches separated by commas; the field must equal one of them (whole) or
     * contain one, ignoring case. An empty pattern passes every record.
     */
    private Boolean anyPart(DVDRec rec, String field, boolean whole, String reason, ArrayList reasons) {
	String pattern = (String)patterns.get(next++);
	String[] parts = pattern == null ? new String[0] : pattern.split(",");
	boolean any = false;
	String value = field.toLowerCase();
	for (int i = 0; i < parts.length; i++) {
	    String part = parts[i].trim().toLowerCase();
	    if (part.length() == 0)
		continue;
	    if (whole ? value.trim().equals(part) : value.indexOf(part) >= 0)
		return Boolean.TRUE;
	    any = true;
	}
	if (any && field.trim().length() == 0)
	    return missing(rec, reason, reasons);
	return Boolean.valueOf(!any);
    }

    private static Boolean missing(DVDRec rec, String reason, ArrayList reasons) {
	reasons.add(new String[] {rec.getTitle(), reason});
	return Boolean.FALSE;
    }

    /**
     * Turns a missing class into an Error so callers need not handle the checked exception.
     */
    private static Class classForName(String s) {
	try {
	    return Class.forName(s);
	} catch (ClassNotFoundException classnotfoundexception) {
	    throw new NoClassDefFoundError(classnotfoundexception.getMessage());
	}
    }
}
