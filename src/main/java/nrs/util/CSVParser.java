package nrs.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Declare an instance of this class, supply it a
 * BufferedReader and a listener to call for each
 * CSV entry, and then call parse(). This will
 * process the file line-by-line and fire up calls
 * to 'newCSVValue'.  By default the CSV is parsed
 * using a comma for the data delimiter.
 * The from of the CSV should be:
 * <li>one line of data for each "row"
 * <li>the field delimiter is the comma unless
 * otherwise specified.  Use 't' for tab, 's' for space
 * <li>the text delimiter defaults to "
 * <li>all values between two text delimiters are
 * concatenated into one value.  This allows embedded
 * commas to be captured.
 * <li>a text delimiter allows spaces to be included in the
 * value.  Without it, the spaces are compressed
 * out (not replaced w/ underscores).
 * <li>the text delimiters are not part of the value
 * <li>Two field delimiters in a row result in a blank
 * 'value'
 * Example, ,,,2 results in:
 * value 1:  (0 length value)
 * value 2:  (0 length value)
 * value 3:  (0 length value)
 * value 4:  2
 * <li>Example: "Atlanta, GA",19.2 results in two CSV
 * values:
 * Atlanta, GA
 * 19.2
 */
public class CSVParser implements CSVListener {

	private CSVListener		listener = null;
	private BufferedReader	reader   = null;

	private String			fieldDelimiter	= new String(",").intern();
	// by default, allow text be enclosed in quotes
	// examples:
	// 1,"this is the second value", 3
	// 1,this is the second value,3
	private String			textDelimiter	= new String("\"").intern();

	private boolean			stop		= false;
	private boolean			readAll		= false;
	private boolean			textField	= false;
	private int				lineNum;
	private StringBuffer	sb			= new StringBuffer();

	// use this when there's no start/stop text delimiter
	// Example:  1, This is a test,4
	// results in:
	// "1"
	// " This is a test"
	// "4"
	// instead of
	// "1"
	// "Thisisatest"
	// "4"
	// That is, spaces are kept instead of being dropped.

	private boolean			noTextDelimiter	= false;

	// used for debugging only
	// when set to true, the parser pauses & prints each
	// value found. The value and line number is printed
	// and hitting enter results in parsing the next value.
	// Hit 'q' to quit.
	private boolean			pauseOnValue = false;

	private final static String SPACE = " ";
	
	public CSVParser() {
	}

	/**
	 * Constructor 
	 */
	public CSVParser(BufferedReader reader, String fieldDelimiter,
			String textDelimiter, CSVListener listener) {
		this.reader = reader;
		this.listener = listener;
		this.fieldDelimiter = fieldDelimiter;
		this.textDelimiter = textDelimiter;
	}
	public void setReader(BufferedReader reader) {
		this.reader = reader;
	}
	public BufferedReader getReader() {
		return (reader);
	}
	public void setListener(CSVListener listener) {
		this.listener = listener;
	}
	public CSVListener getListener() {
		return (listener);
	}
	public void setFieldDelimiter(String fDelim) {
		this.fieldDelimiter = fDelim;
	}
	public String getFieldDelimiter() {
		return (fieldDelimiter);
	}
	public void setTextDelimiter(String tDelim) {
		this.textDelimiter = tDelim;
	}
	public String getTextDelimiter() {
		return (textDelimiter);
	}
	public boolean isNoTextDelimiter() {
		return noTextDelimiter;
	}
	public void setNoTextDelimiter(boolean noTextDelimiter) {
		this.noTextDelimiter = noTextDelimiter;
	}
	/**
	 * Line numbers passed to the listener start at 0. Because stop is tested after readLine, one
	 * more line is read and discarded once stop() is called.
	 */
	public void parse() throws IOException {
		if (reader == null || listener == null) {
			throw (new IOException("Either the BufferedReader or CSVListener have not been set"));
		}
		String line = null;
		lineNum = 0;

		while ((line = reader.readLine()) != null && !stop) {
			parseLine(line, lineNum++);
		}

		// flush any value left over at the end
		if (sb.length() > 0)
			listener.newCSVValue(sb.toString(), lineNum++);

		listener.noMoreCSVValues();
		readAll = !stop;
	}
	/**
	 * This method does the work. Each line is passed in
	 * as a string.
	 */
	private void parseLine(String line, int lineNum) {
		// if this happens, we're inside a text delimiter and
		// have found a blank line

		if (textField && line.length() == 0) {
			sb.append("\n");
			return;
		}
		// char-by-char, find the field start
		// and end delimiters...
		
		
		for (int i = 0; i < line.length(); i++) {
			// I'm searching for the field start and end delimiters
			String s = line.substring(i, i + 1).intern();

			// NOTE that by pattern matching using an intern'ed string,
			// these can can use ==  

			if (s.equals(textDelimiter)) {
				// hey, we found a token delimiter!
				// keep note of it...
				textField = !textField;
				
				// If we have found a string that's 
				// ",  then this one line contains a 
				// newline.  The token's already 
				// been opened, so we have to handle
				// this special case
				
				if (textField && line.length() == 1) {
					sb.append("\n");
					return;
				}

			} else {
				// Delimiters are checked before spaces, so a space used as a field or text
				// delimiter is honoured rather than dropped.
				if (s.equals(fieldDelimiter) && !textField) {
					// we found a field delimiter
					// so send it off to the listener!
					listener.newCSVValue(sb.toString(), lineNum);
					// restart the StringBuffer
					sb = new StringBuffer();
				} else if (s.equals(SPACE)) {
					// drop spaces,
					// except when we're inside a text field
					if (textField || noTextDelimiter) {
						sb.append(s);
					}
				} else {
					sb.append(s);
					// review:  do we need to support an escape sequence to
					// get past the simple immediate start and end delimiters?
				}
				// a cheap-o way to stop after a one-shot!
				if (stop)
					break;
			}
		}

		// handle case of not having start/stop delimiter
		// and last field
		// if there's anything left in the SB now, it's
		// a text token by itself...
		if (sb.length() > 0) {
			if (textField)
				// the end token is on a new line
				sb.append("\n");
			else {
				listener.newCSVValue(sb.toString(), lineNum);
				// restart the StringBuffer
				sb = new StringBuffer();
			}
		}
	}
	public void stop() {
		stop = true;
	}
	/**
	 * Returns true if the entire CSV was read, or false
	 * if either stop() was called or an
	 * exception prematurely ended the process.
	 */
	public boolean hasReadAll() {
		return (readAll);
	}
	/**
	 * Used only from main. Pausing applies only when the parser is its own listener.
	 */
	private void setPauseOnValue(boolean using){
		pauseOnValue = using;
	}
	/**
	 * this method gets called for each token
	 * ("token" being something separated internally
	 * from other tokens using the delimiter)
	 */
	public void newCSVValue(String value, int lineNum) {
		if (pauseOnValue){
			System.out.print("CSV value on line " + lineNum + ": '"+ value + "'");
			// wait for a keystroke
			BufferedReader reader = new BufferedReader(new InputStreamReader(System.in));
			String s;
			try {
				s = reader.readLine();
				// hit 'q' to stop here...
				if (s.equalsIgnoreCase("q")) System.exit(0);
			}
			catch( Exception ex ) {
				System.out.println(ex.getMessage());
				System.exit(-1);
			}
		}
		else {
			System.out.println("CSV value on line " + lineNum + ": '"+ value + "'");
		}
	}
	/**
	 * this method gets called when all CSV values are parsed
	 */
	public void noMoreCSVValues() {
	}
	
	private static void printHelp(){
		System.out.println("CSVParser <arguments>");
		System.out.println(" -h   print this help");
		System.out.println(" -csv CSV file to parse (required)");
		System.out.println(" -f   field delimiter (default ,)");
		System.out.println(" -p   pause on each found value");
		System.out.println(" -t   text delimiter (default \")");
		System.out.println(" -nt no text delimiter");
		System.out.println("Use t for tab, s for space.\n");
		// Exits with status 0 even when called after an argument error.
		System.exit(0);
	}
	public static void main( String []args ){
		
		String filename = null;
		String fDelim 	= ",";
		String tDelim	= "\"";
		
		// the default is not to pause on each value
		boolean pause	= false;
		
		// the default is to look for values in text delimiters
		boolean noTextDelimiter = false;
		try {
		for( int i=0; i<args.length; i++ ){
			String arg = args[i];
			if( arg.equals("-h") || arg.equals("--help")){
				printHelp();
			}
			else if( arg.equals("-csv")){
				// A flag given last makes args[++i] throw, which the catch below turns into the
				// help text.
				filename = args[++i];
			}
			else if( arg.equals("-f")){
				fDelim = args[++i];
				if( fDelim.length() > 1 ){
					System.err.println("Field delimiter must be one character");
					System.exit(-1);
				}
				// "t" stands for a tab and "s" for a space, here and for -t.
				if( fDelim.equals("t") )
					fDelim = "\t";
				else if( fDelim.equals("s") )
					fDelim = " ";
			}
			else if( arg.equals("-nt") ){
				noTextDelimiter = true;
			}
			else if( arg.equals("-p")){
				pause = true;
			}
			else if( arg.equals("-t")){
				tDelim = args[++i];
				if( tDelim.length() > 1 ){
					System.err.println("Text delimiter must be one character");
					System.exit(-1);
				}
				if( tDelim.equals("s"))
					tDelim = " ";
				else if( tDelim.equals("t"))
					tDelim = "\t";
			}
		}
		} catch( IndexOutOfBoundsException iex ){
			System.err.println("Not enough arguments specified");
			printHelp();
		}
		if( filename == null ){
			System.err.println("Missing CSV filename");
			System.exit(-1);
		}
		try {
			File f = new File(filename);
			if( !f.exists() ){
				System.err.println("Cannot find " + filename);
				System.exit(-1);
			}
			BufferedReader reader = new BufferedReader( new FileReader(f));
			CSVParser parser = new CSVParser();
			parser.setReader(reader);
			// The parser is its own listener, so each value is printed by newCSVValue.
			parser.setListener(parser);
			parser.setFieldDelimiter(fDelim);
			parser.setTextDelimiter(tDelim);
			parser.setNoTextDelimiter(noTextDelimiter);
			if( pause ){
				parser.setPauseOnValue(pause);
				System.out.println("Press enter after to see each value. Type q to exit.");
			}
			parser.parse();	
		} catch( Exception ex ){
			ex.printStackTrace();
		}
	} 


}
