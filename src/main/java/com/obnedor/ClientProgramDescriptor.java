/*
 * Holds a program name, its package and a relative directory path derived from that package, plus
 * a flag that doRmic reports. Descriptors sort case-insensitively by name.
 */
package com.obnedor;

import java.io.File;

public class ClientProgramDescriptor implements Comparable {
    private String name;
    private String pkg;
    private String path;
    private boolean do_rmic;

    public ClientProgramDescriptor(String pgm_name, String package_name, boolean do_rmic) {
        name = pgm_name;
        pkg = package_name;
        this.do_rmic = do_rmic;
        // package_name must not be null. An empty package gives an empty path, so getPath() can be
        // prefixed directly to a file name.
        if (!package_name.equals("")) {
            path = package_name+".";
            // The appended '.' becomes a trailing separator, so "com.obnedor" becomes
            // "com/obnedor/" where the separator is '/'.
            path = path.replace('.', File.separatorChar);
        }
        else {
            path = "";
        }
    }

    public String getName() {
        return name;
    }

    public String getPackage() {
        return pkg;
    }

    public String getPath() {
        return path;
    }

    public boolean doRmic() {
        return do_rmic;
    }

    // override these comparison functions for use with sorting
    public int compareTo(Object o) {
        // Compares against o.toString(), which for another descriptor is its name, so "Abc" and
        // "ABC" compare as equal.
        return String.CASE_INSENSITIVE_ORDER.compare(name,o.toString());
    }
    public String toString() {
        return name;
    }
}
