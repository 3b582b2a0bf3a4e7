/*
 * Offers an available application update: the message text sits in a scrolling pane, and a
 * progress bar with install and later buttons runs along the bottom. Install passes the URL and
 * file name to a new DownloadThread, which reports through the logger and progressBar members and
 * disposes this dialog when done. Later, or closing the window, disposes it without downloading.
 */
package com.talrotix.dialogs;

import com.talrotix.util.AppLogger;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;

public class UpdateDialog extends JDialog
{
   public UpdateDialog( Frame owner, boolean modal, String downloadUrl,
                        String fileName, String version, String msg )
   {
      super( owner, modal );
      this.downloadUrl = downloadUrl;
      this.fileName = fileName;
      init();
      messagePane.setText( msg );
      // Moves the caret to the start so a long message shows scrolled to its top rather than its
      // end.
      messagePane.setCaretPosition( 0 );
   }

   private void init()
   {
      scrollPane = new JScrollPane();
      messagePane = new JTextPane();
      headerPanel = new JPanel();
      messageLabel = new JLabel();
      buttonPanel = new JPanel();
      progressBar = new JProgressBar();
      installButton = new JButton();
      laterButton = new JButton();

      //gui properties
      this.setTitle( "Software Update" );
      this.addWindowListener( new WindowAdapter()
      {
         public void windowClosing(WindowEvent e)
         {
            UpdateDialog.this.onClose(e);
         }
      });

      messagePane.setEditable( false );
      messagePane.setMinimumSize( new Dimension( 130, 120 ) );
      scrollPane.setPreferredSize( new Dimension( 130, 120 ) );
      scrollPane.setViewportView( messagePane );
      this.getContentPane().add( scrollPane, BorderLayout.CENTER );

      messageLabel.setText( "An application update is available" );
      headerPanel.add( messageLabel );
      this.getContentPane().add( headerPanel, BorderLayout.NORTH );

      buttonPanel.setLayout( new GridBagLayout() );
   
      GridBagConstraints gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
      gridBagConstraints.anchor = GridBagConstraints.WEST;
      // The progress bar is the only button-row component with weight and horizontal fill, so it
      // takes the spare width.
      gridBagConstraints.weightx = 1.0;
      gridBagConstraints.insets = new Insets( 20, 10, 10, 10 );
      buttonPanel.add( progressBar, gridBagConstraints );

      installButton.setText("install");
      installButton.addActionListener( new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            UpdateDialog.this.onInstall(e);
         }
      });

      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.insets = new Insets( 20, 30, 10, 0 );
      buttonPanel.add( installButton, gridBagConstraints );

      laterButton.setText("later");
      laterButton.addActionListener( new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            UpdateDialog.this.onLater(e);
         }
      });

      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.anchor = GridBagConstraints.EAST;
      gridBagConstraints.insets = new Insets( 20, 30, 10, 10 );
      buttonPanel.add( laterButton, gridBagConstraints );

      this.getContentPane().add( buttonPanel, BorderLayout.SOUTH );
      // Packs only after every component is added, so the dialog takes its preferred size,
      // including the 130 by 120 message area.
      this.pack();
   }

   private void onInstall( ActionEvent e )
   {
      // Disabled before the thread starts so a second click cannot launch another download; the
      // dialog stays open and the thread disposes it on success.
      installButton.setEnabled( false );
      new DownloadThread( this, downloadUrl, fileName );
   }

   /**
    * Dismisses the offer without downloading, the same as closing the window.
    */
   private void onLater( ActionEvent e )
   {
      this.setVisible( false );
      this.dispose();
   }

   private void onClose( WindowEvent e )
   {
      this.setVisible( false );
      this.dispose();
   }

   // package access: used by DownloadThread
   AppLogger logger =
      AppLogger.forClass( UpdateDialog.class );

   /**
    * Kept from the constructor until install is pressed, then passed to DownloadThread.
    */
   private String downloadUrl;
   private String fileName;
   private JButton installButton;
   private JButton laterButton;
   private JLabel messageLabel;
   private JPanel buttonPanel;
   private JPanel headerPanel;
   // package access: updated by DownloadThread
   JProgressBar progressBar;
   private JScrollPane scrollPane;
   private JTextPane messagePane;
}
