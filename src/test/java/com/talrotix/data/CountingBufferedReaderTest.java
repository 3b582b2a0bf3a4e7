/*
 * Checks that CountingBufferedReader keeps a running count of the characters it has handed to
 * callers, so the count matches string offsets. The count is checked across readLine calls and
 * across single-char reads, bulk reads and skips that run past the end of the input.
 */
package com.talrotix.data;

import static org.junit.Assert.assertEquals;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class CountingBufferedReaderTest
{
    @Test
    public void countBeforeEachStartLineIsItsOffset() throws Exception
    {
        String data = "/XmlDocumentFile/version=1.0\n\n/Start/A,1\n<dvd/>\n/End/\n\n/Start/A,2\n<dvd/>\n/End/\n";
        // The 16-char buffer is shorter than the data, so these assertions hold only if the count
        // tracks characters given to the caller rather than characters pulled into the buffer.
        CountingBufferedReader reader = new CountingBufferedReader(new StringReader(data), 16);
        List<Long> offsets = new ArrayList<Long>();
        // Sampled before each readLine, so when a line starts with /Start the saved value is that
        // line's first offset; newlines count, so the first /Start sits at 28 + 2 = 30.
        long before = reader.getCharsRead();
        String line;
        while ((line = reader.readLine()) != null)
        {
            if (line.startsWith("/Start"))
                offsets.add(before);
            before = reader.getCharsRead();
        }
        assertEquals((long) data.indexOf("/Start/A,1"), (long) offsets.get(0));
        assertEquals((long) data.indexOf("/Start/A,2"), (long) offsets.get(1));
        // The final count includes the trailing newline that the last readLine consumed.
        assertEquals(data.length(), reader.getCharsRead());
    }

    @Test
    public void readsAndSkipsCountOnlyWhatWasThere() throws Exception
    {
        CountingBufferedReader reader = new CountingBufferedReader(new StringReader("abcdefgh"));
        reader.read();
        reader.read(new char[3], 0, 3);
        reader.skip(2);
        // One read, three chars and a skip of two make 1 + 3 + 2 = 6.
        assertEquals(6, reader.getCharsRead());
        // Skipping 10 with only 2 left skips and counts just those 2.
        assertEquals(2, reader.skip(10));
        assertEquals(-1, reader.read());
        assertEquals(-1, reader.read(new char[4], 0, 4));
        // Reads at end of input return -1 and add nothing, so the count stays at 8.
        assertEquals(8, reader.getCharsRead());
    }
}
