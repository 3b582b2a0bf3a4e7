/*
 * Downloads an update on a background thread started by UpdateDialog's install button, and writes
 * the response body to a .tmp file beside the jar found on the classpath. The thread uses two
 * package-access members of the dialog, its logger and progressBar. Once the file is fully
 * written, it disposes the dialog. Any exception is logged and the dialog stays open.
 */
package com.talrotix.dialogs;

import com.talrotix.util.BugReporter;
import com.talrotix.util.HttpFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.swing.JOptionPane;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.GetMethod;

class DownloadThread extends Thread
{
   public DownloadThread( UpdateDialog dlg, String downloadUrl, String fileName )
   {
      dialog = dlg;
      this.downloadUrl = downloadUrl;
      this.fileName = fileName;
      // The thread starts inside the constructor, so the fields must be assigned before this call;
      // a caller only constructs the object and keeps no reference to it.
      start();
   }
   public void run()
   {
      String installdir;
      FileOutputStream fos = null;
      File tmpFile;
      HttpClient client;
      GetMethod method = null;
      int responseLength;
      int responseIndex;
      int tmpBufLength = 10000;
      byte[] tmpBuf;
      InputStream is;
      try
      {
         installdir = BugReporter.findClasspathDir("TalroTix_guarded.jar");
         // With no installation folder the thread logs and exits; the finally block still runs but
         // has nothing to release.
         if ( installdir == null )
         {
            dialog.logger.error("Unable to locate the installation folder -- update not completed.");
            return;
         }
         dialog.logger.info( "installdir is " + installdir );
         tmpFile = new File( installdir + "/" + fileName + ".tmp" );
         fos = new FileOutputStream( tmpFile );
         client = HttpFactory.createClient();
         dialog.logger.info( "download url is " + downloadUrl );
         method = HttpFactory.createGetMethod(downloadUrl);
         client.executeMethod(method);
         Header responseHeader = method.getResponseHeader("Content-Length");
         // A response without Content-Length leaves responseHeader null, and the exception that
         // follows ends in the catch block with only a log entry.
         responseLength = Integer.parseInt(responseHeader.getValue());
         dialog.logger.info( "download size is " + responseLength );
         dialog.progressBar.setMaximum(responseLength);
         is = method.getResponseBodyAsStream();
         dialog.progressBar.setString("Downloading");
         tmpBuf = new byte[tmpBufLength];
         responseIndex = 0;
         int n;
         while ( (n = is.read(tmpBuf)) > 0 )
         {
            fos.write( tmpBuf, 0, n );
            // The running byte total drives the bar: a 25000-byte body read in 10000-byte chunks
            // sets the values 10000, 20000 and 25000.
            responseIndex = responseIndex + n;
            dialog.progressBar.setValue(responseIndex);
         }
         dialog.progressBar.setValue(responseLength);
         method.releaseConnection();
         is.close();
         fos.close();

         dialog.logger.info("update downloaded");

         JOptionPane.showMessageDialog(null,
            new String[]{"Update installed.", "TalroTix restart required to complete install."} );
         dialog.setVisible(false);
         dialog.dispose();
      }
      catch (Exception e)
      {
         dialog.logger.errorWithThrowable( "downloading update", e );
      }
      finally
      {
         // Runs on success and failure alike, so the connection and the temp-file stream are
         // released even when the copy throws midway.
         if ( method != null )
            method.releaseConnection();
         if ( fos != null )
         {
            try { fos.close(); } catch (IOException ignored) { }
         }
      }
   }

   private String downloadUrl;
   private String fileName;
   private final UpdateDialog dialog;
}
