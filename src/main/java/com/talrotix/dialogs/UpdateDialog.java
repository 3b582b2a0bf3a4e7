package com.talrotix.dialogs;

import java.awt.Frame;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;

import com.talrotix.util.Logger;

/**
 *  Update notification and download progress dialog.
 *
 */
public final class UpdateDialog extends javax.swing.JDialog
{
	Logger logger = Logger.getLogger( UpdateDialog.class );

	private String          downloadUrl;
	private String          fileName;


	// Variables declaration - do not modify//GEN-BEGIN:variables
    private JPanel          buttonPanel;
    private JButton         installButton;
    private JButton         laterButton;
    private JPanel          headerPanel;
    private JLabel          messageLabel;
    private JTextPane       notesPane;
    private JScrollPane     scrollPane;

    JProgressBar            progressBar;


	//------------------------------------------------------------//
	//------------------ C O N S T R U C T O R -------------------//
	//------------------------------------------------------------//

	/**
	 * Show a dialog for a software update.
	 *
	 * @param	frame		the parent frame
	 * @param	modal		true if the dialog is modal
	 * @param	downloadUrl	the url of the update file
	 * @param	fileName	the file name in %app-folder%
	 * @param	releaseNotes the release notes to show
	 *
	 */
	public UpdateDialog( Frame frame, boolean modal,
							String downloadUrl, String fileName, String releaseNotes )
	{
		super( frame, modal );
		this.downloadUrl = downloadUrl;
		this.fileName = fileName;
		buildUi();

		notesPane.setText( releaseNotes );
		notesPane.setCaretPosition( 0 );
		setLocationRelativeTo( frame );
	}


	//------------------------------------------------------------//
	//---------------------- A C T I O N S ------------------------//
	//------------------------------------------------------------//

    /**
     * The user selected <i>install</i>. Start the updater
     * on a background thread.
     */
	private void startInstall()
	{
		installButton.setEnabled( false );
		new UpdateDownloader( this, downloadUrl, fileName );
	}


    /**
     * Close this dialog.
     */
	private void dismiss()
	{
		setVisible( false );
		dispose();
	}


    /**
     * Close this dialog.
     */
	private void closeWindow()
	{
		setVisible( false );
		dispose();
	}
    

    //------------------------------------------------------------//
	//------------------ U S E R   I N T E R F A C E -------------//
	//------------------------------------------------------------//

    
    /**
     * Create and lay out the dialog components.
     */
    private void buildUi()
    {
        scrollPane = new JScrollPane();
                notesPane = new JTextPane();
                headerPanel = new JPanel();
                messageLabel = new JLabel();
                buttonPanel = new JPanel();
                progressBar = new JProgressBar();
                installButton = new JButton();
                laterButton = new JButton();

        setTitle("Software Update");
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                closeWindow();
            }
        });

        notesPane.setEditable(false);
        notesPane.setMinimumSize(new java.awt.Dimension(130, 120));
        scrollPane.setPreferredSize(new java.awt.Dimension(130, 120));
        scrollPane.setViewportView(notesPane);

        getContentPane().add(scrollPane, java.awt.BorderLayout.CENTER);

        messageLabel.setText("An application update is available");
        headerPanel.add(messageLabel);

        getContentPane().add(headerPanel, java.awt.BorderLayout.NORTH);

        buttonPanel.setLayout(new java.awt.GridBagLayout());

        java.awt.GridBagConstraints gridBagConstraints;
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(20, 10, 10, 10);
        buttonPanel.add(progressBar, gridBagConstraints);

        installButton.setText("install");
        installButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                startInstall();
            }
        });

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.insets = new java.awt.Insets(20, 30, 10, 0);
        buttonPanel.add(installButton, gridBagConstraints);

        laterButton.setText("later");
        laterButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                dismiss();
            }
        });

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.insets = new java.awt.Insets(20, 30, 10, 10);
        buttonPanel.add(laterButton, gridBagConstraints);

        getContentPane().add(buttonPanel, java.awt.BorderLayout.SOUTH);

        pack();
    }
}
