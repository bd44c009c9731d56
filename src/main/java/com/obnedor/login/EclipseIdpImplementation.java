/*
 * Runs an OpenID Connect authorization-code login with PKCE for a desktop client and receives the
 * redirect on a local socket. getIdpTokens binds a ServerSocket, fixes the callback URI to the
 * bound port, resolves provider metadata, opens a login browser window with the authentication
 * request, and blocks until one HTTP request arrives. The redirect's query is turned back into a
 * URI and checked against the stored state. The code is then exchanged at the token endpoint with
 * the verifier, and the ID token is validated against the stored nonce before the tokens go into
 * an IdpToken. Endpoints, state, nonce, verifier and browser are fields set by one step and read
 * by later ones, so these calls must run in this order.
 */
package com.obnedor.login;

import com.obnedor.SolarLauncher;
import com.obnedor.browser.chrome.LoginBrowser;
import com.intuit.dms.application.eclipselogonservice.api.idp.IdpToken;
import com.intuit.dms.framework.logging.Logger;
import com.nimbusds.jose.JWSAlgorithm;
import com.nimbusds.jwt.JWT;
import com.nimbusds.oauth2.sdk.AuthorizationCode;
import com.nimbusds.oauth2.sdk.AuthorizationCodeGrant;
import com.nimbusds.oauth2.sdk.AuthorizationGrant;
import com.nimbusds.oauth2.sdk.GeneralException;
import com.nimbusds.oauth2.sdk.ParseException;
import com.nimbusds.oauth2.sdk.ResponseType;
import com.nimbusds.oauth2.sdk.Scope;
import com.nimbusds.oauth2.sdk.TokenRequest;
import com.nimbusds.oauth2.sdk.TokenResponse;
import com.nimbusds.oauth2.sdk.id.ClientID;
import com.nimbusds.oauth2.sdk.id.Issuer;
import com.nimbusds.oauth2.sdk.id.State;
import com.nimbusds.oauth2.sdk.pkce.CodeChallengeMethod;
import com.nimbusds.oauth2.sdk.pkce.CodeVerifier;
import com.nimbusds.oauth2.sdk.token.AccessToken;
import com.nimbusds.oauth2.sdk.token.RefreshToken;
import com.nimbusds.openid.connect.sdk.AuthenticationErrorResponse;
import com.nimbusds.openid.connect.sdk.AuthenticationRequest;
import com.nimbusds.openid.connect.sdk.AuthenticationResponse;
import com.nimbusds.openid.connect.sdk.AuthenticationResponseParser;
import com.nimbusds.openid.connect.sdk.Nonce;
import com.nimbusds.openid.connect.sdk.OIDCTokenResponse;
import com.nimbusds.openid.connect.sdk.OIDCTokenResponseParser;
import com.nimbusds.openid.connect.sdk.op.OIDCProviderMetadata;
import com.nimbusds.openid.connect.sdk.validators.IDTokenValidator;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URISyntaxException;

import javax.swing.SwingUtilities;

public class EclipseIdpImplementation {

	/**
	 * Both endpoints stay null until readMetaData runs.
	 */
	private URI              authEndpoint;
	private URI              tokenEndpoint;
	/**
	 * State, nonce and codeVerifier are created in sendAuthRequest and checked or sent again in
	 * getAccessTokenImpl, so they must not change between the two.
	 */
	private State            state;
	private String           authcodeURL;
	private OIDCProviderMetadata opMetadata;
	private CodeVerifier     codeVerifier;
	private Nonce            nonce;
	/**
	 * Assigned later on the Swing event thread by sendAuthRequest; the error path in getIdpTokens
	 * checks it for null before closing it.
	 */
	private LoginBrowser     browser;
	private URI              idpIssuerUri;
	private String           idpClientId;
	private URI              callBackUri;
	private String            idpScope = "openid,profile,email";
	/**
	 * "code" selects the authorization-code flow, which is what getAccessTokenImpl expects to
	 * exchange.
	 */
	private String           responseType = "code";
	private int              port;

	private static final Logger LOGGER = Logger.getLogger(EclipseIdpImplementation.class);

	public EclipseIdpImplementation(URI idpIssuerUri, String idpClientId, URI callBackUri) {
		this.idpIssuerUri = idpIssuerUri;
		this.idpClientId = idpClientId;
		this.callBackUri = callBackUri;
		// getPort returns -1 when the URI names no port; 0 then lets ServerSocket bind any free
		// port.
		port = callBackUri.getPort();
		if (port == -1)
			port = 0;
	}

	/**
	 * Returns tokens for the first request line carrying a query, or null when the headers end
	 * without one or any check in getAccessTokenImpl fails; exceptions are logged, close the
	 * browser if present, and are rethrown.
	 */
	public IdpToken getIdpTokens() throws Exception {
		try (ServerSocket serverSocket = new ServerSocket(port)) {
			// Rebuilds the callback with the port actually bound, so the redirect URI in the
			// browser request and in the token exchange names the listening port even when port
			// was 0.
			callBackUri = new URI(callBackUri.getScheme(),callBackUri.getUserInfo(),callBackUri.getHost(),serverSocket.getLocalPort(),callBackUri.getPath(),callBackUri.getQuery(),callBackUri.getFragment());
			readMetaData();
			// Metadata must be read first because the request is built against authEndpoint.
			sendAuthRequest();

			try (
				Socket socket = serverSocket.accept();
				InputStreamReader isr = new InputStreamReader(socket.getInputStream());
				BufferedReader reader = new BufferedReader(isr);
			) {
				String line = reader.readLine();
				// An empty line ends the HTTP headers, so only the request line and headers are
				// scanned.
				while (!line.isEmpty()) {
					if (line.contains("?") && line.contains("&")) {
						// For the request line "GET /cb?code=abc&state=xyz HTTP/1.1", this gives
						// the callback URI followed by "/?code=abc&state=xyz HTTP/1.1", and
						// cutting at the first space then drops " HTTP/1.1".
						line = callBackUri.toString() + "/" + line.substring(line.indexOf("?"));
						if (line.contains("HTTP")) {
							line = line.substring(0, line.indexOf(" "));
						}
						return getAccessToken(line);
					}
					line = reader.readLine();
				}
			}
		} 
		catch (Exception e) {
			LOGGER.error(e.getLocalizedMessage(), e);
			if (browser != null) {
				browser.close();
			}
			throw e;
		}
		return null;
	}

	/**
	 * Generates a fresh state, nonce and PKCE verifier, builds the request with an S256 code
	 * challenge, and opens the browser without waiting for it.
	 */
	private void sendAuthRequest() {
		ClientID     clientID = new ClientID(idpClientId);
		URI          callback = callBackUri;
		
		state         = new State();
		nonce         = new Nonce();
		codeVerifier  = new CodeVerifier();
		Scope scope   = Scope.parse(idpScope);

		final AuthenticationRequest request = new AuthenticationRequest.Builder(
				new ResponseType(responseType), scope, clientID, callback).endpointURI(authEndpoint)
				.state(state).nonce(nonce).codeChallenge(codeVerifier, CodeChallengeMethod.S256).build();
		// Browser creation is queued on the event thread, so getIdpTokens reaches accept while the
		// window is still being built.
		SwingUtilities.invokeLater(new Runnable() {

			@Override
			public void run() {
				try {
					browser = new LoginBrowser(false, null, request.toURI().toString());
					browser.setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
					browser.addWindowListener(new WindowAdapter() {
						@Override
						public void windowClosing(WindowEvent e) {
							// Closing the login window abandons the login and ends the whole JVM
							// with status 0.
							browser.close();
							SolarLauncher.exitJvm(0, SolarLauncher.ExitMode.QUIT, SolarLauncher.CommonPreservation.ABANDON);
						}
					});
				} catch (Exception e) {
					// A failure to open the browser is only logged, so getIdpTokens keeps waiting
					// on accept.
					LOGGER.error("Error while connecting to IdP ", e);
				}
			}
		});
	}

	/**
	 * Resolves the issuer's discovery metadata with 5000 ms connect and read timeouts;
	 * GeneralException or IOException propagates to getIdpTokens.
	 */
	private void readMetaData() throws GeneralException, IOException {
		Issuer issuer = new Issuer(idpIssuerUri);
		int httpConnectTimeout = 5000;
		int httpReadTimeout = 5000;
		opMetadata = OIDCProviderMetadata.resolve(issuer, httpConnectTimeout, httpReadTimeout);
		authEndpoint = opMetadata.getAuthorizationEndpointURI();
		tokenEndpoint = opMetadata.getTokenEndpointURI();
		LOGGER.debug("IdP Auth Endpoint - " + authEndpoint);
		LOGGER.debug("IdP Token Endpoint - " + tokenEndpoint);
	}


	/**
	 * Stores the received URI for getAccessTokenImpl, then saves the window size and closes the
	 * browser whether or not tokens were obtained.
	 */
	private IdpToken getAccessToken(String receviedURI) {
		authcodeURL = receviedURI;
		
		IdpToken accessToken = getAccessTokenImpl();
		browser.saveWindowSize();
		browser.close();
		return accessToken;
	}
	

	/**
	 * Each check logs and returns null on failure: unparsable redirect, state mismatch, error
	 * response, failed or unsuccessful token request, or an invalid ID token.
	 */
	private IdpToken getAccessTokenImpl() {
		AuthenticationResponse response = null;
		try {
			response = AuthenticationResponseParser.parse(new URI(authcodeURL));
		} catch (ParseException | URISyntaxException e) {
			LOGGER.error(e.getLocalizedMessage(), e);
			return null;
		}
		// Comparing state ties this redirect to the request sent from sendAuthRequest.
		if (!response.getState().equals(state)) {
			LOGGER.error("Unexpected Authentication response");
			return null;
		}

		if (response instanceof AuthenticationErrorResponse) {
			LOGGER.error("Error response - " + response.toErrorResponse().getErrorObject());
			return null;
		}

		AuthorizationCode code = response.toSuccessResponse().getAuthorizationCode();
		// The grant repeats the same callback URI and supplies the verifier whose S256 challenge
		// was sent earlier.
		AuthorizationGrant codeGrant = new AuthorizationCodeGrant(code, callBackUri, codeVerifier);
		ClientID clientID = new ClientID(idpClientId);
		TokenRequest request = new TokenRequest(tokenEndpoint, clientID, codeGrant);

		TokenResponse tokenResponse;
		try {
			// Sends the token request synchronously over HTTP and parses the reply as an OIDC
			// token response.
			tokenResponse = OIDCTokenResponseParser.parse(request.toHTTPRequest().send());
		} catch (ParseException | IOException e1) {
			LOGGER.error("Unexpected Authentication response ", e1);
			return null;
		}

		if (!tokenResponse.indicatesSuccess()) {
			LOGGER.error("Error response -" + tokenResponse.toErrorResponse().getErrorObject());
			return null;
		}
		OIDCTokenResponse successResponse = (OIDCTokenResponse) tokenResponse.toSuccessResponse();

		JWT idToken = successResponse.getOIDCTokens().getIDToken();

		AccessToken accessToken = successResponse.getOIDCTokens().getAccessToken();
		RefreshToken refreshToken = successResponse.getOIDCTokens().getRefreshToken();

		Issuer iss = new Issuer(opMetadata.getIssuer());
		JWSAlgorithm jwsAlg = JWSAlgorithm.RS256;

		try {

			// The ID token must be RS256-signed by a key from the provider's JWK set and issued by
			// the metadata issuer for this client ID; validate also checks the nonce from
			// sendAuthRequest.
			IDTokenValidator validator = new IDTokenValidator(iss, clientID, jwsAlg, opMetadata.getJWKSetURI().toURL());

			validator.validate(idToken, nonce);
		} catch (Exception e) {
			LOGGER.error("Invalid ID Token ", e);
			return null;
		}

		IdpToken idpTokens = new IdpToken();

		idpTokens.setAccessToken(accessToken.getValue());

		idpTokens.setLifeTime(accessToken.getLifetime());

		// Scope and issued token type are optional in the response and are copied only when
		// present.
		if (accessToken.getScope() != null) {
			idpTokens.setScope(accessToken.getScope().toString());
		}
		if (accessToken.getIssuedTokenType() != null) {
			idpTokens.setIssuedTokenType(accessToken.getIssuedTokenType().toString());
		}
		idpTokens.setTokenType(accessToken.getType().getValue());

		if (refreshToken != null) {
			idpTokens.setRefreshToken(refreshToken.getValue());
		}
		idpTokens.setTokenEndPoint(opMetadata.getUserInfoEndpointURI());

		return idpTokens;

	}
}
