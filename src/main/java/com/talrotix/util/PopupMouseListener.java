package com.talrotix.util;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;

/**
 * Listener that enables popping up of a given JPopupMenu in response to mouse clicks.
 */
public final class PopupMouseListener extends MouseAdapter
{
    private JPopupMenu popupMenu = null;

    public PopupMouseListener(JPopupMenu popupMenu)
    {
        this.popupMenu = popupMenu;
    }

    /**
     * Some platforms raise the popup trigger on press and others on release, so both are checked.
     */
    public final void mousePressed(MouseEvent e) {
	    showPopupIfTriggered(e);
	}

	public final void mouseReleased(MouseEvent e) {
	    showPopupIfTriggered(e);
	}

    private void showPopupIfTriggered(MouseEvent e)
    {
        if (e.isPopupTrigger()) {
            popupMenu.show(e.getComponent(), e.getX(), e.getY());
        }
    }
}
