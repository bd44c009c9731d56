package com.obnedor.inputs;

import com.obnedor.EDynArray;

/**
 * This class validates the family for a the specified branch.  The branch specified
 * is set for the validation string, but the validation mode is left open for showing other
 * information from the family file.
 */
public class ProductFamilyValidation extends Validation{

  /**
   * Set the branch for this product family validation.
   * @param branch Leave blank to do all branches.
   */
  public ProductFamilyValidation(String branch){
    super("", "MCU");
    setBranch(branch);
  }

  /**
   * overriden to make the headings for the columns descriptive
   */
  public void buildHeader(EDynArray list){
    super.buildHeader(list);
    if (hdr_info != null){
      hdr_info.set(1, 1, "Family");
      hdr_info.set(1, 2, "Branch/Territory");
      hdr_info.set(1, 3, "Description");
    }
  }

  public void setBranch(String branch){
    // Null or "ALL" in any case becomes blank, which selects all branches.
    if (branch == null || branch.toUpperCase().equals("ALL")){
      branch = "";
    }
    setValidationString("S:VERF.FAM.BR," + branch);
  }
}
