/*
 * Tests CoverImages.installCoverImages with images written into the test home, checking the names
 * it sets on the record and the files it puts under images/small and images/large. One record is
 * used throughout, so each install replaces what the one before left.
 */
package com.talrotix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.talrotix.amazon.DVDRec;
import com.talrotix.helpers.CoverImages;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Test;

/** The rules of installing a cover: small covers are copied, large ones scaled to fit 110x140, others refused. */
public class CoverImagesTest
{
    /**
     * Writes a blank RGB image of the given size and format into the test home.
     */
    static File image(String name, int w, int h, String format) throws Exception
    {
        File f = new File(AppHarness.home, name);
        ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), format, f);
        return f;
    }

    /**
     * Reads back the installed file of that size under the name the record now holds.
     */
    static BufferedImage installed(DVDRec rec, String size) throws Exception
    {
        String name = size.equals("small") ? rec.getSmallImageFile() : rec.getLargeImageFile();
        return ImageIO.read(new File(AppHarness.dataDir, "images/" + size + "/" + name));
    }

    @Test
    public void coversAreCopiedScaledOrRefused() throws Exception
    {
        AppHarness.prepareHome("homeRegionCode", "1");
        AppHarness.start(); // the loader waits on the main window
        DVDRec rec = new DVDRec();
        // 100x120 already fits in 110x140, so it is copied unscaled under its own name.
        assertTrue(CoverImages.installCoverImages(image("tiny.png", 100, 120, "png"), rec));
        assertEquals("tiny.png", rec.getSmallImageFile());
        assertEquals(100, installed(rec, "small").getWidth());

        // The large copy keeps 600 wide; the small one scales by the tighter limit, 110/600, so
        // 300 high becomes 55.
        assertTrue(CoverImages.installCoverImages(image("wide.jpg", 600, 300, "jpg"), rec));
        assertEquals(600, installed(rec, "large").getWidth());
        assertEquals(110, installed(rec, "small").getWidth());
        assertEquals(55, installed(rec, "small").getHeight());

        // Here height limits the scale, 140/600, so 300 wide becomes 70; the small copy is saved
        // as jpg, so the name changes while the large keeps gif.
        assertTrue(CoverImages.installCoverImages(image("tall.gif", 300, 600, "gif"), rec));
        assertEquals("tall.gif", rec.getLargeImageFile());
        assertEquals("tall.jpg", rec.getSmallImageFile());
        assertEquals(70, installed(rec, "small").getWidth());

        // a file that is no image is refused and leaves the record as it was
        File notes = new File(AppHarness.home, "notes.jpg");
        Files.write(notes.toPath(), "not an image".getBytes());
        // Both an unreadable file and null return false, the record keeps tall.jpg, and nothing is
        // copied.
        assertFalse(CoverImages.installCoverImages(notes, rec));
        assertFalse(CoverImages.installCoverImages(null, rec));
        assertEquals("tall.jpg", rec.getSmallImageFile());
        assertFalse(new File(AppHarness.dataDir, "images/large/notes.jpg").exists());
    }
}
