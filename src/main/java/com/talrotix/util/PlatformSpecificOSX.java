/*
 * Connects the Mac application menu to the program: init() enables the Preferences item and
 * registers one listener whose quit, about and preferences handlers each mark the event handled
 * and then call the matching AppActions method.
 */
package com.talrotix.util;

import com.apple.eawt.Application;
import com.apple.eawt.ApplicationAdapter;
import com.apple.eawt.ApplicationEvent;
import com.talrotix.AppActions;

public class PlatformSpecificOSX {
    public void init() {
    	Application macApp = new Application();
    	// Enabled explicitly so the Preferences item in the application menu is usable and its
    	// requests reach handlePreferences below.
    	macApp.setEnabledPreferencesMenu(true);
    	macApp.addApplicationListener(new ApplicationAdapter() {
    	    // setHandled(true) comes before each action so the Mac application framework treats
    	    // the menu request as dealt with here.
    	    public final void handleQuit(ApplicationEvent e) {
    	        e.setHandled(true);
    	        AppActions.exitApp();
    	      }
    	      public final void handleAbout(ApplicationEvent e) {
    	        e.setHandled(true);
    	        AppActions.showAboutDialog();
    	      }
    	      public final void handlePreferences(ApplicationEvent e) {
    	          e.setHandled(true);
    	          AppActions.showPreferencesDialog();
    	      }
    	    });
    }
}
