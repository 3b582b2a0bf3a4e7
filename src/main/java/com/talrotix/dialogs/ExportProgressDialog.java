/*
 * Progress window for a long export. Callers set the bar's maximum and value, append lines to the
 * read-only log, and read the public cancelled flag, which the cancel button sets. finish fills
 * the bar, disables cancel and disposes the dialog. Cancelling only hides the window, so finish is
 * still what releases it.
 */
package com.talrotix.dialogs;

import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class ExportProgressDialog extends javax.swing.JDialog
{
  /** 
   * Creates new form worker Dialog. 
   */
  public ExportProgressDialog(java.awt.Frame parent, boolean modal, String title)
  {
    super(parent, modal);
    initComponents();
    setLocationRelativeTo(parent);
    setTitle(title);
    cancelButton.setEnabled(true);
  }

  public void appendLog(String message)
  {
    // Rebuilds the whole log string on every call, so each line costs time in proportion to the
    // log so far; every message gets a trailing newline.
    String text = logArea.getText();
    text += message + "\n";
    logArea.setText(text);
  }

  public void setProgressMaximum(int maximum)
  {
    progressBar.setMaximum(maximum);
  }

  public void setProgressValue(int value)
  {
    progressBar.setValue(value);
  }

  public void finish()
  {
    // Sets the bar to its maximum so it shows as complete even if the last setProgressValue was
    // lower, and only then hides and disposes the dialog.
    progressBar.setValue(progressBar.getMaximum());
    cancelButton.setEnabled(false);
    setVisible(false);
    dispose();
  }

  /**
   * This method is called from within the constructor to
   * initialize the form.
   */
  private void initComponents()//GEN-BEGIN:initComponents
  {
    mainPanel = new JPanel();
    scrollPane = new JScrollPane();
    logArea = new JTextArea();
    progressBar = new JProgressBar();
    buttonPanel = new JPanel();
    cancelButton = new JButton();

    setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
    mainPanel.setLayout(new java.awt.GridBagLayout());

    // The minimum and preferred sizes keep the log area 150 pixels tall when pack sizes the
    // dialog.
    scrollPane.setMinimumSize(new java.awt.Dimension(300, 150));
    scrollPane.setPreferredSize(new java.awt.Dimension(350, 150));
    logArea.setEditable(false);
    scrollPane.setViewportView(logArea);

    java.awt.GridBagConstraints gridBagConstraints4 = new java.awt.GridBagConstraints();
    gridBagConstraints4.gridx = 1;
    gridBagConstraints4.gridy = 3;
    gridBagConstraints4.fill = java.awt.GridBagConstraints.BOTH;
    gridBagConstraints4.weightx = 1.0;
    gridBagConstraints4.insets = new java.awt.Insets(10, 5, 10, 5);
    mainPanel.add(scrollPane, gridBagConstraints4);

    java.awt.GridBagConstraints gridBagConstraints5 = new java.awt.GridBagConstraints();
    gridBagConstraints5.gridx = 1;
    gridBagConstraints5.gridy = 5;
    gridBagConstraints5.fill = java.awt.GridBagConstraints.HORIZONTAL;
    gridBagConstraints5.insets = new java.awt.Insets(0, 10, 0, 10);
    mainPanel.add(progressBar, gridBagConstraints5);

    getContentPane().add(mainPanel, java.awt.BorderLayout.CENTER);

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

  private void onCancel(ActionEvent evt)//GEN-FIRST:event_onCancel
  {//GEN-HEADEREND:event_onCancel
    // Only records the request and hides the window; nothing here stops the work, and whatever
    // code reads cancelled decides what happens next.
    cancelled = true;
    setVisible(false);
  }//GEN-LAST:event_onCancel

  /** flag to indicate the "cancel" button was clicked */
  public boolean cancelled = false;
  
  // Variables declaration//GEN-BEGIN:variables
  private JButton cancelButton;
  private JPanel buttonPanel;
  private JTextArea logArea;
  private JScrollPane scrollPane;
  private JProgressBar progressBar;
  private JPanel mainPanel;
  // End of variables declaration//GEN-END:variables
}
