/*
 * Shows a small dialog for entering or viewing an external payment's amount, source and reference
 * on an order. The constructor seeds the three values, and initContent puts them in input fields
 * whose change events write back into those same values for the getters to expose. Accept marks
 * the return value "OK" unless the dialog is view-only, and either button closes the window.
 * windowCloseAllowed then rejects an accepted entry whose source or reference is empty.
 */
package com.obnedor.orderentry.sales;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EclipseOptionPane;
import com.obnedor.Tools;
import com.obnedor.files.Ledger;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.NumberInput;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

public class SOEExternalPayment extends ContentPane
{
	private static final long serialVersionUID = 1L;
	private int gen; 
	private int pgen; 
	private Ledger order;
	private String collectBranch;
	private String customerName;
	private String externalAmtID;
	private String externalSrcID;
	private String externalRef;
	
	public SOEExternalPayment(Ledger order, int gen, int pgen, String externalAmtID, String externalSrcID, 
			String externalRef, String collectBranch, boolean viewOnly, String customerName)
	{
		this.order = order;
		this.gen = gen;
		this.pgen = pgen;
		this.collectBranch = collectBranch;
		this.externalAmtID = externalAmtID;
		this.externalSrcID = externalSrcID;
		this.externalRef = externalRef;
		this.customerName = customerName;
		// view_only is stored here and applied through setViewOnly at the end of initContent, once
		// all fields exist.
		view_only = viewOnly;
	}
	
	 /**
	  * Accept and Cancel both close the window. Only Accept in edit mode sets "OK", so Cancel or a
	  * view-only Accept leaves the return value as it was.
	  */
	 public void actionPerformed(ActionEvent e)
	    {
	       String cmd = e.getActionCommand();

	       if (cmd.equals("Accept") && !isViewOnly())
	       {
	          setReturnValue("OK");
	       }
	    
	       closeWindow();
	    }

	 public boolean hasExternalMenus()
	    { return false; }

	 public String getTitle()
	    { return("External Payment"); }

	 // ===================================
	    // CONTENT AND INPUT COMPONENT INSTANCES
	    // ===================================
	    private EButton accept;
	    private EButton cancel;
	    private ELabel cusName;
	    private ELabel orderID;
	    private NumberInput externalAmtField;
	    private InputField externalSrcField;
	    private InputField externalRefField;
	    
	    public void initContent()
	    {
	       setLayout(new BorderLayout());

	       JPanel panel = new JPanel();
	       panel.setBorder(BorderFactory.createEtchedBorder());
	       panel.setLayout(new BorderLayout());
	       setBorder(BorderFactory.createEtchedBorder());

	       orderID = new ELabel("orderIdVal", order.getID());
	       cusName = new ELabel("cusNameVal", customerName);
	       // Negative amounts are allowed, and the initial value is the amount passed to the
	       // constructor.
	       externalAmtField = new NumberInput("externalAmtField", 2, 2, true);
	       externalAmtField.setNegativesAllowed(true);
	       externalAmtField.addInputChangeListener(this);
	       externalAmtField.setPreferredWidth(15);
	       externalAmtField.setValue(externalAmtID);
	       // Registered as view-only components so that setViewOnly at the end of initContent can
	       // lock them together.
	       addViewOnlyComponent(externalAmtField);
	       
	       externalSrcField = new InputField("externalSourceField", null, -1, false);
	       // The source field is restricted to the codes in attribute 1 of the control record,
	       // paired with the names in attribute 2. Without the record no validation is set and the
	       // displayed name stays blank.
	       EDynArray validSources = Tools.readControlRecord("EXTERNAL.PAYMENT.SOURCES");
		   String externalSrcDisplay = "";
	       if(validSources != null)
	       {
	    	   externalSrcField.setValidation(new DataValidation(validSources.get(1), validSources.get(2)));
	    	   // The name shown beside the current code comes from the same position in attribute
	    	   // 2.
	    	   int pos = Tools.locate(externalSrcID, validSources, 1, 1);
			   if(pos > 0)
			   {
				   externalSrcDisplay = validSources.get(2, pos).toString(); 
			   }
	       }
	       externalSrcField.addInputChangeListener(this);
	       externalSrcField.setValue(externalSrcID, externalSrcDisplay);
	       addViewOnlyComponent(externalSrcField);
	       
	       externalRefField = new InputField("externalRefField", null, -1, false);
	       externalRefField.addInputChangeListener(this);
	       externalRefField.setValue(externalRef); 
	       addViewOnlyComponent(externalRefField);

		   InputPanel infoPanel = new InputPanel();
	       infoPanel.add(new ELabel("orderIdLabel", "Order ID"), orderID);
	       infoPanel.add(new ELabel("customerLabel", "Customer"), cusName);
	       infoPanel.add(new JSeparator(SwingConstants.HORIZONTAL));

	       InputPanel ip = new InputPanel();
	       ip.add(new ELabel("externalAmtLabel", "Amount"), externalAmtField);
	       ip.add(new ELabel("externalSrcLabel", "Source"), externalSrcField);
	       ip.add(new ELabel("externalRefLabel", "Reference"), externalRefField);

	       accept = new EButton("accept", "Accept");
	       accept.addActionListener(this);
	       cancel = new EButton("cancel", "Cancel");
	       cancel.addActionListener(this);
	       JPanel jpButton = new JPanel(new FlowLayout(FlowLayout.CENTER));	    
	       jpButton.setBorder(BorderFactory.createEmptyBorder(10, 0, 0, 0));
	       jpButton.add(accept);
	       jpButton.add(cancel);
	       
	       panel.add(infoPanel, BorderLayout.NORTH);
	       panel.add(ip, BorderLayout.CENTER);

	       panel.add(jpButton, BorderLayout.SOUTH);

	       add(panel, BorderLayout.NORTH);
	       // Called last, after every view-only component has been registered.
	       setViewOnly(view_only);
	    }
	    
		/**
		 * Copies each edit into the matching field so the getters and windowCloseAllowed see the
		 * latest entry. Of the listeners added in initContent, the reference field is the one left
		 * for the final branch.
		 */
		public void inputValueChanged(InputChangeEvent evt)
		{
			Object obj = evt.getSource();
			if(obj == externalAmtField)
			{
				externalAmtID = evt.getNewID();
			}
			else if(obj == externalSrcField)
			{
				externalSrcID = evt.getNewID();
			}
			else
			{
				externalRef = evt.getNewID();
			}
		}
		
		public String getExternalAmtID()
		{
			return externalAmtID;
		}
		
		public String getExternalRef()
		{
			return externalRef;
		}
		
		public String getExternalSrcID()
		{
			return externalSrcID;
		}
		
	    /**
	     * Checks only an accepted edit-mode entry. An empty source or reference shows an error,
	     * clears the "OK" return value and returns false. Source is checked first, so only one
	     * message appears at a time. View-only or unaccepted closes return true.
	     */
	    public boolean windowCloseAllowed()
	    {
	        if(!view_only && getReturnValue().equals("OK"))
	        {
	        	if(getExternalSrcID().isEmpty())
	        	{
	        		EclipseOptionPane.showErrorMessage("externalSrcError", this, "Source can not be empty");
	        		setReturnValue("");
	        		return false;
	        	}
	        	if(getExternalRef().isEmpty())
	        	{
	        		EclipseOptionPane.showErrorMessage("externalRefError", this, "Reference can not be empty");
	        		setReturnValue("");
	        		return false;
	        	}
	        }
	        return true;
	    }
	   
	    private static final String CLASS_NAME = SOEExternalPayment.class.getName();
	    private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);
}
