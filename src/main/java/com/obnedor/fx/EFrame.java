/*
 * Undecorated, transparent Swing frame whose content pane is a WindowOutsidePanel. Callers'
 * content and menu bar go into that panel's main content panel at BorderLayout CENTER and NORTH,
 * so the JFrame's own menu bar slot is not used. The ComponentResizerMover is created first, given
 * to the panel and registered with its header. getJMenuBar returns the tracked bar, and dispose
 * releases the panel and clears the references.
 */
package com.obnedor.fx;

import com.obnedor.ComponentResizerMover;
import com.obnedor.EclipseFrame;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.RoundRectangle2D;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.plaf.basic.BasicMenuBarUI;

/**
 * A frame class which is used by the Eclipse FX
 *
 */
public class EFrame extends JFrame implements EWindow
{
	private WindowOutsidePanel outsidePanel;
	private JPanel contentFrame;
	private EclipseFrame eFrame;
	private JMenuBar menuBar;
	private ComponentResizerMover cr;


	/**
	 * Constructor that should be used.
	 * 
	 * @param eFrame - the parent eclipse frame that is used as the context
	 */
	public EFrame(EclipseFrame eFrame)
	{
		this.eFrame = eFrame;
		this.setUndecorated(true);
		//Make the window background transparent.
		this.setBackground(new Color(0,0,0,0));
		cr = new ComponentResizerMover(this);
		outsidePanel = new WindowOutsidePanel(this,cr);
		cr.registerHeaderComponent(outsidePanel.getHeaderPanel());
		contentFrame = outsidePanel.getMainContentPanel();
		
		//Use the outside panel as the main outside panel of the frame.
		super.setContentPane(outsidePanel);
		
		//Set an initial size of 1x1 before packing.
		this.setSize(1,1);
		// pack then sizes the frame from the outside panel's preferred size.
		this.pack();
	}
	
	/**
	 * Set the visibility of the imaging button if it is shown.
	 * 
	 * @param visible
	 */
	public void setImagingButtonVisible(boolean visible)
	{
		if(outsidePanel == null || outsidePanel.topFramePane == null)
			return;
		
		outsidePanel.topFramePane.setImagingButtonVisible(visible);
	}
	
	public double getTitleBarHeight()
	{
		return outsidePanel.getTitleBarHeight();
	}

	@Override
	public EclipseFrame getEclipseFrame()
	{
		return eFrame;
	}

	@Override
	public ComponentResizerMover getComponentResizer()
	{
		return cr;
	}

	@Override
	public void setContentPane(Container contentPane)
	{
		// The previous CENTER component is removed first, so each call leaves exactly one content
		// pane, and pack resizes the frame to fit it.
		final BorderLayout layout = (BorderLayout) contentFrame.getLayout();
		final Component comp = layout.getLayoutComponent(BorderLayout.CENTER);
		if (comp != null)
		{
			contentFrame.remove(comp);
		}
		contentFrame.add(contentPane, BorderLayout.CENTER);

		this.pack();
	}

	@Override
	public void setJMenuBar(JMenuBar menubar)
	{
		if (menubar == null)
		{
			final BorderLayout layout = (BorderLayout) contentFrame.getLayout();
			final Component comp = layout.getLayoutComponent(BorderLayout.NORTH);
			if (comp != null)
			{
				contentFrame.remove(comp);
			}
			// Cleared so that getJMenuBar reports no bar once it has been removed from NORTH.
			menuBar = null;
			return;
		}
		// This JMenuItem is never displayed; it is used only so the bar is painted in a menu
		// item's background colour over its full area.
		final JMenuItem item = new JMenuItem();
		menubar.setUI(new BasicMenuBarUI()
		{
			@Override
			public void paint(Graphics g, JComponent c)
			{
				final Graphics2D g2 = (Graphics2D) g;
				g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
				g2.setColor(item.getBackground());
				g2.fill(new RoundRectangle2D.Double(0, 0, c.getWidth(), c.getHeight(), 0, 0));
			}
		});

		final BorderLayout layout = (BorderLayout) contentFrame.getLayout();
		final Component comp = layout.getLayoutComponent(BorderLayout.NORTH);
		if (comp != null)
		{
			contentFrame.remove(comp);
		}
		// Tracked here because the bar sits inside contentFrame rather than in the JFrame's menu
		// bar slot, which is why getJMenuBar is overridden to return this field.
		menuBar = menubar;
		contentFrame.add(menubar, BorderLayout.NORTH);
	}
	
	@Override
	public JMenuBar getJMenuBar()
	{
		return menuBar;
	}

	@Override
	public void setTitle(String title)
	{
		outsidePanel.setTitle(title);
		super.setTitle(title);
	}

	@Override
	public void setBusy(boolean isBusy)
	{
		outsidePanel.setBusy(isBusy);
	}

	@Override
	public JComponent getMainContentPanel()
	{
		return contentFrame;
	}

	@Override
	public JComponent getHeaderPanel()
	{
		return outsidePanel.getHeaderPanel();
	}

	@Override
	public void dispose()
	{
		// After dispose these fields are null, so the methods that use them must not be called
		// again. A second dispose skips the panel because of the null check.
		super.dispose();
		if(outsidePanel != null)
		{
			outsidePanel.dispose();
			outsidePanel = null;
		}
		eFrame = null;
		cr = null;
		contentFrame = null;
	}

}
