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
 * PosterLabel is a special class that adjusts itself to the outer component
 * and displays the image scaled to fit the component, keeping its aspect ratio.
 */
public final class PosterLabel extends JLabel
{
  /* the image to display */
  private Image image = null;
  /* This is the URL */
  private String imageUrl = "";
  /**
   * Default 100x170. getSize and getPreferredSize return this field, not the real bounds.
   */
  private Dimension size = new Dimension(100, 170);
  private int drawWidth, drawHeight;

  public PosterLabel()
  {
    super();
    setPreferredSize(size);
    setMinimumSize(size);
  }

  public final void onResize(ComponentEvent e)
  {
    if (e == null)
      return;

    // Takes the size of the component that fired the event and refits the image to it.
    size = e.getComponent().getSize();

    fitImage(image);
    invalidate();
    repaint();
  }

  /**
   * This constructor sets no preferred or minimum size.
   */
  public PosterLabel(int x, int y)
  {
    size = new Dimension(x, y);
  }

  public final Dimension getSize()
  {
    return size;
  }

  // Component implmentation
  public final Dimension getPreferredSize()
  {
    return size;
  }

  /**
   * Load a URL in synchronous mode
   @param url URL
   */
  public final void loadImage(URL url)
  {
    // A null URL keeps the current image and only repaints.
    if (url == null)
    {
      invalidate();
      repaint();
      return;
    }

    // The same URL as last time is not reloaded.
    if (imageUrl.equals(url.toString()))
      return;

    imageUrl = url.toString();
    image = Toolkit.getDefaultToolkit().getImage(url);

    MediaTracker mt = new MediaTracker(this);
    mt.addImage(image, 0);

    try
    {
      // Blocks the calling thread until the image loads. If interrupted, the image stays unfitted
      // and the last draw size is reused.
      mt.waitForID(0);
      fitImage(image);
    }
    catch (InterruptedException e)
    {}

	  invalidate();
    repaint();
  }

  /* Fit the image size by scaling correct size */
  private void fitImage(Image img)
  {
    if (img == null)
      return;

    int imgheight = img.getHeight(this);
    int imgwidth = img.getWidth(this);

    drawHeight = size.height;
    drawWidth = size.width;

    double panelfactor = (double) drawWidth / drawHeight;
    double imgfactor = (double) imgwidth / imgheight;

    // Example: box 100x170, image 200x300 gives 0.59 < 0.67, so height becomes 100 / 0.67 = 150
    // and the image draws at 100x150.
    if (panelfactor < imgfactor)
      drawHeight = (int) (drawWidth / imgfactor);
    else
      drawWidth = (int) (drawHeight * imgfactor);
  }

  public final void paintComponent(Graphics g)
  {
    super.paintComponent(g);

    if (image != null)
    {
      Graphics2D g2 = (Graphics2D) g;

      if (imageUrl == null)
      {
        if (image != null)
          g2.clearRect(getX(), getY(), size.width, size.height);
        return;
      }

      // center the image drawing rectangle if needed
      int left = size.width / 2 - drawWidth / 2;

      if (left < 0)
        left = 0;

      int top = size.height / 2 - drawHeight / 2;

      if (top < 0)
        top = 0;

      g2.drawImage(image, left, top, drawWidth, drawHeight, this);
    }
  }

}
