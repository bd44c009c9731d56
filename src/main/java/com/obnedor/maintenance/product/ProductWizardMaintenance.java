package com.obnedor.maintenance.product;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.Tools;
import com.obnedor.files.Product;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.Validation;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Edits a product's wizard subroutine name and its tag/data prompt pairs, and shows whether the
 * subroutine is cataloged and how many parameters it takes.
 */
public class ProductWizardMaintenance extends ContentPane	implements InputChangeListener, TableInputChangeListener
{
	// Variables...
	private Product product;						// product data is being displayed on
	private InputField wizard_routine;				// used to show the wizard subroutine name
	private NumberInput param_num;					// used to show the # of subroutine parameters
	private EclipseCheckBox cataloged;				// used to show whether or not subroutine is cataloged
	private EclipseTable table;						// table used to display wizard prompts
	private JLabel param_label;						// label used to show error in # of parameters
	private JLabel catalog_label;					// label used to show error in cataloging
	
	// Constructor
	public ProductWizardMaintenance(Product product)
	{
		this.product = product;
	} // Constructor
	
	//Method creates the table used to display the prompts and the user's responses
	private void createTable()
	{
		//create the table used to display the data
		EclipseTableColumn[] cols = new EclipseTableColumn[2];
		cols[0] = TableColumnFactory.createInputTableColumn("Tag", null, -1, true, false, true, 25);
		cols[1] = TableColumnFactory.createInputTableColumn("Data", null, -1, true, false, true, 25);

		table = new EclipseTable(cols, true, true);
		table.setGraphEnabled(false);
		table.addTableInputChangeListener(this);
	}

	//used to create the panel used to display the wizard subroutine name
	private JPanel createFields()
	{
		//create the field used to hold the wizard routine
		wizard_routine = new InputField("wizardRoutineInput", new Validation("S:VERF.PGM.NAME.WIZ", ""), -1, true);
		wizard_routine.setPreferredWidth(25);
		wizard_routine.addInputChangeListener(this);

		//create the field to hold the # of parameters
		param_num = new NumberInput("paramInput");
		param_num.setEditable(false);
		param_num.setPreferredWidth(6);

		//create the check box to hold cataloged status
		cataloged = new EclipseCheckBox("catalogedCheckBox");
		cataloged.setEnabled(false);

		//layout the components
		JPanel p = new JPanel(new GridBagLayout());
		GridBagConstraints gc = Tools.createConstraints();
		//label for wizard
		gc.gridx = 0;
		gc.weightx = 0;
		gc.gridy = 0;
		p.add(new JLabel("Wizard Subroutine"),gc);
		//field for subroutine
		gc.gridx++;
		gc.weightx = 1.0;
		gc.gridwidth=3;
		p.add(wizard_routine,gc);
		//label for number of parameters
		gc.gridx = 0;
		gc.gridy++;
		gc.weightx = 0;
		gc.gridwidth=1;
		p.add(new JLabel("Number Of Parameters"),gc);
		//field for number of parameters
		gc.gridx++;
		gc.weightx = .3;
		p.add(param_num,gc);
		//label for cataloged status
		gc.gridx++;
		gc.weightx = .3;
		p.add(new JLabel("Subroutine Cataloged"),gc);
		//cataloged status 
		gc.gridx++;
		gc.weightx = .3;
		p.add(cataloged,gc);
		return p;
	}

	private EclipseStatusBar createStatusBar()
	{
		//create the status bar for the bottom and place values in it.
		EclipseStatusBar bar = new EclipseStatusBar();
		//product display
		bar.add("Product : ",new JLabel(product.getID()),.2);
		//error in # of parameters
		param_label = new JLabel();
		param_label.setForeground(Color.red);
		//cataloged error label
		catalog_label = new JLabel();
		catalog_label.setForeground(Color.red);
		//display these
		bar.add("",param_label,.3);
		bar.add("",catalog_label,.3);
		bar.add("",table.getLineInfoComponent(),.2);
		return bar;
	}

	public void initContent()
	{
		// call routine to create the table used to display data
		createTable();

		//set the layout
		setLayout(new BorderLayout());

		//add the panel used to display the subroutine name
		add(createFields(),BorderLayout.NORTH);
		//add the scroll container
		add(table.getScrollContainer(),BorderLayout.CENTER);
		//add the status bar
		add(createStatusBar(), BorderLayout.SOUTH);
		//set the title...
		setTitle("Product Wizard Maintenance - " + product.getField(Product.DESC_LINE_1).toString());
	} // initContent

	// Returns true if this content pane provides menus that can be used in the main menu
	public boolean hasExternalMenus(){return true;}

	// Gets a reference to the external menus used by this content pane
	public Component[] getExternalMenus()
	{
		EMenu[] menus = new EMenu[1];
		// set up the "File" menu
		menus[0] = new EMenu("File", 'F');
		menus[0].addItem("Save", KeyEvent.VK_S, 0, this);
		menus[0].addExitItem(this);

		return menus;
	} // getExternalMenus

	//To be notified of wizard subroutine changes
	public void inputValueChanged(InputChangeEvent e)
	{
		if(e.getSource().equals(wizard_routine))
		{
			// The subroutine name is stored right away, and the cataloged and parameter indicators
			// are refreshed for the new name.
			product.setField(Product.WIZARD_SUB,e.getNewID());
			displaySubData(e.getNewID());
		}
	}
	//To be notified of changes in the table
	public void inputValueChanged(TableInputChangeEvent e)
	{
		// Tag/data pairs are kept as two parallel sub-value lists in value 1 of the field; row r
		// maps to sub-value r+1, and the whole field is written back each time.
		EDynArray sub_data = product.getEField(Product.WIZARD_TAG_DATA);
		if(e.getColumn() == 0)
			sub_data.set(1,1,e.getRow()+1,e.getNewID());
		else if(e.getColumn() == 1)
			sub_data.set(1,2,e.getRow()+1,e.getNewID());
		product.setField(Product.WIZARD_TAG_DATA,sub_data);
	}

	// handles the opening of the frame container this content is added to
	public void frameOpened(EclipseFrameEvent e)
	{
		// Data is shown before tracking starts, so loading does not mark the product as changed.
		display();
		product.startChanges();
	} // frameOpened

	//Method to display the wizard data for the product
	protected void display()
	{
		//get the current data
		EDynArray data = product.getEField(Product.WIZARD_TAG_DATA);
		//get the number of data items available
		int ct = data.dcount(1,1);
		//create a dynarray to give to the table
		EDynArray tbl_data = new EDynArray();
		for(int i=1;i<=ct;i++)
		{
			tbl_data.set(i,1,data.toString(1,1,i));
			tbl_data.set(i,2,data.toString(1,2,i));
		}
		//set the table data
		table.setData(tbl_data);
		//get the subroutine name
		String subroutine = product.getField(Product.WIZARD_SUB).toString();
		//set it
		wizard_routine.setValue(subroutine);
		//call routine to display the data about the subroutine
		if(!subroutine.equals(""))
			displaySubData(subroutine);
	}

	//Method used to display cataloged status and number of parameters for the subroutine
	protected void displaySubData(String subroutine)
	{
		//look for cataloged status
		EDynArray cat = Tools.readRecord("VOC",subroutine,1);
		//if it is not there use an empty one
		if(cat == null)
			cat = new EDynArray();

		//check if it is a V
		if(cat.toString().equals("V"))
			//if it is it is cataloged
			cat.setValue("1");
		else
			//if not it isn't cataloged!!
			cat.setValue("");

		//Now read the OC
		EDynArray line1 = Tools.readRecord("OC",subroutine,1);
		//if it isn't present create one
		if(line1 == null)
			line1 = new EDynArray();

		//get everything after the '('
		line1.setValue(Tools.field(line1,"(",2));
		//get everything before the ')';
		line1.setValue(Tools.trim(line1,')',2));
		//Change the commas to attribute marks
		line1.setValue(line1.toString().replace(',','\u00FE'));
		//get the number of items left
		int param_ct = line1.dcount();
		//set the cataloged check box from the cataloged status
		if(cat.toBoolean())
		{
			cataloged.setSelected(true);
			catalog_label.setText("");
		}
		else
		{
			cataloged.setSelected(false);
			catalog_label.setText("Not Cataloged");
		}
		//set the param_ct
		param_num.setValue(""+param_ct);
		//if the # isn't 3 note the error in the correct label
		if(param_ct != 3)
			param_label.setText("Parameter # = " + param_ct);
		else
			param_label.setText("");

	}

	public boolean windowCloseAllowed()
	{
		//check for changes before closing
		if(product.isChanged())
		{
			int op = EclipseOptionPane.showSaveDialog(this);
	
			// 6 commits and 1 discards; any other answer cancels the close.
			if(op == EclipseOptionPane.YES_OPTION)
			{
				//save the changes
				product.commitChanges();
				return true;
			}
			else if(op == EclipseOptionPane.NO_OPTION)
			{
				//don't save the changes
				product.ignoreChanges();
				return true;
			}
			else
			{
				//stay here
				return false;
			}
		}
		else
		{
			//end the batch of changes started on opening or after a save
			product.ignoreChanges();
			return true;
		}
	} // windowCloseAllowed

	public void actionPerformed(ActionEvent e)
	{
		//get the command
		String in = e.getActionCommand();
		//is it an exit?
		if(in.equals("Exit"))
		{
			//close the window 
			closeWindow();
		}
		else if(in.equals("Save"))
		{
			//is there data to save?
			if(product.isChanged())
			{
				//save the data
				product.commitChanges();
				//start a new batch of changes
				product.startChanges();
			}
		}
	} //actionPerformed

} // ProductWizardMaintenance
