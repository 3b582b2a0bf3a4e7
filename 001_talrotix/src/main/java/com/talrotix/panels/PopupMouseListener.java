/*
 * Opens a given popup menu at the mouse position when a press or a release is the platform's popup
 * trigger.
 */
package com.talrotix.panels;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;

class PopupMouseListener extends MouseAdapter
{
    private JPopupMenu popupMenu = null;

    public PopupMouseListener(JPopupMenu popupMenu)
    {
        this.popupMenu = popupMenu;
    }

    public void mousePressed(MouseEvent evt)
    {
        showPopupIfTrigger(evt);
    }

    public void mouseReleased(MouseEvent evt)
    {
        showPopupIfTrigger(evt);
    }

    /**
     * Both press and release are checked because platforms differ on which of the two is the popup
     * trigger.
     */
    private void showPopupIfTrigger(MouseEvent evt)
    {
        if (evt.isPopupTrigger())
            popupMenu.show(evt.getComponent(), evt.getX(), evt.getY());
    }
}
