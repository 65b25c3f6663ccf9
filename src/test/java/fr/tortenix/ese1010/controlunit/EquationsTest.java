/*
 * Parses equation texts directly and checks the three-valued results and which lines fail to
 * parse.
 */
package fr.tortenix.ese1010.controlunit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.cburch.logisim.data.Value;

import java.util.HashMap;

import org.junit.Test;

public class EquationsTest {
	private static Value[] eval(String text, Value... inputs) {
		// The inputs fill the declared inputs in order. The result holds only the outputs, seven
		// here, because the internal n is not returned.
		return new Equations(text).eval(inputs, new HashMap<String, Value>());
	}

	@Test
	public void operatorsBindAndCombineThreeValues() {
		Value t = Value.TRUE, f = Value.FALSE, u = Value.UNKNOWN, e = Value.ERROR;
		String text = "input a\ninput b\ninput x\n"
				+ "output orAnd = a | b & 0\noutput notAnd = !b & b\ninternal n = !x\n"
				+ "output notX = n\noutput unknownAndFalse = x * 0\noutput unknownOrTrue = x + a\n"
				+ "output trueAndUnknown = a & x\noutput errorOr = x | b\n";
		// a | b & 0 gives TRUE, so & binds first; (T | F) & 0 would give FALSE. A FALSE operand of
		// AND or a TRUE operand of OR settles an UNKNOWN, but in these cases ERROR spreads to
		// every output that reads x.
		assertArrayEquals(new Value[] {t, f, u, f, t, u, u}, eval(text, t, f, u));
		assertArrayEquals(new Value[] {t, f, e, e, e, e, e}, eval(text, t, f, e));
	}

	@Test
	public void malformedLinesFailToParse() {
		String[] bad = {"output y = (a", "output y = a)", "output y a", "wire y = a",
				"output y = a b", "output y = & a", "input"};
		for (String line : bad) {
			Equations eq = new Equations(line + "\n");
			assertEquals(line, "PARSE", eq.getShortError());
			assertEquals(false, eq.parseOK());
		}
		assertArrayEquals(new Value[] {Value.TRUE}, eval("input a\n#\noutput y = a\n", Value.TRUE));
	}
}
