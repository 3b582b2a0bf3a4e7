/*
 * Collects a borrower's name and a number of days in a small form and, on ok, applies them to the
 * records held by the given list items. Ok runs saveLoan, which stays open and shows a message on
 * invalid input. Cancel and closing the window both hide and dispose without touching the store.
 */
package com.talrotix.dialogs;

import com.talrotix.ListItem;
import com.talrotix.amazon.DVDRec;
import com.talrotix.data.DataStore;

import java.awt.GridBagLayout;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

/**
 * Marks every item in the list as loaned to one name, with a reminder after a number of days, then
 * updates each record in the store.
 */
public final class LoanDialog extends JDialog {
  /**
   * Store and item list are only read in saveLoan, and each item's value must be a DVDRec record.
   */
  private DataStore store;
  private List items;

  private javax.swing.JButton cancelButton;
  private JLabel remindLabel;
  private JLabel daysLabel;
  private JLabel loanedToLabel;
  private JTextField daysField;
  private JTextField nameField;
  private JButton okButton;

  /** Creates new form LoanDialog */
  public LoanDialog(java.awt.Frame parent, boolean modal, DataStore store, List items) {
    // initComponents packs the dialog, so it must run before setLocationRelativeTo, which places
    // the dialog using its size.
    super(parent, modal);
    initComponents();
    setLocationRelativeTo(parent);
    this.store = store;
    this.items = items;
  }

  /**
   * Row 0 holds, left to right, the "Loaned out to" label, the name field, "remind me in" with the
   * days field in the same column 2 cell (pushed right by a 90-pixel left inset), and "days". Row
   * 1 holds ok, and cancel spanning columns 1 and 2 with a 110-pixel left inset so it sits to the
   * right of ok.
   */
  private void initComponents() {
    nameField = new JTextField();
    remindLabel = new JLabel();
    daysLabel = new JLabel();
    daysField = new JTextField();
    okButton = new JButton();
    cancelButton = new JButton();
    loanedToLabel = new JLabel();
    getContentPane().setLayout(new GridBagLayout());
    java.awt.GridBagConstraints gridBagConstraints3;

    setTitle("Mark as loaned...");
    // Closing the window discards the input, as cancel does.
    addWindowListener(new java.awt.event.WindowAdapter() {
      public void windowClosing(java.awt.event.WindowEvent evt) {
        closeWindow();
      }
    });

    nameField.setToolTipText("Name/initials of person DVD(s) loaned to");
    nameField.setBorder(null);
    // The field's width comes mostly from the ipadx of 116 below, added to this 4-pixel preferred
    // width.
    nameField.setPreferredSize(new java.awt.Dimension(4, 24));
    gridBagConstraints3 = new java.awt.GridBagConstraints();
    gridBagConstraints3.gridx = 1;
    gridBagConstraints3.gridy = 0;
    gridBagConstraints3.ipadx = 116;
    gridBagConstraints3.insets = new java.awt.Insets(15, 10, 0, 0);
    getContentPane().add(nameField, gridBagConstraints3);

    remindLabel.setFont(new java.awt.Font("Dialog", 0, 12));
    remindLabel.setText("remind me in");
    remindLabel.setPreferredSize(new java.awt.Dimension(73, 24));
    gridBagConstraints3 = new java.awt.GridBagConstraints();
    gridBagConstraints3.gridx = 2;
    gridBagConstraints3.gridy = 0;
    gridBagConstraints3.insets = new java.awt.Insets(15, 10, 0, 37);
    getContentPane().add(remindLabel, gridBagConstraints3);

    daysLabel.setFont(new java.awt.Font("Dialog", 0, 12));
    daysLabel.setText("days");
    daysLabel.setPreferredSize(new java.awt.Dimension(41, 24));
    gridBagConstraints3 = new java.awt.GridBagConstraints();
    gridBagConstraints3.gridx = 3;
    gridBagConstraints3.gridy = 0;
    gridBagConstraints3.insets = new java.awt.Insets(15, 10, 0, 27);
    getContentPane().add(daysLabel, gridBagConstraints3);

    daysField.setBorder(null);
    // Width comes from the ipadx of 30 below.
    daysField.setPreferredSize(new java.awt.Dimension(0, 24));
    gridBagConstraints3 = new java.awt.GridBagConstraints();
    gridBagConstraints3.gridx = 2;
    gridBagConstraints3.gridy = 0;
    gridBagConstraints3.ipadx = 30;
    gridBagConstraints3.insets = new java.awt.Insets(15, 90, 0, 0);
    getContentPane().add(daysField, gridBagConstraints3);

    okButton.setFont(new java.awt.Font("Dialog", 0, 12));
    okButton.setText("ok");
    // saveLoan closes the dialog only once the input is valid.
    okButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        saveLoan();
      }
    });

    gridBagConstraints3 = new java.awt.GridBagConstraints();
    gridBagConstraints3.gridx = 1;
    gridBagConstraints3.gridy = 1;
    gridBagConstraints3.insets = new java.awt.Insets(20, 30, 20, 53);
    getContentPane().add(okButton, gridBagConstraints3);

    cancelButton.setFont(new java.awt.Font("Dialog", 0, 12));
    cancelButton.setText("cancel");
    cancelButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        hideDialog();
      }
    });

    gridBagConstraints3 = new java.awt.GridBagConstraints();
    gridBagConstraints3.gridx = 1;
    gridBagConstraints3.gridy = 1;
    gridBagConstraints3.gridwidth = 2;
    gridBagConstraints3.insets = new java.awt.Insets(20, 110, 20, 70);
    getContentPane().add(cancelButton, gridBagConstraints3);

    loanedToLabel.setFont(new java.awt.Font("Dialog", 0, 12));
    loanedToLabel.setText("Loaned out to");
    loanedToLabel.setPreferredSize(new java.awt.Dimension(75, 24));
    gridBagConstraints3 = new java.awt.GridBagConstraints();
    gridBagConstraints3.gridx = 0;
    gridBagConstraints3.gridy = 0;
    gridBagConstraints3.ipadx = 15;
    gridBagConstraints3.insets = new java.awt.Insets(15, 20, 0, 0);
    getContentPane().add(loanedToLabel, gridBagConstraints3);

    // pack sizes the dialog from the preferred sizes, padding and insets set above.
    pack();
  }

  private void hideDialog() {
    setVisible(false);
    dispose();
  }

  /**
   * The days text must be one or two digits worth 1 to 99, and goes to setLoaned as typed. An
   * empty name is refused. With an empty item list the dialog simply closes.
   */
  private void saveLoan() {
    String days = daysField.getText();
    // The pattern is checked first, so parseInt only ever sees digits. "7" and "42" pass, "0" and
    // "00" fail the lower bound, and "100", " 7" or "-3" fail the pattern.
    if (!days.matches("\\d{1,2}") || Integer.parseInt(days) < 1) {
      JOptionPane.showMessageDialog(this, "Days must be between 1 and 99");
      daysField.requestFocus();
      return;
    }
    String name = nameField.getText();
    // The name is not trimmed, so any non-empty text, spaces included, is accepted.
    if (name.length() == 0) {
      JOptionPane.showMessageDialog(this, "Please specify who you loaned to");
      nameField.requestFocus();
      return;
    }
    // Every record gets the same name and days, and each is marked before it is updated in the
    // store.
    for (int i = 0; i < items.size(); i++) {
      ListItem li = (ListItem) items.get(i);
      DVDRec rec = (DVDRec) li.getValue();
      rec.setLoaned(name, days);
      store.updateRecordQuietly(rec);
    }
    // Closes only after every record has been updated.
    setVisible(false);
    dispose();
  }

  private void closeWindow() {
    setVisible(false);
    dispose();
  }  
}
