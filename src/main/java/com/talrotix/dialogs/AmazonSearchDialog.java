/*
 * Hosts a search panel from the panels package in a fixed-size AWT dialog with a Close button.
 * initComponents builds an etched 700x350 content area and a bottom strip with the button, then
 * packs. The constructor then adds the panel returned by getInstance and packs again. The Close
 * button and the window close box both hide and dispose the dialog.
 */
package com.talrotix.dialogs;

public final class AmazonSearchDialog extends java.awt.Dialog {

    public AmazonSearchDialog( java.awt.Frame parent, boolean modal ) {
        super( parent, modal );
        initComponents();
		setLocationRelativeTo( parent );

		// The panel is added after the first pack, so the window is packed again to account for
		// it.
		contentPanel.add( com.talrotix.panels.AmazonSearchPanel.getInstance(), java.awt.BorderLayout.CENTER );
    	this.pack();
    }

    private void initComponents() {//GEN-BEGIN:initComponents
        new javax.swing.JPanel();
        contentPanel = new javax.swing.JPanel();
        southPanel = new javax.swing.JPanel();
        closeButton = new javax.swing.JButton();

        // The dialog cannot be resized, so the fixed 700x350 size of contentPanel sets its main
        // area.
        setResizable(false);
        setTitle("Amazon Search");
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                handleWindowClosing(AmazonSearchDialog.this, evt);
            }
        });

        contentPanel.setLayout(new java.awt.BorderLayout());

        contentPanel.setBorder(javax.swing.BorderFactory.createEtchedBorder());
        contentPanel.setMinimumSize(new java.awt.Dimension(700, 350));
        contentPanel.setPreferredSize(new java.awt.Dimension(700, 350));
        // A java.awt.Dialog's default layout is BorderLayout, so CENTER and SOUTH place the panels
        // here.
        add(contentPanel, java.awt.BorderLayout.CENTER);

        closeButton.setText("Close");
        closeButton.setActionCommand("closeButton");
        closeButton.setMinimumSize(new java.awt.Dimension(70, 25));
        closeButton.setPreferredSize(new java.awt.Dimension(70, 25));
        closeButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                handleCloseClick(AmazonSearchDialog.this, evt);
            }
        });

        southPanel.add(closeButton);

        add(southPanel, java.awt.BorderLayout.SOUTH);

        pack();
    }//GEN-END:initComponents

    private void closeDialog() {
        setVisible(false);
        dispose();

    }                                         
    
    private void dismissDialog() {
        setVisible(false);
        dispose();
    }

    /**
     * The close box and the Close button end up the same way: the dialog is hidden and disposed.
     */
    static void handleWindowClosing(AmazonSearchDialog target, java.awt.event.WindowEvent aWindowEvent)
    {
        target.dismissDialog();
    }

    static void handleCloseClick(AmazonSearchDialog target, java.awt.event.ActionEvent aActionEvent)
    {
        target.closeDialog();
    }


    private javax.swing.JButton closeButton;
    private javax.swing.JPanel contentPanel;
    private javax.swing.JPanel southPanel;
}
