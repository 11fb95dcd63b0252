package nrs.util;

/**
 * Receives the values that a CSVParser finds.
 */
public interface CSVListener {
	/**
	 * Called for each value found.
	 *
	 * @param value   the value, without its text delimiters
	 * @param lineNum the line it was found on, counted from 0
	 */
	public void newCSVValue(String value, int lineNum);

	/**
	 * Called once, after the last value.
	 */
	public void noMoreCSVValues();
}
