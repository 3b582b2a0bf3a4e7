/*
 * Builds the main window's menu bar and connects each item to the action it starts. The
 * constructor first saves the frame's own content pane, so that the View items can later swap in a
 * cover browser and then put the table view back. Each listener is an anonymous class that calls a
 * static on... handler, passing MainMenu.this. The handler forwards to a private instance method
 * or a static helper, which opens a dialog, swaps the content pane, or calls into the
 * DvdTablePanel or DvdEditPanel singletons. The constructor also stores the new menu in a static
 * field, so getInstance returns the most recently built menu, or null before one exists.
 */
package com.talrotix.helpers;

import com.talrotix.AppActions;
import com.talrotix.ListItem;
import com.talrotix.amazon.AmazonInfoFetcher;
import com.talrotix.dialogs.AmazonImportHandler;
import com.talrotix.dialogs.AmazonSearchDialog;
import com.talrotix.dialogs.BugReportDialog;
import com.talrotix.dialogs.CoverBrowserPanel;
import com.talrotix.dialogs.DvdEditDialog;
import com.talrotix.dialogs.EggSyncDialog;
import com.talrotix.dialogs.ExportOptionsDialog;
import com.talrotix.dialogs.FilterEditorDialog;
import com.talrotix.dialogs.GenreListDialog;
import com.talrotix.dialogs.ImdbSearchDialog;
import com.talrotix.dialogs.PanelDialog;
import com.talrotix.dialogs.QuickAddDialog;
import com.talrotix.dialogs.RepairImagesDialog;
import com.talrotix.dialogs.ReportDialog;
import com.talrotix.dialogs.StatisticsDialog;
import com.talrotix.dialogs.WebBuilderDialog;
import com.talrotix.dialogs.XslExportDialog;
import com.talrotix.panels.DvdEditPanel;
import com.talrotix.panels.DvdTablePanel;
import com.talrotix.util.Logger;

import java.awt.Container;
import java.awt.Cursor;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.List;
import java.util.Map;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;

/**
 * Builds the application's menu bar and routes each item's action to a dialog, a view change or a
 * call on DvdTablePanel or DvdEditPanel. The menu, its items and their listeners are created
 * once, in the constructor.
 */
public final class MainMenu {
    /**
     * Used in one place: openHomePage logs a failed browser launch here.
     */
    private Logger logger = Logger.getLogger(MainMenu.class);
    
    /**
     * Filled by buildMenuBar with the File, Edit, Tools, View and Help menus, in that order, and
     * then set on the frame.
     */
    JMenuBar menuBar = new JMenuBar();
    JMenu fileMenu = new JMenu();
    JMenuItem reportsItem = new JMenuItem();
    JMenu exportMenu = new JMenu();
    JMenuItem xmlExportItem = new JMenuItem();
    JMenuItem xslExportItem = new JMenuItem();
    JMenuItem repairImagesItem = new JMenuItem();
    JMenuItem quitItem = new JMenuItem();
    JMenu editMenu = new JMenu();
    JMenuItem removeTitleItem = new JMenuItem();
    JMenuItem sellOnAmazonItem = new JMenuItem();
    JMenuItem updateSelectedItem = new JMenuItem();
    JMenuItem preferencesItem = new JMenuItem();
    JMenuItem manualAddItem = new JMenuItem();
    JMenuItem filtersItem = new JMenuItem();
    JMenuItem customGenresItem = new JMenuItem();
    JMenuItem findItem = new JMenuItem();
    JMenu toolsMenu = new JMenu();
    JMenuItem quickAddItem = new JMenuItem();
    JMenuItem setBorrowedItem = new JMenuItem();
    JMenuItem setReturnedItem = new JMenuItem();
    JMenuItem webBuilderItem = new JMenuItem();
    JMenu viewMenu = new JMenu();
    JMenuItem standardFullItem = new JMenuItem();
    JMenuItem standardCompressedItem = new JMenuItem();
    JMenuItem imageViewItem = new JMenuItem();
    JMenuItem amazonSearchItem = new JMenuItem();
    JMenuItem imdbSearchItem = new JMenuItem();
    JMenuItem wishListItem = new JMenuItem();
    /**
     * A check-box item: toggleCastPlotPanel reads its checked state each time it fires, so the
     * check mark is the only record of whether the cast/plot tabs were last shown or hidden.
     */
    JCheckBoxMenuItem castPlotItem = new JCheckBoxMenuItem();
    JMenu helpMenu = new JMenu();
    JMenuItem aboutItem = new JMenuItem();
    JMenuItem homeItem = new JMenuItem();
    /**
     * Owner passed to every dialog built here, and the frame whose content pane the View items
     * swap. buildMenuBar assigns it, and the constructor assigns it again afterwards.
     */
    JFrame mainFrame;
    /**
     * The frame's content pane as it was when the menu was built. showImagePanel replaces the
     * frame's pane, and showFullView and showCompressedView restore this saved one.
     */
    Container contentPane;
    /**
     * False until the constructor has finished. showImagePanel returns at once while it is false.
     */
    boolean ready = false;
    /**
     * Set by every constructor call, so a second MainMenu replaces the first as the one
     * getInstance returns.
     */
    private static MainMenu instance = null;

    /**
     * Constructor for MainMenu.
     * @param frame The main frame of the application
     */
    public MainMenu(final JFrame frame) {
        // Must be captured before anything swaps the content pane, because this reference is what
        // the table views restore after image view.
        contentPane = frame.getContentPane();
        // Builds and installs the menu bar. The listeners made there read mainFrame only when an
        // item is chosen, not while it is built.
        buildMenuBar(frame);
        // Published before ready is set, so for a short time getInstance can return a menu whose
        // ready flag is still false.
        instance = this;
        mainFrame = frame;
        // Set last, so that the image-view guard only lets work through once the frame and
        // content-pane fields are in place.
        ready = true;
    }

    /**
     * Returns the singleton instance of MainMenu.
     * @return the singleton instance of MainMenu
     */
    public static MainMenu getInstance() {
        // Returns null if no MainMenu has been constructed yet, so callers such as code that
        // toggles the borrow items must run after the main frame's menu is built.
        return instance;
    }

    /**
     * Shows the XslExportDialog.
     */
    private void showXslExportDialog() {
        // The only dialog here built with false as its second argument; the other dialogs receive
        // true.
        XslExportDialog dlg = new XslExportDialog(mainFrame, false);
        dlg.show();
    }

    /**
     * Shows the ExportOptionsDialog.
     */
    private void showXmlExportDialog() {
        ExportOptionsDialog dlg = new ExportOptionsDialog(mainFrame, true);
        dlg.show();
    }

    /**
     * Shows the GenreListDialog dialog.
     */
    private void showCustomGenresDialog() {
        GenreListDialog dlg = new GenreListDialog(mainFrame, true);
        dlg.show();
    }

    /**
     * Shows the StatisticsDialog dialog.
     * This requires a full download, which checks here for the jfreechart library.
     */
    private void showStatisticsDialog() {
        try {
            // Probes by name for a class from the JFreeChart charting library. If the class cannot
            // be loaded, the user is told and StatisticsDialog is never constructed.
            Class.forName("org.jfree.data.general.DefaultPieDataset");
        } catch (ClassNotFoundException ex) {
            // After this message the method returns, so nothing else happens on a missing library.
            JOptionPane.showMessageDialog(mainFrame, "A full download is required to use this feature");
            return;
        }

        StatisticsDialog dlg = new StatisticsDialog(mainFrame, true);
        dlg.show();
    }

    /**
     * Shows the image view panel.
     */
    private void showImagePanel() {
        // Guards against running before the constructor has finished wiring the frame and saving
        // contentPane.
        if (!ready) return;

        // The cover browser is built fresh on each call from the table model's filtered records as
        // they are at that moment, so it shows the same subset the table currently shows.
        JPanel imagePanel = new CoverBrowserPanel(DvdTablePanel.getInstance().getModel().getFilteredRecords());
        // Replaces the frame's whole content pane. The original stays in the contentPane field for
        // the table views to restore.
        mainFrame.setContentPane(imagePanel);
        imagePanel.validate();
        // Both the new panel and the frame are validated so the layout is recomputed after the
        // swap.
        mainFrame.validate();
    }

    /**
     * Shows or hides the cast/plot panel according to the check box.
     */
    private void toggleCastPlotPanel() {
        // By the time the action fires, Swing has already flipped the check, so show holds the new
        // state. For example, the item starts checked, so the first click unchecks it and passes
        // false to setTabsVisible.
        boolean show = castPlotItem.isSelected();
        // DvdEditPanel is fetched through its singleton on each click, so that panel must exist
        // before this item is used.
        DvdEditPanel.getInstance().setTabsVisible(show);
    }

    /**
     * Shows the AmazonSearchDialog dialog.
     */
    private void showAmazonSearchDialog() {
        AmazonSearchDialog dlg = new AmazonSearchDialog(mainFrame, true);
        dlg.show();
    }

    /**
     * Shows the WishList dialog.
     */
    private void showWishListDialog() {
        PanelDialog dlg = new PanelDialog(mainFrame, true);
        dlg.show();
    }

    /**
     * Shows the ImdbSearchDialog dialog.
     */
    private void showImdbSearchDialog() {
        ImdbSearchDialog dlg = new ImdbSearchDialog(mainFrame, true);
        dlg.show();
    }

    /**
     * Shows the compressed view of the table.
     */
    private void showCompressedView() {
        // The full and compressed views differ only in this row-size flag. Both then restore the
        // saved content pane, which also leaves image view if it was showing.
        DvdTablePanel.getInstance().setLargeRows(false);
        mainFrame.setContentPane(contentPane);
        // validate lays out the restored pane, and the repaint that follows redraws it with the
        // new row size.
        mainFrame.validate();
        contentPane.repaint();
    }

    /**
     * Shows the full view of the table.
     */
    private void showFullView() {
        DvdTablePanel.getInstance().setLargeRows(true);
        mainFrame.setContentPane(contentPane);
        mainFrame.validate();
        contentPane.repaint();
    }

    /**
     * Shows the WebBuilderDialog dialog.
     */
    private void showWebBuilderDialog() {    	
    	WebBuilderDialog webDlg = new WebBuilderDialog(mainFrame, true);        
        webDlg.show();
    }

    /**
     * Opens the home page in the default browser.
     */
    private void openHomePage() {
        try {
            // Any exception from the browser launch is caught below and only logged, so the user
            // gets no message when it fails.
            BrowserLauncher.openUrl ("http://www.movie-shelf.example");
        } catch (Exception e) {
            logger.error("go home menu selection", e);
        }
    }

    /**
     * Shows the ReportDialog dialog.
     */
    private void showReportsDialog() {
        ReportDialog r = new ReportDialog(mainFrame, true);
        r.show();
    }

    /**
     * Handles the About menu item.
     */
    private static void showAboutDialog() {
        // Delegates to AppActions. This helper is static because it needs no menu state.
        AppActions.showAboutDialog();
    }

    /**
     * Shows the FilterEditorDialog dialog.
     */
    private void showFiltersDialog() {
        FilterEditorDialog filterDialog = new FilterEditorDialog(mainFrame, true);
        filterDialog.show();
    }

    /**
     * Shows the DvdEditDialog dialog for manual add of titles.
     */
    private void showManualAddDialog() {
        // Passing null as the third argument starts the dialog with no existing title, unlike
        // showEditTitleDialog, which passes the title DvdEditPanel reports.
        DvdEditDialog dlg = new DvdEditDialog(mainFrame, true, null);
        dlg.show();
    }

    /** Enables the "Set Borrowed" menu item.
     * @param enabled whether the menu item is enabled
     */
    public final void setBorrowedEnabled(boolean enabled) {
        // Called from outside this class. Swing menu items start enabled, so Set Borrowed stays
        // usable until some caller passes false.
        setBorrowedItem.setEnabled(enabled);
    }

    /** Enables the "Set Returned" menu item.
     * @param enabled whether the menu item is enabled
     */
    public final void setReturnedEnabled(boolean enabled) {
        // Same as setBorrowedEnabled, but for the Set Returned item; the two are enabled or
        // disabled independently.
        setReturnedItem.setEnabled(enabled);
    }

    /**
     * Invokes DvdTablePanel.removeTitle().
     * @param e the event which initiated this method
     */
    public static void removeTitle(ActionEvent e) {
        // The event is ignored. The Remove Title listener calls this method directly rather than
        // going through an on... handler.
        DvdTablePanel.getInstance().removeTitle();
    }

    /**
     * Marks the title borrowed.
     */
    private static void markBorrowed() {
    	// The Set Borrowed item ends up here, calling markAsLoaned on whatever DvdTablePanel
    	// currently has selected.
    	DvdTablePanel.getInstance().markAsLoaned();
    }

    /**
     * Marks the title returned.
     */
    private static void markReturned() {
    	DvdTablePanel.getInstance().markAsReturned();
    }

    /**
     * Sell title on Amazon.
     * @param e  the event that initiated sell
     */
    private static void sellOnAmazon(ActionEvent e) {
        // The event is not used. The page opened depends only on DvdTablePanel's current state.
        DvdTablePanel.getInstance().openSellPage();
    }

    /**
     * Handles the Preferences menu item.
     */
    private static void showPreferencesDialog() {
        // Delegates to AppActions, which owns the preferences dialog.
        AppActions.showPreferencesDialog();
    }

    /**
     * Shows the DvdEditDialog dialog.
     */
    private void showEditTitleDialog() {
        // Edits whatever DvdEditPanel currently reports as its title.
        DvdEditDialog editDlg = new DvdEditDialog(mainFrame, true, DvdEditPanel.getInstance().getDvd());
        editDlg.show();
    }

    /**
     * Checks for updates.
     */
    private void checkForUpdates() {
        // Saves the cursor in use so it can be put back after the check.
        Cursor oldCursor = mainFrame.getCursor();
        // The wait cursor stays on for as long as checkForUpdates runs, because that call runs on
        // the same thread that handled the menu click.
        mainFrame.setCursor(Cursor.WAIT_CURSOR);

        UpdateChecker updateChecker = new UpdateChecker();
        // Runs synchronously; the menu action does not return until the check is done.
        updateChecker.checkForUpdates();

        // A message is shown only when the check reports the version is up to date. When upToDate
        // is false, this method shows nothing itself.
        if (updateChecker.upToDate) {
            JOptionPane.showMessageDialog(mainFrame, "Version is up-to-date", "Update Check",
                JOptionPane.INFORMATION_MESSAGE
            );
        }

        // Restores the cursor saved before the check.
        mainFrame.setCursor(oldCursor);
    }

    /**
     * Shows the BugReportDialog dialog.
     */
    private void showBugReportDialog() {
        BugReportDialog dlg = new BugReportDialog(mainFrame, true);
        dlg.show();
    }

    /**
     * Shows the RepairImagesDialog dialog to repair images.
     */
    private void showRepairImagesDialog() {
        RepairImagesDialog dlg = new RepairImagesDialog(mainFrame, true);
        dlg.show();
    }

    /**
     * Shows the EggSyncDialog dialog.
     */
    private void showEasterEggDialog() {
        EggSyncDialog dlg = new EggSyncDialog(mainFrame, true);
        dlg.show();
    }

    /**
     * Shows the QuickAddDialog dialog for showing recommended titles.
     * This also uses AmazonImportHandler to import the selected items into 
     * the database.
     */
    private void showQuickAddDialog() {
        QuickAddDialog quickAddDialog = new QuickAddDialog(mainFrame, true);
        // selectedTitles is read as soon as show() returns, so its contents are whatever the
        // dialog holds at that point.
        quickAddDialog.show();

        List selectedTitles = quickAddDialog.selectedTitles;
        // A null or empty selection ends here: nothing is queued and no import is started.
        if ((selectedTitles == null) || (selectedTitles.size() == 0)) {
            return;
        }

        // One fetcher collects every selected title before any import starts.
        AmazonInfoFetcher fetcherThread = new AmazonInfoFetcher();
        for (int i = 0; i < selectedTitles.size(); i++) {
            // Each list item's value must be a Map holding "asin" and "title" entries. Otherwise
            // the casts or the lookups below fail.
            ListItem item = (ListItem) selectedTitles.get(i);
            Map dvdInfo = (Map) item.getValue();
            // Queues one entry per selected title, in list order. For example, three selected
            // items give three enqueue calls, each with the item's asin and title plus the fixed
            // values "0", null and true.
            fetcherThread.enqueue((String) dvdInfo.get("asin"), (String) dvdInfo.get("title"), "0", null, true);
        }

        // The import starts only after the loop has queued every title, and a new
        // AmazonImportHandler handles it.
        fetcherThread.startImport(new AmazonImportHandler());
    }

    /**
     * Exits the application.
     */
    private static void quit() {
        AppActions.exitApp();
    }

    /**
     * Builds all menu items.
     * @param frame the main frame, used to add menu bar to
     */
    private void buildMenuBar(final JFrame frame) {
        // Sets mainFrame here so the field is already filled while the menus are built, before the
        // constructor's own assignment.
        this.mainFrame = frame;
        // Each menu is filled and then added to menuBar, so the order of the add calls below is
        // the on-screen order of menus and items.
        fileMenu.setText("File");

        quickAddItem.setText("Quick Add");
        quickAddItem.setToolTipText("Auto populate my collection from a list of popular titles");
        // Every item uses the same wiring: an anonymous listener calls a static on... handler with
        // MainMenu.this, and that handler calls the instance or static method that does the work.
        quickAddItem.addActionListener(
            new ActionListener() {
                public final void actionPerformed(ActionEvent e) {
                    onQuickAdd(MainMenu.this, e);
                }
            }
        );

        fileMenu.add(quickAddItem);
        fileMenu.add(new JSeparator());
        reportsItem.setText("Reports...");
        reportsItem.addActionListener(
            new ActionListener() {
                public final void actionPerformed(ActionEvent e) {
                    onReports(MainMenu.this, e);
                }
            }
        );

        fileMenu.add(reportsItem);
        exportMenu.setText("Export");
        xmlExportItem.setText("Collection as XML");
        xmlExportItem.addActionListener(
            new ActionListener() {
                public final void actionPerformed(ActionEvent e) {
                    onXmlExport(MainMenu.this, e);
                }
            }
        );

        exportMenu.add(xmlExportItem);
        xslExportItem.setText("via XSL");
        xslExportItem.addActionListener(
            new ActionListener() {
                public final void actionPerformed(ActionEvent e) {
                    onXslExport(MainMenu.this, e);
                }
            }
        );

        exportMenu.add(xslExportItem);
        fileMenu.add(exportMenu);
        repairImagesItem.setText("Repair Images");
        repairImagesItem.addActionListener(
            new ActionListener() {
                public final void actionPerformed(ActionEvent e) {
                    onRepairImages(MainMenu.this, e);
                }
            }
        );
        fileMenu.add(repairImagesItem);

        // This separator is created here but placed in the Edit menu, just above Preferences.
        JSeparator separator = new JSeparator();
        quitItem.setText("Quit");
        quitItem.addActionListener(
            new ActionListener() {
                public final void actionPerformed(ActionEvent e) {
                    onQuit(MainMenu.this, e);
                }
            }
        );
        fileMenu.add(quitItem);
        menuBar.add(fileMenu);
        editMenu.setText("Edit");

        // Edit title item
        JMenuItem editTitleItem = new JMenuItem("Edit Title");
        editTitleItem.addActionListener(
            new ActionListener() {
                public final void actionPerformed(ActionEvent e) {
                    onEditTitle(MainMenu.this, e);
                }
            }
        );

        editMenu.add(editTitleItem);

        // Manual add title
        manualAddItem.setText("Manually Add Title");
        manualAddItem.addActionListener(
            new ActionListener() {
                public final void actionPerformed(ActionEvent e) {
                    onManualAdd(MainMenu.this, e);
                }
            }
        );

        editMenu.add(manualAddItem);

        // Edit preferences item
        editMenu.add(separator);
        preferencesItem.setText("Preferences");
        preferencesItem.addActionListener(
            new ActionListener() {
                public final void actionPerformed(ActionEvent e) {
                    onPreferences(MainMenu.this, e);
                }
            }
        );

        editMenu.add(preferencesItem);

        // Filters...
        filtersItem.setText("Filters");
        filtersItem.addActionListener(
            new ActionListener() {
                public final void actionPerformed(ActionEvent e) {
                    onFilters(MainMenu.this, e);
                }
            }
        );

        editMenu.add(filtersItem);
        customGenresItem.setText("Custom Genres");
        customGenresItem.addActionListener(
            new ActionListener() {
                public final void actionPerformed(ActionEvent e) {
                    onCustomGenres(MainMenu.this, e);
                }
            }
        );

        editMenu.add(customGenresItem);
        editMenu.add(new JSeparator());

        // Remove title item
        removeTitleItem.setText("Remove Title");
        removeTitleItem.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // Calls the public static removeTitle directly, with no on... handler in
                    // between.
                    removeTitle(e);
                }
            }
        );

        editMenu.add(removeTitleItem);
        setBorrowedItem.setText("Set Borrowed...");
        setBorrowedItem.addActionListener(
            new ActionListener() {
                public final void actionPerformed(ActionEvent e) {
                    onSetBorrowed(MainMenu.this, e);
                }
            }
        );

        editMenu.add(setBorrowedItem);
        setReturnedItem.setText("Set Returned");
        setReturnedItem.addActionListener(
            new ActionListener() {
                public final void actionPerformed(ActionEvent e) {
                    onSetReturned(MainMenu.this, e);
                }
            }
        );

        editMenu.add(setReturnedItem);
        menuBar.add(editMenu);
        toolsMenu.setText("Tools");

        // Web Builder
        webBuilderItem.setText("Web Builder");
        webBuilderItem.addActionListener(
            new ActionListener() {
                public final void actionPerformed(ActionEvent e) {
                    onWebBuilder(MainMenu.this, e);
                }
            }
        );

        toolsMenu.add(webBuilderItem);

        // Statistics
        final JMenuItem statItem = new JMenuItem("Info");
        statItem.setEnabled(true);
        statItem.addActionListener(
            new ActionListener() {
                public final void actionPerformed(ActionEvent e) {
                    onStatistics(MainMenu.this, e);
                }
            }
        );

        toolsMenu.add(statItem);

        // Sell on Amazon
        sellOnAmazonItem = new JMenuItem("Sell on Amazon");
        sellOnAmazonItem.setEnabled(true);
        sellOnAmazonItem.addActionListener(
            new ActionListener() {
                public final void actionPerformed(ActionEvent e) {
                    onSellOnAmazon(MainMenu.this, e);
                }
            }
        );

        toolsMenu.add(sellOnAmazonItem);

        // Update Selected
        updateSelectedItem = new JMenuItem("Update Selected Title(s)");
        updateSelectedItem.setEnabled(true);
        updateSelectedItem.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // Handled inline: it calls DvdTablePanel's updateSelected directly, with no
                    // handler method.
                    DvdTablePanel.getInstance().updateSelected();
                }
            }
        );

        toolsMenu.add(updateSelectedItem);

        //Easter Eggs
        final JMenuItem eggItem = new JMenuItem("Update Easter Eggs");
        eggItem.setEnabled(true);
        eggItem.addActionListener(
            new ActionListener() {
                public final void actionPerformed(ActionEvent e) {
                    // This handler is the one that takes no event argument.
                    onUpdateEasterEggs(MainMenu.this);
                }
            }
        );

        toolsMenu.add(eggItem);
        menuBar.add(toolsMenu);
        viewMenu.setText("View");

        // Standard Full
        standardFullItem.setText("Standard Full");
        standardFullItem.addActionListener(
            new ActionListener() {
                public final void actionPerformed(ActionEvent e) {
                    onStandardFull(MainMenu.this, e);
                }
            }
        );

        viewMenu.add(standardFullItem);

        // Standard Compressed
        standardCompressedItem.setText("Standard Compressed");
        standardCompressedItem.addActionListener(
            new ActionListener() {
                public final void actionPerformed(ActionEvent e) {
                    onStandardCompressed(MainMenu.this, e);
                }
            }
        );

        viewMenu.add(standardCompressedItem);

        // Image View
        imageViewItem.setText("Image View");
        imageViewItem.addActionListener(
            new ActionListener() {
                public final void actionPerformed(ActionEvent e) {
                    onImageView(MainMenu.this, e);
                }
            }
        );

        viewMenu.add(imageViewItem);

        // Show/Hide Cast/Plot Panel 
        castPlotItem.setText("Show Cast/Plot Panel");
        // setSelected does not fire ActionListeners. This only sets the initial check mark, and
        // DvdEditPanel is not told.
        castPlotItem.setSelected(true);
        castPlotItem.addActionListener(
            new ActionListener() {
                public final void actionPerformed(ActionEvent e) {
                    onCastPlot(MainMenu.this, e);
                }
            }
        );

        viewMenu.add(castPlotItem);

        // Amazon Search
        amazonSearchItem.setText("Amazon Search");
        amazonSearchItem.addActionListener(
            new ActionListener() {
                public final void actionPerformed(ActionEvent e) {
                    onAmazonSearch(MainMenu.this, e);
                }
            }
        );

        viewMenu.add(amazonSearchItem);

        // Imdb Search
        imdbSearchItem.setText("IMDB Search");
        imdbSearchItem.addActionListener(
            new ActionListener() {
                public final void actionPerformed(ActionEvent e) {
                    onImdbSearch(MainMenu.this, e);
                }
            }
        );

        viewMenu.add(imdbSearchItem);

        // Wish List
        wishListItem.setText("Wish List");
        wishListItem.addActionListener(
            new ActionListener() {
                public final void actionPerformed(ActionEvent e) {
                    onWishList(MainMenu.this, e);
                }
            }
        );

        viewMenu.add(wishListItem);
        menuBar.add(viewMenu);
        helpMenu.setText("Help");

        // About dialog
        aboutItem.setText("About");
        aboutItem.addActionListener(
            new ActionListener() {
                public final void actionPerformed(ActionEvent e) {
                    onAbout(MainMenu.this, e);
                }
            }
        );

        helpMenu.add(aboutItem);

        // Home
        homeItem.setText("Go to TalroTix Home");
        homeItem.addActionListener(
            new ActionListener() {
                public final void actionPerformed(ActionEvent e) {
                    onHome(MainMenu.this, e);
                }
            }
        );

        helpMenu.add(homeItem);

        // Check for updates
        JMenuItem checkItem = new JMenuItem("Check for Updates");
        checkItem.addActionListener(
            new ActionListener() {
                public final void actionPerformed(ActionEvent e) {
                    onCheckUpdates(MainMenu.this, e);
                }
            }
        );

        helpMenu.add(checkItem);

        // Bug report
        JMenuItem bugItem = new JMenuItem("Submit Bug/Comment");
        bugItem.addActionListener(
            new ActionListener() {
                public final void actionPerformed(ActionEvent e) {
                    onSubmitBug(MainMenu.this, e);
                }
            }
        );

        helpMenu.add(bugItem);
        menuBar.add(helpMenu);
        // Installs the bar on the frame only after all five menus are filled.
        frame.setJMenuBar(menuBar);

        // File, Edit and View get keyboard mnemonics here; Tools gets its own further down.
        fileMenu.setMnemonic('F');
        editMenu.setMnemonic('E');
        viewMenu.setMnemonic('V');

        // Every accelerator pairs a key with the platform's menu-shortcut modifier from the
        // default Toolkit, such as Ctrl on Windows and Command on macOS. On Windows, for example,
        // this gives Ctrl+P for Preferences.
        preferencesItem.setAccelerator(
            KeyStroke.getKeyStroke(
                KeyEvent.VK_P,
                Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()
            )
        );
        reportsItem.setAccelerator(
            KeyStroke.getKeyStroke(
                KeyEvent.VK_R,
                Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()
            )
        );
        manualAddItem.setAccelerator(
            KeyStroke.getKeyStroke(
                KeyEvent.VK_M,
                Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()
            )
        );
        quickAddItem.setAccelerator(
            KeyStroke.getKeyStroke(
                KeyEvent.VK_A,
                Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()
            )
        );
        standardFullItem.setAccelerator(
            KeyStroke.getKeyStroke(
                KeyEvent.VK_S,
                Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()
            )
        );
        imageViewItem.setAccelerator(
            KeyStroke.getKeyStroke(
                KeyEvent.VK_I,
                Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()
            )
        );
        quitItem.setAccelerator(
            KeyStroke.getKeyStroke(
                KeyEvent.VK_Q,
                Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()
            )
        );
        filtersItem.setAccelerator(
            KeyStroke.getKeyStroke(
                KeyEvent.VK_I,
                Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()
            )
        );
        findItem.setAccelerator(
            KeyStroke.getKeyStroke(
                KeyEvent.VK_F,
                Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()
            )
        );
        // Pairs the Delete key with the menu-shortcut modifier, so Delete on its own does not
        // trigger removal through this accelerator.
        removeTitleItem.setAccelerator(
            KeyStroke.getKeyStroke(
                KeyEvent.VK_DELETE,
                Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()
            )
        );
        toolsMenu.setMnemonic('T');
        amazonSearchItem.setAccelerator(
            KeyStroke.getKeyStroke(
                KeyEvent.VK_Z,
                Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()
            )
        );
        wishListItem.setAccelerator(
            KeyStroke.getKeyStroke(
                KeyEvent.VK_W,
                Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()
            )
        );
    }
    
    /*
    ****************************** All static action events *******************************
    */
    
    static void onQuickAdd(MainMenu mainmn, ActionEvent e) {
    	// Each handler receives the menu instance explicitly. The handlers that call static
    	// helpers (quit, preferences, borrow, return, sell and about) ignore that argument.
    	mainmn.showQuickAddDialog();
    }
    
    static void onReports(MainMenu mainmn, ActionEvent e) {
    	mainmn.showReportsDialog();
    }
    
    static void onXmlExport(MainMenu mainmn, ActionEvent e) {
    	mainmn.showXmlExportDialog();
    }
    
    static void onXslExport(MainMenu mainmn, ActionEvent e) {
    	mainmn.showXslExportDialog();
    }
    
    static void onRepairImages(MainMenu mainmn, ActionEvent e) {
    	mainmn.showRepairImagesDialog();
    }	
    static void onQuit(MainMenu mainmn, ActionEvent e) {
    	// Delegates to the static quit helper, which hands exit handling to AppActions.
    	quit();
    }    
    /*_________________________________Edit Menu__________________________*/
    static void onEditTitle(MainMenu mainmn, ActionEvent e) {
    	mainmn.showEditTitleDialog();
    }
    
    static void onManualAdd(MainMenu mainmn, ActionEvent e) {
    	mainmn.showManualAddDialog();
    }
    
    static void onPreferences(MainMenu mainmn, ActionEvent e) {
    	showPreferencesDialog();
    }
    
    static void onFilters(MainMenu mainmn, ActionEvent e) {
    	mainmn.showFiltersDialog();
    }
    
    static void onCustomGenres(MainMenu mainmn, ActionEvent e) {
    	mainmn.showCustomGenresDialog();
    }  	
    static void onSetBorrowed(MainMenu mainmn, ActionEvent e) {
    	// Reaches DvdTablePanel through static helpers, so the menu instance passed in is not
    	// used.
    	markBorrowed();
    }	
    static void onSetReturned(MainMenu mainmn, ActionEvent e) {
    	markReturned();
    }   
    /*_________________________________Tools Menu____________________*/ 
    static void onWebBuilder(MainMenu mainmn, ActionEvent e) {
    	mainmn.showWebBuilderDialog();
    }  	
    static void onStatistics(MainMenu mainmn, ActionEvent e) {
    	mainmn.showStatisticsDialog();
    }   
    static void onSellOnAmazon(MainMenu mainmn, ActionEvent e) {
    	// Forwards the event, which sellOnAmazon in turn ignores.
    	sellOnAmazon(e);
    }
    static void onUpdateEasterEggs(MainMenu mainmn) {
    	mainmn.showEasterEggDialog();
    }  	
    /*_________________________________View Menu________________________*/
    static void onStandardFull(MainMenu mainmn, ActionEvent e) {
    	// The View handlers switch content panes through the chosen instance, which holds the
    	// saved contentPane and the frame.
    	mainmn.showFullView();
    }
    static void onStandardCompressed(MainMenu mainmn, ActionEvent e) {
    	mainmn.showCompressedView();
    }   
    static void onImageView(MainMenu mainmn, ActionEvent e) {
    	// Does nothing if the chosen instance's ready flag is still false.
    	mainmn.showImagePanel();
    }  	
    static void onCastPlot(MainMenu mainmn, ActionEvent e) {
    	// Reads the check box of the passed menu, so the instance must be the one whose item
    	// fired.
    	mainmn.toggleCastPlotPanel();
    }
    static void onAmazonSearch(MainMenu mainmn, ActionEvent e) {
    	mainmn.showAmazonSearchDialog();
    }
    static void onImdbSearch(MainMenu mainmn, ActionEvent e) {
    	mainmn.showImdbSearchDialog();
    }  	
    static void onWishList(MainMenu mainmn, ActionEvent e) {
    	mainmn.showWishListDialog();
    }  
    /*__________________________Help Menu___________________________*/
    static void onAbout(MainMenu mainmn, ActionEvent e) {
    	// Static path to AppActions; the menu argument is not used.
    	showAboutDialog();
    }
    static void onHome(MainMenu mainmn, ActionEvent e) {
    	mainmn.openHomePage();
    }
    static void onCheckUpdates(MainMenu mainmn, ActionEvent e) {
    	// Blocks the calling thread while the update check runs, as described in checkForUpdates.
    	mainmn.checkForUpdates();
    }
    static void onSubmitBug(MainMenu mainmn, ActionEvent e) {
    	mainmn.showBugReportDialog();
    }    
    

}
