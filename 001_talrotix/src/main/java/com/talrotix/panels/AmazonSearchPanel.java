/*
 * Builds the store search panel, which holds a locale combo box, a search field and button, a
 * results table and Add/Buy buttons. A search passes the field text to the shared service in
 * AppSetup.amazonService and loads the returned list into a SearchResultTableModel. Every other
 * action reads selected rows back out of that model: each row is a ColoredItem whose value is a
 * Map with keys such as "asin", "title" and "imgUrlLarge". Changing the locale replaces that
 * shared service, so later searches and fetches use the new one. A single instance is built on the
 * first getInstance() call.
 */
package com.talrotix.panels;

import com.talrotix.AppController;
import com.talrotix.ColoredItem;
import com.talrotix.amazon.AmazonFetcher;
import com.talrotix.dialogs.UrlPrintDialog;
import com.talrotix.helpers.AppSetup;
import com.talrotix.helpers.AppConfig;
import com.talrotix.helpers.BrowserLauncher;
import com.talrotix.models.SearchResultTableModel;
import com.talrotix.util.AppLogger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Amazon.com searching user interface panel.
 */
public class AmazonSearchPanel extends JPanel implements ActionListener
{
  /**
   * Logger shared by the handlers below for the failures they catch.
   */
  AppLogger log = AppLogger.forClass(AmazonSearchPanel.class);
  /**
   * Serves as both the menu item text and its action command; actionPerformed compares against
   * this same field, so editing the text keeps dispatch working.
   */
  public final String browseCommand = "Display main product page in browser";
  public final String wishListCommand = "Add to Wish List";

  //-------------------------------------------------------------------------------------------------
  // singleton construction
  //-------------------------------------------------------------------------------------------------

  /**
   * Constructor, private to enforce singleton pattern.  Retrieve singleton instance
   * through getInstance().
   */
  private AmazonSearchPanel()
  {
    // call this before creating any components
    buildUi();

    // create a popup menu for the result table
    popupMenu = new JPopupMenu();
    // Both items send their events to this panel's actionPerformed, which tells them apart by
    // their command text.
    JMenuItem browseItem = new JMenuItem(browseCommand);
    browseItem.addActionListener(this);
    popupMenu.add(browseItem);
    JMenuItem addItem = new JMenuItem(wishListCommand);
    addItem.addActionListener(this);
    popupMenu.add(addItem);

    // register for right-click events
    resultsTable.addMouseListener(new MouseAdapter()
    {
      // The initializer block copies the outer popupMenu into this field when the adapter is
      // created, after the menu has been built above.
      private JPopupMenu menu = null;
      { menu = popupMenu; }

      // Both press and release test isPopupTrigger because platforms differ on which of the two
      // events is the popup trigger.
      public void mousePressed(MouseEvent e)
      { showIfPopupTrigger(e); }

      public void mouseReleased(MouseEvent e)
      { showIfPopupTrigger(e); }

      private void showIfPopupTrigger(MouseEvent event)
      {
        if (event.isPopupTrigger())
        {
          // Shows the menu at the click point relative to the table; this code does not change the
          // table selection, so the menu actions use whatever rows are already selected.
          menu.show(event.getComponent(), event.getX(), event.getY());
        }
      }
    });

    // restore the last locale selected from the app config
    try
    {
      // setSelectedIndex throws IllegalArgumentException for an index outside 0–3 (the four
      // entries), which lands in the catch. A valid change also fires an action event, so
      // onDomainChanged runs and acts only if the host differs from AppSetup's current one.
      domainBox.setSelectedIndex(AppConfig.getAmazonLocale());
    }
    catch (Exception x)
    {
      // invalid stored setting -- fall back to the first locale
      AppConfig.setAmazonLocale(0);
      // The stored index is reset first, so later getAmazonLocale() reads, such as the one in
      // onAdd, see 0 instead of the bad value.
      domainBox.setSelectedIndex(0);
    }

    resultsTable.setGridColor(new Color(255, 255, 255)); // set the table lines color to white
    // Replaces the four-column placeholder model from buildUi; the width code below reaches column
    // 4, so this model must expose at least five columns.
    resultsModel = new SearchResultTableModel();
    resultsTable.setModel(resultsModel);

    if (AppConfig.isAmazonShowThumbs())
    {
      // Column 0 is narrowed to 60 pixels and rows are raised to 50 only when thumbnails are
      // enabled; otherwise the default row height stays.
      TableColumn thumbColumn = resultsTable.getColumnModel().getColumn(0);
      thumbColumn.setMaxWidth(60);
      thumbColumn.setWidth(60);
      thumbColumn.setPreferredWidth(60);
      resultsTable.setRowHeight(50);
    }

    // default widths for the remaining columns
    TableColumnModel columnModel = resultsTable.getColumnModel();
    // Widths for columns 1 to 4 are applied whatever the thumbnail setting is; the maximum caps
    // how far a column can grow when the table resizes.
    TableColumn column1 = columnModel.getColumn(1);
    column1.setMaxWidth(500);
    column1.setWidth(400);
    column1.setPreferredWidth(500);
    TableColumn column2 = columnModel.getColumn(2);
    column2.setMaxWidth(150);
    column2.setWidth(150);
    column2.setPreferredWidth(150);
    TableColumn column3 = columnModel.getColumn(3);
    column3.setMaxWidth(100);
    column3.setWidth(100);
    column3.setPreferredWidth(100);
    TableColumn column4 = columnModel.getColumn(4);
    column4.setMaxWidth(100);
    column4.setWidth(100);
    column4.setPreferredWidth(100);
  }

  //-------------------------------------------------------------------------------------------------
  // public methods
  //-------------------------------------------------------------------------------------------------

  public static AmazonSearchPanel getInstance()
  {
    // Lazy creation: the first caller builds the panel, and every later call returns that same
    // object.
    if (instance == null)
      instance = new AmazonSearchPanel();

    return instance;
  }

  //-------------------------------------------------------------------------------------------------

  /**
   * Control the enabled state of the add button
   */
  public void setAddEnabled(boolean aFlag)
  { addButton.setEnabled(aFlag); }

  //-------------------------------------------------------------------------------------------------

  /**
   * contol the enabled state of the search button.
   */

  public void setSearchEnabled(boolean aFlag)
  { searchButton.setEnabled(aFlag); }

  //*************************************************************************************************
  // implementation
  //*************************************************************************************************

  /**
   * This method builds the core ui and is called from inside constructors.
   */
  private void buildUi()//GEN-BEGIN:initComponents
  {
    java.awt.GridBagConstraints gridBagConstraints;

    searchPanel = new JPanel();
    searchField = new JTextField();
    searchButton = new JButton();
    tableScroll = new JScrollPane();
    resultsTable = new JTable();
    domainBox = new JComboBox<>();
    buttonPanel = new JPanel();
    addButton = new JButton();
    buyButton = new JButton();

    setLayout(new BorderLayout());

    searchPanel.setLayout(new GridBagLayout());

    searchField.setToolTipText("Input Amazon search criteria here");
    searchField.setBorder(null);
    searchField.setMinimumSize(new Dimension(100, 20));
    searchField.setPreferredSize(new Dimension(200, 20));
    // Pressing Enter in the field fires an action event, which runs the same search as the button.
    searchField.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent evt)
      { onSearchClicked(evt); }
    });

    // The field sits in column 2 of row 0 and takes the spare width (weightx 1.0, horizontal
    // fill); the combo box is in column 0 and the button in column 3.
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 2;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.insets = new Insets(5, 10, 5, 0);
    searchPanel.add(searchField, gridBagConstraints);

    searchButton.setText("Search");
    searchButton.setToolTipText("Search Amazon");
    searchButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent evt)
      { performSearch(evt); }
    });

    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 3;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    gridBagConstraints.insets = new Insets(3, 20, 5, 10);
    searchPanel.add(searchButton, gridBagConstraints);

    tableScroll.setMinimumSize(new Dimension(300, 120));

    resultsTable.setFont(AppSetup.getDefaultFont());
    // Placeholder model with four empty rows; the constructor replaces it as soon as buildUi
    // returns, so nothing reads these cells.
    resultsTable.setModel(new DefaultTableModel(
        new Object [][]
        {
          {null, null, null, null},
          {null, null, null, null},
          {null, null, null, null},
          {null, null, null, null}
        },
        new String []
        {
          "Title 1", "Title 2", "Title 3", "Title 4"
        }));
    resultsTable.setFocusable(false);
    resultsTable.setName("AmazonSearch");
    // This listener handles double clicks only; the popup listener is a separate one added in the
    // constructor.
    resultsTable.addMouseListener(new MouseAdapter()
    {
      public void mouseClicked(MouseEvent evt)
      { onTableClick(evt); }
    });

    tableScroll.setViewportView(resultsTable);

    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 1;
    // The table spans the whole second row and fills both directions, so it absorbs any extra
    // height.
    gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
    gridBagConstraints.fill = GridBagConstraints.BOTH;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.weighty = 1.0;
    gridBagConstraints.insets = new Insets(2, 5, 3, 5);
    searchPanel.add(tableScroll, gridBagConstraints);

    domainBox.setFont(new java.awt.Font("Arial", 0, 10));
    // Entry text is compared with AppSetup.getAmazonHost() and passed to AppSetup.selectLocale, so
    // entries must be host strings AppSetup accepts. Their order also fixes the indexes 0–3 that
    // the stored locale and onAdd rely on.
    domainBox.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] {"amazon.com", "amazon.co.uk", "amazon.de", "amazon.ca" }));
    domainBox.setMinimumSize(new java.awt.Dimension(130, 23));
    domainBox.setPreferredSize(new java.awt.Dimension(130, 23));
    // Fires on user picks and also on the programmatic selection made in the constructor.
    domainBox.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(java.awt.event.ActionEvent evt)
      {
        onDomainChanged(evt);
      }
    });

    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.insets = new java.awt.Insets(5, 5, 0, 0);
    searchPanel.add(domainBox, gridBagConstraints);

    add(searchPanel, BorderLayout.CENTER);

    addButton.setText("Add");
    addButton.setToolTipText("Add selected title(s) to my DVD collection");
    addButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        onAdd(evt);
      }
    });

    buttonPanel.add(addButton);

    buyButton.setText("Buy");
    buyButton.setToolTipText("Go to the product page for the selected DVD on Amazon");
    buyButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        onBuy(evt);
      }
    });

    buttonPanel.add(buyButton);

    add(buttonPanel, BorderLayout.SOUTH);

  }//GEN-END:initComponents

//GEN-FIRST:event_onDomainChanged
  /**
   * update the AppSetup class and convey the locale switch to all amazon service layers
   */
  private void onDomainChanged(ActionEvent event)
  {
    // the combobox uses the amazon host url as its model values so we can use
    // that method in AppSetup to lookup the user's locale code
    final String selItem = (String) domainBox.getModel().getSelectedItem();

    // Skips all work when the pick equals the current host, so re-selecting the same entry neither
    // saves config nor builds a new fetcher.
    if (selItem != null && !selItem.equals(AppSetup.getAmazonHost()))
    {
      // selectLocale runs first, so the config save and the new fetcher that follow both see the
      // new locale.
      AppSetup.selectLocale(selItem);

      // store the change inthe app config
      AppConfig.save();

      // get a new amazon service endpoint for the new locale
      AppSetup.amazonService = new AmazonFetcher();
    }
  }
//GEN-LAST:event_onDomainChanged

//GEN-FIRST:event_onBuy
  /**
   * buy selection button click
   */
  private void onBuy(ActionEvent event)
  {
    // -1 means no row is selected, so nothing opens.
    int selRow = resultsTable.getSelectedRow();
    if (selRow == -1)
      return;

    // get the value associated with the selection
    List data = ((SearchResultTableModel) resultsTable.getModel()).getItems();
    // The view row index is used directly as the model list index, which holds while no sorter or
    // filter reorders the rows.
    ColoredItem row = (ColoredItem) data.get(selRow);
    Map item = (Map) row.getValue();
    String asin = (String) item.get("asin");
    // Builds the purchase page URL from a one-element array holding the row's "asin" value.
    String buyPage = AppSetup.amazonService.buildBuyPage(new String[]{asin});

    try
    { BrowserLauncher.open(buyPage); }
    
    catch (IOException x)
    {
      // Only an IOException from the launch is caught, and it is logged.
      log.errorWithThrowable("Buy button processing", x);
    }
  }
//GEN-LAST:event_onBuy

//GEN-FIRST:event_onAdd
  /**
   * Amazon search 'Add' button processing.
   */
  private void onAdd(ActionEvent evt)
  {
    // adding is only supported for the known locales
    int locale = AppConfig.getAmazonLocale();
    // Accepts stored locale indexes 0 to 3, the four combo entries. For example, 2 passes, while
    // -1 or 4 shows a message and adds nothing.
    if (locale < 0 || locale > 3)
    {
      JOptionPane.showMessageDialog(this, "Add functionality not currently available in your domain");
      return;
    }

    addSelectedToCollection();
  }
//GEN-LAST:event_onAdd

  //-------------------------------------------------------------------------------------------------

  private void addSelectedToCollection()
  {
    // get list of selected rows
    int rows[] = resultsTable.getSelectedRows();
    // With no selection, return before touching the shared service's request list or the verbose
    // flag.
    if (rows.length == 0)
      return;

    // switch on verbose mode while fetching
    AppSetup.verbose = true;

    // clear out the request list
    AppSetup.amazonService.clearRequests();

    // add and fetch the requests
    List items = ((SearchResultTableModel) resultsTable.getModel()).getItems();

    // Queues one request per selected row, in selection order. The request list was cleared first,
    // so rows from an earlier Add are not fetched again; verbose stays on after this method
    // returns.
    for (int row = 0; row < rows.length; ++row)
    {
      ColoredItem selItem = (ColoredItem) items.get(rows[row]);
      Map selMap = (Map) selItem.getValue();

      // Passes the row's "asin" and "title" with the fixed "0" and null arguments; startFetch then
      // runs every queued request with AppSetup.amazonClient.
      AppSetup.amazonService.addRequest((String) selMap.get("asin"), (String) selMap.get("title"), "0", null);
    }

    // start fetching the requested titles
    AppSetup.amazonService.startFetch(AppSetup.amazonClient);
  }

  //-------------------------------------------------------------------------------------------------

//GEN-FIRST:event_onSearchClicked
  /**
   * Amazon search field key handler used to start search when enter is pressed.
   */
  private void onSearchClicked(ActionEvent event)
  {
    // Enter in the field and the Search button share performSearch.
    performSearch(event);
  }
//GEN-LAST:event_onSearchClicked

  //-------------------------------------------------------------------------------------------------

//GEN-FIRST:event_performSearch
  /**
   * Amazon search performing method.
   */
  private void performSearch(ActionEvent evt)
  {
    // get the search text
    String searchText = searchField.getText();
    // Only a zero-length string is skipped; text made of spaces is still sent.
    if (searchText.length() == 0)
      return;

    // disable the button and show it as pressed in
    searchButton.setSelected(true);
    // Disabled before the lookup so no second search can start in the meantime; the finally block
    // is the one place that re-enables it.
    searchButton.setEnabled(false);

    try
    {
      AppController.getInstance().showWaitCursor();

      // Runs inside the action handler itself, so the call finishes before the table updates. A
      // null result means no data, whereas an empty list would simply empty the table.
      List values = AppSetup.amazonService.lookupResults(searchText);

      if (values == null)
      {
        JOptionPane.showMessageDialog(this, new String[] {
          "Amazon returned no data.",
          "This is probably due to network problems -- if you are behind",
          "a firewall or proxy server go to Edit/Preferences/Network.",
          "If the problem persists check for TalroTix updates."
          }, "Amazon Data Error", JOptionPane.ERROR_MESSAGE);
        // This return still runs the finally block, which restores the button and cursor.
        return;
      }

      ((SearchResultTableModel) resultsTable.getModel()).setItems(values);

      // Marks the table for re-layout and repaint after the model's item list changed.
      resultsTable.invalidate();
      resultsTable.repaint();
    }

    catch (Exception x)
    {
      // Any exception from the lookup or the model update is logged and shown with its message;
      // the table keeps its previous rows.
      log.errorWithThrowable("general exception searching Amazon", x);
      JOptionPane.showMessageDialog(this, "The Amazon search failed: " + x.getMessage(),
                                    "Amazon Search Error", JOptionPane.ERROR_MESSAGE);
      return;
    }

    finally
    {
      // before exiting ensure the button is re-enabled
      searchButton.setSelected(false);
      searchButton.setEnabled(true);
      // Runs on every exit path: success, null data or an exception.
      AppController.getInstance().restoreCursor();
    }
  }
//GEN-LAST:event_performSearch

  //-------------------------------------------------------------------------------------------------

//GEN-FIRST:event_onTableClick
  /**
   * Amazon Result table mouse clicked event handler.
   */
  private void onTableClick(MouseEvent evt)
  {
    // Single clicks are ignored; only the second click of a double click opens the image.
    if(evt.getClickCount() != 2)
      return;

    int selRow = resultsTable.getSelectedRow();
    if(selRow == -1)
      return;

    // get the large image url
    SearchResultTableModel model = (SearchResultTableModel)resultsTable.getModel();
    List items = model.getItems();
    ColoredItem selItem = (ColoredItem) items.get(selRow);
    Map selMap = (Map) selItem.getValue();
    // The large image URL comes from the row map; a malformed value raises MalformedURLException,
    // which is logged, and no dialog appears.
    String lrgImgUrl = (String) selMap.get("imgUrlLarge");

    // show the url
    try
    {
      // Built with AppSetup.mainFrame as parent and the parsed URL, then shown.
      UrlPrintDialog dialog = new UrlPrintDialog(AppSetup.mainFrame, true, new URL(lrgImgUrl));
      dialog.show();
    }
    catch (MalformedURLException x)
    {
      log.errorWithThrowable("amazon search", x);
    }
  }
//GEN-LAST:event_onTableClick

  //*************************************************************************************************
  // implementation -- ActionListener
  //*************************************************************************************************

  public void actionPerformed(ActionEvent event)
  {
    // The command text decides the action; it matches because the menu items were built from these
    // same fields.
    String action = event.getActionCommand();
    if (action.equals(browseCommand))
    {
      try
      {
        // With no selection this is -1, so get(-1) throws and the catch below logs it instead of
        // opening a page.
        int selIdx = resultsTable.getSelectedRow();
        List items = ((SearchResultTableModel) (resultsTable.getModel())).getItems();
        ColoredItem tableRow = (ColoredItem) items.get(selIdx);
        Map item = (Map) tableRow.getValue();
        String asin = (String) item.get("asin");

        // Opens the product page URL that the service builds from the row's "asin".
        BrowserLauncher.open(AppSetup.amazonService.asinUrlWithTag(asin));
      }
      catch (Exception x)
      {
        log.errorWithThrowable("Launching browser", x);
      }
    }
    else if (action.equals(wishListCommand))
    {
      // Whole ColoredItem rows are forwarded, not their maps, and WishlistPanel receives them in
      // selection order.
      List items = ((SearchResultTableModel) (resultsTable.getModel())).getItems();
      int rows[] = resultsTable.getSelectedRows();
      if (rows.length == 0)
        return;

      List wantedItems = new ArrayList();
      for (int row = 0; row < rows.length; ++row)
        wantedItems.add(items.get(rows[row]));

      WishlistPanel.getInstance().addItems(wantedItems);
    }
  }

  // class variables
  static AmazonSearchPanel instance;

  // instance variables
  JPopupMenu popupMenu;
  /**
   * The same object the constructor installs in the table; the handlers read it back through
   * resultsTable.getModel() instead.
   */
  SearchResultTableModel resultsModel;

  // GEN-BEGIN:variables
  // Variables declaration - do not modify
  private javax.swing.JButton addButton;
  private javax.swing.JButton searchButton;
  private javax.swing.JPanel searchPanel;
  private javax.swing.JTable resultsTable;
  private javax.swing.JTextField searchField;
  private javax.swing.JButton buyButton;
  /**
   * Raw JComboBox field; buildUi assigns a JComboBox<String> holding the four host strings.
   */
  private javax.swing.JComboBox domainBox;
  private javax.swing.JPanel buttonPanel;
  private javax.swing.JScrollPane tableScroll;
  // End of variables declaration//GEN-END:variables
}
