/*
 * Turns an infix Boolean formula into a tree of expression objects using the shunting-yard method
 * with two stacks. The operands stack holds built subtrees; the operators stack holds pending
 * operator characters and open parentheses. Tokens are names, the operators !, & or *, | or +, and
 * parentheses, separated by spaces, tabs or non-breaking spaces. Applying an operator pops its
 * operands and pushes the combined node, so exactly one tree must remain at the end. Subclasses
 * implement eval, which computes a value from a map of named values.
 */
package fr.tortenix.ese1010.controlunit;

import com.cburch.logisim.data.Value;

import java.text.ParseException;
import java.util.Map;
import java.util.Stack;
import java.util.StringTokenizer;

/**
 * {@link Expression} are Boolean expressions with all-string variables,
 * whose value can be found in a {@link Map Map&lt;String,Value>}.<br /> 
 * 
 * Expressions can be created simply by using the {@link Expression#parse} function,
 * which returns an {@link Expression}, or throws a {@link ParseException} in case
 * of malformed input.
 * 
 * These objects can then be evaluated using the {@link #eval} method, which also
 * has the {@link Map Map&lt;String,Value>} as argument.
 * When evaluating, variable render the Value (or throws an exception if
 * it did not find a value), while the others do some calculations using
 * the boolean expressions.
 *
 * @see Equations data structure used for composition of {@link Expression Expressions}
 * @see OperatorOr
 * @see OperatorNot
 */
public abstract class Expression {
	/**
	 * Returns the value of the expression. 
	 * Must be defined in sublcasses. Get the output value of the expression
	 * @param[in] known : {@link Map} from variable names to corresponding values
	 * @return resulting value
	 * @throws EvaluationException in case no value can be assigned
	 */
	abstract public Value eval(Map<String, Value> known) throws EvaluationException;

	/**
	 * Gives the priority of operations
	 * 3: ! <br />
	 * 2: &, * <br />
	 * 1: |, + <br />
	 * -1: others <br />
	 * @see #parse(String)
	 * @param c : operator
	 * @return priority
	 */
	private static int precedence(char c) {
		// Higher numbers bind tighter, so "a | b & c" groups as a | (b & c). '(' gets -1, so an
		// incoming operator never pops it.
		switch (c) {
		case '!': return 3;
		case '&':
		case '*': return 2;
		case '|':
		case '+': return 1;
		default :   return -1;
		}
	}

	/**
	 * Creates variable.
	 * Version used since variable can be created when parsing.
	 * @param operands : {@link Stack} in which the variable name is pushed
	 * @param var : variable name
	 */
	private static void pushVariable(Stack<Expression> operands, String var) {
		operands.push(new Variable(var));
	}

	/**
	 * Apply one operator to the expression, using raw operands/expression already on the stack. <br/>
	 * A unary operator is applied to the top of the stack.
	 * A binary operator is applied to the 2 first operands of the stack, which are removed
	 *  <ul>
	 *  * <li> <code>|</code> or&lt;br/>
	 *  * <li> <code>&amp;</code> and&lt;br/>
	 *  * <li> <code>!</code> not&lt;br/>
	 *  * <li> <code>+</code> or (same as | version)&lt;br/>
	 *  * <li> <code>*</code> and  (same as &amp; version)&lt;br/>
	 * </ul>
	 * @param[in] operands : {@link Stack} containing objects met during the parse. <i>Updated accordingly</i>
	 * @param[in] operator : operator that should be pushed
	 * @throws ParseException if unary operator and no operand available, or double operator and less than 2 operands are.
	 */
	private static void pushOperator(Stack<Expression> operands, char operator) throws ParseException {
		switch (operator) {
		case '|':
		case '&':
		case '+':
		case '*': {
			if (operands.size() < 2) {
				throw new ParseException("Arity problem while processing binary operator "+operator, 0);
			}
			// The right operand is popped first, which keeps left-to-right order: for "a & b" the
			// stack holds a then b, and the node becomes And(a, b).
			Expression op2 = operands.pop();
			Expression op1 = operands.pop();
			BinaryOperator result = null;
			switch (operator) {
			case '|':
			case '+':
				result = new OperatorOr(op1,op2);
				break;
			case '&':
			case '*':
				result = new OperatorAnd(op1,op2);
				break;
			}
			operands.push(result);
			break;
		}
		case '!': {
			if (operands.empty()) {
				throw new ParseException("Arity problem while processing unary operator "+operator, 0);
			}
			Expression op = operands.pop();
			operands.push(new OperatorNot(op));
			break;
		}
		// Reached only for characters outside the five operators. '(' never arrives here, because
		// the callers either stop at it or reject it.
		default: throw new ParseException("Unknown operator:"+operator, 0);
		}
	}

	private static boolean isWhiteSpace(char c) {
		// Must cover the same blank characters as the tokenizer's delimiters, since each delimiter
		// comes back as its own token.
		return (c == ' ' || c == '\u00a0' || c == '\t');
	}

	private static boolean hasOnlyWhiteSpace(String s) {
		for (int i = 0; i < s.length(); i++)
			if (!isWhiteSpace(s.charAt(i)))
				return false;
		return true;
	}

	/**
	 * Parses the read formula
	 * @param[in] text : input String to interpret
	 * @return {@link Expression} parsed
	 * @throws ParseException if there is something that cannot be parsed
	 * @see OperatorAnd
	 */
	public static Expression parse(String text) throws ParseException {
		// Initiate stacks (operands and operators)
		Stack<Expression> operands = new Stack<Expression>();
		Stack<Character> operators = new Stack<Character>();

		// The tokenizer also returns the delimiters as tokens (thanks to the "true" at the end of the constructor).
		StringTokenizer tokenizer = new StringTokenizer(text, " \u00a0\t&|!()+*", true);
		while (tokenizer.hasMoreTokens()) {
			String word = tokenizer.nextToken(); // word extracted and then interpreted

			// Ignore blank spaces
			if (hasOnlyWhiteSpace(word))
				continue;

			if ("|".equals(word) || "&".equals(word) || "!".equals(word) || "+".equals(word) || "*".equals(word)) {
				char operator = word.charAt(0);
				int priority = precedence(operator);
				// Move operators to operands until it finds a less priority operator
				while (!operators.isEmpty()) {
					char op2 = operators.peek();
					int p2 = precedence(op2);
					// Only a binary operator pops pending operators; a '!' is pushed straight
					// away, so "!!a" nests. Equal priority also pops, which makes binary operators
					// left-associative: "a | b | c" becomes (a | b) | c.
					if ((operator == '|' || operator == '&' || operator == '+' || operator == '*') && priority <= p2) {
						operators.pop();
						pushOperator(operands, op2);
					} else {
						break;
					}
				}

				// Push operator in stack
				operators.push(operator);
			} else if ("(".equals(word)) { // Push "(" in operator stack
				operators.push('(');
			} else if (")".equals(word)) {
				// apply operators from the operator stack until "("
				while (true) {
					if (operators.isEmpty()) { // no opening bracket
						throw new ParseException("Mismatched parentheses", 0);
					}
					char op2 = operators.pop();
					if (op2 == '(') { // found opening bracket
						break;
					}
					pushOperator(operands, op2);
				}
			} else {
				// Every other token, including 0 and 1, becomes a variable that is looked up by
				// name at evaluation.
				pushVariable(operands, word);
			}
		}

		// push rest of operator stack in operand
		while (!operators.isEmpty()) {
			char c = operators.pop();
			// Only '(' can remain here, since ')' is never pushed.
			if (c == '(' || c == ')') { // unbalanced parenthesis
				throw new ParseException("Mismatched parentheses", 0);
			}
			pushOperator(operands, c);
		}

		// ensures there is only one operand at the end
		if (operands.size() != 1) {
			throw new ParseException("Malformed expression", 0);
		}
		return operands.pop();
	}
}
