/*
 * Shows six rating checkboxes, unrated and one to five stars, and stores each one as a "1" or "0"
 * text child of a caller-supplied dom4j element. The boxes are independent, so any mix of ratings
 * can be set at once. Each checkbox name is "is" plus its child name, and loading and saving both
 * walk the direct components, pick the "is"-named ones and strip the prefix. The constructor loads
 * the stored flags first, then attaches a listener that rewrites all six flags on every click.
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

public final class RatingPanel extends javax.swing.JPanel
{
    /**
     * Edited in place and shared with the caller; flags live as its children, named after the
     * checkboxes without "is".
     */
    Element element;

    public RatingPanel( Element element )
    {
        // Creates the checkboxes and their names, which loadFlags and bindCheckBoxListeners both
        // depend on.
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
		// Shared by all boxes; it ignores which box fired and saves every flag.
		ActionListener listener = new ActionListener(){ public void actionPerformed( ActionEvent e ){ saveFlags(); }};

		Component[] components = getComponents();
		for( int i = 0; i < components.length; i++ )
		{
			// Binds by type, so every checkbox triggers a save, whether it is named or not.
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
			// The "is" prefix marks a flag and leads to a cast to JCheckBox, so only checkboxes
			// may carry it; components without a name are passed over.
			if( name != null && name.length() > 0 && name.startsWith( "is" ))
			{
				// Example: "isunrated" gives the child "unrated", and "isfive" gives "five".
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
        // True only for the exact text "1"; a missing child (null) or text such as "true" reads as
        // false.
        return "1".equals( element.elementText( fieldName ));
    }

    /**
     * Store a flag into the data element, creating the sub-element if needed.
     */
    private void writeFlag( String fieldName, boolean flagValue )
    {
        Element e = element.element( fieldName );
        // Creates the child when it is missing, so after one save all six flags exist with "1" or
        // "0".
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
			// Same filter as loadFlags, so the children written are the ones read back.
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
        ratingLabel = new JLabel();
        unratedBox = new JCheckBox();
        oneStarBox = new JCheckBox();
        twoStarsBox = new JCheckBox();
        threeStarsBox = new JCheckBox();
        fourStarsBox = new JCheckBox();
        fiveStarsBox = new JCheckBox();

        ratingLabel.setText("My Rating(s):");

        unratedBox.setText("Unrated");
        unratedBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        unratedBox.setMargin(new Insets(0, 0, 0, 0));
        unratedBox.setName("isunrated"); // NOI18N

        oneStarBox.setText("1 Star");
        oneStarBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        oneStarBox.setMargin(new Insets(0, 0, 0, 0));
        // The name "isone" maps this box to the child "one"; the visible text "1 Star" plays no
        // part in storage.
        oneStarBox.setName("isone"); // NOI18N

        twoStarsBox.setText("2 Stars");
        twoStarsBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        twoStarsBox.setMargin(new Insets(0, 0, 0, 0));
        twoStarsBox.setName("istwo"); // NOI18N

        threeStarsBox.setText("3 Stars");
        threeStarsBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        threeStarsBox.setMargin(new Insets(0, 0, 0, 0));
        threeStarsBox.setName("isthree"); // NOI18N

        fourStarsBox.setText("4 Stars");
        fourStarsBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        fourStarsBox.setMargin(new Insets(0, 0, 0, 0));
        fourStarsBox.setName("isfour"); // NOI18N

        fiveStarsBox.setText("5 Stars");
        fiveStarsBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        fiveStarsBox.setMargin(new Insets(0, 0, 0, 0));
        fiveStarsBox.setName("isfive"); // NOI18N

        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        // Two columns of three boxes, 14 pixels apart: unrated, 2 and 4 on the left, and 1, 3 and
        // 5 on the right.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(ratingLabel)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(layout.createParallelGroup(GroupLayout.LEADING)
                    .add(unratedBox)
                    .add(twoStarsBox)
                    .add(fourStarsBox))
                .add(14, 14, 14)
                .add(layout.createParallelGroup(GroupLayout.LEADING)
                    .add(fiveStarsBox)
                    .add(oneStarBox)
                    .add(threeStarsBox))
                .addContainerGap(190, Short.MAX_VALUE))
        );
        // Rows pair unrated/1, 2/3 and 4/5; the first and last rows align on the text baseline,
        // the middle row on its top edge.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(unratedBox)
                    .add(oneStarBox)
                    .add(ratingLabel))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(layout.createParallelGroup(GroupLayout.LEADING)
                    .add(twoStarsBox)
                    .add(threeStarsBox))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(fourStarsBox)
                    .add(fiveStarsBox))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
    }// </editor-fold>//GEN-END:initComponents




    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JCheckBox fiveStarsBox;
    private JCheckBox fourStarsBox;
    private JLabel ratingLabel;
    private JCheckBox oneStarBox;
    private JCheckBox threeStarsBox;
    private JCheckBox twoStarsBox;
    private JCheckBox unratedBox;
    // End of variables declaration//GEN-END:variables

}
