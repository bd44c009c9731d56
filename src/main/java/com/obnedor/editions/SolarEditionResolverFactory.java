/*
 * Supplies the edition resolver: each createEditionResolver call returns a new
 * EclipseEditionResolver through getDefaultResolver.
 */
package com.obnedor.editions;

public class SolarEditionResolverFactory
{ // class SolarEditionResolverFactory
   private static SolarEditionResolver getDefaultResolver()
   { // getDefaultResolver()
      return new EclipseEditionResolver();
   } // getDefaultResolver()

   public static SolarEditionResolver createEditionResolver()
   { // createEditionResolver()
      return getDefaultResolver();
   } // createEditionResolver()
} // class SolarEditionResolverFactory
