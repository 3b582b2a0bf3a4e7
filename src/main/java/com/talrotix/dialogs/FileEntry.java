/*
 * Pairs a file with a label that toString returns for display.
 */
package com.talrotix.dialogs;

final class FileEntry {
	String label;
	java.io.File file;

	FileEntry( java.lang.String label, java.io.File file ) {
		this.label = label;
		this.file = file;
	}

	public final String toString() {
		return label;
	}
}
