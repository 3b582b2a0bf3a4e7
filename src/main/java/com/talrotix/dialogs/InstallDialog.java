/*
 * Asks the user for a data folder and exposes the choice through the public folder field. The
 * caller supplies a default path, which appears in the text field. Browse replaces it with a
 * directory chosen in a file chooser. OK tries to create the folder and accepts it only if it then
 * exists as a writable directory, storing the text and disposing the dialog. Cancel exits the
 * whole JVM, while closing the window disposes the dialog without setting folder, so after a modal
 * show folder is null unless OK succeeded.
 */
package com.talrotix.dialogs;

import java.io.File;

import javax.swing.JFileChooser;

public final class InstallDialog extends javax.swing.JDialog {

    /**
     * Stays null until acceptFolder succeeds. It then holds the raw text from the field, not a
     * normalized or absolute path.
     */
    public String folder = null;

    public InstallDialog( java.awt.Frame parent, boolean modal, String defaultFolder ) {
        super(parent, modal);
        initComponents();

        // Pressing Enter triggers OK, so a typed path goes through the same checks as a click.
        getRootPane().setDefaultButton( okButton );

        folderField.setText( defaultFolder );
    }

    private void initComponents() {//GEN-BEGIN:initComponents
        mainPanel = new javax.swing.JPanel();
        folderLabel = new javax.swing.JLabel();
        folderField = new javax.swing.JTextField();
        browseButton = new javax.swing.JButton();
        instructionLabel = new javax.swing.JLabel();
        okButton = new javax.swing.JButton();
        cancelButton = new javax.swing.JButton();

        setTitle("Installation");
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                handleWindowClosing(InstallDialog.this, evt);
            }
        });

        mainPanel.setLayout(new java.awt.GridBagLayout());

        folderLabel.setText("Folder");
        // Rows used: instruction on 0, label, field and Browse on 2, and the buttons on 5. Empty
        // rows take no space.
        java.awt.GridBagConstraints gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 2;
        gridBagConstraints1.insets = new java.awt.Insets(0, 10, 0, 0);
        mainPanel.add(folderLabel, gridBagConstraints1);

        java.awt.GridBagConstraints gridBagConstraints2 = new java.awt.GridBagConstraints();
        gridBagConstraints2.gridx = 1;
        gridBagConstraints2.gridy = 2;
        gridBagConstraints2.fill = java.awt.GridBagConstraints.HORIZONTAL;
        // ipadx widens the field by 250 pixels beyond its text, and weightx 1.0 gives it any extra
        // horizontal space.
        gridBagConstraints2.ipadx = 250;
        gridBagConstraints2.insets = new java.awt.Insets(0, 10, 0, 0);
        gridBagConstraints2.weightx = 1.0;
        mainPanel.add(folderField, gridBagConstraints2);

        browseButton.setText("Browse");
        browseButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                handleBrowse(InstallDialog.this, evt);
            }
        });

        java.awt.GridBagConstraints gridBagConstraints4 = new java.awt.GridBagConstraints();
        gridBagConstraints4.gridx = 3;
        gridBagConstraints4.gridy = 2;
        gridBagConstraints4.insets = new java.awt.Insets(0, 10, 0, 10);
        mainPanel.add(browseButton, gridBagConstraints4);

        instructionLabel.setFont(new java.awt.Font("Dialog", 0, 12));
        instructionLabel.setText("Select a folder for your data:");
        java.awt.GridBagConstraints gridBagConstraints5 = new java.awt.GridBagConstraints();
        gridBagConstraints5.gridx = 0;
        gridBagConstraints5.gridy = 0;
        gridBagConstraints5.gridwidth = 2;
        gridBagConstraints5.insets = new java.awt.Insets(0, 10, 20, 0);
        gridBagConstraints5.anchor = java.awt.GridBagConstraints.WEST;
        mainPanel.add(instructionLabel, gridBagConstraints5);

        okButton.setText("ok");
        okButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                handleOk(InstallDialog.this, evt);
            }
        });

        java.awt.GridBagConstraints gridBagConstraints9 = new java.awt.GridBagConstraints();
        gridBagConstraints9.gridx = 0;
        gridBagConstraints9.gridy = 5;
        gridBagConstraints9.gridwidth = 4;
        // The 130-pixel right inset on OK, which spans four columns, and the 130-pixel left inset
        // on Cancel push the two buttons apart.
        gridBagConstraints9.insets = new java.awt.Insets(30, 0, 15, 130);
        mainPanel.add(okButton, gridBagConstraints9);

        cancelButton.setText("cancel");
        cancelButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                handleCancel(InstallDialog.this, evt);
            }
        });

        java.awt.GridBagConstraints gridBagConstraints8 = new java.awt.GridBagConstraints();
        gridBagConstraints8.gridx = 1;
        gridBagConstraints8.gridy = 5;
        gridBagConstraints8.insets = new java.awt.Insets(30, 130, 15, 0);
        mainPanel.add(cancelButton, gridBagConstraints8);

        getContentPane().add(mainPanel, java.awt.BorderLayout.CENTER);

        pack();
    }//GEN-END:initComponents

    /**
     * Example: a missing folder under a writable parent is created along with its parents, passes
     * both checks and closes the dialog. A path naming an existing regular file fails isDirectory,
     * so the dialog stays open and folder stays null.
     */
    private void acceptFolder() {
    	try {
    		File file = new File( folderField.getText() );
			if( file.exists() == false )
			{
				// mkdirs also creates any missing parent folders. Its return value is not checked;
				// the test below decides whether the path is usable.
				file.mkdirs();
			}
			// A failed check returns without a message, so the dialog stays open for another try.
			if( file.isDirectory() == false || file.canWrite() == false )
			{
				return;
			}
    		folder = folderField.getText();
	     	setVisible(false);
	    	dispose();
    	} catch( Exception e ) { }
    }
                                          
    /**
     * Cancel ends the whole JVM, not just this dialog, so the code that opened the dialog never
     * gets control back.
     */
    private void quitApplication() {
     	setVisible(false);
    	dispose();
    	System.exit(0);
    }                                         

    private void browseFolder() {
    	JFileChooser chooser = new JFileChooser();
      	chooser.setFileSelectionMode( JFileChooser.DIRECTORIES_ONLY );
  		// The chooser is positioned relative to the text field and blocks until the user closes
  		// it.
  		int returnVal = chooser.showOpenDialog( folderField );

    	// If the chooser is cancelled, the field keeps its current text.
    	if(returnVal == JFileChooser.APPROVE_OPTION) {
       		File file = chooser.getSelectedFile();
			folderField.setText( file.getAbsolutePath() );
		}
		return;
    }                                          

    private void closeDialog() {
        setVisible(false);
        dispose();
    }

    /**
     * Closing the window only disposes the dialog and leaves folder as it was, unlike Cancel,
     * which exits.
     */
    static void handleWindowClosing(InstallDialog target, java.awt.event.WindowEvent aWindowEvent)
    {
        target.closeDialog();
    }

    static void handleBrowse(InstallDialog target, java.awt.event.ActionEvent aActionEvent)
    {
        target.browseFolder();
    }

    static void handleOk(InstallDialog target, java.awt.event.ActionEvent aActionEvent)
    {
        target.acceptFolder();
    }

    static void handleCancel(InstallDialog target, java.awt.event.ActionEvent aActionEvent)
    {
        target.quitApplication();
    }


    private javax.swing.JTextField folderField;
    private javax.swing.JButton okButton;
    private javax.swing.JButton browseButton;
    private javax.swing.JLabel instructionLabel;
    private javax.swing.JPanel mainPanel;
    private javax.swing.JButton cancelButton;
    private javax.swing.JLabel folderLabel;

}
