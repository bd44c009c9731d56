package com.obnedor.system;

import java.awt.Component;
import java.io.File;

import javax.swing.JFileChooser;

public class EFileChooser extends JFileChooser {

	// EFileChooser is an extension of the standard javax JFileChooser that manages Default Directory selection for selecting files.
	//
	// EFileChooser allows an application to specify a Solar Class or a SolarPathType as the "context" of the chooser.
	// Before the dialog is shown, the directory stored for that context by DefaultPathManager is used as the current directory.
	// After a user approves a selection, the selected file is stored for that context so that subsequent use will default
	// to the directory used on a prior selection in that context.
	//
	// Note:  EFileChooser is basically just a JFileChooser with a few added behaviors and methods
	//
	// Important Methods:
	//
	//          setInitialDirectory / setInitialFile / setInitialFiles
	//
	//              When called, the stored default directory is not applied when the dialog is shown.
	//
	//
	//          setIgnoreDefaultDirectory (true/false)
	//          isIgnoreDefaultDirectory
	//
	//              When set to true, the File Chooser neither applies nor stores the default directory and just uses
	//              the JFileChooser logic
	//

	 public EFileChooser() {
		super();
		// With no context given, selections are remembered under the Generic path type.
		setSolarPathType(SolarPathType.Generic);
	  }

	 public EFileChooser(SolarPathType defaultPathType) {
		super();
		setSolarPathType(defaultPathType);
	  }

	 public EFileChooser(Class<?> parentClass) {
		super();
		setParentClass(parentClass);
	  }

	 public EFileChooser(String currentDirectoryPath) {
		// No context is set, so the field default Generic applies and the stored Generic directory
		// overrides currentDirectoryPath when the dialog opens.
		super(currentDirectoryPath);
	  }

	 public EFileChooser(String currentDirectoryPath, SolarPathType defaultPathType) {
		super(currentDirectoryPath);
		setSolarPathType(defaultPathType);
		// Marks the directory as explicitly chosen so showDialog does not replace it with the
		// stored default.
		setInitialDirectory(currentDirectoryPath);
	  }

	 public EFileChooser(String currentDirectoryPath, Class<?> parentClass) {
		super(currentDirectoryPath);
		// Unlike the path-type variant, this does not mark the directory as initial, so the stored
		// class default still overrides currentDirectoryPath if one exists.
		setParentClass(parentClass);
	  }


	 public void setSolarPathType(SolarPathType defaultPathType) {
		 this.defaultPathType = defaultPathType;
		 // Class and path type contexts are mutually exclusive; clearing parentClass makes
		 // showDialog use the path type.
		 this.parentClass = null;
	 }


	 public void setInitialDirectory(String path) {
		 File dir = new File(path);
		 setInitialDirectory(dir);
	 }

	 public void setInitialDirectory(File dir) {
		 initialDirSet = true;
		 setCurrentDirectory(dir);
	 }


	 public void setInitialFile(String path) {
		 File file = new File(path);
		 setInitialFile(file);
	 }

	 public void setInitialFile(File file) {
		 initialFileSet = true;
		 setSelectedFile(file);
	 }

	 public void setInitialFiles(File[] files) {
		 initialFileSet = true;
		 setSelectedFiles(files);
	 }


	 public void setIgnoreDefaultDirectory(boolean ignore) {
		 ignoreDefaults = ignore;
	 }

	 public boolean isIgnoreDefaultDirectory() {
		 return ignoreDefaults;
	 }


	 private void setParentClass(Class<?> parentClass) {
		 this.parentClass = parentClass;
		 // Generic is kept as the fallback type, but showDialog uses the class whenever
		 // parentClass is set.
		 this.defaultPathType = SolarPathType.Generic;
	 }

	@Override
	public int showDialog(Component parent, String approveButtonText) {

		// An explicit initial directory or file, or the ignore flag, keeps the stored default from
		// overriding it.
		if (!initialDirSet && !initialFileSet && !ignoreDefaults) {
			String defaultPath = "";
			if (parentClass != null) {
				defaultPath = DefaultPathManager.getDefaultPath(parentClass);
			} else {
				defaultPath = DefaultPathManager.getDefaultPath(defaultPathType);
			}

			// An empty default means nothing is stored, so the JFileChooser directory is left
			// alone.
			if (defaultPath != null && !defaultPath.isEmpty()) {
				File f = new File(defaultPath);
				super.setCurrentDirectory(f);
			}
		}

		int result = super.showDialog(parent, approveButtonText);
		// Only an approved selection is remembered; cancel and error results leave the stored path
		// unchanged.
		if (result == APPROVE_OPTION && !ignoreDefaults) {
			// With multi-selection only the primary selected file is recorded.
			File file = getSelectedFile();
			if (parentClass != null) {
				DefaultPathManager.setDefaultPath(parentClass, file);
			} else {
				DefaultPathManager.setDefaultPath(defaultPathType, file);
			}

		}
		return result;
	}


	 private SolarPathType defaultPathType = SolarPathType.Generic;
	 private Class<?> parentClass = null;
	 private boolean initialDirSet = false;
	 private boolean initialFileSet = false;
	 private boolean ignoreDefaults = false;
}
