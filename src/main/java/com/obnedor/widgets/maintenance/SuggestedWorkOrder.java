/*
 * Edits the parameters of a suggested work order widget: a ship branch, a buyer and a type, with
 * rank number, rank and minimum hits rows that stay hidden unless the type is Select. The
 * components are laid out in a GridBagLayout one labelled row at a time, and the panel listens to
 * its type input to show or hide the three select rows. getParameters and loadData map the inputs
 * to and from named WidgetParameters, keeping branches as a comma list. windowCloseAllowed blocks
 * closing while no ship branch is set.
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
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.Validation;
import com.obnedor.widgets.files.WidgetParameters;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JLabel;

public class SuggestedWorkOrder
    extends AbstractWidgetParamPanel
    implements InputChangeListener
{
    protected BranchInputField branchField = new BranchInputField("Branch", 20, true, false, false);
    protected InputField       typeField;
    protected InputField       buyerField  = new InputField("user_input", new Validation("INITIALS,3", "MCU"), 35, true);
    protected NumberInput      rank_num;
    protected InputField       rank;
    protected NumberInput      min_hits;
    /**
     * The labels are kept as fields so that inputValueChanged can hide and show them along with
     * their inputs.
     */
    protected JLabel           rankNumLabel;
    protected JLabel           rankLabel;
    protected JLabel           minHitsLabel;

    public SuggestedWorkOrder()
    {
        typeField = new InputField("Type", new DataValidation(new EDynArray("Normal\u00fdEmergency\u00fdSelect")), 40,
                false);
        // The type input is the only input in this file that is wired to inputValueChanged.
        typeField.addInputChangeListener(this);
        rank_num = new NumberInput("rank_num");
        rank = new InputField("rank_input", new Validation("", "MCU"), -1, true);
        min_hits = new NumberInput("min_hits");
        // Now place components
        setLayout(new GridBagLayout());
        GridBagConstraints c = Tools.createConstraints();
        c.anchor = GridBagConstraints.WEST;

        // A RELATIVE gridx puts each add in the next column of the current gridy row, so every row
        // holds a label and then its input, and gridy++ starts the next row.
        c.gridx = GridBagConstraints.RELATIVE;
        c.gridy = 0;
        c.weightx = 0;
        add(Tools.createLabel("Br/Tr/ALL", 'B', branchField), c);
        c.weightx = 0;
        add(branchField, c);

        c.gridy++;
        c.weightx = 0;
        add(new JLabel("Buyer"), c);
        // The buyer and type inputs get weight 0.5 so they take the extra horizontal space, while
        // labels and the other inputs keep weight 0.
        c.weightx = 0.5;
        add(buyerField, c);

        c.gridy++;
        c.weightx = 0;
        add(new JLabel("Type"), c);
        c.weightx = 0.5;
        add(typeField, c);

        c.gridy++;
        rankNumLabel = new JLabel("Rank Number");
        c.weightx = 0;
        add(rankNumLabel, c);
        c.weightx = 0;
        add(rank_num, c);

        c.gridy++;
        rankLabel = new JLabel("Rank");
        c.weightx = 0;
        add(rankLabel, c);
        c.weightx = 0;
        add(rank, c);

        c.gridy++;
        minHitsLabel = new JLabel("Minimum Hits");
        c.weightx = 0;
        add(minHitsLabel, c);
        c.weightx = 0;
        add(min_hits, c);

        // The select rows start hidden, and only choosing Select on the type input shows them.
        rankNumLabel.setVisible(false);
        rankLabel.setVisible(false);
        minHitsLabel.setVisible(false);
        rank_num.setVisible(false);
        rank.setVisible(false);
        min_hits.setVisible(false);
    }

    @Override
    public WidgetParameters getParameters()
    {
        WidgetParameters param = new WidgetParameters();
        param.addParameter("ship branch", branchField.getID().replace('\u00fd', ','));
        param.addParameter("buyer", buyerField.getID());
        param.addParameter("type", typeField.getID());
        param.addParameter("rank number", rank_num.getID());
        param.addParameter("rank", rank.getID());
        param.addParameter("min hits", min_hits.getID());
        param.addParameter("display branch", branchField.getDisplayString());
        return param;
    }

    /**
     * Shows the rank and minimum hits inputs only while the type is Select
     */
    @Override
    public void inputValueChanged(InputChangeEvent e)
    {
        // The handler checks both the source and the new ID; any other event, including a type
        // change to Normal or Emergency, hides all six select components.
        if (e.getSource().equals(typeField) && e.getNewID().equals("Select"))
        {
            rank_num.setVisible(true);
            rank.setVisible(true);
            min_hits.setVisible(true);
            rankNumLabel.setVisible(true);
            rankLabel.setVisible(true);
            minHitsLabel.setVisible(true);
        }
        else
        {
            rank_num.setVisible(false);
            rank.setVisible(false);
            min_hits.setVisible(false);
            rankNumLabel.setVisible(false);
            rankLabel.setVisible(false);
            minHitsLabel.setVisible(false);
        }
    }

    @Override
    public void loadData(WidgetParameters param)
    {
        if (param.getNonNullParamValue("display branch").equals("ALL"))
        {
            branchField.setValue(new EDynArray(param.getNonNullParamValue("display branch")));
        }
        else
        {
            branchField.setSelectedBranches(new EDynArray(param.getNonNullParamValue("ship branch").replace(',',
                    '\u00fd')));
        }
        buyerField.setValue(param.getNonNullParamValue("buyer"));
        typeField.setValue(param.getNonNullParamValue("type"));
        rank_num.setValue(param.getNonNullParamValue("rank number"));
        rank.setValue(param.getNonNullParamValue("rank"));
        min_hits.setValue(param.getNonNullParamValue("min hits"));
    }

    @Override
    public boolean windowCloseAllowed(ContentPane contentPane)
    {
        if (branchField.getID().equals(""))
        {
            // The message names only the missing field; focus returns to the branch input and the
            // close is refused.
            EclipseOptionPane.showErrorMessage("eb1", contentPane, "Ship Branch");
            branchField.requestFocus();
            return false;
        }

        return true;
    }

}
