/*
 * Connects the Mac application menu to the app. refresh enables the Preferences item and registers
 * a listener that sends Quit, About and Preferences to the matching AppController action.
 */
package com.talrotix.util;

import com.apple.eawt.Application;
import com.apple.eawt.ApplicationAdapter;
import com.apple.eawt.ApplicationEvent;
import com.talrotix.AppController;

public class PlatformSpecificOSX
implements Refreshable
{
	public void refresh()
	{
		Application application = new Application();
		application.setEnabledPreferencesMenu(true);
		ApplicationAdapter adapter = new ApplicationAdapter()
		{
			public void handleQuit(ApplicationEvent applicationEvent)
			{
				// Each handler marks its event handled before it delegates to the controller.
				applicationEvent.setHandled(true);
				AppController.getInstance().exit();
			}

			public void handleAbout(ApplicationEvent applicationEvent)
			{
				applicationEvent.setHandled(true);
				AppController.getInstance().showAboutDialog();
			}

			public void handlePreferences(ApplicationEvent applicationEvent)
			{
				applicationEvent.setHandled(true);
				AppController.getInstance().showOptionsDialog();
			}
		};
		application.addApplicationListener(adapter);
	}
}
