/*
 * Lets the user type hex digits into a register's value. init snapshots the current value,
 * keyTyped shifts each digit in and writes it to register 0, and paint outlines the edit area.
 */
package fr.tortenix.ese1010.registers;

import com.cburch.logisim.data.BitWidth;
import com.cburch.logisim.data.Bounds;
import com.cburch.logisim.instance.InstancePainter;
import com.cburch.logisim.instance.InstancePoker;
import com.cburch.logisim.instance.InstanceState;
import com.cburch.logisim.instance.StdAttr;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

public class RegisterPoker extends InstancePoker {
	private int initValue;
	private int curValue;

	@Override
	public boolean init(InstanceState state, MouseEvent e) {
		// The state is created if absent so that keyTyped can write to it.
		RegisterData data = (RegisterData) state.getData();
		if (data == null) {
			data = new RegisterData();
			state.setData(data);
		}
		this.initValue = data.getValue();
		this.curValue = this.initValue;
		return true;
	}

	@Override
	public void paint(InstancePainter painter) {
		Bounds bds = painter.getBounds();
		BitWidth dataWidth = painter.getAttributeValue(StdAttr.WIDTH);
		int bits = dataWidth == null ? 8 : dataWidth.getWidth();
		int digits = (bits + 3) / 4;
		Graphics g = painter.getGraphics();
		g.setColor(Color.RED);
		// More than four hex digits means two text lines, so the whole width is outlined;
		// otherwise a box 7 pixels per digit plus 2 is centered, 16 wide for 8 bits.
		if(digits > 4) {
			g.drawRect(bds.getX(), bds.getY() + 3, bds.getWidth(), 25);
		} else {
			int wid = 7 * digits + 2;
			g.drawRect(bds.getX() + (bds.getWidth() - wid) / 2,
					bds.getY() + 4, wid, 15);
		}
		g.setColor(Color.BLACK);
	}

	@Override
	public void keyTyped(InstanceState state, KeyEvent e) {
		int digit = Character.digit(e.getKeyChar(), 16);
		if (digit < 0) return;
		BitWidth dataWidth = state.getAttributeValue(StdAttr.WIDTH);
		if (dataWidth == null) {
			dataWidth = BitWidth.create(8);
		}
		
		// Width 8, current 0x3A and key F give (0x3A * 16 + 15) & 0xFF = 0xAF, so older digits
		// fall off the left.
		curValue = (curValue * 16 + digit) & dataWidth.getMask();
		
		RegisterData data = (RegisterData)state.getData();
		data.setValue(curValue);
		state.fireInvalidated();
	}
}
