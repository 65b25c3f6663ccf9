/*
 * Adds a "Reset Clock" entry to the component's popup menu and reacts when it is clicked.
 * configureMenu appends a separator and the items, then records the project's current circuit
 * state. actionPerformed later uses that saved state to fetch the instance's data from the factory
 * and force Tstart. Only configureMenu sets the circuit state, so a click relies on the menu
 * having been configured first.
 */
package fr.tortenix.ese1010.controlunit;

import com.cburch.logisim.circuit.CircuitState;
import com.cburch.logisim.instance.Instance;
import com.cburch.logisim.proj.Project;
import com.cburch.logisim.tools.MenuExtender;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * Control menu populator.
 * This class gives additional functionality to control unit through a menu in the ui.
 *
 */
public class ControlUnitMenu implements ActionListener, MenuExtender {

	/**
	 * Control unit factory, used to reset the clock
	 */
	private final ControlUnit factory;
	/**
	 * Instance whose clock is reset
	 */
	private final Instance instance;
	/**
	 * Defined the current state of the circuit. (set when calling configureMenu)
	 */
	private CircuitState circuitState;

	/**
	 * The label is static, so every menu created by this class shows the same text.
	 */
	private static String itemReset = "Reset Clock";

	/**
	 * Extension item. Used to be able to reset clock through GUI
	 */
	private JMenuItem menuReset = new JMenuItem(itemReset);

	/**
	 * Array containing all items.
	 * Used internally
	 */
	private JMenuItem items[] = {menuReset};

	/**
	 * Instantiate a menu populator
	 * @param factory
	 * @param instance
	 */
	ControlUnitMenu(ControlUnit factory, Instance instance) {
		this.factory = factory;
		this.instance = instance;

		// Add this instance as an event listener on all items
		for(JMenuItem item:items) {
			// Listeners are registered once, here in the constructor; configureMenu adds no
			// further listeners, so each click reaches actionPerformed once.
			item.addActionListener(this);
		}
	}

	/**
	 * Defines an action to be executed when a menu item is clicked.
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent e) {

		// Get item clicked
		Object source = e.getSource();

		// Act according to the item
		if (source==menuReset) {
			// Restart Clock
			factory.forceTStart(factory.getData(instance,circuitState));
		} else {
			// unhandled item
			System.out.println("Menu click on " + source);
		}
	}
	
	
	
	/**
	 * Create the menu to display on request
	 * @see com.cburch.logisim.tools.MenuExtender#configureMenu(javax.swing.JPopupMenu, com.cburch.logisim.proj.Project)
	 */
	public void configureMenu(JPopupMenu menu, Project proj) {
		// Add line break
		menu.addSeparator();

		// Add items
		for(JMenuItem item:items) {
			// The same JMenuItem objects are added to every popup, so the listener registered in
			// the constructor stays attached to them.
			menu.add(item);
		}

		// set circuitState
		this.circuitState = proj.getCircuitState();
	}
}
