/*
 * Shows six audio-format checkboxes and mirrors each one as a "1" or "0" text child of a
 * caller-supplied dom4j element. Each checkbox name is "is" plus the child element's name, and
 * that naming is the only link between a box and its data. Loading and saving both scan the
 * panel's direct components and strip the prefix. The constructor builds the form, loads the
 * stored flags, then attaches one listener that rewrites every flag whenever any box is clicked.
 */
package com.talrotix.dialogs.panels;

import java.awt.Component;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;

import org.dom4j.Element;
import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

public final class AudioPanel extends javax.swing.JPanel
{
    /**
     * Edited in place; each flag is a child of this element named after its checkbox minus the
     * "is" prefix.
     */
    Element element;

    public AudioPanel( Element element )
    {
		// Must run before loadFlags, since the checkboxes and their names only exist afterwards.
		initComponents();

		this.element = element;
		loadFlags();
		bindCheckBoxListeners();
    }

	/**
	 * Listen for all the "is..." flag checkbox
	 */
	private void bindCheckBoxListeners()
	{
		// One shared listener serves every box; any click saves all flags, not only the one
		// clicked.
		ActionListener listener = new ActionListener(){ public void actionPerformed( ActionEvent e ){ saveFlags(); }};

		Component[] components = getComponents();
		for( int i = 0; i < components.length; i++ )
		{
			// Every checkbox gets the listener whatever its name, while only "is"-named ones are
			// saved.
			if( components[i] instanceof JCheckBox )
			{
				((JCheckBox)components[i]).addActionListener( listener );
			}
		}
    }

	/**
	 * Restore the bit flags from the data element.
	 * All JCheckBox controls whose name starts with "is" are flag-fields.
	 */
	private void loadFlags()
	{
		Component[] components = getComponents();
		for( int i = 0; i < components.length; i++ )
		{
			String name = components[i].getName();
			// A name starting with "is" marks a flag field and is cast to JCheckBox, so that
			// prefix is reserved for checkboxes; components without a name are passed over.
			if( name != null && name.length() > 0 && name.startsWith( "is" ))
			{
				// Strips the prefix: "isdd51" becomes the child name "dd51", and "isthx" becomes
				// "thx".
				String fieldName = name.substring( 2 );
				((JCheckBox)components[i]).setSelected( readFlag( fieldName ));
			}
		}
	}


    /**
     * Read a flag from the data element.
     *
     * @param   fieldName   the name of the sub-element containing the flag
     * @return  a boolean flag value
     */
    private boolean readFlag( String fieldName )
    {
        // Only the exact text "1" counts as set; a missing child gives null, so it reads false
        // just like "0" or any other text.
        return "1".equals( element.elementText( fieldName ));
    }

    /**
     * Store a flag into the data element, creating the sub-element if needed.
     */
    private void writeFlag( String fieldName, boolean flagValue )
    {
        Element e = element.element( fieldName );
        // Creates the child on first write, so after the first click every flagged box has its own
        // child holding "1" or "0".
        if( e == null )
            e = element.addElement( fieldName );
        e.setText( flagValue ? "1":"0" );
    }


    /**
     * Store all "is..." flag checkboxes into the data element.
     */
    private void saveFlags()
    {
		Component[] components = getComponents();
		for( int i = 0; i < components.length; i++ )
		{
			String name = components[i].getName();
			// Same test as loadFlags, so the set of children written matches the set read.
			if( name != null && name.length() > 0 && name.startsWith( "is" ))
			{
				String fieldName = name.substring( 2 );
				writeFlag( fieldName, ((JCheckBox)components[i]).isSelected() );
			}
		}
    }

    
    // This method is called from within the constructor to
    // initialize the form.
    private void initComponents()
    {//GEN-BEGIN:initComponents
        audioLabel = new JLabel();
        dolby51Box = new JCheckBox();
        dolby61Box = new JCheckBox();
        dtsBox = new JCheckBox();
        dolbyPlusBox = new JCheckBox();
        dolbyTrueHdBox = new JCheckBox();
        thxBox = new JCheckBox();

        audioLabel.setText("Audio Capabilities:");

        dolby51Box.setText("Dolby Digital 5.1");
        dolby51Box.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        dolby51Box.setMargin(new Insets(0, 0, 0, 0));
        // This name, not the field name, decides the stored child: "dd51".
        dolby51Box.setName("isdd51"); // NOI18N

        dolby61Box.setText("Dolby Digital 6.1");
        dolby61Box.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        dolby61Box.setMargin(new Insets(0, 0, 0, 0));
        dolby61Box.setName("isdd61"); // NOI18N

        dtsBox.setText("DTS");
        dtsBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        dtsBox.setMargin(new Insets(0, 0, 0, 0));
        dtsBox.setName("isdts"); // NOI18N

        dolbyPlusBox.setText("Dolby Digital-Plus");
        dolbyPlusBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        dolbyPlusBox.setMargin(new Insets(0, 0, 0, 0));
        dolbyPlusBox.setName("isddplus"); // NOI18N

        dolbyTrueHdBox.setText("Dolby True-HD");
        dolbyTrueHdBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        dolbyTrueHdBox.setMargin(new Insets(0, 0, 0, 0));
        dolbyTrueHdBox.setName("isdolbytruehd"); // NOI18N

        thxBox.setText("THX");
        thxBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        thxBox.setMargin(new Insets(0, 0, 0, 0));
        thxBox.setName("isthx"); // NOI18N

        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        // The label is at the left, followed by two columns of three boxes 14 pixels apart; the
        // vertical group pairs them into the rows dd51/dd61, dts/ddplus and dolbytruehd/thx.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(audioLabel)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(layout.createParallelGroup(GroupLayout.LEADING)
                    .add(dolby51Box)
                    .add(dtsBox)
                    .add(dolbyTrueHdBox))
                .add(14, 14, 14)
                .add(layout.createParallelGroup(GroupLayout.LEADING)
                    .add(thxBox)
                    .add(dolby61Box)
                    .add(dolbyPlusBox))
                .addContainerGap(20, Short.MAX_VALUE))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(dolby51Box)
                    .add(dolby61Box)
                    .add(audioLabel))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(dtsBox)
                    .add(dolbyPlusBox))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(dolbyTrueHdBox)
                    .add(thxBox))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
    }// </editor-fold>//GEN-END:initComponents




    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JLabel audioLabel;
    /**
     * Field names have no effect on storage: renaming a field is harmless, but renaming a checkbox
     * changes its child element.
     */
    private JCheckBox dolby51Box;
    private JCheckBox dolby61Box;
    private JCheckBox dolbyPlusBox;
    private JCheckBox dolbyTrueHdBox;
    private JCheckBox dtsBox;
    private JCheckBox thxBox;
    // End of variables declaration//GEN-END:variables

}
