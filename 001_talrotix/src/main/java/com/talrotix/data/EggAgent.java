/*
 * Loads an egginfo XML document into a static field and looks up text entries for an ASIN.
 * loadEggInfo uses egginfo.xml in the data directory when that file exists, and otherwise the
 * classpath resource. getEggInfo returns the string value of each egginfo element whose asin
 * attribute matches, or an empty array while no document is loaded.
 */
package com.talrotix.data;

import com.talrotix.helpers.AppConfig;
import com.talrotix.util.AppLogger;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

public class EggAgent {

	// logger for this class
	private AppLogger log = AppLogger.forClass(EggAgent.class);

	/**
	 * Shared by all instances; it stays null until a load succeeds.
	 */
	private static Document eggDoc = null;

	public void loadEggInfo() {
		SAXReader reader = new SAXReader(false);
		try {
			// the egg info file needs no external entities
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (SAXException e) {
			log.errorWithThrowable("configuring parser", e);
		}
		try {
			URL url = null;
			File eggDefFile = new File(AppConfig.getDataDir() + "/egginfo.xml");
			if (eggDefFile.exists()) {
				url = eggDefFile.toURL();
			} else {
				url = getClass().getResource("/egginfo.xml");
			}

			// With neither the file nor the resource present, eggDoc keeps its previous value.
			if (url == null) {
				log.warn("egginfo.xml not found");
				return;
			}
			InputStream in = url.openStream();
			try {
				eggDoc = reader.read(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			log.errorWithThrowable("unable to open egginfo.xml", e);

		} catch (DocumentException e) {
			log.errorWithThrowable("parse exception", e);
		}
	}

	public String[] getEggInfo(String asin) {
		if (eggDoc == null)
			return new String[0];
		ArrayList list = new ArrayList();
		// the asin is compared directly instead of being placed into the XPath
		List nodes = eggDoc.selectNodes("/dvdegginfo/egginfo");
		if (nodes != null) {
			for (int i = 0; i < nodes.size(); i++) {
				Element n = (Element) nodes.get(i);
				// String.valueOf turns a null asin into "null", so the comparison itself never
				// throws.
				if (String.valueOf(asin).equals(n.attributeValue("asin"))) {
					list.add(n.getStringValue());
				}
			}
		}
		return (String[]) list.toArray(new String[list.size()]);

	}
}
