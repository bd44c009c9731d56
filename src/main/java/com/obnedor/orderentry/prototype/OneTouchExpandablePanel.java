/*
 * Wraps a component under a clickable header whose arrow icon hides or shows it. The result is
 * handed out as a BorderComponentPanel from getBorderPanel, because this class is not itself a
 * Swing component. Clicking the header or calling setExpand flips the shared expanded flag,
 * toggles the component's visibility and icon, and records the component's current size.
 * findAndPackParentFrame then sets the stored preferred size before repacking the enclosing
 * JFrame. With createOptions, the header also carries an auto-show check box and a Show Orders
 * button whose enabled state follows the check box.
 */
package com.obnedor.orderentry.prototype;

import com.obnedor.EButton;
import com.obnedor.ImageLoader;
import com.obnedor.inputs.EclipseCheckBox;
import com.intuit.dms.client.uif.threading.AbstractThreadSafeRunner;
import com.intuit.dms.client.uif.threading.EventThreadRunner;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

/**
 *  Expandable panel to display and hide information.
 */
public class OneTouchExpandablePanel {
    /**
     * Starts true, so the component is visible and the open-arrow icon is shown until the first
     * collapse.
     */
    private boolean expanded = true;

    private Component component;
    private BorderComponentPanel borderPanel;
    private String title = "";

    private JLabel label;
    private JLabel countLabel;
    private ImageIcon plus;
    private ImageIcon minus;
    private boolean expandable = true;
    private EclipseCheckBox autoSelectBox;
    private EButton showOrderButton;
    /**
     * Sizes captured just before a toggle. Each stays null until the first toggle in its
     * direction, and while null no preferred size is forced when repacking.
     */
    private Dimension componentExpandedDimension = null;
    private Dimension componentCollapsedDimension = null;

    /**
     * Constructor.
     *
     * @param panel - Component
     * @param title - Title
     */
    public OneTouchExpandablePanel(Component panel, String title) {

        this(panel, title, true);
    }


    /**
     * Constructor.
     *
     * @param panel      - Component
     * @param title      - Title
     * @param expandable - True/False
     */
    public OneTouchExpandablePanel(Component panel, String title, boolean expandable) {
        this(panel, title, expandable, false);
    }

    /**
     * Constructor.
     *
     * @param panel         - Component.
     * @param title         - Title
     * @param expandable    - True/False
     * @param createOptions - True/False - Create options.
     */
    public OneTouchExpandablePanel(Component panel, String title, boolean expandable, boolean createOptions) {
        component = panel;
        this.expandable = expandable;


        this.title = title;

        countLabel = new JLabel();

        // The count label uses the default label font one point smaller.
        Font f = countLabel.getFont();

        float size = f.getSize2D();

        f = f.deriveFont(size - 1);

        countLabel.setFont(f);

        countLabel.setForeground(UIManager.getColor("EclipseLabelValueColor"));

        // With options, the header is a custom panel with the expand label on the west and the
        // options plus count on the east; without options, BorderComponentPanel receives the
        // expand label and count label directly.
        if (createOptions) {
            createOptions();

            JPanel p = new JPanel(new BorderLayout());
            p.setBackground(new Color(221, 217, 192));

            CompoundBorder border = new CompoundBorder(new LineBorder(Color.gray), new EmptyBorder(new Insets(0, 4, 0, 4)));
            p.setBorder(border);


            countLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
            p.add(createExpandLabel(), BorderLayout.WEST);
            p.add(new JLabel(""), BorderLayout.CENTER);

            JPanel end = new JPanel(new FlowLayout(FlowLayout.RIGHT, 5, 0));
            end.add(autoSelectBox);
            end.add(showOrderButton);
            end.add(countLabel);

            end.setBackground(p.getBackground());


            p.add(end, BorderLayout.EAST);

            borderPanel = new BorderComponentPanel(p, component);
        }
        else borderPanel = new BorderComponentPanel(createExpandLabel(), component, countLabel);
    }


    private void createOptions() {
        autoSelectBox = new EclipseCheckBox("id", "Show Orders Automatically");
        autoSelectBox.setOpaque(false);

        autoSelectBox.setForeground(UIManager.getColor("EclipseLabelValueColor"));

        showOrderButton = new EButton("b_id", "Show Orders");

        // The Show Orders button is disabled while automatic showing is ticked and re-enabled when
        // it is cleared.
        autoSelectBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                showOrderButton.setEnabled(!autoSelectBox.isSelected());
            }
        });

        showOrderButton.setForeground(UIManager.getColor("EclipseLabelValueColor"));
    }


    public boolean isAutoOrderShown() {
        // Returns false when the panel was built without options, since the check box then does
        // not exist.
        if (autoSelectBox != null) {
            return autoSelectBox.isSelected();
        }
        return false;
    }


    public void addButtonActionListener(ActionListener listener) {
        // Usable only on a panel built with createOptions true; otherwise showOrderButton is null.
        this.showOrderButton.addActionListener(listener);
    }


    public BorderComponentPanel getBorderPanel() {
        return borderPanel;
    }


    public void setCountLabelText(String text) {
        countLabel.setText(text);
    }


    public void setTitleLabel(String title) {
        this.title = title;
        // label is created by createExpandLabel, which both constructor branches call, so it
        // exists once construction has finished.
        label.setText(title);
    }


    private JLabel createExpandLabel() {
        plus = ImageLoader.getImageIcon("expandingArrowClosed.gif");
        minus = ImageLoader.getImageIcon("expandingArrowOpen.gif");
        
        label = new JLabel(title);
        
        Font f = label.getFont();
        label.setFont(f.deriveFont(Font.BOLD));
        
        // The else belongs to the inner if, so a non-expandable label gets no icon at all and,
        // below, no mouse listener.
        if (expandable) 
        if (expanded) label.setIcon(minus);
        else      label.setIcon(plus);
        
        if (expandable) label.addMouseListener(new MouseAdapter() {
                public void mouseReleased(MouseEvent e) {
                    // Collapsing stores the visible size as the expanded size before hiding;
                    // expanding stores the current size as the collapsed size before showing.
                    if (expanded) {
                        expanded = false;
                        componentExpandedDimension = new Dimension(component.getSize());
                        System.out.println("set expanded1, size = " + component.getSize());
                        component.setVisible(false);
                        label.setIcon(plus);
                        findAndPackParentFrame(false);

                    }
                    else {
                        expanded = true;
                        componentCollapsedDimension = new Dimension(component.getSize());
                        System.out.println("set collaped 1, size = " + component.getSize());
                        component.setVisible(true);
                        label.setIcon(minus);
                        findAndPackParentFrame(true);
                    }

                }
            });
        
        
        return label;
    }


    /**
     * Sets expand.
     *
     * @param expand - true/false
     */
    public void setExpand(final boolean expand) {
        // Skipped only when the panel is already expanded and expand is true; a collapse request
        // runs even when the panel is already collapsed, recording the current size again.
        if (!expanded || !expand) {
            // The state and UI changes are handed to EventThreadRunner.runMethod rather than run
            // inline.
            EventThreadRunner.runMethod(new AbstractThreadSafeRunner((Object[]) null) {
                    public void run() {
                        expanded = expand;

                        if (expand) {
                            componentCollapsedDimension = new Dimension(component.getSize());
                            System.out.println("set collapsed2, size = " + component.getSize());
                        } else {
                            componentExpandedDimension = new Dimension(component.getSize());
                            System.out.println("set expanded2, size = " + component.getSize());
                        }

                        component.setVisible(expand);

                        if (expand) {
                            label.setIcon(minus);
                        }
                        else label.setIcon(plus);

                        findAndPackParentFrame(expand);
                    }
                });
        }


    }


    private void findAndPackParentFrame(boolean expand) {
        Container c = component.getParent();

        // Walks up the parent chain to the first JFrame. If the component sits in no JFrame, for
        // example inside a dialog or not yet added, nothing is resized or packed.
        while (c != null) {
            if (c instanceof JFrame) {
                // Example: after a 400x300 component is collapsed, expanding sets its preferred
                // size back to 400x300 before pack, so the frame grows to fit it again.
                if (expand && (componentExpandedDimension != null)) {
                    System.out.println("component expanded dimesion = " + componentExpandedDimension);
                    component.setPreferredSize(componentExpandedDimension);
                }
                else if (!expand && (componentCollapsedDimension != null)) {
                    System.out.println("component collapsed dimension = " + componentCollapsedDimension);
                    component.setPreferredSize(componentCollapsedDimension);
                }
                ((JFrame)c).pack();

                break;
            }
            c = c.getParent();
        }
    }
}
