package com.obnedor;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.LayoutManager;
import java.awt.Rectangle;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;

/**
 * A JPanel that can be displayed as a JSeparator with a title.
 * 
 * 
 */
public class TitledSeparator extends JPanel
{
    /** Label that displays the title. */
    private JLabel label;
    /** The separator bar/line. */
    private JSeparator separator;

    /**
     * Contructor.
     * 
     * @param title
     *            The title to display in the separator.
     */
    public TitledSeparator(String title)
    {
	this(title, false);
    }

    /**
     * Constructor.
     * 
     * @param title
     *            The title text to display.
     * @param useBoldTitle
     *            Display the title in bold.
     */
    public TitledSeparator(String title, boolean useBoldTitle)
    {
	// Null is shown as an empty title instead of passing null to JLabel.
	if (title == null)
	    title = "";

	separator = new JSeparator();
	label = new JLabel(title);
	// The label is opaque with the separator's background, so it hides the line behind the text.
	label.setOpaque(true);
	label.setBackground(separator.getBackground());
	label.setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 2));

	if (useBoldTitle)
	{
	    label.setFont(label.getFont().deriveFont(Font.BOLD));
	}

	setLayout(new TitledLayout());
	add(label);
	add(separator);
    }

    /**
     * Sets the title text of this component.
     * 
     * @param title
     *            The new title text to display.
     */
    public void setTitle(String title)
    {
	if (title == null)
	    title = "";

	label.setText(title);

	// Label width changes the preferred size, so the layout is redone as well as repainted.
	invalidate();
	revalidate();
	repaint();
    }

    /**
     * A layout that ensures that the title is vertically centered on the separator
     * 
     */
    private class TitledLayout implements LayoutManager
    {
	/**
	 * Invoked when the Container needs to be laid out.
	 * 
	 * @param parent
	 *            the Container to layout
	 */
	public void layoutContainer(Container parent)
	{
	    Dimension size = parent.getSize();
	    Dimension lSize = label.getPreferredSize();

	    // The line sits about the vertical middle. For a 20-pixel height, y = 8.
	    separator.setBounds(new Rectangle(0, (size.height / 2) - 2, size.width, size.height));
	    // The label is inset 8 pixels and centred vertically. Its width is clipped to what is
	    // left. For example, in a 100x20 panel a 150x16 label gets y = 2 and width 92.
	    label.setBounds(new Rectangle(8, Math.max(0, (size.height - lSize.height) / 2), Math.min(size.width - 8, lSize.width), Math.min(size.height,
		    lSize.height)));
	}

	/**
	 * Does nothing in this implementation.
	 * 
	 * @param constraints
	 *            the name of the component
	 * @param comp
	 *            the component to be added
	 */
	public void addLayoutComponent(String constraints, Component comp)
	{
	}

	/**
	 * Does nothing in this implementation.
	 * 
	 * @param comp
	 *            the component to be removed
	 */
	public void removeLayoutComponent(Component comp)
	{
	}

	/**
	 * Determines the minimum size of the <code>target</code> container using this TitledLayout manager object.
	 */
	public Dimension minimumLayoutSize(Container parent)
	{
	    Dimension lSize = label.getMinimumSize();
	    Dimension sSize = separator.getMinimumSize();

	    // Takes the larger of each dimension, because the label overlays the separator instead of
	    // sitting beside it.
	    return new Dimension(Math.max(lSize.width, sSize.width), Math.max(lSize.height, sSize.height));
	}

	/**
	 * Determines the preferred size of the container argument. This is the maximum width and maximum height of the components of
	 * the container.
	 */
	public Dimension preferredLayoutSize(Container parent)
	{
	    Dimension lSize = label.getPreferredSize();
	    Dimension sSize = separator.getPreferredSize();

	    return new Dimension(Math.max(lSize.width, sSize.width), Math.max(lSize.height, sSize.height));
	}
    }
}
