/*
 * Logical OR over any number of sub-expressions, evaluated left to right in three-valued logic;
 * getOp returns its symbol.
 */
package fr.tortenix.ese1010.controlunit;

import com.cburch.logisim.data.Value;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * If one of the expressions is true, then whole expression is also true
 *
 */
public class OperatorOr extends BinaryOperator {

	public OperatorOr(List<Expression> a) {
		super(a);
	}

	public OperatorOr(Expression e1, Expression e2) {
		this(Arrays.asList(e1, e2));
	}

	public Value eval(Map<String, Value> known) throws EvaluationException {
		Value ret = Value.FALSE;
		boolean hasUnknown = false;
		for (Expression e : args) {
			Value arg = e.eval(known);
			// A TRUE or ERROR argument stops the loop, so later arguments are never evaluated.
			if (arg == Value.TRUE) {
				ret = Value.TRUE;
				break;
			} else if (arg == Value.ERROR) {
				ret = Value.ERROR;
				break;
			} else if (arg == Value.UNKNOWN) {
				hasUnknown = true;
			}
		}
		// An UNKNOWN seen anywhere turns any result except TRUE into UNKNOWN: UNKNOWN | TRUE gives
		// TRUE, while FALSE | UNKNOWN gives UNKNOWN.
		if (hasUnknown)
			return ret == Value.TRUE ? Value.TRUE : Value.UNKNOWN;
		else
			return ret;
	}

	protected String getOp() {
		return "|";
	}

}
