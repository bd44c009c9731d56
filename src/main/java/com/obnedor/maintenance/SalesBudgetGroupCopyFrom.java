/*
 * Copies sales budget data from a source budget, found by customer and year, into a target budget
 * held by the caller. The caller passes the target budget and a copy option to the constructor
 * and, for a single-line copy, calls setLineToCopy; initContent builds the customer, year and
 * product/group inputs. On OK the inputs are checked and the source budget is loaded. Then either
 * its whole record replaces the target's, or the values of one matching line in fields 4, 5 and 6
 * go into the target line. getReturnValue reports "UPDATE" when data was copied and an empty
 * string otherwise.
 */
package com.obnedor.maintenance;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.Tools;
import com.obnedor.files.SalesBudget;
import com.obnedor.inputs.CustomerValidation;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.ProductBudgetGroupValidation;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.util.Calendar;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

public class SalesBudgetGroupCopyFrom extends ContentPane implements InputChangeListener
  {
    public SalesBudgetGroupCopyFrom(SalesBudget budget, int op)
          { this.budget = budget;
            copy_option = op;
          }

    public void initContent()
          { cus_input = new InputField("cus_input",new CustomerValidation(),-1,true);
            cus_input.setPreferredWidth(15);

            year_input = new NumberInput("year_input");
            // The year input starts at the current calendar year.
            String yr = ""+Calendar.getInstance().get(Calendar.YEAR);
            year_input.setValue(yr);

            // The product/group input shares val with inputValueChanged, which uses
            // val.isProduct() to decide how the chosen ID is stored.
            prod_input = new InputField("prod_input",val,-1,true);
            prod_input.addInputChangeListener(this);

            ok = new EButton("","OK",'O',this);
            cancel = new EButton("","Cancel",'C',this);

            InputPanel p = new InputPanel();
            p.add("Customer",cus_input);
            p.add("Year",year_input);
            p.add("Product/Group",prod_input);
            p.setBorder(BorderFactory.createTitledBorder(""));

            JPanel pb = new JPanel(new FlowLayout(FlowLayout.CENTER,5,5));
            pb.add(ok);
            pb.add(cancel);

            setLayout(new BorderLayout());

            add(p,"Center");
            add(pb,"South");
          }

    /**
     * Must be called before OK for any option other than COPY_ALL, or the copy stops with an error
     * and an empty return value.
     */
    public void setLineToCopy(int line)
          { line_to_copy = line;
          }

    public void setCopyOption(int op)
          { copy_option = op;
          }

    public void inputValueChanged(InputChangeEvent e)
          { // budget group IDs are stored with a leading slash
            // When val is not in product mode, a chosen group ID such as "A1" is rewritten to
            // "/A1". An empty group then reads as "/", which the OK handler rejects.
            if(e.getSource().equals(prod_input))
              if(!val.isProduct())
                prod_input.setID("/"+e.getNewID());
          }

    public void actionPerformed(ActionEvent e)
          { if(e.getActionCommand().equals("OK"))
              { if(cus_input.getID().equals(""))
                  { EclipseOptionPane.showErrorMessage("actionPerformed1",this,"Customer must not be empty");
                    cus_input.requestFocus();
                    return;
                  }
                // With COPY_ALL an empty product field is accepted, since only the whole record is
                // copied.
                if(prod_input.getID().equals("")&&copy_option==COPY_PRODUCT)
                  { EclipseOptionPane.showErrorMessage("actionPerformed2",this,"Product field must not be empty");
                    prod_input.requestFocus();
                    return;
                  }
                if(prod_input.getID().equals("/"))
                  { EclipseOptionPane.showErrorMessage("actionPerformed3",this,"Budget group field must not be empty");
                    prod_input.requestFocus();
                    return;
                  }
                if(year_input.getID().equals(""))
                  { EclipseOptionPane.showErrorMessage("actionPerformed4",this,"Year field must not be empty");
                    year_input.requestFocus();
                    return;
                  }
                SalesBudget bud = new SalesBudget(cus_input.getID(),year_input.getID());
                // A source record whose string form is empty is taken to mean no budget exists for
                // that customer and year.
                if(bud.getRecord().toString().equals(""))
                  { EclipseOptionPane.showErrorMessage("actionPerformed5",this,"System can not find the sales budget");
                    return;
                  }
                if(copy_option==COPY_ALL)
                  { budget.setRecord(new EDynArray(bud.getRecord().toString()));
                    ret = "UPDATE";
                    closeWindow();
                  }
                else
                  { if(line_to_copy<0)
                      { EclipseOptionPane.showErrorMessage("actionPerformed6",this,"No line specified to copy");
                        ret = "";
                        closeWindow();
                        return;
                      }
                    String to_locate = prod_input.getID();
                    // Looks for the product or group ID among the values of field 3 of the source,
                    // and any result below 1 is treated as not found. The error text names Product
                    // or Budget group according to val's mode.
                    int pos = Tools.locate(to_locate,bud.getField(3),1,0);
                    if(pos<1)
                      { String s = "Budget group";
                    	if(val.isProduct())
                    	  { s = "Product";
                    	  }
                        EclipseOptionPane.showErrorMessage("actionPerformed7",this,"System can not find "+s+" in the sales budget file");
                        return;
                      }
                	EDynArray month_info = bud.getField(6).get(1,pos);
                	EDynArray tot_sales = new EDynArray(bud.getField(4).toString(1,pos,1));
                	EDynArray tot_gp = new EDynArray(bud.getField(5).toString(1,pos,1));
                	budget.setField(6,line_to_copy,month_info);
                	budget.setField(4,line_to_copy,1,tot_sales);
                	budget.setField(5,line_to_copy,1,tot_gp);
                	ret = "UPDATE";
                    closeWindow();
                  }
              }
            else if(e.getActionCommand().equals("Cancel"))
              { closeWindow();
                ret = "";
              }
          }

    public String getReturnValue()
          { return ret;
          }

    public String getTitle()
          { return "Copy From";
          }

    private InputField cus_input;
    private InputField prod_input;
    private NumberInput year_input;
    private EButton ok;
    private EButton cancel;

    /**
     * Shared by the product input and the slash-prefix logic, so both always agree on product or
     * group mode.
     */
    private ProductBudgetGroupValidation val = new ProductBudgetGroupValidation();
    private String ret = "";
    private SalesBudget budget;
    /**
     * -1 means no target line has been chosen yet.
     */
    private int line_to_copy = -1;
    private int copy_option;

    /**
     * Replaces the target's whole record with the source record.
     */
    public static final int COPY_ALL = 1;

    /**
     * Copies one product or group line into line_to_copy, and requires a non-empty product field.
     */
    public static final int COPY_PRODUCT = 2;
  }
