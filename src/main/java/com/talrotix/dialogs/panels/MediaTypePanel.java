/*
 * Shows four media-type checkboxes and keeps each one as a "1" or "0" text child of a
 * caller-supplied dom4j element. A box is linked to its child only through its name, which is "is"
 * followed by the child name. The panel's load and save passes both scan the direct components and
 * strip that prefix. Stored flags are loaded once at construction, and afterwards any checkbox
 * click writes all four flags back.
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

public final class MediaTypePanel extends javax.swing.JPanel
{
    /**
     * Shared with the caller and changed in place; the panel keeps no separate copy of the flags.
     */
    Element element;

    public MediaTypePanel( Element element )
    {
		initComponents();

		this.element = element;
		// Loads before the listeners are attached, so the boxes open showing the stored state.
		loadFlags();
		bindCheckBoxListeners();
    }

	/**
	 * Listen for all the "is..." flag checkbox
	 */
	private void bindCheckBoxListeners()
	{
		// A single listener serves all boxes; one click rewrites every flag.
		ActionListener listener = new ActionListener(){ public void actionPerformed( ActionEvent e ){ saveFlags(); }};

		Component[] components = getComponents();
		for( int i = 0; i < components.length; i++ )
		{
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
			// Any component named with the "is" prefix is cast to JCheckBox, so that prefix must
			// stay reserved for checkboxes; unnamed components fall through.
			if( name != null && name.length() > 0 && name.startsWith( "is" ))
			{
				// Example: "ishddvd" becomes the child name "hddvd", and "isanamorphic" becomes
				// "anamorphic".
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
        // Reads as true only for the exact text "1"; a missing child or any other text reads
        // false.
        return "1".equals( element.elementText( fieldName ));
    }

    /**
     * Store a flag into the data element, creating the sub-element if needed.
     */
    private void writeFlag( String fieldName, boolean flagValue )
    {
        Element e = element.element( fieldName );
        // Adds the child only if it is absent, so repeated saves update one child per flag instead
        // of adding more.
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
			// Uses the loadFlags filter, so the children written are the ones read back.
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
        mediaTypeLabel = new JLabel();
        anamorphicBox = new JCheckBox();
        dvdBox = new JCheckBox();
        hdDvdBox = new JCheckBox();
        blurayBox = new JCheckBox();

        mediaTypeLabel.setText("Media Type:");

        anamorphicBox.setText("Anamorphic Widescreen");
        anamorphicBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        anamorphicBox.setMargin(new Insets(0, 0, 0, 0));
        // Stored under the child "anamorphic"; this string, not the field name, ties the box to
        // its data.
        anamorphicBox.setName("isanamorphic"); // NOI18N

        dvdBox.setText("DVD");
        dvdBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        dvdBox.setMargin(new Insets(0, 0, 0, 0));
        dvdBox.setName("isdvd"); // NOI18N

        hdDvdBox.setText("HD-DVD");
        hdDvdBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        hdDvdBox.setMargin(new Insets(0, 0, 0, 0));
        hdDvdBox.setName("ishddvd"); // NOI18N

        blurayBox.setText("Blu-ray");
        blurayBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        blurayBox.setMargin(new Insets(0, 0, 0, 0));
        blurayBox.setName("isbluray"); // NOI18N

        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        // DVD, HD-DVD and Blu-ray sit in one row beside the label with 23 and 22 pixel gaps; the
        // anamorphic box lies 25 pixels below them in the same column.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(mediaTypeLabel)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(layout.createParallelGroup(GroupLayout.LEADING)
                    .add(anamorphicBox)
                    .add(layout.createSequentialGroup()
                        .add(dvdBox)
                        .add(23, 23, 23)
                        .add(hdDvdBox)
                        .add(22, 22, 22)
                        .add(blurayBox)))
                .addContainerGap(136, Short.MAX_VALUE))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(mediaTypeLabel)
                    .add(dvdBox)
                    .add(blurayBox)
                    .add(hdDvdBox))
                .add(25, 25, 25)
                .add(anamorphicBox)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
    }// </editor-fold>//GEN-END:initComponents




    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JCheckBox anamorphicBox;
    /**
     * Renaming these fields leaves storage unchanged, since only the checkbox names are used.
     */
    private JCheckBox blurayBox;
    private JCheckBox dvdBox;
    private JCheckBox hdDvdBox;
    private JLabel mediaTypeLabel;
    // End of variables declaration//GEN-END:variables

}
