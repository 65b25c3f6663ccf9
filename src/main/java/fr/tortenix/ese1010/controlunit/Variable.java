/*
 * A named signal, whose value is looked up by name in the map of known values at evaluation.
 */
package fr.tortenix.ese1010.controlunit;

import com.cburch.logisim.data.Value;

import java.util.Map;

/**
 * Variable of an expression: an input, an internal, an output, a T or P signal, 0 or 1.
 *
 */
public class Variable extends Expression {

	private final String name;

	public Variable(String name) {
		this.name = name;
	}

	/**
	 * @throws EvaluationException if no value is known under this name
	 */
	public Value eval(Map<String, Value> known) throws EvaluationException {
		Value ret = known.get(name);
		if (ret == null)
			throw new EvaluationException("Unknown variable: " + name);
		return ret;
	}

	public String toString() {
		return name;
	}
}
