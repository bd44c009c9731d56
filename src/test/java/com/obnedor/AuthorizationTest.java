package com.obnedor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Access rules of a logged-on user: authorization key levels from the user data (KEYüLEVEL,
 * SUPERUSER), keys the edition turns off (logon field 18, attribute 4), and the superuser actions
 * of control record SUPERUSER.ACTIONS (attribute 1 the actions, 2 their types, 3 key or users, one
 * value per action), against the stand-in host.
 */
class AuthorizationTest {

	@BeforeAll
	static void logOn() throws Exception {
		Map<String, List<String>> files = new LinkedHashMap<String, List<String>>();
		files.put("login-data.txt", Arrays.asList("18=\u00fd\u00fd\u00fdEDITION.OFF"));
		files.put("records/CONTROL.txt", Arrays.asList("SUPERUSER.ACTIONS="
				+ "TRIPOS\u00fdEPA\u00fdCHANGE_USER\u00fdWIDGET_ADMIN\u00fdATTACH_UD_SCREENS"
				+ "\u00feA\u00fdA\u00fdN\u00fdU\u00fdU"
				+ "\u00feTRIPOS.DEL\u00fdEPA.DEL\u00fd\u00fdOTHER\u00fcDEMO\u00fdOTHER"));
		LoggedOnClient.logOn(files);
	}

	@AfterAll
	static void stop() {
		LoggedOnClient.stop();
	}

	/** the user's keys as the host sends them in the Authorization container */
	private static void keys(String keys) {
		Authorization.getInstance().setData(new EDynArray(keys));
	}

	@Test
	void aKeyHasTheLevelTheUserDataGivesIt() {
		keys("OE.CREDIT\u00fc5\u00fdTRIPOS.DEL\u00fc0");
		assertEquals(5, Authorization.getLevel("OE.CREDIT"));
		assertTrue(Authorization.checkKey("TRIPOS.DEL"));
		assertFalse(Authorization.checkKey("GL.POST"));
		assertEquals(Authorization.NO_ENTRY, Authorization.getLevel("GL.POST"));
		assertFalse(Authorization.isSuperUser());
	}

	@Test
	void aSuperuserHoldsEveryKeyAtLevel99AndEveryPriceKeyAt999() {
		keys("SUPERUSER\u00fc99");
		assertTrue(Authorization.isSuperUser());
		assertEquals(Authorization.SUPERUSER, Authorization.getLevel("GL.POST"));
		assertEquals(999, Authorization.getLevel("OE.PRICE.CLASS.LEVEL"));
		assertFalse(Authorization.checkKeyWithoutSuperuser("GL.POST"));
	}

	@Test
	void aKeyTheEditionTurnsOffIsHeldByNobody() {
		keys("SUPERUSER\u00fc99\u00fdEDITION.OFF\u00fc9");
		assertFalse(Authorization.checkKey("EDITION.OFF"));
		assertEquals(Authorization.NO_ENTRY, Authorization.getLevel("EDITION.OFF"));
	}

	@Test
	void anActionOfTypeAIsAllowedToWhoeverHoldsItsKey() {
		keys("TRIPOS.DEL\u00fc1");
		assertTrue(SuperUserActions.TRIPOS.isAuthorized());
		assertFalse(SuperUserActions.EPA.isAuthorized());
	}

	@Test
	void anActionNotInTheRecordIsLeftToTheSuperuser() {
		keys("TRIPOS.DEL\u00fc1");
		assertFalse(SuperUserActions.COPY_HELP_ID.isAuthorized());
		keys("SUPERUSER\u00fc99");
		assertTrue(SuperUserActions.COPY_HELP_ID.isAuthorized());
	}

	@Test
	void anActionOfTypeNIsDeniedEvenToTheSuperuser() {
		keys("SUPERUSER\u00fc99");
		assertFalse(SuperUserActions.CHANGE_USER.isAuthorized());
	}

	@Test
	void anActionOfTypeUIsAllowedToTheListedUsersOnly() {
		keys("");
		assertTrue(SuperUserActions.WIDGET_ADMIN.isAuthorized());
		keys("SUPERUSER\u00fc99");
		assertFalse(SuperUserActions.ATTACH_UD_SCREENS.isAuthorized());
	}
}
