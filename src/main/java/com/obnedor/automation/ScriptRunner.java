package com.obnedor.automation;

import com.intuit.dms.framework.logging.Logger;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.URL;

/**
 * Wraps the scripting library's ScriptRunner by reflection, so this class compiles without that
 * library; it must be on the classpath at run time.
 */
public class ScriptRunner 
{
	private Class <?> runnerClass;
	private Object realRunner;
	
	private static final Logger LOGGER = Logger.getLogger(ScriptRunner.class);

	public ScriptRunner()
	{
		try
		{
			// Runs scripts with the JRUBY value of the library's ScriptLanguage enum.
			@SuppressWarnings("unchecked")
			Class <? extends Enum> enumClass = 
				(Class <? extends Enum>)Class.forName("com.intuit.dms.framework.scriptrunner.ScriptLanguage");
			Object scriptLangRuby = Enum.valueOf(enumClass, "JRUBY");
	
			this.runnerClass = Class.forName("com.intuit.dms.framework.scriptrunner.ScriptRunner");		
			Constructor <?> constructor = this.runnerClass.getConstructor(enumClass);
			
			this.realRunner = constructor.newInstance(scriptLangRuby);
		}
		catch (Exception ex)
		{
			LOGGER.error("SCRIPT ERROR ", ex);
			throw new IllegalArgumentException("Error creating com.intuit.dms.framework.scriptrunner.ScriptRunner", ex);
		}
	}
	
	/**
	 * Each call looks the method up again by name and parameter types; a missing method or an
	 * exception from the script surfaces as IllegalArgumentException.
	 */
	public void setGlobalVariable(String varName, Object value)
	{
		try
		{
			Method setDataMethod = this.runnerClass.getMethod("setGlobalVariable", String.class, Object.class);
			setDataMethod.invoke(this.realRunner, varName, value);
		}
		catch (Exception ex)
		{
			LOGGER.error("SCRIPT ERROR ", ex);
			throw new IllegalArgumentException("Error setting test data", ex);
		}
	}
	
	public void setTestData(String testData)
	{
		try
		{
			Method setDataMethod = this.runnerClass.getMethod("setTestData",String.class);
			
			setDataMethod.invoke(this.realRunner, testData);
		}
		catch (Exception ex)
		{
			LOGGER.error("SCRIPT ERROR ", ex);
			throw new IllegalArgumentException("Error setting test data", ex);
		}
	}
	
	/**
	 * The three runScript overloads differ only in the argument type passed to the matching
	 * library method.
	 */
	public Object runScript(String classpathEntry)
	{
		try
		{
			Method runScriptMethod = this.runnerClass.getMethod("runScript", String.class);
			
			return runScriptMethod.invoke(this.realRunner, classpathEntry);
		}
		catch (Exception ex)
		{
			LOGGER.error("SCRIPT ERROR ", ex);
			throw new IllegalArgumentException("Error running script", ex);
		}
	}
	
	public Object runScript(File scriptFile)
	{
		try
		{
			Method runScriptMethod = this.runnerClass.getMethod("runScript", File.class);
			
			return runScriptMethod.invoke(this.realRunner, scriptFile);
		}
		catch (Exception ex)
		{
			LOGGER.error("SCRIPT ERROR ", ex);
			throw new IllegalArgumentException("Error running script", ex);
		}
	}
	
	public Object runScript(URL scriptUrl)
	{
		try
		{
			Method runScriptMethod = this.runnerClass.getMethod("runScript", URL.class);
			
			return runScriptMethod.invoke(this.realRunner, scriptUrl);
		}
		catch (Exception ex)
		{
			LOGGER.error("SCRIPT ERROR ", ex);
			throw new IllegalArgumentException("Error running script", ex);
		}
	}
	
}
