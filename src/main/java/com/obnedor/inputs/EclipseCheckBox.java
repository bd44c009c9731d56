package com.obnedor.inputs;

import com.obnedor.ButtonFocusHandler;
import com.obnedor.ChangeableInput;
import com.obnedor.ContentPane;
import com.obnedor.EComponent;
import com.obnedor.EComponentDelegate;
import com.obnedor.EDynArray;
import com.obnedor.EFocusHandler;
import com.obnedor.EMenuItem;
import com.obnedor.EPopupMenu;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EventDispatchDelegate;
import com.obnedor.ImageLoader;
import com.obnedor.ReadWriteLockTools;
import com.obnedor.SuperUserActions;
import com.obnedor.Tools;
import com.obnedor.customize.EclipseComponentRefreshDelegate;
import com.obnedor.customize.EclipseCustomizableComponent;
import com.obnedor.customize.properties.AbstractProperty;
import com.obnedor.customize.properties.BackgroundColorProperty;
import com.obnedor.customize.properties.DisabledProperty;
import com.obnedor.customize.properties.ForegroundColorProperty;
import com.obnedor.customize.properties.PropertyConstants;
import com.obnedor.customize.rules.RulesCache;
import com.obnedor.customize.setup.CustomizationPropertiesSetup;
import com.obnedor.orderentry.OrderEntry;
import com.intuit.dms.client.uif.threading.AbstractThreadSafeRunner;
import com.intuit.dms.client.uif.threading.EventThreadRunner;
import com.intuit.dms.client.uif.threading.EventType;
import com.intuit.dms.client.uif.threading.TaskManager;
import com.intuit.dms.client.uif.threading.TaskManagerProvider;
import com.intuit.dms.client.uif.threading.ThreadEventMethod;

import java.awt.Color;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.EventListener;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JCheckBox;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.table.TableCellRenderer;

/**
 * <p>A custom <code>JCheckBox</code> class supporting features such as
 * Tabbing with the Enter Key, Popup Menu operations and customizable properties</p>
 */
public class EclipseCheckBox extends JCheckBox implements EComponent,
													   ActionListener,
													   ChangeableInput,
													   InternalFieldIDSupport,
													   HierarchyListener,
													   EclipseCustomizableComponent {
	
	/**
	* <p>Constructor requiring the Help ID</p>
	* <p>
	* Unique String code assigned to the Check Box.
	* </p>
	* 
	* @param help_id The Help ID for this element
	*/
	public EclipseCheckBox(String help_id) {
		super();
		
		//Initialize and Set the Help ID value
		this.initSetHelp(help_id);
	}
	
	/**
	* <p>Constructor requiring the Help ID</p>
	* <p>
	* Unique String code assigned to the Check Box.
	* </p>
	* 
	* @param help_id The Help ID for this element
	* @param a The <code>Action</code> passed to the <code>JCheckBox</code> constructor.
	*/
	public EclipseCheckBox(String help_id, Action a) {
		super(a);
		this.initSetHelp(help_id);
	}
	
	/**
	* <p>Constructor requiring the Help ID</p>
	* <p>
	* Unique String code assigned to the Check Box.
	* </p>
	* 
	* @param help_id The Help ID for this element
	* @param icon Sets the initial Icon for the <code>JCheckBox</code>
	*/
	public EclipseCheckBox(String help_id, Icon icon) {
		super(icon);
		this.initSetHelp(help_id);
	}
	
	/**
	* <p>Constructor requiring the Help ID</p>
	* <p>
	* Unique String code assigned to the Check Box.
	* <code>selected</code> is the boolean value passed to the super-constructor to 
	* determine if the JCheckBox is initially selected.
	* </p>
	* 
	* @param help_id The Help ID for this element
	* @param icon Sets the initial Icon for the <code>JCheckBox</code>
	* @param selected Boolean to determine whether the <code>JCheckBox</code> is initially selected.
	*/
	public EclipseCheckBox(String help_id, Icon icon, boolean selected) {
		super(icon, selected);
		this.initSetHelp(help_id);
	}
	
	/**
	* <p>Constructor requiring the Help ID</p>
	* <p>
	* Unique String code assigned to the Check Box.
	* </p>
	* 
	* @param help_id The Help ID for this element
	* @param text Sets the initial text label for the <code>JCheckBox</code>
	*/
	public EclipseCheckBox(String help_id, String text) {
		super(text);
		this.initSetHelp(help_id);
	}
	
	/**
	* <p>Constructor requiring the Help ID</p>
	* <p>
	* Unique String code assigned to the Check Box.
	* <code>selected</code> is the boolean value passed to the super-constructor to 
	* determine if the JCheckBox is initially selected.
	* </p>
	* 
	* @param help_id The Help ID for this element
	* @param text Sets the initial text label for the <code>JCheckBox</code>
	* @param selected Boolean to determine whether the <code>JCheckBox</code> is initially selected.
	*/
	public EclipseCheckBox(String help_id, String text, boolean selected) {
		super(text, selected);
		this.initSetHelp(help_id);
	}
	
	/**
	* <p>Constructor requiring the Help ID</p>
	* <p>
	* Unique String code assigned to the Check Box.
	* </p>
	* 
	* @param help_id The Help ID for this element
	* @param text Sets the initial text label for the <code>JCheckBox</code>
	* @param icon Sets the initial Icon for the <code>JCheckBox</code>
	*/
	public EclipseCheckBox(String help_id, String text, Icon icon) {
		super(text, icon);
		this.initSetHelp(help_id);
	}
	
	/**
	* <p>Constructor requiring the Help ID</p>
	* <p>
	* Unique String code assigned to the Check Box.
	* <code>selected</code> is the boolean value passed to the super-constructor to 
	* determine if the JCheckBox is initially selected.
	* </p>
	* 
	* @param help_id The Help ID for this element
	* @param text Sets the initial text label for the <code>JCheckBox</code>
	* @param icon Sets the initial Icon for the <code>JCheckBox</code>
	* @param selected Boolean to determine whether the <code>JCheckBox</code> is initially selected.
	*/
	public EclipseCheckBox(String help_id, String text, Icon icon, boolean selected) {
		super(text, icon, selected);
		this.initSetHelp(help_id);
	}
	
	/**
	 * Determine if this component is the current focus owner. Implemented
	 * for the EComponent interface
	 * 
	 * @return true when this component is the current focus owner
	 */
	public boolean isCurrentFocusOwner() {
		return hasFocus();
	}
	
	
	/** Returns a String value indicating the selected status of the JCheckBox (1 or 0). */
	public String getValue() {
		String s = "";
		// The read lock keeps this from reading the selection while a runner holds the write lock
		// and is changing it.
		ReadWriteLockTools.getReadLock(this.lock);
		try {
			s = isSelected() ? "1" : "0";
		} finally  {
			ReadWriteLockTools.releaseReadLock(this.lock);
		}
		return s;
	}
	
	/** Sets the <code>selected</code> status of the JCheckBox using a String value
	 * 	<p>
	 *  0: Unselected
	 *  1: Selected
	 * </p>
	 *   
	 * @param selected String value with the JCheckBox status
	 */
	public void setValue(String selected) {
		new ECheckBoxThreadSafeRunner(ThreadEventMethod.SET_VALUE, selected).execute();
	}
	
	/** Sets the <code>selected</code> status of the JCheckBox using a String value
	 * 	<p>
	 *  0: Unselected
	 *  1: Selected
	 * </p>
	 *   
	 * @param selected String value with the JCheckBox status
	 */
	public void setValueImpl(String selected) {
		this.stored_value = selected;
		// stored_value keeps the raw string, while the selection comes from Tools.uniBoolean.
		boolean sel = Tools.uniBoolean(selected);
		this.setSelected(sel);
	}
	
	/** Deselects the JCheckBox */
	public void clearValue() {
		this.setSelected(false);
	}
	
	/**
	 * Add a <code>EventListener</code> to the listener list
	 * 
	 * @param listener The <code>InputChangeListener</code> to be added
	 */
	public synchronized void addInputChangeListener(EventListener listener) {
		// Listeners that are not InputChangeListener are silently ignored.
		if (listener instanceof InputChangeListener) {
			eventDelegate.addEventListener(EventType.INPUT_CHANGE_LISTENER, listener);
		}
	}
	
	/**
	 * Add a <code>InputChangeListener</code> to the listener list
	 * 
	 * @param listener The <code>InputChangeListener</code> to be added
	 */
	private void addInputListener(InputChangeListener listener) {
		this.listenerList.add(InputChangeListener.class, listener);
	}
	
	
	/**
	 * Remove a <code>InputChangeListener</code> from the listener list
	 * 
	 * @param listener The <code>InputChangeListener</code> to be removed
	 */
	public synchronized void removeInputChangeListener(InputChangeListener listener) {
		eventDelegate.removeEventListener(EventType.INPUT_CHANGE_LISTENER, listener);
	}
	
	/** 
	 * Fires an <code>InputChangeEvent</code> to all registered <code>InputChangeListener</code>s, passing in the
	 * selected status of the JCheckBox.
	 */
	private void fireInputChange() {
		// The flag is set before the required-box check, so getHasBeenSet reports true after the
		// first action even when no event is sent.
		this.action_performed = true;
		
		/*
		 * Process the event, notifying each registered InputChangeListener.
		 * A required check box that has not been set yet is reset to unselected instead.
		 */
		
		Object[] listeners = this.listenerList.getListenerList();
		// A required box whose value was never set through setValue or setValueImpl is reset to
		// unselected with its icon cleared, and no InputChangeEvent is sent. The stored value
		// becomes "0", so later clicks notify listeners normally.
		if (this.action_required && this.stored_value.equals("")) {
			this.stored_value = "0";
			this.action_performed = true;
			this.setSelected(false);
			this.setIcon(null);
			return;
		}
		// The old value is taken as the opposite of the current selection, because the action has
		// already toggled the box. Example: a click that checks the box sends old "0" and new "1".
		String old_val = "0";
		String new_val = "1";
		if (isSelected() == true) {
			old_val = "0";
			new_val = "1";
		} else {
			old_val = "1";
			new_val = "0";
		}
		
		InputChangeEvent evt = new InputChangeEvent(this, old_val, "", new_val, "");
		// The listener list holds class/listener pairs, so the loop steps by two from the end and
		// notifies listeners newest first.
		for (int i = listeners.length-2; i>=0; i -= 2) {
		     if (listeners[i]==InputChangeListener.class) {
		    	 ((InputChangeListener)listeners[i+1]).inputValueChanged(evt);
		     }
		}
	}

	/** Set the Help ID for this Eclipse Component
	 * <p>
	 * Unique String code assigned to the Check Box.
	 * The Help ID is also used for the <i>name</i> property of the
	 * <code>JCheckBox</code>
	 * </p>
	 * 
	 * @param help_id Check Box Help Id
	 */
	public void setHelpID(String help_id) {
		this.help_id = help_id;
		setName(help_id);
	}
	
	  
	/**
	 * Retrieve the Help ID for this Eclipse Component
	 * <p>
	 * Unique String code assigned to the Check Box.
	 * The Help ID is also used for the <i>name</i> property of the
	 * <code>JCheckBox</code>
	 * </p>
	 * 
	 * @return Check Box Help Id
	 */
	public String getHelpID() {
		return help_id;
	}
	
	
	/**
	 * Applies special formatting to text displaying details of the property setup for this component
	 * 
	 * @return String Customization string for Setup Explanation
	 */
	public String getCustomizationExplanation() {
		String explanation = "";
		boolean rule_found = false;
		
		explanation += "<font color=\"#00AA00\" size=\"+2\">The Check Box <b>"+getCustomizationText()+"</b></font>";
		
		if (disabledProperty != null) {
			rule_found = true;
			explanation += "<br>"+disabledProperty.getPropertySetup();
		}
		
		if (backgroundColorProperty != null) {
			rule_found = true;
			explanation += "<br>"+backgroundColorProperty.getPropertySetup();
		}
		
		if (foregroundColorProperty != null) {
			rule_found = true;
			explanation += "<br>"+foregroundColorProperty.getPropertySetup();
		}
		
		// If no custom property is installed, an empty string is returned instead of the heading
		// alone.
		return rule_found ? explanation : "";
	}
	
	/**
	 * Sets the Custom Text to reference this component if its text is unknown
	 * 
	 * @param custom_text
	 */
	public void setCustomizationText(String custom_text) {
		this.custom_text = custom_text;
	}
	
	/**
	 * Returns the Customization Text of this component taken from the custom text, the text label or the Help ID
	 * 
	 * @return String Customization Text
	 */
	public String getCustomizationText() {
		
		//If no customization text has been set, use the text label of the component or the Help ID value
		if (custom_text.isEmpty()) {
			// The fallback order is custom text, then the label text, then the quoted help id.
			if (getText().isEmpty() == false) {
				return getText() + " Check Box"; 
			}
			return "\"" + getHelpID() + "\" Check Box";
		}
		return custom_text + " Check Box";
	}
	
	/**
	 * Determines if this component is allowed to have customizations setup for it permitting
	 * unwanted properties to be disallowed
	 * 
	 * @param is_customizable Boolean flag indicating if this component allows customization setup
	 */
	public void setCustomizationAllowed(boolean is_customizable) {
		this.is_customizable = is_customizable;
	}
	
	/**
	 * Determines if this component allows customization setups
	 * 
	 * @return Boolean flag indicating if this component allows customization setup
	 */
	public boolean isCustomizationAllowed() {
		return is_customizable;
	}
	
	/**
	 * Determines if the required property can be setup for this component. This is never allowed for
	 * a check box, so this method is final
	 * 
	 * @return false since the required property can't be setup for this component
	 */
	public final boolean isUserDefinedRequiredAllowed() {
		return false;
	}
	
	/**
	 * Retrieves the Component Type for this Component
	 * 
	 * @return Component Type
	 */
	public ComponentTypes getComponentType() {
		return ComponentTypes.CheckBox;
	}
	
	/**
	 * Adds a property that is not allowed by default for this component. If the property constant has
	 * already been added, calling this method will have no effect since there is no need to add it twice
	 * 
	 * @param property The Property to disallow
	 */
	public void addCustomizationPropertyNotAllowed(PropertyConstants.Properties property) {
		// A property already in the list is not added a second time.
		if (propertiesNotAllowed.contains(property) == false) {
			propertiesNotAllowed.add(property);
		}
	}
	
	/**
	 * Returns the list of properties that are not allowable for this component
	 * 
	 * @return List of properties that are not allowed for this component
	 */
	public final ArrayList<PropertyConstants.Properties> getCustomizationPropertiesNotAllowed() {
		return propertiesNotAllowed;
	}
	
	
	/**
	 * Returns the unique Component ID of this component. The unique ID is made up of the parent name
	 * component type and help ID
	 * 
	 * @return Component ID of this component.
	 */
	public String getComponentID() {
		// This throws if the box has no parent ContentPane. Example: pane "com.obnedor.X", help
		// id "a~b" gives "X~CheckBox~a^b"; the help id's '~' becomes '^' so it cannot be confused
		// with the separator.
		String parent_class = getContentPane().getName();
		if (parent_class.startsWith("com.obnedor")) {
			parent_class = parent_class.substring("com.obnedor.".length());
		}
		return parent_class +"~"+getComponentType()+"~"+getHelpID().replace('~', '^');
	}
	
	/**
	 * Overridden method to detect the hierarchy is changed for this component.
	 * When the parent changes, all customizable properties associated 
	 * with this <code>EclipseCheckBox</code> are installed again
	 */
	public void hierarchyChanged(HierarchyEvent evt) {
		// Only an event whose flags are exactly PARENT_CHANGED reinstalls the properties; an event
		// that combines this flag with others is ignored.
		if (evt.getChangeFlags() == HierarchyEvent.PARENT_CHANGED) {
			Container c = evt.getChangedParent();
			final ContentPane parent = ContentPane.findParentContentPane(c);
			if (parent != null) {
				Runnable r = new Runnable() {
					public void run() {
						installCustomProperties(parent);
					}
				};
				// Installation is done on the event thread, either at once or queued with
				// invokeLater.
				if (SwingUtilities.isEventDispatchThread()) {
					r.run();
				} else {
					try {
						SwingUtilities.invokeLater(r);
					} catch (Exception e) {}
				}
			}
		}
	}
	
	
	/**
	 * Searches the Properties HashTable for property types associated with this component. If found, this component will
	 * update this property and watch for any changes to dependent components this property listens to
	 * 
	 * @param pane <code>ContentPane</code> where this component exists
	 */
	private void installCustomProperties(ContentPane pane) {
		
		/*
		 * Clear the custom properties for this EclipseCheckBox since none have been found
		 * yet for this new parent. This will occur anytime this component is added or removed from a panel.
		 */
		this.disabledProperty = null;
		this.backgroundColorProperty = null;
		this.foregroundColorProperty = null;
		boolean oe_refresh = false;
		
		/*
		 * This component's help id must be valid to support custom properties.
		 */
		if (help_id == null || help_id.isEmpty()) {
			return;
		}
		
		// The rules are looked up by pane name, the CheckBox type and the help id. A null result
		// leaves this box unregistered with the pane.
		AbstractProperty[] properties = RulesCache.getInstance().getProperties(pane.getName(), ComponentTypes.CheckBox.toString(), help_id);
		if (properties == null) {
			return;
		}
		pane.addCustomizableComponent(this);
		
		
		for (AbstractProperty property: properties) {
			
			/*
			 * Install the Disabled Property
			 */
			if (property instanceof DisabledProperty) {
				this.disabledProperty = (DisabledProperty) property;
				
				/*
				 * If an OE refresh is required, this component should be added to the order
				 * entry refresh list for refresh on OE update
				 */
				oe_refresh = oe_refresh || disabledProperty.doRefreshOnOrderEntryUpdate();
				
				//Update this component's enabled status
				refreshCustomDisabledProperty();
				
				if (disabledProperty.doRefreshOnValueChange()) {
					// Each reinstall adds another listener and none is ever removed, so moving the
					// box between parents several times makes refreshes run more than once.
					this.addInputChangeListener(new InputChangeListener() {
						public void inputValueChanged(InputChangeEvent evt) {
							refreshCustomDisabledProperty();
						}
					});
				}
				if (disabledProperty.doRefreshOnEnableChange()) {
					this.addPropertyChangeListener(ENABLED_PROPERTY, new PropertyChangeListener() {
						public void propertyChange(PropertyChangeEvent evt) {					
							refreshCustomDisabledProperty();
						}
					});
				}
			}
			
			/*
			 * Install the Background Color Property
			 */
			else if (property instanceof BackgroundColorProperty) {
				this.backgroundColorProperty = (BackgroundColorProperty) property;
				
				/*
				 * If an OE refresh is required, this component should be added to the order
				 * entry refresh list for refresh on OE update
				 */
				oe_refresh = oe_refresh || backgroundColorProperty.doRefreshOnOrderEntryUpdate();
				
				//Update this component's background color
				refreshCustomBackgroundColorProperty();
				
				if (backgroundColorProperty.doRefreshOnValueChange()) {
					this.addInputChangeListener(new InputChangeListener() {
						public void inputValueChanged(InputChangeEvent evt) {
							refreshCustomBackgroundColorProperty();
						}
					});
				}
				
				if (backgroundColorProperty.doRefreshOnEnableChange()) {
					this.addPropertyChangeListener(ENABLED_PROPERTY, new PropertyChangeListener() {
						public void propertyChange(PropertyChangeEvent evt) {
							refreshCustomBackgroundColorProperty();
						}
					});
				}
			}
			
			/*
			 * Install the Foreground Color Property
			 */
			else if (property instanceof ForegroundColorProperty) {
				this.foregroundColorProperty = (ForegroundColorProperty) property;
				
				/*
				 * If an OE refresh is required, this component should be added to the order
				 * entry refresh list for refresh on OE update
				 */
				oe_refresh = oe_refresh || foregroundColorProperty.doRefreshOnOrderEntryUpdate();
				
				//Update this component's foreground color
				refreshCustomForegroundColorProperty();
				
				if (foregroundColorProperty.doRefreshOnValueChange()) {
					this.addInputChangeListener(new InputChangeListener() {
						public void inputValueChanged(InputChangeEvent evt) {
							refreshCustomForegroundColorProperty();
						}
					});
				}
				
				if (foregroundColorProperty.doRefreshOnEnableChange()) {
					this.addPropertyChangeListener(ENABLED_PROPERTY, new PropertyChangeListener() {
						public void propertyChange(PropertyChangeEvent evt) {
							refreshCustomForegroundColorProperty();
						}
					});
				}
			}
		}
		
		//Interrogate the main panel for the Order Entry window to add Order Entry refresh support to this component
		if (oe_refresh) {
			OrderEntry oe = null;
			if (pane instanceof OrderEntry) {
				oe = (OrderEntry) pane;
			} else {
				oe = Tools.findContainerParentObject(pane, OrderEntry.class);
			}
			if (oe != null) {
				oe.addCustomComponentToRefresh(this);
			}
		}
	}
	
	
	/**
	 * Sets this <code>EclipseCheckBox</code> <i>standard</i> enabled setting. This setting is used to determine
	 * if this component should be disabled when displaying the results of a custom enabled property that disabled
	 * it.
	 * 
	 * @param enabled Boolean to determine if this component is enabled for custom property validations
	 */
	public void setStandardEnabled(boolean  enabled) {
		is_standard_enabled = enabled;
	}
	
	/**
	 * Returns the <i>standard</i> enabled setting. This setting is used to determine
	 * if this component should be disabled when displaying the results of a custom enabled property that disabled
	 * it.
	 * 
	 * @return Boolean for this component's <i>standard</i> enabled setting
	 */
	public boolean isStandardEnabled() {
		return is_standard_enabled;
	}
	
	/**
	 * Updates the status of this component from its customizable properties when the parent component
	 * focus is regained
	 */
	public void refreshCustomPropertiesOnFocusRegained() {
		if (disabledProperty != null && disabledProperty.doRefreshOnFocusRegained()) {
			refreshCustomDisabledProperty();
		}
		if (backgroundColorProperty != null && backgroundColorProperty.doRefreshOnFocusRegained()) {
			refreshCustomBackgroundColorProperty();
		}
		if (foregroundColorProperty != null && foregroundColorProperty.doRefreshOnFocusRegained()) {
			refreshCustomForegroundColorProperty();
		}
	}
	
	/**
	 * Updates the status of this component from its customizable properties when a field
	 * is changed and the flag is set to refresh when updates are made
	 */
	public void refreshCustomPropertiesOnFieldChanged() {
		if (disabledProperty != null && disabledProperty.doRefreshOnFieldChanged()) {
			refreshCustomDisabledProperty();
		}
		if (backgroundColorProperty != null && backgroundColorProperty.doRefreshOnFieldChanged()) {
			refreshCustomBackgroundColorProperty();
		}
		if (foregroundColorProperty != null && foregroundColorProperty.doRefreshOnFieldChanged()) {
			refreshCustomForegroundColorProperty();
		}
	}
	
	
	/**
	 * Updates the status of this component from its customizable properties when the OE object changes
	 */
	public void refreshCustomPropertiesOnOrderEntryUpdate() {
		if (disabledProperty != null && disabledProperty.doRefreshOnOrderEntryUpdate()) {
			refreshCustomDisabledProperty();
		}
		if (backgroundColorProperty != null && backgroundColorProperty.doRefreshOnOrderEntryUpdate()) {
			refreshCustomBackgroundColorProperty();
		}
		if (foregroundColorProperty != null && foregroundColorProperty.doRefreshOnOrderEntryUpdate()) {
			refreshCustomForegroundColorProperty();
		}
	}
	
	
	/**
	 * Updates the <i>DISABLED</i> property based on the components this property is listening too
	 */
	public void refreshCustomDisabledProperty() {
		if (disabledProperty == null) {
			return;
		}
		
		/*
		 * If this component is disabled by a DISABLED customizable property, disable this element
		 * to indicate the results of the expression
		 */
		if (disabledProperty.isDisabled(this)) {
			// This only disables the box. Enabling again is left to callers of setEnabled, which
			// the DISABLED check still overrides.
			if (isEnabled() == true) {
				this.setEnabled(false);
			}
		} 
	}
	
	
	/**
	 * Updates the Background Color property based on the components this property is listening too
	 */
	public void refreshCustomBackgroundColorProperty() {
		if (backgroundColorProperty == null) {
			return;
		}
		
		//Verify this component is enabled before modifying it
		if (isEnabled() == false) {
			this.setBackground(init_bg_color);
			return;
		}
		
		//If this property is executed, set the active Background Color property
		if (backgroundColorProperty.isPropertyExecuted(this)) {
			this.active_bg_color = backgroundColorProperty.getBackgroundColor(this);
			if (isEnabled() == true) {
				this.setBackground(active_bg_color);
			}
		} 
		
		/*
		 * Sets the value to original
		 */
		else {
			this.active_bg_color = init_bg_color;
			if (isEnabled() == true) {
				this.setBackground(active_bg_color);
			}
		}
	}
	
	/**
	 * Updates the Foreground Color property based on the components this property is listening too
	 */
	public void refreshCustomForegroundColorProperty() {
		if (foregroundColorProperty == null) {
			return;
		}
		
		//Verify this component is enabled before modifying it
		if (isEnabled() == false) {
			this.setForeground(init_fg_color);
			return;
		}
		
		//If this property is executed, set the active Foreground Color property
		if (foregroundColorProperty.isPropertyExecuted(this)) {
			this.active_fg_color = foregroundColorProperty.getForegroundColor(this);
			if (isEnabled() == true) {
				this.setForeground(active_fg_color);
			}
		} 
		
		/*
		 * Sets the value to original
		 */
		else {
			this.active_fg_color = init_fg_color;
			if (isEnabled() == true) {
				this.setForeground(active_fg_color);
			}
		}
	}
	
	/**
	 * Adds a component refresh action that will fire when an event from the other component is fired
	 */
	public void addComponentRefreshListener(EComponent component) {
		if (component instanceof InputField) {
			((InputField) component).addInputChangeListener(new EclipseComponentRefreshDelegate(this));
		} else if (component instanceof EclipseCheckBox) {
			((EclipseCheckBox) component).addActionListener(new EclipseComponentRefreshDelegate(this));
		}
	}
	
	/**
	 * Retrieves a list of all the Help IDs of components that trigger the refresh action for the properties
	 * of this component, without duplicates
	 * 
	 * @return Trigger Components for adjusting property
	 */
	public ArrayList<String> getComponentRefreshHelpIDs() {
		ArrayList<String> helpIDs = new ArrayList<String>();
		EDynArray fields = new EDynArray();
		
		if (disabledProperty != null) {
			fields.append(disabledProperty.getComponentRefreshHelpIDs());
		}
		if (backgroundColorProperty != null) {
			fields.append(backgroundColorProperty.getComponentRefreshHelpIDs());
		}
		if (foregroundColorProperty != null) {
			fields.append(foregroundColorProperty.getComponentRefreshHelpIDs());
		}
		
		String help_id = "";
		// EDynArray attributes are counted from 1, so the loop runs from 1 to dcount. Repeated
		// help ids are kept only once, in order of first appearance.
		for (int attb = 1; attb <= fields.dcount(); attb++) {
			help_id = fields.toString(attb);
			if (helpIDs.contains(help_id) == false) {
				helpIDs.add(help_id);
			}
		}
		return helpIDs;
	}
	
	/**
	 * The custom "required" property is not supported by this <code>EclipseCheckBox</code>,
	 * so this method does nothing.
	 * 
	 * @param pane <code>ContentPane</code> where this component exists
	 * @param container <code>Container</code> to display the failed component in this panel
	 */
	public void refreshCustomRequiredProperty(ContentPane pane, Container container) {}
	
	/**
	 * @param benter true to map the ENTER key to a focus transfer
	 */
	public void setEnterToTabMap(boolean benter) {
		// Passing false does not remove an ENTER mapping that an earlier call added.
		if (!benter) return;
		
		ActionMap amap = getActionMap();
		amap.put("enter", new AbstractAction() {
			public void actionPerformed(ActionEvent ev) {
				transferFocus();
			}
		});
		
		InputMap imap = getInputMap();
		imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "enter");
	}
	
	// initialize focus handler, popup menu, colors and listeners
	private void createEventDelegate() {
		// Also called from addActionListener, which JCheckBox(Action) reaches before init() runs.
		if (this.eventDelegate != null)
			return;
		this.eventDelegate = new EventDispatchDelegate(new TaskManagerProvider() {

			public TaskManager getTaskManager() {
				// Until the box sits inside a ContentPane there is no task manager, and null is
				// returned.
				if (comp_delegate.getParentContentPane() != null) {
					return comp_delegate.getParentContentPane().getTaskManager();
				}
				return null;
			}
			
		});
	}

	private void init() {
		ButtonFocusHandler.installFocusHandler(this);
		
		/*
		 * Initialize the component delegate
		 */
		comp_delegate = new EComponentDelegate(this);
		popup_menu = new EPopupMenu();
		
		/*
		 * Initialize the Copy Help ID To Clipboard Menu Item only if this user has the role
		 * to use this feature
		 */
		if (SuperUserActions.COPY_HELP_ID.isAuthorized()) {
			copy_help_clipboard_menu_item = new EMenuItem("Copy Help ID to Clipboard");
			copy_help_clipboard_menu_item.setVerifyInputWhenFocusTarget(false);
			copy_help_clipboard_menu_item.addActionListener(this);
			popup_menu.add(copy_help_clipboard_menu_item);
		}
		
		/*
		 * Initialize the Customize Check Box Properties Menu Item if this user has the role
		 * to use this feature
		 */
		if (SuperUserActions.CUSTOMIZE_PROPERTIES.isAuthorized()) {
			customize_input_menu_item = new EMenuItem("Customize Check Box Properties");
			customize_input_menu_item.setVerifyInputWhenFocusTarget(false);
			customize_input_menu_item.addActionListener(this);
			popup_menu.add(customize_input_menu_item);
		}
		
		//Save the initial colors and icon
		this.init_bg_color = this.getBackground();
		this.active_bg_color = this.getBackground();
		this.inactive_bg_color = this.getBackground();
		this.init_fg_color = this.getForeground();
		this.active_fg_color = this.getForeground();
		this.default_icon = this.getIcon();
		createEventDelegate();
		// The delegate is added straight to listenerList because addInputChangeListener would
		// forward it back into the delegate itself.
		addInputListener(this.eventDelegate);
		// super.addActionListener is used because the override here sends listeners to
		// eventDelegate, which does not exist until the line above has run.
		super.addActionListener(this.eventDelegate);
		// This box's own actionPerformed is registered through the delegate, so popup commands and
		// input changes are dispatched through it.
		addActionListener (this);
		addHierarchyListener(this);
		
		addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent evt) {
				handleMouseClick(evt);
			}
			public void mouseReleased(MouseEvent evt) {
				handleMouseClick(evt);
			}
		});
	}
	
	/**
	 * Handles the clicking of the mouse on this component to support the display of the popup menu
	 * where the user can copy the help ID to the clipboard or customize properties.
	 * 
	 * @param evt <code>MouseEvent</code> that invoked this method
	 */
	protected void handleMouseClick(MouseEvent evt) {
		//Show the Popup Menu associated with this component
		if (evt.isPopupTrigger() && popup_menu.getSubElements().length > 0) {
			EFocusHandler.clearFocusTransferState(this);
			if (customize_input_menu_item != null) {
				// The customize item is re-enabled or disabled each time the menu opens, so a
				// later change to isCustomizationAllowed takes effect.
				customize_input_menu_item.setEnabled(isCustomizationAllowed());
			}
			popup_menu.show(this, evt.getPoint().x , getPreferredSize().height);
		}
	}
	
	// initialize the component and assign help ID
	private void initSetHelp(String help_id) {
		// init must run before setHelpID, because it creates the delegates and listeners that
		// later calls rely on.
		init();
		setHelpID(help_id);
	}
	
	
	/**
	 * Requests the focus on the <code>JCheckBox</code>
	 */
	public void requestFocus() {
		new ECheckBoxThreadSafeRunner(ThreadEventMethod.REQUEST_FOCUS).execute();
	}
	
	/**
	 * Handles the popup menu actions; any other action fires an input change.
	 *
	 * @param e Event Generated from the Check Box or its popup menu
	 */
	public void actionPerformed(ActionEvent e) {
		// Popup commands are told apart by their label text, so changing a menu label requires
		// changing the matching string here.
		if (e.getActionCommand().equals("Copy Help ID to Clipboard")) {
			copyHelpIDToClipboard();
		} else if (e.getActionCommand().equals("Customize Check Box Properties")) {
			CustomizationPropertiesSetup.showPropertiesDialog(getContentPane(), this);
		} else {
			fireInputChange();
		}
	}
	
	
	/**
	 * Capture the Help ID contained within this component and copy it to the system clipboard
	 */
	public void copyHelpIDToClipboard() {
		String help_id = getHelpID();
		if (help_id != null && help_id.isEmpty() == false) {
			Tools.copyStringToClipboard(help_id);
		} else {
			String message = "Warning! No Help ID found for this Check Box!";
			EclipseOptionPane.showWarningMessage("no_help", getContentPane(), message);
		}
	}
	
	
	/**
	* Add a <code>ActionListener</code> to the listener list
	* 
	* @param listener The <code>ActionListener</code> to be added
	*/
	public void addActionListener(ActionListener listener) {
		createEventDelegate();
		eventDelegate.addEventListener(EventType.ACTION_LISTENER, listener);
	}
	
	/**
	* Remove a <code>ActionListener</code> from the listener list
	* 
	* @param listener The <code>ActionListener</code> to be removed
	*/
	public void removeActionListener(ActionListener listener) {
		eventDelegate.removeEventListener(EventType.ACTION_LISTENER, listener);
	}
	
	/**
	 * Always returns 0, so focus can always be released to the new component
	 * 
	 * @return 0
	 */
	public int canReleaseFocus(EComponent new_target, boolean help, boolean close_window) {
		return 0;
	}
	
	/** Does nothing. */
	public void componentActivated(Object source) { }
	
	/** Does nothing. */
	public void componentDeactivated(Object source) { }
	
	/** Returns the parent component's <code>ContentPane</code>. */
	public ContentPane getContentPane() {
		return comp_delegate.getParentContentPane();
	}
	
	/** Returns the focus parent for this <code>EComponent</code> */
	public EComponent getFocusParent() {
		return this.focus_parent;
	}
	
	/** Sets the focus parent component for this <code>EComponent</code> */
	public void setFocusParent(EComponent parent) {
		this.focus_parent = parent;
	}
	
	public boolean isTableCellEditor() {
		return is_cell_editor;
	}
	
	public void setIsTableCellEditor(boolean is_cell_editor) {
		this.is_cell_editor = is_cell_editor;
	}
	
	/** Set this input field to be required
	 * 
	 * @param required  True or false input is required
	 */
	public void setIsRequired(boolean required) {
		action_required = required;
		if (action_required == true) {
			// Marking the box required replaces its icon with the "attend" image; setting it back
			// to false leaves that icon in place.
			action_icon = ImageLoader.getImageIcon("attend_unknown.gif");
			setIcon(action_icon);
		}
	}
	
	/** Returns whether this JCheckBox is required
	 * 
	 * @return boolean indicating whether this field is required
	*/
	public boolean getIsRequired() {
		return action_required;
	}
	
	/** 
	 * Returns whether a user has acted upon this JCheckBox yet. 
	 */
	public boolean getHasBeenSet() {
		return action_performed;
	}
	
	public void setSelected(boolean b) {
		// The selection change is queued through the runner, so a caller that is off the event
		// thread may see isSelected return the old value right after this returns.
		new ECheckBoxThreadSafeRunner(ThreadEventMethod.SET_SELECTED, new Boolean(b)).execute();
	}
	
	public boolean isSelected() {
		ReadWriteLockTools.getReadLock(lock);
		boolean b = false;
		try {
			b = super.isSelected();
		} finally  {
			ReadWriteLockTools.releaseReadLock(lock);
		}
		return b;
	}
	
	public boolean isEnabled() {
		ReadWriteLockTools.getReadLock(lock);
		boolean b = false;
		try {
			b = super.isEnabled();
		} finally  {
			ReadWriteLockTools.releaseReadLock(lock);
		}
		return b;
	}
	
	public void setEnabled(boolean b) {
		
		/*
		 * If we have a <i>DISABLED</i> Custom Property, then don't allow the standard rules engine to enable this
		 * component. Instead, the <i>DISABLED</i> custom property should be used to determine its enabled-ness
		 */
		if (disabledProperty != null && disabledProperty.isDisabled(this)) {
			b = false;
		}
		new ECheckBoxThreadSafeRunner(ThreadEventMethod.SET_ENABLED, new Boolean(b)).execute();
	}
	
	/** Over rides internal ID method from InternalFieldIDSupport. */
	public int getInternalFieldId()
	{
		return internalFieldId;
	}
	
	/** Over rides internal ID method from InternalFieldIDSupport. */
	public void setInternalFieldId(int internalFieldId)
	{
		this.internalFieldId = internalFieldId;
	}
	
	/*
	 * Runs the component updates that must be run from the event thread
	 */
	
	protected class ECheckBoxThreadSafeRunner extends AbstractThreadSafeRunner {
		public ECheckBoxThreadSafeRunner(ThreadEventMethod method, Object...params) {
			super(method, params);
		}
		
		public void execute() {
			// Components that also act as table cell renderers run the update on the calling
			// thread; every other instance is routed through EventThreadRunner so the Swing state
			// changes on the event thread.
			if (EclipseCheckBox.this instanceof TableCellRenderer) {
				run();
			} else {
				EventThreadRunner.runMethod(this);
			}
		}
		
		public void run() {
			this.result = null;
			switch(method) {
				case SET_ENABLED:
					ReadWriteLockTools.getWriteLock(lock);
					try {
						boolean enabled = (Boolean)params[0];
						// The old state is read through super, not the overridden isEnabled,
						// because this thread already holds the write lock and the override would
						// try to take the read lock.
						boolean was_enabled = EclipseCheckBox.super.isEnabled();
						// The super call goes straight to JCheckBox, so the DISABLED property
						// check in the overridden setEnabled is not applied again here.
						EclipseCheckBox.super.setEnabled(enabled);
						// The colours follow the new state: enabled shows the active colours,
						// disabled shows the inactive background and a black foreground.
						EclipseCheckBox.this.setBackground(enabled ? active_bg_color : inactive_bg_color);
						EclipseCheckBox.this.setForeground(enabled ? active_fg_color : Color.black);
						// The ENABLED_PROPERTY change fires only on a real transition, so
						// listeners added by installCustomProperties do not refresh when enabled
						// is set to its current value.
						if (was_enabled != enabled) {
							EclipseCheckBox.this.firePropertyChange(ENABLED_PROPERTY, was_enabled, enabled);
						}
					} finally  {
						ReadWriteLockTools.releaseWriteLock(lock);
					}
					break;
					
	    		case SET_TEXT:
	    			ReadWriteLockTools.getWriteLock(lock);
	    			try {
	    				EclipseCheckBox.super.setText((String) params[0]);
	    			} finally  {
	    				ReadWriteLockTools.releaseWriteLock(lock);
	    			}
	    			break;
					
				case SET_SELECTED:
					ReadWriteLockTools.getWriteLock(lock);
					try {
						EclipseCheckBox.super.setSelected((Boolean)params[0]);
					} finally  {
						ReadWriteLockTools.releaseWriteLock(lock);
					}
					break;
					
				case SET_VALUE:
					ReadWriteLockTools.getWriteLock(lock);
					try {
						// setValueImpl runs while the write lock is held; its setSelected call
						// goes back through a new runner, so it depends on the lock allowing the
						// same thread to re-enter.
						EclipseCheckBox.this.setValueImpl(params[0].toString());
					} finally  {
						ReadWriteLockTools.releaseWriteLock(lock);
					}
					break;
					
				case REQUEST_FOCUS:
					ReadWriteLockTools.getWriteLock(lock);
					try {
						EclipseCheckBox.super.requestFocus();
					} finally  {
						ReadWriteLockTools.releaseWriteLock(lock);
					}
					break;
			}
		}
	}
	
	/*
	 * CLASS FIELDS
	 */
	protected String custom_text = "";
	protected boolean is_customizable = true;
	protected Color init_bg_color;
	protected Color active_bg_color;
	protected Color inactive_bg_color;
	protected Color init_fg_color;
	protected Color active_fg_color;
	protected boolean is_cell_editor = false;
	protected EComponent focus_parent = null;
	protected boolean action_required;
	protected boolean action_performed;
	protected boolean is_standard_enabled = true;
	protected Icon default_icon;
	protected ImageIcon action_icon;
	protected int internalFieldId;
	protected String stored_value = "";
	protected String help_id = "";
	protected ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
	protected EventDispatchDelegate eventDelegate;
	protected DisabledProperty disabledProperty;
	protected BackgroundColorProperty backgroundColorProperty;
	protected ForegroundColorProperty foregroundColorProperty;
	protected ArrayList<PropertyConstants.Properties> propertiesNotAllowed = new ArrayList<PropertyConstants.Properties>();
	
	//Popup Menu and its Menu Items
	protected EPopupMenu popup_menu;
	protected EMenuItem copy_help_clipboard_menu_item;
	protected EMenuItem customize_input_menu_item;
	
	//Component Delegate that handles the types for the parent and verify input status
	protected EComponentDelegate comp_delegate;
	public static final String ENABLED_PROPERTY = "setEnabled";
}
