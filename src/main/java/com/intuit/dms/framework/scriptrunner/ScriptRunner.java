package com.intuit.dms.framework.scriptrunner;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;

import org.jruby.embed.LocalContextScope;
import org.jruby.embed.PathType;
import org.jruby.embed.ScriptingContainer;

/**
 * Runs automation scripts in a Ruby runtime of its own: the global variables and the test data
 * (the script's <code>$test_data</code>) are set before a script runs, and each run returns the
 * script's last value.
 */
public class ScriptRunner {

    private final ScriptingContainer container = new ScriptingContainer(LocalContextScope.SINGLETHREAD);

    /**
     * @param language the script language; JRUBY is the only one
     */
    public ScriptRunner(ScriptLanguage language) {
    }

    /**
     * Sets the script's global variable <code>$varName</code>.
     */
    public void setGlobalVariable(String varName, Object value) {
        container.put("$" + varName, value);
    }

    public void setTestData(String testData) {
        setGlobalVariable("test_data", testData);
    }

    /**
     * Runs a script found on the class path.
     */
    public Object runScript(String classpathEntry) {
        return container.runScriptlet(PathType.CLASSPATH, classpathEntry);
    }

    public Object runScript(File scriptFile) {
        return container.runScriptlet(PathType.ABSOLUTE, scriptFile.getAbsolutePath());
    }

    public Object runScript(URL scriptUrl) {
        try (InputStream in = scriptUrl.openStream()) {
            return container.runScriptlet(in, scriptUrl.toString());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
