/*
 * Shows the wish list stored by DataStore in a sortable table and lets the user add titles, remove
 * rows, send rows with an ASIN to the store's buy page, or move them into the collection through
 * an Amazon import. Every change follows the same order: mutate the in-memory items list, save the
 * whole list through DataStore, then call refresh, which reloads items from DataStore and gives
 * the reloaded list to the TitleDateTableModel. One shared panel is handed out by getInstance.
 * exportWishList turns the same list into a small XML document and writes it out through an XSLT
 * stylesheet.
 */
package com.talrotix.panels;

import com.talrotix.ListItem;
import com.talrotix.amazon.StoreSite;
import com.talrotix.data.DataStore;
import com.talrotix.dialogs.AmazonImportHandler;
import com.talrotix.helpers.XmlTransformer;
import com.talrotix.helpers.BrowserLauncher;
import com.talrotix.helpers.AppSettings;
import com.talrotix.helpers.Setup;
import com.talrotix.imdb.ImdbDownloader;
import com.talrotix.models.TitleDateTableModel;
import com.talrotix.util.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/** 
 * UI component to display the wish list: products the user wants 
 * for the collection. The list is saved through DataStore. 
 * Features include: 
 * - being able to add/delete items 
 * - adding one or more items to the amazon shopping cart 
 * - adding one or more items to the user's collection 
 * - opening a product page in the browser from the popup menu 
 */

public final class WishListPanel
  extends JPanel
  implements ActionListener
{
  private Logger log = Logger.getLogger(WishListPanel.class);

  private static WishListPanel instance = null;

  /**
   * Creates the panel on the first call and returns that same panel on every later call.
   */
  public static WishListPanel getInstance()
  {
    if (instance == null)
    {
      instance = new WishListPanel();
    }
    return instance;
  }

  private WishListPanel()
  {
    buildUi();
    instance = this;
    table.getTableHeader().setToolTipText(
        "Click to sort, Shift-Click for descending");
    table.getTableHeader().addMouseListener(new MouseAdapter()
    {
      public void mouseClicked(MouseEvent e)
      {
        sortByColumn(e);
      }
    });
    table.setGridColor(new Color(255, 255, 255));
    // This replaces the placeholder model from buildUi; the casts to TitleDateTableModel elsewhere in
    // this class depend on it.
    table.setModel(new TitleDateTableModel());
    TableColumnModel cm = table.getColumnModel();
    TableColumn tc = cm.getColumn(0);
    tc = cm.getColumn(1);
    tc.setMaxWidth(150);
    tc.setWidth(150);
    tc.setPreferredWidth(150);
    tc.setResizable(true);

    popupMenu = new JPopupMenu();
    JMenuItem menuItem = new JMenuItem("Display main product page in browser");
    menuItem.addActionListener(this);
    popupMenu.add(menuItem);
    // The listener shows popupMenu from table mouse events; its one item calls back into
    // actionPerformed with the item's text as the command.
    table.addMouseListener(new com.talrotix.util.PopupMouseListener(
        popupMenu));
    // Loads items for the first time; addItems and the button handlers rely on items being
    // non-null after this.
    refresh();
  }

  /**
   * Replaces items with a fresh list from DataStore, so any list reference taken before this call
   * no longer belongs to the panel.
   */
  private void refresh()
  {
    items = DataStore.getInstance().loadWishlist();
    table.removeAll();
    ((TitleDateTableModel) table.getModel()).setItems(items);
  }

  /**
   * New entries are appended as given, duplicates included, and the saved result is then reloaded.
   */
  public void addItems(List items)
  {
    this.items.addAll(items);
    DataStore.getInstance().saveWishlist(this.items);
    refresh();
  }

  /**
   * Each ListItem holds a Map as its value, read here under the keys "asin", "releaseDate" and
   * "imdbid"; a key may be absent.
   */
  private List items; // of ListItem

  private JPanel tablePanel;
  private JScrollPane scrollPane;
  private JTable table;
  private JPanel buttonPanel;
  private JButton newItemButton;
  private JButton cartButton;
  private JButton removeButton;
  private JButton addButton;

  // Layout methods and fields
  private void buildUi()
  {
    tablePanel = new JPanel();
    scrollPane = new JScrollPane();
    table = new JTable();
    buttonPanel = new JPanel();
    newItemButton = new JButton();
    cartButton = new JButton();
    removeButton = new JButton();
    addButton = new JButton();

    setLayout(new BorderLayout());

    tablePanel.setLayout(new BorderLayout());

    scrollPane.setBorder(null);
    scrollPane.setMinimumSize(new Dimension(200, 150));
    scrollPane.setPreferredSize(new Dimension(200, 200));
    table.setFont(Setup.getDefaultFont());
    // Placeholder four-by-four model that the constructor replaces with a TitleDateTableModel.
    table.setModel(new DefaultTableModel(new Object[][]
    {
      { null, null, null, null },
      { null, null, null, null },
      { null, null, null, null },
      { null, null, null, null }, }, new String[]
    { "Title 1", "Title 2", "Title 3", "Title 4" }));
    scrollPane.setViewportView(table);

    tablePanel.add(scrollPane, "Center");

    add(tablePanel, "Center");

    newItemButton.setFont(new Font("Dialog", 0, 12));
    newItemButton.setText("New item");
    newItemButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        promptNewItem();
      }
    });
    buttonPanel.add(newItemButton);

    cartButton.setFont(new Font("Dialog", 0, 12));
    cartButton.setText("Add selection(s) to cart");
    cartButton
        .setToolTipText("Add the selected item(s) to your Amazon shopping cart and open browser");
    cartButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        addSelectedToCart();
      }
    });
    buttonPanel.add(cartButton);

    removeButton.setFont(new Font("Dialog", 0, 12));
    removeButton.setText("Remove selection(s)");
    removeButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        removeSelected();
      }
    });
    buttonPanel.add(removeButton);

    addButton.setFont(new Font("Dialog", 0, 12));
    addButton.setText("Add");
    addButton.setToolTipText("Add selected item(s) to your collection");
    addButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        addSelectedToCollection();
      }
    });
    buttonPanel.add(addButton);

    add(buttonPanel, "South");
  }
  
  /** Ask the user for a new title and add it to the list. */
  private void promptNewItem() 
  {
    // showInputDialog returns null when cancelled; a null or empty title adds nothing, yet the
    // list is still saved and reloaded.
    String title = JOptionPane.showInputDialog(this,"Title:");
    if (title != null && title.length() > 0)
    {
      items.add(new ListItem(title, new HashMap()));
    }
    DataStore.getInstance().saveWishlist(items);
    refresh();
  }

  private void removeSelected()
  {
    // Each selected ListItem is removed from items by equality, one matching entry per selection.
    List selections = ((TitleDateTableModel) table.getModel())
        .getSelectedItems(table);
    for (int i = 0; i < selections.size(); i++)
    {
      items.remove(selections.get(i));
    }
    DataStore.getInstance().saveWishlist(items);
    refresh();
  }

  private void addSelectedToCollection()
  {
    List selections = ((TitleDateTableModel) table.getModel())
        .getSelectedItems(table);
    // Only selected items with a non-empty ASIN are queued and taken off the wish list; rows
    // without one stay where they are.
    com.talrotix.amazon.AmazonInfoFetcher af = new com.talrotix.amazon.AmazonInfoFetcher();
    for (int i = 0; i < selections.size(); i++)
    {
      ListItem li = (ListItem) selections.get(i);
      Map vals = (Map) li.getValue();
      String ASIN = (String) vals.get("asin");
      if (ASIN != null && ASIN.length() > 0)
      {
        af.enqueue(ASIN, li.toString(), "0", null, true);
        // remove item from items list
        items.remove(li);
      }
    }
    // The shortened list is saved and shown before the queued import starts.
    DataStore.getInstance().saveWishlist(items);
    refresh();
    af.startImport(new AmazonImportHandler());
  }
  
  
  /* exports wish list to disk using the given stylesheet */
  public void exportWishList(URL stylesheetUrl, String filename)
  {
    // Builds one dvd element per item under a wishlist root. A missing asin or releaseDate becomes
    // an empty attribute, and amazonUrl is added only for a non-empty ASIN: an item with no ASIN
    // gives asin="" and no amazonUrl.
    Document doc = DocumentHelper.createDocument();
    Element root = doc.addElement("wishlist");
    StoreSite storeSite = com.talrotix.amazon.StoreSite
    .createForType(AppSettings.getAmazonLocale());
    for (int i = 0; i < items.size(); i++)
    {
      ListItem listItem = (ListItem) items.get(i);
      Map map = (Map) listItem.getValue();
      String asin = (String) map.get("asin");
      if (asin == null)
      {
        asin = "";
      }
      String releaseDate = (String) map.get("releaseDate");
      if( releaseDate == null )
      {
        releaseDate = "";
      }
      String title = listItem.toString();
      Element dvd = root.addElement("dvd");
      dvd.addAttribute("title", title);
      dvd.addAttribute("asin", asin);
      dvd.addAttribute("releaseDate", releaseDate);
      if (asin.length() > 0)
      {
        dvd.addAttribute("amazonUrl", storeSite.getProductUrl(asin));
      }
    }
    try
    {
      // Nested finally blocks close the stylesheet stream before the writer; any failure is logged
      // and not passed to the caller.
      FileWriter fw = new FileWriter(filename);
      try
      {
        if (stylesheetUrl == null)
        {
          log.error("wishlist stylesheet is missing");
          return;
        }
        InputStream stylesheet = stylesheetUrl.openStream();
        try
        {
          XmlTransformer.transform(doc, null, stylesheet, fw);
        } finally
        {
          stylesheet.close();
        }
      } finally
      {
        fw.close();
      }
    } catch (Exception e)
    {
      log.error("exporting wish list to browser", e);
      return;
    }
  }

  private void addSelectedToCart()
  {
    List selections = ((TitleDateTableModel) table.getModel())
        .getSelectedItems(table);

    // The array is sized for every selection but filled only with non-empty ASINs, and asinCount
    // counts the filled slots.
    String[] ASINS = new String[selections.size()];
    int asinCount = 0;
    for (int i = 0; i < selections.size(); i++)
    {
      ListItem li = (ListItem) selections.get(i);
      Map vals = (Map) li.getValue();
      String ASIN = (String) vals.get("asin");
      if (ASIN != null && ASIN.length() > 0)
      {
        ASINS[asinCount++] = ASIN;
      }
    }
    if (asinCount == 0)
    {
      return;
    }
    // Drops the unused tail: with 3 rows selected and 2 having ASINs, the 3-slot array is copied
    // into a 2-slot one.
    if (asinCount != selections.size())
    {
      String[] trimmedList = new String[asinCount];
      System.arraycopy(ASINS, 0, trimmedList, 0, asinCount);
      ASINS = trimmedList;
    }
    StoreSite storeSite = StoreSite
        .createForType(AppSettings.getAmazonLocale());
    // The buy page for the configured locale covers all collected ASINs at once.
    String url = storeSite.buildBuyPage(ASINS);
    try
    {
      BrowserLauncher.openUrl(url);
    } catch (IOException ex)
    {
      log.error("Add to Cart button processing", ex);
    }

  }

  /* ------------------------------------------------------------------ */

  // ActionListener methods and fields
  public void actionPerformed(ActionEvent e)
  {
    String menuId = e.getActionCommand();
    // A JMenuItem's action command defaults to its label, so this string must match the popup
    // item's text.
    if (menuId.equals("Display main product page in browser"))
    {
      try
      {
        List selected = ((TitleDateTableModel) table.getModel())
            .getSelectedItems(table);
        if (selected.size() == 0)
        {
          return;
        }
        // Only the first selected row is opened, even when several are selected.
        ListItem li = (ListItem) selected.get(0);
        Map vals = (Map) li.getValue();

        String imdbid = (String) vals.get("imdbid");
        String asin = (String) vals.get("asin");
        // An ASIN takes precedence over an IMDb id; only when neither is present does the user get
        // a message.
        if (asin != null && asin.length() > 0)
        {
          // amazon.
          StoreSite storeSite = StoreSite.createForType(AppSettings
              .getAmazonLocale());
          BrowserLauncher.openUrl(storeSite.getProductPageUrl(asin));
          return;
        } else if (imdbid != null && imdbid.length() > 0)
        {
          new ImdbDownloader();
          // imdb.
          BrowserLauncher.openUrl(ImdbDownloader.combinedUrl(imdbid));
          return;
        }
        JOptionPane
            .showMessageDialog(this,
                "This item has no Amazon or IMDB product id - it was entered manually.");
      } catch (Exception ex)
      {
        // Any failure, from the model or the browser launch, is logged and nothing is shown to the
        // user.
        log.error("Launching browser", ex);
      }
    }
  }

  private JPopupMenu popupMenu;

  // Sorting methods
  private void sortByColumn(MouseEvent e)
  {

    TableColumnModel columnModel = table.getColumnModel();
    // The click's x position is turned into a view column and then into a model column, so sorting
    // still hits the right data after columns are dragged.
    int viewColumn = columnModel.getColumnIndexAtX(e.getX());
    int column = table.convertColumnIndexToModel(viewColumn);
    // getColumnIndexAtX gives -1 when the click is past the last column; double clicks are ignored
    // as well.
    if (e.getClickCount() == 1 && column != -1)
    {
      // Shift held gives descending order; otherwise the sort is ascending.
      boolean ascending = (e.getModifiers() & InputEvent.SHIFT_MASK) == 0;
      ((TitleDateTableModel) table.getModel()).sortByColumn(column, ascending);
    }
  }

}
