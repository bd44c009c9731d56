package com.obnedor.tools;

import java.util.Comparator;

/**
 * Compares the string forms of two objects. At the first differing
 * character, a longer run of digits sorts after a shorter one, and digits
 * sort after non-digits.
 */
public class NaturalOrderComparator implements Comparator {

  /**
   * {@inheritDoc}
   */
  @Override
  public int compare(Object o1, Object o2) {

    String s1 = o1.toString();
    String s2 = o2.toString();

    int thisMarker = 0;
    int thatMarker = 0;
    int s1Length = s1.length();
    int s2Length = s2.length();

    int result = 0;
    
    // When both strings start with '-', digit comparisons are reversed, so "-10" sorts before
    // "-9".
    int sign = ( s1.startsWith("-") && s2.startsWith("-") ) ? -1 : 1;

    while (thisMarker < s1Length && thatMarker < s2Length) {

      char thisChar = s1.charAt(thisMarker);
      char thatChar = s2.charAt(thatMarker);

      // Two chars match
      if (thisChar == thatChar) {
        thisMarker++;
        thatMarker++;
        continue;
      }

      // Both strings have digits.
      if (Character.isDigit(thisChar)) {
        if( Character.isDigit(thatChar) ) {

          // Find length of the numbers.
          int thisMark = thisMarker + 1;
          while (thisMark < s1Length && Character.isDigit(s1.charAt(thisMark))) thisMark++;

          int thatMark = thatMarker + 1;
          while( thatMark < s2Length && Character.isDigit( s2.charAt( thatMark ) ) ) {
            thatMark++;
          }

          // If digits have the same length, compare them
          // as strings.
          // Take the difference between the lengths into account.
          result = thatMark == thisMark ? thisChar - thatChar : thisMark - thatMark;

          return result * sign;
        } else return 1 * sign;
      } else if (Character.isDigit(thatChar)) { 
        return -1 * sign;
      } else {
        // not same -> return difference.
        return thisChar - thatChar;
      }
    }

    // When one string is a prefix of the other, the shorter one sorts first.
    return s1Length - s2Length;
  }

}
