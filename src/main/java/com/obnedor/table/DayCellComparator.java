package com.obnedor.table;

import com.obnedor.EDynArray;
import com.obnedor.Tools;

/**
 * ETableComparator for cells holding day counts, where "infinite" sorts
 * after every other value.
 */
public class DayCellComparator implements ETableComparator{
  
  /**
   * compares 2 objects in an EDynArray.
   *
   * @param  data  EDynArray containing the data (ID,LVAL,RVAL)
   * @param  row1  row to compare to row2
   * @param  column1  column to compare to column2
   * @param  row2  row to compare to row1
   * @param  column2  column to compare to column1
   */
   public int compare(EDynArray data,
                      int       row1,
                      int       column1,
                      int       row2,
                      int       column2){

    String v1;
    // use the second value, falling back to the first when it is empty
    if (data.equals(row1, column1, 2, "")) {
      v1 = data.toString(row1, column1, 1);
    } else {
      v1 = data.toString(row1, column1, 2);
    }

    String v2;
    // use the second value, falling back to the first when it is empty
    if (data.equals(row2, column2, 2, "")) {
      v2 = data.toString(row2, column2, 1);
    } else {
      v2 = data.toString(row2, column2, 2);
    }

    // basically check to see if the values are numbers
    if (Tools.isNumeric(v1) && Tools.isNumeric(v2)) {
      double d1 = Double.parseDouble(v1);
      double d2 = Double.parseDouble(v2);
      // Comparing the difference gives the sign without casting a double to int. Values such as
      // 0.5 and 0.4 still compare as unequal.
      if (d1 - d2 > 0) {
        return 1;
      } else if (d1 - d2 < 0) {
        return -1;
      } else {
        return 0;
      }
    } else {
      // Special case for a string comparison
      if ("infinite".equalsIgnoreCase(v1) &&
          "infinite".equalsIgnoreCase(v2)) {
        return 0;
      }
      // Handle infinity
      if ("infinite".equalsIgnoreCase(v1)) {
        return 1;
      } else if ("infinite".equalsIgnoreCase(v2)) {
        return -1;
      }
      // Sort numerics after text.
      if (Tools.isNumeric(v1)) return 1;
      if (Tools.isNumeric(v2)) return -1;
      return v1.compareToIgnoreCase(v2);
    }
  }


  /**
   * determine if another object is equal to this one
   */
  public boolean equals(Object o1){
    // Comparators are equal only when they are the same instance.
    return o1 == this;
  }
}
