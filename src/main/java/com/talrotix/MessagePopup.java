/*
 * A borderless window that shows one line of white bold text on a rounded blue-violet box, sized
 * to the text and centred on a parent component or on the screen.
 */
package com.talrotix;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Toolkit;

import javax.swing.JWindow;

public class MessagePopup extends JWindow {

    public MessagePopup(java.awt.Component parent, String mess)
    {
        mess_ = mess;
        // The parent must be showing, since getLocationOnScreen throws otherwise. With no parent,
        // the popup centres on the screen.
        if (parent != null) {
            parentLoc_ = parent.getLocationOnScreen();
            parentBounds_ = parent.getBounds();
        }
    }
    
    public void paint(java.awt.Graphics g)
    {
        g.setFont(messFont_);
        g.setColor(background_);
        g.fillRoundRect(0, 0, width_, height_, 5, 5);
        g.setColor(new Color(255, 255, 255));
        g.drawString(mess_, 20, height_-10);
    }

    /**
     * The size is set once the window becomes displayable. Example: text 200 wide with a font
     * height of 18 gives a 240 by 28 box, with the baseline at 18.
     */
    public void addNotify()
    {
        super.addNotify();
        java.awt.Graphics g = getGraphics();
        FontMetrics fm = g.getFontMetrics(messFont_);
        g.dispose();
        height_ = fm.getHeight() + 10;
        width_ = fm.stringWidth(mess_) + 40;

        // center on the parent, or on the screen when there is none
        int w = width_;
        int h = height_;
        int x, y = 0;
        if (parentBounds_ == null) {
            Toolkit tk = Toolkit.getDefaultToolkit();
            Dimension d = tk.getScreenSize();
            x = d.width/2 - w/2;
            y = d.height/2 - h/2;
        } else {
            // Example: an 800 by 600 parent at (100, 50) places that 240 by 28 box at (380, 336).
            x = (int) parentBounds_.getWidth()/2 - w/2;
            y = (int) parentBounds_.getHeight()/2 - h/2;
            x += (int) parentLoc_.getX();
            y += (int) parentLoc_.getY();
        }
        setBounds(x, y, w, h);    
    }

    private String mess_;
    private int height_;
    private int width_;
    private java.awt.Point parentLoc_;
    private Font messFont_ = new Font("Helvetica", Font.BOLD, 15);
    private java.awt.Rectangle parentBounds_;
    private Color background_ = new Color(102, 102, 255);
}
