/*
 * Scrapes DVD search results and product details from amazon.ca storefront HTML, using pattern
 * matches and index searches over the raw page text. search turns a keyword into SearchResult
 * entries whose maps carry the title, ASIN, small image URL and prices. fetchAsinXml fetches a
 * product page by ASIN, and fillFromXml copies the title, director, rating, genres and image URLs
 * from that page into a DvdItem. fillCast fills the cast from a separate page, and the accessor
 * methods return fixed domain, search mode, host, parameter and tag values for this store.
 */
package com.talrotix.amazon;

import com.talrotix.SearchResult;
import com.talrotix.util.AppLogger;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import jregex.MatchIterator;
import jregex.MatchResult;
import jregex.Matcher;
import jregex.Pattern;

public class AmazonCaSource extends UsAmazonSource
{
    private final String associateTagField = "YOUR_ASSOCIATE_TAG";
    
    private final String domainField = "amazon.ca";
    
    private final String asinParams = "";
    
    private final String hostField = "";
    
    private final String modeField = "dvd-ca";
	
    /**
     * The logger class is resolved once by name and cached in the static loggerClass2; if that
     * class cannot be found, loadClass throws NoClassDefFoundError during construction.
     */
    private AppLogger log = AppLogger.forClass( AmazonCaSource.loggerClass2 == null ? ( AmazonCaSource.loggerClass2 = AmazonCaSource.loadClass( "com.talrotix.amazon.i" ) ) : AmazonCaSource.loggerClass2 );
	
    static Class loggerClass2;
	
    public AmazonCaSource()
    {
    }

	/**
	 * Despite the method's name, this returns the HTML product page for the ASIN, which
	 * fillFromXml then scrapes with patterns.
	 */
	public String fetchAsinXml(String asin) throws IOException
	{
        String url = "http://www.amazon.ca/exec/obidos/ASIN/" + asin + "/";
        return fetchUrl( url );
	}	

	public boolean fillFromXml(String s, DvdItem dvditem) throws IOException
	{
		// s1 keeps the title exactly as it appears on the page, because it is reused below to
		// locate the cover image; the reordered title would not match there.
		String s1 = matchGroup( s, "<b class=\"sans\">(.*)</b>" );
		dvditem.title = s1;
        if( dvditem.title.length() > 0 )
        {
            // Moves a leading article to the end for sorting, e.g. "The Matrix" becomes "Matrix,
            // The"; only the first matching article is moved.
            if( dvditem.title.startsWith( "The " ) )
                dvditem.title = (new StringBuffer()).append( dvditem.title.substring( 4 ) ).append( ", The" ).toString();
            else if( dvditem.title.startsWith( "A " ) )
                dvditem.title = (new StringBuffer()).append( dvditem.title.substring( 2 ) ).append( ", A" ).toString();
            else if( dvditem.title.startsWith( "An " ) )
                dvditem.title = (new StringBuffer()).append( dvditem.title.substring( 3 ) ).append( ", An" ).toString();
        }		
		dvditem.director = matchGroup( s, "Director:.*<a.*>(.*)</a>", 1 );
		dvditem.ageRating = matchGroup( s, "<b>Rated:</b>.* alt=\"(.*)\".*>", 1 );
		// The rating is cut at its first space, e.g. "PG-13 something" becomes "PG-13"; when no
		// rating is found it becomes "NR".
		if( dvditem.ageRating.length() > 0 )
		{
		    int indexOfFirstSpace = dvditem.ageRating.indexOf( ' ' );
		    if(indexOfFirstSpace > 0)
		        dvditem.ageRating = dvditem.ageRating.substring( 0, indexOfFirstSpace );
		}
		else
		{
		    dvditem.ageRating = "NR";
		}
		// Genre links are read between "Browse for " and "Browse Genres"; if either marker is
		// missing, the loop stops at once and both genres stay empty.
		int genreFinderStartIndex = s.indexOf("Browse for ");
		int genreFinderEndIndex = s.indexOf("Browse Genres");
		int genreIndex = 0;
		String genres[] = new String[2];
		genres[0] = "";
		genres[1] = "";
		for(
		    int genreCounter = 0; 
		    genreCounter < 2 && genreFinderStartIndex > 0 && genreFinderStartIndex > 0; 
		    genreCounter++)
		{
		    // Each pass finds the next "Genres</a>", skips its 10 characters, starts two
		    // characters past the next '>' and reads up to the following '<'; at most two genres
		    // are taken.
		    genreFinderStartIndex = s.indexOf("Genres</a>", genreFinderStartIndex);
		    if(genreFinderStartIndex <= 0 || genreFinderStartIndex >= genreFinderEndIndex)
		        break;
		    genreFinderStartIndex += 10;
		    genreIndex = s.indexOf('>', genreFinderStartIndex);
		    genreIndex += 2;
		    // When indexOf returns -1, genreIndex becomes 1, so this check catches a missing '>'.
		    if(genreIndex <= 2)
		        break;
		    int genreEndIndex = s.indexOf('<', genreIndex);
		    if(genreEndIndex <= 0)
		        break;
		    genres[genreCounter] = s.substring(genreIndex, genreEndIndex);
		    genreFinderStartIndex = genreEndIndex;
		}
	    dvditem.genre = genres[0];
	    dvditem.subgenre = genres[1];
        // A repeated genre is not also kept as the subgenre.
        if(dvditem.subgenre.equals(dvditem.genre))
           dvditem.subgenre = "";
		int startIndex = s.indexOf( (new StringBuffer()).append( "class=\"sans\">" ).append( s1 ).append( "</b>" ).toString() );
		if ( startIndex > 0 )
		{
			int startHttpIndex = s.indexOf( "http://", startIndex );
			int endIndex = s.indexOf( "\"", startHttpIndex );
			dvditem.imgUrlLarge = s.substring( startHttpIndex, endIndex );
			startIndex = endIndex;
		}
		int startHttpIndex = s.indexOf( "http://", startIndex );
		if( startHttpIndex > 0 )
		{
			startIndex = startHttpIndex;
			int endIndex = s.indexOf( "\"", startIndex );
			dvditem.imgUrlSmall = s.substring( startIndex, endIndex );
		}
        // imgSmall and imgLarge keep only the file name after the last slash, e.g.
        // ".../images/P/abc.jpg" gives "abc.jpg".
        if(dvditem.imgUrlSmall != null)
        {
            int lastSlashIndex = dvditem.imgUrlSmall.lastIndexOf('/');
            if(lastSlashIndex > 0)
                dvditem.imgSmall = dvditem.imgUrlSmall.substring(lastSlashIndex + 1);
        }
        if(dvditem.imgUrlLarge != null)
        {
            int lastSlashIndex = dvditem.imgUrlLarge.lastIndexOf('/');
            if(lastSlashIndex > 0)
                dvditem.imgLarge = dvditem.imgUrlLarge.substring(lastSlashIndex + 1);
        }
		log.debug( (new StringBuffer()).append( "Title:    [" ).append( dvditem.title ).append( "]" ).toString() );
		log.debug( (new StringBuffer()).append( "Director: [" ).append( dvditem.director ).append( "]" ).toString() );
		log.debug( (new StringBuffer()).append( "Rating:   [" ).append( dvditem.ageRating ).append( "]" ).toString() );
		log.debug( (new StringBuffer()).append( "IMDB:     [" ).append( dvditem.imdbId ).append( "]" ).toString() );
		log.debug( (new StringBuffer()).append( "Genre:    [" ).append( dvditem.genre ).append( "]" ).toString() );
		log.debug( (new StringBuffer()).append( "Subgenre: [" ).append( dvditem.subgenre ).append( "]" ).toString() );
		return true;
	}
	
	/**
	 * Every page is accepted.
	 */
	public boolean acceptPage(String page, String url, DvdItem dvditem) throws IOException
	{
		return true;
	}	    
	

	public void fillCast( String page, String url, DvdItem dvditem )
	{
		// The cast text lies between the "Cast List" heading and the next "<hr ". It is split on
		// "<BR>", and a line is kept only when both a bold actor name and an italic character name
		// are found, giving entries such as "Actor...Character<br>".
		dvditem.cast = between( page, "class=\"h1\">Cast List<", "<hr " );
		String s = "<BR>";
		String lineTokens[] = splitOn( dvditem.cast, s );
		StringBuffer stringbuffer2 = new StringBuffer();
		for ( int i = 0; i < lineTokens.length; i++ )
		{
			String actor = matchGroup( lineTokens[ i ], "<B>(.*)<\\/B>", 1 );
			String Character = matchGroup( lineTokens[ i ], "> \\.\\.\\.<I>(.*)<\\/I>", 1 );
			String trimmedActor = actor.trim();
			String trimmedCharacter = Character.trim();
			if ( trimmedActor.length() > 0 && trimmedCharacter.length() > 0 )
			{
				stringbuffer2.append( trimmedActor );
				stringbuffer2.append( "..." );
				stringbuffer2.append( trimmedCharacter );
				stringbuffer2.append( "<br>" );
			}
		}
		dvditem.cast = stringbuffer2.toString();
		log.debug( (new StringBuffer()).append( "Actors:   [" ).append( dvditem.cast ).append( "]" ).toString() );

	}
	
	
    public ArrayList search(String s)
    {
        ArrayList arraylist = new ArrayList();
        try
        {
            // Queries the dvd-ca index with the keyword URL-encoded as UTF-8, using sz=25 and
            // page=1, so only one result page is read.
            String url = "http://www.amazon.ca/exec/obidos/external-search?index=" + "dvd-ca" + "&keyword=" + URLEncoder.encode(s, "UTF-8") + "&sz=25&page=1";
            String page = fetchUrl(url);
				if(page != null)
				{
					// Narrows the page to the text between the result-count line and "Listmania",
					// so the item pattern sees only the results area; that pattern captures each
					// block from a full-width table through the price cells.
					page = matchGroup(page, "All [0-9]* results for:(.*)Listmania", 4);
					Pattern pattern = new Pattern("(<table width=100%>.*?listprice>.*?000>.*?<)+", 4);
					Matcher matcher = pattern.matcher(page);
					String asin = "";
					String urlimg = "";
					String title = "";
					String listprice = "";
					String ourprice = "";
					MatchIterator matchiterator = matcher.findAll();

					while(matchiterator.hasMore()) 
					{
					MatchResult matchresult = matchiterator.nextMatch();

						// A match without a capture group ends the scan.
						if(matchresult.groupCount() < 2)
							break;
	    		            page = matchresult.group(1);
	    		            // Each field comes from its own pattern over the block: the ASIN ends
	    		            // at the link's '>', and the title is the bold text right after that
	    		            // ASIN link. UsedPrice is set empty so the map has the same price keys
	    		            // as the XML source.
	    		            asin = matchGroup(page, "/exec/obidos/ASIN/(.*?)>");
	    		            urlimg = matchGroup(page, "img src=\"(http://.*?)\"", 4);
	    		            title = matchGroup(page, (new StringBuffer()).append(asin).append("><b>(.*?)</b>").toString(), 4);
	    		            listprice = matchGroup(page, "listprice>(.*?)<");
	    		            ourprice = matchGroup(page, "listprice>.*000>(.*?)<");
    		                Map map = new HashMap();
    		                map.put("title", title);
    		                map.put("asin", asin);
    		                map.put("imgUrlSmall", urlimg);
    		                map.put("ListPrice", listprice);
    		                map.put("OurPrice", ourprice);
    		                map.put("UsedPrice", "");
    		                SearchResult result = new SearchResult( title, map );
    		                arraylist.add(result);
					}
			}
			return arraylist;
        }
        catch(Exception exception)
        {
        	// Any failure is logged and the results gathered so far are returned, so callers get a
        	// possibly partial list rather than null.
        	log.errorWithThrowable("html keyword search", exception);
        }
        return arraylist;
	}	    
	

    /**
     * Builds the technical-details page URL for an ASIN; contentsUrl below follows the same
     * layout.
     */
    public String techInfoUrl(String s)
    {
        return "http://www.amazon.ca/exec/obidos/tg/detail/-/dvd/" + s + "/tech-info/";
	}	    
	

    public String contentsUrl(String s)
    {
        return "http://www.amazon.ca/exec/obidos/tg/detail/-/dvd/" + s + "/contents/";
	}	    
	

    public String domain()
    {
        return "amazon.ca";
	}	    
	

    public String searchMode()
    {
        return "dvd-ca";
	}	    
	

    public String extraParams()
    {
        return "";
	}	    
	

    public String host()
    {
        return "";
	}	    
	

    public String associateTag()
    {
        return "YOUR_ASSOCIATE_TAG";
	}

    
    
    /**
     * Resolves a class by name and turns ClassNotFoundException into NoClassDefFoundError, so the
     * logger field initializer needs no checked-exception handling.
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
