/*
 * Builds filters in the Filter Editor dialog and checks them in three stages. First, a regex
 * filter on Title keeps 2 of 3 titles. Second, that filter is removed with cancel and then with
 * ok. Third, patterns are typed key by key into the focused field before ok is pressed. Dialogs
 * are opened with clickLater and found by title, and component changes run on the event thread.
 * The table panel's filter combo box is fetched once and checked after each stage.
 */
package com.talrotix;

import static com.talrotix.CollectionJobSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talrotix.data.DataStore;
import com.talrotix.helpers.FilterStore;
import com.talrotix.panels.DvdTablePanel;

import java.awt.Window;
import java.awt.event.KeyEvent;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

/** A filter made in Edit > Filters is saved, shows in the Filter list and narrows the table; " - " removes it. */
public class FilterEditorTest
{
    /** The list in the window that shows the given item. */
    private static JList listWith(Window w, Object item)
    {
        // Returns the first JList holding an element equal to item, in the order AppHarness.find
        // gives, or throws AssertionError when no list has it.
        for (JList list : AppHarness.find(w, JList.class))
            for (int i = 0; i < list.getModel().getSize(); i++)
                if (item.equals(list.getModel().getElementAt(i)))
                    return list;
        throw new AssertionError("no list shows " + item);
    }

    /** Types the text into the field key by key: pressed, typed and released for each character. */
    private static void type(JTextField field, String text)
    {
        for (char c : text.toCharArray())
        {
            // All three events share one timestamp; KEY_TYPED carries VK_UNDEFINED, as AWT
            // requires for typed events.
            int code = KeyEvent.getExtendedKeyCodeForChar(c);
            long when = System.currentTimeMillis();
            field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_PRESSED, when, 0, code, c));
            field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_TYPED, when, 0, KeyEvent.VK_UNDEFINED, c));
            field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_RELEASED, when, 0, code, c));
        }
    }

    @Test
    public void savedFilterNarrowsTable() throws Exception
    {
        AppHarness.prepareHome();
        AppHarness.addRecord("Brazil", "B1");
        AppHarness.addRecord("Bananas", "B2");
        AppHarness.addRecord("Alien", "A1");
        AppHarness.start();
        clickLater(menuItem("Filters"));
        final Window editor = AppHarness.window("Filter Editor");
        // " + " is clicked through invokeLater, so the test thread is free to find the Input
        // dialog that follows.
        SwingUtilities.invokeLater(AppHarness.button(editor, " + ")::doClick);
        final Window ask = AppHarness.window("Input");
        onEdt(() -> AppHarness.find(ask, JTextField.class).get(0).setText("B titles"));
        press("Input", "OK");
        onEdt(() -> {
            // After >>, listWith finds the list that now shows Title, and its first entry is
            // selected before the pattern is set.
            listWith(editor, "Title").setSelectedValue("Title", false);
            AppHarness.button(editor, ">>").doClick();
            listWith(editor, "Title").setSelectedIndex(0);
        });
        onEdt(() -> {
            // Brazil and Bananas begin with B and have an a after it, Alien does not, so 2 rows
            // are expected below.
            AppHarness.find(editor, JTextField.class).get(0).setText("^B.*a");
            AppHarness.find(editor, JCheckBox.class).get(0).doClick();
        });
        press("Filter Editor", "ok");

        JComboBox filters = AppHarness.find(DvdTablePanel.getInstance(), JComboBox.class).get(0);
        // The new filter plus Show All.
        assertEquals(2, filters.getItemCount());
        onEdt(() -> filters.setSelectedItem("B titles"));
        assertEquals(2, table().getRowCount());
        onEdt(() -> filters.setSelectedItem("Show All"));
        assertEquals(3, table().getRowCount());

        // " - " then cancel leaves the saved filters as they were; " - " then ok removes the filter
        for (String close : new String[] { "cancel", "ok" })
        {
            clickLater(menuItem("Filters"));
            final Window again = AppHarness.window("Filter Editor");
            onEdt(() -> listWith(again, "B titles").setSelectedValue("B titles", false));
            press("Filter Editor", " - ");
            press("Filter Editor", close);
            // Cancel keeps one saved name and ok removes it; the combo box is expected to hold one
            // item more than the saved names.
            int kept = close.equals("ok") ? 0 : 1;
            assertEquals(kept, FilterStore.getFilterNames().length);
            assertEquals(kept + 1, filters.getItemCount());
        }

        // a pattern is typed into the focused field and ok is pressed while the field keeps the focus
        String[][] typed = { { "Title", "Brazil" }, { "Actor", "Jonathan Pryce" } };
        for (final String[] criterion : typed)
        {
            clickLater(menuItem("Filters"));
            final Window patterns = AppHarness.window("Filter Editor");
            SwingUtilities.invokeLater(AppHarness.button(patterns, " + ")::doClick);
            final Window naming = AppHarness.window("Input");
            onEdt(() -> AppHarness.find(naming, JTextField.class).get(0).setText(criterion[0] + " filter"));
            press("Input", "OK");
            onEdt(() -> {
                listWith(patterns, criterion[0]).setSelectedValue(criterion[0], false);
                AppHarness.button(patterns, ">>").doClick();
                listWith(patterns, criterion[0]).setSelectedIndex(0);
            });
            final JTextField field = AppHarness.find(patterns, JTextField.class).get(0);
            // requestFocus is asynchronous, so the loop polls up to 50 times at 100 ms before
            // typing.
            onEdt(field::requestFocus);
            for (int i = 0; i < 50 && !field.isFocusOwner(); i++)
                Thread.sleep(100);
            assertTrue(field.isFocusOwner());
            // Real key events and an ok pressed while the field keeps focus check that text no
            // focus change has committed is still saved.
            onEdt(() -> type(field, criterion[1]));
            assertEquals(criterion[1], field.getText());
            press("Filter Editor", "ok");
            // The XPath reads the pattern of the filter named, for example, Title filter from the
            // saved document.
            assertEquals(criterion[1], DataStore.getInstance().loadFilterDocument()
                .valueOf("/filters/filter[@name='" + criterion[0] + " filter']/criteria/pattern"));
        }
    }
}
