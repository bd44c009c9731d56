package com.obnedor.util;

/**
 * Whether a Font Awesome icon is drawn with a border around its glyph (ImageLoader).
 */
public enum BorderType
{
	NONE,
	BORDERED
}
