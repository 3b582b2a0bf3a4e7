/*
 * Lets the user flag the DVDs in the shared collection table that match some text. The text is
 * split into space-separated terms, and a '+' inside a term stands for a space. onFind tests every
 * row of the table model with matchesFilters, which needs each checked field to contain at least
 * one term, checked through containsTerm. Matching rows are flagged through their ColoredItem
 * wrapper and foundAny is set. If any row matched, the model is re-sorted and the list panel
 * scrolls to its first row. The table model comes from the DvdListPanel singleton when the dialog
 * is built, so that panel must already exist.
 */
package com.talrotix.dialogs;

import com.talrotix.ColoredItem;
import com.talrotix.amazon.DvdItem;
import com.talrotix.models.DvdCollectionTableModel;
import com.talrotix.panels.DvdListPanel;

import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class FindDialog extends javax.swing.JDialog
{


  /**
   * Creates new form FindDialog
   */
  public FindDialog(java.awt.Frame parent, boolean modal)
  {
    // initComponents must run before the default button is set, because findButton is only created
    // there; once it is the default, pressing Enter in the text field runs onFind.
    super(parent, modal);
    initComponents();
    // Centering happens after initComponents has called pack, so the dialog's final size is known
    // when it is placed.
    setLocationRelativeTo(parent);
    getRootPane().setDefaultButton(findButton);
  }

  /**
   * This method is called from within the constructor to
   * initialize the form.
   */
  private void initComponents()//GEN-BEGIN:initComponents
  {
    criteriaPanel = new JPanel();
    textLabel = new JLabel();
    searchField = new JTextField();
    searchLabel = new JLabel();
    fieldsPanel = new JPanel();
    titleBox = new JCheckBox();
    extrasBox = new JCheckBox();
    plotBox = new JCheckBox();
    castBox = new JCheckBox();
    hiddenBox = new JCheckBox();
    awardsBox = new JCheckBox();
    ignoreCaseBox = new JCheckBox();
    buttonPanel = new JPanel();
    findButton = new JButton();
    cancelButton = new JButton();

    // Closing from the window frame disposes the dialog, just as the find and cancel buttons do.
    setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
    setTitle("Find");
    criteriaPanel.setLayout(new java.awt.GridBagLayout());

    textLabel.setText("Text to Find");
    java.awt.GridBagConstraints gridBagConstraints1 = new java.awt.GridBagConstraints();
    // Grid rows 1, 3 and 5 stack the text field, the ignore-case box and the field checkboxes from
    // top to bottom; the empty rows between them take no space in GridBagLayout.
    gridBagConstraints1.gridx = 0;
    gridBagConstraints1.gridy = 1;
    gridBagConstraints1.anchor = java.awt.GridBagConstraints.EAST;
    gridBagConstraints1.insets = new java.awt.Insets(5, 0, 0, 0);
    criteriaPanel.add(textLabel, gridBagConstraints1);

    java.awt.GridBagConstraints gridBagConstraints2 = new java.awt.GridBagConstraints();
    gridBagConstraints2.gridx = 1;
    gridBagConstraints2.gridy = 1;
    gridBagConstraints2.gridwidth = 2;
    gridBagConstraints2.ipadx = 200;
    gridBagConstraints2.anchor = java.awt.GridBagConstraints.WEST;
    gridBagConstraints2.insets = new java.awt.Insets(5, 10, 0, 0);
    criteriaPanel.add(searchField, gridBagConstraints2);

    searchLabel.setText("Search:");
    java.awt.GridBagConstraints gridBagConstraints3 = new java.awt.GridBagConstraints();
    gridBagConstraints3.gridx = 0;
    gridBagConstraints3.gridy = 5;
    gridBagConstraints3.anchor = java.awt.GridBagConstraints.NORTHEAST;
    gridBagConstraints3.insets = new java.awt.Insets(15, 0, 0, 0);
    criteriaPanel.add(searchLabel, gridBagConstraints3);

    // Two rows of three cells hold the six field checkboxes in the order they are added below.
    fieldsPanel.setLayout(new java.awt.GridLayout(2, 3));

    fieldsPanel.setBorder(new javax.swing.border.EtchedBorder());
    // Title is the only field checked by default, so a plain search matches on titles alone.
    titleBox.setSelected(true);
    titleBox.setText("Title");
    fieldsPanel.add(titleBox);

    extrasBox.setText("Extras");
    fieldsPanel.add(extrasBox);

    plotBox.setText("Plot");
    fieldsPanel.add(plotBox);

    castBox.setText("Cast");
    fieldsPanel.add(castBox);

    hiddenBox.setText("Hidden");
    fieldsPanel.add(hiddenBox);

    awardsBox.setText("Awards");
    fieldsPanel.add(awardsBox);

    java.awt.GridBagConstraints gridBagConstraints4 = new java.awt.GridBagConstraints();
    gridBagConstraints4.gridx = 1;
    gridBagConstraints4.gridy = 5;
    gridBagConstraints4.gridwidth = 2;
    gridBagConstraints4.fill = java.awt.GridBagConstraints.HORIZONTAL;
    gridBagConstraints4.anchor = java.awt.GridBagConstraints.WEST;
    gridBagConstraints4.insets = new java.awt.Insets(0, 10, 10, 0);
    criteriaPanel.add(fieldsPanel, gridBagConstraints4);

    // Checked by default; onFind reads it to lowercase the terms and containsTerm reads it to
    // lowercase the field text.
    ignoreCaseBox.setSelected(true);
    ignoreCaseBox.setText("Ignore case");
    java.awt.GridBagConstraints gridBagConstraints5 = new java.awt.GridBagConstraints();
    gridBagConstraints5.gridx = 1;
    gridBagConstraints5.gridy = 3;
    gridBagConstraints5.gridwidth = 2;
    gridBagConstraints5.anchor = java.awt.GridBagConstraints.WEST;
    gridBagConstraints5.insets = new java.awt.Insets(5, 10, 10, 0);
    criteriaPanel.add(ignoreCaseBox, gridBagConstraints5);

    getContentPane().add(criteriaPanel, java.awt.BorderLayout.CENTER);

    findButton.setText("find");
    findButton.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(java.awt.event.ActionEvent evt)
      {
        onFind(evt);
      }
    });

    buttonPanel.add(findButton);

    cancelButton.setText("cancel");
    cancelButton.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(java.awt.event.ActionEvent evt)
      {
        onCancel(evt);
      }
    });

    buttonPanel.add(cancelButton);

    getContentPane().add(buttonPanel, java.awt.BorderLayout.SOUTH);

    pack();
  }//GEN-END:initComponents

  private void onFind(ActionEvent evt)//GEN-FIRST:event_onFind
  {//GEN-HEADEREND:event_onFind
    // An empty search returns before the hide and dispose at the end, so the dialog stays open and
    // no row is flagged.
    if (searchField.getText().length() == 0)
    {
      return;
    }
    // dvdList is read before refreshItems runs, and the loop below walks this reference.
    List dvdList = searchModel.getItems();
    searchModel.refreshItems();

    String request = searchField.getText();
    if (ignoreCaseBox.isSelected())
    {
      request = request.toLowerCase();
    }
    // Example: 'Star+Wars alien' with ignore case checked gives the terms 'star wars' and 'alien'.
    // Because the split is on a single space, two spaces next to each other produce an empty term,
    // and indexOf finds an empty term in any text.
    String[] filters = request.split(" ");
    for (int pos = 0; pos < filters.length; pos++)
    {
      if (filters[pos].indexOf('+') >= 0)
      {
        filters[pos] = filters[pos].replace('+', ' ');
      }
    }

    for (int pos = 0; pos < dvdList.size(); pos++)
    {
      // Each row must be a ColoredItem wrapping a DvdItem, or these casts throw
      // ClassCastException. Rows that don't match are left as they are; nothing is unflagged here.
      ColoredItem row = (ColoredItem) dvdList.get(pos);
      DvdItem item = (DvdItem) row.getValue();
      if (matchesFilters(item, filters))
      {
        row.setFlagged();
        foundAny = true;
      }
    }

    if (foundAny)
    {
      // Runs sortBy(1, true) and scrolls to row 0 only when at least one row was flagged.
      searchModel.sortBy(1, true);
      DvdListPanel.getInstance().scrollToRow(0);
    }
    // Hides and disposes after every non-empty search, matched or not; foundAny can still be read
    // on the object afterwards.
    setVisible(false);
    dispose();
  }//GEN-LAST:event_onFind

  /**
   * The checked fields are joined by AND, and the terms within one field by OR. With the terms
   * 'alien' and 'star wars' and both Title and Plot checked, the title must contain one of the
   * terms and the plot must contain one too. If no field is checked, the method returns true, so
   * every row gets flagged.
   */
  private boolean matchesFilters(DvdItem item, String[] filters)
  {
    boolean ignoreCase = ignoreCaseBox.isSelected();

    if (titleBox.isSelected())
    {
      if (containsTerm(filters, item.getTitle(), ignoreCase) == false)
      {
        return(false);
      }
    }
    if (extrasBox.isSelected())
    {
      if (containsTerm(filters, item.getExtras(), ignoreCase) == false)
      {
        return(false);
      }
    }
    if (plotBox.isSelected())
    {
      if (containsTerm(filters, item.getPlot(), ignoreCase) == false)
      {
        return(false);
      }
    }
    if (hiddenBox.isSelected())
    {
      // The Hidden checkbox searches the text from getEggInfo.
      if (containsTerm(filters, item.getEggInfo(), ignoreCase) == false)
      {
        return(false);
      }
    }
    if (awardsBox.isSelected())
    {
      if (containsTerm(filters, item.getAwards(), ignoreCase) == false)
      {
        return(false);
      }
    }
    if (castBox.isSelected())
    {
      if (containsTerm(filters, item.getCast(), ignoreCase) == false)
      {
        return(false);
      }
    }
    return(true);
  }

  /**
   * Does the specified "text" include any of the "filters".
   * @param filters the values to look for
   * @param text the attribute where they (might be) found
   * @param ignoreCase for the scan
   * @return true if it does, false if it does not
   */
  private static boolean containsTerm(String[] filters, String text, boolean ignoreCase)
  {
    // Only the field text is lowercased here, because onFind already lowercased the terms under
    // the same checkbox, so both sides are compared in one case.
    if (ignoreCase)
    {
      text = text.toLowerCase();
    }
    for (int pos = 0; pos < filters.length; pos++)
    {
      // Returns on the first term found anywhere in the text as a substring; for example, 'war'
      // matches 'Star Wars' once that is lowercased.
      if (text.indexOf(filters[pos]) >= 0)
      {
        return(true);
      }
    }
    return(false);
  }

  private void onCancel(ActionEvent evt)//GEN-FIRST:event_onCancel
  {//GEN-HEADEREND:event_onCancel
    setVisible(false);
    dispose();
  }//GEN-LAST:event_onCancel

  /**
   * Set to "true" if at least one item was found.
   */
  public boolean foundAny = false;

  /**
   * Field initializers run after super() and before the constructor body, so this model is set
   * before initComponents and before any button can fire.
   */
  private DvdCollectionTableModel searchModel = DvdListPanel.getInstance().getTableModel();
    
  // Variables declaration//GEN-BEGIN:variables
  private JButton findButton;
  private JTextField searchField;
  private JLabel textLabel;
  private JLabel searchLabel;
  private JPanel buttonPanel;
  private JCheckBox awardsBox;
  private JCheckBox ignoreCaseBox;
  private JPanel criteriaPanel;
  private JCheckBox extrasBox;
  private JCheckBox plotBox;
  private JCheckBox castBox;
  private JCheckBox titleBox;
  private JCheckBox hiddenBox;
  private JButton cancelButton;
  private JPanel fieldsPanel;
  // End of variables declaration//GEN-END:variables

}
