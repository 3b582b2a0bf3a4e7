/*
 * Walks every record in the data store so that its image file names match the image data in the
 * files, and can first download images whose files are missing. The Fix button starts a background
 * thread that runs repairImages. For each record, that method calls recoverMissingImages, then
 * passes the small and the large image path to resolveImageFile. resolveImageFile returns a
 * replacement path and puts a one-letter code in a StringBuffer. R means the file on disk must be
 * renamed to the new path, and N means a file with the other extension already exists. The record
 * then gets the new file name and is written back to the store. Cancel sets the shared cancelled
 * flag, which the loop checks, and disposes the dialog.
 */
package com.talrotix.dialogs;

import com.talrotix.amazon.DVDRec;
import com.talrotix.data.DataStore;
import com.talrotix.helpers.AppSettings;
import com.talrotix.util.BinaryFetcher;
import com.talrotix.util.Logger;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Dialog that corrects image filename extensions based on the detected image
 * type, and optionally downloads missing images.
 */
public final class RepairImagesDialog extends JDialog
{

    private Logger logger = Logger.getLogger( RepairImagesDialog.class );
    // interaction with image fixing thread
    private boolean cancelled = false;

   // GUI stuff
    private JButton cancelButton;
    private JButton fixButton;
    private JPanel optionsPanel;
    private JScrollPane scrollPane;
    private JTextArea descriptionArea;
    private JTextArea logArea;
    private JProgressBar progressBar;
    private JCheckBox recoverCheckBox;

    /** Creates new form RepairImagesDialog */
    public RepairImagesDialog( Frame parent, boolean modal )
    {
        super( parent, modal );
        initComponents();
        setLocationRelativeTo( parent );
        // Pressing Enter in the dialog triggers Fix.
        getRootPane().setDefaultButton(fixButton);
    }

    /**
     * Runs on the thread started by startRepair. It handles records one at a time in store order;
     * an exception in one record is logged and the loop goes on with the next.
     */
    public final void repairImages()
    {
        String imageDir = AppSettings.getDataDir() + "/images";
        DataStore store = DataStore.getInstance();
        ArrayList recs = DataStore.getInstance().getRecords();
        // The bar runs from 0 to the record count and is set to i + 1 as each record starts, so
        // with 40 records it reads 40 once the last one begins.
        progressBar.setMaximum(recs.size());
        progressBar.setMinimum(0);
        
        for ( int i = 0; i < recs.size(); i++ ) {
            DVDRec rec = (DVDRec) recs.get( i );
            // Cancellation is checked only before each record, so a record already started
            // finishes its file work.
            if ( cancelled ) {
                break;
            }

            boolean update = false;

            progressBar.setValue(i + 1);
            // try to recover missing images
            recoverMissingImages(rec);

            try {
                // Handle Small Images
                String smallImageFile = rec.getSmallImageFile();
                // An empty name means there is no small image and is skipped; a null name would
                // throw and be logged by the catch below.
                if ( smallImageFile.length() > 0 ) {
                    String imageFile = imageDir + "/small/" + smallImageFile;
                    StringBuffer workBuffer = new StringBuffer();
                    // resolveImageFile appends exactly one letter whenever it returns non-null, so
                    // charAt(0) below always finds a code in this fresh buffer.
                    String resolvedImageFile = resolveImageFile(imageFile, workBuffer);
                    // For example, "cover.jpg" holding GIF data resolves to ".../small/cover.gif"
                    // with R; after the rename the record's small name becomes "cover.gif".
                    if ( resolvedImageFile != null ) {
                        File resolvedImage = new File( resolvedImageFile );
                        char modType = workBuffer.charAt(0);
                        // Any file already at the target name is deleted first so that it does not
                        // block renaming the original.
                        if ( modType == 'R' ) {
                            resolvedImage.delete();
                            File original = new File( imageFile );
                            if ( ! original.renameTo( resolvedImage) ) {
                                logger.error("Unable to rename "
                                             + original.getAbsolutePath()
                                             + " to "
                                             + resolvedImage.getAbsolutePath());
                            }
                        }
                        // The record stores only the file name, not the path, matching how names
                        // are joined to imageDir above. A failed rename leaves the record alone.
                        if ( resolvedImage.isFile() ) {
                            rec.setSmallImageFile(resolvedImage.getName());
                            update = true;
                        }
                    }
                }

                // Handle large images
                String largeImageFile = rec.getLargeImageFile();
                if ( largeImageFile.length() > 0 ) {
                    // Large images follow the same steps as small ones, under the large subfolder.
                    String imageFile = imageDir + "/large/" + largeImageFile;
                    StringBuffer workBuffer = new StringBuffer();
                    String resolvedImageFile = resolveImageFile(imageFile, workBuffer);
                    if ( resolvedImageFile != null ) {
                        File resolvedImage = new File( resolvedImageFile );
                        char modType = workBuffer.charAt(0);
                        if ( modType == 'R' ) {
                            resolvedImage.delete();
                            File original = new File( imageFile );
                            if ( ! original.renameTo( resolvedImage) ) {
                                logger.error("Unable to rename "
                                             + original.getAbsolutePath()
                                             + " to "
                                             + resolvedImage.getAbsolutePath());
                            }
                        }
                        if ( resolvedImage.isFile() ) {
                            rec.setLargeImageFile(resolvedImage.getName());
                            update = true;
                        }
                    }
                }

                // The record is logged and written back only if a name changed and Cancel has not
                // been pressed during this record.
                if ( update && ! cancelled ) {
                    this.logArea.append("fixed " + rec.getTitle() + "\n" );
                    store.updateRecord(rec);
                }
            }
            catch ( Exception ex ) {
                logger.error("exception repairing images: ", ex );
            }
        }
    }

    // try to recover missing images from the Internet
    private void recoverMissingImages( DVDRec rec )
    {
        try {
            // The box is read again for each record, so changing it mid-run affects the remaining
            // records.
            if (!recoverCheckBox.isSelected()) {
                return;
            }
            boolean update = false;
            String imageDir = AppSettings.getDataDir() + "/images";
            DataStore store = DataStore.getInstance();

            // try to recover the small image
            String smallImageFile = rec.getSmallImageFile();
            String imageFile = imageDir + "/small/" + smallImageFile;
            File resolvedImage = new File( imageFile );
            // Only a file that is absent under its stored name is fetched. An empty name makes the
            // path the small folder itself, which exists whenever that folder does, so nothing is
            // fetched.
            if (!resolvedImage.exists()) {
                    String smallImageUrl = rec.getSmallImageUrl();
                    if (smallImageUrl == null || smallImageUrl.length() == 0) {
                        // Without a stored URL, the file name is appended to a fixed image-host
                        // base, so the stored name is also used as the remote name.
                        smallImageUrl = "http://images.amazon.com/images/P/" + smallImageFile;
                    }
                    if (smallImageUrl != null && smallImageUrl.length() > 0) {
                        logger.debug("Trying to recover " + smallImageUrl + " for " + rec.getTitle());
                        BinaryFetcher fetcher = new BinaryFetcher(new URL(smallImageUrl));
                        byte[] data = fetcher.getData();
                        // A null result counts as a failed download: it is logged and nothing is
                        // saved.
                        if (data == null) {
                            logger.error("image to recover image");
                        }
                        else {
                            // The data is saved under the stored file name whatever its real type;
                            // repairImages then corrects the extension through resolveImageFile.
                            DataStore.getInstance().saveSmallImage(data, smallImageFile);
                        }
                        if (data != null) {
                            update = true;
                        }
                    }
            }

            String largeImageFile = rec.getLargeImageFile();
            imageFile = imageDir + "/large/" + largeImageFile;
            resolvedImage = new File( imageFile );
            // The large image gets the same check, URL fallback and save as the small one.
            if (!resolvedImage.exists()) {
                    String largeImageUrl = rec.getLargeImageUrl();
                    if (largeImageUrl == null || largeImageUrl.length() == 0) {
                        largeImageUrl = "http://images.amazon.com/images/P/" + largeImageFile;
                    }
                    if (largeImageUrl != null && largeImageUrl.length() > 0) {
                        logger.debug("Trying to recover " + largeImageUrl + " for " + rec.getTitle());
                        BinaryFetcher fetcher = new BinaryFetcher(new URL(largeImageUrl));
                        byte[] data = fetcher.getData();
                        if (data == null) {
                            logger.error("image to recover image");
                        }
                        else {
                            DataStore.getInstance().saveLargeImage(data, largeImageFile);
                        }
                        if (data != null) {
                            update = true;
                        }
                    }
            }

            // The update flag only drives this log line; the record itself is not changed here.
            if ( update && ! cancelled ) {
                this.logArea.append("Recovered " + rec.getTitle() + "\n" );
            }
        }
        catch ( Exception ex ) {
            // An exception in the small-image step, such as a malformed URL or a failed fetch,
            // also skips the large-image step for this record; repairImages still resolves its
            // files afterwards.
            logger.error("Exception recovering images: ", ex );
        }
    }

    /**
     * Resolve image file against disk contents.
     * @param imageFile the expected image file path
     * @param modType receives "R" if the file must be renamed, or "N" if an
     *                alternative file already exists
     * @return the resolved file path, or null if nothing needs to change
     */
    private static String resolveImageFile( String imageFile, StringBuffer modType )
    throws IOException
    {
        // A file that exists is judged by its first bytes. A missing file is replaced by a sibling
        // with the other extension. The method returns null when the file's data matches its
        // suffix, when the suffix is neither tested one, or when neither variant exists.
        File image = new File( imageFile );
        if ( image.exists() ) {
            FileInputStream fin = new FileInputStream( image );
            // Ten bytes cover both signatures tested below: "GIF" at offsets 0 to 2, and "JFIF" at
            // offsets 6 to 9, where a JFIF header carries it.
            byte buff[] = new byte[10];
            fin.read( buff );
            fin.close();
            // The suffix tests are case-sensitive and look only for "jpg" and "gif", so names
            // ending in "JPG" or "jpeg" pass unchanged.
            if ( imageFile.endsWith("jpg") ) {
                if ( buff[0] == 'G' && buff[1] == 'I' && buff[2] == 'F' ) {
                    // we found a gif file masquerading as a jpg -- strip
                    // the filename suffix and make it a gif file.
                    int index = imageFile.lastIndexOf("jpg");
                    // lastIndexOf targets the suffix, so "/data/small/jpg1.jpg" becomes
                    // "/data/small/jpg1.gif" and the earlier "jpg" is kept.
                    imageFile = imageFile.substring(0, index) + "gif";
                    modType.append("R");
                    return imageFile;
                }
            }
            else if ( imageFile.endsWith("gif") ) {
                if ( buff[6] == 'J' && buff[7] == 'F' && buff[8] == 'I' && buff[9] == 'F' ) {
                    // we found a jpeg file masquerading as a gif -- strip
                    // the filename suffix and make it a jpeg file.
                    int index = imageFile.lastIndexOf("gif");
                    imageFile = imageFile.substring(0, index) + "jpg";
                    modType.append("R");
                    return imageFile;
                }
            }
        }
        else {
            // ok, the expected file doesn't exist, look for a matching
            // gif or jpg with same filename
            String suffix = null;
            // A missing file ending in "jpg" is looked for as "gif". Any other ending, including
            // "gif", is looked for as "jpg".
            if ( imageFile.endsWith("jpg") ) {
                suffix = "gif";
            }
            else {
                suffix = "jpg";
            }

            // rebuild the filename
            int fnameLen = imageFile.length();
            // The last three characters are replaced, so "cover.gif" becomes "cover.jpg", and
            // "cover.png" likewise tries "cover.jpg".
            String altFile = imageFile.substring( 0, fnameLen-3) + suffix;
            File aImage = new File( altFile );
            if ( aImage.exists() ) {
                // N tells the caller that the alternative already exists, so only the record needs
                // the new name.
                modType.append("N");
                return altFile;
            }
        }

        return null;
    }

    private void initComponents() {
        scrollPane = new JScrollPane();
        logArea = new JTextArea();
        optionsPanel = new JPanel();
        recoverCheckBox = new JCheckBox();
        progressBar = new JProgressBar();
        fixButton = new JButton();
        cancelButton = new JButton();
        descriptionArea = new JTextArea();

        // The content pane stacks three rows: the description at row 0, the log at row 1, and the
        // options panel at row 2. The log takes all extra space.
        getContentPane().setLayout(new GridBagLayout());

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setResizable(false);
        scrollPane.setMinimumSize(new Dimension(200, 200));
        scrollPane.setPreferredSize(new Dimension(200, 200));
        logArea.setMargin(new Insets(5, 5, 5, 5));
        scrollPane.setViewportView(logArea);

        GridBagConstraints gridBagConstraints;
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        getContentPane().add(scrollPane, gridBagConstraints);

        optionsPanel.setLayout(new GridBagLayout());

        recoverCheckBox.setText("Attempt to recover missing images (must be online)?");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        // The checkbox spans the three columns of the row below, which holds the progress bar, Fix
        // and Cancel.
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        optionsPanel.add(recoverCheckBox, gridBagConstraints);

        progressBar.setMinimumSize(new Dimension(150, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(10, 10, 10, 10);
        optionsPanel.add(progressBar, gridBagConstraints);

        fixButton.setText("Fix");
        fixButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                RepairImagesDialog.onFixClicked(RepairImagesDialog.this, evt);
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(10, 30, 10, 0);
        optionsPanel.add(fixButton, gridBagConstraints);

        cancelButton.setText("Cancel");
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                RepairImagesDialog.onCancelClicked(RepairImagesDialog.this, evt);
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(10, 0, 10, 10);
        optionsPanel.add(cancelButton, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        getContentPane().add(optionsPanel, gridBagConstraints);

        descriptionArea.setEditable(false);
        // Style 0 is Font.PLAIN.
        descriptionArea.setFont(new Font("Lucida Grande", 0, 12));
        descriptionArea.setLineWrap(true);
        descriptionArea.setText("Sometimes downloaded images have an incorrect filename extension which confuses image rendering, resulting in the appearance of missing image files.  This will attempt to correct the image filename based on the detected image type, and optionally download missing images.\nPlease backup your entire TalroTix data folder before proceeding.");
        descriptionArea.setWrapStyleWord(true);
        descriptionArea.setMargin(new Insets(5, 5, 5, 5));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        getContentPane().add(descriptionArea, gridBagConstraints);

        pack();
    }

    private void cancel() {
        // The flag is set before disposing, so the repair thread stops at its next check. The
        // thread is not joined and may finish its current record after the window closes.
        cancelled = true;
        setVisible( false );
        dispose();
    }

    private void startRepair() {
        Thread t = new Thread() {
            public void run () {
                repairImages();
            }
        };
        // Disabling Fix keeps the button from starting a second repair thread over the same
        // records.
        fixButton.setEnabled(false);
        t.start();
    }

    /**
     * Fix and Cancel clicks reach the instance through these static handlers.
     */
    static void onFixClicked(RepairImagesDialog myDialog, ActionEvent evt) {
        myDialog.startRepair();
    } 

    
    static void onCancelClicked(RepairImagesDialog myDialog, ActionEvent evt) {
        myDialog.cancel();
    } 

}
