/*
 * Lets the user pick studios from a list of the studio values held in the data store, and keeps
 * the picks as "pattern" text children of a caller-supplied dom4j element. The constructor fills
 * the list, selects the items matching the stored patterns, and registers the list with HtmlUtils.
 * The element only changes when savePatterns is called, which replaces all stored patterns with
 * the current selection.
 */
package com.talrotix.dialogs.panels;

import com.talrotix.data.DataStore;
import com.talrotix.helpers.HtmlUtils;
import com.talrotix.models.ItemListModel;

import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;

import org.dom4j.Element;
import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

public final class StudioPanel extends javax.swing.JPanel
{
    Element         element;
    /**
     * Kept as a field because savePatterns reads the selection through the same model that the
     * constructor filled.
     */
    ItemListModel   studiosModel;


    public StudioPanel( Element element )
    {
        // Runs first so studioList exists before its model is set.
        initComponents();
        this.element = element;

    	ArrayList<String> studios = DataStore.getInstance().queryFieldValues( "getStudio" );
        studiosModel = new ItemListModel( studios );
        // Replaces the placeholder five-item model that initComponents installs.
        studioList.setModel( studiosModel );

		// -- compare the saved texts to the list indexes
        ArrayList<String> patterns = readPatterns();
        // The saved texts are handed to the model, which picks the list entries to select.
        studiosModel.selectItems( studioList, patterns );

        String[] values = new String[ studios.size() ];
        studios.toArray( values );

		HtmlUtils.addSelectionListener( studioList, this );
    }

    private ArrayList<String> readPatterns()
    {
        // Collects all pattern children in document order; with none, an empty list is returned
        // and nothing is selected.
        List<Element>   children = element.elements( "pattern" );

        ArrayList<String> patterns = new ArrayList<String>( children.size() );
        for( int i = 0; i < children.size(); i++ )
        {
            patterns.add(children.get( i ).getText());
        }
        return patterns;
    }

    /**
     * Replace the stored patterns with the items selected in the list.
     */
    public final void savePatterns()
    {
        // -- remove the existing patterns
        List<Element>   children = element.elements( "pattern" );
        // Each existing pattern child is removed first, so the stored patterns reflect only the
        // current selection rather than piling up across saves.
        for( int i = 0; i < children.size(); i++ )
        {
            Element e = children.get( i );
            element.remove( e );
        }

        // -- and add the ones selected in the list
        ArrayList selected = studiosModel.selectedItems( studioList );
        // With nothing selected, the element is left with no pattern children.
        for( int i = 0; i < selected.size(); i++ )
        {
            String text = (String)selected.get( i );
            // Adds one new pattern child per selected item, so two selected studios give two
            // children.
            element.addElement( "pattern" ).setText( text );
        }
    }

    // This method is called from within the constructor to
    // initialize the form.
    private void initComponents()
    {//GEN-BEGIN:initComponents
        studioLabel = new JLabel();
        listScroll = new JScrollPane();
        studioList = new JList();

        studioLabel.setText("Studio(s):");

        studioList.setModel(new AbstractListModel() {
            String[] items = { "Item 1", "Item 2", "Item 3", "Item 4", "Item 5" };

            public int getSize() { return items.length; }

            public Object getElementAt(int i) { return items[i]; }
        });
        listScroll.setViewportView(studioList);

        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(studioLabel)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(listScroll, GroupLayout.DEFAULT_SIZE, 328, Short.MAX_VALUE)
                .addContainerGap())
        );
        // The list's scroll pane is fixed at 99 pixels tall, with the label beside its top edge.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(GroupLayout.LEADING)
                    .add(listScroll, GroupLayout.PREFERRED_SIZE, 99, GroupLayout.PREFERRED_SIZE)
                    .add(studioLabel))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
    }// </editor-fold>//GEN-END:initComponents




    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JLabel studioLabel;
    private JList studioList;
    private JScrollPane listScroll;
    // End of variables declaration//GEN-END:variables

}
