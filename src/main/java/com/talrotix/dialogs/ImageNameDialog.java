/*
 * Asks for an image file, either by a typed path or through an image-only file chooser. On ok it
 * copies the file into the small-images folder under the application's data directory. The outcome
 * is left in two public fields: accepted says whether a usable file was chosen, and imageName
 * holds the bare file name the image has in that folder. A read-only field, filled through
 * setTitle, follows the label's text. Every exit path hides and disposes the dialog, so a modal
 * caller reads the fields once show returns.
 */
package com.talrotix.dialogs;

import com.talrotix.helpers.AppSettings;
import com.talrotix.helpers.Setup;
import com.talrotix.util.Logger;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

public class ImageNameDialog extends JDialog
{
   public boolean accepted = false;
   public String imageName = "";
   
   public ImageNameDialog(Frame parent, boolean modal)
   {
      super(parent, modal);
      init();
   }

   /**
    * Overrides the dialog's setTitle, so the text goes into the read-only field beside the label
    * and the window's title bar is not set here.
    */
   public void setTitle( String title )
   {
      titleField.setText( title );
   }
   
   private void init()
   {
      label = new JLabel();
      pathField = new JTextField();
      browseButton = new JButton();
      okButton = new JButton();
      cancelButton = new JButton();
      titleField = new JTextField();

      // layout
      this.getContentPane().setLayout(new GridBagLayout());
      // properties
      this.addWindowListener( new WindowAdapter()
      {
        public void windowClosing(WindowEvent e)
        {
          ImageNameDialog.this.onClose(e);
        }});

      label.setText( "Locate the desired image for");
      label.setToolTipText("");
      GridBagConstraints gridBagConstraints;
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 0;
      gridBagConstraints.gridy = 0;
      gridBagConstraints.ipadx = 7;
      gridBagConstraints.insets = new Insets(20, 10, 0, 0);
      this.getContentPane().add( label, gridBagConstraints );

      pathField.setMaximumSize( new Dimension( Integer.MAX_VALUE, 26 ) );
      pathField.setMinimumSize( new Dimension( 350, 21 ) );
      pathField.setPreferredSize( new Dimension( 350, 21 ) );
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 0;
      gridBagConstraints.gridy = 1;
      gridBagConstraints.gridwidth = 2;
      gridBagConstraints.anchor = GridBagConstraints.WEST;
      gridBagConstraints.insets = new Insets( 12, 10, 0, 0 );
      this.getContentPane().add( pathField, gridBagConstraints );

      browseButton.setFont( new Font( "Dialog", 0, 12 ) );
      browseButton.setText( "..." );
      browseButton.addActionListener( new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          ImageNameDialog.this.onBrowse(e);
        }});

      GridBagConstraints gridBagConstraints_1 = new GridBagConstraints();
      gridBagConstraints_1.gridx = 2;
      gridBagConstraints_1.gridy = 1;
      gridBagConstraints_1.anchor = GridBagConstraints.WEST;
      gridBagConstraints_1.insets = new Insets( 10, 0, 0, 0 );
      this.getContentPane().add(browseButton,  gridBagConstraints_1 );

      okButton.setText( "ok" );
      okButton.addActionListener( new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          ImageNameDialog.this.onOk(e);
        }});

      GridBagConstraints gridBagConstraints_2 = new GridBagConstraints();
      gridBagConstraints_2.gridx = 1;
      gridBagConstraints_2.gridy = 2;
      gridBagConstraints_2.insets = new Insets(30, 80, 25, 104);
      this.getContentPane().add( okButton, gridBagConstraints_2 );

      cancelButton.setText( "cancel" );
      cancelButton.addActionListener( new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          ImageNameDialog.this.onCancel(e);
        }});

      GridBagConstraints gridBagConstraints_3 = new GridBagConstraints();
      // Ok and cancel share grid cell (1,2); their left insets of 80 and 160 offset them sideways
      // within it.
      gridBagConstraints_3.gridx = 1;
      gridBagConstraints_3.gridy = 2;
      gridBagConstraints_3.insets = new Insets( 30, 160, 25, 0 );
      this.getContentPane().add(cancelButton,  gridBagConstraints_3 );

      titleField.setEditable( false );
      GridBagConstraints gridBagConstraints_4;
      gridBagConstraints_4 = new GridBagConstraints();
      gridBagConstraints_4.gridx = 1;
      gridBagConstraints_4.gridy = 0;
      gridBagConstraints_4.gridwidth = 2;
      gridBagConstraints_4.gridheight = 2;
      // An internal pad of 386 widens the field well past its empty preferred width.
      gridBagConstraints_4.ipadx = 386;
      gridBagConstraints_4.insets = new Insets(20, 10, 40, 59);
      getContentPane().add( titleField, gridBagConstraints_4 );

      pack();
   }

   private void onCancel(ActionEvent e)
   {
      setVisible( false );
      dispose();
   }

   private void onOk(ActionEvent e )
   {
      // Set before the file is checked; the not-found and IOException paths reset it to false.
      accepted = true;
      imageName = pathField.getText();
      try
      {
         File img = new File( imageName );
         if( img.exists() )
         {
            // From here imageName is the bare name: a chosen pics/logo.png becomes logo.png, and
            // the copy goes to <data dir>/images/small/logo.png.
            imageName = img.getName();
            String imgPath = AppSettings.getDataDir() +"/images/small/"+imageName;
            // A file already in the images folder is left as it is: copied onto itself, it would
            // be emptied.
            if( !img.getCanonicalFile().equals( new File( imgPath ).getCanonicalFile() ) )
            {
               InputStream in = new FileInputStream( img );
               try
               {
                  // The nested finally blocks close the output before the input, and still close
                  // the input when opening the output fails.
                  OutputStream out = new FileOutputStream( imgPath );
                  try
                  {
                     Setup.copyStream( in, out );
                  }
                  finally
                  {
                     out.close();
                  }
               }
               finally
               {
                  in.close();
               }
            }
            JOptionPane.showMessageDialog(this, "Image copied to TalroTix folder");
         }
         else
         {
            // A missing file gives accepted false while imageName still holds the full typed text.
            JOptionPane.showMessageDialog(this,"File not found");
            accepted = false;
            setVisible( false );
            dispose();
         }        
      }
      catch( IOException ex )
      {
         // An IOException leaves accepted false, but imageName may already be the bare name, so
         // callers should check accepted first.
         logger.error( "Setting image name", ex );
         accepted = false;
      }
      // Reached on every path, including after the not-found branch has already hidden and
      // disposed the dialog.
      setVisible( false );
      dispose();
   }

   private void onBrowse( ActionEvent e )
   {
      JFileChooser fileDialog = new JFileChooser();
      fileDialog.addChoosableFileFilter(new ImageFileFilter());
      // Turning off the accept-all filter leaves the image filter as the only choice.
      fileDialog.setAcceptAllFileFilterUsed(false);

      JComponent preview = new FilePreview(fileDialog);
      fileDialog.setAccessory(preview);
      // The approve button reads Attach; only an approved choice fills pathField, so cancelling
      // keeps any typed path.
      int returnVal = fileDialog.showDialog(this, "Attach");
      if( returnVal == JFileChooser.APPROVE_OPTION )
      {
         File file =  fileDialog.getSelectedFile();
         pathField.setText( file.getAbsolutePath() );
      }
   }

   private void onClose( WindowEvent e )
   {
      this.setVisible( false );
      this.dispose();
   }

   private Logger logger =
      Logger.getLogger( com.talrotix.dialogs.ImageNameDialog.class );
   
   private JButton cancelButton;
   private JButton browseButton;
   private JLabel label;
   private JTextField pathField;
   private JButton okButton;
   private JTextField titleField;

   public static void main(String[] args)
   {
      Setup.initialize();
      // Shows the dialog modally against a throwaway frame once Setup.initialize has run.
      ImageNameDialog dialog = new ImageNameDialog( new JFrame(), true );
      dialog.show();
   }

}
