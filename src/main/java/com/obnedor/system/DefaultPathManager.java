package com.obnedor.system;

import com.obnedor.client.ClientResources;

import java.io.File;
import java.util.Properties;

public class DefaultPathManager {

	// The Default Path Manager keeps the directory (not individual file names) stored (or previously used) for a
	// Solar Type/Class and/or path type.
	// getDefaultPath can be used to determine the path that should be used when opening a FileChooser.
	// setDefaultPath can be used to update the values for future calls to getDefaultPath.
	// NOTE:  the paths are kept in the default path properties provided by ClientResources.
	 
	// DefaultPathManager methods are "Static".  Most methods have 3 available signatures:  Class<?> (clazz), String (className) or SolarPathType
	//

    private DefaultPathManager() { }
    
    public static String getDefaultPath(SolarPathType pathType) {
    	if (pathType == null) pathType = SolarPathType.Generic;

    	// A null type falls back to Generic, so the lookup key is always "pathType:" plus a
    	// property key and never empty.
    	return getDefaultPathImpl("pathType:" + pathType.getPropertyKey());
    }
    public static String getDefaultPath(Class<?> clazz) {
    	// A null class yields "" so the chooser keeps its own starting directory.
    	if (clazz == null) return "";

    	return getDefaultPath(clazz.getName());
    }
    public static String getDefaultPath(String className) {
    	// The "class:" and "pathType:" prefixes keep class names and path types in separate key
    	// spaces within one properties set.
    	return getDefaultPathImpl("class:" + className);
    }
    

	// A stored file or a path that no longer exists resolves to its parent directory; the result always ends with a separator
	private static String getDefaultPathImpl(String key) {
		if (key == null || key.isEmpty()) return "";

		Properties pathProps = ClientResources.getDefaultPathProps();
		String defaultPath = pathProps.getProperty(key, "");
		
		if (defaultPath.isEmpty()) return defaultPath;

		File file = new File(defaultPath);

		// A stored path that no longer exists is treated like a file and replaced by its parent,
		// e.g. "/data/old/report.txt" becomes "/data/old".
		if (file.isFile() || !file.exists()) {
			File parent = file.getParentFile();
			if (parent == null) return "";
			defaultPath = parent.getAbsolutePath();
		};

		// Directory results always end with the separator, e.g. "/data/old" becomes "/data/old/".
		if (!defaultPath.endsWith(File.separator)) defaultPath += File.separator;
		return defaultPath;
	}
    

    public static void setDefaultPath(Class<?> clazz, String path) {
    	if (clazz==null) return;
    	setDefaultPath(clazz.getName(), path);
    }
    public static void setDefaultPath(String className, String path) {
    	setDefaultPathImpl("class:" + className, path);
    }

    public static void setDefaultPath(Class<?> clazz, File file) {
    	if (clazz==null) return;
    	setDefaultPath(clazz.getName(), file) ;
    }
    public static void setDefaultPath(String className, File file) {
    	// The file must not be null; the Class overload only guards the class.
    	String path = file.getAbsolutePath();
    	setDefaultPath(className, path);
    }
 


    public static void setDefaultPath(SolarPathType pathType, String path) {
    	if (pathType == null) pathType = SolarPathType.Generic;
    	setDefaultPathImpl("pathType:" + pathType.getPropertyKey(), path);
    }
    public static void setDefaultPath(SolarPathType pathType, File file) {
    	String path = file.getAbsolutePath();
    	setDefaultPath(pathType, path);
    }
   
    
    private static void setDefaultPathImpl(String key, String path) {
    	if (key == null || key.isEmpty()) return;
    	// A null path is stored as "", which a later getDefaultPath returns unchanged as "".
    	if (path == null) path = "";
    	
    	if (!path.isEmpty()) {
    		File file = new File(path);
    		// Only an existing file is reduced to its parent directory; a directory or a missing
    		// path is stored as given.
    		if (file.isFile()) {
    			path = file.getParentFile().getAbsolutePath();
                 path += File.separator;
    		}
    	}

    	Properties pathProps = ClientResources.getDefaultPathProps();
 		// The update goes into the shared properties object from ClientResources; this method does
 		// not persist it.
 		pathProps.setProperty(key, path);
    }
    

}
