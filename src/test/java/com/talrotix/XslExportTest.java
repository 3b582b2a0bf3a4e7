/*
 * Exports the collection and the wish list through File, Export, via XSL, and checks the HTML
 * files produced. export opens the dialog, records what its text fields showed on opening, picks
 * the data set and stylesheet, sets the folder and file name and presses ok. The single test
 * exports twice, so the second call's recorded fields show what the dialog kept from the first.
 */
package com.talrotix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talrotix.data.DataStore;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

/** File > Export > via XSL: dvd.xsl and wishlist.xsl turn the collection and the wish list into files. */
public class XslExportTest
{
    /** Opens the dialog from the menu, picks what and which stylesheet, names the file, and presses ok. */
    static List<JTextField> export(JFrame frame, String what, String xsl, String folder, String name)
        throws Exception
    {
        SwingUtilities.invokeLater(XmlExportTest.menuItem(frame.getJMenuBar(), "via XSL")::doClick);
        Window dlg = AppHarness.window("");
        List<JTextField> fields = AppHarness.find(dlg, JTextField.class);
        // Copies of the text, taken before any change, so the caller sees what the dialog
        // pre-filled.
        List<JTextField> remembered = new ArrayList<JTextField>();
        SwingUtilities.invokeAndWait(() -> {
            for (JTextField f : fields)
                remembered.add(new JTextField(f.getText()));
            AppHarness.button(dlg, what).doClick();
            JComboBox combo = AppHarness.find(dlg, JComboBox.class).get(0);
            // Stylesheets are matched by each item's toString; no match leaves the selection as it
            // was.
            for (int i = 0; i < combo.getItemCount(); i++)
                if (combo.getItemAt(i).toString().equals(xsl))
                    combo.setSelectedIndex(i);
            // The last two fields are the folder and the file name.
            fields.get(fields.size() - 2).setText(folder);
            fields.get(fields.size() - 1).setText(name);
            // ok is pressed inside the same invokeAndWait, so the call returns only after the
            // press is handled on the event thread.
            AppHarness.button(dlg, "ok").doClick();
        });
        return remembered;
    }

    @Test
    public void collectionAndWishListBecomeFilesAndTheFolderIsRemembered() throws Exception
    {
        AppHarness.prepareHome("homeRegionCode", "1");
        AppHarness.addRecord("Night Ferry", "B0001");
        AppHarness.addRecord("Paper Rockets", "B0002");
        // One wish carries an asin and one has no attributes, to check both ways the stylesheet
        // renders a title.
        List<ListItem> wishes = new ArrayList<ListItem>();
        HashMap<String, String> withAsin = new HashMap<String, String>();
        withAsin.put("asin", "B0009");
        wishes.add(new ListItem("Glass Orchard", withAsin));
        wishes.add(new ListItem("Tin Harbour", new HashMap<String, String>()));
        DataStore.getInstance().saveWishlist(wishes);
        JFrame frame = AppHarness.start();
        File out = Files.createTempDirectory("xsl-out").toFile();

        export(frame, "DVDs", "dvd.xsl", out.getPath(), "dvds.html");
        String dvds = new String(Files.readAllBytes(new File(out, "dvds.html").toPath()), "UTF-8");
        // The table shows titles and ASINs, and the count line reads "2 titles".
        assertTrue(dvds, dvds.contains("<td>Night Ferry</td>") && dvds.contains("<td>B0002</td>")
            && dvds.contains("2 titles"));

        List<JTextField> shown = export(frame, "Wish List", "wishlist.xsl", out.getPath(), "wishes.html");
        // The second opening shows the folder and file name of the first export.
        assertEquals(out.getPath(), shown.get(shown.size() - 2).getText());
        assertEquals("dvds.html", shown.get(shown.size() - 1).getText());
        String wish = new String(Files.readAllBytes(new File(out, "wishes.html").toPath()), "UTF-8");
        assertTrue(wish, wish.contains("B0009\">Glass Orchard</a>") && wish.contains("<td>Tin Harbour</td>"));
    }
}
