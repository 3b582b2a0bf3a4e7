package com.talrotix;

import static com.talrotix.CollectionJobSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.talrotix.panels.DvdTablePanel;
import com.talrotix.panels.RatingLabel;

import java.awt.event.MouseEvent;

import javax.swing.JTextField;

import org.junit.Test;

/** Clicking the stars rates the selected title; the pop-up Remove Rating clears it. */
public class RatingTest
{
    @Test
    public void starsSetAndPopupClearsRating() throws Exception
    {
        AppHarness.prepareHome();
        AppHarness.addRecord("Ran", "R1");
        AppHarness.start();
        select("Ran");
        final RatingLabel stars = RatingLabel.getInstance();
        // the fourth star's band lies inside the label, where a click can reach it
        assertTrue(stars.contains(60, 5));
        Runnable fourthStar = () -> stars.dispatchEvent(new MouseEvent(stars, MouseEvent.MOUSE_CLICKED,
            System.currentTimeMillis(), 0, 60, 5, 1, false));
        onEdt(fourthStar);
        assertEquals("4", reloaded("Ran").getMyRating());

        clickLater(popupItem("Remove Rating"));
        onEdt(() -> { });
        assertEquals("0", reloaded("Ran").getMyRating());

        // after a search clears the selection, rating the shown title keeps the table's renderer
        onEdt(() -> {
            JTextField search = AppHarness.find(DvdTablePanel.getInstance(), JTextField.class).get(0);
            search.setText("Ran");
            search.postActionEvent();
        });
        assertEquals(-1, table().getSelectedRow());
        onEdt(fourthStar);
        assertNotNull(table().getColumnModel().getColumn(0).getCellRenderer());
        clickLater(popupItem("Remove Rating"));
        onEdt(() -> { });
        assertNotNull(table().getColumnModel().getColumn(0).getCellRenderer());
    }
}
