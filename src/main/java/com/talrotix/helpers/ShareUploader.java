/*
 * Runs as a low-priority background thread, started by its own constructor. After a ten-second
 * pause, it checks whether the stored next share date has passed. If so, it posts the catalog's
 * collection XML to a share server and moves that date fifteen days ahead. The server's reply
 * carries a session id, which is saved as the share id and sent back on the next upload.
 */
package com.talrotix.helpers;

import com.talrotix.data.DataStore;
import com.talrotix.util.HttpFactory;
import com.talrotix.util.Logger;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.util.Calendar;
import java.util.Date;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.PostMethod;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.xml.sax.SAXException;

// ------------------------------------------------
// File ShareUploader.java
// -----------------------------------------------

/**
 * Upload the collection xml to a central server once the next share date
 * has passed.
 */

public final class ShareUploader extends Thread {
	private Logger log = Logger.getLogger(ShareUploader.class);

	private DataStore catalog;

	public ShareUploader(DataStore dvdCatalog) {
		// The catalog is assigned before start() so the thread sees it when run reads it.
		catalog = dvdCatalog;
		start();
	}

	public final void run() {
		// Run this thread with the lowest priority so it doesn't
		// degrade the performance of anything else too much.
		setPriority(Thread.MIN_PRIORITY);

		// Nap for a little bit to allow some other stuff to initialize first before we upload our shared data
		try {
			// An interrupt only cuts the pause short; the date check still follows.
			Thread.sleep(10000);
		} catch (InterruptedException e) {
		}

		// Check date

		if (AppSettings.getNextShareDate() == null) {
			// With no next share date stored, no upload is ever attempted.
			return;
		}
		Calendar calc = Calendar.getInstance();
		calc.setTime(AppSettings.getNextShareDate());

		Date now = new Date();
		if (calc.getTime().before(now)) {
			try {
				// The date moves forward whenever this call returns normally. That includes its
				// early returns for short XML, a failed post or an unparsable reply, so those are
				// not retried until fifteen days later.
				uploadSharedTitles();

				// Bump date to 15 days from now
				calc.setTime(now);
				calc.add(Calendar.DAY_OF_YEAR, +15);
				AppSettings.setNextShareDate(calc.getTime());
				AppSettings.save();
			} catch (Exception e) {
				log.error("uploading shared data", e);
			}
		}
	}

	private void uploadSharedTitles() throws MalformedURLException,
			IOException, ProtocolException {
		Document xc = catalog.getCollectionXml();

		OutputFormat format = OutputFormat.createPrettyPrint();
		format.setEncoding("UTF-8");

		StringWriter out = new StringWriter();
		XMLWriter writer = new XMLWriter(out, format);
		writer.write(xc);

		String xml = out.toString();
		// A collection that serializes to fewer than 1000 characters is not sent.
		if (xml.length() < 1000) {
			return;
		}

		// Build post method to upload the collection xml
		HttpClient client = HttpFactory.createHttpClient();
		PostMethod method = HttpFactory.createPostMethod(
				"http://www.share-server.example/share_upload.php");

		// The first upload carries no id; the server's ack supplies one for later uploads.
		if (AppSettings.getShareId().length() > 0)
			method.addParameter("id", AppSettings.getShareId());

		method.addParameter("xml", xml);

		try {
			client.executeMethod(method);

		} catch (Exception e) {
			log.warn("Timeout or I/O error sharing titles: " + e.toString());
			return;
		}

		log.debug("post request returned status " + method.getStatusText());

		String resp = method.getResponseBodyAsString();
		// The body is read into a string before the connection is released, so the parsing below
		// needs no open connection.
		method.releaseConnection();

		Document doc = null;
		try {
			SAXReader r = new SAXReader();
			// External entities and external DTDs are turned off, so parsing the reply fetches
			// nothing beyond the string itself.
			r.setFeature("http://xml.org/sax/features/external-general-entities", false);
			r.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			r.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			doc = r.read(new StringReader(resp));
			if (doc == null) {
				log.error("No document returned from share upload");
				return;
			}

		} catch (DocumentException e) {
			log.error("Parsing shared upload xml", e);
			return;
		} catch (SAXException e) {
			log.error("Configuring shared upload xml parser", e);
			return;
		}
		log.info("shared upload returned: " + doc.asXML());

		Element elem = (Element) doc.selectSingleNode("/root/ack");
		if (elem == null) {
			log.error("ack missing from share return");
			return;
		}

		// If the sessionid attribute is missing, an exception is thrown here. run catches it, logs
		// it, and leaves the share date unchanged.
		String sid = elem.attribute("sessionid").getText();
		AppSettings.setShareId(sid);
	}

}
