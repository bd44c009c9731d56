package com.obnedor.maintenance;

import com.obnedor.EtermProgram;

/**
 * <p>Runs an eterm program with the given arguments to view the activity log.
 * It is essentially just an EtermProgram object with custom naming conventions</p>
 */
public class ActivityLogViewer extends EtermProgram {
	public ActivityLogViewer(String filename, String args) {
		// The filename names the eterm program; args are passed to it unchanged.
		super(filename);
		setArguments(args);
	}
}
