/*
 * Base for DVD lookups against the Amazon XML web service, with shared text-scraping helpers for
 * subclasses that read HTML pages. Subclasses supply the host, search mode, extra query parameters
 * and associate tag, plus the page-specific acceptance, filling and cast logic. search builds
 * keyword queries from those values, parses each XML reply and turns every Details element into a
 * SearchResult; fetchAsinXml and fillFromXml do the same for one ASIN and copy its fields into a
 * DvdItem. Static fetch helpers read URLs as text or bytes, and matchGroup, between, splitOn and
 * the StringBuffer helpers do the pattern and index work.
 */
package com.talrotix.amazon;

import com.talrotix.SearchResult;
import com.talrotix.util.AppLogger;
import com.talrotix.util.BinaryFetcher;
import com.talrotix.util.TextFetcher;
import com.talrotix.util.XmlService;

import java.io.IOException;
import java.io.StringReader;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jregex.Matcher;
import jregex.Pattern;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

public abstract class AmazonXmlSource
{
    /**
     * The logger class is resolved once by name and cached in the static loggerClass; if that
     * class cannot be found, loadClass throws NoClassDefFoundError during construction.
     */
    private AppLogger log = AppLogger.forClass( AmazonXmlSource.loggerClass == null ? ( AmazonXmlSource.loggerClass = AmazonXmlSource.loadClass( "com.talrotix.amazon.h" ) ) : AmazonXmlSource.loggerClass );
    
    static Class loggerClass;
    
    public AmazonXmlSource()
    {
    }
    

    /**
     * These hooks supply the store-specific parts; search and fetchAsinXml build their query URLs
     * from host(), extraParams() and searchMode().
     */
    public abstract void fillPage( String s, String s1, DvdItem dvditem )
        throws IOException;
    
    public abstract boolean acceptPage( String page, String url, DvdItem dvditem )
        throws IOException;     
 
    public abstract void fillCast(String page, String url, DvdItem dvditem);
    
    public abstract String techInfoUrl(String s);
    
    public abstract String contentsUrl(String s);    

    public abstract String domain();
    
    public abstract String searchMode();
    
    public abstract String extraParams();
    
    public abstract String host();
    
    public abstract String associateTag();
    

    // Reader that does not resolve external entities or load external DTDs
    private static SAXReader createSafeReader()
    {
        SAXReader saxreader = new SAXReader();
        try
        {
            saxreader.setFeature( "http://xml.org/sax/features/external-general-entities", false );
            saxreader.setFeature( "http://xml.org/sax/features/external-parameter-entities", false );
            saxreader.setFeature( "http://apache.org/xml/features/nonvalidating/load-external-dtd", false );
        }
        catch( SAXException saxexception )
        {
            // parser does not support these features; keep its defaults
        }
        return saxreader;
    }

    /**
     * Returns an empty list for a null or blank keyword, or when the first reply has no TotalPages
     * node; it returns null after an I/O or XML parse error, so callers must check for both cases.
     */
    public ArrayList search( String s )
    {
        ArrayList arraylist = new ArrayList();
        String page = "";
        try
        {
            SAXReader saxreader = createSafeReader();
            if( s == null || s.trim().length() == 0 )
                return arraylist;
            // extraParams() is appended as is, right after the encoded keyword and before the mode
            // parameter.
            String s2 = "http://" + host() + "/onca/xml3?t=webservices-20&dev-t=" + "YOUR_DEV_TOKEN" + "&KeywordSearch=" + URLEncoder.encode( s, "UTF-8" ) + extraParams() + "&mode=" + searchMode() + "&type=lite&page=1" + "&f=xml";
            page = fetchUrlUtf8( s2 );
            Document document = saxreader.read( new StringReader( page ) );
            Node node = document.selectSingleNode( "//TotalPages" );
            if( node == null )
                return arraylist;
            String s3 = node.getText();
                  // Page 1 results are added before the page count is parsed, so a non-numeric
                  // TotalPages throws NumberFormatException, which is not caught here.
                  addProducts( document, arraylist );
                // At most four pages are read in total: e.g. TotalPages 7 fetches pages 2, 3 and 4
                // after page 1, while TotalPages 1 fetches nothing more.
                int total = Integer.parseInt( s3 );
                if( total > 4 )
                    total = 4;
                for( int i = 2; i <= 4 && i <= total; i++ )
                {
                    s2 = "http://" + host() + "/onca/xml3?t=webservices-20&dev-t=" + "YOUR_DEV_TOKEN" + "&KeywordSearch=" + URLEncoder.encode( s, "UTF-8" ) + extraParams() + "&mode=" + searchMode() + "&type=lite&page=" + i + "&f=xml";
                    page = fetchUrlUtf8( s2 );
                    Document document1 = saxreader.read( new StringReader( page ) );
                    addProducts( document1, arraylist );
                }

            return arraylist;
        }
        catch( IOException ioexception )
        {
            log.errorWithThrowable( "searching Amazon", ioexception );
        }
        catch( DocumentException documentexception )
        {
            // page holds the last reply fetched, so the log shows the text that failed to parse.
            log.errorWithThrowable( "searching Amazon: page=\n" + page, documentexception );
        }
        return null;
    }
 
    private boolean addProducts( Document document, ArrayList arraylist )
        throws DocumentException
    {
        // Each Details element becomes one SearchResult keyed by its title. Missing ReleaseDate
        // and price children become empty strings, while missing image elements are stored as
        // null; the method always returns true.
        List list = document.selectNodes( "/ProductInfo/Details" );
        for( int j = 0; j < list.size(); j++ )
        {
            Element element = (Element)list.get( j );
            String url = element.attribute( "url" ).getText();
            log.debug( "url=" + url );
            String title = element.elementText( "ProductName" );
            log.debug( "title=" + title );
            String asin = element.elementText( "Asin" );
            log.debug( "asin=" + asin );
            String releaseDate = element.elementText( "ReleaseDate" );
            if( releaseDate == null )
                releaseDate = "";
            log.debug( (new StringBuffer()).append( "ReleaseDate=" ).append( releaseDate ).toString() );
            String imageurl = element.elementText( "ImageUrlSmall" );
            String imageurl2 = element.elementText( "ImageUrlMedium" );
            String imageurl3 = element.elementText( "ImageUrlLarge" );
            log.debug( "imageurl=" + imageurl );
            Map map = new HashMap();
            map.put( "title", title );
            map.put( "asin", asin );
            map.put( "url", url );
            map.put( "releaseDate", releaseDate );
            map.put( "imgUrlSmall", imageurl );
            map.put( "imgUrlMedium", imageurl2 );
            map.put( "imgUrlLarge", imageurl3);
            map.put( "ListPrice", childText( element, "ListPrice" ) );
            map.put( "OurPrice", childText( element, "OurPrice" ) );
            map.put( "UsedPrice", childText( element, "UsedPrice" ) );
            arraylist.add( new SearchResult( title, map ) );
        }
        return true;
    }


    /**
     * The ASIN goes into the query as given, without URL encoding.
     */
    public String fetchAsinXml( String s)
        throws IOException
    {
        String xmlUrl = "http://" + host() + "/onca/xml3?t=webservices-20&dev-t=" + "YOUR_DEV_TOKEN" + "&AsinSearch=" + s + extraParams() + "&mode=" + searchMode() + "&type=lite&page=1" + "&f=xml";
        return fetchUrlUtf8( xmlUrl );
    }

    /**
     * Only the first Details element is used, and false means the reply held none; a reply that is
     * not well-formed XML throws DocumentException.
     */
    public boolean fillFromXml( String s, DvdItem dvditem)
        throws IOException, DocumentException
    {
        SAXReader saxreader = createSafeReader();
        Document document = saxreader.read( new StringReader( s ) );
        List list = document.selectNodes( "/ProductInfo/Details" );
        if( list.size() > 0 )
        {
            Element element = (Element)list.get( 0 );
            dvditem.title = element.elementText( "ProductName" );
                    // Removes the 13-character " (Widescreen)" suffix before moving a leading
                    // article, e.g. "The Matrix (Widescreen)" becomes "Matrix, The".
                    if (dvditem.title.endsWith(" (Widescreen)")){
            	        dvditem.title = dvditem.title.substring(0, dvditem.title.length() - 13);
                    }
                    if( dvditem.title.length() > 0 )
                    {
                        if( dvditem.title.startsWith( "The " ) )
                            dvditem.title = (new StringBuffer()).append( dvditem.title.substring( 4 ) ).append( ", The" ).toString();
                        else if( dvditem.title.startsWith( "A " ) )
                            dvditem.title = (new StringBuffer()).append( dvditem.title.substring( 2 ) ).append( ", A" ).toString();
                        else if( dvditem.title.startsWith( "An " ) )
                            dvditem.title = (new StringBuffer()).append( dvditem.title.substring( 3 ) ).append( ", An" ).toString();
                    }            
            log.debug( "title=" + dvditem.title );
            dvditem.imgUrlLarge = element.elementText( "ImageUrlLarge" );
            // The small image URL is taken from the medium image element; imgSmall and imgLarge
            // keep only the file name after the last slash.
            dvditem.imgUrlSmall = element.elementText( "ImageUrlMedium" );
            if( dvditem.imgUrlSmall != null )
            {
                int k = dvditem.imgUrlSmall.lastIndexOf( '/' );
                if( k > 0 )
                    dvditem.imgSmall = dvditem.imgUrlSmall.substring( k + 1 );
            }
            if( dvditem.imgUrlLarge != null )
            {
                int l = dvditem.imgUrlLarge.lastIndexOf( '/' );
                if( l > 0 )
                    dvditem.imgLarge = dvditem.imgUrlLarge.substring( l + 1 );
            }
            dvditem.setListPrice( element.elementText( "ListPrice" ) );
            return true;
        }
        else
        {
            return false;
        }
    }

        
    public String extractAwards(String s)
    {
		// Takes the first table after the "Awards for" heading; an empty match returns an empty
		// string, and otherwise the table is rewrapped as a small HTML document.
		String as = matchGroup( s, "<h1>Awards for <br><strong class=\"title\">.*table cellspacing(.*?)</table>", 5 );
		
		if(as == null || as.length() == 0) return "";
        if(as != null)
         as = (new StringBuffer()).append("<html><body><table cellspacing").append(as).append("</table></body></html>").toString();
     	StringBuffer stringbuffer = new StringBuffer(as);
     		// Strips links but keeps their text: each pass deletes from "<a href" through the next
     		// '>' and then the next "</a>", e.g. "<a href=\"x\">Oscar</a>" becomes "Oscar". The
     		// loop ends when no "<a href" or no closing "</a>" remains, and numeric character
     		// entities are decoded at the end.
     		do
     		{
     			int i = stringbuffer.indexOf("<a href");
     			if(i == -1)
     				break;
     			int k = stringbuffer.indexOf(">", i);
     			stringbuffer.delete(i, k + 1);
     			int l = stringbuffer.indexOf("</a>", i);
     			if(l == -1)
     				break;
     			stringbuffer.delete(l, l + 4);
     		} while(true);
     	return XmlService.decodeNumericEntities(stringbuffer.toString());
    }   
    

    /**
     * Reads the URL as text decoded with UTF-8; fetchUrl below passes no charset to TextFetcher,
     * and fetchBytes returns the raw body.
     */
    public static String fetchUrlUtf8(String url)
        throws IOException
    {
        TextFetcher fetcher = new TextFetcher(new URL(url), "UTF-8", null);
        return fetcher.awaitText();
    }
    
    public static String fetchUrl(String url)
        throws IOException
    {
        TextFetcher fetcher = new TextFetcher(new URL(url));
        return fetcher.awaitText();
    }
    
    public static byte[] fetchBytes(String url)
        throws IOException
    {
        BinaryFetcher fetcher = new BinaryFetcher(new URL(url));
        return fetcher.getData();
    }
    
    /**
     * Returns the child's text, or an empty string when the child is absent, which keeps the price
     * map values non-null.
     */
    public String childText( Element element, String s )
    {
        Element element1 = element.element( s );
        if( element1 == null )
            return "";
        else
            return element1.getText();
    }
  
    protected String matchGroup(String s, String s1)
    {
        return matchGroup(s, s1, 0);
    }    
    
    /**
     * Compiles the pattern with the given jregex flags on every call and returns capture group 1
     * of the first match. It returns "" when nothing matches or groupCount() is not above 1; the
     * two-argument form passes flags 0.
     */
    protected String matchGroup(String s, String s1, int i)
    {
        Matcher matcher = (new Pattern(s1, i)).matcher(s);
        if(matcher.find() && matcher.groupCount() > 1)
            return matcher.group(1);
        else
            return "";
    }    
    
    /**
     * Returns the text between the first start marker and the next end marker, or "" when either
     * is missing or s is null. The end search starts one character past the start marker's end, so
     * an end marker directly after it is skipped: between("[]x]", "[", "]") returns "]x".
     */
    protected String between(String s, String s1, String s2)
    {
        if(s == null)
            return "";
        int i = s.indexOf(s1);
        if(i == -1)
            return "";
        int j = i + s1.length();
        int k = s.indexOf(s2, j + 1);
        if(k == -1)
            return "";
        else
            return s.substring(j, k);
    }

    /**
     * Replaces each occurrence of s in place, and s must be non-empty because its first character
     * is read. After a deletion, j steps back so the character moved into position j is checked
     * again; after a replacement, scanning continues at j + 1, inside the inserted text.
     */
    protected static void replaceAllOccurrences(StringBuffer stringbuffer, String s, String s1)
    {
        int i = s.length();
        char c = s.charAt(0);
        for(int j = 0; j <= stringbuffer.length() - i; j++)
            if(stringbuffer.charAt(j) == c && stringbuffer.substring(j, j + i).equals(s))
                if(s1.length() == 0)
                {
                    stringbuffer.delete(j, j + i);
                    j--;
                }
                else
                    stringbuffer.replace(j, j + i, s1);
    }    
    
    protected static int indexOfText(StringBuffer stringbuffer, String s)
    {
        return indexOfText(stringbuffer, s, 0);
    }    
    
    /**
     * Searches for s from index i, comparing the first character before the substring; returns -1
     * when absent, and s must be non-empty.
     */
    protected static int indexOfText(StringBuffer stringbuffer, String s, int i)
    {
        int j = s.length();
        char c = s.charAt(0);
        for(int k = i; k <= stringbuffer.length() - j; k++)
            if(stringbuffer.charAt(k) == c && stringbuffer.substring(k, k + j).equals(s))
                return k;
        return -1;
    }    
    
    /**
     * Splits on every occurrence of s1 and keeps empty pieces: splitOn("a<BR><BR>b", "<BR>") gives
     * "a", "" and "b", and text without s1 comes back as one element.
     */
    public static String[] splitOn(String s, String s1)
    {
        // i starts at minus the separator length, so the first step of the loop lands on index 0.
        int i = -s1.length();
        int j = -1;
        ArrayList arraylist = new ArrayList();
        for(; i != -1; i = j)
        {
            i += s1.length();
            j = s.indexOf(s1, i);
            if(j == -1)
            {
                arraylist.add(s.substring(i));
                break;
            }
            arraylist.add(s.substring(i, j));
        }

        if(i == -1 && j == -1)
            arraylist.add(s);
        return (String[])arraylist.toArray(new String[arraylist.size()]);
    }    


    /**
     * Resolves a class by name and turns ClassNotFoundException into NoClassDefFoundError for use
     * in the logger field initializer.
     */
    static Class loadClass(String s)
    {
        try
        {
            return Class.forName(s);
        }
        catch(ClassNotFoundException classnotfoundexception)
        {
            throw new NoClassDefFoundError(classnotfoundexception.getMessage());
        }
    }    
    
}
