/*
 * A settings panel that shows a graph's scale, insets and display options as inputs and writes
 * edits back into the shared GraphOptions, beside a live preview graph. Data flows both ways:
 * inputValueChanged and actionPerformed push user edits into go, and go calls stateChanged on this
 * panel, which refreshes the inputs and mirrors styling into ex_go, a separate options object that
 * only feeds the preview. ex_go holds fixed sample data with go's styling copied over, so the
 * preview never shows the user's real data. getDataBounds must run in the constructor before the
 * read-only data range fields are filled, since they read data_min and data_max.
 */
package com.obnedor.graphing;

import com.obnedor.ContentPane;
import com.obnedor.DynArray;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EclipseOptionPane;
import com.obnedor.Tools;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.NumberInput;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javafx.geometry.Side;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

public class ScaleOptionPanel extends JPanel implements GraphChangeListener,InputChangeListener,ActionListener
{
	private NumberInput lowerBoundInput;
	private NumberInput upperBoundInput;
	private NumberInput incrementsInput;
	private NumberInput northInsetInput;
	private NumberInput southInsetInput;
	private NumberInput westInsetInput;
	private NumberInput legendInsetInput;
	private InputField legendPosInput;
	private EclipseCheckBox gridInput;
	private EclipseCheckBox footInput;
	private AngleChooser chooser;
	private JLabel angle_label;

	/**
	 * go is the options being edited and is shared with the rest of the program; ex_go belongs to
	 * this panel and only drives graph_canvas.
	 */
	private GraphOptions go;
	private GraphOptions ex_go;
	private JPanel example;
	private GraphCanvas graph_canvas;
	private JLabel grid_label;
	/**
	 * Smallest and largest values in go's data, computed once in the constructor and shown in
	 * read-only fields; both are 0 when there is no data.
	 */
	private double data_max;
	private double data_min;
	private ContentPane cp;

	// constructor sets up input fields and graph sample
	public ScaleOptionPanel(GraphOptions graphOpts, ContentPane contentPane)
	{
		// set class variables
		cp = contentPane;
		go = graphOpts;
		// Registering here makes go call stateChanged on every option change, including changes
		// this panel makes itself.
		go.addGraphChangeListener(this);
		ex_go = createExampleGraphOptions(); // set up a sample GraphOptions
		getDataBounds(); // update data_max and data_min class variables

		setLayout(new GridLayout(1, 2, 5, 5));

		// create graph scale input
		InputPanel scaleInputs = new InputPanel(new Insets(3, 5, 3, 5));
		scaleInputs.setBorder(new TitledBorder("Scale Attributes"));
		// The two data range fields are built with edit set to false, so they only display the
		// range found by getDataBounds.
		NumberInput dataMinInput = createNumberInput(2, true, false, scaleInputs, "Data Lower Bound ");
		dataMinInput.setID("" + data_min);
		NumberInput dataMaxInput = createNumberInput(2, true, false, scaleInputs, "Data Upper Bound ");
		dataMaxInput.setID("" + data_max);

		lowerBoundInput = createNumberInput(2, true, true, scaleInputs, "Display Lower Bound ");
		// setID is how each field gets its shown value here; stateChanged uses the same call to
		// refresh fields when go changes.
		lowerBoundInput.setID("" + go.getLowerBound());
		upperBoundInput = createNumberInput(2, true, true, scaleInputs, "Display Upper Bound ");
		upperBoundInput.setID("" + go.getUpperBound());
		incrementsInput = createNumberInput(2, false, true, scaleInputs, "Increment Marks ");
		incrementsInput.setID("" + go.getIncrement());

		// create inset input
		InputPanel insetInputs = new InputPanel(new Insets(3, 5, 3, 5));
		insetInputs.setBorder(new TitledBorder("Insets"));
		Insets inset = go.getGraphInsets();
		northInsetInput = createNumberInput(0, false, true, insetInputs, "North Inset ");
		northInsetInput.setID("" + inset.top);
		southInsetInput = createNumberInput(0, false, true, insetInputs, "South Inset ");
		southInsetInput.setID("" + inset.bottom);
		westInsetInput = createNumberInput(0, false, true, insetInputs, "West Inset ");
		westInsetInput.setID("" + inset.left);
		legendInsetInput = createNumberInput(0, false, true, insetInputs, "East Inset ");
		legendInsetInput.setID("" + inset.right);

		// create panel for bottom of left side
		JPanel bottomPanel = new JPanel();
		bottomPanel.setLayout(new GridLayout(1, 2));

		// create option panel
		JPanel low_left = new JPanel();
		low_left.setLayout(new GridLayout(4, 1));
		low_left.setBorder(new TitledBorder("Display Options"));
		// grid box
		gridInput = new EclipseCheckBox("gridCheckBox", "", go.getDisplayGrid());
		gridInput.setHorizontalTextPosition(SwingConstants.LEFT);
		gridInput.setHorizontalAlignment(SwingConstants.RIGHT);
		gridInput.addInputChangeListener(this);
		JLabel gridLabel = new JLabel("Display Grid");
		gridLabel.setHorizontalAlignment(SwingConstants.LEFT);
		JPanel mini_grid = new JPanel();
		mini_grid.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		mini_grid.setLayout(new BorderLayout());
		mini_grid.add(gridLabel, BorderLayout.CENTER);
		mini_grid.add(gridInput, BorderLayout.EAST);
		low_left.add(mini_grid);
		// footer box
		footInput = new EclipseCheckBox("footCheckBox", "", go.getDisplayFooterText());
		footInput.setHorizontalTextPosition(SwingConstants.LEFT);
		footInput.setHorizontalAlignment(SwingConstants.RIGHT);
		footInput.addInputChangeListener(this);
		JLabel footLabel = new JLabel("Display Labels");
		footLabel.setHorizontalAlignment(SwingConstants.LEFT);
		JPanel mini_foot = new JPanel();
		mini_foot.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		mini_foot.setLayout(new BorderLayout());
		mini_foot.add(footLabel, BorderLayout.CENTER);
		mini_foot.add(footInput, BorderLayout.EAST);
		low_left.add(mini_foot);

		// legend box
		EDynArray legendPos = new EDynArray("Bottom" + (char) 253 + "Top" + (char) 253 + "Left" + (char) 253 + "Right");
		legendPosInput = new InputField("legendPosField", new DataValidation(legendPos, legendPos), 15, false);
		legendPosInput.addInputChangeListener(this);
		String selectedPos = null;
		// Side has only these four values, so every case sets selectedPos before the field is
		// given its value.
		switch (go.getLegendPosition())
		{
			case LEFT: selectedPos = "Left";
				break;
			case TOP: selectedPos = "Top";
				break;
			case RIGHT: selectedPos = "Right";
				break;
			case BOTTOM: selectedPos = "Bottom";
		
		}
		legendPosInput.setValue(new EDynArray(selectedPos));
		InputPanel legendInp = new InputPanel();
		legendInp.add(new ELabel("legendPosLabel", "Legend Position:"), legendPosInput);
		low_left.add(legendInp);

		// create panel for angle box
		JPanel low_right = new JPanel();
		low_right.setLayout(new BorderLayout());
		low_right.setBorder(new TitledBorder("Label Angle"));
		// The stored footer angle is negated for display, so a stored angle of -45 shows as 45 in
		// both the label and the chooser.
		angle_label = new JLabel("" + go.getFooterAngle() * -1);
		angle_label.setHorizontalAlignment(SwingConstants.CENTER);
		// The angle controls are only enabled while footer labels are displayed; stateChanged
		// keeps this in step when that setting changes.
		angle_label.setEnabled(go.getDisplayFooterText());
		low_right.add(angle_label, BorderLayout.NORTH);
		chooser = new AngleChooser(low_right);
		chooser.setAngle(-1 * go.getFooterAngle());
		chooser.setEnabled(go.getDisplayFooterText());
		chooser.addActionListener(this);
		low_right.add(chooser, BorderLayout.CENTER);

		// add these two panels to bottoms panel
		bottomPanel.add(low_left);
		bottomPanel.add(low_right);

		// set up left panel (inputs and aligning panels)
		JPanel left_panel = new JPanel();
		left_panel.setLayout(new BorderLayout());
		left_panel.add(scaleInputs, BorderLayout.NORTH);
		left_panel.add(insetInputs, BorderLayout.CENTER);
		left_panel.add(bottomPanel, BorderLayout.SOUTH);

		// set up right panel with an example graph
		example = new JPanel();
		example.setBorder(new TitledBorder("Example Graph"));
		example.setLayout(new BorderLayout());
		graph_canvas = new GraphCanvas(ex_go);
		grid_label = new JLabel("Tabular Form Is Not Modifiable");
		grid_label.setHorizontalTextPosition(SwingConstants.CENTER);
		grid_label.setHorizontalAlignment(SwingConstants.CENTER);
		grid_label.setVerticalTextPosition(SwingConstants.CENTER);
		// graph type 6 is the tabular form, which has no example graph
		if (ex_go.getGraphType() != GraphPane.DATA_GRID) example.add(graph_canvas, BorderLayout.CENTER);
		else example.add(grid_label, BorderLayout.CENTER);

		// bundle and add left and right panel to this panel
		add(left_panel);
		JPanel ex_pie_op = new JPanel(new BorderLayout());
		ex_pie_op.add(example, BorderLayout.CENTER);
		add(ex_pie_op);
	}

	// this method gets the minimum and maximum values in the graph data
	private void getDataBounds()
	{
		DynArray data = go.getGraphData();
		if (data.count() == 0)
		{
			data_min = 0;
			data_max = 0;
			return;
		}
		// Starting from the extreme opposite ends lets the first cell set both values;
		// -Double.MAX_VALUE is used because Double.MIN_VALUE is the smallest positive double.
		data_min = Double.MAX_VALUE;
		data_max = -Double.MAX_VALUE;
		for (int ix = 1; ix <= data.count(); ix++)
		{
			for (int jx = 1; jx <= data.count(ix); jx++)
			{
				double tempVal = Tools.uniDouble(data.get(ix, jx).toString());
				if (tempVal < data_min) data_min = tempVal;
				if (tempVal > data_max) data_max = tempVal;
			}
		}
	}

	// this set up a sample GraphOptions object for graph example
	private GraphOptions createExampleGraphOptions()
	{
		DynArray data = new DynArray();
		DynArray secondary_labels = new DynArray();
		DynArray primary_labels = new DynArray();
		DynArray colors = new DynArray();
		for (int j = 1; j <= 4; j++)
		{
			int base = 10;
			Color color = Color.black;
			// Each row's base scales its three values as base*5, base*3, base*1: row 1 gives 20,
			// 12, 4 and row 4 gives -5, -3, -1, so the preview also shows negatives.
			switch (j)
			{
				case 1:
					base = 4;
					color = Color.red;
					break;
				case 2:
					base = 2;
					color = Color.blue;
					break;
				case 3:
					base = 1;
					color = Color.green;
					break;
				case 4:
					base = -1;
					color = Color.yellow;
					break;
			}
			// The mask drops the alpha byte from getRGB; red gives 0xffff0000 & 0xffffff =
			// 0xff0000, stored as "#ff0000".
			int colorInt = color.getRGB() & Integer.decode("#ffffff");
			String colorString = ("#" + Integer.toHexString(colorInt));
			colors.set(j, colorString);
			data.set(j, 1, "" + base * 5);
			data.set(j, 2, "" + base * 3);
			data.set(j, 3, "" + base * 1);
		}
		secondary_labels.set(1, "GP");
		secondary_labels.set(2, "COGS");
		secondary_labels.set(3, "Sales");
		primary_labels.set(1, "Customer One");
		primary_labels.set(2, "Customer Two");
		primary_labels.set(3, "Customer Three");
		primary_labels.set(4, "Customer Four");

		// create graphOptions and set up fields
		GraphOptions opts = new GraphOptions();
		opts.setGraphData(data);
		opts.setPrimaryLabels(primary_labels);
		opts.setSecondaryLabels(secondary_labels);
		opts.setLegendColors(colors);
		opts.setBackgroundColor(go.getBackgroundColor());
		opts.set3DDepth(go.get3DDepth());
		opts.setGraphInsets(go.getGraphInsets());
		opts.setAxisColor(go.getAxisColor());
		opts.setGridColor(go.getGridColor());
		opts.setLineColor(go.getLineColor());
		opts.setGraphType(go.getGraphType());
		opts.setDisplayFooterText(go.getDisplayFooterText());
		opts.setDisplayGrid(go.getDisplayGrid());
		opts.setFooterAngle(go.getFooterAngle());
		opts.setLegendPosition(go.getLegendPosition());

		// return example setup
		return opts;
	}

	// this method creates new (Number) InputFields with given options and adds them to the given panel
	private NumberInput createNumberInput(int dec, boolean neg_allowed, boolean edit, InputPanel panel, String label)
	{
		int default_width = 12;
		NumberInput temp = new NumberInput("decimalInput", dec);
		temp.setNegativesAllowed(neg_allowed);
		temp.setPreferredWidth(default_width);
		temp.setEditable(edit);
		temp.addInputChangeListener(this);
		panel.add(label, temp);
		return temp;
	}

	// this listens for changes in GraphOptions
	@Override
	public void stateChanged(Object source, int option, Object value)
	{
		// Styling options are copied into ex_go so the preview redraws; scale options only refresh
		// the input fields, since the preview keeps its own sample data.
		if (option == GraphOptions.AXIS_COLOR)
		{
			ex_go.setAxisColor((Color) value);
		}
		else if (option == GraphOptions.GRID_COLOR)
		{
			ex_go.setGridColor((Color) value);
		}
		else if (option == GraphOptions.LINE_COLOR)
		{
			ex_go.setLineColor((Color) value);
		}
		else if (option == GraphOptions.BACKGROUND_COLOR)
		{
			ex_go.setBackgroundColor((Color) value);
		}
		else if (option == GraphOptions.GRAPH_TYPE)
		{
			// this method handles grid graph exception
			if (go.getGraphType() != GraphPane.DATA_GRID && ex_go.getGraphType() == GraphPane.DATA_GRID)
			{
				example.remove(grid_label);
				example.add(graph_canvas, BorderLayout.CENTER);
			}
			else if (go.getGraphType() == GraphPane.DATA_GRID && ex_go.getGraphType() != GraphPane.DATA_GRID)
			{
				example.remove(graph_canvas);
				example.add(grid_label, BorderLayout.CENTER);
			}
			ex_go.setGraphType(go.getGraphType());
		}
		else if (option == GraphOptions.LOWER_BOUND)
		{
			lowerBoundInput.setID("" + go.getLowerBound());
		}
		else if (option == GraphOptions.UPPER_BOUND)
		{
			upperBoundInput.setID("" + go.getUpperBound());
		}
		else if (option == GraphOptions.INCREMENT)
		{
			incrementsInput.setID("" + go.getIncrement());
		}
		else if (option == GraphOptions.AXIS_FONT)
		{
			ex_go.setAxisFont(go.getAxisFont());
		}
		else if (option == GraphOptions.AXIS_TEXT_COLOR)
		{
			ex_go.setAxisTextColor(go.getAxisTextColor());
		}
		else if (option == GraphOptions.GRAPH_INSETS)
		{
			// The four inset fields are filled from the event's value, while the preview takes its
			// insets from go.
			northInsetInput.setID("" + ((Insets) value).top);
			westInsetInput.setID("" + ((Insets) value).left);
			southInsetInput.setID("" + ((Insets) value).bottom);
			legendInsetInput.setID("" + ((Insets) value).right);
			ex_go.setGraphInsets(go.getGraphInsets());
		}
		else if (option == GraphOptions.DEPTH_3D)
		{
			int depth = (int) (go.get3DDepth() * 100);
			if (depth < 1) depth = 1;
			if (depth > 100) depth = 100;
			ex_go.set3DDepth(go.get3DDepth());
		}
		else if (option == GraphOptions.DISPLAY_GRID)
		{
			gridInput.setSelected(go.getDisplayGrid());
			ex_go.setDisplayGrid(go.getDisplayGrid());
		}
		else if (option == GraphOptions.DISPLAY_FOOTER_TEXT)
		{
			// Turning footer labels off also disables the angle chooser and its label, and the
			// chooser is reset to the negated stored angle.
			footInput.setSelected(go.getDisplayFooterText());
			ex_go.setDisplayFooterText(go.getDisplayFooterText());
			chooser.setAngle(-1 * go.getFooterAngle());
			chooser.setEnabled(go.getDisplayFooterText());
			angle_label.setEnabled(go.getDisplayFooterText());
		}
		else if (option == GraphOptions.FOOTER_ANGLE)
		{
			ex_go.setFooterAngle(go.getFooterAngle());
			chooser.setAngle(-1 * go.getFooterAngle());
		}
		else if (option == GraphOptions.DISPLAY_AVERAGE) ex_go.setDisplayAverage(go.getDisplayAverage());
		else if(option==GraphOptions.LEGEND_POSITION)
		{
			ex_go.setLegendPosition(go.getLegendPosition());
		}
	}

	// this method listens and responds to the user putting in user input.
	// Some input may be denied and the user will prompted with a reason
	@Override
	public void inputValueChanged(InputChangeEvent e)
	{
		// Checkboxes and the legend field are handled first and return early, so only the number
		// fields reach the cast to InputField below.
		if (e.getSource().equals(gridInput))
		{
			go.setDisplayGrid(gridInput.isSelected());
			return;
		}
		else if (e.getSource().equals(footInput))
		{
			go.setDisplayFooterText(footInput.isSelected());
			return;
		}
		else if(e.getSource().equals(legendPosInput))
		{
			// TOP is the default, so the "Top" choice needs no case of its own.
			Side legendPosition = Side.TOP;
			switch(legendPosInput.getID())
			{
				case "Bottom" : legendPosition= Side.BOTTOM; break;
				case "Left" : legendPosition= Side.LEFT; break;
				case "Right" : legendPosition= Side.RIGHT; break;
			}
			go.setLegendPosition(legendPosition);
			return;
		}

		// most inputs will use this
		InputField tst = (InputField) e.getSource();
		double value = Tools.uniDouble(tst.getDisplayString());
		if (tst.equals(lowerBoundInput))
		{ // lower bound
			// The lower bound is checked against the number shown in the upper field; with the
			// upper field at 100, entering 100 is rejected and the field is reset from go's stored
			// lower bound.
			double upper_value = Tools.uniDouble(upperBoundInput.getDisplayString());
			if (value >= upper_value)
			{
				EclipseOptionPane.showErrorMessage("inputValueChanged1", cp, "Lower Bound Must Be Less Than The Upper Bound");
				tst.setID("" + (int) go.getLowerBound());
				tst.requestFocus();
				return;
			}
			else go.setLowerBound(value);
		}
		else if (tst.equals(upperBoundInput))
		{ // upper bound
			double lower_value = Tools.uniDouble(lowerBoundInput.getDisplayString());
			if (value <= lower_value)
			{
				EclipseOptionPane.showErrorMessage("inputValueChanged2", cp, "Upper Bound Must Be Greater Than The Lower Bound");
				tst.setID("" + (int) go.getUpperBound());
				tst.requestFocus();
				return;
			}
			else go.setUpperBound(value);
		}
		else if (tst.equals(incrementsInput))
		{ // increments
			double increment_value = Tools.uniDouble(incrementsInput.getDisplayString());
			// Zero and negative increments are rejected, and the field is reset from go's stored
			// increment, with focus returned so the user can correct it.
			if (increment_value <= 0)
			{
				EclipseOptionPane.showErrorMessage("inputValueChanged3", cp, "Increments Must Be Greater Than Zero");
				tst.setID("" + (int) go.getIncrement());
				tst.requestFocus();
				return;
			}
			else go.setIncrement(value);
		}
		else if (tst.equals(northInsetInput))
		{ // north inset
			// Each inset field rebuilds all four insets from the displayed values, so one edit
			// never clears the other three.
			go.setGraphInsets(getUserInsets());
		}
		else if (tst.equals(southInsetInput))
		{ // south inset
			go.setGraphInsets(getUserInsets());
		}
		else if (tst.equals(westInsetInput))
		{ // west inset
			go.setGraphInsets(getUserInsets());
		}
		else if (tst.equals(legendInsetInput))
		{ // legend
			go.setGraphInsets(getUserInsets());
		}
	}

	// this sets the angle of the labels when the user changes the AngleChooser
	@Override
	public void actionPerformed(ActionEvent e)
	{
		if (e.getSource().equals(chooser))
		{
			// The chooser's angle is negated before storing, the reverse of the constructor: a
			// chooser angle of 30 stores -30, and the label shows 30.
			go.setFooterAngle(chooser.getAngle() * -1);
			angle_label.setText("" + chooser.getAngle());
		}
	}

	/**
	 * The Insets constructor takes top, left, bottom, right, so the east field supplies the right
	 * inset.
	 */
	private Insets getUserInsets()
	{
		int top = Tools.uniInt(northInsetInput.getDisplayString());
		int left = Tools.uniInt(westInsetInput.getDisplayString());
		int bottom = Tools.uniInt(southInsetInput.getDisplayString());
		int right = Tools.uniInt(legendInsetInput.getDisplayString());
		return new Insets(top, left, bottom, right);
	}
}
