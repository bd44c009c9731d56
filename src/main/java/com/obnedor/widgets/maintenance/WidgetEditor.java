/*
 * Builds an embeddable panel that edits one WidgetData in place: the image icon, title and
 * category are copied into input fields at construction, and a parameter panel chosen by the base
 * widget ID is placed below them. loadData fills that parameter panel from the stored parameters.
 * hasChanged compares the fields and parameters with the WidgetData, and updateWidgetData writes
 * them back once the parameter panel allows it.
 */
package com.obnedor.widgets.maintenance;

import com.obnedor.ContentPane;
import com.obnedor.fx.EclipseWidgetToolbarImageValidation;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.widgets.WidgetTools;
import com.obnedor.widgets.files.WidgetData;
import com.obnedor.widgets.files.WidgetParameters;

import java.awt.BorderLayout;

import javax.swing.JPanel;

public class WidgetEditor extends JPanel {

	private static final long serialVersionUID = -1991855363054061470L;

	protected InputField imageField, titleField, widgetCategoryImageField,
			widgetCategoryField;
	
	protected WidgetData widgetData;
	
	protected AbstractWidgetParamPanel paramMaint;
	

	public WidgetEditor(WidgetData wData) {
		widgetData = wData;
		imageField = new InputField("i1",WidgetTools.createImageValidation(),-1,true);
		imageField.setPreferredWidth(15);
		titleField = new InputField("i2",null,-1,true);
		
		//IMAGE ICON
		imageField.setValue(widgetData.getImageIcon());
		titleField.setValue(widgetData.getTitle());
		
		widgetCategoryImageField = new InputField("i3",new EclipseWidgetToolbarImageValidation(), -1,
				true);
		widgetCategoryImageField.setPreferredWidth(15);
		widgetCategoryField = new InputField("i4",null, -1, true);
		widgetCategoryField.setValue(widgetData.getWidgetCategory());
		
		
		// A widget type of -1 gets no parameter panel, so paramMaint stays null and every later
		// method skips its parameter steps.
		if (widgetData.getWidgetType() != -1) {
			paramMaint = WidgetParamMaintMap.getParameterMaintPanel(widgetData.getBaseWidgetID());
		}
		InputPanel ip = new InputPanel();
		ip.add("Widget Image Icon",imageField);
		ip.add("Widget Title",titleField);		
		ip.add("Widget Category",widgetCategoryField);		
		ip.add("Widget Category Image Icon",widgetCategoryImageField);
		
		this.setLayout(new BorderLayout(5,5));
		this.add(ip,BorderLayout.NORTH);
		
		if (paramMaint != null) {
			this.add(paramMaint,BorderLayout.CENTER);
		}
	}

	/**
	 * Kept apart from the constructor. It does nothing when there is no parameter panel or the
	 * widget has no stored parameters, so the panel keeps its initial state.
	 */
	public void loadData() {
		if (paramMaint != null && widgetData.getParameters() != null) {
			paramMaint.loadData(widgetData.getParameters());
		}	
	}
	
	/**
	 * Returns false and changes nothing when the parameter panel refuses to close. Otherwise the
	 * parameters are written first, then the three field values, read with getID just as
	 * hasChanged reads them.
	 */
	public boolean updateWidgetData(ContentPane parent) {
		if (paramMaint != null) {
			if (!paramMaint.windowCloseAllowed(parent)) {
				return false;
			}
			widgetData.setParameters(paramMaint.getParameters());
		}
		widgetData.setImageIcon(imageField.getID());
		widgetData.setTitle(titleField.getID());
		widgetData.setWidgetCategory(widgetCategoryField.getID());
		return true;
		
	}

	public boolean hasChanged() {
		String title = widgetData.getTitle();
		String icon = widgetData.getImageIcon();
		String category = widgetData.getWidgetCategory();
		// A difference in any of the three text fields counts as a change without the parameters
		// being consulted. The stored title, icon and category are dereferenced, so they must be
		// non-null here.
		if (title.equals(titleField.getID()) && icon.equals(imageField.getID()) && category.equals(widgetCategoryField.getID())) {
			//Need to check parameters
			if (paramMaint != null) {
				WidgetParameters p = paramMaint.getParameters();
				// Parameters missing on only one side count as a change; missing on both, as none.
				if (widgetData.getParameters() == null || p == null) {
					return widgetData.getParameters() != p;
				}
				return !widgetData.getParameters().isTheSame(p);
			} else {
				return false;
			}

			
		} else {
			return true;
		}
		
	}
	
	public InputField getImageField() {
		return imageField;
	}
	public AbstractWidgetParamPanel getParamMaint() {
		return paramMaint;
	}
	public InputField getTitleField() {
		return titleField;
	}
	public WidgetData getWidgetData() {
		return widgetData;
	}
	
	
	
	
}
