/*
 * Forces the location popup, then reads the printer name from field 61 and turns it into a display
 * label. Names starting with "SLAVE" give "LOCAL" and names starting with "$DFG$" give "PDF".
 * Other names give the PRINT.PORT record for piece 1 of the name split on '.', then "-" and piece
 * 2.
 */
package com.obnedor;

public class ChangeLocationAction implements EMenuAction
{
    public String eMenuActionPerformed() {
        String printer;
        Common.changeLocation(Common.LocationSelection.ForcePopup, null);
        printer = Common.getField(61);
        if (!(printer.startsWith("SLAVE") || printer.startsWith("$DFG$"))) {
            EDynArray e;
            e = Tools.readRecord("PRINT.PORT", Tools.field(printer,".",1), 9);
            // With no PRINT.PORT record, the label falls back to the raw piece 1 key.
            if (e == null) {
                e = new EDynArray(Tools.field(printer,".",1));
            }
            return e.toString() + "-" + Tools.field(printer,".",2);
        }
        String displayPrinter = "LOCAL";
        if (printer.startsWith("$DFG$"))
            displayPrinter = "PDF";
        return displayPrinter;
    }
}
