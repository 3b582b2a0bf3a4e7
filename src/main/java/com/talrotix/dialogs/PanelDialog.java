/*
 * Shows the shared WishListPanel above a Close button in an AWT dialog. initComponents builds a
 * fixed-size content panel and the button row, then the constructor positions the dialog and adds
 * the panel, and the final pack sizes the whole. The Close button and the window close box both
 * hide and dispose the dialog.
 */
package com.talrotix.dialogs;

import com.talrotix.panels.WishListPanel;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * dialog that displays the wish list panel
 */
public final class PanelDialog extends Dialog {
  private JPanel buttonPanel;
  private JPanel contentPanel;
  private JButton closeButton;

  /**
   * 
   * @param parent parent frame
   * @param modal boolean
   */
  public PanelDialog(final Frame parent, final boolean modal) {
    super(parent, modal);
    initComponents();

    setLocationRelativeTo(parent);
    // Adding a component to a container removes it from any container that held it before, so this
    // shared panel leaves any earlier parent.
    contentPanel.add(WishListPanel.getInstance(), BorderLayout.CENTER);
    pack();
  }

  private void initComponents() {
    buttonPanel = new JPanel();
    closeButton = new JButton();

    //======== this ========
    addWindowListener(new WindowAdapter() {
      @Override
      public void windowClosing(final WindowEvent e) {
        closeDialog();
      }
    });
      contentPanel = new JPanel();
      contentPanel.setLayout(new BorderLayout());
      add(contentPanel, BorderLayout.CENTER);
    // With the preferred size fixed at 500 by 400, pack gives the centre that size whatever panel
    // is added.
    contentPanel.setMinimumSize(new java.awt.Dimension(500, 400));
    contentPanel.setPreferredSize(new java.awt.Dimension(500, 400));

    closeButton.setLabel("Close");
    closeButton.addActionListener(new ActionListener() {
      public void actionPerformed(final ActionEvent e) {
        hideAndDispose();
      }
    });

      buttonPanel.add(closeButton);
    closeButton.getAccessibleContext().setAccessibleName("closebutton");

      add(buttonPanel, BorderLayout.SOUTH);

    pack();
  }

  private void hideAndDispose() {
    setVisible(false);
    dispose();
  }

  private void closeDialog() {
    setVisible(false);
    dispose();

  }

}
