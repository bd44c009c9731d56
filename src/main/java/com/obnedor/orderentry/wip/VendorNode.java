/*
 * Holds what the tree shows for one work-order step: its generation number, step and process ids,
 * vendor id and vendor name. It also carries the view-only flag, passed to WipNode with the VENDOR
 * type. TreeView creates it in displayData and updates it through the setters when the step is
 * redisplayed. getHtmlDisplay joins these values into two lines of HTML text.
 */
package com.obnedor.orderentry.wip;

public class VendorNode extends WipNode {
    
    protected String process = "", step;
    protected int gen = 0;
    protected String vendorName="", vn = "";
    
    public VendorNode(int gen, String step, String process, String vn, String vendorName, boolean vonly) {
        super(Type.VENDOR, vonly);
        this.step = step;
        this.process = process;
        this.vendorName = vendorName;
        this.vn = vn;
        this.gen = gen;
    }

    public String getProcess() {
        return process;
    }

    public void setProcess(String process) {
        this.process = process;
    }

    public String getStep() {
        return step;
    }

    public void setStep(String step) {
        this.step = step;
    }

    public String getVendorName() {
        return vendorName;
    }

    public void setVendorName(String vendorName) {
        this.vendorName = vendorName;
    }

    public int getGen() {
        return gen;
    }

    public void setGen(int gen) {
        this.gen = gen;
    }

    public String getVn() {
        return vn;
    }

    public void setVn(String vn) {
        this.vn = vn;
    }
    
    /**
     * Example: step 10, process 20 and vendor name North give a bold line Step:10-20, a red (View
     * Only) after it when view-only, and North on the second line.
     */
    public String getHtmlDisplay() {
        String s = "<html><b>Step:" + this.step + "-" + this.process + "</b>";
        if (isViewOnly()) {
            s += "<font color=red>(View Only)</font>";
        }
        s += "<br>" + this.vendorName + "</html>";
        return s;
    }
}
