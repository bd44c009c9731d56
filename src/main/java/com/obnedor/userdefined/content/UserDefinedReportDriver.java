/*
 * Runs a user-defined report whose inputs, phantom routine, title, parameters and print, hold,
 * email and fax options all come from a UserDefinedWindowBuilder loaded for a window id. The
 * report pane calls buildComponents to add the builder's fields and mark the required ones.
 * reportFrameOpened reports any load error, then restores saved screen settings and resizes.
 * closeWindow saves those settings, keyed by getScreenSettingID.
 */
package com.obnedor.userdefined.content;

import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSession;
import com.obnedor.inputs.InputField;
import com.obnedor.reports.AbstractReportPane;

import java.util.ArrayList;

@SuppressWarnings("serial")
public class UserDefinedReportDriver extends AbstractReportPane {
	
	private String window_id;
	private UserDefinedWindowBuilder builder;
	
	public UserDefinedReportDriver() {
		this("");
	}
	
	public UserDefinedReportDriver(String window_id) {
		this.window_id = window_id;
		builder = new UserDefinedWindowBuilder(window_id, UserDefinedWindowBuilder.WindowTypes.REPORT_DRIVER);
		setTitle(builder.getTitle());
		// The extra selection type is copied only when the window definition loaded without error.
		if (builder.getWindowLoadError().isEmpty()) {
			select_type = builder.getAdditionalSelectionType();
		}
	}
	
	@Override
	protected void buildComponents() {
		if (!builder.getWindowLoadError().isEmpty()) {
			return;
		}
		builder.addWindowComponent(this);
		
		ArrayList<InputField> required_inputs = builder.getRequiredInputs();
		for (int index = 0; index < required_inputs.size(); index++) {
			// Each required input is registered with the message "Required!".
			addRequiredField(required_inputs.get(index), "Required!");
		}
	}
	
	@Override
	public void reportFrameOpened(EclipseFrameEvent evt) {
		String error = builder.getWindowLoadError();
		if (!error.isEmpty()) {
			EclipseOptionPane.showErrorMessage("id~missing", this, error);
			closeWindow(false);
		}
		
		if (builder != null) {
			builder.loadScreenSettings(this);
		}
		
		// Shrinking to zero before pack resizes the frame to the preferred size of the components
		// just loaded.
		setSize(0, 0);
		invalidate();
		revalidate();
		pack();
		
		String system_user = EclipseSession.getInstance().getSystemUserName().toUpperCase();
		// Only system users whose upper-cased name starts with "E:" are shown the window id.
		if (system_user.startsWith("E:")) {
			showMessage("User Defined Report Driver : " + window_id);
		}
	}
	
	@Override
	protected String getPhantomRoutine() {
		if (builder != null) {
			return builder.getPhantomRoutine();
		} else {
			return "";
		}
	}

	@Override
	protected EDynArray getParameterList() {
		if (builder != null) {
			EDynArray parameters = builder.getParameters();
			// The selection criteria are appended after all builder parameters, so they are always
			// the last value.
			parameters.append(getSelectionCriteria());
			return parameters;
		} else {
			return new EDynArray();
		}
	}

	@Override
	protected String getReportTitle() {
		if (builder != null) {
			return builder.getTitle();
		} else {
			return "";
		}
	}
	
	@Override
	public void closeWindow() {
		if (builder != null) {
			// Settings are saved before the superclass closes the window.
			builder.saveScreenSettings(this);
		}
		super.closeWindow();
	}
	
	@Override
	public String getScreenSettingID() {
		String screen_id = super.getScreenSettingID();
		// Each window id gets its own settings key. A base id "X" with window id "SALES" becomes
		// "X~SALES", and an empty window id keeps the base id.
		if (!window_id.isEmpty()) {
			screen_id = screen_id + "~" + window_id;
		}
		return screen_id;
	}
	
	@Override
	public boolean hasPrintAbility() {
		return builder.hasPrintAbility();
	}

	@Override
	public boolean hasHoldAbility() {
		return builder.hasHoldAbility();
	}

	@Override
	public boolean hasEmailAbility() {
		return builder.hasEmailAbility();
	}

	@Override
	public boolean hasFaxAbility() {
		return builder.hasFaxAbility();
	}
}
