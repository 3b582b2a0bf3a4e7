package com.talrotix.dialogs;

import java.io.File;

import javax.swing.JFileChooser;

/**
 * Current user installation dialog.  The main purpose of this dialog is to
 * allow the user to pick a place for the application's files, including the
 * images.
 */
public class InstallDialog extends javax.swing.JDialog
{
	/** Stays null if the user cancelled */
	public String selectedFolder =null;

	/**
	 * Public constructor
	 *
	 * @param    parent           The parent frame of this dialog
	 * @param    modal            Dialog mode flag
	 * @param	default_path	The default directory that we should use
	 */
	public InstallDialog(java.awt.Frame parent, boolean modal, String default_path)
	{
		super(parent, modal);
		initComponents();
		// Enter in the folder field runs confirmFolder.
		getRootPane().setDefaultButton (okButton);
		// Prefills the field so the user can accept the given path unchanged.
		this.folderField.setText (default_path);
	}

	/**
	 * Generates the widgets
	 */
	private void initComponents()
	{//GEN-BEGIN:initComponents
        mainPanel = new javax.swing.JPanel();
        folderLabel = new javax.swing.JLabel();
        folderField = new javax.swing.JTextField();
        browseButton = new javax.swing.JButton();
        promptLabel = new javax.swing.JLabel();
        okButton = new javax.swing.JButton();
        cancelButton = new javax.swing.JButton();

        setTitle("Installation");
        addWindowListener(new java.awt.event.WindowAdapter()
            {
                public void windowClosing(java.awt.event.WindowEvent evt)
                {
                    closeWindow(evt);
                }
            }
                         );

        mainPanel.setLayout(new java.awt.GridBagLayout());

        folderLabel.setText("Folder");
        java.awt.GridBagConstraints gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 2;
        gridBagConstraints1.insets = new java.awt.Insets(0, 10, 0, 0);
        mainPanel.add(folderLabel, gridBagConstraints1);

        java.awt.GridBagConstraints gridBagConstraints3 = new java.awt.GridBagConstraints();
        gridBagConstraints3.gridx = 1;
        gridBagConstraints3.gridy = 2;
        gridBagConstraints3.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints3.ipadx = 250;
        gridBagConstraints3.insets = new java.awt.Insets(0, 10, 0, 0);
        gridBagConstraints3.weightx = 1.0;
        mainPanel.add(folderField, gridBagConstraints3);

        browseButton.setText("Browse");
        browseButton.addActionListener(new java.awt.event.ActionListener()
            {
                public void actionPerformed(java.awt.event.ActionEvent evt)
                {
                    chooseFolder(evt);
                }
            }
                                      );

        java.awt.GridBagConstraints gridBagConstraints5 = new java.awt.GridBagConstraints();
        gridBagConstraints5.gridx = 3;
        gridBagConstraints5.gridy = 2;
        gridBagConstraints5.insets = new java.awt.Insets(0, 10, 0, 10);
        mainPanel.add(browseButton, gridBagConstraints5);

        promptLabel.setFont(new java.awt.Font("Dialog", 0, 12));
        promptLabel.setText("Select a folder for your data:");
        java.awt.GridBagConstraints gridBagConstraints51 = new java.awt.GridBagConstraints();
        gridBagConstraints51.gridx = 0;
        gridBagConstraints51.gridy = 0;
        gridBagConstraints51.gridwidth = 2;
        gridBagConstraints51.insets = new java.awt.Insets(0, 10, 20, 0);
        gridBagConstraints51.anchor = java.awt.GridBagConstraints.WEST;
        mainPanel.add(promptLabel, gridBagConstraints51);

        okButton.setText("ok");
        okButton.addActionListener(new java.awt.event.ActionListener()
            {
                public void actionPerformed(java.awt.event.ActionEvent evt)
                {
                    confirmFolder(evt);
                }
            }
                                  );

        java.awt.GridBagConstraints gridBagConstraints7 = new java.awt.GridBagConstraints();
        gridBagConstraints7.gridx = 0;
        gridBagConstraints7.gridy = 5;
        gridBagConstraints7.gridwidth = 4;
        gridBagConstraints7.insets = new java.awt.Insets(30, 0, 15, 130);
        mainPanel.add(okButton, gridBagConstraints7);

        cancelButton.setText("cancel");
        cancelButton.addActionListener(new java.awt.event.ActionListener()
            {
                public void actionPerformed(java.awt.event.ActionEvent evt)
                {
                    exitApplication(evt);
                }
            }
                                      );

        java.awt.GridBagConstraints gridBagConstraints9 = new java.awt.GridBagConstraints();
        gridBagConstraints9.gridx = 1;
        gridBagConstraints9.gridy = 5;
        gridBagConstraints9.insets = new java.awt.Insets(30, 130, 15, 0);
        mainPanel.add(cancelButton, gridBagConstraints9);

        getContentPane().add(mainPanel, java.awt.BorderLayout.CENTER);

        pack();
    }//GEN-END:initComponents

	/**
	 * Event handler for the ok button.  Creates the folder if needed and accepts it
	 * when it is a writable directory
	 *
	 * @param    evt              ActionEvent from the ok button
	 */
	private void confirmFolder (java.awt.event.ActionEvent evt)
	{
		try
		{
			File attempt = new File(folderField.getText());
			if (!attempt.exists())
			{
				// The return value of mkdirs is not checked. The isDirectory and canWrite test
				// below decides whether the folder is usable.
				attempt.mkdirs();
			}
			// If the path is not a writable directory, the dialog stays open with no message and
			// selectedFolder stays null.
			if (attempt.isDirectory()  &&  attempt.canWrite())
			{
				// Stores the text as typed, which may be a relative path; Browse fills in an
				// absolute one.
				selectedFolder = folderField.getText();
				setVisible(false);
				dispose();
			}
		}
		catch (Exception ex_ignore)
		{
			// The folder is not usable; the dialog stays open
		}
	}

	/**
	 * Shuts down the application
	 *
	 * @param    evt              ActionEvent from the cancel button
	 */
	private void exitApplication (java.awt.event.ActionEvent evt)
	{
		// Cancel ends the whole JVM with status 0, so callers never see a cancel as a null
		// selectedFolder. Only closing the window does that.
		setVisible(false);
		dispose();
		System.exit(0);
	}

	/**
	 * Event handler for the request to find a folder via the file selection dialog
	 *
	 * @param    evt              ActionEvent from the browse button
	 */
	private void chooseFolder (java.awt.event.ActionEvent evt)
	{
		JFileChooser chooser = new JFileChooser ();
		// Limits the chooser to directories, matching the isDirectory check in confirmFolder.
		chooser.setFileSelectionMode (JFileChooser.DIRECTORIES_ONLY);
		// A cancelled chooser leaves the field unchanged.
		if (chooser.showOpenDialog (this.folderField) == JFileChooser.APPROVE_OPTION)
		{
			File choice = chooser.getSelectedFile ();
			this.folderField.setText(choice.getAbsolutePath());
		}
	}

	/**
	 * Closes the dialog when its window is closed.
	 *
	 * @param    evt              Triggering event
	 */
	private void closeWindow (java.awt.event.WindowEvent evt)
	{//GEN-FIRST:event_closeWindow
		// Unlike cancel, closing the window only disposes the dialog. selectedFolder stays null,
		// and the caller must handle that.
		setVisible (false);
		dispose ();
	}//GEN-LAST:event_closeWindow


	// Variables declaration - do not modify//GEN-BEGIN:variables
	private javax.swing.JButton browseButton;
	private javax.swing.JButton cancelButton;
	private javax.swing.JTextField folderField;
	private javax.swing.JLabel folderLabel;
	private javax.swing.JLabel promptLabel;
	private javax.swing.JPanel mainPanel;
	private javax.swing.JButton okButton;
	// End of variables declaration//GEN-END:variables

}
