package com.obnedor.inquiry;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.ESeparator;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

/**
 * 
 * Inquiries Additional Statement Options
 * <p>
 * Provides a means to select Additional Statement Options such as
 * Subtotal by, Page Break on and Parent/Child Statements.
 *
 */
public class AdditionalStatementOptions extends ContentPane {
  /**
   * Pane of extra statement choices; every change is forwarded to the statements pane as an action
   * event.
   */
  private static final long serialVersionUID = 1L;
  private ARPrintStatements parentPane;
  private EDynArray additionalOptions;
  private InputField subtotalOption;
  private InputField paginateOption;
  private InputField parentStatementType;
  
  /**
   * Constructor
   * @param parentPane The Statements Pane
   * @param additionalOptions Additional Options selected for Statement Pane 
   */
  public AdditionalStatementOptions(ARPrintStatements parentPane, EDynArray additionalOptions) {
    this.parentPane = parentPane;
    this.additionalOptions = additionalOptions;
    
    createAdditionalStatementOptions();
  }
  
  
  /**
   * Build the Pane of the Additional Statement Options.
   */
   private void createAdditionalStatementOptions() {
      // Each change sends an "Additional Options Changed" action to the parent pane so it can
      // react to the new selection.
      InputChangeListener inputChangeListener = new InputChangeListener() {
         public void inputValueChanged(InputChangeEvent ev) {
            ActionEvent event = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "Additional Options Changed");
            parentPane.actionPerformed(event);
         }
     };
     
      EDynArray options = new EDynArray();
      options.set(1,1,"Bill-To");
      options.set(1,2,"Ship-To");
      options.set(1,3,"Bill-To/Ship-To");
      options.set(1,4,"None");
      
      subtotalOption = new InputField("subtotal_stmt",new DataValidation(options),15,true);
      subtotalOption.setPreferredWidth(16);
      subtotalOption.addInputChangeListener(inputChangeListener);
      // Positions 1 to 3 of additionalOptions seed the three fields in the same order
      // getSelections returns them.
      subtotalOption.setValue(additionalOptions.get(1));
      
      EDynArray options1 = new EDynArray();
      options1.set(1,1,"Bill-To");
      options1.set(1,2,"Bill-To/Ship-To");
      options1.set(1,3,"None");
      
      paginateOption = new InputField("pagebreak_stmt",new DataValidation(options1), 15, true);
      paginateOption.setPreferredWidth(16);
      paginateOption.addInputChangeListener(inputChangeListener);
      paginateOption.setValue(additionalOptions.get(2));

      EDynArray options2 = new EDynArray();
      options2.set(1,1,"Parent");
      options2.set(1,2,"Child");
      options2.set(1,3,"Both");
      
      parentStatementType = new InputField("parent_child_stmt",new DataValidation(options2), 6, true);
      parentStatementType.setPreferredWidth(7);
      // The pane itself is also registered as a listener on the statement type field, in addition
      // to the shared listener.
      parentStatementType.addInputChangeListener(this);      
      parentStatementType.addInputChangeListener(inputChangeListener);
      parentStatementType.setValue(additionalOptions.get(3));

      //put the fields in a grid layout
      InputPanel p = new InputPanel();
      
      p.add("Subtotal By", subtotalOption);
      p.add("    Page Break On", paginateOption);
      p.add(new ESeparator("Parent Statements"));
      p.add("Statement Type", parentStatementType);
      
      setLayout(new BorderLayout());
      add(p,BorderLayout.CENTER);        
    }
   
   /**
    * Provides a convenient way to retrieve a EDynArray of currently selected answers in the
    * Additional Statement Options Pane.
    * @return EDynArray of currently selected answers.
    */
   public EDynArray getSelections() {
     // Result positions 1 to 3 match the positions read in the constructor, so the array can be
     // passed back in to restore the pane.
     EDynArray selections = new EDynArray();     
     selections.set(1, subtotalOption.getValue().get(1,1));
     selections.set(2, paginateOption.getValue().get(1,1));
     selections.set(3, parentStatementType.getValue().get(1,1));     
     return selections;
   }   
}
