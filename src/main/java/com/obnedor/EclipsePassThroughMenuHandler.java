/*
 * Queues menu selections, each an EclipsePassThroughMenuData holding a menu item label, optional
 * standard fields (active ID, branch, two dates) and any extra objects. The addMenuData overloads
 * delegate down to the four-argument form, which builds the data object, and that form hands it to
 * the single-argument form, which appends it to the list. getNextMenuData reads the head of the
 * queue, and pop returns a new handler holding the rest, so callers consume entries one at a time
 * by chaining pop.
 */
package com.obnedor;

import java.util.ArrayList;

public class EclipsePassThroughMenuHandler {
    private ArrayList <EclipsePassThroughMenuData> menuData = new ArrayList <EclipsePassThroughMenuData>();

    /**
     * Menu item label given to entries that carry extra objects but no menu choice, used by the
     * two overloads that take no label.
     */
    public static final String NO_MENU_PRESSED = "$$$NO.MENU.PRESSED$$$";

    public static enum StandardParameters {
        ACTIVE_ID,
        BRANCH,
        DATE_ONE,
        DATE_TWO
    }

    public void addMenuData (String menuItem) {
        addMenuData (menuItem, null, "");
    }

    public void addMenuData (String menuItem, StandardParameters parameter, String value) {
        if (parameter != null) {
            addMenuData (menuItem, new StandardParameters [] {parameter}, new String [] {value});
        } else {
            // Passing a null parameter array makes the four-argument form skip field assignment,
            // so this values array is never read.
            addMenuData (menuItem, null, new String [] {""});
        }
    }

    public void addMenuData (String menuItem, StandardParameters parameters [], String values []) {
        addMenuData (menuItem, parameters, values, null);
    }

    public void addMenuData (String menuItem, Object additional_parameter) {
        addMenuData (menuItem, new Object [] {additional_parameter});
    }
    
    public void addMenuData (String menuItem, Object additional_parameters [])  {
        // This path sets no standard fields, only the extra objects.
        addMenuData (menuItem, (StandardParameters[])null, null, additional_parameters);
    }

    public void addMenuData (Object additional_parameters) {
        addMenuData (NO_MENU_PRESSED, additional_parameters);
    }

    public void addMenuData (Object []additional_parameters) {
        addMenuData (NO_MENU_PRESSED, additional_parameters);
    }

    public void addMenuData (String menuItem, StandardParameters parameters [], String values [], Object additional_parameters []) {
        EclipsePassThroughMenuData data;

        data = new EclipsePassThroughMenuData (menuItem);

        if (parameters != null) {
            for (int i = 0; i < parameters.length; i++) {
                // parameters[i] is paired with values[i] by index, so values must be at least as
                // long as parameters or an ArrayIndexOutOfBoundsException is thrown, and a null
                // element makes the switch throw NullPointerException.
                switch (parameters [i]) {
                    case ACTIVE_ID: data.setActiveID (values [i]);
                        break;
                    case BRANCH: data.setBranch (values [i]);
                        break;
                    case DATE_ONE: data.setDateOne (values [i]);
                        break;
                    case DATE_TWO: data.setDateTwo (values [i]);
                        break;
                }
            }
        }

        data.setAdditionalParameters (additional_parameters);
        addMenuData (data);
    }

    public void addMenuData (EclipsePassThroughMenuData data) {
        menuData.add (data);
    }

    public EclipsePassThroughMenuData getNextMenuData() {
        // Throws IndexOutOfBoundsException when nothing has been queued.
        return menuData.get (0);
    }

    /**
     * Leaves this handler unchanged; with three entries it returns a handler holding entries two
     * and three, and with one or none it returns null.
     */
    public EclipsePassThroughMenuHandler pop() {
        int menuCount = menuData.size();

        if (menuCount > 1) {
            EclipsePassThroughMenuHandler handler = new EclipsePassThroughMenuHandler();

            for (int i = 1; i < menuCount; i++) {
                handler.addMenuData (menuData.get (i));
            }
            return (handler);
        }
        return (null);
    }
}
