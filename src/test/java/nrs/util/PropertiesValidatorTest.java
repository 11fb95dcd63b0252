package nrs.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

class PropertiesValidatorTest {
	private static final File SOURCES = new File("src/test/resources/validated");

	private static String run(String... args) {
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true));
		try {
			PropertiesValidator.main(args);
		} finally {
			System.setOut(out);
		}
		return buf.toString();
	}

	private static String missing() {
		// The report names the source file by its absolute path and the line of the use.
		return "!!! No matching key for missing.key in " + new File(SOURCES, "Sample.java").getAbsolutePath() + " at line 5\n";
	}

	@Test
	void reportsAMissingKeyWithItsFileAndLine() {
		assertEquals(missing(), run("-p", "testmessages", "-d", SOURCES.getPath(), "-prefix", "getString("));
	}

	@Test
	void frequencyListsCountEachKey() {
		String all = run("-p", "testmessages", "-d", SOURCES.getPath(), "-prefix", "getString(", "-f");
		assertEquals(true, all.startsWith(missing() + "\nKey Frequencies\n"));
		// contains is used because the order of the frequency lines is not fixed by this test.
		assertEquals(true, all.contains("greeting 2\n") && all.contains("farewell 1\n") && all.contains("unused 0\n"));
		String zero = run("-p", "testmessages", "-d", SOURCES.getPath(), "-prefix", "getString(", "-F");
		// With -F only the key counted 0 follows the header.
		assertEquals(missing() + "\nKey Frequencies\nunused 0\n", zero);
	}
}
