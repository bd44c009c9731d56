package com.obnedor.inputs;

import com.obnedor.EDynArray;
import com.obnedor.EclipseSubroutine;
import com.obnedor.files.Product;
import com.intuit.dms.framework.logging.Logger;

/** Validates price sheets for a product.
  */

public class PriceSheetValidation extends DataValidation{
  private static final Logger LOGGER = Logger.getLogger(PriceSheetValidation.class);

  protected Product product;

  /**
   * Builds a Price Validation
   ***/
  public PriceSheetValidation(){
    super(new EDynArray(), new EDynArray());
  }
  /** Builds a Price Validation for the given product.
    * @param prd The Product whole record
    */
  public PriceSheetValidation(Product prd){
    super(new EDynArray(), new EDynArray());
    product = prd;
  }
  public void setProduct(Product prd){
    product = prd;
  }

  public int validate(InputField field, Object word, boolean help_request, String validation_mode){
    EDynArray priceSheets = new EDynArray();
    // Fetch the list of price sheets for the product and its price line.
    try{
      EclipseSubroutine sub = new EclipseSubroutine("JAVA.PRICE.SHEET.LIST", 3);
      // Throws if no product was set; the default constructor leaves product null.
      sub.setArg(0, product.getID());
      sub.setArg(2, product.getField(product.PRICE_LINE));
      sub.call();
      priceSheets.setValue(sub.getArg(1));
    }catch(Exception ex){
      LOGGER.error("Failed to complete call to subroutine JAVA.PRICE.SHEET.LIST.", ex);
    }
    setDataList(priceSheets);
    // Returns 1 for no sheets, 0 for exactly one, and 2 when the user must choose among several.
    if(priceSheets.dcount(1) == 0){
      return 1;
    }
    if(priceSheets.dcount(1) == 1){
      fireAllData(field, priceSheets);
      return 0;
    }
    fireAllData(field, priceSheets);
    return 2;
  }

}
