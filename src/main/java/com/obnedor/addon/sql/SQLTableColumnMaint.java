/*
 * Shows a pane for viewing or editing one SQL table column, held in a dynamic array whose values 1
 * to 7 are the column name, SQL data type, primary key table, Eclipse data type, file attribute,
 * processing routine and data conversion. The constructor loads three control records of type
 * definitions. initContent then splits the table id, builds the layout and fills it from the array
 * in display. Choosing a type re-labels and shows the parameter fields listed for that type in its
 * control record, and parameter entries are range-checked against the same entry. Pressing OK sets
 * return_ok, after which getReturnValue writes the edited values back into the same array and
 * returns its string form.
 */
package com.obnedor.addon.sql;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseTabbedPane;
import com.obnedor.ImageLoader;
import com.obnedor.Tools;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * The pane registers itself as ActionListener for the OK and Cancel buttons and the File menu exit
 * item, and as InputChangeListener for the type selectors, the data and SQL parameter fields, and
 * the foreign key inputs.
 */
public class SQLTableColumnMaint extends ContentPane implements ActionListener, InputChangeListener 
{

	/**
	 * Creates a new instance of <code>SQLTableColumnMaint</code>.
	 */
	public SQLTableColumnMaint(EDynArray column_info, String table_id, boolean view_only)
	{
		// column_info is stored by reference, so getReturnValue writes into the caller's own
		// array.
		this.column_info = column_info;
		this.table_id = table_id;
		this.view_only = view_only;
		
		// These are read here, before initContent, because createDataPanel builds its validations
		// from attribute 1 of each record, and display and the change handlers look up parameter
		// names in attribute 2. Each record keeps one value position per type code across its
		// attributes.
		eclConv = Tools.readControlRecord("ECL.CONV.TYPES");
		eclData = Tools.readControlRecord("ECL.DATA.TYPES");
		sqlData = Tools.readControlRecord("SQL.DATA.TYPES");
	}

	public String getTitle()
	{
		return "SQL Table Column Maintenance";
	}

	public String getReturnValue()
	{
		// Cancel, the exit item, or OK in view-only mode all leave return_ok false, so the caller
		// gets an empty string and column_info is not written.
		if (! return_ok) return ("");

		// Rebuilds the SQL type as its code plus a bracketed list, so code nvarchar with parameter
		// 255 gives nvarchar(255). The second parameter is added only when both are non-empty, and
		// an empty first parameter drops the list even if the second holds a value.
		String sqlDataTypeInfo = sqlDataTypeInput.getID();
		if (! variableSQLInput1.getID().equals("") && ! variableSQLInput2.getID().equals("")) {
			sqlDataTypeInfo += "(" + variableSQLInput1.getID() + "," + variableSQLInput2.getID() + ")";
		} else if (! variableSQLInput1.getID().equals("")) {
			sqlDataTypeInfo += "(" + variableSQLInput1.getID() + ")";
		}
		String eclDataTypeInfo = eclipseDataTypeInput.getID();
		if (! variableDataInput1.getID().equals("") && ! variableDataInput2.getID().equals("")) {
			eclDataTypeInfo += "(" + variableDataInput1.getID() + "," + variableDataInput2.getID() + ")";
		} else if (! variableDataInput1.getID().equals("")) {
			eclDataTypeInfo += "(" + variableDataInput1.getID() + ")";
		}
		// The conversion takes up to three parameters and uses the longest run of non-empty
		// leading ones: all three, the first two, or the first alone. With 1 and 3 filled but 2
		// empty, only (1) is written.
		String eclConvTypeInfo = eclipseDataConversionInput.getID();
		if (! variableConvInput1.getID().equals("") && ! variableConvInput2.getID().equals("") && ! variableConvInput3.getID().equals("")) {
			eclConvTypeInfo += "(" + variableConvInput1.getID() + "," + variableConvInput2.getID() + "," + variableConvInput3.getID() + ")";
		} else if ( ! variableConvInput1.getID().equals("") && ! variableConvInput2.getID().equals("")) {
			eclConvTypeInfo += "(" + variableConvInput1.getID() + "," + variableConvInput2.getID() + ")";
		} else if (! variableConvInput1.getID().equals("")) {
			eclConvTypeInfo += "(" + variableConvInput1.getID() + ")";
		}
		// Positions 1 to 7 are the ones display reads, so a saved column reopens into the same
		// fields. No other position of column_info is written.
		column_info.set(1, columnNameInput.getID());
		column_info.set(2, sqlDataTypeInfo);
		column_info.set(3, primaryKeyTableInput.getID());
		column_info.set(4, eclDataTypeInfo);
		column_info.set(5, fileAttributeInput.getID());
		column_info.set(6, columnSubroutineInput.getID());
		column_info.set(7, eclConvTypeInfo);
		
		return (column_info.toString());
	}

	public boolean hasExternalMenus()
	{
		return (true);
	}

	/**
	 * addExitItem is given this pane, and actionPerformed closes the window for any command other
	 * than OK outside view-only mode.
	 */
	public Component[] getExternalMenus()
	{
		EMenu[] menus = new EMenu[1];

		menus[0] = new EMenu("File", 'F');
		menus[0].addExitItem(this);
		return (menus);
	}

	public void initContent()
	{
		// table_id is split on '.', taking its first part as schema_name and its second as
		// table_name. This must happen before buildLayout, because createDataPanel puts table_name
		// into the primary key table validation.
		schema_name = Tools.field(table_id, ".", 1);
		table_name = Tools.field (table_id, ".", 2);
		// return_ok starts false each time the content is built; only the OK button sets it.
		return_ok = false;
		
		// buildLayout creates every field that display fills, so the two must run in this order.
		buildLayout();
		display();
	}

	public void frameOpened(EclipseFrameEvent e)
	{
		// checkViewOnly runs when the frame opens, after buildLayout has created viewOnlyLabel.
		// Focus goes to the first editable data field, or to OK when nothing can be edited.
		checkViewOnly();
		if ( ! view_only) {
			fileAttributeInput.requestFocus();
		} else {
			ok_button.requestFocus();
		}
	}

	private void checkViewOnly()
	{
		// The header fields and the primary key column are disabled in both modes. The header
		// values come from table_id, the SQL.TABLE record and column_info, and the key column is
		// derived from the table name.
		setViewOnly(view_only);
		if (view_only) {
			viewOnlyLabel.setText("View Only");
		} else {
			viewOnlyLabel.setText("");
		}
		schemaNameInput.setEnabled(false);
		tableNameInput.setEnabled(false);
		eclipseFileInput.setEnabled(false);
		columnNameInput.setEnabled(false);
		primaryKeyColumnInput.setEnabled(false);
		// The primary key table stays editable only while the foreign key box holds "1", matching
		// the toggling in inputValueChanged.
		boolean primary_key_table_enabled = false;
		if (foreignKeyCheckBox.getValue().equals("1")) primary_key_table_enabled = true;
		primaryKeyTableInput.setEnabled(primary_key_table_enabled);
	}

	protected void buildLayout()
	{
		JPanel top_panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 10));
		JLabel title_label = new JLabel(getTitle());
		title_label.setIcon(ImageLoader.getImageIcon("48x48/application-x-kexiproject-sqlite3.png"));
		title_label.setFont(title_label.getFont().deriveFont(20.0f));
		top_panel.add(title_label);

		// The header fields have no validation and are filled only by display.
		schemaNameInput = new InputField("schema_name",null,50, false);
		tableNameInput = new InputField("table_name",null,50, false);
		columnNameInput = new InputField("column_name",null, 50, false);
		eclipseFileInput = new InputField("eclipse_file",null,50, false);
		InputPanel header_panel = new InputPanel();
		header_panel.add("Schema",schemaNameInput);
		header_panel.add("Table Name",tableNameInput);
		header_panel.add("Column Name",columnNameInput);
		header_panel.add("Eclipse File",eclipseFileInput);
		addViewOnlyComponent (schemaNameInput);
		addViewOnlyComponent (tableNameInput);
		addViewOnlyComponent (columnNameInput);
		addViewOnlyComponent (eclipseFileInput);

		// createDataPanel runs here, so the control records and table_name must already be set.
		EclipseTabbedPane tab_panel = new EclipseTabbedPane(SwingConstants.TOP);
		tab_panel.addTab("Data",createDataPanel());
		tab_panel.addTab("Properties",createColumnPropertiesPanel());

		ok_button = new EButton("","OK");
		cancel_button = new EButton("","Cancel");
		ok_button.setPreferredSize(new Dimension(70,23));
		cancel_button.setPreferredSize(new Dimension(70,23));
		ok_button.addActionListener(this);
		cancel_button.addActionListener(this);

		JPanel button_panel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		button_panel.add(ok_button);
		button_panel.add(cancel_button);

		JPanel main_panel = new JPanel(new BorderLayout());
		main_panel.add(header_panel,BorderLayout.NORTH);
		main_panel.add(tab_panel,BorderLayout.CENTER);
		main_panel.add(button_panel,BorderLayout.SOUTH);

		setLayout(new BorderLayout());
		setPreferredSize(new Dimension(600, 500));
		add(top_panel, BorderLayout.NORTH);
		add(main_panel, BorderLayout.CENTER);
		// createStatusBar creates viewOnlyLabel, which checkViewOnly writes when the frame opens.
		add(createStatusBar(), BorderLayout.SOUTH);
	}

	private JPanel createDataPanel()
	{
		// The grid has one row and two columns: the file-side format on the left and the SQL
		// format on the right.
		JPanel panel = new JPanel(new GridLayout(1,2));
		
		//Eclipse Data Info
		InputPanel eclipse_data_panel = new InputPanel();
		eclipse_data_panel.setBorder(BorderFactory.createTitledBorder("Eclipse Data Format"));

		fileAttributeInput = new InputField("file_attribute", new Validation("","MCU"), 50, false);
		// The conversion and data type selectors are checked against attribute 1 of eclConv and
		// eclData, the lists of known codes.
		eclipseDataConversionInput = new InputField("eclipse_data_conversion",new DataValidation(eclConv.get(1)), 50, true);
		variableConvInput1 = new InputField("varConv1", null, 5, true);
		variableConvInput2 = new InputField("varConv2", null, 5, true);
		variableConvInput3 = new InputField("varConv3", null, 5, true);
		eclipseDataTypeInput = new InputField("eclipse_data_type", new DataValidation(eclData.get(1)), 50, true);
		variableDataInput1 = new InputField("varData1", null, 5, true);
		variableDataInput2 = new InputField("varData2", null, 5, true);
		// Only the type selectors and the data and SQL parameter fields get this pane as change
		// listener. The three conversion parameters are shown and hidden but never range-checked.
		eclipseDataConversionInput.addInputChangeListener(this);
		eclipseDataTypeInput.addInputChangeListener(this);
		variableDataInput1.addInputChangeListener(this);
		variableDataInput2.addInputChangeListener(this);
		addViewOnlyComponent (fileAttributeInput);
		addViewOnlyComponent (eclipseDataConversionInput);
		addViewOnlyComponent (eclipseDataTypeInput);

		// The parameter fields start hidden. display reveals them for a stored type that has a
		// bracketed list, and the change handlers reveal them for a newly chosen type.
		variableConvInput1.setVisible(false);
		variableConvInput2.setVisible(false);
		variableConvInput3.setVisible(false);
		variableDataInput1.setVisible(false);
		variableDataInput2.setVisible(false);

		// The labels start empty and take their text from attribute 2 of the matching control
		// record entry.
		variableConvLabel1 = new JLabel();
		variableConvLabel2 = new JLabel();
		variableConvLabel3 = new JLabel();
		variableDataLabel1 = new JLabel();
		variableDataLabel2 = new JLabel();

		eclipse_data_panel.add("File Attribute",fileAttributeInput);
		eclipse_data_panel.add("Data Conversion",eclipseDataConversionInput);
		eclipse_data_panel.add(variableConvLabel1, variableConvInput1);
		eclipse_data_panel.add(variableConvLabel2, variableConvInput2);
		eclipse_data_panel.add(variableConvLabel3, variableConvInput3);
		eclipse_data_panel.add("Eclipse Data Type",eclipseDataTypeInput);
		eclipse_data_panel.add(variableDataLabel1, variableDataInput1);
		eclipse_data_panel.add(variableDataLabel2, variableDataInput2);
		eclipse_data_panel.add(new JLabel(" "));
		panel.add(eclipse_data_panel);

		//SQL Specific Info
		InputPanel sql_data_panel = new InputPanel();
		sql_data_panel.setBorder(BorderFactory.createTitledBorder("SQL Data Format"));

		sqlDataTypeInput = new InputField("sql_data_type",new DataValidation(sqlData.get(1)),50, true);
		foreignKeyCheckBox = new EclipseCheckBox("foreign_key");
		foreignKeyCheckBox.setEnterToTabMap(true);
		// The table validation string includes table_name, so initContent must have run before
		// this panel is built.
		primaryKeyTableInput = new InputField("primary_key_table",new Validation("S:VERF.SQL.TABLE," + table_name, ""),50, true);
		primaryKeyColumnInput = new InputField("primary_key_column",null,50, true);
		variableSQLInput1 = new InputField("varSQL1", null, 5, true);
		variableSQLInput2 = new InputField("varSQL2", null, 5, true);
		sqlDataTypeInput.addInputChangeListener(this);
		// The checkbox and the table field listen together so that each keeps the other in step in
		// inputValueChanged.
		foreignKeyCheckBox.addInputChangeListener(this);
		primaryKeyTableInput.addInputChangeListener(this);
		variableSQLInput1.addInputChangeListener(this);
		variableSQLInput2.addInputChangeListener(this);
		variableSQLInput1.setVisible(false);
		variableSQLInput2.setVisible(false);
		addViewOnlyComponent (sqlDataTypeInput);
		addViewOnlyComponent (foreignKeyCheckBox);
		addViewOnlyComponent (primaryKeyTableInput);
		addViewOnlyComponent (primaryKeyColumnInput);

		variableSQLLabel1 = new JLabel();
		variableSQLLabel2 = new JLabel();

		sql_data_panel.add("SQL Data Type",sqlDataTypeInput);
		sql_data_panel.add(variableSQLLabel1, variableSQLInput1);
		sql_data_panel.add(variableSQLLabel2, variableSQLInput2);
		sql_data_panel.add("Is Foreign Key?",foreignKeyCheckBox);
		sql_data_panel.add("Primary Key Table",primaryKeyTableInput);
		sql_data_panel.add("Primary Key Column",primaryKeyColumnInput);
		panel.add(sql_data_panel);
		return panel;
	}

	private JPanel createColumnPropertiesPanel()
	{
		JPanel panel = new JPanel(new FlowLayout(FlowLayout.CENTER, 5, 10));

		InputPanel input_panel = new InputPanel();
		columnSubroutineInput = new InputField("column_subroutine",new Validation("S:VERF.SQL.COLUMN.PGM", "MCU"), 25, true);
		columnSubroutineInput.setPreferredWidth(50);
		addViewOnlyComponent (columnSubroutineInput);

		input_panel.add("Column Processing Routine",columnSubroutineInput);
		panel.add(input_panel,BorderLayout.NORTH);
		return panel;
	}

	protected void display()
	{
		// The file name comes from attribute 2 of the SQL.TABLE record keyed by the full table_id,
		// not from column_info.
		String eclipse_file = Tools.readRecord("SQL.TABLE", table_id, 2).toString();
		String column_name = column_info.get(1).toString();
		String sql_data_type = column_info.get(2).toString();
		String primary_key_table = column_info.get(3).toString();
		String eclipse_data_type = column_info.get(4).toString();
		String file_attribute = column_info.get(5).toString();
		String column_subroutine = column_info.get(6).toString();
		String eclipse_data_conversion = column_info.get(7).toString();

		// A column with no stored types is shown as Text and nvarchar(255).
		if (eclipse_data_type.equals("")) eclipse_data_type = "Text";
		if (sql_data_type.equals("")) sql_data_type = "nvarchar(255)";

		schemaNameInput.setValue(schema_name);
		tableNameInput.setValue(table_name);
		eclipseFileInput.setValue(eclipse_file);
		columnNameInput.setValue(column_name);
		fileAttributeInput.setValue(file_attribute);

		// A value with nothing after '(' goes straight into the selector. Otherwise the part
		// before '(' is the code, and the rest is split on ',' with ')' stripped from the last
		// piece. For the default nvarchar(255) the rest is "255)". Its first comma piece already
		// ends in ')', so only field 1 is shown, holding 255.
		if (Tools.field(eclipse_data_conversion, "(", 2).equals("")) {
			eclipseDataConversionInput.setValue(eclipse_data_conversion);
		} else {
			// pos is the code's value position in attribute 1; the parameter labels are the
			// subvalues of attribute 2 at that position.
			int pos = eclConv.locate(Tools.field(eclipse_data_conversion, "(", 1), 1, 1);
			eclipseDataConversionInput.setValue(Tools.field(eclipse_data_conversion, "(", 1));
			variableConvInput1.setVisible(true);
			variableConvLabel1.setText(eclConv.get(2, pos, 1).toString());
			variableConvLabel1.setVisible(true);
			// For code(10,2) the first piece "10" lacks ')' but the second "2)" has it, so 10 and
			// 2 fill two fields. A list whose second piece lacks ')' is read as three parameters.
			if (Tools.field(Tools.field(eclipse_data_conversion, "(", 2), ",", 1).endsWith(")")) {
				variableConvInput1.setValue(Tools.field(Tools.field(Tools.field(eclipse_data_conversion, "(", 2), ",", 1), ")", 1));
			} else if (Tools.field(Tools.field(eclipse_data_conversion, "(", 2), ",", 2).endsWith(")")) {
				variableConvInput1.setValue(Tools.field(Tools.field(eclipse_data_conversion, "(", 2), ",", 1));
				variableConvInput2.setVisible(true);
				variableConvInput2.setValue(Tools.field(Tools.field(Tools.field(eclipse_data_conversion, "(", 2), ",", 2), ")", 1));
				variableConvLabel2.setText(eclConv.get(2, pos, 2).toString());
				variableConvLabel2.setVisible(true);
			} else {
				variableConvInput1.setValue(Tools.field(Tools.field(eclipse_data_conversion, "(", 2), ",", 1));
				variableConvInput2.setVisible(true);
				variableConvInput2.setValue(Tools.field(Tools.field(eclipse_data_conversion, "(", 2), ",", 2));
				variableConvInput3.setVisible(true);
				variableConvInput3.setValue(Tools.field(Tools.field(Tools.field(eclipse_data_conversion, "(", 2), ",", 3), ")", 1));
				variableConvLabel2.setText(eclConv.get(2, pos, 2).toString());
				variableConvLabel2.setVisible(true);
				variableConvLabel3.setText(eclConv.get(2, pos, 3).toString());
				variableConvLabel3.setVisible(true);
			}
		}

		// Data types use the same parsing but allow at most two parameters. For a list like
		// (a,b,c), field 2 gets "b", because only the second comma piece is read.
		if (Tools.field(eclipse_data_type, "(", 2).equals("")) {
			eclipseDataTypeInput.setValue(eclipse_data_type);
		} else {
			int pos = eclData.locate(Tools.field(eclipse_data_type, "(", 1), 1, 1);
			eclipseDataTypeInput.setValue(Tools.field(eclipse_data_type, "(", 1));
			variableDataInput1.setVisible(true);
			variableDataLabel1.setText(eclData.get(2, pos, 1).toString());
			variableDataLabel1.setVisible(true);
			if (Tools.field(Tools.field(eclipse_data_type, "(", 2), ",", 1).endsWith(")")) {
				variableDataInput1.setValue(Tools.field(Tools.field(Tools.field(eclipse_data_type, "(", 2), ",", 1), ")", 1));
			} else {
				variableDataInput1.setValue(Tools.field(Tools.field(eclipse_data_type, "(", 2), ",", 1));
				variableDataInput2.setVisible(true);
				variableDataInput2.setValue(Tools.field(Tools.field(Tools.field(eclipse_data_type, "(", 2), ",", 2), ")", 1));
				variableDataLabel2.setText(eclData.get(2, pos, 2).toString());
				variableDataLabel2.setVisible(true);
			}
		}

		// The SQL type is parsed the same way, with up to two parameters and labels taken from
		// sqlData.
		if (Tools.field(sql_data_type, "(", 2).equals("")) {
			sqlDataTypeInput.setValue(sql_data_type);
		} else {
			int pos = sqlData.locate(Tools.field(sql_data_type, "(", 1), 1, 1);
			sqlDataTypeInput.setValue(Tools.field(sql_data_type, "(", 1));
			variableSQLInput1.setVisible(true);
			variableSQLLabel1.setText(sqlData.get(2, pos, 1).toString());
			variableSQLLabel1.setVisible(true);
			if (Tools.field(Tools.field(sql_data_type, "(", 2), ",", 1).endsWith(")")) {
				variableSQLInput1.setValue(Tools.field(Tools.field(Tools.field(sql_data_type, "(", 2), ",", 1), ")", 1));
			} else {
				variableSQLInput1.setValue(Tools.field(Tools.field(sql_data_type, "(", 2), ",", 1));
				variableSQLInput2.setVisible(true);
				variableSQLInput2.setValue(Tools.field(Tools.field(Tools.field(sql_data_type, "(", 2), ",", 2), ")", 1));
				variableSQLLabel2.setText(sqlData.get(2, pos, 2).toString());
				variableSQLLabel2.setVisible(true);
			}
		}

		columnSubroutineInput.setValue(column_subroutine);

		String is_foreign_key;
		String primary_key_column;

		// A non-empty primary key table ticks the foreign key box and derives the key column as
		// the table plus _id, so CUSTOMER gives CUSTOMER_id.
		if (! primary_key_table.equals("")) {
			is_foreign_key = "1";
			primary_key_column = primary_key_table + "_id";
		} else {
			is_foreign_key = "0";
			primary_key_column = "";
		}

		foreignKeyCheckBox.setValue(is_foreign_key);
		primaryKeyTableInput.setValue(primary_key_table);
		primaryKeyColumnInput.setValue(primary_key_column);
	}

	private EclipseStatusBar createStatusBar()
	{
		EclipseStatusBar statusBar = new EclipseStatusBar();
		viewOnlyLabel = new JLabel("");
		viewOnlyLabel.setForeground(Color.red);
		statusBar.add("", viewOnlyLabel, .8);
		return (statusBar);
	}

	public void inputValueChanged(InputChangeEvent evt)
	{
		Object src = evt.getSource();
		String newID = evt.getNewID();

		// Unticking clears and locks the table field and clears the key column. Ticking only
		// unlocks the table field, which stays empty until a name is entered.
		if (src == foreignKeyCheckBox) {
			if (newID.equals("0")) {
				primaryKeyTableInput.setEnabled(false);
				primaryKeyTableInput.setValue("");
				primaryKeyColumnInput.setValue("");
			} else if (newID.equals("1")) {
				primaryKeyTableInput.setEnabled(true);
			}
		} else if (src == primaryKeyTableInput) {
			// Clearing the table unticks the box and locks the field again. Entering a table name
			// derives its _id column the same way display does.
			if (newID.equals("")) {
				foreignKeyCheckBox.setValue("0");
				primaryKeyTableInput.setEnabled(false);
				primaryKeyColumnInput.setValue("");
			} else {
				String primary_key_column = newID + "_id";
				primaryKeyColumnInput.setValue(primary_key_column);
			}
		} else if (src == eclipseDataConversionInput) {
			doDataConversionChange();
		} else if (src == eclipseDataTypeInput) {
			doDataTypeChange();
		} else if (src == sqlDataTypeInput) {
			doSQLDataTypeChange();
		} else if (src == variableDataInput1 || src == variableDataInput2) {
			doVariableDataInputChange(src);
		} else if (src == variableSQLInput1 || src == variableSQLInput2) {
			doVariableSQLInputChange(src);
		}
	}

	public void actionPerformed(ActionEvent ev)
	{
		String cmd = ev.getActionCommand();

		// Only OK outside view-only mode marks the result as accepted. Every action, including
		// Cancel and OK in view-only mode, closes the window.
		if (cmd.equals("OK") && ! view_only) {
			return_ok = true;
		}
		closeWindow();
	}

	private void doDataConversionChange()
	{
		// Clearing the code blanks the three labels and hides the fields, but leaves their values
		// in place.
		if (eclipseDataConversionInput.getID().equals("")) {
			variableConvLabel1.setText("");
			variableConvLabel2.setText("");
			variableConvLabel3.setText("");
			variableConvInput1.setVisible(false);
			variableConvInput2.setVisible(false);
			variableConvInput3.setVisible(false);
			return;
		}

		// A code not found in attribute 1 gives pos 0, which leaves the fields as they were.
		int pos = eclConv.locate(eclipseDataConversionInput.getID(), 1, 1);
		if (pos > 0) {
			// Old parameter values are cleared first so that values from the previous type do not
			// carry over to the new one.
			variableConvInput1.setValue("");
			variableConvInput2.setValue("");
			variableConvInput3.setValue("");
			// The number of subvalues in attribute 2 at pos sets how many fields are shown. Two
			// names show fields 1 and 2 and hide field 3, and an empty attribute 2 hides all
			// three.
			if (! eclConv.get(2, pos).toString().equals("")) {
				int varCount = eclConv.dcount(2, pos);
				variableConvInput1.setVisible(true);
				variableConvLabel1.setText(eclConv.get(2, pos, 1).toString());
				if (varCount > 1) {
					variableConvInput2.setVisible(true);
					variableConvLabel2.setText(eclConv.get(2, pos, 2).toString());
					if (varCount > 2) {
						variableConvInput3.setVisible(true);
						variableConvLabel3.setText(eclConv.get(2, pos, 3).toString());
					} else {
						variableConvLabel3.setText("");
						variableConvInput3.setVisible(false);
					}
				} else {
					variableConvLabel2.setText("");
					variableConvLabel3.setText("");
					variableConvInput2.setVisible(false);
					variableConvInput3.setVisible(false);
				}
			} else {
				variableConvLabel1.setText("");
				variableConvLabel2.setText("");
				variableConvLabel3.setText("");
				variableConvInput1.setVisible(false);
				variableConvInput2.setVisible(false);
				variableConvInput3.setVisible(false);
			}
		}
	}

	private void doDataTypeChange()
	{
		if (eclipseDataTypeInput.getID().equals("")) {
			variableDataLabel1.setText("");
			variableDataLabel2.setText("");
			variableDataInput1.setVisible(false);
			variableDataInput2.setVisible(false);
			return;
		}

		int pos = eclData.locate(eclipseDataTypeInput.getID(),1,1);
		if (pos > 0) {
			variableDataInput1.setValue("");
			variableDataInput2.setValue("");
			if (! eclData.get(2, pos).toString().equals("")) {
				int varCount = eclData.dcount(2, pos);
				variableDataInput1.setVisible(true);
				variableDataLabel1.setText(eclData.get(2,pos,1).toString());
				// Unlike the conversion handler, this one also sets validations. When attribute
				// 5's first subvalue is "1", a non-empty subvalue 1 of attribute 6 becomes field
				// 1's Validation and an empty one removes it. Field 2 always takes subvalue 2 of
				// attribute 6, whatever attribute 5 holds.
				if (eclData.get(5,pos,1).toString().equals("1")) {
					if (! eclData.get(6,pos,1).toString().equals("")) {
						variableDataInput1.setValidation(new Validation(eclData.get(6,pos,1).toString(), ""));
					} else {
						variableDataInput1.setValidation(null);
					}
				}
				if (varCount > 1) {
					variableDataInput2.setVisible(true);
					variableDataLabel2.setText(eclData.get(2, pos, 2).toString());
					if (! eclData.get(6,pos,2).toString().equals("")) {
						variableDataInput2.setValidation(new Validation(eclData.get(6,pos,2).toString(), ""));
					} else {
						variableDataInput2.setValidation(null);
					}
				} else {
					variableDataLabel2.setText("");
					variableDataInput2.setVisible(false);
				}
			} else {
				variableDataLabel1.setText("");
				variableDataLabel2.setText("");
				variableDataInput1.setVisible(false);
				variableDataInput2.setVisible(false);
			}
		}
	}

	private void doSQLDataTypeChange()
	{
		if (sqlDataTypeInput.getID().equals("")) {
			variableSQLLabel1.setText("");
			variableSQLLabel2.setText("");
			variableSQLInput1.setVisible(false);
			variableSQLInput2.setVisible(false);
			return;
		}

		int pos = sqlData.locate(sqlDataTypeInput.getID(),1,1);
		if (pos > 0) {
			variableSQLInput1.setValue("");
			variableSQLInput2.setValue("");
			if (! sqlData.get(2, pos).toString().equals("")) {
				int varCount = sqlData.dcount(2, pos);
				variableSQLInput1.setVisible(true);
				variableSQLLabel1.setText(sqlData.get(2, pos, 1).toString());
				// This mirrors doDataTypeChange, reading the same attributes from sqlData for the
				// two SQL parameter fields.
				if (sqlData.get(5, pos, 1).toString().equals("1")) {
					if (! sqlData.get(6, pos, 1).toString().equals("")) {
						variableSQLInput1.setValidation(new Validation(sqlData.get(6, pos, 1).toString(), ""));
					} else {
						variableSQLInput1.setValidation(null);
					}
				}
				if (varCount > 1) {
					variableSQLInput2.setVisible(true);
					variableSQLLabel2.setText(sqlData.get(2, pos, 2).toString());
					if (! sqlData.get(6, pos, 2).toString().equals("")) {
						variableSQLInput2.setValidation(new Validation(sqlData.get(6, pos, 2).toString(), ""));
					} else {
						variableSQLInput2.setValidation(null);
					}
				} else {
					variableSQLLabel2.setText("");
					variableSQLInput2.setVisible(false);
				}
			} else {
				variableSQLLabel1.setText("");
				variableSQLLabel2.setText("");
				variableSQLInput1.setVisible(false);
				variableSQLInput2.setVisible(false);
			}
		}
	}

	private void doVariableDataInputChange(Object src)
	{
		// An empty entry is accepted without checks. If clearing a field raises a change event,
		// this also keeps a field emptied by popValidationMessage from being reported again.
		if (((InputField)src).getID().equals("")) return;

		// svmPos picks the subvalue for this field: 1 for the first parameter and 2 for the
		// second.
		int svmPos = 1;
		if (src == variableDataInput2) svmPos = 2;

		// The entry is found from the type the selector holds now, so the check follows the
		// current choice.
		int pos = eclData.locate(eclipseDataTypeInput.getID(), 1, 1);
		if (pos > 0) {
			// The range check runs only when the field has no validation string of its own and
			// attribute 5 flags this parameter with "1". Attributes 3 and 4 give the inclusive
			// minimum and maximum.
			if (((InputField) src).getValidation().getValidationString().equals("")) {
				if (eclData.get(5, pos, svmPos).equals("1")) {
					int min = Integer.parseInt(eclData.get(3,pos, svmPos).toString());
					int max = Integer.parseInt(eclData.get(4, pos, svmPos).toString());
					String valString = ((InputField) src).getID();
					// With a range of 1 to 10, both 12 and abc lead to the message; abc does so by
					// failing to parse. 10 passes because the bounds are inclusive.
					try {
						int val = Integer.parseInt(valString);
						if (val < min || val > max) {
							popValidationMessage(src, min, max);
						}
					} catch (Throwable ex) {
						popValidationMessage(src, min, max);
					}
				}
			}
		}
	}

	private void doVariableSQLInputChange(Object src)
	{
		if (((InputField)src).getID().equals("")) return;

		int svmPos = 1;
		if (src == variableSQLInput2) svmPos = 2;

		// The same check applies to the SQL parameters, with the bounds taken from sqlData for the
		// selected SQL type.
		int pos = sqlData.locate(sqlDataTypeInput.getID(), 1, 1);
		if (pos > 0) {
			if (((InputField) src).getValidation().getValidationString().equals("")) {
				if (sqlData.get(5, pos, svmPos).equals("1")) {
					int min = Integer.parseInt(sqlData.get(3, pos, svmPos).toString());
					int max = Integer.parseInt(sqlData.get(4, pos, svmPos).toString());
					String valString = ((InputField) src).getID();
					try {
						// An entry equal to this parameter's subvalue in attribute 7 skips the
						// numeric check, so that value is accepted even when it is not a number or
						// lies outside the range.
						if (! valString.equals(sqlData.get(7, pos, svmPos).toString())) {
							int val = Integer.parseInt(valString);
							if (val < min || val > max) {
								popValidationMessage(src, min, max);
							}
						}
					} catch (Throwable ex) {
						popValidationMessage(src, min, max);
					}
				}
			}
		}
	}

	/**
	 * The message is the parameter's current label followed by the range, so a label Size with 1
	 * and 10 gives "Size must be 1 to 10". The field is then emptied and refocused for re-entry.
	 */
	private void popValidationMessage(Object src, int min, int max)
	{
		String message = "";

		if (src == variableDataInput1) {
			message += variableDataLabel1.getText();
		} else if (src == variableDataInput2) {
			message += variableDataLabel2.getText();
		} else if (src == variableSQLInput1) {
			message += variableSQLLabel1.getText();
		} else if (src == variableSQLInput2) {
			message += variableSQLLabel2.getText();
		}
		message += " must be " + min + " to " + max;

		EclipseOptionPane.showErrorMessage("var_validation_1", this, message);
		((InputField) src).setID("");
		((InputField) src).setDisplayString("");
		((InputField) src).requestFocus();
	}

	/**
	 * The constructor replaces this with its argument; getReturnValue writes into whichever array
	 * the field holds.
	 */
	private EDynArray column_info = new EDynArray();
	/**
	 * These are read once in the constructor. Attribute 1 lists the type codes, and other
	 * attributes hold per-code details at the same value position. Attribute 2 holds the parameter
	 * labels. For eclData and sqlData, 3 and 4 hold the bounds, 5 the check flag and 6 a
	 * validation string; sqlData's 7 holds a value exempt from the check.
	 */
	private EDynArray eclConv;
	private EDynArray eclData;
	private EDynArray sqlData;

	private String schema_name;
	/**
	 * This is the full schema.table id, the source of schema_name and table_name.
	 */
	private String table_id;
	private String table_name;

	private InputField columnNameInput;
	private InputField columnSubroutineInput;
	private InputField eclipseDataConversionInput;
	private InputField eclipseDataTypeInput;
	private InputField eclipseFileInput;
	private InputField fileAttributeInput;
	private InputField primaryKeyColumnInput;
	private InputField primaryKeyTableInput;
	private InputField schemaNameInput;
	private InputField sqlDataTypeInput;
	private InputField tableNameInput;

	//Data Conversion Variable Input
	private JLabel variableConvLabel1;
	private JLabel variableConvLabel2;
	private JLabel variableConvLabel3;
	private InputField variableConvInput1;
	private InputField variableConvInput2;
	private InputField variableConvInput3;

	//Data Type Variable Input
	private JLabel variableDataLabel1;
	private JLabel variableDataLabel2;
	private InputField variableDataInput1;
	private InputField variableDataInput2;

	//SQL Type Variable Input
	private JLabel variableSQLLabel1;
	private JLabel variableSQLLabel2;
	private InputField variableSQLInput1;
	private InputField variableSQLInput2;

	/**
	 * The checkbox holds "1" when the column is a foreign key and "0" otherwise.
	 */
	private EclipseCheckBox foreignKeyCheckBox;
	private EButton cancel_button;
	private EButton ok_button;

	private JLabel viewOnlyLabel;
	/**
	 * Set only by OK outside view-only mode. While it is false, getReturnValue returns an empty
	 * string.
	 */
	private boolean return_ok;
}
