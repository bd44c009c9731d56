/*
 * Validates WIP order IDs through VERF.WIP.ID with the MCU conversion. An empty entry in view-all
 * mode first opens a WIP history dialog. The header holds five fixed column titles and no width
 * row.
 */
package com.obnedor.inputs;

import com.obnedor.EDynArray;
import com.obnedor.EclipseWindowController;
import com.obnedor.ViewUserHistory;

/**
 * A new <CODE>WIPValidation</CODE> validates against WIP ids.
 */
public class WIPValidation extends Validation {

  /**
   * Creates a new <CODE>WIPValidation</CODE>.
   */
  public WIPValidation() {
    super("S:VERF.WIP.ID","MCU");
  }

  
  @Override
public int validate( InputField field, Object word, boolean viewall, String mode ) {
    if (word.toString().equals("") && viewall) {
      ViewUserHistory hist = new ViewUserHistory(ViewUserHistory.WIP);
      String s = EclipseWindowController.showDialog(field.getContentPane(), hist, true);   
      // A dialog closed with no choice returns VALID_FALSE directly, without calling
      // fireInvalidData. A chosen ID is validated with help turned off.
      if (!s.equals("")) return super.validate(field,s, false,  mode );
      else return VALID_FALSE;
    } else return super.validate(field,word,viewall,mode);
  }

  @Override
public void buildHeader(EDynArray list){
    hdr_info = new EDynArray();
    hdr_info.set(1,1,"Order ID");
    hdr_info.set(1,2,"SBR");
    hdr_info.set(1,3,"Start Date");
    hdr_info.set(1,4,"S");
    hdr_info.set(1,5,"Description");
  }
    
}
