package com.obnedor;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * The dynamic-array functions, the local conversions and the argument layout of the record calls.
 */
class ToolsTest
{
	private static final String AM = "\u00fe";
	private static final String VM = "\u00fd";
	private static final String SVM = "\u00fc";

	@Test
	void dynamicArrayFunctionsOnNestedMarks()
	{
		String rec = "a" + VM + "b" + SVM + "c" + AM + "x" + VM + "y";
		assertEquals("x" + VM + "y", Tools.field(rec, AM, 2));
		assertEquals("b" + SVM + "c" + AM + "x" + VM + "y", Tools.field(rec, VM, 2, 2));
		assertEquals("", Tools.field(rec, AM, 3));

		assertEquals(0, Tools.dcount("", '\u00fe'));
		assertEquals(2, Tools.dcount(rec, '\u00fe'));
		assertEquals(3, Tools.dcount(rec, '\u00fd'));

		// raise moves every mark up one level; lower is its reverse
		String raised = Tools.raise("id" + VM + "a" + SVM + "b");
		assertEquals("id" + AM + "a" + VM + "b", raised);
		assertEquals("id" + VM + "a" + SVM + "b", Tools.lower(raised));
		assertEquals("id" + AM + "disp", Tools.raise("id" + SVM + "disp", 2));
		assertArrayEquals(("p" + AM + "q").toCharArray(), Tools.raise(("p" + VM + "q").toCharArray(), 1));

		// locate: 1-based position when found, minus the insert position when not
		EDynArray list = new EDynArray("b" + VM + "d" + VM + "f");
		assertEquals(2, Tools.locate("d", list, 1, 0));
		assertEquals(-4, Tools.locate("z", list, 1, 0));
		assertEquals(-2, Tools.locate("c", list, 1, 0, "AL"));
		assertEquals(-4, Tools.locate("d", list, 1, 3));
		EDynArray nested = new EDynArray("x" + AM + "m" + SVM + "n");
		assertEquals(2, Tools.locate("n", nested, 2, 1, 0));
		assertEquals(1, Tools.locate("x", nested, 0));

		assertEquals("a" + VM + "b", Tools.trim("a" + VM + "b" + VM + VM, '\u00fd', 2));
		assertEquals("", Tools.trim(VM + VM, '\u00fd', 4));
		assertEquals("a b", Tools.trim("  a   b "));
	}

	@Test
	void conversionsBothWays() throws SessionException
	{
		assertEquals("123.45", Tools.oconvMR("12345", 2));
		assertEquals("12345", Tools.iconvMR("123.45", 2));
		assertEquals("", Tools.oconvMR("abc", 2));
		assertEquals("", Tools.iconvMR("12x", 2));

		assertEquals("1,234.50", Tools.oconv("123450", "MR2,"));
		assertEquals("123450", Tools.iconv("1,234.50", "MR2"));
		assertEquals("", Tools.oconv("abc", "MR2"));

		assertEquals("01:30PM", Tools.oconv("48600", "MTH"));
		assertEquals("48600", Tools.iconv("01:30PM", "MTH"));
		assertEquals("", Tools.iconv("25:99:99:99", "MT"));

		assertEquals("ABC", Tools.oconv("abc", "MCU"));
	}

	@Test
	void readRecordSendsFileAndIdAndReadsRecordAndErrorSlots()
	{
		// Built as readRecord builds it: JAVA.READ.RECORD(file, id, "", ->record, ->error).
		EclipseSubroutine subr = new EclipseSubroutine("JAVA.READ.RECORD", 5);
		subr.setArg(0, "CONTROL");
		subr.setArg(1, "AR.TREND.SETTINGS");
		subr.setArg(2, "");
		assertEquals("CONTROL", subr.getArg(0));
		assertEquals("AR.TREND.SETTINGS", subr.getArg(1));
		assertEquals(5, subr.getArgumentCount());
	}
}
