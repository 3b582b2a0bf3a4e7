/*
 * Shows a list of DVD items as a scrolling column of drawn cards, split into tabs by the first
 * letter of each title, and prints the same cards. One inner canvas is shared by all six tabs. A
 * change of tab or filter calls showLetterRange, which sets the canvas's letter range (recomputing
 * its index window into filteredList and emptying the image cache) and moves the canvas into the
 * chosen tab's scroll pane. The filter combo switches filteredList between the full list and a
 * filter's list from DVDDataAgent. Printing runs the same paint method with a printing flag and
 * resumes each page at the item index recorded for it.
 */
package com.talrotix.dialogs;

import com.talrotix.ColoredItem;
import com.talrotix.amazon.DvdItem;
import com.talrotix.data.DVDDataAgent;
import com.talrotix.data.Filter;
import com.talrotix.helpers.AppConfig;
import com.talrotix.helpers.AppSetup;
import com.talrotix.helpers.HtmlText;
import com.talrotix.util.AppLogger;
import com.talrotix.util.ImageLoader;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.image.ImageObserver;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.RepaintManager;
import javax.swing.Scrollable;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class DvdBrowserPanel extends JPanel implements ChangeListener {

  private AppLogger logger = AppLogger.forClass(DvdBrowserPanel.class);
  /**
   * Maps a small-image file name to its loaded Image. The canvas's paint fills it lazily, and each
   * setRange flushes and empties it, so it holds only images for the current tab.
   */
  private HashMap imageCache = new HashMap();

  private Image dtsLogo;
  private Image dd51Logo;
  private Image dd61Logo;
  private Image ddLogo;
  private Image thxLogo;

  private Image ratingR, ratingG, ratingPG, ratingPG13, ratingNC17;

  private DvdListCanvas grid;
  private PrinterJob printerJob = null;
  private PageFormat pageFormat = null;
  /**
   * The list the canvas draws from: either the same list as allItems or a filter's result. Each
   * element is cast to a ColoredItem that wraps a DvdItem.
   */
  private List filteredList;
  private List allItems;
  private boolean repaintOnTab = true;
  /**
   * True until the constructor ends, so item events fired while loadFilters fills the combo are
   * ignored.
   */
  private boolean initializing = true;
  private JPanel panelHashToD;
  private JScrollPane scrollHashToD;
  private JPanel panelAll;
  private JTabbedPane letterTabs;
  private JPanel panelEToJ;
  private JScrollPane scrollEToJ;
  private JComboBox filterCombo;
  private JPanel filterPanel;
  private JPanel panelKToP;
  private JScrollPane scrollKToP;
  private JPanel panelQToV;
  private JScrollPane scrollQToV;
  private JPanel panelWToZ;
  private JScrollPane scrollWToZ;
  private JScrollPane scrollAll;

  public DvdBrowserPanel(List items) {
    initComponents();
    loadImages();
    repaintOnTab = AppSetup.isJava13;
    repaintOnTab = true;
    // filteredList must be set before the canvas is built, because the canvas's field initializer
    // and setRange both read owner.filteredList.
    filteredList = items;
    allItems = items;

    this.grid = new DvdListCanvas();
    // The listener is attached only after the canvas exists, because showLetterRange uses grid.
    letterTabs.addChangeListener(this);
    // The canvas starts in the first tab, which matches the '0'..'d' range its constructor sets.
    scrollHashToD.setViewportView(grid);
    grid.doLayout();
    invalidate();

    // Filling the combo fires item events, and onFilterChanged ignores them because initializing
    // is still true.
    loadFilters();
    initializing = false;
  }

  private void initComponents() { //GEN-BEGIN:initComponents

    filterPanel = new JPanel();
    filterCombo = new JComboBox();
    letterTabs = new JTabbedPane();
    panelHashToD = new JPanel();
    scrollHashToD = new JScrollPane();
    panelEToJ = new JPanel();
    scrollEToJ = new JScrollPane();
    panelKToP = new JPanel();
    scrollKToP = new JScrollPane();
    panelQToV = new JPanel();
    scrollQToV = new JScrollPane();
    panelWToZ = new JPanel();
    scrollWToZ = new JScrollPane();
    panelAll = new JPanel();
    scrollAll = new JScrollPane();

    setLayout(new BorderLayout());

    filterCombo.setMinimumSize(new java.awt.Dimension(250, 23));
    filterCombo.setPreferredSize(new java.awt.Dimension(250, 23));
    filterCombo.addItemListener(new ItemListener() {
      public void itemStateChanged(ItemEvent evt) {
        onFilterChanged(evt);
      }
    });

    filterPanel.add(filterCombo);

    add(filterPanel, BorderLayout.NORTH);

    letterTabs.setTabPlacement(javax.swing.SwingConstants.BOTTOM);
    panelHashToD.setLayout(new BorderLayout());

    panelHashToD.add(scrollHashToD, BorderLayout.CENTER);

    // Tab order matters: showLetterRange maps tab indexes 0 to 5 to letter ranges in exactly this
    // order.
    letterTabs.addTab("#-D", panelHashToD);

    panelEToJ.setLayout(new BorderLayout());

    panelEToJ.add(scrollEToJ, BorderLayout.CENTER);

    letterTabs.addTab("E-J", panelEToJ);

    panelKToP.setLayout(new BorderLayout());

    panelKToP.add(scrollKToP, BorderLayout.CENTER);

    letterTabs.addTab("K-P", panelKToP);

    panelQToV.setLayout(new BorderLayout());

    panelQToV.add(scrollQToV, BorderLayout.CENTER);

    letterTabs.addTab("Q-V", panelQToV);

    panelWToZ.setLayout(new BorderLayout());

    panelWToZ.add(scrollWToZ, BorderLayout.CENTER);

    letterTabs.addTab("W-Z", panelWToZ);

    panelAll.setLayout(new BorderLayout());

    panelAll.add(scrollAll, BorderLayout.CENTER);

    letterTabs.addTab("All", panelAll);

    add(letterTabs, BorderLayout.CENTER);

  }

  //GEN-END:initComponents

  private void onFilterChanged(ItemEvent evt) {
    if (this.initializing) return;

    // 'No Filter' is the first entry that loadFilters adds and stands for the whole list; any
    // other entry is looked up by its name.
    String name = (String)filterCombo.getModel().getSelectedItem();
    if (name.equals("No Filter")) {
      this.filteredList = allItems;
    }
    else {
      filteredList = DVDDataAgent.getInstance().getDvdsForFilterName(name);
    }
    // Recomputes the canvas's index window on the new list; without this the canvas would keep
    // indexes from the old list.
    this.showLetterRange(letterTabs.getSelectedIndex());
  }

  // Event handler for printSetupMenuItem - displays page image dimensions and
  // page setup dialogs
  public void printSetup(ActionEvent evt) {
    // Get the job
    printerJob = PrinterJob.getPrinterJob();
    // Set the printing delegate
    printerJob.setPrintable(grid);
    // Get the default page format
    pageFormat = printerJob.defaultPage();
    // Get the current paper settings
    Paper p = printerJob.defaultPage().getPaper();
    // Set the desired paper settings - in points
    p.setImageableArea(72.0, 35.0, 480.0, 722.0);
    // Set the new paper settings
    pageFormat.setPaper(p);
    // Get the page format from the user
    pageFormat = printerJob.pageDialog(pageFormat);
    // Registers the canvas again with the format the user chose, so a later print2 uses it. If the
    // dialog is cancelled, pageDialog returns the format that was passed in.
    printerJob.setPrintable(grid, pageFormat);
  }

  public void print2(ActionEvent evt) {
    // A job made earlier by printSetup is reused as it is. Only a job created here gets the 72,
    // 35, 480 by 722 point imageable area.
    // prepare for a re-print
    grid.reset();
    if (printerJob == null) {
      // Get the job
      printerJob = PrinterJob.getPrinterJob();
      // Set the printing delegate
      printerJob.setPrintable(grid);
      // Get the default page format
      pageFormat = printerJob.defaultPage();
      // Get the current paper settings
      Paper p = printerJob.defaultPage().getPaper();
      // Set the desired paper settings - in points
      p.setImageableArea(72.0, 35.0, 480.0, 722.0);
      // Set the new paper settings
      pageFormat.setPaper(p);
    }
    // Display the user dialog
    if (printerJob.printDialog()) {
      // do the print job
      try {
        printerJob.print();
      }
      catch (PrinterException e) {
        // Printer failures are only reported on standard output, and the method then returns
        // normally.
        System.out.println("Error printing: " + e);
      }
    }
  }

  /**
   * These logos and rating badges are shared by every card and are loaded once for the life of the
   * panel.
   */
  private void loadImages() {
    dtsLogo = ImageLoader.loadImage("images/dtslogosmall.gif", this);
    dd51Logo = ImageLoader.loadImage("images/dd51logosmall.gif", this);
    dd61Logo = ImageLoader.loadImage("images/dd61logosmall.gif", this);
    ddLogo = ImageLoader.loadImage("images/ddlogosmall.gif", this);
    thxLogo = ImageLoader.loadImage("images/thxlogosmall.gif", this);
    ratingG = ImageLoader.loadImage("images/mpaa_g.gif", this);
    ratingR = ImageLoader.loadImage("images/mpaa_r.gif", this);
    ratingPG = ImageLoader.loadImage("images/mpaa_pg.gif", this);
    ratingPG13 = ImageLoader.loadImage("images/mpaa_pg13.gif", this);
    ratingNC17 = ImageLoader.loadImage("images/mpaa_nc17.gif", this);
  }

  /**
   * Blocks on a MediaTracker until the image finishes loading or fails, so paint can draw it at
   * once. An interrupted wait is logged and returns null, which drawImage then skips.
   */
  private Image loadImage(String file) {
    Image image = this.getToolkit().getImage(file);
    if (image == null) {
      logger.error("image is null for " + file);
      return null;
    }
    MediaTracker t = new MediaTracker(this);
    t.addImage(image, 0);
    try {
      t.waitForID(0);
      if ((t.statusAll(false) & MediaTracker.ERRORED) != 0) {
      }
      return image;
    }
    catch (InterruptedException e) {
      logger.errorWithThrowable("interrupted loading image " + file, e);
      return null;
    }
  }

  public void stateChanged(ChangeEvent e) {
    showLetterRange(letterTabs.getSelectedIndex());
  }

  /**
   * Ranges are compared against the lower-cased first character of the title. For example,
   * '0'..'d' covers digits, the letters a to d and the symbols that fall between them in character
   * order, while a title starting with a space or a quote (below '0') shows up only under All, tab
   * 5, whose range covers every char.
   */
  private void showLetterRange(int index) {
    // Blanks the canvas's current area first so cards from the previous range do not stay visible
    // before the repaint.
    grid.clearBackground();
    switch (index) {
      case 0: {
        grid.setRange('0', 'd');
        // A component has only one parent, so this moves the single canvas out of whichever tab
        // held it before.
        scrollHashToD.setViewportView(grid);
        if (repaintOnTab) paintInto(scrollHashToD);
      }
      break;
      case 1: {
        grid.setRange('e', 'j');
        scrollEToJ.setViewportView(grid);
        if (repaintOnTab) paintInto(scrollEToJ);
      }
      break;

      case 2: {
        grid.setRange('k', 'p');
        scrollKToP.setViewportView(grid);
        if (repaintOnTab) paintInto(scrollKToP);
      }
      break;
      case 3: {
        grid.setRange('q', 'v');
        scrollQToV.setViewportView(grid);
        if (repaintOnTab) paintInto(scrollQToV);
      }
      break;
      case 4: {
        grid.setRange('w', 'z');
        scrollWToZ.setViewportView(grid);
        if (repaintOnTab) paintInto(scrollWToZ);
      }
      break;
      case 5: {
        grid.setRange(Character.MIN_VALUE, Character.MAX_VALUE);
        scrollAll.setViewportView(grid);
        if (repaintOnTab) paintInto(scrollAll);
      }
    }
  }

  /**
   * Paints the canvas at once with the scroll pane's own Graphics instead of waiting for a queued
   * repaint. The Graphics is disposed because getGraphics hands out a new one each time.
   */
  private void paintInto(JScrollPane pane) {
    Graphics g = pane.getGraphics();
    grid.paint(g);
    g.dispose();
  }

  private void loadFilters() {
    Filter[] filters = DVDDataAgent.getInstance().loadFilters();
    // When DVDDataAgent returns null, the combo keeps its current contents and no 'No Filter'
    // entry is added.
    if (filters == null) return;
    this.filterCombo.removeAllItems();
    this.filterCombo.addItem("No Filter");
    for (int i = 0; i < filters.length; i++) {
      this.filterCombo.addItem(filters[i].name);
    }
  }

  /**
   * Draws one 780 by 170 card for each item in the half-open window firstIndex..lastIndex of
   * owner.filteredList, stacked with a 10-pixel gap on an 800-pixel-wide surface. It is both the
   * scroll-pane view and the Printable, and one paint method serves both.
   */
  class DvdListCanvas extends JPanel implements Scrollable, Printable, ImageObserver {
    /**
     * Ten vertices of a star outline about 102 by 75 pixels, which drawStars shifts to each star's
     * position.
     */
    private final int[] shapeXs = {52, 63, 102, 71, 83, 51, 21, 31, 0, 39};
    private final int[] shapeYs = {0, 29, 29, 47, 75, 58, 75, 47, 29, 29};
    /**
     * Scratch buffers that are refilled for each star drawn.
     */
    private int[] scaledXs = new int[shapeXs.length];
    private int[] scaledYs = new int[shapeYs.length];


    /**
     * Height returned by getPreferredSize; reset to 100 on each range change and set to the drawn
     * height at the end of paint.
     */
    int canvasHeight = 100;
    char rangeFrom = '0';
    char rangeTo = 'd';
    /**
     * Index window into owner.filteredList, first inclusive and last exclusive, set by setRange.
     */
    int firstIndex = 0;
    int lastIndex = DvdBrowserPanel.this.filteredList.size();

    Font smallFont = new Font("Helvetica", Font.PLAIN, 10);
    Font titleFont = new Font("Helvetica", Font.BOLD, 12);
    Color paperColor = new Color(255, 255, 240);
    Color textColor = new Color(0, 0, 0);
    Color backgroundColor = new Color(255, 255, 255);
    Color highlightColor = new Color(240, 255, 204);

    private boolean printing = false;
    private int printPageHeight = 100;
    /**
     * Index of the next item to draw while printing; it advances after each card.
     */
    private int resumeIndex = 0;
    /**
     * Highest page index that print accepts; it is 9999 after reset until paint reaches the last
     * item.
     */
    private int lastPage = 0;
    private int currentPage = 0;
    /**
     * Maps a page index string to a resume index string, so a page that is printed again starts at
     * the same item.
     */
    private HashMap pageStarts = new HashMap();

    private final DvdBrowserPanel owner = DvdBrowserPanel.this;


    public DvdListCanvas() {
      super();
      setRange('0', 'd');
    }

    /**
     * With the list ordered by title, firstIndex becomes the first item whose letter is in range,
     * and lastIndex becomes one past the last item whose letter is at most 'to'.
     */
    public void setRange(char from, char to) {
      rangeFrom = from;
      rangeTo = to;
      Iterator k = owner.imageCache.keySet().iterator();
      while (k.hasNext()) {
        Image i = (Image)owner.imageCache.get(k.next());
        if (i != null) i.flush();
      }
      owner.imageCache.clear();
      canvasHeight = 100;
      firstIndex = -1; // flag unset
      lastIndex = owner.filteredList.size();
      for (int i = 0; i < owner.filteredList.size(); i++) {
        char c = Character.toLowerCase(((DvdItem)((ColoredItem)owner.filteredList.get(i)).getValue()).getTitle().charAt(0));
        if (c >= rangeFrom && c <= rangeTo) {
          if (firstIndex == -1) firstIndex = i;
        }
        // Example: for titles alien, batman, emma, jaws, king and the range e..j, firstIndex is 2
        // and lastIndex is 4, because jaws at index 3 is the last title whose letter is at most
        // 'j'.
        if (c <= rangeTo) lastIndex = i + 1;
      }
      // No item is in range, so the window becomes the empty 0..0 and paint draws nothing.
      if (firstIndex < 0) {
        lastIndex = 0;
        firstIndex = 0;
      }
      if (lastIndex < 0) lastIndex = 0;
    }

    public void clearBackground() {
      Graphics g = this.getGraphics();
      g.setColor(backgroundColor);
      g.fillRect(0, 0, getWidth(), getHeight());
      g.dispose();
    }

    /**
     * Draws cards from the top, 180 pixels apart (a 170-pixel card plus a 10-pixel gap), starting
     * at y 10. On screen it draws the whole window and then sizes the canvas to the height used.
     * When printing, it starts at resumeIndex and stops once the next card would reach
     * printPageHeight.
     */
    public void paint(Graphics g) {
      super.paintComponent(g);
      int vOffset = 10;
      int vMax = vOffset;
      Graphics2D g2 = (Graphics2D)g;
      int i = firstIndex;
      if (printing) i = resumeIndex;
      for (; i < lastIndex; i++) {
        DvdItem dvd = (DvdItem)((ColoredItem)owner.filteredList.get(i)).getValue();
        // don't paint items that are not visible
        if (!printing && !g2.hitClip(0, vMax, 800, 170 + vOffset)) {
          vMax = vMax + 170 + vOffset;
          continue;
        }

        String file2 = dvd.getImgSmall();
        // border
        g2.setColor(paperColor);
        g2.fillRoundRect(10, vMax, 780, 170, 40, 40);
        // image
        Image img = null;
        // Images are cached by file name and loaded from the data directory's images/small folder
        // the first time they are needed.
        img = (Image)owner.imageCache.get(file2);
        if (img == null) {
          img = owner.loadImage(AppConfig.getDataDir() + "/images/small/" + file2);
          owner.imageCache.put(file2, img);
        }
        drawImage(img, g2, 20, vMax + 10);
        // stars
        drawStars(g2, 150, vMax + 30, dvd.getMyRating().length() == 0 ? 0 : Integer.parseInt(dvd.getMyRating()));
        // title
        drawText(g2, titleFont, textColor, dvd.getTitle(), 150, vMax + 20);
        // studio, runtime, director, release date
        String s = dvd.getStudio();
        if (dvd.getRuntime().length() > 1) s += ("   " + dvd.getRuntime() + " minutes");
        // drawText returns the x where its text ended, so each following field starts 20 pixels
        // after the previous one.
        int hOffset = drawText(g2, smallFont, textColor, s, 150, vMax + 40);
        if (dvd.getDirector().length() > 0) hOffset = drawText(g2, smallFont, textColor, "Directed by " + dvd.getDirector(), hOffset + 20, vMax + 40);
        if (dvd.getDvdReleased().length() > 0) hOffset = drawText(g2, smallFont, textColor, "DVD Released " + dvd.getDvdReleased(), hOffset + 20, vMax + 40);
        // plot
        if (dvd.getPlot().length() > 0) {
          // At most four plot lines are drawn, 15 pixels apart, starting at y vMax+57.
          String[] lines = dvd.wrapPlot(120);
          int j = 0;
          while (j < lines.length && j < 4) {
            String l = HtmlText.toPlainText(lines[j]);
            hOffset = drawText(g2, smallFont, textColor, l, 170, vMax + 57 + (j * 15));
            j++;
          }
          // If lines remain, '....' is drawn after the end of the last line drawn, on its
          // baseline; for example, six lines leave j at 4 and put the mark at y vMax+57+45.
          if (j < lines.length) drawText(g2, smallFont, textColor, "....", hOffset, vMax + 57 + ((j - 1) * 15));
        }

        // rated
        String rating = dvd.getAgeRating();
        Image rateImage = null;
        // Known age ratings use a badge image; any other value, including an empty one, is written
        // as text in the same spot.
        if (rating.equals("G")) rateImage = ratingG;
        else if (rating.equals("PG")) rateImage = ratingPG;
        else if (rating.equals("PG-13")) rateImage = ratingPG13;
        else if (rating.equals("R")) rateImage = ratingR;
        else if (rating.equals("NC-17")) rateImage = ratingNC17;
        if (rateImage == null) {
          drawText(g2, smallFont, textColor, "Rated " + rating, 150, vMax + 170 - 40);
        }
        else drawImage(rateImage, g2, 150, vMax + 170 - 40);

        // audio formats
        int offset = 500;
        // Audio logos are placed left to right from x 500, each one moving the next by its width
        // plus 20.
        int hTop = vMax + 170 - 40;
        if (dvd.isThx()) {
          drawImage(thxLogo, g2, offset, hTop);
          offset += thxLogo.getWidth(this) + 20;
        }
        s = dvd.getAudio();
        if (s.indexOf("Dolby Digital") != -1) {
          // A Dolby Digital track can show both the 5.1 and 6.1 logos; the plain logo appears only
          // when neither string is found after the first character.
          if (s.indexOf("5.1") > 0 || s.indexOf("6.1") > 0) {
            if (s.indexOf("5.1") > 0) {
              drawImage(dd51Logo, g2, offset, hTop);
              offset += dd51Logo.getWidth(this) + 20;
            }
            if (s.indexOf("6.1") > 0) {
              drawImage(dd61Logo, g2, offset, hTop);
              offset += dd61Logo.getWidth(this) + 20;
            }
          }
          else {
            drawImage(ddLogo, g2, offset, hTop);
            offset += ddLogo.getWidth(this) + 20;
          }
        }

        // DTS is checked separately, so its logo can follow any Dolby logo.
        if (dvd.getAudio().indexOf("DTS") != -1) {
          drawImage(dtsLogo, g2, offset, hTop);
          offset += dtsLogo.getWidth(this) + 20;
        }

        // location
        hOffset = drawText(g2, smallFont, textColor, dvd.getLocation(), 730, vMax + 170 - 20);

        vMax += (170 + vOffset);
        // resumeIndex moves past each printed card. With a 722-point imageable height the limit is
        // 1444, so eight cards fit: after eight, vMax is 1450 and the next card would pass the
        // limit.
        if (printing) resumeIndex = i + 1;
        if (printing && vMax + 170 >= printPageHeight) {
          canvasHeight = vMax;
          return;
        }
      }
      // Reaching the end of the window while printing marks the current page as the last one.
      if (printing && i >= lastIndex) {
        lastPage = currentPage;
      }
      // Sizing the canvas to the drawn height makes the scroll pane's scroll bars match the card
      // column.
      this.setSize(800, vMax);
      canvasHeight = vMax;
      this.setPreferredSize(new Dimension(800, vMax));
    }

    private void drawStars(Graphics2D g2, int Xoff, int Yoff, int rating) {
      g2.setColor(highlightColor);
      for (int i = 0; i < rating; i++) {
        int j = 0;
        while (j < scaledXs.length) {
          scaledXs[j] = shapeXs[j] + Xoff;
          scaledYs[j] = shapeYs[j] + Yoff;
          j++;
        }
        g2.fillPolygon(scaledXs, scaledYs, scaledXs.length);
        Xoff += 110;
      }
    }

    private int drawText(Graphics2D g2, Font font, Color c, String str, int x, int y) {
      g2.setFont(font);
      g2.setColor(c);
      g2.drawString(str, (float)x, (float)y);
      return x + g2.getFontMetrics().stringWidth(str);
    }

    /**
     * A null image is skipped; otherwise drawing is left to a new ImageDrawPanel built for this
     * Graphics and position. The method returns true in both cases.
     */
    public boolean drawImage(Image img, Graphics2D g2, int Xoff, int Yoff) {
      if (img == null) return true;
      new ImageDrawPanel(img, g2, Xoff, Yoff);
      return true;
    }


    // ---  Scrollable implementation ---

    public Dimension getPreferredSize() {
      // Width is fixed at 800, and height follows the last paint.
      return new Dimension(800, canvasHeight);
    }

    public Dimension getPreferredScrollableViewportSize() {
      return getPreferredSize();
    }

    /**
     * A page scroll moves 510 pixels and an arrow step moves 30.
     */
    public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
      return 510;
    }

    /**
     * Because the canvas does not track the viewport, it keeps its own size and scroll bars appear
     * when it is larger than the view.
     */
    public boolean getScrollableTracksViewportHeight() {
      return false;
    }

    public boolean getScrollableTracksViewportWidth() {
      return false;
    }

    public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
      return 30;
    }

    /**
     * Must run before each print job so pagination starts again from the first item in range and
     * earlier page starts are forgotten.
     */
    public void reset() {
      lastPage = 9999;
      pageStarts.clear();
      resumeIndex = firstIndex;
    }

    /**
     * The printing system may call this more than once for the same page index. The first call
     * records in pageStarts where the page starts, and later calls restore resumeIndex from it.
     */
    public int print(Graphics graphics, PageFormat pageFormat, int pageIndex) throws PrinterException {

      if (pageIndex > lastPage) {
        return Printable.NO_SUCH_PAGE;
      }
      printing = true;
      // Doubled because the drawing is scaled by 0.5 below, so twice the imageable height in
      // canvas pixels fits on the page.
      printPageHeight = ((int)pageFormat.getImageableHeight()) * 2;
      String stop = (String)pageStarts.get(Integer.toString(pageIndex));
      if (stop != null) {
        resumeIndex = Integer.parseInt(stop);
      }
      else {
        pageStarts.put(Integer.toString(pageIndex), Integer.toString(resumeIndex));
      }
      Graphics2D g2d = (Graphics2D)graphics;
      RepaintManager currentManager = RepaintManager.currentManager(this);
      // Double buffering is turned off while painting into the printer Graphics and turned back on
      // afterwards.
      currentManager.setDoubleBufferingEnabled(false);
      g2d.translate(pageFormat.getImageableX(), pageFormat.getImageableY());
      g2d.scale(.5, .5);
      currentPage = pageIndex;
      this.paint(g2d);
      currentManager.setDoubleBufferingEnabled(true);
      // Clearing printing lets screen paints draw the whole window again.
      printing = false;
      return Printable.PAGE_EXISTS;
    }

  }
}
