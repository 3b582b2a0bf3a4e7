package com.talrotix.helpers;

import com.talrotix.amazon.DVDRec;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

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
		// compiled Pattern or the plain text. An invalid regex throws here.
		patterns.add(isRegex);
		if (isRegex.booleanValue()) {
		    Pattern p = Pattern.compile(pattern);
		    patterns.add(p);
		} else {
		    patterns.add(pattern);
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
		patterns.add(el.elementText("isdolbytruehd"));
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

    /**
     * Every check must return true, and the first false ends the loop. With no checks, every
     * record matches. Each check receives the list passed in, not this matcher's own patterns.
     */
    public final boolean matches(DVDRec rec, ArrayList thisPatterns) throws Exception {
	Boolean result = null;
	for (int i = 0; i < checks.size(); ++i) {
	    Method m = (Method)checks.get(i);
	    result = (Boolean)m.invoke(this, new Object[] {rec, thisPatterns});
	    if (!result.booleanValue())
		return false;
	}
	return true;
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
