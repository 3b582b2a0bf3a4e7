package com.talrotix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.talrotix.amazon.DVDRec;
import com.talrotix.data.DataStore;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.Test;

/** The data file keeps one, latest copy of a title rewritten many times, also after its sweep. */
public class DataFileTest
{
    @Test
    public void rewrittenTitlesReloadOnceWithTheirLastValues() throws Exception
    {
        AppHarness.prepareHome();
        DVDRec first = AppHarness.addRecord("Glass Harbour", "G0001");
        DVDRec other = AppHarness.addRecord("Paper Moon Bay", "P0001");
        other.setGenre("Drama");
        DataStore.getInstance().updateRecordQuietly(other);
        AppHarness.addRecord("", "E0001");               // an untitled record is refused
        first.setImdbKey("0100001");
        for (int i = 1; i <= 7; i++)
        {
            first.setLocation("Shelf " + i);
            first.setActors("Ann Lee...Pilot " + i + "<br>");
            DataStore.getInstance().updateRecordQuietly(first);
        }
        assertEquals(2, DataStore.getInstance().getRecordCount());
        // a title stored with a genre but without its subgenre attribute
        Path data = new File(AppHarness.dataDir, "talrotix.data").toPath();
        Files.write(data, new String(Files.readAllBytes(data), "UTF-8").replace(" sub=\"\"", "").getBytes("UTF-8"));
        for (int load = 0; load < 2; load++)
        {
            List<DVDRec> saved = CollectionJobSupport.reload();
            assertEquals(2, saved.size());
            DVDRec back = saved.get(0).getTitle().equals("Glass Harbour") ? saved.get(0) : saved.get(1);
            assertEquals("Shelf 7", back.getLocation());
            assertEquals("Ann Lee...Pilot 7<br>", back.getActors());
            assertEquals("0100001", back.getImdbKey());
            assertEquals("", (back == saved.get(0) ? saved.get(1) : saved.get(0)).getGenre());
        }
        // the first reload swept the journal into a fresh data file
        assertFalse(new File(AppHarness.dataDir, "talrotix.data.jrnl").exists());
        assertTrue(new File(AppHarness.dataDir, "talrotix.data.bak").exists());
    }
}
