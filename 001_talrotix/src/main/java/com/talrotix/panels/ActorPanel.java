/*
 * Shows the cast list of the selected DvdItem in an editable table and writes changes back through
 * DVDDataAgent. The panel registers on the EventBus, and each type-3 event passes its value to
 * setProduct, which fills the ActorRoleTableModel from getCastList(). Cell edits are saved when
 * the table loses focus, and only if the model reports a change. The save turns the whole table
 * into HTML with toHtml() and passes it to setCast. Deleting a row saves at once. The product and
 * updating fields gate every write: nothing is saved while no product is loaded, while clear()
 * runs, or while AppSetup.checked is set.
 */
package com.talrotix.panels;

import com.talrotix.AppController;
import com.talrotix.EventBus;
import com.talrotix.MainFrame;
import com.talrotix.ValueListener;
import com.talrotix.amazon.DvdItem;
import com.talrotix.data.DVDDataAgent;
import com.talrotix.dialogs.FilterDialog;
import com.talrotix.helpers.AppSetup;
import com.talrotix.models.ActorRoleTableModel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.EtchedBorder;
import javax.swing.table.TableModel;

/**
 * Contains the cast list of the selected DVD.
 */
//-----------------------------------------------------------------------------
public class ActorPanel extends JPanel implements ValueListener {

  /**
   * The same instance is installed as the table's model, so every cast of table.getModel() below
   * returns this object.
   */
  ActorRoleTableModel tableModel = new ActorRoleTableModel();
  /**
   * The item that edits are written to; null means nothing is loaded, and the save and delete
   * handlers then return without acting.
   */
  private DvdItem product = null;
  /**
   * True only while clear() runs, so a focus-loss save or a delete fired during the row reset is
   * ignored.
   */
  private boolean updating = false;

  private JPanel tablePanel;
  private JPanel buttonPanel;
  private JTable table;
  /**
   * The three controls are JLabels made clickable with mouse listeners rather than buttons.
   */
  private JLabel addButton;
  private JLabel removeButton;
  private JLabel filterButton;

  //-----------------------------------------------------------------------
  public ActorPanel() {
    // Builds the table first, because every line below uses it.
    initComponents();
    // This registration is what routes type-3 selection events to onEvent.
    EventBus.getInstance().addListener(this);
    TableModel model = tableModel;
    model.addTableModelListener(tableModel);
    // Applies HighlightCellRenderer2 to every column whose class is String.
    table.setDefaultRenderer(String.class, new HighlightCellRenderer2());
  }

  //-----------------------------------------------------------------------
  public void setProduct(DvdItem dvdItem) {
    product = dvdItem;
    if (product == null) {
      clear();
      return;
    }
    String[] cast = product.getCastList();
    tableModel.setRows(cast);
  }

  //-----------------------------------------------------------------------
  public void clear() {
    updating = true;
    product = null;
    tableModel.setRows(null);
    updating = false;
  }

  //-----------------------------------------------------------------------
  private void initComponents() {
    tablePanel = new JPanel();
    JScrollPane tableScrollPane = new JScrollPane();
    table = new JTable();
    buttonPanel = new JPanel();
    addButton = new JLabel();
    removeButton = new JLabel();
    filterButton = new JLabel();
    setLayout(new BorderLayout());
    tablePanel.setLayout(new BorderLayout());
    tableScrollPane.setBorder(null);
    tableScrollPane.setPreferredSize(new Dimension(200, 150));
    table.setFont(AppSetup.getDefaultFont());
    table.setModel(tableModel);
    table.setShowHorizontalLines(false);
    table.setShowVerticalLines(false);
    // Losing focus is the only trigger that saves cell edits.
    table.addFocusListener(new FocusAdapter() {
      public void focusLost(FocusEvent evt) {
        saveOnFocusLost(evt);
      }
    });
    tableScrollPane.setViewportView(table);
    tablePanel.add(tableScrollPane, BorderLayout.CENTER);
    buttonPanel.setLayout(new GridBagLayout());
    // Style 0 is Font.PLAIN.
    addButton.setFont(new Font("Dialog", 0, 14));
    addButton.setText("  +  ");
    addButton.setToolTipText("Add a new cast member");
    addButton.setBorder(new EtchedBorder());
    addButton.addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent evt) {
        addEmptyRow(evt);
      }
    });
    // The labels are stacked in column 0 as rows 0, 1 and 2. Add and remove fill their cells,
    // while the filter label keeps its natural size and sits 10 pixels lower.
    GridBagConstraints gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.fill = GridBagConstraints.BOTH;
    gridBagConstraints.insets = new Insets(0, 5, 5, 5);
    buttonPanel.add(addButton, gridBagConstraints);
    removeButton.setFont(new Font("Dialog", 0, 14));
    removeButton.setText("  -  ");
    removeButton.setToolTipText("Delete the current selected cast member");
    removeButton.setBorder(new EtchedBorder());
    // Setting the same 23x21 value as minimum, preferred and maximum keeps the remove label that
    // size whatever space the layout offers.
    removeButton.setMaximumSize(new Dimension(23, 21));
    removeButton.setMinimumSize(new Dimension(23, 21));
    removeButton.setPreferredSize(new Dimension(23, 21));
    removeButton.addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent evt) {
        deleteSelectedRow(evt);
      }
    });
    GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
    gridBagConstraints1.gridx = 0;
    gridBagConstraints1.gridy = 1;
    gridBagConstraints1.fill = GridBagConstraints.BOTH;
    gridBagConstraints1.insets = new Insets(0, 5, 0, 5);
    buttonPanel.add(removeButton, gridBagConstraints1);
    filterButton.setFont(new Font("Dialog", 0, 12));
    filterButton.setText("  ( ... )  ");
    filterButton.setToolTipText("Create filter for the selected cast member");
    filterButton.setBorder(new EtchedBorder());
    filterButton.addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent evt) {
        createFilter(evt);
      }
    });
    GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
    gridBagConstraints2.gridx = 0;
    gridBagConstraints2.gridy = 2;
    gridBagConstraints2.insets = new Insets(10, 0, 0, 0);
    buttonPanel.add(filterButton, gridBagConstraints2);
    // The button column sits to the left of the table.
    tablePanel.add(buttonPanel, BorderLayout.WEST);
    add(tablePanel, BorderLayout.CENTER);
  }

  //-----------------------------------------------------------------------
  private void saveOnFocusLost(FocusEvent evt) {
    // Same guard as deleteSelectedRow: with no product, while clear() runs, or with
    // AppSetup.checked set, nothing is written.
    if ((product == null) || (AppSetup.checked) || (updating)) {
      return;
    }
    // Only save if the table was actually changed
    ActorRoleTableModel model = (ActorRoleTableModel) table.getModel();
    // Without this check every focus change would rewrite the item even when nothing was edited.
    if (model.isModified()) {
      // The entire table, not just the edited cell, replaces the cast. The modified flag is
      // cleared only after updateDvd, so the next focus loss writes nothing unless the table
      // changes again.
      product
          .setCast(((ActorRoleTableModel) table.getModel()).toHtml());
      DVDDataAgent.getInstance().updateDvd(product);
      model.clearModified();
    }
  }

  //-----------------------------------------------------------------------
  private void deleteSelectedRow(MouseEvent evt) {
    if ((product == null) || (AppSetup.checked) || (updating)) {
      return;
    }
    // getSelectedRow returns -1 when no row is selected.
    int row = table.getSelectedRow();
    if (row < 0) {
      return;
    }
    ActorRoleTableModel tm = (ActorRoleTableModel) table.getModel();
    // Unlike cell edits, a deletion is saved immediately rather than on focus loss.
    tm.removeRow(row);
    product.setCast(((ActorRoleTableModel) table.getModel()).toHtml());
    DVDDataAgent.getInstance().updateDvd(product);
  }

  //-----------------------------------------------------------------------
  private void addEmptyRow(MouseEvent evt) {
    // There is no product guard here, so a row can be added with nothing loaded, but
    // saveOnFocusLost will then never save it.
    ActorRoleTableModel tm = (ActorRoleTableModel) table.getModel();
    tm.addRow();
    // After addRow the new row is last, so four rows give index 3.
    int lastRow = tm.getRowCount() - 1;
    table.scrollRectToVisible(table.getCellRect(lastRow, 0, false));
    table.setEditingRow(lastRow);
    // Opens the cell editor on column 0 of the new row, after it has been scrolled into view.
    table.editCellAt(lastRow, 0);
    table.transferFocus();
  }

  //-----------------------------------------------------------------------
  private void createFilter(MouseEvent evt) {
    FilterDialog dlg = new FilterDialog();
    int row = table.getSelectedRow();
    if (row < 0) {
      return;
    }
    // Column 0 holds the actor name, which is passed as both the filter's name and its value under
    // the type "actor".
    String actor = ((String) tableModel.getValueAt(row, 0));
    dlg.addFilter(actor, "actor", actor);
    // Navigation to the categories view happens only when the application's main frame is a
    // MainFrame.
    if (AppSetup.mainFrame instanceof MainFrame) {
      AppController.getInstance().navigateTo("categories");
    }
  }

  //-----------------------------------------------------------------------
  public void onEvent(int type, Object value) {
    // event type 3 carries the selected item
    if (type == 3) {
      // Other event types are ignored. A null value reaches setProduct and clears the table, and a
      // value that is not a DvdItem throws ClassCastException.
      setProduct((DvdItem) value);
    }
  }
}
