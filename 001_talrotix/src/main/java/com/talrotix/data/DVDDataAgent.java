/*
 * Lazily creates one shared agent and declares the storage operations for DVD records as abstract
 * methods, while itself handling the side files in the data directory: wishlist.xml, genre.xml,
 * filters.xml and reports.xml are read and written as XML with dom4j. getInstance sets the data
 * directory, the UTF-8 output encoding and the review data, then loads the filters, so the
 * path-based methods rely on an instance obtained that way. Filters are cached in a field after
 * the first successful load. Saving a filter document clears and reloads that cache, and
 * findFilter and getDvdsForFilterName search it.
 */
package com.talrotix.data;

import com.talrotix.ColoredItem;
import com.talrotix.amazon.DvdItem;
import com.talrotix.helpers.AppConfig;
import com.talrotix.util.AppLogger;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;

/**
 * This abstract class defines the interface for any class that implements
 * persistence for DvdItem information.
 *
 */

public abstract class DVDDataAgent {

	// The standard genres
	private static final String[] genres = {
		"Action & Adventure",
		"Comedy",
		"Drama",
		"Science Fiction & Fantasy",
		"Horror",
		"Documentary",
		"Kids & Family",
		"Westerns",
		"Military & War",
		"Anime & Manga",
		"Television"
	};

	// singleton instance
	private static DVDDataAgent instance = null;
	
	/**
	 * Holds the Class object for the logger; it is filled on first use by the field initializer
	 * below, so later instances reuse it instead of calling Class.forName again.
	 */
	static Class loggerClass;
	/**
	 * Per-instance logger; the conditional assignment resolves the class through classForName only
	 * while loggerClass is still null.
	 */
	private AppLogger log = AppLogger.forClass(
			loggerClass == null ?
			(loggerClass = classForName("com.talrotix.data.DVDDataAgent")) :
				loggerClass );
	
	public DVDDataAgent() {
	}
	
	/**
	 * The setup steps below run only on the first call, so every later call returns the same
	 * configured object.
	 */
	public static DVDDataAgent getInstance() {
		if( instance == null ) {
			// The concrete agent is a DVDDataNew, and its fields are assigned here before it is
			// handed out.
			instance = new DVDDataNew();
			instance.outputFormat.setEncoding("UTF-8");
			instance.eggAgent.loadEggInfo();	

			// The wishlist, genre and image methods build their paths from dataDir, so it is set
			// before the instance is returned.
			instance.dataDir = AppConfig.getDataDir();
			// Primes the filter cache so findFilter works without a separate load call.
			instance.loadFilters();
		}
		return instance;
	}
	
	public abstract boolean containsGenre( String name );
	public abstract boolean deleteGenre( String name );

	public abstract Document getDataDocument();
	public abstract int getDvdCount();
	public abstract List getDvdList();

	/**
	 * Reads wishlist.xml into ColoredItem objects labelled with each dvd element's title. The
	 * value of each item is a HashMap with the keys asin, releaseDate and imdbid, and an absent
	 * attribute becomes an empty string. A missing file yields an empty list, and a parse failure
	 * is logged and also yields an empty list.
	 */
	public final List loadWishlist() {
		SAXReader sb = new SAXReader();
		FileReader fr = null;
		try {
			// FileNotFoundException is an IOException, so a missing file lands in the catch and
			// leaves fr null.
			fr = new FileReader( dataDir + "/wishlist.xml" );
		}
		catch( IOException e ) {
			fr = null;
		}
		
		Document document = null;
		if( fr == null ) {
			// An empty root lets the selection below run unchanged and find no dvd elements.
			document = DocumentHelper.createDocument();
			Element root = document.addElement( "wishlist" );
		}
		
		else {
			try {
				document = sb.read( fr );
				fr.close();
			}
			catch( Exception e ) {
				log.errorWithThrowable( "loading wishlist", e ); 
				try { fr.close(); } catch( IOException ce ) {}
				return new ArrayList();
			}
		}
		// Only dvd elements directly under the wishlist root are read. Example: <wishlist><dvd
		// title="X" asin="A1"/></wishlist> gives one item titled X with asin A1, releaseDate ""
		// and imdbid "".
		List nl = document.selectNodes( "/wishlist/dvd" );
		List<ColoredItem> al = new ArrayList<ColoredItem>( nl.size() );
		for( int i=0; i<nl.size(); i++ ) {
			Element e = (Element)nl.get(i);
			// make up the ColoredItem object
			HashMap map = new HashMap();
			Attribute attr = e.attribute( "asin" );
			String cdata = "";
			if( attr != null ) {
				cdata = attr.getText();
			}
			map.put( "asin", cdata );
			attr = e.attribute( "releaseDate" );
			cdata = "";
			if( attr != null ) {
				cdata = attr.getText();
			}
			map.put( "releaseDate", cdata );
			attr = e.attribute( "imdbid" );
			cdata = "";
			if( attr != null ) {
				cdata = attr.getText();
			}
			map.put( "imdbid", cdata );
			al.add( new ColoredItem(e.attribute("title").getText(), map) );
		}
		return al;
	}

	/**
	 * Replaces wishlist.xml with the given ColoredItem list. A HashMap value, as loadWishlist
	 * produces, writes its asin, imdbid and releaseDate when present. Any other value is cast to
	 * DvdItem, and only its ASIN and IMDb id are written. Write errors are logged, not thrown.
	 */
	public final void saveWishlist( List list ) {
		Document document = DocumentHelper.createDocument();
		Element root = document.addElement( "wishlist" );
		for( int i=0; i<list.size(); i++ ) {
			ColoredItem item = (ColoredItem)list.get(i);
			Object o = item.getValue();
			Element e = root.addElement( "dvd" );
			e.addAttribute( "title", item.toString() );
			if( o instanceof HashMap ) {
				HashMap map = (HashMap)o;
				String cdata = (String)map.get("asin");
				if( cdata != null ) {
					e.addAttribute( "asin", cdata );
				}
				cdata = (String)map.get("imdbid");
				if( cdata != null ) {
					e.addAttribute( "imdbid", cdata );
				}
				cdata = (String)map.get( "releaseDate" );
				if( cdata != null ) {
					e.addAttribute( "releaseDate", cdata );
				}
			}
			else {
				DvdItem dvd = (DvdItem)o;
				String cdata = dvd.getAsin();
				if( cdata != null ) {
					e.addAttribute( "asin", cdata );
				}
				cdata = dvd.getImdbId();
				if( cdata != null ) {
					e.addAttribute( "imdbid", cdata );
				}
				e.addAttribute( "imdb", dvd.getImdbId() );
			}
		}
		try {
			FileWriter fw = new FileWriter( dataDir + "/wishlist.xml" );
			// outputFormat pretty-prints, and getInstance sets its encoding to UTF-8.
			XMLWriter xw = new XMLWriter( fw, outputFormat );
			xw.write( document );
			xw.close();
		}
		catch( IOException e ) {
			log.errorWithThrowable( "Saving wishlist", e );
		}
	}
	
	/**
	 * Load genre names from genre.xml. If not present, use the
	 * default genre list above.
	 */
	public final List loadGenres() {
		// Without a genre.xml, the built-in genres are turned into a document so that both paths
		// share the extraction below; a parse error gives an empty list rather than the defaults.
		SAXReader sb = new SAXReader();
		FileReader fr = null;
		try {
			fr = new FileReader( dataDir + "/genre.xml" );
		}
		catch( IOException e ) {
			fr = null;
		}
		
		Document document = null;
		if( fr == null ) {
			document = DocumentHelper.createDocument();
			Element root = document.addElement( "genre" );
			for( int i=0; i<genres.length; i++ ) {
				root.addElement( "custom" ).addAttribute( "name", genres[i] );
			}
		}
		else {
			try {
				document = sb.read( fr );
				fr.close();
			}
			catch( Exception e ) {
				log.errorWithThrowable( "loading genres", e ); 
				try { fr.close(); } catch( IOException ce ) {}
				return new ArrayList();
			}
		}
		// Each custom element under the genre root contributes its name attribute, in document
		// order.
		List nl = document.selectNodes( "/genre/custom" );
		List<String> al = new ArrayList<String>( nl.size() );
		for( int i=0; i<nl.size(); i++ ) {
			Element e = (Element)nl.get(i);
			al.add( e.attribute("name").getText() );
		}
		return al;
	}

	/**
	 * Write the genre details to a file
	 */
	public final void saveGenres( List list ) {
		// Each string becomes one custom element, giving the layout that loadGenres reads back.
		Document document = DocumentHelper.createDocument();
		Element root = document.addElement( "genre" );
		for( int i=0; i<list.size(); i++ ) {
			String name = (String)list.get(i);
			Element e = root.addElement( "custom" );
			e.addAttribute( "name", name );
		}
		try {
			FileWriter fw = new FileWriter( dataDir + "/genre.xml" );
			XMLWriter xw = new XMLWriter( fw, outputFormat );
			xw.write( document );
			xw.close();
		}
		catch( IOException e ) {
			log.errorWithThrowable( "Saving genre", e );
		}
	}

	// array of strings
	public List getGenreNames() {
		// Appends the custom genres after the names returned by getDvdsByGenre("genre"); the list
		// returned is that same list object, extended in place.
		List customGenres = loadGenres();
		List sg = getDvdsByGenre( "genre" );
		// merge
		for( int i=0; i<customGenres.size(); i++ ) {
			sg.add( customGenres.get(i) );
		}
		// select prefixed with none if needed
		if( (sg.size() > 0) && !(sg.get(0).equals( "none" )) ) {
			sg.add( 0, "none" );
		}
		return sg;
	}

	public abstract List getAllDvds();
	public abstract List searchDvds( List dvds, String key );
	public abstract List getDvdsByGenre( String key );

	public abstract void loadData() throws IOException, DocumentException;
	public abstract void save() throws IOException;

	public abstract void addToWishlist( DvdItem dvd ) throws IOException;
	public abstract List getRecentDvds();
	public abstract void removeDvd( DvdItem dvd ) throws IOException;
	public abstract void updateDvd( DvdItem dvd );
	public abstract void clearCache();
	public abstract void addDvd( DvdItem dvd ) throws IOException;

	/**
	 * Get wishlist counter.
	 * @return  the number of wishlist entries
	 */
	public abstract int getWishlistCount();

	/**
	 * Turns the small-image path into a file URL; on a malformed URL the error is logged and null
	 * is returned.
	 */
	public final URL getSmallImageUrl( DvdItem dvd ) {
		File file = null;
		try {
			file = new File( getSmallImagePath( dvd ) );
			return file.toURL();
		}
		catch( MalformedURLException e ) {
			log.errorWithThrowable( "Invalid URL = " + file.getPath(), e );
			return null;
		}
	}

	/**
	 * Example: with dataDir "/data" and image name "a.jpg", the result is
	 * "/data/images/small/a.jpg".
	 */
	public final String getSmallImagePath( DvdItem dvd ) {
		return dataDir + "/images/small/" + dvd.getImgSmall();
	}
	
	/**
	 * Same as the small-image URL, but built from the images/large path.
	 */
	public final URL getLargeImageUrl( DvdItem dvd ) {
		File file = null;
		try {
			file = new File( getLargeImagePath( dvd ) );
			return file.toURL();
		}
		catch( MalformedURLException e ) {
			log.errorWithThrowable( "Invalid URL = " + file.getPath(), e );
			return null;
		}
	}

	public final String getLargeImagePath( DvdItem dvd ) {
		return dataDir + "/images/large/" + dvd.getImgLarge();
	}

	// Filters and Colored Items
	private Filter[] filters = null;

	/**
	 * Load the filters from filters.xml once; a corrupt file is deleted.
	 * @return  the filters, or null if none could be loaded
	 */
	public final Filter[] loadFilters() {
		// The cached array is returned when present, so the file is read only until a load
		// succeeds or saveFilters clears the cache.
		if( filters != null ) {
			return filters;
		}
		String path = AppConfig.getDataDir() + "/filters.xml";
		File file = new File( path );
		try {
			// A missing file gives null and leaves the cache empty, so the next call checks for
			// the file again.
			if( !file.exists() ) {
				return null;
			}
			SAXReader sb = new SAXReader();
			FileReader fr = new FileReader( file );
			Document document;
			try {
				document = sb.read( fr );
			}
			finally {
				// Closing in finally releases the reader even when parsing fails.
				fr.close();
			}
			// Each filter child of the root becomes a Filter, and the array keeps document order,
			// which is the order in which findFilter tries them.
			List nl = document.getRootElement().elements( "filter" );
			List<Filter> al = new ArrayList<Filter>();
			for( int i=0; i<nl.size(); i++ ) {
				Element e = (Element)nl.get(i);
				al.add( new Filter(e) );
			}
			filters = al.toArray( new Filter[al.size()] );
			return filters;
		}
		catch( IOException e ) {
			log.errorWithThrowable( "loading filters", e );
			return null;
		}
		catch( DocumentException e ) {
			log.errorWithThrowable( "loading filters", e );
			// An unparsable file is deleted, so later loads find no file and return null.
			file.delete();
			return null;
		}
	}

	/**
	 * Prefers reports.xml in the data directory and otherwise falls back to the copy at the
	 * classpath root. It returns the parsed document, or null when the file cannot be found,
	 * opened or parsed, logging the cause.
	 */
	public final Document loadReports() {
		// load from local dir if possible
		URL url = null;
		String path = AppConfig.getDataDir() + "/reports.xml";
		
		File file = new File( path );
		if( file.exists() ) {
			try {
				url = file.toURL();
			}
			catch( MalformedURLException e ) {
				log.errorWithThrowable( "loading reports", e );
			}
		}
		else {	// use one in the jar
			// The leading slash resolves against the classpath root rather than this class's
			// package.
			url = getClass().getResource( "/reports.xml" );
			if( url == null ) {
				log.error( "loadReports - reports.xml missing" );
				return null;
			}
		}
		try {
			SAXReader sb = new SAXReader();
			InputStream is = url.openStream();
			if( is == null ) {
				return null;
			}
			Document doc;
			try {
				doc = sb.read( is );
			}
			finally {
				is.close();
			}
			return doc;
		}
		catch( IOException e ) {
			log.errorWithThrowable( "loading reports", e );
			return null;
		}
		catch( DocumentException e ) {
			log.errorWithThrowable( "loading reports", e );
			return null;
		}
	}
	
	// for a given dvd, find the color filter
	public final Filter findFilter( DvdItem dvd ) {
		// Returns the first filter, in stored order, that has a color and matches the item.
		// Filters without a color are never returned, and null means no match or no filters
		// loaded.
		if( filters == null ) {
			return null;
		}
		for( int i=0; i<filters.length; i++ ) {
			if( !filters[i].hasColor() ) {	// skip it
				continue;
			}
			if( filters[i].matches( dvd ) ) {
				return filters[i];
			}
		}
		return null;
	}
	
	/**
	 * Writes the filter document to filters.xml and reloads the filters.
	 * @param doc
	 */
	public final void saveFilters( Document doc ) {
		// A null document is ignored. After writing, the cache is cleared and reloaded so that
		// findFilter sees the new filters at once. Exceptions from writing are logged.
		try {
			if( doc != null ) {
				FileWriter fw = new FileWriter( AppConfig.getDataDir() + 
						"/filters.xml" );
				XMLWriter xw = new XMLWriter( fw, outputFormat );
				xw.write( doc );
				xw.close();
				
				filters = null;
				loadFilters();
			}
		}
		catch( Exception e ) {
			log.errorWithThrowable( "saving filters", e );
		}
	}
	
	public final void updateReviews( DvdItem dvd ) {
		// Joins the item's reviews into one HTML page stored on the item, and leaves it unchanged
		// when there are none. Example: reviews "a" and "b" give
		// "<html><body>a<br><br>b<br><br></body></html>".
		String[] reviews = eggAgent.getEggInfo(dvd.getAsin());
		if( reviews.length == 0 ) {
			return;
		}
		
		// save eggAgent reviews: concatenate them
		StringBuffer sb = new StringBuffer( "<html><body>" );
		for( int i=0; i<reviews.length; i++ ) {
			sb.append( reviews[i] );
			sb.append( "<br><br>" );
		}
		sb.append( "</body></html>" );
		dvd.setEggInfo( sb.toString() );
	}
	


	public final List getDvdsForFilterName( final String name ) {
		// Ensures the filters are loaded, then passes the first one whose name equals the argument
		// to getDvdsForFilter; the result is null when there are no filters or none has that name.
		loadFilters();
		if( filters == null ) {
			return null;
		}
		for( int i=0; i<filters.length; i++ ) {
			if( filters[i].name.equals( name) ) {
				return getDvdsForFilter( filters[i] );
			}
		}
		return null;
	}

	public abstract List getDvdsForFilter( Filter filter );
	
	protected String dataDir = null;
	/**
	 * Shared by every XML write in this class.
	 */
	protected OutputFormat outputFormat = OutputFormat.createPrettyPrint();

	protected static SimpleDateFormat dateFormat = new SimpleDateFormat();
	
	// Reviews agent
	protected EggAgent eggAgent = new EggAgent();

	/**
	 * Wraps the checked ClassNotFoundException in NoClassDefFoundError so this can be called from
	 * a field initializer.
	 */
	static Class classForName( String name ) {
		try {
			return Class.forName( name );
		}
		catch( ClassNotFoundException e ) {
			throw new NoClassDefFoundError( e.getMessage() );
		}
	}

}
