/*
 * Holds the simulation state kept for each control unit instance: the last clock level seen, a
 * current-time counter starting at 1, the stop condition that ends Tstart, and two step bounds.
 * Other classes mutate these public fields directly; for example, the poker stores the stop
 * condition chosen by a button click. clone builds a fresh object and copies every field, sharing
 * the lastClock reference.
 */
package fr.tortenix.ese1010.controlunit;

import com.cburch.logisim.data.Value;
import com.cburch.logisim.instance.InstanceData;

/**
 * Used to store control unit instance data
 *
 */
public class ControlUnitData implements InstanceData {

	/**
	 * Used to identify last value of the clock
	 */
	public Value lastClock;

	/**
	 * Number of cycles at current time.
	 */
	public int currentTime = 1;

	/**
	 * What should stop Tstart. Defined by enum StopCond
	 */
	public StopCond stopCond = StopCond.RESET;

	/**
	 * The number of cycle within time when current time should be stopped
	 */
	public int stopTimeInCycle = 1;

	/**
	 * The number of times/cycle that should be executed
	 */
	public int stopStepInTime = 0;

	/**
	 * creates a copy of this instance data.
	 * @see java.lang.Object#clone()
	 */
	public Object clone() {
		// Fields are copied one by one, so any field added later must also be copied here or
		// clones will fall back to its default.
		ControlUnitData ret = new ControlUnitData();
		ret.lastClock = lastClock;
		ret.stopCond = stopCond;
		ret.currentTime = currentTime;
		ret.stopTimeInCycle = stopTimeInCycle;
		ret.stopStepInTime = stopStepInTime;
		return ret;
	}

	/**
	 * returns a string representation of this instance data
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		return "ControlUnitData[lastClock=" + lastClock + ", currentTime=" + currentTime + ", stopCond="
				+ stopCond + ", stopTimeInCycle=" + stopTimeInCycle + ", stopStepinTime=" + stopStepInTime + "]";
	}

	/**
	 * Used to be able to stop Tstart.
	 * Each button has a letter and an index.
	 * Conditions that are not buttons have index -1
	 *
	 */
	public static enum StopCond {
		/**
		 * Entries with index -1 have no button. STEP through AUTO carry indices 0 to 3, which
		 * match their positions in the buttons array.
		 */
		STOP("", -1),
		STEP("S", 0),
		TIME("T", 1),
		CYCLE("C", 2),
		AUTO("A", 3),
		RESET("", -1),
		FORCE("", -1);

		/**
		 * Letter displayed on screen
		 */
		public final String buttonLetter;
		/**
		 * index of the button
		 */
		public final int index;

		/** Contains the enum values that are shown as buttons */
		public final static StopCond buttons[] = {STEP,TIME,CYCLE,AUTO};

		/**
		 * Instantiates a button
		 * @param bl : used as buttonLetter
		 * @param index : index of the button
		 */
		private StopCond(final String bl, final int index) {
			this.buttonLetter = bl;
			this.index = index;
		}
	}

}
