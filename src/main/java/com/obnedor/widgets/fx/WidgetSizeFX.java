/*
 * Lists the sizes a widget can take and turns each one into a pixel rectangle. A size's id is what
 * gets stored, and its name is what the user sees. getSizesByIDs and getSizesByWidgetType choose
 * which sizes a widget may offer. getDefaultSizeByWidgetType picks the starting size. getSize and
 * updateSize turn the chosen size into a preferred width and height for the widget content. The
 * pixel sizes come from the static width and height chains below, which are built from
 * SolarWidgetContainerFX.gridSeparator.
 */
package com.obnedor.widgets.fx;

import com.obnedor.EDynArray;
import com.obnedor.widgets.files.WidgetData;

import java.awt.Rectangle;

/**
 * Sizes a widget may take. The id is the stored value and the name is what the user sees;
 * getSizeByID looks sizes up by their id, not by declaration order.
 */
public enum WidgetSizeFX
{
	TINY_SIZE(0, "Tiny (1 x 1)"),
	SMALL_SIZE(1, "Small (3 x 1)"),
	MEDIUM_SIZE(2, "Medium (3 x 2)"),
	LARGE_SIZE(3, "Large (6 x 3)"),
	XLARGE_SIZE(4, "Extra Large (9 x 6)"),
	FILL_SIZE(5, "Fill"),
	/**
	 * Its id of -1 is not a stored id, so getSizeByID never returns it, and passing -1
	 * throws.
	 */
	SMALL_HALF_SIZE(-1, "Small (3 x \u00bd)"),
	MEDIUM_SQUARE_SIZE(6, "Medium Square (3 x 3)"),
	LARGE_SQUARE_SIZE(7, "Large Square (6 x 6)");
	
	private final int id;
	private final String name;
	
	/**
	 * The width of one base column. Each wider size spans n columns plus the n-1 separators
	 * between them, so LARGE_SIZE_WIDTH works out to (3 columns + 2 separators) * 2 + 1 separator,
	 * which is 6 columns and 5 separators.
	 */
	protected static double SMALL_SIZE_WIDTH = 100.0;
	/**
	 * Each value is built from the ones above it, so these fields must stay in this order.
	 */
	protected static double MEDIUM_SIZE_WIDTH = SMALL_SIZE_WIDTH * 3.0 + SolarWidgetContainerFX.gridSeparator * 2;
	protected static double LARGE_SIZE_WIDTH = MEDIUM_SIZE_WIDTH * 2.0 + SolarWidgetContainerFX.gridSeparator;
	protected static double X_LARGE_SIZE_WIDTH = MEDIUM_SIZE_WIDTH * 3.0 + SolarWidgetContainerFX.gridSeparator * 2;
	protected static double XX_LARGE_SIZE_WIDTH = MEDIUM_SIZE_WIDTH * 4.0 + SolarWidgetContainerFX.gridSeparator * 3;

	/**
	 * The height of half a row. A full row is two halves plus one separator, and taller heights
	 * span 3, 6 or 9 rows along with their separators.
	 */
	protected static double SMALL_HALF_SIZE_HEIGHT = 35.0;
	protected static double SMALL_SIZE_HEIGHT = SMALL_HALF_SIZE_HEIGHT * 2 + SolarWidgetContainerFX.gridSeparator;
	protected static double MEDIUM_SIZE_HEIGHT = SMALL_SIZE_HEIGHT * 2.0 + SolarWidgetContainerFX.gridSeparator;
	protected static double LARGE_SIZE_HEIGHT = SMALL_SIZE_HEIGHT * 3.0 + SolarWidgetContainerFX.gridSeparator * 2;
	protected static double X_LARGE_SIZE_HEIGHT = SMALL_SIZE_HEIGHT * 6.0 + SolarWidgetContainerFX.gridSeparator * 5;
	protected static double XX_LARGE_SIZE_HEIGHT = SMALL_SIZE_HEIGHT * 9.0 + SolarWidgetContainerFX.gridSeparator * 8;

	WidgetSizeFX(int id, String name)
	{
		this.id = id;
		this.name = name;
	}
	
	@Override
	public String toString() 
	{
		return name;
	}

	/**
	 * Returns an empty 0 x 0 rectangle for a null type. Each fixed size is cut to whole pixels by
	 * the int casts. Only FILL_SIZE reads the container, so the other sizes can be passed a null
	 * container.
	 */
	public static Rectangle getSize(SolarWidgetContainerFX container, WidgetSizeFX type)
	{
		Rectangle s = new Rectangle();
		if (type == null)
			return s;
		
		switch (type) 
		{
			case TINY_SIZE:
				s.setSize((int)SMALL_SIZE_WIDTH, (int)SMALL_SIZE_HEIGHT); break;
			case SMALL_HALF_SIZE:
				s.setSize((int)MEDIUM_SIZE_WIDTH, (int)SMALL_HALF_SIZE_HEIGHT); break;
			case SMALL_SIZE:
				s.setSize((int)MEDIUM_SIZE_WIDTH, (int)SMALL_SIZE_HEIGHT); break;
			case MEDIUM_SIZE:
				s.setSize((int)MEDIUM_SIZE_WIDTH, (int)MEDIUM_SIZE_HEIGHT); break;
			// The square sizes combine one size's width with a taller height: MEDIUM_SQUARE uses
			// the medium width with the large height, and LARGE_SQUARE uses the large width with
			// the extra-large height.
			case MEDIUM_SQUARE_SIZE:
				s.setSize((int)MEDIUM_SIZE_WIDTH, (int)LARGE_SIZE_HEIGHT); break;
			case LARGE_SIZE:
				s.setSize((int)LARGE_SIZE_WIDTH, (int)LARGE_SIZE_HEIGHT); break;
			case LARGE_SQUARE_SIZE:
				s.setSize((int)LARGE_SIZE_WIDTH, (int)X_LARGE_SIZE_HEIGHT); break;
			case XLARGE_SIZE:
				s.setSize((int)X_LARGE_SIZE_WIDTH, (int)X_LARGE_SIZE_HEIGHT); break;
			// Fills the container, minus one separator and 2 more pixels in each direction.
			case FILL_SIZE:
				s.setSize((int)(container.getWidth() - SolarWidgetContainerFX.gridSeparator - 2),
						(int)(container.getHeight() - SolarWidgetContainerFX.gridSeparator - 2)); break;
		}
		
		return s;
	}
	

	public int getID() 
	{
		return id;
	}

	public String getName() 
	{
		return name;
	}

	/**
	 * Throws ArrayIndexOutOfBoundsException for an id that no size has, including
	 * SMALL_HALF_SIZE's -1.
	 */
	public static WidgetSizeFX getSizeByID(int id) 
	{
	    for (WidgetSizeFX s : WidgetSizeFX.values())
	        if (id >= 0 && s.id == id)
	            return s;
	    throw new ArrayIndexOutOfBoundsException(id);
	}

	/**
	 * Sets the content's preferred size from the size stored in d.
	 */
	public static void updateSize(SolarWidgetContainerFX widgetContainer, WidgetContentFX widgetContent, WidgetData d)
	{
		Rectangle size = WidgetSizeFX.getSize(widgetContainer, d.getSize());
		widgetContent.setPrefSize(size.getWidth(), size.getHeight());
	}
	
	/**
	 * The ids are read as values 1..n of attribute 1. If sizeIDs is null or empty, the sizes for
	 * the widget's type are used instead. An unknown id makes getSizeByID throw.
	 */
	public static WidgetSizeFX[] getSizesByIDs(EDynArray sizeIDs, WidgetData wd)
	{
		if (sizeIDs != null && sizeIDs.dcount(1) > 0)
		{
			WidgetSizeFX[] widgetSizes = new WidgetSizeFX[sizeIDs.dcount(1)];
			for (int i=0; i<sizeIDs.dcount(1); i++)
				widgetSizes[i] = WidgetSizeFX.getSizeByID(sizeIDs.toInt(1, i + 1));
			
			return widgetSizes;
		}

		return WidgetSizeFX.getSizesByWidgetType(wd);
	}
	
	/**
	 * Certain base widget ids override the type check and offer only the small size. Any type not
	 * listed here gets every size, including SMALL_HALF_SIZE.
	 */
	public static WidgetSizeFX[] getSizesByWidgetType(WidgetData wd)
	{
		WidgetSizeFX[] sizes = null;

		switch (wd.getBaseWidgetID())
		{
			case "QUICK.OE": case "QUICK.POE":
				sizes = new WidgetSizeFX[] {SMALL_SIZE};
				break;
		}

		if (sizes != null)
			return sizes;
		
		switch (wd.getWidgetType())
		{
			case -1: case 2: case -2:
				sizes = new WidgetSizeFX[] {TINY_SIZE, SMALL_HALF_SIZE}; break;
			case 0: sizes = new WidgetSizeFX[] {TINY_SIZE, SMALL_SIZE, MEDIUM_SIZE}; break;
			case 6: sizes = new WidgetSizeFX[] {MEDIUM_SIZE, MEDIUM_SQUARE_SIZE, LARGE_SIZE, LARGE_SQUARE_SIZE, XLARGE_SIZE, FILL_SIZE}; break;
			case 3: case 4: case 5: sizes = new WidgetSizeFX[] {LARGE_SIZE, XLARGE_SIZE, FILL_SIZE}; break;
			default: sizes = WidgetSizeFX.values();
		}
		
		return sizes;
	}
	
	/**
	 * Only the type is set on the new WidgetData, so the result also depends on the base id that a
	 * new WidgetData reports.
	 */
	public static WidgetSizeFX[] getSizesByWidgetType(int widgetType)
	{
		WidgetData testData = new WidgetData();
		testData.setWidgetType(widgetType);
		return WidgetSizeFX.getSizesByWidgetType(testData);
	}
	
	/**
	 * Each default is one of the sizes that getSizesByWidgetType offers for the same data. For
	 * example, type 6 offers MEDIUM through FILL and defaults to LARGE_SIZE.
	 */
	public static WidgetSizeFX getDefaultSizeByWidgetType(WidgetData wd)
	{
		WidgetSizeFX size;
		// "QUICK.OE" and "QUICK.POE" only support the small size, so it is their default.
		if (wd.getBaseWidgetID().equals("QUICK.OE") || wd.getBaseWidgetID().equals("QUICK.POE"))
			size = WidgetSizeFX.SMALL_SIZE;
		else
		{
			switch (wd.getWidgetType())
			{
				case -1: case 2: case -2:
					size = WidgetSizeFX.TINY_SIZE; break;
				case 0: size = WidgetSizeFX.SMALL_SIZE; break;
				case 6: size = WidgetSizeFX.LARGE_SIZE; break;
				case 3: case 4: case 5: size = WidgetSizeFX.LARGE_SIZE; break;
				default: size = WidgetSizeFX.MEDIUM_SIZE;
			}
		}
		  
		return size;
	}
	

}
