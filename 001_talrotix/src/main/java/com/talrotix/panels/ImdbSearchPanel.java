/*
 * Searches for movie titles by the text typed in, lists the results in the upper list, and, when
 * one is selected, loads that title's DVD editions for the configured region into the lower list.
 * Right-click menus on both lists route their commands through actionPerformed, which matches on
 * the menu item text to add a title to the wish list, fetch an edition's details and add it to the
 * collection, or open a title's pages in the browser. The split pane's divider position is read
 * from AppConfig under "imdbSearchPane" when the panel is built and written back whenever the
 * upper panel is resized.
 */
package com.talrotix.panels;

import com.talrotix.AppController;
import com.talrotix.ColoredItem;
import com.talrotix.amazon.DvdItem;
import com.talrotix.data.DVDDataAgent;
import com.talrotix.helpers.AppConfig;
import com.talrotix.helpers.BrowserLauncher;
import com.talrotix.imdb.DvdInfoFetcher;
import com.talrotix.imdb.SearchResult;
import com.talrotix.models.ListDataModel;
import com.talrotix.util.AppLogger;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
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

public class ImdbSearchPanel extends JPanel implements ActionListener {

    // logging
    private AppLogger log = AppLogger.forClass(ImdbSearchPanel.class);

    /**
     * Created in the constructor and used for the title search, the edition lookup, fetching an
     * edition's details and building the browser URLs.
     */
    private DvdInfoFetcher imdbClient;

    /**
     * Set only while the constructor applies the saved divider position; while it is true,
     * saveDividerLocation returns without writing to the config.
     */
    private boolean restoringLayout = false;

    /**
     * Filled from findMatches; actionPerformed expects each entry to be a ColoredItem whose value
     * is a DvdItem.
     */
    private JList editionList;
    private JPanel mainPanel, leftPanel, rightPanel, searchPanel;
    private JScrollPane titleScroll, editionScroll;
    private JSplitPane splitPane;
    private JButton searchButton;
    private JTextField searchField;
    /**
     * Filled from searchImdb; the selection listener and the menu commands cast its entries to
     * SearchResult.
     */
    private JList titleList;

    /**
     * constructor
     */
    public ImdbSearchPanel() {
        // Must run first, because the listeners and menus below attach to the lists that
        // buildLayout creates.
        buildLayout();
        imdbClient = new DvdInfoFetcher();

        titleList.getSelectionModel().addListSelectionListener(
            new ListSelectionListener() {
                public void valueChanged(ListSelectionEvent e) {
                    // Intermediate events fire while a selection is still changing, for example
                    // during a mouse drag; skipping them means editions are loaded once per
                    // finished selection.
                    if (e.getValueIsAdjusting()) {
                        return;
                    }

                    ListSelectionModel lsm = (ListSelectionModel)e.getSource();
                    if (!lsm.isSelectionEmpty()) {
                        lsm.getMinSelectionIndex();

                        SearchResult item =
                            (SearchResult)titleList.getSelectedValue();
                        // Runs the edition lookup on the calling thread, so the panel waits until
                        // it finishes.
                        loadEditions(item);

                    }
                }
            });

        //
        // setup popup menus for the title and edition lists
        //
        final JPopupMenu wishListMenu = new JPopupMenu();
        // The collection menu is attached to the edition list and the wish-list menu to the title
        // list, so each command acts on the selection of the list it was opened from.
        final JPopupMenu collectionMenu = new JPopupMenu();

        JMenuItem item = new JMenuItem("Add to Collection");
        // Every item uses this panel as its listener, and actionPerformed dispatches on the item's
        // text, so a label changed here must also be changed there.
        item.addActionListener(this);
        collectionMenu.add(item);

        JMenu menu = new JMenu("Open in Browser");
        item = new JMenuItem("Title page");
        item.addActionListener(this);
        menu.add(item);
        item = new JMenuItem("DVD page");
        item.addActionListener(this);
        menu.add(item);
        item = new JMenuItem("Plot page");
        item.addActionListener(this);
        menu.add(item);
        item = new JMenuItem("Credits page");
        item.addActionListener(this);
        menu.add(item);

        item = new JMenuItem("Add to Wish List");
        item.addActionListener(this);
        wishListMenu.add(item);

        // The browser submenu goes into the title list's menu because all four page commands read
        // the selected title.
        wishListMenu.add(menu);

        editionList.addMouseListener(
            new MouseAdapter() {
                private JPopupMenu popup = collectionMenu;

                public void mousePressed(MouseEvent e) {
                    showPopup(e);
                }

                public void mouseReleased(MouseEvent e) {
                    showPopup(e);
                }

                private void showPopup(MouseEvent e) {
                    // The check runs on both press and release because platforms differ on which
                    // of the two events is the popup trigger.
                    if (e.isPopupTrigger()) {
                        popup.show(e.getComponent(), e.getX(), e.getY());
                    }
                }
            });

        titleList.addMouseListener(
            new MouseAdapter() {
                private JPopupMenu popup = wishListMenu;

                public void mousePressed(MouseEvent e) {
                    showPopup(e);
                }

                public void mouseReleased(MouseEvent e) {
                    showPopup(e);
                }

                private void showPopup(MouseEvent e) {
                    if (e.isPopupTrigger()) {
                        popup.show(e.getComponent(), e.getX(), e.getY());
                    }
                }
            });

        restoringLayout = true;
        int divLoc = AppConfig.getDivider("imdbSearchPane");
        // A value of -1 means no location has been saved, so the split pane keeps its default
        // divider position.
        if (divLoc != -1) {
            splitPane.setDividerLocation(divLoc);
        }
        restoringLayout = false;
    }

    /**
     * load the list of dvd editions for a given title
     * @param si a SearchResult containing the data for a title on imdb
     */
    private void loadEditions(SearchResult si) {
        try {
            // The button is disabled during the lookup; the finally block re-enables it and
            // restores the cursor even when the lookup throws.
            searchButton.setEnabled(false);
            AppController.getInstance().showWaitCursor();

            ArrayList editions =
                imdbClient.findMatches(si.titleId, AppConfig.getRegionCode());
            editionList.setModel(new ListDataModel(editions));
        } catch (Exception ex) {
            // On failure the edition list is cleared so it does not show another title's editions.
            editionList.setModel(new ListDataModel(new ArrayList()));
            log.errorWithThrowable("retrieving editions for imdbid " + si.titleId, ex);
        } finally {
            searchButton.setEnabled(true);
            AppController.getInstance().restoreCursor();
        }
    }

    /**
     * set up the layout
     */
    private void buildLayout() {
        mainPanel = new JPanel();
        splitPane = new JSplitPane();
        leftPanel = new JPanel();
        titleScroll = new JScrollPane();
        titleList = new JList();
        searchPanel = new JPanel();
        searchField = new JTextField();
        searchButton = new JButton();
        rightPanel = new JPanel();
        editionScroll = new JScrollPane();
        editionList = new JList();

        setLayout(new BorderLayout());

        mainPanel.setLayout(new BorderLayout());

        // With a vertical split, the "left" component is drawn on top and the "right" component
        // below it.
        splitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
        leftPanel.setLayout(new BorderLayout());
        leftPanel.setMinimumSize(new Dimension(187, 200));
        leftPanel.setPreferredSize(new Dimension(287, 200));
        // Moving the divider resizes this panel, so the resize event is used as the signal to save
        // the divider position.
        leftPanel.addComponentListener(new ComponentAdapter() {
            public void componentResized(ComponentEvent e) {
                saveDividerLocation(e);
            }
        });
        titleScroll.setViewportView(titleList);

        leftPanel.add(titleScroll, BorderLayout.CENTER);

        searchPanel.setLayout(new GridBagLayout());

        searchField.setMinimumSize(new Dimension(100, 20));
        searchField.setPreferredSize(new Dimension(200, 20));
        // Pressing Enter in the field runs the same search as clicking the button.
        searchField.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                onSearchButton(e);
            }
        });
        java.awt.GridBagConstraints gridBagConstraints1 =
            new java.awt.GridBagConstraints();
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints1.insets = new Insets(5, 5, 5, 15);

        searchPanel.add(searchField, gridBagConstraints1);

        searchButton.setText("search");
        searchButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                search(e);
            }
        });

        searchPanel.add(searchButton, new GridBagConstraints());

        leftPanel.add(searchPanel, BorderLayout.NORTH);

        splitPane.setLeftComponent(leftPanel);

        rightPanel.setLayout(new BorderLayout());

        editionScroll.setViewportView(editionList);

        rightPanel.add(editionScroll, BorderLayout.CENTER);

        splitPane.setRightComponent(rightPanel);

        mainPanel.add(splitPane, BorderLayout.CENTER);

        add(mainPanel, BorderLayout.CENTER);
    }

    private void onSearchButton(ActionEvent e) {
        search(e);
    }

    /**
     * save the divider location between the title and edition lists
     * @param e (unused) the ComponentEvent which triggered this listener
     */
    private void saveDividerLocation(ComponentEvent e) {
        if (restoringLayout) {
            return; // don't write when restoring the layout
        }

        AppConfig.setDivider("imdbSearchPane",
                             splitPane.getDividerLocation());
        // The whole config is saved on every resize event, so dragging the divider writes it many
        // times.
        AppConfig.save();
    }

    /**
     * perform a search on imdb for the entered text
     * @param e (unused) the ActionEvent that triggered this listener
     */
    private void search(ActionEvent e) {
        String title = searchField.getText();
        // Only completely empty text is ignored; text made of spaces alone is still searched.
        if (title.length() == 0) {
            return;
        }

        List results = imdbClient.searchImdb(title);
        // Only the title list is replaced; the edition list keeps its old contents until a new
        // title is selected.
        titleList.setModel(new ListDataModel(results));
    }

    /* (non-Javadoc)
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    public void actionPerformed(ActionEvent e) {
        String action = e.getActionCommand();

        if (action.equals("Add to Wish List")) {
            SearchResult item = (SearchResult)titleList.getSelectedValue();
            if (item == null) {
                return;
            }
            // The wish-list entry carries the "imdbid" and "title" attributes and is passed as a
            // single-element list.
            Map attributes = new HashMap();
            attributes.put("imdbid", item.titleId);
            attributes.put("title", item.title);

            ArrayList list = new ArrayList();
            list.add(new ColoredItem(item.title, attributes));
            WishlistPanel.getInstance().addItems(list);
        } else if (action.equals("Add to Collection")) {
            ColoredItem ci = (ColoredItem)editionList.getSelectedValue();
            if (ci == null) {
                return;
            }
            DvdItem item = (DvdItem)ci.getValue();

            // The edition's details are fetched before addDvd, so the stored item includes them;
            // if an IOException is thrown, addDvd is not reached and the item is not added.
            try {
                AppController.getInstance().showWaitCursor();

                // fetch DVD info from imdb
                imdbClient.fetchInfoSafely(item);

                // add it to the user's collection
                DVDDataAgent.getInstance().addDvd(item);
            } catch (IOException ex) {
                log.error("adding imdb id " + item.getImdbId());
            } finally {
                AppController.getInstance().restoreCursor();
            }
        } else if (action.equals("Title page")) {
            // Each page command does nothing when no title is selected, and it logs any failure
            // instead of passing it on.
            try {
                SearchResult imdbItem =
                    (SearchResult)titleList.getSelectedValue();
                if (imdbItem != null) {
                    BrowserLauncher.open(imdbClient.getCombinedUrl(imdbItem.titleId));
                }
            } catch (Exception e1) {
                log.errorWithThrowable("Launching browser to IMDB Title page",
                                       e1);
            }
        } else if (action.equals("DVD page")) {
            try {
                SearchResult imdbItem =
                    (SearchResult)titleList.getSelectedValue();
                if (imdbItem != null) {
                    // The DVD page URL comes from a static method, while the other page URLs are
                    // built by the fetcher instance.
                    BrowserLauncher.open(DvdInfoFetcher.getDvdUrl(imdbItem.titleId));
                }
            } catch (Exception e1) {
                log.errorWithThrowable("Launching browser to IMDB DVD page", e1);
            }
        } else if (action.equals("Plot page")) {
            try {
                SearchResult imdbItem =
                    (SearchResult)titleList.getSelectedValue();
                if (imdbItem != null) {
                    BrowserLauncher.open(imdbClient.getPlotUrl(imdbItem.titleId));
                }
            } catch (Exception e1) {
                log.errorWithThrowable("Launching browser to IMDB Plot page", e1);
            }
        } else if (action.equals("Credits page")) {
            try {
                SearchResult imdbItem =
                    (SearchResult)titleList.getSelectedValue();
                if (imdbItem != null) {
                    BrowserLauncher.open(imdbClient.getFullCreditsUrl(imdbItem.titleId));
                }
            } catch (Exception e1) {
                log.errorWithThrowable("Launching browser to IMDB Credits page", e1);
            }
        }
    }
}
