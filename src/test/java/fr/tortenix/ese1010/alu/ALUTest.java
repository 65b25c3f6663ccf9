/*
 * Drives an 8-bit ALU through input pins on its ports and checks the result S together with the N,
 * Z, C and V flags, for several select codes, a 32-bit width and undefined inputs.
 */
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
		// Bit i of the select code goes to port 2 + i, so code 9 sets ports 2 and 5.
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
		// In these cases the expected values match addition for code 9 and subtraction for code 8:
		// 100 + 50 = 0x96, which is negative as a signed byte, so N and V are set.
		assertEquals("96 1001", run(9, 100, 50));
		assertEquals("80 1001", run(8, 0, 0x80));
		assertEquals("00 0110", run(8, 5, 5));
		assertEquals("f0 1000", run(15, 0x0f, 0));
		assertEquals("05 0010", run(8, 5, 0));
		assertEquals("7f 0010", run(8, 0xff, 0x80));
	}

	@Test
	public void thirtyTwoBitsAddAndSubtract() {
		Component wide = sim.add("ALU", 400, 100, "width", "32");
		Component[] in = new Component[6];
		for (int i = 0; i < in.length; i++)
			sim.set(in[i] = sim.pin(wide, i), i == 2 || i == 5 ? 1 : 0);
		sim.set(in[0], 0x7fffffff);
		sim.set(in[1], 1);
		assertEquals("80000000 1001", sim.get(wide, 6).toHexString() + " " + sim.get(wide, 7)
				+ sim.get(wide, 8) + sim.get(wide, 9) + sim.get(wide, 10));
	}

	@Test
	public void ignoredOperandMayBeUndefined() {
		// Code 5 keeps S at B's value 0x33 while A is unknown. Clearing port 2 gives code 4, and S
		// turns unknown, so that operation reads A.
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
		assertEquals(Value.UNKNOWN, sim.get(alu, 9));
		sim.set(pins[5], Value.ERROR);
		assertEquals(Value.createError(BitWidth.create(8)), sim.get(alu, 6));
		assertEquals(Value.ERROR, sim.get(alu, 9));
	}
}
