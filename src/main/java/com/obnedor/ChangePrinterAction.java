/*
 * Lets the user change the printer, then builds the same display label from field 61 that the
 * location action does. Prefixes "SLAVE" and "$DFG$" become "LOCAL" and "PDF". Any other name is
 * looked up in PRINT.PORT and suffixed with "-" and piece 2.
 */
package com.obnedor;

public class ChangePrinterAction implements EMenuAction
{
    public String eMenuActionPerformed() {
        String printer;
        Common.getInstance().changePrinter();
        printer = Common.getField(61);
        if (!(printer.startsWith("SLAVE") || printer.startsWith("$DFG$"))) {
            EDynArray e;
            e = Tools.readRecord("PRINT.PORT", Tools.field(printer,".",1), 9);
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
