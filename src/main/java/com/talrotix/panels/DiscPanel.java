package com.talrotix.panels;

import com.talrotix.EventBus;
import com.talrotix.EventListener;
import com.talrotix.amazon.DVDRec;
import com.talrotix.data.DataStore;
import com.talrotix.helpers.Setup;
import com.talrotix.models.DiscContentTableModel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.FocusEvent;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * This class manages the DVD disc details panel, listening to events.
 */
public final class DiscPanel extends JPanel implements EventListener
{
  /* table model holding the disc detail entries */
  DiscContentTableModel discDetailsModel = new DiscContentTableModel();

  /* a link to the current dvd being displayed */
  private DVDRec dvd = null;

  /* holds the state of the disc details display */
  private boolean updating = false;

  private JLabel addButton;
  private JLabel deleteButton;
  private JTable table;
  private JPanel tablePanel;
  private JPanel buttonPanel;

  public DiscPanel()
  {
    buildUi();
    // This panel always joins the event bus, so event 3 drives the display.
    EventBus.getInstance().addListener(this);

    // String columns use SelectionCellRenderer. Column 1 then gets a TextCellRenderer of its own,
    // which takes precedence for that column.
    table.setDefaultRenderer(stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass, new SelectionCellRenderer());
    // Looked up by header text, so column 1's header must be unique.
    TableColumn disc = table.getColumn(table.getColumnName(1));
    TextCellRenderer tcr = new TextCellRenderer();
    disc.setCellRenderer(tcr);
    TableColumnModel tcm = table.getColumnModel();

    // fix the column width
    TableColumn dvdColumn;
    dvdColumn = tcm.getColumn(0);
    // The maximum is set before the width because setWidth is clamped to it; column 0 stays 40 px
    // and cannot be resized.
    dvdColumn.setMaxWidth(40);
    dvdColumn.setWidth(40);
    dvdColumn.setPreferredWidth(40);
    dvdColumn.setResizable(false);
  }

  private void showDvd(DVDRec dvd)
  {
    // A cell still being edited belongs to the record shown so far: it is finished and saved
    // there before the rows are replaced.
    if (table.isEditing())
    {
      table.getCellEditor().stopCellEditing();
      commitEdit();
    }
    // Null clears the table; otherwise the record's disc details replace all rows.
    this.dvd = dvd;

    if (dvd == null)
    {
      clearDiscDetails();
    }
    else
    {
      String[] discDetails = dvd.getDiscDetailsList();
      discDetailsModel.setEntries(discDetails);
    }
  }

  /**
   * dvd is set to null and updating held true so commitEdit and deleteDisc ignore any events
   * raised while the rows are cleared.
   */
  private void clearDiscDetails()
  {
    // suspend updating until cleanup completed
    updating = true;
    dvd = null;
    discDetailsModel.setEntries(null);
    // all done
    updating = false;
  }

  private void buildUi()
  {
    tablePanel = new JPanel();
    JScrollPane tableScrollPane = new JScrollPane();
    table = new JTable();
    buttonPanel = new JPanel();
    addButton = new JLabel();
    deleteButton = new JLabel();
    setLayout(new BorderLayout());
    tablePanel.setLayout(new BorderLayout());
    tableScrollPane.setBorder(null);
    tableScrollPane.setPreferredSize(new Dimension(200, 150));
    table.setFont(Setup.getDefaultFont());
    table.setModel(discDetailsModel);
    table.setShowVerticalLines(false);
    // Losing focus commits pending edits through commitEdit.
    table.addFocusListener(new java.awt.event.FocusAdapter(){public void focusLost(FocusEvent e){handleFocusLost(e);}});
    tableScrollPane.setViewportView(table);
    tablePanel.add(tableScrollPane, BorderLayout.CENTER);
    buttonPanel.setLayout(new GridBagLayout());
    addButton.setFont(new java.awt.Font("Dialog", 0, 14));
    addButton.setIcon(new ImageIcon(getClass().getResource(
        "/images/add(76).gif")));
    addButton.setToolTipText("Add a new cast member");
    addButton.addMouseListener(new java.awt.event.MouseAdapter()
    {
      public void mouseClicked(MouseEvent e)
      {
        handleAddClick(e);
      }
    });
    GridBagConstraints gridBagConstraints1;
    gridBagConstraints1 = new GridBagConstraints();
    gridBagConstraints1.gridx = 0;
    gridBagConstraints1.gridy = 0;
    gridBagConstraints1.fill = GridBagConstraints.BOTH;
    gridBagConstraints1.insets = new Insets(0, 5, 5, 5);
    buttonPanel.add(addButton, gridBagConstraints1);
    deleteButton.setFont(new java.awt.Font("Dialog", 0, 14));
    deleteButton.setIcon(new ImageIcon(getClass().getResource(
        "/images/delete(270).gif")));
    deleteButton.setToolTipText("Delete the current selected cast member");
    deleteButton.setMaximumSize(new Dimension(23, 21));
    deleteButton.setMinimumSize(new Dimension(23, 21));
    deleteButton.setPreferredSize(new Dimension(23, 21));
    deleteButton.addMouseListener(new java.awt.event.MouseAdapter()
    {
      public void mouseClicked(MouseEvent e)
      {
        handleDeleteClick(e);
      }
    });
    GridBagConstraints gridBagConstraints2;
    gridBagConstraints2 = new GridBagConstraints();
    gridBagConstraints2.gridx = 0;
    gridBagConstraints2.gridy = 1;
    gridBagConstraints2.fill = GridBagConstraints.BOTH;
    gridBagConstraints2.insets = new Insets(0, 5, 0, 5);
    buttonPanel.add(deleteButton, gridBagConstraints2);
    tablePanel.add(buttonPanel, BorderLayout.WEST);
    this.add(tablePanel, BorderLayout.CENTER);
  }

  void handleDeleteClick(MouseEvent e)
  {
    deleteDisc();
  }

  void handleAddClick(MouseEvent e)
  {
    addDisc();
  }

  /**
   * Ignored without a record, during a clear or with no selected row. The removal is written to
   * the record at once, not on focus loss.
   */
  private void deleteDisc()
  {
    if (dvd == null || updating)
      return;

    int selectedRow = table.getSelectedRow();

    if (selectedRow < 0)
      return;

    // A cell still being edited is finished first, so its text stays in its own row.
    if (table.isEditing())
      table.getCellEditor().stopCellEditing();
    DiscContentTableModel model = (DiscContentTableModel) table.getModel();
    model.removeEntry(selectedRow);
    dvd.setDiscDetails(model.joinEntries());
    // The record is handed to DataStore.updateRecordQuietly after its disc details are replaced.
    DataStore.getInstance().updateRecordQuietly(dvd);
  }

  /**
   * Runs even when no record is shown. The new row reaches a record later, through commitEdit.
   */
  private void addDisc()
  {
    DiscContentTableModel model = (DiscContentTableModel) table.getModel();
    model.addEntry();

    // locate the new item in the panel.
    int nNewRow = model.getRowCount() - 1;
    Rectangle rect = table.getCellRect(nNewRow, 0, false);
    table.scrollRectToVisible(rect);

    // now start editing the new row so the user can type right away
    table.setEditingRow(nNewRow);
    table.editCellAt(nNewRow, 0);
    table.transferFocus();
  }

  /**
   * If the user makes changes in the table and then does an
   * operation that causes a focus lost event, (like clicking on
   * the search button) then do a save operation on the data entered.
   */
  private void commitEdit()
  {
    // do not do updates if we are in the process of cleanup
    if (dvd != null && !updating)
    {
      DiscContentTableModel model = (DiscContentTableModel)table.getModel();

      // only do updates if the table model says the contents were dirtied
      if (model.isModified())
      {
        dvd.setDiscDetails(model.joinEntries());
        // The record is handed to DataStore.updateRecordQuietly after its disc details are replaced.
        DataStore.getInstance().updateRecordQuietly(dvd);
        // Clearing the flag stops the next focus loss from writing the same rows again.
        model.clearModified();
      }
    }
  }

  void handleFocusLost(FocusEvent e)
  {
    // used to update data if the user uses the scrollbar to navigate away
    commitEdit();
  }

  /**
   * Only event 3 is handled; its data must be a DVDRec or null.
   */
  public final void onEvent(int eventID, Object data)
  {
    switch (eventID)
    {
      case 3:
        showDvd((DVDRec) data);
        break;
    }
  }

  private static Class classForName(String s)
  {
    try
    {
      return Class.forName(s);
    }
    catch (ClassNotFoundException e)
    {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

  static Class stringClass;
}
