package com.intuit.dms.framework.scriptrunner;

/**
 * The languages a {@link ScriptRunner} runs scripts in.
 */
public enum ScriptLanguage {
    JRUBY
}
