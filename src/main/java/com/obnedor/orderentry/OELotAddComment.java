/*
 * Collects a free-text comment for a lot item change and passes it, with the order id, its sign,
 * the line id, lattb and the line array, to the JAVA.OE.LOT.ADD.COMMENT subroutine. initContent
 * builds the text area and OK button, and the OK click runs update, which writes the returned
 * array back into ld_array and closes the window.
 */
package com.obnedor.orderentry;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.files.Ledger;
import com.obnedor.inputs.TextAreaInput;
import com.obnedor.logging.ErrorLogDialog;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;

/**
 * Gets comments to be saved during lot item change.
 */
public class OELotAddComment extends ContentPane implements ActionListener {
    protected TextAreaInput comment_input;
    protected Ledger order;
    protected String ldid;
    protected String lattb;
    protected EDynArray ld_array;

    public OELotAddComment(Ledger order, String ldid, String lattb, EDynArray ld_array) {
        setNoWindowCloseIfUnvalidated(true);
        this.order = order;
        this.ldid = ldid;
        this.lattb = lattb;
        this.ld_array = ld_array;
    }

    @Override
    public void actionPerformed(ActionEvent ev) {
        update();
    }

    protected void update() {
        try {
            String comment = comment_input.getID();
            // Every character 253 becomes a space, so none of them reach the subroutine.
            comment = comment.replace((char) 253, ' ');

            // A blank entry falls back to a fixed text, so the subroutine always receives a
            // non-empty comment.
            if (comment.equals("")) {
                comment = "Lot Item Changed";
            }

            OESubroutine sbr = new OESubroutine(order, "JAVA.OE.LOT.ADD.COMMENT", 10);
            sbr.setArg(0, order.getID());
            sbr.setArg(1, "" + order.getQSign());
            sbr.setArg(2, ldid);
            sbr.setArg(3, comment);
            sbr.setArg(4, lattb);
            // Slots 5 to 8 are left unset; slot 9 carries the line array in and back out.
            sbr.setArg(9, ld_array);

            sbr.call();

            // Updates the caller's array object in place rather than replacing the reference.
            ld_array.setValue(sbr.getArg(9));

            // Reached only when the call succeeds; on an exception the dialog stays open after the
            // error is shown.
            closeWindow();
        } catch (Exception e) {
            String msg = "Error encountered while calling JAVA.OE.LOT.ADD.COMMENT.";
            String addlInfo = ErrorLogDialog.showDialog(OELotAddComment.this, msg, CLASS_NAME, e);
            LOGGER.error(msg, e, addlInfo);
        }
    }
    
    @Override
    public void initContent() {
        // comment_input stays null until this runs, and update depends on it.
        comment_input = new TextAreaInput("commentAreaInput", 4, 40);

        // Place fields in content pane.
        setLayout(new BorderLayout());
        add(comment_input, BorderLayout.CENTER);

        // Put ok button in content pane
        EButton ok = new EButton("", "OK");
        ok.addActionListener(this);
        ok.setMnemonic('O');
        JPanel button = new JPanel();
        button.add(ok);
        add(button, BorderLayout.SOUTH);

        // Set Window title.
        setTitle("Lot Item Change Comment");
        pack();
    }
    
    private static final String CLASS_NAME = OELotAddComment.class.getName();
    private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);
}
