/*
 * Feeds a list of records to a JasperReports fill as rows: each next call moves to the following
 * record, and getFieldValue turns a report field name into a value from that record, a Double or
 * null for cost, and an empty string for any name it does not know.
 */
package com.talrotix.helpers;

import com.talrotix.amazon.DVDRec;
import com.talrotix.data.DataStore;

import java.net.URL;
import java.util.List;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;

final class ReportDataSource implements JRDataSource {
    int index;
    List recordList;

    public ReportDataSource(List records) {
	// Starts before the first record, so next must be called before any getFieldValue; an empty
	// list gives false on the first next.
	index = -1;
	recordList = null;
	this.recordList = records;
    }

    public final Object getFieldValue(JRField jRField) throws JRException {
	DVDRec rec = (DVDRec)this.recordList.get(this.index);
	String name = jRField.getName();
	if (name.equals("title")) {
	    return rec.getTitle();
	}
	if (name.equals("studio")) {
	    return rec.getStudio();
	}
	if (name.equals("location")) {
	    return rec.getLocation();
	}
	if (name.equals("discs")) {
	    return rec.getDiscs();
	}
	if (name.equals("smallimg_path")) {
	    // Image paths come from the shared DataStore as URL text, so the report can load them by
	    // URL.
	    URL filename=  DataStore.getInstance().smallImageUrl(rec);
	    return filename.toExternalForm();
	}
	if (name.equals("largeimg_path")) {
	    URL filename =  DataStore.getInstance().largeImageUrl(rec);
	    return filename.toExternalForm();
	}
	if (name.equals("aspect")) {
	    return rec.getAspect();
	}
	if (name.equals("runtime")) {
	    return rec.getRuntime();
	}
	if (name.equals("released")) {
	    return rec.getReleaseDate();
	}
	if (name.equals("dvd_released")) {
	    return rec.getDvdReleaseDate();
	}
	if (name.equals("director")) {
	    return rec.getDirector();
	}
	if (name.equals("mpaa_rating")) {
	    return rec.getRating();
	}
	// Audio fields test substrings of the audio text and return either a label or an empty string,
	// so the report can print them without its own checks.
	if (name.equals("dd51")) {
	    if (rec.getAudio().indexOf("5.1") >= 0) {
		return new String("Dolby Digital 5.1");
	    }
	    return "";
	} else if (name.equals("dd61")) {
	    if (rec.getAudio().indexOf("6.1") >= 0) {
		return new String("Dolby Digital 6.1");
	    }
	    return "";
	} else if (name.equals("dts")) {
	    if (rec.getAudio().indexOf("DTS") >= 0) {
		return new String("DTS");
	    }
	    return "";
	}
	if (name.equals("anamorphic")) {
	    if (rec.isAnamorphic()) {
		return new String("Anamorphic");
	    }
	    return "";
	}
	if (name.equals("thx")) {
	    if (rec.isThx()) {
		return new String("THX");
	    }
	    return "";
	}
	if (name.equals("plot")) {
	    return HtmlUtils.stripHtml(rec.getPlot());
	}
	if (name.equals("cost")) {
	    // Drops leading characters that are neither digits nor '.', so "$12.99" gives 12.99. A
	    // decimal comma ("EUR 8,99" from the DE and FR stores) counts as the point; other commas
	    // and anything after the number are ignored. An empty cost, or one without a number, gives null.
	    String v = rec.getCost();
	    if (v.length() > 0) {
		char ch;
		int comma = v.lastIndexOf(',');
		// Only one or two digits after the last comma mark it as decimal: "1,299" has three, so
		// the comma is dropped and the value is 1299.
		if (comma > v.lastIndexOf('.') && v.substring(comma + 1).matches("\\d{1,2}(\\D.*)?")) {
		    v = v.replace(".", "").replace(',', '.');
		} else {
		    v = v.replace(",", "");
		}
		while (v.length() > 0 && !Character.isDigit((ch = v.charAt(0))) && ch != '.') {
		    v = v.substring(1);
		}
		int end = 0;
		// The number ends at the first other character, so "12.99 USD" gives 12.99; a second
		// point, as in "1.2.3", fails the parse and gives null.
		while (end < v.length() && (Character.isDigit(v.charAt(end)) || v.charAt(end) == '.')) {
		    end++;
		}
		try {
		    return new Double(v.substring(0, end));
		} catch (NumberFormatException e) {
		    return null;
		}
	    }
	    return null;
	}
	if (name.equals("features")) {
	    // Tokens are space separated with a trailing space; Discs is always present, and 6.1 audio
	    // is not listed here.
	    StringBuffer b = new StringBuffer();
	    if (rec.isAnamorphic()) {
		b.append("16x9 ");
	    }
	    if (rec.isThx()) {
		b.append("THX ");
	    }
	    if (rec.getAudio().indexOf("5.1") >= 0) {
		b.append("DD5.1 ");
	    }
	    if (rec.getAudio().indexOf("DTS") >= 0) {
		b.append("DTS ");
	    }
	    if (rec.getRating().length() > 0) {
		b.append("Rated:" + rec.getRating() + " ");
	    }
	    b.append("Discs:" + rec.getDiscs() + " ");
	    if (rec.getRuntime().length() > 0) {
		b.append("run:" + rec.getRuntime() + " ");
	    }
	    return b.toString();
	}
	if (name.equals("genre")) {
	    String gen = rec.getGenre();
	    if (gen.length() == 0) {
		gen = "Unknown";
	    }
	    return gen;
	}
	return "";
    }

    public final boolean next() throws JRException {
	// Advances before checking, so after the last record the index stays one past the end.
	this.index++;
	if (this.index < this.recordList.size()) {
	    return true;
	}
	return false;
    }
}
