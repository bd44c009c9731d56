/*
 * Polls a server inbox over HTTP on a daemon timer and turns each reply into message events for
 * the listeners held by BasicMessageBroker. startListening creates the timer, and each PollingTask
 * run builds an inbox URL for the current session token and issues a GET. On success it updates
 * the static ping statistics, clears any interrupted state and decodes the reply into type/message
 * pairs. On failure it ages the success rate and either reports the session as invalid or fires
 * MESSAGING_INTERRUPTED. The ping averages and push counters are static, so every broker instance
 * feeds the same statistics into the query string.
 */
package com.obnedor.messaging.broker;

import com.obnedor.EclipseSession;
import com.obnedor.client.ClientResources;
import com.obnedor.client.webservicelocator.WebServiceConfiguration;
import com.obnedor.client.webservicelocator.WebServiceLocator;
import com.obnedor.messaging.MessageEvent;
import com.intuit.dms.application.solarsessionmanagement.api.SessionManagementException;
import com.intuit.dms.framework.logging.Logger;
import com.intuit.dms.framework.unitools.charset.CharsetUtils;
import com.intuit.dms.framework.unitools.net.UVDataStreamDecoder;
import com.intuit.dms.persistence.solarsessionregistry.api.SessionToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Timer;
import java.util.TimerTask;

import javax.net.ssl.HttpsURLConnection;

/**
 * This class is a simple polling implementation of message broker capabilities.
 * It constantly polls the server for messages and fires them to the client.
 * 
 */
public class J2eeMessageBroker extends BasicMessageBroker {

    private static final Logger LOGGER = Logger.getLogger(BasicMessageBroker.class);

    /**
     * Cached, URL-encoded runtime description; getJVM builds it once and reuses it for the life of
     * the class.
     */
    private static String jvm = null;

    /**
     * Moving average of ping time in milliseconds; it starts at -1 and each success moves it one
     * tenth of the way toward the newest measurement.
     */
    private static float pingTime = -1;

    /**
     * Success rate scaled so that 10000 means 100%. A success maps x to 100 + 0.99x, whose fixed
     * point is 10000, and a failure maps x to 0.99x.
     */
    private static float pingSuccess = 10000;

    // success rate below which failures are reported with the ping
    private static final float FailPushThreshold = 9890;

    // number of pings to measure before the ping statistics are published
    private static long pingsLeftToPublish = 24;
    /**
     * Successful polls since the ping was last pushed. Starting at Integer.MAX_VALUE makes
     * shouldPushPing true on the first poll, and the increments stop at the maximum so they never
     * wrap.
     */
    private static int lastPingPush = Integer.MAX_VALUE;
    /**
     * Successful polls since a push was sent while the success rate was below FailPushThreshold;
     * it also starts at the maximum so the first low rate is reported at once.
     */
    private static int lastFailPush = Integer.MAX_VALUE;

    protected Timer pollTimer;

    /**
     * Milliseconds used as the timer period and as both the connect and read timeouts of each
     * request.
     */
    protected int pollInterval;

    /**
     * True once a check has failed, so the error is logged only once and MESSAGING_RESUMED fires
     * only on the next success.
     */
    private boolean messagingInterrupted = false;

    private String uuidPushed = "";

    /**
     * Counts successful verbose polls for uuidPushed; while it is 0 every poll is verbose, so the
     * details keep going out until one is accepted.
     */
    private int uuidPushCount = 0;

    @Override
    public void startListening() {
        // Returning early keeps a second call from starting another polling timer.
        if (listening) {
            return;
        }
        super.startListening();
        startPolling();
    }

    @Override
    public void stopListening() {
        // The timer is cancelled before super.stopListening runs. Timer.cancel does not interrupt
        // a poll already in progress, so that poll may still fire events.
        stopPolling();
        super.stopListening();
    }

    @Override
    protected void sendSolarOnlyMessage(Object toList, String type, Object message) {
        try {
            // Both arguments are turned into strings, so a null toList or message throws here and
            // only ends up in the log.
            EclipseSession.getSessionDelegate().sendSolarOnlyMessage(toList.toString(), type, message.toString());
        } catch (Exception e) {
            LOGGER.fatal("Unable to send message:" + e.getMessage());
        }
    }

    // This function starts polling
    protected void startPolling() {
        pollInterval = EclipseSession.getSessionDelegate().getMessagePollInterval();
        // The timer thread is a daemon, so it will not keep the JVM alive. Timer.schedule uses
        // fixed delay: the first poll runs one pollInterval after start, and each later one runs
        // pollInterval after the previous run.
        pollTimer = new Timer("Message Polling Thread", true);
        pollTimer.schedule(new PollingTask(), pollInterval, pollInterval);
    }

    // This function stops polling
    protected void stopPolling() {
        if (pollTimer != null) {
            pollTimer.cancel();
            pollTimer = null;
        }
    }

    private void fireMessage(String type, String msgData) {
        MessageEvent message = new MessageEvent(type, msgData);
        fireMessageEvent(message);
    }

    private void messageCheckFailed(String reason, Exception cause) {
        // Only the first failure of a run is logged, but MESSAGING_INTERRUPTED is fired on every
        // failed poll.
        if (!messagingInterrupted) {
            LOGGER.error("Error checking for messages: " + reason, cause);
        }
        messagingInterrupted = true;
        fireMessage("MESSAGING_INTERRUPTED", "");
    }

    private void messageCheckSuccessful() {
        if (messagingInterrupted) {
            LOGGER.info("Messaging resumed");
            messagingInterrupted = false;
            fireMessage("MESSAGING_RESUMED", "");
        }
    }

    private static synchronized void updatePingFailed() {
        // Example: from 10000, one failure gives 9900, which is still above the threshold; a
        // second gives 9801, which falls below 9890 and makes failures eligible for reporting.
        pingSuccess = 99 * pingSuccess / 100;
    }

    /**
     * measure the ping time and success rate. 
     * @param measurement time it took for this ping. (float, so we save the .1
     *            msec for the granularity we are looking for)
     * @param doPush whether the ping was pushed to the server with this poll
     */
    protected static synchronized void updatePing(long measurement, boolean doPush) {
        // Example: with pingTime 40 and a 50 ms measurement, the result is 5 + 36 = 41.
        pingTime = measurement / 10f + 9f * pingTime / 10f; // float it out
        // Example: after the drop to 9801, one success gives 100 + 97.03 = 9802.99, so the rate
        // recovers slowly.
        pingSuccess = 100f + 99f * pingSuccess / 100f; // float it out

        if (pingsLeftToPublish > 0) {
            pingsLeftToPublish--;
        }
        // Counters only move here, and this is called only after HTTP_OK, so failed polls neither
        // count toward nor reset the push intervals.
        if (doPush) {
            lastPingPush = 0;
            if (pingSuccess < FailPushThreshold) {
                lastFailPush = 0;
            }
        } else {
            if (lastPingPush < Integer.MAX_VALUE) {
                lastPingPush++;
            }
            if (lastFailPush < Integer.MAX_VALUE) {
                lastFailPush++;
            }
        }
    }

    /**
     * @return the averaged ping time, or -1 while not enough pings have been
     *         measured
     */
    public static long getPingTime() {
        // Until 24 successful pings have been averaged, -1 is returned. This keeps the -1 starting
        // value of pingTime from showing while it still carries real weight.
        if (pingsLeftToPublish > 0) {
            return -1;
        }
        return (long) pingTime;
    }

    /**
     * @return the averaged ping success rate, or -1 while not enough pings
     *         have been measured
     */
    public static long getPingSuccessRate() {
        if (pingsLeftToPublish > 0) {
            return -1;
        }
        return (long) pingSuccess;
    }

    /**
     * event handler to poll for messages
     */
    private class PollingTask extends TimerTask {

        @Override
        public void run() {
            InputStream ins = null;
            HttpURLConnection conn = null;
            boolean pushVerbose = false;
            try {
                SessionToken token = EclipseSession.getSessionDelegate().getSessionToken();
                boolean pushPing = shouldPushPing();
                // Because of short-circuit evaluation, shouldPushVerbose, and with it the
                // detection of a new token uuid, runs only on polls that also push the ping.
                pushVerbose = pushPing && shouldPushVerbose(token.getUuid());
                pushVerbose |= uuidPushCount == 0;

                String connType = ClientResources.getInstance().getServerConnectionType();
                String url;

                // A verbose URL can be built before 24 pings are in, in which case ping is -1 and
                // ppass is -1/100, which is -0.01.
                if (pushVerbose) {
                    // the whole set of client details
                    url = String.format(connType
                            + "//%s:%s/messages/inbox?u=%s&s=%s&ping=%s&ppass=%s&vm=%s&bs=%s&ss=%s", EclipseSession
                            .getHostName(), EclipseSession.getSocketPortID(), token.getUserId(), token.getUuid(),
                            getPingTime(), (float) getPingSuccessRate() / 100f, getJVM(), ClientResources
                                    .getInstance().getBootstrapVersion(), getSecureString());

                } else if (pushPing) {
                    // only worry about the ping
                    url = String.format(connType + "//%s:%s/messages/inbox?u=%s&s=%s&ping=%s&ppass=%s", EclipseSession
                            .getHostName(), EclipseSession.getSocketPortID(), token.getUserId(), token.getUuid(),
                            getPingTime(), (float) getPingSuccessRate() / 100f);
                } else {
                    url = String.format(connType + "//%s:%s/messages/inbox?u=%s&s=%s", EclipseSession.getHostName(),
                            EclipseSession.getSocketPortID(), token.getUserId(), token.getUuid());
                }

                // create our URL connection.
                URL inboxUrl = new URL(url);

                // conn object is used to communicate with the remote web server.
                conn = (HttpURLConnection) inboxUrl.openConnection();
                if (connType.equals("https:") && !ClientResources.getInstance().isServerConnectionSecure() &&
                        conn instanceof HttpsURLConnection) {
                    // set up to not bother with verification of the server's
                    // identity if using https and the server is configured
                    // such.
                    ((HttpsURLConnection) conn).setSSLSocketFactory(WebServiceLocator.getUnsafeSocketFactory());
                    ((HttpsURLConnection) conn).setHostnameVerifier(WebServiceLocator.getUnsafeHostnameVerifier());
                }

                // Set connection timeout with web server.
                conn.setConnectTimeout(pollInterval);

                // Set response time out
                conn.setReadTimeout(pollInterval);

                conn.setRequestMethod("GET");

                // Only the wait for the response code is timed, so the ping covers the connection
                // and response headers but not reading the body.
                long startTime = System.currentTimeMillis();

                // Check response code
                int responseCode = conn.getResponseCode();

                long endTime = System.currentTimeMillis();

                switch (responseCode) {
                    case HttpURLConnection.HTTP_OK:
                        if (pushVerbose) {
                            // The counter advances only when the server answered, so a verbose
                            // push that failed is sent again on the next poll.
                            uuidPushCount++;
                        }
                        updatePing(endTime - startTime, pushPing);
                        messageCheckSuccessful();
                        // Get Inputstream which contains reply
                        ins = conn.getInputStream();
                        // Any exception from reading the reply is caught below. That poll then
                        // counts as both a success and a failure and fires MESSAGING_INTERRUPTED
                        // after the events already fired.
                        handleReply(ins);
                        break;
                    case HttpURLConnection.HTTP_FORBIDDEN:
                    case HttpURLConnection.HTTP_INTERNAL_ERROR:
                        // These codes are treated as a dead session: the session handler is told,
                        // and messagingInterrupted is left unchanged.
                        updatePingFailed();
                        //the session is now invalid
                        EclipseSession.getInstance().handleInvalidSession(
                                new SessionManagementException("Session is invalid"));
                        break;
                    default:
                        updatePingFailed();
                        // getResponseCode is called a second time here and returns the value the
                        // connection already read.
                        String msg = String.format("Error: %d - %s", conn.getResponseCode(), conn.getResponseMessage());
                        // Only the part of the URL before "?" goes into the exception, so the user
                        // id, uuid and client details stay out of the log.
                        messageCheckFailed(msg, new IOException("Failure while communicating with "
                                + url.split("\\?")[0]));
                }
            } catch (Exception e) {
                // Any exception lands here, including a failed token lookup, a malformed URL or a
                // timeout, and it both ages the success rate and marks messaging as interrupted.
                updatePingFailed();
                messageCheckFailed(e.getMessage(), e);
            } finally {
                // The stream is closed before the connection is disconnected, and any exception
                // from either is swallowed so cleanup cannot override how the poll ended.
                try {
                    if (ins != null) {
                        ins.close();
                    }
                    if (conn != null) {
                        conn.disconnect();
                    }
                } catch (Exception e) {
                    // ignored
                }
            }
        }

        /**
         * describe the security state of the server connection
         */
        private String getSecureString() {
            WebServiceConfiguration.SslMode secureLevel = ClientResources.getInstance().getBootstrapSslMode();
            // The result is chosen first by whether ClientResources calls the connection secure,
            // then by whether it uses https, and then by the configured SslMode.
            if (ClientResources.getInstance().isServerConnectionSecure()) {
                switch (secureLevel) {
                    case REQUIRED:
                    case SUPPORT_MODE:
                        return "Secure";
                    case AVAILABLE:
                        return "Secure-server";
                    default:
                        return "Secure-N/A";
                }
            }
            if ("https:".equals(ClientResources.getInstance().getServerConnectionType())) {
                // we are talking to a server by https, but the connection is
                // not considered secure
                switch (secureLevel) {
                    // default shares the REQUIRED branch, so an unlisted mode over an unsecured
                    // https connection reports Encrypted-broken.
                    default:
                    case REQUIRED:
                        return "Encrypted-broken";
                    case SUPPORT_MODE:
                        return "Encrypted-support";
                    case AVAILABLE:
                        return "Encrypted";
                }
            }
            // no encryption, did we want it?
            switch (secureLevel) {
                default:
                    return "N/A";
                case REQUIRED:
                    return "N/A-broken";
                case SUPPORT_MODE:
                case AVAILABLE:
                    return "Available";
            }
        }

        /**
         * calculate if we want to push the ping
         * 
         * @return true if the ping should be pushed with this poll
         */
        private boolean shouldPushPing() {
            // A value above 13 means 14 successful polls have passed without a push, so the ping
            // goes out on every fifteenth successful poll.
            if (lastPingPush > 13) {
                return true;
            }
            // Failures get their own interval, so a low success rate is reported on that same
            // schedule.
            if ((lastFailPush > 13) && (pingSuccess < FailPushThreshold)) {
                // we've been failing, report it
                return true;
            }
            // else wait for ping
            return false;

        }

        /**
         * when to push the verbose client details
         * 
         * @param uuid session token uuid
         * @return true if the verbose details should be pushed with this poll
         */
        private boolean shouldPushVerbose(String uuid) {
            // For the same token, the verbose details go with the first ten ping pushes that
            // succeed; after that only the ping is sent.
            if (uuidPushed.equals(uuid)) {
                if (uuidPushCount < 10) {
                    // do it the first ten times for this token
                    return true;
                } else {
                    return false;
                }
            } else {
                // new UUID token, do it
                uuidPushed = uuid;
                // Resetting the count to 0 also forces verbose polls through the uuidPushCount ==
                // 0 check until one succeeds for the new token.
                uuidPushCount = 0;
                return true;
            }
        }

        /**
         * calculate and return the URL-encoded java version and data model
         */
        private String getJVM() {
            if (jvm == null) {
                StringBuilder jvmScratch = new StringBuilder();
                jvmScratch.append(System.getProperty("java.runtime.version"));
                jvmScratch.append("/").append(System.getProperty("sun.arch.data.model")).append(" bit");
                try {
                    // The value goes straight into the query string, so the slash and the space in
                    // the version/bits text must be encoded.
                    jvm = URLEncoder.encode(jvmScratch.toString(), "UTF-8");
                } catch (UnsupportedEncodingException unlikely) {
                    // The fallback is stored before the Error is thrown, so later calls return it
                    // and do not retry the encoding.
                    jvm = "err_unk";
                    throw new Error("An unexpected error has occurred.", unlikely);
                }
            }
            return jvm;
        }

        private void handleReply(InputStream ins) throws IOException {

            // Use input stream reader to extract URL contents
            InputStreamReader reader = new InputStreamReader(ins, CharsetUtils.getStandardCharset());

            // collect the reply text
            StringWriter results = new StringWriter();

            // copy all characters
            int c;
            // The whole body is read into memory before decoding, because the decoder works on a
            // complete string.
            while ((c = reader.read()) != -1) {
                results.write(c);
            }

            UVDataStreamDecoder decoder = new UVDataStreamDecoder(results.toString());
            // Each entry is taken as two consecutive values, a type and then its message.
            while (decoder.hasNext()) {
                String type = decoder.next().toString();
                String msg = decoder.next().toString();
                // STACK_TRACE is a request for the client to post its stack traces; it is handled
                // here and never reaches the listeners.
                if (type.equals("STACK_TRACE")) {
                    EclipseSession.getSessionDelegate().postStackTraces();
                    continue;
                }

                fireMessage(type, msg);
            }

        }
    }
}
