/*
 * Holds the JVM launch settings for the client (bitness, JavaFX renderer, UI scale and a free-form
 * options string), read from ClientResources by load and written back by save. getRuntimeArguments
 * turns the current state into a command-line argument array. It asks each nested enum for its own
 * flags and then appends the user's options as split by parseCustomOptions. Each nested enum maps
 * between stored strings and its constants and knows which JVM flags it contributes. Setters
 * change only the in-memory state, and nothing is persisted until save is called.
 */
package com.obnedor.mainwindow;

import com.obnedor.client.ClientResources;
import com.obnedor.client.fx.JvmProperties;
import com.obnedor.util.OSVersion;
import com.intuit.dms.framework.logging.Logger;

import java.util.ArrayList;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class JvmProps {

	private static final Logger LOGGER = Logger.getLogger(JvmProps.class);

	/**
	 * A null renderer or scale simply adds no arguments, while a null bitness is logged as an
	 * error when arguments are built.
	 */
	Bits bitness;
	FxRenderer fxRenderer;
	UiScale uiScale;
	String jvmOptions;

	public JvmProps() {
		load();
	}

	public void load() {

		// Bitness is always set to 64-bit here rather than read from storage, and save does not
		// write it back.
		bitness = Bits.BITS64;
		fxRenderer = FxRenderer.getRenderer(ClientResources.getFxRenderer());
		uiScale = UiScale.getScale(ClientResources.getUiScale());

		// Must be non-null by the time getRuntimeArguments runs, because parseCustomOptions calls
		// split on it directly.
		jvmOptions = ClientResources.getJvmOptions();
	}

	public void save() {

		ClientResources.setFxRenderer(fxRenderer);
		ClientResources.setUiScale(uiScale);

		ClientResources.setJvmOptions(jvmOptions);

	}

	/**
	 * Constant false, so off the Mac branch Bits.isSupported accepts only BITS32.
	 */
	public static boolean isSupportingMultipleBitnesses() {
		return false;
	}

	public Bits getBitness() {
		return bitness;
	}

	public FxRenderer getFxRenderer() {
		return fxRenderer;
	}

	public UiScale getUiScale() {
		return uiScale;
	}
	
	/**
	 * Splits on double quotes, so segments alternate between outside and inside a quoted run.
	 * Outside segments are split again on spaces, inside ones are kept whole, and empty pieces are
	 * skipped. For example, -Da=1 "-Db=x y" splits into [-Da=1 , -Db=x y] and gives -Da=1 and
	 * -Db=x y.
	 */
	private String[] parseCustomOptions(String optionsString) {
		
		Vector<String> optionsSet = new Vector<>();

		String[] bits = optionsString.split("\"");
		boolean inEscapedString = false;
		String lastBit = "";
		for (String bit : bits) {
			bit = lastBit + bit;
			lastBit = "";

			// A segment ending in a backslash is held and prefixed to the next one without
			// flipping the quote state, so that quote counts as literal text; the split has
			// already removed the quote character, and the backslash stays in the result.
			if (bit.endsWith("\\")) {
				lastBit = bit;
			} else {

				if (!inEscapedString) {
					String[] subBits = bit.split(" ");
					for (String subBit : subBits) {
						if (!subBit.isEmpty()) {
							optionsSet.add(subBit);
						}
					}
				} else {
					if (!bit.isEmpty()) {
						optionsSet.add(bit);
					}
				}

				// Each quote not preceded by a backslash flips between outside and inside.
				inEscapedString = !inEscapedString;
			}
		}

		// Flushes a segment still held because the input ended in a backslash, using whichever
		// quote state was current.
		if (!lastBit.isEmpty()) {
			if (!inEscapedString) {
				String[] subBits = lastBit.split(" ");
				for (String subBit : subBits) {
					if (!subBit.isEmpty()) {
						optionsSet.add(subBit);
					}
				}
			} else {
				if (!lastBit.isEmpty()) {
					optionsSet.add(lastBit);
				}
			}
		}

		return optionsSet.toArray(new String[] {});

	}

	public void setBitness(Bits bitness) {
		this.bitness = bitness;
	}

	public void setFxRenderer(FxRenderer fxRenderer) {
		this.fxRenderer = fxRenderer;
	}

	public void setUiScale(UiScale uiScale) {
		this.uiScale = uiScale;
	}

	public String[] getRuntimeArguments() {
		return getRuntimeArguments(true);
	}

	/**
	 * Arguments come in a fixed order: bitness flags, renderer flags, scale flags, then custom
	 * options, so custom options are always last. includeStaticArguments is only passed on to
	 * Bits, where it controls the module path and export flags.
	 */
	public String[] getRuntimeArguments(boolean includeStaticArguments) {

		Bits bits = getBitness(); 
		FxRenderer fxRenderer = getFxRenderer();
		UiScale uiScale = getUiScale();
		String jvmOptions = this.jvmOptions;

		String[] customOptions = parseCustomOptions(jvmOptions);

		Vector<String> args = new Vector<>();

		// A missing bitness is logged and replaced by a marker argument instead of throwing, so an
		// array is still returned.
		if (bits == null) {
			IllegalStateException ex = new IllegalStateException(
					"Bitness (32|64) is not properly set!");
			ex.printStackTrace();

			LOGGER.error("Error setting JVM args", ex);

			args.add("^^Undefined^^");
		} else {
			String[] bitArgs = bits.getJvmArgs(includeStaticArguments);
			if (bitArgs != null) {
				for (String arg : bitArgs) {
					args.add(arg);
				}
			}
		}

		if (fxRenderer != null) {
			String[] renderArgs = fxRenderer.getJvmArgs();
			if (renderArgs != null) {
				for (String arg : renderArgs) {
					args.add(arg);
				}
			}
		}

		if (uiScale != null) {
			String[] uiArgs = uiScale.getJvmArgs();
			if (uiArgs != null) {
				for (String arg : uiArgs) {
					args.add(arg);
				}
			}
		}

		if (customOptions != null) {
			for (String arg : customOptions) {
				args.add(arg);
			}
		}

		return args.toArray(new String[] {});
	}

	public enum Bits {
		BITS32, BITS64;

		/**
		 * Any string containing 64 is 64-bit and every other non-null string is 32-bit, so amd64
		 * gives BITS64 and x86 gives BITS32; null gives null.
		 */
		public static Bits getBits(String stringBits) {
			if (stringBits == null)
				return null; // Unknown

			if (stringBits.contains("64")) {
				return BITS64;
			} else
				return BITS32;
		}

		/**
		 * On Mac only BITS64 is accepted; elsewhere, since isSupportingMultipleBitnesses returns
		 * false, only BITS32 is.
		 */
		public boolean isSupported() {
			if (OSVersion.getInstance().isMac()) {
				// Force 64 bit
				return this == BITS64;
			}

			if (!isSupportingMultipleBitnesses())
				return this == BITS32;

			return true;
		}

		public static Bits getDefault() {
			Bits bitnessToUse = null;

			if (OSVersion.getInstance().isMac()) {
				return BITS64;
			}

			// Prefers the JVM data-model property and falls back to os.arch, and getBits then
			// decides by whether 64 appears.
			String bitnessProp = System.getProperty("sun.arch.data.model");
			if (bitnessProp == null) {
				bitnessProp = System.getProperty("os.arch");
			}

			bitnessToUse = getBits(bitnessProp);
			// Only reached when both properties are null.
			if (bitnessToUse == null)
				bitnessToUse = BITS32;

			return bitnessToUse;
		}

		public String toString() {
			switch (this) {
			case BITS32:
				return "32";
			case BITS64:
				return "64";
			}
			return "Unk";
		}

		public String[] getJvmArgs() {

			return getJvmArgs(true);

		}

		/**
		 * BITS32 adds heap sizing flags, and both constants add the G1 collector flag. The module
		 * path and exports are added only when includeStaticArgs is true, and the exports come
		 * back as one space-joined element.
		 */
		public String[] getJvmArgs(boolean includeStaticArgs) {
			switch (this) {
			case BITS32: {
				ArrayList<String> args = new ArrayList<>();
				args.add("-Xms128m");
				args.add("-Xmx512m");
				if (includeStaticArgs)
					args.add(getModulePath());
				if (includeStaticArgs)
					args.add(getExports());
				args.add("-XX:+UseG1GC");
				return args.toArray(new String[] {});
			}
			case BITS64: {
				ArrayList<String> args = new ArrayList<>();
				if (includeStaticArgs)
					args.add(getModulePath());
				if (includeStaticArgs)
					args.add(getExports());
				args.add("-XX:+UseG1GC");
				return args.toArray(new String[] {});
			}
			}
			return null;
		}

		/**
		 * Builds every export, open and read directive into one string, with a trailing space.
		 */
		String getExports() {
			StringBuilder ret = new StringBuilder();
			ret.append("--add-exports").append(" ");
			ret.append("java.desktop/sun.swing=javafx.swing").append(" ");
			ret.append("--add-exports").append(" ");
			ret.append("java.desktop/sun.awt=javafx.swing").append(" ");
			ret.append("--add-opens").append(" ");
			ret.append("org.controlsfx.controls/org.controlsfx.dialog=eclipse.client.Solar")
					.append(" ");
			ret.append("--add-opens").append(" ");
			ret.append("java.desktop/javax.swing.colorchooser=eclipse.client.Solar").append(" ");
			ret.append("--add-reads").append(" ");
			ret.append("java.base=jdk.crypto.mscapi").append(" ");
			ret.append("--add-exports").append(" ");
			ret.append("jdk.crypto.mscapi/sun.security.mscapi=java.base").append(" ");

			return ret.toString();
		}

		/**
		 * Derives the module path from where the code source holding JvmProperties lives: it
		 * strips the jar: and file: prefixes, URL-decodes, then keeps only the directory part. For
		 * example, file:/opt/app/lib/x.jar becomes --module-path=/opt/app/lib.
		 */
		String getModulePath() {

			Class<JvmProperties> klass = JvmProperties.class;
			String fullPath = klass.getProtectionDomain().getCodeSource().getLocation()
					.toString();
			if (fullPath.startsWith("jar:")) {
				fullPath = fullPath.substring(4);
			}
			if (fullPath.startsWith("file:")) {
				fullPath = fullPath.substring(5);
			}
			// Plus signs are escaped first so the decoder keeps them as literal plus characters
			// instead of turning them into spaces.
			fullPath = java.net.URLDecoder.decode(fullPath.replace("+", "%2B"),
					java.nio.charset.StandardCharsets.UTF_8);
			// Drive paths are turned into Windows form. For example, /D:/app/lib/x.jar becomes
			// D:\app\lib\x.jar.
			if (fullPath.matches("^/[A-Za-z]:/.*")) {
				fullPath = fullPath.substring(1);
				fullPath = fullPath.replaceAll("/", "\\\\");
			}

			// Position of the last path separator, i.e. the directory holding the jar
			int finalBit = -1;
			Pattern pattern = Pattern.compile("[/\\\\]");
			Matcher matcher = pattern.matcher(fullPath);
			while (matcher.find()) {
				finalBit = matcher.start();
			}

			// With no separator the whole path is kept.
			if (finalBit < 0)
				finalBit = fullPath.length();

			return "--module-path=" + fullPath.substring(0, finalBit);
		}

		public static String getPropertyName() {
			return "defaultArch";
		}

	}

	public enum FxRenderer {
		DEFAULT_RENDERER, SOFTWARE_RENDERER;

		/**
		 * Matches the word software anywhere, ignoring case; null or any other text gives the
		 * default renderer.
		 */
		public static FxRenderer getRenderer(String stringRenderer) {
			if (stringRenderer == null)
				return DEFAULT_RENDERER;

			if (stringRenderer.toLowerCase().contains("software"))
				return SOFTWARE_RENDERER;
			return DEFAULT_RENDERER;
		}

		public static String getPropertyName() {
			return "JavaFxRenderer";
		}

		public static FxRenderer getDefault() {
			return DEFAULT_RENDERER;
		}

		public String toString() {

			switch (this) {
			case SOFTWARE_RENDERER:
				return "SOFTWARE";
			case DEFAULT_RENDERER:
				return "DEFAULT";
			}

			return "Unk";
		}

		public String[] getJvmArgs() {
			switch (this) {
			case SOFTWARE_RENDERER:
				// Forces the software pipeline; the default renderer adds no arguments.
				String[] options = { "-Dprism.order=sw" };
				return options;

			case DEFAULT_RENDERER:
				return null;
			}
			return null;
		}

	}

	public enum UiScale {
		/**
		 * Each scale string must be empty or of the form d.dd, since getAsPercent and toString
		 * read character 1 and the text from index 2.
		 */
		DEFAULT_SCALE(""), SCALE1("1.00"), SCALE2("1.25"), SCALE3("1.50");

		String scale;

		private UiScale(String scale) {
			this.scale = scale;
		}

		public String getAsPercent() {
			if (scale.isEmpty())
				return "Default";

			// Drops the decimal point, so 1.25 becomes 125%.
			if (scale.charAt(1) == '.') {
				StringBuilder ret = new StringBuilder(5);
				ret.append(scale.charAt(0));
				ret.append(scale.substring(2));
				ret.append("%");
				return ret.toString();
			}
			return scale;
		}

		public String getButtonText() {

			switch (this) {
			case DEFAULT_SCALE:
				return "Default";

			default:
				return getAsPercent();
			}

		}

		/**
		 * Reverses getButtonText: Default gives DEFAULT_SCALE and 150% gives SCALE3, and text that
		 * matches nothing gives null.
		 */
		public static UiScale getEnumFromButtonText(String buttonText) {
			for (UiScale scale : UiScale.values()) {
				if (scale.getButtonText().equals(buttonText))
					return scale;
			}

			return null;
		}

		public String getToolTipText() {

			switch (this) {
			case DEFAULT_SCALE:
				return "Use monitor specific settings to size content.";

			default:
				return "Scale content to " + getAsPercent() + " for all monitors";
			}

		}

		public String[] getJvmArgs() {

			switch (this) {
			case DEFAULT_SCALE:
				return null;

			default:
				// Sets the Java2D scale and the Windows glass scale to the same factor.
				String[] ret = { "-Dsun.java2d.uiScale=" + scale,
						"-Dglass.win.uiScale=" + scale };

				return ret;
			}

		}

		public static String getPropertyName() {
			return "HiDpiOverride";
		}

		public static UiScale getDefault() {
			return DEFAULT_SCALE;
		}

		public String toString() {

			switch (this) {
			case DEFAULT_SCALE:
				return "OVERRIDE_OFF";

			default:
				// For example, SCALE2 gives SCALE_125; getScale matches stored values against
				// these names.
				return "SCALE_" + scale.charAt(0) + scale.substring(2);

			}
		}

		public static UiScale getScale(String stringScale) {
			if (stringScale == null)
				return DEFAULT_SCALE;

			// Case and surrounding spaces are ignored, so scale_150 maps to SCALE3, and unknown
			// text falls back to DEFAULT_SCALE.
			stringScale = stringScale.trim().toUpperCase();

			for (UiScale scale : UiScale.values()) {
				if (scale.toString().equals(stringScale)) {
					return scale;
				}
			}
			return DEFAULT_SCALE;
		}
	}

}
