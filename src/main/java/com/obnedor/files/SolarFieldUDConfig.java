/*
 * Wraps one SOLAR.FIELD.UD.CONFIG record, keyed by a tilde-delimited id that ends in a property
 * code, and turns its stored settings into an AbstractProperty with an execute rule and an
 * exception rule. Constructors build or read the record and pass it to setValue, which splits the
 * id into a component type and a property code. The typed setters all write through the overridden
 * setField, so each write reaches the shared record and then notifies every registered
 * ActionListener. Several fields are shared between property kinds (a flag, a required text or a
 * hex color), and writing a color or a block of pick code clears the other. Pick code is stored by
 * mapping newline and tab characters onto the record's FM and VM delimiters, and the getters map
 * them back.
 */
package com.obnedor.files;

import com.obnedor.EDynArray;
import com.obnedor.Tools;
import com.obnedor.customize.EclipseCustomizableComponent;
import com.obnedor.customize.EclipseCustomizableComponent.ComponentTypes;
import com.obnedor.customize.EclipsePickBasicCustomCaller;
import com.obnedor.customize.conditions.AlwaysCondition;
import com.obnedor.customize.conditions.AuthKeysCondition;
import com.obnedor.customize.conditions.PickCodeExecutionCondition;
import com.obnedor.customize.conditions.SubroutineCondition;
import com.obnedor.customize.conditions.UserCondition;
import com.obnedor.customize.properties.AbstractProperty;
import com.obnedor.customize.properties.BackgroundColorProperty;
import com.obnedor.customize.properties.DisabledProperty;
import com.obnedor.customize.properties.ForegroundColorProperty;
import com.obnedor.customize.properties.PropertyConstants;
import com.obnedor.customize.properties.RequiredProperty;
import com.obnedor.customize.rules.PropertyRule;
import com.obnedor.customize.setup.PickColor;
import com.intuit.dms.framework.logging.Logger;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.event.EventListenerList;

/**
 * SOLAR.FIELD.UD.CONFIG
 * Defines the configuration of a UD Field Property.
 */
public class SolarFieldUDConfig extends StandardFile {

    /**
     * Builds the record id by appending "~" and the property code to the component's id, then
     * reads the stored record.
     */
    public SolarFieldUDConfig(EclipseCustomizableComponent customizable_component, String property) {

        this(customizable_component.getComponentID() + "~" + property);
    }

    public SolarFieldUDConfig(String full_property_id) {

        super("SOLAR.FIELD.UD.CONFIG");

        // The read may return null for an id with no stored record; setValue replaces null with an
        // empty record.
        EDynArray record = Tools.readRecord("SOLAR.FIELD.UD.CONFIG", full_property_id);
        setValue(full_property_id, record, false);
    }

    /**
     * Construct a new File with only View permissions
     *
     * @param customizable_component
     * @param property
     */
    public SolarFieldUDConfig(EclipseCustomizableComponent customizable_component, String property, boolean view_only) {

        this(customizable_component.getComponentID() + "~" + property, view_only);
    }

    /**
     * With view_only true, any later setter fails, because StandardFile.setField throws
     * IllegalArgumentException before the listeners are notified.
     */
    public SolarFieldUDConfig(String full_property_id, boolean view_only) {

        super("SOLAR.FIELD.UD.CONFIG");

        EDynArray record = Tools.readRecord("SOLAR.FIELD.UD.CONFIG", full_property_id);
        setValue(full_property_id, record, view_only);
    }

    public SolarFieldUDConfig(EclipseCustomizableComponent customizable_component, String property, EDynArray record) {

        this(customizable_component.getComponentID() + "~" + property, record, false);
    }

    public SolarFieldUDConfig(String full_property_id, EDynArray record) {

        this(full_property_id, record, false);
    }

    public SolarFieldUDConfig(EclipseCustomizableComponent customizable_component, String property, EDynArray record, boolean view_only) {

        this(customizable_component.getComponentID() + "~" + property, record, view_only);
    }

    /**
     * Uses the supplied record as is, with no database read.
     */
    public SolarFieldUDConfig(String full_property_id, EDynArray record, boolean view_only) {

        super("SOLAR.FIELD.UD.CONFIG");
        setValue(full_property_id, record, view_only);
    }

    public void setValue(String full_property_id, EDynArray record, boolean view_only) {

        if (record == null) {
            record = new EDynArray();
        }
        // An empty record, including the replacement for null, is passed to the superclass as a
        // new item.
        boolean new_item = record.toString().isEmpty();
        // Tools.field takes parts 2 and 4 of the tilde-delimited id, so the id needs at least four
        // parts: in "a~b~c~BGC", "b" names the component type and "BGC" becomes property_id.
        componentType = PropertyConstants.getComponentType(Tools.field(full_property_id, "~", 2));
        property_id = Tools.field(full_property_id, "~", 4);
        super.setValue(full_property_id, record, new_item, view_only);
    }

    public String getPropertyID() {

        return property_id;
    }

    public ComponentTypes getComponentType() {

        return componentType;
    }

    /**
     * Returns null when the property is switched off or its code is not one of VO, BGC, FGC or
     * REQ; otherwise it returns a new property object carrying both rules on every call.
     */
    public AbstractProperty getAbstractProperty() {

        final ComponentTypes INPUT_FIELD = ComponentTypes.InputField;
        final ComponentTypes CHECK_BOX = ComponentTypes.CheckBox;

        if (!isPropertyEnabled()) {
            return null;
        }
        PropertyRule executeRule = new PropertyRule();
        PropertyRule exceptionRule = new PropertyRule();
        AbstractProperty property = null;
        // The code picks what the first general field means: the mask flag for VO, a hex color for
        // BGC and FGC, the required text for REQ.
        if (property_id.equals("VO")) {
            property = new DisabledProperty(this, getID(), isMasked());

        } else if (property_id.equals("BGC")) {
            property = new BackgroundColorProperty(this, getID(), getColorCode(), getPropertyPickBasicCaller());

        } else if (property_id.equals("FGC")) {
            property = new ForegroundColorProperty(this, getID(), getColorCode(), getPropertyPickBasicCaller());

        } else if (property_id.equals("REQ")) {
            property = new RequiredProperty(this, getID(), getRequiredText());

        } else {
            return null;
        }

        // All four flags use the same test, so conditions are added only for InputField and
        // CheckBox components; any other type returns the property with both rules empty.
        boolean always_ok = (getComponentType() == INPUT_FIELD) || (getComponentType() == CHECK_BOX);
        boolean auth_keys_ok = (getComponentType() == INPUT_FIELD) || (getComponentType() == CHECK_BOX);
        boolean user_id_ok = (getComponentType() == INPUT_FIELD) || (getComponentType() == CHECK_BOX);
        boolean subr_ok = (getComponentType() == INPUT_FIELD) || (getComponentType() == CHECK_BOX);

        //-- execute conditions
        if (always_ok && isAlwaysExecuteFlagSet()) {
            executeRule.addExecuteCondition(new AlwaysCondition());
        }
        // An empty stored list adds no condition, so an unset field never produces an empty
        // condition.
        if (auth_keys_ok && !getAuthKeys(false).toString().isEmpty()) {
            EDynArray keys = getAuthKeys(false);

            executeRule.addExecuteCondition(getAuthKeysCondition(keys));
        }
        if (user_id_ok && !getUserIDs(false).toString().isEmpty()) {
            EDynArray user_ids = getUserIDs(false);
            executeRule.addExecuteCondition(new UserCondition(user_ids));
        }
        if (subr_ok && !getSubroutineParams(false).toString().isEmpty()) {
            EDynArray subroutineParams = getSubroutineParams(false);
            executeRule.addExecuteCondition(new SubroutineCondition(subroutineParams));
        }

        if (subr_ok && getExecutionPickBasicCaller(false) != null) {

            executeRule.addExecuteCondition(new PickCodeExecutionCondition(getExecutionPickBasicCaller(false)));
        }

        //-- exception
        if (auth_keys_ok && !getAuthKeys(true).toString().isEmpty()) {
            EDynArray keys = getAuthKeys(true);
            exceptionRule.addExceptionCondition(getAuthKeysCondition(keys));
        }
        if (user_id_ok && !getUserIDs(true).toString().isEmpty()) {
            EDynArray user_ids = getUserIDs(true);
            exceptionRule.addExceptionCondition(new UserCondition(user_ids));
        }
        if (subr_ok && !getSubroutineParams(true).toString().isEmpty()) {
            EDynArray subroutineParams = getSubroutineParams(true);
            exceptionRule.addExceptionCondition(new SubroutineCondition(subroutineParams));
        }
        if (subr_ok && getExecutionPickBasicCaller(true) != null) {
            exceptionRule.addExceptionCondition(new PickCodeExecutionCondition(getExecutionPickBasicCaller(true)));
        }
        property.setExecuteRule(executeRule);
        property.setExceptionRule(exceptionRule);

        return property;
    }

    /**
     * Each attribute of keys holds a key id in value 1 and its level in value 2, as written by
     * setAuthKeys.
     */
    private AuthKeysCondition getAuthKeysCondition(EDynArray keys) {

        /**
         * -- handle Templates: key ids starting with "*TP:" are expanded
         * -- into the keys listed in the AUTH.KEYS.TP record.
         */
        AuthKeysCondition authKeysCondition = new AuthKeysCondition();
        for (int ct = 1; ct <= keys.dcount(); ct++) {
            String key_id = keys.toString(ct, 1);
            if (key_id.startsWith("*TP:")) {
                // The template record is read with the full "*TP:..." id; its attribute 1 lists
                // key ids and attribute 2 lists the matching levels, one per value position.
                EDynArray template = Tools.readRecord("AUTH.KEYS.TP", key_id);
                if (template == null) {
                    // A missing template is logged and contributes no keys; the loop carries on
                    // with the remaining entries.
                    LOGGER.error("Auth Key Configuration Error.", new IllegalStateException("UD Field framework did not find Auth Key Template: \"" + key_id + "\"\nBlank template used."));
                } else {
                    for (int key_ct = 1; key_ct <= template.dcount(1); key_ct++) {
                        authKeysCondition.addAuthKey(template.toString(1, key_ct), template.toInt(2, key_ct));
                    }
                }
            } else {
                int level = keys.toInt(ct, 2);
                authKeysCondition.addAuthKey(key_id, level);
            }
        }
        return authKeysCondition;
    }

    /**
     * Builds a fresh property through getAbstractProperty, so the text reflects the fields as they
     * stand now, and shows the disabled notice when that returns null.
     */
    public String getPropertyDescription() {
        AbstractProperty property = getAbstractProperty();
        if (property != null) {
            return "<html><body><font size=\"-1\">"
                    + property.getPropertySetup() + "</ul></font></body></html>";
        }
        return "<html><body><font size=\"-1\"><b>This property is disabled.</b></font></body></html>";
    }

    public synchronized void addActionListener(ActionListener l) {
        listeners.add(ActionListener.class, l);
    }

    public synchronized void removeActionListener(ActionListener l) {

        listeners.remove(ActionListener.class, l);
    }

    /**
     * Each listener gets its own ActionEvent with this object as source and id UPDATED.
     */
    private void fireFileChangeEvent() {


        ActionListener[] listenerList =
                listeners.getListeners(ActionListener.class);
        for (ActionListener listener : listenerList) {
            listener.actionPerformed(new ActionEvent(this, UPDATED, "File was updated!"));
        }
    }

    /**
     * Every typed setter ends here, so a setter that writes three fields, such as setColor, sends
     * three events.
     */
    public void setField(FieldKey key, Object value) {

        super.setField(key, value);
        fireFileChangeEvent();
    }

    //-- When to Refresh
    public void setRefreshOnValueChanged(boolean value) {

        // Boolean flags are stored as "1" or an empty string, and the getters treat anything but
        // "1" as false.
        setField(REFRESH_VALUE_CHANGED, value ? "1" : "");
    }

    public boolean isRefreshOnValueChanged() {

        return this.getField(REFRESH_VALUE_CHANGED).equals("1");
    }

    public void setRefreshOnEnableChanged(boolean value) {

        setField(REFRESH_ENABLED_CHANGED, value ? "1" : "");
    }

    public boolean isRefreshOnEnableChanged() {

        return this.getField(REFRESH_ENABLED_CHANGED).equals("1");
    }

    public void setRefreshOnFocusRegained(boolean value) {

        setField(REFRESH_FOCUS_REGAINED, value ? "1" : "");
    }

    public boolean isRefreshOnFocusRegained() {

        return this.getField(REFRESH_FOCUS_REGAINED).equals("1");
    }

    public void setRefreshOnOrderEntryUpdated(boolean value) {

        setField(REFRESH_OE_UPDATED, value ? "1" : "");
    }

    public boolean isRefreshOnOrderEntryUpdate() {

        return this.getField(REFRESH_OE_UPDATED).equals("1");
    }

    //-- Refresh on Field update
    public void setRefreshOnFieldChanged(boolean value) {

        setField(REFRESH_FIELD_CHANGED, value ? "1" : "");
    }

    public boolean isRefreshOnFieldChanged() {

        return this.getField(REFRESH_FIELD_CHANGED).equals("1");
    }

    public void setListenToFields(EDynArray fields) {

        // lower(2) shifts the array's delimiters down two levels so a multi-level list fits in one
        // value position; getListenToFields reverses it with raise(2).
        setField(FIELD_TABLE, fields.lower(2));

    }

    public EDynArray getListenToFields() {

        return this.getEField(FIELD_TABLE).raise(2);
    }

    public void setPropertyEnabled(boolean enabled) {

        setField(PROPERTY_ENABLED, enabled ? "1" : "");
    }

    public boolean isPropertyEnabled() {

        return getField(PROPERTY_ENABLED).toString().equals("1");
    }

    /**
     * The mask flag shares FIRST_GENERAL_PROPERTY with the required text and the color code; only
     * the property code decides which reading applies.
     */
    public void setIsMasked(boolean masked) {

        setField(FIRST_GENERAL_PROPERTY, masked ? "1" : "");
    }

    public boolean isMasked() {

        return getField(FIRST_GENERAL_PROPERTY).toString().equals("1");
    }

    public void setRequiredText(String text) {

        setField(FIRST_GENERAL_PROPERTY, text);

    }

    public String getRequiredText() {

        return this.getField(FIRST_GENERAL_PROPERTY).toString();
    }

    public void setColor(Color color) {

        int red = color.getRed();
        int green = color.getGreen();
        int blue = color.getBlue();
        setColor(red, green, blue);
    }

    /**
     * Color components range from 0 to 255, so each hex part is one or two characters;
     * stupidFormatter pads to two, e.g. (255, 8, 0) gives "ff" + "08" + "00" = "ff0800".
     */
    public void setColor(int red, int green, int blue) {

        String hex = stupidFormatter(Integer.toHexString(red)) + stupidFormatter(Integer.toHexString(green)) + stupidFormatter(Integer.toHexString(blue));

        setColor(hex);
    }

    private String stupidFormatter(String string) {

        if (string.length() == 1) {
            return "0" + string;
        }
        return string;

    }

    /**
     * Writing a color clears the two pick code fields, so getPropertyPickBasicCaller returns null
     * afterwards.
     */
    public void setColor(String hex_color) {

        setField(FIRST_GENERAL_PROPERTY, hex_color);
        setField(SECOND_GENERAL_PROPERTY, "");
        setField(THIRD_GENERAL_PROPERTY, "");
    }

    public void clearColor() {

        setField(FIRST_GENERAL_PROPERTY, "");
        setField(SECOND_GENERAL_PROPERTY, "");
        setField(THIRD_GENERAL_PROPERTY, "");
    }

    public String getColorCode() {

        return getField(FIRST_GENERAL_PROPERTY).toString();
    }

    /**
     * A stored pick caller takes precedence over a stored hex code; with neither set the result is
     * null.
     */
    public PickColor getColor() {

        PickColor color = null;
        String color_code = getColorCode();
        EclipsePickBasicCustomCaller pickCaller = getPropertyPickBasicCaller();
        if (pickCaller != null) {
            color = new PickColor();
            color.setPickCaller(pickCaller);

        } else if (!color_code.isEmpty()) {
            // Reads the six characters written by setColor, two per component: "ff0800" parses to
            // red 255, green 8, blue 0.
            String red_hex = color_code.substring(0, 2);
            String green_hex = color_code.substring(2, 4);
            String blue_hex = color_code.substring(4, 6);
            int red = Integer.parseInt(red_hex, 16);
            int green = Integer.parseInt(green_hex, 16);
            int blue = Integer.parseInt(blue_hex, 16);
            color = new PickColor(red, green, blue);
        }

        return color;
    }

    /**
     * Clears the color code so the property is driven only by the pick code; lastUpdate is lowered
     * two levels like the code itself.
     */
    public void setPropertyPickCode(String pickCode, EDynArray lastUpdate) {

        setField(FIRST_GENERAL_PROPERTY, "");
        // Newlines become attribute marks and tabs value marks, so "A\nB" is parsed as a
        // two-attribute array before being lowered into one field.
        String safeCode = Tools.replace(pickCode, "\n", EDynArray.FM);
        safeCode = Tools.replace(safeCode, "\t", EDynArray.VM);
        EDynArray code = new EDynArray(safeCode);
        setField(SECOND_GENERAL_PROPERTY, code.lower(2));
        setField(THIRD_GENERAL_PROPERTY, lastUpdate.lower(2));

    }

    public EclipsePickBasicCustomCaller getPropertyPickBasicCaller() {

        EDynArray code = getEField(SECOND_GENERAL_PROPERTY);
        EDynArray lastUpdate = getEField(THIRD_GENERAL_PROPERTY);
        // An empty stored block means no pick code is configured, and null tells
        // getAbstractProperty and getColor to skip it.
        String safeCode = code.raiseString(2);
        if (safeCode.isEmpty()) {
            return null;
        }
        String pickCode = Tools.replace(safeCode, EDynArray.FM, "\n");
        pickCode = Tools.replace(pickCode, EDynArray.VM, "\t");
        EclipsePickBasicCustomCaller caller = new EclipsePickBasicCustomCaller(pickCode, lastUpdate.raise(2));
        return caller;
    }

    //-------------------------------------------
    //-- set/get execution conditions
    //-------------------------------------------
    public void setAlwaysExecuteFlag(boolean always) {

        setField(ALWAYS_EXECUTE_FLAG, always ? "1" : "");
    }

    public boolean isAlwaysExecuteFlagSet() {

        return getField(ALWAYS_EXECUTE_FLAG).equals("1");
    }

    /**
     * Execute and exception lists sit in the same attribute, at value 1 and value 2.
     */
    public void setAuthKeys(EDynArray keys, boolean is_exception) {

        if (is_exception) {
            setField(AUTH_KEYS_EXCEPTION, keys.lower(2));
        } else {
            setField(AUTH_KEYS_EXECUTE, keys.lower(2));
        }
    }

    public EDynArray getAuthKeys(boolean is_exception) {

        if (is_exception) {
            return getEField(AUTH_KEYS_EXCEPTION).raise(2);
        }
        return getEField(AUTH_KEYS_EXECUTE).raise(2);
    }

    public void setUserIDs(EDynArray users, boolean is_exception) {

        if (is_exception) {
            setField(USER_IDS_EXCEPTION, users.lower(2));
        } else {
            setField(USER_IDS_EXECUTE, users.lower(2));
        }
    }

    public EDynArray getUserIDs(boolean is_exception) {

        if (is_exception) {
            return getEField(USER_IDS_EXCEPTION).raise(2);
        }
        return getEField(USER_IDS_EXECUTE).raise(2);
    }

    /**
     * Saving subroutine parameters clears the pick code on the same side, so each side holds a
     * subroutine or pick code, not both.
     */
    public void setSubroutineParams(EDynArray subParams, boolean is_exception) {

        if (is_exception) {
            setField(SUBROUTINE_EXCEPTION, subParams.lower(2));
            setField(CODE_EXCEPTION, "");
        } else {

            setField(SUBROUTINE_EXECUTE, subParams.lower(2));
            setField(CODE_EXECUTE, "");
        }
    }

    public EDynArray getSubroutineParams(boolean is_exception) {

        if (is_exception) {
            // When the first entry is empty the whole set is treated as unset and an empty array
            // comes back, even if later entries hold values.
            String subroutine = getEField(SUBROUTINE_EXCEPTION).raise(2).toString(1);
            if (subroutine.isEmpty()) {
                return new EDynArray();
            }
            return getEField(SUBROUTINE_EXCEPTION).raise(2);
        }
        String subroutine = getEField(SUBROUTINE_EXECUTE).raise(2).toString(1);
        if (subroutine.isEmpty()) {
            return new EDynArray();
        }
        return getEField(SUBROUTINE_EXECUTE).raise(2);
    }

    /**
     * Mirrors setSubroutineParams: storing pick code blanks the subroutine field on the same side.
     */
    public void setExecutionPickCode(String pickCode, EDynArray lastUpdate, boolean is_exception) {

        if (is_exception) {
            setField(SUBROUTINE_EXCEPTION, "");
            String safeCode = Tools.replace(pickCode, "\n", EDynArray.FM);
            safeCode = Tools.replace(safeCode, "\t", EDynArray.VM);
            EDynArray code = new EDynArray(safeCode);
            setField(CODE_EXCEPTION, code.lower(2));
            setField(CODE_EXCEPTION_UPDATE, lastUpdate.lower(2));
        } else {
            setField(SUBROUTINE_EXECUTE, "");
            String safeCode = Tools.replace(pickCode, "\n", EDynArray.FM);
            safeCode = Tools.replace(safeCode, "\t", EDynArray.VM);
            EDynArray code = new EDynArray(safeCode);
            setField(CODE_EXECUTE, code.lower(2));
            setField(CODE_EXECUTE_UPDATE, lastUpdate.lower(2));

        }

    }

    /**
     * Picks the code and its last-update data for the requested side, then undoes the delimiter
     * mapping done by setExecutionPickCode.
     */
    public EclipsePickBasicCustomCaller getExecutionPickBasicCaller(boolean is_exception) {
        EDynArray code = new EDynArray();
        EDynArray lastUpdate = new EDynArray();
        if (is_exception) {
            code = this.getEField(CODE_EXCEPTION);
            lastUpdate = this.getEField(CODE_EXCEPTION_UPDATE);
        } else {
            code = this.getEField(CODE_EXECUTE);
            lastUpdate = this.getEField(CODE_EXECUTE_UPDATE);
        }
        String safeCode = code.raiseString(2);
        if (safeCode.isEmpty()) {
            return null;
        }
        String pickCode = Tools.replace(safeCode, EDynArray.FM, "\n");
        pickCode = Tools.replace(pickCode, EDynArray.VM, "\t");
        return new EclipsePickBasicCustomCaller(pickCode, lastUpdate.raise(2));
    }

    /**
     * Filled only by setValue; the default empty string keeps getAbstractProperty returning null
     * before any value is set.
     */
    private String property_id = "";
    private ComponentTypes componentType;
    /**
     * Holds the ActionListeners notified by fireFileChangeEvent; add and remove are synchronized
     * on this object.
     */
    private EventListenerList listeners = new EventListenerList();
    /**
     * Each key names an attribute and value position in the record: attribute 1 holds general
     * settings and refresh triggers, attributes 2 to 6 hold execution conditions.
     */
    public static final FieldKey PROPERTY_ENABLED = FieldKey.getFieldKey(1, 1);
    public static final FieldKey FIRST_GENERAL_PROPERTY = FieldKey.getFieldKey(1, 2);
    public static final FieldKey SECOND_GENERAL_PROPERTY = FieldKey.getFieldKey(1, 3);  //--used for pick code
    public static final FieldKey THIRD_GENERAL_PROPERTY = FieldKey.getFieldKey(1, 4);   //--used for pick code
    /**
     * The refresh flags are stored and read back here, but nothing in this class acts on them.
     */
    public static final FieldKey REFRESH_VALUE_CHANGED = FieldKey.getFieldKey(1, 10);
    public static final FieldKey REFRESH_ENABLED_CHANGED = FieldKey.getFieldKey(1, 11);
    public static final FieldKey REFRESH_FOCUS_REGAINED = FieldKey.getFieldKey(1, 12);
    public static final FieldKey REFRESH_OE_UPDATED = FieldKey.getFieldKey(1, 13);
    public static final FieldKey REFRESH_FIELD_CHANGED = FieldKey.getFieldKey(1, 20);
    public static final FieldKey FIELD_TABLE = FieldKey.getFieldKey(1, 21);
    //-- execution conditions
    public static final FieldKey ALWAYS_EXECUTE_FLAG = FieldKey.getFieldKey(2, 1);
    public static final FieldKey AUTH_KEYS_EXECUTE = FieldKey.getFieldKey(3, 1);
    public static final FieldKey AUTH_KEYS_EXCEPTION = FieldKey.getFieldKey(3, 2);
    public static final FieldKey USER_IDS_EXECUTE = FieldKey.getFieldKey(4, 1);
    public static final FieldKey USER_IDS_EXCEPTION = FieldKey.getFieldKey(4, 2);
    public static final FieldKey SUBROUTINE_EXECUTE = FieldKey.getFieldKey(5, 1);
    public static final FieldKey SUBROUTINE_EXCEPTION = FieldKey.getFieldKey(5, 2);
    public static final FieldKey CODE_EXECUTE = FieldKey.getFieldKey(6, 1);
    public static final FieldKey CODE_EXCEPTION = FieldKey.getFieldKey(6, 2);
    public static final FieldKey CODE_EXECUTE_UPDATE = FieldKey.getFieldKey(6, 3);
    public static final FieldKey CODE_EXCEPTION_UPDATE = FieldKey.getFieldKey(6, 4);
    //-- event id
    public static final int UPDATED = 1;


    /**
     * Used only to report a missing auth key template.
     */
    private static final Logger LOGGER = Logger.getLogger(SolarFieldUDConfig.class);

}
