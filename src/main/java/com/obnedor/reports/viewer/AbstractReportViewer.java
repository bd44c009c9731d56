/*
 * Base pane for report viewers: a read-only text heading sits above a scrolling body, with an
 * optional status bar below. initContent builds the layout through overridable factory methods,
 * and subclasses supply the title prefix and may swap in their own heading, body, scrollers or
 * status bar. The heading has no horizontal scrollbar of its own; the body's horizontal scrollbar
 * drives it. A spacer and a strut keep the two areas the same width, so heading text stays over
 * the body columns. The view fields stay null until initContent runs, so setters such as
 * setHeadingText and setBodyView depend on it having run first.
 */
package com.obnedor.reports.viewer;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EclipseSession;
import com.obnedor.EclipseStatusBar;
import com.obnedor.Tools;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.FocusEvent;

import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.UIManager;
import javax.swing.text.DefaultCaret;

public abstract class AbstractReportViewer extends ContentPane
  implements AdjustmentListener
{
  protected JTextArea heading_view;
  protected JComponent body_view;
  protected JScrollPane heading_scroller;
  protected JScrollPane body_scroller;
  protected String rpt_title;
  /**
   * Searched for the current user's ID by setForwardList; a match supplies that user's view-only
   * flag.
   */
  protected EDynArray fwd_list;
  protected JPanel line_label_panel;

  /**
   * Replaces what the body scroller shows; body_scroller must already exist, and invalidate marks
   * the scroller for a fresh layout.
   */
  protected void setBodyView(JComponent body_view)
  {
    this.body_view = body_view;
    body_scroller.setViewportView(body_view);
    body_scroller.invalidate();
  }

  protected void setReportTitle(String title)
  {
    rpt_title = title;
    // The window title joins prefix and report title, e.g. prefix "Viewer" and title "Sales" give
    // "Viewer - Sales", while getReportTitle returns only "Sales".
    setTitle(getTitlePrefix() + " - " + rpt_title);
  }

  protected String getReportTitle()
  {
    return rpt_title;
  }

  protected abstract String getTitlePrefix();

  protected void setForwardList(EDynArray forward_list)
  {
    fwd_list = forward_list;
    // A user who is not found (position 0) leaves the view-only state as it was.
    int pos = Tools.locate(EclipseSession.getUserID(),fwd_list,1,1);
    if (pos > 0)
      setViewOnly(fwd_list.toBoolean(2,pos));
  }

  protected EDynArray getForwardList()
  {
    return fwd_list;
  }

  protected void setHeadingText(Object heading)
  {
    heading_view.setText(heading.toString().replace('\u00fd','\n'));
    heading_view.setRows(heading_view.getLineCount());
    heading_view.setCaretPosition(0);
  }

  protected JComponent getLineLabelContainer()
  {
    // Created lazily and then reused, so setLineLabel always swaps the label inside one panel.
    // initContent does not place this panel in the layout.
    if (line_label_panel == null)
      line_label_panel = new JPanel(new BorderLayout());

     return line_label_panel;
  }

  protected void setLineLabel(JLabel line_label)
  {
     JComponent lc = getLineLabelContainer();
     lc.removeAll();
     lc.add(line_label);
  }

  public void initContent()
  {
    heading_view = createHeadingView();
    body_view = createBodyView();

    JPanel heading_view_panel = new JPanel(new BorderLayout());
    heading_view_panel.add(heading_view,BorderLayout.CENTER);
    // The spacer on the east side widens the heading to the body's width, so the heading can
    // scroll as far as the body.
    heading_view_panel.add(new HeadingSpacer(),BorderLayout.EAST);

    heading_scroller = createHeadingScroller(heading_view_panel);
    // The heading's horizontal position is set only by adjustmentValueChanged, which copies the
    // body scrollbar's value.
    heading_scroller.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
    body_scroller = createBodyScroller();
    // With the vertical bar always shown, its width is fixed. The strut below reserves that same
    // width beside the heading, so both viewports start and end at the same x positions.
    body_scroller.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
    body_scroller.getHorizontalScrollBar().addAdjustmentListener(this);

    JPanel heading = new JPanel(new BorderLayout());
    heading.add(heading_scroller,BorderLayout.CENTER);
    heading.add(Box.createHorizontalStrut(body_scroller.getVerticalScrollBar().getPreferredSize().width),
                 BorderLayout.EAST);

    EclipseStatusBar sb = createStatusBar();

    setLayout(new BorderLayout());
    add(body_scroller,BorderLayout.CENTER);
    add(heading,BorderLayout.NORTH);

    // createStatusBar returns null by default, so the south area stays empty unless a subclass
    // supplies a bar.
    if (sb != null)
      add(sb,BorderLayout.SOUTH);
  }

  protected JTextArea createHeadingView()
  {
    // The heading reports itself as not focus-traversable, so keyboard focus moves past it.
    JTextArea ta = new JTextArea(4,80)
           {
           public boolean isFocusTraversable()
           {
              return false;
           }
           };
    ta.setEditable(false);
    ta.setFont(UIManager.getFont("EclipseFont"));

    return ta;
  }

  protected JComponent createBodyView()
  {
    JTextArea body = new JTextArea(15,100);
    body.setFont(UIManager.getFont("EclipseFont"));
    // DefaultCaret shows itself on focus only for editable text, so ViewerCaret forces the caret
    // visible in this read-only body.
    body.setCaret(new ViewerCaret());
    body.setEditable(false);

    return body;
  }

  protected JScrollPane createHeadingScroller(JComponent scroller_view)
  {
    return new JScrollPane(scroller_view);
  }

  protected JScrollPane createBodyScroller()
  {
    return new JScrollPane();
  }

  protected EclipseStatusBar createStatusBar()
  {
    return null;
  }

  public void adjustmentValueChanged(AdjustmentEvent e)
  {
    // The heading copies the body's horizontal scroll value directly. This lines up only because
    // HeadingSpacer makes the heading as wide as the body.
    heading_scroller.getHorizontalScrollBar().setValue(e.getValue());
  }

  private class HeadingSpacer extends JComponent
  {
    private Dimension pref_size = new Dimension(0,0);

    public HeadingSpacer()
    {
      setOpaque(true);
      setBackground(UIManager.getColor("TextArea.background"));
    }

    /**
     * The width is the body width minus the heading width, floored at zero. For example, a body of
     * 1200 and a heading of 800 give 400, while a body of 600 gives 0. The same Dimension object
     * is updated and returned on every call.
     */
    public Dimension getPreferredSize()
    {
      if (body_view != null)
      {
        pref_size.width = body_view.getWidth() - heading_view.getWidth();
        if (pref_size.width < 0)
          pref_size.width = 0;
      }
      else
        pref_size.width = 0;

      return pref_size;
    }

    public void paintComponent(Graphics g)
    {
      // The caller's color is restored after filling, so later painting with the same Graphics is
      // unaffected.
      Color sv_color = g.getColor();
      g.setColor(getBackground());
      g.fillRect(0,0,getWidth(),getHeight());
      g.setColor(sv_color);
    }
  }

  protected static class ViewerCaret extends DefaultCaret
  {
    public ViewerCaret()
    {
      super();
      setBlinkRate(UIManager.getInt("TextArea.caretBlinkRate"));
    }

    public void focusGained(FocusEvent e)
    {
       super.focusGained(e);
       setVisible(true);
    }
  }
}
