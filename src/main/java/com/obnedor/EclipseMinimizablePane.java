/*
 * A panel with a header row and a body that can be expanded, collapsed to a rotated title strip,
 * or hidden, and placed on the left or right. Components added from outside go into an inner
 * container. The pane itself uses a BorderLayout, with the header row at the top and either
 * container or the collapsed title in the centre. handleCollapse swaps those two centre components
 * and raises is_running meanwhile, so the add and remove overrides act on the pane itself.
 * createOrderSummaryMenu builds radio items whose selection tracks the state and whose commands
 * come back through actionPerformed to an EclipseMinimizeListener. setEnabled, getPaneState,
 * setCollapseDirection and actionPerformed use those items without null checks, so the menu must
 * be built first.
 */
package com.obnedor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class EclipseMinimizablePane extends JPanel implements ActionListener {
    public static enum Direction { LEFT, RIGHT };
    public static enum Actions { EXPAND, COLLAPSE, HIDE };

    public EclipseMinimizablePane(String title, Direction collapse_direction, int trans_x, int trans_y) {
        this(true, title, collapse_direction, trans_x, trans_y);
    }

    public EclipseMinimizablePane(boolean isDoubleBuffered, String title, Direction collapse_direction, int trans_x, int trans_y) {
        this(new FlowLayout(), isDoubleBuffered, title, title, collapse_direction, trans_x, trans_y);
    }

    public EclipseMinimizablePane(boolean isDoubleBuffered, String expanded_title, String collapsed_title, Direction collapse_direction, int trans_x, int trans_y) {
        this(new FlowLayout(), isDoubleBuffered, expanded_title, collapsed_title, collapse_direction, trans_x, trans_y);
    }

    public EclipseMinimizablePane(LayoutManager layout, String title, Direction collapse_direction, int trans_x, int trans_y) {
        this(layout, true, title, title, collapse_direction, trans_x, trans_y);
    }
    
    public EclipseMinimizablePane(LayoutManager layout, String expanded_title, String collapsed_title, Direction collapse_direction, int trans_x, int trans_y) {
        this(layout, true, expanded_title, collapsed_title, collapse_direction, trans_x, trans_y);
    }
    
    /**
     * The given layout goes to super and to container, but setLayout below replaces the pane's
     * own, so in the end it arranges only container.
     */
    public EclipseMinimizablePane(LayoutManager layout, boolean isDoubleBuffered, String expanded_title, String collapsed_title, Direction collapse_direction, int trans_x, int trans_y) {
        super(layout, isDoubleBuffered);

        this.expanded_title = expanded_title;
        this.collapsed_title = collapsed_title;
        this.trans_x = trans_x;
        this.trans_y = trans_y;

        state_menu = new ERadioButtonMenuItem[3];
        position_menu = new ERadioButtonMenuItem[2];

        collapses = collapse_direction;

        container = new JPanel(layout);

        save_menu_state = new boolean[5];
        expanded_header = new JLabel(expanded_title);
        Font font = expanded_header.getFont();
        expanded_header.setFont(font.deriveFont(Font.BOLD, 12f));
        collapsed_header = new ELabel("collapse~label", collapsed_title);
        Font x_font = new Font("Tahoma", Font.BOLD, 16);
        collapsed_header.setFont(x_font);
        collapsed_header.setBorder(BorderFactory.createEtchedBorder());
        // A left-collapsing pane rotates the title by 90 degrees using the caller's offsets, while
        // a right-collapsing pane rotates it by -90 with offsets taken from trans_x.
        // setCollapseDirection repeats the same pair.
        if (collapses == Direction.LEFT) {
            collapsed_header.setCounterClockwiseRotation(90.0, trans_x, trans_y);
        } else {
            collapsed_header.setCounterClockwiseRotation(-90.0, trans_x - 12, 5);
        }
        collapsed_header.setPreferredSize(new Dimension(30, 500));
        actionButton = new ActionButton(true);
        actionButton.setPreferredSize(new Dimension(20, 20));

        this.setLayout(new BorderLayout());

        buttonPanel = new JPanel(new GridBagLayout());
        resetComponents();
        // super.add bypasses the add override below. Outside handleCollapse that override would
        // put the header row into container instead of onto the pane.
        super.add(buttonPanel, "North");

        // A new JPanel is visible, so this runs expandImpl and the pane starts expanded, even
        // though is_collapsed starts as true.
        handleCollapse(false);
    }

    /**
     * Rebuilds the one-row header. On a left pane the title takes column 0 with all the spare
     * width and the button sits at the right end; on a right pane the button comes first. fill
     * stays HORIZONTAL for both cells because gc is reused.
     */
    private void resetComponents() {
        buttonPanel.removeAll();
        GridBagConstraints gc = new GridBagConstraints();

        if (collapses == Direction.LEFT) {
            gc.gridx = 0; gc.gridy = 0; gc.anchor = GridBagConstraints.LINE_START;
            gc.fill = GridBagConstraints.HORIZONTAL; gc.weightx = 1.0;
            gc.insets = new Insets(5, 3, 5, 5);
            buttonPanel.add(expanded_header, gc);

            gc.gridx = 1; gc.weightx = 0.0;
            gc.insets = new Insets(5, 3, 5, 5);
            gc.anchor = GridBagConstraints.LINE_END;
            buttonPanel.add(actionButton, gc);
        } else {
            gc.gridx = 0; gc.gridy = 0; gc.anchor = GridBagConstraints.LINE_START;
            gc.fill = GridBagConstraints.HORIZONTAL; gc.weightx = 0.0;
            gc.insets = new Insets(5, 3, 5, 5);
            buttonPanel.add(actionButton, gc);

            gc.gridx = 1; gc.weightx = 1.0;
            gc.insets = new Insets(5, 3, 5, 5);
            gc.anchor = GridBagConstraints.LINE_END;
            buttonPanel.add(expanded_header, gc);
        }
    }

    public void setCollapseDirection(Direction direction) {
        // An unchanged direction returns early. Otherwise the position_menu entries are used
        // without null checks, so createOrderSummaryMenu must have run.
        if (collapses == direction) return;
        collapses = direction; 
        if (collapses == Direction.RIGHT) {
            collapsed_header.setCounterClockwiseRotation(-90.0, trans_x - 12, 5);
            position_menu[1].setSelected(true);
        } else {
            collapsed_header.setCounterClockwiseRotation(90.0, trans_x, trans_y);
            position_menu[0].setSelected(true);
        }
        resetComponents();
    }

    public Direction getCollapseDirection() {
        return collapses;
    }

    /**
     * The pane is shown first because handleCollapse does nothing while it is invisible; expand
     * below does the same.
     */
    public void collapse() {
        if (state_menu[1] != null) state_menu[1].setSelected(true);
        if (! isVisible()) setVisible(true);
        handleCollapse(true);
    }

    public void expand() {
        if (state_menu[0] != null) state_menu[0].setSelected(true);
        if (! isVisible()) setVisible(true);
        handleCollapse(false);
    }

    /**
     * Hiding disables the Left and Right items, and actionPerformed enables them again on Expand
     * or Collapse. is_collapsed keeps its last value.
     */
    public void hidePane() {
        if (state_menu[2] != null) state_menu[2].setSelected(true);
        if (position_menu[0] != null) position_menu[0].setEnabled(false);
        if (position_menu[1] != null) position_menu[1].setEnabled(false);
        if (isVisible()) setVisible(false);
    }

    public boolean isCollapsed() {
        return is_collapsed;
    }

    public boolean isLeftSide() {
        return (collapses == Direction.LEFT);
    }

    /**
     * Stores listener as the receiver of every event from actionPerformed and builds two radio
     * groups. Expand, Collapse and Hide are preselected from visibility and is_collapsed; Left and
     * Right are preselected from the direction. For example a visible collapsed pane starts with
     * Collapse selected, and a hidden pane starts with Hide selected and both position items
     * disabled.
     */
    public EMenu createOrderSummaryMenu(String menu_name, char mneumonic, ContentPane pane, EclipseMinimizeListener listener) {
        parent_listener = listener;

        EMenu menu = new EMenu(menu_name, mneumonic, pane, this);

        boolean select_expand = (isVisible() && ! isCollapsed());
        boolean select_collapse = (isVisible() && isCollapsed());
        boolean select_hide = (! isVisible());
        ButtonGroup groupA = new ButtonGroup();
        state_menu[0] = menu.addRadioButtonItem("Expand", EXPAND_MENU, groupA, 'E', 0, this, false, false, select_expand);
        state_menu[1] = menu.addRadioButtonItem("Collapse", COLLAPSE_MENU, groupA, 'C', 0, this, false, false, select_collapse);
        state_menu[2] = menu.addRadioButtonItem("Hide", HIDE_MENU, groupA, 'H', 0, this, false, false, select_hide);

        ButtonGroup groupB = new ButtonGroup();
        menu.addSeparator();
        position_menu[0] = menu.addRadioButtonItem("Left", LEFT_MENU, groupB, 'L', 0, this, false, false, isLeftSide());
        position_menu[1] = menu.addRadioButtonItem("Right", RIGHT_MENU, groupB, 'R', 0, this, false, false, ! isLeftSide());

        if (! isVisible()) {
            position_menu[0].setEnabled(false);
            position_menu[1].setEnabled(false);
        }

        return menu;
    }

    private void toggleCollapse() {
        handleCollapse(! is_collapsed);
    }

    private class ActionButton extends JButton implements ActionListener {
        public ActionButton(boolean minimizes_left) {
            this.addActionListener(this);
            this.setBackground(EclipseMinimizablePane.this.getBackground());
        }

        /**
         * When pressed, or when the pointer is not over the button, it draws a single light-grey
         * rounded outline. When hovered and not pressed, it draws white, black and grey outlines
         * offset by one pixel. The caller's colour is restored at the end.
         */
        public void paintBorder(Graphics g) {
            Color sv_color = g.getColor();
            Dimension size = getSize(); 
            g.setColor(Color.lightGray);
            if (model.isPressed() || ! model.isRollover()) {
                g.drawRoundRect(0, 0, size.width - 1, size.height - 1, 5, 5);
            } else {
                g.setColor(Color.white); 
                g.drawRoundRect(0, 0, size.width - 2, size.height - 2, 5, 5);
                g.setColor(Color.black); 
                g.drawRoundRect(1, 1, size.width - 2, size.height - 2, 5, 5);
                g.setColor(Color.lightGray); 
                g.drawRoundRect(1, 1, size.width - 3, size.height - 3, 5, 5);
            }

            g.setColor(sv_color); 
        }

        public void paint(Graphics g)
        {
            super.paint(g);
            int xs[] = new int[3]; 
            int ys[] = new int[3]; 

            // The triangle is (5,5),(5,15),(15,10), pointing right, when the pane is collapsed on
            // the left or expanded on the right. Otherwise it is the mirror (5,10),(15,5),(15,15),
            // pointing left.
            boolean draw_right_arrow = (EclipseMinimizablePane.this.isCollapsed() &&
                                        EclipseMinimizablePane.this.collapses == Direction.LEFT) ||
                                       (! EclipseMinimizablePane.this.isCollapsed() &&
                                        EclipseMinimizablePane.this.collapses == Direction.RIGHT); 

            if (draw_right_arrow) {
                xs[0] = 5; xs[1] = 5; xs[2] = 15;
                ys[0] = 5; ys[1] = 15; ys[2] = 10;
            } else {
                xs[0] = 5; xs[1] = 15; xs[2] = 15;
                ys[0] = 10; ys[1] = 5; ys[2] = 15;
            }

            g.setColor(Color.black);
            g.fillPolygon(xs, ys, 3);

            paintBorder(g);
        }

        public boolean isFocusTraversable()
        {
            return false;
        }

        public void actionPerformed(ActionEvent e)
        {
            toggleCollapse(); 
        }
    }

    /**
     * Swaps the centre component and updates is_collapsed and the tooltip. A hidden pane is left
     * untouched, so is_collapsed keeps its old value. is_running is true only while expandImpl or
     * collapseImpl runs, so any add or remove that reaches the overrides in that window works on
     * the pane itself rather than on container, such as the remove Swing calls on a parent when a
     * child is added again.
     */
    private synchronized void handleCollapse(boolean _do_collapse)
    {
        if (! isVisible()) return; 

        is_running = true;
        if (! _do_collapse) {
            expandImpl(); 
            setToolTipText("");
            is_collapsed = false;
        } else {
            collapseImpl(); 
            setToolTipText("Click to expand");
            is_collapsed = true;
        }
        is_running = false;

        repaint();
        updateUI(); 
    }

    /**
     * Calls the superclass add and remove directly so that the BorderLayout centre of the pane
     * itself changes. Removing a component that is not a child has no effect, so this also works
     * when the pane is already expanded; collapseImpl relies on the same.
     */
    protected void expandImpl() { 
        if (state_menu[0] != null) state_menu[0].setSelected(true);

        // Set elements on.
        expanded_header.setVisible(true);

        // Take off collpased header.
        super.remove(collapsed_header);

        // Now add the container.
        super.add(container, BorderLayout.CENTER);
    }

    protected void collapseImpl() { 
        if (state_menu[1] != null) state_menu[1].setSelected(true);
        // Set elements off.
        expanded_header.setVisible(false);

        // Take off the container.
        super.remove(container);

        // Now just add the collapsed header back.
        super.add(collapsed_header, BorderLayout.CENTER); 
    }

    /**
     * Keeps its own enabled flag and does not call the superclass, so the JComponent enabled state
     * is not changed here. The early return means the enable branch runs only after a disable,
     * when save_state and save_menu_state already hold the snapshot.
     */
    @Override
    public void setEnabled(boolean enabled) {
        if (this.enabled == enabled) return;

        this.enabled = enabled;
        // On disable, the selected state item is recorded before hidePane switches the selection
        // to Hide. Then the enabled flags of all five items are saved and cleared: indices 0 to 2
        // are Expand, Collapse and Hide, and 3 and 4 are Left and Right.
        if (! enabled) {
            // Save the last state.
            if (state_menu[0].isSelected()) {
                save_state = Actions.EXPAND;
            } else if (state_menu[1].isSelected()) {
                save_state = Actions.COLLAPSE;
            } else {
                save_state = Actions.HIDE;
            }

            // Change the state.
            if (isVisible()) hidePane();

            // Save all of the button states.
            save_menu_state[0] = state_menu[0].isEnabled();
            save_menu_state[1] = state_menu[1].isEnabled();
            save_menu_state[2] = state_menu[2].isEnabled();
            save_menu_state[3] = position_menu[0].isEnabled();
            save_menu_state[4] = position_menu[1].isEnabled();
            // Disable all of the menus.
            state_menu[0].setEnabled(false);
            state_menu[1].setEnabled(false);
            state_menu[2].setEnabled(false);
            position_menu[0].setEnabled(false);
            position_menu[1].setEnabled(false);
        } else {
            // Reset the button state.
            switch (save_state) {
                // A saved HIDE falls to default and leaves visibility as it is.
                case COLLAPSE: collapse(); break;
                case EXPAND: expand(); break;
                default: break;
            }

            // Reset all of the buttons.
            state_menu[0].setEnabled(save_menu_state[0]);
            state_menu[1].setEnabled(save_menu_state[1]);
            state_menu[2].setEnabled(save_menu_state[2]);
            position_menu[0].setEnabled(save_menu_state[3]);
            position_menu[1].setEnabled(save_menu_state[3]);
        }
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * A disabled pane reports the state recorded by setEnabled. Only EXPAND and HIDE have names,
     * so a collapsed pane yields the empty string.
     */
    public String getPaneState() {
        Actions state;

        if (! enabled) {
            // Pane is disabled; use saved state.
            state = save_state;
        } else if (state_menu[0].isSelected()) {
            state = Actions.EXPAND;
        } else if (state_menu[1].isSelected()) {
            state = Actions.COLLAPSE;
        } else {
            state = Actions.HIDE;
        }

        switch (state) {
            case EXPAND: return "EXPAND";
            case HIDE: return "HIDE";
            default: return "";
        }
    }

    public String getPanePosition() {
        return isLeftSide() ? "LEFT" : "RIGHT";
    }

    /**
     * add(comp) and add(comp, index) always go to container, even while is_running is set. The
     * constraint forms and the remove methods follow is_running.
     */
    @Override
    public synchronized Component add(Component comp) {
        return container.add(comp);
    }

    @Override
    public synchronized Component add(Component comp, int index) {
        return container.add(comp, index);
    }

    @Override
    public synchronized void add(Component comp, Object constraints) {
        if (is_running) {
            super.add(comp, constraints);
        } else {
            container.add(comp, constraints);
        }
    }

    @Override
    public synchronized void add(Component comp, Object constraints, int index) {
        if (is_running) {
            super.add(comp, constraints, index);
        } else {
            container.add(comp, constraints, index);
        }
    }

    @Override
    public synchronized void remove(Component comp) {
        if (is_running) {
            super.remove(comp);
        } else {
            container.remove(comp);
        }
    }

    @Override
    public synchronized void remove(int index) {
        if (is_running) {
            super.remove(index);
        } else {
            container.remove(index);
        }
    }

    @Override
    public synchronized void removeAll() {
        if (is_running) {
            super.removeAll();
        } else {
            container.removeAll();
        }
    }

    /**
     * Commands are matched against the constants passed to addRadioButtonItem in
     * createOrderSummaryMenu, and an unknown command returns without notifying. Expand and
     * Collapse enable the Left and Right items that hidePane disabled. parent_listener must have
     * been set by createOrderSummaryMenu before any command arrives.
     */
    public void actionPerformed(ActionEvent evt) {
        String command = evt.getActionCommand();
        EclipseMinimizeListener.Actions action;

        if (command.equals(EXPAND_MENU)) {
            action = EclipseMinimizeListener.Actions.EXPAND;
            this.expand();
            position_menu[0].setEnabled(true);
            position_menu[1].setEnabled(true);
        } else if (command.equals(COLLAPSE_MENU)) {
            action = EclipseMinimizeListener.Actions.COLLAPSE;
            this.collapse();
            position_menu[0].setEnabled(true);
            position_menu[1].setEnabled(true);
        } else if (command.equals(HIDE_MENU)) {
            action = EclipseMinimizeListener.Actions.HIDE;
            this.hidePane();
        } else if (command.equals(LEFT_MENU)) {
            action = EclipseMinimizeListener.Actions.MOVE_LEFT;
            this.setCollapseDirection(Direction.LEFT);
        } else if (command.equals(RIGHT_MENU)) {
            action = EclipseMinimizeListener.Actions.MOVE_RIGHT;
            this.setCollapseDirection(Direction.RIGHT);
        } else return;

        EclipseMinimizeEvent min_event = new EclipseMinimizeEvent(this, action);
        parent_listener.stateChanged(min_event);
    }

    protected String expanded_title;
    protected String collapsed_title;
    protected JLabel expanded_header;
    protected ELabel collapsed_header;
    protected boolean is_collapsed = true;
    protected boolean is_running = false;
    protected int titleWidth;
    protected int titleHeight;
    protected ActionButton actionButton;
    protected EclipseMinimizeListener parent_listener = null;
    /**
     * Filled by createOrderSummaryMenu with Expand, Collapse and Hide at indices 0 to 2.
     */
    protected ERadioButtonMenuItem[] state_menu;
    /**
     * Filled by createOrderSummaryMenu with Left at 0 and Right at 1.
     */
    protected ERadioButtonMenuItem[] position_menu;
    protected JPanel container;
    protected JPanel buttonPanel;
    protected Direction collapses = Direction.LEFT;
    protected int trans_x, trans_y;
    protected boolean enabled = true;
    protected boolean[] save_menu_state;
    protected Actions save_state;

    /**
     * These constants are passed to addRadioButtonItem and compared with the action command in
     * actionPerformed.
     */
    protected static final String EXPAND_MENU = "Expand";
    protected static final String COLLAPSE_MENU = "Collapse";
    protected static final String HIDE_MENU = "Hide";
    protected static final String LEFT_MENU = "Left";
    protected static final String RIGHT_MENU = "Right";
}
