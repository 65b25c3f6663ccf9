/*
 * Lets Simulate > Logging read a register's value: the first value of its RegisterData, at the
 * register's width, or unknown where it holds an error. The registers have no label, so they give
 * no log name.
 */
package fr.tortenix.ese1010.registers;

import com.cburch.logisim.data.BitWidth;
import com.cburch.logisim.data.Value;
import com.cburch.logisim.instance.InstanceLogger;
import com.cburch.logisim.instance.InstanceState;
import com.cburch.logisim.instance.StdAttr;

public class RegisterLogger extends InstanceLogger {
	@Override
	public String getLogName(InstanceState state, Object option) {
		return null;
	}

	@Override
	public Value getLogValue(InstanceState state, Object option) {
		BitWidth dataWidth = state.getAttributeValue(StdAttr.WIDTH);
		RegisterData data = (RegisterData) state.getData();
		int value = data == null ? 0 : data.getValue();
		if (value == RegisterData.ERROR_VALUE)
			return Value.createUnknown(dataWidth);
		return Value.createKnown(dataWidth, value);
	}
}
