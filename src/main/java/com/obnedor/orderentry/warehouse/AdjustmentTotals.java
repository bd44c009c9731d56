/*
 * Shows read-only totals for one ledger adjustment: gross, net and G/L adjustment amounts, gross
 * and net pieces, weights and factors, plus the adjustment date. initContent builds empty labels
 * and a display-only date field. frameOpened then calls getData, which fills them from the
 * JAVA.AOE.TOTALS subroutine, so values appear only after the window opens. OK just closes the
 * window.
 */
package com.obnedor.orderentry.warehouse;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.Tools;
import com.obnedor.files.Ledger;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.orderentry.OESubroutine;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class AdjustmentTotals extends ContentPane
{
    public AdjustmentTotals(Ledger led)
    {
        // No title goes to the superclass; initContent sets one that includes the ledger ID.
        ledger=led;
        setNoWindowCloseIfUnvalidated(true);
    }

    public void initContent()
    {
        gross_adj=new JLabel();
        gross_adj.setHorizontalAlignment(JLabel.RIGHT);
        net_adj=new JLabel();
        net_adj.setHorizontalAlignment(JLabel.RIGHT);
        gl_adj=new JLabel();
        gl_adj.setHorizontalAlignment(JLabel.RIGHT);
        gross_pieces=new JLabel();
        gross_pieces.setHorizontalAlignment(JLabel.RIGHT);
        gross_factor=new JLabel();
        gross_factor.setHorizontalAlignment(JLabel.RIGHT);
        gross_weights=new JLabel();
        gross_weights.setHorizontalAlignment(JLabel.RIGHT);
        net_pieces=new JLabel();
        net_pieces.setHorizontalAlignment(JLabel.RIGHT);
        net_factor=new JLabel();
        net_factor.setHorizontalAlignment(JLabel.RIGHT);
        net_weights=new JLabel();
        net_weights.setHorizontalAlignment(JLabel.RIGHT);

        InputPanel p1=new InputPanel();
        p1.add("Gross Adjustments", gross_adj);
        p1.add("Net Adjustments",net_adj);
        p1.add("G/L Adjustments",gl_adj);
        p1.setBorder(BorderFactory.createTitledBorder("Adjustments"));

        InputPanel p2=new InputPanel();
        p2.add("Gross Pieces", gross_pieces);
        p2.add("Gross Weight",gross_weights);
        p2.add("Gross Factor",gross_factor);
        p2.setBorder(BorderFactory.createTitledBorder("Gross"));

        InputPanel p3=new InputPanel();
        p3.add("Net Pieces", net_pieces);
        p3.add("Net Weight",net_weights);
        p3.add("Net Factor",net_factor);
        p3.setBorder(BorderFactory.createTitledBorder("Net"));

        JPanel p = new JPanel(new GridBagLayout());
        GridBagConstraints gc = Tools.createConstraints();
        // The panels share row 0 and gridx advances after each add, so adjustments, gross and net
        // run left to right.
        gc.gridy = 0;
        gc.weightx = 1;
        p.add(p1,gc); gc.gridx++;
        p.add(p2,gc); gc.gridx++;
        p.add(p3);

        JPanel bp = new JPanel(new FlowLayout(FlowLayout.CENTER));
        bp.add(new EButton("","OK",'O',this));

        setLayout(new BorderLayout());
        add(p,BorderLayout.CENTER);
        add(bp, BorderLayout.SOUTH);

		// A null validation and setEditable(false) make the date display-only; it sits at the top
		// while the totals fill the centre.
		adj_date=new InputField("",null,-1,true);
        adj_date.setEditable(false);
        InputPanel dp=new InputPanel();
        dp.add("Adjustment Date", adj_date);

        add(dp,BorderLayout.NORTH);

        setTitle("Adjustment Totals - "+ledger.getID());
    }

    protected void getData()
    {
        // Argument 2 returns a dynamic array whose first field holds ten values in a fixed order:
        // date, then gross, net and G/L adjustments, then gross pieces, weight and factor, then
        // net pieces, weight and factor. Values are copied as text, unformatted.
        OESubroutine sub=new OESubroutine(ledger.getID(),"JAVA.AOE.TOTALS",3);
        sub.setArg(0,ledger.getID());
        sub.setArg(1,ledger.getGen());
        try
        {
            sub.call();
            EDynArray u = new EDynArray(sub.getArg(2));
			adj_date.setValue(u.get(1,1).toString());
            gross_adj.setText(u.get(1,2).toString());
            net_adj.setText(u.get(1,3).toString());
            gl_adj.setText(u.get(1,4).toString());
            gross_pieces.setText(u.get(1,5).toString());
            gross_weights.setText(u.get(1,6).toString());
            gross_factor.setText(u.get(1,7).toString());
            net_pieces.setText(u.get(1,8).toString());
            net_weights.setText(u.get(1,9).toString());
            net_factor.setText(u.get(1,10).toString());
			// Packing after the labels are filled resizes the frame to fit the returned text; on
			// an exception the labels stay empty and the error is only logged.
			getParentFrame().pack();
        }
        catch(Exception ex)
        {
        	LOGGER.error("Failed to complete call to subroutine JAVA.AOE.TOTALS.", ex);
        }
    }

    public void actionPerformed(ActionEvent e)
    {
        if(e.getActionCommand().equals("OK"))
        {
            closeWindow();
        }
    }

    /**
     * Loading on open rather than in initContent means a parent frame exists for getData to pack
     * once the data arrives.
     */
    public void frameOpened(EclipseFrameEvent e)
    {
		getData();
    }

    private Ledger ledger;
    private JLabel gross_adj,net_adj,gl_adj,
            gross_pieces,gross_weights,gross_factor,
            net_pieces,net_weights,net_factor;
    private InputField adj_date;
    
    private static final Logger LOGGER = Logger.getLogger(AdjustmentTotals.class);
}
