/*
 * Shows the DVD collection in a sortable table, with a right-click menu, buttons and a title
 * count, as one shared panel. The constructor builds the Swing components and registers the panel
 * on the EventBus. It also sends header clicks to sortByColumn and finished row selections to
 * updateSelection. The current DVD is kept in the selected field. Both updateSelection and onEvent
 * (event 3) write it, and the popup commands, the remove and sell buttons and attachFile read it.
 * A new item list comes in through onEvent (event 1) or from removeSelected, and either way the
 * table model and the count label are refreshed.
 */
package com.talrotix.panels;

import com.talrotix.data.DVDDataAgent;
import com.talrotix.dialogs.LoanDialog;
import com.talrotix.EventBus;
import com.talrotix.MessagePopup;
import com.talrotix.helpers.CoverImages;
import com.talrotix.helpers.AppSetup;
import com.talrotix.helpers.AppConfig;
import com.talrotix.helpers.MainMenu;
import com.talrotix.helpers.BrowserLauncher;
import com.talrotix.ValueListener;
import com.talrotix.models.DvdRowRenderer;
import com.talrotix.models.DvdCollectionTableModel;
import com.talrotix.amazon.AmazonFetcher;
import com.talrotix.amazon.DvdItem;
import com.talrotix.imdb.DvdInfoFetcher;
import com.talrotix.imdb.ImdbDownloadListener;
import com.talrotix.ColoredItem;
import com.talrotix.util.AppLogger;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class DvdListPanel extends JPanel implements ActionListener, ValueListener
{
    private AppLogger log = AppLogger.forClass(DvdListPanel.class);

    /**
     * The popup commands are matched on their text, so these labels are both the menu captions and
     * the strings actionPerformed compares against; changing a label changes both.
     */
    public final String updateLabel = "Update";
    public final String loanLabel = "Mark as Loaned";
    public final String returnLabel = "Mark as Returned";
    public final String removeRatingLabel = "Remove Rating";
    public final String imdbLabel = "Go to IMDB Page";

    /**
     * Built with the panel, so its thread is started when the panel is created; the panel and
     * table key handlers both feed this one buffer.
     */
    TypeAhead typeAhead = new TypeAhead();

    DvdCollectionTableModel tableModel;
    JPopupMenu popupMenu;
    JMenuItem imdbItem;
    JMenuItem returnItem;
    JMenuItem loanItem;
    /**
     * Null until a row is selected or an event 3 arrives; removeSelected, attachFile and several
     * popup commands return early while it is null.
     */
    DvdItem selected;

    private static DvdListPanel instance;


    /**
     * Creates the panel on the first call and returns that same object afterwards; the null check
     * is not synchronized.
     */
    public static DvdListPanel getInstance()
    {
        if (instance == null)
            instance = new DvdListPanel();
        return instance;
    }

    private DvdListPanel()
    {
        // Runs first because every later step uses the table it creates.
        initComponents();

        // From here on EventBus events reach onEvent.
        EventBus.getInstance().addListener(this);

        popupMenu = new JPopupMenu();

        JMenuItem item = new JMenuItem(updateLabel);
        item.addActionListener(this);
        popupMenu.add(item);

        imdbItem = new JMenuItem(imdbLabel);
        imdbItem.addActionListener(this);
        popupMenu.add(imdbItem);

        returnItem = new JMenuItem(returnLabel);
        returnItem.addActionListener(this);
        // Return starts disabled; updateSelection enables exactly one of Return and Loan based on
        // the selected item's loan state.
        returnItem.setEnabled(false);
        popupMenu.add(returnItem);

        // loanItem is added after Remove Rating, so the menu order is Update, IMDB, Return, Remove
        // Rating, Loan.
        loanItem = new JMenuItem(loanLabel);
        loanItem.addActionListener(this);

        JMenuItem removeRatingItem = new JMenuItem(removeRatingLabel);
        removeRatingItem.addActionListener(this);
        popupMenu.add(removeRatingItem);

        popupMenu.add(loanItem);

        table.addMouseListener(new PopupMouseListener(popupMenu));

        // Make the header sort the table items.
        table.getTableHeader().setToolTipText("Click to sort, Shift-Click for descending");
        table.getTableHeader().addMouseListener(new MouseAdapter()
        {
            // The method is executed when the mouse is clicked.
            public void mouseClicked(MouseEvent evt)
            {
                sortByColumn(evt);
            }
        });

        // Create the DVD Collection table model
        tableModel = new DvdCollectionTableModel();
        // Replaces the four-column placeholder model from initComponents; the column settings
        // below come after this call because setting a model rebuilds the table's columns.
        table.setModel(tableModel);

        // set the column layout/sizes
        TableColumn col = table.getColumnModel().getColumn(0);
        // Column 0 gets a fixed 80 pixel width, the same as the User Rating case in
        // updateColumnLayout.
        col.setMaxWidth(80);
        col.setWidth(80);
        col.setPreferredWidth(80);
        col.setResizable(false);

        table.getColumnModel().getColumn(1).setCellRenderer(new DvdRowRenderer());

        col = table.getColumnModel().getColumn(2);
        // Column 2 is held at a fixed 20 pixels.
        col.setMaxWidth(20);
        col.setWidth(20);
        col.setPreferredWidth(20);
        col.setResizable(false);

        // Add a listener for table selection changes.
        ListSelectionModel rowSM = table.getSelectionModel();

        rowSM.addListSelectionListener(new ListSelectionListener()
        {
            public void valueChanged(ListSelectionEvent e)
            {
                // Skips the intermediate events of a drag selection, so updateSelection runs once
                // per finished change.
                if (e.getValueIsAdjusting())
                    return;

                ListSelectionModel lsm = (ListSelectionModel) e.getSource();
                if (!lsm.isSelectionEmpty())
                {
                    // With several rows selected, only the lowest index becomes the single
                    // selection; the multi-row actions read the table selection separately through
                    // getSelectedDvds.
                    int selectedRow = lsm.getMinSelectionIndex();
                    ColoredItem item = (ColoredItem) tableModel.getItems().get(selectedRow);
                    updateSelection(item);
                }
            }
        });
    }

    /**
     * Rebuild the table structure and size the first column to suit the
     * user-defined column shown in it.
     */
    public void updateColumnLayout()
    {
        // Rebuilding the structure recreates the columns and drops the widths set in the
        // constructor, so column 0 is sized again below.
        tableModel.fireTableStructureChanged();

        // Change our column width depending on what we've got it set to.
        String userDefinedAlphaColumn = AppConfig.getUserDefAlphaColumn();
        TableColumn col = table.getColumnModel().getColumn(0);

        // For example, Director gives a resizable 130 pixel column; a value matching none of the
        // five names leaves the rebuilt column at its default sizing.
        if (userDefinedAlphaColumn.equals("User Rating"))
        {
            col.setMaxWidth(80);
            col.setWidth(80);
            col.setPreferredWidth(80);
            col.setResizable(false);
        }
        else if (userDefinedAlphaColumn.equals("Director"))
        {
            col.setMaxWidth(130);
            col.setWidth(130);
            col.setPreferredWidth(130);
            col.setResizable(true);
        }
        else if (userDefinedAlphaColumn.equals("Studio"))
        {
            col.setMaxWidth(180);
            col.setWidth(180);
            col.setPreferredWidth(180);
            col.setResizable(true);
        }
        else if (userDefinedAlphaColumn.equals("MPAA Rating"))
        {
            col.setMaxWidth(50);
            col.setWidth(50);
            col.setPreferredWidth(50);
            col.setResizable(true);
        }
        else if (userDefinedAlphaColumn.equals("Location"))
        {
            col.setMaxWidth(50);
            col.setWidth(50);
            col.setPreferredWidth(50);
            col.setResizable(true);
        }
    }

    /**
     * Only cell 0 of the selected row is redrawn; that cell holds the user-defined column.
     */
    public void refreshSelectedRow()
    {
        int row = table.getSelectedRow();

        tableModel.fireTableCellUpdated(row, 0);
    }

    public void scrollToRow(int row)
    {
        table.scrollRectToVisible(table.getCellRect(row, 0, false));
    }

    /*
     * Return the data model being used by the DVD List panel.
     */
    public DvdCollectionTableModel getTableModel()
    {
        return tableModel;
    }

    /**
     * Returns at once with no selection. When saveCover reports success, the cover panel reloads
     * the small image for the selected DVD, removeDvd is called, and any exception from it is
     * ignored.
     */
    public void attachFile(File file)
    {
        if (selected == null)
            return;
        if (CoverImages.saveCover(file, selected))
        {
            CoverImagePanel.getInstance().loadImage(DVDDataAgent.getInstance().getSmallImageUrl(selected));
            try
            {
                DVDDataAgent.getInstance().removeDvd(selected);
            }
            catch (Exception e)
            {
            }
        }
    }

    /**
     * The table sits in a scroll pane at the centre of tablePanel, with the count label below it,
     * and the update, sell and remove buttons go along the bottom of the panel.
     */
    private void initComponents()//GEN-BEGIN:initComponents
    {
        tablePanel = new JPanel();
        scrollPane = new JScrollPane();
        table = new JTable();
        statusPanel = new JPanel();
        countLabel = new JLabel();
        buttonPanel = new JPanel();
        updateButton = new JButton();
        sellButton = new JButton();
        removeButton = new JButton();

        setLayout(new BorderLayout());

        tablePanel.setLayout(new BorderLayout());

        // Key typing is handled on both the panel and the table, and both handlers feed the same
        // TypeAhead buffer.
        tablePanel.addKeyListener(new KeyAdapter()
        {
            public void keyTyped(KeyEvent evt)
            {
                searchByKeyTyped(evt);
            }
        });

        table.setFont(AppSetup.getDefaultFont());
        table.setModel(new DefaultTableModel(
            new Object[][]{{null, null, null, null}, {null, null, null, null}, {null, null, null, null}, {null, null, null, null}},
            new String[]{"Title 1", "Title 2", "Title 3", "Title 4"}
        ));
        table.setShowHorizontalLines(false);
        table.setShowVerticalLines(false);
        table.addKeyListener(new KeyAdapter()
        {
            public void keyTyped(KeyEvent evt)
            {
                searchByKey(evt);
            }
        });

        scrollPane.setViewportView(table);

        tablePanel.add(scrollPane, "Center");

        statusPanel.add(countLabel);

        tablePanel.add(statusPanel, "South");

        add(tablePanel, "Center");

        updateButton.setText("update");
        updateButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                onUpdateAction(evt);
            }
        });

        buttonPanel.add(updateButton);

        sellButton.setText("sell");
        // Sell stays disabled until onEvent receives an event 3 carrying a DVD with a non-empty
        // ASIN.
        sellButton.setEnabled(false);
        sellButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                sellSelected(evt);
            }
        });

        buttonPanel.add(sellButton);

        removeButton.setText("remove");
        removeButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                removeSelected(evt);
            }
        });

        buttonPanel.add(removeButton);

        add(buttonPanel, "South");

    }

    /**
     * Adds the typed key to the type-ahead text and looks up a row whose title matches it. On a
     * hit, the scroll target moves five rows further down when that row exists, so the match shows
     * with rows after it. For example, a match at row 10 of 100 scrolls to row 15, while a match
     * at row 97 scrolls to row 97.
     */
    private void searchByKey(KeyEvent evt)
    {
        DvdCollectionTableModel model = (DvdCollectionTableModel) table.getModel();

        typeAhead.addChar(evt.getKeyChar());
        int foundId = model.findRowByTitle(typeAhead.getText());
        if (foundId != -1)
        {
            if (foundId + 5 < model.getRowCount())
                foundId += 5;
            table.scrollRectToVisible(table.getCellRect(foundId, 0, false));
        }
    }

    private void removeSelected(ActionEvent evt)//GEN-FIRST:event_removeButtonActionPerformed
    {
        if (selected == null)
            return;

        // Nothing changes unless the user picks OK in the confirmation.
        if (JOptionPane.showConfirmDialog(this, "Delete " + selected.getTitle(), "Delete", JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION)
        {
            try
            {
                DVDDataAgent.getInstance().addToWishlist(selected);
                // delete local images (if any)
                AppSetup.amazonService.deleteImages(selected);
                // clear cover.

                EventBus.getInstance().dispatch(this, 4, selected);

                // clear sidebar
                EventBus.getInstance().dispatch(this, 3, null);

                // update filter tree
                List items = DVDDataAgent.getInstance().getAllDvds();
                // The list read after the data agent call goes to the filter tree, the table model
                // and, as event 1, every other listener, so all of them show the same items.
                TreeFilterPanel.getInstance().showItems(items);

                // update the table
                tableModel.setItems(items);

                // notify listeners of the new item list
                EventBus.getInstance().dispatch(this, 1, items);

                // update title count
                updateTitleCount();
            }
            catch (IOException e)
            {
                // Only an IOException is caught; it is logged, and the state left by the steps
                // before the failure stays as it is.
                log.errorWithThrowable("I/O error saving DVD data after remove", e);
            }
        }
    }//GEN-LAST:event_removeButtonActionPerformed

    private void sellSelected(ActionEvent evt)//GEN-FIRST:event_sellButtonActionPerformed
    {
        // Builds the used-offers address from the selected item's ASIN and opens it in the
        // browser; a failure to launch is only logged.
        String url = AppSetup.amazonService.usedOffersUrl(selected.getAsin());
        try
        {
            BrowserLauncher.open(url);
        }
        catch (IOException e)
        {
            log.errorWithThrowable("sell button processing", e);
        }
    }//GEN-LAST:event_sellButtonActionPerformed

    private void onUpdateAction(ActionEvent evt)//GEN-FIRST:event_updateButtonActionPerformed
    {
        // add all the select items to the fetcher queues
        updateSelectedInfo();
    }//GEN-LAST:event_updateButtonActionPerformed

    /**
     * The same search as searchByKey, for keys typed while tablePanel has focus.
     */
    private void searchByKeyTyped(KeyEvent evt)
    {
        DvdCollectionTableModel model = (DvdCollectionTableModel) table.getModel();

        typeAhead.addChar(evt.getKeyChar());

        int foundId = model.findRowByTitle(typeAhead.getText());
        if (foundId != -1)
        {
            if (foundId + 5 < model.getRowCount())
                foundId += 5;
            table.scrollRectToVisible(table.getCellRect(foundId, 0, false));
        }
    }

    public void setUpdateEnabled(boolean state)
    {
        updateButton.setEnabled(state);
    }

    /*
        Handle the single selection of a DVD.
    */
    private void updateSelection(ColoredItem item)
    {
        // Stores the row's DvdItem as the selection and sets the popup and main menu loan entries
        // from isOnLoan. The IMDB entry is enabled only for a non-empty IMDB id, and the selection
        // is then sent out as event 3.
        DvdItem dvdItem = (DvdItem) item.getValue();
        selected = dvdItem;

        // Make sure the return button is enabled if the item is on loan.
        returnItem.setEnabled(selected.isOnLoan());
        MainMenu.getInstance().setReturnedEnabled(selected.isOnLoan());

        // Make sure the loan button is enabled if the item is _NOT_ on loan.
        loanItem.setEnabled(!selected.isOnLoan());
        MainMenu.getInstance().setBorrowedEnabled(!selected.isOnLoan());

        // Make sure the Go to IMDB button is enabled if we got a valid IMDB ID
        imdbItem.setEnabled(selected.getImdbId().length() > 0);
        
        // tell whoever needs to know that the selected row changed
        EventBus.getInstance().dispatch(this, 3, selected);
    }

    /**
     * Takes an event from the table header since that's what the listener is attached to.
     * @param evt The mouse event that triggered it.
     */
    private void sortByColumn(MouseEvent evt)
    {
        // Maps the click position to a view column and then to the model column, so the sort stays
        // correct after the user drags columns into a new order.
        TableColumnModel colModel = table.getColumnModel();
        int rawcolNum = colModel.getColumnIndexAtX(evt.getX());
        int colNum = table.convertColumnIndexToModel(rawcolNum);

        // Only single clicks sort; a point past the last column gives -1, and
        // convertColumnIndexToModel passes -1 through unchanged.
        if ((evt.getClickCount() == 1) && (colNum != -1))
        {
            // Shift held means descending; a plain click sorts ascending.
            boolean ascending = ((evt.getModifiers() & InputEvent.SHIFT_MASK) == 0);
            DvdCollectionTableModel model = (DvdCollectionTableModel) table.getModel();
            model.refreshMasterCopy();
            // then sort on whatever column the header
            // was clicked on.
            model.sortBy(colNum, ascending);
        }
    }

    // Handles the popup menu commands.
    public void actionPerformed(ActionEvent evt)
    {
        // An action command that matches none of the labels does nothing.
        String type = evt.getActionCommand();

        if (type.equals(removeRatingLabel))
        {
            if (selected == null)
                return;

            // The rating is set to "0", cell 0 is redrawn, the change is stored through updateDvd
            // and the rating label shows 0.
            selected.setMyRating("0");
            int row = table.getSelectedRow();
            tableModel.fireTableCellUpdated(row, 0);

            DVDDataAgent.getInstance().updateDvd(selected);
            RatingLabel.getInstance().setRating(0);
        }
        else if (type.equals(updateLabel))
        {
            updateSelectedInfo();
        }
        else if (type.equals(returnLabel))
        {
            markAsReturned();
        }
        else if (type.equals(loanLabel))
        {
            markAsLoaned();
        }
        else if (type.equals(imdbLabel))
        {
            // updateSelection already disables this entry for an empty id; this check also covers
            // a command that arrives without that.
            if (selected == null || selected.getImdbId().length() == 0)
                return;

            try
            {
                // When an IMDB key is present the id is used as given; otherwise "tt" is put in
                // front of it.
                if (selected.getImdbKey().length() > 0)
                    BrowserLauncher.open("http://www.imdb.com/title/" + selected.getImdbId());
                else
                    BrowserLauncher.open("http://www.imdb.com/title/tt" + selected.getImdbId());
            }
            catch (IOException e)
            {
                log.error("launching browser to IMDB");
            }
        }
    }

    /**
     * Hands the selected DVDs and the data agent to a LoanDialog; the filter tree and cell 0 of
     * the selected row are refreshed after show() returns.
     */
    public void markAsLoaned()
    {
        JTable view = table;
        List selection = tableModel.getSelectedDvds(view);
        if (selection.size() == 0)
            return;

        LoanDialog ld = new LoanDialog(AppSetup.mainFrame, true, DVDDataAgent.getInstance(), selection);
        ld.show();

        TreeFilterPanel.getInstance().removeItems(tableModel.getItems());

        int row = table.getSelectedRow();
        tableModel.fireTableCellUpdated(row, 0);
    }

    /**
     * Clears the loan on every selected DVD and stores each one through updateDvd, then writes all
     * data once with save; a save failure is only logged.
     */
    public void markAsReturned()
    {
        JTable view = table;
        List selection = tableModel.getSelectedDvds(view);
        if (selection.size() == 0)
            return;

        for (int i = 0; i < selection.size(); i++)
        {
            ColoredItem item = (ColoredItem) selection.get(i);
            DvdItem dvd = (DvdItem) item.getValue();
            dvd.clearLoan();

            DVDDataAgent.getInstance().updateDvd(dvd);

            TreeFilterPanel.getInstance().removeItems(tableModel.getItems());

            int row = table.getSelectedRow();
            tableModel.fireTableCellUpdated(row, 0);
        }
        try
        {
            DVDDataAgent.getInstance().save();
        }
        catch (IOException e)
        {
            log.errorWithThrowable("Saving after mark-as-returned", e);
        }
    }

    /**
     * Returns when AppSetup.verbose or AppSetup.checked is set. Once it has a non-empty selection
     * it sets checked itself, so later calls return early for as long as checked stays true.
     */
    private void updateSelectedInfo()
    {
        if (AppSetup.verbose || AppSetup.checked)
            return;

        JTable view = table;
        List selection = tableModel.getSelectedDvds(view);
        if (selection.size() == 0)
            return;

        AppSetup.checked = true;

        AmazonFetcher fetcher = AppSetup.amazonService;
        // Requests left from an earlier run are cleared before the new batch is queued.
        fetcher.clearRequests();

        DvdInfoFetcher imdbFetcher = new DvdInfoFetcher();

        boolean amazon = false;
        boolean imdb = false;

        // items with an ASIN go to Amazon, the rest with an IMDB id go to IMDB
        for (int idx = 0; idx < selection.size(); idx++)
        {
            ColoredItem item = (ColoredItem) selection.get(idx);
            DvdItem dvd = (DvdItem) item.getValue();
            // An ASIN takes priority: a DVD with both an ASIN and an IMDB id is fetched from
            // Amazon only, and one with neither is skipped.
            if (dvd.getAsin().length() > 0)
            {
                fetcher.addRequest(dvd.getAsin(), dvd.getTitle(), dvd.getId(), dvd);
                amazon = true;
            }
            else if (dvd.getImdbId().length() > 0)
            {
                imdbFetcher.queue(dvd, dvd.getId());
                imdb = true;
            }
        }

        // Each fetcher starts only if it received at least one request.
        if (amazon)
            fetcher.startFetch(AppSetup.amazonClient);

        if (imdb)
            imdbFetcher.startFetch(new ImdbDownloadListener());
    }

    private void updateTitleCount()
    {
        // With counts 12 and 3 the label reads "12 titles, 3 discs".
        String countStr = DVDDataAgent.getInstance().getDvdCount() + " titles, ";
        countStr += DVDDataAgent.getInstance().getWishlistCount();
        countStr += " discs";
        countLabel.setText(countStr);
    }

    /**
     * Reacts to item list updates and selection changes.
     */
    public void onEvent(int event, Object value)
    {
        // Event 1 carries a List that reloads the table and the count. Event 3 carries the
        // selected DvdItem or null, and Sell is enabled only for a DVD with a non-empty ASIN.
        // Other event numbers are ignored.
        if (event == 1)
        {
            List items = (List) value;
            tableModel.setItems(items);
            // update title count
            updateTitleCount();
        }
        else if (event == 3)
        {
            // A selection sent by another component also becomes the target of this panel's
            // actions.
            selected = (DvdItem) value;
            if (selected == null)
                sellButton.setEnabled(false);
            else if (selected.getAsin().length() == 0)
                sellButton.setEnabled(false);
            else
                sellButton.setEnabled(true);
        }
    }

    /**
     * Collects type-ahead keys for the title search. The buffer holds 20 characters, length marks
     * the used part, and addChar ignores characters past that bound.
     */
    class TypeAhead extends Thread
    {
        private Object lock = new Object();
        MessagePopup popup = null;
        char[] buffer = new char[20];
        int length = 0;
        /**
         * Time in milliseconds of the most recent addChar call.
         */
        long lastKeyTime;

        {
            // This instance initializer lowers the thread priority and starts the thread as soon
            // as the object is built.
            setPriority(Thread.MIN_PRIORITY);
            start();
        }

        /**
         * Backspace removes the last character and leaves an empty buffer empty; any other
         * character is dropped once 20 are held. Each call replaces the popup with one that shows
         * the current text, records the time and starts a new SearchResetTimer given this object.
         */
        public synchronized void addChar(char c)
        {
            if (c == '\b')
            {
                if (length > 0)
                    length--;
            }
            else if (length < buffer.length)
                buffer[length++] = c;

            // show the popup window.
            if (popup != null)
                popup.setVisible(false);
            popup = new MessagePopup(AppSetup.mainFrame, String.valueOf(buffer, 0, length));
            popup.setVisible(true);

            // store when we handled this
            lastKeyTime = System.currentTimeMillis();

            // start our timer.
            new SearchResetTimer(this).start();
        }

        /**
         * Returns the used part of the buffer, or an empty string when length is 0.
         */
        public String getText()
        {
            return String.valueOf(buffer, 0, length);
        }

        public synchronized void run()
        {
        }
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JButton removeButton;
    private JButton sellButton;
    private JTable table;
    private JButton updateButton;
    private JPanel tablePanel;
    private JScrollPane scrollPane;
    private JLabel countLabel;
    private JPanel buttonPanel;
    private JPanel statusPanel;
    // End of variables declaration//GEN-END:variables
}
