/*
 * Builds the control unit's tooltip from the equations attribute the instance currently holds: the
 * long error message when there is one, otherwise a fixed OK text.
 */
package fr.tortenix.ese1010.controlunit;

import com.cburch.logisim.comp.ComponentUserEvent;
import com.cburch.logisim.instance.Instance;
import com.cburch.logisim.tools.ToolTipMaker;

/**
 * Programmatically change the tooltip of the control unit.
 * When an error occurred while computing the equation, put the message in the tooltip (overwrites the initial one)
 * 
 *
 */
public class ControlUnitToolTip implements ToolTipMaker {
	/**
	 * Control unit instance whose equations are checked
	 */
	private final Instance instance;

	/**
	 * creates a new ToolTipMaker, giving more information about control unit <b>state</b>
	 * @param instance
	 */
	ControlUnitToolTip(Instance instance) {
		this.instance = instance;
	}
	
	/**
	 * Makes a tool tip out of the instance
	 * @see com.cburch.logisim.tools.ToolTipMaker#getToolTip(com.cburch.logisim.comp.ComponentUserEvent)
	 */
	public String getToolTip(ComponentUserEvent event) {
		// The attribute is read on every call, so the tooltip follows edits to the equations and
		// the outcome of the latest eval on that object.
		Equations eq = instance.getAttributeValue(ControlUnit.equations_attr);

		// Parsing and eval both clear this message on success and set it on failure, so a null
		// value means the last of them succeeded.
		String error = eq.getLongError();
		if (error != null)
			return error;
		else
			return "Control Unit OK";
	}
}
