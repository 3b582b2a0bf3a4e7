package com.talrotix.panels;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.io.File;
import java.net.URL;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.RepaintManager;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;

/**
 * Extends JLabel to show an image, accept a file dropped onto it and print the image.
 */
public class CoverImageLabel extends JLabel implements Printable {
    /**
     * imageSource holds the loaded URL string so the same URL is not fetched twice. It is
     * "dynamic" after setImage and null after setImageUrl(null).
     */
    private Image image = null;
    private boolean dropEnabled;
    private String imageSource = "";
    private Dimension defaultSize = new Dimension(100, 170);

    /**
     * File drop is disabled, and both preferred and minimum size start at 100x170.
     */
    public CoverImageLabel() {
        this(false);
        this.setPreferredSize(defaultSize);
        this.setMinimumSize(defaultSize);
    }

    /**
     * constructor
     *
     * @param enableDropFile <code>true</code> enables file drop, <code>false</code> disables it.
     */
    public CoverImageLabel(boolean enableDropFile) {
        dropEnabled = enableDropFile;
        setTransferHandler(new TransferHandler() {

            // Any drag is accepted while drop is enabled; importData decides what is used.
            public boolean canImport(JComponent comp, DataFlavor[] transferFlavors) {
                if (!dropEnabled) return false;
                return true;
            }

            // The dropped file is only read, so a drop is a copy: a source told "moved" may delete it.
            public boolean canImport(TransferSupport support) {
                if (support.isDrop() && (support.getSourceDropActions() & COPY) != 0)
                    support.setDropAction(COPY);
                return super.canImport(support);
            }

            // The first dropped file is handed to the DVD table panel.

            public boolean importData(JComponent comp, Transferable t) {
                // Returns true once a file is handed over. The hand-off is queued with
                // invokeLater. Only the first file of a file list is used, and an empty list
                // throws inside the try and is only printed.
                DataFlavor[] flavors = t.getTransferDataFlavors();
                for (int i = 0; i < flavors.length; i++) {
                    if (flavors[i].isFlavorJavaFileListType()) {
                        try {
                            List list = (List) t.getTransferData(flavors[i]);
                            final File file = (File) list.get(0);
                            SwingUtilities.invokeLater(new Runnable() {
                                public void run() {
                                    DvdTablePanel.getInstance().attachFile(file);
                                }
                            });
                            return true;
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
                return false;
            }
        });
    }

    /**
     * resets the image to empty.
     */
    public final void clearImage() {
        image = null;
        imageSource = "";
        this.invalidate();
        this.repaint();
    }

    /**
     * Follows the image's own pixel size, which AWT reports as -1 while still unknown.
     */
    public Dimension getPreferredSize() {
        if (image == null) return defaultSize;
        else return new Dimension(image.getWidth(this), image.getHeight(this));
    }

    /**
     * loads an image from the given url.
     *
     * @param url the image url
     */
    public final void setImageUrl(URL url) {
        // A null URL keeps the current image but clears the source, so paintComponent blanks that
        // area instead of drawing it.
        if (url == null) {
            imageSource = null;
            this.invalidate();
            this.repaint();
            return;
        }
        if (imageSource != null && imageSource.equals(url.toString())) {
            // already have it...
            return;
        }

        imageSource = url.toString();
        image = Toolkit.getDefaultToolkit().getImage(url);
        // Waits for the image to load so its width and height are known for the preferred size. An
        // interrupt is swallowed, leaving those values possibly -1.
        MediaTracker mt = new MediaTracker(this);
        mt.addImage(image, 0);
        try {
            mt.waitForID(0);
        } catch (InterruptedException e) {
        }

        setPreferredSize(new Dimension(image.getWidth(this),
                image.getHeight(this)));
        this.revalidate();
        this.repaint();

    }

    /**
     * an image which has been externally obtained.
     *
     * @param image the image to be loaded.
     */
    public final void setImage(Image image) {
        // The image must not be null, since its size is read at once. "dynamic" makes the next
        // setImageUrl always reload.
        this.image = image;
        imageSource = "dynamic";
        setPreferredSize(new Dimension(this.image.getWidth(this),
                this.image.getHeight(this)));

        this.invalidate();
        this.repaint();
    }

    public void paintComponent(Graphics g) {
        super.paintComponent(g);
        if (image != null) {
            Graphics2D g2 = (Graphics2D) g;
            if (imageSource == null && image != null) {
                g2.clearRect(0, 0, image.getWidth(this), image.getHeight(this));
            } else {
                g2.drawImage(image, 0, 0, this);
            }
        }
    }

    /**
     * Print routine overrides component to use internal Image
     */
    public int print(Graphics graphics, PageFormat pageFormat, int pageIndex)
            throws PrinterException {

        // Prints a single page; any index above 0 reports no such page.
        if (pageIndex > 0) {
            return (NO_SUCH_PAGE);
        } else {
            Graphics2D g2d = (Graphics2D) graphics;

            RepaintManager currentManager = RepaintManager.currentManager(this);

            // Painting goes straight into the printer graphics rather than an off-screen buffer,
            // and buffering is switched back on afterwards.
            currentManager.setDoubleBufferingEnabled(false);

            // Moves the origin into the printable area so the page margins do not clip the image.
            g2d.translate(pageFormat.getImageableX(), pageFormat.getImageableY());

            this.paint(g2d);

            currentManager.setDoubleBufferingEnabled(true);
            return (PAGE_EXISTS);
        }
    }

}
