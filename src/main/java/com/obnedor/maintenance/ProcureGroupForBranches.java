/*
 * Shows, read-only, the warehouse and purchase entries returned for one branch of a procure group.
 * display fills the table by calling the PROCURE.GRP.FOR.GET.DATA subroutine with the branch from
 * the input field and the procure group's value, then loads the subroutine's third argument.
 * display runs when the window opens with a non-blank branch and again each time the branch field
 * changes. OK just closes the window.
 */
package com.obnedor.maintenance;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseSubroutine;
import com.obnedor.files.ProcureGroupBranch;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputPanel;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class ProcureGroupForBranches extends ContentPane implements ActionListener,InputChangeListener
{
  private EclipseTable            table;
  private ProcureGroupBranch      procure_group_br;
  private String                  branch;
  private BranchInputField        branch_input;

  public ProcureGroupForBranches( String branch, ProcureGroupBranch proc_br ) 
  {
    this.branch = branch;
		procure_group_br = proc_br;
	}

  public void actionPerformed( ActionEvent ev )
  {
      closeWindow();
  }

  /**
   * Every change to the branch field queries again, so the table follows the field rather than the
   * branch given to the constructor.
   */
  public void inputValueChanged( InputChangeEvent ev )
  {
    display();
  }

  private void display()
  {
    try 
	{
      	// Of the three arguments, the first two are inputs and the third receives the result rows
      	// that are loaded into the table.
      	EclipseSubroutine sbr = new EclipseSubroutine("PROCURE.GRP.FOR.GET.DATA",3);
      	sbr.setArg(0,branch_input.getID());  // procure branch id
      	sbr.setArg(1,procure_group_br.getValue());  // procure id.
      	sbr.call();

      	EDynArray data = new EDynArray(sbr.getArg(2));
      	table.setData(data);
	}
	catch (Exception e)
	{
		// A failed call is only logged, and the table keeps whatever rows it showed before.
		LOGGER.error("Failed to complete call to subroutine PROCURE.GRP.FOR.GET.DATA.", e);
	}
  }
    
  public void frameOpened(EclipseFrameEvent ev)
  {
    // A null or blank branch leaves the table empty until the user enters one.
    if ( branch!=null && !branch.equals("") )
      display();
  }

  public void initContent()
  {
    InputPanel top = new InputPanel();
    branch_input = new BranchInputField("branch_inp",10,false);
    branch_input.addInputChangeListener(this);
    branch_input.setValue(branch);
    JLabel label = new JLabel("Branch");
    label.setDisplayedMnemonic('B');
    label.setLabelFor(branch_input);
    top.add(label, branch_input);

    EclipseTableColumn[] cols = new EclipseTableColumn[2];
    cols[0] = TableColumnFactory.createReadOnlyColumn("Warehouse",true,10);
    cols[1] = TableColumnFactory.createReadOnlyColumn("Purchase",true,10);

    table = new EclipseTable(cols);
    table.setHelpID("procureTable");

    EButton ok = new EButton( "ok_btn", "OK" );
    ok.addActionListener( this );
    ok.setMnemonic('O');

    JPanel buttons = new JPanel();
    buttons.add(ok);
  
    setLayout(new BorderLayout());
    add(top,BorderLayout.NORTH);
    add(table.getScrollContainer(),BorderLayout.CENTER);
    add(buttons,BorderLayout.SOUTH);
    pack();
    setTitle("Branch Procure Groups");
  }
  
  /** Logger for this class. */
	private static final Logger LOGGER = Logger.getLogger(ProcureGroupForBranches.class);

}
