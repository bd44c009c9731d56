/*
 * Asks the host for a service URL through the SERVICE.ORDER.GET.URL subroutine, opens it in a
 * browser and closes the window; shouldShowPane returns false, so the pane itself is never shown.
 */
package com.obnedor.maintenance.service;

import com.obnedor.ContentPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.SessionException;
import com.obnedor.util.WebUtil;

public class ServiceRepairLaunchBrowser extends ContentPane {

	private static final long serialVersionUID = 1L;

	public ServiceRepairLaunchBrowser() {
		EclipseSubroutine sbr = new EclipseSubroutine("SERVICE.ORDER.GET.URL",1);
		try {
			sbr.call();
		} catch (SessionException e) {
			e.printStackTrace();
		}
		String serviceUrl = sbr.getArg(0);
		WebUtil.startBrowser(null, serviceUrl);
		closeWindow();
	}
	
	@Override
	public boolean shouldShowPane(ContentPane parent) {
		return false;
	}

}
