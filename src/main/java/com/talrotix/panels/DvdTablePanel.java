/*
 * Shows the DVD collection in a table inside a single lazily created panel, with a filter combo
 * and a search field above it and a title/disc count below it. When a row is selected, its visible
 * index is mapped through the model's filtered list to a DVDRec. That record is kept in
 * selectedRec, the popup and main-menu items are enabled to match it, and the selection is
 * broadcast on the EventBus. Popup commands and public actions then work on selectedRec or on the
 * model's selected rows, write changes to DataStore and repaint the affected row through column 0.
 * The panel also listens on the bus: it reloads its records on a table-reload event and takes over
 * another sender's record-selected event as its own selection.
 */
package com.talrotix.panels;

import com.talrotix.EventBus;
import com.talrotix.EventListener;
import com.talrotix.ListItem;
import com.talrotix.MainFrame;
import com.talrotix.amazon.AmazonInfoFetcher;
import com.talrotix.amazon.DVDRec;
import com.talrotix.amazon.StoreSite;
import com.talrotix.data.DataStore;
import com.talrotix.dialogs.AmazonImportHandler;
import com.talrotix.dialogs.LoanDialog;
import com.talrotix.dialogs.MatchesDialog;
import com.talrotix.helpers.AppSettings;
import com.talrotix.helpers.BrowserLauncher;
import com.talrotix.helpers.CoverImages;
import com.talrotix.helpers.MainMenu;
import com.talrotix.helpers.Setup;
import com.talrotix.imdb.ImdbDownloadListener;
import com.talrotix.imdb.ImdbDownloader;
import com.talrotix.models.DvdCellRenderer;
import com.talrotix.models.DvdTableModel;
import com.talrotix.util.Logger;
import com.talrotix.util.PopupMouseListener;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;

import org.dom4j.Element;
import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

/**
 * The table display panel (a singleton)
 */
public final class DvdTablePanel extends JPanel
        implements ActionListener, EventListener {
    private Logger log;

    /**
     * Replaces the placeholder model that initComponents installs. Selected row indexes are looked
     * up in its filtered list, not in the full record list.
     */
    DvdTableModel tableModel;

    JPopupMenu popupMenu;

    /**
     * The IMDB, return and loan items are kept as fields so selectRecord can enable or disable
     * them for each record; returnItem starts disabled until a loaned record is selected.
     */
    JMenuItem imdbItem;

    JMenuItem returnItem;

    JMenuItem loanItem;

    /**
     * The record the single-record actions work on. It is set by row selection or by an event-3
     * broadcast and set to null after a removal; attachFile, removeTitle, openSellPage, Remove
     * Rating and the IMDB action all return early while it is null.
     */
    DVDRec selectedRec;

    /**
     * Raised while reloadFilters rebuilds the combo, so that action events the combo fires as
     * items are removed and added do not run applyFilter against a partly built list.
     */
    private boolean updatingFilters = false;

    /**
     * Filter elements read by the last reloadFilters. Combo index i+1 holds the name of element i,
     * because "Show All" sits at index 0.
     */
    private List filterNodes;

    private static DvdTablePanel instance;

    /**
     * Builds the panel on the first call and returns that same panel afterwards. Because the
     * constructor registers with the EventBus, the panel is added as a listener only once.
     */
    public static DvdTablePanel getInstance() {
        if (instance == null)
            instance = new DvdTablePanel();

        return instance;
    }

    private DvdTablePanel() {
        log = Logger.getLogger(DvdTablePanel.class);

        // Runs first because table, filterCombo and the other component fields only exist after
        // initComponents; every later step in the constructor uses them.
        initComponents();

        // listen for application events
        EventBus.getInstance().addListener(this);

        // ----------------------------------------------------------------------

        // -- set up components which aren't auto-inited by auto-coder
        popupMenu = new JPopupMenu();
        // Each item's label is also its action command, and actionPerformed matches on that exact
        // text. Renaming a label therefore means changing the matching branch there too.
        JMenuItem updateItem = new JMenuItem("Update");

        updateItem.addActionListener(this);
        popupMenu.add(updateItem);
        removeItem = new JMenuItem("Remove Title");
        removeItem.addActionListener(this);
        popupMenu.add(removeItem);
        imdbItem = new JMenuItem("Go to IMDB Page");
        imdbItem.addActionListener(this);
        popupMenu.add(imdbItem);
        returnItem = new JMenuItem("Mark as Returned");
        returnItem.addActionListener(this);
        returnItem.setEnabled(false);
        popupMenu.add(returnItem);
        loanItem = new JMenuItem("Mark as Loaned");
        loanItem.addActionListener(this);
        JMenuItem remRatingItem = new JMenuItem("Remove Rating");
        remRatingItem.addActionListener(this);
        popupMenu.add(remRatingItem);
        // Tall rows give the column-0 renderer room to draw a whole record; setLargeRows later
        // switches between 70 and 21 pixels.
        table.setRowHeight(80);
        // Added after Remove Rating, so Mark as Loaned is the last popup entry.
        popupMenu.add(loanItem);
        table.addMouseListener(new PopupMouseListener(popupMenu));
        // ----------------------------------------------------------------------

        // -- set up table model and others

        tableModel = new DvdTableModel();

        // Column 0 is fetched only after this swap, because setting a new model rebuilds the
        // table's columns and would drop a renderer attached to the old ones.
        table.setModel(tableModel);

        // set custom renderer for column 0
        table.getColumnModel().getColumn(0)
                .setCellRenderer(new DvdCellRenderer());

        // -- user selects a new row of the table
        ListSelectionModel rowSM = table.getSelectionModel();

        rowSM.addListSelectionListener(new ListSelectionListener() {
            public final void valueChanged(ListSelectionEvent e) {
                // Ignores the intermediate events of a mouse drag, so a selection is handled once,
                // when it settles.
                if (e.getValueIsAdjusting())
                    return;

                ListSelectionModel lsm = (ListSelectionModel) e.getSource();

                // An empty selection leaves selectedRec and the menu state as they were.
                if (lsm.isSelectionEmpty()) {
                } else {
                    // When several rows are selected, only the lowest index becomes selectedRec.
                    // For example, with rows 2 and 5 selected, filtered record 2 is chosen; the
                    // multi-row actions read the whole selection themselves through
                    // selectedRecords.
                    int row = lsm.getMinSelectionIndex();

                    // 
                    // transform the row number from the displayed
                    // state of the table to the real world
                    ListItem li = (ListItem) tableModel.getFilteredRecords()
                            .get(row);

                    selectRecord(li);
                }
            }
        });

        reloadFilters();
    }

    /**
     * The constructor starts rows at 80 pixels, so the first call to this method always changes
     * the height.
     */
    public final void setLargeRows(boolean v) {
        table.setRowHeight(v ? 70 : 21);
    }

    /**
     * Rebuilds the combo from the filter document: "Show All" comes first, then each filter's name
     * attribute in document order. Once the guard is lowered, selecting index 0 puts the combo
     * back on "Show All".
     */
    public final void reloadFilters() {
        updatingFilters = true;
        filterNodes = DataStore.getInstance()
                .loadFilterDocument().selectNodes("/filters/filter");
        filterCombo.removeAllItems();
        filterCombo.addItem("Show All");

        // When the document has no filter nodes, the combo keeps only "Show All".
        if (filterNodes == null)
            return;

        for (int i = 0; i < filterNodes.size(); i++) {
            Element e = (Element) filterNodes.get(i);

            filterCombo.addItem(e.attributeValue("name"));
        }

        updatingFilters = false;

        filterCombo.setSelectedIndex(0);
    }

    // changes to the record itself must be explicitly told to the table
    public final void refreshSelectedRow() {
        int row = table.getSelectedRow();

        // Only column 0 is notified, because the custom renderer draws the whole record in that
        // cell. Row -1 would tell the table its columns changed, and rebuilding them drops that
        // renderer.
        if (row >= 0)
            tableModel.fireTableCellUpdated(row, 0);
    }

    public final DvdTableModel getModel() {
        return tableModel;
    }

    /**
     * Installs the file as cover images for the selected record. Only when that succeeds is the
     * cover panel pointed at the record's small image URL and the record written back to
     * DataStore.
     */
    public final void attachFile(File selectedFile) {
        if (selectedRec == null)
            return;

        boolean installed = CoverImages.installCoverImages(selectedFile,
                selectedRec);

        if (installed) {
            // update the cover panel
            CoverImagePanel.getInstance()
                    .setImageUrl(DataStore.getInstance().smallImageUrl(selectedRec));

            try {
                DataStore.getInstance().updateRecord(selectedRec);
            } catch (Exception e) {
                // ignored
            }
        }
    }

    /**
     * Lays out the table in a scroll pane in the centre, with the status label under it, and a top
     * bar that has the filter controls on the left and the search controls on the right.
     */
    private void initComponents() {
        tablePanel = new JPanel();
        scrollPane = new JScrollPane();
        table = new JTable();
        statusPanel = new JPanel();
        statusLabel = new JLabel();
        bottomPanel = new JPanel();
        topPanel = new JPanel();
        searchLabel = new JLabel();
        searchField = new JTextField();
        filterLabel = new JLabel();
        filterCombo = new JComboBox();

        //======== this ========
        setLayout(new BorderLayout());

        //======== tablePanel ========
        {
            tablePanel.setLayout(new BorderLayout());

            tablePanel.addKeyListener(new KeyAdapter() {
                public void keyTyped(KeyEvent e) {
                }
            });

            //======== scrollPane ========
            {

                //---- table ----
                table.setFont(Setup.getDefaultFont());
                // A four-column placeholder model; the constructor replaces it with the
                // DvdTableModel before the panel is used.
                table.setModel(new DefaultTableModel(
                        new Object[][] { { null, null, null, null },
                                { null, null, null, null },
                                { null, null, null, null },
                                { null, null, null, null }, },
                        new String[] { "Title 1", "Title 2", "Title 3",
                                "Title 4" }));
                table.setShowHorizontalLines(false);
                table.setShowVerticalLines(false);
                scrollPane.setViewportView(table);
            }
            tablePanel.add(scrollPane, BorderLayout.CENTER);

            //======== statusPanel ========
            {

                //---- statusLabel ----
                statusPanel.add(statusLabel);
            }
            tablePanel.add(statusPanel, BorderLayout.SOUTH);
        }
        add(tablePanel, BorderLayout.CENTER);
        add(bottomPanel, BorderLayout.SOUTH);

        //======== topPanel ========
        {

            //---- searchLabel ----
            searchLabel.setText("Search:");

            //---- searchField ----
            searchField.setDragEnabled(false);
            searchField.setMinimumSize(new Dimension(60, 22));
            searchField.setPreferredSize(new Dimension(100, 19));
            // A JTextField fires its action on Enter, so the search runs when Enter is pressed,
            // not on every keystroke.
            searchField.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    applySearch();
                }
            });

            //---- filterLabel ----
            filterLabel.setText("Filter:");

            //---- filterCombo ----
            filterCombo.setPreferredSize(new Dimension(120, 22));
            filterCombo.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    applyFilter();
                }
            });

            // The gap between the filter combo and the search label is 141 pixels by preference
            // and can grow without limit, which pushes the search controls to the right edge as
            // the panel widens.
            GroupLayout topPanelLayout = new GroupLayout(topPanel);
            topPanel.setLayout(topPanelLayout);
            topPanelLayout
                    .setHorizontalGroup(
                            topPanelLayout.createParallelGroup(
                                    GroupLayout.LEADING).add(topPanelLayout
                                            .createSequentialGroup().addContainerGap()
                                            .add(filterLabel)
                                            .addPreferredGap(LayoutStyle.RELATED)
                                            .add(filterCombo,
                                                    GroupLayout.PREFERRED_SIZE,
                                                    GroupLayout.DEFAULT_SIZE,
                                                    GroupLayout.PREFERRED_SIZE)
                                            .addPreferredGap(
                                                    LayoutStyle.RELATED, 141,
                                                    Short.MAX_VALUE)
                                            .add(searchLabel)
                                            .addPreferredGap(
                                                    LayoutStyle.RELATED)
                                            .add(searchField,
                                                    GroupLayout.PREFERRED_SIZE,
                                                    GroupLayout.DEFAULT_SIZE,
                                                    GroupLayout.PREFERRED_SIZE)
                                            .addContainerGap()));
            // Vertically, the filter pair sits 5 pixels from the top and the search pair 6 pixels,
            // and each label is baseline-aligned with its own control.
            topPanelLayout
                    .setVerticalGroup(
                            topPanelLayout.createParallelGroup(
                                    GroupLayout.LEADING).add(topPanelLayout
                                            .createSequentialGroup().add(
                                                    topPanelLayout
                                                            .createParallelGroup(
                                                                    GroupLayout.LEADING)
                                                            .add(topPanelLayout
                                                                    .createSequentialGroup()
                                                                    .add(5, 5, 5)
                                                                    .add(topPanelLayout
                                                                            .createParallelGroup(
                                                                                    GroupLayout.BASELINE)
                                                                            .add(filterLabel)
                                                                            .add(filterCombo,
                                                                                    GroupLayout.PREFERRED_SIZE,
                                                                                    GroupLayout.DEFAULT_SIZE,
                                                                                    GroupLayout.PREFERRED_SIZE)))
                                                            .add(topPanelLayout
                                                                    .createSequentialGroup()
                                                                    .add(6, 6, 6)
                                                                    .add(topPanelLayout
                                                                            .createParallelGroup(
                                                                                    GroupLayout.BASELINE)
                                                                            .add(searchField,
                                                                                    GroupLayout.PREFERRED_SIZE,
                                                                                    GroupLayout.DEFAULT_SIZE,
                                                                                    GroupLayout.PREFERRED_SIZE)
                                                                            .add(searchLabel))))
                                            .addContainerGap(GroupLayout.DEFAULT_SIZE,
                                                    Short.MAX_VALUE)));
        }
        add(topPanel, BorderLayout.NORTH);
    }

    private void applySearch() {

        // Passes the raw field text to the model, which narrows the filtered list that row indexes
        // refer to.
        tableModel.setFilter(searchField.getText());
    }

    /**
     * Does nothing while reloadFilters is running. "Show All" clears the model's filter by passing
     * null. Any other entry applies the first filter element whose name equals the combo text, so
     * when two filters share a name only the earlier one can be reached.
     */
    private void applyFilter() {
        if (updatingFilters)
            return;

        String filterName = (String) filterCombo.getSelectedItem();

        if (filterName.equals("Show All")) {
            tableModel.applyFilter((Element) null);

            return;
        }

        for (int i = 0; i < filterNodes.size(); i++) {
            Element e = (Element) filterNodes.get(i);

            String filterName2 = e.attributeValue("name");

            if (filterName2.equals(filterName)) {
                List matches = tableModel.applyFilter(e);

                // An empty match list shows no dialog; any matches are listed in a MatchesDialog.
                if (matches.size() > 0) {
                    MatchesDialog md = new MatchesDialog(MainFrame.getFrame(),
                            matches);

                    md.show();
                }

                return;
            }
        }
    }

    /**
     * Asks for confirmation, then removes the record and its images from storage. It broadcasts
     * the deletion while selectedRec still holds the record, and only then sets it to null. If any
     * step throws IOException, the steps after it are skipped and the error is logged.
     */
    public final void removeTitle() {
        if (selectedRec == null)
            return;

        String msg = "Delete " + selectedRec.getTitle();

        int option = JOptionPane.showConfirmDialog(this, msg, "Delete",
                JOptionPane.OK_CANCEL_OPTION);

        if (option == JOptionPane.OK_OPTION) {
            try {
                DataStore.getInstance().removeRecord(selectedRec);
                DataStore.deleteImages(selectedRec);
                // event 4: record deleted
                EventBus.getInstance().broadcast(this, 4, selectedRec);
                // event 3: record selected; the bus skips its sender, so this panel clears its own
                EventBus.getInstance().broadcast(this, 3, null);
                selectedRec = null;

                // The panel does not receive its own broadcasts, so it loads the sorted titles
                // into its own model and status here before telling the other listeners to reload.
                List titles = DataStore.getInstance().getSortedTitles();
                tableModel.setRecords(titles);
                // event 1: table reload
                EventBus.getInstance().broadcast(this, 1, titles);
                updateStatus();
            } catch (IOException e) {
                log.error("I/O error saving DVD data after remove", e);
            }
        }
    }

    /**
     * Builds the seller URL for the selected record's ASIN from the store site for the configured
     * Amazon locale and opens it in the browser; a launch failure is only logged.
     */
    public final void openSellPage() {
        if (selectedRec == null)
            return;

        // sell page
        StoreSite c = StoreSite.createForType(AppSettings.getAmazonLocale());
        String url = c.getSellerUrl(selectedRec.getAsin());

        try {
            BrowserLauncher.openUrl(url);
        } catch (IOException ex) {
            log.error("sell button processing", ex);
        }
    }

    /**
     * Created in the constructor together with the other popup items.
     */
    JMenuItem removeItem;

    /**
     * A loaned record enables only the return actions, and any other record enables only the loan
     * actions, in both the popup and the main menu. The IMDB item is enabled only when the
     * record's IMDB id is not empty.
     */
    private void selectRecord(ListItem li) {
        selectedRec = (DVDRec) li.getValue();

        // update modal enabledness
        returnItem.setEnabled(selectedRec.isLoaned());
        MainMenu.getInstance().setReturnedEnabled(selectedRec.isLoaned());

        loanItem.setEnabled(!selectedRec.isLoaned());
        MainMenu.getInstance().setBorrowedEnabled(!selectedRec.isLoaned());

        imdbItem.setEnabled(selectedRec.getImdbId().length() > 0);
        // event 3: record selected
        EventBus.getInstance()
                .broadcast(this, 3, selectedRec);

    }

    /**
     * Dispatches on the menu label text. Multi-row commands (Update, Mark as Returned, Mark as
     * Loaned) work on the table selection, while the others need selectedRec.
     */
    public final void actionPerformed(ActionEvent e) {
        String cmd = e.getActionCommand();

        if (cmd.equals("Remove Rating")) {
            if (selectedRec == null)
                return;

            // A rating of "0" stands for no rating. The row is repainted first, then the record is
            // saved, and finally the rating label is reset to 0 to match.
            selectedRec.setMyRating("0");

            // tell the table model that the selected row has changed
            int row = table.getSelectedRow();

            if (row >= 0)
                tableModel.fireTableCellUpdated(row, 0);

            DataStore.getInstance().updateRecordQuietly(selectedRec);

            RatingLabel.getInstance().setRating(0);
        } else if (cmd.equals("Remove Title")) {
            removeTitle();
        } else if (cmd.equals("Update")) {
            updateSelected();
        } else if (cmd.equals("Mark as Returned")) {
            markAsReturned();
        } else if (cmd.equals("Mark as Loaned")) {
            markAsLoaned();
        } else if (cmd.equals("Go to IMDB Page")) {
            if (selectedRec == null || selectedRec.getImdbId().length() == 0)
                return;

            ImdbDownloader idd = new ImdbDownloader();

            try {
                // The browser URL is built only from the record's IMDB id.
                String url = ImdbDownloader
                        .combinedUrl(selectedRec.getImdbId());

                BrowserLauncher.openUrl(url);
            } catch (IOException ex) {
                log.warn("launching browser to IMDB");
            }
        }
    }

    /**
     * Opens the loan dialog for every selected row's record. After show returns, it repaints
     * column 0 of the lowest selected row.
     */
    public final void markAsLoaned() {
        ArrayList a = tableModel.selectedRecords(table);

        if (a.size() == 0)
            return;

        LoanDialog ld = new LoanDialog(MainFrame.getFrame(), true,
                DataStore.getInstance(), a);

        ld.show();

        int row = table.getSelectedRow();
        tableModel.fireTableCellUpdated(row, 0);
    }

    /**
     * Clears the loan on each selected record and saves each one quietly. Each pass repaints
     * column 0 of the lowest selected row, the same row every time.
     */
    public final void markAsReturned() {
        List l = tableModel.selectedRecords(table);
        DVDRec rec;

        if (l.size() == 0)
            return;

        for (int i = 0; i < l.size(); i++) {
            ListItem li = (ListItem) l.get(i);

            rec = (DVDRec) li.getValue();

            rec.clearLoan();

            // update datastore
            DataStore.getInstance().updateRecordQuietly(rec);

            // tell table to refresh the selected row
            int row = table.getSelectedRow();
            tableModel.fireTableCellUpdated(row, 0);
        }

        try {
            if (false)
                throw (IOException) null;
            DataStore.getInstance();
        } catch (IOException e) {
            log.error("Saving after mark-as-returned", e);
        }
    }

    /**
     * Queues each selected record with an ASIN for Amazon, and otherwise queues it for IMDB when
     * it has an IMDB id; a record with neither is skipped. Each downloader starts only if
     * something was queued. For example, one record with both ids, one with only an IMDB id and
     * one with neither gives one Amazon job and one IMDB job.
     */
    public final void updateSelected() {
        List sel = tableModel.selectedRecords(table);

        if (sel.size() == 0)
            return;

        AmazonInfoFetcher ai = new AmazonInfoFetcher();

        // Resets the fetcher so it starts from an empty queue before this batch is added.
        ai.reset();

        ImdbDownloader idd = new ImdbDownloader();

        boolean amazonQ = false, imdbQ = false;

        for (int i = 0; i < sel.size(); i++) {
            ListItem li = (ListItem) sel.get(i);
            DVDRec rec = (DVDRec) li.getValue();

            if (rec.getAsin().length() > 0) {
                ai.enqueue(rec.getAsin(), rec.getTitle(), rec.getId(), rec,
                        false);
                amazonQ = true;
            } else
            // we don't queue dvds for both amazon and imdb downloads

            if (rec.getImdbId().length() > 0) {
                idd.enqueue(rec, rec.getId(), false);
                imdbQ = true;
            }
        }

        if (amazonQ)
            ai.startImport(new AmazonImportHandler());

        if (imdbQ)
            idd.startDownload(new ImdbDownloadListener());
    }

    // --- Updating Status Label
    private void updateStatus() {
        // Builds text such as "12 titles, 15 discs" from the DataStore counts.
        String s = "";

        s += DataStore.getInstance().getRecordCount() + " titles, ";
        s += DataStore.getInstance().getDiscCount();
        s += " discs";
        statusLabel.setText(s);
    }

    // -- handle events (1: table reload, 3: record selected)
    public final void onEvent(int evCode, Object info) {
        // Event 1 replaces the model's records with the broadcast list and refreshes the counts.
        // Event 3 takes over another sender's selection, and null clears it, but the menu
        // enablement is left unchanged. All other event codes are ignored.
        switch (evCode) {
        case 1:
            tableModel.setRecords((List) info);

            updateStatus();

            break;

        case 3:
            selectedRec = (DVDRec) info;

            if (selectedRec == null)
                return;
            selectedRec.getAsin().length();
            break;
        }
    }

    /**
     * This field and the component fields below are created in initComponents, so they can be used
     * as soon as the constructor has called it.
     */
    private JTable table;

    private JPanel tablePanel;

    private JScrollPane scrollPane;

    private JLabel statusLabel;

    /**
     * After reloadFilters, its items mirror filterNodes, shifted by one for the "Show All" entry.
     */
    private JComboBox filterCombo;

    private JLabel searchLabel;

    private JLabel filterLabel;

    private JPanel bottomPanel;

    private JPanel statusPanel;

    private JPanel topPanel;

    private JTextField searchField;
} // end class DvdTablePanel
