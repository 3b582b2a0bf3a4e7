/*
 * Shows a small thumbnail of the image selected in a JFileChooser, to which it adds itself as a
 * property listener. A directory change clears the selection and a new selected file replaces it.
 * Either way the cached icon is dropped and reloaded at once if the component is showing,
 * otherwise on its next paint.
 */
package com.talrotix.dialogs;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFileChooser;

public class FilePreview extends JComponent implements
		PropertyChangeListener {

	ImageIcon previewIcon = null;
	File selectedFile = null;

	public FilePreview(JFileChooser fc) {
		setPreferredSize(new Dimension(100, 50));
		fc.addPropertyChangeListener(this);
	}

	public void loadPreview() {

		if (selectedFile == null) {
			previewIcon = null;
			return;
		}

		ImageIcon tIcon = new ImageIcon(selectedFile.getPath());
		
		if (tIcon != null) {
			// Images wider than 90 pixels are scaled to width 90, with height -1 keeping the
			// aspect ratio; for example, 300x200 becomes 90x60.
			if (tIcon.getIconWidth() > 90) {
				previewIcon = new ImageIcon(tIcon.getImage()
						.getScaledInstance(90, -1, Image.SCALE_DEFAULT));
			} else { 
				previewIcon = tIcon;
			}
		}
	}

	public void propertyChange(PropertyChangeEvent e) {
		String prop = e.getPropertyName();
		boolean doIt = false;

		if (JFileChooser.DIRECTORY_CHANGED_PROPERTY.equals(prop)) {
			selectedFile = null;
			doIt = true;

			// check for a change in the selected file
		} else if (JFileChooser.SELECTED_FILE_CHANGED_PROPERTY.equals(prop)) {
			selectedFile = (File) e.getNewValue();
			doIt = true;

		}

		if (doIt) {
			previewIcon = null;
			if (isShowing()) {
				loadPreview();
				repaint();
			}
		}

	}

	protected void paintComponent(Graphics g) {

		if (previewIcon == null) {
			loadPreview();
		}

		if (previewIcon != null) {

			// Centres the icon, then keeps it at least 5 pixels from the left edge and 0 from the
			// top.
			int x = getWidth() / 2 - previewIcon.getIconWidth() / 2;
			int y = getHeight() / 2 - previewIcon.getIconHeight() / 2;

			if (y < 0) {
				y = 0;
			}

			if (x < 5) {
				x = 5;
			}

			previewIcon.paintIcon(this, g, x, y);
		}

	}

}
