/*
 * Loads the built jar the way Logisim does, then checks the library's display name and the names
 * of its tools.
 */
package fr.tortenix.ese1010;

import static org.junit.Assert.assertEquals;

import com.cburch.logisim.tools.Tool;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class ESE1010Test {
	@Test
	public void jarLoadsAsTheFiveComponentLibrary() {
		Simulation sim = new Simulation();
		assertEquals("ESE1010_v2026-10", sim.library.getDisplayName());
		List<String> names = new ArrayList<String>();
		for (Tool tool : sim.library.getTools())
			names.add(tool.getName());
		// The tool names are compared as an ordered list, so a tool that is reordered, missing or
		// extra fails the test.
		assertEquals(Arrays.asList("ALU", "Control Unit", "Sign Extension", "Inc Register", "Register File"), names);
	}
}
