/*
 * Report pane that collects filter criteria for PASS accounts and supplies AbstractReportPane with
 * a phantom routine name, a title and a parameter list. buildComponents creates the five inputs
 * and lays them out. getParameterList packs their values into the list used both by the base class
 * and by the View PASS Accounts item. That item opens a modal EPAPassQueue with the list, but only
 * after runReportAllowed accepts the expire dates.
 */
package com.obnedor.addon.creditcard.epa;

import com.obnedor.EDynArray;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.Validation;
import com.obnedor.reports.AbstractReportPane;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class EPAPassUtility extends AbstractReportPane implements ActionListener
{
    /**
     * Number of days since the last activity; negative values are allowed, with at most three
     * integer places.
     */
    private NumberInput lastActivityDate;
    private DateInput expireStart;
    private DateInput expireEnd;
    private InputField passType;
    private InputField cardBrand;

    @Override
    public boolean hasHoldAbility()
    {
        return true;
    }

    @Override
    protected void buildComponents()
    {
        // The choices in each validation string begin with an empty entry before the first listed
        // value.
        passType = new InputField("ECC.PASS.UTILITY~IN.TYPE", new Validation("D:,Customer,Contact,Open Order,Closed Order",""), -1, true);
        cardBrand = new InputField("ECC.PASS.UTILITY~IN.BRAND", new Validation("D:,Visa,MasterCard,Discover,Amex,Diners Club",""), -1, true);
        expireStart = new DateInput("ECC.PASS.UTILITY~IN.START", true);
        expireEnd = new DateInput("ECC.PASS.UTILITY~IN.END", true);   
        lastActivityDate = new NumberInput("ECC.PASS.UTILITY~IN.ACTIVITY", 0);
        lastActivityDate.setNegativesAllowed(true);
        lastActivityDate.setIntegerPlaces(3);

        // Two-column grid with labels in column 0 and inputs in column 1 spanning three cells,
        // except the activity row, where the input spans one cell and a Days Ago label follows in
        // column 2.
        JPanel p = new JPanel(new GridBagLayout());
        GridBagConstraints gc = Tools.createConstraints();
        gc.gridx=0;
        gc.gridwidth = 1;
        gc.gridy=0;
        p.add(new JLabel("PASS Type"), gc);
        gc.gridy++;
        p.add(new JLabel("Card Brand"), gc);
        gc.gridy++;
        p.add(new JLabel("Expire Begin"), gc);
        gc.gridy++;
        p.add(new JLabel("Expire End"), gc);
        gc.gridy++;
        p.add(new JLabel("Last Activity Over"), gc);
        gc.gridy++;
        gc.gridx++;
        gc.weightx=1.0;
        gc.gridy=0;
        gc.gridwidth = 3;
        p.add(passType, gc);
        gc.gridy++;
        p.add(cardBrand, gc);
        gc.gridy++;
        p.add(expireStart, gc);
        gc.gridy++;
        p.add(expireEnd, gc);
        gc.gridy++;
        gc.weightx=.05;
        gc.gridwidth = 1;
        p.add(lastActivityDate, gc);
        gc.gridx++;
        gc.weightx=0.333;
        p.add(new JLabel("Days Ago"), gc);
        setLayout(new BorderLayout());
        add(p, BorderLayout.NORTH);
    }

    @Override
    protected  EMenuItem[] addAdditionalFileMenuItems()
    {
      EMenuItem[] menu_items = new EMenuItem[1];
      menu_items[0] = new EMenuItem("View PASS Accounts", KeyEvent.VK_P);
      menu_items[0].addActionListener(this);
      menu_items[0].setParentPane(this);
      return menu_items;
    }

    @Override
    public void actionPerformed(final ActionEvent e)
    {
        // The base class handles its own commands first; this pane then checks only for the item
        // it added.
        super.actionPerformed(e);

        // runReportAllowed runs only when the command matches, and it shows its own error when it
        // fails.
        if (e.getActionCommand().equals("View PASS Accounts") && runReportAllowed())
        {
            // The parameters are wrapped in a new EDynArray and passed to the queue, which copies
            // them into its select subroutine's arguments.
            final EDynArray param=new EDynArray(getParameterList());
            EclipseWindowController.showDialog(this, new EPAPassQueue(param), true);
        }
    }

    @Override
    protected boolean runReportAllowed(){
        // Both expire dates must be given together, or neither
        if((!expireEnd.getID().equals("")&&expireStart.getID().equals(""))||(!expireStart.getID().equals("")&&expireEnd.getID().equals("")))
        {
            EclipseOptionPane.showErrorMessage("REQUIRE_ERR", this, "Please Provide A Begin And End Expire Dt");
            cardBrand.requestFocus();
            return false;
        }
        return true;
    }

    @Override
    protected String getPhantomRoutine()
    {
        return "EPA.PASS.UTILITY.PH";
    }

    @Override
    protected String getReportTitle()
    {
        return "EPA PASS Utility";
    }

    @Override
    public boolean hasPrintAbility()
    {
        return false;
    }

    @Override
    public EDynArray getParameterList()
    {
        // Parameter 3 is itself an array whose first row holds the begin and end dates as values 1
        // and 2, so the four parameters are type, brand, expire range and activity days.
        EDynArray expireData=new EDynArray();
        expireData.set(1,1,expireStart.getID());
        expireData.set(1,2,expireEnd.getID());
        EDynArray param=new EDynArray();
        param.set(1,passType.getID());
        param.set(2,cardBrand.getID());
        param.set(3,expireData);
        param.set(4,lastActivityDate.getID());
        return param;
    }
}
