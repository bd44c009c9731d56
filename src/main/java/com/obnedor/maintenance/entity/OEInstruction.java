/*
 * Shows and edits an entity's order entry instruction texts: shipping or vendor instructions, plus
 * internal notes. Each text is held in a private item that remembers its loaded text and its
 * current text, so a change can be detected. A type selector switches which item is current and
 * reloads the text area from it. Edits in the text area write straight back to the current item.
 * Save writes every changed item back to the entity, and closing the window prompts to save when
 * any item differs. A menu action can append a chosen standard comment.
 */
package com.obnedor.maintenance.entity;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.Tools;
import com.obnedor.files.Entity;
import com.obnedor.files.FieldKey;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.TextAreaInput;
import com.obnedor.orderentry.EntityComment;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class OEInstruction extends ContentPane implements ActionListener, InputChangeListener {
    public OEInstruction() {
        this(null, false);
    }

    /**
     * Builds one item per instruction type before any UI exists, so initContent and every later
     * call can rely on current_item being found in the map; vonly is kept to lock editing and hide
     * save later.
     */
    public OEInstruction(Entity en, boolean vonly) {
        view_only = vonly;
        instruction_items = new HashMap<String, OEInstructionItem>(2);
        instruction_items.put("Shipping Instructions", new OEInstructionItem(en, Entity.SHIP_INST_DFLT));
        instruction_items.put("Vendor Instructions", new OEInstructionItem(en, Entity.SHIP_INST_DFLT));
        instruction_items.put("Internal Notes", new OEInstructionItem(en, Entity.INT_NOTES_DFLT));
    }

    @Override
    public String getTitle() {
        // Relies on initContent having set current_item; empty first and second values of the
        // entity-type field mean a vendor, otherwise a customer.
        Entity entity = current_item.getEntity();
        EDynArray entity_type = entity.getField(Entity.ENTITY_TYPE);
        if (entity_type.get(1, 1).toString().equals("") && entity_type.get(1, 2).toString().equals("")) { //if vendor
            return "Vendor Order Entry Instructions";
        } else {
            return "Customer Order Entry Instructions";
        }
    }

    @Override
    public void initContent() {
        // The current item must be set here, before createStatusBar runs at the end of this
        // method, because the status bar reads its entity.
        current_item = instruction_items.get("Shipping Instructions");
        Entity entity = current_item.getEntity();
        instr = new TextAreaInput("noteArea_inp", 5, 38);
        instr.addInputChangeListener(this);

        EDynArray entity_type = entity.getField(Entity.ENTITY_TYPE);
        // Vendors choose between vendor instructions and internal notes, customers between
        // shipping instructions and internal notes, and the selector starts on the first real
        // choice.
        if (entity_type.get(1, 1).toString().equals("") && entity_type.get(1, 2).toString().equals("")) {
            type = new InputField("type_inp", new DataValidation(",Vendor Instructions,Internal Notes"), 25, false);
            type.setValue("Vendor Instructions");
        } else {
            type = new InputField("type_inp", new DataValidation(",Shipping Instructions,Internal Notes"), 25, false);
            type.setValue("Shipping Instructions");
        }
        type.addInputChangeListener(this);

        setLayout(new BorderLayout());
        JPanel p = new JPanel(new GridBagLayout());

        GridBagConstraints gc = Tools.createConstraints();
        p.add(Tools.createLabel("Instruction Type", 'I', type), gc);
        gc.gridx = 1;
        gc.weightx = 1.0;
        p.add(type, gc);

        add(p, BorderLayout.NORTH);
        add(instr, BorderLayout.CENTER);
        add(createStatusBar(view_only), BorderLayout.SOUTH);
    }

    /**
     * The entity ID label stays blank when the entity is null; the view-only label is red and
     * shows text only in view-only mode.
     */
    protected EclipseStatusBar createStatusBar(boolean view_only) {
        EclipseStatusBar status_bar = new EclipseStatusBar();
        JLabel vonly_label = new JLabel("");
        Entity entity = current_item.getEntity();
        vonly_label.setForeground(Color.red);
        if (view_only) {
            vonly_label.setText("View Only");
        }
        JLabel en_id = new JLabel("");
        if (entity != null) {
            EDynArray entity_type = entity.getField(Entity.ENTITY_TYPE);
            if (entity_type.get(1, 1).toString().equals("") && entity_type.get(1, 2).toString().equals("")) {
                en_id.setText("Vendor :  " + entity.getID());
            } else {
                en_id.setText("Customer :  " + entity.getID());
            }
        }
        status_bar.add("", en_id, 20, 1.0);
        status_bar.add("", vonly_label, 10);

        return status_bar;
    }

    @Override
    public void inputValueChanged(InputChangeEvent e) {
        // A type change relabels the first Edit item, switches current_item by the selector's
        // value and redisplays; menus must already exist from getExternalMenus.
        if (e.getSource().equals(type)) {
            if (type.getID().equals("Shipping Instructions")) {
                menus[1].getItem(0).setText("Standard Shipping Instructions");
            } else {
                menus[1].getItem(0).setText("Standard Notes");
            }
            current_item = instruction_items.get(type.getID());
            display();
        }
        if (e.getSource().equals(instr)) {
            // Keeps the item in step with every keystroke, so hasChanged and save see the text as
            // typed.
            current_item.setDescription(instr.getDisplayString());
        }
    }

    @Override
    public boolean hasExternalMenus() {
        return true;
    }

    @Override
    public Component[] getExternalMenus() {
        // The arrays built here are kept in the field, so inputValueChanged and frameOpened can
        // reach the Save and Standard Instructions items by index.
        menus = new EMenu[2];
        menus[0] = new EMenu("File", 'F');
        menus[0].addItem("Save", 'S', 0, this);
        menus[0].addItem("Exit", 'x', 0, this);

        menus[1] = new EMenu("Edit", 'E');
        menus[1].addItem("Standard Instructions", 'I', 0, this);
        return menus;
    }

    @Override
    public String getReturnValue() {
        // Only the current item is checked here, so a change made under another type and then
        // switched away from is not reported by this test.
        if (current_item.hasChanged()) {
            return "save";
        }
        return ret_val;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        String cmd = e.getActionCommand();
        if (cmd.equals("Exit")) {
            closeWindow();
        }
        if (cmd.equals("Save")) {
            saveData();
        }
        if (cmd.equals("Standard Instructions") || cmd.equals("Standard Notes")) {
            // etype is 1 for a vendor and 0 for a customer; cmt_type is 3 for internal notes and 2
            // for shipping or vendor instructions, and the pair picks the list of standard
            // comments offered.
            int etype = 0;
            int cmt_type = 0;
            Entity entity = current_item.getEntity();
            EDynArray entity_type = entity.getField(Entity.ENTITY_TYPE);
            if (entity_type.get(1, 1).toString().equals("") && entity_type.get(1, 2).toString().equals("")) {
                etype = 1; //vendor
            } else {
                etype = 0; //customer
            }
            if (!type.getID().equals("Shipping Instructions") && !type.getID().equals("Vendor Instructions")) {
                cmt_type = 3; //internal notes
            } else {
                cmt_type = 2; //shipping instructions
            }
            String s = EntityComment.getStandardComment(this, etype, cmt_type);
            // A cancelled or empty choice leaves the text unchanged.
            if (s == null || s.equals("")) {
                return;
            }
            EDynArray temp = new EDynArray(s);
            temp.delete(1, 1, 1);
            s = temp.toString();
            s = s.replace('\u00fc', '\n');
            if (!s.equals("")) {
                String new_text;
                // An empty text area takes the comment as is; otherwise it is appended on a new
                // line after the existing text, and both the item and the area are updated.
                if (instr.getID().equals("")) {
                    new_text = s;
                } else {
                    new_text = instr.getDisplayString() + "\n" + s;
                }
                current_item.setDescription(new_text);
                instr.setID(new_text);
            }
        }
    }

    public void saveData() {
        // Writes back only the items whose text differs from what was loaded, for all three types.
        Iterator it = instruction_items.values().iterator();
        while (it.hasNext()) {
            OEInstructionItem item = (OEInstructionItem) it.next();
            if (item.hasChanged()) {
                item.save();
            }
        }
    }

    @Override
    public void frameOpened(EclipseFrameEvent e) {
        // Fills the text area first, then disables Save and Standard Instructions in view-only
        // mode.
        display();
        if (view_only) {
            menus[0].getItem(0).setEnabled(false);
            menus[1].getItem(0).setEnabled(false);
        }
    }

    public void display() {
        // Editability is restored before each load and taken away again only for view-only, so
        // switching types keeps the area locked in view-only mode.
        instr.setEditable(true);
        instr.setID(current_item.getDescription());

        if (view_only) {
            instr.setEditable(false);
        }
    }

    public Entity getEntity() {
        return current_item.getEntity();
    }

    @Override
    public boolean windowCloseAllowed() {
        // Every item is checked, so edits to any type prompt before closing.
        boolean changed = false;
        for (OEInstructionItem item : instruction_items.values()) {
            changed = changed || item.hasChanged();
        }
        // View-only panes close without a prompt. Yes saves all items and No discards by clearing
        // ret_val; both then allow the close, and any other answer keeps the window open.
        if (changed && !view_only) {
            int i = EclipseOptionPane.showSaveDialog(this);
            if (i == EclipseOptionPane.YES_OPTION) {
                saveData();
                return true;
            } else if (i == EclipseOptionPane.NO_OPTION) {
                ret_val = "";
                return true;
            } else {
                return false;
            }
        } else {
            return true;
        }
    }

    private class OEInstructionItem {
        OEInstructionItem(Entity entity, FieldKey key) {
            this.entity = entity;
            this.key = key;
            // Both copies start equal, so hasChanged is false until setDescription gives a
            // different text.
            origDescription = itemDescription = entity.getField(key).toString().replace('\u00fd', '\n');
        }

        public void setDescription(String itemDescription) {
            this.itemDescription = itemDescription;
        }

        public void save() {
            String formattedDescription = itemDescription.replace('\n', '\u00fd');
            formattedDescription = Tools.fold(formattedDescription, 38); //38 is the length of the input field
            entity.setField(key, formattedDescription);
        }

        public String getDescription() {
            return itemDescription;
        }

        public Entity getEntity() {
            return entity;
        }

        public boolean hasChanged() {
            return !origDescription.equals(itemDescription);
        }

        private String origDescription;
        private String itemDescription;
        private Entity entity;
        private FieldKey key;
    }

    private String ret_val = "";
    private TextAreaInput instr;
    private InputField type;
    private EMenu[] menus;
    private HashMap<String, OEInstructionItem> instruction_items;
    private OEInstructionItem current_item;
    private boolean view_only;
}
