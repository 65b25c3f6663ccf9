/*
 * Provides the multi-line editor for the equations attribute: a monospaced text area, 25 rows by
 * 80 columns, inside a scroll pane. Each call to getValue parses the edited text into a new
 * Equations object, and setValue loads the text of a given Equations back into the area.
 */
package fr.tortenix.ese1010.controlunit;

import com.cburch.logisim.util.JInputComponent;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Describe user interface for adding new equations.
 * Adds and define the scroll pane associated with equations.
 *
 */
public class EquationsEditor extends JPanel implements JInputComponent {

	/**
	 * To prevent java warning
	 */
	private static final long serialVersionUID = 8089378098710788775L;
	/**
	 * Field contained in the Jpanel.
	 * It contains the raw text that will be associated with equation, and that should be displayed and edited by the user.
	 * @see com.cburch.logisim.util.JInputComponent
	 */
	private final JTextArea editPane;
	
	/**
	 * Creates a new interface panel associated with a "new equation" panel, with the text of <b>eq</b>
	 * @param eq
	 */
	EquationsEditor(Equations eq) {
		super(new BorderLayout());
		String text = eq.getText();
		
		this.editPane = new JTextArea(text, 25, 80);
		editPane.setFont(new Font("Monospaced", Font.PLAIN, 12));

		add(new JScrollPane(this.editPane, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED), BorderLayout.CENTER);
		
	}

	public Object getValue() {
		// A new object is built on each call, so syntax errors are reported through that object
		// instead of being thrown to the editor.
		return new Equations(editPane.getText());
	}

	public void setValue(Object value) {
		// Only Equations values are accepted here; any other type makes the cast throw.
		this.editPane.setText(((Equations) value).getText());
	}
	
}
