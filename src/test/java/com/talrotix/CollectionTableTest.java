/*
 * Checks, in one run, that the main table lists every saved record, that search text and a saved
 * studio filter each narrow it, that selecting a row fills the details pane, and that a click on
 * the Title label turns the selected part of the title into a filter. The records and the filter
 * are saved through DataStore before AppHarness.start, so the program finds them when it starts.
 * After that, each change to Swing components runs on the event thread through onEdt, and the
 * checks read the result once that call returns.
 */
package com.talrotix;

import static com.talrotix.CollectionJobSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.talrotix.amazon.DVDRec;
import com.talrotix.data.DataStore;
import com.talrotix.panels.DvdEditPanel;
import com.talrotix.panels.DvdTablePanel;

import java.awt.Window;
import java.awt.event.MouseEvent;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.junit.Test;

/**
 * The table lists the collection, search and filter narrow it, selection fills the details;
 * a filter made there from part of the title narrows it too.
 */
public class CollectionTableTest
{
    @Test
    public void tableSearchFilterAndDetails() throws Exception
    {
        // This must come first, because it points user.home at a fresh folder and loads the empty
        // data file that the saves below write into.
        AppHarness.prepareHome();
        DVDRec alien = new DVDRec();
        alien.setTitle("Alien");
        alien.setStudio("Fox");
        alien.setDiscs("2");
        alien.setDirector("Ridley Scott");
        DataStore.getInstance().saveRecord(alien);
        AppHarness.addRecord("Brazil", "B2");
        Document filters = DocumentHelper.createDocument();
        // A filter named "Fox" with one Studio criterion whose pattern is "Fox"; of the two
        // records only Alien has a studio.
        Element criteria = filters.addElement("filters").addElement("filter").addAttribute("name", "Fox")
            .addElement("criteria").addAttribute("type", "Studio");
        criteria.addElement("pattern").setText("Fox");
        DataStore.getInstance().saveFilters(filters);

        AppHarness.start();
        DvdTablePanel panel = DvdTablePanel.getInstance();
        JTable table = table();
        assertEquals(2, table.getRowCount());
        // The status label is found by its "discs" ending, not by its position in the panel.
        final JLabel status = AppHarness.find(panel, JLabel.class).stream()
            .filter(l -> l.getText() != null && l.getText().endsWith("discs")).findFirst().get();
        assertEquals("2 titles, 2 discs", status.getText());

        final JTextField search = AppHarness.find(panel, JTextField.class).get(0);
        // postActionEvent fires the field's action as Enter would; "bra" keeps only Brazil.
        onEdt(() -> { search.setText("bra"); search.postActionEvent(); });
        assertEquals(1, table.getRowCount());
        assertEquals("Brazil", table.getValueAt(0, 0).toString());

        final JComboBox combo = AppHarness.find(panel, JComboBox.class).get(0);
        // Choosing the filter shows Alien even though "bra" is still in the search field.
        onEdt(() -> combo.setSelectedItem("Fox"));
        assertEquals(1, table.getRowCount());
        assertEquals("Alien", table.getValueAt(0, 0).toString());
        // Brazil has no studio, so it cannot be tested: the mismatch report lists it.
        Window report = AppHarness.window("Filter Mismatch Report");
        assertNotNull(report);
        JTable reasons = AppHarness.find(report, JTable.class).get(0);
        assertEquals("Brazil", reasons.getValueAt(0, 0));
        // Disposing on the event thread closes the report before the selection step begins.
        onEdt(() -> report.dispose());

        // select looks for the title in model column 0, and the details pane follows the selected
        // row.
        select("Alien");
        assertEquals("Alien", DvdEditPanel.getInstance().getDvd().getTitle());
        assertNotNull(AppHarness.find(DvdEditPanel.getInstance(), JTextField.class).stream()
            .filter(f -> "Ridley Scott".equals(f.getText())).findFirst().orElse(null));

        // a click on the Title label makes a filter of the selected part of the title, "*lie",
        // which is in the Filter list at once
        onEdt(() -> {
            // select(1, 4) marks indexes 1 to 3 of "Alien", which is "lie".
            AppHarness.find(DvdEditPanel.getInstance(), JTextField.class).stream()
                .filter(f -> "Alien".equals(f.getText())).findFirst().get().select(1, 4);
            JLabel label = AppHarness.find(DvdEditPanel.getInstance(), JLabel.class).stream()
                .filter(l -> "Title".equals(l.getText())).findFirst().get();
            // A single MOUSE_CLICKED at (5, 5) is sent straight to the label, so no real mouse is
            // needed.
            label.dispatchEvent(new MouseEvent(label, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, false));
        });
        onEdt(() -> combo.setSelectedItem("*lie"));
        assertEquals("*lie", combo.getSelectedItem());
        // Only Alien contains "lie", so one row remains.
        assertEquals(1, table.getRowCount());
    }
}
