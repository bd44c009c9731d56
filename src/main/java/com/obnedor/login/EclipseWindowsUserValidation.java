package com.obnedor.login;

import com.obnedor.Tools;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.Validation;

/**
 * Validates a login entry that is either a Windows name or an Eclipse user, depending on whether
 * LDAP is enabled.
 */
public class EclipseWindowsUserValidation extends Validation {
	@Override
	public int validate(InputField field, Object word, boolean help, String validation_mode) {
		// Standard Eclipse user validation, used when LDAP is not enabled
		Validation eclipseValidation = new Validation("S:VERF.USER.ID,*LDAP*", "MCU");
		if (!(EclipseLoginService.getInstance().isLDAPEnabled())) {
			return (eclipseValidation.validate(field, word, help, validation_mode));
		}

		// Value is either "domain/user" or just "user"
		String value = (String) word;
		String windowsDomain = "";
		// "DOM/user" gives domain "DOM" and user "user". When field 2 is empty, the whole value is
		// taken as the user with no domain.
		String windowsUser = Tools.field(value, "/", 2);
		if (windowsUser.isEmpty()) {
			windowsUser = Tools.field(value, "/", 1);
		} else
			windowsDomain = Tools.field(value, "/", 1);

		EclipseUserLoginSettings userSettings = EclipseLoginService.getInstance().getUserLoginSettings(windowsDomain, windowsUser);
		if (userSettings != null && !userSettings.getEclipseUser().isEmpty()) {
			if (userSettings.isLdapOnly()) {
				// Windows user is linked to an LDAP-only Eclipse user
				return (super.validate(field, word, help, validation_mode));
			}
		}

		// LDAP-only Eclipse users are rejected here
		if (EclipseLoginService.getInstance().isEclipseUserLDAPOnly(value)) {
			fireInvalidData(field);
			return (1);
		}

		// Reached when the Windows name maps to no LDAP-only Eclipse user and the value itself is
		// not an LDAP-only Eclipse user.
		return (eclipseValidation.validate(field, word, help, validation_mode));
	}
}
