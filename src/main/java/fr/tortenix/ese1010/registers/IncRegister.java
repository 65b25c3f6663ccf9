/*
 * Defines a single-register component that, on a clock trigger, either increments its stored value
 * or loads its data input, with a clear input that overrides both. propagate keeps the value in a
 * RegisterData attached to the instance state, creating it on the first call, and drives the
 * output after a fixed delay. paintInstance reads the same data to show the value in hex, and
 * RegisterPoker edits it from the keyboard.
 */
package fr.tortenix.ese1010.registers;

import com.cburch.logisim.data.Attribute;
import com.cburch.logisim.data.BitWidth;
import com.cburch.logisim.data.Bounds;
import com.cburch.logisim.data.Direction;
import com.cburch.logisim.data.Value;
import com.cburch.logisim.instance.InstanceFactory;
import com.cburch.logisim.instance.InstancePainter;
import com.cburch.logisim.instance.InstanceState;
import com.cburch.logisim.instance.Port;
import com.cburch.logisim.instance.StdAttr;
import com.cburch.logisim.util.GraphicsUtil;
import com.cburch.logisim.util.StringUtil;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;

public class IncRegister extends InstanceFactory {
	private static final Bounds OFFSET_BOUNDS = Bounds.create(-30, -20, 60, 40);

	private static final int DELAY = 8;

	/**
	 * These indices follow the order of the array passed to setPorts in the constructor, so
	 * changing one means changing the other.
	 */
	private static final int OUT = 0;
	private static final int IN = 1;
	private static final int CK = 2;
	private static final int CLR = 3;
	private static final int COMMAND = 4;

	public IncRegister() {
		super("Inc Register");
		setAttributes(
			new Attribute[] { StdAttr.WIDTH },
			new Object[] { BitWidth.create(8) });
		setOffsetBounds(OFFSET_BOUNDS);
		setPorts(new Port[] {
			new Port(+30, 0, Port.OUTPUT, StdAttr.WIDTH),
			new Port(-30, 0, Port.INPUT, StdAttr.WIDTH),
			new Port(-20, 20, Port.INPUT, 1),
			new Port(0, 20, Port.INPUT, 1),
			new Port(20, 20, Port.INPUT, 1) });
		setInstancePoker(RegisterPoker.class);
		setInstanceLogger(RegisterLogger.class);
	}

	@Override
	public void paintIcon(InstancePainter painter) {
		Graphics g = painter.getGraphics();
		Font font = g.getFont();
		g.setFont(font.deriveFont(9.0f));
		// The label uses a 9-point font, and the original font is restored before the box and its
		// four pin stubs, above and below at x = 2, 7, 12 and 17, are drawn.
		GraphicsUtil.drawCenteredText(g, "R++", 10, 9);
		g.setFont(font);
		g.drawRect(0, 4, 19, 12);
		for (int x = 2; x < 20; x += 5) {
			g.drawLine(x, 2, x, 4);
			g.drawLine(x, 16, x, 18);
		}
	}

	@Override
	public void propagate(InstanceState state) {
		RegisterData data = (RegisterData)state.getData();
		if (data == null) {
			data = new RegisterData();
			state.setData(data);
		}

		BitWidth dataWidth = state.getAttributeValue(StdAttr.WIDTH);

		Object triggerType = state.getAttributeValue(StdAttr.TRIGGER);
		// The clock is sampled before the clear check so the edge history stays current while
		// clear is held. No trigger attribute is declared here; updateClock treats a null trigger
		// as a rising edge.
		boolean triggered = data.updateClock(state.getPort(CK),
				triggerType);
		if (state.getPort(CLR) == Value.TRUE) {
			data.setValue(0);
		} else if (triggered) {
			Value command = state.getPort(COMMAND);
			// Only a command of exactly FALSE increments; TRUE, an unknown or an error level on
			// the command pin loads the data input instead.
			if(command == Value.FALSE) {
				data.setValue(data.getValue() + 1);
			} else {
				Value newValue = state.getPort(IN);
				if (newValue.isFullyDefined())
					data.setValue(newValue.toIntValue());
				else
					data.setValue(RegisterData.ERROR_VALUE);
			}
		}

		int value = data.getValue();
		if (value != RegisterData.ERROR_VALUE)
			state.setPort(OUT, Value.createKnown(dataWidth, value), DELAY);
		else
			state.setPort(OUT, Value.createUnknown(dataWidth), DELAY);
	}

	@Override
	public void paintInstance(InstancePainter painter) {
		Graphics g = painter.getGraphics();
		Bounds bds = painter.getBounds();
		RegisterData state = (RegisterData)painter.getData();
		int width = painter.getAttributeValue(StdAttr.WIDTH).getWidth();

		// draw boundary
		painter.drawBounds();

		// Above 16 bits the value text takes two lines, so the D and Q labels are left off while
		// state is shown.
		if(width > 16 && painter.getShowState()) {
			painter.drawPort(IN);
			painter.drawPort(OUT);
		} else {
			painter.drawPort(IN, "D", Direction.EAST);
			painter.drawPort(OUT, "Q", Direction.WEST);
		}

		g.setColor(Color.GRAY);
		painter.drawPort(CLR, "clr", Direction.SOUTH);
		g.setColor(Color.BLACK);
		painter.drawClock(CK, Direction.NORTH);
		painter.drawPort(COMMAND, "c", Direction.SOUTH);

		// draw input and output values if appropriate
		if (painter.getShowState()) {
			int val = state == null ? 0 : state.getValue();
			String str;
			if (val != RegisterData.ERROR_VALUE)
				str = StringUtil.toHexString(width, val);
			else
				str = "ERR";
			// Text of four characters or fewer fits on one line; longer text keeps its last four
			// characters on the second line, so eight characters split at index 4.
			if (str.length() <= 4) {
				// just one line
				GraphicsUtil.drawText(g, str,
						bds.getX() + 30, bds.getY() + 4,
						GraphicsUtil.H_CENTER, GraphicsUtil.V_TOP);
			} else {
				// write it on two lines
				int split = str.length() - 4;
				GraphicsUtil.drawText(g, str.substring(0, split),
						bds.getX() + 30, bds.getY() + 3,
						GraphicsUtil.H_CENTER, GraphicsUtil.V_TOP);
				GraphicsUtil.drawText(g, str.substring(split),
						bds.getX() + 30, bds.getY() + 15,
						GraphicsUtil.H_CENTER, GraphicsUtil.V_TOP);
			}
		}
	}
}
