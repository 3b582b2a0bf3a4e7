package com.talrotix;

import static org.junit.Assert.assertNotNull;

import org.junit.Test;

/** On an empty collection the first-start tip shows after the window. */
public class TipTest
{
    @Test
    public void emptyCollectionShowsTheTip() throws Exception
    {
        AppHarness.prepareHome("homeRegionCode", "1");
        AppHarness.start();
        assertNotNull(AppHarness.window("Tip"));
    }
}
