/*
 * Drives ImageNameDialog on the Swing event thread to check that pressing ok copies an image into
 * images/small under the data folder and records its file name. It also checks the chooser's image
 * filter and its scaled preview. Each test rebuilds the home folder through AppHarness.prepareHome
 * before writing a fresh cover.png there. The okWithPath helper opens the dialog, enters a path,
 * presses ok and closes the resulting message window, then returns the dialog so its accepted flag
 * and imageName can be read.
 */
package com.talrotix.dialogs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.talrotix.AppHarness;

import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;
import javax.swing.JFileChooser;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class ImageNameDialogTest
{
    /**
     * A blank 180x120 PNG gives the tests a real image file with a 3:2 shape, which the preview
     * size check relies on.
     */
    private static File image() throws Exception
    {
        File img = new File(AppHarness.home, "cover.png");
        ImageIO.write(new BufferedImage(180, 120, BufferedImage.TYPE_INT_RGB), "png", img);
        return img;
    }

    @Test
    public void okCopiesTheImageIntoTheSmallImagesFolder() throws Exception
    {
        AppHarness.prepareHome();
        File img = image();
        ImageNameDialog dialog = okWithPath(img.getAbsolutePath());

        File copy = new File(AppHarness.dataDir, "images/small/cover.png");
        assertArrayEquals(Files.readAllBytes(img.toPath()), Files.readAllBytes(copy.toPath()));
        assertTrue(dialog.accepted);
        assertEquals("cover.png", dialog.imageName);

        // an image already in the small images folder is kept as it is
        dialog = okWithPath(copy.getPath());
        // Copying the file onto itself must leave its bytes unchanged.
        assertArrayEquals(Files.readAllBytes(img.toPath()), Files.readAllBytes(copy.toPath()));
        assertEquals("cover.png", dialog.imageName);

        // a path to no file is reported and not accepted
        dialog = okWithPath(new File(AppHarness.home, "missing.png").getPath());
        assertFalse(dialog.accepted);
    }

    /** Opens the dialog, types the path, presses ok and dismisses the message it shows. */
    private static ImageNameDialog okWithPath(String path) throws Exception
    {
        // A one-element array lets the lambdas assign the dialog and hand it back to the test
        // thread.
        final ImageNameDialog[] dialog = new ImageNameDialog[1];
        // Built with invokeAndWait so that dialog[0] is set before the queued tasks below read it.
        SwingUtilities.invokeAndWait(() -> dialog[0] = new ImageNameDialog(null, true));
        // Queued rather than waited on, so the test thread goes on to look for the message window
        // while the dialog is showing.
        SwingUtilities.invokeLater(() -> dialog[0].show());
        SwingUtilities.invokeLater(() -> {
            AppHarness.find(dialog[0], JTextField.class).get(0).setText(path);
            AppHarness.button(dialog[0], "ok").doClick();
        });
        // Every path given to this helper, accepted or not, is expected to produce a window titled
        // Message.
        Window message = AppHarness.window("Message");
        SwingUtilities.invokeAndWait(() -> AppHarness.button(message, "OK").doClick());
        // An empty task run with invokeAndWait lets events queued by the OK click finish before
        // the dialog's fields are read.
        SwingUtilities.invokeAndWait(() -> { });
        return dialog[0];
    }

    @Test
    public void chooserShowsImagesOnlyAndPreviewsThemNoWiderThan90() throws Exception
    {
        AppHarness.prepareHome();
        File img = image();
        ImageFileFilter filter = new ImageFileFilter();
        // Directories pass so the chooser can navigate, extensions match regardless of case, and a
        // name with no extension is rejected.
        assertTrue(filter.accept(AppHarness.home));
        assertTrue(filter.accept(new File("poster.JPG")));
        assertFalse(filter.accept(new File("notes.txt")));
        assertFalse(filter.accept(new File("README")));

        JFileChooser chooser = new JFileChooser();
        FilePreview preview = new FilePreview(chooser);
        chooser.setSelectedFile(img);
        preview.loadPreview();
        // Scaling 180x120 to a width of 90 keeps the ratio: 120 * 90 / 180 = 60.
        assertEquals(90, preview.previewIcon.getIconWidth());
        assertEquals(60, preview.previewIcon.getIconHeight());
    }
}
