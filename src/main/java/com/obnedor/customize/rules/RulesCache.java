/*
 * Keeps one shared in-memory cache of customization properties keyed by their full property ID,
 * along with the authorization keys and levels and a per-screen map of required override settings.
 * init loads all of these from host subroutines and control records, and it sets the enabled flag
 * only when rules were loaded. The setup screens add, replace and remove properties as records
 * change, and getProperties finds all properties for a field by ID prefix. getInstance creates the
 * single instance on first use, and clearCache empties only the properties, leaving keys and
 * overrides in place.
 */
package com.obnedor.customize.rules;

import com.obnedor.EDynArray;
import com.obnedor.EclipseSubroutine;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.customize.properties.AbstractProperty;
import com.obnedor.files.SolarFieldUDConfig;
import com.intuit.dms.framework.logging.Logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

public final class RulesCache {
  
  /**
   * Keyed by getFullPropertyID, so adding a property whose ID is already present replaces the
   * older entry.
   */
  private HashMap<String, AbstractProperty> propertiesCache;
  private boolean is_enabled = false;
  
  private EDynArray keys;
  private EDynArray levels;
  
  /**
   * Created by init, so getRequiredOverrideForScreen needs init to have run first.
   */
  private HashMap<String, EDynArray> requiredOverrideLog;
  
  private static RulesCache instance;
  private static final Logger LOGGER = Logger.getLogger(RulesCache.class);
  
  private RulesCache() {
    propertiesCache = new HashMap<String, AbstractProperty>();
  }
  
  public void init() { 
    requiredOverrideLog = new HashMap<String, EDynArray>();
    EDynArray ruleIDs = new EDynArray();
    EDynArray ruleData = new EDynArray();
    
    // Auth keys load before the disable check, so the setup panels get them even when custom rules
    // are disabled.
    loadAuthKeys();
    
    boolean disable_rules = Tools.readControlRecord("SOLAR.DISABLE.CUSTOM.RULES").toBoolean(1, 1);
    

    if(disable_rules) {
      return;
    }

    EclipseSubroutine subr = new EclipseSubroutine("SOLAR.GET.CUSTOM.RULES", 3);
    try {

      subr.call();
      boolean has_rules = Tools.uniBoolean(subr.getArg(0));
      // When no rules come back, or the call below fails, init returns with is_enabled still false
      // and no overrides loaded.
      if (!has_rules) {
        return;
      }
      ruleIDs = new EDynArray(subr.getArg(1));
      ruleData = new EDynArray(subr.getArg(2));

    } catch (SessionException se) {
      LOGGER.error("Unable to make call to SOLAR.GET.CUSTOM.RULES to retrieve logs!", se);
      return;
    }

    // Rule IDs and their data share positions, so entry n of ruleIDs is paired with entry n of
    // ruleData.
    int rule_count = ruleIDs.dcount();
    for (int rule = 1; rule <= rule_count; rule++) {
      String ruleID = ruleIDs.toString(rule);
      EDynArray data = ruleData.get(rule).raise(1);
      addRuleToCache(ruleID, data);
    }
    
    EDynArray overrideControl = Tools.readControlRecord("SOLAR.UD.REQ.OVRD.LOG.ID");
    int overrideCount = overrideControl.dcount(1);
    // Each value position vm in the control record describes one screen: for vm 2 the map gets
    // value 2 of attributes 2 and 3, stored under the class name in value 2 of attribute 1.
    for (int vm = 1; vm <= overrideCount; vm++) {
      EDynArray oneScreen = new EDynArray();
      String className = overrideControl.toString(1, vm);
      
      oneScreen.set(1, overrideControl.toString(2,vm));
      oneScreen.set(2, overrideControl.toString(3,vm));
      requiredOverrideLog.put(className, oneScreen);
    }
    
    is_enabled = true;
  }

  public void addRuleToCache(String propertyID, EDynArray propertyData) {
    SolarFieldUDConfig fieldConfig = new SolarFieldUDConfig(propertyID, propertyData);
    
    // Disabled properties are never put into the cache.
    if(!fieldConfig.isPropertyEnabled()) {
      return;
    }
    
    AbstractProperty property = fieldConfig.getAbstractProperty();
    addRuleToCache(property);
  }
  
  public void addRuleToCache(AbstractProperty property) { 
    if(property != null) { 
      String property_id = property.getFullPropertyID();
      propertiesCache.put(property_id, property);
    }
  }
  
  public void removeRuleFromCache(String property_id) {
    if(propertiesCache.containsKey(property_id)) {
      propertiesCache.remove(property_id);
    }
  }
  
  public void removeRuleFromCache(AbstractProperty property) {
    if(property != null) {
      String property_id = property.getFullPropertyID();
      if(propertiesCache.containsKey(property_id)) {
        propertiesCache.remove(property_id);
      }
    }
  }
  
  public static void clearCache() {
    getInstance().propertiesCache.clear();
  }
  
  public EDynArray getRequiredOverrideForScreen(String className) {
    return requiredOverrideLog.get(className);
  }
  
  public AbstractProperty[] getProperties(String class_name, String field_name, String help_id) {
    // Cuts 12 characters, "com.obnedor" plus the following dot, so IDs hold the shorter class
    // name.
    if (class_name.startsWith("com.obnedor")) {
      class_name = class_name.substring(12);
    }
    
    // Tildes inside the help ID become carets so they cannot be read as the field separator. The
    // match is a prefix test: class "Screen", field "amt" and help "A~B" give "Screen~amt~A^B",
    // which matches every stored ID beginning with that text, including longer ones.
    String property_id = class_name + "~" + field_name + "~" + help_id.replace('~', '^');

    ArrayList<AbstractProperty> retrievedProperties = new ArrayList<AbstractProperty>();
    
    Collection<AbstractProperty> collection = propertiesCache.values();
    for (AbstractProperty property : collection) {
      if (property.getFullPropertyID().startsWith(property_id)) {
        retrievedProperties.add(property);
      }
    }

    // No match returns null rather than an empty array, so callers must check for null.
    if(retrievedProperties.size() > 0) {
      AbstractProperty[] array = new AbstractProperty[retrievedProperties.size()];

      for (int ct = 0; ct < retrievedProperties.size(); ct++) {
        array[ct] = retrievedProperties.get(ct);
      }
      return array;
    } else {
      return null;
    }
  }
  
  private void loadAuthKeys() {
    try{
      EclipseSubroutine subr = new EclipseSubroutine("JAVA.GET.ALL.AUTH.KEYS", 3);
      subr.call();
      keys = new EDynArray(subr.getArg(0));
      levels = new EDynArray(subr.getArg(1));
    } catch (Exception e) {
      // On failure keys and levels keep their previous values, which stay null until a load
      // succeeds.
      LOGGER.error("Error calling JAVA.GET.ALL.AUTH.KEYS");
    }
  }
  
  public final EDynArray getAllAuthKeys() {
    return keys;
  }
  
  public final EDynArray getAllAuthKeyLevels() {
    return levels;
  }
  
  public boolean isEnabled() {
    return is_enabled;
  }
  
  public static RulesCache getInstance() {
    if(instance == null) {
      instance = new RulesCache();
    }
    return instance;
  }

}
