package com.talrotix.dialogs;

import com.talrotix.util.ClassPathLocator;
import com.talrotix.util.HttpFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import javax.swing.JOptionPane;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.GetMethod;

/**
 * Download the update in a background thread, then show info dialog.
 *
 */
final class UpdateDownloader extends Thread
{
	private final   UpdateDialog    owner;
	private         String          downloadUrl;
	private         String          fileName;


	//------------------------------------------------------------//
	//------------------ C O N S T R U C T O R -------------------//
	//------------------------------------------------------------//

	/**
	 * Create a downloader and fire up the downloader thread.
	 *
	 * @param	owner		the update dialog
	 * @param	downloadUrl	the  url to the install file
	 * @param	fileName	the name of the local update file in %app-folder%
	 *
	 */
	public UpdateDownloader( UpdateDialog owner, String downloadUrl, String fileName  )
	{
		this.owner = owner;
		this.downloadUrl = downloadUrl;
		this.fileName = fileName;

		start();
	}

	/**
	 * Download the update into the installation folder as a .tmp file.
	 */
    public final void run()
    {
        FileOutputStream ofs = null;
        GetMethod method = null;
        try
        {
			String installDir = ClassPathLocator.findClasspathRoot( "TalroTix_guarded.jar" );
			if( installDir == null )
			{
				owner.logger.error( "Unable to locate the installation folder -- update not completed." );
				return;
			}
			owner.logger.info( "installdir is " + installDir );

			File output = new File( installDir + "/" + fileName + ".tmp" );
			if( !isInsideFolder( new File( installDir ), output ))
			{
				owner.logger.error( "Update file name " + fileName + " is outside the installation folder -- update not completed." );
				return;
			}
			ofs = new FileOutputStream( output );

			HttpClient httpclient = HttpFactory.createHttpClient();

			owner.logger.info( "download url is " + downloadUrl );
            method = HttpFactory.createGetMethod( downloadUrl );
			if( httpclient.executeMethod( method ) != 200 )
			{
				ofs.close();
				output.delete();
				owner.logger.error( "Update server returned " + method.getStatusCode() + " -- update not completed." );
				return;
			}

			// -- check the response for the size; a chunked response has none
			Header contentLengthHeader = method.getResponseHeader( "Content-Length" );
			int maxCount = contentLengthHeader == null ? 0 : Integer.parseInt( contentLengthHeader.getValue() );
			owner.logger.info( "download size is " + maxCount );

			// -- set up the progress bar
			owner.progressBar.setMaximum( maxCount );
			InputStream inStream = method.getResponseBodyAsStream();

			owner.progressBar.setString( "Downloading" );

			// -- read the binary data in 10k swaths
			int count;
			final byte[] buffer = new byte[10000];
			int totalCount = 0;
			while (( count = inStream.read( buffer )) > 0 )
			{
				ofs.write( buffer, 0, count );
				totalCount += count;
				owner.progressBar.setValue( totalCount );
			}
			if( totalCount < maxCount )
			{
				ofs.close();
				output.delete();
				owner.logger.error( "Update download ended after " + totalCount + " of " + maxCount + " bytes -- update not completed." );
				return;
			}
			owner.progressBar.setValue( maxCount );

			method.releaseConnection();
			inStream.close();
			ofs.close();

			owner.logger.info( "update downloaded" );
			JOptionPane.showMessageDialog( null, new String[] { "Update installed.", "TalroTix restart required to complete install." } );
			owner.setVisible( false );
			owner.dispose();
        }
        catch ( Exception ex )
        {
			owner.logger.error( "downloading update", ex );
		}
		finally
		{
			if( method != null )
				method.releaseConnection();
			if( ofs != null )
			{
				try { ofs.close(); } catch( java.io.IOException ignored ) { }
			}
		}
    }

	/**
	 * Tell whether a file lies within the given folder.
	 */
	private static boolean isInsideFolder( File folder, File file ) throws java.io.IOException
	{
		String basePath = folder.getCanonicalPath();
		if( !basePath.endsWith( File.separator ))
			basePath += File.separator;
		return file.getCanonicalPath().startsWith( basePath );
	}
}
