package com.talrotix.dialogs;

public final class AboutDialog extends javax.swing.JDialog {

	public AboutDialog( java.awt.Frame parent, boolean modal ) {
		super( parent, modal );
		initComponents();
		// Centering uses the window's current size, so it must come after initComponents, whose
		// last step is pack().
		setLocationRelativeTo( parent );

		// Pressing Enter anywhere in the dialog activates OK, which closes it.
		getRootPane().setDefaultButton( okButton );
		// This replaces the shorter text set in initComponents. No pack() follows, so the window
		// keeps the size computed for the earlier text.
		titleLabel.setText( "TalroTix 3.7.1 Build 1" );
		// Putting the caret at offset 0 keeps the scroll pane on the top of the text rather than
		// wherever setText left the caret.
		textArea.setCaretPosition( 0 );
	}

	private void initComponents() {//GEN-BEGIN:initComponents
		okButton = new javax.swing.JButton();
		titleLabel = new javax.swing.JLabel();
		copyrightLabel = new javax.swing.JLabel();
		textScroll = new javax.swing.JScrollPane();
		textArea = new javax.swing.JTextArea();

		getContentPane().setLayout( new java.awt.GridBagLayout() );

		setTitle( "About" );
		addWindowListener( new java.awt.event.WindowAdapter() {
			public void windowClosing( java.awt.event.WindowEvent evt ) {
				handleWindowClosing( AboutDialog.this, evt );
			}
		});

		okButton.setText( "OK" );
		okButton.addActionListener( new java.awt.event.ActionListener() {
			public void actionPerformed( java.awt.event.ActionEvent evt ) {
				handleOkClick( AboutDialog.this, evt );
			}
		});

		java.awt.GridBagConstraints gridBagConstraints1;
		gridBagConstraints1 = new java.awt.GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 4;
		// Row 4 sits below rows 0 to 2, which hold the other components. The wide left inset moves
		// the button toward the middle of the single used column.
		gridBagConstraints1.insets = new java.awt.Insets(25, 170, 20, 49);
		getContentPane().add( okButton, gridBagConstraints1 );

		titleLabel.setFont( new java.awt.Font("Verdana", 0, 12) );
		titleLabel.setText( "TalroTix" );
		gridBagConstraints1 = new java.awt.GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 0;
		// ipady adds 14 pixels to the label's height beyond its text.
		gridBagConstraints1.ipady = 14;
		gridBagConstraints1.insets = new java.awt.Insets(30, 120, 0, 0);
		getContentPane().add( titleLabel, gridBagConstraints1 );

		copyrightLabel.setFont( new java.awt.Font("Dialog", 0, 12) );
		copyrightLabel.setText( "Copyright 2003-2005 Sam Doe" );
		gridBagConstraints1 = new java.awt.GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 1;
		// A gridwidth of 2 lets this label span two columns even though only column 0 holds
		// components.
		gridBagConstraints1.gridwidth = 2;
		gridBagConstraints1.ipadx = 16;
		gridBagConstraints1.insets = new java.awt.Insets(10, 90, 0, 100);
		getContentPane().add( copyrightLabel, gridBagConstraints1 );

		textArea.setEditable( false );
		textArea.setLineWrap( true );
		textArea.setText( "\nTalroTix is a freeware application for managing a list of DVD titles.  It integrates tightly with IMDB and Amazon for searching, buying, and selling.  Several open-source and GPL packages are used in it's construction, including Dom4J and JasperReports.\n\nThis software is supported by donations made at the home page and by commissions from Amazon when users use the Buy buttons to purchase DVDs.\n\nDISCLAIMER\n\nAlthough every effort has been made to insure the integrity of this software, neither Amazon nor the author are responsible for it's use or misuse.  Additionally, neither party is responsible for the quality or integrity of the data.\n" );
		textArea.setWrapStyleWord( true );
		textArea.setMargin( new java.awt.Insets(0, 5, 5, 0) );
		textArea.setMinimumSize( new java.awt.Dimension(105, 150) );
		textArea.setPreferredSize( new java.awt.Dimension(105, 150) );
		textScroll.setViewportView( textArea );

		gridBagConstraints1 = new java.awt.GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 2;
		gridBagConstraints1.gridwidth = 2;
		gridBagConstraints1.fill = java.awt.GridBagConstraints.BOTH;
		// The internal padding adds 300 pixels of width and 200 of height to the scroll pane's
		// minimum size, so the text area gets most of the window.
		gridBagConstraints1.ipadx = 300;
		gridBagConstraints1.ipady = 200;
		gridBagConstraints1.insets = new java.awt.Insets(10, 10, 0, 10);
		getContentPane().add( textScroll, gridBagConstraints1 );

		// Sizes the window to the layout's preferred sizes, which the constructor's centering then
		// uses.
		pack();
	}//GEN-END:initComponents

	private void closeDialog() {
		setVisible( false );
		dispose();
	}

	private void dismissDialog() {
		setVisible( false );
		dispose();
	}

	/**
	 * The window listener calls this on a close-box click; the event itself is not inspected.
	 */
	static void handleWindowClosing( AboutDialog target, java.awt.event.WindowEvent aWindowEvent ) {
		target.dismissDialog();
	}

	static void handleOkClick( AboutDialog target, java.awt.event.ActionEvent aActionEvent ) {
		target.closeDialog();
	}



	private javax.swing.JLabel titleLabel;
	private javax.swing.JButton okButton;
	private javax.swing.JLabel copyrightLabel;
	private javax.swing.JTextArea textArea;
	private javax.swing.JScrollPane textScroll;
}
