/*
 * Shows one fixed tip in a plain message dialog after a delay, on a thread the constructor starts
 * itself, so creating the object is enough.
 */
package com.talrotix;

import java.awt.Component;

import javax.swing.JOptionPane;

/** thread that shows a tip after a delay */
public class TipThread extends Thread
{
    public TipThread(Component parent, int delayMillis)
    {
        parent_ = parent;
        delayMillis_ = delayMillis;
        start();
    }
    
    public void run()
    {
        // An interrupted or failed sleep is ignored, and the tip then shows at once.
        try { sleep(delayMillis_); } catch (Exception e) { }

        JOptionPane.showMessageDialog(parent_, new String[] { 
            "Tip: use Edit/Quick Add at any time to quickly ",
            "populate your DVD collection from a list of popular ",
            "titles, then use Amazon Search for the rest."}, "Tip",
            JOptionPane.PLAIN_MESSAGE);
    }

    private Component parent_;
    private int delayMillis_ = 0;
}
