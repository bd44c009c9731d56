/*
 * Gathers the connection settings for card processing from one of three sources chosen by the
 * constructor: the XML config file under the Program Files folders unmarshalled by JAXB, only that
 * file's raw text, or stored per-computer data plus a URL control record for cloud mode. Reading
 * problems are recorded through setError instead of thrown, so callers check getHasError and the
 * message getters. Getters fall back to fixed defaults whenever config or one of its sections is
 * absent.
 */
package com.obnedor.addon.creditcard.tripos;

import com.obnedor.EDynArray;
import com.obnedor.Tools;
import com.obnedor.tripos.api.Application;
import com.obnedor.tripos.api.Configuration;
import com.obnedor.tripos.api.Developer;
import com.obnedor.tripos.api.Host;
import com.obnedor.tripos.api.SerialLane;
import com.intuit.dms.framework.logging.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;

/**
 * Holds the triPOS settings, read either from the local triPOS.config file or from the stored cloud data.
 */
public class TriPosConfiguration {
	private static final Logger LOGGER = Logger.getLogger(TriPosConfiguration.class.getName());
	
	//**************************
    //OS Details
    //**************************
	public static String OPERATING_SYSTEM = System.getProperty("os.name").toLowerCase();
	
    //**************************
    //Conf File
    //**************************
    public static String PROG_FILES_X86_PATH = System.getenv("ProgramFiles(x86)");
    /**
     * Either variable can be null; the constructors reach the file paths only after the Windows
     * check.
     */
    public static String PROG_FILES_PATH = System.getenv("ProgramFiles");

    /**
     * Appended to each Program Files root in turn, the plain root first and the x86 root second.
     */
    public static final String CONF_FILE_PATH ="\\Vantiv\\triPOS Service\\";
    public static final String CONF_FILE_NAME = "triPOS.config";

    //Configuration Object
    private Configuration config;
    /**
     * Filled only when the config file lists developers; getDeveloperKey and getDeveloperSecret
     * read just the first entry.
     */
    private List<Developer> developers = new ArrayList<Developer>();
    
    //**************************
    //Control Flow
    //**************************
    private boolean hasError = false;
    private String errorMsg = "";
    private String techErrorMsg = "";

    //**************************
    //Other Pertinent Data from Conf
    //**************************
    private String listeningPort = "8080";
    /**
     * Filled only by readConfigurationFile(File), with "\n" after each line.
     */
    private String xmlData = "";
    private boolean readFile = false;
    private TriPosErrorType error;
    
    private boolean cloudService;
    private boolean branchValidation;
    private String branch;
    private String url;
    private int activeLane;
    

    //**************************
    //Constructors
    //**************************
    public TriPosConfiguration(boolean readFile) {
    	// On Windows, true stores the raw text only (config stays null, so isConfigFileLocated is
    	// false) and false unmarshals the file; any other OS only records OS_NOT_WINDOWS.
    	if(OPERATING_SYSTEM.indexOf("win") >= 0){
    		if(readFile){
    			readConfigurationFile();
    			this.readFile = true;
        	}
        	else
        		initialize();
    	} else 
    		setError(TriPosErrorType.OS_NOT_WINDOWS);
    }

    /**
     * No argument constructor. Uses the stored triPOS data of the default instance.
     */
    public TriPosConfiguration() {
        // Empty override and empty computer name: connection type comes from the stored data.
        this("");
    }

    /**
     * Cloud Constructor
     * @param triposValue connection type override; empty to use the stored value
     * @param computerName computer whose triPOS data is read
     */
    public TriPosConfiguration(String triposValue, String computerName) {
    	// Fields used below: 10 for connection type and URL name, 11 branch validation, 3 branch,
    	// 8 lane, and 4 to 6 as the Host arguments.
    	EDynArray triPOSData = TriPosUtilities.getSolarInstanceTriPOSData(computerName);
    	
    	// A non-empty override decides the mode; only "DIRECT" in any case means direct, so
    	// "Production Cloud" means cloud.
    	if(triposValue.compareToIgnoreCase("") != 0 )
    		cloudService = (triposValue.equalsIgnoreCase("DIRECT")? false: true);
		else
			cloudService = (triPOSData.get(10).toString().equalsIgnoreCase("DIRECT")? false: true);
        
        branchValidation = triPOSData.get(11).toBoolean();
        branch = triPOSData.get(3).toString();
        // Field 2 of the record lists URL names and field 1 the URLs; the position Tools.locate
        // returns for usedURL in field 2 selects the URL. The two named overrides replace the
        // stored name before lookup.
        EDynArray urls = Tools.readControlRecord("TRIPOS.CLOUD.URLS");
		String usedURL = triPOSData.get(10).toString();
		if (triposValue.compareToIgnoreCase("Certification Cloud") == 0 ) {
    		usedURL = "CERTIFICATION CLOUD";
    	} else if (triposValue.compareToIgnoreCase("Production Cloud") == 0){
    		usedURL = "PRODUCTION CLOUD";
    	}
		int posUrl = Tools.locate(usedURL, urls.get(2), 1, 0);
		url = urls.get(1,posUrl).toString();
    	
        // In cloud mode config holds only host and application, so server, lanes and transaction
        // getters return their defaults, and test mode is set only when the URL name starts with
        // CERTIFICATION.
        if (cloudService) {
        	activeLane = triPOSData.get(8).toInt();
        	Application app = new Application();
        	if (usedURL.startsWith("CERTIFICATION")) 
        		app.setTestMode(true);
        	
        	//Entity for configuring acceptorId, accountId, accountToken
        	Host host = new Host(triPOSData.get(4).toString(), triPOSData.get(5).toString(), triPOSData.get(6).toString());

        	config = new Configuration();
        	config.setHost(host);
			config.setApplication(app);

        }else if (OPERATING_SYSTEM.indexOf("win") >= 0) 
        	initialize();
		else 
			setError(TriPosErrorType.OS_NOT_WINDOWS);
         
    }
    
    public TriPosConfiguration(String triposValue) {
    	this(triposValue, "");
    }
    
    /**
     * Replaces any loaded config with host credentials only and forces cloud mode; developers,
     * url, activeLane and any recorded error keep their values.
     */
    public void TriPosConfigurationOverride(String branch, String acceptorId,
			String accountId, String accountToken){
    	
    	this.branch = branch;
    	Application app = new Application();
    	
    	//Entity for configuring acceptorId, accountId, accountToken
    	Host host = new Host(acceptorId, accountId, accountToken);

    	config = new Configuration();
    	config.setHost(host);
    	config.setApplication(app);
    	cloudService = true;
    }

    /**
     * Unmarshals the first file found in the lookup order; if neither exists, or JAXB fails, the
     * error is recorded and config stays null.
     */
    private void initialize() {
        try {
            JAXBContext context = JAXBContext.newInstance(Configuration.class);
            Unmarshaller un = context.createUnmarshaller();
            File xmlConf = null;
            String path = "";

            path = PROG_FILES_PATH.concat(CONF_FILE_PATH.concat(CONF_FILE_NAME));
            xmlConf = new File(path);
            if(xmlConf.exists()){
            	unMarshal(un, xmlConf);
            } else {
            	path = PROG_FILES_X86_PATH.concat(CONF_FILE_PATH.concat(CONF_FILE_NAME));
                xmlConf = new File(path);
                
                if(xmlConf.exists()){
                	unMarshal(un, xmlConf);
                } else {
                	setError(TriPosErrorType.CONFIG_FILE_NOT_FOUND, "No file located at "+CONF_FILE_PATH+".");
                }
            }
        } catch (JAXBException e) {
        	setError(TriPosErrorType.CONFIG_FILE_NOT_READ, "File location: "+CONF_FILE_PATH+".", e);
        }
    }

	/**
	 * Parsing goes through a StAX reader so the factory settings apply. Stream and IO errors are
	 * rethrown as JAXBException so initialize records them as CONFIG_FILE_NOT_READ. A config
	 * without developers is kept but flagged DEVELOPER_ENTITIES_NOT_DEFINED.
	 */
	private void unMarshal(Unmarshaller un, File xmlConf) throws JAXBException {
		//the config file needs no DTD or external entities
		XMLInputFactory xif = XMLInputFactory.newFactory();
		xif.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
		xif.setProperty(XMLInputFactory.SUPPORT_DTD, false);
		try (InputStream in = new FileInputStream(xmlConf)) {
			config = (Configuration) un.unmarshal(xif.createXMLStreamReader(in));
		} catch (XMLStreamException | IOException e) {
			throw new JAXBException(e.getMessage(), e);
		}
		
		if(config.getDevelopers() != null && config.getDevelopers().getDeveloper() != null && !config.getDevelopers().getDeveloper().isEmpty())
			developers = config.getDevelopers().getDeveloper();
		else
			setError(TriPosErrorType.DEVELOPER_ENTITIES_NOT_DEFINED);
	}

	/**
	 * Same lookup order as initialize, but only the raw text is kept and config is not set.
	 */
	public void readConfigurationFile() {
		File xmlConf = null;
		String path = "";

		path = PROG_FILES_PATH.concat(CONF_FILE_PATH.concat(CONF_FILE_NAME));
		xmlConf = new File(path);
		if(xmlConf.exists()){
			readConfigurationFile(xmlConf);
		} else {
			path = PROG_FILES_X86_PATH.concat(CONF_FILE_PATH.concat(CONF_FILE_NAME));
		    xmlConf = new File(path);

		    if(xmlConf.exists()){
		    	readConfigurationFile(xmlConf);
		    } else {
		    	setError(TriPosErrorType.CONFIG_FILE_NOT_FOUND, "No file located at ..\\Vantiv\\triPOS Service\\.");
		    }
		}
	}
   
	/**
	 * Each line is re-terminated with "\n", so CRLF text comes back with LF endings; on an
	 * exception xmlData keeps its previous value.
	 */
	private void readConfigurationFile(File xmlFile) {
		String aux = "";

		//read data of configuration file
		try{
			FileReader fReader = new FileReader(xmlFile); 
			BufferedReader bReader = new BufferedReader(fReader); 	
			StringBuilder sBuilder = new StringBuilder();

			while ((aux=bReader.readLine())!=null){
				sBuilder.append(aux.concat("\n"));
			}

			bReader.close();
			fReader.close();

			xmlData = sBuilder.toString();
		}catch (Exception ex){
			setError(TriPosErrorType.CONFIG_FILE_NOT_READ, "Exception thrown:", ex);
		}
	}

    /**
     * True after a successful unmarshal, the cloud constructor or the override; raw-text reads
     * leave it false.
     */
    public boolean isConfigFileLocated() {
        return config != null;
    }

    public String getDeveloperKey() {
    	if(!developers.isEmpty())
            return developers.get(0).getDeveloperKey();
    	else
    		return "";
    }

    public String getDeveloperSecret() {
    	if(!developers.isEmpty())
    		return developers.get(0).getDeveloperSecret();
    	else
    		return "";
    }

    public boolean getHasError() {
        return hasError;
    }
    
    public String getErrorMsg() {
    	if(errorMsg.isEmpty() && error != null)
    		return error.getUserErrorMsg();
    	
        return errorMsg;
    }

    public String getTechErrorMsg() {
        return techErrorMsg;
    }

	/**
	 * An empty port keeps the current value; a loaded server section still wins in
	 * getListeningPort.
	 */
	public void setListeningPort(String port) {
        if (!port.isEmpty())
            listeningPort = port;
    }

    public String getListeningPort() {
        if (config != null && config.getServer() != null) {
            return config.getServer().getListeningPort();
        } else {
            return listeningPort;
        }
    }

    /**
     * Test mode is assumed whenever config or its application section is missing, as after a
     * raw-text read.
     */
    public boolean isTestMode() {
        if (config != null && config.geApplication() != null) {
            return config.geApplication().isTestMode();
        } else {
            return true;
        }
    }

    /**
     * Cloud mode reports the stored lane number as text; otherwise the first serial lane flagged
     * for startup, else "1".
     */
    public String getLaneIdActivated() {
        if(cloudService)
        	return activeLane+"";

        if (config != null && config.getLanes() != null && config.getLanes().getSerialLane() != null) {
            //get the lane
            for (SerialLane serialLane : config.getLanes().getSerialLane()) {
                if(serialLane.isInitializeOnStartup()) {
                    return serialLane.getLaneId();
                }
            }
        }
        
        return "1";
    }
    
    public String getSignatureFormat(){
    	if(config != null && config.getTransaction() != null)
    		return config.getTransaction().getSignatureFormat();
    	return "";
    }

    public String getMarketCode(){
    	if(config != null && config.getTransaction() != null)
    		return config.getTransaction().getMarketCode();
    	return "";
    }
    
    public boolean isDebitRefundSupported(){
    	if(config != null && config.getTransaction() != null)
    		return config.getTransaction().getIsDebitRefundSupported();
    	return false;
    }

	public String getXmlData() {
		return xmlData;
	}
	
	public String getURL(){
		return url;
	}
	public String getAccountId(){
		if(config != null && config.getHost() != null)
			return config.getHost().getAccountId();
		
		return "";
	}
	
	public String getAcceptorId(){
		if(config != null && config.getHost() != null)
			return config.getHost().getAcceptorId();
		
		return "";
	}
	
	public String getAccountToken(){
		if(config != null && config.getHost() != null)
			return config.getHost().getAccountToken();
		
		return "";
	}
	
	public boolean getReadFile(){
		return readFile;
	}
	
	private void setError(TriPosErrorType e){
		setError(e, "");
	}
	
	private void setError(TriPosErrorType e, String techErrMsg){
		setError(e, techErrMsg, null);
	}

	/**
	 * Each call overwrites the previous error, so only the latest is kept. The technical text is
	 * the type's message, the detail on a new line when non-empty, and with an exception the stack
	 * trace from the error type.
	 */
	private void setError(TriPosErrorType e, String techErrMsg, Exception exc){
		error = e;
		hasError = true;
		errorMsg = error.getUserErrorMsg();
		techErrorMsg = error.getTechErrorMsg()+(!techErrMsg.isEmpty() ? "\n"+techErrMsg:"");
		if(exc != null){
			LOGGER.error(error.getTechErrorMsg(),exc);
			techErrorMsg += "\n"+error.getErrorStackTrace(exc);
		} else
			LOGGER.error(techErrorMsg);
	}

	public boolean isCloudService() {
		return cloudService;
	}

	public boolean isBranchValidation() {
		return branchValidation;
	}

	public String getBranch() {
		return branch;
	}
}
