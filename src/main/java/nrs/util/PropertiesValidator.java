package nrs.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Checks message properties keys within java source against a properties
 * file. Useful if you need to ensure all properties keys from a family
 * are available, or if you want to check all used properties keys.
 */
public class PropertiesValidator {

	/** Properties files */	
  	private ResourceBundle properties = null;
  	
	/** Base directory for searching source files */
  	private File baseDir;

  	/**
  	 * Key prefix with the opening quote appended.
  	 */
  	private String prefix;
  	
  	/** Length of prefix +1 for the quote */
  	private int prefixLength = 0;
  	
  	private boolean verbose = false;

  	/** Should key frequency be counted */
  	private boolean frequency = false;
  	
	/**
	 * Maps each key to its Integer occurrence count and is filled only while frequency is on.
	 */
	private Map keyFrequency = new HashMap();
  	
  	/**
  	 * Filter accepting java source code and directories.
  	 */
  	private class JavaSourceFilter implements FileFilter {
  		public boolean accept(File pathname) {
  			if (pathname.getName().toLowerCase().endsWith(".java")) {
  				return true;
  			}
			if (pathname.isDirectory()) {
				return true;
			}
  			return false;
  		}
  	}
  	
  	/**
  	 * Constructor requires a properties file and a source file base directory.
  	 * @param props ResourceBundle properties file
  	 * @param dir base directory to recursively examine for java source files
  	 * @param prefix properties key prefix
  	 */
  	public PropertiesValidator(String props, String dir, String prefix) {
  		// props is a bundle base name looked up on the classpath, not a file path.
  		properties = ResourceBundle.getBundle(props);
  		baseDir = new File(dir);
  		// The stored prefix gains an opening quote and prefixLength counts it. For example,
  		// getString( becomes getString(" with length 11, so the key starts right after the quote.
  		this.prefix = new StringBuffer(prefix).append("\"").toString();
  		prefixLength = prefix.length() + 1;
  	}
  	
  	public void setVerbose(boolean verbose) {
  		this.verbose = verbose;
  	}
  	
	/**
	 * Should key frequency be counted
	 * @param frequency true if should, false if not (default false)
	 */
  	public void setFrequency(boolean frequency) {
  		this.frequency = frequency;
  	}
  	
  	/**
  	 * Searches instances of "prefix" and compares them against the properties
  	 * file.
  	 * @param javaFile a .java file
  	 * @throw FileNotFoundException if file doesn't exist
  	 * @throw IOException if any problems reading the file
  	 */
  	private void findProperties(File javaFile) throws FileNotFoundException, IOException {
  		if (verbose) {
  			pr("Examining " + javaFile.getName());
  		}
  		BufferedReader reader = new BufferedReader(new FileReader(javaFile));
  		try {
   		String line;
   		int linenum = 0;
  		while ((line = reader.readLine()) != null) {
  			int index = 0;
  			linenum++;
 			do {
  				index = line.indexOf(prefix, index);
	  			if (index > -1) {
	  				int start = index+prefixLength;
	  				// The key runs to the next quote on the same line. With no closing quote,
	  				// substring throws and the exception reaches checkProperties.
	  				String key = line.substring(start, line.indexOf("\"",start));
	  				if (verbose) {
	  					pr("Found key "+key);
	  				}
  					try {
  						// getObject throws MissingResourceException for an absent key, so only
  						// keys present in the bundle are counted.
  						properties.getObject(key);
  						if (frequency) {
  	  						Integer occurences = (Integer)keyFrequency.get(key);
  							if (occurences == null) {
  								occurences = new Integer(0);
  							} 
  							occurences = new Integer(occurences.intValue()+1);
  							keyFrequency.put(key, occurences);
  						}
  					}
  					catch (MissingResourceException mrex) {
  						StringBuffer sb = new StringBuffer("!!! No matching key for ");
  						sb.append(key);
  						sb.append(" in ");
  						sb.append(javaFile.getAbsolutePath());
  						sb.append(" at line ");
  						sb.append(linenum);
						pr(sb.toString());
  					}
	  				// Moves past this match so the next indexOf finds a later one. The loop ends
	  				// when indexOf returns -1.
	  				index += prefixLength;
	  			}
  			} while (index != -1);
  		}
  		} finally {
  			// The reader is closed even when reading or key extraction throws.
  			reader.close();
  		}
  	}
  	
  	/**
  	 * Recursively finds properties values and compares against the properties files.
  	 */
  	public void checkProperties(File dirToCheck) {
  		if (dirToCheck == null) {
  			// null means start from the base directory given to the constructor.
  			dirToCheck = baseDir;
  		}
  		if (verbose) {
  			pr("Checking " + dirToCheck.getAbsolutePath());
  		}
  		if (!dirToCheck.isDirectory()) {
  			return;
  		}
	  	// Directories pass the filter so they can be recursed into, and the .java match ignores
	  	// case.
	  	File[] files = dirToCheck.listFiles(new JavaSourceFilter());
	   	for (int i = 0; i < files.length; i++) {
  			File examineFile = files[i];
  			// A file that cannot be read or parsed is reported and the rest are still checked.
	  		try {
  				if (examineFile.isDirectory()) {
  					checkProperties(examineFile);
  				} else {
  					findProperties(examineFile);
  				}
  			}
  			catch (Exception ex) {
  				ex.printStackTrace();
  			}
  		}
  	}
  	
	/**
	 * Instructs validator to print key occurence frequencies.
	 * @param zeroFrequency true if only print keys which occur 0 times,
	 * false if print all frequencies
	 */
  	public void printFrequency(boolean zeroFrequency) {
  		if (frequency) {
  			pr("\nKey Frequencies");
  			Enumeration keysEnum = properties.getKeys();
  			while (keysEnum.hasMoreElements()) {
  				String key = (String)keysEnum.nextElement();
  				Integer occurences = (Integer)keyFrequency.get(key);
  				// Keys never seen print with 0 in both modes. Keys that were seen print only when
  				// zeroFrequency is false.
  				if (occurences == null) {
  					pr(key+" 0");
  				} else if (!zeroFrequency) {
  					pr(key+" "+occurences.intValue());
  				}
  			}
  		}
  	}
  	
	private static void printHelp() {
		pr("PropertiesValidator - checks sources files match referenced properties");
		pr("Mandatory arguments");
		pr("  -p properties file");
		pr("  -d directory to recursively check");
		pr("  -prefix prefix to message key excluding quotes");
		pr("Optional arguments");
		pr("  -f print key frequencies");
		pr("  -F only print 0 key frequencies");
  		pr("  -h print this help");
  		pr("  -v verbose output");
  	}
  	
  	private static void pr(String message) {
  		System.out.println(message);
  	}
  	
  	public static void main(String[] args) {
  		String props = null;
  		String dir = null;
  		String prefix = null;
  		boolean verbose = false;
  	  	boolean frequency = false;
  	  	boolean zeroFrequency = false;
  	  	
  		try {
  			for (int i = 0; i < args.length; i++) {
  				String arg = args[i];
  				if (arg.equals("-p")) {
  					// Value flags read the next argument. A value flag given last throws
  					// IndexOutOfBoundsException, which is handled below, and unrecognised
  					// arguments are ignored.
  					props = args[++i];
  				} else if (arg.equals("-d")) {
  					dir = args[++i];
  				} else if (arg.equals("-prefix")) {
  					prefix = args[++i];
  				} else if (arg.equals("-f")) {
  					frequency = true;
  				} else if (arg.equals("-F")) {
  					// -F also turns on counting, because zero counts need counting enabled.
  					frequency = true;
  					zeroFrequency = true;
  				} else if (arg.equals("-h") || arg.equals("--help")) {
  					printHelp();
  					System.exit(0);
  				} else if (arg.equals("-v")) {
  					verbose = true;
  				}
   			}
	  	} catch (IndexOutOfBoundsException ioex) {
  			pr("Not enough arguments supplied");
  			printHelp();
  			System.exit(-1);
  		}
  		if (props == null || dir == null || prefix == null) {
  			pr("Missing arguments");
  			printHelp();
  			System.exit(-1);
  		}
  		PropertiesValidator validator = new PropertiesValidator(props, dir, prefix);
  		validator.setVerbose(verbose);
  		validator.setFrequency(frequency);
  		validator.checkProperties(null);
  		validator.printFrequency(zeroFrequency);
  	}

}
