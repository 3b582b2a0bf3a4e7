/*
 * Base for each regional store: it queries the XML product web service, parses replies with dom4j
 * and turns them into search-result ListItems or a filled DVDRec, while subclasses supply the
 * host, domain, associate tag, page URLs and HTML scraping. createForType picks the subclass from
 * a numeric type. searchItems and lookupDetails both build a request URL, fetch it and strip
 * default namespace declarations so the XPath expressions match plain element names. They then
 * hand elements to parseSearchResults or fillRecord, which share normalizeTitle, formatDate and
 * getNodeText. The two date formats are per-instance fields used by formatDate.
 */
package com.talrotix.amazon;

import com.talrotix.ListItem;
import com.talrotix.util.Logger;
import com.talrotix.util.TextFetcher;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringReader;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Node;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

/**
 * Support class calls the Amazon Web Service
 */
public abstract class StoreSite {

    private Logger log = Logger.getLogger(sClass==null ? sClass = loadClass( "com.talrotix.amazon.StoreSite") : sClass);
    /**
     * formatDate parses with the ISO pattern and prints with the long one, e.g. 2004-03-09 becomes
     * March 09, 2004; five M letters give the full month name in the default locale.
     */
    private SimpleDateFormat isoDateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private SimpleDateFormat displayDateFormat = new SimpleDateFormat("MMMMM dd, yyyy");


    abstract public String getServiceHost();
    abstract public String getAssociateTag();
    
    abstract public void updateDetails(String s, DVDRec rec) throws IOException;
 
    abstract public boolean parseDetailPage(String s, String s1, DVDRec rec) throws IOException;

    abstract public void parseCast(String html, DVDRec rec);

    abstract public String getProductUrl(String s);

    abstract public String getExtraInfoUrl(String s);

    abstract public String getCastCrewUrl(String s);
    
    abstract public String getDomain();

    /**
     * Factory method to create a store object. If provider type
     * does not match a known store type, this returns the amazon.com store.
     */
    public static StoreSite createForType( int type) {
    	// Types 1 to 4 map to the four other stores; any other value, such as 0 or 9, gives the US
    	// provider.
    	switch (type) {
	    	case 1: return new AmazonStore();
	    	case 2: return new AmazonDeSource();
	    	case 3: return new AmazonCaSource();
	    	case 4: return new AmazonFrSource();
	    	default: return new AmazonProvider();
    	}
    }


    /**
     * Returns an empty list for a blank title or a reply without TotalPages, and null when
     * fetching or parsing fails, so callers can tell failure from no hits.
     */
    public final ArrayList searchItems(String s) {
        ArrayList m = new ArrayList();
        String s1 = "";
        try {
            SAXReader saxreader = createReader();
            if (s == null || s.trim().length() == 0) return m;
            
            //first get the first page and the total number of pages...
	        StringBuffer url1 = new StringBuffer();
	        url1.append("http://").append( getServiceHost()).append("/onca/xml?Service=AWSECommerceService&AWSAccessKeyId=")
	        	.append( "YOUR_AWS_ACCESS_KEY_ID")
	        	.append("&Title=").append( URLEncoder.encode(s, "UTF-8"))
	        	.append("&ResponseGroup=Medium&SearchIndex=DVD&Operation=ItemSearch");
	        s1 = fetchPageUtf8( url1.toString());
	        // Without removing the xmlns attribute, elements sit in a default namespace and
	        // unprefixed XPath such as //TotalPages would find nothing.
	        s1 = s1.replaceAll("xmlns=\".*?\"", ""); 
	        Document doc = saxreader.read(new StringReader(s1));
	
	        Node node = doc.selectSingleNode( "//TotalPages");
	        if (node == null) { return m; }
	        String totalPages = node.getText();

            parseSearchResults( doc, m);
            
            int pages = Integer.parseInt(totalPages);
            // At most five pages are read in total; e.g. TotalPages 12 fetches pages 2 to 5 after
            // the first, each adding its items to the same list in order.
            if (pages > 5) { pages = 5; }
            //...and process the others
            for (int k = 2; k <= pages  && k <= 5; ++k) {
    	        StringBuffer url = new StringBuffer();
                url.append("http://")
                	.append( getServiceHost())
                	.append("/onca/xml?Service=AWSECommerceService&AWSAccessKeyId=")
                	.append( "YOUR_AWS_ACCESS_KEY_ID")
                	.append("&Title=").append( URLEncoder.encode(s, "UTF-8"))
                	.append("&SearchIndex=DVD&ResponseGroup=Medium&Operation=ItemSearch")
                	.append("&ItemPage=").append( k);
                s1 = fetchPageUtf8( url.toString());
                s1 = s1.replaceAll("xmlns=\".*?\"", "");
                doc = saxreader.read(new StringReader(s1));
                parseSearchResults( doc, m); 
            }
        }
        catch (IOException ioexception) {
            log.error("searching Amazon", ioexception);
            return null;
        }
        catch (DocumentException documentexception) {
            log.error("searching Amazon: page=\n" + s1, documentexception);
            return null;
        }
        return m;
    }


    /**
     * Performs an ItemLookup for one ASIN, fills rec from the first Items/Item element and returns
     * its DetailPageURL; returns null for an empty ASIN or when fetching or parsing fails.
     */
    public final String lookupDetails(String asin, DVDRec rec) {
        if (asin == null || asin.length() == 0) return null;
        String s1 = "";
        try {
	        StringBuffer url = new StringBuffer();
	        url.append("http://")
	        	.append( getServiceHost())
	        	.append("/onca/xml?Service=AWSECommerceService&AWSAccessKeyId=")
	        	.append( "YOUR_AWS_ACCESS_KEY_ID")
	        	.append("&Operation=ItemLookup&ItemId=")
	        	.append( asin)
	        	.append("&ResponseGroup=Medium&Condition=All&MerchantId=All");
	        // Unlike searchItems this uses fetchPage, leaving the charset choice to TextFetcher.
	        s1 = fetchPage( url.toString());
	        s1 = s1.replaceAll("xmlns=\".*?\"", "");
            org.dom4j.Element el = (org.dom4j.Element) createReader().read(new StringReader(s1))
                                          .selectSingleNode("//Items/Item");
	        fillRecord( el, rec);
	        String pageUrl = el.elementText("DetailPageURL");
	        return pageUrl;
        }
        catch (IOException ioexception) {
            log.error("retrieving product details from Amazon", ioexception);
            return null;
        }
        catch (DocumentException documentexception) {
            log.error("retrieving product details from Amazon: page=\n" + s1, documentexception);
            return null;
        }
    }

    /**
     * Fill in the fields of a DVDRec from the Amazon XML
     */
    public final void fillRecord( org.dom4j.Element root, DVDRec rec) {
        // Every field read here is overwritten; getNodeText turns a missing node into an empty
        // string, so absent data clears the previous value.
        rec.asin = root.elementText("ASIN");
        rec.title = getNodeText( root.selectSingleNode("./ItemAttributes/Title"));
        rec.title = normalizeTitle(rec.title);
        rec.smallImageUrl = getNodeText( root.selectSingleNode("./MediumImage/URL"));
        rec.largeImageUrl = getNodeText( root.selectSingleNode("./LargeImage/URL"));
        if (rec.largeImageUrl.length() == 0) {
            rec.largeImageUrl = rec.smallImageUrl;//no large cover? Just use the small one.
        }
        // Image file names are the URL tail from the ASIN on, e.g.
        // .../P/B000ABCD12.01.MZZZZZZZ.jpg gives B000ABCD12.01.MZZZZZZZ.jpg; when the ASIN is
        // absent or at index 0 the file field keeps its old value.
        int i = rec.smallImageUrl.indexOf( rec.asin);
        if (i > 0) {rec.smallImageFile = rec.smallImageUrl.substring(i);}
        i = rec.largeImageUrl.indexOf( rec.asin);
        if (i > 0) {rec.largeImageFile = rec.largeImageUrl.substring(i);}
        rec.rating = getNodeText( root.selectSingleNode("./ItemAttributes/AudienceRating"));
        // Keeps only the first word, e.g. "PG-13 (Parental Guidance Suggested)" becomes PG-13.
        if (rec.rating.indexOf(' ') > 0) {
            rec.rating = rec.rating.substring(0, rec.rating.indexOf(' ')).trim();
        }
        rec.dvdReleaseDate = getNodeText( root.selectSingleNode("./ItemAttributes/ReleaseDate"));
        rec.releaseDate = getNodeText( root.selectSingleNode("./ItemAttributes/TheatricalReleaseDate"));
        rec.studio = getNodeText( root.selectSingleNode("./ItemAttributes/Studio"));
        rec.director = getNodeText( root.selectSingleNode("./ItemAttributes/Director"));
        rec.region = getNodeText( root.selectSingleNode("./ItemAttributes/RegionCode"));
        rec.cost = getNodeText( root.selectSingleNode("./ItemAttributes/ListPrice/FormattedPrice"));
        rec.aspect = getNodeText( root.selectSingleNode("./ItemAttributes/AspectRatio"));
        rec.discs = getNodeText( root.selectSingleNode("./ItemAttributes/NumberOfItems"));
        String binding = getNodeText( root.selectSingleNode("./ItemAttributes/Binding"));
        // Binding decides the media type, with title markers as a fallback for HD DVD and Blu-ray;
        // any other binding leaves the media type unchanged.
        if (binding.equals("DVD")) { 
        	rec.setMediaType( "DVD");
        } else if (binding.equals("HD DVD") || rec.title.indexOf("[HD DVD]")!=-1) { 
        	rec.setMediaType( "HD-DVD");
        } else if (binding.equalsIgnoreCase("Blu-ray") || rec.title.indexOf("[Blu-ray]")!=-1) { 
        	rec.setMediaType( "Blu-ray");
        }
        // The predicate matches when any Format child of ItemAttributes equals Widescreen; the
        // flag is set but never cleared.
        if (root.selectSingleNode("./ItemAttributes[Format='Widescreen']") != null) {
            rec.anamorphic = "1";
        }
        rec.dvdReleaseDate = formatDate( rec.dvdReleaseDate);
        rec.releaseDate = formatDate( rec.releaseDate);
        rec.runtime = getNodeText( root.selectSingleNode("./ItemAttributes/RunningTime"));        
    }

   /**
    * Strips one trailing " (Widescreen)" and then one " (Fullscreen)" (13 characters each), then
    * moves a leading article to the end: "The Matrix (Widescreen)" becomes "Matrix, The".
    */
   private static String normalizeTitle( String s) {
        if (s.endsWith(" (Widescreen)")) {
        	s = s.substring(0, s.length() - 13);
        }
        if (s.endsWith(" (Fullscreen)")) {
        	s = s.substring(0, s.length() - 13);
        }
        if(s.length()>0) {
            if(s.startsWith("The ")) {
            	s = (new StringBuffer()).append(s.substring(4)).append(", The").toString();
            } else if(s.startsWith("A ")) {
            	s = (new StringBuffer()).append(s.substring(2)).append(", A").toString();
            } else if(s.startsWith("An ")) {
            	s = (new StringBuffer()).append(s.substring(3)).append(", An").toString();
            }
        }
        return s;
    }
    /**
     * Null or empty gives an empty string; text that does not parse as yyyy-MM-dd is returned
     * unchanged, so a value already in display form passes through a second call as is.
     */
    private String formatDate(String s) {
        if (s != null && s.length() != 0) {
            try {
                java.util.Date date = isoDateFormat.parse(s);
                return displayDateFormat.format(date);
            }
            catch (Exception exception) {
                return s;
            }
        } else {
            return "";
        }
    }

    /** The URL for the main product page for the store */
    public final String getProductPageUrl(String asin) {
        // The ASIN and the associate tag are appended as two path segments after
        // /exec/obidos/ASIN/ on the www host of the store domain.
        StringBuffer buf = new StringBuffer();
        buf.append("http://www.").append(getDomain()).append("/exec/obidos/ASIN/").append(asin)
        		.append("/").append( getAssociateTag());
        return buf.toString();
    }

    /** The URL for the Amazon sellers page for the store */
    public final String getSellerUrl(String asin) {
        // Uses the s1 host of the store domain; no associate tag is added.
        StringBuffer buf = new StringBuffer();
        buf.append("http://s1.").append(getDomain()).append("/exec/varzea/sdp/sai-condition/")
        		.append(asin).append("/ref=dpr_sdp_sell");
        return buf.toString();
    }

    /**
     * Turns off external general and parameter entities and external DTD loading, so parsing a
     * reply reads only the reply text; a parser that rejects a feature raises DocumentException,
     * which callers treat as a failed request.
     */
    private static SAXReader createReader() throws DocumentException {
        SAXReader reader = new SAXReader();
        try {
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        } catch (SAXException e) {
            throw new DocumentException(e.getMessage(), e);
        }
        return reader;
    }

    /**
     * Assumes the node is an element; returns its trimmed text, or an empty string for null.
     */
    private static String getNodeText(Node node) {
        if (node == null) return "";
        org.dom4j.Element el = (org.dom4j.Element) node;
        return el.getTextTrim();
    }

    
    /**
     * Each Item becomes a ListItem labelled with the normalized title and backed by a map of
     * string fields; mediaType is left out when the binding is not DVD, HD DVD or Blu-ray. Always
     * returns true.
     */
    private boolean parseSearchResults( Document doc, ArrayList m) throws DocumentException {

        List itemList = doc.selectNodes("//Item");
        //collect the results into descriptive collections of metadata
        for(int i=0; i < itemList.size(); i++)
        {
        	org.dom4j.Element el = (org.dom4j.Element) itemList.get(i);
            String url = el.elementText("DetailPageURL");
            String title = el.selectSingleNode("./ItemAttributes/Title").getText();
            title = normalizeTitle(title);
            String asin = el.elementText("ASIN");
            String relDate = getNodeText( el.selectSingleNode("./ItemAttributes/ReleaseDate"));
            relDate = formatDate( relDate);
            String thRelDate = getNodeText( el.selectSingleNode("./ItemAttributes/TheatricalReleaseDate"));
            thRelDate = formatDate( thRelDate);
            String imgUrlSmall = getNodeText( el.selectSingleNode("./SmallImage/URL"));
            String imgUrlMedium = getNodeText( el.selectSingleNode("./MediumImage/URL"));
            String imgUrlLarge = getNodeText( el.selectSingleNode("./LargeImage/URL"));
            String binding = getNodeText( el.selectSingleNode("./ItemAttributes/Binding"));
            Map record = new HashMap();
            record.put("title", title);
            record.put("asin", asin);
            record.put("url", url);
            // releaseDate holds the theatrical date and dvdReleaseDate the item ReleaseDate;
            // formatDate leaves the already formatted values unchanged.
            record.put("releaseDate", formatDate(thRelDate));
            record.put("dvdReleaseDate", formatDate(relDate));
            record.put("imgUrlSmall", imgUrlSmall);
            record.put("imgUrlMedium", imgUrlMedium);
            record.put("imgUrlLarge", imgUrlLarge);
            // List price, lowest new offer and lowest used offer; each is an empty string when the
            // node is absent.
            record.put( "ListPrice", getNodeText( el.selectSingleNode("./ItemAttributes/ListPrice/FormattedPrice")));
            record.put( "OurPrice", getNodeText( el.selectSingleNode("./OfferSummary/LowestNewPrice/FormattedPrice")));
            record.put( "UsedPrice", getNodeText( el.selectSingleNode("./OfferSummary/LowestUsedPrice/FormattedPrice")));
            if (binding.equals("DVD")) {
            	record.put("mediaType", "DVD");
            } else if (binding.equals("HD DVD")) { 
            	record.put("mediaType", "HD-DVD");
            } else if (binding.equalsIgnoreCase("Blu-ray")) { 
            	record.put("mediaType", "Blu-ray");
            }
            m.add(new ListItem( title, record));
        }
        return true;
    }

    /**
     * Forces UTF-8 decoding, and no reply is an IOException; fetchPage leaves the charset to
     * TextFetcher and gives null for no reply.
     */
    public static String fetchPageUtf8( String url) throws IOException {
        String text = new TextFetcher( new URL( url), "UTF-8", null).getText();
        if (text == null) throw new IOException("no reply from " + url);
        return text;
    }
    
    /**
     * Returns whatever TextFetcher yields, null included, with no charset forced.
     */
    public static String fetchPage( String url) throws IOException {
        TextFetcher wfr = new TextFetcher( new URL( url));
        return wfr.getText();
    }

    protected final String matchGroup( String html, String s) {
    	return matchGroup( html, s, 0);
    }
    /**
     * Returns group 1 of the first match, or an empty string when nothing matches or the pattern
     * has no group; the pattern is compiled on every call.
     */
    protected static String matchGroup( String html, String s, int flags) {
        Pattern pattern = Pattern.compile(s, flags);
        Matcher matcher = pattern.matcher(html);
        if (matcher.find() && matcher.groupCount() > 0) {
        	return matcher.group(1);
        }
        return "";
    }


    /* creates a temporary HTML page containing a form. The form is set to auto-submit
     * itself. */
    public final String buildBuyPage( String asinList[]) {
        // Writes an auto-submitting POST form to a temp file and returns its file URL, or an empty
        // string on any exception; asinList[0] goes into the form action, and each non-empty ASIN
        // adds a hidden field with quantity 1.
        StringBuffer sb = new StringBuffer();
        if (sb.length() == 0) {
            sb.append("<html><body>");
            sb.append((new StringBuffer()).append("<form name=\"buy\" method=\"POST\" action=\"http://www.").append(getDomain())
            		.append("/exec/obidos/dt/assoc/handle-buy-box=")
            		.append(asinList[0]).append("\">").toString());
            for (int count = 0; count < asinList.length; ++count)
                if (asinList[count] != null && asinList[count].length() != 0) {
                    sb.append(new StringBuffer().append("<input type=\"hidden\" name=\"asin." + asinList[count] + "\" value=\"1\">").toString());
                }
            // The associate tag is sent under both tag-value and tag_value.
            sb.append(new StringBuffer().append("<input type=\"hidden\" name=\"tag-value\" value=\"").append(getAssociateTag()).append("\">").toString());
            sb.append(new StringBuffer().append("<input type=\"hidden\" name=\"tag_value\" value=\"").append(getAssociateTag()).append("\">").toString());
            sb.append("<input type=\"hidden\" name=\"dev-tag-value\" value=\"YOUR_DEV_TAG\">");
            sb.append("<input type=\"hidden\" name=\"submit.add-to-cart\" value=\"Buy From Amazon\">");
            sb.append("</form>");
            sb.append("<script language=\"javascript\">");
            sb.append("document.buy.submit();");
            sb.append("</script>");
            sb.append("</body></html>");
        }
        try {
            File tmpFile = File.createTempFile("talrotix", ".html");
            // The file stays on disk until the JVM exits; closing in finally releases the writer
            // even when write fails.
            tmpFile.deleteOnExit();
            FileWriter fw = new FileWriter(tmpFile);
            try {
                fw.write(sb.toString());
            } finally {
                fw.close();
            }
            return tmpFile.toURL().toString();
        }
        catch (Exception exception) {
            log.error("Amazon buy page", exception);
            return "";
        }
    }	
	/**
	 * Caches the Class object for the logger field; loadClass rethrows ClassNotFoundException as
	 * NoClassDefFoundError.
	 */
	static Class sClass;
	static Class loadClass(String paramString) {
	  try {
	   return java.lang.Class.forName(paramString);
	  } catch (ClassNotFoundException localClassNotFoundException) {
	   throw new NoClassDefFoundError(localClassNotFoundException.getMessage());
	  }
	}
}
