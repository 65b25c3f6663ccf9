/*
 * Holds an array of integer register values together with the inherited clock history, and serves
 * as the per-instance state for both register components.
 */
package fr.tortenix.ese1010.registers;

import com.cburch.logisim.instance.InstanceData;

public class RegisterData
extends ClockState implements InstanceData {
	private int[] values;
	private int size;
	private int error_int;

	private static final int ERROR_INT31 = 0xeeeeeeee;
	public static final int ERROR_VALUE = 0x80000000;

	public RegisterData(int size) {
		resize(size);
	}

	public RegisterData() {
		this(1);
	}

	public void resize(int size) {
		int[] oldValues = values;
		values = new int[size];
		if (oldValues != null) {
			System.arraycopy(oldValues, 0, values, 0, Math.min(this.size, size));
		}
		// The error marker is built from the previous size, since this.size is updated afterwards;
		// resize keeps the first min(old, new) values and zero-fills new slots.
		error_int = ERROR_INT31 | ((1<<this.size) - 1);
		this.size = size;
	}

	public void setValue(int value) {
		setValue(0, value);
	}
	public void setValue(int i, int value) {
		values[i] = value;
	}

	public int getValue() {
		return getValue(0);
	}
	public int getValue(int i) {
		return values[i];
	}

	public int getSize() {
		return size;
	}
}
