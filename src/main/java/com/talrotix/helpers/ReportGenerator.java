/*
 * Produces reports from a list of records with JasperReports: each public method loads a compiled
 * report template either from the classpath, when reportDir is "internal", or from a file in
 * reportDir, fills it from a ReportDataSource over the list, and then writes a PDF, writes an HTML
 * file, or opens a viewer window. The two export methods first ask for an output file in a chooser
 * and check it. Fill and export failures reach the caller as JRException, while I/O errors are
 * only logged.
 */
package com.talrotix.helpers;

import com.talrotix.dialogs.ReportViewerFrame;
import com.talrotix.util.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperExportManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.view.JRViewer;

public final class ReportGenerator {
    private Logger            log;

    public ReportGenerator() {
	super();
	log = Logger.getLogger(ReportGenerator.class);
    }

    public final void exportPdf(List list, String reportFileName, String reportDir) throws JRException {
	JFileChooser chooser;
	int result;
	JasperPrint jasperPrint1;
	File file;
	File outputFile;
	chooser = new JFileChooser(Setup.getDesktopPath());
	result = chooser.showDialog(null, "Select");
	// Cancel or a chooser error ends the method with nothing written.
	if (result != JFileChooser.APPROVE_OPTION)
	    return;
	file = chooser.getSelectedFile();
	String outputFilename = file.getAbsolutePath();
	// The suffix check is case-sensitive, so "report.PDF" becomes "report.PDF.pdf".
	if (!outputFilename.endsWith(".pdf")) {
	    outputFilename = outputFilename + ".pdf";
	}
	outputFile = new File(outputFilename);
	// Only an existing file is tested; a new name is not checked until the export writes it.
	if (outputFile.exists()) {
	    if (!outputFile.canWrite()) {
		JOptionPane.showMessageDialog(null, "Cannot write to " + outputFilename);
		return;
	    }
	}
	InputStream is = null;
	// Passed empty, so every value the report prints comes from the data source.
	HashMap parameters = new HashMap();
	try {
	    // The leading slash makes the resource name absolute, so the lookup starts at the
	    // classpath root and not in this class's package.
	    if (reportDir.equals("internal")) {
		is = ReportGenerator.class.getResourceAsStream("/" + reportFileName);
	    } else {
		file = new File(reportDir + "/" + reportFileName);
		// A missing template is reported both in the log and in a dialog, then the method returns
		// without output.
		if (!file.exists()) {
		    log.info("Report " + file.getAbsolutePath() + " cannot be read");
		    JOptionPane.showMessageDialog(null, "Report " + file.getAbsolutePath() + " cannot be read");
		    return;
		}
		is = new FileInputStream(file);
	    }
	    // The fill walks the list once through ReportDataSource.next, and the result is exported
	    // straight to outputFilename.
	    jasperPrint1 = JasperFillManager.fillReport(is, parameters, new ReportDataSource(list));
	    JasperExportManager.exportReportToPdfFile(jasperPrint1, outputFilename);
	} catch (IOException ioex) {
	    this.log.error("generation pdf report", ioex);
	} finally {
	    // Closes the template stream on every path that opened it.
	    if (is != null) {
		try {
		    is.close();
		} catch (IOException ioex) {
		    this.log.error("generation pdf report", ioex);
		}
	    }
	}
    }

    public final void exportHtml(List list, String reportFileName, String reportDir) throws JRException {
	JFileChooser chooser;
	int result;
	JasperPrint jasperPrint1;
	File file;
	File outputFile;
	chooser = new JFileChooser(Setup.getDesktopPath());
	result = chooser.showDialog(null, "Select");
	if (result != JFileChooser.APPROVE_OPTION)
	    return;
	file = chooser.getSelectedFile();
	String outputFilename = file.getAbsolutePath();
	// Either ".htm" or ".html" is accepted; anything else gets ".htm" added.
	if (!outputFilename.endsWith(".htm") && !outputFilename.endsWith(".html")) {
	    outputFilename = outputFilename + ".htm";
	}
	outputFile = new File(outputFilename);
	if (outputFile.exists()) {
	    if (!outputFile.canWrite()) {
		JOptionPane.showMessageDialog(null, "Cannot write to " + outputFilename);
		return;
	    }
	}
	InputStream is = null;
	HashMap parameters = new HashMap();
	try {
	    if (reportDir.equals("internal")) {
		is = ReportGenerator.class.getResourceAsStream("/" + reportFileName);
	    } else {
		file = new File(reportDir + "/" + reportFileName);
		if (!file.exists()) {
		    log.info("Report " + file.getAbsolutePath() + " cannot be read");
		    JOptionPane.showMessageDialog(null, "Report " + file.getAbsolutePath() + " cannot be read");
		    return;
		}
		is = new FileInputStream(file);
	    }
	    jasperPrint1 = JasperFillManager.fillReport(is, parameters, new ReportDataSource(list));
	    JasperExportManager.exportReportToHtmlFile(jasperPrint1, outputFilename);
	} catch (IOException ioex) {
	    this.log.error("generating html report", ioex);
	} finally {
	    if (is != null) {
		try {
		    is.close();
		} catch (IOException ioex) {
		    this.log.error("generating html report", ioex);
		}
	    }
	}
    }

    /**
     * Same template lookup and fill as the exports, but no output file is asked for; the filled
     * report is shown in a ReportViewerFrame.
     */
    public final void previewReport(List list, String jasperFilename, String reportDir) throws JRException {
	InputStream inputStream = null;
	HashMap parameters = new HashMap();
	try {
	    if (reportDir.equals("internal")) {
		inputStream = ReportGenerator.class.getResourceAsStream("/" + jasperFilename);
	    } else {
		File file = new File(reportDir + "/" + jasperFilename);
		if (!file.exists()) {
		    log.info("Report " + file.getAbsolutePath() + " cannot be read");
		    JOptionPane.showMessageDialog(null, "Report " + file.getAbsolutePath() + " cannot be read");
		    return;
		}
		inputStream = new FileInputStream(file);
	    }
	    JasperPrint jp = JasperFillManager.fillReport(inputStream, parameters, new ReportDataSource(list));
	    JRViewer jrv = new JRViewer(jp);
	    ReportViewerFrame df = new ReportViewerFrame(jrv);
	    df.show();
	} catch (IOException ioex) {
	    this.log.error("previewing report", ioex);
	} finally {
	    if (inputStream != null) {
		try {
		    inputStream.close();
		} catch (IOException ioex) {
		    this.log.error("previewing report", ioex);
		}
	    }
	}
    }
}
