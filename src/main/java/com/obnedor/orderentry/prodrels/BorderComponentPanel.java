/*
 * A Swing panel that shows a title bar (icon plus text on a pale blue background with a gray line
 * border) above an optional body component. The two parts are added under the TITLE and BODY
 * constraint names, and the nested TitleLayout picks them out by those names and stacks them
 * vertically. When the body is hidden or absent, the computed height shrinks to the title bar
 * alone. Making the panel visible also makes its body visible again.
 */
package com.obnedor.orderentry.prodrels;

import com.obnedor.ImageLoader;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.LayoutManager;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class BorderComponentPanel extends JPanel {
	private Component body;
	private JLabel titleLabel;

	private IconType iconType;

	/**
	 * Each relation kind maps to the image name handed to ImageLoader for the title icon.
	 */
	public enum IconType {
		PARENT("anchor.png"), SUBSTITUTE("arrow_switch.png"), REQUIRED("accept.png"), NONREQUIRED("add.png");

		private final String imageName;

		IconType(String imageName) {
			this.imageName = imageName;
		}

		public String imageName() {
			return this.imageName;
		}
	}

	/**
	 * Constraint name that TitleLayout.addLayoutComponent records as the title; names other than
	 * TITLE and BODY are ignored.
	 */
	public static final String TITLE = "title";

	public static final String BODY = "body";

	public BorderComponentPanel(String title, IconType iconType) {
		this.iconType = iconType;

		ImageIcon icon = ImageLoader.getImageIcon(iconType.imageName());
		titleLabel = new JLabel(title);
		titleLabel.setIcon(icon);

		// The layout must be installed before the title panel is added, so that the TITLE name
		// reaches TitleLayout rather than the default FlowLayout.
		this.setLayout(new TitleLayout());

		JPanel titlePanel = new JPanel();
		titlePanel.setLayout(new FlowLayout(FlowLayout.LEADING));

		Color borderColor = Color.gray;
		Color backColor = new Color(194, 218, 252);
		titlePanel.setBackground(backColor);
		titlePanel.setBorder(BorderFactory.createLineBorder(borderColor));

		titlePanel.add(titleLabel);
		this.add(TITLE, titlePanel);
	}

	public BorderComponentPanel(String title, IconType iconType, Component body) {
		this(title, iconType);
		this.body = body;
		this.add(BODY, this.body);
	}

	public void setTitle(String title) {
		this.titleLabel.setText(title);
	}

	/**
	 * Only usable when the three-argument constructor supplied a body.
	 */
	public void setBodyVisible(boolean visible) {
		this.body.setVisible(visible);
	}

	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);

		// Hiding the panel leaves the body's own flag alone, while showing it re-expands a
		// collapsed body.
		if (visible && this.body != null) {
			setBodyVisible(visible);
		}
	}

	public static class TitleLayout implements LayoutManager {
		private Component body;
		private Component title;

		@Override
		public void addLayoutComponent(String name, Component comp) {
			if (name.equals(TITLE)) {
				title = comp;
			} else if (name.equals(BODY)) {
				body = comp;
			}
		}

		@Override
		public void removeLayoutComponent(Component comp) {
		}

		@Override
		public Dimension preferredLayoutSize(Container parent) {
			// The two-argument constructor leaves this layout without a body, which is sized as
			// nothing, as a hidden body is.
			return calcCompSize(parent, title.getPreferredSize(), body == null ? new Dimension() : body.getPreferredSize());
		}

		@Override
		public Dimension minimumLayoutSize(Container parent) {
			return calcCompSize(parent, title.getMinimumSize(), body == null ? new Dimension() : body.getMinimumSize());
		}

		public Dimension maximumLayoutSize(Container parent) {
			return calcCompSize(parent, title.getMaximumSize(), body == null ? new Dimension() : body.getMaximumSize());
		}

		private Dimension calcCompSize(Container parent, Dimension labelSize, Dimension bodySize) {
			Insets insets = parent.getInsets();
			Dimension result = new Dimension();

			// For example, a title 120 wide, a body 100 wide and side insets of 2 each give
			// max(125, 100) + 4 = 129.
			result.width = Math.max(labelSize.width + 5, bodySize.width) + insets.left + insets.right;
			// A hidden or missing body collapses the panel down to its title bar
			if (body != null && body.isVisible()) {
				// The top inset is not counted because the title is placed at y = 0. A body 80
				// high, a title 24 high and a bottom inset of 2 give 111.
				result.height = bodySize.height + labelSize.height + insets.bottom + 5;
			} else {
				result.height = labelSize.height + insets.bottom + 5;
			}

			return result;
		}

		@Override
		public void layoutContainer(Container parent) {
			Dimension size = parent.getSize();
			Insets insets = parent.getInsets();

			title.setBounds(insets.left, 0, size.width, title.getPreferredSize().height);
			if (body != null) {
				// The body fills the space below the title, less the side insets, the bottom inset
				// and the same 5-pixel allowance used in calcCompSize.
				body.setBounds(insets.left, title.getPreferredSize().height,
						size.width - (insets.left + insets.right),
						size.height - (title.getPreferredSize().height + insets.bottom + 5));
			}
		}
	}
}
