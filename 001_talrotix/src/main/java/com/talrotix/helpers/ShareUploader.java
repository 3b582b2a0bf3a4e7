package com.talrotix.helpers;

import com.talrotix.data.DVDDataAgent;
import com.talrotix.util.AppLogger;
import com.talrotix.util.HttpFactory;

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

/**
 * This thread is responsible for uploading your DVD data to the
 * sharing website when the next share date has passed.
 */
public class ShareUploader extends Thread {
	private AppLogger logger = AppLogger.forClass(ShareUploader.class);
	
	private DVDDataAgent dataAgent;
	
	public ShareUploader(DVDDataAgent dataAgent) {
		this.dataAgent = dataAgent;
		start();
	}
	
	public void run() {
		// run at minimum priority
		setPriority(Thread.MIN_PRIORITY);

		try {
			sleep(10000);	// wait ten seconds
		} catch (InterruptedException e) { }

		if ( AppConfig.getNextShareDate() == null ) return;
		Calendar cal = Calendar.getInstance();
        cal.setTime(AppConfig.getNextShareDate());
        Date today = new Date();
        
        if (cal.getTime().before(today)) {
        	try {
        		uploadShare();
        		cal.setTime(today);
        		cal.add(Calendar.DAY_OF_YEAR, 15);
        		AppConfig.setNextShareDate(cal.getTime());
        		AppConfig.save();
			} catch (Exception e) {
				logger.errorWithThrowable("uploading shared data", e);
			}
        }
	}
	
	/**
     * Send the given xml file to the website, representing your current DVD data
     */
    private void uploadShare() throws MalformedURLException,IOException,ProtocolException {
        // create the xml data for the currently loaded dvds
        Document document = dataAgent.getDataDocument();
        OutputFormat format = OutputFormat.createPrettyPrint();
        format.setEncoding( "UTF-8" );
        StringWriter sw = new StringWriter();
        XMLWriter output = new XMLWriter( sw, format );
    	output.write( document );
    	String innerHTML = sw.toString();
    	
    	// skip the upload if the data is shorter than 1000 chars
    	if (innerHTML.length() < 1000) return;
    	
    	HttpClient client = HttpFactory.createClient();
    	PostMethod post = HttpFactory.createPostMethod("http://www.share-upload.example/share_upload.php");
    	if (AppConfig.getShareId().length() > 0)
    		post.addParameter("id", AppConfig.getShareId());
    	post.addParameter("xml", innerHTML);
    	
    	try {
    		client.executeMethod(post);
		} catch (Exception e) {
			// socket time out, some i/o error ..just drop out
			logger.warn("Timeout or I/O error sharing titles: " + e.toString());
			return;
		}
    	logger.debug("post request returned status " + post.getStatusText());

		String serverResponse = post.getResponseBodyAsString();
		post.releaseConnection();

        document = null;
		try {
			SAXReader reader = new SAXReader();
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			document = reader.read(new StringReader(serverResponse));
			if (document == null) {
				logger.error("No document returned from share upload" );
	        	return;
			}
		} catch (DocumentException e1) {
			logger.errorWithThrowable("Parsing shared upload xml", e1);
			return;
		} catch (SAXException e1) {
			logger.errorWithThrowable("Parsing shared upload xml", e1);
			return;
		}

		// the response carries the session id, so its content is not logged
		logger.info("shared upload returned a response");
		
        Element node = (Element)document.selectSingleNode("/root/ack");
        if (node == null) {
        	logger.error("ack missing from share return" );
        } else {
        	AppConfig.setShareId( node.attribute("sessionid").getText() );
        }
	}
}
