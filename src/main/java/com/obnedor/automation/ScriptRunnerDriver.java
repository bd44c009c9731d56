/*
 * Builds a small window where a user picks a script file and an optional test data file and runs
 * the script through a ScriptRunner. initContent lays out the two file fields above the Run and
 * Close buttons. Button events reach actionPerformed, which either calls runScript or closes the
 * window. The chosen paths are saved as screen settings when the window closes and restored into
 * the fields when it opens, so frameOpened relies on initContent having already created both
 * fields.
 */
package com.obnedor.automation;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.FileUtils;
import com.obnedor.inputs.FileChooserValidation;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.perftest.EventTimer;
import com.obnedor.perftest.TestRunStatistics;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

public class ScriptRunnerDriver extends ContentPane {

    private final static Logger logger = Logger.getLogger(ScriptRunnerDriver.class);
    /**
     * Keys under which the two paths are kept between sessions. frameOpened reads and
     * windowCloseAllowed writes these same keys, so renaming one side loses the saved value.
     */
    private static final String SCREEN_FILE_KEY = "SCREEN_FILE";
    private static final String DATA_FILE_KEY = "DATA_FILE";

    private InputField scriptInput;
    private InputField dataFileInput;


    public ScriptRunnerDriver(){
        super("Script Runner");
    }

    @Override
    public void initContent(){
        setLayout(new BorderLayout());
        setBorder(BorderFactory.createEmptyBorder(6, 5, 0, 5));
        add(createInputs(), BorderLayout.NORTH);
        add(createButtons(), BorderLayout.SOUTH);
    }

    private Container createInputs(){
        scriptInput = new InputField("SCRIPT", new FileChooserValidation( false), -1, true);
        dataFileInput = new InputField("DATA", new FileChooserValidation( false), -1, true);

        scriptInput.setPreferredWidth(35);

        final InputPanel inputs = new InputPanel();
        inputs.add("Script File",scriptInput);
        inputs.add("Test Data File", dataFileInput);

        return inputs;
    }

    private Container createButtons(){
        final JPanel p = new JPanel();

        EButton b;

        b = new EButton("RUN","Run Script",'R', this);
        p.add(b);

        b = new EButton("CLOSE","Close",'C', this);
        p.add(b);

        return p;
    }

    /**
     * Dispatches on the action command string; any command other than the two compared here is
     * ignored.
     */
    public void actionPerformed(ActionEvent e){
        final String cmd = e.getActionCommand();

        if( cmd.equals("Run Script") ){
            runScript();
        } else if( cmd.equals("Close")){
            closeWindow();
        }
    }

    /**
     * Checks and loads the data file before touching the script. An empty data path skips test
     * data entirely, while a missing path, a directory or unreadable contents show an error and
     * stop before the script is examined. The script path must be non-empty, must exist and must
     * not be a directory; only then is runScript called on the runner. Any exception, including
     * one from the runner, is only logged and is not shown to the user.
     */
    private void runScript(){
        try {
            ScriptRunner runner = new ScriptRunner();

            // Each run gets a fresh timer and statistics object, registered as globals named
            // perf_timer and perf_stats before the script is run.
            runner.setGlobalVariable("perf_timer", new EventTimer());
            runner.setGlobalVariable("perf_stats", new TestRunStatistics());

            String dataFileName = dataFileInput.getID();

            if( !dataFileName.equals("") ) {
                File dataFile = new File(dataFileName);

                if (!dataFile.exists()) {
                    EclipseOptionPane.showErrorMessage("ERRDIAG", this, "Data file does not exist");
                    return;
                } else if (dataFile.isDirectory()) {
                    EclipseOptionPane.showErrorMessage("ERRDIAG", this, "Data file cannot be a directory");
                    return;
                }

                String testData = FileUtils.readFile(dataFile);

                if (testData == null) {
                    EclipseOptionPane.showErrorMessage("ERRDIAG", this, "Error reading test Data");
                    return;
                } else {
                    runner.setTestData(testData);
                }
            }

            String scriptFileName = scriptInput.getID();

            if( scriptFileName.equals("")){
                EclipseOptionPane.showErrorMessage("ERRDIAG",this,"You must enter a Script file that exists");
            } else  {
                File scriptFile = new File(scriptFileName);

                if (scriptFile.exists() == false) {
                    EclipseOptionPane.showErrorMessage("ERRDIAG", this, "Script file does not exist");
                } else if (scriptFile.isDirectory()) {
                    EclipseOptionPane.showErrorMessage("ERRDIAG", this, "Script file cannot be a directory");
                } else {
                    runner.runScript(scriptFile);
                }
            }
        } catch (Exception e) {
           logger.error("Error running script", e);
        }
    }

    @Override
    public void frameOpened( EclipseFrameEvent evt ){
        EDynArray scriptFile = new EDynArray(getScreenSetting(SCREEN_FILE_KEY));
        EDynArray dataFile = new EDynArray(getScreenSetting(DATA_FILE_KEY));

        scriptInput.setValue(scriptFile);
        dataFileInput.setValue(dataFile);
    }

    @Override
    public boolean windowCloseAllowed( ){
        // Saves whatever the fields hold, even empty or invalid paths, and always returns true, so
        // closing is never blocked.
        String scriptFile = scriptInput.getValue().toString();
        String dataFile = dataFileInput.getValue().toString();

        setScreenSetting(SCREEN_FILE_KEY, scriptFile);
        setScreenSetting(DATA_FILE_KEY, dataFile);
        return true;
    }
}
