/*
 * Builds and wires the main window's menu bar, routing each menu item to a handler that opens a
 * dialog, calls an application singleton, or swaps the frame's content pane. The constructor saves
 * the frame's original content pane, then buildMenuBar stores the frame, creates the File, Edit,
 * Tools, View and Help menus, attaches one anonymous listener per item, installs the bar and sets
 * mnemonics and accelerators. Handlers share the frame, the saved pane and viewState. The view
 * handlers replace the content pane and set viewState, and Print and Page Setup act only in
 * viewState 1, the only view that enables them. A static instance lets other code reach the menu,
 * for example to enable or disable Set Borrowed and Set Returned.
 */
package com.talrotix.helpers;

import com.talrotix.AppController;
import com.talrotix.EventBus;
import com.talrotix.MainFrame;
import com.talrotix.ColoredItem;
import com.talrotix.data.DVDDataAgent;
import com.talrotix.dialogs.CoverBrowserPanel;
import com.talrotix.dialogs.DvdBrowserPanel;
import com.talrotix.dialogs.ExportDialog;
import com.talrotix.dialogs.ExportDialog2;
import com.talrotix.dialogs.FilterDialog;
import com.talrotix.dialogs.FindDialog;
import com.talrotix.dialogs.GenreListDialog;
import com.talrotix.dialogs.ManualEntryDialog;
import com.talrotix.dialogs.QuickAddDialog;
import com.talrotix.dialogs.ReportDialog;
import com.talrotix.dialogs.StatsDialog;
import com.talrotix.dialogs.WebBuilderDialog;
import com.talrotix.amazon.DvdItem;
import com.talrotix.panels.DvdDetailsPanel;
import com.talrotix.panels.DvdListPanel;
import com.talrotix.panels.TreeFilterPanel;
import com.talrotix.util.AppLogger;

import java.awt.Container;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.IOException;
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

public class MainMenu {
    /**
     * Used only by openHomePage, to log a failed browser launch.
     */
    private AppLogger logger = AppLogger.forClass(MainMenu.class);
    /**
     * The menu components are created with the object and only labelled and wired in buildMenuBar;
     * the handlers read printItem, pageSetupItem and the two checkbox items directly.
     */
    JMenuBar menuBar = new JMenuBar();
    JMenu fileMenu = new JMenu();
    JMenuItem reportsItem = new JMenuItem();
    JMenuItem pageSetupItem = new JMenuItem();
    JMenuItem printItem = new JMenuItem();
    JMenu exportMenu = new JMenu();
    JMenuItem xmlExportItem = new JMenuItem();
    JMenuItem xslExportItem = new JMenuItem();
    JMenuItem quitItem = new JMenuItem();
    JMenu editMenu = new JMenu();
    JMenuItem preferencesItem = new JMenuItem();
    JMenuItem manualAddItem = new JMenuItem();
    JMenuItem editFiltersItem = new JMenuItem();
    JMenuItem customGenresItem = new JMenuItem();
    JMenuItem setBorrowedItem = new JMenuItem();
    JMenuItem setReturnedItem = new JMenuItem();
    JMenuItem findItem = new JMenuItem();
    JMenu toolsMenu = new JMenu();
    JMenuItem quickAddItem = new JMenuItem();
    JMenuItem webBuilderItem = new JMenuItem();

    JMenu viewMenu = new JMenu();
    JMenuItem standardViewItem = new JMenuItem();
    JMenuItem browserViewItem = new JMenuItem();
    JMenuItem imageViewItem = new JMenuItem();
    JCheckBoxMenuItem categorizedPanelItem = new JCheckBoxMenuItem();
    JCheckBoxMenuItem castPlotPanelItem = new JCheckBoxMenuItem();

    JMenu helpMenu = new JMenu();
    JMenuItem aboutItem = new JMenuItem();
    JMenuItem homeItem = new JMenuItem();
    /**
     * Set by buildMenuBar rather than by the constructor directly; every dialog here except
     * StatsDialog is parented to it.
     */
    JFrame frame;
    // 0: standard view, 1: browser view, 2: image view
    private int viewState = 0;
    /**
     * The frame's own content pane, captured before any view switch replaces it, so that
     * switchToStandardView can reinstall the same object.
     */
    Container contentPane;
    /**
     * Becomes true only after buildMenuBar returns; switchToBrowserView checks it before doing
     * anything.
     */
    boolean ready = false;
    /**
     * Overwritten by each constructor call, so getInstance returns the most recently built menu,
     * or null before the first one exists.
     */
    private static MainMenu instance = null;
    
    /**
     * Order matters: the content pane is saved before buildMenuBar can install anything, and
     * instance and ready are set only after the bar is in place.
     */
    public MainMenu(JFrame frame) {
        contentPane = frame.getContentPane();
        buildMenuBar(frame);
        instance = this;
        ready = true;
    }
    
    public static MainMenu getInstance() {
    	return instance;
    }

    /**
     * Wired to the Export "via XSL" item; opens an ExportDialog on the stored frame with the false
     * flag and reads no result back.
     */
    private void showReportsDialog(ActionEvent e) {        
        ExportDialog dlg = new ExportDialog(frame, false);
        dlg.show();
    }

    /**
     * Wired to Find. After show() returns, a true foundAny scrolls the shared list panel back to
     * its first row; when the dialog reports no match nothing is scrolled.
     */
    private void showPreferencesDialog(ActionEvent e) {
         FindDialog dlg = new FindDialog(frame, false);
         dlg.show();
         if (dlg.foundAny) {
        	 DvdListPanel.getInstance().scrollToRow(0);
         }
    }

    /**
     * Wired to Export "Collection as XML"; opens an ExportDialog2 with the true flag and reads no
     * result back.
     */
    private void showSetReturnedDialog(ActionEvent e) {
        ExportDialog2 dlg = new ExportDialog2(frame, true);
        dlg.show();
    }

    /**
     * Wired to Custom Genres; opens a GenreListDialog and reads no result back.
     */
    private void showFindDialog(ActionEvent e) {
    	GenreListDialog dlg = new GenreListDialog(frame, true);
        dlg.show();
    }
    
    /**
     * Wired to Print. The DvdBrowserPanel cast relies on viewState 1, which only switchToImageView
     * sets after installing that panel; in any other view the call does nothing.
     */
    private void handleSetBorrowed(ActionEvent e) {
        if (viewState == 1) {
            ((DvdBrowserPanel) frame.getContentPane()).print2(e);
        }
    }

    private void showStatsInfo(ActionEvent e) {
        // The charting library is only present in the full download
        try {
        	// Probing for a charting class by name lets the handler show a message and return
        	// before StatsDialog is built when the library is absent.
        	Class.forName("org.jfree.data.DefaultPieDataset");
        }
        catch (ClassNotFoundException err) {
        	JOptionPane.showMessageDialog(frame, "A full download is required to use this feature");
        	return;
        }
    	// This dialog is parented to the main frame held by AppController rather than to the
    	// stored frame.
    	StatsDialog dlg = new StatsDialog(AppController.getInstance().getMainFrame(), true);
        dlg.show();
    }

    /**
     * Wired to Page Setup; the same viewState 1 guard as handleSetBorrowed keeps the
     * DvdBrowserPanel cast valid.
     */
    private void handleSetReturned(ActionEvent e) {
        if (viewState == 1) {
            ((DvdBrowserPanel) frame.getContentPane()).printSetup(e);
        }
    }

    /**
     * Wired to Image View. It returns at once until the constructor has set ready, then builds a
     * CoverBrowserPanel from the items the list panel's table model holds at that moment.
     */
    private void switchToBrowserView(ActionEvent e) {
        if (!ready) return;
        JPanel pnl = new CoverBrowserPanel(DvdListPanel.getInstance().getTableModel().getItems());
        frame.setContentPane(pnl);
        // validate lays out the new pane immediately, and revalidate also marks it for the next
        // layout pass.
        pnl.validate();
        pnl.revalidate();
        // Print and Page Setup are disabled because their handlers act only in viewState 1, and
        // this view is 2.
        printItem.setEnabled(false);
        pageSetupItem.setEnabled(false);
        viewState = 2;
    }

    /**
     * Wired to the Show Categorized Panel checkbox. Swing toggles the checkbox before firing the
     * action, so isSelected gives the new state; with no main frame yet only the checkbox changes.
     */
    private void toggleCategorizedPanel(ActionEvent e) {
    	boolean selected = this.categorizedPanelItem.isSelected();
    	MainFrame mainFrame = AppController.getInstance().getMainFrame();
    	if (mainFrame != null) {
    		mainFrame.setRightPanelVisible(selected);
    	}
    }
    
    private void toggleCastPlotPanel(ActionEvent e) {
    	boolean selected = this.castPlotPanelItem.isSelected();
    	// The main frame serves only as a guard here; the visibility change goes to the
    	// DvdDetailsPanel singleton's detail tabs.
    	MainFrame mainFrame = AppController.getInstance().getMainFrame();
    	if (mainFrame != null) {
    		DvdDetailsPanel.getInstance().setDetailTabsVisible(selected);
    	}
    }
    
    /**
     * Wired to Standard; reinstalls the pane saved in the constructor instead of building a new
     * one, then disables Print and Page Setup and sets viewState back to 0.
     */
    private void switchToStandardView(ActionEvent e) {
        frame.setContentPane(contentPane);
        contentPane.doLayout();
        contentPane.validate();
        printItem.setEnabled(false);
        pageSetupItem.setEnabled(false);
        viewState = 0;
    }

    /**
     * Wired to the Browser item; builds a DvdBrowserPanel from the list panel's current items with
     * no ready check, unlike switchToBrowserView.
     */
    private void switchToImageView(ActionEvent e) {
        JPanel pnl = new DvdBrowserPanel(DvdListPanel.getInstance().getTableModel().getItems());
        frame.setContentPane(pnl);
        pnl.validate();
        pnl.revalidate();
        // This is the only place Print and Page Setup are enabled, which is what keeps the casts
        // in handleSetBorrowed and handleSetReturned valid.
        printItem.setEnabled(true);
        pageSetupItem.setEnabled(true);
        viewState = 1;
    }

    /**
     * Wired to Tools > Web Builder; opens a WebBuilderDialog and reads no result back.
     */
    private void showManualAddDialog(ActionEvent e) {
         WebBuilderDialog dlg = new WebBuilderDialog(frame, true);
         dlg.show();
    }

    /**
     * Wired to the Help home item; any exception from BrowserLauncher is logged under a fixed
     * label and nothing is shown to the user.
     */
    private void openHomePage(ActionEvent e) {
        try {
            BrowserLauncher.open("http://www.movie-shelf.example");
        }
        catch (Exception ex) {
            logger.errorWithThrowable("go home menu selection",ex);
        }
    }

    /**
     * Wired to Reports...; opens a ReportDialog and reads no result back.
     */
    private void showQuitDialog(ActionEvent e) {
         ReportDialog dlg = new ReportDialog(frame, true);
         dlg.show();
    }

    /**
     * Wired to Help > About; delegates to AppController.
     */
    private void refreshCollection(ActionEvent e) {
    	AppController.getInstance().showAboutDialog();
    }

    /**
     * Wired to Edit Filters; opens a FilterDialog and reads no result back.
     */
    private void showCustomGenresDialog(ActionEvent e) {
         FilterDialog dlg = new FilterDialog(frame, true);
         dlg.show();
    }

    /**
     * Wired to Manually Add Title; saves the entered title through DVDDataAgent, then refreshes
     * every view that shows the collection.
     */
    private void runQuickAdd(ActionEvent e) {
         ManualEntryDialog dlg = new ManualEntryDialog(frame, true);
         // Genres are filled in before show() so the dialog's genre choices exist when it appears.
         dlg.populateGenres();
         dlg.show();
         // confirmed is read after show() returns; when it is false the method ends with nothing
         // saved or dispatched.
         if (dlg.confirmed) {
             DvdItem item = new DvdItem();
             dlg.fillDetails(item);
             try {
            	 DVDDataAgent.getInstance().addDvd(item);
             }
             catch (IOException ex) {
                 // If saving fails, the user is told and the method returns, and no events or
                 // list refresh follow.
                 JOptionPane.showMessageDialog(frame, "The title could not be saved.");
                 return;
             }
             // The full list is re-read from the data agent after the add, so listeners and the
             // tree filter receive the stored collection including the new title.
             java.util.List vec = DVDDataAgent.getInstance().getAllDvds();
             
             // Event 1 carries the whole list and goes out before the tree panel refresh; event 3
             // then carries only the new item, and both pass null as the first argument.
             EventBus.getInstance().dispatch(null, 1, vec);
             TreeFilterPanel.getInstance().showItems(vec);
             
             EventBus.getInstance().dispatch(null, 3, item);
         }
    }
    
    /**
     * Public hook for other code to enable or disable Set Borrowed, for example as the list
     * selection changes.
     */
    public void setBorrowedEnabled(boolean b) {
    	setBorrowedItem.setEnabled(b);
    }
    
    /**
     * Public hook for other code to enable or disable Set Returned.
     */
    public void setReturnedEnabled(boolean b) {
    	setReturnedItem.setEnabled(b);
    }

    /**
     * Wired to Set Borrowed...; delegates to the list panel, which acts on its own current state.
     */
    private void exportCollectionXml(ActionEvent e) {
        DvdListPanel.getInstance().markAsLoaned();
    }

    /**
     * Wired to Set Returned; delegates to the list panel.
     */
    private void openWebBuilder(ActionEvent e) {
    	DvdListPanel.getInstance().markAsReturned();
    }

    /**
     * Wired to Preferences; delegates to AppController.
     */
    private void openReports(ActionEvent e) {
        AppController.getInstance().showOptionsDialog();
    }
    
    /**
     * Wired to Quick Add; queues the titles picked in the dialog on the shared AppSetup service
     * and then attaches the client.
     */
    private void quickAddFromList(ActionEvent e) {
        QuickAddDialog dialog = new QuickAddDialog(frame, true);
        dialog.show();

        java.util.List p = dialog.selected;
        // A null or empty selection returns before the shared service is touched, so anything
        // queued earlier stays in it.
        if (p == null || p.size()==0)
            return;
        // Clearing first means the service ends up holding only this selection; verbose is
        // switched on for the run.
        AppSetup.amazonService.clear();
        AppSetup.verbose = true;

        // Each selected entry is a ColoredItem whose value is a map with asin and title keys; two
        // selected entries yield two addItem calls, each with the fixed "0" and null as the last
        // two arguments.
        for (int i=0; i<p.size(); i++) {
            ColoredItem ci = (ColoredItem)p.get(i);
            Map m = (Map) ci.getValue();
            String asin = (String) m.get("asin");
            String title = (String) m.get("title");
            AppSetup.amazonService.addItem(asin, title, "0", null);
        }

        // The client is attached only after every selected item has been queued.
        AppSetup.amazonService.attachClient(AppSetup.amazonClient);
    }
    

    /**
     * Wired to Quit; delegates to AppController.exit.
     */
    private void openCollectionFile(ActionEvent e) {
        AppController.getInstance().exit();
    }
    
    private void buildMenuBar(JFrame frame) {
    	// frame must be set first, since every handler passes it to a dialog or swaps its content
    	// pane.
    	this.frame = frame;
        fileMenu.setText("File");

        reportsItem.setText("Reports...");
        reportsItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                showQuitDialog(e);
            }
        });
        fileMenu.add(reportsItem);

        pageSetupItem.setText("Page Setup");
        // Page Setup and Print start disabled, and only switchToImageView enables them.
        pageSetupItem.setEnabled(false);
        pageSetupItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                handleSetReturned(e);
            }
        });
        fileMenu.add(pageSetupItem);

        printItem.setText("Print...");
        printItem.setEnabled(false);
        printItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                handleSetBorrowed(e);
            }
        });
        fileMenu.add(printItem);

        exportMenu.setText("Export");
        xmlExportItem.setText("Collection as XML");
        xmlExportItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                showSetReturnedDialog(e);
            }
        });
        exportMenu.add(xmlExportItem);

        xslExportItem.setText("via XSL");
        xslExportItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                showReportsDialog(e);
            }
        });
        exportMenu.add(xslExportItem);
        fileMenu.add(exportMenu);
        
        // Info is a local item with no field, so no other method can enable or disable it.
        JMenuItem infoItem = new JMenuItem("Info");
        infoItem.setEnabled(true);
        infoItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                showStatsInfo(e);
            }
        });
        fileMenu.add(infoItem);
        
        
        JSeparator sep = new JSeparator();
        fileMenu.add(sep);

        quitItem.setText("Quit");
        quitItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                openCollectionFile(e);
            }
        });
        fileMenu.add(quitItem);

        menuBar.add(fileMenu);

        editMenu.setText("Edit");

        quickAddItem.setText("Quick Add");
        quickAddItem.setToolTipText("Auto populate my collection from a list of popular titles");
        quickAddItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                quickAddFromList(e);
            }
        });
        editMenu.add(quickAddItem);
        
        preferencesItem.setText("Preferences");
        preferencesItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                openReports(e);
            }
        });
        editMenu.add(preferencesItem);

        manualAddItem.setText("Manually Add Title");
        manualAddItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                runQuickAdd(e);
            }
        });
        editMenu.add(manualAddItem);

        editFiltersItem.setText("Edit Filters");
        editFiltersItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                showCustomGenresDialog(e);
            }
        });
        editMenu.add(editFiltersItem);

        customGenresItem.setText("Custom Genres");
        customGenresItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                showFindDialog(e);
            }
        });
        editMenu.add(customGenresItem);

        setBorrowedItem.setText("Set Borrowed...");
        setBorrowedItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                exportCollectionXml(e);
            }
        });
        editMenu.add(setBorrowedItem);

        setReturnedItem.setText("Set Returned");
        setReturnedItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                openWebBuilder(e);
            }
        });
        editMenu.add(setReturnedItem);

        findItem.setText("Find");
        findItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                showPreferencesDialog(e);
            }
        });
        editMenu.add(findItem);


        menuBar.add(editMenu);

        toolsMenu.setText("Tools");
        
        webBuilderItem.setText("Web Builder");
        webBuilderItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                showManualAddDialog(e);
            }
        });
        toolsMenu.add(webBuilderItem);
        menuBar.add(toolsMenu);

        viewMenu.setText("View");

        standardViewItem.setText("Standard");
        standardViewItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                switchToStandardView(e);
            }
        });
        viewMenu.add(standardViewItem);

        browserViewItem.setText("Browser");
        browserViewItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                switchToImageView(e);
            }
        });
        viewMenu.add(browserViewItem);

        imageViewItem.setText("Image View");
        imageViewItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                switchToBrowserView(e);
            }
        });
        viewMenu.add(imageViewItem);
        viewMenu.addSeparator();
        categorizedPanelItem.setText("Show Categorized Panel");
        // Both panel checkboxes start selected; their handlers read the selection state on each
        // click.
        categorizedPanelItem.setSelected(true);
        categorizedPanelItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                toggleCategorizedPanel(e);
            }
        });
        viewMenu.add(categorizedPanelItem);
        castPlotPanelItem.setText("Show Cast/Plot Panel");
        castPlotPanelItem.setSelected(true);
        castPlotPanelItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                toggleCastPlotPanel(e);
            }
        });
        viewMenu.add(castPlotPanelItem);

        menuBar.add(viewMenu);

        helpMenu.setText("Help");

        aboutItem.setText("About");
        aboutItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                refreshCollection(e);
            }
        });
        helpMenu.add(aboutItem);

        homeItem.setText("Go to TalroTix Home");
        homeItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                openHomePage(e);
            }
        });
        helpMenu.add(homeItem);

        menuBar.add(helpMenu);
        frame.setJMenuBar(menuBar);

        //Mnemonic keys allow items to be accessed via keyboard
        fileMenu.setMnemonic(KeyEvent.VK_F);
        editMenu.setMnemonic(KeyEvent.VK_E);
        viewMenu.setMnemonic(KeyEvent.VK_V);

        //Accelerator keys activate menu items from any context
        preferencesItem.setAccelerator(KeyStroke.getKeyStroke(
             KeyEvent.VK_P, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
        // getMenuShortcutKeyMask gives the platform's menu modifier, Ctrl on Windows and Command
        // on macOS, so for example R with that modifier opens Reports.
        reportsItem.setAccelerator(KeyStroke.getKeyStroke(
             KeyEvent.VK_R, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
        manualAddItem.setAccelerator(KeyStroke.getKeyStroke(
             KeyEvent.VK_M, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
        quickAddItem.setAccelerator(KeyStroke.getKeyStroke(
             KeyEvent.VK_A, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
        browserViewItem.setAccelerator(KeyStroke.getKeyStroke(
             KeyEvent.VK_B, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
        standardViewItem.setAccelerator(KeyStroke.getKeyStroke(
             KeyEvent.VK_S, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
        imageViewItem.setAccelerator(KeyStroke.getKeyStroke(
             KeyEvent.VK_I, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
        quitItem.setAccelerator(KeyStroke.getKeyStroke(
             KeyEvent.VK_Q, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
        editFiltersItem.setAccelerator(KeyStroke.getKeyStroke(
                KeyEvent.VK_I, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
        findItem.setAccelerator(KeyStroke.getKeyStroke(
                KeyEvent.VK_F, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
        // Tools gets its mnemonic here after the accelerators; Help is given none.
        toolsMenu.setMnemonic(KeyEvent.VK_T);
    }

}
