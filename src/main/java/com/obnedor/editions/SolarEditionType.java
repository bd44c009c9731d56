package com.obnedor.editions;

import com.obnedor.inputs.Validatable;

/**
 * Edition numbers are the ids sent in the logon data; display names are what toString shows.
 */
public enum SolarEditionType implements Validatable
{ // enum SolarEditionType
   ///========================================================================================================
   /// ENUM VALUES

   DEFAULT ("Default", 0),
   /**
    * Declaration order differs from number order; lookups go by editionNumber, never by ordinal.
    */
   ENTERPRISE ("Solar Eclipse Enterprise",2),
   SMALLBIZ ("Solar Eclipse for Small Business",1);

   ///========================================================================================================
   /// MEMBERS
   private String name;
   private int editionNumber;

   ///========================================================================================================
   /// CTOR
   private SolarEditionType(String name, int editionNumber)
   { // ctor()
      this.name = name;
      this.editionNumber = editionNumber;
   } // ctor()

   ///========================================================================================================
   /// PUBLIC METHODS
   @Override
   public String toString()
   { // toString()
      return getDisplayString();
   } // toString()


   public int getEditionNumber()
   { // getEditionNumber()
      return editionNumber;
   } // getEditionNumber()

   /**
    * Linear search over the three values; unknown ids fall back to DEFAULT rather than null.
    */
   public static SolarEditionType getTypeByID(int id)
   { // getTypeByID()
      for ( SolarEditionType type : SolarEditionType.values() )
      { // for each edition type
         if ( type.getEditionNumber() == id )
            return type;
      } // for each edition type

      // if we've not found one above, return the default
      return SolarEditionType.DEFAULT;
   } // getTypeByID()


   @Override
   public String getID()
   {
      // The id is the edition number as text, e.g. ENTERPRISE gives "2".
      return Integer.toString(editionNumber);
   }

   @Override
   public String getDisplayString()
   { // getDisplayString()
      return name;
   } // getDisplayString()


} // enum SolarEditionType
