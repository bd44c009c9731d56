package com.obnedor.inputs;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EclipseSubroutine;
import com.obnedor.SessionException;
import com.obnedor.table.MenuTableDialog;
import com.intuit.dms.framework.logging.Logger;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.event.EventListenerList;
import javax.swing.text.JTextComponent;

/**
 * This class provides linked verification/lookup functionality between
 * <code> InputFields </code> containing a city name and a zip/postal code. The
 * corresponding state is also updated when one of the fields change. The state
 * is displayed by a component specified as the second argument to the
 * constructor. This may be an <code>InputField</code>,
 * <code>JTextComponent</code> or <code>JLabel</code>.
 *
 */

public class CityStateZipVerifier implements InputChangeListener {
    /**
     * Constructs a new <code>CityStateZipVerifier</code> instance with the
     * specified city field, state field entered.
     *
     */
    public CityStateZipVerifier(final InputField city_field, final Component state_field, final InputField zip_field,
            final InputField country_field) {

        // The country field is optional; every later write to it is guarded by a null check.
        country = country_field;
        city = city_field;
        state = state_field;
        zip = zip_field;
        // Starting snapshots of the IDs; setState compares the current IDs against these to decide
        // whether anything really changed.
        old_zip_value = zip.getID();
        old_city_value = city.getID();

        // Both fields report to this object, so edits made here through setValue can come back as
        // new change events.
        city.addInputChangeListener(this);
        zip.addInputChangeListener(this);

        // These lists start empty, so nothing is stale before the first lookup.
        listenerList = new EventListenerList();
        id_list = new EDynArray("");
        display_list = new EDynArray("");
    }

    /**
     * Constructs a new <code>CityStateZipVerifier</code> instance with the
     * specified city field, state field entered.
     *
     */
    public CityStateZipVerifier(final InputField city_field, final Component state_field, final InputField zip_field) {
        // No country field, so the country value returned by the lookup is ignored.
        this(city_field, state_field, zip_field, null);
    }

    /**
     * Validates the user entered input, and displays a selection box if more
     * than one match for those conditions were found.
     */
    private boolean doValidation(final String new_data) {
        try {

            // Call the subroutine for the list of cities,
            // states, etc., based on user provided data.
            EclipseSubroutine subr = new EclipseSubroutine("JAVA.VALIDATE.CSZ", 4);

            // argument 1 is the city or zipcode entered
            subr.setArg(0, new_data);

            // The subroutine fills arguments 1 to 3 in place; they are read only after the call
            // returns.
            subr.call();

            // argument 2 is the column headings
            column_headings = new EDynArray(subr.getArg(1));

            // argument 3 is the data displayed
            display_list = new EDynArray(subr.getArg(2));

            // argument 4 is the IDs of the selectable items.
            id_list = new EDynArray(subr.getArg(3));

            // if only one item is in the list, no selection needs to be
            // made.
            if (id_list.dcount(1) == 1) {
                // A single match is applied at once. The ID is the zip, and display columns 2, 3
                // and 4 hold city, state and country.
                zip.setValue(id_list.get(1, 1).toString());
                city.setValue(display_list.get(1, 1, 2).toString());
                setState(display_list.get(1, 1, 3).toString());
                if (country != null) {
                    country.setValue(display_list.get(1, 1, 4));
                }
                return true;
            } else if (id_list.dcount(1) > 1) {

                // create the table dialog using the lists returned by the
                // subroutine.

                ContentPane pane = city.getContentPane();
                // The dialog needs a parent pane; the zip field's pane is used when the city field
                // has none.
                if (pane == null) {
                    pane = zip.getContentPane();
                }

                final MenuTableDialog valid_table = new MenuTableDialog(pane, "Select a city", column_headings,
                        display_list, id_list);

                valid_table.showDialog();
                // The selected row is zero-based and dynamic array values are one-based, so a
                // cancelled dialog (row -1) gives 0 here.
                final int zip_pos = valid_table.getSelectedRow() + 1;

                // On cancel nothing is changed, yet the method still returns true, so the caller
                // does not clear or reset the fields.
                if (zip_pos > 0) {
                    zip.setValue(valid_table.getSelectedID());
                    city.setValue(display_list.get(1, zip_pos, 2).toString());

                    if (country != null) {
                        country.setValue(display_list.get(1, zip_pos, 4));
                    }

                    setState(display_list.get(1, zip_pos, 3).toString());
                }

                return true;
            } else {
                // No match clears the state display and returns false, which lets the caller clear
                // or restore the fields.
                setState("");
                return false;
            }
        } catch (final SessionException e) {
            // A failed call falls through and returns false, just as if no match had been found.
            LOGGER.error("Failed to complete call to subroutine JAVA.VALIDATE.CSZ.", e);
        }
        return false;

    }

    /**
     * Sets the string (or text) of the state field to <code>new_state</code>.
     */
    private void setState(final String new_state) {
        // The state component type is checked on every call, so an unsupported component only
        // fails when the first state update happens.
        if (state instanceof InputField) {
            ((InputField) state).setValue(new_state);
        } else if (state instanceof JLabel) {
            ((JLabel) state).setText(new_state);
        } else if (state instanceof JTextComponent) {
            ((JTextComponent) state).setText(new_state);
        } else {
            throw new IllegalArgumentException("Invalid component for state field. "
                    + "Must be an instance of InputField, JTextComponent, or JLabel.");
        }

        // this method is called to update the state field no matter how the
        // city or zip is changed, but we only want to fire an event when
        // there is a *REAL* change in values, not if they just select the
        // current city/zip again. We could just assume that this change was a
        // real change, but to maintain the contract we
        // need to not fire the event if the data is not different.
        if (!old_city_value.equals(city.getID()) || !old_zip_value.equals(zip.getID())) {
            // Listeners hear about it only when the city or zip ID differs from the snapshot taken
            // before validation.
            fireInputChangeEvent();
        }
    }

    /**
     * Adds an <code>InputChangeListener</code> to this object.
     */
    public void addInputChangeListener(final InputChangeListener listener) {
        listenerList.add(InputChangeListener.class, listener);
    }

    /**
     * Removes an <code>InputChangeListener</code> from this object.
     */
    public void removeInputChangeListener(final InputChangeListener listener) {
        listenerList.remove(InputChangeListener.class, listener);
    }

    /**
     * After the zip code has been set, notifies <code>InputChangeListener</code>
     * objects that the data contained by the zip field has been read in.
     */
    private void fireInputChangeEvent() {
        final Object[] listeners = listenerList.getListenerList();
        // Old and new values both carry the zip ID; the event reports the zip's state, not a
        // before and after pair.
        final InputChangeEvent event = new InputChangeEvent(this, old_zip_value, old_zip_value, zip.getID(), zip.getID());
        // EventListenerList stores class and listener pairs; walking backward in steps of 2
        // notifies the most recently added listener first.
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == InputChangeListener.class) {
                ((InputChangeListener) listeners[i + 1]).inputValueChanged(event);
            }
        }
    }

    /**
     * When true, a failed verification restores the previous value instead of
     * clearing the city, zip and state fields.
     */
    public void allowReset(final boolean allow) {
        allow_reset = allow;
    }

    @Override
    public void inputValueChanged(final InputChangeEvent evt) {
        final Object src = evt.getSource();
        // Snapshots are taken before doValidation runs, so setState compares against the values
        // from before this edit.
        if (src.equals(city)) {
            old_zip_value = zip.getID();
            old_city_value = evt.getOldID();

            if (!doValidation(city.getID())) {
                if (!allow_reset) {
                    zip.setValue("");
                    city.setValue("");
                    // The clear only reaches JTextField or InputField states; a JLabel or another
                    // text component keeps its old text.
                    if (state instanceof JTextField) {
                        ((JTextField) state).setText("");
                    } else if (state instanceof InputField) {
                        ((InputField) state).setValue("");
                    }
                } else {
                    // Restoring the old city fires another change event, which validates that old
                    // value again.
                    city.setValue(evt.getOldID());
                }
            }
        } else if (src.equals(zip)) {
            old_zip_value = evt.getOldID();
            old_city_value = city.getID();

            if (!doValidation(zip.getID())) {
                if (allow_reset) {
                    // The order of the clear differs from the city branch (city first, then zip);
                    // each setValue can fire its own event back into this method.
                    zip.setValue(evt.getOldID());
                } else {
                    city.setValue("");
                    zip.setValue("");
                    if (state instanceof JTextField) {
                        ((JTextField) state).setText("");
                    } else if (state instanceof InputField) {
                        ((InputField) state).setValue("");
                    }
                }
            }
        }
    }

    private EDynArray column_headings;
    private EDynArray display_list;
    private EDynArray id_list;
    private InputField zip;
    private InputField city;
    private InputField country;
    private Component state;
    private String old_zip_value;
    private String old_city_value;

    private EventListenerList listenerList;

    private static final Logger LOGGER = Logger.getLogger(CityStateZipVerifier.class);
    private boolean allow_reset;
}
