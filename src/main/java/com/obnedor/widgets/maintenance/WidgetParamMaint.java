/*
 * Shows a window for maintaining one widget, or one main menu shortcut. Construction only records
 * the WidgetData and two flags. initContent then builds the layout, frameOpened loads values into
 * it, and the OK action copies them back into the same WidgetData and sets the return value to OK.
 * Every other way of closing leaves CANCEL. In shortcut mode the parameter panel is replaced by
 * one check box, whose state is stored as the "auto open" parameter. With input disabled, the OK
 * button is left out and the input controls are switched off after loading.
 */
package com.obnedor.widgets.maintenance;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.fx.EclipseWidgetToolbarImageValidation;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.table.EclipseTable;
import com.obnedor.widgets.WidgetTools;
import com.obnedor.widgets.files.WidgetData;
import com.obnedor.widgets.files.WidgetParameters;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;

public class WidgetParamMaint extends ContentPane implements ActionListener{
	
	protected WidgetData widgetData;
	protected InputField imageField, titleField, widgetCategoryImageField,
			widgetCategoryField;
	protected AbstractWidgetParamPanel paramPanel;
	protected EclipseCheckBox menuLoadCheckbox;
	public static final String OK = "ok", CANCEL = "cancel";
	protected boolean isMenuShortcut;
	protected boolean inputEnabled;
	
	/**
	 * Input stays enabled with this form.
	 */
	public WidgetParamMaint(WidgetData wdata, boolean isMenuShortcut) {
	    this(wdata, isMenuShortcut, true);
	}
	
	public WidgetParamMaint(WidgetData wdata, boolean isMenuShortcut, boolean inputEnabled) {
		widgetData = wdata;
		this.isMenuShortcut = isMenuShortcut;
		this.inputEnabled = inputEnabled;
	}
	
	/**
	 * The parameter panel is created even in shortcut mode, though it is only added to the layout
	 * in widget mode. The return value starts as CANCEL, so closing the window in any way other
	 * than OK reports CANCEL.
	 */
	public void initContent() {
		paramPanel = WidgetParamMaintMap.getParameterMaintPanel(widgetData.getBaseWidgetID());
		menuLoadCheckbox = new EclipseCheckBox("menuLoadCheckbox");
		this.setLayout(new BorderLayout());
		this.add(createTopPanel(), BorderLayout.NORTH);
		if (!isMenuShortcut) {
			this.add(paramPanel, BorderLayout.CENTER);
		} else {
			InputPanel checkBoxPanel = new InputPanel();
			checkBoxPanel.add("Load Main Menu Item on Login", menuLoadCheckbox);
			this.add(checkBoxPanel, BorderLayout.CENTER);
		}
		this.add(createControls(), BorderLayout.SOUTH);
		if (!isMenuShortcut) {
			setTitle("Widget Maintenance - " + widgetData.getTitle());
		} else  {
			setTitle("Main Menu Shortcut Maintenance - " + widgetData.getTitle());
		}
		setReturnValue(CANCEL);
		
	}
	
	protected JPanel createTopPanel() {
		imageField = new InputField("i1",WidgetTools.createImageValidation(),-1,true);
		imageField.setPreferredWidth(15);
		titleField = new InputField("i1",null,35,true);
		
	
		widgetCategoryImageField = new InputField("i2",new EclipseWidgetToolbarImageValidation(), -1,
				true);
		widgetCategoryImageField.setPreferredWidth(15);
		widgetCategoryField = new InputField("i3",null, 35, true);
		
		
		InputPanel ip = new InputPanel();
		ip.add("Widget Title",titleField);
		ip.add("Image Icon",imageField);
		ip.add("Widget Category",widgetCategoryField);
		ip.add("Widget Category Image Icon",widgetCategoryImageField);
		return ip;
	}
	
	/**
	 * Depends on initContent having created the fields. In shortcut mode the box is ticked only
	 * when "auto open" is exactly "1". Absent parameters give an empty string and an unticked box.
	 * pack runs after the values are set, so the frame is sized to fit them.
	 */
	public void frameOpened(EclipseFrameEvent e) {
		
		if (!isMenuShortcut) {
			paramPanel.loadData(widgetData.getParameters());
		} else {
			WidgetParameters wp = widgetData.getParameters();
			String option = wp == null ? "" : wp.getNonNullParamValue("auto open").toString();
			if (option.equals("1")) {
				menuLoadCheckbox.setSelected(true);
			} else {
				menuLoadCheckbox.setSelected(false);
			}
		}
		titleField.setValue(widgetData.getTitle());
		imageField.setValue(widgetData.getImageIcon());
		
		
		widgetCategoryField.setValue(widgetData.getWidgetCategory());
		this.getParentFrame().pack();
		// Disabling comes after loading, so the loaded values still show in the disabled controls.
		if (!inputEnabled) {
			this.disableAllFields(this);
		}
		
	}
	
	protected JPanel createControls() {
		JPanel p = new JPanel(new FlowLayout(FlowLayout.CENTER));
		if (inputEnabled) {
		    p.add(new EButton("e1","OK",'O',this));
			
		}
		p.add(new EButton("e2","Close",'C',this));
		return p;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// In widget mode nothing is written unless the parameter panel allows closing. If it
		// refuses, the window stays open and the data is untouched. Any command other than OK just
		// closes the window and keeps the CANCEL return value.
		if (e.getActionCommand().equals("OK")) {
			if (!isMenuShortcut) {
				if (paramPanel.windowCloseAllowed(this)) {
					WidgetParameters params = paramPanel.getParameters();
					widgetData.setParameters(params);
					widgetData.setTitle(titleField.getID());
					widgetData.setImageIcon(imageField.getID());
					widgetData.setWidgetCategory(widgetCategoryField.getID());
					setReturnValue(OK);
					closeWindow();
				}
			} else {
				// Shortcut parameters are rebuilt from scratch, holding only "auto open" as "1" or
				// "0".
				WidgetParameters wp = new WidgetParameters();
				if (menuLoadCheckbox.isSelected()) {
					wp.addParameter("auto open", "1");
				} else {
					wp.addParameter("auto open", "0");
				}
				widgetData.setTitle(titleField.getID());
				widgetData.setImageIcon(imageField.getID());
				widgetData.setWidgetCategory(widgetCategoryField.getID());
				widgetData.setParameters(wp);
				setReturnValue(OK);
				closeWindow();
			}
		} else {
			closeWindow();
		}	
	}
	
	/**
	 * Input fields, check boxes and tables are disabled. Any other component is not disabled
	 * itself; if it is a container, it is searched recursively, which is how fields nested inside
	 * panels are reached.
	 */
	protected void disableAllFields(Container disableAllFields) {
		Component[] disabledFields = disableAllFields.getComponents();
		for (Component c : disabledFields) {
			if (c instanceof InputField) {
				c.setEnabled(false);
			} else if (c instanceof EclipseCheckBox) {
			    c.setEnabled(false);
			} else if (c instanceof EclipseTable) {
			    c.setEnabled(false);
			} else if (c instanceof Container) {
				disableAllFields((Container) c);
			}
		}		
	}
}
