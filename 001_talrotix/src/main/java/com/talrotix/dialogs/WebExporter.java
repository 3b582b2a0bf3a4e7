/*
 * Builds a static web site from the stored DVDs on its own thread, reporting progress to a
 * WebMakerStatus. export reads the listing and details templates from the chosen template
 * directory. It writes pages/listing.html by repeating the section between the #dvdstart# and
 * #dvdend# markers once per DVD, and writes one detail page and one cover image per DVD. It then
 * copies the index template and the files of each template subdirectory into the output.
 */
package com.talrotix.dialogs;

import com.talrotix.ColoredItem;
import com.talrotix.amazon.DvdItem;
import com.talrotix.data.DVDDataAgent;
import com.talrotix.helpers.AppConfig;
import com.talrotix.helpers.HtmlText;
import com.talrotix.util.AppLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;

public class WebExporter extends Thread
{
	static AppLogger	log = AppLogger.forClass( WebExporter.class );

	byte		copyBuffer[] = new byte[5000];
    DVDDataAgent    dataAgent;
    String          outputDir, indexFileName, templateName;
    int             imageSize;

    WebMakerStatus  status;
    public boolean  done = false;
	
	
	public WebExporter( WebMakerStatus status, DVDDataAgent dataAgent, String outputDir, String indexFileName, String templateName, int imageSize )
	{
        this.status = status;
		this.dataAgent = dataAgent;
		this.outputDir = outputDir;
		this.indexFileName = indexFileName;
		this.templateName = templateName;
		this.imageSize = imageSize;
		// The thread starts only after every field is assigned, so run sees the full
		// configuration; creating the object begins the export.
		start();
	}
	
	
    public void run()
    {
        try
        {
            // An IOException is logged here and ends the thread; the finally block in export has
            // already set done and enabled the close button.
            export();
        }
        catch( IOException ex )
        {
            log.errorWithThrowable( "exporting web", ex );
        }
    }
    

	/**
	 * Generate web pages listing the DvdItems.
	 *
	 * @throws IOException  if there is a problem writing the web pages
	 */
	public void export() throws IOException
	{
        try
        {
            String tplDir = AppConfig.getDataDir() + "/webtemplates/" + templateName;
    
            // read the template file
            String listTemplate = readTemplate( tplDir + "/listing.html" );
            String detailTemplate = readTemplate( tplDir + "/details.html" );
            // readTemplate has already logged the missing file, so this just stops; the finally
            // block still enables the close button.
            if( listTemplate == null || detailTemplate == null ) return;
    
            // format the HTML page listing the dvds
            File outFile = new File( outputDir + "/pages/listing.html" );
            // FileWriter does not create directories, so outputDir/pages must already exist.
            PrintWriter pw = new PrintWriter( new FileWriter( outFile ) );
    
            // copy everything from the template file up to DVDSTART
            // into the listing file
            int index1 = listTemplate.indexOf( "#dvdstart#" );
            if( index1 == -1 )
            {
                log.error( "#dvdstart# tag missing from listing.html" );
                pw.close();
                return;
            }
    
            int index2 = listTemplate.indexOf( "#dvdend#" );
            if( index2 == -1 )
            {
                log.error( "#dvdend# tag missing from listing.html" );
                pw.close();
                return;
            }
    
            // Example: for "<ul>#dvdstart#<li>#dvd.title#</li>#dvdend#</ul>", index1 is 4 and
            // index2 is 34, so this prints "<ul>". The repeated item runs from 14, past the
            // 10-character start marker, to 34. The suffix starts at 42, past the 8-character end
            // marker.
            pw.println( listTemplate.substring( 0, index1 ) );
    
            // get each displayable dvd in the dataAgent to create the listing
            String listItem = listTemplate.substring( index1 + 10, index2 );
            writeDvdPages( pw, listItem, detailTemplate );
    
            // copy anything in the template after DVDEND into the listing file
            pw.println( listTemplate.substring( index2 + 8 ) );
    
            // close up the listing file
            pw.close();
    
    
            // read the index template file and put it into the output
            String indexTemplate = readTemplate( tplDir + "/index.html" );
            if( indexTemplate != null )
            {
                // A missing index template is only logged by readTemplate, and the listing and
                // detail pages already written stay in place.
                PrintWriter indexWriter = new PrintWriter( new FileWriter( outputDir + "/" + indexFileName ) );
                indexWriter.println( indexTemplate );
                indexWriter.close();
            }
    
    
            // Copy the files of each subdirectory of the template into the pages directory
            File dir = new File( tplDir );
            File[] allFiles = dir.listFiles();
            // Copies one level deep: only plain files directly inside each template subdirectory
            // go to pages/<subdirectory name>, and files at the template root are not copied.
            for( int i=0; i<allFiles.length; i++ )
            {
                if( allFiles[i].isDirectory() )
                {
                    File destDir = new File( outputDir + "/pages/" + allFiles[i].getName() );
                    destDir.mkdirs();
                    File[] subFiles = allFiles[i].listFiles();
                        for( int j=0; j<subFiles.length; j++ )
                        { if( subFiles[j].isFile() ) copyFile( subFiles[j], destDir ); }
                }
            }
        }
        finally
        {
            done = true;
            status.enableCloseButton();
        }
	}
	
	
	/**
	 * Copies one file into dir under the same name; any failure is logged and the caller goes on
	 * with the remaining files.
	 */
	private void copyFile( File source, File dir )
	{
		File dest = new File( dir.getAbsolutePath() + "/" + source.getName() );
		try
		{
			FileInputStream fis = new FileInputStream( source );
			try
			{
				FileOutputStream fos = new FileOutputStream( dest );
				try
				{
					byte buf[] = new byte[10000];
					int n = 0;
					while( (n=fis.read(buf)) >0 ) fos.write(buf,0,n);
				}
				finally
				{
					fos.close();
				}
			}
			finally
			{
				fis.close();
			}
		}
		catch(Exception ex)
		{ log.errorWithThrowable( "copying webtemplate file " + source.getAbsolutePath() + " to " + dest.getAbsolutePath(), ex ); }
	}
	

	/**
	 * Write the individual DVD web pages.
    *
    * @param pw           writer where main listing of dvds goes
    * @param listItem     template html for each dvd item in the listing
	 */
	private void writeDvdPages( PrintWriter pw, String listItem, String detailTemplate ) throws IOException
	{
		// Elements must be ColoredItem wrappers around DvdItem, because the casts below depend on
		// that.
		List dvdList = dataAgent.getAllDvds();
		StringBuffer buf = new StringBuffer(2000);
        status.setMaximumValue( dvdList.size() );
        
		// for each dvd, write its detail page and add it into the listing
		for( int i = 0; i < dvdList.size(); i++ )
		{
            // Progress shows how many DVDs were finished before this one; after the loop it is set
            // to the full size.
            status.setProgressValue(i);
            status.repaint();
			ColoredItem ci = (ColoredItem)dvdList.get(i);
			buf.setLength(0);
			buf.append( listItem );
			DvdItem item = (DvdItem)ci.getValue();
			// Page names come from the list position, so the third DVD gets title2.html, and the
			// names change if the order returned by getAllDvds changes.
			String fname = "title"+i+".html";
			replaceToken( buf, "#dvd.title#", item.getTitle() );
			replaceToken( buf, "#dvdpagename#", fname );
			writeDetailPage( item, outputDir + "/pages/"+fname, detailTemplate );
            copyImage( item );
			pw.println( buf.toString() );
		}
        status.setProgressValue(dvdList.size());
	}
	
    private void copyImage( DvdItem item )
    {
        // imageSize picks what is copied: 0 copies nothing, 1 copies the small image, and any
        // other value copies the large one. The file comes from the data directory's images folder
        // and goes into pages/images, which must already exist.
        if( imageSize == 0 ) return;
        
        String destName = "";
        // A failed copy is only logged as a warning, so the DVD's pages are still written without
        // the image.
        try
        {
            FileInputStream fis = null;
            if( imageSize == 1 )
            {
                destName = outputDir + "/pages/images/" + item.getImgSmall();
                fis = new FileInputStream( AppConfig.getDataDir() + "/images/small/" + item.getImgSmall() );
            }
            else
            {
                destName = outputDir + "/pages/images/" + item.getImgLarge();
                fis = new FileInputStream( AppConfig.getDataDir() + "/images/large/" + item.getImgLarge() );
            }
    
            if( fis == null ) return;
            
            try
            {
                FileOutputStream fos = new FileOutputStream( destName );
                if( fos == null ) return;
                try
                {
                    int rc = 0;
                    while( (rc = fis.read(copyBuffer)) >0 ) fos.write( copyBuffer,0,rc );
                }
                finally
                {
                    fos.close();
                }
            }
            finally
            {
                fis.close();
            }
        }
        catch( IOException ex )
        { log.warn( "copying image to " + destName ); }
    }
    
	/**
	 * Replaces every occurrence of token, scanning left to right and recomputing the last start
	 * position after each change because the length shifts. Example: sb "a#x#b#x#", token "#x#",
	 * value "Q": n starts at 5. A match at 1 gives "aQb#x#" with n 3, and a match at 3 gives
	 * "aQbQ".
	 */
	private static void replaceToken( StringBuffer sb, String token, String value )
	{
		int tlen = token.length();
		int n = sb.length()-tlen;
		for( int i=0; i<=n; i++ )
		{
			if( sb.charAt(i)==token.charAt(0) && sb.substring(i,i+tlen).equals(token) )
			{
				sb.replace( i, i+tlen, value );
				n = sb.length() - tlen;
			}
		}
	}
	
	private void writeDetailPage( DvdItem item, String fname, String detailTemplate ) throws IOException
	{
		StringBuffer hb = new StringBuffer(detailTemplate);

		replaceToken( hb, "#dvd.asin#", item.getAsin() );
		replaceToken( hb, "#dvd.title#", item.getTitle() );
		replaceToken( hb, "#dvd.aspect#", item.getAspect() );
		replaceToken( hb, "#dvd.audio#", item.getAudio() );
		replaceToken( hb, "#dvd.runtime#", item.getRuntime() );
		replaceToken( hb, "#dvd.numdiscs#", item.getDiscs() );
		replaceToken( hb, "#dvd.studio#", item.getStudio() );
		replaceToken( hb, "#dvd.released#", item.getReleased() );
		replaceToken( hb, "#dvd.dvd_released#", item.getDvdReleased() );
		// Flag tokens become a label or an empty string. The three audio tokens test substrings,
		// so audio "Dolby Digital 5.1, DTS" fills #dvd.dd51# and #dvd.dts# and empties #dvd.dd61#.
		replaceToken( hb, "#dvd.anamorphic#", item.isAnamorphic()? "Anamorphic" : "" );
		replaceToken( hb, "#dvd.thx#", item.isThx()? "THX" : "" );
		replaceToken( hb, "#dvd.dd51#", (item.getAudio().indexOf("5.1")>=0)? "Dolby Digital 5.1" : "" );
		replaceToken( hb, "#dvd.dd61#", (item.getAudio().indexOf("6.1")>=0)? "Dolby Digital 6.1" : "" );
		replaceToken( hb, "#dvd.dts#", (item.getAudio().indexOf("DTS")>=0)? "DTS" : "" );
		replaceToken( hb, "#dvd.mpaa_rating#", item.getAgeRating() );
		replaceToken( hb, "#dvd.director#", item.getDirector() );
        
        String extras = item.getExtras();
        // Strips the 12-character "<html><body>" prefix and the 14-character "</body></html>"
        // suffix so the extras sit inside the template's own page; text without them passes
        // through unchanged.
        if( extras.startsWith("<html><body>" )) extras = extras.substring( 12 );
        if( extras.endsWith("</body></html>") ) extras = extras.substring( 0, extras.length()-14 );
		replaceToken( hb, "#dvd.details#", extras );
        
		replaceToken( hb, "#dvd.cast#", item.getCast() );
        String plot = HtmlText.toPlainText( item.getPlot() );
		replaceToken( hb, "#dvd.plot#", plot );
		replaceToken( hb, "#dvd.location#", item.getLocation() );
		replaceToken( hb, "#dvd.region#", item.getRegion() );
		replaceToken( hb, "#dvd.genre#", item.getGenre() );
		// Follows the same choice as copyImage, except that imageSize 0 still inserts the large
		// image name.
		if( imageSize == 1 )
			replaceToken( hb, "#dvd.image#", item.getImgSmall() );
		else
			replaceToken( hb, "#dvd.image#", item.getImgLarge() );

		FileWriter fw = new FileWriter( fname );
		fw.write( hb.toString() );
		fw.close();
	}
	
	
	private static String readTemplate( String filename ) throws IOException
	{
        File f = new File( filename );
        if( !f.exists() )
        {
            log.error( "template file missing: " + filename );
            // Returning null rather than throwing lets export decide what a missing template
            // means.
            return null;
        }
        
		// Reads the whole file into an array sized by its length and decodes it with the platform
		// default charset.
		byte[] data = new byte[ (int)f.length() ];
		FileInputStream fis = new FileInputStream( filename );
		fis.read( data );
		fis.close();
		
		return new String( data );
	}
}
