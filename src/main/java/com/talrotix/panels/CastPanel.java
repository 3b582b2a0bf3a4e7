/*
 * A Swing panel that shows one DVD record's actors in a table, with icon labels beside it that act
 * as add, delete and filter buttons. showDvd loads the record's actor list into an
 * ActorRoleTableModel. Edits go back to the record as a single joined string through setActors and
 * DataStore.updateRecordQuietly: on focus loss only when the model reports changes, and on delete
 * every time. The dvd field and the updating flag together block these write-backs when no record
 * is shown or while the display is being cleared. EventBus event 3 switches the record shown, and
 * the popup sends the selected actor to an IMDB search in the browser.
 */
package com.talrotix.panels;

import com.talrotix.EventBus;
import com.talrotix.EventListener;
import com.talrotix.amazon.DVDRec;
import com.talrotix.data.DataStore;
import com.talrotix.helpers.BrowserLauncher;
import com.talrotix.helpers.FilterStore;
import com.talrotix.helpers.Setup;
import com.talrotix.models.ActorRoleTableModel;
import com.talrotix.util.Logger;
import com.talrotix.util.PopupMouseListener;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URLEncoder;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
 * This class manages the cast panel, listening to events.
 */
public final class CastPanel extends JPanel implements ActionListener,
                                                       EventListener
{
  /**
   * Used only to report a failure to open the browser.
   */
  private Logger log = Logger.getLogger(CastPanel.class);
  /* table model holding the actor entries */
  ActorRoleTableModel actorsModel = new ActorRoleTableModel();

  /* a link to the current dvd being displayed */
  private DVDRec dvd = null;

  /* holds the state of the actor display */
  private boolean updating = false;

  private JPanel tablePanel;
  private JPanel buttonPanel;
  private JTable actorTable;
  /**
   * Plain labels with icons serve as buttons: the mouse listeners added in buildUi turn clicks
   * into actions.
   */
  private JLabel addButton;
  private JLabel deleteButton;
  private JLabel filterButton;

  /**
   * With editable false the panel joins the event bus, gets the IMDB popup and hides add and
   * delete. With true only the filter button is hidden and no bus events arrive, so showDvd must
   * be called directly.
   */
  public CastPanel(boolean editable)
  {
    // Must run first, because the code below uses actorTable and the buttons that buildUi creates.
    buildUi();

    if (!editable)
    {
      EventBus.getInstance().addListener(this);

      JPopupMenu popMenu = new JPopupMenu();

      JMenuItem mouseMenuItem = new JMenuItem("Find at IMDB");
      mouseMenuItem.addActionListener(this);
      popMenu.add(mouseMenuItem);
      actorTable.addMouseListener(new PopupMouseListener(popMenu));

      addButton.setVisible(false);
      deleteButton.setVisible(false);
    }
    else
    {
      filterButton.setVisible(false);
    }

    // add the table model as a listener to itself
    actorsModel.addTableModelListener(actorsModel);
    // Every String-typed cell uses ColoredCellRenderer. The String Class object is cached in the
    // static stringClass that the whole class shares.
    actorTable.setDefaultRenderer(stringClass == null ? (stringClass = classForName(
        "java.lang.String")) : stringClass, new ColoredCellRenderer());
  }

  /**
   * Display the given DVD record in the panel, replacing any existing data.
   @param dvd DVDRec
   */
  public final void showDvd(DVDRec dvd)
  {
    // The record is stored before the null check, so a null argument ends with dvd null and an
    // empty table.
    this.dvd = dvd;

    if (dvd == null)
    {
      clearActors();
    }
    else
    {
      String[] sActors = dvd.getActorsList();
      actorsModel.setEntries(sActors);
    }
  }

  public final void saveActors(DVDRec dvd)
  {
    // This is actorsModel, set in buildUi. Unlike commitEdit, this writes only to the record it is
    // given and does not call DataStore.
    ActorRoleTableModel model = (ActorRoleTableModel) actorTable.getModel();
    String sActors = model.joinEntries();
    dvd.setActors(sActors);
  }

  /**
   * While updating is true, commitEdit and deleteActor return without touching the record, so
   * emptying the table cannot write an empty actor list back.
   */
  private void clearActors()
  {
    // suspend updating until cleanup completed
    updating = true;
    dvd = null;
    actorsModel.setEntries(null);
    // all done
    updating = false;
  }

  private void buildUi()
  {
    tablePanel = new JPanel();
    JScrollPane tableScrollPane = new JScrollPane();
    actorTable = new JTable();
    buttonPanel = new JPanel();
    addButton = new JLabel();
    deleteButton = new JLabel();
    filterButton = new JLabel();
    this.setLayout(new BorderLayout());
    tablePanel.setLayout(new BorderLayout());
    tableScrollPane.setBorder(null);
    // The table asks for 200x150 pixels; the button column sits to its west.
    tableScrollPane.setPreferredSize(new Dimension(200, 150));
    actorTable.setFont(Setup.getDefaultFont());
    actorTable.setModel(actorsModel);
    actorTable.setShowHorizontalLines(false);
    actorTable.setShowVerticalLines(false);
    // Losing focus is where typed edits are saved, through commitEdit.
    actorTable.addFocusListener(new java.awt.event.FocusAdapter()
    {
      public void focusLost(FocusEvent e)
      {
        handleFocusLost(e);
      }
    });
    tableScrollPane.setViewportView(actorTable);
    tablePanel.add(tableScrollPane, BorderLayout.CENTER);
    buttonPanel.setLayout(new GridBagLayout());
    addButton.setFont(new java.awt.Font("Dialog", 0, 14));
    addButton.setIcon(new ImageIcon(getClass().getResource(
        "/images/add(76).gif")));
    addButton.setToolTipText("Add a new cast member");
    addButton.addMouseListener(new MouseAdapter()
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
    // The delete label is fixed at 23x21 pixels in all three size hints.
    deleteButton.setMaximumSize(new Dimension(23, 21));
    deleteButton.setMinimumSize(new Dimension(23, 21));
    deleteButton.setPreferredSize(new Dimension(23, 21));
    deleteButton.addMouseListener(new MouseAdapter()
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
    filterButton.setFont(new java.awt.Font("Dialog", 0, 12));
    filterButton.setIcon(new ImageIcon(getClass().getResource(
        "/images/tool(8).gif")));
    filterButton.setToolTipText(
        "Create filter for the selected cast member");
    filterButton.addMouseListener(new MouseAdapter()
    {
      public void mouseClicked(MouseEvent e)
      {
        handleFilterClick(e);
      }
    });
    GridBagConstraints gridBagConstraints3;
    gridBagConstraints3 = new GridBagConstraints();
    gridBagConstraints3.gridx = 0;
    gridBagConstraints3.gridy = 2;
    // The filter button has no fill and a 10-pixel top gap, which sets it apart from the add and
    // delete buttons.
    gridBagConstraints3.insets = new Insets(10, 0, 0, 0);
    buttonPanel.add(filterButton, gridBagConstraints3);
    tablePanel.add(buttonPanel, BorderLayout.WEST);
    this.add(tablePanel, BorderLayout.CENTER);
  }

  private void commitEdit()
  {
    // do not do updates if we are in the process of cleanup
    if (dvd != null && !updating)
    {
      ActorRoleTableModel model = (ActorRoleTableModel) actorTable.getModel();

      // only do updates if the table model says the contents were dirtied
      if (model.isModified())
      {
        // Clearing the modified flag after saving means later focus losses save nothing until the
        // next edit.
        dvd.setActors(model.joinEntries());
        // The record is handed to DataStore.updateRecordQuietly after its actors are replaced.
        DataStore.getInstance().updateRecordQuietly(dvd);
        model.clearModified();
      }
    }
  }

  void handleFocusLost(FocusEvent e)
  {
    // used to update data if the user uses the scrollbar to navigate away
    commitEdit();
  }

  void handleDeleteClick(MouseEvent e)
  {
    deleteActor();
  }

  void handleAddClick(MouseEvent e)
  {
    addActor();
  }

  void handleFilterClick(MouseEvent e)
  {
    createFilter();
  }

  private void deleteActor()
  {
    // Ignored when no record is shown or while clearing; the check below also ignores it when no
    // row is selected.
    if (dvd == null || updating)
      return;

    int selectedRow = actorTable.getSelectedRow();

    if (selectedRow < 0)
      return;

    ActorRoleTableModel model = (ActorRoleTableModel) actorTable.getModel();
    // The delete is saved at once, whether or not the model reports changes.
    model.removeEntry(selectedRow);
    dvd.setActors(model.joinEntries());
    DataStore.getInstance().updateRecordQuietly(dvd);
  }

  /**
   * Has no dvd check: a row can be added with no record shown. The new row reaches the store only
   * through commitEdit, which depends on the model's isModified.
   */
  private void addActor()
  {
    ActorRoleTableModel model = (ActorRoleTableModel) actorTable.getModel();
    model.addEntry();

    // locate the new item in the panel.
    int nNewRow = model.getRowCount() - 1;
    Rectangle rect = actorTable.getCellRect(nNewRow, 0, false);
    actorTable.scrollRectToVisible(rect);

    // now start editing the new row so the user can type right away
    actorTable.setEditingRow(nNewRow);
    actorTable.editCellAt(nNewRow, 0);
    actorTable.transferFocus();
  }

  private void createFilter()
  {
    String sValue;
    int selectedRow = actorTable.getSelectedRow();

    if (selectedRow < 0)
      return;

    // The actor text in column 0 is both the filter's name and its value, under the field "Actor".
    sValue = (String) actorsModel.getValueAt(selectedRow, 0);
    // Notify the filter class that we have a new filter to create
    FilterStore.addFilter(sValue, "Actor", sValue);
  }

  /**
   * Only event 3 is handled, and its data must be a DVDRec or null; any other event is ignored.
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

  // popup menu event
  public final void actionPerformed(ActionEvent e)
  {
    final String command = e.getActionCommand();

    // The menu item's label is also its action command, so this string must match the label set in
    // the constructor.
    if (command.equals("Find at IMDB"))
    {
      final String https = "http://www.imdb.com/find?q=";
      int nIndex;
      String sQuery;

      if (dvd == null)
        return;

      nIndex = actorTable.getSelectedRow();
      if (nIndex == -1)
        return;

      String sSelection = (String) actorsModel.getValueAt(nIndex, 0);

      // A null or empty actor cell opens no browser.
      if (sSelection != null && sSelection.length() > 0)
      {
        sQuery = "";

        try
        {
          // "Tom Hanks" is encoded as "Tom+Hanks", and the search prefix is added before it and
          // ";nm=on;mx=20" after it.
          sQuery = URLEncoder.encode(sSelection, "UTF-8");
          sQuery = https +
              sQuery + ";nm=on;mx=20";
          BrowserLauncher.openUrl(sQuery);
        }
        catch (Exception err)
        {
          // The logged value is empty if encoding failed, or the full search address if the
          // browser launch failed.
          log.error("launching browser to IMDB for url " + sQuery, err);
        }
      }
    }
  }

  /**
   * Turns the checked ClassNotFoundException into an unchecked error, so the call can be used
   * inline in the constructor.
   */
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
