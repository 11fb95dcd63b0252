package nrs.util;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A simple postfix calculator and dispatcher of mathematical functions such as sin(), cos() supporting
 * the following operators: 
 * <blockquote>+, -, *, /, &amp;, |, &lt;&lt;, &gt;&gt;, &gt;&gt;&gt;, %, ^, ~ </blockquote>
 * The expression should be built up using {@link #add(Object)}. Hence the expression
 * <em>3 + 1:4 - 5</em> will be represented by the following sequence of calls:
 * <pre>
 * PostfixCalculator pc = new PostfixCalculator();
 * pc.add(3);
 * pc.add(1);
 * pc.add(4);
 * pc.add("/");
 * pc.add("+");
 * pc.add(5);
 * pc.add("-");
 * </pre>
 * The resultant value can be retrieved at any time with {@link #getResult()}.
 * @see java.lang.Math
 */
public class PostfixCalculator {

	/** String containing all allowed operators */
	public static final String allowedOperands = "+ - / * % & | ^ ~ << >> >>>";
	
	/** Operand, numbers and function stack */
	private Stack stack = new Stack();

	/** Logger for this class */
	private static final Logger log = Logger.getLogger("nrs.util.PostfixCalculator");
	
	/** Java.lang.Math function and number of arguments to each */
	private static Hashtable functionArgCounts = new Hashtable(22);
	
	/** Cached java.lang.Math class */
	private static Class mathClass;
	
	// Static initialiser
	static {
		// Level.ALL lets the entering and exiting records pass this logger's own level check.
		log.setLevel(Level.ALL);
		if (mathClass == null) {
			// Loaded once at class initialisation. addMathFunction loads it again only if it is
			// still null.
			try { mathClass = Class.forName("java.lang.Math"); }
			catch (ClassNotFoundException ex) {throw new NoClassDefFoundError(ex.getMessage());}
		}
		Method[] methods = mathClass.getDeclaredMethods();
		for (int i = 0; i < methods.length; i++) {
			Method method = methods[i];
			Class[] methodArgs = method.getParameterTypes();
			// Functions are keyed by name only, so when a name has several double-typed overloads,
			// the last one reflection returns sets the count. A name with only int, long or float
			// overloads is not registered.
			if (methodArgs.length == 1 && methodArgs[0].equals(Double.TYPE)) {
				functionArgCounts.put(method.getName(), new Integer(1));
			} else if (methodArgs.length == 2 && methodArgs[0].equals(Double.TYPE) && methodArgs[1].equals(Double.TYPE)) {
				functionArgCounts.put(method.getName(), new Integer(2));
			} else if (methodArgs.length == 0 && method.getName().equals("random")) {
				functionArgCounts.put(method.getName(), new Integer(0));
			}
		}
	}

	/**
	 * Simple operand sanity check
	 * @param param String operand
	 * @return true if a valid operand
	 */
	public static boolean isOperand(String param) {
		if (param == null) return false;
		// Whole entries only, so "<" or "" is not taken for part of "<<".
		if (Arrays.asList(allowedOperands.split(" ")).contains(param)) {
			return true;
		}
		return false;
	}
	
	/**
	 *  Is the operand a function from java.lang.Math.
	 * @param param String function
	 * @return true if is a math func name
	 * @see #isOperand
	 */
	public static boolean isMathFunction(String param) {
		if (param == null) return false;
		if (functionArgCounts.get(param) != null) {
			return true;
		}
		return false;
	}
		
	/**
	 * Adds an item to be calculated. Acceptable items are Numbers, Strings representing operands
	 * and Strings representing valid methods from java.lang.Math.
	 * @param item object to add which can be Number, String operator or function name
	 */
	public void add(Object item) throws IllegalArgumentException {
		log.entering("PostfixCalculator", "add", item);
		// null is rejected with NullPointerException, not the IllegalArgumentException used for
		// other unusable items.
		if (item == null) throw new NullPointerException("Item is null");
		if (item instanceof Number) {
			addNumber((Number)item);
			return;
		}
		if (item instanceof String) {
			try {
				// Numeric parsing is tried before the operator test, so "-5" is pushed as the
				// number -5.0 and only a bare "-" reaches isOperand. Strings such as "NaN" and
				// "Infinity" also parse as numbers.
				Double number = new Double(item.toString());
				addNumber(number);
				return;
			} catch (java.lang.NumberFormatException nfex) { // Do nothing - need other tests
			}
			String sitem = item.toString();
			if (isOperand(sitem)) {
				addCheckedOperand(sitem);
				return;
			}
			if (isMathFunction(sitem)) {
				addMathFunction(sitem);
				return;
			}
		}
		// Objects that are neither Number nor String, and strings matching no number, operator or
		// function, end here.
		throw new IllegalArgumentException(item+" isn't a number, operand or function");
	}

	public void add(long num) {
		addNumber(new Long(num));
	}
	
	public void add(double num) {
		addNumber(new Double(num));
	}
	
	/**
	 * Add a number to the stack.
	 * @param num number to add
	 */
	public void addNumber(Number num) {
		log.entering("PostfixCalculator", "addNumber", num);
		stack.push(num);
	}

	/**
	 * Add an operand to the stack and then calculate.
	 * @param op operand to add
	 */
	private void addCheckedOperand(String op) {
		log.entering("PostfixCalculator", "addCheckedOperand", op);
		int size = stack.size();
		// "~" needs one value and every other operator needs two. The check counts stack entries,
		// not their types.
		if (size == 0 || (!op.equals("~") && size < 2)) throw new IllegalArgumentException("Not enough numbers on stack for operand");
		stack.push(op);
		// The operator is pushed only so calculate can pop and apply it. After a successful
		// calculation no operator or Method is left on the stack.
		calculate();
	}

	/**
	 * Adds an operand to the calculator performs calculation on that operand.
	 * @param op operand from allowed symbols
	 * @see #allowedOperands
	 * @throw IllegalArgumentException thrown if not a valid operand from {@link #allowedOperands}
	 */
	public void addOperand(String op) throws IllegalArgumentException {
		log.entering("PostfixCalculator", "addOperand", op);
		if (isOperand(op)) {
			addCheckedOperand(op);
		} else {
			throw new IllegalArgumentException(op+" is not an allowed operand");
		}
	}
	
	/**
	 * Return the number of arguments required by java.lang.Math method
	 * @param function Math method name
	 * @return only 1,2 are true values, 0 is not valid as a math method. 
	 * Meaning of 0 is math method that isn't documented here.
	 */
	private int getMathArguments(String function) {
		Integer argI = (Integer)functionArgCounts.get(function);
		if (argI == null) throw new IllegalArgumentException(function+" is not a legal function");
		return argI.intValue();
	}
	
	/**
	 * Adds a method from java.lang.Math
	 * @see java.lang.Math
	 */
	public void addMathFunction(String function) throws IllegalArgumentException {
		log.entering("PostfixCalculator", "addMathFunction", function);
		if (function == null) throw new IllegalArgumentException("No function specified");

		if (function.equals("random")) {
			// random takes nothing from the stack and only pushes a new value.
			addNumber(new Double(Math.random()));
			return;
		}
		int argCount = getMathArguments(function);
		Class[] methArgs = null;
		if (argCount == 1) {
			methArgs = new Class[1];
			methArgs[0] = Double.TYPE;
		}
		else if (argCount == 2) {
			methArgs = new Class[2];
			methArgs[0] = Double.TYPE;
			methArgs[1] = Double.TYPE;
		}
		else if (argCount != 0) throw new IllegalArgumentException(function + " is not a legal function");
		try {
			if (mathClass == null) {
				try { mathClass = Class.forName("java.lang.Math");}
				catch (ClassNotFoundException ex) {throw new NoClassDefFoundError(ex.getMessage());}
			}
			Method meth = mathClass.getDeclaredMethod(function, methArgs);
			if (stack.size() < argCount) throw new IllegalArgumentException("Not enough numbers on stack for function");
			// Like push, this puts the Method on top. calculate then pops it along with the one or
			// two numbers beneath it.
			stack.add(meth);
			calculate();
		} catch (NoSuchMethodException nex) {
			throw new IllegalArgumentException(function + " is not a legal function");
		}
	}
	
	/**
	 * Resets the calculator to initial state
	 */
	public void reset() {
		stack.removeAllElements();
	}
	
	/**
	 * Returns the result of all calculations to date.
	 * @return result of all calculations to date
	 */
	public Double getResult() {
		// Returns null when the stack is empty or its top is not a number. Long and Integer
		// results are widened to Double.
		if (stack.size() > 0) {
			Object o = stack.peek();
			if (o instanceof Number) {
				Number num = (Number)o;
				return new Double(num.doubleValue());
			}
		}
		return null;
	}
	
	private void checkTopOfStackIsNumber() {
		Object item = stack.peek();
		if (!(item instanceof Number)) {
			throw new IllegalStateException("Top of stack isn't a number");
		}
	}
	
	/** Calculates a Math function */
	private void calculateMethod(Method meth) {
		log.entering("PostfixCalculator", "calculateMethod", meth);
		// The argument count comes from the table built at class load, looked up by method name.
		int i = getMathArguments(meth.getName());
		checkTopOfStackIsNumber();
		Number num1 = (Number)stack.pop();
		Object[] invokeArgs;
		if (i == 1) {
			invokeArgs = new Object[1];
			invokeArgs[0] = new Double(num1.doubleValue());
		} else {
			checkTopOfStackIsNumber();
			invokeArgs = new Object[2];
			Number num2 = (Number)stack.pop();
			// The deeper value becomes the first argument, so "3 5 pow" calls pow(3, 5) and pushes
			// 243.0.
			invokeArgs[0] = new Double(num2.doubleValue());
			invokeArgs[1] = new Double(num1.doubleValue());
		}
		try {
			stack.push(meth.invoke(null, invokeArgs)); 
		} catch (Exception ex) {
			throw new IllegalArgumentException("Cannot invoke "+meth.getName());
		}
	}
	
	/** Calculates an operator */
	private void calculateOperator(String op) {
		log.entering("PostfixCalculator", "calculateOperator", op);
		Number num1 = (Number)stack.pop();
		
		if (op.equals("~")) {
			// The value is truncated to int first: "2.7 ~" computes ~2 and pushes Integer -3.
			int i = (~(num1.intValue()));
			stack.push(new Integer(i));
			return;
		}
		Number num2 = (Number)stack.pop();
		{ // Swap them
			Number temp = num1;
			num1 = num2;
			num2 = temp;
		}
		if (op.equals("+")) {
			stack.push(add(num1, num2));
		} else if (op.equals("-")) {
			stack.push(subtract(num1, num2));
		} else if (op.equals("*")) {
			stack.push(multiply(num1, num2));
		} else if (op.equals("/")) {
			stack.push(divide(num1, num2));
		} else if (op.equals("%")) {
			stack.push(remainder(num1, num2));
		} else if (op.equals("^")) {
			stack.push(xor(num1, num2));
		} else if (op.equals("|")) {
			stack.push(or(num1, num2));
		} else if (op.equals("&")) {
			stack.push(and(num1, num2));
		} else if (op.equals("<<")) {
			stack.push(leftShift(num1, num2));
		} else if (op.equals(">>")) {
			stack.push(rightShift(num1, num2));
		} else if (op.equals(">>>")) {
			stack.push(rightShiftZeroFill(num1, num2));
		}
	}
	
	/** Calculates last item on stack 
	 * @throw IllegalArgumentException if last item isn't an operator or function */
	private void calculate() throws IllegalArgumentException, IllegalStateException {
		log.entering("PostfixCalculator", "calculate");
		Object obj = stack.peek();
		if (obj instanceof Number) {
			throw new IllegalArgumentException("Last item isn't an operand or function");
		}
		// At least one entry must lie under the operator or function.
		if (stack.size() < 2) {
			throw new IllegalStateException("Not enough arguments to perform calculation");
		}
		Object op = stack.peek();
		if (op instanceof String || op instanceof Method) {
			op = stack.pop();
			if (op instanceof String) { // An operand
				calculateOperator((String)op);
			} else if (op instanceof Method) {
				calculateMethod((Method)op);
			}
		} else {
			throw new IllegalStateException("Top of stack isn't an operand or function");
		}
		log.exiting("PostfixCalculator", "calculate");
	}
	
	private Double add(Number num1, Number num2) {
		return new Double(num1.doubleValue() + num2.doubleValue());
	}
	
	private Double subtract(Number num1, Number num2) {
		return new Double(num1.doubleValue() - num2.doubleValue());
	}
	
	private Double multiply(Number num1, Number num2) {
		return new Double(num1.doubleValue() * num2.doubleValue());
	}

	private Double divide(Number num1, Number num2) {
		return new Double(num1.doubleValue() / num2.doubleValue());
	}
	
	/** power function not currently used */
	private Double power(Number num1, Number num2) {
		return new Double(Math.pow(num1.doubleValue(), num2.doubleValue()));
	}
	private Double remainder(Number num1, Number num2) {
		return new Double(num1.doubleValue() % num2.doubleValue());
	}
	
	/**
	 * Bitwise operators truncate both values to int. For example, "5.9 3 &" gives 5 & 3 = 1 as an
	 * Integer, while the arithmetic operators return Double.
	 */
	private Integer and(Number num1, Number num2) {
		return new Integer(num1.intValue() & num2.intValue());
	}
	private Integer or(Number num1, Number num2) {
		return new Integer(num1.intValue() | num2.intValue());
	}
	private Integer xor(Number num1, Number num2) {
		return new Integer(num1.intValue() ^ num2.intValue());
	}
	/**
	 * Java uses only the low five bits of an int shift distance, so "1 33 <<" gives 2.
	 */
	private Integer leftShift(Number num1, Number num2) {
		return new Integer(num1.intValue() << num2.intValue());
	}
	private Integer rightShift(Number num1, Number num2) {
		return new Integer(num1.intValue() >> num2.intValue());
	}
	private Integer rightShiftZeroFill(Number num1, Number num2) {
		return new Integer(num1.intValue() >>> num2.intValue());
	}
	
	/**
	 * Parses a String containing a calculation.
	 * Sequential calls to this method will accumulate.
	 * @param calculation a space separated String of the format
	 * <em>operand operand (any method from Math) (valid math operator) </em><br/>
	 * e.g. <code>3 5 pow 4 +</code>
	 */
	public void parseCalculation(String calculation) {
		log.entering("PostfixCalculator", "parseCalculation", calculation);
		// Tokens are split on spaces only, with runs of spaces counting as one separator; tabs do
		// not separate. Values left by earlier calls stay on the stack.
		StringTokenizer st = new StringTokenizer(calculation.trim()," ");
		while(st.hasMoreTokens()) {
			String token = st.nextToken();
			add(token);
		}
	}
	
	/**
	 * Clears all numbers and operands from the stack.
	 */
	public void clear() {
		// Same effect as reset.
		stack.clear();
	}
	
	/**
	 * Returns all items in stack one per line from bottom of stack up
	 * @return String of all numbers and functions on stack
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer(stack.size()*2);
		Enumeration enm = stack.elements();
		while (enm.hasMoreElements()) {
			String item = enm.nextElement().toString();
			sb.append(item);
			sb.append("\n");
		}
		return sb.toString();
	}
	
	public static void main(String[] args) {
		if (args.length < 1 || String.join("", args).trim().length() == 0) {
			System.out.println("Please specify the calculation on the command line separated by spaces");
			System.exit(-1);
		}
		PostfixCalculator pc = new PostfixCalculator();
		StringBuffer sb = new StringBuffer(args.length);
		// Arguments are rejoined with spaces, so a single quoted expression and separate arguments
		// parse alike.
		for (int i = 0; i < args.length; i++) {
			sb.append(args[i]);
			sb.append(" ");
		}
		try {
			pc.parseCalculation(sb.toString().trim());
			Double result = pc.getResult();
			System.out.println(sb.toString().trim()+" = "+result.doubleValue());
		}
		catch (Exception ex) {
			System.out.println(ex.getMessage());
		}
	}

}
