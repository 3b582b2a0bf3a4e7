/*
 * Writes level-filtered, timestamped log lines to an optional file and, if enabled, to standard
 * output. Each line is tagged with the calling method, which is found by parsing a fresh stack
 * trace. Instances come only from forClass, but the level, writer and console flag are static, so
 * every instance shares them. Each write holds the shared lock while it formats the line and
 * prints it.
 */
package com.talrotix.util;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AppLogger
{
	/**
	 * setLogFile takes this lock too, so the writer cannot be swapped in the middle of a write.
	 */
	private static Object lock = new Object();

	/**
	 * "HH" is a 24-hour hour, so morning and afternoon entries are distinct.
	 */
	public static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	public static final String lineSeparator = System.getProperty("line.separator");
	public static final int lineSeparatorLength = lineSeparator.length();

	static PrintWriter writer = null;
	static boolean consoleEnabled = false;
	/**
	 * A call writes only when level is at most 0 for info, 1 for debug, 2 for warn or 3 for error.
	 * The default of 3 therefore writes only errors, and any value above 3 writes nothing.
	 */
	static int level = 3;

	String name;

	private AppLogger(String name)
	{
		this.name = name;
	}

	private void writeLine(String levelString, String string)
	{
		synchronized (lock)
		{
			String logString = "["+levelString+"] ("+getTimestamp()+") "+getCaller()+": "+string;
			if (writer != null)
			{
				writer.println(logString);
				writer.flush();
			}

			if (consoleEnabled)
				System.out.println(logString);
		}
	}

	private void writeLineWithTrace(String levelString, String string, Throwable cause)
	{
		synchronized (lock)
		{
			String logString = "["+levelString+"] "+getTimestamp()+" "+getCaller()+": "+string;
			String traceString = formatThrowable(cause);

			if (writer != null)
			{
				writer.println(logString);
				writer.println(traceString);
				writer.flush();
			}

			if (consoleEnabled)
			{
				System.out.println(logString);
				System.out.println(traceString);
			}
		}
	}

	public void info(String string)
	{
		if (level <= 0)
			writeLine("INFO", string);
	}

	public void debug(String string)
	{
		if (level <= 1)
			writeLine("DEBUG", string);
	}

	public void warn(String string)
	{
		if (level <= 2)
			writeLine("WARN", string);
	}

	public void warnWithThrowable(String string, Throwable cause)
	{
		if (level <= 2)
			writeLineWithTrace("WARN", string, cause);
	}


	public void error(String string)
	{
		if (level <= 3)
			writeLine("ERROR", string);
	}

	public void errorWithThrowable(String string, Throwable cause)
	{
		if (level <= 3)
			writeLineWithTrace("ERROR", string, cause);
	}

	public String getTimestamp()
	{
		Date date = new Date();
		return dateFormat.format(date);
	}

	/**
	 * Cuts the trace after the last line that names this class, which drops the logger's own
	 * frames. If no line names the class, the trace is returned whole. If that line has no
	 * separator after it, the result is empty.
	 */
	public String formatThrowable(Throwable cause)
	{
        StringWriter sw = new StringWriter();
        cause.printStackTrace(new PrintWriter(sw));
        String stackTrace = sw.toString();
        // reset the StringWriter internal buffer
        sw.getBuffer().setLength(0);

        String logClassName = this.getClass().getName();
		int logIdx = stackTrace.lastIndexOf(logClassName);

		if (logIdx == -1)
			return stackTrace;

		int endLineIdx = stackTrace.indexOf(lineSeparator, logIdx);

		if (endLineIdx == -1)
			return "";

		return stackTrace.substring(endLineIdx+lineSeparatorLength);
	}

	public String getCaller()
	{
		// A new Throwable records the current stack. Its last frame naming this class is the
		// public logging method, so the line after it is the logger's caller.
		Throwable cause = new Throwable();
        StringWriter sw = new StringWriter();
        cause.printStackTrace(new PrintWriter(sw));
        String stackTrace = sw.toString();
        //reset the StringWriter internal buffer
        sw.getBuffer().setLength(0);

        String logClassName = this.getClass().getName();
		int logIdx = stackTrace.lastIndexOf(logClassName);

		if (logIdx == -1)
			return "";

		int endLineIdx = stackTrace.indexOf(lineSeparator, logIdx);

		if (endLineIdx == -1)
			return "";

		int callerStartIdx = endLineIdx + lineSeparatorLength;
		int nextLineIdx = stackTrace.indexOf(lineSeparator, callerStartIdx);

		if (nextLineIdx == -1)
			return "";

		// Searching back from the end of the caller line strips the tab and "at ", so "\tat
		// com.x.Foo.run(Foo.java:12)" becomes "com.x.Foo.run(Foo.java:12)".
		int atIdx = stackTrace.lastIndexOf("at ", nextLineIdx);

		if (atIdx == -1)
			return "";

		return stackTrace.substring(atIdx+3, nextLineIdx);
	}

	public static AppLogger forClass(Class clazz)
	{
		return new AppLogger(clazz.getName());
	}

	public static void setLogFile(String filename)
	throws IOException
	{
		synchronized (lock)
		{
			// The old file is closed first. FileWriter opened without an append flag empties the
			// named file.
			if (writer != null)
				writer.close();

			writer = new PrintWriter(new FileWriter(filename));
		}
	}

	public static void setLevel(int l)
	{
		level = l;
	}

	public static void setConsoleEnabled(boolean c)
	{
		consoleEnabled = c;
	}
}
