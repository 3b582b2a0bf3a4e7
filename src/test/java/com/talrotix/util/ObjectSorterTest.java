/*
 * Checks that ObjectSorter.sort orders NamedCode and TextRange arrays by name. It also checks that
 * ObjectSorter.binarySearch finds a name's index or, on a miss, the index where the name would be
 * inserted. The names helper joins the sorted names with spaces so a whole order can be compared
 * as one string.
 */
package com.talrotix.util;

import static org.junit.Assert.assertEquals;

import com.talrotix.util.sort.ObjectSorter;

import org.junit.Test;

public class ObjectSorterTest
{
    private static String names(NamedCode[] items)
    {
        StringBuilder b = new StringBuilder();
        for (NamedCode item : items)
            b.append(item.getName()).append(' ');
        return b.toString().trim();
    }

    @Test
    public void sortOrdersNamedCodesAndSearchFindsThem()
    {
        NamedCode[] codes = { new NamedCode("Vertigo", 5), new NamedCode("Alien", 1), new NamedCode("Jaws", 3),
            new NamedCode("Zelig", 6), new NamedCode("Brazil", 2), new NamedCode("Jaws", 4) };
        // Both Jaws entries are kept and end up next to each other; the codes play no part in the
        // order.
        ObjectSorter.sort(codes);
        assertEquals("Alien Brazil Jaws Jaws Vertigo Zelig", names(codes));
        // The probes carry code 0, so a match depends on the name alone.
        assertEquals(0, ObjectSorter.binarySearch(codes, new NamedCode("Alien", 0)));
        assertEquals(1, ObjectSorter.binarySearch(codes, new NamedCode("Brazil", 0)));
        assertEquals(4, ObjectSorter.binarySearch(codes, new NamedCode("Vertigo", 0)));
        assertEquals(5, ObjectSorter.binarySearch(codes, new NamedCode("Zelig", 0)));
        // a miss gives the place where the name would go
        assertEquals(2, ObjectSorter.binarySearch(codes, new NamedCode("Casablanca", 0)));
        // A name after the last one gives the array length, 6.
        assertEquals(6, ObjectSorter.binarySearch(codes, new NamedCode("Zorro", 0)));
    }

    @Test
    public void textRangesSortAndAreFoundByTheirPartOfTheText()
    {
        String text = "Zelig Alien Vertigo Brazil";
        // Each pair gives the start offset and the exclusive end offset of one word in text, so
        // Alien is 6 to 11.
        int[][] bounds = { { 0, 5 }, { 6, 11 }, { 12, 19 }, { 20, 26 } };
        TextRange[] ranges = new TextRange[bounds.length];
        for (int i = 0; i < bounds.length; i++)
        {
            ranges[i] = new TextRange();
            // Every range shares the full text, yet the sorted names come out as single words, so
            // a range's name is the slice between its start and end.
            ranges[i].setName(text);
            ranges[i].setStart(bounds[i][0]);
            ranges[i].setEnd(bounds[i][1]);
        }
        ObjectSorter.sort(ranges);
        assertEquals("Alien Brazil Vertigo Zelig", names(ranges));
        // A NamedCode probe finds a TextRange by name, so comparison works across the two types.
        assertEquals(2, ObjectSorter.binarySearch(ranges, new NamedCode("Vertigo", 0)));
        assertEquals(3, ObjectSorter.binarySearch(ranges, ranges[3]));
    }
}
