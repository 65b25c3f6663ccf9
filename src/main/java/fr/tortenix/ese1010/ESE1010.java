/*
 * Registers the course components with Logisim as one library: the constructor wraps each
 * component factory in an AddTool once, and getTools hands back that same fixed list, so every
 * component appears as a placement tool.
 */
package fr.tortenix.ese1010;

import com.cburch.logisim.tools.AddTool;
import com.cburch.logisim.tools.Library;
import com.cburch.logisim.tools.Tool;

import fr.tortenix.ese1010.alu.ALU;
import fr.tortenix.ese1010.controlunit.ControlUnit;
import fr.tortenix.ese1010.registers.IncRegister;
import fr.tortenix.ese1010.registers.RegisterFile;
import fr.tortenix.ese1010.signextension.SignExtension;

import java.util.Arrays;
import java.util.List;

public class ESE1010 extends Library {

    private List<? extends Tool> tools;

    public ESE1010() {
        tools = Arrays.asList(new AddTool(new ALU()),
                new AddTool(new ControlUnit()),
                new AddTool(new SignExtension()),
                new AddTool(new IncRegister()),
                new AddTool(new RegisterFile()));
    }
    @Override
    public String getName() {
        // The fully qualified class name serves as the library's internal name, separate from the
        // label shown in the interface.
        return ESE1010.class.getName();
    }

    @Override
    public String getDisplayName() {
        // Cette méthode définit comment la librairie est présentée dans l'interface de Logisim.
        return "ESE1010_v2026-10";
    }

    @Override
    public List<? extends Tool> getTools() {
        return tools;
    }
}
