package com.obnedor.orderentry.sales;

import com.obnedor.EDynArray;
import com.obnedor.Tools;

public class SOESalesSources {


  /**
   * This method returns the possible SOE sales sources based on an Environment 
   * control record entry.
   * @return an EDynArray array containing all the possible SOE sales sources.
   */
  public static EDynArray getSOESalesSources() {
    EDynArray salesSources = Tools.readControlRecord("GL.SALES.TYPE");
    
    //Remove the Credit data by finding the "CREDIT" entry
    int creditPos = Tools.locate("CREDIT", salesSources, 2, 0);
    if(creditPos > 0){
      salesSources.delete(1, creditPos);
      salesSources.delete(2, creditPos);
    }
    
    // Remove the data that is assigned "DIR".

    int dirPos = Tools.locate("DIR", salesSources, 2, 0);
    if (dirPos > 0) {
      salesSources.delete(1, dirPos);
      salesSources.delete(2, dirPos);
    }
    
    // When nothing is left, a fresh empty array is returned instead of leftover attributes.
    if (salesSources.dcount(1) == 0) {
      salesSources = new EDynArray();
    }
      
    return salesSources;
  }

}
