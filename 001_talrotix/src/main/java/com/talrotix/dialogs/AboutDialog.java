package com.talrotix.dialogs;

import java.awt.Frame;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class AboutDialog extends JDialog {
  private JLabel titleLabel;
  private JLabel copyrightLabel;
  private JScrollPane aboutScroll;
  private JTextArea aboutText;
  private JButton okButton;

  public AboutDialog(Frame parent, boolean modal) {
    super(parent, modal);
    initComponents();
    // Must come after initComponents, because centering uses the size that pack has set; calling
    // it earlier would center a window that has no size yet.
    this.setLocationRelativeTo(parent);
    // Pressing Enter anywhere in the dialog activates OK.
    this.getRootPane().setDefaultButton(okButton);
    // Replaces the short title text set during layout.
    titleLabel.setText("TalroTix 2.3.5 Build 1");
    // Moves the caret to the start so the scroll pane opens at the top of the text.
    aboutText.setCaretPosition(0);
  }

  private void initComponents() { //GEN-BEGIN:initComponents
    java.awt.GridBagConstraints gridBagConstraints;

    okButton = new JButton();
    titleLabel = new JLabel();
    copyrightLabel = new JLabel();
    aboutScroll = new JScrollPane();
    aboutText = new JTextArea();

    getContentPane().setLayout(new GridBagLayout());

    setTitle("About");
    // Closing from the window frame takes the same path as the OK button.
    addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent evt) {
        closeDialog(evt);
      }
    });

    okButton.setText("OK");
    okButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        closeDialog(evt);
      }
    });

    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 4;
    // Insets are top, left, bottom, right; the 170-pixel left inset pushes the button toward the
    // middle of the dialog.
    gridBagConstraints.insets = new java.awt.Insets(25, 170, 20, 49);
    getContentPane().add(okButton, gridBagConstraints);

    titleLabel.setFont(new java.awt.Font("Verdana", 0, 12));
    titleLabel.setText("TalroTix");
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.ipady = 14;
    gridBagConstraints.insets = new java.awt.Insets(30, 120, 0, 0);
    getContentPane().add(titleLabel, gridBagConstraints);

    copyrightLabel.setFont(new java.awt.Font("Dialog", 0, 12));
    copyrightLabel.setText("Copyright 2003 Sample Author");
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.gridwidth = 2;
    gridBagConstraints.ipadx = 16;
    gridBagConstraints.insets = new java.awt.Insets(10, 90, 0, 100);
    getContentPane().add(copyrightLabel, gridBagConstraints);

    aboutText.setEditable(false);
    aboutText.setLineWrap(true);
    aboutText.setText("\nTalroTix is a freeware application for managing a list of DVD titles.  It integrates tightly with Amazon for searching, buying, and selling.  Several open-source and GPL packages are used in it's construction, including Xerces, JRegEx, Dom4J and JasperReports.\n\nThis software is supported by donations made at the home page and by commissions from Amazon when users use the Buy buttons to purchase DVDs.\n\nDISCLAIMER\n\nAlthough every effort has been made to insure the integrity of this software, neither Amazon nor the author are responsible for it's use or misuse.  Additionally, neither party is responsible for the quality or integrity of the data.\n");
    aboutText.setWrapStyleWord(true);
    aboutText.setMargin(new java.awt.Insets(0, 5, 5, 0));
    aboutText.setMinimumSize(new java.awt.Dimension(105, 150));
    aboutText.setPreferredSize(new java.awt.Dimension(105, 150));
    aboutScroll.setViewportView(aboutText);

    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 2;
    gridBagConstraints.gridwidth = 2;
    gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
    // Internal padding adds 300 and 200 pixels to the scroll pane's minimum size, which sets the
    // visible space for the text.
    gridBagConstraints.ipadx = 300;
    gridBagConstraints.ipady = 200;
    gridBagConstraints.insets = new java.awt.Insets(10, 10, 0, 10);
    getContentPane().add(aboutScroll, gridBagConstraints);

    // pack sizes the dialog from these constraints, and the constructor's centering depends on it.
    pack();
  }

  /*end initcomponents*/

  private void closeDialog(ActionEvent evt) {
    // Hiding and then disposing releases the window's native resources; both overloads do the same
    // thing.
    this.setVisible(false);
    dispose();
  }

  private void closeDialog(WindowEvent evt) {
    this.setVisible(false);
    dispose();
  }

}
