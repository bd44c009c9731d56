/*
 * Wraps one displayable icon from one of three sources: a JavaFX Image, a WidgetIcon, or an
 * EclipseIconImages constant whose file is loaded as a class resource. Every constructor chains to
 * the three-argument one, so the sources it does not use stay null.
 */
package com.obnedor.imaging.fx;

import com.obnedor.fx.EclipseMainWindowFX;
import com.obnedor.widgets.files.WidgetIcon;

import javafx.scene.image.Image;

public class ImageIcon
{

    private final String name;
    private final Image icon;
    private final WidgetIcon awesomeIcon;
    /**
     * Not final because it is set after the chained constructor call returns; it stays null unless
     * an EclipseIconImages constructor is used.
     */
    private EclipseIconImages eclipseIcon;

    public ImageIcon(Image icon)
    {
        this("", icon); //$NON-NLS-1$ 
    }

    public ImageIcon(String name, Image icon)
    {
        this(name, icon, null);
    }

    public ImageIcon(WidgetIcon awesomeIcon)
    {
        this("", null, awesomeIcon); //$NON-NLS-1$ 
    }

    public ImageIcon(String name, Image icon, WidgetIcon awesomeIcon)
    {
        this.name = name;
        this.icon = icon;
        this.awesomeIcon = awesomeIcon;
    }

    public ImageIcon(EclipseIconImages eclipseIcon)
    {
        this(eclipseIcon, "images/32x32/"); //$NON-NLS-1$ 
    }

    public ImageIcon(EclipseIconImages eclipseIcon, String path)
    {
        // The resource path is the prefix plus the file name, for example "images/32x32/" +
        // "logo.png", looked up relative to EclipseMainWindowFX, and the name is left empty.
        this("", new Image(EclipseMainWindowFX.class.getResourceAsStream(path //$NON-NLS-1$ 
                + eclipseIcon.getFileName()))); 
        this.eclipseIcon = eclipseIcon;
    }

    /**
     * @return the icon
     */
    public Image getIcon()
    {
        return this.icon;
    }

    /**
     * @return the name
     */
    public String getName()
    {
        return this.name;
    }

    @Override
    public String toString()
    {
        // Icons built without a name therefore display as an empty string.
        return this.name;
    }

    /**
     * @return the awesomeIcon
     */
    public WidgetIcon getAwesomeIcon()
    {
        return this.awesomeIcon;
    }

    /**
     * @return the eclipseIcon
     */
    public EclipseIconImages getEclipseIcon()
    {
        return this.eclipseIcon;
    }

}
