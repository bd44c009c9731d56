/*
 * Carries out the switch of the client session to another user ID, or back to the original one.
 * Both entry points first save widgets and the widget toolbar, then set the window title, then run
 * setStaticData. That method clears and rebuilds the per-user singletons, stops messaging, asks
 * the session delegate to change user, and fetches data for five containers in one server
 * subroutine call keyed by their data keys. It then hands each container its part of the reply,
 * restarts messaging, and reloads the main window, menus, widgets and bulletin board before
 * re-enabling the window. doChangeUser runs on the caller's thread, while doRevertUser disables
 * the window and schedules the same steps on its own worker.
 */
package com.obnedor.maintenance.user;

import com.obnedor.Authorization;
import com.obnedor.Common;
import com.obnedor.EDynArray;
import com.obnedor.EclipseSession;
import com.obnedor.EclipseUIDefaults;
import com.obnedor.InitialLogOnData;
import com.obnedor.StaticDataManager;
import com.obnedor.TTYData;
import com.obnedor.UserInformation;
import com.obnedor.UserPreferences;
import com.obnedor.UserSessionDataContainer;
import com.obnedor.UserSounds;
import com.obnedor.client.ClientResources;
import com.obnedor.fx.EclipseBulletinBoard;
import com.obnedor.fx.EclipseMainWindowFX;
import com.obnedor.fx.EclipseWidgetContainerFX;
import com.obnedor.messaging.fx.EclipseMessageManager;
import com.obnedor.messaging.fx.datamodel.JBossMessageManager;
import com.obnedor.threading.EclipseThreadHelper;
import com.obnedor.threading.EclipseThreadWorker;
import com.obnedor.userdefined.ScreenSettings;
import com.obnedor.util.SessionDelegate;
import com.obnedor.widgets.fx.SolarWidgetContainerFX;
import com.intuit.dms.application.solarsessionmanagement.api.ErrorDetails;
import com.intuit.dms.application.solarsessionmanagement.api.SessionManagementException;
import com.intuit.dms.framework.logging.Logger;
import com.intuit.dms.framework.unitools.net.UvSubroutine;
import com.intuit.dms.framework.unitools.net.UvSubroutineResults;

public class ChangeUserImpl {
	private String newUserId;
	/**
	 * Set only by doRevertUser; it switches changeTitle to showing just the target ID.
	 */
	private boolean isReverting = false;
	private static final String CLASS_NAME = ChangeUserImpl.class.getName();
	@SuppressWarnings("deprecation")
	private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);

	public void doChangeUser(String reasonMsg, String orgUserId, String newUserId) {
		// save any widgets before changing user
		SolarWidgetContainerFX.getInstance().saveWidgets();
		EclipseWidgetContainerFX.getInstance().saveWidgetToolbar();
		// Must be set before changeTitle and setStaticData, since both read it.
		this.newUserId = newUserId;
		changeTitle();
		setStaticData();
	}

	/**
	 * The widgets are saved inside the worker, so they are stored before setStaticData clears the
	 * per-user data.
	 */
	public void doRevertUser(String orgUserId) {
		isReverting = true;
		newUserId = orgUserId;
		EclipseMainWindowFX.getInstance().setDisabled(true);
		EclipseThreadHelper.executeWithoutUI(new EclipseThreadWorker<Void>() {
			@Override
			public Void run() {
				// save any widgets before reverting
				SolarWidgetContainerFX.getInstance().saveWidgets();
				EclipseWidgetContainerFX.getInstance().saveWidgetToolbar();
				changeTitle();
				setStaticData();
				return null;
			}
		});
	}

	private void setStaticData() {
		// Reset all instances for front-end user information
		Authorization.clearInstance();
		Common.clearInstance();
		TTYData.clearInstance();
		UserInformation.clearInstance();
		InitialLogOnData.clearInstance();
		// Five containers; container i is paired with attribute i+1 of information, both when
		// requesting and when distributing the reply.
		UserSessionDataContainer[] userDataContainers = { Authorization.getInstance(), Common.getInstance(),
				TTYData.getInstance(), UserInformation.getInstance(), UserSounds.getInstance() };
		UserPreferences.clearInstance();
		UserPreferences.createInstance();

		// This clears screen customization
		ScreenSettings.clearScreenSettings();
		ScreenSettings.getInstance();

		UserInformation.getInstance();
		// Both message managers are stopped here and restarted only after the new user's data is
		// in place.
		EclipseMessageManager.stop();
		JBossMessageManager.stop();
		final EDynArray information = new EDynArray();
		// Retrieve new information for changed user
		int dataCt = userDataContainers.length;
		// Example: Authorization's data key goes to attribute 1, Common's to 2, and so on up to
		// UserSounds at 5.
		for (int i = 0; i < dataCt; i++) {
			information.set(i + 1, userDataContainers[i].getDataKey());
		}

		EclipseSession eclipseSession = EclipseSession.getInstance();
		SessionDelegate sessionDelegate = eclipseSession.getDelegate();

		// If this fails, the session's handler is called and the error is logged, but the method
		// still goes on to request user data.
		try {
			sessionDelegate.changeUser(newUserId);
		} catch (SessionManagementException e) {
			ErrorDetails details = e.getFaultInfo();

			// An invalid session goes to its own handler; every other error type goes to the fatal
			// handler with the user-facing message.
			if (details.getErrorType() == ErrorDetails.ErrorType.INVALID_SESSION) {
				eclipseSession.handleInvalidSession(e);
			} else {
				eclipseSession.handleFatalException(e,
						"An error occured while trying to change users.\nIf this error persists, please contact your\nSystem Administrator.");
			}

			LOGGER.error("Error occurred while trying to change user", e);
		}

		try {
			// Four parameters: the list of data keys, two empty strings and this terminal's ID.
			UvSubroutine uvSubroutine = new UvSubroutine("SOLAR.J2EE.GET.USER.DATA", 4, new String[] {
					information.toString(), "", "", ClientResources.getTerminalID() });
			UvSubroutineResults[] uvSubroutineResults = sessionDelegate.callSubroutines("", false, uvSubroutine);

			String[] results = uvSubroutineResults[0].getParamaters();
			// The first returned parameter replaces the whole of information, so the reply is read
			// back at the same attribute positions used for the keys.
			information.setValue(results[0]);
		} catch (SessionManagementException sme) {
			// On failure, information is emptied and the distribution loop below still runs
			// against it.
			information.setValue("");
			eclipseSession.handleFatalException(sme,
					"An error occured while trying to change users.\nIf this error persists, please contact your\nSystem Administrator.");
			LOGGER.error("Error calling subroutine SOLAR.J2EE.GET.USER.DATA", sme);
		}

		// Store user information received from SP into respective containers
		for (int i = 0; i < dataCt; i++) {
			// Attribute i+1 goes to container i, matching the order in which the keys were sent.
			userDataContainers[i].setData(information.get(i + 1));
		}
		EclipseSession.getInstance().setCommonRefresh();
		// call the routines that need to be re-executed with the new
		// user
		Common.changeLocation(Common.LocationSelection.ForcePopup, null);
		JBossMessageManager.start();
		UserPreferences.initHostData(newUserId);
		StaticDataManager.initAccountData();
		StaticDataManager.clearUserSpecificData();

		// Refresh UI defaults so that user color settings are set correctly
		EclipseUIDefaults.updateUICustomSelectionBG();
		// Start messaging after the above. Messages can have an impact on
		// all of the above.
		EclipseMessageManager.start();

		// The window, menus, widgets and bulletin board are rebuilt for the new user before the
		// window is re-enabled by the next call.
		EclipseMainWindowFX.getInstance().resetMainWindow();
		EclipseMainWindowFX.getInstance().resetMenus();

		EclipseWidgetContainerFX.getInstance().reload();
		EclipseBulletinBoard.getInstance().reload();

		// ensure this is set back to false
		EclipseMainWindowFX.getInstance().setDisabled(false, true);
	}

	private void changeTitle() {
		String title = "";
		// A remote site is detected by the property merely being present; its name may still be
		// empty.
		boolean remote_site = System.getProperty("com.obnedor.site.id") != null;
		title = "Solar Eclipse " + EclipseSession.getCurrentAccountName() + " - ";
		// Example: reverting to "abc" ends the title with " - abc", while a change to "abc" ends
		// with " - <session user> logged in as abc".
		if (isReverting)
			title += newUserId;
		else
			title += EclipseSession.getUserID() + " logged in as " + newUserId;
		if (remote_site) {
			String site_name = System.getProperty("com.obnedor.site.name", "");
			// An empty site name adds nothing; otherwise tildes become spaces, so "North~Lot"
			// appends " - North Lot".
			if (site_name.length() > 0)
				title += " - " + site_name.replace('~', ' ');
		}
		EclipseMainWindowFX.getInstance().setTitle(title);
	}

}
