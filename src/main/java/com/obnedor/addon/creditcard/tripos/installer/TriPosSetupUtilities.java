/*
 * Drives a Windows setup wizard step that downloads a card-device USB driver and a payment service
 * installer from the server, runs both silently, and then checks that they took effect. initialize
 * is the entry point: it picks the device, downloads both files into a new timestamped folder,
 * installs the driver and then the service, and saves the installer's version and credentials
 * through a server subroutine. Every external check or install goes through runProcess, and a step
 * counts as failed when its text output contains "ERROR". Progress and log text accumulate in
 * instance fields, and observers are notified on each change. The static helpers list COM ports,
 * find free listening ports, and check admin rights for the wizard's screens.
 */
package com.obnedor.addon.creditcard.tripos.installer;

import com.obnedor.EDynArray;
import com.obnedor.EclipseSession;
import com.obnedor.EclipseSubroutine;
import com.obnedor.SessionException;
import com.obnedor.addon.creditcard.tripos.TriPosConfiguration;
import com.obnedor.addon.creditcard.tripos.TriPosUtilities;
import com.obnedor.addon.creditcard.tripos.signature.TriPosSignature;
import com.obnedor.client.ClientResources;
import com.obnedor.files.FieldKey;
import com.obnedor.framework.webserviceutilities.WebServiceException;
import com.intuit.dms.framework.logging.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;
import java.util.concurrent.TimeUnit;

/**
 * Observers are notified on every progress change, so a UI can redraw from getOutput and
 * getProgress. An instance holds one installation run's state, so initialize must run before
 * isDriverInstalled or saveInstallationData.
 */
public class TriPosSetupUtilities extends Observable {
    private static final Logger LOGGER = Logger.getLogger(TriPosSetupUtilities.class.getName());
    /**
     * The three groups of keys below number fields inside three different records, so equal
     * numbers in different groups do not clash. This pair indexes the installer-path record.
     */
    protected static final FieldKey DRIVER_INSTALLER_PATH = FieldKey.getFieldKey(1);
    protected static final FieldKey TRIPOS_INSTALLER_PATH = FieldKey.getFieldKey(2);

    /**
     * Field positions in the configuration-step record that installTriPOS reads from the wizard
     * data.
     */
    protected static final FieldKey COMPANY_NAME = FieldKey.getFieldKey(1);
    protected static final FieldKey BRANCH = FieldKey.getFieldKey(2);
    protected static final FieldKey ACCEPTOR_ID = FieldKey.getFieldKey(3);
    protected static final FieldKey ACCOUNT_ID = FieldKey.getFieldKey(4);
    protected static final FieldKey ACCOUNT_TOKEN = FieldKey.getFieldKey(5);
    protected static final FieldKey MARKET_CODE = FieldKey.getFieldKey(6);
    protected static final FieldKey TERMINAL_ID = FieldKey.getFieldKey(7);
    protected static final FieldKey SERVER_PORT = FieldKey.getFieldKey(8);
    protected static final FieldKey TEST_MODE = FieldKey.getFieldKey(9);
    protected static final FieldKey EMV_SUPPORTED = FieldKey.getFieldKey(10);

    /**
     * Field positions in the lane-settings record. DEVICE must hold a Device display string, and
     * COM_PORT_NUMBER a value such as "COM5" whose first three characters are cut off.
     */
    protected static final FieldKey LANE_ID = FieldKey.getFieldKey(2);
    protected static final FieldKey MANUAL_ENTRY = FieldKey.getFieldKey(3);
    protected static final FieldKey COM_PORT_NUMBER = FieldKey.getFieldKey(4);
    protected static final FieldKey DEVICE = FieldKey.getFieldKey(5);
    protected static final FieldKey CSC_SUPPORTED = FieldKey.getFieldKey(6);
    protected static final FieldKey CONTACT_LESS_MSD_ENTRY = FieldKey.getFieldKey(7);
    protected static final String TRIPOS_FILE_NAME = "triPOS_Setup.exe";
    protected static final String INSTALL_FOLDER = "installs/triPOS/";
    protected static final String DEFAULT_LANE = "1";
    private static final String TRIPOS_SERVICE_NAME = "TriPosService";
    /**
     * Each {name} placeholder is filled by String.replace in installTriPOS. Values that sit inside
     * double quotes go through quotedArgumentValue, while true/false flags and fixed device values
     * are inserted bare. The /q switch makes the run quiet, and -l names the log file in the
     * download folder.
     */
    private final String TRIPOS_INSTALL_CMD = "\"{triPOSexe}\" /q USERCOMPANY=\"{company}\" "
            + "LISTENINGPORT=\"{listPort}\" " + "ACCEPTORID=\"{acceptId}\" " + "ACCOUNTID=\"{accId}\" "
            + "ACCOUNTTOKEN=\"{accToken}\" " + "MARKETCODE=\"{market}\" " + "TERMINALID=\"{termId}\" " + "LANEID=\"{laneId}\" "
            + "ISMANUALENTRYALLOWED={manualEntry} " + "DRIVER={driverValue} " + "COMPORT=\"{port}\" "
            + "SIGNATUREFORMAT=\"{signature}\"  " + "INITIALIZEONSTARTUP=\"{initOnStart}\" "
            + "TERMINALTYPE=\"{terminalType}\" " + "DATABITS={dataBits} "
            + "PARITY=\"{parity}\" " + "STOPBITS=\"{stopBits}\" " + "HANDSHAKE=\"{handShake}\" "
            + "BAUDRATE={bauds} " + "ISEMVSUPPORTED={emv} " + "ISCSCSUPPORTED={isCSCSupported} "
            + "ISCONTACTLESSMSDENTRYALLOWED={isContactLesMSDEntryAllowed} "
            + "TESTMODE={testMode} " + "-l {logTriPOSPath}";
    /**
     * Log text shown to the user. It only grows, because setOutput appends and never clears it.
     */
    private StringBuilder output = new StringBuilder("");
    private int progress = 0;
    /**
     * Folder created by downloadExecutableFiles, with a trailing backslash, so file names are
     * appended to it directly.
     */
    private String downloadPath;
    private boolean isCompleted;
    private Device deviceToInstall;
    /**
     * Keyed by downloaded file name and filled only for downloads made with saveFileInfo true,
     * which in this class means only the service installer.
     */
    private HashMap<String, EDynArray> fileInfo;
    /**
     * Filled by installTriPOS and read by saveInstallationData, so saving needs an install attempt
     * to have run first.
     */
    private HashMap<FieldKey, String> credentials;
    private String triPOSBranch;
    private boolean isTriPOSSuccessful;
    
    /**
     * Each supported card reader supplies its display label, its DRIVER= config value and its USB
     * driver file, command template and product name. The serial-line defaults at the end are
     * shared by all constants.
     */
    public enum Device {

        INGENICO_iS250 {
            @Override
            public String toString() {
                return "Ingenico iSC250";
            }

            @Override
            String getName() {
                return "Ingenico";
            }

            @Override
            String getConfigValue() {
                return "IngenicoRba";
            }

            @Override
            String getDriverFileName() {
                return "IngenicoUSBDriver.exe";
            }

            @Override
            String getDriverInstallCmd() {
                // {IngenicoUSBDriverSexe} and {port} are replaced in initializeInstallation. The
                // port is the number without its "COM" prefix.
                return "\"{IngenicoUSBDriverSexe}\" /S /PORT={port}";
            }

            @Override
            String getDriverName() {
                return "Ingenico USB Driver Installer";
            }
        },

        VERIFONE_MX915 {
            @Override
            public String toString() {
                return "Verifone MX 915";
            }

            @Override
            String getName() {
                return "Verifone";
            }

            @Override
            String getConfigValue() {
                return "VeriFoneFormAgent";
            }

            @Override
            String getDriverFileName() {
                return "usb_installvfi64.msi";
            }

            @Override
            String getDriverInstallCmd() {
                // An MSI template whose {mode} starts as /qn (no UI) and may later be swapped to
                // /qb. The verbose log goes to the download folder.
                return "msiexec {mode} /i \"{filePath}\" INSTALL_MX=\"1\" PORT_MX=\"{portMx}\" /L*V \"{logPath}driverInstallation.log\"";
            }

            @Override
            String getDriverName() {
                return "VeriFone USB Driver Installer";
            }
        },
        INGENICO_LANE5000 {
            @Override
            public String toString() {
                return "Ingenico Lane 5000";
            }

            @Override
            String getName() {
                return "Ingenico";
            }

            @Override
            String getConfigValue() {
                return "IngenicoUpp";
            }

            @Override
            String getDriverFileName() {
                return "IngenicoUSBDriver.exe";
            }

            @Override
            String getDriverInstallCmd() {
                // This template is the same as INGENICO_iS250's, so both devices take the same
                // substitution branch in initializeInstallation.
                return "\"{IngenicoUSBDriverSexe}\" /S /PORT={port}";
            }

            @Override
            String getDriverName() {
                return "Ingenico USB Driver Installer";
            }
        };

        @Override
        public abstract String toString();

        abstract String getName();

        abstract String getConfigValue();

        abstract String getDriverFileName();

        abstract String getDriverInstallCmd();

        abstract String getDriverName();
        
        /**
         * Each value from here down is inserted as-is into TRIPOS_INSTALL_CMD, with no quoting
         * step.
         */
        String isInitializeonStartup() {   
            return "true";
        } 

        String getTerminalType() {
            return "PointOfSale"; 
        }

        String getDataBits() {
            return "8";
        }

        String getParity() {
            return "None";
        }

        String getStopBits() {
            return "One";
        }

        String getHandshake() {
            return "None";
        }

        String getBaudRate() {
            return "57600";
        }
        
    }

    public String getOutput() {
        return output.toString();
    }

    /**
     * Each call appends text and also raises progress by 10 with a notification. For example, five
     * messages from 0 bring it to 50.
     */
    public void setOutput(String out) {
        output.append(out);
        setProgress(progress += 10);
    }

    public void setProgress(int progress) {
        this.progress = progress;
        setChanged();
        notifyObservers();
    }

    public int getProgress() {
        return progress;
    }

    /**
     * Runs the whole setup from the wizard's collected data and returns whether both installs
     * succeeded. The device must be resolved before downloading, because the driver file name
     * depends on it. The driver file is always deleted afterwards. The service installer is
     * deleted only when the service was confirmed installed, so a failed run leaves it in the
     * folder.
     */
    public boolean initialize(EDynArray data) {
        setProgress(0);
        setOutput("Downloading required files...");
        // The lane-settings record is stored as text in field 3 of the wizard step's row and is
        // reparsed into its own EDynArray.
        EDynArray laneSettingInfo = new EDynArray(data.get(TriPosSetupWizard.ConfigurationStep.LANE_SETTING_INFORMATION.getNumStep(), 3).toString());
        deviceToInstall = getDeviceToBeInstalled(laneSettingInfo.get(DEVICE).toString());
        boolean isFilesDownloaded = downloadExecutableFiles();
        if (isFilesDownloaded) {
            setOutput("\nRequired files were downloaded.");
            isCompleted = initializeInstallation(data);
            if (isCompleted) {
                // Runs only after both installs succeed, so the server record is only written for
                // a verified install.
                saveInstallationData();
                setProgress(100);
            }
        } else {
            setOutput("\nNeccessary files could not be downloaded from Server.\nContact Eclipse Support for more assistance.");
        }
        File tempFile = new File(downloadPath + deviceToInstall.getDriverFileName());
        tempFile.delete();
        if (isTriPOSSuccessful) {
            tempFile = new File(downloadPath + TRIPOS_FILE_NAME);
            tempFile.delete();
        }

        return isCompleted;
    }

    /**
     * Compares against each constant's toString label. Any unmatched text, such as an empty
     * selection, falls back to INGENICO_iS250 instead of failing.
     */
    private Device getDeviceToBeInstalled(String device) {
        if (device.equals(Device.INGENICO_iS250.toString())) {
            return Device.INGENICO_iS250;
        }
        if (device.equals(Device.VERIFONE_MX915.toString())) {
            return Device.VERIFONE_MX915;
        }
        if (device.equals(Device.INGENICO_LANE5000.toString())) {
            return Device.INGENICO_LANE5000;
        }
        return Device.INGENICO_iS250;
    }

    /**
     * Builds a fresh folder such as c:\install~yyyyMMdd~<epoch millis>\ so repeated runs do not
     * collide. It fails if the folder cannot be created, or if either download fails. The driver
     * is fetched first, and the service installer is fetched only if the driver succeeds.
     */
    private boolean downloadExecutableFiles() {
        Date now = new Date();
        SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy/MM/dd");
        String strDate = sdfDate.format(now);
        String triPOSUrl = INSTALL_FOLDER + TRIPOS_FILE_NAME;
        String driverUrl = INSTALL_FOLDER + deviceToInstall.getDriverFileName();
        downloadPath = "c:\\install~" + strDate.replace("/", "") + "~" + now.getTime() + "\\";
        File download = new File(downloadPath);
        if (download.mkdirs()) {
            if (downloadFromServer(driverUrl, downloadPath, deviceToInstall.getDriverFileName(), false)) {
                if (!downloadFromServer(triPOSUrl, downloadPath, TRIPOS_FILE_NAME, true)) {
                    return false;
                }
            } else {
                return false;
            }
        } else {
            return false;
        }

        return true;
    }

    /**
     * Copies the server resource byte by byte into downloadPath + file. Any IO or web-service
     * error is logged and returns false. The copy happens inside try-with-resources, so both
     * streams are closed before the file's version is read.
     */
    private boolean downloadFromServer(String resourcePath, String downloadPath, String file, boolean saveFileInfo) {
        try {
            URLConnection conn = ClientResources.getServerResource(resourcePath);
            conn.connect();
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(downloadPath + file)) {
                int byteRead = 0;
                while (byteRead != -1) {
                    byteRead = in.read();
                    if (byteRead != -1) {
                        out.write(byteRead);
                    }
                }
            }
        } catch (IOException | WebServiceException e) {
            LOGGER.error("Fault getting server resource: " + resourcePath, e);
            return false;
        }
        if (saveFileInfo) {
            addFileInformation(downloadPath + file, file);
        } 
        return true;
    }

    /**
     * Reads the file's version through a WMI query and stores it, with the workstation and user,
     * under fileName. Backslashes are doubled because the WQL string literal treats a backslash as
     * an escape. If the file is missing or the query output contains "ERROR", only an error is
     * logged and no entry is added.
     */
    private void addFileInformation(String filePath, String fileName) {
        String cmd = "wmic datafile where \"name='" + filePath.replace("\\", "\\\\") + "'\" get Version /value";
        String version = "";
        File executable = new File(filePath);
        if (executable.exists()) {
            version = runProcess(cmd);
            if (!version.contains("ERROR")) {
                if (fileInfo == null) {
                    fileInfo = new HashMap<>();

                }
                String[] versionParts = version.split("=");
                version = versionParts.length >= 2 ? versionParts[1] : "";
                EDynArray data = new EDynArray();
                EDynArray workStation = TriPosUtilities.getWorkStationInfo();
                data.set(1, 1, workStation.get(1));
                data.set(1, 3, version);
                data.set(1, 4, EclipseSession.getUserID());
                fileInfo.put(fileName, data);
            } else {
                LOGGER.error("Error while runing command to get " + fileName + " file information:  " + version);
            }
        } else {
            LOGGER.error("Error while saving file information. File " + filePath + " does not exist.");
        }
    }

    /**
     * Completes the version record from addFileInformation with the branch in field 7, the
     * account, acceptor and token as three values of field 8, and the terminal in field 9. It then
     * hands the record to the server subroutine. It is a no-op, with only a log entry, when the
     * installer's file information was never recorded.
     */
    public void saveInstallationData() {
        String errorMsg = "";
        EDynArray data = fileInfo != null ? fileInfo.get(TRIPOS_FILE_NAME) : null;
        if (data != null) {

            data.set(1, 7, triPOSBranch);
            data.set(1, 8, 1, credentials.get(ACCOUNT_ID));
            data.set(1, 8, 2, credentials.get(ACCEPTOR_ID));
            data.set(1, 8, 3, credentials.get(ACCOUNT_TOKEN));
            data.set(1, 9, credentials.get(TERMINAL_ID));

            try {
                // Argument 0 carries the record, argument 1 the flag true, and argument 2 comes
                // back holding an error message, where an empty text means success.
                EclipseSubroutine sub = new EclipseSubroutine("TRIPOS.VR.DATA", 3);
                sub.setArg(0, data.toString());
                sub.setArg(1, true);
                sub.call();

                errorMsg = sub.getArg(2);
                if (!errorMsg.isEmpty()) {
                    LOGGER.error("Error calling TRIPOS.VR.DATA routine: " + errorMsg);
                }
            } catch (SessionException e) {
                LOGGER.error("Cannot update triPOS installation information: " + errorMsg, e);
            }
        } else {
            LOGGER.error("There's no triPOS Installation data to be stored. ");
        }

    }

    /**
     * Installs or reuses the device's USB driver and then calls installTriPOS. An
     * already-installed MSI driver is reused with the COM port found in the registry. The other
     * two drivers are always reinstalled, with the port from the lane settings.
     */
    private boolean initializeInstallation(EDynArray data) {
        String portNumber = "";
        EDynArray usbInfo = new EDynArray(data.get(TriPosSetupWizard.ConfigurationStep.LANE_SETTING_INFORMATION.getNumStep(), 3).toString());
        //Verifying if Driver is installed
        setOutput("\nVerifying if Driver is installed...");
        boolean isDriverInstalled = isDriverInstalled();
        if (deviceToInstall.equals(Device.VERIFONE_MX915) && isDriverInstalled) {
            setOutput("\n" + deviceToInstall.getDriverName() + " is already installed....");
            setOutput("\nSearching the port used....");
            String comPort = getComPortUsedByVerifone();
            if (!comPort.trim().isEmpty() && !comPort.toUpperCase().contains("ERROR")) {
                // Strips the "COM" prefix, so "COM9" gives "9". The value needs at least three
                // characters, or substring throws.
                portNumber = comPort.trim().substring(3);
                setOutput("\nCOM port number used: " + comPort);
                // The full port text, such as "COM9", is what installTriPOS receives, not the
                // stripped number.
                return installTriPOS(comPort, data);
            } else {
                setOutput("\nIt is recommended to uninstall the current version of Verifone.");
                return false;
            }
        } else if ((deviceToInstall.equals(Device.INGENICO_iS250) || deviceToInstall.equals(Device.INGENICO_LANE5000))
                && isDriverInstalled) {
            setOutput("\nIngenico driver will be re-installed.");
        } else {
            setOutput("\nInitializing the USB Driver Installation....");
        }

        String driverPathFile = downloadPath + deviceToInstall.getDriverFileName();
        setOutput("\nPath file: " + driverPathFile);
        File driver = new File(driverPathFile);
        if (driver.exists()) {
            portNumber = usbInfo.get(COM_PORT_NUMBER).toString();
            // The driver commands take the bare number, so "COM5" becomes "5". A value shorter
            // than three characters throws here.
            portNumber = portNumber.trim().substring(3);
            setOutput("\nCOM Port Number: " + portNumber);

            String cmd = deviceToInstall.getDriverInstallCmd();
            if (deviceToInstall.equals(Device.INGENICO_iS250) || deviceToInstall.equals(Device.INGENICO_LANE5000)) {
                cmd = cmd.replace("{IngenicoUSBDriverSexe}", driverPathFile).replace("{port}", portNumber);
            } else if (deviceToInstall.equals(Device.VERIFONE_MX915)) {
                    cmd = cmd.replace("{mode}", "/qn").replace("{filePath}", driverPathFile)
                            .replace("{portMx}", portNumber).replace("{logPath}", downloadPath);
            }
            String out = runProcess(cmd);
            // runProcess marks failures only through "ERROR" text, so an installer that fails
            // silently passes this check. The isDriverInstalled check below is what confirms the
            // result.
            if (out.toUpperCase().contains("ERROR")) {
                setOutput("\n" + out);
                return false;
            }

            // Silent install did not register the driver; retry with the basic UI
            if (deviceToInstall.equals(Device.VERIFONE_MX915) && !isDriverInstalled()) {
                // Only the {mode} value in the already-filled command changes, so the retry reuses
                // the same file, port and log path.
                cmd = cmd.replace("/qn", "/qb");
                out = runProcess(cmd);
                if (out.toUpperCase().contains("ERROR")) {
                    setOutput("\n" + out);
                    return false;
                }
            }

            if (isDriverInstalled()) {
                setOutput("\nUSB Driver installation Successful.");
                // The service is configured with the full port text from the lane settings, such
                // as "COM5".
                return installTriPOS(usbInfo.get(COM_PORT_NUMBER).toString(), data);
            } else {
                setOutput("\nUSB Driver Installer -- Installation operation failed.");
                return false;
            }
        } else {
            setOutput("\nFile not found.");
            return false;
        }
    }

    /**
     * Reads both wizard records, keeps the credentials and branch for saveInstallationData, fills
     * every placeholder of TRIPOS_INSTALL_CMD and runs it. Success is confirmed by querying the
     * Windows service, not by the installer's output. The credentials are stored before the file
     * check, so they are set even when the installer file is missing.
     */
    private boolean installTriPOS(String portNumber, EDynArray data) {
        setOutput("\nInitializing the triPOS Installation....");
        EDynArray configInfo = new EDynArray(data.get(TriPosSetupWizard.ConfigurationStep.CONFIGURATION_INFORMATION.getNumStep(), 3).toString());
        EDynArray laneInfo = new EDynArray(data.get(TriPosSetupWizard.ConfigurationStep.LANE_SETTING_INFORMATION.getNumStep(), 3).toString());
        String triPosPath = downloadPath + TRIPOS_FILE_NAME;
        boolean manualEntry = laneInfo.get(MANUAL_ENTRY).toBoolean();
        boolean isEMVSuppported = configInfo.get(EMV_SUPPORTED).toBoolean();
        boolean testMode = configInfo.get(TEST_MODE).toBoolean();
        boolean isCSCSupported = laneInfo.get(CSC_SUPPORTED).toBoolean();
        boolean isContactLessMsdEntryAllowed = laneInfo.get(CONTACT_LESS_MSD_ENTRY).toBoolean();
        credentials = new HashMap<>();
        credentials.put(ACCOUNT_ID, configInfo.get(ACCOUNT_ID).toString());
        credentials.put(ACCEPTOR_ID, configInfo.get(ACCEPTOR_ID).toString());
        credentials.put(ACCOUNT_TOKEN, configInfo.get(ACCOUNT_TOKEN).toString());
        credentials.put(TERMINAL_ID, configInfo.get(TERMINAL_ID).toString());
        triPOSBranch = configInfo.get(BRANCH).toString();

        setOutput("\nPath File: " + triPosPath);
        File driver = new File(triPosPath);
        if (driver.exists()) {
            String cmd = TRIPOS_INSTALL_CMD
                    .replace("{triPOSexe}", triPosPath)
                    .replace("{company}", quotedArgumentValue(configInfo.get(COMPANY_NAME).toString()))
                    .replace("{acceptId}", quotedArgumentValue(configInfo.get(ACCEPTOR_ID).toString()))
                    .replace("{accId}", quotedArgumentValue(configInfo.get(ACCOUNT_ID).toString()))
                    .replace("{accToken}", quotedArgumentValue(configInfo.get(ACCOUNT_TOKEN).toString()))
                    .replace("{market}", quotedArgumentValue(configInfo.get(MARKET_CODE).toString()))
                    .replace("{listPort}", quotedArgumentValue(configInfo.get(SERVER_PORT).toString()))
                    .replace("{termId}", quotedArgumentValue(configInfo.get(TERMINAL_ID).toString()))
                    .replace("{laneId}", quotedArgumentValue(laneInfo.get(LANE_ID).toString()))
                    .replace("{manualEntry}", manualEntry ? "true" : "false")
                    .replace("{driverValue}", deviceToInstall.getConfigValue())
                    .replace("{port}", quotedArgumentValue(portNumber))
                    .replace("{signature}", TriPosSignature.Format.ASCII3BYTE.toString())
                    .replace("{initOnStart}", deviceToInstall.isInitializeonStartup())
                    .replace("{terminalType}", deviceToInstall.getTerminalType())
                    .replace("{dataBits}", deviceToInstall.getDataBits())
                    .replace("{parity}", deviceToInstall.getParity())
                    .replace("{stopBits}", deviceToInstall.getStopBits())
                    .replace("{bauds}", deviceToInstall.getBaudRate())
                    .replace("{handShake}", deviceToInstall.getHandshake())
                    .replace("{emv}", isEMVSuppported ? "true" : "false")
                    .replace("{isCSCSupported}", isCSCSupported ? "true" : "false")
                    .replace("{isContactLesMSDEntryAllowed}", isContactLessMsdEntryAllowed ? "true" : "false")
                    .replace("{testMode}", testMode ? "true" : "false")
                    .replace("{logTriPOSPath}", downloadPath + "triPOSLog.txt");            
            String out = runProcess(cmd);
            if (out.toUpperCase().contains("ERROR")) {
                setOutput("\n" + out);
                return false;
            }

            try {
                // Gives the new service time to register before sc query runs. If the wait is
                // interrupted, the check still goes ahead right away.
                Thread.sleep(TimeUnit.SECONDS.toMillis(5));
            } catch (InterruptedException e) {
                LOGGER.error("Error waiting for triPOS service:" + e.getMessage());
            }

            isTriPOSSuccessful = isTriPOSInstalled();
            if (isTriPOSSuccessful) {
                setOutput("\nTriPOS installation Succesful.");
                return true;
            } else {
                setOutput("\nTriPOS Installer -- Installation operation failed.");
                return false;
            }
        } else {
            setOutput("\nFile not found.");
            return false;
        }

    }

    /**
     * Makes a value fit between the template's double quotes. Embedded quotes are removed, and
     * trailing backslashes are doubled so the Windows argument parser does not read the last one
     * as escaping the closing quote. For example, C:\dir\ becomes C:\dir\\, a null value becomes
     * empty, and a\b is left unchanged because only trailing backslashes count.
     */
    private static String quotedArgumentValue(String value) {
        String text = value == null ? "" : value.replace("\"", "");
        int trailing = 0;
        while (trailing < text.length() && text.charAt(text.length() - 1 - trailing) == '\\') {
            trailing++;
        }
        StringBuilder result = new StringBuilder(text);
        for (int i = 0; i < trailing; i++) {
            result.append('\\');
        }
        return result.toString();
    }

    /**
     * Runs "sc query" on the service name and treats any output line containing STATE as proof
     * that the service exists, whatever its state. The text "does not exist as an installed
     * service" stops the scan with false.
     */
    public static boolean isTriPOSInstalled() {
        boolean isInstalled = false;
        String notInstalledServiceMsg = "The specified service does not exist as an installed service.";
        String process = "sc query " + TRIPOS_SERVICE_NAME;
        String out = runProcess(process);
        String status = "";
        for (String line : out.split("\n")) {
            if (line.contains("STATE")) {
                isInstalled = true;
                // Takes the single character two places after the colon. For a line "STATE : 4
                // RUNNING" this gives "4", which is used only to decide whether to log.
                status = line.substring(line.indexOf(":") + 2, line.indexOf(":") + 3);
            } else if (line.contains(notInstalledServiceMsg)) {
                LOGGER.error("Error while running the process:" + process + "\\n Out:" + out);
                isInstalled = false; // triPOS Service is not Installed.

                break;
            }
        }

        if (status.isEmpty()) {
            LOGGER.error("Error while running the process:" + process + "\\n Out:" + out);
        }

        return isInstalled;
    }

    /**
     * Runs the command and returns its non-blank stdout lines, then its non-blank stderr lines,
     * each ended with "\n". It returns only after the process exits. On an IO or interrupt failure
     * the text gets "ERROR: " and the message, which is the marker that callers search for. Stderr
     * text only counts as a failure to callers if it itself contains "ERROR".
     */
    private static String runProcess(String statement) {
        Runtime runtime = Runtime.getRuntime();
        StringBuilder out = new StringBuilder("");
        try {
            // Runtime.exec(String) splits the command on whitespace without honouring quotes, so
            // how the quoted paths and values reach the program depends on the program's own
            // command-line parsing.
            Process process = runtime.exec(statement);
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line = "";
            while ((line = reader.readLine()) != null) {
                if (!line.trim().isEmpty()) {
                    out.append(line).append("\n");
                }
            }

            BufferedReader errorReader = new BufferedReader(new InputStreamReader(process.getErrorStream()));
            line = "ERROR: ";
            while ((line = errorReader.readLine()) != null) {
                if (!line.trim().isEmpty()) {
                    out.append(line + "\n");
                }
            }

            process.waitFor();
            reader.close();
        } catch (IOException | InterruptedException e) {
            LOGGER.error(e.getMessage(), e);
            out.append("ERROR: ").append(e.getMessage());

        }
        return out.toString();
    }

    /**
     * Loads the JDK's Windows-only NTSystem class by reflection, so the code still loads where
     * that class is absent. It returns true only if the current user's group IDs include the SID
     * checked below. Any failure, in loading or in the call, gives false.
     */
    public static boolean isAdminPrivileges() {
        Method userNameGetter = null;
        Method domainGetter = null;
        Method groupsIDsGetter = null;
        Object userInfoProvider = null;
        String userInfoProviderClassName = "com.sun.security.auth.module.NTSystem";
        String userNameGetterName = "getName";
        String groupsIDsGetterName = "getGroupIDs";
        String domainGetterName = "getDomain";
        try {
            Class<?> userInfoProviderClass = Class.forName(userInfoProviderClassName);

            userInfoProvider = userInfoProviderClass.newInstance();
            userNameGetter = userInfoProviderClass.getMethod(userNameGetterName);
            domainGetter = userInfoProviderClass.getMethod(domainGetterName);
            groupsIDsGetter = userInfoProviderClass.getMethod(groupsIDsGetterName);

        } catch (Throwable e) {
            LOGGER.error(e.getMessage(), e);
            userInfoProvider = null;
            userNameGetter = null;
        }

        if (userInfoProvider != null) {
            try {
                String[] groups = (String[]) groupsIDsGetter.invoke(userInfoProvider);
                for (String group : groups) {
                    // Well-known SID of the local Administrators group
                    if (group.equals("S-1-5-32-544")) {
                        return true;
                    }
                }
                return false;
            } catch (Throwable e) {
                LOGGER.error("Cannot reliably obtain the current user name from the operating system", e);
                return false;
            }
        }
        return false;
    }

    /**
     * Returns true only when the registry query exits with status 0. A non-zero exit or any
     * exception gives false.
     */
    public static boolean isSystemAdminUser() {
        boolean isAdmin = false;
        try {
            String command = "reg query \"HKU\\S-1-5-19\"";
            Process p = Runtime.getRuntime().exec(command);
            p.waitFor();
            int exitValue = p.exitValue();
            if (0 == exitValue) {
                isAdmin = true;
            }
        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
        }
        return isAdmin;
    }

    /**
     * Detection differs by device. The MSI driver is found by its product name in the
     * installed-product list, and the other drivers by an InstallDir value under their versioned
     * registry key. deviceToInstall must already be set by initialize.
     */
    public boolean isDriverInstalled() {
        String out = "";

        if (deviceToInstall.equals(Device.VERIFONE_MX915)) {
            out = runProcess("wmic product get name");
            if (!out.isEmpty()) {
                for (String line : out.split("\n")) {
                    if (line.contains(deviceToInstall.getDriverName())) {
                        return true;
                    }
                }
            }

        } else if (deviceToInstall.equals(Device.INGENICO_iS250) || deviceToInstall.equals(Device.INGENICO_LANE5000)) {
            out = runRegQuery("REG QUERY \"HKLM\\SOFTWARE\\INGENICO\\IngenicoUSBDrivers_2.80\" /v InstallDir");
            if (out.contains("InstallDir")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the port text from the registry, such as "COM9" from a value containing
     * "Communication Port: COM9". On a failed query it returns the error text itself, which also
     * goes to the log. If the value is missing, it returns an empty string. The caller rejects
     * both the error text and the empty string.
     */
    private String getComPortUsedByVerifone() {
        String comPortNumber = "";
        String out = runRegQuery("REG QUERY \"HKLM\\SOFTWARE\\Verifone Inc\\Verifone USB Driver Installer\\Setup\" /v mxPort");
        if (out.startsWith("ERROR")) {
            output.append("\n").append(out);
            comPortNumber = out;
        } else if (out.contains("Communication Port")) {
            comPortNumber = out.substring(out.indexOf("Communication Port:")).trim();
            comPortNumber = comPortNumber.split(":")[1].trim();
        }
        return comPortNumber;
    }

    private String runRegQuery(String regQuery) {
        String out = "";

        // Query the registry view matching the OS, not the JVM's bitness
        StringBuilder cmd = new StringBuilder(regQuery);
        // A 32-bit JVM on a 64-bit OS would otherwise see the redirected 32-bit view, and /reg:64
        // forces the native view. /reg:32 covers the opposite mismatch.
        if (isOS64bit() && !isJavaArch64bit()) {
            cmd.append(" /reg:64");
        } else if (!isOS64bit() && isJavaArch64bit()) {
            cmd.append(" /reg:32");
        }
        out = runProcess(cmd.toString());

        return out;
    }

    /**
     * On Windows, the ProgramFiles(x86) variable is only defined on 64-bit systems, which avoids
     * relying on os.arch, since that reports the JVM's architecture.
     */
    private static boolean isOS64bit() {
        boolean is64bit = false;
        if (System.getProperty("os.name").contains("Windows")) {
            is64bit = (System.getenv("ProgramFiles(x86)") != null);
        } else {
            is64bit = (System.getProperty("os.arch").indexOf("64") != -1);
        }
        return is64bit;
    }

    /**
     * A 32-bit JVM reports os.arch as "x86", while 64-bit ones report values such as "amd64".
     */
    private static boolean isJavaArch64bit() {
        return !System.getProperty("os.arch").contains("x86");
    }

    /**
     * Lists COM1 to COM256 at positions 1 to 256, and the position always equals the port number.
     * Ports that appear in the serial registry map get an "(in use)" suffix. For example, if COM3
     * is in use, position 3 holds "COM3(in use)".
     */
    public static EDynArray getPortsAvailable() {
        EDynArray ports = new EDynArray();
        List<String> portsInUse = getCOMPortsUsed();
        for (int i = 1; i <= 256; i++) {
            String portNumber = "COM" + i;
            if (!portsInUse.contains(portNumber)) {
                ports.set(1, i, portNumber);
            } else {
                ports.set(1, i, portNumber + "(in use)");
            }
        }
        return ports;
    }

    /**
     * Parses the SERIALCOMM registry listing into port names. A failed query gives an empty list,
     * so then every port shows as free.
     */
    public static List<String> getCOMPortsUsed() {
        StringBuilder cmd = new StringBuilder("REG QUERY \"HKLM\\HARDWARE\\DEVICEMAP\\SERIALCOMM\"");
        List<String> portsInUse = new ArrayList<>();
        if (isOS64bit() && !isJavaArch64bit()) {
            cmd.append(" /reg:64");
        } else if (!isOS64bit() && isJavaArch64bit()) {
            cmd.append(" /reg:32");
        }
        String out = runProcess(cmd.toString());
        if (!out.startsWith("ERROR")) {
            String comPortNumber = "";
            String[] lines = out.split("\n");

            // First line is the registry key header
            for (int c = 1; c < lines.length; c++) {
                // A data line such as "\Device\Serial0 REG_SZ COM1" splits around REG_SZ, and the
                // trimmed right side, here "COM1", is kept. Lines without REG_SZ are skipped.
                String[] columns = lines[c].split("REG_SZ");

                if (columns.length > 1) {
                    comPortNumber = columns[1].trim();
                    portsInUse.add(comPortNumber);

                }
            }
        }
        return portsInUse;

    }
    
    /**
     * A port counts as available if a server socket can bind to it right now. The socket is closed
     * at once, so another process could still take the port before the service does.
     */
    public static boolean isServerPortAvailable(int serverPort) {
        try {
            ServerSocket server  = new ServerSocket(serverPort); 
            serverPort = server.getLocalPort();
            server.close();
            return true;
        } catch (IOException ex) {
            LOGGER.warn("Address already in use: JVM_Bind");
            return false;
        }
    }
    
    /**
     * Tries the preferred ports in order and returns the first that binds. If none is free, it
     * binds port 0 so the OS assigns a free one. It returns 0 only if even that fails.
     */
    public static int getServerPortAvailable() {
        int[] ports = {8080, 8081, 8090, 9090};
        int portNumber = 0;
        for (int port : ports) {
            try {
                ServerSocket server  = new ServerSocket(port);
                portNumber = server.getLocalPort();
                server.close();
                break;
            } catch (IOException ex) {
                LOGGER.warn("Address already in use: JVM_Bind");
            }
        }
        
        // None of the preferred ports is free; let the system pick one
        if (portNumber == 0) {
            try {
                ServerSocket server  = new ServerSocket(0);
                portNumber = server.getLocalPort();
                server.close();
            } catch (IOException e) {
                LOGGER.warn(e.getMessage());
            }
        }
        
        return portNumber;
    }
    
    /**
     * Rewrites the file with the buffer's lines, each ended by the platform line separator. A
     * write failure is logged and reported to the user as a failed test-mode setting.
     */
    private boolean writeConfigFile(File file, StringBuilder out) {
        try {
            PrintWriter pr = new PrintWriter(new FileWriter(file));
            String[] lines = out.toString().split("\n");
            for (String line : lines) {
                pr.println(line);
            }

            pr.close();
            return true;
        } catch (IOException e) {
            LOGGER.error("Error trying to write the triPOS config file.", e);
            setOutput("\n***** Setting the test mode value FAILED. Contact Eclipse Support for more assistance. *****");
            return false;
        }

    }
    
    public static boolean isWinOperatingSystem() {
        // The match is case-sensitive, so it depends on OPERATING_SYSTEM holding the lowercase
        // "win".
        if (TriPosConfiguration.OPERATING_SYSTEM.indexOf("win") >= 0) {
            return true;
        }

        return false;
    }
    
    /**
     * Only two devices are placed in the list, at positions 1 and 2. VERIFONE_MX915 is not among
     * them, although the rest of the class supports it.
     */
    public static EDynArray getDevicesAvailable() {
         EDynArray devices = new EDynArray();
         devices.set(1,1,Device.INGENICO_iS250);
         devices.set(1,2,Device.INGENICO_LANE5000);
         return devices;
    }

}
