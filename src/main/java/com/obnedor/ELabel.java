/*
 * Swing label whose help ID doubles as its component name, with flags tracking underline, bold and
 * italic styling, an optional right-click menu that copies its text, and text drawn rotated about
 * a chosen point. An EComponentDelegate built in init supplies the content pane, and the other
 * EComponent methods give fixed answers, such as canReleaseFocus returning 0 and no focus parent.
 */
package com.obnedor;

import com.obnedor.inputs.InternalFieldIDSupport;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.font.TextAttribute;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JLabel;

public class ELabel extends JLabel implements EComponent, InternalFieldIDSupport
{
	private static final long serialVersionUID = 1L;

    private boolean is_clearable = false;
    protected String helpId = "";
    protected EComponentDelegate eDelegate;
    protected int internalFieldId;
    
	public ELabel(String helpID)
	{
		super();
		helpId = helpID;
		init();
	}

	public ELabel(String helpId, String text)
	{
		super(text);
		this.helpId = helpId;
		init();
	}

	public ELabel(String helpID, Icon icon)
	{
		super(icon);
		helpId = helpID;
		init();
	}

	public ELabel(String helpID, Icon icon, int horizontalAlignment)
	{
		super(icon, horizontalAlignment);
		helpId = helpID;
		init();
	}

	public ELabel(String helpID, String text, int horizontalAlignment)
	{
		super(text, horizontalAlignment);
		helpId = helpID;
		init();
	}

	public ELabel(String helpID, String text, Icon icon, int horizontalAlignment)
	{
		super(text, icon, horizontalAlignment);
		helpId = helpID;
		init();
	}

	/**
	 * Every constructor calls this after assigning helpId, so the name and delegate exist once
	 * construction ends.
	 */
	protected void init()
	{
		setName(helpId);
        eDelegate = new EComponentDelegate(this);
	}

	/**
	 * The flag and font agree only while underline changes go through this setter.
	 */
	public void setLabelUnderline(boolean value)
	{
		Font font = getFont();

		Map attributes = font.getAttributes();

		if (value)
		{
			attributes.put(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON);
		}
		else
		{
			attributes.remove(TextAttribute.UNDERLINE);
		}

		setFont(font.deriveFont(attributes));
		underlined = value;
	}

	public boolean isLabelUnderlined()
	{
		return underlined;
	}

	/**
	 * Style is rebuilt from the italics flag rather than the current font: with italics on,
	 * setLabelBold(true) gives ITALIC + BOLD = 3, while a font made italic only through setFont
	 * loses its italics here.
	 */
	public void setLabelBold(boolean value)
	{
		int style = italics ? Font.ITALIC : Font.PLAIN;

		if (value)
		{
			style += Font.BOLD;
		}

		setFont(getFont().deriveFont(style));
		bold = value;
	}

	public boolean isLabelBold()
	{
		return bold;
	}

	public void setLabelItalics(boolean value)
	{
		int style = bold ? Font.BOLD : Font.PLAIN;
		if (value)
		{
			style += Font.ITALIC;
		}
		setFont(getFont().deriveFont(style));
		italics = value;
	}

	public boolean isLabelItalic()
	{
		return italics;
	}

	/**
	 * Each call adds another listener, and each listener shows its own menu. The text argument
	 * only labels the menu and tooltip; the copy action takes getText() at click time.
	 */
	public void setCopyToClipboardText(String text)
	{
		addMouseListener(new MouseListener()
		{
			public void mouseReleased(MouseEvent evt)
			{
			}

			public void mousePressed(MouseEvent evt)
			{
			}

			public void mouseExited(MouseEvent evt)
			{
			}

			public void mouseEntered(MouseEvent evt)
			{
			}

			public void mouseClicked(MouseEvent evt)
			{
				if (evt.getButton() == MouseEvent.BUTTON3)
				{
					EPopupMenu menu = new EPopupMenu();
					EMenuItem copyItem = new EMenuItem("Copy " + text
							+ " to your clipboard");

					copyItem.addActionListener(new ActionListener()
					{
						public void actionPerformed(ActionEvent e)
						{
							Tools.copyStringToClipboard(getText());
						}
					});

					menu.add(copyItem);
					menu.show(ELabel.this, evt.getX(), evt.getY());
				}
			}
		});

		setToolTipText("Right click to copy " + text + " to your clipboard");
	}

	public void setClockwiseRotation(double degrees, int x, int y)
	{
		setRotation(degrees, x, y);
	}
	
	/**
	 * Negates the angle, so 90 degrees becomes -π/2 radians.
	 */
	public void setCounterClockwiseRotation(double degrees, int x, int y)
	{
		setRotation(-degrees, x, y);
	}
	
	private void setRotation(double degrees, int x, int y)
	{
		rotation_x = x;
		rotation_y = y;
		radian_rotation = Math.toRadians(degrees);
	}
	
	public void paint(Graphics g)
	{
		// Zero rotation uses normal label painting. Any other angle, including a full 360-degree
		// turn, draws only the text, with its baseline starting at the rotation point; icon and
		// border are not painted on that path.
		if (radian_rotation == Math.toRadians(0))
		{
			super.paint(g);
		}
		else
		{
			Graphics2D g2d = (Graphics2D) g;
			g2d.translate(rotation_x, rotation_y);
			g2d.setFont(getFont());
			g2d.rotate(radian_rotation);
			g2d.drawString(getText(), 0, 0);
		}
	}
	
	public int canReleaseFocus(EComponent new_target, boolean help,
			boolean close_window)
	{
		return 0;
	}

	public void setClearable(boolean is_clearable)
	{
		this.is_clearable = is_clearable;
	}

	public boolean isClearable()
	{
		return is_clearable;
	}

	/**
	 * Does nothing unless setClearable(true) was called.
	 */
	public void clearValue()
	{
		if (is_clearable)
		{
			setText("");
		}
	}

	public void componentActivated(Object source)
	{
	}

	public void componentDeactivated(Object source)
	{
	}
	
	public ContentPane getContentPane()
	{
		return eDelegate.getParentContentPane();
	}

	public EComponent getFocusParent()
	{
		return null;
	}

	public String getHelpID()
	{
		return helpId;
	}

	public boolean isCurrentFocusOwner()
	{
		return false;
	}

	public boolean isTableCellEditor()
	{
		return false;
	}

	public int getInternalFieldId()
	{
		return internalFieldId;
	}

	public void setInternalFieldId(int internalFieldId)
	{
		this.internalFieldId = internalFieldId;
	}

	/**
	 * Compared against zero radians in paint to choose the painting path.
	 */
	private double radian_rotation = Math.toRadians(0);

	private int rotation_x = 0, rotation_y = 0;
    
	//whether this ELabel is underlined
	private boolean underlined = false;

	//whether this ELabel is bolded
	private boolean bold = false;

	//whether this ELabel is italicized
	private boolean italics = false;
}
