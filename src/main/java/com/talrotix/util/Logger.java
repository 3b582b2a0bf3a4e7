package com.talrotix.util;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Process-wide logger. The output writer, console echo flag and level are static and shared by
 * every instance.
 */
public final class Logger
{
    private static Object           lock       = new Object();
    public static SimpleDateFormat  dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public static final String lineSeparator  = System.getProperty("line.separator");
    public static final int    lineSeparatorLength = lineSeparator.length();

    static PrintWriter      writer         = null;
    static boolean                  echoToConsole    = false;
    /**
     * Lower numbers log more. info needs level 0, debug 1 or less, warn 2 or less, error 3 or
     * less, so 4 and above logs nothing.
     */
    static int                      level            = 3; /* error */


    private Logger(String name)
    {
    }

    private void log(String lvl, String msg)
    {
        // Formatting also happens under the lock, because the shared SimpleDateFormat is not
        // thread-safe and lines from different threads must not interleave.
        synchronized (lock)
        {
            String s = "[" + lvl + "] (" + timestamp() + ") " + callerLocation() + ": " + msg;

            if (writer != null)
            {
                writer.println(s);
                writer.flush();
            }

            if (echoToConsole)            System.out.println(s);
        }
    }
    
    private void log(String lvl, String msg, Throwable error)
    {
        synchronized (lock)
        {
            String s = "[" + lvl + "] " + timestamp() + " " + callerLocation() + ": " + msg;
            String trace = stackTraceOf(error);

            if (writer != null)
            {
                writer.println(s);
                writer.println(trace);
                writer.flush();
            }

            if (echoToConsole)
            {
                System.out.println(s);
                System.out.println(trace);
            }
        }
    }

    public final void info(String msg)
    {
        if (level <= 0)  log("INFO", msg);
    }

    public final void debug(String msg)
    {
        if (level <= 1)  log("DEBUG", msg);
    }

    public final void warn(String msg)
    {
        if (level <= 2)   log("WARN", msg);
    }

    public final void warn(String msg, Throwable e)
    {
        if (level <= 2)  log("WARN", msg, e);
    }

    public final void error(String msg)
    {
        if (level <= 3)  log("ERROR", msg);
    }

    public final void error(String msg, Throwable e)
    {
        if (level <= 3)  log("ERROR", msg, e);
    }

    private static String timestamp()
    {
        Date date = new Date();
        return dateFormat.format(date);
    }

    /**
     * Renders the trace of t, dropping everything up to and including the last line that names
     * this class. Returns the whole trace if no line does.
     */
    private String stackTraceOf(Throwable t)
    {
        StringWriter errorBuf = new StringWriter();
        PrintWriter sw = new PrintWriter(errorBuf);
        t.printStackTrace(sw);
        String trace = errorBuf.toString();
        errorBuf.getBuffer().setLength(0);

        // we want to omit the Logger.log(...) calls from the stack trace
        int i = trace.lastIndexOf(this.getClass().getName());
        if (i == -1) {
            // something is wrong, so just return the original trace
            return trace;
        }

        // fast forward to first newline after the (last) log() call
        i = trace.indexOf(lineSeparator, i);
        if (i == -1)
            return "";
        else
            return trace.substring(i+lineSeparatorLength);
    }

    /**
     * Example stack: callerLocation, log, error, then the caller. The last Logger line is
     * error(...), so the line after it is returned, such as "com.x.Foo.bar(Foo.java:42)".
     */
    private String callerLocation()
    {
        Throwable t = new Throwable();
        StringWriter errorBuf = new StringWriter();
        PrintWriter sw = new PrintWriter(errorBuf);
        t.printStackTrace(sw);
        String trace = errorBuf.toString();
        errorBuf.getBuffer().setLength(0);

        // we want to find the first occurrence of the caller's location info (in the stack trace)
        int i = trace.lastIndexOf(this.getClass().getName());
        if (i == -1) {
            // something is wrong, so just return empty string
            return "";
        }

        // fast forward to first newline after the (last) log() call
        i = trace.indexOf(lineSeparator, i);
        if (i == -1)
            return "";

        // fast forward to the 2nd newline after the log() call; 
        // this should contain the caller's location info (the 1st line is our wrapper method)
        int j = i+lineSeparatorLength;
        i = trace.indexOf(lineSeparator, j);
        if (i == -1)
            return "";

        // backwards search for "at " within the line containing the caller's info
        j = trace.lastIndexOf("at ", i);
        if (j == -1)
            return "";

        // skip the "at " and return the caller's info string
        return trace.substring(j+3, i);
    }

    /**
     * Each call builds a new instance, but all instances share one output and one level.
     */
    public static Logger getLogger(Class clazz)
    {
        return new Logger(clazz.getName());
    }

    public static void setLogFile(String filename) throws IOException
    {
        // Uses the same lock as log() so no message is written while the writer is being swapped.
        synchronized (lock)
        {
            if (writer != null)  writer.close();
            writer = new PrintWriter(new FileWriter(filename));
        }
    }

    /**
     * Takes effect on the next call. Values above 3 silence all output, and 0 or below enables
     * every message.
     */
    public static void setLevel(int level)
    {
        Logger.level = level;
    }

    public static void setEchoToConsole(boolean val)
    {
        echoToConsole = val;
    }
}
