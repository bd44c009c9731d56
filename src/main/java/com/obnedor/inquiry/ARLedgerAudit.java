/*
 * Shows the audit details of one ledger item and lets the user open its G/L postings or available
 * discounts. The title, captions and posting mode read A/R when the entity type starts with "C"
 * and A/P otherwise. initContent creates the value labels, and frameOpened then fills them from
 * the JAVA.AR.AUDIT subroutine. The parsed result is kept in cusstemp for the discount dialog.
 */
package com.obnedor.inquiry;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.orderentry.ar.ARAdjustments;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class ARLedgerAudit extends ContentPane implements ActionListener
{
	private JLabel id_label;
	private JLabel dollar_entity_label;
	private JLabel product_entity_label;
	private JLabel orig_amount_label;
	private JLabel current_balence_label;
	private JLabel posting_date_label;
	private JLabel discount_date_label;
	private JLabel due_date_label;
	private JLabel aged_current_label;
	private JLabel aging_terms_label;
	private JLabel invoice_status_label;
	private String aid;
	private String cust_id;
	private String comp;
	private EDynArray cusstemp;
	private String entity_type;
	private String vdr_name;

	/**
	 * Only stores the arguments and sets the title. The type must be non-null because startsWith
	 * is called on it, and no data is loaded until frameOpened.
	 */
	public ARLedgerAudit(String cust, String trans, String company, String type)
	{
		entity_type = type;
		aid = trans;
		cust_id = cust;
		comp = company;
		if( entity_type.startsWith("C") )
			setTitle("A/R Item Audit");
		else
			setTitle("A/P Item Audit");
	}


	/**
	 *  Loads the audit data for the item once the frame is open.
	 */
	public void frameOpened(EclipseFrameEvent evt)
	{
		getData(aid, cust_id);
	}


	/**
	 * The subroutine takes three arguments: the item ID in 0, the customer in 1, and the result
	 * read back from 2. Values 1 to 11 of the result fill the labels in order, and value 2 is also
	 * kept as vdr_name for the G/L postings dialog.
	 */
	protected void getData(String aid, String cust_id)
	{
		try
		{
			EclipseSubroutine get_ar_data = new EclipseSubroutine("JAVA.AR.AUDIT", 3);

			get_ar_data.setArg(0, aid);
			get_ar_data.setArg(1, cust_id);
		   
			get_ar_data.call();
			String ar_data = get_ar_data.getArg(2);
			cusstemp = new EDynArray(ar_data);

			vdr_name = cusstemp.get(2).toString();

			id_label.setText(cusstemp.get(1).toString());
			dollar_entity_label.setText(vdr_name);
			product_entity_label.setText(cusstemp.get(3).toString());
			orig_amount_label.setText(cusstemp.get(4).toString());
			current_balence_label.setText(cusstemp.get(5).toString());
			posting_date_label.setText(cusstemp.get(6).toString());
			discount_date_label.setText(cusstemp.get(7).toString());
			due_date_label.setText(cusstemp.get(8).toString());
			aged_current_label.setText(cusstemp.get(9).toString());
			aging_terms_label.setText(cusstemp.get(10).toString());
			invoice_status_label.setText(cusstemp.get(11).toString());
		}
		catch (SessionException e)
		{
			// If the call fails, the error is logged and reported; the labels stay blank and cusstemp
			// keeps its previous value, which is null on the first load.
			LOGGER.error("Failed to complete call to subroutine JAVA.AR.AUDIT.", e);
			EclipseOptionPane.showErrorMessage("getData", this, "Unable to load the audit data for this item.");
		}
	}



	/**
	 * Only code that runs after this call sees the new type, such as the G/L Postings mode. The
	 * title and captions were already chosen from the earlier type.
	 */
	public void setEntityType(String en)
	{
		entity_type = en;

	}


	public void actionPerformed(ActionEvent ev)
	{
		if(ev.getActionCommand().equals("OK"))
		{
			closeWindow();
		}
		// Opens a modal posting history in A/R or A/P mode, passing the item ID twice along with
		// the name from the last load. That name is still null if the load failed.
		if(ev.getActionCommand().equals("G/L Postings"))
		{
			String mode = "";
			if( entity_type.startsWith("C") )
				mode = "A/R";
			else
				mode = "A/P";

			ARAdjustments post_hist = new ARAdjustments(mode, aid, vdr_name, aid, "", "", "", "", "", "", true, "", "");
			EclipseWindowController.showDialog(this, post_hist, true);
		}

		if (ev.getActionCommand().equals("Discounts Available"))
		{
			// Nothing has loaded yet, so there are no values to pass. Value 12 and the discount
			// date (value 7) are passed to the discount dialog.
			if (cusstemp == null)
				return;
			EclipseWindowController.showDialog(this, new ARAuditDisc(cusstemp.get(12).toString(), cusstemp.get(7).toString()), true);
		}
	}


	private JPanel createButtonPanel()
	{
		EButton ok = new EButton ("", "OK");
		ok.addActionListener(this);
		ok.setMnemonic('O');

		EButton glpostings = new EButton ("", "G/L Postings");
		glpostings.addActionListener(this);
		glpostings.setMnemonic('g');

		EButton discavail = new EButton ("", "Discounts Available");
		discavail.setMnemonic('d');
		discavail.addActionListener(this);

		JPanel button_panel = new JPanel(new FlowLayout());
		button_panel.add(glpostings);
		button_panel.add(discavail);
		button_panel.add(ok);

		return button_panel;
	}


	/**
	 * Builds two columns. The captions are added first with narrow insets, and then gridx++ moves
	 * one column right for the value labels. The labels are added in the same order as their
	 * captions, and weightx 1 lets the value column take any extra width.
	 */
	private JPanel createLabelPanel()
	{
		id_label = new JLabel();
		dollar_entity_label = new JLabel();
		product_entity_label = new JLabel();
		orig_amount_label = new JLabel("", JLabel.RIGHT);
		current_balence_label = new JLabel("", JLabel.RIGHT);
		posting_date_label = new JLabel();
		discount_date_label = new JLabel();
		due_date_label = new JLabel();
		aged_current_label = new JLabel();
		aging_terms_label = new JLabel();
		invoice_status_label = new JLabel();

		JPanel panel = new JPanel(new GridBagLayout());
		GridBagConstraints c = Tools.createConstraints();
		c.insets = new Insets(0, 5, 0, 15);

		// Customers show Bill-To and Ship-To captions; anything else shows Pay-To and Ship-From.
		String dollar_entity = "";
		if( entity_type.startsWith("C") )
			dollar_entity = "Bill-To";
		else
			dollar_entity = "Pay-To";

		String product_entity = "";
		if( entity_type.startsWith("C") )
			product_entity = "Ship-To";
		else
			product_entity = "Ship-From";

		panel.add(new JLabel("ID"), c);
		panel.add(new JLabel(dollar_entity), c);
		panel.add(new JLabel(product_entity), c);
		panel.add(new JLabel("Original Amount"), c);
		panel.add(new JLabel("Current Balance"), c);
		panel.add(new JLabel("Posting Date"), c);
		panel.add(new JLabel("Discount Date"), c);
		panel.add(new JLabel("Due Date"), c);
		panel.add(new JLabel("Aged Current"), c);
		panel.add(new JLabel("Aging Terms"), c);
		panel.add(new JLabel("Invoice Status"), c);

		c.gridx++;
		c.weightx = 1;
		c.insets = new Insets(0, 5, 0, 5);
		panel.add(id_label, c);
		panel.add(dollar_entity_label, c);
		panel.add(product_entity_label, c);
		panel.add(orig_amount_label, c);
		panel.add(current_balence_label, c);
		panel.add(posting_date_label, c);
		panel.add(discount_date_label, c);
		panel.add(due_date_label, c);
		panel.add(aged_current_label, c);
		panel.add(aging_terms_label, c);
		panel.add(invoice_status_label, c);
		panel.setBorder(BorderFactory.createTitledBorder(""));
		return panel;
	}


	/**
	 * Must run before frameOpened, because getData writes into the labels created by
	 * createLabelPanel.
	 */
	public void initContent()
	{
		JPanel label_panel = createLabelPanel();
		JPanel button_panel = createButtonPanel();
		setLayout(new BorderLayout());
		add(label_panel, BorderLayout.CENTER);
		add(button_panel, BorderLayout.SOUTH);
	}

    /**
     * Used only in getData's failure path to record a failed subroutine call.
     */
    private static final Logger LOGGER = Logger.getLogger(ARLedgerAudit.class);

}
