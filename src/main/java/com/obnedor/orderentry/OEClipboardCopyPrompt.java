/*
 * Prompts for an order-entry view and whether to remove items from the clipboard, then runs the
 * OE.BUILD.LI.APPEND subroutine for the current order line. The constructor picks the order,
 * generation, line item and entity ids out of key/value pairs and loads the view ids and names for
 * the given mode. initContent builds the form and restores the last saved view and checkbox state.
 * It must run before actionPerformed, which reads the controls it creates. On OK, actionPerformed
 * calls the subroutine and returns its seventh argument; on either button it saves the settings
 * and closes.
 */
package com.obnedor.orderentry;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.SessionException;
import com.obnedor.StaticDataManager;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;

public class OEClipboardCopyPrompt extends ContentPane implements ActionListener
{
    private InputField oeViewInput;
    private EclipseCheckBox resetClipCheckBox;
    private EButton okButton, cancelButton;
    private EDynArray oeViewIds, oeViewNames;
    /**
     * The four ids start as empty strings, so any key missing from activeIDs is passed to the
     * subroutine as "".
     */
    private String mode, oid, gen, ldid, cn;
    private static final Logger LOGGER = Logger.getLogger(OEClipboardCopyPrompt.class);

    public OEClipboardCopyPrompt(String mode, EDynArray activeIDs)
    {
        super("Product Job Queue Creation");
        this.mode = mode;
        oid = "";
        gen = "";
        ldid = "";
        cn = "";
        // Each attribute of activeIDs holds a key (value 1) and its value (value 2)
        int idCt = activeIDs.dcount();
        // Positions are 1-based, keys not matched below are ignored, and a repeated key keeps its
        // last value.
        for (int idPos = 1; idPos <= idCt; idPos++)
        {
            if (activeIDs.get(idPos, 1).equals("ENTITY_ID"))
            {
                cn = activeIDs.get(idPos, 2).toString();
            }
            else if (activeIDs.get(idPos, 1).equals("ORDER_GEN"))
            {
                gen = activeIDs.get(idPos, 2).toString();
            }
            else if (activeIDs.get(idPos, 1).equals("LINE_ITEM_ID"))
            {
                ldid = activeIDs.get(idPos, 2).toString();
            }
            else if (activeIDs.get(idPos, 1).equals("ORDER_ID"))
            {
                oid = activeIDs.get(idPos, 2).toString();
            }
        }
        // Ids and names are read as parallel lists for this mode: the name at a position labels
        // the id at the same position.
        oeViewIds = new EDynArray(StaticDataManager.getData("USER.OE.VIEWS.IDS~" + mode));
        oeViewNames = new EDynArray(StaticDataManager.getData("USER.OE.VIEWS.NAMES~" + mode));
    }

    public void initContent()
    {
        oeViewInput = new InputField("oeViewInput", new Validation("D:," + oeViewNames.toString().replace('\u00fd', ','), ""), 35, true);
        resetClipCheckBox = new EclipseCheckBox("Reset", "", false);
        InputPanel inputPanel = new InputPanel();
        inputPanel.add("Order Entry View", 'E', oeViewInput);
        inputPanel.add("Remove Items from Clipboard", 'R', resetClipCheckBox);
        okButton = new EButton("", "OK", 'O', this);
        cancelButton = new EButton("cancel", "Cancel", 'C', this);
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        buttonPanel.add(okButton, "East");
        buttonPanel.add(cancelButton, "West");
        setLayout(new BorderLayout(0, 3));
        add(inputPanel, "North");
        add(buttonPanel, "South");
        String oe_view = getScreenSetting("OE_VIEW");
        // The saved view id is located among the ids, and that position picks its display name
        // from the names list.
        int viewIdPos = oeViewIds.locate(oe_view, 1);
        oeViewInput.setID(oe_view);
        oeViewInput.setDisplayString(oeViewNames.get(1, viewIdPos).toString());
    
        String rmPrd = getScreenSetting("RM_PRD");
        // Only an exact "1" checks the box; an empty or any other saved value leaves it unchecked.
        if (rmPrd.equals("1")) {
          resetClipCheckBox.setSelected(true);
        } else {
          resetClipCheckBox.setSelected(false);
        }

    }

    public void actionPerformed(ActionEvent evt)
    {
        if (evt.getSource().equals(okButton))
        {
            if (oeViewInput.getValue().toString().equals(""))
            {
                EclipseOptionPane.showErrorMessage("oeViewRequired", this, "OE View Required!");
                return;
            }
            // Of the 8 arguments, slots 0 to 5 are filled below and slot 6 is read back as the
            // result.
            EclipseSubroutine subr = new EclipseSubroutine("OE.BUILD.LI.APPEND", 8);
            try
            {
                // The view is matched by the displayed name, and its position then selects the id
                // sent in slot 0.
                int viewIdPos = oeViewNames.locate(oeViewInput.getDisplayString(), 1, 1);
                subr.setArg(0, oeViewIds.get(viewIdPos).toString());
                if (resetClipCheckBox.isSelected())
                {
                    subr.setArg(1, "1");
                }
                else
                {
                    subr.setArg(1, "0");
                }
                subr.setArg(2, oid);
                subr.setArg(3, gen);
                subr.setArg(4, ldid);
                subr.setArg(5, cn);
                subr.call();
            }
            catch (SessionException e)
            {
                // After a SessionException the method still goes on to set the return value from
                // slot 6 and to save and close.
                e.printStackTrace();
            }
            setReturnValue(subr.getArg(6));
        }
        // Runs for both OK and Cancel, so the chosen view and the reset flag are saved even when
        // the dialog is cancelled. The view is found here by its display string, as in the OK
        // branch.
        int viewIdPos = oeViewNames.locate(oeViewInput.getDisplayString(), 1, 1);
        String rmPrd = "0";
        if (resetClipCheckBox.isSelected()) {
          rmPrd = "1";
        }
        // The view is stored as its id and the flag as "1" or "0", the forms initContent reads
        // back.
        setScreenSetting("OE_VIEW", oeViewIds.get(viewIdPos).toString());
        setScreenSetting("RM_PRD", rmPrd);
        saveScreenSettings();
        closeWindow();
    }

}
