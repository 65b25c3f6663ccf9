/*
 * Lets Logisim store, show and edit Equations as a component attribute. Saving writes the raw
 * equation text through toStandardString, and parse rebuilds an Equations object by parsing that
 * text again. The attribute table shows a fixed placeholder, and editing opens an EquationsEditor
 * loaded with the current text.
 */
package fr.tortenix.ese1010.controlunit;

import com.cburch.logisim.data.Attribute;
import com.cburch.logisim.util.StringGetter;

import java.awt.Component;

/**
 * Used by controlUnit as an attribute, it is the value that should be displayed in the attributes modifier panel on the left. 
 * In addition, it generates an attribute that can be serialized when program is saved
 * @see com.cburch.logisim.data.Attribute
 *
 */
public class EquationsAttribute extends Attribute<Equations> {

	/**
	 * Create an attribute that will hold a parsed version of the text
	 * @param name
	 * @param disp
	 */
	EquationsAttribute(String name, StringGetter disp) {
		super(name, disp);
	}

	/**
	 * creates a Equations object based on an inputted text
	 * @param text : text that should be parsed
	 * @return Equations result of the text parsing.
	 */
	public Equations parse(String text) {
		// Parse errors never escape from here; they become messages inside the returned Equations,
		// so a saved text with errors still loads.
		return new Equations(text);
	}

	/**
	 * Returns the editor used to edit the equations
	 * @see com.cburch.logisim.data.Attribute#getCellEditor(java.lang.Object)
	 */
	public Component getCellEditor(Equations eq) {
		return new EquationsEditor(eq);
	}
	
	/**
	 * Generates the text shown for this attribute in the attribute table
	 * @see com.cburch.logisim.data.Attribute#toDisplayString(java.lang.Object)
	 */
	public String toDisplayString(Equations k) {
		return "(click to edit)";
	}

	/**
	 * By default generate equations in the file, together with other information
	 * @see com.cburch.logisim.data.Attribute#toStandardString(java.lang.Object)
	 */
	public String toStandardString(Equations eq) {
		// The original text is saved, comments included, so passing it back through parse gives an
		// object with identical text.
		return eq.getText();
	}
	
	
}
