package com.obnedor.orderentry;

import com.obnedor.files.Ledger;

/**
 * Used with GenerationListener to dispatch events when a Ledger
 * switches to another generation of its order.
 * 
 */
public class GenerationChangedEvent
{
   /**
    * Carries the old and new generation numbers of the ledger when it switches generations.
    */
   private Ledger source;
   private int new_gen;
   private int old_gen;
   
   public GenerationChangedEvent(Ledger source, int new_gen, int old_gen)
   {
      this.source = source;
      this.new_gen = new_gen;
      this.old_gen = old_gen;
   }
   public Ledger getLedger()
   {
      return source;
   }

   /**
    * Gets the newly displayed generation for this.source.getID()
    * 
    * @return the new generation.
    */
   public int getNewGen()
   {
      return new_gen;
   }
   
   /**
    * Gets the previously displayed generation for this.source.getID()
    * 
    * @return the old generation.
    */
   public int getOldGen()
   {
      return old_gen;
   }
}
