/*
 * Names the kinds of default directory, each carrying the property-key suffix DefaultPathManager
 * stores that directory under.
 */
package com.obnedor.system;

public enum SolarPathType {
    StandardSavePath("SAVE.DIRECTORY"),
    StandardOpenPath("OPEN.DIRECTORY"),
    Generic("GENERIC.DIRECTORY");

    private String propKey;
    private SolarPathType(String propKey) {this.propKey = propKey;}

	public String getPropertyKey() { return propKey; }


}
