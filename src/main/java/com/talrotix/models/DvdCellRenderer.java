/*
 * Paints each DVD row of the item list as one custom-drawn label. getTableCellRendererComponent
 * stores the row's DVDRec, selection flag and row height, and paint then lays out thumbnail,
 * title, rating stars, director, runtime, loan flag and rabbit icon at fixed pixel offsets. Rows
 * taller than 50 pixels get a thumbnail and loan line, rows under 50 a one-line compact form.
 * Rating, flag and rabbit images come from the classpath, and thumbnails are read from the data
 * directory and cached by file name.
 */
package com.talrotix.models;

import com.talrotix.ListItem;
import com.talrotix.amazon.DVDRec;
import com.talrotix.helpers.AppSettings;
import com.talrotix.util.Logger;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.util.Hashtable;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Special cell renderer for item list
 *
 */
public final class DvdCellRenderer extends JLabel
    implements
    TableCellRenderer {

    /**
     * Star images for ratings 1 to 5, shared by every renderer instance; index i holds the image
     * for rating i+1.
     */
    private static java.awt.Image[] ratingImages = new java.awt.Image[5];
    /**
     * Scaled thumbnails keyed by the record's small image file name and shared across instances;
     * an entry keeps the size it was scaled to when first loaded.
     */
    private static Hashtable imageCache = new Hashtable();
    private static java.awt.Image flagImage, rabbitImage;
    static Font smallFont = new Font("Helvetica", 0, 10);
    static Font titleFont = new Font("Helvetica", 1, 12);
    private static Color highlightColor = new Color(153, 204, 255);

    private DVDRec rec = null;
    /**
     * Copied from the table on each render call and read by paint and loadImage; being static,
     * every renderer sees the last table's value.
     */
    public static int rowHeight = 70;
    private boolean selected = false;
    private static Logger logger =
        Logger.getLogger(DvdCellRenderer.class);

    /**
     * Constructor
     */
    public DvdCellRenderer() {
        super();
        setOpaque(true);
        loadImages();
    }

    /**
     * Renderer method for dvd list
     */
    public java.awt.Component getTableCellRendererComponent(
                                                            JTable table,
                                                            Object value,
                                                            boolean isSelected,
                                                            boolean hasFocus,
                                                            int row,
                                                            int column) {
        // A null value returns without touching the stored record, so paint draws whatever record
        // was set last.
        if (value == null) {
            return this;
        }
        rowHeight = table.getRowHeight();
        ListItem item = (ListItem) value;
        rec = (DVDRec) item.getValue();
        selected = isSelected;
        rowHeight = table.getRowHeight();
        return this;
    }

    /**
     * Draws cell
     */
    public void paint(java.awt.Graphics g) {
        java.awt.Image img = null;

        if ((rec == null)) {
            return;
        }
        if (selected) {
            g.setColor(highlightColor);
            g.fillRoundRect(1, 1, getWidth() - 1, getHeight() - 1, 10, 10);
            g.setColor(Color.white);
        }
        else {
            g.setColor(Color.white);
            g.fillRect(0, 0, getWidth() - 1, getHeight() - 1);
            g.setColor(Color.BLACK);
        }
        // A height of exactly 50 falls into neither the thumbnail branch nor the compact branch
        // below, giving the full text layout without a picture.
        if (rowHeight > 50) {
            String s = rec.getSmallImageFile();
            img = (java.awt.Image) imageCache.get(s);
            // A miss loads and scales the file once; a failed load isn't cached, so it is tried
            // again on the next paint.
            if (img == null) {
                img =
                    loadImage(AppSettings.getDataDir() + "/images/small/"
                        + s);
                if (img != null) {
                    imageCache.put(s, img);
                }
            }
            if (img != null) {
                new ImagePainter(img, (Graphics2D) g, 3, 3);
            }
        }

        if (rowHeight < 50) {
            g.setFont(smallFont);
            img = ratingImage(rec);
            if (img != null) {
                new ImagePainter(img, (Graphics2D) g, 1, 5);
            }

            g.drawString(rec.getTitle(), 45, 15);
            return;
        }
        g.setFont(titleFont);
        g.drawString(rec.getTitle(), 55, 20);
        img = ratingImage(rec);
        if (img != null) {
            new ImagePainter(img, (Graphics2D) g, 55, 45);
        }
        g.setFont(smallFont);
        // The runtime follows the director text with a 15 pixel gap: a 100 pixel wide director
        // string puts the runtime at x 175, and with no director it starts at 60.
        int x = 60;
        if (rec.getDirector().length() > 0) {
            String s = "Directed by " + rec.getDirector();
            g.drawString(s, 60, 35);
            x = x + g.getFontMetrics().stringWidth(s) + 15;
        }
        if (rec.getRuntime().length() > 0) {
            String s = rec.getRuntime() + " minutes";
            g.drawString(s, x, 35);
        }
        String loanDate = rec.getLoanDate();
        // Only a non-empty loan date shows the borrower line, with the red flag right-aligned 3
        // pixels in from the cell edge.
        if ((rowHeight > 50) && (loanDate.length() > 0)) {
            String s = "LOANED TO " + rec.getLoanName();
            g.drawString(s, 60, 70);
            int w = flagImage.getWidth(null);
            g.drawImage(flagImage, getWidth() - w - 3, 70, w, flagImage
                .getHeight(null), null);
        }

        if (rec.getEggInfo().length > 0) {
            int w = rabbitImage.getWidth(null);
            g.drawImage(rabbitImage, getWidth() - w, 30, w, rabbitImage
                .getHeight(null), null);
        }
    }

    /**
     * Maps the rating text to an image: "3" gives ratingImages[2], while null, empty, 0 or
     * anything above 5 gives null and no stars are drawn.
     */
    private static java.awt.Image ratingImage(DVDRec rec) {
        String s = rec.getMyRating();
        if ((s == null) || (s.length() == 0)) {
            return null;
        }
        int i = Integer.parseInt(s);
        if ((i <= 0) || (i > ratingImages.length)) {
            return null;
        }
        return ratingImages[i - 1];
    }

    private java.awt.Image loadImage(String imgFile) {
        MediaTracker mt;
        java.awt.Image img;

        img = getToolkit().getImage(imgFile);
        if (img == null) {
            logger.error("image is null for " + imgFile);
            return null;
        }
        mt = new MediaTracker(this);
        mt.addImage(img, 0);
        // Both waits use tracker ID 0; an error on the source image is only logged and scaling
        // still goes ahead, while an error on the scaled image returns null.
        try {
            mt.waitForID(0);
            if ((mt.statusAll(false) & MediaTracker.ERRORED) != 0) {
                logger.error("mediaTracker failed for " + imgFile);
            }
            // A negative height asks AWT to keep the aspect ratio, so the thumbnail is 50 pixels
            // wide with its height taken from the source proportions.
            java.awt.Image img50 =
                img.getScaledInstance(50, -rowHeight, java.awt.Image.SCALE_FAST);
            mt.addImage(img50, 0);
            mt.waitForID(0);
            if ((mt.statusAll(false) & MediaTracker.ERRORED) != 0) {
                return null;
            }
            return img50;
        } catch (Exception exc) {
            logger.error(
                "interrupted loading image " + imgFile,
                exc);
            return null;
        }
    }

    /**
     * Runs in every constructor and refills the shared static images, stopping at the first image
     * that comes back null.
     */
    private void loadImages() {
        try {
            for (int i = 0; i < ratingImages.length; i++) {
                // Rating images are looked up as /images/sr1.png through /images/sr5.png on the
                // classpath.
                String ratingName = "/images/sr" + (i + 1) + ".png";
                java.net.URL ratingURL = getClass().getResource(ratingName);
                ratingImages[i] =
                    new ImageIcon(Toolkit.getDefaultToolkit().getImage(
                        ratingURL)).getImage();
                if (ratingImages[i] == null) {
                    System.err.println("img is null for "
                        + ratingName);
                    return;
                }
            }

            // flag image
            java.net.URL flagURL = getClass().getResource("/images/redflag.gif");
            flagImage =
                new ImageIcon(Toolkit.getDefaultToolkit().getImage(flagURL))
                    .getImage();
            if (flagImage == null) {
                System.err.println("img is null for flag");
                return;
            }

            // rabbit image
            java.net.URL rabbitURL = getClass().getResource("/images/rabbit.gif");
            rabbitImage =
                new ImageIcon(Toolkit.getDefaultToolkit().getImage(rabbitURL))
                    .getImage();
            if (rabbitImage == null) {
                System.err.println("img is null for rabbit");
                return;
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

}
