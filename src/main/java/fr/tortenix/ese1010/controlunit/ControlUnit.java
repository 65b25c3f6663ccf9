/*
 * Logisim sequencer whose outputs come from a user-supplied equation set, driven by a clock and an
 * internal tick counter. The counter runs from 1 to three times the cycle length; each slot Tn
 * spans three ticks, the middle one also asserting Pn, and every clock change advances one tick
 * unless the stop condition holds it. The equations fix how many input and output ports exist, so
 * configureComponent rebuilds ports when they change, in the order inputs, outputs, clock.
 * Per-circuit-state data keeps the counter, the last clock value and the stop condition.
 */
package fr.tortenix.ese1010.controlunit;

import com.cburch.logisim.circuit.CircuitState;
import com.cburch.logisim.data.Attribute;
import com.cburch.logisim.data.AttributeSet;
import com.cburch.logisim.data.Attributes;
import com.cburch.logisim.data.Bounds;
import com.cburch.logisim.data.Direction;
import com.cburch.logisim.data.Value;
import com.cburch.logisim.instance.Instance;
import com.cburch.logisim.instance.InstanceFactory;
import com.cburch.logisim.instance.InstancePainter;
import com.cburch.logisim.instance.InstanceState;
import com.cburch.logisim.instance.Port;
import com.cburch.logisim.tools.MenuExtender;
import com.cburch.logisim.tools.ToolTipMaker;
import com.cburch.logisim.util.GraphicsUtil;

import fr.tortenix.ese1010.Strings;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.util.HashMap;
import java.util.Map;

public class ControlUnit extends InstanceFactory {
    /**
     * A stop policy sets where a reset lands and where CYCLE and TIME stepping halt, as a slot
     * number and a tick within that slot (0, 1 or 2).
     */
    private enum StopPolicy {
        STOP_BEFORE {

            @Override
            public void setStopTimes(Instance instance, ControlUnitData stopCond) {
                // Beginning: slot 1, first tick.
                stopCond.stopTimeInCycle = 1;
                stopCond.stopStepInTime = 0;
            }

            @Override
            public String toString() {
                return "Beginning of time/cycle";
            }

        },
        STOP_AFTER {

            @Override
            public void setStopTimes(Instance instance, ControlUnitData stopCond) {
                // End: last slot of the cycle, last tick; e.g. cycle length 5 gives slot 5, tick
                // 2.
                stopCond.stopTimeInCycle = instance.getAttributeValue(cycle_length_attr);
                stopCond.stopStepInTime = 2;
            }

            @Override
            public String toString() {
                return "End of time/cycle";
            }

        };
        public abstract void setStopTimes(Instance instance, ControlUnitData stopCond);
    }

    /**
     * Cycle length is the number of slots T1..Tn, limited to 1..20.
     */
    public static final Attribute<Integer> cycle_length_attr =
            Attributes.forIntegerRange("cycle_length", Strings.getter("Cycle Length"), 1, 20);
    public static final Attribute<Equations> equations_attr =
            new EquationsAttribute("equation_file", Strings.getter("Equations"));
    private static final Attribute<StopPolicy> stop_policy_attr = Attributes.forOption("stop_policy", Strings.getter("Stop Policy"), new StopPolicy[] {StopPolicy.STOP_BEFORE, StopPolicy.STOP_AFTER});
    static final Attribute<?>[] ATTRIBUTES = { cycle_length_attr, equations_attr, stop_policy_attr };
    /**
     * Defaults: 5 slots, the default equation set, and stopping at the end of a time or cycle.
     */
    static final Object[] VALUES = {5, Equations.DEFAULT_VALUE, StopPolicy.STOP_AFTER};

    public ControlUnit() {
        super("Control Unit");
        setAttributes(ATTRIBUTES, VALUES);
        setInstancePoker(ControlUnitPoker.class);
    }

    @Override
    protected void configureNewInstance(Instance instance) {
        configureComponent(instance);
        // The attribute listener makes instanceAttributeChanged fire, which rebuilds the ports
        // when the equations change.
        instance.addAttributeListener();
    }

    // Get data, refreshing stop times from the stop policy
    private ControlUnitData getData(InstanceState containerState) {
        // Stop times are recomputed from the current policy and cycle length on every call, so
        // changing either attribute takes effect at the next propagate or repaint without
        // resetting the counter.
        ControlUnitData cudata = (ControlUnitData)containerState.getData();
        if (cudata == null) {
            cudata = new ControlUnitData();
            containerState.setData(cudata);
        }
        StopPolicy policy = containerState.getAttributeValue(stop_policy_attr);
        policy.setStopTimes(containerState.getInstance(), cudata);
        return cudata;
    }

    /**
     * Same as the method above, for callers that hold an Instance and a CircuitState instead of an
     * InstanceState.
     */
    protected ControlUnitData getData(Instance instance, CircuitState containerState) {
        ControlUnitData cudata = (ControlUnitData)instance.getData(containerState);
        if (cudata == null) {
            cudata = new ControlUnitData();
            instance.setData(containerState, cudata);
        }
        StopPolicy policy = instance.getAttributeValue(stop_policy_attr);
        policy.setStopTimes(instance, cudata);
        return cudata;
    }

    @Override
    protected void instanceAttributeChanged(Instance instance, Attribute<?> attr) {
        if(attr == equations_attr) {
            configureComponent(instance);
        }
    }

    /**
     * Synchronized on this factory object, so rebuilding ports cannot interleave with propagate;
     * with unparsable equations only the clock port remains.
     */
    private synchronized void configureComponent(Instance instance) {
        // Rebuild port sub-components
        Equations equations = instance.getAttributeValue(equations_attr);
        int nbInputs = 0, nbOutputs = 0;
        if (equations.parseOK()) {
            nbInputs = equations.getInputCount();
            nbOutputs = equations.getOutputCount();
        }
        // Inputs sit on the left edge and outputs on the right, 10 apart starting at y=60, and the
        // clock is on the top edge; propagate and paintInstance rely on this index order.
        Port[] ports = new Port[nbInputs + nbOutputs + 1];  // +1 for Clock
        for(int i = 0; i < nbInputs; i++) {
            ports[i] = new Port(0, 60+10*i, Port.INPUT, 1);
        }
        for(int i = 0; i < nbOutputs; i++) {
            ports[nbInputs + i] = new Port(80, 60+10*i, Port.OUTPUT, 1);
        }
        ports[nbInputs + nbOutputs] = new Port(40, 0, Port.INPUT, 1);
        instance.setPorts(ports);
    }

    public synchronized void forceTStart(ControlUnitData cudata) {
        // Only flags the reset; the counter moves at the next propagate, which then falls back to
        // STOP.
        cudata.stopCond = ControlUnitData.StopCond.RESET;
    }

    @Override
    protected Object getInstanceFeature(Instance instance, Object key) {
        // Supplies the right-click menu and the tooltip for each instance.
        if (key == MenuExtender.class) {
            return new ControlUnitMenu(this, instance);
        } else if (key == ToolTipMaker.class) {
            return new ControlUnitToolTip(instance);
        } else {
            return super.getInstanceFeature(instance, key);
        }
    }

    @Override
    public void paintInstance(InstancePainter painter) {
        ControlUnitData cudata = getData(painter);
        Equations equations = painter.getInstance().getAttributeValue(equations_attr);
        String error = equations.getShortError();
        Bounds bds = getOffsetBounds(null);
        Graphics2D g = (Graphics2D) painter.getGraphics();
        // Drawing uses offset bounds starting at (0,0), so the graphics are shifted to the
        // instance position and restored before the port labels, which drawPort places itself.
        AffineTransform oldTransform = g.getTransform();
        Bounds bounds = painter.getBounds();
        g.translate(bounds.getX(), bounds.getY());
        // A parse problem turns the body red and shows the short error text instead of the title.
        if (error == null) {
            painter.drawRectangle(bds, "Control Unit");
        } else {
            Color oldColor = g.getColor();
            g.setColor(Color.RED);
            painter.drawRectangle(bds, "Ctl #" + error);
            g.setColor(oldColor);
        }
        if (painter.getShowState()) {
            // Slot number (t+2)/3 and the P marker on the middle tick match the T and P signals
            // propagate hands to the equations; e.g. t=5 shows T2 and P2.
            GraphicsUtil.drawCenteredText(g, "T" + ((cudata.currentTime+2)/3),
                    bds.getX() + bds.getWidth() / 2, bds.getY() + 20);
            if (cudata.currentTime % 3 == 2) {
                GraphicsUtil.drawCenteredText(g, "P" + ((cudata.currentTime+2)/3),
                        bds.getX() + bds.getWidth() / 2, bds.getY() + 35);
            }
            int baseX = bds.getX();
            int baseY = bds.getY() + bds.getHeight() - 14;
            // The stop-condition buttons share the bottom 14-pixel strip equally; the active one
            // is redrawn in red when its index is not negative.
            int buttonWidth = bds.getWidth() / ControlUnitData.StopCond.buttons.length;
            for (ControlUnitData.StopCond button: ControlUnitData.StopCond.buttons) {
                painter.drawRectangle(baseX + buttonWidth * button.index, baseY,
                        buttonWidth, 14, button.buttonLetter);
            }
            if (cudata.stopCond.index >= 0) {
                Color oldColor = g.getColor();
                g.setColor(Color.RED);
                painter.drawRectangle(baseX + buttonWidth * cudata.stopCond.index,
                        baseY, buttonWidth, 14, cudata.stopCond.buttonLetter);
                g.setColor(oldColor);
            }
        }
        g.setTransform(oldTransform);
        int nbInputs = 0, nbOutputs = 0;
        if (equations.parseOK()) {
            nbInputs = equations.getInputCount();
            nbOutputs = equations.getOutputCount();
            for(int i = 0; i < nbInputs; i++) {
                painter.drawPort(i, equations.getInputName(i), Direction.EAST);
            }
            for(int i = 0; i < nbOutputs; i++) {
                painter.drawPort(nbInputs + i, equations.getOutputName(i), Direction.WEST);
            }
        }
        // With no parsed equations the clock keeps index 0, matching configureComponent.
        painter.drawClock(nbInputs + nbOutputs, Direction.SOUTH);
    }

    @Override
    public synchronized void propagate(InstanceState state){
        Equations equations = state.getAttributeValue(equations_attr);
        // While the equations fail to parse, nothing is driven and lastClock is not updated.
        if (!equations.parseOK()) return;
        int nbInputs = equations.getInputCount();
        int nbOutputs = equations.getOutputCount();
        Value[] inputValues = new Value[nbInputs];
        for(int i = 0; i < nbInputs; i++) {
            inputValues[i] = state.getPort(i);
        }
        Value clockState = state.getPort(nbInputs+nbOutputs);
        Value[] outputValues = new Value[nbOutputs];
        boolean changed = false;

        int cycleLength = state.getAttributeValue(cycle_length_attr);

        ControlUnitData cudata = getData(state);

        // Reset management
        if (cudata.stopCond == ControlUnitData.StopCond.RESET) {
            // Reset puts the counter at the policy's stop point, (slot-1)*3+1+tick: STOP_AFTER
            // with 5 slots gives 15, the last tick, and STOP_BEFORE gives 1.
            cudata.currentTime = (cudata.stopTimeInCycle-1) * 3 + 1 + cudata.stopStepInTime;
        }

        // An erroneous clock drives every output to ERROR without touching the counter.
        if (clockState.isErrorValue()) {
            for(int i = 0; i < equations.getOutputCount(); i++) {
                outputValues[i] = Value.ERROR;
            }
            changed = true;
        } else {
            int t = cudata.currentTime;
            // Any change of a defined clock value counts, so both edges advance the counter and
            // one slot takes three transitions; FORCE and RESET re-evaluate without a clock
            // change, and STOP ignores the clock.
            if ( (clockState.isFullyDefined() && !clockState.equals(cudata.lastClock) &&
                    cudata.stopCond != ControlUnitData.StopCond.STOP)
                 || cudata.stopCond == ControlUnitData.StopCond.FORCE
                 || cudata.stopCond == ControlUnitData.StopCond.RESET ) {
                if (cudata.stopCond != ControlUnitData.StopCond.FORCE
                    && cudata.stopCond != ControlUnitData.StopCond.RESET) {
                    // STEP allows exactly one tick, then halts.
                    if (cudata.stopCond == ControlUnitData.StopCond.STEP) {
                        cudata.stopCond = ControlUnitData.StopCond.STOP;
                    }
                    t++;
                    // After the last tick of the last slot the counter wraps to 1; e.g. cycle
                    // length 5 goes from 15 to 1.
                    if (t > cycleLength*3) t = 1;
                    // Cycle stopping logic
                    if (cudata.stopCond == ControlUnitData.StopCond.CYCLE &&
                         (t+2)/3 == cudata.stopTimeInCycle &&
                         (t-1)%3 == cudata.stopStepInTime) {
                        // Reached only when the tick matches both the stop slot and the stop tick,
                        // so CYCLE halts once per cycle.
                        cudata.stopCond = ControlUnitData.StopCond.STOP;
                    }
                    // Time stopping logic
                    if(cudata.stopCond == ControlUnitData.StopCond.TIME
                       && (t-1)%3 == cudata.stopStepInTime) {
                        // TIME compares the tick alone, so it halts once in every slot, at the
                        // tick the policy chose.
                        cudata.stopCond = ControlUnitData.StopCond.STOP;
                    }
                    // The new tick is stored even when the condition has just switched to STOP, so
                    // the halt falls on the stop point itself.
                    cudata.currentTime = t;
                } else {
                    // FORCE and RESET re-evaluate at the current tick without advancing, then hold
                    // at STOP.
                    cudata.stopCond = ControlUnitData.StopCond.STOP;  // Force and reset are only one-shot
                }
            }
            Value[] tVector = new Value[cycleLength];
            Value[] pVector = new Value[cycleLength];
            for (int i = 0; i < cycleLength; i++) {
                tVector[i] = Value.FALSE;
                pVector[i] = Value.FALSE;
            }
            // Slot index is (t-1)/3 and tick is (t-1)%3; if the cycle length was shortened below
            // the current slot, no T or P signal is asserted until the next tick wraps the
            // counter.
            int currentTindex = (t-1)/3;
            if (currentTindex < cycleLength) {
                tVector[currentTindex] = Value.TRUE;
                if ((t-1)%3 == 1) {
                    pVector[currentTindex] = Value.TRUE;
                }
            }
            // The equations read T1..Tn and P1..Pn by name, n being the cycle length.
            Map<String, Value> internalSignalValues = new HashMap<>();
            for (int i = 0; i < cycleLength; i++) {
                internalSignalValues.put("T" + (i+1), tVector[i]);
                internalSignalValues.put("P" + (i+1), pVector[i]);
            }
            // Evaluation of the output signals
            Value[] outputs = equations.eval(inputValues, internalSignalValues);
            if (outputs != null) outputValues = outputs;
            // Any STOP value other than FALSE (TRUE is passed as the default) keeps AUTO running.
            if (cudata.stopCond == ControlUnitData.StopCond.AUTO) {
                // In AUTO mode, a deasserted "STOP" signal switches to TIME stop mode
                Value stopFlag = equations.getInternalSignalValue("STOP", Value.TRUE);
                if (stopFlag == Value.FALSE) {
                    cudata.stopCond = ControlUnitData.StopCond.TIME;
                }
            }
            changed = true;
        }
        if (equations != null && changed) {
            for (int i = 0; i < outputValues.length; i++) {
                // Outputs follow the input ports and are driven with zero delay.
                state.setPort(nbInputs + i, outputValues[i], 0);
            }
        }
        // lastClock is saved on every evaluation, so a later call with the same clock value does
        // not advance again.
        cudata.lastClock = clockState;
    }

    @Override
    public Bounds getOffsetBounds(AttributeSet attrs) {
        // The height is fixed whatever the number of equations: 80+10*19+20 = 290.
        return Bounds.create(0, 0, 80, 80+10*(20-1)+20);
    }
}
