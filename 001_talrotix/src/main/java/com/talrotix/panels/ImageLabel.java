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
 * A class to render Image objects on the screen
 */
public class ImageLabel extends JLabel implements Printable {


    private Image image = null;
    private boolean acceptDrops;
    private String imageUrl = "";
    /**
     * Size used for layout whenever no image is set.
     */
    private Dimension placeholderSize = new Dimension(100, 170);

    public ImageLabel() {
        // Drops are disabled here, and the placeholder size is also fixed as the minimum.
        this(false);
        setPreferredSize(placeholderSize);
        setMinimumSize(placeholderSize);
    }

    public ImageLabel(boolean acceptDrops) {
        this.acceptDrops = acceptDrops;

        setTransferHandler(new TransferHandler() {
            @Override
            public boolean canImport(JComponent comp, DataFlavor[] transferFlavors) {

                // only accept drops when enabled
                if (!acceptDrops) {
                    return false;
                }
                return true;
            }

            @Override
            public boolean importData(JComponent comp, Transferable t) {

                DataFlavor[] flavors = t.getTransferDataFlavors();
                for (int i = 0; i < flavors.length; ++i) {
                    DataFlavor flavor = flavors[i];
                    if (flavor.isFlavorJavaFileListType()) {
                        try {
                            // Only the first file of a multi-file drop is used. It is handed to
                            // DvdListPanel on a later event-thread turn.
                            final File f = (File) ((List) t.getTransferData(flavor)).get(0);

                            // hand the dropped file to the DVD list panel
                            SwingUtilities.invokeLater(new Runnable() {

                                public void run() {
                                    DvdListPanel.getInstance().attachFile(f);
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

            // The dropped file is only read, so the drop is a copy: a source told "moved" may delete it.
            @Override
            public boolean canImport(TransferSupport support) {
                if (support.isDrop() && (support.getSourceDropActions() & COPY) != 0)
                    support.setDropAction(COPY);
                return super.canImport(support);
            }
        });
    }

    public void clearImage() {
        image = null;
        imageUrl = "";
        invalidate();
        repaint();
    }

    /**
     * {@inheritDoc}
     */
    public Dimension getPreferredSize() {
        if (image == null) {
            return placeholderSize;
        }

        return new Dimension(image.getWidth(this), image.getHeight(this));
    }

    /**
     * Load a URL into the view.
     * @param url the url to fetch and load as the image
     */
    public void loadImage(URL url) {

        // A null URL keeps the current image and its remembered URL.
        if (url == null) {
            invalidate();
            repaint();
            return;
        }

        // do not reload the same image
        if (imageUrl.equals(url.toString())) {
            return;
        }

        imageUrl = url.toString();

        image = Toolkit.getDefaultToolkit().getImage(url);
        if (image == null) {
        }

        MediaTracker tracker = new MediaTracker(this);
        tracker.addImage(image, 0);
        try {
            // Blocks the calling thread until the image loads or fails; an interrupt just stops
            // the wait.
            tracker.waitForID(0);
        } catch (InterruptedException ex) {
        }

        // this allows the imageLabel to scale to the
        // image size
        setPreferredSize(new Dimension(image.getWidth(this), image.getHeight(this)));

        invalidate();
        repaint();
    }

    public void setImage(Image image) {
        this.image = image;
        imageUrl = "dynamic";

        // this allows the imageLabel to scale to the
        // image size
        setPreferredSize(new Dimension(this.image.getWidth(this), this.image.getHeight(this)));

        invalidate();
        repaint();
    }

    /**
     * {@inheritDoc}
     */
    public void paintComponent(Graphics g) {
        super.paintComponent(g);
        if (image != null) {
            Graphics2D g2d = (Graphics2D) g;
            if (imageUrl == null && image != null) {
                g2d.clearRect(getX(), getY(), image.getWidth(this), image.getHeight(this));
            } else {
                g2d.drawImage(image, 0, 0, this);
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    public int print(Graphics graphics, PageFormat pf, int pageIndex) throws PrinterException {
        // Only one page exists, and pageIndex is zero-based.
        if (pageIndex > 0) { // We have only one page, and 'page' is zero-based
            return NO_SUCH_PAGE;
        } else {
            // User (0,0) is typically outside the imageable area, so we must
            // translate by the X and Y values in the PageFormat to avoid clipping
            Graphics2D g2d = (Graphics2D) graphics;

            RepaintManager manager = RepaintManager.currentManager(this);
            // Double buffering is switched off so painting goes straight to the printer graphics.
            // It is switched back on after the paint.
            manager.setDoubleBufferingEnabled(false);
            g2d.translate(pf.getImageableX(), pf.getImageableY());

            paint(g2d);
            manager.setDoubleBufferingEnabled(true);
            return PAGE_EXISTS;
        }
    }
}
