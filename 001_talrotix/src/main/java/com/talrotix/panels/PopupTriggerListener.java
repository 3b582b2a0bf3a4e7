/*
 * Opens the given popup menu at the mouse position on the clicked component. It checks both press
 * and release, because platforms differ in which of the two reports the popup trigger.
 */
package com.talrotix.panels;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;

class PopupTriggerListener extends MouseAdapter
{
	private JPopupMenu popupMenu;
    private final WishlistPanel owner;
	
	public PopupTriggerListener (WishlistPanel target, JPopupMenu popupMenu)
	{
		this.owner = target;
		this.popupMenu = null;
		this.popupMenu = popupMenu;
	}
      
	public void mousePressed(MouseEvent e) 
	{
		maybeShowPopup(e);
	}
      
	public void mouseReleased(MouseEvent e) 
	{
		maybeShowPopup(e);
	}
      
	private void maybeShowPopup(MouseEvent e) 
	{
		if (e.isPopupTrigger())
		{
			popupMenu.show(e.getComponent(),
							e.getX(),
							e.getY()
				);
		}
	}
}
