/*
 * Generates a static HTML site from the DataStore's sorted titles on its own thread, which the
 * constructor starts at once. The chosen template's listing.html is split at the #dvdstart# and
 * #dvdend# markers, and the part between them is filled once per title to make listing rows.
 * details.html, if it is present and not empty, is filled into one titleN.html page per title.
 * fillTemplate records the local cover files it links, and copyImages copies them after all pages
 * are written; then every file directly inside the template's subdirectories is copied under the
 * pages directory.
 */
package com.talrotix.dialogs;

import com.talrotix.ListItem;
import com.talrotix.amazon.DVDRec;
import com.talrotix.data.DataStore;
import com.talrotix.helpers.AppSettings;
import com.talrotix.helpers.HtmlUtils;
import com.talrotix.util.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringEscapeUtils;

public final class WebExporter extends Thread
{
	static Logger log = Logger.getLogger(WebExporter.class);
		
	DataStore dvdSource;
	String outputDir;
	String templateName;
	WebBuildDialog progress;
	/**
	 * When true, cover placeholders use the record's remote image URL if it has one and fall back
	 * to the local file.
	 */
	public boolean useRemoteImages = false;
	/** 0: no covers copied; 1: the small cover in place of the large one; otherwise as the template names them */
	int imageSize;
	/**
	 * Filled by fillTemplate and read by copyImages; a cover linked on both the listing row and
	 * the detail page is listed twice and copied twice.
	 */
	private ArrayList largeImages = new ArrayList();
	private ArrayList smallImages = new ArrayList();

	
	/**
	 * start() is the last statement, so every field is assigned before run() can read it; callers
	 * get back an export that is already running.
	 */
	public WebExporter(WebBuildDialog monitor, DataStore source,
		String outputDir, boolean remoteImages, String templateName, int imageSize)
	{
		this.progress = monitor;
		this.dvdSource = source;
		this.outputDir = outputDir;
		this.useRemoteImages = remoteImages;
		this.templateName = templateName;
		this.imageSize = imageSize;
		this.start();
	}


	/**
	 * An IOException is only logged; exportWebPages' finally block still enables the ok button.
	 */
	public final void run()
	{
		try {
			exportWebPages();
		} catch (IOException e ) {
			log.error("exporting web", e);
			return;
		}
	}

	
	private void exportWebPages()
		throws IOException
	{
		try {
			String templateDir = AppSettings.getDataDir() +
				"/webtemplates/" + templateName;
			
			// details.html may come back null; only a missing listing.html ends the export here.
			String listTemplate = readTemplate(templateDir + "/listing.html");
			String detailTemplate = readTemplate(templateDir + "/details.html");
			if (listTemplate == null) {
				return;
			}
		
			// FileWriter does not create missing parent directories, so the pages directory must
			// already exist.
			File oFile = new File(outputDir + "/pages/listing.html");
			
			PrintWriter out = new PrintWriter(new FileWriter(oFile));
			try {
	
			// For a template "A#dvdstart#R#dvdend#B", A is printed once, R becomes one row per
			// title, and B follows the rows; the offsets 10 and 8 are the lengths of the two
			// markers.
			int mainPos = listTemplate.indexOf("#dvdstart#");
			if (mainPos == -1) {
				log.error("#dvdstart# tag missing from listing.html");
				// Returning here still closes the writer and enables ok through the enclosing
				// finally blocks, which leaves an empty listing.html.
				return;
			}
			
			int stopPos = listTemplate.indexOf("#dvdend#");
			if (stopPos == -1) {
				log.error("#dvdend# tag missing from listing.html");
				return;		
			}
	
			out.println(listTemplate.substring(0,mainPos));
			String rowTemplate = listTemplate.substring(mainPos+10,stopPos);
			writePages(out, rowTemplate, detailTemplate);
			out.println(listTemplate.substring(stopPos+8));
			} finally {
				out.close();
			}
			
			// Now scan /xxx/ sub directories in template directory
			File tdir = new File(templateDir);
			// Only files directly inside each subdirectory are copied; loose files in the template
			// root and directories nested deeper are not.
			File[] files = tdir.listFiles();
			for(int i=0; i < files.length; i++) {
				if (files[i].isDirectory()) {
					File dst = new File(outputDir+"/pages/"+files[i].getName());
					dst.mkdirs();
					File[] subFiles = files[i].listFiles();
					for(int j=0; j < subFiles.length; j++) {
						if (subFiles[j].isFile()) {
							copyFile(subFiles[j], new File(dst, subFiles[j].getName()));
						}
					}
				}
			}
		} finally {
			progress.enableOkButton();
		}
	}


	/**
	 * Copies src to dst in 10000-byte chunks after creating dst's parent directories. Any failure
	 * is logged and swallowed, so one missing image does not stop the export.
	 */
	static void copyFile (File src, File dst)
	{
    try {
    	dst.getParentFile().mkdirs();
    	final byte[] buf = new byte[10000];
    	// Open the input and output files
    	FileInputStream in = new FileInputStream(src);
    	try {
    	FileOutputStream out = new FileOutputStream(dst);
    	try {
    	// Dump bytes from the input stream into the output stream
    	int bytesRead;
    	while((bytesRead = in.read(buf)) > 0) {
    		out.write(buf, 0, bytesRead);
    	}
    	// Always close files!
    	} finally {
    		out.close();
    	}
    	} finally {
    		in.close();
    	}
    } catch (Exception e) {
    	log.error("copying webtemplate file " + src.getAbsolutePath() +
    		" to " + dst.getAbsolutePath(), e);
    }
  }


	/**
	 * Row ids passed to the templates start at 1 while page names start at 0, so the third title
	 * gets id 3 and the page title2.html.
	 */
	private void writePages(PrintWriter out, String rowTemplate,
		String detailTemplate)
		throws IOException
	{
		List dvds = dvdSource.getSortedTitles();
		
		progress.setProgressMaximum(dvds.size());
		for(int i=0; i < dvds.size(); i++) {
			progress.setProgress(i);
			progress.repaint();
			ListItem item = (ListItem)dvds.get(i);
			DVDRec dvd = (DVDRec)item.getValue();
			String pageName = "title" +i+ ".html";

			StringBuffer s = new StringBuffer(fillTemplate(i+1, dvd, rowTemplate));
			
			// #dvdpagename# is filled only in listing rows, because fillTemplate itself does not
			// replace it.
			replacePlaceholder(s,"#dvdpagename#", pageName);
			
			if (detailTemplate != null && detailTemplate.length() > 0) {
				String fname = outputDir +"/pages/"+ pageName;
				writePage(i+1, dvd, fname, detailTemplate);
			}

			out.println(s.toString());
		}
		
		
		progress.setProgress(dvds.size());
		// Images are copied after every row and page is built, because fillTemplate fills the
		// image lists as it goes.
		copyImages();
	}


	private void copyImages()
	{
		// With imageSize 0 no cover files are copied.
		if (imageSize == 0) return;
		String dir;
		
		String file = null;
		for(int i=0; i < smallImages.size(); i++) {
			file = (String)smallImages.get(i);
			dir = outputDir +"/pages/images/small/" + file;
			copyFile(new File(AppSettings.getDataDir() + "/images/small/" + file), new File(dir));
		}
		
		for(int i=0; i < largeImages.size(); i++) {
			file = (String)largeImages.get(i);
			dir = outputDir +"/pages/images/large/" + file;
			copyFile(new File(AppSettings.getDataDir() + "/images/large/" + file), new File(dir));
		}
	}


	/**
	 * Replaces every occurrence of findStr in place by checking each index whose character matches
	 * findStr's first character; lastPos is recomputed because replaceStr may change the length.
	 * Replacing "#a#" with "xy" in "#a#-#a#" gives "xy-xy". findStr must not be empty, since
	 * charAt(0) is read.
	 */
	private static void replacePlaceholder(final StringBuffer bigStr,
		final String findStr, final String replaceStr)
	{
		final int findLen = findStr.length();
		int lastPos = bigStr.length() - findLen;
		final char findFirstCh = findStr.charAt(0);

		for(int i=0; i <= lastPos; i++) {
			if (bigStr.charAt(i) == findFirstCh) {
				String chunk = bigStr.substring(i,i+findLen);
				if (chunk.equals(findStr)) {
					bigStr.replace(i, i+findLen, replaceStr);
					// Update new last pos
					lastPos = bigStr.length() - findLen;
				}
			}
		}	
	}

	
	/**
	 * Most text values are HTML-escaped, while flags such as anamorphic and THX become either a
	 * fixed label or an empty string.
	 */
	private String fillTemplate(final int id, final DVDRec rec, final String template)
	{
		StringBuffer s = new StringBuffer(template);

		replacePlaceholder(s, "#dvd.id#", Integer.toString(id));
		replacePlaceholder(s, "#dvd.title#", StringEscapeUtils.escapeHtml(rec.getTitle()));
		replacePlaceholder(s, "#dvd.asin#", StringEscapeUtils.escapeHtml(rec.getAsin()));
		replacePlaceholder(s, "#dvd.title#", StringEscapeUtils.escapeHtml(rec.getTitle()));
		replacePlaceholder(s, "#dvd.aspect#", StringEscapeUtils.escapeHtml(rec.getAspect()));
		replacePlaceholder(s, "#dvd.audio#", StringEscapeUtils.escapeHtml(rec.getAudio()));
		replacePlaceholder(s, "#dvd.runtime#", StringEscapeUtils.escapeHtml(rec.getRuntime()));
		replacePlaceholder(s, "#dvd.numdiscs#", StringEscapeUtils.escapeHtml(rec.getDiscs()));
		replacePlaceholder(s, "#dvd.studio#", StringEscapeUtils.escapeHtml(rec.getStudio()));
		replacePlaceholder(s, "#dvd.released#", StringEscapeUtils.escapeHtml(rec.getReleaseDate()));
		replacePlaceholder(s, "#dvd.dvd_released#", StringEscapeUtils.escapeHtml(rec.getDvdReleaseDate()));
		replacePlaceholder(s, "#dvd.anamorphic#", rec.isAnamorphic() ? "Anamorphic" : "");
		replacePlaceholder(s, "#dvd.thx#", rec.isThx() ? "THX" : "");

		// Audio features are found by substring, so an audio string containing both "5.1" and
		// "DTS" fills both of those placeholders.
		replacePlaceholder(s, "#dvd.dd51#", rec.getAudio().indexOf("5.1") >= 0  ? "Dolby Digital 5.1" : "");
		replacePlaceholder(s, "#dvd.dd61#", rec.getAudio().indexOf("6.1") >= 0 ? "Dolby Digital 6.1" : "");
		replacePlaceholder(s, "#dvd.dts#", rec.getAudio().indexOf("DTS") >= 0 ? "DTS" : "");
		replacePlaceholder(s, "#dvd.mpaa_rating#", StringEscapeUtils.escapeHtml(rec.getRating()));
		replacePlaceholder(s, "#dvd.director#", StringEscapeUtils.escapeHtml(rec.getDirector()));
		
		// A wrapping <html><body> … </body></html> is removed when present; 12 is the length of
		// "<html><body>".
		String tmp = rec.getExtras();
		if (tmp.startsWith("<html><body>")) {
			tmp = tmp.substring(12);
		}
		if (tmp.endsWith("</body></html>")) {
			tmp = tmp.substring(0,tmp.length()-"</body></html>".length());
		}
		
		// Need to write out raw and html encoded text seperate :-)
		replacePlaceholder(s, "#dvd.extras#", StringEscapeUtils.escapeHtml(tmp));
		// #dvd.details# gets the extras unescaped, so their markup renders as HTML, whereas
		// #dvd.extras# shows the same text escaped.
		replacePlaceholder(s, "#dvd.details#", tmp);
		
		
		// Each cast entry is split on "..." and kept only if it gives exactly two parts, so
		// "Name...Role" becomes a two-cell row.
		if (s.indexOf("#dvd.cast#") >= 0) {
			String[] cast = rec.getActorsList();
			StringBuffer buf = new StringBuffer(2000);
			buf.append("<table>");
			for(int i=0; i < cast.length; i++) {
				String parts[] = cast[i].split("\\.\\.\\.");	// Double \\ in regexp current
				if (parts.length == 2) {
					buf.append("<tr><td>").append(StringEscapeUtils.escapeHtml(parts[0])).append("</td><td>");
					buf.append(StringEscapeUtils.escapeHtml(parts[1])).append("</td></tr>");
				}
			}
			buf.append("</table>");
			replacePlaceholder(s, "#dvd.cast#", buf.toString());
		}
		
		replacePlaceholder(s, "#dvd.plot#", HtmlUtils.stripHtml(rec.getPlot()));
	
		replacePlaceholder(s, "#dvd.location#", StringEscapeUtils.escapeHtml(rec.getLocation()));
		replacePlaceholder(s, "#dvd.region#", StringEscapeUtils.escapeHtml(rec.getRegion()));
		replacePlaceholder(s, "#dvd.genre#", StringEscapeUtils.escapeHtml(rec.getGenre()));

		// With imageSize 1 the large placeholder is first turned into the small one, so the
		// small-image branch fills it.
		if (imageSize == 1)
			replacePlaceholder(s, "#dvd.largeimage#", "#dvd.smallimage#");
		if (s.indexOf("#dvd.largeimage#") >= 0) {
			String val = "";
			// A remote URL is used only when enabled and not empty; otherwise a local file is
			// recorded for copying and linked relative to the pages directory, and with neither
			// the placeholder becomes empty.
			if (useRemoteImages && rec.getLargeImageUrl().length() > 0) {
				val = rec.getLargeImageUrl();
			} else if (rec.getLargeImageFile().length() > 0) {
				largeImages.add(rec.getLargeImageFile());
				val = "images/large/" + rec.getLargeImageFile();
			}
			replacePlaceholder(s,"#dvd.largeimage#", StringEscapeUtils.escapeHtml(val));
		}
		
		if (s.indexOf("#dvd.smallimage#") >= 0) {
			String val = "";
			if (useRemoteImages && rec.getSmallImageUrl().length() > 0) {
				val = rec.getSmallImageUrl();
			} else if (rec.getSmallImageFile().length() > 0) {
				smallImages.add(rec.getSmallImageFile());
				val = "images/small/" + rec.getSmallImageFile();
			}
			replacePlaceholder(s,"#dvd.smallimage#", StringEscapeUtils.escapeHtml(val));
		}
		
		
		return s.toString();
	}


	/**
	 * The writer is closed even if writing fails.
	 */
	private void writePage(final int id, final DVDRec rec, final String fname, final String template)
		throws IOException
	{
		String tmp = fillTemplate(id, rec, template);	
		FileWriter fw = new FileWriter(fname);
		try {
			fw.write(tmp);
		} finally {
			fw.close();
		}
	}
	

	/**
	 * Reads the whole file into a buffer sized from its length and decodes it with the platform
	 * default charset; a missing file is logged and gives null.
	 */
	private static String readTemplate(final String name)
		throws IOException
	{
		File tmpl = new File(name);
		if (!tmpl.exists()) {
			log.error("template file missing: " + name);
			return null;
		}
		
		byte[] buf;
		String tmp;
		
		buf = new byte[(int)tmpl.length()];
		FileInputStream fin = new FileInputStream(name);
		fin.read(buf);
		fin.close();
		tmp = new String(buf);
		return tmp;
	}	
}
