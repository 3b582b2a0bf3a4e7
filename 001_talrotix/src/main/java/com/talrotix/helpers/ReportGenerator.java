/*
 * Produces JasperReports output from a list of DVD items as a PDF file, an HTML file or an
 * on-screen preview. Every method follows the same steps. An export first asks for a destination
 * through a chooser opened on the desktop path. The report design is then read from the class path
 * root (when repoDir is "internal") or from a file under repoDir, compiled, and filled with an
 * empty parameter map and a ReportDataSource over the items. The filled report is exported or
 * shown in a ReportFrame. IOExceptions are logged, while JRExceptions from compiling, filling or
 * exporting reach the caller.
 */
package com.talrotix.helpers;

import com.talrotix.dialogs.ReportFrame;
import com.talrotix.util.AppLogger;

import dori.jasper.engine.JRException;
import dori.jasper.engine.JasperCompileManager;
import dori.jasper.engine.JasperExportManager;
import dori.jasper.engine.JasperFillManager;
import dori.jasper.engine.JasperPrint;
import dori.jasper.engine.JasperReport;
import dori.jasper.view.JRViewer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

public class ReportGenerator {

    private AppLogger logger = AppLogger.forClass(
            ReportGenerator.class);

    public ReportGenerator()
    {}


    /**
     * Cancelling the chooser ends the method with nothing written.
     */
    public void exportPdf(List dvds, String reportName, String repoDir) throws JRException
    {
        JFileChooser fc = new JFileChooser(AppSetup.getDesktopPath());
        String repoPath = "/";
        
        int returnVal = fc.showDialog(null, "Select");
        if (returnVal != JFileChooser.APPROVE_OPTION) {
            return;
        }
        String path = fc.getSelectedFile().getAbsolutePath();
        // The extension check is case-sensitive, so "list" becomes "list.pdf" and "list.PDF"
        // becomes "list.PDF.pdf".
        if (!path.endsWith(".pdf"))
            path += ".pdf";
        
        File f = new File(path);
        // Only an existing, read-only file is refused here; a new path is left for the exporter to
        // create.
        if (f.exists() && !f.canWrite()) {
            JOptionPane.showMessageDialog(null, "Cannot write to "+path);
            return;
        }
        
    	Map<String,String> map = new HashMap<String,String>();
        try {
            InputStream reportStream = null;
            // "internal" is a reserved value meaning the design is loaded as a class path resource
            // at "/" + reportName instead of from disk.
            if (repoDir.equals("internal"))
                reportStream = ReportGenerator.class.getResourceAsStream(repoPath + reportName);
            else {
                // For a folder the path is repoDir + "/" + reportName, e.g. "reports" and
                // "list.xml" give "reports/list.xml".
                File reportFile = new File(repoDir + repoPath + reportName);
                if (!reportFile.exists()) {
                    logger.info("Report "+reportFile.getAbsolutePath()+" cannot be read");
                    JOptionPane.showMessageDialog(null, "Report "+reportFile.getAbsolutePath()+" cannot be read");
                    return;
                }
                reportStream = new FileInputStream(reportFile);
            }
            
            JasperReport jasperReport;
            try {
                jasperReport = JasperCompileManager.compileReport(reportStream);
            } finally {
                // The stream is closed once compiling ends, whether it succeeded or threw, since
                // only the compiled report is used afterwards.
                if (reportStream != null)
                    reportStream.close();
            }
            
            // The parameter map stays empty, so the report receives no parameters from here; every
            // field value comes from the data source.
            JasperPrint print = JasperFillManager.fillReport(jasperReport, map, new ReportDataSource(dvds));
            JasperExportManager.exportReportToPdfFile(print,
                                                      path);
        } catch (IOException e) {
            logger.errorWithThrowable("generation pdf report", e);
        }
    }
    
    public void exportHtml(List dvds, String reportName, String repoDir) throws JRException
    {
        JFileChooser fc = new JFileChooser(AppSetup.getDesktopPath());
        String repoPath = "/";
        
        int returnVal = fc.showDialog(null, "Select");
        if (returnVal != JFileChooser.APPROVE_OPTION) {
            return;
        }
        String path = fc.getSelectedFile().getAbsolutePath();
        // Both ".htm" and ".html" are accepted; any other name gets ".htm" appended.
        if (!path.endsWith(".htm") && !path.endsWith(".html"))
            path += ".htm";
        
        File f = new File(path);
        if (f.exists() && !f.canWrite()) {
            JOptionPane.showMessageDialog(null, "Cannot write to "+path);
            return;
        }
        
    	Map<String,String> map = new HashMap<String,String>();
        try {
            InputStream reportStream = null;
            if (repoDir.equals("internal"))
                reportStream = ReportGenerator.class.getResourceAsStream(repoPath + reportName);
            else {
                File reportFile = new File(repoDir + repoPath + reportName);
                if (!reportFile.exists()) {
                    logger.info("Report "+reportFile.getAbsolutePath()+" cannot be read");
                    JOptionPane.showMessageDialog(null, "Report "+reportFile.getAbsolutePath()+" cannot be read");
                    return;
                }
                reportStream = new FileInputStream(reportFile);
            }
            
            JasperReport jasperReport;
            try {
                jasperReport = JasperCompileManager.compileReport(reportStream);
            } finally {
                if (reportStream != null)
                    reportStream.close();
            }
            
            JasperPrint print = JasperFillManager.fillReport(jasperReport, map, new ReportDataSource(dvds));
            JasperExportManager.exportReportToHtmlFile(print,
                                                      path);
        } catch (IOException e) {
            logger.errorWithThrowable("generating html report", e);
        }
    }

    /**
     * Skips the file chooser and the write check, and builds the same filled report as the
     * exports, but displays it in a JRViewer instead of writing a file.
     */
    public void preview(List dvds, String reportName, String repoDir) throws JRException
    {
    	Map<String,String> map = new HashMap<String,String>();
        try {
            InputStream reportStream = null;
            if (repoDir.equals("internal"))
                reportStream = ReportGenerator.class.getResourceAsStream("/" + reportName);
            else {
                File reportFile = new File(repoDir + "/" + reportName);
                if (!reportFile.exists()) {
                    logger.info("Report "+reportFile.getAbsolutePath()+" cannot be read");
                    JOptionPane.showMessageDialog(null, "Report "+reportFile.getAbsolutePath()+" cannot be read");
                    return;
                }
                reportStream = new FileInputStream(reportFile);
            }
            
            JasperReport jasperReport;
            try {
                jasperReport = JasperCompileManager.compileReport(reportStream);
            } finally {
                if (reportStream != null)
                    reportStream.close();
            }
            
            JasperPrint print = JasperFillManager.fillReport(jasperReport, map, new ReportDataSource(dvds));
            JRViewer viewer = new JRViewer(print);
            new ReportFrame(viewer).show();
        } catch (IOException e) {
            logger.errorWithThrowable("previewing report", e);
        }
    }
    
}
