/*
 * Shows the extras text of the selected DVD as HTML in an editable pane and writes edits back to
 * storage. The product arrives through the event bus and is loaded by setProduct. When the editor
 * loses focus and AppSetup.checked is false, the editor's text becomes the product's extras and is
 * saved through DVDDataAgent.
 */
package com.talrotix.panels;

import com.talrotix.EventBus;
import com.talrotix.ValueListener;
import com.talrotix.amazon.DvdItem;
import com.talrotix.data.DVDDataAgent;
import com.talrotix.helpers.AppSetup;

import java.awt.BorderLayout;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.text.html.HTMLEditorKit;

public class ProductDescriptionPanel extends JPanel implements ValueListener {

    DvdItem product;
    HTMLEditorKit editorKit = new HTMLEditorKit();
    private JEditorPane editor;
    private JPanel centerPanel;
    private JScrollPane scrollPane;

    public ProductDescriptionPanel() {
        buildLayout();
        // Installs the shared kit after buildLayout has created the editor and set its content
        // type.
        editor.setEditorKit(editorKit);

        // register on the event bus
        EventBus.getInstance().addListener(this);
    }

    /**
     * Clears the HTML page (and wipes away any modifications in progress)
     */
    public void clear() {
        editor.setText("");
    }

    public void setProduct(DvdItem product) {
        this.product = product;

        if (product == null) {
            clear();
            return;
        }

        // Clearing first means the pane stays empty if getExtras throws.
        editor.setText("");

        try {
            editor.setText(product.getExtras());
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // make sure the page starts at the top
        editor.setCaretPosition(0);
    }

    /**
     * build the layout
     */
    private void buildLayout() {
        centerPanel = new JPanel();
        scrollPane = new JScrollPane();
        editor = new JEditorPane();

        setLayout(new BorderLayout());
        centerPanel.setLayout(new BorderLayout());

        editor.setContentType("text/html");
        editor.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent e) {
                onFocusLost(e);
            }
        });
        scrollPane.setViewportView(editor);

        centerPanel.add(scrollPane, BorderLayout.CENTER);
        add(centerPanel, BorderLayout.CENTER);
    }

    private void onFocusLost(FocusEvent e) {
        // With no product loaded there is nothing to write back, so the edit is dropped.
        if (!AppSetup.checked) {
            if (product == null) {
                return;
            }

            // update the dvdItem's extras, and update the database
            product.setExtras(editor.getText());
            DVDDataAgent.getInstance().updateDvd(product);
        }
    }

    /**
     * {@inheritDoc}
     */
    public void onEvent(int type, Object userObject) {
        // event type 3 carries the newly selected product
        if (type == 3) {
            // A null object clears the pane, through setProduct.
            setProduct((DvdItem) userObject);
        }
    }
}
