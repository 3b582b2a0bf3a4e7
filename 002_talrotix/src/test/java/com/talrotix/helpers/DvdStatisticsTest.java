package com.talrotix.helpers;

import static org.junit.Assert.assertEquals;

import com.talrotix.AppHarness;
import com.talrotix.amazon.DVDRec;
import com.talrotix.data.DataStore;

import java.util.ArrayList;

import org.junit.Test;

public class DvdStatisticsTest
{
    private static String names(ArrayList counters)
    {
        StringBuilder b = new StringBuilder();
        for (Object o : counters)
            b.append(b.length() == 0 ? "" : ", ").append(((NamedCounter) o).name).append("=")
                .append(((NamedCounter) o).count);
        return "[" + b + "]";
    }

    @Test
    public void talliesCountSubgenresUnknownDecadesAndBlankAspects() throws Exception
    {
        AppHarness.prepareHome();
        String[][] titles = { { "Alien", "Horror", "Sci-Fi", "1979", "" },
            { "Metropolis", "Sci-Fi", "", "January 10, 1927", "" },
            { "Brazil", "Comedy", "", "Feb 1985", "1.85:1" } };
        for (String[] t : titles)
        {
            DVDRec rec = new DVDRec();
            rec.setTitle(t[0]);
            rec.setGenre(t[1]);
            rec.setSubgenre(t[2]);
            rec.setReleaseDate(t[3]);
            rec.setAspect(t[4]);
            rec.setActors("Ian Holm...Ash<br>");
            DataStore.getInstance().saveRecord(rec);
        }
        assertEquals("[Sci-Fi=2, Comedy=1, Horror=1]", names(DvdStatistics.getGenreTallies()));
        assertEquals("[1920's=1, 1980's=1, Unknown=1]", names(DvdStatistics.getDecadeTallies()));
        assertEquals("[=2, 1.85:1=1]", names(DvdStatistics.getAspectTallies()));
        assertEquals("[]", names(DvdStatistics.getDirectorTallies()));
        TextCounter holm = (TextCounter) DvdStatistics.getTopActorPairs().get(0);
        assertEquals("Ian Holm 1 3", holm.text + " " + holm.count + " " + holm.index);
    }
}
