/*
 * Drives an Inc Register through pins on its ports (output 0, input 1, clock 2, clear 3, command
 * 4) and checks counting, loading, clearing, logging and typed hex digits.
 */
package fr.tortenix.ese1010.registers;

import static org.junit.Assert.assertEquals;

import com.cburch.logisim.comp.Component;
import com.cburch.logisim.data.BitWidth;
import com.cburch.logisim.data.Value;
import com.cburch.logisim.gui.log.Loggable;

import fr.tortenix.ese1010.Simulation;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;

import org.junit.Before;
import org.junit.Test;

public class IncRegisterTest {
	private final Simulation sim = new Simulation();
	private Component reg, in, clock, clear, command;

	@Before
	public void build() {
		reg = sim.add("Inc Register", 100, 100);
		in = sim.pin(reg, 1);
		clock = sim.pin(reg, 2);
		clear = sim.pin(reg, 3);
		command = sim.pin(reg, 4);
		sim.set(clock, 0);
		sim.set(clear, 0);
	}

	private int clockOut() {
		sim.set(clock, 1);
		// The output is read after the rising edge, and it must not change on the falling edge.
		int rising = sim.get(reg, 0).toIntValue();
		sim.set(clock, 0);
		assertEquals(rising, sim.get(reg, 0).toIntValue());
		return rising;
	}

	@Test
	public void countsLoadsAndClears() {
		// Command 0 adds one on each rising edge, starting from 0; command 1 loads the input.
		sim.set(command, 0);
		assertEquals(1, clockOut());
		assertEquals(2, clockOut());
		sim.set(command, 1);
		sim.set(in, 0x42);
		assertEquals(0x42, clockOut());
		sim.set(clear, 1);
		// Setting clear to 1 zeroes the output at once, with no clock edge.
		assertEquals(0, sim.get(reg, 0).toIntValue());
	}

	@Test
	public void loadingAnUndefinedValueGivesUnknown() {
		sim.set(command, 1);
		sim.set(in, Value.createUnknown(BitWidth.create(8)));
		sim.set(clock, 1);
		Loggable log = (Loggable) reg.getFeature(Loggable.class);
		assertEquals(Value.createUnknown(BitWidth.create(8)), sim.get(reg, 0));
		// The logger turns the register's error value into unknown at the register width, so it
		// matches the port.
		assertEquals(sim.get(reg, 0), log.getLogValue(sim.state(), null));
	}

	@Test
	public void loggingReadsTheValue() {
		sim.set(command, 0);
		for (int i = 0; i < 3; i++)
			clockOut();
		Loggable log = (Loggable) reg.getFeature(Loggable.class);
		assertEquals(Value.createKnown(BitWidth.create(8), 3), log.getLogValue(sim.state(), null));
		assertEquals(null, log.getLogName(null));
	}

	@Test
	public void typedHexDigitsSetTheValue() {
		JPanel source = new JPanel();
		RegisterPoker poker = new RegisterPoker();
		poker.init(sim.state(reg), new MouseEvent(source, MouseEvent.MOUSE_PRESSED, 0, 0, 100, 100, 1, false));
		// Three digits typed into an 8-bit register leave only the last two, so 1, a, F give 0xAF,
		// whatever the case of the letters.
		for (char c : "1aF".toCharArray())
			poker.keyTyped(sim.state(reg), new KeyEvent(source, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, c));
		sim.propagate();
		assertEquals(0xAF, sim.get(reg, 0).toIntValue());
	}
}
