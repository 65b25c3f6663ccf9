/*
 * Defines a register file with one write port and two read ports, holding two to the power of the
 * selector-bits attribute registers. propagate keeps the contents in a RegisterData, resizing it
 * when that attribute changes. It writes on a clock trigger and drives each read port's value with
 * negative and zero flags. The height depends on the register count, so getOffsetBounds,
 * computePorts and instanceAttributeChanged must agree, with bounds recomputed before ports are
 * placed from them.
 */
package fr.tortenix.ese1010.registers;

import com.cburch.logisim.data.Attribute;
import com.cburch.logisim.data.AttributeSet;
import com.cburch.logisim.data.Attributes;
import com.cburch.logisim.data.BitWidth;
import com.cburch.logisim.data.Bounds;
import com.cburch.logisim.data.Direction;
import com.cburch.logisim.data.Value;
import com.cburch.logisim.instance.Instance;
import com.cburch.logisim.instance.InstanceFactory;
import com.cburch.logisim.instance.InstancePainter;
import com.cburch.logisim.instance.InstanceState;
import com.cburch.logisim.instance.Port;
import com.cburch.logisim.instance.StdAttr;
import com.cburch.logisim.util.GraphicsUtil;
import com.cburch.logisim.util.StringUtil;

import java.awt.Color;
import java.awt.Graphics;

public class RegisterFile extends InstanceFactory {
	/**
	 * These indices must match the positions in the array built by computePorts.
	 */
	private static final int PORT_IN = 0; // data
	private static final int[] PORT_OUT = { 1, 2 }; // output data 1,2 (after delay)
	private static final int PORT_CLOCK = 3; // clock pin
	private static final int PORT_IS = 4; // input register selection pin
	private static final int[] PORT_OS = { 5, 6 }; //output register selection pins 1,2
	private static final int[] PORT_ON = { 7, 8 }; //output is negative 1,2
	private static final int[] PORT_OZ = { 9, 10 }; //output is zero 1,2
	private static final int PORT_RST = 11; // reset pin

	private static final int DELAY = 8;
	private static final int LINE_HEIGHT = 11; // height of one register row

	private static final Color COLOR_IN = Color.RED; // input color
	private static final Color[] COLOR_OUT = { Color.CYAN.darker(),
			Color.MAGENTA }; // output1,2 color

	// selector bits, default is 3 (8 registers)
	private static final Attribute<Integer> SELECTOR_BITS_ATTR = Attributes
			.forIntegerRange("Selector bits", 1, 6);

	/**
	 * Height grows with the register list, rounded up to a multiple of 10: 3 selector bits give 8
	 * rows of 11 = 88, and (88 + 9) / 10 * 10 = 90, for a height of 180.
	 */
	@Override
	public Bounds getOffsetBounds(AttributeSet attrs) {
		int nbits = attrs.getValue(SELECTOR_BITS_ATTR);
		int len = (1 << nbits) * LINE_HEIGHT;
		return Bounds.create(-80, -50, 80, 90 + (len + 9) / 10 * 10);
	}

	@Override
	public void paintInstance(InstancePainter painter) {
		Graphics g = painter.getGraphics();
		Bounds bds = painter.getBounds();
		RegisterData state = (RegisterData) painter.getData();
		int dataWidth = painter.getAttributeValue(StdAttr.WIDTH).getWidth();
		int selectBits = painter.getAttributeValue(SELECTOR_BITS_ATTR);
		int regCount = 1 << selectBits;

		// draw boundary and input
		painter.drawBounds();
		g.setColor(COLOR_IN);
		painter.drawPort(PORT_IN, "in", Direction.SOUTH);
		painter.drawPort(PORT_RST, "rst", Direction.WEST);

		// write outputs
		g.setColor(COLOR_OUT[0]);
		painter.drawPort(PORT_OUT[0], "out1", Direction.NORTH);
		g.setColor(COLOR_OUT[1]);
		painter.drawPort(PORT_OUT[1], "out2", Direction.NORTH);

		// draw select and clock inputs and outputs
		g.setColor(Color.BLACK);
		painter.drawClock(PORT_CLOCK, Direction.EAST);
		painter.drawPort(PORT_IS, "is", Direction.EAST);
		painter.drawPort(PORT_OS[0], "os1", Direction.EAST);
		painter.drawPort(PORT_OS[1], "os2", Direction.EAST);
		painter.drawPort(PORT_ON[0], "on1", Direction.WEST);
		painter.drawPort(PORT_ON[1], "on2", Direction.WEST);
		painter.drawPort(PORT_OZ[0], "oz1", Direction.WEST);
		painter.drawPort(PORT_OZ[1], "oz2", Direction.WEST);

		// draw contents
		if (painter.getShowState()) {
			// The register list sits 63 below the top, centered 40 in from the left edge, inside a
			// gray frame one row tall per register.
			int left = bds.getX() + 40;
			int top = bds.getY() + 63;
			g.setColor(Color.GRAY);
			g.drawRect(left - 30, top + 1, 60, LINE_HEIGHT * regCount + 2);
			g.setColor(Color.BLACK);
			for (int i = 0, dy = 0; i < regCount; i++, dy += LINE_HEIGHT) {
				int val = state == null ? 0 : state.getValue(i);
				String str;
				// Any negative stored value is shown as ERR; each row is labelled with its index
				// in hex.
				if (val >= 0) {
					str = StringUtil.toHexString(dataWidth, val);
				} else {
					str = "ERR";
				}
				String label = StringUtil.toHexString(selectBits, i) + ": "
						+ str;
				GraphicsUtil.drawText(g, label, left, top + dy,
						GraphicsUtil.H_CENTER, GraphicsUtil.V_TOP);
			}
			// A red bar left of the list marks the row selected for writing. Read selections get
			// bars on the right, with out2's shifted 3 pixels further out so both show when they
			// pick the same row.
			Value selector = painter.getPort(PORT_IS);
			if (selector.isFullyDefined()) {
				g.setColor(COLOR_IN);
				g.fillRect(left - 33, top + 2 + LINE_HEIGHT
						* selector.toIntValue(), 2, LINE_HEIGHT);
			}
			for (int i = 0; i < 2; i++) {
				Value outselector = painter.getPort(PORT_OS[i]);
				if (outselector.isFullyDefined()) {
					g.setColor(COLOR_OUT[i]);
					int xoffset = 3 * i;
					g.fillRect(left + 32 + xoffset, top + 2 + LINE_HEIGHT
							* outselector.toIntValue(), 2, LINE_HEIGHT);
				}
			}
		}
	}

	@Override
	public void propagate(InstanceState state) {
		BitWidth width = state.getAttributeValue(StdAttr.WIDTH);
		int nbits = state.getAttributeValue(SELECTOR_BITS_ATTR);
		int len = 1 << nbits;

		// The data is created with the current register count on the first call; later size
		// changes keep existing contents through resize.
		RegisterData data = (RegisterData) state.getData();
		if (data == null) {
			data = new RegisterData(len);
			state.setData(data);
		}
		if (data.getSize() != len)
			data.resize(len);

		int address = -1;
		// Reset is active low and acts only when fully defined. The clock update sits in the else
		// branch, so it is skipped while reset is low, and the first sample after reset is
		// compared with the one taken before it.
		Value resetClear = state.getPort(PORT_RST);
		if(resetClear.isFullyDefined() && resetClear.toIntValue() == 0) {
			for(int i = 0; i < len; i++)
				data.setValue(i, 0);
		} else if (data.updateClock(state.getPort(PORT_CLOCK),
				state.getAttributeValue(StdAttr.TRIGGER))) {
			Value number = state.getPort(PORT_IS);
			Value input = state.getPort(PORT_IN);
			// An undefined write address cannot pick a register, so every register is marked as
			// error; an undefined data value spoils only the addressed register.
			if (number.isFullyDefined()) {
				address = number.toIntValue();
				if (input.isFullyDefined())
					data.setValue(address, input.toIntValue());
				else
					data.setValue(address, RegisterData.ERROR_VALUE);
			} else {
				for (int i = 0; i < len; i++)
					data.setValue(i, RegisterData.ERROR_VALUE);
			}
		}
		// Each read port is handled on its own: an undefined selector sets its value and both
		// flags to UNKNOWN.
		for(int i = 0; i < 2; i++) {
			boolean halt = false;
			int outValue;
			Value outNumber = state.getPort(PORT_OS[i]);
			if(!outNumber.isFullyDefined()) {
				halt = true;
			} else {
				outValue = data.getValue(outNumber.toIntValue());
				if (outValue == RegisterData.ERROR_VALUE) {
					halt = true; 
				} else {
					state.setPort(PORT_OUT[i], Value.createKnown(width, outValue), DELAY);
					// The negative flag is the top bit within the data width: with width 8 and
					// value 0x90, (0x90 >> 7) & 1 = 1.
					boolean negValue = ((outValue >> (width.getWidth()-1)) & 1) != 0;
					Value zeroValue = (outValue == 0) ? Value.TRUE : Value.FALSE;
					state.setPort(PORT_ON[i], negValue ? Value.TRUE : Value.FALSE, DELAY);
					state.setPort(PORT_OZ[i], zeroValue, DELAY);
				}
			}
			if(halt) {
				state.setPort(PORT_OUT[i], Value.createUnknown(width), DELAY);
				state.setPort(PORT_ON[i], Value.UNKNOWN, DELAY);
				state.setPort(PORT_OZ[i], Value.UNKNOWN, DELAY);
			}
		}
	}

	@Override
	protected void instanceAttributeChanged(Instance instance,
			Attribute<?> attr) {
		// Bounds are recomputed first because computePorts places the lower ports from the new
		// height.
		if (attr == SELECTOR_BITS_ATTR) {
			instance.recomputeBounds();
			computePorts(instance);
		}
	}

	@Override
	protected void configureNewInstance(Instance instance) {
		// This is needed so instanceAttributeChanged is called when the selector bits change.
		instance.addAttributeListener();
		computePorts(instance);
	}

	private void computePorts(Instance instance) {
		int selbits = instance.getAttributeValue(SELECTOR_BITS_ATTR);
		// Lower ports are placed relative to the bottom edge: height 180 gives bottom 130, putting
		// in at y 130, clock at 120, and is and rst at 110.
		int bottom = instance.getBounds().getHeight() - 50;
		Port[] ps = { new Port(-40, bottom, Port.INPUT, StdAttr.WIDTH), // PORT_IN
				new Port(-60, -50, Port.OUTPUT, StdAttr.WIDTH), // PORT_OUT[0]
				new Port(-20, -50, Port.OUTPUT, StdAttr.WIDTH), // PORT_OUT[1]
				new Port(-80, bottom - 10, Port.INPUT, 1), // PORT_CLOCK
				new Port(-80, bottom - 20, Port.INPUT, selbits), // PORT_IS
				new Port(-80, -30, Port.INPUT, selbits), // PORT_OS[0]
				new Port(-80, -20, Port.INPUT, selbits), // PORT_OS[1]
				new Port(0, -30, Port.OUTPUT, 1), // PORT_ON[0]
				new Port(0, -20, Port.OUTPUT, 1), // PORT_ON[1]
				new Port(0, -10, Port.OUTPUT, 1), // PORT_OZ[0]
				new Port(0, 0, Port.OUTPUT, 1), // PORT_OZ[1]
				new Port(0, bottom - 20, Port.INPUT, 1) }; // PORT_RST
		instance.setPorts(ps);
	}

	public RegisterFile() {
		super("Register File");
		// The defaults are a rising trigger, 8-bit data and 3 selector bits, that is 8 registers.
		setAttributes(new Attribute[] { StdAttr.TRIGGER, StdAttr.WIDTH,
				SELECTOR_BITS_ATTR }, new Object[] { StdAttr.TRIG_RISING,
				BitWidth.create(8), 3 });
	}

}
