/*
 * Shows the image at a given URL in a cover image label and lets the user print it. The
 * constructor builds the label above a strip with Close and Print buttons, hands the URL to the
 * label and packs again. Print gives that same label to a PrinterJob as its Printable. The Close
 * button and the window close box both hide and dispose the dialog.
 */
package com.talrotix.dialogs;

public final class HtmlPrintDialog extends javax.swing.JDialog
{

	public HtmlPrintDialog( java.awt.Frame parent, boolean modal, java.net.URL url ) {
   		super( parent, modal );
		initComponents();
		
		getRootPane().setDefaultButton( closeButton );
		// Puts the dialog at the parent's top-left corner. getLocationOnScreen needs the parent to
		// be showing on screen, or it throws.
		setLocation( parent.getLocationOnScreen() );
		
		((com.talrotix.panels.CoverImageLabel)htmlPanel).setImageUrl( url );
		pack();
	}

	private void initComponents()
	{
		htmlPanel = new com.talrotix.panels.CoverImageLabel();
		buttonPanel = new javax.swing.JPanel();
		closeButton = new javax.swing.JButton();
		printButton = new javax.swing.JButton();

		addWindowListener( new java.awt.event.WindowAdapter()
		{
			public void windowClosing( java.awt.event.WindowEvent evt )
			{
				handleWindowClosing( HtmlPrintDialog.this, evt );
			}
		});

		getContentPane().add( htmlPanel, java.awt.BorderLayout.CENTER );

		// The 30-pixel horizontal gap separates the centered Close button from Print on the east
		// side.
		buttonPanel.setLayout( new java.awt.BorderLayout(30, 0) );
		closeButton.setText( "Close" );
		closeButton.setDefaultCapable( false );
		closeButton.addActionListener( new java.awt.event.ActionListener()
		{
			public void actionPerformed( java.awt.event.ActionEvent evt )
			{
				handleCloseClick( HtmlPrintDialog.this, evt );
			}
		});

		buttonPanel.add( closeButton, java.awt.BorderLayout.CENTER );
		
		printButton.setText( "Print" );
		printButton.addActionListener( new java.awt.event.ActionListener()
		{
			public void actionPerformed( java.awt.event.ActionEvent evt )
			{
				handlePrintClick( HtmlPrintDialog.this, evt );
			}
		});

		buttonPanel.add( printButton, java.awt.BorderLayout.EAST );
		getContentPane().add(buttonPanel, java.awt.BorderLayout.SOUTH);

		pack();
	}

	private void printDocument()
	{
		java.awt.print.PrinterJob job = java.awt.print.PrinterJob.getPrinterJob();
		job.setPrintable( (com.talrotix.panels.CoverImageLabel)htmlPanel );
		// printDialog returns false when the user cancels, and then nothing is printed.
		if( job.printDialog() == true )
		{
			try
			{
				job.print();
			} catch( java.awt.print.PrinterException ex )
			{
				// A printing failure is only written to standard output, and the dialog stays
				// open.
				System.out.println( "Error printing: " + ex );
			}
		}
	}

	private void closeDialog()
	{
		setVisible(false);
		dispose();
	}

	private void dismissDialog()
	{
		setVisible(false);
		dispose();
	}

	static void handleWindowClosing( HtmlPrintDialog target, java.awt.event.WindowEvent aWindowEvent )
	{
		target.dismissDialog();
	}

	static void handleCloseClick( HtmlPrintDialog target, java.awt.event.ActionEvent aActionEvent )
	{
		target.closeDialog();
	}

	static void handlePrintClick( HtmlPrintDialog target, java.awt.event.ActionEvent aActionEvent )
	{
		target.printDocument();
	}
	
	private javax.swing.JLabel htmlPanel;
	private javax.swing.JButton closeButton;
	private javax.swing.JPanel buttonPanel;
	private javax.swing.JButton printButton;
}
