/*
 * Searches titles by a typed query, lists the DVD editions of the selected title, and adds a
 * chosen edition to the collection or a title to the wish list. The search button or Enter in the
 * field runs searchTitles, which fills titleList; a settled selection there runs loadEditions,
 * which fills editionList for the configured region; adding an edition fetches more info, saves it
 * and broadcasts the new sorted titles. Every popup menu item reports to actionPerformed, which
 * dispatches on the item's text. The split pane divider is restored from AppSettings at
 * construction and saved whenever the titles panel resizes, with restoringLayout suppressing the
 * save during the restore.
 */
package com.talrotix.panels;

import com.talrotix.AppActions;
import com.talrotix.EventBus;
import com.talrotix.ListItem;
import com.talrotix.amazon.DVDRec;
import com.talrotix.data.DataStore;
import com.talrotix.helpers.AppSettings;
import com.talrotix.helpers.BrowserLauncher;
import com.talrotix.imdb.ImdbDownloader;
import com.talrotix.imdb.KeyLabelPair;
import com.talrotix.models.ListItemsModel;
import com.talrotix.util.Logger;
import com.talrotix.util.PopupMouseListener;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Provides IMDB title search capabilities.
 * <p/>
 * This panel has two 'roles', one to find the appropriate title and the one to list
 * the DVD editions of that title and add them to the collection.
 *
 */
public final class ImdbSearchPanel extends JPanel implements ActionListener {
    private Logger logger = Logger.getLogger(ImdbSearchPanel.class);
    /**
     * Used only for fetchInfo when adding an edition; the title and edition searches go through
     * static ImdbDownloader methods.
     */
    private ImdbDownloader imdbClient;
    /**
     * True only while the constructor applies the saved divider position, so the resize listener
     * does not write that position straight back to the settings.
     */
    private boolean restoringLayout = false;
    private JButton addToCollectionButton;
    private JButton dvdPageButton;
    private JList editionList;
    private JLabel titlesLabel;
    private JLabel editionsLabel;
    private JPanel mainPanel;
    private JPanel titlesPanel;
    private JPanel editionsPanel;
    private JPanel searchPanel;
    private JPanel buttonPanel;
    private JPanel labelPanel;
    private JScrollPane titlesScrollPane;
    private JScrollPane editionsScrollPane;
    private JSplitPane splitPane;
    private JButton searchButton;
    private JTextField searchField;
    private JList titleList;
    private JButton titlePageButton;

    /**
     * default constructor
     */
    public ImdbSearchPanel() {
        // Must run first: the listeners and popups below attach to titleList and editionList,
        // which are only created here.
        initComponents();
        imdbClient = new ImdbDownloader();

        // load the editions of the selected title
        ListSelectionModel lsm = titleList.getSelectionModel();
        lsm.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                // We ignore extra messages
                if (e.getValueIsAdjusting()) {
                    return;
                }

                ListSelectionModel lsm2 = (ListSelectionModel) e.getSource();
                // ignore deselects
                if (lsm2.isSelectionEmpty()) {
                    return;
                }
                // The cast requires each item in the title model to be a KeyLabelPair, as built
                // from ImdbDownloader.searchTitles.
                KeyLabelPair selected = (KeyLabelPair) titleList.getSelectedValue();
                loadEditions(selected);

            }
        });

        // single add to collection menu
        JPopupMenu popup = new JPopupMenu();
        // A menu item's action command defaults to its text, so actionPerformed matches these
        // exact strings; renaming a label needs the matching comparison changed too.
        JMenuItem menuItem = new JMenuItem("Add to Collection");
        menuItem.addActionListener(this);
        popup.add(menuItem);

        // open in browser menu
        JMenu openBrowserMenu = new JMenu("Open in Browser");
        menuItem = new JMenuItem("Title page");
        menuItem.addActionListener(this);
        openBrowserMenu.add(menuItem);
        menuItem = new JMenuItem("DVD page");
        menuItem.addActionListener(this);
        openBrowserMenu.add(menuItem);
        menuItem = new JMenuItem("Plot page");
        menuItem.addActionListener(this);
        openBrowserMenu.add(menuItem);
        menuItem = new JMenuItem("Credits page");
        menuItem.addActionListener(this);
        openBrowserMenu.add(menuItem);



        // add to wish list menu item
        JPopupMenu wishlistPopup = new JPopupMenu();

        menuItem = new JMenuItem("Add to Wish List");
        menuItem.addActionListener(this);

        wishlistPopup.add(menuItem);
        wishlistPopup.add(openBrowserMenu);

        // The edition list popup acts on the selected edition, while the title list popup acts on
        // the selected title.
        editionList.addMouseListener(new PopupMouseListener(popup));
        // popup for wish list
        titleList.addMouseListener(new PopupMouseListener(wishlistPopup));
        
        //load the divider position
        restoringLayout = true;
        int dividerPosition = AppSettings.getDivider("imdbSearchPane");
        // -1 is treated as no saved position, leaving the split pane's own default divider
        // location.
        if (dividerPosition != -1) {
            splitPane.setDividerLocation(dividerPosition);
        }
        // Cleared after the restore so later resizes, from the user dragging the divider, are
        // saved.
        restoringLayout = false;


    }

    /**
     * Blocks on the query while the search button is disabled and the wait cursor is shown. The
     * finally block restores both even when the query throws. On failure the edition list is
     * emptied, and the error is logged with the id and its cause.
     */
    private void loadEditions(KeyLabelPair keyLabelPair) {
        try {
            searchButton.setEnabled(false);
            AppActions.showWaitCursor(this);
            // The region code from AppSettings narrows the editions to that region; any exception
            // here lands in the catch below.
            java.util.List editions = ImdbDownloader.searchByRegion(keyLabelPair.key, AppSettings.getRegionCode());
            ListItemsModel model = new ListItemsModel(editions);
            editionList.setModel(model);
        } catch (Exception e) {
            // An empty model keeps the previous title's editions from staying on screen after a
            // failed query.
            editionList.setModel(new ListItemsModel(new ArrayList()));
            logger.error("retrieving editions for imdbid " + keyLabelPair.key, e);
        } finally {
            searchButton.setEnabled(true);
            AppActions.showDefaultCursor(this);
        }

    }

    /**
     * Builds the panel's components and layout.
     */
    private void initComponents() {
        mainPanel = new JPanel();
        splitPane = new JSplitPane();
        titlesPanel = new JPanel();
        titlesScrollPane = new JScrollPane();
        titleList = new JList();
        searchPanel = new JPanel();
        searchField = new JTextField();
        searchButton = new JButton();
        labelPanel = new JPanel();
        titlesLabel = new JLabel();
        editionsLabel = new JLabel();
        editionsPanel = new JPanel();
        editionsScrollPane = new JScrollPane();
        editionList = new JList();
        buttonPanel = new JPanel();
        titlePageButton = new JButton();
        dvdPageButton = new JButton();
        addToCollectionButton = new JButton();

        setLayout(new BorderLayout());

        mainPanel.setLayout(new BorderLayout());

        splitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
        titlesPanel.setLayout(new BorderLayout());

        titlesPanel.setMinimumSize(new Dimension(187, 200));
        titlesPanel.setPreferredSize(new Dimension(287, 200));
        // With a vertical split, moving the divider resizes this top panel, so componentResized
        // stands in for a divider-moved event; resizing the window fires it as well.
        titlesPanel.addComponentListener(new ComponentAdapter() {
            public void componentResized(ComponentEvent e) {
        saveDividerLocation();
            }
        });

        titlesScrollPane.setViewportView(titleList);

        titlesPanel.add(titlesScrollPane, BorderLayout.CENTER);

        searchPanel.setLayout(new GridBagLayout());

        searchField.setMinimumSize(new Dimension(100, 20));
        searchField.setPreferredSize(new Dimension(200, 20));
        // Pressing Enter in the field fires this action, giving the same search as the button.
        searchField.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
        handleSearch(e);
            }
        });

        GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.anchor = GridBagConstraints.WEST;
        gridBagConstraints1.insets = new Insets(5, 5, 5, 15);
        searchPanel.add(searchField, gridBagConstraints1);

        searchButton.setIcon(new ImageIcon(getClass().getResource("/images/search.gif")));
        searchButton.setText("search");
        searchButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
        searchTitles();
            }
        });

        searchPanel.add(searchButton, new GridBagConstraints());

        titlesPanel.add(searchPanel, BorderLayout.NORTH);

        titlesLabel.setIcon(new ImageIcon(getClass().getResource("/images/storyup_m.gif")));
        titlesLabel.setText("Titles");
        labelPanel.add(titlesLabel);

        editionsLabel.setIcon(new ImageIcon(getClass().getResource("/images/storydown_m.gif")));
        editionsLabel.setText("DVD Editions");
        labelPanel.add(editionsLabel);

        titlesPanel.add(labelPanel, BorderLayout.SOUTH);

        // In a VERTICAL_SPLIT pane the left component is the top pane and the right component is
        // the bottom pane.
        splitPane.setLeftComponent(titlesPanel);

        editionsPanel.setLayout(new BorderLayout());

        editionsScrollPane.setViewportView(editionList);

        editionsPanel.add(editionsScrollPane, BorderLayout.CENTER);

        titlePageButton.setText("Title Page");
        titlePageButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
        openTitlePageFromButton();
            }
        });

        buttonPanel.add(titlePageButton);

        dvdPageButton.setText("DVD Page");
        dvdPageButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
        openDvdPageFromButton();
            }
        });

        buttonPanel.add(dvdPageButton);

        addToCollectionButton.setText("Add to Collection");
        addToCollectionButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
        addToCollectionFromButton();
            }
        });

        buttonPanel.add(addToCollectionButton);

        editionsPanel.add(buttonPanel, BorderLayout.SOUTH);

        splitPane.setRightComponent(editionsPanel);

        mainPanel.add(splitPane, BorderLayout.CENTER);

        add(mainPanel, BorderLayout.CENTER);

    }


    private void addToCollectionFromButton() {
        addSelectedEditionToCollection();
    }

    private void openDvdPageFromButton() {
        openDvdPage();
    }

    private void openTitlePageFromButton() {
        openTitlePage();
    }

    /**
     * The event is not used; both the field and the button end in searchTitles.
     */
    private void handleSearch(ActionEvent evt) {
        searchTitles();
    }

    // save layout state
    private void saveDividerLocation() {
        // Skips the write while the constructor restores the stored position.
        if (restoringLayout) {
            return;
        }
        AppSettings.setDivider("imdbSearchPane", splitPane.getDividerLocation());
        // Runs on every resize event, so each one writes the settings.
        AppSettings.save();
    }

    /**
     * Using the user's search criteria, query the IMDB api for a set of movie titles
     * which match the criteria.
     */
    private void searchTitles() {
        String criteria = searchField.getText();

        // An empty field leaves the current results in place; text of only spaces is still
        // searched.
        if (criteria.length() == 0) {
            return;
        }
        // Runs on the calling thread, without the wait cursor or the exception handling that
        // loadEditions has.
        List titles = ImdbDownloader.searchTitles(criteria);
        ListItemsModel model = new ListItemsModel(titles);
        // Only the title list is replaced, so editionList keeps the previous title's editions
        // until a new title is selected.
        titleList.setModel(model);
    }

    /**
     * Takes the selected edition, retrieves more info for it and adds it to the
     * data store.
     */
    private void addSelectedEditionToCollection() {
        ListItem li = (ListItem) editionList.getSelectedValue();
        // Null when no edition is selected, in which case nothing is fetched or saved.
        if (li == null) {
            return;
        }
        // The cast requires each edition item's value to be a DVDRec, as produced by the region
        // search.
        DVDRec product = (DVDRec) li.getValue();

        try {
            AppActions.showWaitCursor(this);
            // Runs before the save so the stored record includes the extra details fetched for
            // this edition.
            imdbClient.fetchInfo(product);
            DataStore ds = DataStore.getInstance();
            ds.saveRecord(product);
            // Listeners receive the refreshed sorted title list only after the record is saved.
            EventBus.getInstance().broadcast(null, 1, ds.getSortedTitles());
        } catch (IOException e) {
            // Only IOException is caught here; the finally block restores the cursor whether or
            // not the fetch or the save succeeds.
            logger.error("adding imdb id " + product.getImdbId());
        } finally {
            AppActions.showDefaultCursor(this);
        }


    }

    //open the IMDB DVD page of the selected title
    private void openDvdPage() {
        try {
            // Reads titleList, not editionList, so the DVD page opened is that of the selected
            // title even though the button sits under the editions list.
            Object item = titleList.getSelectedValue();

            if (null == item) {
                return;
            }
            KeyLabelPair keyPair = (KeyLabelPair) item;
            BrowserLauncher.openUrl(ImdbDownloader.dvdUrl(keyPair.key));
        } catch (Exception e) {
            logger.error("Launching browser to IMDB DVD page", e);
        }
    }

    //open the IMDB title page of the selected title
    private void openTitlePage() {
        try {
            Object item = titleList.getSelectedValue();

            if (null == item) {
                return;
            }
            KeyLabelPair keyPair = (KeyLabelPair) item;
            // The title page is the URL from combinedUrl for the selected title's key.
            BrowserLauncher.openUrl(ImdbDownloader.combinedUrl(keyPair.key));
        } catch (Exception e) {
            logger.error("Launching browser to IMDB Title page", e);
        }
    }

    // handles the popup menu actions
    public void actionPerformed(ActionEvent e) {
        String command = e.getActionCommand();

        // Works on the selected title rather than an edition: its key and label go into an
        // attribute map under imdbid and title, wrapped as one ListItem in a one-element list for
        // the wish list panel.
        if (command.equals("Add to Wish List")) {
            //pull out the selected title record...
            KeyLabelPair item = (KeyLabelPair) titleList.getSelectedValue();
            if (item == null) {
                return;
            }
            Map atts = new HashMap();
            atts.put("imdbid", item.key);
            atts.put("title", item.label);
            List rows = new ArrayList();
            ListItem listItem = new ListItem(item.label, atts);
            rows.add(listItem);
            WishListPanel.getInstance().addItems(rows);
        } else if (command.equals("Add to Collection")) {
            addSelectedEditionToCollection();
        } else if (command.equals("Title page")) {
            openTitlePage();
        } else if (command.equals("DVD page")) {
            openDvdPage();
        } else if (command.equals("Plot page")) {
            // Plot and credits pages follow the same pattern as openTitlePage: return on no
            // selection, open the URL built from the key, and log any failure.
            try {
                Object item = titleList.getSelectedValue();
                if (null == item) {
                    return;
                }
                KeyLabelPair keyPair = (KeyLabelPair) item;
                BrowserLauncher.openUrl(ImdbDownloader.plotSummaryUrl(keyPair.key));
            } catch (Exception ex) {
                logger.error("Launching browser to IMDB Plot page", ex);
            }
        } else if (command.equals("Credits page")) {
            try {
                Object item = titleList.getSelectedValue();
                if (null == item) {
                    return;
                }
                KeyLabelPair keyPair = (KeyLabelPair) item;
                BrowserLauncher.openUrl(ImdbDownloader.fullCreditsUrl(keyPair.key));
            } catch (Exception ex) {
                logger.error("Launching browser to IMDB Credits page", ex);
            }
        }


    }


}
