/*
 * Shows DVD covers from a shared item list as a scrollable grid, split into eight alphabetical
 * tabs by the first letter of each title. One scroll pane and one CoverGrid are moved into
 * whichever tab panel is selected. showTab sets the grid's letter range, which recomputes the
 * visible index span and empties the image and box caches. Painting lays covers out in rows, loads
 * or generates each cover image, and records a Box for each drawn cell in a map shared with the
 * click handler. Clicks are mapped into grid coordinates and looked up in those boxes, either to
 * switch tabs through the arrow cells or to toggle a detail card drawn straight onto the grid,
 * whose position is kept in hoverX and hoverY so the next click or paint can erase it.
 */
package com.talrotix.dialogs;

import com.talrotix.ColoredItem;
import com.talrotix.amazon.DvdItem;
import com.talrotix.helpers.AppConfig;
import com.talrotix.util.AppLogger;
import com.talrotix.util.ImageLoader;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.Scrollable;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class CoverBrowserPanel extends JPanel implements ChangeListener {
	private static AppLogger log = AppLogger.forClass(CoverBrowserPanel.class);

	private CoverGrid grid;
	/**
	 * Elements are ColoredItem wrappers whose value is a DvdItem, and the grid reads each title's
	 * first character, so every title must be non-empty. Tab ranges are contiguous index spans,
	 * which only make sense if the list is sorted by title.
	 */
	private List items;
	private boolean repaintOnTab = true;
	private Image dd51Icon, dd61Icon, dtsIcon;

	private HashMap imageCache = new HashMap();	//image filename -> Image
	/**
	 * Cells drawn by the last paint, keyed by cover image filename or by "left_arrow" and
	 * "right_arrow". Two items sharing a filename keep only the later Box. The map is cleared on
	 * each range change.
	 */
	private HashMap boxes = new HashMap();
	private Image arrowLeft, arrowRight;
	/**
	 * Top-left of the 380x140 detail card currently drawn on the grid, or -1 when none is shown;
	 * clearRegion and clearHover reset both to -1.
	 */
	private int hoverX = -1, hoverY = -1;

      private JTabbedPane tabs;
      private JPanel panelCtoD;
      private JPanel tabHost;
      private JScrollPane scroll;
      private JPanel panelDtoF;
      private JPanel panelGtoI;
      private JPanel panelJtoL;
      private JPanel panelMtoO;
      private JPanel panelPtoR;
      private JPanel panelStoU;
      private JPanel panelVtoZ;
	
	public CoverBrowserPanel(List items) {
            buildUi();
		// Must be assigned before the grid is built, because CoverGrid's field initializer reads
		// items.size().
		this.items = items;
		
		arrowLeft = ImageLoader.loadImage("images/parrow_left.gif", this);
		arrowRight = ImageLoader.loadImage("images/parrow_right.gif", this);
		
		grid = new CoverGrid();
		loadImages();
		// The listener is added only after the grid exists, since stateChanged goes straight into
		// grid methods.
		tabs.addChangeListener(this);
		scroll.setViewportView(grid);
		grid.doLayout();
		
		invalidate();
	}
	
	private void loadImages() {
		dtsIcon = ImageLoader.loadImage("images/dtstiny.gif", this);
		dd51Icon = ImageLoader.loadImage("images/dd51tiny.gif", this);
		dd61Icon = ImageLoader.loadImage("images/dd61tiny.gif", this);
	}

    private void buildUi() {
        tabHost = new JPanel();
        tabs = new JTabbedPane();
        panelCtoD = new JPanel();
        scroll = new JScrollPane();
        panelDtoF = new JPanel();
        panelGtoI = new JPanel();
        panelJtoL = new JPanel();
        panelMtoO = new JPanel();
        panelPtoR = new JPanel();
        panelStoU = new JPanel();
        panelVtoZ = new JPanel();

        setLayout(new BorderLayout());

        tabHost.setLayout(new BorderLayout());

        panelCtoD.setLayout(new BorderLayout());

        scroll.addComponentListener(new ComponentAdapter()
        {
            public void componentResized(ComponentEvent evt)
            {
                onResize(evt);
            }
        });
        scroll.addMouseListener(new MouseAdapter()
        {
            public void mouseClicked(MouseEvent evt)
            {
                onClick(evt);
            }
        });
        panelCtoD.add(scroll, BorderLayout.CENTER);
        tabs.addTab("#-C", panelCtoD);

        panelDtoF.setLayout(new BorderLayout());

        tabs.addTab("D-F", panelDtoF);

        panelGtoI.setLayout(new BorderLayout());

        tabs.addTab("G-I", panelGtoI);

        panelJtoL.setLayout(new BorderLayout());

        tabs.addTab("J-L", panelJtoL);

        panelMtoO.setLayout(new BorderLayout());

        tabs.addTab("M-O", panelMtoO);

        panelPtoR.setLayout(new BorderLayout());

        tabs.addTab("P-R", panelPtoR);

        panelStoU.setLayout(new BorderLayout());

        tabs.addTab("S-U", panelStoU);

        panelVtoZ.setLayout(new BorderLayout());

        tabs.addTab("V-Z", panelVtoZ);

        tabHost.add(tabs, BorderLayout.CENTER);

        add(tabHost, BorderLayout.CENTER);

    }

    private void onResize(ComponentEvent evt)
    {
        // The grid's wrap width follows the scroll pane; it takes effect on the next paint, which
        // also resizes the grid.
        grid.width = scroll.getWidth();
    }
	
	private void onClick(MouseEvent evt) {
	    // The listener sits on the scroll pane, so the click is offset by the viewport's scroll
	    // position to get grid coordinates; a click at y=50 with the view scrolled to 320 lands on
	    // grid y=370.
	    Point pt = scroll.getViewport().getViewPosition();
	    int x = evt.getX() + (int)pt.getX();
	    int y = evt.getY() + (int)pt.getY();
	    
	    //check if a hover image is active
	    if (hoverX != -1 && x >= hoverX && x <= (hoverX + 380) && y >= hoverY && y <= (hoverY + 140)) {
	        // Any open card is erased and the covers under it repainted before the click is
	        // resolved.
	        grid.paintHoverBoxes();
	    }
	    else if (hoverX != -1) grid.paintHoverBoxes();	    
	    
	    Iterator it = boxes.keySet().iterator();
	    while (it.hasNext()) {
	        Box b = (Box)boxes.get(it.next());	        
	        
	        // Only the first matching box is acted on; cells are 120x140 at 130-pixel steps, so
	        // boxes from one paint don't overlap.
	        if (b.bounds.contains(x, y)) {
	            //if it's an arrow, move (0 = next tab, otherwise previous tab)
	            if (b.arrowDirection != -1) {
	                if (b.arrowDirection == 0) {
	                    // Changing the selection fires stateChanged, which rebuilds the grid for
	                    // the new tab through showTab.
	                    tabs.setSelectedIndex(tabs.getSelectedIndex() + 1);
	                } else {
	                    tabs.setSelectedIndex(tabs.getSelectedIndex() - 1);
	                }
	            } else {
	                grid.onBoxClicked(b);	            
	            }
	            break;
	        }
	    }	
	}
	
	/**
	 * Respond to tab control selection of a tab
	 */
	public void stateChanged(ChangeEvent e) {	
	    showTab(tabs.getSelectedIndex());
	}
	
	public void showTab(int index) {
	    grid.clearHover();
	    // The single scroll pane is detached from its current tab panel and re-added to the
	    // selected one below; an index outside 0-7 leaves it detached.
	    scroll.getParent().remove(scroll);
	    
	    switch (index) {
	    case 0:
	        // Character.MIN_VALUE as the lower bound puts digits and punctuation, which sort below
	        // 'a', into the first tab.
	        grid.setLetterRange(Character.MIN_VALUE, 'c');
	        panelCtoD.add(scroll, BorderLayout.CENTER);
		    break;
	    case 1:
	        grid.setLetterRange('d', 'f');
	        panelDtoF.add(scroll, BorderLayout.CENTER);
		    break;
	    case 2:
	        grid.setLetterRange('g', 'i');
	        panelGtoI.add(scroll, BorderLayout.CENTER);
		    break;
	    case 3:
	        grid.setLetterRange('j', 'l');
	        panelJtoL.add(scroll, BorderLayout.CENTER);
		    break;
	    case 4:
	        grid.setLetterRange('m', 'o');
	        panelMtoO.add(scroll, BorderLayout.CENTER);
		    break;
	    case 5:
	        grid.setLetterRange('p', 'r');
	        panelPtoR.add(scroll, BorderLayout.CENTER);
		    break;
	    case 6:
	        grid.setLetterRange('s', 'u');
	        panelStoU.add(scroll, BorderLayout.CENTER);
		    break;
	    case 7:
	        grid.setLetterRange('v', 'z');
	        panelVtoZ.add(scroll, BorderLayout.CENTER);
		    break;
	    }
	    
	    scroll.setViewportView(grid);
	    // Each tab opens scrolled to the top.
	    scroll.getVerticalScrollBar().setValue(0);
	    if (repaintOnTab) {
	    	// With repaintOnTab set, the grid is painted at once through the scroll pane's
	    	// graphics rather than waiting for a repaint.
	    	Graphics sg = scroll.getGraphics();
	    	grid.paint(sg);
	    	sg.dispose();
	    	return;
	    }
	    
	}
	
	
	/**
	 * Draws the covers for one letter range and serves as the scroll pane's view; its own paint
	 * sets its size, so getPreferredSize reflects the layout of the last paint.
	 */
	class CoverGrid extends JPanel implements Scrollable {
	    int height = 300;
	    public int width = 800;
	    char start = '0', end = 'c';
	    /**
	     * Initialized from the outer items list, then replaced by setLetterRange in the
	     * constructor.
	     */
	    int firstVisible = 0, lastVisible = items.size();
	    Font fntFilename = new Font("Helvetica", Font.PLAIN, 11);
	    Font fntFilenameBold = new Font("Helvetica", Font.BOLD, 11);
	    Color yellow = new Color(255, 255, 51);
		Color clrBlack = new Color(0, 0, 0);
	    Color blue = new Color(0, 0, 255);
	    Color white = new Color(255, 255, 255);

	    public CoverGrid() {
	        super(); 
	        setLetterRange(Character.MIN_VALUE, 'c');	
	    }
	    
	    public void setLetterRange(char start, char end) {
	        this.start = start;
	        this.end = end;
		    
	        //erase caches
	        Iterator it = imageCache.keySet().iterator();
	        while (it.hasNext()) {
	            Image img = (Image)imageCache.get(it.next());
	            // Flushing releases each cached image's pixel data before the cache is emptied;
	            // covers for the new range are reloaded on paint.
	            if (img != null) img.flush();
	        }
	        imageCache.clear();
	        boxes.clear();
	        
		    height = 300;
		    //find first and last visible
		    firstVisible = -1;
		    lastVisible = 0;
		    // firstVisible becomes the first index whose lowercased first letter is at or after
		    // start, and lastVisible one past the last index at or before end. For titles Alien,
		    // Brazil, Dune, Heat and range 'd'-'f', firstVisible=2 and lastVisible=3, so only Dune
		    // shows.
		    for (int i = 0; i < items.size(); i++) {		    
				DvdItem item = (DvdItem)((ColoredItem)items.get(i)).getValue();
			    char letter = Character.toLowerCase(item.getTitle().charAt(0));
			    
			    if (letter >= start && firstVisible == -1) firstVisible = i;
			    if (letter <= end) lastVisible = i+1;
		    }

		    if (lastVisible < 0) lastVisible = 0;	        
		    //no title at or after this range: show nothing
		    if (firstVisible < 0) firstVisible = items.size();
	    }
	    
	    	 /**
	    	  * Erases the card region, then redraws the covers under it; x and y are read before
	    	  * clearRegion resets hoverX and hoverY to -1.
	    	  */
	    	 public void paintHoverBoxes() {
		        //clear the hover area
	        int x = hoverX;
	        int y = hoverY;
		    clearRegion(x, y, 380, 140);
		    
		    //draw any boxes in the hover area
		    Iterator it = boxes.keySet().iterator();
		    Graphics2D hg = (Graphics2D)getGraphics();
		    while (it.hasNext()) {
		        Box b = (Box)boxes.get(it.next());

		        //if it was in the hover area, repaint it
		        if (b.bounds.contains(x, y) || b.bounds.contains(x + 130, y) || b.bounds.contains(x + 260, y)) {
		            // The card spans three cells, so its top-left and the points 130 and 260
		            // pixels to the right pick out the covers it overlapped. A cover missing from
		            // imageCache draws nothing, since drawImage returns 0 on null.
		            drawImage((Image)imageCache.get(b.item.getImgSmall()), hg, (int)b.bounds.getX(), (int)b.bounds.getY());
		        }
		    }
		    hg.dispose();
	    }
	    
	    private void onBoxClicked(Box b) {
	        // Each cover box toggles: a click while the cover shows opens its detail card, and the
	        // next click redraws the cover over it and forgets the hover position.
	        if (b.imageVisible) {
	            //draw a detail box
	            drawDetailCard(b);
	            b.imageVisible = false;
	        } else {
	            //draw image for the box
	            Graphics2D bg = (Graphics2D)getGraphics();
	            drawImage((Image)imageCache.get(b.item.getImgSmall()), bg, (int)b.bounds.getX(), (int)b.bounds.getY());
	            bg.dispose();
	            b.imageVisible = true;
	            hoverY = -1;
	            hoverX = -1;
	        }
	        
	    }
    
	    private void drawDetailCard(Box b) {
			DvdItem item = b.item;
	        int x = (int)b.bounds.getX();
	        int y = (int)b.bounds.getY();
	        int w = 380;
	        int h = 140;   
	        //shift the card left, and once more if it would pass the right edge
	        if (x - 130 >= 0) {
	            // At width 800, a cover at x=670 moves to 540, then 540+380=920 passes 800 so it
	            // moves again to 410. A cover at x=540 stops at 410, since 410+380=790 fits. A
	            // cover at x=20 has no room and stays put.
	            x -= 130;
	            if (x + w > this.width) {
	                x -= 130;            
	            }
	        }
	        //setup the hover zone
	        hoverX = x;    //can only clear what we last drew
	        hoverY = y;

	        //setup drawing context
	        Graphics2D g2 = (Graphics2D)getGraphics();
	        Shape saveClip = g2.getClip();
			// Clipping to the card keeps text and icons inside its 380x140 area; the previous clip
			// is restored at the end.
			g2.setClip(x, y, w, h);            	        
	        
	        g2.setColor(blue);
	        g2.fillRect(x, y, w, h);
	        // Each 2-pixel inset on all sides leaves a blue border, then a yellow margin, before
	        // the text.
	        x+=2; y+=2; w-=4; h-=4;
	        
	        g2.setColor(yellow);
	        g2.fillRect(x, y, w, h);
	        x+=2; y+=2; w-=4; h-=4;

				int textLeft = x;
	        g2.setColor(clrBlack);
	        g2.setFont(fntFilenameBold);
	        // fm1 measures the plain font, used for the info lines; fm2 measures the bold title
	        // font.
	        FontMetrics fm1 = g2.getFontMetrics(fntFilename);
	        FontMetrics fm2 = g2.getFontMetrics(fntFilenameBold);
	        
			//draw title
	        y += fm2.getHeight();
	        // y is lowered by one bold line height first, because drawString places text by its
	        // baseline.
	        drawText(g2, item.getTitle(), textLeft, y);
	        
	        //draw additional info
	        y += (fm2.getHeight() * 2);
	        g2.setFont(fntFilename);
	        int textHeight = fm1.getHeight();        
	        int columnWidth = 30;

	        // drawText returns the x just past the text, so Director starts 30 pixels after the
	        // end of the runtime string.
	        x = drawText(g2, "Runtime: " + item.getRuntime(), textLeft, y);
	        x += columnWidth;
	        x = drawText(g2, "Director: " + item.getDirector(), x, y);
	        y += textHeight;
	        
	        //draw rating
				x = textLeft;
			drawText(g2, "Rated " + item.getAgeRating(), x, y);
			y += textHeight;

			// draw audio icons
			x = textLeft;
			// Icons go left to right as DTS, 5.1, 6.1, each matched as a substring of the audio
			// text. Each one advances x by its width plus 20, and a null icon adds only the 20.
			String audio = item.getAudio();

			//draw DTS icon
			if (audio.indexOf("DTS") >= 0)
				x += drawImage(dtsIcon, g2, x, y) + 20;
			
			//draw DD51 icon
			if (audio.indexOf("5.1") >= 0)
				x += drawImage(dd51Icon, g2, x, y) + 20;

			//draw DD61 icon
			if (audio.indexOf("6.1") >= 0)
				x += drawImage(dd61Icon, g2, x, y) + 20;
	       
	        g2.setClip(saveClip);
	        g2.dispose();
	    }
	    
	    public void paint(Graphics aG) {
		    // Clears to the background through paintComponent before drawing; an open card is
		    // first erased through paintHoverBoxes.
		    super.paintComponent (aG);
		    int x, y;
		    int border = 20;
		    x = y = border;
		    Graphics2D g2 = (Graphics2D)aG;

		    if (hoverX != -1){
		    	paintHoverBoxes();
		    }
		    
		    
		    //draw left arrow
		    if (firstVisible > 0) {
		        // The left arrow takes the first cell whenever items come before the range, and
		        // clicking it selects the previous tab (direction 1).
		        drawImage(arrowLeft, g2, x + 40, y + 25);
		        final Rectangle rectangle = new Rectangle(x, y, 120, 140);
				final DvdItem item1 = null;
				boxes.put("left_arrow", new Box(){{
		            arrowDirection = 1;
	                bounds = rectangle;
	                item = item1;
					imageVisible = true;}});
		        x += 130;
		    }
		    
		    //draw bounding boxes
		    for (int i = firstVisible; i < lastVisible; i++) {
				DvdItem item = (DvdItem)((ColoredItem)items.get(i)).getValue();
			    
			    // A row wraps when the next cell would reach the width. At width 800 with border
			    // 20, cells sit at x=20, 150, 280, 410 and 540, and the sixth, at 670, moves to a
			    // new row 160 pixels lower.
			    if (x + 130 >= width) {
		            x = border;
		            y += 140 + border;
		        }
			    
			    // Rows outside the clip still advance x, so later cells keep their positions, but
			    // they load no image and register no box.
			    if (!g2.hitClip(0, y, width, 140 + border)) {
			        x += 130;
			        continue;	//row is outside the clip area
			    }
			    
			    String filename = item.getImgSmall();
	            Image img = null;
			    // Each filename is loaded from the data directory once per range. A failed load
			    // caches a generated placeholder instead, so it isn't retried.
			    if ((img = (Image)imageCache.get(filename)) == null) {
			        img = loadImage(AppConfig.getDataDir() + "/images/small/" + filename);
			        if (img == null) {
			            //generate an image
			            img = renderPlaceholder(item);
			        }
			        imageCache.put(filename, img);
			    }
			    drawImage(img, g2, x, y);

			    //add to our list of boxes
			    final Rectangle rectangle1 = new Rectangle(x, y, 120, 140);
				final DvdItem item2 = item;
				boxes.put(filename, new Box(){                {
				arrowDirection = -1;
				bounds = rectangle1;
				this.item = item2;
				imageVisible = true;
				}});		        
			    
			    x += 130;
		    }
		    
		    //draw right arrow
		    if (lastVisible < items.size()) {
		        // Uses the same wrap rule as the covers, so the right arrow sits after the last
		        // cover as one more cell.
		        if (x + 130 >= width) {
		            x = border;
		            y += 140 + border;
		        }
		        drawImage(arrowRight, g2, x + 40, y + 25);
		        final Rectangle rectangle = new Rectangle(x, y, 120, 140);
				final DvdItem item1 = null;
				boxes.put("right_arrow", new Box(){{
					arrowDirection = 0;
					bounds = rectangle;
					item = item1;
					imageVisible = true;
				}});		        
		        
		    } 
		   
		    // Height is the last row's top plus one cell; setting size and preferred size lets the
		    // scroll pane's scrollbar reach every row.
		    y += 140;

		    setSize(width, y);
		    height = y;
		    setPreferredSize(new Dimension(width, height));
		    return;
	    } 
	    
	    private Image renderPlaceholder(DvdItem item) {
			// Placeholder at cell size: a 2-pixel blue frame, a yellow fill, and the title split
			// on spaces, one word per bold line starting 20 pixels in.
			BufferedImage img = new BufferedImage(120, 140, BufferedImage.TYPE_INT_RGB);
			Graphics2D g2 = (Graphics2D)img.getGraphics();
			int x, y, w, h;
			x = y = 0;
			w = 120;
			h = 140;
			
			g2.setColor(blue);
			g2.fillRect(x, y, w, h);
			x+=2; y+=2; w-=4; h-=4;
			
			g2.setColor(yellow);
			g2.fillRect(x, y, w, h);
			x+=2; y+=2; w-=4; h-=4;

			//Draw header
			g2.setColor(clrBlack);
			g2.setFont(fntFilenameBold);
	        FontMetrics fm = g2.getFontMetrics(fntFilenameBold);
			y += fm.getHeight();
	        String[] words = item.getTitle().split(" ");
	        for (int i = 0; i < words.length; i++) {
	            drawText(g2, words[i], x+20, y);
	            y += fm.getHeight();
	        }
			
			return img.getScaledInstance(120, 140, Image.SCALE_REPLICATE);
		}
	    
	    /**
	     * Measures with the context's current font and returns the x just past the text, so
	     * callers can chain text on one line.
	     */
	    private int drawText(Graphics2D g2, String text, int x, int y) {
	        int w;
	        g2.drawString(text, (float)x, (float)y);
	        w = g2.getFontMetrics().stringWidth(text);
	        return x+w;
	    }
	    
	    private Image loadImage(String file) {
	        // Toolkit.getImage loads lazily, so the MediaTracker below blocks until the pixels
	        // arrive or the load fails.
	        Image img = this.getToolkit().getImage(file);            
	        
	        if (img == null) {
	            return null;
	        }

	        //blocking until image loads
	        MediaTracker tracker = new MediaTracker(this);
	        tracker.addImage(img, 0);        
	        try {
	            tracker.waitForID(0);
	        } catch (InterruptedException e) {
	            // Interruption or a load error returns null, which paint treats as a missing file
	            // and replaces with a placeholder.
	            return null;
	        }            
	        if ((tracker.statusAll(false) & MediaTracker.ERRORED) != 0) {
	            return null;
	        }
	        return img;
	    }
	    
	    /**
	     * Draw an image to the graphics context at the given x, y coordinate
	     */
	    public int drawImage(Image img, Graphics2D g2, int x, int y) {
	        // Returns the drawn width so callers can advance x; a null image draws nothing and
	        // returns 0.
	        if (img == null) {
	            return 0;
	        }
	        g2.drawImage(img, x, y, null);
	        return img.getWidth(this);
	    }

	    
		public Dimension getPreferredSize() {
	    	return new Dimension(width, height);		    
	    }

		public Dimension getPreferredScrollableViewportSize() {
			return getPreferredSize();
		}

		public int getScrollableBlockIncrement(Rectangle visibleRect,
				int orientation, int direction) {
			// A page scroll is 420 pixels, about two and a half rows of 160.
			return 420;
		}

		/**
		 * Neither dimension tracks the viewport, so scrollbars appear once the grid's preferred
		 * size exceeds it.
		 */
		public boolean getScrollableTracksViewportHeight() {
			return false;
		}

		public boolean getScrollableTracksViewportWidth() {
			return false;
		}

		public int getScrollableUnitIncrement(Rectangle visibleRect,
				int orientation, int direction) {
			return 30;
		}
		
		public void clearHover() {
		    // Wipes the whole grid, not just the card, and forgets the card position; showTab
		    // calls this before switching ranges.
		    Graphics g = getGraphics();
		    g.setColor(getBackground());
		    g.fillRect(0, 0, getWidth(), getHeight());
		    g.dispose();
		    hoverX = -1;
		    hoverY = -1;
		}
		
		public void clearRegion(int x, int y, int w, int h) {
		    // Also resets the hover position, so a caller must read hoverX and hoverY before
		    // calling it.
		    Graphics g = getGraphics();
		    g.setColor(getBackground());
		    g.fillRect(x, y, w, h);
		    g.dispose();
		    hoverX = -1;
		    hoverY = -1;
		}
		
		
    
	}
	
	/**
	 * One clickable cell: arrowDirection is 0 for the next-tab arrow, 1 for the previous-tab arrow
	 * and -1 for a cover, and item is null for arrows.
	 */
	private class Box {
	    public Rectangle bounds;
	    /**
	     * True while the cover image is shown, false while its detail card is open.
	     */
	    public boolean imageVisible;
	    public DvdItem item;
	    public int arrowDirection;
	}
}
