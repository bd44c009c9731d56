/*
 * Rewrites device agent configuration files in a directory and reports the workstation's host name
 * and address. updateConfigFiles scans one directory for .cfg files and derives an address from
 * each file name. It reads each file into memory, replaces four setting lines, then writes the
 * result back over the original. getWorkStationInfo is independent and returns the local host name
 * and address in an EDynArray. The constants hold default paths and retry counts, the key prefixes
 * that select lines to rewrite, and a template of the file layout with {placeholder} tokens.
 */
package com.obnedor.addon.creditcard.epa;

import com.obnedor.EDynArray;
import com.intuit.dms.framework.logging.Logger;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

/**
 * <b>PACKAGE</b>:com.obnedor.addon.creditcard.epa <br>
 * <br>
 * EPAFileConfiguration updates the Device Agent configuration files on the Windows installation
 * directory and retrieves information about the current workstation.<br>
 */
public class EPAFileConfiguration {

    /**
     * Declare Constant Values required to be used in EPA configuration.
     *
     */
    static final String default_app_path = "C:\\\\Program Files (x86)\\\\Epicor\\\\CRE\\\\PaymentCompanionWindows";
    /**
     * The app, config and log paths spell each separator as four backslashes in source, so their
     * values hold two backslash characters per separator; this exe path holds one.
     */
    static final String default_exe_path = "C:\\Program Files (x86)\\Epicor\\CRE\\PaymentCompanionWindows\\payment_companion_windows.exe";
    static final String default_config_path = "C:\\\\Program Files (x86)\\\\Epicor\\\\CRE\\\\PaymentCompanionWindows\\\\Configs";
    static final String default_log_path = "C:\\\\WindowsDeviceAgentLogs";
    /**
     * Retry counts are strings, matching the String parameters of updateConfigFiles, which are
     * appended to the key text as written.
     */
    static final String default_pinpad_reconn_ct = "3";
    static final String default_epa_reconn_ct = "3";

    /**
     * Constants used to manipulate the Device Agent configuration files.
     *
     */
    static final String config_app_data_path = "app_data_path=";
    /**
     * Each key includes its '=', so a line matches only where the key is followed by its value
     * separator, not where the bare word appears in a comment.
     */
    static final String config_log_level = "app_log_level=";
    static final String config_pinpad_reconn_ct = "pinpad_conn_retry_count=";
    static final String config_epa_conn_retry_count = "epa_conn_retry_count=";

    /**
     * Update the Configuration files associated with the Windows Payment Companion App
     *
     * @param path the path to find and update the configuration
     * @param app_path the value for app_data setting
     * @param log_level the value for app_log_level setting
     * @param pinpad_reconn_ct the value for pinpad_reconn_ct setting
     * @param epa_reconn_ct the value for epa_reconn_ct setting
     *
     */
    public void updateConfigFiles(String path, String app_path, String log_level, String pinpad_reconn_ct, String epa_reconn_ct) {
        // One list is reused for every file, and it is cleared before each read so that no file
        // receives another file's lines.
        List<String> lines = new ArrayList<>();
        String line = null;
        try {
            File dir = new File(path);
            File[] directoryListing = dir.listFiles();
            // listFiles returns null when path is not a readable directory; in that case nothing
            // is changed and no error is reported.
            if (directoryListing != null) {
                for (File file : directoryListing) {
                    long fileLength = file.getName().length();
                    // The extension test ignores case, so a name ending in .CFG also qualifies.
                    boolean isConfigFile = file.getName().toLowerCase().endsWith(".cfg");
                    // The 24-character minimum keeps the substring below from failing. A
                    // 24-character name yields an empty address. A 33-character name yields the
                    // nine characters after the first twenty and before the four-character
                    // extension.
                    if (fileLength >= 24 && isConfigFile) {
                        String fileName = file.getName();
                        // Everything between the first twenty characters and the extension is
                        // taken as the address and becomes the last folder of the new
                        // app_data_path value.
                        String ip = fileName.substring(20, fileName.length() - 4);

                        //Get information from the configuration file
                        lines.clear();
                        FileReader fr = new FileReader(file);
                        BufferedReader br = new BufferedReader(fr);
                        while ((line = br.readLine()) != null) {
                            if (line.contains(config_app_data_path)) {
                                line = line.replace(line, config_app_data_path + app_path + "\\" + ip);
                            }

                            if (line.contains(config_log_level)) {
                                line = line.replace(line, config_log_level + log_level);
                            }

                            if (line.contains(config_pinpad_reconn_ct)) {
                                line = line.replace(line, config_pinpad_reconn_ct + pinpad_reconn_ct);
                            }

                            if (line.contains(config_epa_conn_retry_count)) {
                                line = line.replace(line, config_epa_conn_retry_count + epa_reconn_ct);
                            }
                            // readLine strips the original line terminators, so every line,
                            // including the last, is written back ending in a single \n even if
                            // the file used \r\n.
                            lines.add(line + "\n");
                        }
                        // The file is fully read and the reader closed before the writer opens,
                        // because opening a FileWriter truncates the file; at that point lines
                        // holds the only copy of the content.
                        fr.close();
                        br.close();

                        //Configure the file
                        FileWriter fw = new FileWriter(file);
                        BufferedWriter out = new BufferedWriter(fw);
                        for (String s : lines) {
                            out.write(s);
                        }
                        out.flush();
                        out.close();
                    }
                }
            }
        } catch (Exception ex) {
            // The try covers the whole loop, so an exception on one file stops processing of the
            // rest; it is printed to standard error and not passed to the caller.
            ex.printStackTrace();
        }
    }

    /**
     * Retrieves the WorkStation Information (i.e.: Name, IP Address)
     *
     * @return return the curent Workstation Information (Name, IP)
     *
     */
    public EDynArray getWorkStationInfo() {
        EDynArray data = new EDynArray();
        try {

            // If getLocalHost fails, the error is logged and the returned array stays empty.
            InetAddress localHost = InetAddress.getLocalHost();
            // Position 1 holds the host name and position 2 the textual IP address.
            data.set(1, localHost.getHostName());
            data.set(2, localHost.getHostAddress());

        } catch (UnknownHostException e) {
            LOGGER.error("Error trying to obtain the WorkStation Name." + e);
        }

        return data;
    }

    private static final String CLASS_NAME = EPAConfig.class.getName();
    /**
     * Only getWorkStationInfo writes through this logger; updateConfigFiles reports through
     * printStackTrace instead.
     */
    private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);

    // Config files content
    static final String CONFIG_FILE_CONTENT =
        "[AppData]\r\n" +
            "# App data path would have most of runtime files created including logs in respective sub folders\r\n" +
            "app_data_path={app_data_path}\r\n" +
            "\r\n" +
            "[Logging]\r\n" +
            "# Application level logs supported log levels are CRITICAL, ERROR, WARNING, INFO, DEBUG\r\n" +
            "app_log_level={app_log_level}\r\n" +
            "\r\n" +
            "[DevModeOptions]\r\n" +
            "# Default value false\r\n" +
            "is_dev_mode={dev_mode}\r\n" +
            "\r\n" +
            "[EpaHubConfig]\r\n" +
            "# EPA_HUB URI that device agent consumes\r\n" +
            "epa_hub_uri={epa_hub_uri}  \r\n" +
            "\r\n" +
            "[DeviceAgentConfig]\r\n" +
            "enable_device_agent={enable_device_agent}\r\n" +
            "[ConsumingAppConfig]\r\n" +
            "# Consuming application configs\r\n" +
            "customer_identifier={customer_identifier}\r\n" +
            "store_no={store_no}\r\n" +
            "\r\n" +
            "[IP]\r\n" +
            "#To configure IP model of communication\r\n" +
            "ip_address={device_ip_address}\r\n" +
            "ip_port={device_port}\r\n" +
            "pinpad_conn_retry_count={pinpad_conn_retry_count}\r\n" +
            "\r\n" +
            "[EpaConnRetryConfig]\r\n" +
            "#To configure no of reconnection attempt for EPA service\r\n" +
            "epa_conn_retry_count={epa_conn_retry_count}";
}
