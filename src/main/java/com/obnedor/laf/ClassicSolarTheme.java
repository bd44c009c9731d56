/*
 * Picks the Windows look and feel on Windows and the system one elsewhere. It also turns on
 * classic look and classic menus, and keeps the colours and fonts of SystemDefaultSolarTheme.
 */
package com.obnedor.laf;

import com.obnedor.util.OSVersion;

import javax.swing.UIManager;

public class ClassicSolarTheme extends SystemDefaultSolarTheme {    
    @Override
    public String getLookAndFeelClass() {
        return OSVersion.getInstance().isWindows() ? "com.sun.java.swing.plaf.windows.WindowsLookAndFeel"
                : UIManager.getSystemLookAndFeelClassName();
    }
    
    @Override
    public boolean useClassicLookAndFeel() {
        return true;
    }
    
    @Override
    public boolean useClassicMenus() {
        return true;
    }
}
