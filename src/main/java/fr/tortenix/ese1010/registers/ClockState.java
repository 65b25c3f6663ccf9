/*
 * Tracks the last clock sample and decides whether a new sample fires the trigger; RegisterData
 * extends it, so each register's stored contents carry their own clock history.
 */
package fr.tortenix.ese1010.registers;

import com.cburch.logisim.data.Value;
import com.cburch.logisim.instance.StdAttr;

class ClockState implements Cloneable {
	private Value lastClock = Value.FALSE;

	public ClockState() {
	}

	@Override
	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			return null;
		}
	}

	public boolean updateClock(Value newClock, Object trigger) {
		// The new sample is stored before the test, so every call advances the history: FALSE then
		// TRUE gives true on a rising edge, but a repeated TRUE then gives false.
		Value oldClock = lastClock;
		lastClock = newClock;
		if (trigger == null || trigger == StdAttr.TRIG_RISING) {
			return oldClock == Value.FALSE && newClock == Value.TRUE;
		} else if (trigger == StdAttr.TRIG_FALLING) {
			return oldClock == Value.TRUE && newClock == Value.FALSE;
		} else if (trigger == StdAttr.TRIG_HIGH) {
			return newClock == Value.TRUE;
		} else if (trigger == StdAttr.TRIG_LOW) {
			return newClock == Value.FALSE;
		} else {
			// unknown trigger types behave like a rising edge
			return oldClock == Value.FALSE && newClock == Value.TRUE;
		}
	}

}
