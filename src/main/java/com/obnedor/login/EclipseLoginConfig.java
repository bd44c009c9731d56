/*
 * Holds a JAAS login configuration in memory that maps the names "windows" and "unix" to one
 * required login module each, the NT or the Unix module, with debug off. getAppConfigurationEntry
 * looks the name up and returns null for any other name.
 */
package com.obnedor.login;

import java.util.HashMap;

import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;

public class EclipseLoginConfig extends Configuration {
  private HashMap<String, AppConfigurationEntry[]> configurations = new HashMap<String, AppConfigurationEntry[]>();
  /**
   * Both entries are filled up front, and the map is never changed afterwards.
   */
  protected EclipseLoginConfig() {
    configurations.put("windows",addWindows());
    configurations.put("unix",addUnix());
  }
  private AppConfigurationEntry[] addWindows() {
    AppConfigurationEntry[] entries = new AppConfigurationEntry[1];
    HashMap<String,String> options = new HashMap<String,String>();
    options.put("debug","false");
    // REQUIRED means this single module must succeed for the whole login to succeed.
    entries[0] = new AppConfigurationEntry("com.sun.security.auth.module.NTLoginModule", AppConfigurationEntry.LoginModuleControlFlag.REQUIRED, options);
    return entries;
  }
  private AppConfigurationEntry[] addUnix() {
    AppConfigurationEntry[] entries = new AppConfigurationEntry[1];
    HashMap<String,String> options = new HashMap<String,String>();
    options.put("debug","false");
    entries[0] = new AppConfigurationEntry("com.sun.security.auth.module.UnixLoginModule", AppConfigurationEntry.LoginModuleControlFlag.REQUIRED, options);
    return entries;
  }
  @Override
  public AppConfigurationEntry[] getAppConfigurationEntry(String name) {
    return configurations.get(name);
  }    
}
