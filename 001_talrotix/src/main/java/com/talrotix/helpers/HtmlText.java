/*
 * Turns HTML into plain text: removes every <...> tag, then decodes via Translate.
 */
package com.talrotix.helpers;

import com.talrotix.util.Translate;

public class HtmlText {
	
	public static String toPlainText(String html)
	{
		return Translate.decode(html.replaceAll("\\<.*?\\>", ""));
	}

}
