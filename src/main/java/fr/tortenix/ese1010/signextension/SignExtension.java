/*
 * A Logisim component that widens an input bus to a configured output width. When a one-bit
 * control input is true, the new high bits copy the input's top bit; otherwise they are zeros.
 * Attribute changes call updatePorts to rebuild the three ports, and a facing change also
 * recomputes the bounds. Painting goes through drawShape, which translates and rotates the shared
 * Graphics and returns the previous transform so callers can restore it. propagate and
 * paintInstance both rely on port 0 being the output, port 1 the data input and port 2 the control
 * input.
 */
package fr.tortenix.ese1010.signextension;

import com.cburch.logisim.data.Attribute;
import com.cburch.logisim.data.AttributeSet;
import com.cburch.logisim.data.Attributes;
import com.cburch.logisim.data.BitWidth;
import com.cburch.logisim.data.Bounds;
import com.cburch.logisim.data.Direction;
import com.cburch.logisim.data.Location;
import com.cburch.logisim.data.Value;
import com.cburch.logisim.instance.Instance;
import com.cburch.logisim.instance.InstanceFactory;
import com.cburch.logisim.instance.InstancePainter;
import com.cburch.logisim.instance.InstanceState;
import com.cburch.logisim.instance.Port;
import com.cburch.logisim.instance.StdAttr;
import com.cburch.logisim.util.GraphicsUtil;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;

public class SignExtension extends InstanceFactory {
    private static final Attribute<BitWidth> width_in_attr = Attributes.forBitWidth("Bit Width In");
    private static final Attribute<BitWidth> width_out_attr = Attributes.forBitWidth("Bit Width Out");
    private static final Attribute<?>[] ATTRIBUTES = {
        StdAttr.FACING,
        width_in_attr,
        width_out_attr,
    };
    private static final Object[] DEFAULTS = {
        Direction.EAST,
        BitWidth.ONE,
        BitWidth.ONE,
    };
    private static final String LABEL = "(-)";
    /**
     * Outline points are centred on the body's middle and point toward +x, the east-facing shape;
     * drawShape rotates them for other facings.
     */
    private static final int[] shapeX = new int[] {14, 7, -14, -14, 7, 14};
    private static final int[] shapeY = new int[] {0, -7, -7, 7, 7, 0};
    private static final int[] iconX = new int[] {2, 14, 18, 14, 2, 2};
    private static final int[] iconY = new int[] {3,  3,  9, 15,15, 3};
    
    public SignExtension() {
        super("Sign Extension");
        setAttributes(ATTRIBUTES, DEFAULTS);
        setFacingAttribute(StdAttr.FACING);
    }
    
    @Override
    protected void configureNewInstance(Instance instance) {
        instance.addAttributeListener();
        updatePorts(instance);
    }
    
    private void updatePorts(Instance instance) {
        Direction facing = instance.getAttributeValue(StdAttr.FACING);
        BitWidth in_width = instance.getAttributeValue(width_in_attr);
        BitWidth out_width = instance.getAttributeValue(width_out_attr);
        Location o = Location.create(0, 0);
        // The data input sits 30 units straight behind the output, on the back edge of the 30-long
        // body. The control input sits 20 behind and is shifted 10 sideways onto the body's side
        // edge.
        Location ain = o.translate(facing.reverse(), 30);
        Location asign = o.translate(facing.reverse(), 20, -10);
        instance.setPorts(new Port[] {
            new Port(o.getX(), o.getY(), Port.OUTPUT, out_width.getWidth()),
            new Port(ain.getX(), ain.getY(), Port.INPUT, in_width.getWidth()),
            new Port(asign.getX(), asign.getY(), Port.INPUT, 1),
        });
    }
    
    @Override
    public Bounds getOffsetBounds(AttributeSet attrs) {
        // The body is 30 long along the facing axis and 20 across, with the origin (the output) on
        // the front edge; facing east this gives x from -30 to 0 and y from -10 to 10.
        int h = 30;
        Direction dir = attrs.getValue(StdAttr.FACING);
        if (dir == Direction.SOUTH) {
            return Bounds.create(-10, -h, 20, h);
        } else if (dir == Direction.WEST) {
            return Bounds.create(0, -10, h, 20);
        } else if (dir == Direction.NORTH) {
            return Bounds.create(-10, 0, 20, h);
        } else {
            return Bounds.create(-h, -10, h, 20);
        }
    }
    
    @Override
    public void paintGhost(InstancePainter painter) {
        Graphics2D g = (Graphics2D) painter.getGraphics();
        // The ghost shows only the outline and label, then puts back the caller's transform.
        g.setTransform(drawShape(painter));
    }
    
    @Override
    public void paintIcon(InstancePainter painter) {
        Graphics g = painter.getGraphics();
        g.setColor(Color.black);
        g.drawPolyline(iconX, iconY, iconX.length);
        g.setColor(Value.FALSE.getColor());
        g.drawLine(8, 15, 8, 18);
        g.setFont(g.getFont().deriveFont(9.0f));
        GraphicsUtil.drawCenteredText(g, LABEL, 9, 8);
    }
    
    @Override
    public void propagate(InstanceState state) {
        // Ports are set in configureNewInstance; until then indexing them would fail, so nothing
        // is driven.
        if (state.getInstance().getPorts().size() != 3) {
            System.out.println("ports# = " + state.getInstance().getPorts().size());
            return;
        }
        Value sign = state.getPort(2);
        Value in = state.getPort(1);
        BitWidth out_width = state.getAttributeValue(width_out_attr);
        int w_out = out_width.getWidth();
        int w_in = in.getWidth();
        // An output narrower than the input cannot hold the value, so it is driven as ERROR rather
        // than truncated.
        if (in == Value.ERROR || sign == Value.ERROR || w_out < w_in) {
            state.setPort(0, Value.createError(out_width), 0);
        } else if (in == Value.UNKNOWN || sign == Value.UNKNOWN) {
            state.setPort(0, Value.createUnknown(out_width), 0);
        } else {
            // Example: input 1010 (4 bits) into 8 bits gives 11111010 when control is true (fill
            // with bit 3) and 00001010 when false.
            state.setPort(0, in.extendWidth(w_out, (sign == Value.TRUE) ? in.get(w_in-1) : Value.FALSE), 0);
        }
    }
    
    @Override
    protected void instanceAttributeChanged(Instance instance, Attribute<?> attr) {
        if (attr == StdAttr.FACING) {
            // Bounds are recomputed before rebuilding the ports so both follow the new orientation
            // together.
            instance.recomputeBounds();
            updatePorts(instance); 
        } else if (attr == width_in_attr || attr == width_out_attr) {
            updatePorts(instance);
        }
    }

    @Override
    public void paintInstance(InstancePainter painter) {
        AffineTransform o = drawShape(painter);
        Graphics2D g = (Graphics2D) painter.getGraphics();
        // Now draw the input and output ports
        if (painter.getInstance().getPorts().size() != 3) {
            g.setTransform(o);
            return;
        }
        GraphicsUtil.switchToWidth(g, 3);
        // A short thick stub near the control pin takes that input's current value colour.
        if (painter.getShowState()) {
            g.setColor(painter.getPort(2).getColor());
            g.drawLine(-5, 10, -5, 8);
        }
        // The transform is restored before drawPort so the ports are drawn in unrotated circuit
        // coordinates.
        g.setTransform(o);
        if (!painter.isPrintView()) {
            painter.drawPort(0); 
            painter.drawPort(1);
            painter.drawPort(2);
        }
    }
    
    private static AffineTransform drawShape(InstancePainter painter) {
        Direction dir = painter.getAttributeValue(StdAttr.FACING);
        Graphics2D g = (Graphics2D) painter.getGraphics();
        AffineTransform o = g.getTransform();
        Bounds bds = painter.getBounds();
        int x = bds.getX();
        int y = bds.getY();
        
        // Moves the origin to the body's centre: a 30×20 box for east or west, 20×30 for north or
        // south.
        if (dir == Direction.EAST || dir == Direction.WEST) {
            g.translate(x + 15, y + 10);
        } else {
            g.translate(x + 10, y + 15);
        }
        // East needs no rotation because the outline arrays already point east.
        if (dir != Direction.EAST) {
            g.rotate(-dir.toRadians());
        }
        GraphicsUtil.switchToWidth(g, 2);
        g.drawPolyline(shapeX, shapeY, shapeX.length);
        g.setFont(g.getFont().deriveFont(11.0f));
        GraphicsUtil.drawCenteredText(g, LABEL, -2, -2);
        
        return o;
    }
}
