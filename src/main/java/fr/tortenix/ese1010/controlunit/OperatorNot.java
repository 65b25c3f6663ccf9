/*
 * Logical NOT of one sub-expression in three-valued logic: TRUE and FALSE swap, while UNKNOWN and
 * ERROR stay as they are.
 */
package fr.tortenix.ese1010.controlunit;

import com.cburch.logisim.data.Value;

import java.util.Map;

/**
 * Not operator; has priority over and.
 *
 */
public class OperatorNot extends Expression {

	private final Expression arg;

	public OperatorNot(Expression e) {
		arg = e;
	}

	public Value eval(Map<String, Value> known) throws EvaluationException {
		Value v = arg.eval(known);
		if (v == Value.TRUE)
			return Value.FALSE;
		else if (v == Value.FALSE)
			return Value.TRUE;
		else
			return v;
	}

	public String toString() {
		return "!" + arg;
	}
}
