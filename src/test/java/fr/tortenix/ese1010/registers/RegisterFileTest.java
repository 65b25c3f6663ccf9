/*
 * Before each test, builds a Register File, writes 0x90 into register 2 and 0 into register 5, and
 * selects them for read ports 1 and 2.
 */
package fr.tortenix.ese1010.registers;

import static org.junit.Assert.assertEquals;

import com.cburch.logisim.comp.Component;
import com.cburch.logisim.data.BitWidth;
import com.cburch.logisim.data.Value;

import fr.tortenix.ese1010.Simulation;

import org.junit.Before;
import org.junit.Test;

public class RegisterFileTest {
	private final Simulation sim = new Simulation();
	private Component file;
	private Component in, clock, is, os1, os2, reset;

	@Before
	public void build() {
		file = sim.add("Register File", 200, 100);
		in = sim.pin(file, 0);
		clock = sim.pin(file, 3);
		is = sim.pin(file, 4);
		os1 = sim.pin(file, 5);
		os2 = sim.pin(file, 6);
		reset = sim.pin(file, 11);
		// Reset is held at 1 here; driving it to 0 clears the registers.
		sim.set(reset, 1);
		sim.set(clock, 0);
		write(2, 0x90);
		write(5, 0);
		sim.set(os1, 2);
		sim.set(os2, 5);
	}

	private void write(int register, int value) {
		write(Value.createKnown(BitWidth.create(3), register), Value.createKnown(BitWidth.create(8), value));
	}

	private void write(Value register, Value value) {
		sim.set(is, register);
		sim.set(in, value);
		sim.set(clock, 1);
		// A write needs a rise of the clock, and returning the clock to 0 lets the next write rise
		// again.
		sim.set(clock, 0);
	}

	/** out, on and oz of read port 1 or 2. */
	private String read(int port) {
		// For port p, on sits at 6 + p and oz at 8 + p. 0x90 has its top bit set, so it reads on 1
		// and oz 0, while 0 reads on 0 and oz 1.
		return sim.get(file, port).toHexString() + " " + sim.get(file, 6 + port) + sim.get(file, 8 + port);
	}

	@Test
	public void writesTheSelectedRegisterAndReadsTwo() {
		assertEquals("90 10", read(1));
		assertEquals("00 01", read(2));
	}

	@Test
	public void resetClearsEveryRegister() {
		sim.set(reset, 0);
		assertEquals("00 01", read(1));
	}

	@Test
	public void undefinedReadSelectorGivesUnknown() {
		sim.set(os1, Value.createUnknown(BitWidth.create(3)));
		assertEquals(Value.createUnknown(BitWidth.create(8)), sim.get(file, 1));
		assertEquals("xx xx", read(1));
		assertEquals("00 01", read(2));
	}

	@Test
	public void undefinedWriteSpoilsTheRegisters() {
		// Writing unknown data spoils only register 2. An unknown write selector then spoils
		// register 5 as well.
		write(Value.createKnown(BitWidth.create(3), 2), Value.createUnknown(BitWidth.create(8)));
		assertEquals("xx xx", read(1));
		assertEquals("00 01", read(2));
		write(Value.createUnknown(BitWidth.create(3)), Value.createKnown(BitWidth.create(8), 1));
		assertEquals("xx xx", read(2));
	}
}
