/*
 * Change event carrying an item reference, its new value and an input number, delivered to
 * OrderChangeListener implementations.
 */
package com.obnedor.orderentry;

import javax.swing.event.ChangeEvent;

public class OrderChangeEvent extends ChangeEvent
{
    
    private String item_id;
    private String value;
    private String in_num;
    
    public OrderChangeEvent(Object src_object, String ref, String nval, 
            String inp_num)
    {
        super(src_object);
        in_num  = inp_num;
        item_id = ref;
        value   = nval;
    }
    
    public String  getItemID()
    {
        return(item_id);
    }
    
    public String  getNewValue()
    {
        return(value);
    }

    public String  getInNum()
    {
        return(in_num);
    }

}
