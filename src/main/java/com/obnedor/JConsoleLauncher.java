/*
 * Starts the JDK's jconsole tool as a separate process on a new thread, so the caller returns at
 * once; failures are logged and shown to the user in an error dialog.
 */
package com.obnedor;

import com.intuit.dms.framework.logging.Logger;

import java.io.File;

import javax.swing.JOptionPane;

public class JConsoleLauncher {

    private static final Logger LOGGER = Logger.getLogger(JConsoleLauncher.class );
    
    public static void launch() {

        // Built from the JAVA_HOME environment variable plus a Windows executable name; if the
        // variable is unset, getenv returns null and the path begins with the text null.
        final String jconsole = System.getenv("JAVA_HOME") + File.separator + "bin" + File.separator + "jconsole.exe";

        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // exec only starts the process and does not wait for it to finish, so the
                    // thread ends right after launching.
                    Runtime.getRuntime().exec( jconsole );
                } catch( Exception e ) {
                    // We want to catch all the exceptions (including subclasses) and log 
                    // them and inform the user as to why the JConsoleLauncher won't work.
                    String errorMessage = "Unable to launch JConsole. Please verify you have\na Java Development Kit (JDK) installed and the JAVA_HOME\nenvironment variable is set.\nError message:" + e.getMessage();
                    LOGGER.error( errorMessage );
                    JOptionPane.showMessageDialog( null, errorMessage, "Unable to Launch JConsole", JOptionPane.ERROR_MESSAGE );
                }
            }
        });

        t.start();
    }
    
}
