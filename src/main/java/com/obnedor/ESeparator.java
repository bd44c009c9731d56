/*
 * Draws a horizontal divider, either as one plain line or, when given a title, as a short line
 * run, the title label and a line filling the rest of the width. The titled form is placed by the
 * inner CustomLayout, which reads the panel's label and separator fields directly rather than the
 * components handed to it. It lines both runs up with a point two thirds of the way up the label's
 * ascent. Sizes come from the label's preferred size plus the fixed gap and run lengths.
 */
package com.obnedor;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.awt.font.FontRenderContext;
import java.awt.font.LineMetrics;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

/**A horizontal separator, optionally with a title shown between two separator lines,
 * so that it can be used between two panels to mark the division */
public class ESeparator extends JPanel
{
	private static final long serialVersionUID = -9199415941077848667L;
	String m_title = null;
	JSeparator m_leftSeparator = null;
	JSeparator m_rightSeparator = null;
	JLabel m_Label = null;
	Graphics m_preservedGraphics = null; 
	/**
	 * Gap in pixels on each side of the title label.
	 */
	static final int HORIZONTAL_GAPS=5;
	/**
	 * Length in pixels of the line run to the left of the title.
	 */
	static final int FIRST_RUN_LEN = 16;
	
	/**Default Constructor */
	public ESeparator()
	{
		//By Default just add one Separator
		setLayout(new GridBagLayout());
		// Fill BOTH with weightx 1 lets the single line stretch across the full panel width.
		GridBagConstraints gc = new GridBagConstraints();
		gc.fill = GridBagConstraints.BOTH;
		gc.weightx = 1.0;
		gc.weighty = 0.0;
		JSeparator separator = new JSeparator(SwingConstants.HORIZONTAL);
		add(separator, gc);
	}
	/**Constructor which will take the Separator title*/
	public ESeparator(String title)
	{
		m_title = title;
		m_Label = new JLabel(m_title);
		m_leftSeparator = new JSeparator(SwingConstants.HORIZONTAL);
		m_rightSeparator = new JSeparator(SwingConstants.HORIZONTAL);
		setLayout(new CustomLayout());
		add(m_Label);
		add(m_leftSeparator);
		add(m_rightSeparator);
		add(new JSeparator(SwingConstants.HORIZONTAL));
	}
	public class CustomLayout implements LayoutManager2
	{
		public void addLayoutComponent(String name, Component comp) {
		}
		public void removeLayoutComponent(Component comp) {
		}
		public Dimension preferredLayoutSize(Container parent) {
			Insets insets = getInsets();
			Dimension labelSize = m_Label.getPreferredSize();
			// Room for the label, a gap on each side, the left run and a right run of equal
			// length; e.g. a 60 px label gives 60 + 10 + 32 = 102 plus insets.
			int width = (int) (labelSize.getWidth() + 2*HORIZONTAL_GAPS + 2*FIRST_RUN_LEN);
			width += insets.left + insets.right;
			int height = (int) (labelSize.getHeight());
			height += insets.top + insets.bottom;
			return new Dimension(width, height);
		}
		@Override
		public Dimension minimumLayoutSize(Container parent) {
			Insets insets = getInsets();
			Dimension labelSize = m_Label.getPreferredSize();
			// Only one run is reserved here, so a 60 px label needs 60 + 10 + 16 = 86 plus insets.
			int width = (int) (labelSize.getWidth() + 2*HORIZONTAL_GAPS + FIRST_RUN_LEN);
			width += insets.left + insets.right;
			int height = (int) (labelSize.getHeight());
			height += insets.top + insets.bottom;
			return new Dimension(width, height);
		}
		@Override
		/**Adjust the size of Labels and separator using the font metrics*/
		public void layoutContainer(Container parent) {
			// The label starts after the left run and one gap, at x = 21.
			m_Label.setLocation(FIRST_RUN_LEN+HORIZONTAL_GAPS, 0);
			Dimension prefDim = m_Label.getPreferredSize();
			m_Label.setSize(prefDim);
			FontMetrics metrics = m_Label.getFontMetrics(m_Label.getFont());
			
			LineMetrics lineMetrics = null;
			float centerline;
			// When no Graphics is available yet, the line metrics are taken from a render context
			// with no transform, no antialiasing and no fractional metrics.
			if(getGraphics() == null)
			{	
				Font font = metrics.getFont();  
				FontRenderContext frc = new FontRenderContext(null, false, false);
				lineMetrics = font.getLineMetrics(m_title, frc);
			}
			else
			{
				lineMetrics = metrics.getLineMetrics(m_title, getGraphics());
			}
			float lead = lineMetrics.getLeading();
			float ascent = lineMetrics.getAscent();
			// Example: leading 2 and ascent 12 give a centerline of 10, and a 2 px separator is
			// then placed at y = 9 so that it is centered on that line.
			centerline = lead+(ascent*2)/3;
			
			double sepHeight = m_leftSeparator.getMinimumSize().getHeight();
			float sepY = (float) (centerline - (sepHeight/2));
			//Adjust Left Separator
			m_leftSeparator.setLocation(0, (int)sepY);
			m_leftSeparator.setSize(FIRST_RUN_LEN, (int) sepHeight);
			
			//Adjust the position of the right separator
			int xStart = FIRST_RUN_LEN + HORIZONTAL_GAPS+m_Label.getWidth()+HORIZONTAL_GAPS;
			m_rightSeparator.setLocation(xStart, (int)sepY);
			// Example: a panel 200 px wide with a 60 px label gives xStart 86 and a width of 200 -
			// 10 - 16 - 60 = 114, which ends exactly at the right edge. The width is clamped to at
			// least 1.
			int r_width = getWidth() - 2 * HORIZONTAL_GAPS - FIRST_RUN_LEN - m_Label.getWidth(); 
			r_width = (r_width>0)?(r_width):1;
			m_rightSeparator.setSize(r_width, (int) sepHeight);
		}

		@Override
		public void addLayoutComponent(Component comp, Object constraints) {
		}

		@Override
		public Dimension maximumLayoutSize(Container target) {
			Insets insets = getInsets();
			// This uses the label's current size, so before the first layout, while the size is
			// zero, only the gaps, the runs and the insets are counted.
			Dimension labelSize = m_Label.getSize();
			int width = (int) (labelSize.getWidth() + 2*HORIZONTAL_GAPS + 2*FIRST_RUN_LEN);
			width += insets.left + insets.right;
			int height = (int) (labelSize.getHeight());
			height += insets.top + insets.bottom;
			return new Dimension(width, height);

		}

		@Override
		public float getLayoutAlignmentX(Container target) {
			return (float) 0.5;
		}

		@Override
		public float getLayoutAlignmentY(Container target) {
			return (float) 0.5;
		}

		@Override
		public void invalidateLayout(Container target) {
		}
	}
}
