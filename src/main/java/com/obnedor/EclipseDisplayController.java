package com.obnedor;

import com.obnedor.fx.EclipseWindow;
import com.intuit.dms.framework.logging.Logger;

import java.awt.Component;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

import javafx.stage.Screen;
import javafx.stage.Stage;

/**
 * Knows the monitors of the desktop. Window locations are saved relative to the monitor a
 * window is on (named by its device id), so they come back on the same monitor.
 */
public class EclipseDisplayController
{
	private static List<ScreenDescription> screens = new ArrayList<ScreenDescription>();

	private EclipseDisplayController()
	{
	}

	/**
	 * One monitor: its device id and its bounds in desktop coordinates.
	 */
	public static class ScreenDescription
	{
		public final String screenName;
		public final double logicalX;
		public final double logicalY;
		public final double logicalWidth;
		public final double logicalHeight;

		ScreenDescription(String screenName, Rectangle bounds)
		{
			this.screenName = screenName;
			this.logicalX = bounds.x;
			this.logicalY = bounds.y;
			this.logicalWidth = bounds.width;
			this.logicalHeight = bounds.height;
		}

		public Rectangle2D getLogicalBounds()
		{
			return new Rectangle2D.Double(logicalX, logicalY, logicalWidth, logicalHeight);
		}

		boolean contains(double x, double y)
		{
			return getLogicalBounds().contains(x, y);
		}

		@Override
		public String toString()
		{
			return screenName + " " + getLogicalBounds();
		}
	}

	/**
	 * Reads the monitors of the desktop; called once at logon and whenever none are known.
	 */
	public static synchronized void initializeGraphicsDevice()
	{
		List<ScreenDescription> found = new ArrayList<ScreenDescription>();
		if(!GraphicsEnvironment.isHeadless())
		{
			GraphicsEnvironment env = GraphicsEnvironment.getLocalGraphicsEnvironment();
			GraphicsDevice primary = env.getDefaultScreenDevice();
			found.add(describe(primary));
			for(GraphicsDevice device : env.getScreenDevices())
			{
				if(device != primary)
				{
					found.add(describe(device));
				}
			}
		}
		else
		{
			found.add(new ScreenDescription("", new Rectangle(0, 0, 1024, 768)));
		}
		screens = found;
		LOGGER.debug("Screens: " + found);
	}

	private static ScreenDescription describe(GraphicsDevice device)
	{
		return new ScreenDescription(device.getIDstring(), device.getDefaultConfiguration().getBounds());
	}

	private static synchronized List<ScreenDescription> getScreens()
	{
		if(screens.isEmpty())
		{
			initializeGraphicsDevice();
		}
		return screens;
	}

	/**
	 * @return the monitor with that id, else the primary monitor
	 */
	public static ScreenDescription getScreenDescriptionFor(String monitorId)
	{
		List<ScreenDescription> list = getScreens();
		for(ScreenDescription screen : list)
		{
			if(screen.screenName.equals(monitorId))
			{
				return screen;
			}
		}
		return list.get(0);
	}

	/**
	 * @return the monitor a Swing component, JavaFX stage or EclipseWindow is on (by its
	 *         top-left corner)
	 */
	public static ScreenDescription getScreenDescriptionForComponent(Object container)
	{
		if(container instanceof EclipseWindow)
		{
			container = ((EclipseWindow) container).getStage();
		}
		if(container instanceof Stage)
		{
			Stage stage = (Stage) container;
			return getScreenDescriptionAt(stage.getX(), stage.getY());
		}
		if(container instanceof Component)
		{
			Component comp = (Component) container;
			GraphicsConfiguration config = comp.getGraphicsConfiguration();
			if(config != null)
			{
				return getScreenDescriptionFor(config.getDevice().getIDstring());
			}
			if(comp.isShowing())
			{
				Point p = comp.getLocationOnScreen();
				return getScreenDescriptionAt(p.x, p.y);
			}
		}
		return getScreens().get(0);
	}

	private static ScreenDescription getScreenDescriptionAt(double x, double y)
	{
		List<ScreenDescription> list = getScreens();
		for(ScreenDescription screen : list)
		{
			if(screen.contains(x, y))
			{
				return screen;
			}
		}
		return list.get(0);
	}

	/**
	 * @return the id of the monitor the component is on
	 */
	public static String getMonitorNameForComponent(Object component)
	{
		return getScreenDescriptionForComponent(component).screenName;
	}

	/**
	 * @return the JavaFX screen covering the same area, else the primary screen
	 */
	public static Screen getFxScreenMatching(ScreenDescription description)
	{
		if(description != null)
		{
			for(Screen screen : Screen.getScreens())
			{
				javafx.geometry.Rectangle2D b = screen.getBounds();
				if(b.getMinX() == description.logicalX && b.getMinY() == description.logicalY)
				{
					return screen;
				}
			}
			for(Screen screen : Screen.getScreens())
			{
				if(screen.getBounds().contains(description.logicalX, description.logicalY))
				{
					return screen;
				}
			}
		}
		return Screen.getPrimary();
	}

	/**
	 * @return desktop coordinates turned into coordinates relative to the monitor's corner
	 */
	public static Point2D translateCoordinatesToMonitor(double x, double y, ScreenDescription screen)
	{
		if(screen == null)
		{
			return new Point2D.Double(x, y);
		}
		return new Point2D.Double(x - screen.logicalX, y - screen.logicalY);
	}

	/**
	 * @return coordinates relative to the monitor's corner turned into desktop coordinates
	 */
	public static Point translateCoordinatesFromMonitor(Point2D.Double point, ScreenDescription screen)
	{
		double x = point.x;
		double y = point.y;
		if(screen != null)
		{
			x += screen.logicalX;
			y += screen.logicalY;
		}
		return new Point((int) Math.round(x), (int) Math.round(y));
	}

	private static final Logger LOGGER = Logger.getLogger(EclipseDisplayController.class);
}
