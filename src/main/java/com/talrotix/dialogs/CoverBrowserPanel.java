/*
 * Shows covers of the records in a list on a shelf split over eight alphabetical tabs, with a
 * detail box for a clicked cover. A single scroll pane holding a CoverShelf moves into the
 * selected tab. showTab gives the shelf a letter range, setRange turns it into a span of item
 * indices, and paint lays out that span, caching images and recording a HitBox for each drawn
 * cover and arrow. Clicks on the scroll pane are mapped to shelf coordinates and matched against
 * those boxes to toggle a detail box or change tab. clickX and clickY hold the open box's corner
 * and are shared by panel and shelf.
 */
package com.talrotix.dialogs;

import com.talrotix.ListItem;
import com.talrotix.amazon.DVDRec;
import com.talrotix.helpers.AppSettings;
import com.talrotix.util.ImageLoader;
import com.talrotix.util.Logger;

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

public final class CoverBrowserPanel extends JPanel implements ChangeListener {
  static {
    Logger.getLogger(CoverBrowserPanel.class);
  }

  private CoverShelf shelf;
  private List items;
  /**
   * When true, showTab paints the shelf straight into the scroll pane's graphics after a tab
   * switch instead of waiting for a repaint.
   */
  private boolean repaintOnSwitch = true;
  private Image dd51Icon;
  private Image dd61Icon;
  private Image dtsIcon;
  /**
   * Keyed by small image file name, or by record id for a title without a cover (see imageKey),
   * and emptied on every range change. Hit boxes use the same key, so of two records sharing an
   * image file only the last one painted keeps a box. The arrows use "left_arrow" and
   * "right_arrow".
   */
  private HashMap imageCache = new HashMap();
  /**
   * Cover boxes under the same keys as imageCache, plus the two arrows. setRange clears them and
   * paint refills them, so only drawn covers and arrows can be clicked.
   */
  private HashMap hitBoxes = new HashMap();
  private Image leftArrow;
  private Image rightArrow;
  /**
   * Top-left corner, in shelf coordinates, of the open 380x140 detail box; both are -1 while no
   * box is open. drawDetail sets them, and clearRect, clearBackground and selectBox reset them.
   */
  private int clickX = -1;
  private int clickY = -1;

  private JTabbedPane tabs;
  private JPanel tabPanelAC;
  private JPanel rootPanel;
  private JScrollPane scrollPane;
  private JPanel tabPanelDF;
  private JPanel tabPanelGI;
  private JPanel tabPanelJL;
  private JPanel tabPanelMO;
  private JPanel tabPanelPR;
  private JPanel tabPanelSU;
  private JPanel tabPanelVZ;

  /**
   * Order matters: buildTabs creates the scrollPane and tabs used below. items must be set before
   * new CoverShelf, whose field initialiser reads items.size() and whose constructor runs setRange
   * over items.
   */
  public CoverBrowserPanel(List items) {
    buildTabs();
    this.items = items;
    leftArrow = ImageLoader.loadImage("images/parrow_left.gif", this);
    rightArrow = ImageLoader.loadImage("images/parrow_right.gif", this);
    shelf = new CoverShelf();
    loadIcons();
    tabs.addChangeListener(this);
    scrollPane.setViewportView(shelf);
    shelf.doLayout();
    invalidate();
  }

  private void loadIcons() {
    dtsIcon = ImageLoader.loadImage("images/dtstiny.gif", this);
    dd51Icon = ImageLoader.loadImage("images/dd51tiny.gif", this);
    dd61Icon = ImageLoader.loadImage("images/dd61tiny.gif", this);
  }

  private void buildTabs() {
    rootPanel = new JPanel();
    tabs = new JTabbedPane();
    tabPanelAC = new JPanel();
    scrollPane = new JScrollPane();
    tabPanelDF = new JPanel();
    tabPanelGI = new JPanel();
    tabPanelJL = new JPanel();
    tabPanelMO = new JPanel();
    tabPanelPR = new JPanel();
    tabPanelSU = new JPanel();
    tabPanelVZ = new JPanel();
    setLayout(new java.awt.BorderLayout());

    rootPanel.setLayout(new java.awt.BorderLayout());

    tabPanelAC.setLayout(new java.awt.BorderLayout());

    // Keeps the shelf's wrap width equal to the scroll pane width, so paint refits the covers per
    // row after a resize.
    scrollPane.addComponentListener(new java.awt.event.ComponentAdapter() {
        public void componentResized(java.awt.event.ComponentEvent e) {
          updateShelfWidth();
        }
      });

    // Clicks are taken on the scroll pane, so handleClick adds the viewport position to turn them
    // into shelf coordinates.
    scrollPane.addMouseListener(new java.awt.event.MouseAdapter() {
        public void mouseClicked(java.awt.event.MouseEvent e) {
          handleClick(e);
        }
      });

    tabPanelAC.add(scrollPane, "Center");

    tabs.addTab("#-C", tabPanelAC);

    tabPanelDF.setLayout(new java.awt.BorderLayout());

    tabs.addTab("D-F", tabPanelDF);

    tabPanelGI.setLayout(new java.awt.BorderLayout());

    tabs.addTab("G-I", tabPanelGI);

    tabPanelJL.setLayout(new java.awt.BorderLayout());

    tabs.addTab("J-L", tabPanelJL);

    tabPanelMO.setLayout(new java.awt.BorderLayout());

    tabs.addTab("M-O", tabPanelMO);

    tabPanelPR.setLayout(new java.awt.BorderLayout());

    tabs.addTab("P-R", tabPanelPR);

    tabPanelSU.setLayout(new java.awt.BorderLayout());

    tabs.addTab("S-U", tabPanelSU);

    tabPanelVZ.setLayout(new java.awt.BorderLayout());

    tabs.addTab("V-Z", tabPanelVZ);

    rootPanel.add(tabs, "Center");

    add(rootPanel, "Center");

  }


  private void updateShelfWidth() {
    shelf.viewWidth = scrollPane.getWidth();
  }

  private void handleClick(MouseEvent evt) {
    Point p = scrollPane.getViewport().getViewPosition();
    // For example, a click at (50, 30) with the view scrolled down 320 pixels tests the shelf
    // point (50, 350).
    int x = evt.getX() + (int) p.getX();
    int y = evt.getY() + (int) p.getY();
    // While a detail box is open (clickX is not -1), it is erased and the covers under it
    // repainted before the click is tested.
    if ((clickX != -1 && x >= clickX && x <= clickX + 380 && y >= clickY
    && y <= clickY + 140) || clickX != -1) {
      if (x < clickX || x > clickX + 380 || y < clickY || y > clickY + 140) {
        // A click outside the box lets every cover open its box on its next click.
        for (Iterator i = hitBoxes.values().iterator(); i.hasNext();) {
          ((HitBox) i.next()).selected = true;
        }
      }
      shelf.redrawBoxes();
    }
    // The first hit box containing the point wins, and the method returns after acting on it; a
    // click on empty shelf does nothing more.
    for (Iterator i = hitBoxes.keySet().iterator(); i.hasNext();) {
      HitBox o = (HitBox) hitBoxes.get(i.next());
      if (o.rect.contains(x, y)) {
        if (o.direction != -1) {
          if (o.direction == 0) {
            // Changing the selected index fires stateChanged, which rebuilds the shelf for the new
            // tab through showTab. Direction 0 is the right arrow, which is drawn only when items
            // remain past this range.
            tabs.setSelectedIndex(tabs.getSelectedIndex() + 1);
          }
          else {
            tabs.setSelectedIndex(tabs.getSelectedIndex() - 1);
          }
        }
        else {
          // A cover click toggles that cover's detail box through selectBox.
          shelf.selectBox(o);
        }
        return;
      }
    }
  }

  public void stateChanged(ChangeEvent evt) {
    showTab(tabs.getSelectedIndex());
  }

  /**
   * Erases the shelf, moves the one scroll pane out of its current tab panel into the chosen one,
   * and sets the shelf's letters. Initials are lowercased before comparison, so tab 0, starting at
   * '\0', also holds titles that begin with digits or other characters below 'd', and tab 7 runs
   * up to Character.MAX_VALUE.
   */
  private void showTab(int i) {
    shelf.clearBackground();
    scrollPane.getParent().remove(scrollPane);
    switch (i) {
      case 0:
        shelf.setRange('\0', 'c');
        tabPanelAC.add(scrollPane, BorderLayout.CENTER);
        break;
      case 1:
        shelf.setRange('d', 'f');
        tabPanelDF.add(scrollPane, BorderLayout.CENTER);
        break;
      case 2:
        shelf.setRange('g', 'i');
        tabPanelGI.add(scrollPane, BorderLayout.CENTER);
        break;
      case 3:
        shelf.setRange('j', 'l');
        tabPanelJL.add(scrollPane, BorderLayout.CENTER);
        break;
      case 4:
        shelf.setRange('m', 'o');
        tabPanelMO.add(scrollPane, BorderLayout.CENTER);
        break;
      case 5:
        shelf.setRange('p', 'r');
        tabPanelPR.add(scrollPane, BorderLayout.CENTER);
        break;
      case 6:
        shelf.setRange('s', 'u');
        tabPanelSU.add(scrollPane, BorderLayout.CENTER);
        break;
      case 7:
        shelf.setRange('v', Character.MAX_VALUE);
        tabPanelVZ.add(scrollPane, BorderLayout.CENTER);
        break;
    }
    scrollPane.setViewportView(shelf);
    // Each tab opens scrolled to the top.
    scrollPane.getVerticalScrollBar().setValue(0);
    if (repaintOnSwitch) {
      Graphics g = scrollPane.getGraphics();
      shelf.paint(g);
      g.dispose();
    }
  }

  /**
   * Clickable area on the shelf. direction is -1 for a cover,
   * 0 for the "next tab" arrow and 1 for the "previous tab" arrow.
   */
  static final class HitBox {
    public Rectangle rect;
    public boolean selected;
    public DVDRec rec;
    public int direction = -1;

    HitBox(Rectangle rect, DVDRec rec, int direction) {
      this.rect = rect;
      this.rec = rec;
      this.direction = direction;
      selected = true;
    }
  }

  /**
   * Scrollable view inside the scroll pane. It works on the enclosing panel's items, imageCache,
   * hitBoxes and click position rather than on copies of its own, and its height is set by paint
   * from the last row drawn.
   */
  final class CoverShelf extends JPanel implements Scrollable {
    int height = 300;
    public int viewWidth = 800;
    char startLetter = '\0';
    char endLetter = 'c';
    int firstIndex = 0;
    int lastIndex = items.size();
    Font regularFont = new Font("Helvetica", Font.PLAIN, 11);
    Font boldFont = new Font("Helvetica", Font.BOLD, 11);
    Color yellow = new Color(255, 255, 51);
    Color black = new Color(0, 0, 0);
    Color blue = new Color(0, 0, 255);
    Color white = new Color(255, 255, 255);

    public CoverShelf() {
      setRange(startLetter, endLetter);
    }

    /**
     * Flushes and drops every cached image and hit box, then scans all items for the first index
     * whose lowercased title initial is at least c1 and the last whose initial is at most c2, end
     * exclusive. With titles Alien, Brazil, Dune, Fargo, Heat and range 'd'..'f', firstIndex
     * becomes 2 and lastIndex 4, giving Dune and Fargo. The span matches the letters only when
     * items are ordered by title.
     */
    public void setRange(char c1, char c2) {
      startLetter = c1;
      endLetter = c2;
      for (Iterator i = imageCache.keySet().iterator(); i.hasNext();) {
        Image img = (Image) imageCache.get(i.next());
        if (img != null)
          img.flush();
      }
      imageCache.clear();
      hitBoxes.clear();
      height = 300;
      firstIndex = -1;
      lastIndex = -1;
      char lastChar = 0;
      for (int i = 0; i < items.size(); i++) {
        ListItem li = (ListItem) items.get(i);
        DVDRec rec = (DVDRec) li.getValue();
        // Every title must have at least one character, since charAt(0) is read.
        char currentChar = rec.getTitle().charAt(0);
        lastChar = Character.toLowerCase(currentChar);
        if (lastChar >= startLetter && firstIndex == -1) {
          firstIndex = i;
        }
        if (lastChar <= endLetter) {
          lastIndex = i + 1;
        }
      }
      // With no initial at or below endLetter, lastIndex becomes 0; with none at or above
      // startLetter, firstIndex becomes items.size(). Either way paint's cover loop runs zero
      // times, and an empty list gives both 0.
      if (lastIndex < 0) {
        lastIndex = 0;
      }
      if (firstIndex < 0) {
        firstIndex = items.size();
      }
    }

    /**
     * clickX/clickY are copied first because clearRect resets them to -1. Covers under the erased
     * 380x140 box are found by testing three points along its top edge, one per 130-pixel column.
     * The arrows' boxes have no record and no cached image, so they are not redrawn here.
     */
    public void redrawBoxes() {
      int xpos = clickX;
      int ypos = clickY;
      clearRect(xpos, ypos, 380, 140);
      for (Iterator i = hitBoxes.keySet().iterator(); i.hasNext();) {
        String key = (String) i.next();
        HitBox o = (HitBox) hitBoxes.get(key);
        if (o.rect.contains(xpos, ypos) || o.rect.contains(xpos + 130, ypos) || o.rect.contains
        (xpos + 260, ypos)) {
          if (o.rec != null) {
            Graphics2D g2 = (Graphics2D) getGraphics();
            drawIcon((Image) imageCache.get(imageKey(o.rec)), g2,
            (int) o.rect.getX(), (int) o.rect.getY());
            g2.dispose();
          }
        }
      }
    }

    /**
     * The first click on a cover draws its detail box and clears selected. The next click redraws
     * the cover's cached image in its place, sets selected again and marks no box open.
     */
    private void selectBox(HitBox o) {
      if (o.selected) {
        drawDetail(o);
        o.selected = false;
      }
      else {
        Graphics2D g2 = (Graphics2D) getGraphics();
        drawIcon((Image) imageCache.get(imageKey(o.rec)), g2,
        (int) o.rect.getX(), (int) o.rect.getY());
        g2.dispose();
        o.selected = true;
        clickY = -1;
        clickX = -1;
      }
    }

    private void drawDetail(HitBox o) {
      // Set posX/posY to rectangle position
      int posY = (int) o.rect.getY();
      int posX = (int) o.rect.getX();
      // Shift the box left over the icon, and further left if it would pass the right side of the pane
      if (posX - 130 >= 0) {
        posX -= 130;
        // With viewWidth 800, a cover at x 540 gets its box at 410, since 410 + 380 = 790 fits. A
        // cover at x 670 first moves to 540, which would end at 920, so it moves again to 410. A
        // cover at x 20 keeps its box at 20.
        if (posX + 380 > viewWidth) {
          posX -= 130;
        }
      }
      // Recorded so handleClick and redrawBoxes know which area to test and erase.
      clickX = posX;
      clickY = posY;
      Graphics2D g2 = (Graphics2D) getGraphics();
      Shape prevClip = g2.getClip();
      // The clip keeps long text inside the box, and the previous clip is restored at the end.
      g2.setClip(posX, posY, 380, 140);
      g2.setColor(blue);
      // A 2-pixel blue frame around a yellow fill; the text then starts 4 pixels in from the box
      // corner.
      g2.fillRect(posX, posY, 380, 140);
      posX = posX + 2;
      posY = posY + 2;
      g2.setColor(yellow);
      g2.fillRect(posX, posY, 376, 136);
      posX = posX + 2;
      posY = posY + 2;
      int origX = posX;
      g2.setColor(black);
      g2.setFont(boldFont);
      FontMetrics fm = g2.getFontMetrics(regularFont);
      FontMetrics bfm = g2.getFontMetrics(boldFont);
      // drawString takes a baseline, so the title is drawn one bold line height below the top,
      // followed by a blank line.
      posY = posY + bfm.getHeight();
      drawText(g2, o.rec.getTitle(), posX, posY);
      posY = posY + bfm.getHeight() * 2;
      g2.setFont(regularFont);
      // drawText returns the x where the text ended, measured in the regular font set just above,
      // so the director starts 30 pixels after the runtime.
      posX = drawText(g2, "Runtime: " + o.rec.getRuntime(), posX, posY) + 30;
      drawText(g2, "Director: " + o.rec.getDirector(), posX, posY);
      posX = origX;
      posY = posY + fm.getHeight();
      drawText(g2, "Rated " + o.rec.getRating(), posX, posY);
      posY = posY + fm.getHeight();
      // getAudio must not be null. Each matched format adds its icon left to right with a 20-pixel
      // gap; a null icon makes drawIcon return 0, leaving only the gap.
      String audio = o.rec.getAudio();
      if (audio.indexOf("DTS") >= 0) {
        posX += drawIcon(dtsIcon, g2, posX, posY) + 20;
      }
      if (audio.indexOf("5.1") >= 0) {
        posX += drawIcon(dd51Icon, g2, posX, posY) + 20;
      }
      if (audio.indexOf("6.1") >= 0) {
        drawIcon(dd61Icon, g2, posX, posY);
      }
      g2.setClip(prevClip);
      g2.dispose();
    }

    /**
     * Lays covers from (20, 20) in 130-pixel columns and 160-pixel rows, wrapping once posX + 130
     * reaches viewWidth. At width 800, covers sit at 20, 150, 280, 410 and 540, so five fit a row,
     * or four when the left arrow takes the first cell. Any open detail box is erased first.
     */
    public void paint(Graphics g) {
      super.paintComponent(g);
      int posX = 20;
      int posY = 20;
      Graphics2D g2 = (Graphics2D) g;
      if (clickX != -1) {
        redrawBoxes();
      }
      if (firstIndex > 0) {
        drawIcon(leftArrow, g2, 60, 45);
        Rectangle rect = new Rectangle(20, 20, 120, 140);
        hitBoxes.put("left_arrow", new HitBox(rect, null, 1));
        posX = 150;
      }
      for (int i = firstIndex; i < lastIndex; i++) {
        ListItem li = (ListItem) items.get(i);
        DVDRec rec = (DVDRec) li.getValue();
        if (posX + 130 >= viewWidth) {
          posX = 20;
          posY = posY + 160;
        }
        // Only rows meeting the clip are loaded, drawn and given hit boxes; other rows still
        // advance posX and posY, so the layout stays the same.
        if (g2.hitClip(0, posY, viewWidth, 160)) {
          String key = imageKey(rec);
          Image img = (Image) imageCache.get(key);
          // An image missing from the cache is loaded from the data directory's small image folder
          // and, if that fails, replaced by a rendered card; either result is cached under the
          // same key.
          if (img == null) {
            img = loadImage(AppSettings.getDataDir() + "/images/small/" + rec.getSmallImageFile());
            if (img == null) {
              img = renderPlaceholder(rec);
            }
            imageCache.put(key, img);
          }
          drawIcon(img, g2, posX, posY);
          Rectangle rect = new Rectangle(posX, posY, 120, 140);
          hitBoxes.put(key, new HitBox(rect, rec, -1));
        }
        posX += 130;
      }
      // The right arrow takes the cell after the last cover, wrapping as a cover would.
      if (lastIndex < items.size()) {
        if (posX + 130 >= viewWidth) {
          posX = 20;
          posY = posY + 160;
        }
        drawIcon(rightArrow, g2, posX + 40, posY + 25);
        Rectangle rect = new Rectangle(posX, posY, 120, 140);
        hitBoxes.put("right_arrow", new HitBox(rect, null, 0));
      }
      // The height becomes the last row's top plus 140, and setting both size and preferred size
      // lets the scroll pane's scroll bar follow the content.
      int totalHeight = posY + 140;
      setSize(viewWidth, totalHeight);
      height = totalHeight;
      setPreferredSize(new Dimension(viewWidth, totalHeight));
    }

    /**
     * The small image file name, or for a title without a cover its record id, so that each such
     * title keeps its own card and hit box.
     */
    private String imageKey(DVDRec rec) {
      String file = rec.getSmallImageFile();
      return file != null && file.length() > 0 ? file : "id:" + rec.getId();
    }

    /**
     * A 120x140 card the size of a cover, with a blue frame and yellow fill, holding the title one
     * space-separated word per line at x 24; "The Big Sleep" takes three lines. Words that fall
     * past the card's bottom lie outside the image and are not seen.
     */
    private Image renderPlaceholder(DVDRec rec) {
      Image img = null;
      BufferedImage bImg = new BufferedImage(120, 140, BufferedImage.TYPE_INT_RGB);
      Graphics2D g2 = (Graphics2D) bImg.getGraphics();
      int y = 0;
      g2.setColor(blue);
      g2.fillRect(0, 0, 120, 140);
      g2.setColor(yellow);
      g2.fillRect(2, 2, 116, 136);
      g2.setColor(black);
      g2.setFont(boldFont);
      FontMetrics fm = g2.getFontMetrics(boldFont);
      y += fm.getHeight() + 4;
      String title = rec.getTitle();
      String[] lines = title.split(" ");
      for (int i = 0; i < lines.length; i++) {
        drawText(g2, lines[i], 24, y);
        y = y + fm.getHeight();
      }
      img = bImg.getScaledInstance(120, 140, Image.SCALE_REPLICATE);
      return img;
    }

    /**
     * Draws with y as the baseline and returns the end x, measured with the graphics' current
     * font.
     */
    private static int drawText(Graphics2D g2, String text, int x, int y) {
      g2.drawString(text, (float) x, (float) y);
      FontMetrics fm = g2.getFontMetrics();
      int newX = x + fm.stringWidth(text);
      return newX;
    }

    /**
     * The toolkit loads images lazily, so a MediaTracker blocks the calling paint until the file
     * has loaded or failed. A failed load or an interrupt returns null, which paint turns into a
     * placeholder card.
     */
    private Image loadImage(String file) {
      Image img = getToolkit().getImage(file);
      if (img == null)
        return null;
      MediaTracker tracker = new MediaTracker(this);
      tracker.addImage(img, 0);
      try {
        tracker.waitForID(0);
        int status = tracker.statusAll(false);
        if ((status & MediaTracker.ERRORED) != 0) {
          img = null;
        }
        return img;
      } catch (InterruptedException e) {
        return null;
      }
    }

    /**
     * Draws at natural size and returns the icon's width, or 0 for null.
     */
    private int drawIcon(Image icon, Graphics2D g2, int posX, int posY) {
      if (icon == null) {
        return 0;
      }
      g2.drawImage(icon, posX, posY, null);
      return icon.getWidth(this);
    }

    /**
     * Width comes from the scroll pane and height from the last paint; it stays 300 until a paint
     * has run since the last setRange.
     */
    public Dimension getPreferredSize() {
      return new Dimension(viewWidth, height);
    }

    public Dimension getPreferredScrollableViewportSize() {
      return getPreferredSize();
    }

    /**
     * Paging scrolls 420 pixels and each arrow step 30.
     */
    public int getScrollableBlockIncrement(Rectangle rect, int i, int j) {
      return 420;
    }

    /**
     * Not tracking the viewport lets the shelf keep the height set by paint, so a vertical scroll
     * bar appears when the rows exceed the pane.
     */
    public boolean getScrollableTracksViewportHeight() {
      return false;
    }

    public boolean getScrollableTracksViewportWidth() {
      return false;
    }

    public int getScrollableUnitIncrement(Rectangle rect, int i, int j) {
      return 30;
    }

    /**
     * Fills the whole shelf with its background and marks no detail box open; showTab calls it so
     * the previous tab's covers vanish.
     */
    public void clearBackground() {
      Graphics g = getGraphics();
      g.setColor(shelf.getBackground());
      g.fillRect(0, 0, getWidth(), getHeight());
      g.dispose();
      clickX = clickY = -1;
    }

    /**
     * Erases only the given area; redrawBoxes uses it for the detail box.
     */
    private void clearRect(int posX, int posY, int width, int height) {
      Graphics g = getGraphics();
      g.setColor(getBackground());
      g.fillRect(posX, posY, width, height);
      g.dispose();
      clickX = clickY = -1;
    }
  }
}
