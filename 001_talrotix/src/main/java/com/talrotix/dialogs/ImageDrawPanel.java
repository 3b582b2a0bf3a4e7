/*
 * Draws an image onto a given Graphics2D at a fixed point and counts unfinished draws in the
 * static pendingCount, guarded by lock. The constructor counts itself and draws at once. If the
 * image is still loading, imageUpdate redraws onto the same target once ALLBITS arrives, and
 * returning false stops further updates.
 */
package com.talrotix.dialogs;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;

import javax.swing.JComponent;

class ImageDrawPanel extends JComponent {

	Image image = null;
	int x;
	int y;
	private Graphics2D target;
	private boolean counted = false;

	// keep track of the number of unfinished "paints"
	static int pendingCount = 0;
	static Object lock = new Object();

	public ImageDrawPanel(Image image, Graphics2D g, int x, int y) {
		
		this.x = x;
		this.y = y;
		
		this.image = image;
		this.target = g;
		
		synchronized (lock) {
			pendingCount++;
		}
		
		paintComponent(g);
	}

	
	public void paintComponent(Graphics gr) {
		
		super.paintComponent(gr);

		if (image != null) {
			Graphics2D g = (Graphics2D) gr;
			if (g.drawImage(image, x, y, this)) {
				synchronized (lock) {
					// The counted flag lets each panel decrement pendingCount at most once.
					if (!counted) { counted = true; pendingCount--; }
				}
			}
		}
	}

	@Override
	public boolean imageUpdate(Image img, int infoflags, int x, int y, int w, int h) {
		if ((infoflags & ALLBITS) != 0 && target != null) {
			paintComponent(target);
			return false;
		}
		return super.imageUpdate(img, infoflags, x, y, w, h);
	}

}
