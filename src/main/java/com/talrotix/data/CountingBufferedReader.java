/*
 * Extends BufferedReader so that every read path, including skip, adds the characters it consumes
 * to a running count, letting a caller note the character offset at which a line starts. The small
 * main program scans a data file, records the offset of the last line beginning with /Start and
 * then reads the line at that offset.
 */
package com.talrotix.data;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.Reader;

/**
 * Use in place of BufferedReader to get the number of characters read, 
 * including those skipped over.
 *
 */
public class CountingBufferedReader extends BufferedReader {

	/**
	 * Both constructors reset this to zero, so getCharsRead starts counting from zero.
	 */
	private long charsRead = -1;
	
	public CountingBufferedReader(Reader in) {
		super(in);
		charsRead = 0;
	}

	public CountingBufferedReader(Reader in, int sz) {
		super(in, sz);
		charsRead = 0;
	}

	public int read() throws IOException {
		int c = super.read();
		// End of stream (-1) is not counted.
		if( c >= 0 ) {
			charsRead++;
		}
		return c;
	}
	
	public int read( char[] cbuf, int off, int len ) throws IOException {
		int n = super.read( cbuf, off, len );
		// ignore negative values, like EOF
		if( n > 0 ) {
			charsRead += n;
		}
		return n;
	}
	
	public String readLine() throws IOException {
		String line = super.readLine();
		if( line != null ) {
			// The stripped line terminator is counted as one character.
			charsRead += line.length()+1;
		}
		return line;
	}
	
	public long skip( long n ) throws IOException {
		// Counts what the underlying skip reports, not what was requested.
		n = super.skip( n );
		charsRead += n;
		return n;
	}
	
	public long getCharsRead() {
		return charsRead;
	}
	
	public static void main( String[] args ) {
		try {
			long start = System.currentTimeMillis();
			CountingBufferedReader br = new CountingBufferedReader( new FileReader( "c:/Documents and Settings/someuser/My Documents/TalroTix/talrotix.data"), 50000 );
			String line = null;
			long lastPos = 0;
			long lastStart = 0;
			while( (line=br.readLine()) != null ) {
				if( line.startsWith("/Start") ) {
					System.out.println( line + "  " + lastPos );
					lastStart = lastPos;
				}
				// Taken after each line, so it is the offset where the next line starts, and
				// lastStart ends up holding the offset of the most recent /Start line.
				lastPos = br.getCharsRead();
			}
			br.close();
			long end = System.currentTimeMillis();
			System.out.println( "time=" + (end-start));

			// go back to where the last /Start was
			RandomAccessFile raf = new RandomAccessFile( "c:/Documents and Settings/someuser/My Documents/TalroTix/talrotix.data", "r");
			raf.seek( lastStart );
			line = raf.readLine();
			raf.close();
			System.out.println( "line at " + lastStart + " is " + line);
		}
		catch( Exception e ) {
			e.printStackTrace();
		}
	}
}
