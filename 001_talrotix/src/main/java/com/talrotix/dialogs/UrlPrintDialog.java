/*
 * Shows an image loaded from a URL in a dialog with Print and Close buttons. The constructor
 * builds the widgets, places the dialog at the owner's screen position, has the ImageLabel load
 * the URL, and packs again so the window fits the loaded label. Print hands the same ImageLabel to
 * a PrinterJob as its Printable. Both close paths only hide and dispose the dialog.
 */
package com.talrotix.dialogs;

import com.talrotix.panels.ImageLabel;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.net.URL;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Used to print graphics from a URL.
 */
public class UrlPrintDialog extends javax.swing.JDialog {

  private JButton closeButton;
  private JLabel viewerPanel;
  private JPanel buttonPanel;
  private JButton printButton;

  /**
   * Constructs an instance of the dialog to display and print the image at a URL.
   * 
   * @param owner the parent frame
   * @param modal true to be modal
   * @param imgUrl the image to display
   */
  public UrlPrintDialog(java.awt.Frame owner, boolean modal, URL imgUrl) {
    super(owner, modal);
    initComponents();
    getRootPane().setDefaultButton(closeButton);
    // The owner must be showing on screen, because getLocationOnScreen throws
    // IllegalComponentStateException otherwise. The dialog's top-left corner is placed at the
    // owner's top-left corner.
    this.setLocation(owner.getLocationOnScreen());
    ((ImageLabel) this.viewerPanel).loadImage(imgUrl);
    // Packs again after loadImage so the dialog's size reflects the label after loading, not the
    // empty label measured by the pack in initComponents.
    this.pack();
  }

  /**
   * Initialize the form.
   */
  private void initComponents() {
    // Declared as JLabel but created as an ImageLabel; the constructor and printPage both cast it
    // back, so it must stay an ImageLabel.
    viewerPanel = new ImageLabel();
    buttonPanel = new JPanel();
    closeButton = new JButton();
    printButton = new JButton();

    addWindowListener(new java.awt.event.WindowAdapter() {
      public void windowClosing(WindowEvent evt) {
        closeFromWindow(evt);
      }
    });

    getContentPane().add(viewerPanel, BorderLayout.CENTER);

    // The 30-pixel horizontal gap separates Close (center) from Print (east).
    buttonPanel.setLayout(new java.awt.BorderLayout(30, 0));

    closeButton.setText("Close");
    closeButton.setDefaultCapable(false);
    closeButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        closeFromButton(evt);
      }
    });

    buttonPanel.add(closeButton, java.awt.BorderLayout.CENTER);

    printButton.setText("Print");
    printButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        printPage(evt);
      }
    });

    buttonPanel.add(printButton, java.awt.BorderLayout.EAST);

    getContentPane().add(buttonPanel, java.awt.BorderLayout.SOUTH);

    this.pack();

  }

  private void printPage(ActionEvent evt) {
    PrinterJob job = PrinterJob.getPrinterJob();
    job.setPrintable(((ImageLabel) viewerPanel));
    // printDialog returns false when the user cancels, and then nothing is printed. A
    // PrinterException during printing is only written to standard output.
    if (job.printDialog()) {
      try {
        job.print();
      } catch (PrinterException ex) {
        System.out.println("Error printing: " + ex);
      }
    }

  }

  // Closes the dialog
  private void closeFromButton(java.awt.event.ActionEvent evt) {
    this.setVisible(false);
    // The Close button and the window frame both end in the same hide-and-dispose pair.
    this.dispose();

  }

  // Closes the dialog
  private void closeFromWindow(java.awt.event.WindowEvent evt) {
    this.setVisible(false);
    this.dispose();
  }
}
