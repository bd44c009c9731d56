package com.obnedor.reports.orders;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.EclipseRadioButton;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.Validation;
import com.obnedor.reports.ReportViewer;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.MenuTableDialog;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.obnedor.table.TableRowEvent;
import com.obnedor.table.TableRowListener;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Window used to add, delete, and modify heat loss information for a given order.
 * 
 * @see EclipseTable
 * @see EclipseTableColumn
 */
public class HeatLossRoomInfo extends ContentPane implements ActionListener, TableInputChangeListener, ListSelectionListener, InputChangeListener, TableRowListener
{
  private static final long serialVersionUID = 1L;
  protected InputField desc_input, notes_input, type_input;
  protected EclipseTable datatable;
  protected NumberInput btu_loss_input;
  protected ELabel btu_loss_disp;
  protected JRadioButton bath_yes, bath_no, door_yes, door_no;
  protected EDynArray data, tabledata, spcs, fcts;
  protected String cus, id;
  
  /**
   * Constructor - configures data members that are passed in from a previous window.
   * 
   * @param ID the Order ID the data is for.
   * @param heat a dynamic array of heat loss data.
   * @param cus_name the customer's name.
   */
  public HeatLossRoomInfo(String ID, EDynArray heat, String cus_name)
  {
	data = heat;
	id = ID;
	cus = cus_name;
  }
  
  /**
   * If a context sensitive menu item is selected, either change the value of a data member or execute the appropriate method.  If any 
   * radio button is selected, set the boolean "changed" to true.
   */
  public void actionPerformed(ActionEvent ev)
  {
	Object src = ev.getSource();
	String cmd = ev.getActionCommand();
	// Determine if we need to add 20% for a bathroom or if the room has an exterior door
	if (src.equals(bath_yes))
	  bath_percent = 1.2;
	if (src.equals(bath_no))
	  bath_percent = 1.0;
	if (src.equals(door_yes))
	  has_door = "1";
	if (src.equals(door_no))
	  has_door = "0";
	// Set changed and update the totals on all radio buttons
	if (src instanceof JRadioButton)
	{
	  changed = true;
	  calcTable();
	}
	// Determine which menu item was selected.
	if (cmd.equals("Exit"))
	  closeWindow();
	if (cmd.equals("Delete"))
	  deleteData();
	if (cmd.equals("Duplicate Line"))
	  duplicateLine();
	if (cmd.equals("Recap"))
	{
	  String temp = "Detail\u00FDSummary";
	  EDynArray opts = new EDynArray(temp);
	  MenuTableDialog mtd = MenuTableDialog.create(this, "Report Options", new EDynArray("Options"), opts, opts);
	  mtd.setTableSize(100, 50);
	  mtd.showDialog();
	  String opt = mtd.getSelectedID();
	  // Closing the dialog without a choice gives an empty ID, which falls back to the summary
	  // report.
	  if (opt.equals(""))
	    opt = "Summary";
	  runReport(opt);
	}
	if (cmd.equals("Save"))
	  saveData();
  }
  
  /**
   * Run the HEAT.LOSS.RECAP subroutine.
   * 
   * @param opt whether this is a summary, or a detail report
   */
  protected void runReport(String opt)
  {
	try
	{
	  // Call the subroutine to create the heat loss recap report and get its document ID.
	  doc_id = "";
	  // The subroutine takes five arguments: order ID, the whole heat record, customer name and
	  // report option go in, and the report document ID comes back in the last slot.
	  EclipseSubroutine sbr = new EclipseSubroutine("HEAT.LOSS.RECAP", 5);
	  sbr.setArg(0, id);
	  sbr.setArg(1, data);
	  sbr.setArg(2, cus);
	  sbr.setArg(3, opt);
	  sbr.call();
	  // doc_id stays empty if the call throws, so no viewer is opened after a failed call.
	  doc_id = sbr.getArg(4);
	}
	catch (SessionException ue)
	{
	  LOGGER.error("Failed to complete call to subroutine HEAT.LOSS.RECAP.", ue);
	}
	// Display the report.
	if (doc_id != null && !doc_id.equals(""))
	{
	  ReportViewer rv = new ReportViewer(doc_id, true);
	  EclipseWindowController.createWindow(this, rv);
	}
  }
  
  /**
   * Create a new line in the table that is a duplicate of the selected line and update the totals.
   */
  protected void duplicateLine()
  {
	// Nothing happens when no row is selected.
	int row = datatable.getSelectedRow();
	// If no rows in the table are selected, simply do nothing.
	if (row < 0)
	  return;
	// Set the new values in the new row to be exactly the same as the values in the selected row.
	int row_count = datatable.getRowCount();
	// All eight columns of the selected row are copied into the last table row, including the
	// computed total, units and BTU loss; calcTable then recomputes the totals.
	for (int i = 0; i < 8; i++)
	  datatable.setValueAtAbsolute(datatable.getIDValueAt(row, i), row_count - 1, i, false);
	// Update the totals.
	calcTable();
  }
  
  /**
   * Delete all of the room information for a given room.
   */
  protected void deleteData()
  {
	// Confirm the user wants to delete all of this data.  If not, return.
	int ret_val = EclipseOptionPane.showConfirmDialog("deleteData", this, "Are you sure you want to delete these data?", "Confirm Delete", EclipseOptionPane.YES_NO_OPTION);
	// The record is written only when the dialog returns 6; any other answer leaves the data
	// untouched.
	if (ret_val == EclipseOptionPane.YES_OPTION)
	{
	  // Delete all of the data in the dynamic array.
	  for (int i = 18; i < 101; i++)
		data.delete(i, rm);
	  // Replace the information in the heat loss record.
	  Tools.writeRecord("HEAT", id, data);
	  // Close the window.
	  closeWindow();
	}
  }
  
  /**
   * Save all the data in the heat loss record that this window has been altering.
   */
  protected void saveData()
  {
	// Get all the information from the appropriate entry boxes and default fields.
	data.set(18, rm, room);
	data.set(19, rm, desc_input.getID());
	data.set(20, rm, notes_input.getID());
	// The bath flag is saved as "1" only when the 20% bath factor is active.
	if (bath_percent == 1.2)
	  data.set(21, rm, "1");
	else
	  data.set(21, rm, "0");
	data.set(23, rm, has_door);
	// The table data is trimmed before saving so the subvalue loop covers only the rows it
	// returns.
	tabledata = new EDynArray(Tools.trim(datatable.getData()));
	for (int i = 25; i < 33; i++)
	  data.set(i, rm, "");
	for (int i = 1; i < tabledata.dcount() + 1; i++)
	{
	  data.set(25, rm, i, tabledata.get(i, 1, 1));
	  data.set(26, rm, i, tabledata.get(i, 2));
	  data.set(27, rm, i, tabledata.get(i, 3));
	  data.set(28, rm, i, tabledata.get(i, 4));
	  data.set(29, rm, i, tabledata.get(i, 5));
	  data.set(30, rm, i, tabledata.get(i, 6));
	  data.set(31, rm, i, tabledata.get(i, 7));
	  data.set(32, rm, i, tabledata.get(i, 8));
	}
	data.set(33, rm, type_input.getID());
	// Feet of baseboard, baseboard output, and the infiltration dimensions are saved as whole
	// numbers; the infiltration factor is saved as its decimal text.
	data.set(34, rm, "" + bbft);
	data.set(35, rm, "" + (int) bbdiv);
	data.set(36, rm, btu_loss_disp.getText());
	data.set(37, rm, "" + infct);
	data.set(38, rm, "" + (int) inf_length);
	data.set(39, rm, "" + (int) inf_height);
	data.set(40, rm, "" + (int) inf_length2);
	data.set(41, rm, "" + (int) inf_total);
	data.set(42, rm, infmsr);
	data.set(43, rm, "" + (int) inf_btu);
	// Save the dynamic array onto the HEAT file.
	Tools.writeRecord("HEAT", id, data);
	// Changes have been saved.
	changed = false;
  }
  
  /**
   * Determines if the window is allowed to close.  If changes have been made to the heat loss record - ask the user if they want to 
   * save those changes.  If the user cancels, do not allow the window to close at this time.
   */
  public boolean windowCloseAllowed()
  {
	if (changed)
	{
	  // Returning 0 keeps the window open, 1 closes it without saving, and any other answer saves
	  // and then closes.
	  int ret_val = EclipseOptionPane.showConfirmDialog("windowCloseAllowed", this, "Save changes made to this heat loss report?", "Confirm Exit", EclipseOptionPane.YES_NO_CANCEL_OPTION, EclipseOptionPane.QUESTION_MESSAGE);
	  if (ret_val == EclipseOptionPane.CANCEL_OPTION)
		return false;
	  if (ret_val == EclipseOptionPane.NO_OPTION)
		return true;
	  saveData();
	  return true;
	}
	else
	{
	  return true;
	}
  }
  
  /**
   * Called when the user presses enter or any flow key in a row.
   * 
   * @param ev the table row event.
   */
  public void tableRowChanged(TableRowEvent ev)
  {
	changed = true;
  }
  
  /**
   * Called when a row in the table changes.  Set the editable flags of the columns depending on which spec is selected.
   */
  public void valueChanged(ListSelectionEvent ev)
  {
	// Each spec enables only the dimension columns its calculation in calcTable reads; for example
	// WALL uses length and height, so width and total stay read-only.
	int row = datatable.getSelectedRow();
	// Get the spec from the table
	String spec = datatable.getDisplayValueAt(row, 0);
	// If the spec is glass.  Set the editability of the columns
	if (spec.equals("GLASS"))
	{
	  tablecolumns[2].setEditable(false);
	  tablecolumns[3].setEditable(true);
	  tablecolumns[4].setEditable(true);
	  tablecolumns[5].setEditable(true);
	}
	// If the spec is wall.  Set the editability of the columns
	if (spec.equals("WALL"))
	{
	  tablecolumns[4].setEditable(false);
	  tablecolumns[5].setEditable(false);
	  tablecolumns[2].setEditable(true);
	  tablecolumns[3].setEditable(true);
	}
	// If the spec is skylight.  Set the editability of the columns
	if (spec.equals("SKYLIGHT"))
	{
	  tablecolumns[2].setEditable(false);
	  tablecolumns[3].setEditable(true);
	  tablecolumns[4].setEditable(true);
	  tablecolumns[5].setEditable(true);
	}
	// If the spec is ceiling.  Set the editability of the columns
	if (spec.equals("CEILING"))
	{
	  tablecolumns[3].setEditable(false);
	  tablecolumns[5].setEditable(false);
	  tablecolumns[2].setEditable(true);
	  tablecolumns[4].setEditable(true);
	}
	// If the spec is floor.  Set the editability of the columns
	if (spec.equals("FLOOR"))
	{
	  tablecolumns[3].setEditable(false);
	  tablecolumns[5].setEditable(false);
	  tablecolumns[2].setEditable(true);
	  tablecolumns[4].setEditable(true);
	}
	// If the spec is slab.  Set the editability of the columns
	if (spec.equals("SLAB"))
	{
	  tablecolumns[3].setEditable(false);
	  tablecolumns[2].setEditable(true);
	  tablecolumns[4].setEditable(true);
	  tablecolumns[5].setEditable(true);
	}
  }
  
  /**
   * Convert the parameter val to a decimal foot length to preserve inches value.
   * 
   * @param val the measurement as feet, with the inches after the decimal point.
   * @return The conversion of the measurement to decimal feet
   */
  protected double inchesToDecimalFeet(double val)
  {
	// The digits after the decimal point are read as inches: 10.6 becomes 10 + 0.6 / 12 = 10.05
	// feet.
	int whole = (int) val;
	double dec = val - whole;
	dec = dec / 12.0;
	val = whole + dec;
	return val;
  }
  
  /**
   * Calculate the totals for the table.  Change the units value of the row depending on which spec is selected.
   */
  protected void calcTable()
  {
	// Rows are walked in table order, and that order matters: the area of a GLASS or SKYLIGHT row
	// is kept and subtracted from the next WALL or CEILING row, then reset to zero.
	tabledata = datatable.getData();
	int count = tabledata.dcount();
	int walls = 0;
	// The infiltration values restart from 1.0 and the default factor 0.012 on every
	// recalculation, so removed walls do not leave their lengths behind.
	inf_length = 1.00;
	inf_length2 = 1.00;
	inf_height = 1.00;
	tmp_val = 1.00;
	infct = .012;
	double btu_sum = 0.00;
	String tmp = "";
	// With fewer than two exterior walls and no door, the infiltration keeps factor 0.012 and is
	// multiplied by 10.
	int multiplier = 10;
	double glass_area = 0.00;
	double area = 0.00;
	String spec = "";
	double length = 0;
	double width = 0;
	double height = 0;
	// Traverse the rows in the table.
	for (int i = 1; i < count + 1; i++)
	{
	  int row = i - 1;
	  length = 0;
	  width = 0;
	  height = 0;
	  tmp = datatable.getIDValueAt(row, 2);
	  if (!tmp.equals(""))
		length = Double.parseDouble(tmp);
	  tmp = datatable.getIDValueAt(row, 3);
	  if (!tmp.equals(""))
		height = Double.parseDouble(tmp);
	  tmp = datatable.getIDValueAt(row, 4);
	  if (!tmp.equals(""))
		width = Double.parseDouble(tmp);
	  // Empty dimension cells count as zero before the inch conversion.
	  length = inchesToDecimalFeet(length);
	  height = inchesToDecimalFeet(height);
	  width = inchesToDecimalFeet(width);
	  spec = datatable.getIDValueAt(row, 0);
	  // The first row with an empty spec ends the traversal, so rows after a blank one are not
	  // counted.
	  if (spec.equals(""))
		break;
	  // If the spec for this row is slab.  Perform the appropriate calculations.
	  if (spec.equals("SLAB"))
	  {
		// A slab is measured in linear feet, so length and width are added rather than multiplied;
		// 20 and 15 give 35 linear feet.
		area = length + width;
		datatable.setIDValueAt("" + area, i - 1, 5, false);
		datatable.setValueAtAbsolute("Linear ft", i - 1, 6, false);
	  }
	  // If the spec for this row is glass or skylight.  Perform the appropriate calculations.
	  if (spec.equals("GLASS") || spec.equals("SKYLIGHT"))
	  {
		area = height * width;
		glass_area = area;
		datatable.setIDValueAt("" + glass_area, row, 5, false);
		datatable.setValueAtAbsolute("Sqft", row, 6, false);
	  }
	  // If the spec for this row is wall.  Perform the appropriate calculations.
	  if (spec.equals("WALL"))
	  {
		// Wall area is length times height, less the area of any glass row entered just before it;
		// 12 by 8 with a 3 by 4 window gives 96 - 12 = 84 square feet.
		area = length * height;
		walls++;
		// Infiltration uses the raw cell text, not the converted feet, keeping the two longest
		// wall lengths and the tallest height; the conversion is applied later when the total is
		// formed.
		tmp = datatable.getIDValueAt(i - 1, 2).toString();
		if (!tmp.equals(""))
		{
		  tmp_val = Double.parseDouble(tmp);
		  // Track the two longest wall lengths.
		  if (tmp_val > inf_length)
		  {
		    inf_length2 = inf_length;
		    inf_length  = tmp_val;
		  }
		  // A wall length equal to the current longest becomes the second longest.
		  else if (tmp_val > inf_length2)
		  {
		    inf_length2 = tmp_val;
		  }
		}
		tmp = datatable.getIDValueAt(i - 1, 3).toString();
		if (!tmp.equals(""))
		{
		  tmp_val = Double.parseDouble(tmp);
		  // Track the tallest wall height.
		  if (tmp_val > inf_height)
		    inf_height = tmp_val;
		}
		if (glass_area > 0)
		{
		  area = area - glass_area;
		  glass_area = 0;
		  datatable.setValueAtAbsolute("Sqft L/Glass", i - 1, 6);
		}
		else
		{
		  datatable.setValueAtAbsolute("Sqft", i - 1, 6);
		}
		datatable.setValueAtAbsolute("" + area, i - 1, 5);
	  }
	  // If the spec for this row is ceiling.  Perform the appropriate calculations.
	  if (spec.equals("CEILING"))
	  {
		area = length * width;
		if (glass_area > 0)
		{
		  area = area - glass_area;
		  glass_area = 0;
		  datatable.setValueAtAbsolute("Sqft L/Glass", row, 6, false);
		}
		else
		{
		  datatable.setValueAtAbsolute("Sqft", row, 6, false);
		}
		datatable.setIDValueAt("" + area, row, 5, false);
	  }
	  // If the spec for this row is floor.  Perform the appropriate calculations.
	  if (spec.equals("FLOOR"))
	  {
		area = length * width;
		datatable.setIDValueAt("" + area, row, 5, false);
		datatable.setValueAtAbsolute("Sqft", row, 6, false);
	  }
	  // Row BTU loss is area times the design temperature from field 9 times the row factor; 84
	  // square feet at 70 degrees with factor 0.3 gives 1764.
	  double design_temp = Double.parseDouble(data.get(9).toString());
	  // The factor cell must hold a number for every row with a spec, or parsing fails.
	  double factor = Double.parseDouble(datatable.getIDValueAt(i - 1, 1));
	  double btu_loss = area * design_temp * factor;
	  datatable.setValueAtAbsolute("" + (int)btu_loss, i - 1, 7);
	  btu_sum += btu_loss;
	}
	// Calculate the infiltration
		
  // If this room has an exterior door or if this room has three or more exterior walls then set the infiltration factor to .027 and set the "square feet" multiplier to 1.
  if (has_door.equals("1") || walls >= 3)
  {
    // A door or three or more walls sets factor 0.027 with multiplier 1.
    infct = 0.027;
    multiplier = 1;
  }
  
  // If this room has two exterior walls then set the infiltration factor to .018 and set the "square feet" multiplier to 1.
  if (walls == 2)
  {
    // Two exterior walls set 0.018 after the door check, so this factor wins even when the room
    // has a door.
    infct = 0.018;
    multiplier = 1;
  }
  
  infmsr = " Square Ft";
  
  // Calculate the total infiltration.
  inf_total = inchesToDecimalFeet(inf_length) * inchesToDecimalFeet(inf_height) * inchesToDecimalFeet(inf_length2);
  // The unit reads cubic feet only for two or more walls, otherwise square feet.
  if (walls >= 2)
    infmsr = " Cubic Ft";
  double design_temp = Double.parseDouble(data.get(9).toString());
  
  // Finish calculating the infiltration.	
  inf_btu = infct * inf_total * design_temp * multiplier;
 
  // Set the infiltration labels.	
  factor_label.setText(" : " + infct);
  length_label.setText(" : " + inf_length);
  height_label.setText(" : " + inf_height);
  width_label.setText(" : " + inf_length2);
  total_label.setText(" : " + inf_total + " " + infmsr);
  btu_label.setText(" : " + (int)inf_btu);

  // Adjust the BTU loss using the bathroom factor.
  double tbtu = (bath_percent * btu_sum) + inf_btu;
  
  // Set the BTU loss display.
  btu_loss_disp.setText("" + (int)tbtu);
  
  // Select the appropriate BTU output value based on which type of baseboard is selected:
  //  1. STANDARD - 580
  //  2. HI-OUTPUT - 730
  //  3. CAST-IRON - 540
  String bbtype = type_input.getID();
  // A type matching none of these keeps the previous baseboard output.
  if (bbtype.equals("STANDARD"))
    bbdiv = 580.00;
  if (bbtype.equals("HI-OUTPUT"))
    bbdiv = 730.00;
  if (bbtype.equals("CAST-IRON"))
    bbdiv = 540.00;
  if (bbtype.equals("SPECIFIED"))
	bbdiv = Double.parseDouble(data.get(17).toString());
  
  // Determine how many feet of baseboard that we will need based on BTU loss and BTU output. 
  bbft = (int)(tbtu / bbdiv);
  
  // Set displays.
  bsbd_label.setText(" Baseboard Output : " + (int)bbdiv);
  foot_bb_label.setText(" Feet of baseboard for room : " + bbft);
} // calcTable
  
  /**
   * Mark the data as changed when any field is modified, and update the totals when the baseboard type changes.
   */
  public void inputValueChanged(InputChangeEvent ev)
  {
	changed = true;
	// Only a change of baseboard type forces a recalculation; description and notes just mark the
	// data as changed.
	if (ev.getSource().equals(type_input))
	  calcTable();
  }
  
  /**
   * When the spec in the table changes, update the other data in the row appropriately
   */
  public void inputValueChanged(TableInputChangeEvent ev)
  {
	// Get the row and column.
	int row = ev.getRow();
	int col = ev.getColumn();
	changed = true;
	// Column is the spec.
	if (col == 0)
	{
	  // Update the table for the editability and display value.
	  valueChanged(new ListSelectionEvent(datatable, row, row, false));
	  // Find the new factor and set the factor cell in the row.
	  int pos = Tools.locate(ev.getNewID(), spcs, 1, 0);
	  datatable.setValueAt(fcts.get(1, pos), row, 1);
	  // A new spec clears the dimensions, total, units and BTU loss, since they no longer fit the
	  // spec.
	  for (int i = 2; i < 8; i++)
		datatable.setValueAtAbsolute("", row, i);
	}
	// Column is the factor
	if (col == 1)
	{
	  // Call calcTable to update totals.
	  calcTable();
	}
	// Column is the length, height, or width.
	if (col == 2 || col == 3 || col == 4)
	{
	  // Call calcTable to update totals.
	  calcTable();
	}
	// Column is the SQFT value.
	if (col == 5)
	{
	  // Set the units to the appropriate value.
	  if (datatable.getDisplayValueAt(row, 0).equals("SLAB"))
		datatable.setDisplayValueAt("Linear ft", row, 6, false);
	  else
		datatable.setDisplayValueAt("Sqft", row, 6, false);
	  // Update the BTU loss cell for the appropriate row.
	  double area = 0.00;
	  // A cleared total counts as zero area.
	  if (!ev.getNewID().equals(""))
		area = Double.parseDouble(ev.getNewID());
	  double design_temp = Double.parseDouble(data.get(9).toString());
      // The factor cell must already hold a number here.
      String tmp = datatable.getIDValueAt(row, 1);
      double factor = Double.parseDouble(tmp);
	  double btu_loss = area * design_temp * factor;
	  datatable.setValueAtAbsolute("" + (int)btu_loss, row, 7);
	  // Update the total BTU loss.
	  calcTable();
	}
  }
  
  /**
   * This window has no return value.
   */
  public String getReturnValue()
  {
	// Callers always get an empty string.
	return "";
  }
  
  /**
   * Return true to indicate that we have external menus, so the calling window knows to display them.
   */
  public boolean hasExternalMenus()
  {
	return true;
  }
  
  /**
   * Return the menus used by this window.
   */
  public Component[] getExternalMenus()
  {
	// Create the single menu, "File."
	EMenu[] menu = new EMenu[1];
	menu[0] = new EMenu("File", 'F');
	menu[0].addItem("Duplicate Line", 117, 0, this);
	menu[0].addItem("Recap", 99, 0, this);
	menu[0].addSeparator();
	menu[0].addItem("Save", KeyEvent.VK_S, 0, this);
	menu[0].addItem("Delete", KeyEvent.VK_D, 0, this);
	menu[0].addSeparator();
	menu[0].addExitItem(this);
	return menu;
  }
  
  /**
   * Creates and returns the table columns for the window table.
   * 
   * @return EclipseTableColumns[] referencing the table columns.
   * @see EclipseTableColumn
   */
  protected EclipseTableColumn[] createTableColumns()
  {
	// Column positions 0 to 7 are used by index throughout this class and in the stored subvalues
	// 25 to 32, so reordering columns breaks saving and calculations.
	tablecolumns = new EclipseTableColumn[8];
	// Specs
	tablecolumns[0] = TableColumnFactory.createInputTableColumn("Specs", new DataValidation(spcs, spcs), 15, false, false, true, 6);
	// Factor
	tablecolumns[1] = TableColumnFactory.createNumberColumn("Factor", 2, -1, true, true, false, false, 6, -1, -1, 0, null);
	// Length
	tablecolumns[2] = TableColumnFactory.createNumberColumn("Length", 2, -1, true, true, false, false, 6, -1, -1, 0, null);
	// Height
	tablecolumns[3] = TableColumnFactory.createNumberColumn("Height", 2, -1, true, true, false, false, 6, -1, -1, 0, null);
	// Width
	tablecolumns[4] = TableColumnFactory.createNumberColumn("Width", 2, -1, true, true, false, false, 6, -1, -1, 0, null);
	// Sqft
	tablecolumns[5] = TableColumnFactory.createNumberColumn("Total Measurement", 2, -1, true, true, false, false, 10, -1, -1, 0, null);
	// Units
	tablecolumns[6] = TableColumnFactory.createReadOnlyColumn("Units", false, 6);
	// BTU LOSS
	tablecolumns[7] = TableColumnFactory.createReadOnlyColumn("BTU Loss", false, 6);
	return tablecolumns;
  }
  
  /**
   * Prompt the user to select the room to view/edit data on.
   */
  protected void selectRoom()
  {
	// If the selected room is good.  Display data, if not, close window.
	boolean good_room = true;
	// Create the arrays for the MenuTableDialog.
	EDynArray rms = data.get(19);
	EDynArray rms_val = data.get(19);
	// Descriptions in field 19 give the room list; a room's number is its value position, starting
	// at 1.
	int count = data.dcount(19);
	EDynArray rm_num = new EDynArray();
	for (int i = 1; i < count + 1; i++)
	{
	  rm_num.set(1, i, "" + i);
	  rms.set(1, i, i + " - " + rms.get(1, i));
	}
	// Put the new option at the top of the list.
	rms.insert(1, 1, "New");
	rms_val.insert(1, 1, "");
	rm_num.insert(1, 1, "" + (count + 1));
	MenuTableDialog mtd = new MenuTableDialog(this, "Select A Room", new EDynArray("Rooms"), rms, rm_num);
	mtd.setTableSize(250, 100);
	// Show dialog and get selection.
	mtd.showDialog();
	room = mtd.getSelectedID();
	// If no room was selected.
	if (room.equals(""))
	  good_room = false;
	else
	  rm = Integer.parseInt(room);
	if (good_room)
	{
	  // The description comes from the same position as the chosen number in the list that
	  // includes the new entry.
	  String desc = rms_val.toString(1, rm_num.locate(room, 1, 1));
	  desc_input.setValue(desc);
	  room_label.setText(" : " + room);
	  if (!desc.equals("New"))
		displayInitialData();
	}
	else
	  closeWindow();
  }
  
  /**
   * Displays the original data extracted from the database.
   */
  protected void displayInitialData()
  {
	// Set the flag that adds 20% for a bathroom.
	boolean adb = Tools.uniBoolean(data.get(21, rm));
	// Only the "yes" state is applied; "no" is the default set when the buttons are built.
	if (adb)
	{
	  bath_yes.setSelected(true);
	  bath_percent = 1.2;
	}
	// Set the exterior door flag.
	boolean xdr = Tools.uniBoolean(data.get(23, rm));
	if (xdr)
	{
	  door_yes.setSelected(true);
	  has_door = "1";
	}
	// The row count comes from the subvalues of the spec field 25.
	int count = data.get(25, rm).dcount(1, 1);
	EDynArray nts = data.get(20, rm);
	notes_input.setValue(nts);
	// Display the recorded table info in the table.
	for (int i = 1; i < count + 1; i++)
	{
	  tabledata.set(i, 1, data.get(25, rm, i));
	  tabledata.set(i, 2, data.get(26, rm, i));
	  tabledata.set(i, 3, data.get(27, rm, i));
	  tabledata.set(i, 4, data.get(28, rm, i));
	  tabledata.set(i, 5, data.get(29, rm, i));
	  tabledata.set(i, 6, data.get(30, rm, i));
	  tabledata.set(i, 7, data.get(31, rm, i));
	  tabledata.set(i, 8, data.get(32, rm, i));
	}
	datatable.setData(tabledata);
	// Set the baseboard type.
	EDynArray bbtyp = data.get(33, rm);
	EDynArray bbdiv_rec = data.get(35, rm);
	// A room saved without a type falls back to the record's SPECIFIED type with output from field
	// 17, or to STANDARD at 580.
	if (bbtyp.toString().equals(""))
	{
	  if (data.get(3).toString().equals("SPECIFIED"))
	  {
		bbtyp = data.get(3);
		bbdiv_rec = data.get(17);
	  }
	  else
	  {
		bbtyp = new EDynArray("STANDARD");
		bbdiv_rec = new EDynArray("580");
	  }
	}
	type_input.setValue(bbtyp);
	// Display effective baseboard output and feet available in the room.
	bsbd_label.setText("  Baseboard Output : " + bbdiv_rec);
	// bbdiv must be numeric here, or parsing fails.
	bbdiv = Double.parseDouble(bbdiv_rec.toString());
	foot_bb_label.setText("  Feet of baseboard for room : " + data.get(34, rm));
	// Display the rest of the labels.
	btu_loss_disp.setText(data.toString(36, rm));
	factor_label.setText(" : " + data.get(37, rm));
	length_label.setText(" : " + data.get(38, rm));
	height_label.setText(" : " + data.get(39, rm));
	width_label.setText(" : " + data.get(40, rm));
	total_label.setText(" : " + data.get(41, rm) + " " + data.get(42, rm));
	btu_label.setText(" : " + data.get(43, rm));
  }
  
  /**
   * When the window opens, prompt the user to select the room to work on.
   */
  public void frameOpened(EclipseFrameEvent ev)
  {
	selectRoom();
  }
  
  /**
   * Initializes all of the components of the window.
   */
  public void initContent()
  {
	// Arrays used for factor selection in the table.
	String tmp = "GLASS\u00FDWALL\u00FDSKYLIGHT\u00FDCEILING\u00FDFLOOR\u00FDSLAB";
	spcs = new EDynArray(tmp);
	// The factors follow the spcs order; GLASS and SKYLIGHT both read field 10.
	tmp = data.get(10) + "\u00FD" + data.get(11) + "\u00FD" +  data.get(10) + "\u00FD" + data.get(12) + "\u00FD" + data.get(13) + "\u00FD" + data.get(14);
	fcts = new EDynArray(tmp);
	tabledata = new EDynArray();	
	
	/* INFORMATION PANEL */
	{
	  InputPanel label_panel = new InputPanel();
	  ELabel t1 = new ELabel("id_num_lbl", "ID Number");
	  id_label = new ELabel("id_lbl", " : " + id);
	  label_panel.add(t1, id_label);
	  ELabel t2 = new ELabel("cust_name_lbl", "Customer Name");
	  cus_label = new ELabel("cus_lbl", " : " + cus);
	  label_panel.add(t2, cus_label);
	  ELabel t3 = new ELabel("job_t3_lbl", "Job");
	  job_label = new ELabel("job_lbl", " : " + data.get(6));
	  label_panel.add(t3, job_label);
	  ELabel t4 = new ELabel("room_t4_lbl", "Room");
	  room_label = new ELabel("room_lbl", " : " + room);
	  label_panel.add(t4, room_label);
	  ELabel t5 = new ELabel("design_t5_lbl", "Design Temperature");
	  design_label = new ELabel("design_lbl", " : " + data.get(9));
	  label_panel.add(t5, design_label);
	  ELabel t6 = new ELabel("water_t6_lbl", "Water Temperature");
	  water_label = new ELabel("water_lbl", " : " + data.get(16));
	  label_panel.add(t6, water_label);
	  label_panel.setBorder(BorderFactory.createTitledBorder(""));
	  
	/* TOP RIGHT DATA ENTRY PANEL */
	  InputPanel toprightpanel = new InputPanel();
	  notes_input = new InputField("notes_inp", new Validation(), 50, true);
	  notes_input.setPreferredWidth(30);
	  desc_input = new InputField("desc_inp", new Validation(), 50, true);
	  bath_yes = new EclipseRadioButton("bath_inp", "Yes");
	  bath_yes.addActionListener(this);
	  bath_no = new EclipseRadioButton("bath_no_inp", "No");
	  bath_no.addActionListener(this);
	  bath_no.setSelected(true);
	  ButtonGroup bathgp = new ButtonGroup();
	  bathgp.add(bath_yes);
	  bathgp.add(bath_no);
	  door_yes = new EclipseRadioButton("door_yes_inp", "Yes");
	  door_yes.addActionListener(this);
	  door_no = new EclipseRadioButton("door_no_inp", "No");
	  door_no.addActionListener(this);
	  door_no.setSelected(true);
	  ButtonGroup doorgp = new ButtonGroup();
	  doorgp.add(door_yes);
	  doorgp.add(door_no);
	  JPanel bathpanel = new JPanel(new GridLayout(2, 1));
	  bathpanel.add(bath_yes);
	  bathpanel.add(bath_no);
	  bathpanel.setBorder(BorderFactory.createTitledBorder("Add 20% for Bath"));
	  JPanel doorpanel = new JPanel(new GridLayout(2, 1));
	  doorpanel.add(door_yes);
	  doorpanel.add(door_no);
	  doorpanel.setBorder(BorderFactory.createTitledBorder("Exterior Door"));
	  toprightpanel.add("Description", desc_input);
	  toprightpanel.add("Notes", notes_input);
	  JPanel buttonpanel = new JPanel(new GridLayout(1, 2));
	  buttonpanel.add(bathpanel);
	  buttonpanel.add(doorpanel);
	  JPanel toprightmainpanel = new JPanel(new BorderLayout());
	  toprightmainpanel.add(toprightpanel, BorderLayout.CENTER);
	  toprightmainpanel.add(buttonpanel, BorderLayout.SOUTH);
	  toprightmainpanel.setBorder(BorderFactory.createTitledBorder(""));
	  
	  /* DATA ENTRY TABLE PANEL */
	  {
	    JPanel centerpanel = new JPanel(new BorderLayout());
	    datatable = new EclipseTable(createTableColumns());
	    datatable.addTableInputChangeListener(this);
	    datatable.addTableRowListener(this);
	    datatable.setHelpID("roomTable");
	    centerpanel.add(datatable.getScrollContainer(), BorderLayout.CENTER);
	    ListSelectionModel ll = datatable.getSelectionModel();
	    ll.addListSelectionListener(this);
	    
	  /* INFILTRATION PANEL */
	  InputPanel infiltrationpanel = new InputPanel();
	  factor_label = new ELabel("factor_lbl", " : " + inf_factor);
	  length_label = new ELabel("length_lbl", " : " + inf_length);
	  height_label = new ELabel("height_lbl", " : " + inf_height);
	  width_label = new ELabel("width_lbl", " : " + inf_length2);
	  total_label = new ELabel("total_lbl", " : " + inf_total);
	  btu_label = new ELabel("btu_inf_lbl", " : " + inf_btu);
	  infiltrationpanel.add(new ELabel("fac_lbl", "Factor"), factor_label);
	  infiltrationpanel.add(new ELabel("len_lbl", "Length"), length_label);
	  infiltrationpanel.add(new ELabel("hgt_lbl", "Height"), height_label);
	  infiltrationpanel.add(new ELabel("wdt_lbl", "Width"), width_label);
	  infiltrationpanel.add(new ELabel("ttl_lbl", "Total"), total_label);
	  infiltrationpanel.add(new ELabel("btu_lbl", "BTU Loss"), btu_label);
	  infiltrationpanel.setBorder(BorderFactory.createTitledBorder("Infiltration Values"));
	  
	  /* BASEBOARD PANEL */
	  {
	    JPanel bbpanel = new JPanel(new BorderLayout());
	    // The leading comma puts an empty choice first; SPECIFIED is offered only when field 3 of
	    // the record holds it.
	    String bbtypes = ",STANDARD,HI-OUTPUT,CAST-IRON";
	    if (data.get(3).toString().equals("SPECIFIED"))
	      bbtypes = ",SPECIFIED" + bbtypes;
	    type_input = new InputField("type_inp", new DataValidation(bbtypes), 15, false);
	    type_input.setValue("STANDARD");
	    type_input.setPreferredWidth(10);
	    bsbd_label = new ELabel("base_lbl", "  Baseboard Output : " + data.get(17));
	
	    foot_bb_label = new ELabel("foot_lbl", "  Feet of baseboard for room : ");
	    bbpanel.add(bsbd_label, BorderLayout.NORTH);
	    InputPanel ip = new InputPanel();
	    ip.add("Type", type_input);
	    bbpanel.add(ip, BorderLayout.SOUTH);
	    bbpanel.add(foot_bb_label, BorderLayout.CENTER);
	    bbpanel.setBorder(BorderFactory.createTitledBorder("Baseboard Specs"));
	    
	    /* TOTALS PANEL */
	    {
	      JPanel btupanel = new JPanel(new GridBagLayout());
	      String btu_title = null;

	      // Starts at "0" until calcTable or the stored room data sets it.
	      btu_loss_disp = new ELabel("totalBTULossField", "0", SwingConstants.RIGHT);
	      GridBagConstraints bc = Tools.createConstraints();
	      bc.gridx = 0;
	      bc.gridy = 0;
	      bc.weightx = 1.0;
	      bc.anchor = GridBagConstraints.LINE_START;
	      btupanel.add(new ELabel("totalBTULossLabel", "Total BTU Loss"), bc);
	      bc.gridx = 3;
	      bc.anchor = GridBagConstraints.LINE_END;
	      btupanel.add(btu_loss_disp, bc);
	      btupanel.setBorder(BorderFactory.createTitledBorder(btu_title));
	      
	      /* Miscellaneous setup */
	      {
	        // Input listeners for the description, notes and baseboard type fields.
	        desc_input.addInputChangeListener(this);
	        notes_input.addInputChangeListener(this);
	        type_input.addInputChangeListener(this);
	        
	        /* ADD ALL TOP LEVEL COMPONENTS TO THE FRAME */
	        {
	          JPanel toppanel = new JPanel(new BorderLayout());
	          toppanel.add(label_panel, BorderLayout.WEST);
	          toppanel.add(toprightmainpanel, BorderLayout.CENTER);
	          JPanel bottompanel = new JPanel(new GridBagLayout());
	          GridBagConstraints c = Tools.createConstraints();
	          c.gridx = 0;
	          c.gridy = 0;
	          c.weightx = 2.0;
	          bottompanel.add(infiltrationpanel, c);
	          c.gridx = 1;
	          bottompanel.add(bbpanel, c);
	          c.gridx = 2;
	          c.anchor = GridBagConstraints.FIRST_LINE_END;
	          c.insets = new Insets(8, 0, 0, 0);
	          bottompanel.add(btupanel, c);
	          setLayout(new BorderLayout());
	          add(toppanel, BorderLayout.NORTH);
	          add(centerpanel, BorderLayout.CENTER);
	          add(bottompanel, BorderLayout.SOUTH);
	          pack();
	          setTitle("Room Information");
	        }
	      }
	    }
	  }
	}
  }
}
  
  protected String room = "", has_door = "0", infmsr = "";
  protected String doc_id;
  protected ELabel id_label, cus_label, job_label, room_label, design_label, water_label, factor_label,
                   length_label, height_label, width_label, total_label, btu_label, bsbd_label, foot_bb_label;
  protected double inf_factor = 0.00, inf_length2 = 0.00, inf_length = 0.00, inf_total = 0.00, inf_height = 0.00, 
                   inf_btu = 0.00, bath_percent = 1.00, infct = 0.00, bbdiv = 0.00, tmp_val = 1.0;
  protected EclipseTableColumn[] tablecolumns;
  protected int bbft, rm;
  protected boolean changed;
  private static final Logger LOGGER = Logger.getLogger(HeatLossRoomInfo.class);
}
