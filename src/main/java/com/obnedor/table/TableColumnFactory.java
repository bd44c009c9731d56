/*
 * Builds EclipseTableColumn objects by pairing each kind of column (free-text input, number,
 * branch, yes/no, date, check box, check mark, read-only text, day, colour) with its editor,
 * renderer and comparator. Most kinds have a chain of overloads that fill in defaults and delegate
 * until one builder creates the parts and calls the EclipseTableColumn constructor. The usual
 * defaults are editable true, -1 for the preferred, minimum and maximum sizes, blank option 0, and
 * empty strings or null for the rest. Check-mark, read-only and day columns get a null editor and
 * are always built not editable. Two private helpers turn alignment names into SwingConstants
 * values, and parseColumnDescriptors maps an array of descriptors onto these factories in order.
 * No state is shared between calls, and each call creates new editor, renderer and comparator
 * objects.
 */
package com.obnedor.table;

import com.obnedor.Currency;
import com.obnedor.inputs.Validation;
import com.obnedor.inputs.YNValidation;

import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingConstants;

/**
 * This is simply a factory for creating the various different table column types.
 */

public abstract class TableColumnFactory {
    /**
     * Equals the literal 0 that the overloads below pass as blank_opt when the caller gives none.
     * This class never reads blank_opt itself; it only hands it on to the EclipseTableColumn
     * constructor.
     */
    public static final int BLANK_DEFAULT = 0;

    /**
     * parseColumnDescriptors has cases named after seven of these constants; it has no case named
     * ADDITIONAL_DATA, so such a descriptor would fall into its default branch and add no column.
     */
    public enum TableColumnType {
        INPUT, NUMBER, DATE, CHECKBOX, READ_ONLY, YES_NO, BRANCH,
        ADDITIONAL_DATA
    };

    //-------------------------------------------------------------------
    public static EclipseTableColumn createInputTableColumn
            (String heading, Validation validation, int columns,
             boolean nulls_allowed, boolean multi_line) {
        // Shortest input overload. It makes the column editable, passes -1 for all three sizes and
        // blank option 0, and goes to the ten-argument overload, which then adds an empty title
        // and file code.
        return (createInputTableColumn(heading, validation,
                                       columns, nulls_allowed, multi_line, true, -1, -1, -1, 0));
    }

    //-------------------------------------------------------------------
    public static EclipseTableColumn createInputTableColumn
            (String heading, Validation validation, int columns,
             boolean nulls_allowed, boolean multi_line,
             int pref_size) {
        // Same as the shortest overload, except that the preferred size comes from the caller;
        // minimum and maximum stay at -1.
        return (createInputTableColumn(heading, validation,
                                       columns, nulls_allowed, multi_line, true, pref_size, -1, -1, 0));
    }
    //-------------------------------------------------------------------

    public static EclipseTableColumn createInputTableColumn
            (String heading, Validation validation, int columns,
             boolean nulls_allowed, boolean multi_line, int pref_size, String multiple_input_title, String fileCode) {
        // Passes the caller's multiple-input title and file code straight to the twelve-argument
        // builder. It fixes editable to true, minimum and maximum to -1, and blank option to 0.
        return (createInputTableColumn(heading, validation,
                                       columns, nulls_allowed, multi_line, true, pref_size, -1, -1, 0,
                                       multiple_input_title, fileCode));
    }

    //-------------------------------------------------------------------
    public static EclipseTableColumn createInputTableColumn
            (String heading, Validation validation, int columns,
             boolean nulls_allowed, boolean multi_line,
             int pref_size, int blank_opt) {
        // Editable column with the caller's preferred size and blank option; minimum and maximum
        // are -1.
        return (createInputTableColumn(heading, validation, columns,
                                       nulls_allowed, multi_line, true, pref_size, -1, -1, blank_opt));
    }

    //-------------------------------------------------------------------
    public static EclipseTableColumn createInputTableColumn
            (String heading, Validation validation, int columns,
             boolean nulls_allowed, boolean multi_line,
             int pref_size, int min_size, int max_size) {
        // Editable column with all three sizes from the caller and blank option 0.
        return (createInputTableColumn(heading, validation, columns, nulls_allowed,
                                       multi_line, true, pref_size, min_size, max_size, 0));
    }

    //-------------------------------------------------------------------
    public static EclipseTableColumn createInputTableColumn(
            String heading, Validation validation, int columns,
            boolean nulls_allowed, boolean multi_line, boolean editable) {
        // First overload in this group where the caller chooses editable; all three sizes are -1
        // and blank option is 0.
        return (createInputTableColumn(heading, validation,
                                       columns, nulls_allowed, multi_line, editable, -1, -1, -1, 0));
    }
    //-------------------------------------------------------------------

    public static EclipseTableColumn createInputTableColumn(
            String heading, Validation validation, int columns,
            boolean nulls_allowed, boolean multi_line, boolean editable,
            int pref_size) {
        // Caller's editable flag and preferred size; minimum and maximum are -1 and blank option
        // is 0.
        return (createInputTableColumn(heading, validation, columns, nulls_allowed,
                                       multi_line, editable, pref_size, -1, -1, 0));
    }

    //-------------------------------------------------------------------
    public static EclipseTableColumn createInputTableColumn(
            String heading, Validation validation, int columns,
            boolean nulls_allowed, boolean multi_line, boolean editable,
            int pref_size, int blank_opt) {
        // Caller's editable flag, preferred size and blank option; minimum and maximum are -1.
        return (createInputTableColumn(heading, validation,
                                       columns, nulls_allowed, multi_line, editable, pref_size, -1, -1, blank_opt));
    }

    //-------------------------------------------------------------------
    public static EclipseTableColumn createInputTableColumn(
            String heading, Validation validation, int columns,
            boolean nulls_allowed, boolean multi_line,
            boolean editable, int pref_size, int min_size, int max_size) {
        // Caller's editable flag and all three sizes, with blank option 0.
        return (createInputTableColumn(heading, validation, columns, nulls_allowed,
                                       multi_line, editable, pref_size, min_size, max_size, 0));
    }

    //-------------------------------------------------------------------
    public static EclipseTableColumn createInputTableColumn(
            String heading, Validation validation, int columns,
            boolean nulls_allowed, boolean multi_line, boolean editable,
            int pref_size, int min_size, int max_size, int blank_opt) {
        // Fills the multiple-input title and file code with empty strings. As a result, every
        // input overload above reaches the builder with those two values blank, except the
        // eight-argument form that takes them from the caller.
        return (createInputTableColumn(heading, validation, columns, nulls_allowed,
                                       multi_line, editable, pref_size, min_size, max_size, blank_opt,
                                       "", ""));
    }

    //-------------------------------------------------------------------
    public static EclipseTableColumn createInputTableColumn(
            String heading, Validation validation, int columns,
            boolean nulls_allowed, boolean multi_line, boolean editable,
            int pref_size, int min_size, int max_size, int blank_opt, String multipleInputTitle, String fileCode) {

        // Declared as the common renderer type so that either the multi-line or the single-line
        // display renderer can be assigned to it.
        EclipseCellRenderer renderer;
        // A true multi_line gives the multiline display renderer; false gives the single-line
        // display renderer.
        if (multi_line) {
            renderer = new EclipseMultilineDisplayRenderer();
        } else {
            renderer = new EclipseDisplayRenderer();
        }

        // The editor is built even when editable is false; the flag travels separately to the
        // column. The columns argument goes only to the editor, while pref_size, min_size and
        // max_size go only to the column.
        EclipseInputFieldEditor editor = new EclipseInputFieldEditor(validation, columns, nulls_allowed, multipleInputTitle, fileCode);
        // Input columns built here are always given a DisplayCellComparator; use the overload that
        // takes an ETableComparator to supply a different one.
        DisplayCellComparator comp = new DisplayCellComparator();
        // Argument order for the nine-argument constructor used throughout this class: heading,
        // editor, renderer, comparator, editable flag, the three sizes, then blank option.
        return (new EclipseTableColumn(heading, editor, renderer, comp, editable,
            pref_size, min_size, max_size, blank_opt));
    }
    //-------------------------------------------------------------------

    //-------------------------------------------------------------------
    public static EclipseTableColumn createInputTableColumn(
            String heading, Validation validation, int columns,
            boolean nulls_allowed, boolean editable,
            int pref_size, int min_size, int max_size, int blank_opt, String horizAlign, String vertAlign) {

        // Supplies the same DisplayCellComparator that the builder above uses, then hands it to
        // the overload that takes an explicit comparator.
        DisplayCellComparator comp = new DisplayCellComparator();
        // A null vertAlign is replaced by horizAlign before conversion. For example, horizAlign
        // "right" with a null vertAlign gives RIGHT horizontally and, since "RIGHT" is neither
        // BOTTOM nor TOP, CENTER vertically. A null horizAlign is not replaced, so
        // determineHorizAlign would throw a NullPointerException.
        return (createInputTableColumn(heading, validation, columns, nulls_allowed,
                                       editable, pref_size, min_size, max_size, blank_opt, horizAlign,
                                       (vertAlign != null) ? vertAlign : horizAlign,
                                       comp));
    }

    //-------------------------------------------------------------------
    public static EclipseTableColumn createInputTableColumn(
            String heading, Validation validation, int columns,
            boolean nulls_allowed, boolean editable,
            int pref_size, int min_size, int max_size, int blank_opt, String horizAlign,
            String vertAlign, ETableComparator comparator) {

        // This path takes no multi_line parameter, so the column always uses a single-line display
        // renderer.
        EclipseDisplayRenderer renderer = new EclipseDisplayRenderer();
        // Both alignment names must be non-null at this point. An unknown name falls back to
        // CENTER vertically and to LEFT horizontally.
        renderer.setVerticalAlignment(determineVertAlign(vertAlign));
        renderer.setHorizontalAlignment(determineHorizAlign(horizAlign));
        // Uses an empty multiple-input title and file code, the same values the plain input
        // overloads end up with.
        EclipseInputFieldEditor editor = new EclipseInputFieldEditor(validation, columns, nulls_allowed, "", "");

        // The caller's comparator is used here in place of the DisplayCellComparator that the
        // other input builder always creates.
        return (new EclipseTableColumn(heading, editor, renderer, comparator, editable,
            pref_size, min_size, max_size, blank_opt));
    }
    //-------------------------------------------------------------------

    //-------------------------------------------------------------------
    public static EclipseTableColumn createNumberColumn(String heading,
                                                        int decimal_places, boolean show_all) {
        // Simplest number column: mr_conv 0, editable, sizes -1, blank option 0 and no validation.
        // It reaches the fourteen-argument builder through the validation overload, ending with
        // grouping off, negatives off, display_non_numbers false and no currency.
        return createNumberColumn(heading, decimal_places, 0, show_all, true, -1, -1, -1, 0, null);
    }

    //-------------------------------------------------------------------
    public static EclipseTableColumn createNumberColumn(String heading,
                                                        int decimal_places, boolean show_all,
                                                        int pref_size) {
        // Adds the caller's preferred size to the simplest form; the other defaults do not change.
        return createNumberColumn(heading, decimal_places, 0, show_all, true, pref_size, -1, -1, 0, null);
    }

    //-------------------------------------------------------------------
    public static EclipseTableColumn createNumberColumn(String heading,
                                                        int decimal_places, boolean show_all,
                                                        int pref_size, int blank_opt) {
        // Caller's preferred size and blank option, with mr_conv 0 and editable true.
        return createNumberColumn(heading, decimal_places, 0, show_all, true, pref_size, -1, -1, blank_opt, null);
    }

    //-------------------------------------------------------------------
    public static EclipseTableColumn createNumberColumn(String heading,
                                                        int decimal_places, boolean show_all,
                                                        int pref_size, int min_size, int max_size) {
        // Caller's three sizes, with mr_conv 0, editable true and blank option 0.
        return createNumberColumn(heading, decimal_places, 0, show_all, true, pref_size, min_size, max_size, 0,
                                  null);
    }

    //-------------------------------------------------------------------
    public static EclipseTableColumn createNumberColumn(String heading,
                                                        int decimal_places, boolean show_all, boolean editable) {
        // Caller's editable flag, with mr_conv 0 and every size at -1.
        return createNumberColumn(heading, decimal_places, 0, show_all, editable, -1, -1, -1, 0, null);
    }

    //-------------------------------------------------------------------
    public static EclipseTableColumn createNumberColumn(String heading,
                                                        int decimal_places, boolean show_all,
                                                        boolean editable, int pref_size, int blank_opt) {
        // Caller's editable flag, preferred size and blank option; mr_conv is 0 and minimum and
        // maximum are -1.
        return createNumberColumn(heading, decimal_places, 0, show_all, editable,
                                  pref_size, -1, -1, blank_opt, null);
    }

    //-------------------------------------------------------------------
    public static EclipseTableColumn createNumberColumn(String heading,
                                                        int decimal_places, boolean show_all,
                                                        boolean editable, int pref_size) {
        // Caller's editable flag and preferred size, with mr_conv 0 and blank option 0.
        return createNumberColumn(heading, decimal_places, 0, show_all, editable, pref_size, -1, -1, 0, null);
    }

    //-------------------------------------------------------------------
    public static EclipseTableColumn createNumberColumn(String heading,
                                                        int decimal_places, boolean show_all,
                                                        boolean editable, int pref_size, int min_size, int max_size) {
        // Caller's editable flag and all three sizes, with mr_conv 0 and blank option 0.
        return createNumberColumn(heading, decimal_places, 0, show_all, editable,
                                  pref_size, min_size, max_size, 0, null);
    }

    //-------------------------------------------------------------------
    public static EclipseTableColumn createNumberColumn(String heading,
                                                        int decimal_places, int mr_conv, boolean show_all) {
        // The overloads from here on take mr_conv from the caller instead of fixing it at 0. This
        // one is editable with sizes -1 and blank option 0.
        return createNumberColumn(heading, decimal_places, mr_conv, show_all, true, -1, -1, -1, 0, null);
    }

    //-------------------------------------------------------------------
    public static EclipseTableColumn createNumberColumn(String heading,
                                                        int decimal_places, int mr_conv,
                                                        boolean show_all, int pref_size, int blank_opt) {
        // Editable, with the caller's preferred size and blank option.
        return createNumberColumn(heading, decimal_places, mr_conv, show_all, true, pref_size, -1, -1, blank_opt,
                                  null);
    }

    //-------------------------------------------------------------------
    public static EclipseTableColumn createNumberColumn(String heading,
                                                        int decimal_places, int mr_conv,
                                                        boolean show_all, int pref_size,
                                                        int min_size, int max_size) {
        // Editable, with the caller's three sizes and blank option 0.
        return createNumberColumn(heading, decimal_places, mr_conv, show_all, true,
                                  pref_size, min_size, max_size, 0, null);
    }

    //-------------------------------------------------------------------
    public static EclipseTableColumn createNumberColumn(String heading,
                                                        int decimal_places, int mr_conv,
                                                        boolean show_all, boolean editable) {
        // Caller's editable flag, with sizes -1 and blank option 0.
        return createNumberColumn(heading, decimal_places, mr_conv, show_all, editable, -1, -1, -1, 0, null);
    }

    //-------------------------------------------------------------------
    public static EclipseTableColumn createNumberColumn(String heading,
                                                        int decimal_places, int mr_conv,
                                                        boolean show_all, boolean editable, int pref_size) {
        // Caller's editable flag and preferred size, with minimum and maximum at -1.
        return createNumberColumn(heading, decimal_places, mr_conv, show_all, editable,
                                  pref_size, -1, -1, 0, null);
    }

    //-------------------------------------------------------------------
    public static EclipseTableColumn createNumberColumn(String heading,
                                                        int decimal_places, int mr_conv,
                                                        boolean show_all, boolean use_grouping,
                                                        boolean editable, int pref_size) {
        // Unlike its neighbours, this overload keeps the caller's use_grouping by calling the
        // eleven-argument overload that has a slot for it, instead of the one that forces grouping
        // off.
        return createNumberColumn(heading, decimal_places, mr_conv, show_all, use_grouping, editable,
                                  pref_size, -1, -1, 0, null);
    }

    //-------------------------------------------------------------------
    public static EclipseTableColumn createNumberColumn(String heading,
                                                        int decimal_places, int mr_conv,
                                                        boolean show_all, boolean editable,
                                                        int pref_size, int blank_opt) {
        // Caller's editable flag, preferred size and blank option, with minimum and maximum at -1.
        return createNumberColumn(heading, decimal_places, mr_conv, show_all, editable,
                                  pref_size, -1, -1, blank_opt, null);
    }

    //-------------------------------------------------------------------
    public static EclipseTableColumn createNumberColumn(String heading,
                                                        int decimal_places, int mr_conv,
                                                        boolean show_all, boolean editable,
                                                        int pref_size, int min_size, int max_size) {
        // Caller's editable flag and all three sizes, with blank option 0.
        return createNumberColumn(heading, decimal_places, mr_conv, show_all, editable,
                                  pref_size, min_size, max_size, 0, null);
    }

    //-------------------------------------------------------------------
    public static EclipseTableColumn createNumberColumn(String heading,
                                                        int decimal_places, int mr_conv,
                                                        boolean show_all, boolean editable,
                                                        int pref_size, int min_size, int max_size, int blank_opt) {
        // Adds only a null validation before moving on.
        return createNumberColumn(heading, decimal_places, mr_conv, show_all, editable,
                                  pref_size, min_size, max_size, blank_opt, null);
    }

    //-------------------------------------------------------------------
    public static EclipseTableColumn createNumberColumn(String heading,
                                                        int decimal_places, int mr_conv,
                                                        boolean show_all, boolean editable,
                                                        int pref_size, int min_size, int max_size, int blank_opt,
                                                        Validation validation) {
        // Turns grouping off (the false placed after show_all) and moves to the overload that
        // takes use_grouping explicitly.
        return createNumberColumn(heading, decimal_places, mr_conv, show_all, false, editable,
                                  pref_size, min_size, max_size, blank_opt, validation);
    }

    //-------------------------------------------------------------------
    public static EclipseTableColumn createNumberColumn(String heading,
                                                        int decimal_places, int mr_conv,
                                                        boolean show_all, boolean use_grouping, boolean editable,
                                                        int pref_size, int min_size, int max_size, int blank_opt,
                                                        Validation validation) {
        // Reorders the flags to editable, show_all, use_grouping and adds negatives_allowed false.
        // Argument order differs between these overloads, and a boolean placed in the wrong slot
        // still compiles, so check positions when editing.
        return createNumberColumn(heading, decimal_places, mr_conv, editable, show_all, use_grouping, false,
                                  pref_size, min_size, max_size, blank_opt, validation);
    }

    //-------------------------------------------------------------------
    public static EclipseTableColumn createNumberColumn(String heading,
                                                        int maxIntegerPlaces, int maxDecimalPlaces, int mr_conv,
                                                        boolean editable, int pref_size) {
        // Integer-place overload. It goes to the fifteen-argument builder with show_all true,
        // grouping off, negatives off, sizes -1, blank option 0, no validation,
        // display_non_numbers false and no currency.
        return createNumberColumn(heading, maxIntegerPlaces, maxDecimalPlaces, mr_conv, editable, true, false, false,
                                  pref_size, -1, -1, 0, null, false, null);
    }

    //-------------------------------------------------------------------
    public static EclipseTableColumn createNumberColumn(String heading,
                                                        int decimal_places, int mr_conv,
                                                        boolean editable, int pref_size) {
        // Grouping follows editability: a read-only column (editable false) gets use_grouping true
        // and an editable one gets false. show_all is fixed to true and negatives to false.
        // parseColumnDescriptors builds its number columns through this overload.
        boolean use_grouping = (!editable);
        return createNumberColumn(heading, decimal_places, mr_conv, editable, true, use_grouping, false,
                                  pref_size, -1, -1, 0, null);
    }

    //-------------------------------------------------------------------
    public static EclipseTableColumn createNumberColumn(String heading,
                                                        int decimal_places, int mr_conv,
                                                        boolean editable, boolean show_all,
                                                        boolean use_grouping, boolean negatives_allowed, int pref_size) {
        // A read-only column always gets grouping; an editable one keeps the caller's choice. For
        // example, editable false with use_grouping false gives true, while editable true with
        // use_grouping false stays false.
        use_grouping = ((!editable) || (use_grouping));
        return createNumberColumn(heading, decimal_places, mr_conv, editable, show_all, use_grouping, negatives_allowed,
                                  pref_size, -1, -1, 0, null);
    }

    //-------------------------------------------------------------------
    public static EclipseTableColumn createNumberColumn(String heading,
                                                        int decimal_places, int mr_conv,
                                                        boolean editable, boolean show_all,
                                                        boolean use_grouping, boolean negatives_allowed,
                                                        int pref_size, Currency currency) {

        // Passes the currency through, with sizes -1, blank option 0, no validation and
        // display_non_numbers false.
        return createNumberColumn(heading, decimal_places, mr_conv, editable,
                                  show_all, use_grouping, negatives_allowed,
                                  pref_size, -1, -1, 0, null, false, currency);
    }

    //-------------------------------------------------------------------
    public static EclipseTableColumn createNumberColumn(String heading,
                                                        int decimal_places, int mr_conv,
                                                        boolean editable, boolean show_all,
                                                        boolean use_grouping, boolean negatives_allowed,
                                                        int pref_size, int min_size, int max_size, int blank_opt, Validation validation) {
        // Adds display_non_numbers false and a null currency, then goes to the fourteen-argument
        // builder.
        return createNumberColumn(heading,
                                  decimal_places, mr_conv, editable,
                                  show_all, use_grouping, negatives_allowed,
                                  pref_size, min_size, max_size, blank_opt, validation, false, null);
    }

    //-------------------------------------------------------------------
    public static EclipseTableColumn createNumberColumn(String heading,
                                                        int decimal_places, int mr_conv,
                                                        boolean editable,
                                                        boolean show_all, boolean use_grouping,
                                                        boolean negatives_allowed,
                                                        int pref_size, int min_size, int max_size, int blank_opt, Validation validation, boolean display_non_numbers) {
        // Adds only a null currency; display_non_numbers is kept from the caller.
        return createNumberColumn(heading,
                                  decimal_places, mr_conv,
                                  editable, show_all,
                                  use_grouping, negatives_allowed,
                                  pref_size, min_size, max_size, blank_opt, validation, display_non_numbers, null);

    }
    //-------------------------------------------------------------------

    //-------------------------------------------------------------------
    public static EclipseTableColumn createNumberColumn(String heading,
                                                        int decimal_places, int mr_conv,
                                                        boolean editable,
                                                        boolean show_all, boolean use_grouping,
                                                        boolean negatives_allowed,
                                                        int pref_size, int min_size, int max_size, int blank_opt, Validation validation, boolean display_non_numbers, Currency currency) {
        // The editor and renderer receive the same decimal_places, mr_conv, show_all and currency.
        // use_grouping and display_non_numbers go only to the renderer, and validation and
        // negatives_allowed go only to the editor.
        EclipseNumberEditor editor = new EclipseNumberEditor(decimal_places,
                                                             mr_conv, show_all, validation, negatives_allowed, currency);
        EclipseNumberRenderer renderer = new EclipseNumberRenderer(decimal_places,
                                                                   mr_conv, show_all, use_grouping, display_non_numbers, currency);
        // Number columns use NumberCellComparator, as do the date, check-box, check-mark and
        // colour columns built in this class.
        NumberCellComparator comp = new NumberCellComparator();
        return (new EclipseTableColumn(heading, editor, renderer, comp, editable,
            pref_size, min_size, max_size, blank_opt));
    }

    /**
     * Builds like the fourteen-argument builder but also passes maxIntegerPlaces as the first
     * argument to both the editor and renderer constructors. Within this class it is reached from
     * the integer-place overload.
     */
    public static EclipseTableColumn createNumberColumn(String heading,
                                                        int maxIntegerPlaces, int decimal_places, int mr_conv,
                                                        boolean editable, boolean show_all, boolean use_grouping,
                                                        boolean negatives_allowed,
                                                        int pref_size, int min_size, int max_size, int blank_opt,
                                                        Validation validation, boolean display_non_numbers, Currency currency) {
        // Apart from maxIntegerPlaces, the editor gets the same arguments as in the
        // fourteen-argument builder, with decimal_places second.
        EclipseNumberEditor editor = new EclipseNumberEditor(maxIntegerPlaces, decimal_places,
                                                             mr_conv, show_all, validation,
                                                             negatives_allowed, currency);
        // As with the editor, maxIntegerPlaces comes first and the remaining renderer arguments
        // match the fourteen-argument builder.
        EclipseNumberRenderer renderer = new EclipseNumberRenderer(maxIntegerPlaces, decimal_places,
                                                                   mr_conv, show_all, use_grouping,
                                                                   display_non_numbers, currency);
        // Columns built with an integer-place limit use the same comparator as the other number
        // columns.
        NumberCellComparator comp = new NumberCellComparator();
        return (new EclipseTableColumn(heading, editor, renderer, comp, editable,
            pref_size, min_size, max_size, blank_opt));
    }
    //-------------------------------------------------------------------

    //-------------------------------------------------------------------
    public static EclipseTableColumn createBranchColumn(String heading,
                                                        boolean editable, int pref_size) {
        // The single int is used both as the editor's column count and as the preferred width.
        // territory_ok, ignore_auth and nulls_allowed are all false, so validation_type becomes -1
        // further down the chain.
        return createBranchColumn(heading, editable, pref_size, false, false,
                                  pref_size, -1, -1, false);
    }

    //-------------------------------------------------------------------
    public static EclipseTableColumn createBranchColumn(String heading,
                                                        boolean editable, int pref_size,
                                                        int min_size, int max_size) {
        // Here the editor's column count is -1, and all three sizes come from the caller;
        // territory, authority and null flags are false.
        return createBranchColumn(heading, editable, -1, false, false,
                                  pref_size, min_size, max_size, false);
    }

    //-------------------------------------------------------------------
    public static EclipseTableColumn createBranchColumn(String heading,
                                                        boolean editable, int cols,
                                                        boolean territory_ok, boolean ignore_auth) {
        // Caller sets the column count and both territory and authority flags; all sizes are -1
        // and nulls are not allowed.
        return createBranchColumn(
                heading, editable, cols,
                territory_ok, ignore_auth, -1, -1, -1, false);
    }

    //-------------------------------------------------------------------
    public static EclipseTableColumn createBranchColumn(String heading,
                                                        boolean editable, int cols,
                                                        boolean territory_ok, boolean ignore_auth,
                                                        int pref_size) {
        // Same as the previous overload but with the caller's preferred size.
        return createBranchColumn(
                heading, editable, cols,
                territory_ok, ignore_auth, pref_size, -1, -1, false);
    }


    //-------------------------------------------------------------------
    public static EclipseTableColumn createBranchColumn(String heading,
                                                        boolean editable, int cols,
                                                        boolean territory_ok, boolean ignore_auth,
                                                        int pref_size, boolean nulls_allowed) {
        // Adds the caller's nulls_allowed flag; minimum and maximum stay at -1.
        return createBranchColumn(
                heading, editable, cols,
                territory_ok, ignore_auth, pref_size, -1, -1, nulls_allowed);
    }


    //-------------------------------------------------------------------
    public static EclipseTableColumn createBranchColumn(String heading,
                                                        boolean editable, int cols,
                                                        boolean territory_ok, boolean ignore_auth,
                                                        int pref_size, int min_size, int max_size, boolean nulls_allowed) {
        // Maps territory_ok to the int validation_type: true gives 1 and false gives -1. For
        // example, territory_ok false reaches the editor as -1.
        return createBranchColumn(
                heading, editable, cols,
                ((territory_ok) ? 1 : -1),
                ignore_auth, pref_size, min_size, max_size, nulls_allowed);
    }

    //-------------------------------------------------------------------
    public static EclipseTableColumn createBranchColumn(String heading,
                                                        boolean editable, int cols,
                                                        int validation_type, boolean ignore_auth,
                                                        int pref_size, int min_size, int max_size, boolean nulls_allowed) {
        // Only the editor sees cols, validation_type, ignore_auth and nulls_allowed; the renderer
        // and comparator are built without arguments.
        EclipseBranchEditor editor = new EclipseBranchEditor(cols,
                                                             validation_type, ignore_auth, nulls_allowed);
        EclipseBranchRenderer renderer = new EclipseBranchRenderer();
        EclipseBranchComparator comp = new EclipseBranchComparator();
        // Branch columns always pass blank option 0; no branch overload accepts a blank option.
        return (new EclipseTableColumn(heading, editor, renderer, comp, editable,
            pref_size, min_size, max_size, 0));
    }

    //-------------------------------------------------------------------
    public static EclipseTableColumn createYNColumn(String heading,
                                                    boolean editable,
                                                    boolean nulls_allowed,
                                                    int pref_size) {
        // Caller's nulls_allowed and preferred size, with minimum and maximum at -1.
        return createYNColumn(heading, editable, nulls_allowed, pref_size, -1, -1);
    }

    //-------------------------------------------------------------------
    public static EclipseTableColumn createYNColumn(String heading,
                                                    boolean editable,
                                                    int pref_size,
                                                    int min_size,
                                                    int max_size) {
        // This form does not take nulls_allowed; it passes false.
        return createYNColumn(heading, editable, false, pref_size, min_size, max_size);
    }

    //-------------------------------------------------------------------
    public static EclipseTableColumn createYNColumn(String heading,
                                                    boolean editable,
                                                    boolean nulls_allowed,
                                                    int pref_size,
                                                    int min_size,
                                                    int max_size) {
        // A yes/no column uses the general input editor with a YNValidation and a width of 3
        // columns, rather than a dedicated editor.
        EclipseInputFieldEditor editor = new EclipseInputFieldEditor(
                new YNValidation(), 3, nulls_allowed);
        // The same nulls_allowed flag given to the editor is also given to the renderer.
        EclipseYNRenderer renderer = new EclipseYNRenderer(nulls_allowed);
        YNComparator comp = new YNComparator();
        // Yes/no columns always pass blank option 0.
        return (new EclipseTableColumn(heading, editor, renderer, comp, editable,
            pref_size, min_size, max_size, 0));
    }

    //-------------------------------------------------------------------
    public static EclipseTableColumn createDateColumn(String heading) {
        // Editable, with sizes -1 and blank option 0. It goes through the seven-argument overload
        // to the eight-argument builder, with variable dating and full-year display both false.
        return createDateColumn(heading, true, -1, -1, -1, 0);
    }

    //-------------------------------------------------------------------
    public static EclipseTableColumn createDateColumn(String heading,
                                                      int pref_size) {
        // Adds the caller's preferred size to the simplest date form.
        return createDateColumn(heading, true, pref_size, -1, -1, 0);
    }

    //-------------------------------------------------------------------
    public static EclipseTableColumn createDateColumn(String heading,
                                                      boolean editable,
                                                      int pref_size,
                                                      boolean disp_full_year) {
        // Goes straight to the eight-argument builder with the caller's disp_full_year and with
        // variable dating false.
        return createDateColumn(heading, editable, pref_size, -1, -1, 0, false, disp_full_year);
    }

    //-------------------------------------------------------------------
    public static EclipseTableColumn createDateColumn(String heading,
                                                      int pref_size, int blank_opt) {
        // Editable, with the caller's preferred size and blank option.
        return createDateColumn(heading, true, pref_size, -1, -1, blank_opt);
    }

    //-------------------------------------------------------------------
    public static EclipseTableColumn createDateColumn(String heading,
                                                      int pref_size, int min_size, int max_size) {
        // Editable, with the caller's three sizes and blank option 0.
        return createDateColumn(heading, true, pref_size, min_size, max_size, 0);
    }

    //-------------------------------------------------------------------
    public static EclipseTableColumn createDateColumn(String heading,
                                                      int pref_size, int min_size, int max_size, int blank_opt) {
        // Editable, with the caller's three sizes and blank option.
        return createDateColumn(heading, true, pref_size, min_size, max_size, blank_opt);
    }

    //-------------------------------------------------------------------
    public static EclipseTableColumn createDateColumn(String heading,
                                                      boolean editable) {
        // Caller's editable flag, with sizes -1 and blank option 0.
        return createDateColumn(heading, editable, -1, -1, -1, 0);
    }

    //-------------------------------------------------------------------
    public static EclipseTableColumn createDateColumn(String heading,
                                                      boolean editable, int pref_size) {
        // Caller's editable flag and preferred size; parseColumnDescriptors builds its date
        // columns through this overload.
        return createDateColumn(heading, editable, pref_size, -1, -1, 0);
    }

    //-------------------------------------------------------------------
    public static EclipseTableColumn createDateColumn(String heading, boolean editable, int pref_size,
                                                      String horizAlign, String vertAlign) {
        // Goes to the alignment builder with minimum and maximum -1, blank option 0, and both
        // variable dating and full-year display false. Both alignment names must be non-null.
        return createDateColumn(heading, editable, pref_size, -1, -1, 0, false, false, horizAlign, vertAlign);

    }
    //-------------------------------------------------------------------

    //-------------------------------------------------------------------
    public static EclipseTableColumn createDateColumn(String heading,
                                                      boolean editable, int pref_size, int blank_opt) {
        // Caller's editable flag, preferred size and blank option, with minimum and maximum at -1.
        return createDateColumn(heading, editable, pref_size, -1, -1, blank_opt);
    }

    //-------------------------------------------------------------------
    public static EclipseTableColumn createDateColumn(String heading,
                                                      boolean editable, int pref_size, int min_size, int max_size) {
        // Caller's editable flag and three sizes, with blank option 0.
        return createDateColumn(heading, editable, pref_size, min_size, max_size, 0);
    }

    //-------------------------------------------------------------------
    public static EclipseTableColumn createDateColumn(String heading,
                                                      boolean editable, int pref_size, int min_size, int max_size, int blank_opt) {
        // Adds use_variable_dating false, then continues through the seven-argument overload.
        return createDateColumn(heading, editable, pref_size, min_size, max_size, blank_opt, false);
    }

    //-------------------------------------------------------------------
    public static EclipseTableColumn createDateColumn(String heading,
                                                      boolean editable, int pref_size, int min_size, int max_size,
                                                      int blank_opt, boolean use_variable_dating, boolean disp_full_year, String horizAlign, String vertAlign) {

        // The renderer receives only disp_full_year and the editor receives only
        // use_variable_dating; alignment is applied to the renderer after it is built.
        EclipseDateRenderer renderer = new EclipseDateRenderer(disp_full_year);
        EclipseDateEditor editor = new EclipseDateEditor(use_variable_dating);
        NumberCellComparator comp = new NumberCellComparator();
        // Unknown names fall back to LEFT horizontally and CENTER vertically; a null name throws a
        // NullPointerException.
        renderer.setHorizontalAlignment(determineHorizAlign(horizAlign));
        renderer.setVerticalAlignment(determineVertAlign(vertAlign));
        return (new EclipseTableColumn(heading, editor, renderer, comp, editable,
            pref_size, min_size, max_size, blank_opt));
    }

    //-------------------------------------------------------------------
    public static EclipseTableColumn createDateColumn(String heading,
                                                      boolean editable, int pref_size, int min_size, int max_size,
                                                      int blank_opt, boolean use_variable_dating, boolean disp_full_year) {
        // Builds the same parts as the alignment builder but does not set the renderer's
        // alignment, leaving whatever EclipseDateRenderer has after construction.
        EclipseDateRenderer renderer = new EclipseDateRenderer(disp_full_year);
        EclipseDateEditor editor = new EclipseDateEditor(use_variable_dating);
        NumberCellComparator comp = new NumberCellComparator();
        return (new EclipseTableColumn(heading, editor, renderer, comp, editable,
            pref_size, min_size, max_size, blank_opt));
    }

    //-------------------------------------------------------------------
    public static EclipseTableColumn createDateColumn(String heading, boolean editable, int pref_size, int min_size, int max_size,
                                                      int blank_opt, boolean use_variable_dating) {
        // Fixes disp_full_year to false and otherwise passes the caller's values through.
        return createDateColumn(heading, editable, pref_size, min_size, max_size, blank_opt, use_variable_dating, false);
    }

    //-------------------------------------------------------------------
    public static EclipseTableColumn createCheckBoxColumn(String heading) {
        // Editable, with sizes -1, blank option 0 and require_action false, reached through the
        // six-argument overload.
        return createCheckBoxColumn(heading, true, -1, -1, -1, 0);
    }

    //-------------------------------------------------------------------
    public static EclipseTableColumn createCheckBoxColumn(String heading,
                                                          int pref_size) {
        // Adds the caller's preferred size to the simplest check-box form.
        return createCheckBoxColumn(heading, true, pref_size, -1, -1, 0);
    }

    //-------------------------------------------------------------------
    public static EclipseTableColumn createCheckBoxColumn(String heading,
                                                          int pref_size, int blank_opt) {
        // Editable, with the caller's preferred size and blank option.
        return createCheckBoxColumn(heading, true, pref_size, -1, -1, blank_opt);
    }

    //-------------------------------------------------------------------
    public static EclipseTableColumn createCheckBoxColumn(String heading,
                                                          int pref_size, int min_size, int max_size) {
        // Editable, with the caller's three sizes and blank option 0.
        return createCheckBoxColumn(heading, true, pref_size, min_size, max_size, 0);
    }

    //-------------------------------------------------------------------
    public static EclipseTableColumn createCheckBoxColumn(String heading,
                                                          int pref_size, int min_size, int max_size, int blank_opt) {
        // Editable, with the caller's three sizes and blank option.
        return createCheckBoxColumn(heading, true, pref_size, min_size, max_size, blank_opt);
    }

    //-------------------------------------------------------------------
    public static EclipseTableColumn createCheckBoxColumn(String heading,
                                                          boolean editable) {
        // Caller's editable flag, with sizes -1 and blank option 0.
        return createCheckBoxColumn(heading, editable, -1, -1, -1, 0);
    }

    //-------------------------------------------------------------------
    public static EclipseTableColumn createCheckBoxColumn(String heading,
                                                          boolean editable, int pref_size) {
        // Caller's editable flag and preferred size; parseColumnDescriptors builds its check-box
        // columns through this overload.
        return createCheckBoxColumn(heading, editable, pref_size, -1, -1, 0);
    }

    //-------------------------------------------------------------------
    public static EclipseTableColumn createCheckBoxColumn(String heading,
                                                          boolean editable, int pref_size,
                                                          boolean require_action) {
        // Only forms that take require_action pass it on; this one fixes minimum and maximum to -1
        // and blank option to 0.
        return createCheckBoxColumn(heading, editable, pref_size,
                                    -1, -1, 0, require_action);
    }

    //-------------------------------------------------------------------
    public static EclipseTableColumn createCheckBoxColumn(String heading,
                                                          boolean editable, int pref_size, int blank_opt) {
        // Caller's editable flag, preferred size and blank option, with minimum and maximum at -1.
        return createCheckBoxColumn(heading, editable, pref_size, -1, -1, blank_opt);
    }

    //-------------------------------------------------------------------
    public static EclipseTableColumn createCheckBoxColumn(String heading,
                                                          boolean editable, int pref_size, int min_size, int max_size) {
        // Caller's editable flag and three sizes, with blank option 0.
        return createCheckBoxColumn(heading, editable, pref_size, min_size, max_size, 0);
    }

    //-------------------------------------------------------------------
    public static EclipseTableColumn createCheckBoxColumn(String heading,
                                                          boolean editable, int pref_size,
                                                          int min_size, int max_size, int blank_opt) {
        // Fixes require_action to false before calling the builder.
        return createCheckBoxColumn(heading, editable, pref_size,
                                    min_size, max_size, blank_opt, false);
    }

    //-------------------------------------------------------------------
    public static EclipseTableColumn createCheckBoxColumn(String heading,
                                                          boolean editable,
                                                          int pref_size,
                                                          int min_size, int max_size, int blank_opt,
                                                          boolean require_action) {
        // The same require_action value is set on both the renderer and the editor.
        EclipseCheckBoxRenderer renderer = new EclipseCheckBoxRenderer();
        renderer.setIsRequired(require_action);
        EclipseCheckBoxEditor editor = new EclipseCheckBoxEditor();
        editor.setIsRequired(require_action);
        // Check-box columns are compared with NumberCellComparator, like number and date columns.
        NumberCellComparator comp = new NumberCellComparator();
        return (new EclipseTableColumn(heading, editor, renderer, comp, editable,
            pref_size, min_size, max_size, blank_opt));
    }

    //-------------------------------------------------------------------
    public static EclipseTableColumn createCheckMarkColumn(String heading) {
        // Check-mark column with sizes -1 and blank option 0.
        return createCheckMarkColumn(heading, -1, -1, -1, 0);
    }

    //-------------------------------------------------------------------
    public static EclipseTableColumn createCheckMarkColumn(String heading, int pref_size) {
        // Adds the caller's preferred size to the simplest check-mark form.
        return createCheckMarkColumn(heading, pref_size, -1, -1, 0);
    }

    //-------------------------------------------------------------------
    public static EclipseTableColumn createCheckMarkColumn(String heading,
                                                           int pref_size, int min_size, int max_size) {
        // Caller's three sizes, with blank option 0.
        return createCheckMarkColumn(heading, pref_size, min_size, max_size, 0);
    }

    //-------------------------------------------------------------------
    public static EclipseTableColumn createCheckMarkColumn(String heading,
                                                           int pref_size, int min_size, int max_size, int blank_opt) {
        // Only a renderer is built; the column receives a null editor and editable false, so this
        // method can only produce a column that is not editable.
        EclipseCheckMarkRenderer renderer = new EclipseCheckMarkRenderer();
        NumberCellComparator comp = new NumberCellComparator();
        return (new EclipseTableColumn(heading, null, renderer,
                                       comp, false, pref_size, min_size, max_size, blank_opt));
    }

    //-------------------------------------------------------------------
    public static EclipseTableColumn createReadOnlyColumn(String heading, boolean multi_line) {
        // Chooses the renderer from multi_line, with sizes -1 and blank option 0.
        return createReadOnlyColumn(heading, multi_line, -1, -1, -1, 0);
    }

    //-------------------------------------------------------------------
    public static EclipseTableColumn createReadOnlyColumn(String heading, boolean multi_line, int pref_size) {
        // Adds the caller's preferred size; parseColumnDescriptors uses this overload when a
        // descriptor has no renderer of its own.
        return createReadOnlyColumn(heading, multi_line, pref_size, -1, -1, 0);
    }

    //-------------------------------------------------------------------
    public static EclipseTableColumn createReadOnlyColumn(
            String heading, boolean multi_line, int pref_size, int min_size, int max_size) {
        // Caller's three sizes, with blank option 0.
        return createReadOnlyColumn(heading, multi_line, pref_size, min_size, max_size, 0);
    }

    //-------------------------------------------------------------------
    public static EclipseTableColumn createReadOnlyColumn(
            String heading, boolean multi_line, int pref_size, int min_size, int max_size, int blank_opt) {
        // The renderer is chosen from multi_line in the same way as in the input-column builder.
        EclipseCellRenderer renderer;
        if (multi_line) {
            renderer = new EclipseMultilineDisplayRenderer();
        } else {
            renderer = new EclipseDisplayRenderer();
        }
        // Passes the chosen renderer to the renderer-based overload, which adds a
        // DisplayCellComparator.
        return createReadOnlyColumn(heading, renderer, pref_size, min_size, max_size, blank_opt);
    }

    //-------------------------------------------------------------------
    public static EclipseTableColumn createReadOnlyColumn(String heading, String horizAlign, String vertAlign, int pref_size) {
        // Caller's horizontal and vertical alignment names, with minimum and maximum -1 and blank
        // option 0.
        return (createReadOnlyColumn(heading, horizAlign, vertAlign, pref_size, -1, -1, 0));
    }

    //-------------------------------------------------------------------
    public static EclipseTableColumn createReadOnlyColumn(String heading, String align, int pref_size) {
        // Vertical alignment is fixed to "CENTER". determineVertAlign gives the same result for
        // any name other than TOP or BOTTOM.
        return (createReadOnlyColumn(heading, align, "CENTER", pref_size, -1, -1, 0));
    }

    //-------------------------------------------------------------------
    public static EclipseTableColumn createReadOnlyColumn(String heading,
                                                          String align, int pref_size, int min_size, int max_size) {
        // Caller's horizontal alignment and three sizes, with vertical alignment "CENTER" and
        // blank option 0.
        return (createReadOnlyColumn(heading, align, "CENTER", pref_size, min_size, max_size, 0));
    }

    //-------------------------------------------------------------------
    public static EclipseTableColumn createReadOnlyColumn(String heading, String horizAlign, String vertAlign, int pref_size, int min_size, int max_size, int blank_opt) {
        // Read-only text that is aligned always uses a single-line display renderer, because these
        // overloads take no multi_line flag.
        EclipseDisplayRenderer renderer = new EclipseDisplayRenderer();
        renderer.setHorizontalAlignment(determineHorizAlign(horizAlign));
        renderer.setVerticalAlignment(determineVertAlign(vertAlign));
        return (createReadOnlyColumn(heading, renderer, pref_size,
                                     min_size, max_size, blank_opt));
    }

    //-------------------------------------------------------------------
    public static EclipseTableColumn createReadOnlyColumn(String heading, String horizAlign, String vertAlign, int pref_size,
                                                          int min_size, int max_size, int blank_opt, ETableComparator comp) {
        // Works like the previous overload but uses the caller's comparator instead of a
        // DisplayCellComparator.
        EclipseDisplayRenderer renderer = new EclipseDisplayRenderer();
        renderer.setHorizontalAlignment(determineHorizAlign(horizAlign));
        renderer.setVerticalAlignment(determineVertAlign(vertAlign));
        return (createReadOnlyColumn(heading, renderer, pref_size,
                                     min_size, max_size, blank_opt, comp));
    }

    //-------------------------------------------------------------------
    public static EclipseTableColumn createReadOnlyColumn(
            String heading, EclipseCellRenderer renderer, boolean multi_line) {
        // Uses the caller's renderer unchanged, with sizes -1 and blank option 0.
        return createReadOnlyColumn(heading, renderer, -1, -1, -1, 0);
    }

    //-------------------------------------------------------------------
    public static EclipseTableColumn createReadOnlyColumn(
            String heading, EclipseCellRenderer renderer,
            boolean multi_line, int pref_size) {
        // Uses the caller's renderer and preferred size, with minimum and maximum at -1.
        return createReadOnlyColumn(heading, renderer, pref_size, -1, -1, 0);
    }

    //-------------------------------------------------------------------
    public static EclipseTableColumn createReadOnlyColumn(
            String heading, EclipseCellRenderer renderer, int pref_size, int min_size, int max_size) {
        // Uses the caller's renderer and three sizes, with blank option 0.
        return createReadOnlyColumn(heading, renderer, pref_size, min_size, max_size, 0);
    }

    //-------------------------------------------------------------------
    public static EclipseTableColumn createReadOnlyColumn(
            String heading, EclipseCellRenderer renderer, int pref_size, int min_size, int max_size, int blank_opt) {
        // Read-only columns get a DisplayCellComparator unless the caller passes one to the final
        // overload.
        DisplayCellComparator comp = new DisplayCellComparator();
        return (createReadOnlyColumn(heading, renderer, pref_size, min_size,
                                     max_size, blank_opt, comp));
    }

    //-------------------------------------------------------------------
    public static EclipseTableColumn createReadOnlyColumn(
            String heading, EclipseCellRenderer renderer, int pref_size, int min_size, int max_size, int blank_opt, ETableComparator comp) {
        // All read-only overloads end here. The editor is null and editable is false, so only the
        // renderer and comparator shape the column.
        return (new EclipseTableColumn(heading, null, renderer, comp, false, pref_size, min_size, max_size, blank_opt));
    }

    //-------------------------------------------------------------------
    public static EclipseTableColumn createDayColumn(String heading, String horizAlign, String vertAlign, int pref_size) {
        // A day column is a read-only aligned column; it differs in the comparator it is given.
        EclipseDisplayRenderer renderer = new EclipseDisplayRenderer();
        renderer.setHorizontalAlignment(determineHorizAlign(horizAlign));
        renderer.setVerticalAlignment(determineVertAlign(vertAlign));
        DayCellComparator comp = new DayCellComparator();
        // Null editor and not editable. Only the preferred size comes from the caller; minimum and
        // maximum are -1 and blank option is 0.
        return (new EclipseTableColumn(heading, null, renderer, comp, false, pref_size, -1, -1, 0));
    }

    //-------------------------------------------------------------------
    public static EclipseTableColumn createColorChooserColumn(
            String heading, boolean editAble, int prefSize) {
        // A colour column pairs a colour renderer with a colour editor.
        DefaultColorRenderer renderer = new DefaultColorRenderer();
        EclipseColorEditor editor = new EclipseColorEditor();
        NumberCellComparator comparator = new NumberCellComparator();
        // Uses the six-argument EclipseTableColumn constructor, which takes only a preferred size;
        // no minimum, maximum or blank option is passed.
        return (new EclipseTableColumn(heading, editor, renderer,
                                       comparator, editAble, prefSize));
    }

    //-------------------------------------------------------------------
    private static int determineHorizAlign(String align) {
        // Defaults to LEFT. Any name other than RIGHT or CENTER, including LEFT itself or a
        // misspelling, gives LEFT.
        int retVal = SwingConstants.LEFT;
        // Upper-casing makes the match case-insensitive, so "center" gives CENTER. A null name
        // throws a NullPointerException here.
        align = align.toUpperCase();

        if (align.equals("RIGHT")) {
            retVal = SwingConstants.RIGHT;
        } else if (align.equals("CENTER")) {
            retVal = SwingConstants.CENTER;
        }
        return retVal;
    }

    //-------------------------------------------------------------------
    private static int determineVertAlign(String align) {
        // Defaults to CENTER. Any name other than BOTTOM or TOP, including "CENTER" or a
        // horizontal name such as "RIGHT", gives CENTER.
        int retVal = SwingConstants.CENTER;
        // Matching is case-insensitive in the same way as the horizontal helper, so "top" gives
        // TOP. A null name throws a NullPointerException.
        align = align.toUpperCase();

        if (align.equals("BOTTOM")) {
            retVal = SwingConstants.BOTTOM;
        } else if (align.equals("TOP")) {
            retVal = SwingConstants.TOP;
        }
        return retVal;
    }

    //-------------------------------------------------------------------
    public static EclipseTableColumn[] parseColumnDescriptors(TableColumnDescriptor[] colValues) {
        // Built as a list because descriptors whose type has no case add nothing, so the result
        // can be shorter than the input.
        List<EclipseTableColumn> columns = new ArrayList<EclipseTableColumn>();

        // Columns come out in descriptor order, minus any that are skipped. A null array throws a
        // NullPointerException at colValues.length, and an empty array yields an empty result.
        for (int c = 0; c < colValues.length; c++) {
            TableColumnDescriptor column = colValues[c];

            switch (column.getType()) {
                case READ_ONLY:
                    // A descriptor's own renderer takes precedence. Without one, the single- or
                    // multi-line display renderer is chosen from isMultiLine.
                    if (column.getRenderer() != null) {
                        columns.add(createReadOnlyColumn(column.getDisplayName(), column.getRenderer(),
                                                         column.isMultiLine(), column.getPrefSize()));
                    } else {
                        columns.add(createReadOnlyColumn(column.getDisplayName(), column.isMultiLine(),
                                                         column.getPrefSize()));
                    }
                    break;
                case BRANCH:
                    // Only the editable flag and preferred size are taken from the descriptor.
                    // Through the three-argument branch overload, the preferred size also becomes
                    // the editor's column count, and territory, authority and null flags are
                    // false.
                    columns.add(
                            createBranchColumn(column.getDisplayName(), column.isEditable(),
                                               column.getPrefSize()));
                    break;
                case CHECKBOX:
                    // Check box with require_action false, minimum and maximum -1 and blank option
                    // 0.
                    columns.add(
                            createCheckBoxColumn(column.getDisplayName(), column.isEditable(),
                                                 column.getPrefSize()));
                    break;
                case DATE:
                    // Date column with variable dating and full-year display off, minimum and
                    // maximum -1 and blank option 0.
                    columns.add(
                            createDateColumn(column.getDisplayName(), column.isEditable(),
                                             column.getPrefSize()));
                    break;
                case INPUT:
                    // The preferred size is passed twice: as the editor's column count and as the
                    // column's preferred size. Minimum and maximum are -1, blank option is 0, and
                    // the descriptor supplies validation, nulls, multi-line, title and file code.
                    columns.add(
                            createInputTableColumn(column.getDisplayName(), column.getValidation(),
                                                   column.getPrefSize(), column.nullsAllowed(),
                                                   column.isMultiLine(), column.isEditable(),
                                                   column.getPrefSize(), -1, -1, 0, column.getMultiInputTitle(),
                                                   column.getFileCode()));
                    break;
                case NUMBER:
                    // Uses the overload in which grouping is on exactly when the column is not
                    // editable, with show_all true, negatives off and no validation or currency.
                    EclipseTableColumn colDescriptor = createNumberColumn(column.getDisplayName(),
                                                                          column.getDecimalPlaces(), column.getMrConv(),
                                                                          column.isEditable(), column.getPrefSize());
                    // Number columns are the only type for which the descriptor's isTotaled value
                    // is applied here.
                    colDescriptor.setIsTotaled(column.isTotaled());
                    columns.add(
                            colDescriptor);
                    break;
                case YES_NO:
                    // Yes/no column with the descriptor's nulls flag and preferred size, and
                    // minimum and maximum at -1.
                    columns.add(
                            createYNColumn(column.getDisplayName(), column.isEditable(),
                                           column.nullsAllowed(), column.getPrefSize()));
                    break;
                // A type with no case above adds no column and leaves no gap, so positions in the
                // result can differ from positions in colValues.
                default:
                    break;

            } //end of switch on type
        } //end of for loop

        // The array is sized to the list, so toArray fills it in list order and returns the same
        // array.
        EclipseTableColumn[] cols = new EclipseTableColumn[columns.size()];
        columns.toArray(cols);
        return cols;
    }

}
