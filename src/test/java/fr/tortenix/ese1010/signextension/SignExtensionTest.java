/*
 * Checks that the Sign Extension chooses between sign fill and zero fill, and that it gives an
 * error while the output width is below the input width.
 */
package fr.tortenix.ese1010.signextension;

import static org.junit.Assert.assertEquals;

import com.cburch.logisim.circuit.CircuitMutation;
import com.cburch.logisim.comp.Component;
import com.cburch.logisim.data.BitWidth;
import com.cburch.logisim.data.Value;

import fr.tortenix.ese1010.Simulation;

import org.junit.Test;

public class SignExtensionTest {
	private final Simulation sim = new Simulation();

	@Test
	public void controlChoosesSignOrZeroFill() {
		Component ext = sim.add("Sign Extension", 100, 100, "Bit Width In", "4", "Bit Width Out", "8");
		// Port 0 is the output, port 1 the input and port 2 the control.
		Component in = sim.pin(ext, 1), control = sim.pin(ext, 2);
		// 0xA is 1010 in 4 bits, with its top bit at 1. Control 1 copies that bit into the upper
		// four bits, and control 0 fills them with zeros.
		sim.set(in, 0xA);
		sim.set(control, 1);
		assertEquals("11111010", sim.get(ext, 0).toString().replace(" ", ""));
		sim.set(control, 0);
		assertEquals("00001010", sim.get(ext, 0).toString().replace(" ", ""));
		sim.set(control, Value.UNKNOWN);
		assertEquals(Value.createUnknown(BitWidth.create(8)), sim.get(ext, 0));
	}

	@Test
	public void narrowerOutputIsAnErrorUntilWidened() {
		Component ext = sim.add("Sign Extension", 100, 100, "Bit Width In", "8", "Bit Width Out", "4");
		sim.set(sim.pin(ext, 1), 5);
		sim.set(sim.pin(ext, 2), 0);
		assertEquals(Value.createError(BitWidth.create(4)), sim.get(ext, 0));
		// The width is changed through a circuit mutation, then propagate recomputes the output at
		// 16 bits.
		CircuitMutation widen = new CircuitMutation(sim.file.getMainCircuit());
		widen.set(ext, ext.getAttributeSet().getAttribute("Bit Width Out"), BitWidth.create(16));
		widen.execute();
		sim.propagate();
		assertEquals(Value.createKnown(BitWidth.create(16), 5), sim.get(ext, 0));
	}
}
