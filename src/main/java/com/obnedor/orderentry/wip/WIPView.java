/*
 * Base for the tab panels of a work order view. Subclasses lay out their fields in installFields
 * and fill them in displayData. init(list) installs the fields and then applies the shared
 * background. display wraps displayData, clamping the generation and then making fields editable
 * or locked from the data's view-only state and the order status.
 */
package com.obnedor.orderentry.wip;

import com.obnedor.ContentPane;
import com.obnedor.TabPanel;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputField;
import com.obnedor.orderentry.wip.dao.WipData;

import java.awt.Component;
import java.util.List;

public abstract class WIPView extends TabPanel
{
   protected ContentPane contentPane;
   protected List<FieldMeta> displayList;
   protected FieldMap fieldMap;
   protected WIPManager wipManager;
   protected boolean currentlyVisible = false;

   public WIPView(ContentPane pane, FieldMap map, WIPManager manager)
   {
      super(pane);
      contentPane = pane;
      fieldMap = map;
      wipManager = manager;
   }

   public void init(){ }
   
   public void init(List<FieldMeta> list)
   {
      installFields(list);
      setBackground(WIPManager.BACKGROUND);
   }

   public abstract void installFields(List<FieldMeta> list);

   protected void setViewOnly(boolean vOnly)
   {
      // Nothing happens while displayList is unset.
      if (displayList != null)
      {
         for (FieldMeta m : displayList)
         {
            // Each component is looked up by field ID in the manager's map. It is editable only
            // when the tab is not locked, the content pane is not view-only and the metadata
            // allows edits; components of other types are left as they are.
            Component c = wipManager.fieldMap.get(m.getFieldId());
            if (c instanceof InputField)
               ((InputField)c).setEditable(! vOnly &&
                  ! contentPane.isViewOnly() && m.isEditable());
            else if (c instanceof EclipseCheckBox)
               ((EclipseCheckBox)c).setEnabled(! vOnly &&
                  ! contentPane.isViewOnly() && m.isEditable());
         }
      }
   }

   public abstract void displayData(WipData data, int gen, int line);

   public void display(WipData data, int gen, int line)
   {
      // Generations below 1 are treated as generation 1, so gen 0 or -1 both display and check
      // generation 1.
      if (gen < 1)
         gen = 1;
      displayData(data, gen, line);
      // Fields are locked when the generation is view-only for this pane or its status field
      // equals X; null data skips this step and leaves the previous state.
      if (data != null)
         setViewOnly(data.isGenViewOnly(gen,contentPane) ||
            data.getField(fieldMap.STATUS_FIELD, gen).getId().equals("X"));
   }
   
   public Component[] getWipViewMenus(){ return new Component[] { };}
   
   /**
    * @return the contentPane
    */
   public ContentPane getContentPane()
   {
      return contentPane;
   }

   
   /**
    * @param contentPane the contentPane to set
    */
   public void setContentPane(ContentPane contentPane)
   {
      this.contentPane = contentPane;
   }

	/**
	 * @param is_currently_visible the currentlyVisible to set
	 */
	public void setCurrentlyVisible(final boolean is_currently_visible)
	{
		currentlyVisible = is_currently_visible;
	}

	/**
	 * @return the currentlyVisible
	 */
	public boolean isCurrentlyVisible()
	{
		return currentlyVisible;
	}

}
