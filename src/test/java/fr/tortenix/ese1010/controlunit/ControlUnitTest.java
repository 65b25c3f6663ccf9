/*
 * Builds a Control Unit in a headless circuit, drives its clock from a pin and presses its buttons
 * through the poker. It then checks the outputs, the tick counter, error reports, the reset menu
 * and saving. Each test calls build first, because the fields are set only there.
 */
package fr.tortenix.ese1010.controlunit;

import static org.junit.Assert.assertEquals;

import com.cburch.logisim.circuit.Circuit;
import com.cburch.logisim.comp.Component;
import com.cburch.logisim.data.Bounds;
import com.cburch.logisim.data.Value;
import com.cburch.logisim.file.Loader;
import com.cburch.logisim.tools.MenuExtender;
import com.cburch.logisim.tools.ToolTipMaker;

import fr.tortenix.ese1010.Simulation;

import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

import org.junit.Test;

public class ControlUnitTest {
	/**
	 * A line starting with # is a comment, and so is any text after #. T1 to T3 and P2 are never
	 * declared, so the unit must supply them itself.
	 */
	private static final String EQUATIONS = "# sequencer\ninput go  # start\n"
			+ "internal x = go & T1\noutput y = x + P2\noutput z = !(T3 | P2) * (T2 + go)\n";

	private Simulation sim;
	private Component cu;
	private Component clock;
	private Value clockValue;

	/** A new circuit with a Control Unit whose clock is driven by a pin. */
	private void build(String equations, String... attributes) {
		sim = new Simulation();
		clockValue = Value.FALSE;
		List<String> attrs = new ArrayList<String>(Arrays.asList("equation_file", equations));
		attrs.addAll(Arrays.asList(attributes));
		cu = sim.add("Control Unit", 100, 100, attrs.toArray(new String[0]));
		// The clock is the component's last end, so its pin is placed after the equations have
		// fixed the number of ports.
		clock = sim.pin(cu, cu.getEnds().size() - 1);
		sim.propagate();
	}

	private Equations equations() {
		return cu.getAttributeSet().getValue(ControlUnit.equations_attr);
	}

	private ControlUnitData data() {
		return (ControlUnitData) sim.state().getData(cu);
	}

	/** Releases the mouse on one of the buttons S, T, C, A of the bottom strip. */
	private void press(int button) {
		Bounds b = cu.getBounds();
		// Each button takes a quarter of the width. The click lands 5 pixels inside that quarter
		// and 5 pixels above the bottom edge; for example, button 3 on width W lands at left +
		// 3W/4 + 5.
		int x = b.getX() + b.getWidth() * button / 4 + 5;
		new ControlUnitPoker().mouseReleased(sim.state(cu), new MouseEvent(new JPanel(),
				MouseEvent.MOUSE_RELEASED, 0, 0, x, b.getY() + b.getHeight() - 5, 1, false));
	}

	private void tick() {
		// Each tick is one clock change, and while the unit runs the counter moves once per
		// change.
		clockValue = clockValue.not();
		sim.set(clock, clockValue);
	}

	/** The tick counter after each of n clock changes. */
	private List<Integer> run(int n) {
		List<Integer> times = new ArrayList<Integer>();
		for (int i = 0; i < n; i++) {
			tick();
			times.add(data().currentTime);
		}
		return times;
	}

	@Test
	public void autoRunsTheEquationsSlotBySlot() {
		build(EQUATIONS, "cycle_length", "3");
		sim.set(sim.pin(cu, 0), 1);
		press(3);
		String y = "", z = "";
		for (int i = 0; i < 9; i++) {
			tick();
			y += sim.get(cu, 1);
			z += sim.get(cu, 2);
		}
		assertEquals("111010000", y);
		assertEquals("111101000", z);
		assertEquals("Control Unit OK", ((ToolTipMaker) cu.getFeature(ToolTipMaker.class)).getToolTip(null));
	}

	@Test
	public void syntaxErrorLeavesOnlyTheClock() {
		build("input a\noutput y = (a &\n");
		assertEquals("PARSE", equations().getShortError());
		assertEquals(1, cu.getEnds().size());
	}

	@Test
	public void unknownVariableIsNamedInTheError() {
		// b is never declared, so evaluation fails. The error shows the equation in its printed
		// form, with binary operators in parentheses and ! as a prefix.
		build("output y = !T1 & b\n");
		String error = "Error while computing equations: In y = (!T1 & b): Unknown variable: b";
		assertEquals("EVAL", equations().getShortError());
		assertEquals(error, equations().getLongError());
		assertEquals(error, ((ToolTipMaker) cu.getFeature(ToolTipMaker.class)).getToolTip(null));
	}

	@Test
	public void buttonsHaltWhereTheirRuleSays() {
		build("", "cycle_length", "3");
		press(0);
		// Under the default stop policy, S leaves the counter at 1, and T moves it to 3 and holds
		// there. Under Beginning of time/cycle, C counts up to 9 and halts once it is back at 1.
		assertEquals(Arrays.asList(1, 1), run(2));
		press(1);
		assertEquals(Arrays.asList(2, 3, 3), run(3));
		build("", "cycle_length", "3", "stop_policy", "Beginning of time/cycle");
		press(2);
		assertEquals(Arrays.asList(2, 3, 4, 5, 6, 7, 8, 9, 1, 1), run(10));
	}

	@Test
	public void autoTurnsToTimeOnceStopReadsZero() {
		build("internal STOP = !T2\n", "cycle_length", "3");
		press(3);
		// STOP is 0 during T2, and the run halts at 6, a multiple of three, just as T halted at 3.
		assertEquals(Arrays.asList(1, 2, 3, 4, 5, 6, 6), run(7));
	}

	@Test
	public void resetClockMenuReturnsToTheStopPoint() {
		build("", "cycle_length", "3");
		press(3);
		run(4);
		JPopupMenu menu = new JPopupMenu();
		((MenuExtender) cu.getFeature(MenuExtender.class)).configureMenu(menu, sim.project());
		((JMenuItem) menu.getComponent(1)).doClick(0);
		assertEquals(Arrays.asList(9, 9), run(2));
	}

	@Test
	public void equationsComeBackFromASavedCircuit() throws Exception {
		build(EQUATIONS);
		File saved = File.createTempFile("saved", ".circ");
		saved.deleteOnExit();
		// Saving and then reopening with a fresh Loader checks that the equation text survives in
		// the saved attribute, including its comments and final newline.
		sim.loader.save(sim.file, saved);
		Circuit circuit = new Loader(null).openLogisimFile(saved).getMainCircuit();
		String text = null;
		for (Component comp : circuit.getNonWires())
			if (comp.getFactory() instanceof ControlUnit)
				text = comp.getAttributeSet().getValue(ControlUnit.equations_attr).getText();
		assertEquals(EQUATIONS, text);
	}
}
