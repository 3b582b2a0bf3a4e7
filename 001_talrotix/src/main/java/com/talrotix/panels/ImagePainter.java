package com.talrotix.panels;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;

import javax.swing.JComponent;

/**
 * Helper class to paint an image onto a component.  This allows us to track the progress of multiple concurrent image
 * paints.
 */
class ImagePainter extends JComponent {

    Image image = null;
    int x, y;
    // whether this painter has already been taken off pendingCount
    private boolean counted = false;

    // This static variable tracks the total number of images that are currently rendering.  When this is used in
    // a multi-threaded environment, lock should be used to guarantee serial access to the counter.
    static int pendingCount = 0;

    // lock used for serial access to the pendingCount counter
    static Object lock = new Object();

    /**
     * constructor
     * @param image the image to paint
     * @param g the Graphics object to use for painting the image
     * @param x the x coordinate at which to draw
     * @param y the y coordinate at which to draw
     */
    public ImagePainter(Image image, Graphics g, int x, int y) {
        this.x = x;
        this.y = y;
        this.image = image;
        synchronized (lock) {
            pendingCount++;
        }
        // The count is raised before the first draw, so an image that is already complete is
        // counted and released within this constructor.
        paintComponent(g);
    }

    /**
     * paints the image and decrements the pending count once it is completely drawn
     * @see JComponent#paintComponent(Graphics)
     *
     * @param g the Graphics object to paint itself
     */
    public void paintComponent(Graphics g) {
        super.paintComponent(g);

        if (image != null) {
            // drawImage returns false while the image is still loading; this component is the
            // observer, so a later repaint can finish the draw and release the count.
            if (((Graphics2D)g).drawImage(image, x, y, this)) {
                synchronized (lock) {
                    if (!counted) { counted = true; pendingCount--; }
                }
            }
        }
    }

}
