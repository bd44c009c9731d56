/*
 * Undecorated Swing dialog whose whole window is a WindowOutsidePanel. That panel holds the header
 * and title, and callers' content and menu bar go into its main content panel at BorderLayout
 * CENTER and NORTH. setContentPane gets the title bar size from an FX-thread worker and grows the
 * dialog's preferred size to fit. The Frame window-state methods are no-ops that report a normal
 * state.
 */
package com.obnedor.fx;

import com.obnedor.ComponentResizerMover;
import com.obnedor.EclipseFrame;
import com.obnedor.threading.EclipseThreadHelper;
import com.obnedor.threading.EclipseThreadResultsWorker;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.RoundRectangle2D;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.plaf.basic.BasicMenuBarUI;

public class EDialog extends JDialog implements EWindow
{
	private WindowOutsidePanel outsidePanel;
	private JPanel contentFrame;
	private EclipseFrame eFrame;
	private ComponentResizerMover cr;
	public static final int TITLE_BAR_HEIGHT = 30;
	
	
	
	public EDialog(EclipseFrame eFrame)
	{
		super();
		init(eFrame);
		
	}
	
	public EDialog(Dialog owner, EclipseFrame eFrame)
	{
		super(owner);
		init(eFrame);
	}
	
	public EDialog(Frame owner, EclipseFrame eFrame)
	{
		super(owner);
		init(eFrame);
	}
	

	/**
	 * All three constructors share this. The resizer must exist before WindowOutsidePanel, which
	 * takes it, and the header can only be registered once the panel has built it. setContentPane
	 * and setJMenuBar later cast contentFrame's layout to BorderLayout, so the panel's content
	 * panel must use that layout.
	 */
	private void init(EclipseFrame eFrame)
	{
		this.eFrame = eFrame;
		this.setUndecorated(true);
		
		cr = new ComponentResizerMover(this);
		outsidePanel = new WindowOutsidePanel(this, cr);
		cr.registerHeaderComponent(outsidePanel.getHeaderPanel());
		contentFrame = outsidePanel.getMainContentPanel();
		this.add(outsidePanel,BorderLayout.CENTER);
		this.pack();
		

	}
	
	
	/**
	 * Set the visibility of the imaging button if it is shown.
	 * 
	 * @param visible
	 */
	public void setImagingButtonVisible(boolean visible)
	{
		// Returns quietly when called before the panel or its top pane exists.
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
		// Only one component is kept at CENTER, so a second call swaps the content pane rather
		// than stacking it.
		final BorderLayout layout = (BorderLayout)contentFrame.getLayout();
		Component comp = layout.getLayoutComponent(BorderLayout.CENTER);
		if(comp != null)
		{
			contentFrame.remove(comp);
		}
		contentFrame.add(contentPane, BorderLayout.CENTER);
		
		Dimension contentPanePref = contentPane.getPreferredSize();
		
		// The title bar size comes from a worker run through EclipseThreadHelper.executeFXUI and
		// read back with getResult. Its height is then added to the content's preferred height.
		EclipseThreadResultsWorker<Dimension> fxRunner = new EclipseThreadResultsWorker<Dimension>() { @Override protected Dimension run() { return outsidePanel.getTitleBarSize(); } };
		EclipseThreadHelper.executeFXUI(fxRunner);
		Dimension titleBarSize = fxRunner.getResult();
		contentPanePref.height += titleBarSize.height;
		// Width gets 10 extra pixels but never drops below the dialog's current preferred width,
		// which is the size set by any earlier call. Example: content 600x400, title bar 30 high
		// and dialog width 500 give 610x430; a dialog width of 700 gives 700x430.
		contentPanePref.width = Math.max(contentPanePref.width+10,this.getPreferredSize().width);
		this.setPreferredSize(contentPanePref);
		this.pack();
	}

	@Override
	public void setJMenuBar(JMenuBar menubar)
	{
		// A null bar only clears the NORTH slot; no new bar is installed.
		if(menubar == null)
		{
			final BorderLayout layout = (BorderLayout)contentFrame.getLayout();
			Component comp = layout.getLayoutComponent(BorderLayout.NORTH);
			if(comp != null)
			{
				contentFrame.remove(comp);
			}
			return;
		}
		// This JMenuItem is never displayed; it is used only so the bar is painted in a menu
		// item's background colour.
		final JMenuItem item = new JMenuItem();
		menubar.setUI(new BasicMenuBarUI()
		{
			@Override
			public void paint(Graphics g, JComponent c)
			{
				Graphics2D g2 = (Graphics2D) g;
				g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
				g2.setColor(item.getBackground());
				g2.fill(new RoundRectangle2D.Double(0, 0, c.getWidth(), c.getHeight(), 0, 0));
			}
		});
		
		final BorderLayout layout = (BorderLayout)contentFrame.getLayout();
		Component comp = layout.getLayoutComponent(BorderLayout.NORTH);
		if(comp != null)
		{
			contentFrame.remove(comp);
		}
		
		contentFrame.add(menubar,BorderLayout.NORTH);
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

	//Dialogs don't have window states like frames do so just make these cosmetic methods.
	@Override
	public int getExtendedState()
	{
		return 0;
	}

	@Override
	public void setExtendedState(int state)
	{
	}

	@Override
	public void setMaximizedBounds(Rectangle bounds)
	{
	}

	@Override
	public void setState(int state)
	{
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
		super.dispose();
		outsidePanel.dispose();
	}

}
