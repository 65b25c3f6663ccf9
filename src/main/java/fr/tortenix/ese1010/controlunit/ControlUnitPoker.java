/*
 * Handles mouse releases on a control unit component. A release in the bottom 14-pixel strip
 * selects one of four stop conditions by horizontal quarter and stores it in the instance data.
 * Any other release shows a dialog with either the equations' error or their internal signal
 * values.
 */
package fr.tortenix.ese1010.controlunit;

import com.cburch.logisim.data.Bounds;
import com.cburch.logisim.instance.InstancePoker;
import com.cburch.logisim.instance.InstanceState;

import java.awt.event.MouseEvent;

import javax.swing.JOptionPane;

/**
 * Describe what is done when sb clicks on the control unit.
 * - if he clicks one of the buttons, the associated stop condition is selected.
 * - otherwise, the internal signal values (or the error) are shown
 *
 */
public class ControlUnitPoker extends InstancePoker {

	/**
	 * This methods defines what should be done when mouse is released on the Control Unit.
	 * @see com.cburch.logisim.instance.InstancePoker#mouseReleased(com.cburch.logisim.instance.InstanceState, java.awt.event.MouseEvent)
	 */
	public void mouseReleased(InstanceState state, MouseEvent e) {
		Bounds bds = state.getInstance().getBounds();
		// The button strip occupies the last 14 pixels of the component's height; a release at or
		// below button_top counts as a button press.
		int button_top = bds.getY()+bds.getHeight()-14;
		int strip_width = bds.getWidth();
		int x = e.getX(), y = e.getY();

		// get position relative to the component and its data
		int xbutton = x-bds.getX();
		ControlUnitData state_data = (ControlUnitData) state.getData();
		Equations eq = state.getAttributeValue(ControlUnit.equations_attr);

		// If button has been pressed
		if(y>=button_top){
			// Quarters of the width are tested without division. With a width of 80: xbutton 15
			// gives 60<80, so STEP; xbutton 30 fails that test but gives 60<80 on the half test,
			// so TIME; xbutton 50 gives 200<240, so CYCLE; xbutton 70 falls through to AUTO.
			if(xbutton*4<strip_width) {
				state_data.stopCond = ControlUnitData.StopCond.STEP;
			} else if(xbutton*2<strip_width) {
				state_data.stopCond = ControlUnitData.StopCond.TIME;
			} else if(xbutton*4<3*strip_width) {
				state_data.stopCond = ControlUnitData.StopCond.CYCLE;
			} else {
				state_data.stopCond = ControlUnitData.StopCond.AUTO;
			}
			// Returning here keeps a button click from also opening the internals dialog.
			return;
		}
		
		// If view internals has been pressed
		if(!eq.valid()){
			JOptionPane.showMessageDialog(null,
					eq.getLongError(),
					"Control Unit: #"+eq.getShortError(),
					JOptionPane.ERROR_MESSAGE);
		} else {
			// getInternalSignalValues returns null until eval has run once, and in that case no
			// dialog appears.
			String message = eq.getInternalSignalValues();
			if(message != null){
				JOptionPane.showMessageDialog(null, message, "Internal signals", JOptionPane.INFORMATION_MESSAGE);
			}
		}
	}
	
}
