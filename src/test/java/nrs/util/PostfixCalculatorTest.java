/*
 * Checks a postfix calculator whose parseCalculation takes space-separated items, pushes numbers
 * onto a stack and applies operators and named math functions to the top values, with getResult
 * reading the top. The stack persists across calls until reset. Tests cover main's printed output,
 * refused input as IllegalArgumentException, bitwise operators on truncated integers, argument
 * order, and stack contents via toString.
 */
package nrs.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

class PostfixCalculatorTest {

	private static double calc(String expression) {
		PostfixCalculator pc = new PostfixCalculator();
		pc.parseCalculation(expression);
		return pc.getResult().doubleValue();
	}

	@Test
	void mainPrintsTheExpressionAndItsResult() {
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true));
		try {
			// main joins its arguments: 3 pow 5 is 243, plus 4 gives 247.0. The second call gives
			// too few numbers, and main prints the message instead of throwing.
			PostfixCalculator.main(new String[] {"3", "5", "pow", "4", "+"});
			PostfixCalculator.main(new String[] {"1 +"});
		} finally {
			System.setOut(out);
		}
		assertEquals("3 5 pow 4 + = 247.0\nNot enough numbers on stack for operand\n", buf.toString());
	}

	@Test
	void unusableItemsAreRefused() {
		assertThrows(IllegalArgumentException.class, () -> calc("2 +"));
		assertThrows(IllegalArgumentException.class, () -> calc("~"));
		assertThrows(IllegalArgumentException.class, () -> calc("2 foo"));
		assertThrows(IllegalArgumentException.class, () -> calc("2 3 <"));
		assertThrows(IllegalArgumentException.class, () -> new PostfixCalculator().addOperand("**"));
	}

	@Test
	void bitwiseOperatorsWorkOnIntegers() {
		// 5.9 is truncated to 5 before the bitwise and: 5 & 3 = 1.
		assertEquals(1.0, calc("5.9 3 &"));
		assertEquals(7.0, calc("5 3 |"));
		assertEquals(6.0, calc("5 3 ^"));
		// 2.7 becomes 2, and ~2 is -3.
		assertEquals(-3.0, calc("2.7 ~"));
		assertEquals(16.0, calc("1 4 <<"));
		assertEquals(-1.0, calc("-8 3 >>"));
		// The shift is on 32-bit values: -8 is 4294967288 unsigned, and 4294967288 >>> 3 =
		// 536870911.
		assertEquals(536870911.0, calc("-8 3 >>>"));
	}

	@Test
	void theDeeperValueIsTheFirstArgument() {
		assertEquals(8.0, calc("2 3 pow"));
		// The deeper value comes first: 7 - 5 = 2, not 5 - 7.
		assertEquals(2.0, calc("7 5 -"));
		assertEquals(2.0, calc("8 4 /"));
		assertEquals(1.0, calc("7 3 %"));
		assertEquals(Math.atan2(1, 2), calc("1 2 atan2"));
		assertEquals(3.0, calc("9 sqrt"));
	}

	@Test
	void calculationsAccumulateUntilReset() {
		PostfixCalculator pc = new PostfixCalculator();
		pc.parseCalculation("2 3");
		pc.parseCalculation("*");
		assertEquals(6.0, pc.getResult().doubleValue());
		// add pushes a Long; toString lists the stack bottom to top, one per line, keeping 6.0 as
		// a double and 4 as an integer.
		pc.add(4L);
		assertEquals("6.0\n4\n", pc.toString());
		// random takes no arguments and pushes a value in [0, 1).
		pc.addMathFunction("random");
		double r = pc.getResult().doubleValue();
		assertEquals(true, r >= 0 && r < 1);
		pc.reset();
		assertEquals(null, pc.getResult());
	}
}
