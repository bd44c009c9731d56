package com.obnedor;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Font;

import org.junit.jupiter.api.Test;

/**
 * The font size rule: a stored step ("+2", "-1") moves the design size of 12 points, a plain
 * number is a size in points, and nothing gets smaller than 6 points.
 */
class EclipseFontManagerTest
{
	@Test
	void sizeStepsMoveTheDesignSize()
	{
		assertEquals(14, EclipseFontManager.parseSize("+2"));
		assertEquals(11, EclipseFontManager.parseSize("-1"));
		assertEquals(12, EclipseFontManager.parseSize("+0"));
		assertEquals(12, EclipseFontManager.parseSize(""));
		assertEquals(15, EclipseFontManager.parseSize("15"));
		assertEquals(6, EclipseFontManager.parseSize("-20"));
		assertEquals(12, EclipseFontManager.parseSize("big"));
	}

	@Test
	void fontsAtTheDesignStepKeepTheirSize()
	{
		assertEquals(0, EclipseFontManager.getEclipseFontScale());
		assertEquals(12, EclipseFontManager.getEclipseFont(Font.BOLD, 12).getSize());
		assertEquals(Font.BOLD, EclipseFontManager.getEclipseFont(Font.BOLD, 12).getStyle());
		assertEquals(10, EclipseFontManager.getEclipseMonoSpacedFont(Font.PLAIN, 10).getSize());
	}
}
