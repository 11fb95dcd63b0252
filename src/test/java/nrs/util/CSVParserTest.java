/*
 * Checks a CSV parser that reads from a BufferedReader and hands each value, with the line it ends
 * on, to a CSVListener, then signals the end once. The parse helper wires a parser with a comma
 * separator and a double-quote text delimiter, records every call as text, and requires hasReadAll
 * afterwards. The other tests cover the command-line main (capturing System.out), quoted and empty
 * fields, space handling, values spanning lines, the need for both reader and listener, and
 * stopping early.
 */
package nrs.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CSVParserTest {

	/** Records each value as "line:value" and the end as "end". */
	static class Recorder implements CSVListener {
		List<String> got = new ArrayList<>();

		public void newCSVValue(String value, int lineNum) {
			got.add(lineNum + ":" + value);
		}

		public void noMoreCSVValues() {
			got.add("end");
		}
	}

	/**
	 * The noTextDelimiter flag decides spacing: with false, spaces outside quotes are dropped
	 * ("This is a test" becomes "Thisisatest"); with true, the text is kept as written.
	 */
	private static List<String> parse(String csv, boolean noTextDelimiter) throws IOException {
		Recorder r = new Recorder();
		CSVParser parser = new CSVParser(new BufferedReader(new StringReader(csv)), ",", "\"", r);
		parser.setNoTextDelimiter(noTextDelimiter);
		parser.parse();
		assertTrue(parser.hasReadAll());
		return r.got;
	}

	@Test
	void mainPrintsEachValueWithItsLine(@TempDir Path dir) throws IOException {
		Path csv = dir.resolve("data.csv");
		// A tab-separated file: "-f t" picks the tab as separator, so each line splits into two
		// values.
		Files.writeString(csv, "a\tb\n3\t4\n");
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// Output is swapped for a buffer and restored in finally, so a failing main cannot leave
		// later tests printing into the buffer.
		System.setOut(new PrintStream(buf, true));
		try {
			CSVParser.main(new String[] {"-csv", csv.toString(), "-f", "t"});
		} finally {
			System.setOut(out);
		}
		assertEquals("CSV value on line 0: 'a'\nCSV value on line 0: 'b'\n"
				+ "CSV value on line 1: '3'\nCSV value on line 1: '4'\n", buf.toString());
	}

	@Test
	void quotedCommasEmptyFieldsAndSpaces() throws IOException {
		assertEquals(List.of("0:Atlanta, GA", "0:19.2", "end"), parse("\"Atlanta, GA\",19.2", false));
		assertEquals(List.of("0:", "0:", "0:", "0:2", "end"), parse(",,,2", false));
		assertEquals(List.of("0:1", "0:Thisisatest", "0:4", "end"), parse("1, This is a test,4", false));
		assertEquals(List.of("0:1", "0: This is a test", "0:4", "end"), parse("1, This is a test,4", true));
	}

	@Test
	void aQuotedValueRunsOverTwoLines() throws IOException {
		assertEquals(List.of("0:1", "1:first\nsecond", "1:3", "end"), parse("1,\"first\nsecond\",3", false));
	}

	@Test
	void parseNeedsReaderAndListener() {
		// With no reader parse throws IOException; after setting a reader but no listener it still
		// throws.
		CSVParser parser = new CSVParser();
		assertThrows(IOException.class, parser::parse);
		parser.setReader(new BufferedReader(new StringReader("a")));
		assertThrows(IOException.class, parser::parse);
	}

	@Test
	void stopEndsTheParse() throws IOException {
		CSVParser parser = new CSVParser();
		// The listener stops the parser after the first value: only "a" is recorded, the end call
		// still comes, and hasReadAll is false because the rest was not read.
		Recorder r = new Recorder() {
			public void newCSVValue(String value, int lineNum) {
				super.newCSVValue(value, lineNum);
				parser.stop();
			}
		};
		parser.setReader(new BufferedReader(new StringReader("a,b\nc\nd\n")));
		parser.setListener(r);
		parser.parse();
		assertEquals(List.of("0:a", "end"), r.got);
		assertEquals(false, parser.hasReadAll());
	}
}
