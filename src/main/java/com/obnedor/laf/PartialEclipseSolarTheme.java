/*
 * Behaves like TotalEclipseSolarTheme, except that classic menus are switched on.
 */
package com.obnedor.laf;

public class PartialEclipseSolarTheme extends TotalEclipseSolarTheme {
    @Override
    public boolean useClassicMenus() {
        return true;
    }
}
