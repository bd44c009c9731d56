/*
 * Modal dialog that collects the three parts of a pricing matrix key: a customer-side part (cc), a
 * product-side part (pp) and a branch (br_id). createTopPanel builds the inputs and registers this
 * dialog as their listener. inputValueChanged then rebuilds cc, pp and br_id as the user picks
 * values, and clears any fields that compete for the same part. In quick maintenance mode picking
 * either side also clears the other side, and date fields are added. On OK, getMatrixIDInfo
 * decides whether enough was entered. Callers then read the key parts, or getDataInfo for labelled
 * field values.
 */
package com.obnedor.maintenance.pricing;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.CustomerValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.ProductValidation;
import com.obnedor.inputs.StartEndDateVerifier;
import com.obnedor.inputs.Validation;
import com.obnedor.inputs.VendorValidation;
import com.obnedor.maintenance.sprc.SprcDataLevel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;

/**
 * A dialog used in all the maintenance (Quick and Regular) matrices for entering and
 * validating matrix data.
 * 
 * 
 *
 */
public class InitialMatrixDialog extends ContentPane implements InputChangeListener {
  
    /**
     * "S" selects the customer-side validations and adds the Type/Quote row, and "B" lays out a
     * Vendor row instead of Class and Customer.
     */
    private String type;
    private boolean isQuickMaint;
    private InputField class_inp;
    private InputField csize_inp;
    private InputField entity_inp;
    private InputField product_inp;
    private InputField type_quote_inp;
    private InputField group_inp;
    private BranchInputField branch_inp;
   
    private DateInput eff_date_inp;
    private DateInput exp_date_inp;
    
	/**
	 * No components are built here. Every input field is created later by initContent through
	 * createTopPanel.
	 */
	public InitialMatrixDialog(String type, boolean isQuickMaint ) {
		this.type = type;
		this.isQuickMaint = isQuickMaint;
	}
	
	@Override
    public void initContent() {
    
	    setLayout( new BorderLayout() );

	    // createTopPanel must run before any input event arrives, because inputValueChanged and
	    // the button handler use the fields it creates.
	    this.add( createTopPanel(), BorderLayout.NORTH );
	    JPanel p = new JPanel( new FlowLayout() );
	    p.add(new EButton("okbutton", "OK", 'O', this));
	    p.add(new EButton("cancelbutton", "Cancel", 'C', this));
	    
	    add(p, BorderLayout.SOUTH);
	    
	    //set title
	    this.setTitle("Initial Matrix Information");	    
    }

	
   @Override
   public void inputValueChanged(final InputChangeEvent e) {
      // A class choice makes cc "C" plus the class id, so class "ABC" gives "CABC", and it clears
      // the other customer-side inputs. In quick maintenance it also clears the product side, so
      // only one side stays set.
      if (e.getSource().equals(class_inp)) {
         if (!e.getNewID().equals("")) {
            csize_inp.setValue("");
            entity_inp.setValue("");
            type_quote_inp.setValue("");
            if ( isQuickMaint ) {
               group_inp.setValue("");
               product_inp.setValue("");
               pp = "";
            }

            cc = "C" + e.getNewID();
            if( isQuickMaint ) {
               branch_inp.requestFocus();
            } else {
               requestFocusLater(group_inp);
            }
         } else {
            cc = "";
         }
      } else if (e.getSource().equals(csize_inp)) {
         if (!e.getNewID().equals("")) {
            class_inp.setValue("");
            entity_inp.setValue("");
            type_quote_inp.setValue("");
            if ( isQuickMaint ) {
               group_inp.setValue("");
                     product_inp.setValue("");
                     pp = "";
            }
            cc = "Z" + e.getNewID();
            if( isQuickMaint ) {
               branch_inp.requestFocus();
            } else {
               requestFocusLater(group_inp);
            }
         } else {
            cc = "";
         }
      } else if (e.getSource().equals(group_inp)) {
         if (!e.getNewID().equals("")) {
            // An "ALL" group is refused while a type/quote is set (cc starting with "T"), and the
            // field is put back to its previous value. MatrixGroupValidation enforces the same
            // rule.
            if (e.getNewID().equalsIgnoreCase("ALL") && cc.startsWith("T")) {
               group_inp.setValue(e.getOldID(), e.getOldDisplayString());
               return;
            }
            if ( isQuickMaint ) {
               class_inp.setValue("");
                     entity_inp.setValue("");
                     csize_inp.setValue("");
                     type_quote_inp.setValue("");
                     cc = "";
            }
            
            pp = "G" + e.getNewID();
            product_inp.setValue("");
            branch_inp.requestFocus();
         } else {
            pp = "";
         }
      } else if (e.getSource().equals(entity_inp)) {
         // For customer matrices the display string decides whether the customer was cleared. cc
         // takes the raw customer id with no prefix.
         if (type.equals("S")) {
            if (!e.getNewDisplayString().equals("")) {
               class_inp.setValue("");
               csize_inp.setValue("");
               type_quote_inp.setValue("");
               if ( isQuickMaint ) {
                  group_inp.setValue("");
                     product_inp.setValue("");
                     pp = "";
               }
               cc = e.getNewID();
               
               if( isQuickMaint ) {
                  branch_inp.requestFocus();
               } else {
                  requestFocusLater(group_inp);
               }
               
            } else {
               cc = "";
            }
         } else {
            // Vendor path. In quick maintenance the product side is cleared even when the vendor
            // is being blanked. A vendor id gets the prefix "V", and "All" maps to "CVALL".
            if ( isQuickMaint ) {
               group_inp.setValue("");
               product_inp.setValue("");
               pp = "";
            }
            
            if ( e.getNewID().equals("") ) {
               cc = "";
            } else if ( !e.getNewID().equalsIgnoreCase("All") ) {
               cc = "V" + e.getNewID();
            } else {
               cc = "CVALL";
            }
         }
      } else if (e.getSource().equals(product_inp)) {
         // Choosing a product always clears the group, because pp holds only one of the two. The
         // product id goes into pp with no prefix.
         if (!e.getNewID().equals("")) {
                  group_inp.setValue("");
            if ( isQuickMaint ) {
               class_inp.setValue("");
               entity_inp.setValue("");
               csize_inp.setValue("");
               type_quote_inp.setValue("");
               cc = "";
            }
            pp = e.getNewID();
         } else {
            pp = "";
         }
      } else if (e.getSource().equals(type_quote_inp)) {
         // The type/quote id gets the prefix "T". If its first "~" field then reads "TQUOTE", only
         // the second field is kept. For example, id "QUOTE~123" gives "TQUOTE~123" and then cc
         // "T123".
         if (!e.getNewID().equals("")) {
            class_inp.setValue("");
            csize_inp.setValue("");
            entity_inp.setValue("");
            if ( isQuickMaint ) {
               group_inp.setValue("");
               product_inp.setValue("");
               pp = "";
            }
            cc = "T" + e.getNewID();
            if (Tools.field(cc, "~", 1).equals("TQUOTE")) {
               cc = "T" + Tools.field(cc, "~", 2);
            }
         } else {
            cc = "";
         }
      } else if (e.getSource().equals(branch_inp)) {
         // Choosing "All" or "DFLT" leaves br_id empty, and "All" also resets the field's display
         // to DFLT. Any other branch keeps its display string.
         if( e.getNewDisplayString().equalsIgnoreCase("All") ) {
            br_id = "";
            branch_inp.setValue("DFLT");
         } else if( e.getNewDisplayString().equals("DFLT") ) {
            br_id = "";
         } else {
            br_id = e.getNewDisplayString();
         }
      }
   }
   
   public String getBranches() {
      return branch_inp.getSelectedBranches().toString();
   }
     
   /**
    * Focus is requested immediately on the given component.
    */
   private void requestFocusLater(final Component c) {
      c.requestFocus();
   }

    protected JPanel createTopPanel()
    {

    	// Input ids are prefixed with the matrix type, so type "S" gives "S~classinput".
    	class_inp = new InputField(type+"~classinput", null, -1, true);
    	if (type.equals("S")) { class_inp.setValidation(new Validation("S:VERF.PRICE.CLASS", "MCU")); }
    	class_inp.addInputChangeListener( this );

    	//add customer size category for SPRC

    	csize_inp = new InputField(type+"~csizeinput",null, -1, true);
    	if (type.equals("S")) {csize_inp.setValidation(new Validation("S:VERF.CUS.SIZE.CATEGORY", "MCU"));}
    	csize_inp.addInputChangeListener(this);

    	group_inp = new InputField(type+"~groupinput",new MatrixGroupValidation(), -1, true);
    	group_inp.setPreferredWidth(25);
    	group_inp.addInputChangeListener( this );

    	entity_inp = new InputField(type+"~entityfield", null, -1, true);
    	if (type.equals("S")) { entity_inp.setValidation( new CustomerValidation()); }
    	else {
    		// For vendor matrices "All" is accepted as the value ALL without a vendor lookup.
    		// Returning 0 marks it valid.
    		entity_inp.setValidation(new VendorValidation() {
    		   @Override
    		   public int validate(final InputField field, final Object word, final boolean help, final String validation_mode) {
    		      if( word.toString().equalsIgnoreCase("All") ) {
    		         fireAllData(field, "ALL", "ALL");
    		         return 0;
    		      } else {
    		         return super.validate(field, word, help, validation_mode);
    		      }
    		   }
    		} );    		
    	}
    	entity_inp.setPreferredWidth(15);
    	this.addViewOnlyComponent(entity_inp);
    	entity_inp.addInputChangeListener( this );

    	product_inp = new InputField(type+"~prdfield", new ProductValidation(), -1, true);
    	product_inp.addInputChangeListener( this );
    	this.addViewOnlyComponent(product_inp);

    	type_quote_inp = new InputField(type + "~type_quote", new Validation("S:VERF.MATRIX.QUOTE.TYPE", "MCU"),-1,true);
    	this.addViewOnlyComponent(type_quote_inp);
    	type_quote_inp.addInputChangeListener( this );

    	//branch input
    	branch_inp = new BranchInputField(type+"branchinput", 15, 4, false, false);
    	// The branch field starts at DFLT with br_id empty, which matches how inputValueChanged
    	// treats DFLT.
    	branch_inp.setValue("DFLT", "DFLT");
    	br_id = "";
    	this.addViewOnlyComponent(branch_inp);
    	branch_inp.addInputChangeListener(this);

    	// The date inputs exist only in quick maintenance. In any other mode they stay null, and
    	// the date code in getDataInfo and setAutoUpdateFields depends on this mode.
    	if( isQuickMaint ) {
    	   //effective/expiration date
           eff_date_inp = new DateInput(type + "~effdate", new Date());
           exp_date_inp = new DateInput(type + "~expdate");
           new StartEndDateVerifier(eff_date_inp, exp_date_inp, this);
    	}

        // Layouts
        JPanel p = new JPanel(new GridBagLayout());
        GridBagConstraints gc = Tools.createConstraints();

        p.setBorder(BorderFactory.createTitledBorder( "Matrix Information" ));
        gc.gridx = 0; gc.gridy = 0; gc.gridwidth = 1; gc.weightx = 0;
        if (type.equals("B")) {
        	p.add(new javax.swing.JLabel("Vendor"), gc);
        	gc.gridx++; gc.weightx = 1;
        	p.add(entity_inp, gc);
        	gc.gridy++; gc.gridx=0; gc.weightx = 0;
        } else {
        	p.add(new javax.swing.JLabel("Class"), gc);
        	gc.gridx++; gc.weightx = 1;
        	p.add(class_inp, gc);
        	gc.gridy++; gc.gridx=0; gc.weightx = 0;

        	// The customer size/category row appears only when the SPRC level is above SWITCH. The
        	// field is still created and listened to either way.
        	if( sprc_enabled ) {
            	p.add(new javax.swing.JLabel("Cust Size/Category"), gc);
        		gc.gridx++; gc.weightx = 1;
        		p.add(csize_inp, gc);
            	gc.gridy++; gc.gridx=0; gc.weightx = 0;
        	}

        	//customer fields
        	p.add(new javax.swing.JLabel("Customer"), gc);
        	gc.gridx++; gc.weightx = 1;
        	p.add(entity_inp, gc);

        	gc.gridx=0; gc.gridy++; gc.weightx = 0;
        }

        if (type.equals("S")) {
            //type/quote field
        	p.add(new javax.swing.JLabel("Type/Quote"), gc);
        	gc.gridx++; gc.weightx = 1;
        	p.add(type_quote_inp, gc);	
        	gc.gridx = 0; gc.weightx = 0;
        	gc.gridy++;
        }
        
        gc.gridwidth = 2; gc.weightx=1;
        p.add(new javax.swing.JSeparator(javax.swing.JSeparator.HORIZONTAL), gc);

        //product fields
        gc.gridx=0; gc.gridy++; gc.weightx = 0; gc.gridwidth = 1; 
        p.add(new javax.swing.JLabel("Group"), gc);
        gc.gridx++; gc.weightx = 1;
        p.add(group_inp, gc);
        gc.gridx = 0; gc.weightx = 0; gc.gridy++;
        p.add(new javax.swing.JLabel("Product"), gc);
        gc.gridx++; gc.weightx = 1;
        p.add(product_inp, gc);
        gc.gridy++; gc.weightx = 1; gc.gridx = 0; gc.gridwidth = 2;
        p.add(new javax.swing.JSeparator(javax.swing.JSeparator.HORIZONTAL), gc);

        //branch field
        gc.gridx = 0; gc.gridy++; gc.weightx = 0; gc.gridwidth = 1; 
        p.add(new javax.swing.JLabel("Branch/Territory"), gc);
        gc.gridx++; gc.weightx = 1;
        p.add(branch_inp, gc);
        
        // The date rows are added only in quick maintenance, in line with the field creation
        // above.
        if( isQuickMaint ) {
            gc.gridx = 0; gc.weightx = 0; gc.gridwidth = 2; gc.weightx= 1;
            gc.gridy++;
            p.add(new JSeparator(JSeparator.HORIZONTAL), gc);
            
            gc.gridx = 0; gc.gridy++; gc.weightx = 0; gc.gridwidth = 1; 
            p.add(new JLabel("Effective Date"), gc);
            gc.gridx++; gc.weightx = 1;
            p.add(eff_date_inp, gc);
         
            gc.gridx = 0; gc.weightx = 0;
            gc.gridy++;
            p.add(new JLabel("Expiration Date"), gc);
            gc.gridx++; gc.weightx = 1;
            p.add(exp_date_inp, gc);
         }
        
  		return p;
    }

    //returns the matrix id as branch~cc~pp, or null if information is missing
    public String getMatrixIDInfo() {
       // Quick maintenance needs a branch and at least one of cc and pp. Regular maintenance needs
       // both. An empty br_id is allowed, so br_id "", cc "CABC" and pp "G10" give "~CABC~G10".
       if( isQuickMaint ) {
          if( br_id == null || ( (cc == null || cc.equals("")) && (pp == null || pp.equals("")))) {
             return null;
          }
       } else {
          if( br_id == null || cc == null ||cc.equals("") || (pp == null || pp.equals(""))) {
             return null;
          }
       }
         return br_id + "~" + cc + "~" + pp;
    }
    
   /**
    * @return The product/group part of the matrix id
    */
   public String getPP() {
      return pp;
   }

   /**
    * @return The class/customer/vendor/type part of the matrix id
    */
   public String getCC() {
      return cc;
   }

   /**
    * @return The branch id of the matrix
    */
   public String getBrID() {
      return br_id;
   }
   
    @Override
    public void actionPerformed(final ActionEvent e) {
      // When the key is incomplete, an error is shown, focus goes to the class field and the
      // window stays open. Otherwise the dialog closes with OK_OPTION.
      if( e.getActionCommand().equals(OK_OPTION)) {

    	if (getMatrixIDInfo() == null) {
	    	EclipseOptionPane.showErrorMessage("actionPerformed",this, "Insufficient Information entered!");
	    	requestFocusLater(this.class_inp);
	    	return;
    	}

      	setReturnValue(OK_OPTION);
         closeWindow();

      } else if (e.getActionCommand().equals("Cancel")) {
      	// Cancel closes the dialog with CANCEL_OPTION and does no checks.
      	setReturnValue(CANCEL_OPTION);
      	closeWindow();
      }
   }

    
    //1: value
    //2: string field value
    //3: default screen headerfield
	public EDynArray getDataInfo() 
	{
		// The customer side fills slots 1–3 from the first non-empty field, checked in the order
		// class, size/category, entity, type/quote. The product side fills slots 4–6, group before
		// product. Slot 7 holds the branch, and slots 8–9 hold the dates in quick maintenance.
		EDynArray e = new EDynArray();

		if (!class_inp.getValue().toString(1,1).equals("")) {
			e.set(1, class_inp.getValue().lower(1));
                 e.set(2, "Class");
			e.set(3, "C");
		} else if (!csize_inp.getValue().toString(1,1).equals("")) {
			e.set(1, csize_inp.getValue().lower(1));
			e.set(2, "Cust Size / Category");
			e.set(3, "Z");
		} else if (!entity_inp.getValue().toString(1,1).equals("")) {
			e.set(1, entity_inp.getValue().lower(1));
			e.set(2, this.type.equals("B") ? "Vendor" : "Customer");
			// The entity header code "CN" is the same for customers and vendors, and only the
			// label in slot 2 differs.
			e.set(3, "CN");
		} else if (!type_quote_inp.getValue().toString(1,1).equals("")) {
			e.set(1, type_quote_inp.getValue().lower(1));
                e.set(2, "Type / Quote");
                e.set(3, "T");
		}

		if (!group_inp.getValue().toString(1,1).equals("")) {
			e.set(4, group_inp.getValue().lower(1));
                 e.set(5, "Group");
                 e.set(6, "G");
		} else if (!product_inp.getValue().toString(1,1).equals("")) {
                e.set(4, product_inp.getValue().lower(1));
                e.set(5, "Product");
		    e.set(6, "PN");
		}

		e.set(7, branch_inp.getValue().lower(1));
		if( isQuickMaint ) {
		   e.set(8, eff_date_inp.getValue().lower(1));
		   e.set(9, exp_date_inp.getValue().lower(1));
		}
		return e;
	}

    public static final String OK_OPTION = "OK";
    public static final String CANCEL_OPTION = "cancel";
    @Override
    public void clearAllFields() {
    	clearFields();
    }
    public void clearFields() {
    	class_inp.setValue("");
    	csize_inp.setValue("");
    	entity_inp.setValue("");
    	product_inp.setValue("");
    	type_quote_inp.setValue("");
    	group_inp.setValue("");

    	// The key parts are reset along with the fields. With cc and pp empty, getMatrixIDInfo
    	// returns null in both modes until new values are entered.
    	cc = "";
    	pp = "";
    	br_id = "";
    	branch_inp.setValue("DFLT");
    }
    
    /**
     * Sets the entity, branch and date fields from the given values
     * @param br
     * @param contract
     * @param contractName
     * @param effDate
     * @param expDate
     */
    public void setAutoUpdateFields(final String br, final String contract, final String contractName, final String effDate, final String expDate) {
       // Call this only in quick maintenance, since the date inputs exist only there. The stored
       // date strings are converted to display strings through ToolsDateTime.
       entity_inp.setValue(contract, contractName);
       branch_inp.setValue(br);
       eff_date_inp.setValue(effDate, ToolsDateTime.convertEclipseDate(effDate));
       exp_date_inp.setValue(expDate, ToolsDateTime.convertEclipseDate(expDate));
    }
    
    /**
     * These are set when the object is built, before the constructor body runs, so they start
     * empty rather than null.
     */
    private String cc = "";
    private String pp = "";
    private String br_id = "";
    
    /**
     * Read once for each dialog instance, so a later change in SPRC level does not affect a dialog
     * that is already open.
     */
    private final boolean sprc_enabled = SprcDataLevel.getLevel().compareTo(SprcDataLevel.SWITCH) > 0;
    
    /**
     * Reads the enclosing dialog's current cc each time it validates, so its "ALL" rule follows
     * the latest type/quote choice.
     */
    public class MatrixGroupValidation extends Validation {

       public MatrixGroupValidation() {
          super("F:PRICE-GRP", "MCU");
       }
       
       // "ALL" groups are not allowed for type/quote matrices
       @Override
       public int validate(final InputField field, final Object word, final boolean help, final String validation_mode) {
          if( word.toString().equalsIgnoreCase("All") ) {
             // An "ALL" group is rejected while cc holds a type/quote. In every other case "ALL"
             // is accepted directly, and other words go through the normal PRICE-GRP validation.
             if( cc.startsWith("T") ) {
                fireInvalidData(field);
                return 1;
             } else {
                fireAllData(field, "ALL", "ALL");
                return 0;
             }
          } else {
             return super.validate(field, word, help, validation_mode);
          }
       }
    }
}
