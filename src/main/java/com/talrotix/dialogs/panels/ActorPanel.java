/*
 * Edits the text of a single "pattern" child of a caller-supplied dom4j element through one
 * labeled text field. The constructor builds the form, sets the caller's label text and loads the
 * current pattern text. After that, every key release and every loss of focus writes the field's
 * whole text back into that same child, creating the child on first write. Edits go straight into
 * the shared element, so no separate save call is needed.
 */
package com.talrotix.dialogs.panels;

import java.awt.Font;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JLabel;
import javax.swing.JTextField;

import org.dom4j.Element;
import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

public final class ActorPanel extends javax.swing.JPanel
{
    /**
     * The element being edited; it is changed in place, so the caller sees every edit without
     * copying anything back.
     */
    Element element;

    public ActorPanel( Element element, String title )
    {
        // Runs first because the label and field it creates are null until then.
        initComponents();

        // The caller's title replaces the default "Actor(s):" text set in initComponents.
        actorLabel.setText( title );
        this.element = element;
        // With no pattern child, elementText yields null and the field starts empty.
        actorField.setText( element.elementText( "pattern" ));
    }

    // This method is called from within the constructor to
    // initialize the form.
    private void initComponents()
    {//GEN-BEGIN:initComponents
        actorLabel = new JLabel();
        actorField = new JTextField();
        hintLabel = new JLabel();

        actorLabel.setText("Actor(s):");

        // Focus loss stores the text too, catching any change that did not end in a key release.
        actorField.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent evt) {
                commitPattern();
            }
        });
        actorField.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent evt) {
                savePattern();
            }
        });

        hintLabel.setFont(new Font("Lucida Grande", 0, 10)); // NOI18N
        hintLabel.setText("Use commas to separate multiple matches");

        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(GroupLayout.LEADING)
                    .add(hintLabel, GroupLayout.DEFAULT_SIZE, 336, Short.MAX_VALUE)
                    .add(layout.createSequentialGroup()
                        .add(actorLabel)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(actorField, GroupLayout.DEFAULT_SIZE, 273, Short.MAX_VALUE)))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(hintLabel)
                .add(34, 34, 34)
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(actorLabel)
                    .add(actorField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
    }// </editor-fold>//GEN-END:initComponents


    /**
     * Called on each typed key to store the text into the DOM element
     */
    private void savePattern()
    {
		// Fetches the first pattern child and adds one only when it is absent, so repeated
		// keystrokes reuse a single child.
		Element e = element.element( "pattern" );
		if( e == null )
			e = element.addElement( "pattern" );

		e.setText( actorField.getText() );
    }

    /**
     * Called when the text field loses focus to store the text into the DOM element
     */

    private void commitPattern()
    {
		Element e = element.element( "pattern" );
		if( e == null )
			e = element.addElement( "pattern" );

		e.setText( actorField.getText() );
    }




    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JTextField actorField;
    private JLabel actorLabel;
    private JLabel hintLabel;
    // End of variables declaration//GEN-END:variables

}
