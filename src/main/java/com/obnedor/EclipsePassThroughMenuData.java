/*
 * Holds the values needed when a pass-through menu command runs: the menu item, set once in the
 * constructor, plus an active id, branch, two dates and extra parameters set afterwards. Each
 * setter stores its argument as given and each getter returns it, so unset fields stay null.
 */
package com.obnedor;

/**
 * This class is intended to contain the "state" information required when
 * activating a pass-through menu/command item.
 * 
 */
public class EclipsePassThroughMenuData {
    
    //Core menu item...
    private String menuItem;
    
    //Platform specific extensions...
    private String active_id;
    private String branch;
    private String date_one;
    private String date_two;
    private Object[] addl_parameters;
    
    public EclipsePassThroughMenuData(String menuItem){
        this.menuItem = menuItem;
    }
    
    public void setActiveID(String active_id){
        this.active_id = active_id;
    }
    
    public String getActiveID(){
        return this.active_id;
    }
    
    public void setBranch(String branch){
        this.branch = branch;
    }
    
    public String getBranch(){
        return this.branch;
    }
    
    public void setDateOne(String date){
        this.date_one = date;
    }
    
    public String getDateOne(){
        return this.date_one;
    }
    
    public void setDateTwo(String date){
        this.date_two = date;
    }
    
    public String getDateTwo(){
        return this.date_two;
    }
    
    public String getMenuItem(){
        return this.menuItem;
    }
    
    /**
     * The array reference itself is stored, so later changes the caller makes to it show through
     * getAdditionalParameters.
     */
    public void setAdditionalParameters(Object[] parameters){
        this.addl_parameters = parameters;
    }
    
    public Object[] getAdditionalParameters(){
        return this.addl_parameters;
    }
}
