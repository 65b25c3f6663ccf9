/*
 * Logisim component for a W-bit arithmetic and logic unit whose four 1-bit select inputs U0..U3
 * pick one of sixteen operations on A and B. The constructor fixes the port order: A, B, U0-U3,
 * then result S and flags N, Z, C, V; propagate and the painting code rely on those indices.
 * propagate turns the select lines into a code that indexes the parallel opNames, needsA and
 * needsB tables, computes S, and routes every arithmetic operation through add_sub to get C and V.
 * paintInstance draws the outline and, when state is shown, the selected operation's name.
 */
package fr.tortenix.ese1010.alu;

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

import java.awt.Color;
import java.awt.Graphics;

public class ALU extends InstanceFactory {

    private static final BitWidth WIDTH_DEFAULT = BitWidth.create(8);
    /**
     * Labels drawn inside the symbol, indexed by the select code k; the order must match the
     * switch cases in propagate.
     */
    private static final String[] opNames={"(A)","(A|B)","!(A|B)","!(A&B)","(A&B)","(B)","(!B)","(A^B)","(A-B)","(A+B)","(A+A)","(A-1)","(A+1)","(FFFF)","(0)","(!A)"};
    /**
     * needsA and needsB tell, per select code, whether A or B is read, so an undefined operand
     * that the operation ignores does not spoil the outputs; e.g. code 5 (B) does not need A.
     */
    private static final boolean[] needsA={true,true,true,true,true,false,false,true,true,true,true,true,true,false,false,true};
    private static final boolean[] needsB={false,true,true,true,true,true,true,true,true,true,false,false,false,false,false,false};
    /**
     * Port labels and the side each is drawn on, indexed like the ports declared in the
     * constructor.
     */
    private static final String[] pinNames={"A   ","   B"," U0"," U1"," U2"," U3","   S","N ","Z ","C ","V "};
    private static final Direction[] pinNameDirs={Direction.SOUTH,Direction.SOUTH,Direction.EAST,Direction.EAST,Direction.EAST,Direction.EAST,Direction.NORTH,Direction.WEST,Direction.WEST,Direction.WEST,Direction.WEST};
    /**
     * Seven-point outline of the small toolbar icon.
     */
    private static final int[] iconX={3,10,12,14,21,17,7};
    private static final int[] iconY={2,2,8,2,2,15,15};
    /**
     * Seven-point ALU outline relative to the anchor, inside the same -140..0 by -20..30 box as
     * the offset bounds; shared by paintInstance and paintGhost.
     */
    private static final int[] symbolX={-140,-90,-70,-50,0,-50,-90};
    private static final int[] symbolY={-20,-20,0,-20,-20,30,30};
    public ALU() {
        super("ALU");

        // La mise en page de l'ALU.
        // Largeur W ajustable
        setAttributes(new Attribute<?>[]{StdAttr.WIDTH},new Object[]{WIDTH_DEFAULT});

        // Coordonnées de l'ALU, relativement à son point d'ancrage.
        setOffsetBounds(Bounds.create(-140, -20, 140, 50));

        // Coordonnées des ports, relativement au point d'ancrage de l'ALU.
        setPorts(
                new Port[]{
                        // Ports d'entrée
                        new Port(-110, -20, Port.INPUT, StdAttr.WIDTH),		// A
                        new Port(-30, -20, Port.INPUT, StdAttr.WIDTH),		// B
                        new Port(-130, -10, Port.INPUT, 1),			// U0
                        new Port(-120, 0, Port.INPUT, 1),			// U1
                        new Port(-110, 10, Port.INPUT, 1),			// U2
                        new Port(-100, 20, Port.INPUT, 1),			// U3
                        // Ports de sortie
                        new Port(-70, 30, Port.OUTPUT, StdAttr.WIDTH),		// S
                        new Port(-10, -10, Port.OUTPUT, 1),			// N
                        new Port(-20, 0, Port.OUTPUT, 1),			// Z
                        new Port(-30, 10, Port.OUTPUT, 1),			// C
                        new Port(-40, 20, Port.OUTPUT, 1)			// V
                });
    }
    // Cette méthode effectue addition/soustraction signée de a et b
    private Value[] add_sub(Value a, Value b, boolean sub){
        // Works on unsigned residues modulo max = 2^w: subtraction becomes addition of B's two's
        // complement, so C is the carry out of that addition (for a subtraction it is set when no
        // borrow occurs). The result comes back as {S, V, C}.
        int w=a.getWidth();
        long max=1L<<w;
        long smax=(1L<<(w-1)) -1;
        long ak=a.toIntValue(), bk=b.toIntValue();
        boolean minimax = false;
        if(ak<0){ak=(max+ak)%max;}
        if(bk<0){bk=(max+bk)%max;}
        // Negating smax+1, the most negative value, gives itself, which the sign test below cannot
        // catch, so minimax flags it apart. Example w=8: 5-3 makes bk=253 and rk=258, so C is set
        // and S=2.
        if(sub){minimax = bk==smax+1; bk=max-bk;}
        long rk=ak+bk;
        boolean c=rk>=max;
        rk=rk%max;
        boolean v=false;
        // overflow ssi
        // (ak<=smax XNOR bk<=smax) AND XOR(rk<=smax,ak<=smax)
        // Si minimax (soustraction du plus petit négatif), l'overflow est signalé ssi A est positif ou nul
        if(minimax ? ak<=smax : ((ak<=smax) == (bk<=smax) && (rk<=smax) != (ak<=smax))) {v = true;}
        // The {S, V, C} layout is what every arithmetic case in propagate unpacks.
        Value[] res=new Value[3];
        res[0]=Value.createKnown(a.getBitWidth(),(int)rk);
        res[1]=v ? Value.TRUE : Value.FALSE;
        res[2]=c ? Value.TRUE : Value.FALSE;
        return res;
    }

    @Override
    public void propagate(InstanceState state) {
        Value a = state.getPort(0);
        Value b = state.getPort(1);
        Value u0 = state.getPort(2);
        Value u1 = state.getPort(3);
        Value u2 = state.getPort(4);
        Value u3 = state.getPort(5);
        Value s,n,z,c,v;
        if(u0.isFullyDefined() && u1.isFullyDefined() && u2.isFullyDefined() && u3.isFullyDefined()){
            BitWidth w = a.getBitWidth();
            int W = w.getWidth();
            int k0=u0.toIntValue(), k1=u1.toIntValue(), k2=u2.toIntValue(), k3=u3.toIntValue();
            // Select code with U3 weighing 8 down to U0 weighing 1; e.g. U3=1 and U0=1 give 9,
            // which is A+B.
            int k=8*k3+4*k2+2*k1+k0;
            // Only the operands the chosen operation reads are checked; an error on one of them
            // takes precedence over a merely unknown value, and all five outputs then carry that
            // state.
            if((needsA[k] && !a.isFullyDefined()) || (needsB[k] && !b.isFullyDefined())){
                if((needsA[k] && a.isErrorValue()) || (needsB[k] && b.isErrorValue())){
                    s=Value.createError(w);
                    n=Value.ERROR; z=Value.ERROR; c=Value.ERROR; v=Value.ERROR;
                } else{
                    s=Value.createUnknown(w);
                    n=Value.UNKNOWN; z=Value.UNKNOWN; c=Value.UNKNOWN; v=Value.UNKNOWN;
                }
            } else{
                // Logic operations leave C and V clear; only the add_sub cases overwrite them.
                c = Value.FALSE;
                v = Value.FALSE;
                switch(k){
                    case 0:  s = a; break; // A
                    case 1:  s = a.or(b); break; // A|B
                    case 2:  s = a.or(b).not(); break; // !(A|B)
                    case 3:  s = a.and(b).not(); break; // !(A&B)
                    case 4:  s = a.and(b); break; // A&B
                    case 5:  s = b; break; // B
                    case 6:  s = b.not(); break; // !B
                    case 7:  s = a.xor(b); break; // A^B
                    case 8:  Value[] aMinusB = add_sub(a, b, true);
                        s = aMinusB[0]; v = aMinusB[1]; c = aMinusB[2];
                        break; // A-B
                    case 9:  Value[] aPlusB = add_sub(a, b, false);
                        s = aPlusB[0]; v = aPlusB[1]; c = aPlusB[2];
                        break; // A+B
                    case 10: Value[] aPlusA = add_sub(a, a, false);
                        s = aPlusA[0]; v = aPlusA[1]; c = aPlusA[2];
                        break; // A+A
                    // A-1 and A+1 reuse add_sub with a constant 1 of A's width, so they also drive
                    // C and V.
                    case 11: Value[] aMinus1 = add_sub(a, Value.createKnown(w, 1), true);
                        s = aMinus1[0]; v = aMinus1[1]; c = aMinus1[2];
                        break;
                    case 12: Value[] aPlus1 = add_sub(a, Value.createKnown(w, 1), false);
                        s = aPlus1[0]; v = aPlus1[1]; c = aPlus1[2];
                        break; // A+1
                    // All-ones result, built by repeating a single 1 bit W times.
                    case 13: s = Value.repeat(Value.TRUE, W); break; // ...1
                    case 14: s = Value.createKnown(w, 0); break; // 0
                    case 15: s = a.not(); break; // !A
                    default: s = Value.createKnown(w, 0); break; // *
                }
                // N copies the top bit of S and Z is set when S reads as zero, for every operation
                // including the logic ones.
                n = s.get(W-1);
                z = s.toIntValue() == 0 ? Value.TRUE : Value.FALSE;
            }
        } else{
            // With a select line not fully defined no operation can be chosen: an error on any of
            // U0..U3 makes every output an error, otherwise every output is unknown, S sized to
            // A's width and the flags to one bit.
            if(u0.isErrorValue() || u1.isErrorValue() || u2.isErrorValue() || u3.isErrorValue()){
                s=Value.createError(a.getBitWidth());
                n=Value.ERROR; z=Value.ERROR; c=Value.ERROR; v=Value.ERROR;
            } else{
                s=Value.createUnknown(a.getBitWidth());
                n=Value.UNKNOWN; z=Value.UNKNOWN; c=Value.UNKNOWN; v=Value.UNKNOWN;
            }
        }
        // Every output is driven with a delay of 1; port numbers follow the constructor order S,
        // N, Z, C, V.
        state.setPort(6, s, 1);
        state.setPort(7, n, 1);
        state.setPort(8, z, 1);
        state.setPort(9,c, 1);
        state.setPort(10,v, 1);
    }

    @Override
    public void paintInstance(InstancePainter painter) {
        // Affichage des ports
        for(int port = 0; port < pinNames.length; port++) {
            painter.drawPort(port, pinNames[port], pinNameDirs[port]);
        }

        Graphics g = painter.getGraphics();
        Bounds bds=painter.getBounds(); //Coordonnées de l'ALU, relativement à l'endroit où elle a été posée.
        // Bounds start at (-140,-20) from the anchor, so shifting by +140,+20 puts the origin on
        // the anchor and lets symbolX and symbolY be drawn unchanged.
        g.translate(bds.getX()+140,bds.getY()+20); //Centre l'ALU sur ses ports
        GraphicsUtil.switchToWidth(g, 2); //Trait épais pour le contour
        g.drawPolygon(symbolX,symbolY,symbolX.length);

        // Au passage, affiche le nom de la fonction appliquée
        Value u0 =painter.getPort(2), u1=painter.getPort(3), u2=painter.getPort(4), u3=painter.getPort(5);
        // The operation name shows only while state is shown and all four select lines are
        // defined; with 140 by 50 bounds its centre lands at (-70,5) from the anchor.
        if (painter.getShowState()) {
            if(u0.isFullyDefined() && u1.isFullyDefined() && u2.isFullyDefined() && u3.isFullyDefined()) {
                int k0 = u0.toIntValue(), k1 = u1.toIntValue(), k2 = u2.toIntValue(), k3 = u3.toIntValue();
                int k = 8*k3+4*k2+2*k1+k0;
                GraphicsUtil.drawCenteredText(g, opNames[k], bds.getWidth() / 2 - 140, bds.getHeight() / 2 - 20);
            }
        }

    }

    @Override
    public void paintIcon(InstancePainter painter) {

        Graphics g = painter.getGraphics();
        g.setColor(Color.BLACK);
        g.drawPolygon(iconX,iconY,iconX.length);

    }

    public void paintGhost (InstancePainter painter) {
        Graphics g = painter.getGraphics();
        GraphicsUtil.switchToWidth(g, 2);
        // Same outline as paintInstance, without the anchor shift or any port labels.
        g.drawPolygon(symbolX,symbolY,symbolX.length);
    }
}
