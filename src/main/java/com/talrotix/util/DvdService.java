/*
 * Client for a remote title service, with two helpers. fetchTitles and fetchEggs share one path: a
 * client from HttpFactory posts form fields, the Content-Type header chooses between gunzip and a
 * plain string body, the connection is released, and createSafeReader parses the text into a dom4j
 * Document. decodeEntities stands alone, and exportXml writes a DataStore's sorted titles to an
 * XML file.
 */
package com.talrotix.util;

import com.talrotix.ListItem;
import com.talrotix.amazon.DVDRec;
import com.talrotix.data.DataStore;
import com.talrotix.helpers.AppSettings;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.PostMethod;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * Web service client library
 */
public final class DvdService
{
	public static Logger log = Logger.getLogger(DvdService.class);

	/**
	 * Sends both lists as form fields and returns the parsed reply; a reply that does not parse is
	 * logged and its DocumentException rethrown.
	 */
	public static Document fetchTitles(String asinList, String imdbList) throws DocumentException, MalformedURLException, IOException
	{		
		String server      = "http://www.titleservice.example";
		String resource    = "/services/fetch_titles.php";
		HttpClient http   = HttpFactory.createHttpClient();
		PostMethod post = HttpFactory.createPostMethod(server+resource);
		post.addParameter("ver", "3.7.1");
		post.addParameter("compress", "yes");
		post.addParameter("azloc", Integer.toString(AppSettings.getAmazonLocale() ) );
		post.addParameter("asinlist", asinList);
		post.addParameter("imdblist", imdbList);

		http.executeMethod(post);
		Header typeHeader = post.getResponseHeader("Content-Type");

		String result = null;
		log.debug("result type is " + typeHeader.getValue());
		// Asking for compression does not ensure it; only the exact value application/x-gzip
		// triggers gunzip, and any other value, including one with added parameters, is read as a
		// plain string.
		if(typeHeader.getValue().equals("application/x-gzip")){
			log.debug("received compressed data");
			byte[] gzdata = post.getResponseBody();
			result = gunzip(gzdata);
		}else{
			result = post.getResponseBodyAsString();
		}

		// The body is already copied into result here, so the connection can go back before
		// parsing starts.
		post.releaseConnection();
		
		SAXReader reader   = createSafeReader();
		Document  document = null;
		try{
			document = reader.read( new StringReader( result  ) );
		}catch(DocumentException ex){
			log.error("Parsing shared upload xml", ex);
			throw ex;
		}

		if(document==null){
			log.error("No document returned from QuickAddService");
			return null;
		}

		return document;
	}

	/**
	 * Same request and parsing steps as fetchTitles, but sends only the version, compression and
	 * azloc fields.
	 */
	public static Document fetchEggs() throws DocumentException, MalformedURLException, IOException {
		
		String server      = "http://www.titleservice.example";
		String resource    = "/services/fetch_eggs.php";
		HttpClient http   = HttpFactory.createHttpClient();
		PostMethod post = HttpFactory.createPostMethod(server+resource);
		post.addParameter("ver", "3.7.1");
		post.addParameter("compress", "yes");
		post.addParameter("azloc", Integer.toString(AppSettings.getAmazonLocale() ) );

		http.executeMethod(post);
		Header typeHeader = post.getResponseHeader("Content-Type");

		String result = null;
		log.debug("result type is " + typeHeader.getValue());
		if(typeHeader.getValue().equals("application/x-gzip")){
			log.debug("received compressed data");
			byte[] gzdata = post.getResponseBody();
			result = gunzip(gzdata);
		}else{
			result = post.getResponseBodyAsString();
		}

		post.releaseConnection();
		
		Document eggs  = null;
		try{
			eggs = createSafeReader().read(new StringReader(result));
		}catch(DocumentException ex){
			log.error("Parsing easteregg xml", ex);
			throw ex;
		}

		if(eggs==null){
			log.error("No document returned from GetEasterEggService");
			return null;
		}
		return eggs;
	}

	/**
	 * Creates a reader that does not resolve external entities or DTDs.
	 */
	private static SAXReader createSafeReader()
	{
		SAXReader reader = new SAXReader();
		// Every external entity or DTD reference the parser asks about resolves to empty input
		// instead of the referenced file or URL.
		reader.setEntityResolver(new EntityResolver() {
			public InputSource resolveEntity(String publicId, String systemId) {
				return new InputSource(new StringReader(""));
			}
		});
		return reader;
	}

	/**
	 * Decompresses the specified data stream from its gzipped form
	 * back to the textual XML data it originally represents. 
	 */
	private static String gunzip(byte[] gzdata) throws IOException  
	{
		// Capacity guess of four bytes per compressed byte, so 10,000 bytes reserve 40,000.
		// The buffer still grows if that is exceeded.
		ByteArrayOutputStream xml = new ByteArrayOutputStream( gzdata.length*4 );
		// Inflated data is copied in 5000-byte chunks until read reports the end of the stream.
		final byte[] buf = new byte[5000];
		int n;
		
		GZIPInputStream inflator = new GZIPInputStream(new ByteArrayInputStream(gzdata));

		while ((n = inflator.read(buf)) > 0)
		{
			xml.write( buf, 0, n );
		}
		inflator.close();

		// Bytes are decoded as UTF-8 whatever charset the response declared.
		return xml.toString("UTF-8");
	}

    /** 
	  * Decodes all numeric HTML entities present in the specified string and returns a normalized, decoded string.
	  */
    static public String decodeEntities(String input) 
    {
		try{
			if (input.indexOf("&#") == -1) 
			{
				return input;
			} 
			else 
			{
				StringBuffer buf = new StringBuffer(input);
				int i;

				while ((i = buf.indexOf("&#")) != -1) 
				{
					int offset = i;
					// The ';' must lie within seven characters of '&', so at most four digits fit:
					// "&#12345;" finds none and the whole original input returns, dropping
					// entities already decoded. Hex forms such as "&#x41;" fail parseInt and also
					// return the input.
					for (i = 0;i<7;i++)
					{
						if (buf.charAt(i + offset) == ';') 
						{
							// For "&#233;", ';' is at i=5, num is "233", and six chars are
							// replaced by 'é'.
							String num  = buf.substring(offset + 2, offset + i);
							char   sign = (char) (Integer.parseInt(num));
							buf.replace(offset, offset + i + 1, Character.toString(sign));
							break;
						}
					}
					// no terminating ';' found, the entity cannot be decoded
					if (i == 7)
						return input;

				}
				return buf.toString();
			}
		} catch (Exception ex) {
			// malformed entity, fail gracefully
			return input;
		}
    }


    // XML file export

	public static void exportXml(DataStore dataStore, String[] excludeFields) {

		PrintWriter writer = null;
		try {
			File       file   = new File( AppSettings.getDataDir() + "/talrotix.xml");
			// The export replaces the file of that name in the data directory, encoded as
			// ISO-8859-1 to match the declaration printed below.
			writer = new PrintWriter(file, "ISO-8859-1");
			Document   doc    = DocumentHelper.createDocument();
			OutputFormat fmt = OutputFormat.createPrettyPrint();
			fmt.setEncoding("ISO-8859-1");

			XMLWriter  xmlw   = new XMLWriter(writer, fmt);

			// The root element only parents the dvd elements and is never written; the dvdlist
			// wrapper is printed by hand around them.
			Element rootElt = doc.addElement("root");

			//We want each dvd to appear as a separate document
			writer.println("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\n<dvdlist>");

			List recs = dataStore.getSortedTitles();
			for(int i=0; i < recs.size(); ++i) {
				Element dvdElt = rootElt.addElement("dvd");
				// Exclude certain fields from appearing in the xml output.
				ListItem rec = (ListItem) recs.get(i);
				// Each list item must hold a DVDRec; any other value makes the cast fail and the
				// export end in the RuntimeException below.
				DVDRec dvdRec = (DVDRec)rec.getValue();
				dvdRec.writeTo(dvdElt);
				Element elm = null;
				// element() returns the first child with that name, so each entry removes one
				// child; a name listed twice removes two.
				for (int j = 0; j < excludeFields.length; j++) {
					if ((elm = dvdElt.element(excludeFields[j])) != null) {
						dvdElt.remove(elm);
					}
				}
				xmlw.write(dvdElt);
			}
			// Flushing first moves the buffered dvd elements into the writer ahead of the closing
			// tag printed next.
			xmlw.flush();
			writer.println("</dvdlist>");
			xmlw.close();
			writer.close();
		} catch(Exception ex2) {
		  	log.error("Unable to create XML export", ex2);
		  	throw new RuntimeException("Unable to create XML export", ex2);
		} finally {
			// Also reached after the close on success; closing a PrintWriter again has no effect.
			if (writer != null) writer.close();
		}
	}
}
