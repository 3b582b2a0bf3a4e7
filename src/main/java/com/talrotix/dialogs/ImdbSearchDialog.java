/*
 * Wraps a newly created search panel in an AWT dialog with a Close button below it. initComponents
 * lays out an etched 350x300 main panel and a button strip, then packs. The constructor then adds
 * the panel and packs again so the new child is included in the size. The Close button and the
 * window close box both hide and dispose the dialog.
 */
package com.talrotix.dialogs;

public final class ImdbSearchDialog extends java.awt.Dialog {

	public ImdbSearchDialog( java.awt.Frame parent, boolean modal ) {
		super( parent, modal );
		initComponents();
		setLocationRelativeTo( parent );

		// A new panel is made for each dialog and added only after initComponents has packed,
		// which is why pack() runs again.
		mainPanel.add( new com.talrotix.panels.ImdbSearchPanel(), java.awt.BorderLayout.CENTER );
		pack();
	}

	private void initComponents() { //GEN-BEGIN:initComponents
		mainPanel = new javax.swing.JPanel();
		buttonPanel = new javax.swing.JPanel();
		closeButton = new javax.swing.JButton();

		setTitle( "IMDB Search" );
		addWindowListener(new java.awt.event.WindowAdapter() {
			public void windowClosing( java.awt.event.WindowEvent evt ) {
				handleWindowClosing( ImdbSearchDialog.this, evt );
			}
		});

		mainPanel.setLayout( new java.awt.BorderLayout() );

		mainPanel.setBorder( new javax.swing.border.EtchedBorder() );
		mainPanel.setMinimumSize( new java.awt.Dimension(350, 300) );
		mainPanel.setPreferredSize( new java.awt.Dimension(350, 300) );
		add(mainPanel, java.awt.BorderLayout.CENTER );

		// setLabel is the older equivalent of setText for buttons.
		closeButton.setLabel( "Close" );
		closeButton.addActionListener( new java.awt.event.ActionListener() {
			public void actionPerformed( java.awt.event.ActionEvent evt ) {
				handleCloseClick( ImdbSearchDialog.this, evt );
			}
		});

		buttonPanel.add( closeButton );

		// Gives assistive technologies a name for the button separate from its visible label.
		closeButton.getAccessibleContext().setAccessibleName( "closeButton" );
		add( buttonPanel, java.awt.BorderLayout.SOUTH );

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

	static void handleWindowClosing( ImdbSearchDialog target, java.awt.event.WindowEvent aWindowEvent ) {
		target.dismissDialog();
	}

	static void handleCloseClick( ImdbSearchDialog target, java.awt.event.ActionEvent aActionEvent ) {
		target.closeDialog();
	}

	private javax.swing.JButton closeButton;
	private javax.swing.JPanel mainPanel;
	private javax.swing.JPanel buttonPanel;
}
