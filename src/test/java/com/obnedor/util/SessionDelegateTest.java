package com.obnedor.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.intuit.dms.application.solarsessionmanagement.api.ErrorDetails;
import com.intuit.dms.application.solarsessionmanagement.api.LoginResults;
import com.intuit.dms.application.solarsessionmanagement.api.SessionManagementException;
import com.intuit.dms.framework.unitools.net.UvSubroutine;
import com.intuit.dms.framework.unitools.net.UvSubroutineResults;

import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Paths;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.host.StandInHost;

/**
 * The session with the host, through the SessionDelegate as EclipseSession uses it, against the
 * stand-in host on a free localhost port (user DEMO, password demo1 in stubs/host/data).
 */
class SessionDelegateTest {

	private static StandInHost host;

	@BeforeAll
	static void startHost() throws IOException {
		int port;
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		host = StandInHost.start(port, Paths.get("stubs/host/data"));
	}

	@AfterAll
	static void stopHost() {
		host.stop();
	}

	private static SessionDelegate newDelegate() {
		return new SessionDelegate("localhost", host.getPort());
	}

	@Test
	void logOnAcceptsThePasswordInAnyCase() throws SessionManagementException {
		SessionDelegate delegate = newDelegate();
		LoginResults results = delegate.logOn("demo", "DEMO1");
		assertEquals("DEMO", results.getSessionToken().getUserId());
		assertEquals(results.getSessionToken().getUuid(), delegate.getSessionToken().getUuid());
		assertTrue(delegate.isSessionValid(delegate.getSessionToken().getUuid()));
		delegate.logOff();
	}

	@Test
	void logOnWithAWrongPasswordFailsWithInvalidCredentials() {
		SessionDelegate delegate = newDelegate();
		SessionManagementException error = assertThrows(SessionManagementException.class, () -> delegate.logOn("demo", "wrong"));
		assertEquals(ErrorDetails.ErrorType.INVALID_USER_CREDENTIALS, error.getFaultInfo().getErrorType());
		assertNull(delegate.getSessionToken());
	}

	@Test
	void aRecordWrittenReadsBack() throws SessionManagementException {
		SessionDelegate delegate = newDelegate();
		delegate.logOn("DEMO", "demo1");
		String record = "GP\u00feDemo\u00fdvalue";
		delegate.callSubroutines("", false, new UvSubroutine("JAVA.WRITE.RECORD", 7, new String[] { "MISC.DATA", "TEST.GP", record, "0", "0", "0" }));
		UvSubroutineResults[] results = delegate.callSubroutines("", false,
				new UvSubroutine("JAVA.READ.RECORD", 5, new String[] { "MISC.DATA", "TEST.GP", "" }),
				new UvSubroutine("JAVA.READ.RECORD", 5, new String[] { "MISC.DATA", "NOT.THERE", "" }));
		assertEquals(record, results[0].getParameter(3));
		assertEquals("", results[0].getParameter(4));
		assertEquals("Record does not exist", results[1].getParameter(4));
		delegate.logOff();
	}

	@Test
	void logOffEndsTheSessionOnTheHost() throws SessionManagementException {
		SessionDelegate delegate = newDelegate();
		delegate.logOn("DEMO", "demo1");
		String uuid = delegate.getSessionToken().getUuid();
		delegate.logOff();
		assertFalse(delegate.isSessionValid(uuid));
		assertNull(delegate.getSessionToken());
	}
}
