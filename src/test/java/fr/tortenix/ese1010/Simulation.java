/*
 * Test helper: a circuit in Logisim's own simulator, headless, holding components of the library
 * that Logisim loads from the built jar (target/ese1010.jar) by its manifest's Library-Class.
 * Input pins sit on the ports they drive; outputs are read at their port's location.
 */
package fr.tortenix.ese1010;

import com.cburch.logisim.circuit.CircuitMutation;
import com.cburch.logisim.circuit.CircuitState;
import com.cburch.logisim.comp.Component;
import com.cburch.logisim.comp.ComponentFactory;
import com.cburch.logisim.comp.EndData;
import com.cburch.logisim.data.Attribute;
import com.cburch.logisim.data.AttributeSet;
import com.cburch.logisim.data.Location;
import com.cburch.logisim.data.Value;
import com.cburch.logisim.file.Loader;
import com.cburch.logisim.file.LogisimFile;
import com.cburch.logisim.instance.InstanceState;
import com.cburch.logisim.instance.StdAttr;
import com.cburch.logisim.proj.Project;
import com.cburch.logisim.std.wiring.Pin;
import com.cburch.logisim.tools.AddTool;
import com.cburch.logisim.tools.Library;

import java.io.File;
import java.io.IOException;
import java.util.jar.JarFile;

public class Simulation {
	public static final File JAR = new File("target/ese1010.jar");

	public final Loader loader = new Loader(null);
	public final LogisimFile file = LogisimFile.createNew(loader);
	public final Library library;
	private Project project;

	public Simulation() {
		library = loader.loadJarLibrary(JAR, libraryClass());
		file.addLibrary(library);
		file.addLibrary(loader.getBuiltin().getLibrary("Wiring"));
	}

	/** The class that Logisim's Load Library reads from the jar's manifest. */
	public static String libraryClass() {
		try (JarFile jar = new JarFile(JAR)) {
			return jar.getManifest().getMainAttributes().getValue("Library-Class");
		} catch (IOException e) {
			throw new IllegalStateException("Build the jar first: " + e);
		}
	}

	/** Places a component of the library's tool; attributes are given as name, saved text pairs. */
	public Component add(String tool, int x, int y, String... attributes) {
		return add(((AddTool) library.getTool(tool)).getFactory(), Location.create(x, y), attributes);
	}

	@SuppressWarnings("unchecked")
	private Component add(ComponentFactory factory, Location loc, String... attributes) {
		AttributeSet attrs = factory.createAttributeSet();
		for (int i = 0; i < attributes.length; i += 2) {
			Attribute<Object> attr = (Attribute<Object>) attrs.getAttribute(attributes[i]);
			attrs.setValue(attr, attr.parse(attributes[i + 1]));
		}
		Component comp = factory.createComponent(loc, attrs);
		CircuitMutation mutation = new CircuitMutation(file.getMainCircuit());
		mutation.add(comp);
		mutation.execute();
		return comp;
	}

	/** An input pin on the given port of a component, at that port's width, floating until set. */
	public Component pin(Component comp, int port) {
		EndData end = comp.getEnd(port);
		ComponentFactory pin = ((AddTool) file.getLibrary("Wiring").getTool("Pin")).getFactory();
		return add(pin, end.getLocation(), "tristate", "true", "width", "" + end.getWidth().getWidth());
	}

	public Project project() {
		if (project == null)
			project = new Project(file);
		return project;
	}

	public CircuitState state() {
		return project().getCircuitState();
	}

	public InstanceState state(Component comp) {
		return state().getInstanceState(comp);
	}

	public void propagate() {
		state().getPropagator().propagate();
	}

	/** Drives a pin and lets the circuit settle. */
	public void set(Component pin, Value value) {
		((Pin) pin.getFactory()).setValue(state(pin), value);
		state().markComponentAsDirty(pin);
		propagate();
	}

	public void set(Component pin, int value) {
		set(pin, Value.createKnown(pin.getAttributeSet().getValue(StdAttr.WIDTH), value));
	}

	/** Value at a port of a component. */
	public Value get(Component comp, int port) {
		return state().getValue(comp.getEnd(port).getLocation());
	}
}
