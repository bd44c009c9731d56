/*
 * Connects the workstation to a payment device service. It keeps a local device agent running
 * through Windows service and tasklist commands, authorizes a websocket in either pin-pad or
 * card-not-present mode, and claims devices, sending JSON commands over EPAWebSocket and REST
 * calls over HttpURLConnection. Most request JSON is built by named server subroutines, and
 * responses are parsed into EDynArray results where attribute 1 holds the success flag and
 * attribute 2 the error text. Shared state includes the websocket, the deviceInfo record, the
 * errorMessage field that many steps overwrite and later steps read, and the last request and
 * response JSON. Each request passes through logRequest and logResponse into EPALogging.
 */
package com.obnedor.addon.creditcard.epa;

import com.obnedor.EDynArray;
import com.obnedor.EclipseSubroutine;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.inputs.EclipseLayerPane;
import com.obnedor.orderentry.sales.closing.SignaturePanel;
import com.obnedor.threading.EclipseThreadHelper;
import com.obnedor.threading.EclipseThreadWorker;
import com.intuit.dms.framework.logging.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/** Processing for EPA
 *  */


public class EPAProcessing
{
  /**
   * Last response body, written by sendRestJsonRequest and doDeviceClaim and returned by
   * getJsonResponse.
   */
  private String jsonResponse;
  /**
   * Last request JSON written by the builders; doDeviceClaim sends whatever value is here when it
   * is given a blank agent id and so builds nothing.
   */
  private String jsonRequest;
  /**
   * Only setHostName uses this, to read the workstation name.
   */
  private EPAFileConfiguration epaTools;
  /**
   * Type of the exchange in progress; callers set it before building, because the auth builders
   * log their request under this value.
   */
  private EPARequestType trans_type;
  /**
   * Shared error text. Builders, parsers and getUserToken overwrite it, and doNoPinPadDeviceAuth
   * stops when it is non-blank after the card-not-present steps, so the order of these calls
   * decides which message survives.
   */
  private String errorMessage;
  
  /**
   * Delegates with allowCNPRegistration set to true, so card-not-present registration may run
   * during auth.
   */
  public EPAProcessing(boolean isCardPresent)
  {
    this(isCardPresent,  true);
  }
  
  /**
   * Field initializers run before this body and set epaWebSocket to null, so the check always
   * passes and every instance gets its own new socket.
   */
  public EPAProcessing(boolean isCardPresent, boolean allowCNPRegistration)
  {
    if (epaWebSocket == null)
    {
      epaWebSocket = new EPAWebSocket(this, isCardPresent);
    }
    // Resets the reconnect counter on the socket just created, so reconnects start from zero.
    epaWebSocket.resetReconnectAttempts();
    epaTools = new EPAFileConfiguration();
    this.isCardPresent = isCardPresent;
    // Must start blank because doNoPinPadDeviceAuth treats any non-blank text as a failure.
    this.errorMessage  = "";
    this.allowCNPRegistration = allowCNPRegistration;
  }
  
  /**
   * Runs init() on a worker with no UI. A failure is logged and rethrown as a RuntimeException
   * inside the worker, not to the caller of this method.
   */
  public void loginInitialize()
  {
    EclipseThreadHelper.executeWithoutUI(new EclipseThreadWorker()
    {
      @Override
      protected Void run()
      {
        try
        {
          EPAProcessing.this.init();
        }
        catch(Exception e)
        {
          LOGGER.error(e);
          throw new RuntimeException(e);
        }
        return null;
      }
    });   
  }
  
  /**
   * Clears the signature panel. If the agent executable exists but tasklist shows no agent
   * process, it restarts the agent service synchronously before authorizing.
   */
  public String init() throws Exception
  {
    signaturePanel = null;
    
    if (isDeviceAgentInstalled())
    {
      boolean isDeviceAgentAvailable = isDeviceAgentRunning();
      if (!isDeviceAgentAvailable)
      {
        restartProcessImpl();
      }
    }
    
    // signaturePanel was set to null above, so the websocket setup always receives null here.
    return init(signaturePanel);
  }
  
  //run auth only if websocket is not authorized or the websocket is for previous day
  public String doNoPinPadInit() throws Exception
  {
    // An empty string means success, and callers test it with isBlank.
    String errorMsg = "";
    
    // Authorizes again when the socket is not authorized or its stored day differs from the host
    // date. The comparison ignores case, so the first init on a new day always authorizes again.
    if(!epaWebSocket.isWebSocketAuthorized() || !ToolsDateTime.getHostDate().equalsIgnoreCase(epaWebSocket.getDayToday()))
    {
      // The socket is opened before auth because the auth request itself is sent over the
      // websocket through sendCommand.
      epaWebSocket.initSocket(); 
      EDynArray devAuth = doNoPinPadDeviceAuth();
      // Attribute 1 of the auth result is the success flag and attribute 2 the error text.
      if(!devAuth.get(1).toBoolean())
      {
        errorMsg = "Auth Failed";
        LOGGER.error(devAuth.get(2).toString());
        return errorMsg;  
      }
      else
      {
        // Records the day and the authorized flag, so later inits skip auth until the host date
        // changes.
        epaWebSocket.setDayToday();
        epaWebSocket.setWebSocketAuthorized(true);
      }
    }
    return errorMsg;
  }
  
  //doing auth only if websocket is not authorized or the websocket is for previous day and reclaiming device is not claimed already and is CP
  public String doPinPadInit(SignaturePanel signPanelComponent) throws Exception
  {
    // Empty on success, as in doNoPinPadInit. Here a card-present claim or a missing device can
    // also produce an error.
    String errorMsg = "";
    if(!epaWebSocket.isWebSocketAuthorized() || !ToolsDateTime.getHostDate().equalsIgnoreCase(epaWebSocket.getDayToday()))
    {
      epaWebSocket.initSocket();
      EDynArray devAuth = doDeviceAuth();
      if(!devAuth.get(1).toBoolean())
      {
        errorMsg = "Auth Failed";
        LOGGER.error(devAuth.get(2).toString());
        return errorMsg;  
      }
      else
      {
        epaWebSocket.setDayToday();
        epaWebSocket.setWebSocketAuthorized(true);
        // Value 1 of attribute 3 is the device agent key matched in parseAuthJsonResponse. It is
        // stored statically, and doDeviceClaim(boolean) later reads it.
        EPAWebSocket.deviceAgentID = devAuth.get(3,1).toString();
      }
    }
    
    // The result is unused because getTerminalInfo refreshes the deviceInfo field, which the next
    // line reads.
    getTerminalInfo();
    // Value 16 of attribute 1 of the terminal record is compared with the name of the ACTIVATED
    // status.
    String deviceStatus = deviceInfo.get(1,16).toString();
    
    if (deviceStatus.equalsIgnoreCase(EPADeviceMaintenance.Device_Status.ACTIVATED.toString()))
    {
      // Claims only for card-present sessions whose socket is not yet claimed. Card-not-present
      // sessions, and sessions already claimed, return an empty string.
      if(!epaWebSocket.isWebSocketIsCPClaimed() && isCardPresent)
      {
        return runCPDevClaim();
      }
    }
    else 
    {
      // A device that is not activated is an error only when the card is present.
      if(isCardPresent)
      {
        errorMsg = "No PinPad Device is linked to this machine.";
        return errorMsg;
      }
    }
    return errorMsg;
  }
  
  /**
   * Makes sure the agent is running, then sends a quick claim. On failure it restarts the agent so
   * a later attempt begins with a fresh agent. On success it marks the socket as claimed, so
   * doPinPadInit stops claiming again.
   */
  public String runCPDevClaim() throws Exception
  {
    String errorMsg = "";
    boolean isDeviceAgentAvailable = isDeviceAgentRunning();
    if (!isDeviceAgentAvailable)
    {
      restartProcessImpl();
    }
    if(!doDeviceClaim(true))
    {
      errorMsg = ("Claim Failed");
      LOGGER.error(errorMsg);
      restartProcessImpl();
      return errorMsg;
    }
    epaWebSocket.setWebSocketIsCPClaimed(true);
   
    return errorMsg;
  }
  
  /**
  * determine if device agent is installed on this site (if noPinpad only sites do not need it)
  * 
  */
  public boolean isDeviceAgentInstalled()
  {
    // Only the file's existence is checked, so an agent that is installed but stopped still counts
    // as installed.
    String agentPath = "C:\\Program Files (x86)\\Epicor\\CRE\\PaymentCompanionWindows\\payment_companion_windows.exe";
    File deviceAgent = new File(agentPath);
    return deviceAgent.exists();
  }
  
  /**
   * to prevent locking the UI thread because of the "wait for" that will happen during restart we will always thread this
   */
  public static void restartProcess()
  {
    // The restart runs on a worker, so the caller continues before it finishes. Checked exceptions
    // are wrapped so they fit run().
    EclipseThreadHelper.executeWithoutUI(new EclipseThreadWorker()
    {
      @Override
      protected Void run()
      {
        try
        {
          restartProcessImpl();
        }
        catch(IOException e)
        {
          throw new RuntimeException(e);
        }
        catch(InterruptedException e)
        {
          throw new RuntimeException(e);
        }
        return null;
      }
    });   
  }
  
  /**
   * desc: execute restart of device agent process
   * @throws InterruptedException
   * @throws IOException
   */
  protected static void restartProcessImpl() throws IOException, InterruptedException
  {
    // Each script pipes sc query into find /C, which exits 0 when at least one line matches and
    // non-zero when none do.
    String serviceName    = "EpicorPaymentCompanionProcessMonitoringService";
    String[] existScript  = {"cmd.exe", "/c", "sc", "query", serviceName, "|", "find", "/C", "\""+"FAILED"+"\""};
    String[] findScript   = {"cmd.exe", "/c", "sc", "query", serviceName, "|", "find", "/C", "\""+"RUNNING"+"\""};
    String[] stopScript   = {"cmd.exe", "/c", "sc", "stop",  serviceName};
    String[] startScript  = {"cmd.exe", "/c", "sc", "start", serviceName};
    
    //check if exist
    Process p = Runtime.getRuntime().exec(existScript);
    // A zero exit means a FAILED line was found, which sc prints when it cannot query the service.
    // In that case nothing is started or stopped. For example, with the service stopped there is
    // no FAILED line and no RUNNING line, so only startScript runs.
    if(p.waitFor()!=0)
    {
      //check if running and stop if so
      p = Runtime.getRuntime().exec(findScript);
      // The service is present but not running, so it is only started.
      if(p.waitFor()!=0)
      {
        p = Runtime.getRuntime().exec(startScript);
        if(p.waitFor()!=0)
        {
          String errorMsg = "Error encountered while locating and starting the Epicor Payment Companion Process..";
          LOGGER.error(errorMsg);
          // Logs the stderr and stdout of the command that just failed.
          logProcessData(p);
        }
      }
      else
      {
        // A running service is stopped first and then started. A failed stop skips the start.
        p = Runtime.getRuntime().exec(stopScript);
        if(p.waitFor()==0)
        {
          p = Runtime.getRuntime().exec(startScript);
          if(p.waitFor()!=0)
          {
            String errorMsg = "Error stopping then starting Epicor Payment Companion Process.";
            LOGGER.error(errorMsg);
            logProcessData(p);
          }
        }
        else
        {
          String errorMsg = "Error stopping Epicor Payment Companion Process.";
          LOGGER.error(errorMsg);
          logProcessData(p);
        }
      }
    }
  }
  
  /**
   * log out process data
   * @param process
   */
  private static void logProcessData(Process process)
  {
    // Reads the whole error stream and then the whole standard output. The try-with-resources
    // block closes all four streams, and read failures are only logged.
    try(InputStream errorStream = process.getErrorStream(); InputStream inputStream = process.getInputStream();
        BufferedReader errorReader = new BufferedReader(new InputStreamReader(errorStream));
        BufferedReader inputReader = new BufferedReader(new InputStreamReader(inputStream)))
    {
      StringBuilder errorOutput = new StringBuilder();
      String line;
      while ((line = errorReader.readLine()) != null)
      {
        errorOutput.append(line).append("\n");
      }
      if (errorOutput.length() > 0)
      {
        LOGGER.error("Process Error: " + errorOutput);
      }
      
      StringBuilder processOutput = new StringBuilder();
      while ((line = inputReader.readLine()) != null)
      {
        processOutput.append(line).append("\n");
      }
      if (processOutput.length() > 0)
      {
        LOGGER.info("Process Output: " + processOutput);
      }

      
    }
    catch (IOException ex)
    {
      LOGGER.error("Error occurred while reading process streams", ex);
    }
  }
  
  /**
   * Synchronizes on a static lock, so only one init runs at a time across all instances. notifyAll
   * wakes threads waiting on initLock on both paths, and every exception becomes a fixed message
   * instead of being thrown.
   */
  public String init(SignaturePanel signPanelComponent) throws Exception
  {
    synchronized (initLock)
    {
      try
      {
        // verifyEPA picks the pin-pad path (auth, terminal info, claim) or the card-not-present
        // path (registration, code, token, auth).
        String errMsg = EPATransaction.verifyEPA()?doPinPadInit(signPanelComponent):doNoPinPadInit();
        initLock.notifyAll();
        return errMsg;
      }
      catch (Exception e)
      {
        LOGGER.error(e);
        initLock.notifyAll();
        return "Error initializing EPA Websocket";
      }
    }
  }
  
  /**
   * Reads the terminal record without forcing the host name into the lookup.
   */
  public EDynArray getTerminalInfo()
  {
    return getTerminalInfo(false);
  }
  
  /** reading device info */
  public EDynArray getTerminalInfo(boolean overrideTerminal)
  {
    // Callers read the deviceInfo field after this call. The returned array stays empty, or is
    // null when the subroutine reports an error, in which case deviceInfo keeps its earlier value.
    EDynArray terminal_info = new EDynArray();
    try
    {  
      // Argument 0 is the host name in, argument 1 the configuration record out, and argument 2
      // the error text out.
      EclipseSubroutine subr = new EclipseSubroutine("EPA.GET.CONFIG", 3);
      // The host name is passed only in pin-pad mode or when forced. Otherwise argument 0 is left
      // unset.
      if(EPATransaction.verifyEPA() || overrideTerminal)
      {
        setHostName();
        subr.setArg(0, hostName);
      }
      subr.call();
      String err_msg = subr.getArg(2);
      
      if (!err_msg.isBlank())
      {
        return null;
      }
      
      // Attribute 1 values read in this file are 1 record id, 7 device serial, 11 customer number,
      // 12 store number and 16 status.
      deviceInfo = new EDynArray(subr.getArg(1));
       
    }
    catch (SessionException e)
    {
      // On a session error, deviceInfo keeps its earlier value.
      e.printStackTrace();
      LOGGER.error("Error encountered while calling EPA.GET.CONFIG");
    }
   
    return terminal_info; 
  }
  
  /** this method sends the given command (in json format) to the payment device over the websocket
  */
  public String sendCommand(String request, EPARequestType type) throws Exception
  {
    // Stores the request in activeRequest, which getSignatureResponse and isLevel3Compatible read
    // afterwards.
    String resp = "";
    activeRequest = new EPARequest(request, type);
    resp = epaWebSocket.sendCommand(activeRequest);
    // When the socket flags the exchange for retry, the code authorizes again and resends
    // recursively, repeating until the flag clears.
    if(EPAWebSocket.isRetryTransaction())
    {
      init();
      resp = sendCommand(request, type);
    }
    return resp;
  }
  
  /** retrieves the signature data.
   */
  public String getSignatureResponse()
  {
    // Reads the signature from the last request sent through sendCommand; activeRequest is null
    // before the first send.
    return activeRequest.getSignatureBody();
  }
   
  /** Wrapper function for doDeviceAuth
   * @throws Exception */
  public EDynArray doDeviceAuth() throws Exception
  {
    // Uses the host-name lookup only when in pin-pad mode.
    return doDeviceAuth(false);
  }
  
  /**
   * for closing, we need to close and then regenerate a new socket. 
   * @param restartProcess
   */
  public void reloadSocketUrl(boolean restartProcess)
  {
    // Clears authorization so the next init authorizes again.
    epaWebSocket.setWebSocketAuthorized(false);
    if(restartProcess)
    {
      EPAProcessing.restartProcess();
    }
    try
    {
      // restartProcess runs on another thread, so this fixed ten-second pause is the only wait
      // given to the agent before a new socket is opened.
      TimeUnit.SECONDS.sleep(10);
    }
    catch(InterruptedException e)
    {
      LOGGER.error("Failed to restart Device Agent.");
      throw new RuntimeException(e);
    }
    // Replaces the socket with one that has the same card-present setting and opens it at once.
    epaWebSocket = new EPAWebSocket(this, isCardPresent);
    epaWebSocket.initSocket();
  }
  
  /**
   * Authorize device to be able to use EPA
   * @throws Exception 
   * @throws EPAException
   */
  public EDynArray doDeviceAuth(boolean overrideTerminal) throws Exception
  {
    // Defaults to failure, so every early return carries a false flag.
    EDynArray result = new EDynArray();
    result.set(1, false);
    
    //Get device info
    trans_type = EPARequestType.AUTHENTICATION;
    EDynArray data = new EDynArray();
    
    // The terminal record is loaded at most once per instance. An empty attribute 1 means no
    // pin-pad is configured, and auth falls back to the card-not-present flow.
    if (this.deviceInfo == null)
    {
      getTerminalInfo(overrideTerminal);
      if (deviceInfo.get(1).toString().isEmpty())
      {
        return new EDynArray(doNoPinPadDeviceAuth());
      }
    }
    
    // Reads record id, customer number and store number from value positions 1, 11 and 12 of
    // attribute 1.
    String recID = deviceInfo.get(1, 1).toString();
    String cus_number = deviceInfo.get(1, 11).toString();
    String store_number = deviceInfo.get(1, 12).toString();
    //generating user token
    String userToken = getUserToken(recID);
    // getUserToken returns null after storing the reason in errorMessage, and that reason is
    // returned in the else branch.
    if(userToken != null)
    {
      //prepare data for JSON 
      data.set(1, recID);
      // Fills positions 1, 5, 6 and 7 of the array passed to EPA.BUILD.ACTIVATION. Positions 2 to
      // 4 stay empty.
      data.set(5, cus_number );
      data.set(6, store_number);
      data.set(7, userToken);
      
      //build JSON for request
      String jsonReq = buildAuthJsonRequest(data);
      // Blank means the subroutine reported an error or threw.
      if(jsonReq.isBlank())
      {
        result.set(2,  "Error retreiving response from EPA");
        return result;
      }
      
      // the request carries the user token, so its body is not logged
      LOGGER.info("Sent Auth request");
      String respJson = sendCommand(jsonReq, trans_type);    //send JSON request to device (authorization)
      
      // Treats null and whitespace-only responses alike as a send failure.
      if(respJson == null || respJson.trim().isBlank())
      {
        result.set(2, "Error sending data to EPA Cloud");
        return result;
      }
      
      // The parsed result carries the matched agent key at attribute 3. The request JSON is added
      // at attribute 4.
      result = parseAuthJsonResponse(respJson);
      result.set(4, jsonReq);
      return result;
    }
    else
    {
      result.set(2, errorMessage);
      return result;
    }
  }
  
    /**
   * Authorize device to be able to use EPA
   * @throws Exception 
   * @throws EPAException
   */
  public EDynArray doNoPinPadDeviceAuth() throws Exception
  {
    // Runs the card-not-present chain: registration, then verification code, then token, each
    // gated by the previous step's flag. It ends with an auth command sent over the websocket.
    EDynArray result = new EDynArray();
    result.set(1, false);
    
    //Present missing values for NOPINPAD to work
    //check if registration is currently allowed otherwise skip
    EDynArray cnpRegistration = doCNPRegistrationStep();
    // The registration step reports success only when it has just registered. For an already
    // registered client it returns false, so the code and token steps are skipped and auth follows
    // directly.
    if(cnpRegistration.get(1).toBoolean()){
      String clientId = cnpRegistration.get(2).toString();
      //check if authorization is currently allowed otherwise skip
      EDynArray cnpAuthorize = doCNPAuthorizeStep(clientId);
      if(cnpAuthorize.get(1).toBoolean()){
        
        String code = cnpAuthorize.get(2).toString();
        String secret = cnpAuthorize.get(3).toString();
        clientId = cnpAuthorize.get(4).toString();
        //finally to get session token
        doCNPToken(code, secret, clientId);
      }
    }
    
    // Any text left in errorMessage stops here. This includes the skip message set when
    // registration is needed but not allowed.
    if (!errorMessage.isBlank())
    {
      result.set(2, errorMessage);
      return result;
    }

    // Set before building because buildCNPAuthJsonRequest logs its request under trans_type.
    trans_type = EPARequestType.CNP_AUTHENTICATION;
    
    //build JSON for request
    String jsonReq = buildCNPAuthJsonRequest();
    LOGGER.debug(jsonReq);
    // Blank means the subroutine reported an error or threw.
    if(jsonReq.isBlank())
    {
      result.set(2,  "Error building CNP Authorization JSON");
      return result;
    }
    
    LOGGER.info("Sent Auth request: " + jsonReq);
    String respJson = sendCommand(jsonReq, trans_type);    //send JSON request to device (authorization)
    // The raw response is kept only for the early error return below, because a successful parse
    // replaces result.
    result.set(4, respJson);
    
    if(respJson == null || respJson.trim().isBlank())
    {
      result.set(2, "Error sending data to EPA Cloud");
      return result;
    }
    
    setHostName();
    // Builds the client name to match, for example the prefix EPA_CNP_ plus host WS01 gives
    // EPA_CNP_WS01, compared against each client_name.
    String customerName = EPA_CNP_HOST_NAME + hostName;

    result = parseCNPAuthJsonResponse(respJson, customerName);
    // buildCNPAuthJsonRequest cleared errorMessage, so attribute 2 is blank on success unless
    // parsing set an error.
    result.set(2, errorMessage);
    return result;
    
  }
  
  private EDynArray doCNPRegistrationStep() throws EPAException
  {
    // Defaults to failure. Callers skip the later steps unless attribute 1 becomes true.
    EDynArray result = new EDynArray();
    result.set(1, false); //default success to false
    
    //check if user authorized
    EDynArray registration = checkCNPRegistration();
    // Attribute 1 of the check is the already-registered flag. When it is true, nothing is sent
    // and the step returns its false default.
    if(!registration.get(1).toBoolean()){
      // The constructor flag that can forbid registration. The skip message then fails the auth in
      // doNoPinPadDeviceAuth.
      if(!allowCNPRegistration)
      {
        errorMessage = "Skipping EPA CNP registration on Login. Non Fatal Error";
        return result;
      }
      
      
      // Attribute 2 holds the registration request JSON produced by the check subroutine.
      String registrationJson = registration.get(2).toString();
      // Posts with JSON headers. A response other than 200 raises EPAException from
      // sendRestJsonRequest instead of returning.
      EDynArray registrationResp = doRestRequest(getEPAHubUrlForCNP(), registrationJson, EPARequestType.REGISTER_CNP_CLIENT);

      if(registrationResp.get(1).toBoolean())
      {
        String registrationRespJson = registrationResp.get(2).toString();
        EDynArray registrationParsed = parseCNPRegistrationJsonResponse(registrationRespJson);
        
        if(registrationParsed.get(1).toBoolean())
        {
          result.set(1, true);
          // Attribute 3 of the parsed registration is the new client id, which the authorize step
          // needs.
          result.set(2, registrationParsed.get(3).toString());
          return result;
        }
        else
        {
          errorMessage = registrationParsed.get(2).toString();
        }
      }
    }
    
    return result;
  }
  
  /**
   * Requests a verification code with a form-encoded body. setRequestData turns the JSON into
   * key=value pairs because of the Content-Type header set below.
   */
  private EDynArray doCNPAuthorizeStep(String clientId) throws EPAException
  {
    EDynArray result = new EDynArray();
    EDynArray genResp = buildCNPGenerateToken(clientId);
    // Attribute 1 of the builder result is the request JSON.
    String genJson = genResp.get(1).toString();
    
    HashMap<String, String> header = new HashMap<>();
    header.put("Accept", "application/json");
    header.put("Content-Type", "application/x-www-form-urlencoded");
    
    EDynArray generateResp = doRestRequest(getEPAHubUrlForCNP(), genJson, EPARequestType.GENERATE_VERIFICATION_CODE_CNP, header);
    
    String generateRespJson = generateResp.get(2).toString();
    // The parse succeeds only when code, client_secret and client_id are all present.
    EDynArray generateParsed = parseCNPVerificationCodeJsonResponse(generateRespJson);
    
    if(generateParsed.get(1).toBoolean())
    {
      result.set(1, true);
      result.set(2, generateParsed.get(3).toString());
      // Returns the code at 2, the secret at 3 and the server's client id at 4. The caller
      // replaces its client id with this one.
      result.set(3, generateParsed.get(4).toString());
      result.set(4, generateParsed.get(5).toString());
      
      return result;
    }
    else
    {
      errorMessage = generateParsed.get(2).toString();
      // On failure the parsed array is returned as is, with attribute 1 false.
      return generateParsed;
    }
    
  }
  
  /**
   * Exchanges the code for a token and stores the token data. The client secret never leaves this
   * method except inside the header.
   */
  private void doCNPToken(String code, String secret, String clientId) throws EPAException
  {
    EDynArray tokenCNP = buildCNPProvideToken(code);
    String tokenJson = tokenCNP.get(1).toString();
    
    setHostName();
    
    String customerId = EPA_CNP_HOST_NAME + hostName;
    // Basic credentials are clientId:secret in Base64, for example abc:xyz encodes to
    // YWJjOnh5eg==. getBytes uses the platform default charset.
    String pass = clientId+":"+secret;
    String auth = Base64.getEncoder().encodeToString(pass.getBytes());
    
    HashMap<String, String> header = new HashMap<>();
    header.put("Accept", "application/json");
    header.put("Content-Type", "application/x-www-form-urlencoded");
    header.put("Authorization", "basic " + auth);
    
    EDynArray tokenResp = doRestRequest(getEPAHubUrlForCNP(), tokenJson, EPARequestType.REGISTER_VERIFICATION_CODE_CNP, header);
    
    String tokenRespJson = tokenResp.get(2).toString();
    EDynArray tokenParsed = parseCNPVerificationCodeSubmitJsonResponse(tokenRespJson);
    
    if(tokenParsed.get(1).toBoolean())
    {
      // Writes the parsed token data, passed through Tools.raise, to EPA.CNP.DEVICE.DATA under the
      // EPA_CNP_ host key.
      Tools.writeRecord("EPA.CNP.DEVICE.DATA",customerId, Tools.raise(tokenParsed.get(3)));
    }
    else
    {
      errorMessage = tokenParsed.get(2).toString();
    }
  }
  
  /**
   * Arguments 0 to 2 pass customer id, tenant URL and service URL. Outputs 4, 3 and 5 become
   * attributes 1, 2 and 3 of the result. On an exception the result is returned without them.
   */
  private EDynArray checkCNPRegistration()
  {
    EDynArray result = new EDynArray();

    try
    {  
      EclipseSubroutine subr = new EclipseSubroutine("EPA.CNP.REGISTRATION", 6);
      setHostName();
      String customerId = EPA_CNP_HOST_NAME + hostName;
      String tenantUrl = getTenantURL();
      String serviceUrl = getEPAServiceUrlForCNP();
                  
      subr.setArg(0, customerId);
      subr.setArg(1, tenantUrl);
      subr.setArg(2, serviceUrl);
      subr.call();
      
      result.set(1, subr.getArg(4));
      result.set(2, subr.getArg(3));
      result.set(3, subr.getArg(5));
    }
    catch (Exception e)
    {
      LOGGER.error(errorMessage, e);
    }
    
    return result;
    
  }

  /**
   * Arguments 0 and 1 pass the code and tenant URL. Argument 2 returns the request JSON and
   * argument 3 the error text, and only attribute 1 is read by doCNPToken.
   */
  private EDynArray buildCNPProvideToken(String code)
  {
    EDynArray result = new EDynArray();

    try
    {  
      EclipseSubroutine subr = new EclipseSubroutine("EPA.CNP.PROVIDE.TOKEN", 4);

      String tenantUrl = getTenantURL();
                  
      subr.setArg(0, code);
      subr.setArg(1, tenantUrl);
      subr.call();
      
      result.set(1, subr.getArg(2));
      result.set(2, subr.getArg(3));
    }
    catch (Exception e)
    {
      LOGGER.error(errorMessage, e);
    }
    
    return result;
  }

  /**
   * Arguments 0 to 2 pass client id, customer id and tenant URL. Argument 3 returns the request
   * JSON and argument 4 the error text.
   */
  private EDynArray buildCNPGenerateToken(String clientId)
  {
    EDynArray result = new EDynArray();
    setHostName();
    String customerId = EPA_CNP_HOST_NAME + hostName;

    try
    {  
      EclipseSubroutine subr = new EclipseSubroutine("EPA.CNP.GENERATE.CODE", 5);

      String tenantUrl = getTenantURL();
                  
      subr.setArg(0, clientId);
      subr.setArg(1, customerId);
      subr.setArg(2, tenantUrl);
      subr.call();
      
      result.set(1, subr.getArg(3));
      result.set(2, subr.getArg(4));
    }
    catch (Exception e)
    {
      LOGGER.error(errorMessage, e);
    }
    
    return result;
  }

  private EDynArray parseCNPAuthJsonResponse(String response, String valid_cn)
  {
    EDynArray result = new EDynArray();
    result.set(1, false); //default success to false
    
    // getString throws JSONException when status_code or status_message is missing. That exception
    // is not caught here and reaches the caller.
    JSONObject json  = new JSONObject(response);
    String status_code    = json.getString ("status_code");
    String status_message = json.getString ("status_message");
    
    // Only status 00 leads to the client scan. Any other code returns the server's status_message.
    if(status_code.equals("00"))
    {
      try
      {
        // toMap turns nested objects into HashMap instances, which is why each value is tested
        // with instanceof before client_name is read.
        Map<String, Object> clients = json.getJSONObject("client_agents").toMap();
 
        //get the client_sn
        for(Map.Entry<String,Object> entry : clients.entrySet())
        {
          Object value = entry.getValue();
          if (value instanceof java.util.HashMap)
          {
              String client_sn = ((java.util.HashMap) value).get("client_name").toString();
              if(client_sn.equals(valid_cn))
              {
                result.set(1, true);
                result.set(3, entry.getKey());
                
                return result;
              }
          }
        }
        

      }
      catch(JSONException e)
      {
        LOGGER.error("Client Data not returned", e);
      }
      // Reached when no client_name matches or when client_agents is missing.
      errorMessage = "No Client Data found - No device agent found";
      result.set(2, errorMessage);
      
      return result;

    }
    
    errorMessage = status_message;
    result.set(2, errorMessage);
    return result;
  }

  private EDynArray parseCNPVerificationCodeJsonResponse(String response)
  {
    EDynArray result = new EDynArray();
    result.set(1, false); //default success to false
    
    JSONObject json  = new JSONObject(response);
    
    // The missing-key default doubles as a sentinel, so a missing field is detected by comparing
    // with ERROR_PARSING_JSON.
    String code = json.optString("code", ERROR_PARSING_JSON);
    String client_secret = json.optString("client_secret", ERROR_PARSING_JSON);
    String client_id = json.optString("client_id", ERROR_PARSING_JSON);
    
    if(code.equals(ERROR_PARSING_JSON)||client_secret.equals(ERROR_PARSING_JSON)||client_id.equals(ERROR_PARSING_JSON))
    {
      // Uses the server's error field when present, otherwise the whole response text.
      errorMessage = json.optString("error", "Error parsing JSON: "+response);
      result.set(2, errorMessage);
      return result;
    }

    result.set(1, true);
    result.set(3, code);
    result.set(4, client_secret);
    result.set(5, client_id);
    
    return result;
  }

  private EDynArray parseCNPRegistrationJsonResponse(String response)
  {
    EDynArray result = new EDynArray();
    result.set(1, false); //default success to false
    
    JSONObject json  = new JSONObject(response);
    
    // Registration succeeds only when client_id and client_secret are both present. Only the id is
    // returned.
    String clientId = json.optString("client_id", ERROR_PARSING_JSON);
    String clientSecret = json.optString("client_secret", ERROR_PARSING_JSON);
    
    if(clientId.equals(ERROR_PARSING_JSON)||clientSecret.equals(ERROR_PARSING_JSON))
    {
      errorMessage = json.optString("error", "Error parsing JSON: "+response);
      result.set(2, errorMessage);
      return result;
    }

    result.set(1, true);
    result.set(3, clientId);
    
    return result;
  }

  private EDynArray parseCNPVerificationCodeSubmitJsonResponse(String response)
  {
    EDynArray result = new EDynArray();
    result.set(1, false); //default success to false
    
    JSONObject json  = new JSONObject(response);
    
    // Success means the error key is absent or blank.
    String error = json.optString("error", "");
    if(error.isBlank())
    {
      EDynArray data = new EDynArray();
      // get throws JSONException when any of the seven keys is missing, so a partial success
      // response ends this method with an exception.
      data.set(1, json.get("access_token"));
      data.set(2, json.get("refresh_token"));
      data.set(3, json.get("epa_ws_service_url"));
      data.set(4, json.get("store_no"));
      data.set(5, json.get("client_id"));
      data.set(6, json.get("client_secret"));
      data.set(7, json.get("client_name"));

      result.set(1, true);
      // The seven values, passed through Tools.lower, go to attribute 3 for doCNPToken to store.
      result.set(3, Tools.lower(data));
      return result;
    }
    else
    {
      errorMessage = error;
      result.set(2, errorMessage);
      return result;
    }
  }

private EDynArray parseAuthJsonResponse(String response)
  {
    EDynArray result = new EDynArray();
    result.set(1, false); //default success to false
    
    JSONObject json  = new JSONObject(response);
    String status_code    = json.getString ("status_code");
    String status_message = json.getString ("status_message");
    
    //check if data is there
    if(status_code.equals("00"))
    {
      
      // Value 7 of the terminal record is the serial number that must match one device_serial_num
      // in device_agents.
      String valid_sn = deviceInfo.get(1, 7).toString();
      
      try
      {
      // As in the client scan, nested objects arrive as HashMap, and the key of the first matching
      // entry becomes attribute 3.
      Map<String, Object> devices = json.getJSONObject("device_agents").toMap();
 
      //get the device_sn
      for(Map.Entry<String,Object> entry : devices.entrySet())
      {
        Object value = entry.getValue();
        if (value instanceof java.util.HashMap)
        {
            String device_sn = ((java.util.HashMap) value).get("device_serial_num").toString();
            if(device_sn.equals(valid_sn))
            {
              result.set(1, true);
              result.set(3, entry.getKey());
              
              return result;
            }
        }
       }
      }
      catch(JSONException e)
      {
        LOGGER.error("Device Data not returned", e);
      }
      // Reached when no serial matches or when device_agents is missing.
      errorMessage = "No Device Data found - No device agent found";
      result.set(2, errorMessage);
      
      return result;
    }
    
    //if not, return error message
    errorMessage = status_message;
    result.set(2, errorMessage);
    return result;
}
  
  /** 
   * parses the claim response through EPA.PARSE.JSON.ACTIVATION
   * @param json
   * @return parsed response, empty on error
   * 
   */
  private EDynArray parseClaimJsonResponse(String deviceID, String json) 
  {
    // Argument 0 is the device id, with null sent as empty. Argument 4 returns the parsed record
    // and argument 5 the error. doDeviceClaim reads value 2 of attribute 1 as the claim flag and
    // attribute 7 as the re-auth flag.
    EDynArray response = new EDynArray();

    String err_msg = "";
       
    try
    {
      EclipseSubroutine subr = new EclipseSubroutine("EPA.PARSE.JSON.ACTIVATION", 6);
      subr.setArg(0, (deviceID == null)? "": deviceID );
      subr.setArg(1, json);
      subr.setArg(2, EPARequestType.DEVICE_CLAIM.getDescription());
      subr.call();          
      err_msg = subr.getArg(5).toString();
      if (!err_msg.isBlank())
      {
        err_msg = "Error encountered while calling EPA.PARSE.JSON.ACTIVATION. Json response:" + json;
        LOGGER.error(err_msg);
        // An error reply or exception returns an empty array.
        return response;
      }
         
      //get parsed response from subr    
      String resp = subr.getArg(4);
      response = new EDynArray(resp);
    }
    catch (Exception e)
    { 
      err_msg = "Error encountered while calling EPA.PARSE.JSON.ACTIVATION. Json response:" + json;
      LOGGER.error(err_msg, e);
      return response;
    }
  

          
    return response;
  }
   
  /**
   * Getting user token for Auth request
   */
  private String getUserToken(String device_id)
  { 
    try
    {  
      
      // Argument 0 is the device id, argument 1 returns the token and argument 2 the error. A
      // successful call leaves errorMessage blank.
      EclipseSubroutine subr = new EclipseSubroutine("EPA.GENERATE.TOKEN", 3);
      subr.setArg(0, device_id);                  
      subr.call();    
      
      errorMessage = subr.getArg(2);
      if (!errorMessage.isBlank())
      {
        LOGGER.error("Error encountered while calling EPA.GENERATE.TOKEN: "+ errorMessage) ;
        return null;
      }

      
      return subr.getArg(1);
    }
    catch (Exception e)
    {
      errorMessage = "Error encountered while calling EPA.GENERATE.TOKEN.";
      LOGGER.error(errorMessage, e);
      return null;
    }
    
  }
  
  /**
   *  Building CNP Authorization JSON request
   */
  private String buildCNPAuthJsonRequest()
  {
    // Cleared first, so text left by an earlier step cannot look like this builder's failure.
    errorMessage = "";
    try
    {  
      // Arguments 0 and 1 pass the EPA_CNP_ customer id and the tenant URL. Argument 2 returns the
      // JSON and argument 3 the error.
      EclipseSubroutine subr = new EclipseSubroutine("EPA.BUILD.CNP.AUTH", 4);
      setHostName();
      String customerId = EPA_CNP_HOST_NAME + hostName;
      String tenantUrl = getTenantURL();
      
      subr.setArg(0, customerId);
      subr.setArg(1, tenantUrl);
      subr.call();
      
      //get JSON for request from subr    
      jsonRequest = subr.getArg(2);
      errorMessage = subr.getArg(3);
      if(!errorMessage.isBlank())
      {
        jsonRequest = "";
      }
          
    }
    catch (Exception e)
    { 
      LOGGER.error(errorMessage, e);
      jsonRequest = "";
    }
  
    // Logged even when blank, under the trans_type set by the caller.
    logRequest("", null, trans_type, jsonRequest);
    
    //returning JSON String
    return jsonRequest;
  }
    
  /**
   *  Building Authorization JSON request
   */
  private String buildAuthJsonRequest(EDynArray data)
  {
    // Cleared first for the same reason as in the card-not-present builder.
    errorMessage = "";
    try
    {  
      // Argument 0 takes the data array filled by doDeviceAuth and argument 1 the AUTHENTICATION
      // description.
      EclipseSubroutine subr = new EclipseSubroutine("EPA.BUILD.ACTIVATION", 4);
      subr.setArg(0, data);
      subr.setArg(1,  EPARequestType.AUTHENTICATION.getDescription());
      subr.call();
                
      //get JSON for request from subr    
      jsonRequest = subr.getArg(2);
      errorMessage = subr.getArg(3);
      if(!errorMessage.isBlank())
      {
        jsonRequest = "";
      }
          
    }
    catch (Exception e)
    { 
      LOGGER.error(errorMessage, e);
      jsonRequest = "";
    }
  
    logRequest("", null, trans_type, jsonRequest);
    
    //returning JSON String
    return jsonRequest;
  }
  
  /**
   * Lists only processes whose image name equals the agent's executable, without a header row. Any
   * output line that contains the process name means the agent is running.
   */
  public static boolean isDeviceAgentRunning() throws IOException
  {
    String processName = "payment_companion_windows";
    String processExt = ".exe";
    String findProcess = processName + processExt; 
      
    String filenameFilter = "/nh /fi \"Imagename eq " + findProcess + "\"";

    String tasksCmd = System.getenv("windir") +"/system32/tasklist.exe "+filenameFilter;

    Process p = Runtime.getRuntime().exec(tasksCmd);
    BufferedReader input = new BufferedReader(new InputStreamReader(p.getInputStream()));
    ArrayList<String> procs = new ArrayList<String>();
    String line = null; 
    while ( (line = input.readLine()) != null) {
        procs.add(line);
    }
    input.close();
    
    return procs.stream().filter(row -> (row.indexOf(processName) > -1)).count() > 0;
  }
  
  /**
   * Default headers for a JSON body. The form-encoded steps call the four-argument overload with
   * their own headers.
   */
  public EDynArray doRestRequest (String epa_hub_uri, String jsonReq, EPARequestType type) throws EPAException
  {
    HashMap<String, String> header = new HashMap<>();
    header.put("Accept", "application/json");
    
    header.put("Content-Type", "application/json");
    
    return doRestRequest(epa_hub_uri, jsonReq, type, header);
  }
  
  /**
   * The log entry records the type's endpoint, while the POST goes to the base URI plus the type's
   * hub endpoint.
   */
  public EDynArray doRestRequest (String epa_hub_uri, String jsonReq, EPARequestType type, HashMap<String, String> header) throws EPAException
  {
    
    logRequest(epa_hub_uri, header, type, jsonReq);
    EDynArray response = new EDynArray();
    
    response = sendRestJsonRequest(epa_hub_uri, type.getHubEndPoint(), jsonReq, header, "POST", type);
    return response;
    
  }
  
  /**
   * Forces a fresh authorization first. The agent restart runs on another thread while init(null)
   * proceeds at once, and init reports errors as text rather than throwing.
   */
  protected String doDiscoveryAPI(String custId, String storeNo, String deviceAgentId, String deviceSerialNum)
  {
    
    EPATransaction epaTrans = new EPATransaction();
    try
    {
      setWebSocketAuthorized(false);
      restartProcess();
      init(null);
    }
    catch(Exception e)
    {
      throw new RuntimeException(e);
    }
    
    String jsonRequest = epaTrans.buildDiscoveryAPI(custId, storeNo, deviceAgentId, deviceSerialNum);
    // Logs the request by hand and sends it straight over the websocket. This bypasses
    // sendCommand, so there is no retry and activeRequest stays unchanged.
    EPARequest request = new EPARequest(jsonRequest, EPARequestType.DISCOVERY_API);
    try
    {
      String reqJson = request.getRequestBody();
      EDynArray params = new EDynArray();
      params.set(1, EPARequestType.DISCOVERY_API.getName());
      params.set(3, EPARequestType.DISCOVERY_API.getEndPoint());
      params.set(4, reqJson);
      params.set(5, "");
      EDynArray logRequest = EPALogging.logRequest(params);
      setLogRequestData(logRequest);
      String jsonResult = epaWebSocket.sendCommand(request);
     
      // Invalid response text throws JSONException here, outside the inner try, and only
      // EPAException is caught below.
      JSONObject jsonObject = new JSONObject(jsonResult);
      try
      {
        if(jsonObject.isEmpty())
        {
          return "";
        }  
        // getString throws when epa_service_url is missing. The catch below logs it, and an empty
        // string is returned.
        String epaServiceUrl = jsonObject.getString("epa_service_url"); 
        if(epaServiceUrl.isBlank())
        {
          return "";
        }
        
        return epaServiceUrl;
      }
      catch(JSONException e)
      {
        LOGGER.error(jsonResult, e);
      }
      return "";

    }
    catch(EPAException e)
    {
      throw new RuntimeException(e);
    } 
  }
  
  /**
   * Argument 0 is the data and argument 1 the request description. The JSON is returned even when
   * the subroutine reports an error, and an exception leaves jsonRequest at its earlier value.
   */
  public String buildCodeVerificationJsonRequest(EDynArray data, EPARequestType request, String uri, HashMap<String, String> header) throws EPAException
  {
    try
    {  
      EclipseSubroutine subr = new EclipseSubroutine("EPA.BUILD.ACTIVATION", 4);
      subr.setArg(0, data);
      subr.setArg(1,  request.getDescription());
      subr.call();
      
      //get JSON for request from subr    
      jsonRequest = subr.getArg(2);
      errorMessage = subr.getArg(3);
      if (!errorMessage.isBlank())
      {
        LOGGER.error(errorMessage);
      }
    }
    catch (Exception e)
    { 
      errorMessage = "Error encountered while calling EPA.BUILD.ACTIVATION. \n" + e.toString();;
      LOGGER.error(errorMessage, e);
    }
      
    return jsonRequest;
  }
  
  /**
   * Establishing a HTPP POST request and send data to the EPA hub website API (REST)
   * with a REST method
   */
  private EDynArray sendRestJsonRequest(String EpaUri, String endPoint, String jsonReq, HashMap<String, String> header, String method, EPARequestType type) throws EPAException
  {
    // The result uses 1 for success, 2 for the body, 3 for the status code and 4 for the status
    // message. Success requires exactly 200. Any failure logs the response and then throws
    // EPAException carrying the body.
    EDynArray response = new EDynArray();
    
    StringBuilder jsonResp = new StringBuilder();
    String line = "";
    String responseMsg = "";
    String errorMsg = "";
    int responseCode = 0;
    boolean reqOK = true;
  
    try
    {
      URL url = new URL(EpaUri+endPoint);
      HttpURLConnection conn = (HttpURLConnection)url.openConnection();
      
      conn.setUseCaches(false);
      conn.setRequestMethod(method);
      conn.setDoOutput(true);
      boolean isEncodedRequest = false;
      //Header processing
      for(String keyHeader : header.keySet())
      {
        // Header values are trimmed. A form Content-Type, matched ignoring case, switches the body
        // to URL-encoded pairs.
        conn.setRequestProperty(keyHeader, header.get(keyHeader).trim());
        if(keyHeader.equalsIgnoreCase("content-type") && header.get(keyHeader).trim().equalsIgnoreCase("application/x-www-form-urlencoded"))
        {
          isEncodedRequest = true;
        }
      }
      
      OutputStream sendData = conn.getOutputStream();
      // The body is written before getResponseCode, which completes the request and reads the
      // status.
      sendData.write(setRequestData(isEncodedRequest, jsonReq)); //Setting the json request
      responseCode = conn.getResponseCode();
      responseMsg = conn.getResponseMessage();
      
      InputStream in;
      //Checking the response. If response code is below 400, it will be an in stream. Else it will be an error stream
      if(responseCode < 400) 
      {
        in = conn.getInputStream();
        if(responseCode != 200) 
        {
          reqOK = false;
        }
      }
      else
      {
        in = conn.getErrorStream();
        reqOK = false;
      }      
      //Reading the response
      BufferedReader rd = new BufferedReader(new InputStreamReader(in, "UTF-8"));
      while((line = rd.readLine()) != null)
      {
        jsonResp.append(line);
       
      }
      rd.close();
      if(!reqOK) 
      {
        errorMsg = "An error has occurred while activating device. Error response received from EPA. code: "+responseCode+", response message: "+responseMsg;
        LOGGER.error("Error response received from EPA. \n"+jsonReq+"\n Response code: "+responseCode+", response message: "+responseMsg+"\n"+jsonResp.toString());
      }
      conn.disconnect();
    }
    catch (Exception e)
    {
      errorMsg = e.getMessage();
      LOGGER.error("Error trying to send the json request: \n"+jsonReq, e);
      reqOK = false;
    }
   
    // The response is logged before the error is thrown, so failed calls are recorded too.
    logResponse(type, jsonResp, errorMsg);
    response.set(1, reqOK);
    response.set(2, jsonResp.toString());
    response.set(3, responseCode);
    response.set(4, responseMsg);
    jsonResponse = jsonResp.toString();   
    
    if(!errorMsg.isBlank())
    {
      throw new EPAException(errorMsg, null, jsonResp.toString());
    }
    return response;
  }

    /**
     * Setting the json request and data for certain content type headers
     */

    private byte [] setRequestData(boolean isEncodedRequest, String jsonReq) 
    {
      // Without a form Content-Type, the JSON text is sent as UTF-8. With one, the top-level JSON
      // fields are flattened into form pairs.
      byte[] postDataBytes = "".getBytes();
      //In case request isnt of type x-www-form-urlencoded
      if(!isEncodedRequest)
      { 
        postDataBytes = jsonReq.getBytes(StandardCharsets.UTF_8);
      }
      else
      {
        JSONObject request = new JSONObject(jsonReq);
        HashMap<String, Object> req = new HashMap<String, Object>();
        for(Map.Entry<String, Object> it : request.toMap().entrySet())
        {
          req.put(it.getKey(), it.getValue());
        }
        // Pair order follows HashMap iteration, not the key order in the JSON text.
        postDataBytes = getParamsByte(req);
      }
      return postDataBytes;
    }
    
    /**
     * Joins the pairs with ampersands. For example, code "a b" and grant "x" become
     * code=a+b&grant=x in some order, because URLEncoder turns spaces into plus signs.
     */
    private byte[] getParamsByte(Map<String, Object> params) 
    {
      byte[] result = null;
        StringBuilder postData = new StringBuilder();
        for (Map.Entry<String, Object> param : params.entrySet()) 
        {
            if (postData.length() != 0) postData.append('&');
            postData.append(encodeParam(param.getKey()));
            postData.append('=');
            postData.append(encodeParam(String.valueOf(param.getValue())));
        }
        try
        {
          result = postData.toString().getBytes("UTF-8");
        }
        catch(UnsupportedEncodingException e)
        {
          e.printStackTrace();
        }
        return result;
    }
    private String encodeParam(String data)
    {
      // Returns an empty string if the encoding were unsupported. UTF-8 is always available in
      // Java, so encoding does not fall back in practice.
      String result = "";
      try
      {
        result =  URLEncoder.encode(data, "UTF-8");
      }
      catch(UnsupportedEncodingException e)
      {
        e.printStackTrace();
      }
      return result;
    }
  
  /**
   * Uses doDeviceClaim(String): boolean method
   * @param isQuickClaim
   * @return
   * @throws Exception 
   */
  public boolean doDeviceClaim(boolean isQuickClaim) throws Exception
  {
    // Uses the agent id stored statically by doPinPadInit after a successful auth.
    return doDeviceClaim(EPAWebSocket.deviceAgentID, isQuickClaim);
  }
  
  /**
   * send the claim device request to EPA hub
   * @param deviceAgentID
   * @return true if the claim request was successful otherwise false
   * @throws EPAException 
   * 
   */
  public boolean doDeviceClaim(String deviceAgentID, boolean isQuickClaim) throws Exception
  {
    // When the agent is not running, it restarts the service and fails this attempt rather than
    // waiting.
    if(!isDeviceAgentRunning())
    {
      String errorMsg = "Device Agent is not running.\nPlease start it from the Epicor Payment Companion Master Application";
      LOGGER.error(errorMsg);
      restartProcessImpl();
      return false;
    }
    
    EDynArray delay =  Tools.readControlRecord("EPA.CLAIM.TIMEOUT");
    // The control value is in seconds and is kept in milliseconds, so 5 becomes 5000. A missing or
    // zero value keeps the earlier delay, which starts at 2000.
    if(delay.dcount() != 0 && delay.get(1).toInt() != 0)
    {
      epaClaimTimeout = delay.get(1).toInt() * 1000;
    }
    // Sleeps for the whole delay before every claim, including recursive retries.
    Thread.sleep(epaClaimTimeout);
    if(!deviceAgentID.isBlank())
    {
      EDynArray data = new EDynArray();
      // The agent id goes to position 8 of the data array expected by EPA.BUILD.DEV.CLAIM.
      data.set(8, deviceAgentID);
      jsonRequest = buildClaimJsonRequest(data, isQuickClaim);
    }
    
    if(jsonRequest.isBlank())
    {
      // A blank request means building failed. errorMessage then carries the builder's reason.
      throw new EPAException(errorMessage, jsonRequest, null);
    }
    try
    {
      LOGGER.info("Sent Claim request: " + jsonRequest);
      jsonResponse  = sendCommand(jsonRequest, EPARequestType.DEVICE_CLAIM);
    }
    catch(Exception e)
    {
      errorMessage = e.getMessage();
      throw new EPAException ("Error at Device claim: "+e.getMessage(), e) ;
    }
   
    // deviceInfo must already be loaded, as doPinPadInit does through getTerminalInfo.
    String deviceId = deviceInfo.get(1, 1).toString().trim();
    EDynArray response = parseClaimJsonResponse(deviceId, jsonResponse);
    
    boolean deviceClaim = response.get(1, 2).toBoolean();
    // When the parsed claim sets attribute 7, the code restarts the agent with a new socket,
    // authorizes again and retries the claim. The retries are recursive, with no count limit in
    // this method.
    if(response.get(7).toBoolean())
    {
      reloadSocketUrl(true);
  
      EDynArray devAuth = doDeviceAuth();
      if(!devAuth.get(1).toBoolean())
      {
        LOGGER.error(devAuth.get(2).toString());
        return false;  
      }
      else
      {
        epaWebSocket.setDayToday();
        epaWebSocket.setWebSocketAuthorized(true);
        return doDeviceClaim(deviceAgentID, isQuickClaim);
      }      
    }
    return deviceClaim;
  }
   
  /** 
   * preparing data to be inserted into the EPA.LOGS file in logSendCommand subroutine
   * @param epa_hub_uri
   * @param header
   * @param type
   * @param jsonRequest
   * @return
   */
  private EDynArray logRequest(String epa_hub_uri, HashMap<String, String> header, EPARequestType type, String jsonRequest)
  {
    // Log record layout is 1 type name, 3 URI plus endpoint, 4 request JSON and 5 headers. It is
    // stored in the field and handed to EPAWebSocket, so the websocket response is logged against
    // it.
    EDynArray logData = new EDynArray();
    logData.set(1, type.getName());                  // of device activate 
    logData.set(3, epa_hub_uri+type.getEndPoint());  //endpoint
    logData.set(4, jsonRequest);                 //json device activation request object
    logData.set(5, (header != null)?header.toString():""); // doesnt always have a header
    
    logRequest = EPALogging.logRequest(logData);
    EPAWebSocket.setLogRequestData(logRequest);
    return logRequest;
  }
  
  /**   
   * preparing data to be inserted into the EPA.LOGS file in logSendCommand subroutine
   * @param type
   * @param jsonResp
   * @param errorMsg
   */
   void logResponse(EPARequestType type, StringBuilder jsonResp, String errorMsg)
   {
    // Pairs the response with the logRequest field, so it must follow the matching logRequest
    // call.
    EDynArray logData = new EDynArray();
    logData.set(1, type.getName()); // of authentication or activate 
    logData.set(2, jsonResp);        // response object
    logData.set(3, errorMsg);
    EPALogging.logResponse(logData, logRequest);
   }
   
  /**
   * Building the JSON for claiming the device from EPA
   * @param data
   * @param isQuickClaim
   */
  private String buildClaimJsonRequest(EDynArray data, boolean isQuickClaim)
  {
    try
    {  
      // Argument 0 is the data and argument 3 the quick-claim flag. Argument 1 returns the JSON
      // and argument 2 the error.
      EclipseSubroutine subr = new EclipseSubroutine("EPA.BUILD.DEV.CLAIM", 4);
      subr.setArg(0, data);
      subr.setArg(3, isQuickClaim);
      subr.call();
      
      //get JSON for request from subr    
      jsonRequest = subr.getArg(1);
      errorMessage = subr.getArg(2);
      if (!errorMessage.isBlank())
      { 
        errorMessage = "Error encountered while calling EPA.BUILD.DEV.CLAIM. \n" + errorMessage;
        LOGGER.error(errorMessage) ;
      }
    }
    catch (Exception e)
    { 
      // After an exception, jsonRequest keeps the value it had before this call.
      errorMessage = "An error has occurred while requesting EPA Device Activation.";
      LOGGER.error("Error encountered while calling EPA.BUILD.DEV.CLAIM.", e);
    }
    logRequest("", null, EPARequestType.DEVICE_CLAIM, jsonRequest);
    
    //returning JSON String
    return jsonRequest;
  }
   
  /**
   * returns the json return response
   * @return
   */
  public String getJsonResponse()
  {
    return jsonResponse;
  }
  
  /**
   * getting json request to save in the settings
   * @return json request
   */
  public String getJsonRequest()
  {
    return jsonRequest;
  }
  
  /**
   * Copying the configuration file of the terminal into the deregister folder
   * so that it is deregistered
   * @return Error message
   */
  public static String deRegisterDevice(String deviceIp)
  {
        String config_file_name = "device_agent_app_ip_"+deviceIp.replace(".", "")+".cfg";
        String config_file_path = "C:\\\\Program Files (x86)\\\\Epicor\\\\CRE"                  +
           "\\\\PaymentCompanionWindows\\\\Configs\\"+config_file_name;
        String deregister_file_path = "C:\\\\Program Files (x86)\\\\Epicor\\\\CRE"                  +
           "\\\\PaymentCompanionWindows\\\\Configs\\\\deregister\\\\"+config_file_name;
        String errorMessage = "";
          File file = new File(config_file_path);
          if (file.exists())
          {
            try
            {
              Path source = Paths.get(config_file_path);
              Path target = Paths.get(deregister_file_path);
              // The file is copied, not moved, so the original stays in Configs. An existing copy
              // in deregister is overwritten.
              Files.copy(source, target, StandardCopyOption.REPLACE_EXISTING);
            }
            catch(Exception e)
            {
              errorMessage = "An error has ocurred during deregistration.\nPlease contact Eclipse Support Team for more assistance.";
              LOGGER.error(errorMessage, e);
            }
          }
          else
          {
            errorMessage = "Configuration file doesn't exist for terminal to be unregistered";
          }
       // Empty means the copy succeeded.
       return errorMessage;
  }
  
  /**
   * If there is a device assigned to the workstation, it sends a signal to the PinPad
   * Release the device to itself
   * @return Error message if the issue has ocurred. Empty if process was successful
   */
  public String doDeviceRelease(String deviceAgentID)
  {
    String errMsg = "";
    // A missing or blank agent id counts as nothing to release and returns success.
    if(deviceAgentID == null || deviceAgentID.isBlank())
      return errMsg;
    
    JSONObject json = new JSONObject()
        .put("command", "device-release")
        .put("device-agent-id", deviceAgentID)
        .put("idle-device-time", 1);
    // The command releases the device after one unit of idle time.
    jsonRequest = json.toString();
    trans_type = EPARequestType.DEVICE_RELEASE;
    
    logRequest(null, null, trans_type, jsonRequest);
    try
    {
      String response = sendCommand(jsonRequest, trans_type);
      logResponse(trans_type, new StringBuilder(response), "");
      JSONObject jsonResponse = new JSONObject(response);
      String code = jsonResponse.getString("device-release-code");
      // Codes 00 and 22 both count as success. Any other code returns the device's message.
      if(!code.equals("00") && !code.equals("22"))
      {
        errMsg = jsonResponse.getString("device-release-msg");
      }
    }
    catch(Exception exception)
    {
      // Exceptions, including missing response keys, all become the same short message.
      LOGGER.error(exception);
      errMsg = "Unexpected error";
    }
    if(!errMsg.isBlank())
    {
      errMsg = "Device Release Failed: "+errMsg;
    }
    return errMsg;
  }
  
  private static String runProcess(String statement)
  {
    String errorMessage = "";
    Runtime rt = Runtime.getRuntime();
    StringBuilder out = new StringBuilder("");
    StringBuilder err = new StringBuilder("");
    try
    {
      Process pr = rt.exec(statement);
      BufferedReader br_out = new BufferedReader(new InputStreamReader(pr.getInputStream()));
      if(!out.toString().isBlank())
      {
        LOGGER.debug("*** OUT *** :" + out.toString());
      }
      BufferedReader br_err = new BufferedReader(new InputStreamReader(pr.getErrorStream()));
      if(!err.toString().isBlank())
      {
        LOGGER.error("No out was registered from running "+statement);
        LOGGER.error("*** Error: " + err.toString());
        errorMessage = "Error occurred while enabling Device Agent.\nPlease contact Support Team for more assistance";
      }
      br_out.close();
      br_err.close();
    } 
    catch (IOException e)
    {
      LOGGER.error("An error ocurred while running statement to intiate the Device Agent.", e);
      errorMessage = "Error was thrown while Device Registration.\nPlease contact Support Team for more assistance";
    }
    return errorMessage;
  }
  
  /**
   * The log record lives statically on EPAWebSocket, so it is shared by every instance.
   */
  public void setLogRequestData(EDynArray logRequest)
  {
    EPAWebSocket.setLogRequestData(logRequest);
  }
    
  /**
   * Take image and encoded data, send to set the image to the device
   * @param idImage
   * @param encodedImage
   * @return True/False
   */
  public boolean doSendImageToEPA(String idImage, String encodedImage)
  {
    boolean success = true;
     
    // Building the request also writes its log record, which is returned serialized under the
    // logRequest key.
    HashMap<String, String> responseData = buildBrandImageRequest(idImage,encodedImage);
    String json          = responseData.get("jsonRequest");
    EDynArray logRequest = new EDynArray(responseData.get("logRequest"));
  
    try
    {
      // Runs a full init before sending. Any init error fails the upload without sending anything.
      String errors = init();
      if(errors.isBlank())
      {
        LOGGER.info("Sent Image set request: " + json);
        // The image's log record is set again because init may have logged other requests since it
        // was built.
        EPAWebSocket.setLogRequestData(logRequest);
        String reponse = sendCommand(json, EPARequestType.DEVICE_SAVE_FILE);
        JSONObject jsonResponse = new JSONObject(reponse);
        // An empty JSON response leaves success true, and otherwise the response's result flag
        // decides.
        if(!jsonResponse.isEmpty())
        {
          success = jsonResponse.getBoolean("result");
        }
      }
      else
      {
        success = false;
      }
    }
    catch(Exception e1)
    { 
      success = false;
      LOGGER.error("Failer uploading image to EPA", e1);
    }
    return success;
  }
   
  /**
   * Take image and encoded data, send to set the image to the device over the open socket
   * @param idImage
   * @param encodedImage
   * @return True/False
   */
  private boolean sendImageToEPAOpenSocket(String idImage, String encodedImage)
  {
    // Same as doSendImageToEPA but without init, so the socket must already be ready.
    // doBrandImagesSettingToDevice uses it.
    boolean success = true;
     
    HashMap<String, String> responseData = buildBrandImageRequest(idImage, encodedImage);
    String json          = responseData.get("jsonRequest");
    EDynArray logRequest = new EDynArray(responseData.get("logRequest"));
  
    try
    {
      EPAWebSocket.setLogRequestData(logRequest);
      String reponse = sendCommand(json, EPARequestType.DEVICE_SAVE_FILE);
      JSONObject jsonResponse = new JSONObject(reponse);
      if(!jsonResponse.isEmpty())
      {
        success = jsonResponse.getBoolean("result");
      }
    }
    catch(Exception e1)
    { 
      success = false;
      e1.printStackTrace();
    }
    return success;
  }

  public boolean doBrandImagesSettingToDevice()
  {
    // Attribute 1 of the control record lists image ids, and attribute 2 holds the Base64 data at
    // the same value positions.
    EDynArray controlRecord = Tools.readControlRecord("EPA.BRANDING.IMG");
    EDynArray  imagesFiles = controlRecord.get(1);
    EDynArray  imagesData = controlRecord.get(2);
    int noImagesFiles = imagesFiles.dcount(1);
    
    boolean success = true;
    for(int i = 1; i <= noImagesFiles; i++)
    {
      String imageId = imagesFiles.get(1, i).toString();
      String imageData = imagesData.get(1, i).toString();
      // Images with blank data are skipped and do not affect the result.
      if(!imageData.isBlank())
      {
        // The short-circuit stops sending after the first failure. With three images where the
        // second fails, the third is never sent.
        success = success && sendImageToEPAOpenSocket(imageId,imageData);
      }
    }
    return success;
  }
  
  /**
   * Building Brand image request
   */
  private HashMap<String, String> buildBrandImageRequest(String idImage, String encodedImage)
  {
    // building the JSON request
    JSONObject json = new JSONObject();
    // Keys of the device-save-file command: the file name and its content as Base64.
    json.put("command", "device-save-file");
    json.put("file-name", idImage);
    json.put("file-content-base64", encodedImage);
    HashMap<String, String> responseData = new HashMap<String, String>();
    jsonRequest = json.toString();
    logRequest = logRequest("", null, EPARequestType.DEVICE_SAVE_FILE, jsonRequest);
    responseData.put("jsonRequest", jsonRequest);
    responseData.put("logRequest", logRequest.toString());

    return responseData;
  }
  
  private void setHostName()
  {
    // The host name is read once per instance from attribute 1 of the workstation info and then
    // cached.
    if(hostName.isBlank())
    {
      EDynArray info = epaTools.getWorkStationInfo();
      hostName = info.get(1).toString();
    }
  }
    
  /**
   * Attribute positions in the EPA.MAINT.SETTINGS control record. Only TENANT_URL is read in this
   * file.
   */
  private enum EPA_Settings
  {
    SERVER_IP(1),
    DEVICE_AGENT_PATH(2),
    LOG_PATH(3),
    LOGGING_LEVEL(4),
    EPA_CONN_RETRY(5),
    PINPAD_CONN_RETRY(6),
    TENANT_URL(7);

    private final int index;

    EPA_Settings(int index)
    {
      this.index = index;
    }

    public int getIndex()
    {
      return index;
    }
  }
  
  public static String getTenantURL()
  {
    // Reads the control record on every call, with no caching.
    EDynArray EpaSettings = Tools.readControlRecord("EPA.MAINT.SETTINGS");
    String TenantURL = Tools.uniString(EpaSettings.get(EPA_Settings.TENANT_URL.getIndex()));;
    
    return TenantURL;
  }
  
  private String getEPAServiceUrlForCNP()
  {
    String epaUrl = "";
    
    EDynArray epa_hub_uris = Tools.readControlRecord("EPA.CLOUD.URI");
    EDynArray epa_cnp_environment = Tools.readControlRecord("EPA.CNP.MODE");
    
    // Finds the configured mode's position among the values of attribute 1. Attribute 3 at that
    // position is the service URL. For example, a mode at position 2 selects value 2 of attribute
    // 3.
    int sv_pos = Tools.locate(epa_cnp_environment.get(1, 1).toString(), epa_hub_uris, 1, 1);
    
    epaUrl = epa_hub_uris.get(3, sv_pos).toString();
    
    return epaUrl;
  }
  
  private String getEPAHubUrlForCNP()
  {
    String epaUrl = "";
    
    EDynArray epa_hub_uris = Tools.readControlRecord("EPA.CLOUD.URI");
    EDynArray epa_cnp_environment = Tools.readControlRecord("EPA.CNP.MODE");
    
    // Same lookup as the service URL, but attribute 2 at that position holds the hub URL used for
    // the REST calls.
    int sv_pos = Tools.locate(epa_cnp_environment.get(1, 1).toString(), epa_hub_uris, 1, 1);
    
    epaUrl = epa_hub_uris.get(2, sv_pos).toString();
    
    return epaUrl;
  }
  
  /**
   * The flag is static on EPAWebSocket, so it affects every instance.
   */
  protected void setWebSocketAuthorized(boolean isAuthorized)
  {
    EPAWebSocket.setWebSocketAuthorized(isAuthorized);
  }
  
  /**
   * Static like the authorized flag. runCPDevClaim sets it through the socket, and doPinPadInit
   * reads it.
   */
  protected void setWebSocketIsCPClaimed(boolean isClaimed)
  {
    EPAWebSocket.setWebSocketIsCPClaimed(isClaimed);
  }
 
  /**
   * Reads from the last request sent through sendCommand.
   */
  public boolean isLevel3Compatible()
  {
    return activeRequest.getLevel3Compatible();
  }
  
  /**
   * Replaced by the constructor and by reloadSocketUrl.
   */
  private EPAWebSocket epaWebSocket = null;
  /**
   * Terminal record loaded by getTerminalInfo. doDeviceAuth loads it only while it is null.
   */
  private EDynArray deviceInfo;
  /**
   * Log record of the last request. logResponse pairs each response with it.
   */
  private EDynArray logRequest;
  private boolean isCardPresent = false;
  private EPARequest activeRequest = null;
  private String hostName = "";
  /**
   * Milliseconds to sleep before each claim. EPA.CLAIM.TIMEOUT can replace it.
   */
  private int epaClaimTimeout = 2000;
  private boolean allowCNPRegistration = true;
  /**
   * Static, so init calls are serialized across all instances.
   */
  final private static Object initLock = new Object();
  private EclipseLayerPane infoDecorationPanel;
  private SignaturePanel signaturePanel;
  /**
   * Default for missing JSON fields, compared against to detect a missing value.
   */
  private final static String ERROR_PARSING_JSON = "Error Parsing JSON. Please Contact Eclipse Support.";
  /**
   * Prefix added to the host name to form the card-not-present customer id.
   */
  private static final String EPA_CNP_HOST_NAME = "EPA_CNP_";
  private static final String EPA_CNP_REGISTER_NOT_ALLOWED = "Skipping EPA CNP registration on Login. Non Fatal Error";
  private final static Logger LOGGER = Logger.getLogger(EPAProcessing.class);
}
