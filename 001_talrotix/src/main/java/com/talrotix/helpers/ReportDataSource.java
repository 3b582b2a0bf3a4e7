/*
 * Adapts a list of DvdItem objects to the JasperReports data source interface, so the fill engine
 * can read one item per report row. The engine calls next to move to the following item and then
 * getFieldValue for each report field, which maps the field name to a property of the current
 * item. Flags, cost and features are turned into report-ready values, and names it does not know
 * yield an empty string.
 */
package com.talrotix.helpers;

import com.talrotix.amazon.DvdItem;
import com.talrotix.data.DVDDataAgent;

import dori.jasper.engine.JRDataSource;
import dori.jasper.engine.JRException;
import dori.jasper.engine.JRField;

import java.util.List;

    class ReportDataSource implements JRDataSource {
        /**
         * Starts before the first row so the first next() lands on index 0; getFieldValue needs
         * next() to have returned true first.
         */
        int rowIndex = -1;
        List rows = null;
        
        public ReportDataSource(List data) {
            rows = data;
        }
        
        public Object getFieldValue(JRField field)  throws JRException {
        	DvdItem item = (DvdItem)(rows.get(rowIndex));
        	
        	String name = field.getName();
        	if (name.equals("title")) {return item.getTitle();}
        	if (name.equals("studio")) {return item.getStudio();}
        	if (name.equals("location")) {return item.getLocation();}
        	if (name.equals("discs")) {return item.getDiscs();}
        	if (name.equals("smallimg_path")) {
        		return DVDDataAgent.getInstance().getSmallImageUrl(item).toExternalForm();
        	}
        	if (name.equals("largeimg_path")) {
        		return DVDDataAgent.getInstance().getLargeImageUrl(item).toExternalForm();
        	}
        	if (name.equals("aspect")) {return item.getAspect();}
        	if (name.equals("runtime")) {return item.getRuntime();}
        	if (name.equals("released")) {return item.getReleased();}
        	if (name.equals("dvd_released")) {return item.getDvdReleased();}
        	if (name.equals("director")) {return item.getDirector();}
        	if (name.equals("mpaa_rating")) {return item.getAgeRating();}
        	// Audio flags come from a substring search of the audio text, e.g. "English 5.1" gives
        	// "Dolby Digital 5.1".
        	if (name.equals("dd51")) {return (item.getAudio().indexOf("5.1")>0)?"Dolby Digital 5.1":"";}
        	if (name.equals("dd61")) {return (item.getAudio().indexOf("6.1")>0)?"Dolby Digital 6.1":"";}
        	if (name.equals("dts")) {return (item.getAudio().indexOf("DTS")>0)?"DTS":"";}
        	if (name.equals("anamorphic")) {
        		return item.isAnamorphic()?"Anamorphic":"";
        	}
        	if (name.equals("thx")) {
        		return item.isThx()?"THX":"";
        	}
        	if (name.equals("plot")) {return HtmlText.toPlainText(item.getPlot());}
        	if (name.equals("cost")) {
        		String dstr = item.getCost();
        		if (dstr.length() > 0) {
        			// a decimal comma ("EUR 8,99") counts as the point; other commas are dropped
        			int comma = dstr.lastIndexOf(',');
        			// Example: "EUR 8,99" has its comma after any point and two digits after it,
        			// so it becomes "EUR 8.99"; "1,234" has three digits after the comma, so the
        			// comma is dropped, giving "1234".
        			if (comma > dstr.lastIndexOf('.') && dstr.substring(comma + 1).matches("\\d{1,2}(\\D.*)?"))
        				dstr = dstr.replace(".", "").replace(',', '.');
        			else
        				dstr = dstr.replace(",", "");
        			// scrape any leading currency symbol from the stored string
        			// so that it can be parsed
                    while (dstr.length()>0) {
                        // Drops leading characters until a digit or point, so "EUR 8.99" becomes
                        // "8.99"; text with neither ends up empty.
                        char d = dstr.charAt(0);
                        if (Character.isDigit(d)||'.'==d) break;
                        dstr=dstr.substring(1);
                    }
        			// only the number itself is parsed; trailing text is ignored
        			int end = 0;
        			while (end < dstr.length() && (Character.isDigit(dstr.charAt(end)) || dstr.charAt(end) == '.')) end++;
        			try {
        				// Parses only the leading run of digits and points, e.g. "8.99 incl" gives
        				// 8.99; an empty run or one like "1.2.3" fails and yields null.
        				return new Double(dstr.substring(0, end));
        			} catch (NumberFormatException e) {
        				return null;
        			}
        		} else {
        			return null;
        		}
        	}
        	if (name.equals("features")) {
        		// Builds a space-separated summary, e.g. an anamorphic DTS item rated PG with 2
        		// discs and runtime 120 gives "16x9 DTS Rated:PG Discs:2 run:120 ", ending in a
        		// space.
        		StringBuffer str = new StringBuffer();
        		
                if (item.isAnamorphic()) str.append("16x9 ");
                if (item.isThx()) str.append("THX ");
                if (item.getAudio().indexOf("5.1")>0) str.append("DD5.1 ");
        		if (item.getAudio().indexOf("DTS")>0) str.append("DTS ");

                if (item.getAgeRating().length() > 0)
                	str.append("Rated:").append(item.getAgeRating()).append(" ");
        		
                str.append("Discs:").append(item.getDiscs()).append(" ");
                
                if (item.getRuntime().length() > 0)
                    str.append("run:").append(item.getRuntime()).append(" ");
                
                return str.toString();
        	}
        	
        	if (name.equals("genre")) {
        		String genre = item.getGenre();
        		if (genre.length()==0)
        			genre="Unknown";
        		return genre;
        	}
        	
        	return "";
        }
        
        public boolean next() throws JRException {
            // Each call advances one row and returns false once the index passes the last item; an
            // empty list returns false on the first call.
            rowIndex++;
            if (rowIndex < rows.size()) 
                return true;
            
            return false;
        }
        
    }
