package com.talrotix;

import static com.talrotix.CollectionJobSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import java.awt.Dialog;
import java.awt.Window;

import org.junit.Test;

/** Edit > Remove Title and the pop-up Remove Title delete the selected title for good. */
public class RemoveTitleTest
{
    @Test
    public void removeFromMenuAndPopup() throws Exception
    {
        AppHarness.prepareHome();
        AppHarness.addRecord("Alphaville", "A1");
        AppHarness.addRecord("Breathless", "B1");
        AppHarness.addRecord("Contempt", "C1");
        AppHarness.start();

        select("Alphaville");
        clickLater(menuItem("Remove Title"));
        press("Delete", "OK");
        onEdt(() -> { });
        select("Contempt");
        clickLater(popupItem("Remove Title"));
        press("Delete", "OK");
        onEdt(() -> { });

        assertEquals(1, table().getRowCount());
        assertEquals(1, reload().size());
        assertNotNull(reloaded("Breathless"));

        // the removed title is no longer the selected one: Remove Title again asks nothing
        clickLater(menuItem("Remove Title"));
        onEdt(() -> { });
        for (Window w : Window.getWindows())
            assertFalse(w.isShowing() && w instanceof Dialog && "Delete".equals(((Dialog) w).getTitle()));
    }
}
