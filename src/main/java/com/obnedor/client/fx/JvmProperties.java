/*
 * Builds the argument list for launching a JVM (heap, module path, module exports, garbage
 * collector, JavaFX renderer and free-form extra options) from a solar.prop properties file.
 * Loading is lazy: the first getter calls loadProperties, which reads the user-home copy or else
 * the install-folder copy, fills any missing setting with a default and then saves. Bitness,
 * renderer and extra options live in fields shared by the getters, setters and save. save writes
 * to the install folder when it can and otherwise to the user folder, and getRuntimeArguments
 * joins the three groups of arguments.
 */
package com.obnedor.client.fx;

import com.obnedor.util.OSVersion;
import com.intuit.dms.framework.logging.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Properties;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@Deprecated
public class JvmProperties {
	/**
	 *	Create an instance and load property file on first attempt
	 * 	to read a property 
	 */
	public JvmProperties() {
		initArchFolders();
	}
	private void initArchFolders(){
		 // Prefers the ProgramFiles(X86) folder and falls back to the plain one; if both are
		 // unset, string concatenation makes the path start with the text null.
		 String programFilesLocation = System.getenv("ProgramFiles(X86)");
		 if(programFilesLocation == null || programFilesLocation.isEmpty()) {
				programFilesLocation = System.getenv("ProgramFiles");
				}
		 secureInstallPath = programFilesLocation + File.separator + "Epicor" + File.separator + "SolarEclipse" + File.separator;
		 // Reads check this per-user folder first, while save writes here only when the install
		 // folder cannot be written.
		 insecureInstallPath =  System.getProperty("user.home") + File.separator + "SolarEclipse" + File.separator;
	}
	/**
	 * Check if the OS version and architecture properties indicate
	 * that multiple architectures are supported.
	 * 
	 * @return true on a 64-bit OS other than Mac OS X
	 */
	public static boolean isSupportingMultipleBitnesses() {
		if(OSVersion.getInstance().isMac()) {
			return false;
		}
		boolean is64bit=false;
		// On Windows the answer comes only from whether the ProgramFiles(x86) variable exists;
		// elsewhere os.arch must contain 64, so amd64 gives true and x86 false.
		if(System.getProperty("os.name").contains("Windows")) {
			is64bit=(System.getenv("ProgramFiles(x86)")!=null);
		} else {
		    is64bit=(System.getProperty("os.arch").indexOf("64")!=-1);
		}
		return is64bit;
	}
	private boolean canWrite(String path) {
	    File file=new File(path);
	    File parent=file.getParentFile();
	    //if the parent dir exists and is not writable, bail
	    if(parent!=null && !parent.canWrite()) {
	        return false;
	    }
	    try {
	        // Opening the stream is the actual write test: it creates the file, or empties an
	        // existing one, and save rewrites it straight after. Any failure, including a missing
	        // parent folder, yields false.
	        new FileOutputStream(file).close();
	        return true;
	    } catch(Exception e) {
	        e.printStackTrace();
	        return false;
	    }
	}
	
	/**
	 * Retrieve the the bitness to use for the JVM process
	 * @return Bits to use (32|64) 
	 */
	public Bits getBitness() {
		if(!loaded) {
			loadProperties();
		}
		// A stored bitness this OS cannot run, such as 64 on a 32-bit system, is replaced in
		// memory by the default; the file keeps its value until save is called.
		if( bits==null ||
			!bits.isSupported() ) {
			bits=Bits.getDefault();
		}
		return bits;
	}
	/**
	 * Retrieve the Javafx renderer to use for the JVM process
	 */
	public FxRenderer getFxRenderer() {
		if(!loaded) {
			loadProperties();
		}
		// Loading always fills this field, so null here comes only from setFxRenderer(null).
		if(fxRenderer==null) {
			fxRenderer=FxRenderer.getDefault();
		}
		return fxRenderer;
	}
	/**
	 * Scan a properties file at the user path, or else the install path,
	 * for the JVM settings
	 * <b>NOTE:</b> Worker guarded via synchronized
	 * */
	private synchronized void loadProperties() {
		// Getters test loaded without the lock, so two threads may both arrive; this second test
		// makes the load run once.
		if(loaded) {
			return;
		}
		File propertiesFile=new File(insecureInstallPath+File.separator+"solar.prop");
		// parseConfigFile fills only null fields, so clearing them first makes each value come
		// from the file.
		bits=null;
		fxRenderer=null;
		customOptions=null;
		customOptionsString=null;
		if(!propertiesFile.exists()){
			propertiesFile=new File(secureInstallPath+File.separator+"solar.prop");
		}
		if(propertiesFile.exists()) {
			parseConfigFile(propertiesFile);
		}
		// Runs even when no file exists, so a first launch fills defaults and saves a new file.
		defaultUnsetJVMOptions(propertiesFile);
		loaded=true;
	}
	private void parseConfigFile(File propertiesFile) {
		Properties userProps=new Properties();
		InputStream is=null;
		
		try {
			is=new FileInputStream(propertiesFile);
			userProps.load(is);
			if(bits==null) {
				String stringBits=userProps.getProperty(Bits.getPropertyName());
				if(stringBits!=null && !stringBits.isEmpty()) {
					// Any value containing 64 selects BITS64, and any other non-empty value
					// selects BITS32.
					bits=Bits.getBits(stringBits);
				}
			}
			if(fxRenderer==null) {
				String stringRenderer=userProps.getProperty(FxRenderer.getPropertyName());
				if(stringRenderer!=null && !stringRenderer.isEmpty()) {
					fxRenderer=FxRenderer.getRenderer(stringRenderer);
				}
			}
			if(customOptions==null) {
				String otherOptions=userProps.getProperty("JvmOptions");
				// A present but empty JvmOptions parses to an empty array, not null, so no default
				// is applied for it.
				if(otherOptions!=null) {
					parseCustomOptions(otherOptions);
				}
			}
		} catch(Exception e) {
			String msg=e.getClass().getSimpleName()+" encountered reading properties: "+e.getMessage();
			LOGGER.error(msg, e);
			System.err.println(msg);
		} finally {
			try {
				if(is!=null) is.close();
			} catch (IOException e) {
				LOGGER.error("Error closing arch properties file", e);
			}
		}
	}
	
	/**
	 * Splitting on double quotes makes the segments alternate between outside and inside quotes,
	 * starting outside. Outside segments are split on spaces, while inside ones are kept whole.
	 * For -Xss2m "-Dname=a b" -Dx=1 the segments are "-Xss2m ", "-Dname=a b" and " -Dx=1", which
	 * give -Xss2m, -Dname=a b and -Dx=1.
	 */
	private void parseCustomOptions(String optionsString) {
		// The raw text is kept so that save writes it back unchanged.
		customOptionsString=optionsString;
		Vector<String> optionsSet=new Vector<String>();
		String[] bits=optionsString.split("\"");
		boolean inEscapedString=false;
		String lastBit="";
		for(String bit: bits) {
			bit=lastBit+bit;
			lastBit="";
			// A segment ending in a backslash stopped at an escaped quote, so it is joined to the
			// next segment without flipping the quote state; the backslash stays and the quote
			// character is not kept, so "a\"b" yields a\b.
			if(bit.endsWith("\\")) {
				//truncated in mid escape: store till the next part
				lastBit=bit;
				continue;
			} else if(!inEscapedString) {
				String[] subBits=bit.split(" ");
				for(String subBit: subBits) {
					if(!subBit.isEmpty()) {
						optionsSet.add(subBit);
					}
				}
			} else if(!bit.isEmpty()) {
				optionsSet.add(bit);
			}
			// Each quote passed flips the state, including the empty segment produced by a leading
			// quote.
			inEscapedString=!inEscapedString;
		}
		
		// A last segment ending in a backslash was carried by the loop but never emitted, so it is
		// added here using the quote state reached.
		if(!lastBit.isEmpty()) {
			if(!inEscapedString) {
				String[] subBits=lastBit.split(" ");
				for(String subBit: subBits) {
					if(!subBit.isEmpty()) {
						optionsSet.add(subBit);
					}
				}
			} else if(!lastBit.isEmpty()) {
				optionsSet.add(lastBit);
			}
		}
		
		customOptions= optionsSet.toArray(new String[0]);
	}
	
	
	private void defaultUnsetJVMOptions(File propertiesFile) {
		boolean isConfigUpdated=false;
		if(bits==null) {
			bits=Bits.getDefault();
			isConfigUpdated=true;
		}
		if(fxRenderer==null) {
			fxRenderer=FxRenderer.getDefault();
			isConfigUpdated=true;
		}
		if(customOptions==null) {
			setDefaultCustomJVMArgs();
			isConfigUpdated=true;
		}
		// The file is rewritten only when a default was filled, so a complete existing file is
		// left untouched.
		if(isConfigUpdated) {
			try {
				save();
			} catch (IOException err) {
				// A failed save does not stop loading; the defaults still apply in memory.
				LOGGER.error("Unable to update config for new defaults", err);
			} 
		}
	}
	/**
	 * All three values must be non-null, because Properties rejects nulls; a completed load
	 * guarantees this.
	 */
	public void save() throws IOException{
	    File propertiesFile=null;
		Properties userProps=new Properties();
		userProps.setProperty(Bits.getPropertyName(), bits.toString());
		userProps.setProperty(FxRenderer.getPropertyName(), fxRenderer.toString());
		userProps.setProperty("JvmOptions",customOptionsString);
		boolean securePathInstall=true;
		try{
			propertiesFile=new File(secureInstallPath+File.separator+"solar.prop");
			 if(!canWrite(propertiesFile.getAbsolutePath())){
				// Throwing here only routes control to the user-folder fallback below.
				throw new Exception("Folder not created");
			 }
		}
		catch(Exception e){
			propertiesFile=new File(insecureInstallPath+File.separator+"solar.prop");
			securePathInstall=false;
		}
		
		LOGGER.info("Launcher: Writing properties to: "+propertiesFile.getAbsolutePath());
		try{
			OutputStream out=new FileOutputStream(propertiesFile);
			Date now=new Date();
			// The header comment is the save time in epoch milliseconds.
			userProps.store(out, ""+now.getTime());
			out.close();
		
			LOGGER.debug("Launcher: Properties were written correctly.");
			// a user copy would shadow the one just written at the install path
			if(securePathInstall){
				File userSolarProp=new File(insecureInstallPath+File.separator+"solar.prop");
			    if (userSolarProp.exists()){
			    	userSolarProp.delete();
			     }
			}
			
		} catch(Exception e) {
			// Any failure, on either path, surfaces as one IOException that names the target file.
			throw new IOException("Error writing to the properties file "+propertiesFile.getAbsolutePath(), e);
		}

	}
	private void setDefaultCustomJVMArgs() {
		// An empty array with empty text counts as set, so an empty JvmOptions entry gets saved
		// and later loads keep it.
		customOptions=new String[0];
		customOptionsString="";
	}
	public void setBitness(Bits bitness) {
		// Unsupported values, such as BITS32 on Mac, are ignored without notice; neither setter
		// saves, so callers must call save to persist a change.
		if(bitness.isSupported()) {
			bits=bitness;
		}
	}
	public void setFxRenderer(FxRenderer fxRenderer) {
		this.fxRenderer=fxRenderer;
	}
	public String[] getRuntimeArguments() {
		return getRuntimeArguments(true);
	}
	/**
	 * Arguments come in a fixed order: bitness arguments, then renderer arguments, then the custom
	 * options last.
	 */
	public String[] getRuntimeArguments(boolean includeStaticArguments) {
		if(!loaded) {
			loadProperties();
		}
		Bits bits=getBitness();
		FxRenderer fxRenderer=getFxRenderer();
		String[] customOptions=this.customOptions;
		Vector<String> args=new Vector<String>();
		if(bits==null) {
			IllegalStateException ex=new IllegalStateException("Bitness (32|64) is not properly set!");
			ex.printStackTrace();
			LOGGER.error("Error setting JVM args", ex);
			args.add("^^Undefined^^");
		} else {
			String[] bitArgs=bits.getJvmArgs(includeStaticArguments);
			if(bitArgs!=null) {
				for(String arg: bitArgs) {
					args.add(arg);
				}
			}
		}
		if(fxRenderer!=null) {
			String[] renderArgs=fxRenderer.getJvmArgs();
			if(renderArgs!=null) {
				for(String arg: renderArgs) {
					args.add(arg);
				}
			}
		}
		if(customOptions!=null) {
			for(String arg: customOptions) {
				args.add(arg);
			}
		}
		return args.toArray(new String[0]);
	}
	
	/**
	*  Architecture to launch JVM at
	*/
	public static enum Bits{
		BITS32,
		BITS64;
		
		public static Bits getBits(String stringBits) {
			if(stringBits==null) {
				return null;
			} else if(stringBits.contains("64")) {
				// "64" and "amd64" give BITS64; "32", "x86" and any other text give BITS32; only
				// null gives null.
				return BITS64;
			} else {
				return BITS32;
			}
		}
		/**
		 * Check if this architecture can be used on the current OS.
		 * Mac OS X only supports 64 bits; systems without multiple
		 * architectures only support 32 bits.
		 */
		public boolean isSupported() {
			if(OSVersion.getInstance().isMac()) {
				return this==BITS64;
			}
			// On 32-bit Windows, for example, ProgramFiles(x86) is unset, so only BITS32 passes.
			if(!isSupportingMultipleBitnesses()) {
				return this==BITS32;
			}
			return true;
		}
		/* Get the default arch value for the current
		 * JVM running this Application
		 */
		public static Bits getDefault() {
			Bits bitnessToUse=null;
			if(OSVersion.getInstance().isMac()) {
				return BITS64;
			}
			// sun.arch.data.model describes the running JVM, so a 32-bit JVM on a 64-bit OS
			// defaults to BITS32; os.arch is used only when it is absent.
			String bitnessProp=System.getProperty("sun.arch.data.model");
			if(bitnessProp==null) {
				bitnessProp=System.getProperty("os.arch");
			}
			bitnessToUse=Bits.getBits(bitnessProp);
			// Reached only when both properties are missing, because getBits returns null only for
			// null input.
			if(bitnessToUse==null) {
				bitnessToUse=BITS32;
			}
			return bitnessToUse;
		}
		
		@Override
		public String toString() {
			switch(this) {
				// save writes these strings, and getBits maps them back to the same constant.
				case BITS32: return "32";
				case BITS64: return "64";
			}
			return "Unk";
		}
		/**
		* Get the VM args necessary to specify and setup this Bits setting 
		*/
		
		public String[] getJvmArgs() {
			return getJvmArgs(true);
		}
		public String[] getJvmArgs(boolean includeStaticArgs) {
			
			switch(this) {
			case BITS32:{
					ArrayList<String> args=new ArrayList<String>();
					// Only the 32-bit case pins the heap, at 128 MB initial and 512 MB maximum.
					args.add("-Xms128m");
					args.add("-Xmx512m");
					// Passing false leaves out the module path and exports, keeping only the heap
					// and collector options.
					if(includeStaticArgs) {
						args.add(getModulePath());
					}
					if(includeStaticArgs) {
						// All exports and opens come back as one space-separated element.
						args.add(getExports());
					}
                    args.add("-XX:+UseG1GC");
					return args.toArray(new String[0]);
				}
			case BITS64:{
					ArrayList<String> args=new ArrayList<String>();
					if(includeStaticArgs) {
						args.add(getModulePath());
					}
					if(includeStaticArgs) {
						args.add(getExports());
					}
					args.add("-XX:+UseG1GC");
					return args.toArray(new String[0]);
				}
			}
			return null;
		}
		
		String getExports(){
			StringBuilder ret = new StringBuilder();
			ret.append("--add-exports").append(" ");
			ret.append("java.desktop/sun.swing=javafx.swing").append(" ");
			ret.append("--add-exports").append(" ");
			ret.append("java.desktop/sun.awt=javafx.swing").append(" ");
			ret.append("--add-opens").append(" ");
			ret.append("org.controlsfx.controls/org.controlsfx.dialog=eclipse.client.Solar").append(" ");
            ret.append("--add-opens").append(" ");
            ret.append("java.desktop/javax.swing.colorchooser=eclipse.client.Solar");
			return ret.toString();
		}
		
		String getModulePath(){
			Class<JvmProperties> klass = JvmProperties.class;
		    String fullPath =
		        klass.getProtectionDomain().getCodeSource()
		        .getLocation().toString();
		    // Strips jar: and then file:, so that only the path part of the code-source URL
		    // remains.
		    if(fullPath.startsWith("jar:")) {
		       fullPath = fullPath.substring(4);
		    }
		    if(fullPath.startsWith("file:")) {
		       fullPath = fullPath.substring(5);
		    }
		    try {
		       // Plus signs are escaped first because URLDecoder would turn them into spaces,
		       // while escapes such as %20 are decoded.
		       fullPath = java.net.URLDecoder.decode(fullPath.replace("+", "%2B"), "UTF-8");
		    } catch (java.io.UnsupportedEncodingException e) {
		       LOGGER.error("Unable to decode module path", e);
		    }
		    //Convert windows drive paths to native form
		    if(fullPath.matches("^/[A-Za-z]:/.*")) {
		       fullPath = fullPath.substring(1);		       
		       fullPath = fullPath.replaceAll("/", "\\\\");
		    }
		    
		    Pattern pattern = Pattern.compile("[/\\\\]");
		    Matcher matcher = pattern.matcher(fullPath);
		    int finalBit=-1;
		    // Keeps the position of the last slash or backslash; with none, the whole path is
		    // kept, and a trailing slash on a class folder is simply dropped.
		    while(matcher.find()) {
		      finalBit=matcher.start();
		    }
		    if(finalBit<0) {
		       finalBit = fullPath.length();
		    }
		    fullPath = fullPath.substring(0, finalBit);
		    
		    return "--module-path="+fullPath;
		}
		/**
		 * Get the properties file's bitness identifier
		 */
		public static String getPropertyName() {
			return "defaultArch";
		}
		
	}
	/**
	 * Options for Javafx renderers
	 */
	public static enum FxRenderer {
		/**
		 * The default renderer specified for the OS by javafx or
		 * no non-default render system specified.
		 */
		DEFAULT_RENDERER,
		/**
		 * A CPU based rendering system for systems with no GPU or broken drivers.
		 */
		SOFTWARE_RENDERER;
		
		public static FxRenderer getRenderer(String stringRenderer) { 
			if(stringRenderer == null) {
				return DEFAULT_RENDERER;
			} else if(stringRenderer.toLowerCase().contains("software")) {
				return SOFTWARE_RENDERER;
			} else {
				return DEFAULT_RENDERER;
			}
		}

		/**
		 * Get the properties file's renderer identifier
		 */
		public static String getPropertyName() {
			return "JavaFxRenderer";
		}

		/**
		 * Get the default {@link FxRenderer}
		 */
		public static FxRenderer getDefault() {
			return DEFAULT_RENDERER;
		}
		
		@Override
		public String toString() {
			switch(this) {
				case SOFTWARE_RENDERER: return "SOFTWARE";
				case DEFAULT_RENDERER: return "DEFAULT";
			}
			return "Unk";
		}

		/**
		 * get the JVM arguments required to apply this renderer
		 */
		public String[] getJvmArgs() {
			switch(this) {
				case SOFTWARE_RENDERER:{
					// prism.order=sw makes JavaFX use its software rendering pipeline.
					String[] options={"-Dprism.order=sw"};
					return options;
				}
				// Null adds nothing, because getRuntimeArguments skips null arrays.
				case DEFAULT_RENDERER: return null;
			}
			return null;
		}

		
	}
	/**
	 * Both end with a separator: one sits under Program Files and the other under the user home.
	 */
	private String secureInstallPath,insecureInstallPath;
    /**
     * Nothing clears this flag, so each instance reads the file at most once.
     */
    private boolean loaded=false;
    private Bits bits=null;
    private FxRenderer fxRenderer=null;
    /**
     * Raw JvmOptions text as found in the file; customOptions holds its parsed arguments.
     */
    private String customOptionsString=null;
    private String[] customOptions=null;
    private static final Logger LOGGER = Logger.getLogger(JvmProperties.class);
}
