/*
 * Base of the operators that combine sub-expressions: keeps the operands in order in args for the
 * subclasses' eval, and writes the formula as the operands joined by the symbol that getOp returns.
 */
package fr.tortenix.ese1010.controlunit;

import java.util.List;

/**
 * Operator applied to a list of operands.
 *
 */
public abstract class BinaryOperator extends Expression {

	/**
	 * Operands, in the order they were written
	 */
	protected final List<Expression> args;

	public BinaryOperator(List<Expression> a) {
		args = a;
	}

	/**
	 * @return the symbol of the operator
	 */
	protected abstract String getOp();

	/**
	 * Text of the formula, in parentheses so that nested operators keep their grouping.
	 */
	public String toString() {
		StringBuilder buf = new StringBuilder("(");
		for (Expression e : args) {
			if (buf.length() > 1)
				buf.append(' ').append(getOp()).append(' ');
			buf.append(e);
		}
		return buf.append(')').toString();
	}
}
