/*
 * Background thread, started as soon as it is constructed, that waits the given delay and then
 * shows a fixed plain tip dialog over the owner component.
 */
package com.talrotix;

import java.awt.Component;

import javax.swing.JOptionPane;

/**
 * 
 * spawn thread to show the tip delayed
 * while the main app is firing up
 *
 */

public final class TipThread extends Thread {

    private int          delayMillis = 0;
    private Component    owner;

    public TipThread(Component parentComponent, int delay) {
        owner = parentComponent;
    	delayMillis = delay;
        start();
    }
    
    public final void run() {
        try {
            // An interrupted or failed sleep is ignored, so the tip still appears, just earlier.
            sleep(delayMillis);
        } catch (Exception ignore) {}
        
        JOptionPane.showMessageDialog(owner, new String[] {"Tip: use Edit/Quick Add at any time to quickly ", "populate your DVD collection from a list of popular ", "titles, then use Amazon Search for the rest."}, "Tip", JOptionPane.PLAIN_MESSAGE);        
    }
}
