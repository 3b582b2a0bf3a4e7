/*
 * Builds a Swing panel that searches an Amazon store for a term, lists the hits, and shows price,
 * release date and cover for a clicked hit. The search field, search button and store combo at the
 * top feed search(), which fills the results list with ListItem entries whose values are maps
 * keyed by names such as "asin" and "OurPrice". Clicking a row runs showDetails. The four buttons
 * then act on the selection: buy and show-in-browser build store URLs from the asin and the saved
 * store index, the wish-list button hands rows to WishListPanel, and the collection button queues
 * asins for an import. The store index is shared through AppSettings: it is written when the combo
 * changes and read each time a URL is built.
 */
package com.talrotix.panels;

import com.talrotix.AppActions;
import com.talrotix.ListItem;
import com.talrotix.amazon.AmazonInfoFetcher;
import com.talrotix.amazon.StoreSite;
import com.talrotix.dialogs.AmazonImportHandler;
import com.talrotix.helpers.AppSettings;
import com.talrotix.helpers.BrowserLauncher;
import com.talrotix.util.Logger;

import java.awt.BorderLayout;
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

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListModel;

/**
 * Panel that supports searching Amazon and adding the results to the
 * collection or the wish list.
 */
public final class AmazonSearchPanel extends JPanel
{
    Logger log = Logger.getLogger(AmazonSearchPanel.class);

    /**
     * Shared instance that getInstance creates on its first call; the constructor is public, so
     * other instances can also exist.
     */
    private static AmazonSearchPanel instance;
    /**
     * Shows the cover of the clicked result; the constructor places it into coverHolder once
     * initComponents has built that holder.
     */
    private CoverImagePanel cover = new CoverImagePanel();
    /**
     * True until the constructor has applied the saved store to the combo. saveStoreChoice checks
     * it so that the listener fired by setSelectedIndex during construction does not write the
     * value straight back.
     */
    private boolean initializing = true;
    private JButton addButton;
    private JTextField amazonPriceField;
    private JButton buyButton;
    private JComboBox storeCombo;
    private JLabel searchLabel;
    private JLabel statusLabel;
    private JLabel listPriceLabel;
    private JLabel amazonPriceLabel;
    private JLabel usedPriceLabel;
    private JLabel releaseDateLabel;
    private JPanel detailsPanel;
    private JPanel searchPanel;
    private JScrollPane resultsScroll;
    private JTextField listPriceField;
    private JTextField releaseDateField;
    private JButton searchButton;
    private JTextField searchField;
    private JButton browserButton;
    private JPanel coverHolder;
    private JList resultsList;
    private JTextField usedPriceField;
    private JButton wishListButton;

    /**
     * Creates new form AmazonSearchPanel
     */
    public AmazonSearchPanel()
    {
        // The widgets must exist before the lines below add the cover and select a store.
        initComponents();
        // fall back to the first store if the saved setting can't be read
        try
        {
            // Reading the setting once here means a value that throws is replaced by index 0
            // before setSelectedIndex reads it again.
            AppSettings.getAmazonLocale();
        }
        catch (Exception e)
        {
            AppSettings.setAmazonLocale(0);
        }
        coverHolder.add(cover, BorderLayout.CENTER);
        storeCombo.setSelectedIndex(AppSettings.getAmazonLocale());
        // Only from here on do combo changes reach AppSettings.
        initializing = false;
    }

    /**
     * Creates the panel on the first call and returns that same panel on every later call.
     */
    public static AmazonSearchPanel getInstance()
    {
        if (instance == null)
            instance = new AmazonSearchPanel();
        return instance;
    }

    public void setAddEnabled(boolean b)
    {
        addButton.setEnabled(b);
    }

    public void setSearchEnabled(boolean b)
    {
        searchButton.setEnabled(b);
    }

    /**
     * Builds every widget and lays them out: the results list in the centre, the details grid on
     * the east side and the search bar on the north. The handlers only forward to the private
     * methods below.
     */
    private void initComponents()
    {
        statusLabel = new JLabel();
        resultsScroll = new JScrollPane();
        resultsList = new JList();
        detailsPanel = new JPanel();
        coverHolder = new JPanel();
        buyButton = new JButton();
        addButton = new JButton();
        wishListButton = new JButton();
        browserButton = new JButton();
        listPriceLabel = new JLabel();
        amazonPriceLabel = new JLabel();
        usedPriceLabel = new JLabel();
        listPriceField = new JTextField();
        amazonPriceField = new JTextField();
        usedPriceField = new JTextField();
        releaseDateLabel = new JLabel();
        releaseDateField = new JTextField();
        searchPanel = new JPanel();
        searchLabel = new JLabel();
        searchField = new JTextField();
        searchButton = new JButton();
        storeCombo = new JComboBox();

        statusLabel.setText("jLabel2");

        setLayout(new BorderLayout(3, 3));

        resultsScroll.setPreferredSize(new Dimension(360, 132));
        // Only a mouse click refreshes the details, so moving the selection with the keyboard
        // leaves the old details shown.
        resultsList.addMouseListener(new java.awt.event.MouseAdapter()
        {
            public void mouseClicked(MouseEvent evt)
            {
                showDetails();
            }
        });
        resultsScroll.setViewportView(resultsList);

        add(resultsScroll, BorderLayout.CENTER);

        detailsPanel.setLayout(new GridBagLayout());
        detailsPanel.setMinimumSize(new Dimension(320, 276));
        // BorderLayout gives the east side its preferred width, so the details column stays 320
        // pixels wide and the results list in the centre takes the rest.
        detailsPanel.setPreferredSize(new Dimension(320, 276));
        coverHolder.setBorder(BorderFactory.createEtchedBorder());
        coverHolder.setMinimumSize(new Dimension(130, 170));
        coverHolder.setPreferredSize(new Dimension(130, 170));
        // In the details grid the cover spans columns 1-2 and rows 1-5, and the four buttons stack
        // in column 3, rows 1-4. The release date sits on row 6 and the three prices on rows 7-9,
        // with labels in column 1 and fields in column 2.
        GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.gridwidth = 2;
        gridBagConstraints1.gridheight = 5;
        gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints1.weightx = 1.0;
        gridBagConstraints1.weighty = 1.0;
        gridBagConstraints1.insets = new Insets(10, 20, 10, 10);
        detailsPanel.add(coverHolder, gridBagConstraints1);
        buyButton.setLabel("Buy @ Amazon");
        buyButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                buyOnAmazon();
            }
        });
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 3;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.insets = new Insets(10, 0, 0, 10);
        detailsPanel.add(buyButton, gridBagConstraints1);
        addButton.setLabel("Add to Collection");
        addButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                onAddToCollection();
            }
        });
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 3;
        gridBagConstraints1.gridy = 2;
        gridBagConstraints1.insets = new Insets(10, 0, 0, 10);
        detailsPanel.add(addButton, gridBagConstraints1);
        wishListButton.setLabel("Add to Wish List");
        wishListButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                addToWishList();
            }
        });
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 3;
        gridBagConstraints1.gridy = 3;
        gridBagConstraints1.insets = new Insets(10, 0, 0, 10);
        detailsPanel.add(wishListButton, gridBagConstraints1);
        browserButton.setText("Show in Browser");
        browserButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                openInBrowser();
            }
        });
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 3;
        gridBagConstraints1.gridy = 4;
        gridBagConstraints1.insets = new Insets(10, 0, 0, 10);
        detailsPanel.add(browserButton, gridBagConstraints1);
        listPriceLabel.setText("List Price:");
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 7;
        gridBagConstraints1.anchor = GridBagConstraints.EAST;
        gridBagConstraints1.insets = new Insets(0, 10, 0, 0);
        detailsPanel.add(listPriceLabel, gridBagConstraints1);
        amazonPriceLabel.setText("Amazon Price:");
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 8;
        gridBagConstraints1.anchor = GridBagConstraints.EAST;
        gridBagConstraints1.insets = new Insets(0, 10, 0, 0);
        detailsPanel.add(amazonPriceLabel, gridBagConstraints1);
        usedPriceLabel.setText("Used Price:");
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 9;
        gridBagConstraints1.anchor = GridBagConstraints.EAST;
        gridBagConstraints1.insets = new Insets(0, 10, 10, 0);
        detailsPanel.add(usedPriceLabel, gridBagConstraints1);
        listPriceField.setEditable(false);
        listPriceField.setMinimumSize(new Dimension(70, 19));
        listPriceField.setPreferredSize(new Dimension(70, 19));
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 2;
        gridBagConstraints1.gridy = 7;
        gridBagConstraints1.anchor = GridBagConstraints.WEST;
        gridBagConstraints1.insets = new Insets(0, 10, 0, 0);
        detailsPanel.add(listPriceField, gridBagConstraints1);
        amazonPriceField.setEditable(false);
        amazonPriceField.setMinimumSize(new Dimension(70, 19));
        amazonPriceField.setPreferredSize(new Dimension(70, 19));
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 2;
        gridBagConstraints1.gridy = 8;
        gridBagConstraints1.anchor = GridBagConstraints.WEST;
        gridBagConstraints1.insets = new Insets(0, 10, 0, 0);
        detailsPanel.add(amazonPriceField, gridBagConstraints1);
        usedPriceField.setEditable(false);
        usedPriceField.setMinimumSize(new Dimension(70, 19));
        usedPriceField.setPreferredSize(new Dimension(70, 19));
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 2;
        gridBagConstraints1.gridy = 9;
        gridBagConstraints1.anchor = GridBagConstraints.WEST;
        gridBagConstraints1.insets = new Insets(0, 10, 10, 0);
        detailsPanel.add(usedPriceField, gridBagConstraints1);
        releaseDateLabel.setText("Release Date:");
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 6;
        gridBagConstraints1.insets = new Insets(0, 10, 0, 0);
        detailsPanel.add(releaseDateLabel, gridBagConstraints1);
        releaseDateField.setEditable(false);
        releaseDateField.setMinimumSize(new Dimension(160, 19));
        releaseDateField.setPreferredSize(new Dimension(160, 19));
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 2;
        gridBagConstraints1.gridy = 6;
        // Spanning two columns lets the 160-pixel date field reach under the button column.
        gridBagConstraints1.gridwidth = 2;
        gridBagConstraints1.anchor = GridBagConstraints.WEST;
        gridBagConstraints1.insets = new Insets(0, 10, 0, 0);
        detailsPanel.add(releaseDateField, gridBagConstraints1);

        add(detailsPanel, BorderLayout.EAST);

        searchPanel.setLayout(new GridBagLayout());

        searchLabel.setText("Search Term:");
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.insets = new Insets(5, 10, 10, 5);
        searchPanel.add(searchLabel, gridBagConstraints1);
        searchField.setMinimumSize(new Dimension(100, 23));
        searchField.setPreferredSize(new Dimension(150, 23));
        searchField.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                onSearchFieldAction(evt);
            }
        });
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.anchor = GridBagConstraints.WEST;
        gridBagConstraints1.insets = new Insets(5, 0, 10, 0);
        searchPanel.add(searchField, gridBagConstraints1);
        // The icon must be on the classpath at /images/search.gif. If getResource returns null,
        // the ImageIcon constructor throws and the panel cannot be built.
        searchButton.setIcon(new ImageIcon(getClass().getResource("/images/search.gif")));
        searchButton.setText("Search");
        searchButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                search();
            }
        });
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 2;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.anchor = GridBagConstraints.WEST;
        // A weightx of 1.0 gives this cell all the spare width, which pushes the store combo to
        // the right edge.
        gridBagConstraints1.weightx = 1.0;
        gridBagConstraints1.insets = new Insets(5, 10, 10, 5);
        searchPanel.add(searchButton, gridBagConstraints1);
        // The position of each name is what gets saved. The selected index goes to AppSettings and
        // is later passed to StoreSite.createForType, so inserting or reordering entries changes
        // which store an already saved index selects.
        storeCombo.setModel(new DefaultComboBoxModel(new String[]{"amazon.com", "amazon.co.uk", "amazon.de", "amazon.ca", "amazon.fr"}));
        storeCombo.setMinimumSize(new Dimension(100, 22));
        storeCombo.setPreferredSize(new Dimension(120, 22));
        storeCombo.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                saveStoreChoice();
            }
        });
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 4;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.anchor = GridBagConstraints.EAST;
        gridBagConstraints1.insets = new Insets(5, 0, 10, 10);
        searchPanel.add(storeCombo, gridBagConstraints1);

        add(searchPanel, BorderLayout.NORTH);
    }

    /**
     * Persists the selected position; for example, choosing "amazon.de" stores 2.
     */
    private void saveStoreChoice()
    {
        if (initializing)
            return;
        AppSettings.setAmazonLocale(storeCombo.getSelectedIndex());
    }

    private void onAddToCollection()
    {
        addSelectedToCollection();
    }

    /**
     * Runs when Enter is pressed in the search field. search resets the wait cursor set here,
     * either in its empty-term branch or in its finally block.
     */
    private void onSearchFieldAction(ActionEvent evt)
    {
        AppActions.showWaitCursor(searchField);
        search();
    }

    /**
     * Runs an Amazon search for the term in the search field and lists the
     * results.
     */
    private void search()
    {
        String query = searchField.getText();
        // An empty term returns before the try, so it must restore the field's cursor itself. A
        // term of only spaces is not empty and is searched.
        if (query.length() == 0)
        {
            AppActions.showDefaultCursor(searchField);
            return;
        }
        // The button stays disabled during the request. Every exit from the try below, including
        // the early returns for null or empty data, passes through finally, which turns the button
        // back on.
        searchButton.setSelected(true);
        searchButton.setEnabled(false);

        // Clears the prices of the previous selection; the release date field and the cover keep
        // their old values.
        listPriceField.setText("");
        amazonPriceField.setText("");
        usedPriceField.setText("");

        try
        {
            AppActions.showWaitCursor(this);
            AmazonInfoFetcher fetcher = new AmazonInfoFetcher();
            List data = fetcher.search(query);
            // A null result and an empty list are handled as separate cases: the first as a data
            // error, the second as no matches.
            if (data == null)
            {
                String tellem[] = new String[]{
                    "Amazon returned no data.",
                    "This is probably due to network problems -- if you are behind",
                    "a firewall or proxy server go to Edit/Preferences/Network.",
                    "If the problem persists check for TalroTix updates."};
                JOptionPane.showMessageDialog(this, tellem, "Amazon Data Error",
                                              JOptionPane.ERROR_MESSAGE);
                return;
            }
            if (data.size() == 0)
            {
                JOptionPane.showMessageDialog(this, "No matches found.", "Search Results",
                                              JOptionPane.INFORMATION_MESSAGE);
                return;
            }
            // After either early return the previous results stay in the list; only a non-empty
            // result replaces them. showDetails later casts each element to ListItem.
            resultsList.setListData(data.toArray());
        }
        catch (Exception e)
        {
            // Exceptions are logged and reported to the user in a dialog.
            log.error("general exception searching Amazon", e);
            // If the exception carries no message, the dialog text ends in "null".
            JOptionPane.showMessageDialog(this, "The Amazon search failed: " + e.getMessage(),
                                          "Amazon Search Error", JOptionPane.ERROR_MESSAGE);
        }
        finally
        {
            searchButton.setSelected(false);
            searchButton.setEnabled(true);
            // Both cursors are reset, since the wait cursor may have been set on the panel here
            // and on the field by onSearchFieldAction.
            AppActions.showDefaultCursor(this);
            AppActions.showDefaultCursor(searchField);
        }
    }

    /**
     * Retrieves the details from the current selection and displays it in
     * the appropriate field on the form.
     */
    private void showDetails()
    {
        // When several rows are selected this takes the first one; with no selection nothing
        // changes.
        ListItem item = (ListItem) resultsList.getSelectedValue();
        if (item == null)
            return;
        // The item's value is the map of fields for one result. A missing key yields null, and
        // setText(null) on a text field clears it, so absent values show as empty fields.
        Map map = (Map) item.getValue();
        // set the prices (if there are any)
        listPriceField.setText((String) map.get("ListPrice"));
        amazonPriceField.setText((String) map.get("OurPrice"));
        usedPriceField.setText((String) map.get("UsedPrice"));
        releaseDateField.setText((String) map.get("releaseDate"));
        // get the image (if there is one)
        String urlString;
        urlString = (String) map.get("imgUrlMedium");
        // A missing or empty URL clears the cover. A malformed URL is logged and the previously
        // shown cover stays.
        if ((urlString != null) && (urlString.length() > 0))
        {
            try
            {
                URL imgUrl = new URL(urlString);
                cover.setImageUrl(imgUrl);
            }
            catch (MalformedURLException e)
            {
                log.error("amazon search", e);
                return;
            }
        }
        else
            cover.clearImage();
    }

    private void openInBrowser()
    {
        try
        {
            // With no selection, item is null and the next line throws; the catch logs this and no
            // browser opens.
            ListItem item = (ListItem) resultsList.getSelectedValue();
            Map map = (Map) item.getValue();
            String asin = (String) map.get("asin");
            // The store comes from the index saved in AppSettings, not from the combo directly;
            // the two match once saveStoreChoice has run.
            StoreSite store = StoreSite.createForType(AppSettings.getAmazonLocale());
            String productPage = store.getProductPageUrl(asin);
            BrowserLauncher.openUrl(productPage);
        }
        catch (Exception e)
        {
            log.error("Launching browser", e);
        }
    }

    private void addToWishList()
    {
        // Collects every selected row in ascending index order (for example, rows 0 and 3 give a
        // two-element list) and passes the whole list to the wish list panel in one call.
        ListModel lm = resultsList.getModel();
        int indices[] = resultsList.getSelectedIndices();
        if (indices.length == 0)
        {
            return;
        }
        ArrayList dvdSet = new ArrayList();
        for (int i = 0; i < indices.length; i++)
            dvdSet.add(lm.getElementAt(indices[i]));
        WishListPanel.getInstance().addItems(dvdSet);
    }

    /**
     * Prepare a Buy! button invocation that will cause the user's browser to
     * open up to the amazon item specified on a page suitable for purchasing
     * the item.
     */
    private void buyOnAmazon()
    {
        // Only the first selected row is bought, even when several are selected.
        Object selection = resultsList.getSelectedValue();
        if (selection == null)
        {
            return;
        }
        ListItem li = (ListItem) selection;
        Map map = (Map) li.getValue();
        String asin = (String) map.get("asin");
        StoreSite store = StoreSite.createForType(AppSettings.getAmazonLocale());
        // The asin goes to buildBuyPage in a one-element array.
        String buyUrl = store.buildBuyPage(new String[]{asin});
        try
        {
            BrowserLauncher.openUrl(buyUrl);
        }
        catch (IOException e)
        {
            log.error("Buy button processing", e);
        }
    }

    /**
     * Queues the selected rows (which include the Amazon ASIN) for import
     * into the collection.
     */
    private void addSelectedToCollection()
    {
        // Unlike the buy and browser buttons, this acts on all selected rows.
        Object[] selections = resultsList.getSelectedValues();
        if (selections == null || selections.length == 0)
        {
            return;
        }
        // Each click gets a new fetcher. Its queue is filled with every selected asin before
        // startImport runs the import with a new AmazonImportHandler.
        AmazonInfoFetcher fetcher = new AmazonInfoFetcher();
        for (int i = 0; i < selections.length; i++)
        {
            ListItem item = (ListItem) selections[i];
            Map m = (Map) item.getValue();
            fetcher.enqueue((String) m.get("asin"),
                            (String) m.get("title"),
                            "0", null, true);
        }
        fetcher.startImport(new AmazonImportHandler());
    }

}
