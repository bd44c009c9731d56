package com.obnedor.imaging.fx;

/**
 * Each constant names an image file; ImageIcon loads it from its resource folder, by default
 * images/32x32/ relative to EclipseMainWindowFX.
 */
public enum EclipseIconImages
{
    SOLAR_LOGO("logo.png"), //$NON-NLS-1$
    /**
     * Shares logo.png with SOLAR_LOGO, so both constants load the same image.
     */
    SOLAR_REMOTE_LOGO("logo.png"), //$NON-NLS-1$
    CUSTOMER("customer.png"), //$NON-NLS-1$
    MONEY("money.png"), //$NON-NLS-1$
    ORDER("order.png"), //$NON-NLS-1$
    SHIPMENT("shipment.png"), //$NON-NLS-1$
    SHOP("shop.png"), //$NON-NLS-1$
    TRANSPORT("transport.png"), //$NON-NLS-1$
    MONEY_BAKNOTE("money_banknote.png"), //$NON-NLS-1$
    MESSAGE_ICON("mail.png"), //$NON-NLS-1$
    MESSAGE_NEW_ICON("mail_new.png"), //$NON-NLS-1$
    /**
     * HOLD_ICON and REPORT both map to report.png; changing one file changes both icons.
     */
    HOLD_ICON("report.png"), //$NON-NLS-1$
    HOLD_NEW_ICON("report_new.png"), //$NON-NLS-1$
    TRACKER_ICON("list.png"), //$NON-NLS-1$
    LEFT_ARROW("arrow_left2.png"), //$NON-NLS-1$
    RIGHT_ARROW("arrow_right2.png"), //$NON-NLS-1$
    GEARS("gear_in.png"), //$NON-NLS-1$
    LIGHT_BULB("lightbulb_add.png"), //$NON-NLS-1$
    DOLLAR_SIGN("money_dollar.png"), //$NON-NLS-1$
    RECEIPT_INVOICE("receipt_invoice.png"), //$NON-NLS-1$
    REPORT("report.png"), //$NON-NLS-1$
    RESELLER_ACCOUNT("reseller_account.png"), //$NON-NLS-1$
    SALLARY_DEFERRAIS("salary_def.png"), //$NON-NLS-1$
    SCHEDULED_TASK("scheduled_task.png"), //$NON-NLS-1$
    SYSTEM_MONITOR("system_monitor.png"), //$NON-NLS-1$
    TELEPHONE_EDIT("telephone_edit.png"), //$NON-NLS-1$
    THREE_TAGS("three_tags.png"), //$NON-NLS-1$
    TO_DO_LIST("to_do_list.png"), //$NON-NLS-1$
    TROLLEY("trolley.png"), //$NON-NLS-1$
    VCARD_EDIT("vcard_edit.png"), //$NON-NLS-1$
    WRENCH_ORANGE("wrench_orange.png"), //$NON-NLS-1$
    ACCOUNT_BOOK("account_book.png"), //$NON-NLS-1$
    BANK("bank.png"), //$NON-NLS-1$
    BARCODE("barcode.png"), //$NON-NLS-1$
    BILL_MAIL("bill_mail.png"), //$NON-NLS-1$
    BRIEFCASE("briefcase.png"), //$NON-NLS-1$
    BUSINESS_REPORT("business_report.png"), //$NON-NLS-1$
    CABINET("cabinet.png"), //$NON-NLS-1$
    CASHIER("cashier.png"), //$NON-NLS-1$
    COMPANY("company.png"), //$NON-NLS-1$
    EMPLOYEE("employee.png"), //$NON-NLS-1$
    FACTORY("factory.png"), //$NON-NLS-1$
    GRAPH_SALES("graph_sales.png"), //$NON-NLS-1$
    INVOICE("invoice.png"), //$NON-NLS-1$
    VENDOR("vendor.png"); //$NON-NLS-1$

    /**
     * Set once by the constructor and only read after, so each constant always keeps the file name
     * it was declared with.
     */
    private String fileName;

    private EclipseIconImages(String fileName)
    {
        this.fileName = fileName;
    }

    /**
     * @return the fileName
     */
    public String getFileName()
    {
        return this.fileName;
    }

}
