/*
 * Edits the adjustment G/L account and subledger of a Ledger and, on OK, sends them to the
 * JAVA.INV.ADJ.UPD.GL subroutine, replacing the ledger's value with the record it returns.
 * frameOpened loads the current account and subledger from the ledger. inputValueChanged keeps the
 * subledger field's editability and parent account in step with the chosen account, and
 * actionPerformed validates and saves. Field 31 of an account's GENLED record decides whether a
 * subledger may be entered. The changed flag, set by any input event, decides whether OK saves at
 * all.
 */
package com.obnedor.orderentry.warehouse;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.files.Ledger;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.SubGLValidation;
import com.obnedor.inputs.TextAreaDialog;
import com.obnedor.inputs.Validation;
import com.obnedor.orderentry.OESubroutine;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

public class AOEGLAccount extends ContentPane implements InputChangeListener
{
    public AOEGLAccount(Ledger ledger)
    {
        super("G/L Account");
        view_only = ledger.isViewOnly();
        this.ledger = ledger;
        gl_validation = "S:VERF.GL.AOE";
        gl_conversion = "";
        setNoWindowCloseIfUnvalidated(true);
    }

    public AOEGLAccount(Ledger ledger, String branch)
    {
        this(ledger);
        gl_validation="S:VERF.GL,INVA~"+branch;
        gl_conversion="TGENLED;X;3;3";
    }

    public void initContent()
    {
        // Built here rather than in a constructor so it picks up whichever validation and
        // conversion pair the constructor that ran chose; the branch form replaces both.
        gl_account=new InputField("", new Validation(gl_validation, gl_conversion),
                                                                       -1,true);
        gl_account.setPreferredWidth(30);
        gl_account.addInputChangeListener(this);

        // The subledger validation starts bound to the account field's ID; frameOpened and
        // inputValueChanged later point it at the chosen parent account through setParentGL.
        sub_gl=new InputField("", new SubGLValidation(gl_account.getID()),
                                                                       -1,true);
                                                                       sub_gl.addInputChangeListener(this);
        InputPanel p=new InputPanel();
        p.add("G/L Account",gl_account);
        p.add("SubLedger",sub_gl);
        p.setBorder(BorderFactory.createTitledBorder(""));

        JPanel pb = new JPanel(new FlowLayout());
        pb.add(new EButton("","OK",'O',this));
        pb.add(new EButton("","Cancel",'C',this));

        setLayout(new BorderLayout());
        add(p,BorderLayout.CENTER);
        add(pb,BorderLayout.SOUTH);
        addViewOnlyComponent(gl_account);
        addViewOnlyComponent(sub_gl);
		if (view_only)
			setTitle("G/L Account - [View Only]");
    }

    public void frameOpened(EclipseFrameEvent e)
    {
        String gl_disp="";
        String gl_id=ledger.getField(ledger.ADJUSTMENT_GL_ID);

		try {
		gl_disp=Tools.oconv(gl_id, "TGENLED;X;3;3");
        } catch (Exception ex) {
        	LOGGER.error("Failed to convert the gl id to a display value.", ex);
        }

        gl_account.setValue(gl_id,gl_disp);

        // On the first open of an editable ledger an empty subledger is filled with "INVADJ".
        if (!ledger.isViewOnly() && ledger.getField(ledger.SUBLEDGER_ID).equals(""))
			ledger.setField(ledger.SUBLEDGER_ID,"INVADJ");
        // The placeholder "INVADJ" is shown as a blank subledger, so the field looks empty unless
        // a real subledger was stored.
        old_subledger_id=ledger.getField(ledger.SUBLEDGER_ID);
        if (old_subledger_id.equals("INVADJ"))
        	sub_ledger_id="";
        else
            sub_ledger_id=old_subledger_id;

        // A null or empty GENLED record is treated as "N", which locks the subledger; any other
        // first value unlocks it and sets its parent account.
        EDynArray u=Tools.readRecord("GENLED",gl_id,31);
        if (u==null) u=new EDynArray("N");
        if (u.toString().equals("")) u.setValue("N");
        if(!u.get(1,1,1).toString().equals("N"))
        {
            sub_gl.setEditable(true);
            ((SubGLValidation)sub_gl.getValidation()).setParentGL(gl_id);
        }
        else sub_gl.setEditable(false);
        sub_gl.setValue(sub_ledger_id);
    }

    public void inputValueChanged(InputChangeEvent e)
    {
        if(e.getSource().equals(gl_account))
        {
            // A new account makes any subledger picked under the old one meaningless, so it is
            // cleared before the same field-31 rule used in frameOpened is applied to the new
            // account.
            sub_gl.clearValue();
            EDynArray u=Tools.readRecord("GENLED",e.getNewID(),31);
            if (u==null) u=new EDynArray("N");
            if (u.toString().equals("")) u.setValue("N");
            String sl_allowed_flag=u.get(1,1,1).toString();
            if(!sl_allowed_flag.equals("N"))
            {
                ((SubGLValidation)sub_gl.getValidation()).setParentGL(e.getNewID());
                sub_gl.setEditable(true);
                sub_gl.requestFocus();
            }
            else sub_gl.setEditable(false);
        }
        else if (e.getSource().equals(sub_gl))
        {
            String id_selected = e.getNewID();
            id_selected = id_selected.replace('\u03a0','\u00FE');
			if (new EDynArray(id_selected).dcount()>1)
                EclipseOptionPane.showMessageDialog("Multiple Subledgers", this,
                    "Multiple subledgers selected. Only one will be used.");
            id_selected = new EDynArray(id_selected).get(1).toString();
            sub_gl.setValue(id_selected);
        }

        // Any event from either field marks the window dirty; without this flag OK closes without
        // saving.
        changed = true;
    }

    public void actionPerformed(ActionEvent e)
    {
        if (e.getActionCommand().equals("Cancel"))
        {
            closeWindow();
        }
        else if (e.getActionCommand().equals("OK"))
        {
			// Unchanged or view-only windows close without calling the subroutine.
			if (!changed || ledger.isViewOnly())
			{
				closeWindow();
				return;
			}

			// Kept in the field because updateGL reads gl_id rather than taking it as an argument;
			// an empty account closes the window without saving.
			gl_id=gl_account.getID();
			String det_notes = "";
            if (!gl_id.equals(""))
            {
                String sl_id = sub_gl.getID();

//
//			If the subledger is a requirement of the adjustment gl and no
// 			account is entered then just return. The user will be instructed
//  		in the function.

                if (!verifySubLedger(gl_id, sl_id))
                    return;

				// Detail notations are asked for only when ALL_BRANCHES joined by "~" to
				// ADJUSTMENT_GL_ID is found among the BR_GLID values. The dialog starts from the
				// stored notation; otherwise an empty string is sent.
				String fgl_id = ledger.getField(ledger.ALL_BRANCHES) + "~" + ledger.getField(ledger.ADJUSTMENT_GL_ID);
				EDynArray br_glids = ledger.getAllGensEField(ledger.BR_GLID);
				int pos=Tools.locate(fgl_id,br_glids, 1,1,0);
				if(pos>0){
					TextAreaDialog d = new TextAreaDialog("Detail Notations", "Detail Notations", 4, 50, false, false, true);
					String det = ledger.getField(ledger.NOTATION_DETAIL);
					d.setID(Tools.raise(Tools.raise(det)));
                    EclipseWindowController.showDialog(this,d,true);
					det_notes = d.getID();
				}
                updateGL(sl_id, det_notes);
            }
			else
				closeWindow();
        }
    }
//
// This function verifies that a subledger account number has been entered if
// required.

    private boolean verifySubLedger(String gl_id, String sub_gl_id)
    {
        // Returns false only when the account requires a subledger and none is entered, after
        // showing an error and moving focus to the subledger; the caller then stops without
        // saving.
        boolean sl_required = SubGLValidation.isSubGLRequired(gl_id);
        if (sl_required && sub_gl_id.length() == 0)
        {
            String err = "A SubLedger Account is required for " +
                gl_account.getDisplayString() + ".";
            EclipseOptionPane.showErrorMessage("Subledger Required", this, err);
            sub_gl.requestFocus();
            return false;
        }
        return true;
    }

	private void updateGL(String sgl, String det_notes)
	{
		// Arguments 0 to 4 carry ledger ID, generation, account, subledger and notations, and
		// argument 5 returns the updated ledger record. The window closes only if the call
		// succeeds; after an exception it stays open with the entries kept.
		OESubroutine sub = new OESubroutine(ledger, "JAVA.INV.ADJ.UPD.GL", 6);
		sub.setArg(0, ledger.getID());
		sub.setArg(1, ledger.getGen());
		sub.setArg(2, gl_id);
		sub.setArg(3, sgl);
		sub.setArg(4, det_notes);
		try
		{
			sub.call();
			ledger.setValue(new EDynArray(sub.getArg(5)));
			closeWindow();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

    /**
     * old_subledger_id holds the subledger as stored when the window opened; sub_ledger_id is that
     * value with "INVADJ" blanked for display.
     */
    private String old_subledger_id="", sub_ledger_id="",gl_id="";
    private InputField gl_account, sub_gl;
    private boolean changed = false;
    private Ledger ledger;
    private String gl_validation;
    private String gl_conversion;
    
    private static final Logger LOGGER = Logger.getLogger(AOEGLAccount.class);
}
