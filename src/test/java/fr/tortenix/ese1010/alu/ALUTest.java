package fr.tortenix.ese1010.alu;

import static org.junit.Assert.assertEquals;

import com.cburch.logisim.comp.Component;
import com.cburch.logisim.data.BitWidth;
import com.cburch.logisim.data.Value;

import fr.tortenix.ese1010.Simulation;

import org.junit.Before;
import org.junit.Test;

public class ALUTest {
	private final Simulation sim = new Simulation();
	private Component alu;
	private Component[] pins = new Component[6];

	@Before
	public void build() {
		alu = sim.add("ALU", 200, 100);
		for (int i = 0; i < pins.length; i++)
			pins[i] = sim.pin(alu, i);
	}

	/** Runs select code k on a and b; returns S, then the flags N Z C V as one string. */
	private String run(int k, int a, int b) {
		for (int i = 0; i < 4; i++)
			sim.set(pins[2 + i], (k >> i) & 1);
		sim.set(pins[0], a);
		sim.set(pins[1], b);
		return sim.get(alu, 6).toHexString() + " " + sim.get(alu, 7) + sim.get(alu, 8)
				+ sim.get(alu, 9) + sim.get(alu, 10);
	}

	@Test
	public void selectCodePicksTheOperation() {
		assertEquals("02 0010", run(8, 5, 3));
	}

	@Test
	public void flagsFollowTheResult() {
		assertEquals("96 1001", run(9, 100, 50));
		assertEquals("80 1001", run(8, 0, 0x80));
		assertEquals("00 0110", run(8, 5, 5));
		assertEquals("f0 1000", run(15, 0x0f, 0));
	}

	@Test
	public void ignoredOperandMayBeUndefined() {
		run(5, 0, 0x33);
		sim.set(pins[0], Value.createUnknown(BitWidth.create(8)));
		assertEquals(Value.createKnown(BitWidth.create(8), 0x33), sim.get(alu, 6));
		sim.set(pins[2], 0);
		assertEquals(Value.createUnknown(BitWidth.create(8)), sim.get(alu, 6));
	}

	@Test
	public void undefinedSelectSpoilsEveryOutput() {
		run(9, 1, 2);
		sim.set(pins[5], Value.UNKNOWN);
		assertEquals(Value.createUnknown(BitWidth.create(8)), sim.get(alu, 6));
		assertEquals(false, sim.get(alu, 9).isFullyDefined());
		sim.set(pins[5], Value.ERROR);
		assertEquals(Value.createError(BitWidth.create(8)), sim.get(alu, 6));
		assertEquals(true, sim.get(alu, 9).isErrorValue());
	}
}
