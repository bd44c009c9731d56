package com.obnedor.inputs;

import com.obnedor.EDynArray;
import com.obnedor.EclipseSubroutine;
import com.obnedor.Tools;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Validates a subledger account of a G/L account (the parent). Whether an account takes subledgers
 * is its GENLED attribute 31: empty or "N" none, "Y" optional, anything else required; the flags
 * read are cached by account.
 */
public class SubGLValidation extends Validation
{
	public SubGLValidation()
	{
		this("");
	}

	public SubGLValidation(String parent_gl)
	{
		this(parent_gl, true, false);
	}

	/**
	 * @param parent_gl        the G/L account whose subledgers are valid
	 * @param include_inactive inactive subledgers are valid too (sent to the host program)
	 * @param budget           the subledger is entered for a budget (sent to the host program)
	 */
	public SubGLValidation(String parent_gl, boolean include_inactive, boolean budget)
	{
		super(VALIDATION_PREFIX, "MCU");
		this.include_inactive = include_inactive;
		this.budget = budget;
		setParentGL(parent_gl);
	}

	public void setParentGL(String parent_gl)
	{
		this.parent_gl = parent_gl == null ? "" : parent_gl;
		setValidationString(VALIDATION_PREFIX + this.parent_gl);
	}

	@Override
	protected EclipseSubroutine getValidationSubroutine(InputField field, String target, boolean help, String mode)
	{
		EclipseSubroutine subr = super.getValidationSubroutine(field, target, help, mode);
		subr.setArg(3, (include_inactive ? "1" : "0") + EDynArray.AT_VM + (budget ? "1" : "0"));
		return subr;
	}

	/**
	 * Reads the account's subledger flag into the cache.
	 */
	public static void getSubledgerAllowedFlag(String gl_id)
	{
		getSubledgerAllowedFlag(gl_id, false);
	}

	/**
	 * The account's subledger flag; with use_cache a flag read before is given without a new read.
	 */
	public static String getSubledgerAllowedFlag(String gl_id, boolean use_cache)
	{
		if (gl_id == null || gl_id.isEmpty())
			return "";
		String flag = use_cache ? FLAGS.get(gl_id) : null;
		if (flag == null)
		{
			EDynArray rec = Tools.readRecord("GENLED", gl_id);
			flag = rec == null ? "" : rec.toString(31);
			FLAGS.put(gl_id, flag);
		}
		return flag;
	}

	public static void cacheSubledgerAllowedFlag(String gl_id, EDynArray flag)
	{
		if (gl_id != null && !gl_id.isEmpty())
			FLAGS.put(gl_id, flag == null ? "" : flag.toString());
	}

	public static boolean isSubGLAllowed(String gl_id)
	{
		String flag = getSubledgerAllowedFlag(gl_id, true);
		return !flag.isEmpty() && !flag.equals("N");
	}

	public static boolean isSubGLRequired(String gl_id)
	{
		return isSubGLAllowed(gl_id) && !getSubledgerAllowedFlag(gl_id, true).equals("Y");
	}

	private static final String VALIDATION_PREFIX = "S:VERF.GL.SUBLEDGER.ID,";
	private static final Map<String, String> FLAGS = new ConcurrentHashMap<String, String>();

	private String parent_gl = "";
	private boolean include_inactive;
	private boolean budget;
}
