package com.talrotix.panels;

import com.talrotix.AppController;
import com.talrotix.MainFrame;
import com.talrotix.helpers.AppConfig;
import com.talrotix.helpers.AppSetup;
import com.talrotix.helpers.BrowserLauncher;
import com.talrotix.util.AppLogger;

import java.awt.BorderLayout;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.StringReader;
import java.net.URL;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.html.HTMLEditorKit;

/**
 * Singleton panel showing a home page fetched over HTTP or from the cached home.html. Links
 * outside the home site open in the external browser.
 */
public class HomePanel extends JPanel implements HyperlinkListener {
    /**
     * The HTML editor kit
     */
    HTMLEditorKit editorKit = new HTMLEditorKit();

    /**
     * The logger for this panel
     */
    public AppLogger log = AppLogger.forClass(HomePanel.class);

    private static HomePanel instance;
    private JEditorPane editor;
    private JScrollPane scrollPane;

    /**
     * prevent public instantiation
     */
    private HomePanel() {
        buildLayout();
    }

    /**
     * The singleton method
     *
     * @return the single HomePanel instance
     */
    public static HomePanel getInstance() {
        if (instance == null) {
            instance = new HomePanel();
        }
        return instance;
    }

    public void loadHomePage(String urlStr) {
        // if the cached home.html was saved recently, show it instead
        try {
            // don't check more often than some preset time
            Date lastUpdate = AppConfig.getLastHomeUpdate();
            if (lastUpdate != null) {

                Calendar cal = Calendar.getInstance();
                cal.setTime(lastUpdate);
                // The cache stays valid for one hour: last update at 10:00 means home.html is used
                // until 11:00.
                cal.add(Calendar.HOUR_OF_DAY, 1);

                Date checkTime = new Date();
                if (cal.getTime().after(checkTime)) {
                    // don't even try, move along
                    log.debug("loading cached home.html");
                    File f = new File(AppConfig.getDataDir() + "/home.html");
                    if (f.exists()) {
                        // Pointing urlStr at the file makes the load below read it locally and
                        // skips the save-back, which runs only for http URLs.
                        urlStr = f.getAbsolutePath();
                    }
                }
            }
        } catch (Exception ex) {
            log.errorWithThrowable("loading saved Home page", ex);
        }

        boolean loaded = false;
        try {
            log.debug("fetching home page from " + urlStr);
            editor.setContentType("text/html");
            String page = "";
            // Anything not starting with "http" is treated as a local file path.
            if (urlStr.startsWith("http")) {
                page = AppSetup.amazonService.fetchPage(urlStr);
            } else {
                // load the file
                FileReader fr = null;
                File f = null;
                f = new File(urlStr);
                fr = new FileReader(f);

                // The buffer is sized from the file length in bytes and filled until end of file.
                char[] arr = new char[(int) f.length()];
                int len = 0;
                int n;
                while (len < arr.length && (n = fr.read(arr, len, arr.length - len)) > 0) {
                    len += n;
                }
                fr.close();
                page = new String(arr, 0, len);
            }

            // if the page is null then the fetch wasn't valid
            // and we don't have anything to load.  Let's just exit without updating
            // the text.
            if (page == null) {
                return;
            }

            editor.setEditable(false); //sets the editor as read-only
            editor.removeHyperlinkListener(this);
            editor.addHyperlinkListener(this);

            editor.getDocument().remove(0, editor.getDocument().getLength());
            editorKit.read(new StringReader(page), editor.getDocument(), 0);
            loaded = true;

            // If the page has the 'SET_HOME_TAB_ACTIVE' string in it then
            // give it focus.  This is a hokey way to do this, but it should work
            if (page.indexOf("SET_HOME_TAB_ACTIVE") != -1) {
                if (AppSetup.mainFrame instanceof MainFrame) {
                    AppController.getInstance().navigateTo("home");
                }
            }
        } catch (Exception ex) {
            log.errorWithThrowable("loading Home panel page", ex);
            try {
                // Placeholder text shown when neither the fetch nor the file load worked.
                editorKit.read(new StringReader("No page available"),
                               editor.getDocument(), 0);
            } catch (Exception ex2) {
                // ignore this exception
            }
        }

        // make sure the page starts at the top
        editor.setCaretPosition(0);

        // save the page as the home page
        if (loaded && urlStr.startsWith("http")) {
            // Writing the fetched page stamps the update time that drives the one-hour check; if
            // writing fails, the stamp is not set and the next load fetches again.
            try {
                File data = new File(AppConfig.getDataDir() + "/home.html");
                FileWriter fw = new FileWriter(data);
                if (fw != null) {
                    fw.write(editor.getText());
                    fw.close();

                    AppConfig.setLastHomeUpdate(new Date());
                    AppSetup.reloadConfig();
                }
            } catch (Exception ex) {
                // safe to ignore
            }
        }
    }

    private void buildLayout() {
        scrollPane = new JScrollPane();
        editor = new JEditorPane();

        setLayout(new BorderLayout());

        editor.setContentType("text/html");

        editor.setEditorKit(editorKit);

        scrollPane.setViewportView(editor);
        add(scrollPane, BorderLayout.CENTER);
    }

    /**
     * Used to work with links inside the Home Panel Page. Links to other sites are opened in the browser.
     * @param event
     */
    public void hyperlinkUpdate(HyperlinkEvent event) {
        if (event.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
            URL url = null;
            try {
                url = event.getURL();

                if (url != null) {
                    String page = url.toString();
                    // Links under the home site load in this pane; all other links open in the
                    // external browser.
                    if (!page.startsWith("http://www.homepage.example")) {
                        BrowserLauncher.open(page);
                        return;
                    } else {
                        editor.setPage(event.getURL());
                    }
                } else {
                    log.warn("problem with URL: " + url);
                }
            } catch (Throwable e) {
                log.errorWithThrowable("processing hyperlink " + url, e);
            }

        }

    }
}
