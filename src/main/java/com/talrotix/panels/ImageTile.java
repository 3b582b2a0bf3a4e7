package com.talrotix.panels;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;

import javax.swing.JComponent;

/* A user interface component that holds a tile to an image*/
final class ImageTile
  extends JComponent
{
  // static variable to track how many tiles loading images
  static int liveCount = 0;
  /**
   * All tiles share this lock to guard liveCount across threads.
   */
  static Object lock = new Object();
  
  Image image = null;
  
  // Whether this tile has already been removed from liveCount.
  private boolean counted = false;
  
  // Drawing offset of the image.
  int offsetX, offsetY;
  
  // Paints the image right away
  public ImageTile(Image i, Graphics g, int offsetX, int offsetY)
  {
    this.offsetX = offsetX;
    this.offsetY = offsetY;
    image = i;
    // increment top level counter
    synchronized(lock)
    {
      // Each tile counts as loading from creation until a draw of its image succeeds.
      liveCount++;
    }
    // Draws into the given Graphics immediately rather than waiting for a repaint.
    paintComponent(g);
  }

  public void paintComponent(Graphics g)
  {
    super.paintComponent(g);
    
    Graphics2D g2 = (Graphics2D) g;
    if(image != null)
    {
      // drawImage returns false while the image is still loading. The count is lowered only when a
      // draw returns true.
      boolean ret = g2.drawImage(image,offsetX,offsetY,this);
      if(ret)
      {
        synchronized(lock)
        {
          if(!counted) { counted = true; liveCount--; }
        }
      }
    }
  }
  
} // end of ImageTile
