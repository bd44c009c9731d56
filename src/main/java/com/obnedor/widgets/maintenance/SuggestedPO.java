/*
 * Edits the parameters of a suggested purchase order widget: a branch, a buyer and a type, plus
 * rank number, rank and minimum hits inputs that are enabled only while the type is Select. The
 * panel listens to its own type and rank number inputs. A type change enables or disables and
 * clears the select inputs, and a rank number above 6 is rejected. getParameters and loadData
 * convert the inputs to and from named WidgetParameters, storing several branches as a comma list.
 * windowCloseAllowed refuses to close while no branch is chosen.
 */
package com.obnedor.widgets.maintenance;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.Tools;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.Validation;
import com.obnedor.widgets.files.WidgetParameters;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;

public class SuggestedPO
    extends AbstractWidgetParamPanel
    implements InputChangeListener
{
    private static final long serialVersionUID = 911586265185402861L;
    private BranchInputField  branch           = new BranchInputField("branch", 10, true, false, false);
    private InputField        buyer            = new InputField("buyer", new Validation("INITIALS", "MCU"), 25, true);

    private InputField type;
    private NumberInput        rank_num;
    private InputField         rank;
    private NumberInput        min_hits;

    public SuggestedPO()
    {
        type = new InputField("type_input", new DataValidation(",Normal,Emergency,Overdue PO,Open PO,Select"), 20, true);
        // Registering this panel as the listener is what lets choosing Select on the type input
        // enable the select options.
        type.addInputChangeListener(this);
        // setValue sends no change event, so the handler does not run for this default; the select
        // inputs are disabled below.
        type.setValue("Normal");
        type.setPreferredWidth(10);

        buyer.setPreferredWidth(10);

        rank_num = new NumberInput("rank_num");
        rank = new InputField("rank_input", new Validation("", "MCU"), -1, true);
        min_hits = new NumberInput("min_hits");

        rank_num.setPreferredWidth(15);

        // Only the type and rank number inputs report to inputValueChanged; rank and min_hits are
        // not checked as they change.
        rank_num.addInputChangeListener(this);

        // The select inputs start disabled to match the Normal default set above.
        enableSelect(false);

        InputPanel p = new InputPanel();
        p.add("Branch", branch);
        p.add("Buyer", buyer);
        p.add("Type", type);
        p.addSeparator();

        InputPanel sel = new InputPanel();
        sel.setBorder(BorderFactory.createTitledBorder("Select Options"));
        sel.add("Rank Number ", rank_num);
        sel.add("Rank        ", rank);
        sel.add("Minimum Hits", min_hits);
        p.add(sel);

        setLayout(new BorderLayout());
        add(p, BorderLayout.CENTER);
    }

    @Override
    public void inputValueChanged(InputChangeEvent evt)
    {
        Object src = evt.getSource();
        String new_id = evt.getNewID();
        String old_id = evt.getOldID();

        // A type change toggles the select inputs, and leaving Select also blanks them, so
        // getParameters does not save rank values that no longer apply.
        if (src.equals(type))
        {
            if (new_id.equals("Select"))
            {
                enableSelect(true);
                rank_num.requestFocus();
            }
            else
            {
                enableSelect(false);
                rank.setValue("");
                rank_num.setValue("");
                min_hits.setValue("");
                type.requestFocus();
            }
        }
        else if (src.equals(rank_num))
        {
            // Tools.uniInt turns the typed text into an int. For example, 7 exceeds 6, so the
            // error is shown, the previous text is put back and focus returns to the input; a
            // value of 6 or less is kept as entered.
            int rankNumTest = Tools.uniInt(new_id);

            if (rankNumTest > 6)
            {
                EclipseOptionPane.showErrorMessage("rankNumError", findContentPane(),
                        "Rank Number must be greater than 0 " + "and less than 7");
                rank_num.setValue(old_id);
                rank_num.requestFocus();
            }
        }

    }

    /**
     * Enables or disables the three select inputs together; the constructor, the type handler and
     * loadData all use it, so the three stay in step.
     */
    private void enableSelect(boolean enable)
    {
        rank.setEnabled(enable);
        rank_num.setEnabled(enable);
        min_hits.setEnabled(enable);
    }

    @Override
    public WidgetParameters getParameters()
    {
        WidgetParameters params = new WidgetParameters();
        params.addParameter("type", type.getID());
        params.addParameter("branch", branch.getID().replace('\u00fd', ','));
        params.addParameter("buyer", buyer.getID());
        params.addParameter("min hits", min_hits.getID());
        params.addParameter("rank", rank.getID());
        params.addParameter("rank number", rank_num.getID());
        // The display text is saved as well so that loadData can recognise the ALL choice.
        params.addParameter("display branch", branch.getDisplayString());
        return params;
    }

    @Override
    public void loadData(WidgetParameters param)
    {
        type.setValue(param.getNonNullParamValue("type"));
        if (param.getNonNullParamValue("display branch").equals("ALL"))
        {
            branch.setValue(new EDynArray(param.getNonNullParamValue("display branch")));
        }
        else
        {
            branch.setSelectedBranches(new EDynArray(param.getNonNullParamValue("branch").replace(',', '\u00fd')));
        }

        buyer.setValue(param.getNonNullParamValue("buyer"));
        min_hits.setValue(param.getNonNullParamValue("min hits"));
        rank.setValue(param.getNonNullParamValue("rank"));
        rank_num.setValue(param.getNonNullParamValue("rank number"));
        // The select inputs are enabled here from the loaded type, so a saved Select type reopens
        // with its rank fields usable.
        enableSelect(type.getID().equals("Select"));
    }

    @Override
    public boolean windowCloseAllowed(ContentPane contentPane)
    {
        // An empty branch ID blocks the close and puts focus back on the branch input.
        if (branch.getID().equals(""))
        {
            EclipseOptionPane.showErrorMessage("e", contentPane, "You must enter a branch");
            branch.requestFocus();
            return false;
        }

        return true;
    }

}
