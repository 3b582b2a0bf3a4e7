package com.talrotix.helpers;

import com.talrotix.dialogs.panels.StudioPanel;

import javax.swing.JList;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.apache.commons.lang.StringEscapeUtils;

public final class HtmlUtils {

    /**
     * Tags are matched non-greedily, so "<b>A</b> &amp; B" becomes "A & B". Tags are removed
     * before entities are unescaped, so an escaped "&lt;b&gt;" survives as literal text.
     */
    public static String stripHtml(String html) {
	html = html.replaceAll("\\<.*?\\>", "");
	html = StringEscapeUtils.unescapeHtml(html);
	return html;
    }

    public static void addSelectionListener(JList jList, final StudioPanel studioPanel) {
	ListSelectionModel rowSM = jList.getSelectionModel();
	rowSM.addListSelectionListener(
	    new ListSelectionListener() {

		// Acts only once a selection change is final and the selection is not empty; then the
		// studio panel saves its patterns.
		public void valueChanged(ListSelectionEvent e) {
		    if (e.getValueIsAdjusting()) {
			return;
		    }
		    ListSelectionModel lsm = (ListSelectionModel)e.getSource();
		    if (lsm.isSelectionEmpty()) {
			return;
		    }
		    lsm.getMinSelectionIndex();
		    studioPanel.savePatterns();
		}
	    }
	);
    }


}
