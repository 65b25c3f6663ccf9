/*
 * Parses a small line-based language of input, internal and output declarations into Boolean
 * expressions, then evaluates them. The constructor reads the text once and fills the input names,
 * an insertion-ordered map of internal equations, and the output names with their expressions. A
 * parse failure is not thrown; it is caught and stored as a short and a long message. eval binds
 * inputs by position, computes internals in declaration order so each can use earlier ones, then
 * computes outputs and returns them in declaration order. Failures in either phase are stored in
 * the same message fields, which valid() and the tooltip read.
 */
package fr.tortenix.ese1010.controlunit;

import com.cburch.logisim.data.Value;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.text.ParseException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Stores an expression, and enables to interpret it.<br/>
 * 
 * Is initialized based on a inputted {@link String} and interprets it, if required.<br/>
 * In addition to the String, it does also cache the interpreted expression; <br/>
 * Equations object may be <ul>
 * <li>valid, when no error has occurred. In that case, getter and #eval() methods can be called.</li>
 * <li>invalid, if an error occurred. In that case, {@link #eval(Value[], Map)} returns an error.</li>
 * </ul>
 */
public class Equations {
	/**
	 * txt that should be interpreted
	 */
	private final String text;

	/**
	 * List of inputs names, defined by input
	 */
	private List<String> inputNames;
	/**
	 * List of internal variables and their associated expressions
	 */
	private Map<String,Expression> internals;
	/**
	 * List of output names
	 */
	private List<String> outputNames;
	/**
	 * Map of output names, defined by output, to their expressions
	 */
	private Map<String,Expression> outputs;
	/**
	 * Map associating an internal signal name to its value.
	 * Is <code>null</code> when not eval method has been called yet.
	 * Otherwise, stores data contained output by eval
	 */
	private Map<String, Value> internalSignalValues = null;

	/**
	 * Short description of the error
	 */
	public String errorMsgShort;

	/**
	 * Full error message
	 */
	public String errorMsgLong;

	/**
	 * Indicates whether parsing succeeded or not.
	 */
	private boolean parseOK;
	
	/**
	 * Default equations
	 */
	public static Equations DEFAULT_VALUE = new Equations( "# Write equations here\n" );

	/**
	 * Instantiate new Equations from a String, at the same time initializing an equation
	 * @param aText : String that should be interpreted
	 */ 
	public Equations(String aText) {
		this.text = aText;
		try {
			// readLine declares IOException, which is why the catch below exists.
			BufferedReader reader = new BufferedReader(new StringReader(this.text)); // text should be splitted line by line
			// Initialization of all objects
			inputNames = new LinkedList<String>();
			// A LinkedHashMap keeps internals in the order they were written, and eval relies on
			// that order so an internal can use one declared above it.
			internals = new LinkedHashMap<String,Expression>();
			outputNames = new LinkedList<String>();
			// Outputs use a plain HashMap; their order comes from outputNames, not from this map.
			outputs = new HashMap<String,Expression>();
			// parseOK stays false unless the loop reaches the end of the text without error.
			parseOK = false;
			String line;
			// for each line
			while ((line = reader.readLine()) != null) {

				// possibly remove comment '#'
				line = line.split("#", -1)[0];
				// Everything after the first '#' has already been dropped, so "input a # clock"
				// keeps only "input a" before trimming.
				line = line.trim();
				if ("".equals(line)) // empty line
					continue;
				// parse the line
				try {
					// get words in the line and trim them
					String words[] = line.split("\\s+", 2);
					// A line needs a keyword followed by a remainder; a lone word such as "input"
					// fails here.
					if (words.length != 2) {
						throw new ParseException("Unrecognized line: "+line, 0); // line is splitted into two words only
					}
					// The remainder is split at the first '=' only, so "output y = a" gives the
					// target "y" and the expression "a".
					String[] target = words[1].trim().split("=", 2);
					for (int i = 0; i < target.length; i++) {
						target[i] = target[i].trim();
					}

					// Get the first word of the line
					String type = words[0].trim();
					// For an input, the whole remainder is stored as the name, with no equal-sign
					// check, so target is unused in this branch.
					if ("input".equals(type)) {
						// only the input name is stored
						inputNames.add(words[1]);
					} else if ("internal".equals(type)) {
						if (target.length != 2) {
							throw new ParseException("Missing equal sign: "+line, 0);
						}
						String name = target[0];
						// Redeclaring an internal replaces its expression but keeps its original
						// position in the LinkedHashMap.
						internals.put(name, Expression.parse(target[1]));
					} else if ("output".equals(type)) {
						if (target.length != 2) {
							throw new ParseException("Missing equal sign: "+line, 0);
						}
						String name = target[0];
						// A repeated output name replaces the expression in the map but is
						// appended to outputNames again, so eval returns that value twice.
						outputs.put(name, Expression.parse(target[1]));
						outputNames.add(name);
					} else {
						throw new ParseException("Unknown line type: '"+type+"'", 0);
					}
				} catch (ParseException e) {
					// throw again the error to attach the line to it
					throw new ParseException("On line \""+line+"\": "+e.getMessage(), 0);
				}
			}
			// Reached only when every line parsed; clearing both messages makes valid() report
			// true.
			errorMsgLong = null;
			errorMsgShort = null;
			parseOK = true;
		} catch (IOException e) {
			// Generate two error values, essentially used in the context of control unit
			errorMsgShort = "I/O";
			errorMsgLong = "Input/output error while reading file: "+e.getMessage();
		} catch (ParseException e) {
			// Generate two error values, essentially used in the context of control unit
			errorMsgShort = "PARSE";
			errorMsgLong = "Syntax error in equations: "+e.getMessage();
		}
	}

	/**
	 * Evaluates the expressions with the real inputs from controlUnit
	 * @param[in] inputValues : fetched inner values. Must have the same order as in shape definition
	 * @param[in] knownValues : {@link Map} containing names and associated values of registers
	 * @return {@link Value}s associated with {@link #outputNames}
	 */
	public Value[] eval(Value[] inputValues, Map<String, Value> knownValues) {
		// eval works on a copy of the caller's map, so knownValues itself is never modified.
		try {
			// Store inputValues in allknownValues
			Map<String, Value> allKnownValues = new HashMap<String, Value>(knownValues);
			// Expression treats the literal tokens 0 and 1 as variable names, so they must be in
			// the map; they overwrite any register with the same name.
			allKnownValues.put("0", Value.FALSE);
			allKnownValues.put("1", Value.TRUE);

			// Put input values in the dictionary
			for (int i = 0; i < inputNames.size(); i++) {
				// Inputs are bound by position: inputValues[i] goes to the i-th declared input, so
				// the array needs at least getInputCount() entries. An input overrides a constant
				// or register with the same name.
				allKnownValues.put(inputNames.get(i), inputValues[i]);
			}

			// evaluate each equation
			synchronized (this) {
				// internals
				internalSignalValues = new LinkedHashMap<String, Value>();
				// Readers of internalSignalValues take the same lock, so they never see the map
				// while it is being filled. After a failure, the map keeps the internals computed
				// before the error.
				for (Map.Entry<String,Expression> e : internals.entrySet()) {
					try {
						String varName = e.getKey();
						Value v = e.getValue().eval(allKnownValues);
						allKnownValues.put(varName, v); // store the new value in the dictionary, so that it can be reused in the next computations
						internalSignalValues.put(varName, v);		// store them in another dictionary
					} catch (EvaluationException evalE) {
						throw new EvaluationException("In "+e.getKey()+" = "+e.getValue()+": "+evalE.getMessage());
					}
				}
			}

			// outputs
			for (Map.Entry<String,Expression> e : outputs.entrySet()) {
				try {
					// Outputs also go into the shared map, so whether one output sees another's
					// new value depends on the HashMap iteration order.
					allKnownValues.put(e.getKey(), e.getValue().eval(allKnownValues));
				} catch (EvaluationException evalE) {
					// reraise exception to attach it more data
					throw new EvaluationException("In "+e.getKey()+" = "+e.getValue()+": "+evalE.getMessage());
				}
			}

			// Generate the expected array of register values
			Value[] ret = new Value[outputNames.size()];
			for (int i = 0; i < ret.length; i++) {
				// Results are collected through outputNames, so the array follows declaration
				// order: declaring outputs y then z gives [y, z].
				ret[i] = allKnownValues.get(outputNames.get(i));
			}
			// A successful eval also clears errors left by an earlier failed eval, so valid()
			// becomes true again.
			errorMsgShort = errorMsgLong = null;
			return ret;
		} catch (EvaluationException e) {
			// Generate two error values, essentially used in the context of control unit
			errorMsgShort = "EVAL";
			errorMsgLong = "Error while computing equations: "+e.getMessage();
			// null signals failure; the caller has to check for it and read the error messages.
			return null;
		}
	}

	/**
	 * @return the number of inputs, defined in {@link #inputNames}
	 */
	public int getInputCount() {
		return inputNames.size();
	}

	/**
	 * @return the number of outputs, defined in {@link #outputNames}
	 */
	public int getOutputCount() {
		return outputNames.size();
	}
	/**
	 * Gives the name of the input at index <b>index</b>
	 * @param i : index of the input
	 * @return name of the input
	 */
	public String getInputName(int i) {
		return inputNames.get(i);
	}

	public String getOutputName(int i) {
		return outputNames.get(i);
	}

	/**
	 * @return a string containing the name of all internal variables and their associated values.
	 * Returns <code>null</code> if eval() has not been called yet
	 */
	public synchronized  String getInternalSignalValues() {
		// if no .eval() has been executed
		if(internalSignalValues==null)
			return null;
		// if there are no internal signals
		if(internalSignalValues.size()==0)
			return "No internal signals.";
		
		// for each value of the map dictionary
		StringBuffer buf = new StringBuffer();
		buf.append("Internal signals:\n");
		for(Map.Entry<String,Value> e : internalSignalValues.entrySet()) {
			// Prints one indented line per internal, in declaration order, because the map is a
			// LinkedHashMap.
			buf.append("      ").append(e.getKey()).append(" = ").append(e.getValue()).append('\n');
		}
		return buf.toString();
	}

	/**
	 * Returns the value of a signal given its name
	 * @param[in] name : signal name
	 * @param[in] ifNotFound : value to return if no signal by this name found
	 * @return the value associated with <b>name</b>, and <b>ifNotFound</b> if nothing found.
	 * Note that is <b>ifNotFound</b> is <code>null</code> then {@link #getInternalSignalValue(String, Value)} returns <code>null</code> too.
	 * @see #getInternalSignalValues() Value for all signals that have something associated
	 */
	public synchronized  Value getInternalSignalValue(String name, Value ifNotFound) {
		// if no .eval() has been executed
		if(internalSignalValues==null)
			return ifNotFound;
		
		Value ret = internalSignalValues.get(name);
		if(ret==null)
			return ifNotFound;
		else
			return ret;
		
	}

	/**
	 * @return input text
	 */
	public String getText() {
		return text;
	}
	
	/**
	 * @return true if no error occurred
	 * @see #parseOK
	 */
	public boolean valid() {
		// Validity depends only on the short error, so it reflects the latest parse or eval
		// result; parseOK stays true even after a later eval fails.
		return errorMsgShort==null;
	}

	
	/**
	 * True only when the constructor reached the end of the text without error; eval never changes
	 * it.
	 */
	public boolean parseOK() {
		return parseOK;
	}
	
	/**
	 * @return the short message that summarizes the error as understandable as possible
	 */
	public String getShortError() {
		return errorMsgShort;
	}

	/**
	 * Describe the error in a way that is understandable by someone inexperienced with logisim
	 * @return the full error message
	 */
	public String getLongError() {
		return errorMsgLong;
	}

}
