/*
 * Loads an image from a URL, works out a drawing size that fits inside a stored Dimension while
 * keeping the image's aspect ratio, and paints the image centred. The stored size stands in for
 * the component's own: getSize and getPreferredSize return it, and onComponentResized replaces it
 * with the size of the event's component. scaleImage fills drawWidth and drawHeight, which
 * paintComponent reads, so it must run after each change of image or size.
 */
package com.talrotix.panels;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.event.ComponentEvent;
import java.net.URL;

import javax.swing.JLabel;

/**
 * A JLabel which paints an image centered and scaled to fit its size,
 * keeping the image's aspect ratio.
 */
// -----------------------------------------------------------------------------
public class ScaledImageLabel extends JLabel {
	private Image image = null;
	private String currentUrl = "";
	/**
	 * Default 100x170 until a resize event or the two-argument constructor replaces it.
	 */
	private Dimension size = new Dimension(100, 170);
	private int drawWidth, drawHeight;

	// -----------------------------------------------------------------------
	public ScaledImageLabel() {
		setPreferredSize(size);
		setMinimumSize(size);
	}

	// -----------------------------------------------------------------------
	public void onComponentResized(ComponentEvent e) {
		if (e == null) {
			return;
		}
		size = e.getComponent().getSize();
		scaleImage(image);
		invalidate();
		repaint();
	}

	// -----------------------------------------------------------------------
	public ScaledImageLabel(int width, int height) {
		size = new Dimension(width, height);
	}

	// -----------------------------------------------------------------------
	public Dimension getSize() {
		return size;
	}

	// -----------------------------------------------------------------------
	public Dimension getPreferredSize() {
		return size;
	}

	// -----------------------------------------------------------------------
	public void setImageUrl(URL url) {
		if (url == null) {
			invalidate();
			repaint();
			return;
		}

		// Passing the URL already shown does nothing, so repeated calls do not reload the image.
		if (currentUrl.equals(url.toString())) {
			return;
		}
		this.currentUrl = url.toString();

		image = Toolkit.getDefaultToolkit().getImage(url);
		if (image == null) {
		}

		MediaTracker mt = new MediaTracker(this);
		mt.addImage(image, 0);
		try {
			// Blocks the calling thread until the image finishes loading, so scaleImage can read
			// its real width and height.
			mt.waitForID(0);
			scaleImage(image);
		} catch (InterruptedException e) {
		}

		invalidate();
		repaint();
	}

	// -----------------------------------------------------------------------
	private void scaleImage(Image i) {
		if (i == null) {
			return;
		}
		int iheight = i.getHeight(this);
		int iwidth = i.getWidth(this);

		drawHeight = size.height;
		drawWidth = size.width;

		double sRatio = drawWidth / (double) drawHeight;
		double iRatio = iwidth / (double) iheight;
		// Fits to whichever side is tighter. With size 100x170 and a 300x200 image, 0.59 < 1.5, so
		// the height becomes 100/1.5 = 66. A 100x400 image has a ratio of 0.25, so the width
		// becomes 170*0.25 = 42.
		if (sRatio < iRatio) {
			drawHeight = (int) (drawWidth / iRatio);
		} else {
			drawWidth = (int) (drawHeight * iRatio);
		}
	}

	// -----------------------------------------------------------------------
	public void paintComponent(Graphics g) {
		super.paintComponent(g);
		if (image == null) {
			return;
		}

		Graphics2D g2d = (Graphics2D) g;
		if ((currentUrl == null) && (image != null)) {
			g2d.clearRect(getX(), getY(), size.width, size.height);
		} else {
			// These offsets centre the scaled image. A 100x170 size with a 100x66 drawing gives x
			// = 0 and y = 85-33 = 52; negative offsets are clamped to 0.
			int centerX = size.width / 2 - drawWidth / 2;
			if (centerX < 0) {
				centerX = 0;
			}
			int centerY = size.height / 2 - drawHeight / 2;
			if (centerY < 0) {
				centerY = 0;
			}
			g2d.drawImage(image, centerX, centerY, drawWidth, drawHeight, this);
		}
	}
}
