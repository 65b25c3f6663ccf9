/*
 * Logical AND over any number of sub-expressions, evaluated left to right in three-valued logic;
 * getOp returns its symbol.
 */
package fr.tortenix.ese1010.controlunit;

import com.cburch.logisim.data.Value;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * And operator; has priority over or.
 *
 */
public class OperatorAnd extends BinaryOperator {

	public OperatorAnd(List<Expression> a) {
		super(a);
	}

	public OperatorAnd(Expression e1, Expression e2) {
		this(Arrays.asList(e1, e2));
	}

	public Value eval(Map<String, Value> known) throws EvaluationException {
		Value ret = Value.TRUE;
		boolean hasUnknown = false;
		for (Expression e : args) {
			Value arg = e.eval(known);
			// A FALSE or ERROR argument stops the loop, so later arguments are never evaluated.
			if (arg == Value.FALSE) {
				ret = Value.FALSE;
				break;
			} else if (arg == Value.ERROR) {
				ret = Value.ERROR;
				break;
			} else if (arg == Value.UNKNOWN) {
				hasUnknown = true;
			}
		}
		// An UNKNOWN seen anywhere turns any result except FALSE into UNKNOWN: UNKNOWN & FALSE
		// gives FALSE, while TRUE & UNKNOWN gives UNKNOWN.
		if (hasUnknown)
			return ret == Value.FALSE ? Value.FALSE : Value.UNKNOWN;
		else
			return ret;
	}

	protected String getOp() {
		return "&";
	}
}
