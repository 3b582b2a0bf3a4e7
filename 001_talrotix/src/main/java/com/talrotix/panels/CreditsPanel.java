/*
 * Shows the disc list of the selected DvdItem in an editable table and saves changes back through
 * DVDDataAgent, in the same way as the cast panel. Type-3 EventBus events call setProduct, which
 * loads getDiscList() into the DiscTableModel. Edits are saved when the table loses focus, and
 * only when the model is modified; deletions are saved at once. Both store the whole table via
 * toHtml() into setDiscDetails. Rows are 40 pixels high, column 0 is fixed at 40 pixels and column
 * 1 is drawn with a word-wrapping renderer.
 */
package com.talrotix.panels;

import com.talrotix.EventBus;
import com.talrotix.ValueListener;
import com.talrotix.amazon.DvdItem;
import com.talrotix.data.DVDDataAgent;
import com.talrotix.helpers.AppSetup;
import com.talrotix.models.DiscTableModel;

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
import javax.swing.table.TableColumn;

//-----------------------------------------------------------------------------
public class CreditsPanel extends JPanel implements ValueListener {

  /**
   * Installed as the table's model, so the DiscTableModel casts below return this instance.
   */
  DiscTableModel model = new DiscTableModel();
  /**
   * null means nothing is loaded, which blocks saving and deleting.
   */
  private DvdItem product = null;
  /**
   * True only while clear() runs; while it is set the save and delete handlers return without
   * writing.
   */
  private boolean updating = false;

  private JLabel addButton;
  private JLabel removeButton;
  private JTable table;
  private JPanel tablePanel;
  private JScrollPane scrollPane;
  private JPanel buttonPanel;

  //-----------------------------------------------------------------------
  public CreditsPanel() {
    initComponents();
    EventBus.getInstance().addListener(this);
    // The default renderer covers String columns. Column 1 then gets its own wrapping renderer,
    // which takes precedence for that column.
    table.setDefaultRenderer(String.class, new HighlightCellRenderer());
    table.getColumn(table.getColumnName(1)).setCellRenderer(
        new WrappedTextCellRenderer());
    // Setting the maximum width as well as the width and preferred width, and turning off
    // resizing, keeps column 0 at 40 pixels when the table is resized.
    TableColumn column = table.getColumnModel().getColumn(0);
    column.setMaxWidth(40);
    column.setWidth(40);
    column.setPreferredWidth(40);
    column.setResizable(false);
  }

  //-----------------------------------------------------------------------
  public void setProduct(DvdItem dvdItem) {
    product = dvdItem;
    if (product == null) {
      clear();
      return;
    }
    String[] discs = product.getDiscList();
    model.setRows(discs);
  }

//-----------------------------------------------------------------------
  public void clear() {
    updating = true;
    product = null;
    model.setRows(null);
    updating = false;
  }

  //---------------------------------------------------------------------------------
  private void initComponents() {
    tablePanel = new JPanel();
    scrollPane = new JScrollPane();
    table = new JTable();
    buttonPanel = new JPanel();
    addButton = new JLabel();
    removeButton = new JLabel();
    setLayout(new BorderLayout());
    tablePanel.setLayout(new BorderLayout());
    scrollPane.setBorder(null);
    scrollPane.setPreferredSize(new Dimension(200, 150));
    table.setFont(AppSetup.getDefaultFont());
    table.setModel(model);
    // 40-pixel rows give the wrapped text in column 1 room for more than one line.
    table.setRowHeight(40);
    table.setShowVerticalLines(false);
    // Focus loss is the only trigger that saves cell edits.
    table.addFocusListener(new FocusAdapter() {
      public void focusLost(FocusEvent evt) {
        saveOnFocusLost(evt);
      }
    });
    scrollPane.setViewportView(table);
    tablePanel.add(scrollPane, BorderLayout.CENTER);
    buttonPanel.setLayout(new GridBagLayout());
    addButton.setFont(new Font("Dialog", Font.PLAIN, 14));
    addButton.setText("  +  ");
    addButton.setToolTipText("Add a new cast member");
    addButton.setBorder(new EtchedBorder());
    addButton.addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent evt) {
        addEmptyRow(evt);
      }
    });
    // Add and remove labels are stacked in column 0, rows 0 and 1, and each fills its cell.
    GridBagConstraints gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.fill = GridBagConstraints.BOTH;
    gridBagConstraints.insets = new Insets(0, 5, 5, 5);
    buttonPanel.add(addButton, gridBagConstraints);
    removeButton.setFont(new Font("Dialog", Font.PLAIN, 14));
    removeButton.setText("  -  ");
    removeButton
        .setToolTipText("Delete the current selected cast member");
    removeButton.setBorder(new EtchedBorder());
    // Equal minimum, preferred and maximum sizes pin the remove label at 23x21.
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

    // The button column sits to the left of the table.
    tablePanel.add(buttonPanel, BorderLayout.WEST);

    add(tablePanel, BorderLayout.CENTER);

  }

  //-----------------------------------------------------------------------
  private void deleteSelectedRow(MouseEvent evt) {
    // Nothing is removed while no product is loaded, while clear() runs, or while AppSetup.checked
    // is set.
    if ((product == null) || (AppSetup.checked) || (updating)) {
      return;
    }
    // getSelectedRow returns -1 when no row is selected.
    int row = table.getSelectedRow();
    if (row < 0) {
      return;
    }
    DiscTableModel tm = (DiscTableModel) table.getModel();
    tm.removeRow(row);
    // The deletion is saved immediately, serialising the remaining rows as a whole.
    product.setDiscDetails( tm.toHtml() );
    DVDDataAgent.getInstance().updateDvd(product);
  }

  //-----------------------------------------------------------------------
  private void addEmptyRow(MouseEvent evt) {
    // There is no product guard, so a row added while nothing is loaded is never saved, since
    // saveOnFocusLost returns when product is null.
    DiscTableModel tm = (DiscTableModel)table.getModel();
    tm.addRow();
    // The new row is last, so three rows give index 2. It is scrolled into view and editing starts
    // in its column 0.
    int lastRow = tm.getRowCount() - 1;
    table.scrollRectToVisible(table.getCellRect(lastRow, 0, false));
    table.setEditingRow( lastRow );
    table.editCellAt(lastRow, 0);
    table.transferFocus();
  }

  //-----------------------------------------------------------------------
  private void saveOnFocusLost(FocusEvent evt) {
    if ((product == null) || (AppSetup.checked) || (updating)) {
      return;
    }
    // Only save if the table was actually changed
    DiscTableModel model = (DiscTableModel) table.getModel();
    // The local model shadows the field but refers to the same table model. Checking isModified
    // avoids a write on every focus change, and the flag is cleared only after updateDvd.
    if (model.isModified()) {
      product.setDiscDetails( model.toHtml() );
      DVDDataAgent.getInstance().updateDvd(product);
      model.clearModified();
    }
  }

  //-----------------------------------------------------------------------
  public void onEvent(int type, Object value) {
    // event type 3 carries the selected item
    if (type == 3) {
      // Other event types are ignored. A null value clears the table, and a value that is not a
      // DvdItem throws ClassCastException.
      setProduct((DvdItem) value);
    }
  }

}
