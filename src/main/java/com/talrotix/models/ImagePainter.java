/*
 * Draws one image onto a supplied Graphics at a fixed position when constructed; constructing it
 * is the drawing call, and the component serves as the image observer.
 */
package com.talrotix.models;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;

import javax.swing.JComponent;

/**
 * Provides method to draw images
 *
 */
final class ImagePainter extends JComponent {

	Image image = null;
	int x,y;
    public ImagePainter(Image image_, Graphics2D g, int x_, int y_) {
    	super();
    	x = x_;
    	y = y_;
    	image = image_;
    	paintComponent(g);
    }
    
	public void paintComponent(Graphics g) {
		if (image != null) {
			Graphics2D g2 = ((Graphics2D)g);
			g2.drawImage(image, x, y,this);
		}
	}
}
