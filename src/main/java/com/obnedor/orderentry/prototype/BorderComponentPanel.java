/*
 * Shows a title component stacked above a body component, using the nested TitleLayout as the
 * layout manager. The first constructor takes any title component. The second builds a title strip
 * with a gray line border and padding: the label sits at the left, the count label at the right,
 * and an empty label fills the space between. TitleLayout knows the two children only by the names
 * "title" and "body" passed to add. It sizes the panel from both children, and drops the body's
 * height when the body is hidden.
 */
package com.obnedor.orderentry.prototype;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

public class BorderComponentPanel extends JPanel {
  public BorderComponentPanel(Component panel, Component body) {
    super();
    setLayout(new TitleLayout());
    // setLayout has to run first, because add(String, Component) passes the name to the current
    // layout manager's addLayoutComponent, which is how TitleLayout learns which child is which.
    add("title", panel);
    add("body", body);
  }

  public BorderComponentPanel(Component label, Component body,
      JLabel countLabel) {
    setLayout(new TitleLayout());
    JPanel p = new JPanel(new BorderLayout());
    p.setBackground(new Color(221, 217, 192));
    p.setBorder(new CompoundBorder(new LineBorder(Color.gray), new EmptyBorder(
        new Insets(3, 4, 3, 4))));
    countLabel.setHorizontalTextPosition(JLabel.RIGHT);
    p.add(label, BorderLayout.WEST);
    // The empty center label takes up any extra width, which keeps the label against the left edge
    // and the count against the right.
    p.add(new JLabel(""), BorderLayout.CENTER);
    p.add(countLabel, BorderLayout.EAST);
    add("title", p);
    add("body", body);
  }

  static public class TitleLayout implements LayoutManager {
    private Component body;

    private Component panel;

    public TitleLayout() {
      super();
    }

    /**
     * Names other than "title" and "body" are ignored. Adding a second component under the same
     * name replaces the earlier one in the layout.
     */
    public void addLayoutComponent(String name, Component comp) {
      if (name.equals("title"))
        panel = comp;
      else if (name.equals("body"))
        body = comp;
    }

    public void removeLayoutComponent(Component comp) {
    }

    public Dimension preferredLayoutSize(Container parent) {
      // Both the title and the body must have been added before any size is asked for, because
      // both are dereferenced without a check.
      return calcCompSize(parent, panel.getPreferredSize(), body
          .getPreferredSize());
    }

    public Dimension minimumLayoutSize(Container parent) {
      return calcCompSize(parent, panel.getMinimumSize(), body.getMinimumSize());
    }

    public Dimension maximumLayoutSize(Container parent) {
      return calcCompSize(parent, panel.getMaximumSize(), body.getMaximumSize());
    }

    private Dimension calcCompSize(Container parent, Dimension label_sz,
        Dimension body_sz) {
      Insets i = parent.getInsets();
      Dimension result = new Dimension();
      // Width is the larger of title width + 5 and body width, plus the side insets. Example:
      // title 200, body 180, insets 2 and 2 give max(205, 180) + 4 = 209. With body height 100,
      // title height 24 and bottom inset 2, the height is 131, or 31 when the body is hidden.
      result.width = Math.max(label_sz.width + 5, body_sz.width) + i.left
          + i.right;
      if (body.isVisible())
        result.height = body_sz.height + label_sz.height + i.bottom + 5;
      else
        result.height = label_sz.height + i.bottom + 5;

      return result;
    }

    public void layoutContainer(Container parent) {
      Dimension size = parent.getSize();
      Insets i = parent.getInsets();
      panel.setBounds(i.left, 0, size.width, panel.getPreferredSize().height);
      // The title is placed at y = 0 at its preferred height, and the body fills what remains
      // below it. Example: a 300x200 parent with a title height of 24 and insets of 2 puts the
      // body at (2, 24), sized 296 wide by 200 - 31 = 169 high.
      body.setBounds(i.left, panel.getPreferredSize().height, size.width
          - (i.left + i.right), size.height
          - (panel.getPreferredSize().height + i.bottom + 5));
    }
  }
}
