/*
 * Lets a user pick a user ID, fetch that user's assignment schedule from the host subroutine
 * UD.JT.ASSIGN.SCHEDULE and show it in an AssignmentTable inside a scroll pane. initContent builds
 * the input row and the scrolled table, and frameOpened, actionPerformed and the mouse handlers
 * all use the fields it creates. An initial user passed to the constructor and the Update button
 * both go through getData, which checks the user field and then has getDataImpl fill the table.
 * Editing the user clears the table, double-clicking an assignment opens an assign dialog and
 * reloads on "UPDATE", and the File menu renders the headers and table into a bordered, titled
 * JPG.
 */
package com.obnedor.calltracking;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseSuffixFileFilter;
import com.obnedor.EclipseWindowController;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.Validation;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.system.EFileChooser;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;

import javax.imageio.ImageIO;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.UIManager;

public class CallTrackingSchedule
    extends ContentPane
    implements ActionListener, InputChangeListener, MouseListener
{
    protected InputField user_field;
    protected EclipseCheckBox push_box;
    protected EButton update_button;

    protected AssignmentTable table;
    protected JScrollPane scroll_pane;

    /**
     * Set only by the one-argument constructor; when non-null, frameOpened loads this user's
     * schedule as soon as the window opens.
     */
    protected String init_user;

    /**
     * Pixel padding above and below the title text in the exported image; getImage and drawBorder
     * both use it, so their band heights stay in step.
     */
    private static final int FONT_INSET = 2;

    // ********************************************************************************************************

    public CallTrackingSchedule()
    {
        super("Call Tracking Assignment Schedule");
    }

    public CallTrackingSchedule(String user)
    {
        init_user = user;
    }

    // ********************************************************************************************************

    @Override
    public void frameOpened(EclipseFrameEvent evt)
    {
        // user_field must already exist from initContent here; with no initial user the screen
        // opens empty and waits for Update.
        if (init_user != null) {
            user_field.setValue(init_user);
            getData();
        }
    }

    @Override
    public void inputValueChanged(InputChangeEvent evt)
    {
        if (evt.getSource().equals(user_field)) {
            // Empty id, prerequisite and day arrays with a start of "0" blank the table, so rows
            // loaded for the previous user never appear under a new one.
            table.setData(new EDynArray(), new EDynArray(), new EDynArray(), "0");
        }
    }

    @Override
    public boolean windowCloseAllowed()
    {
        // Stores the checkbox as "1" or empty; createTopPanel reads it back through
        // Tools.uniBoolean on the next open. Closing is never blocked.
        setScreenSetting("push_exp", push_box.isSelected() ? "1" : "");
        return true;
    }

    @Override
    public boolean hasExternalMenus()
    {
        return true;
    }

    @Override
    public Component[] getExternalMenus()
    {
        EMenu[] menus = new EMenu[1];

        menus[0] = new EMenu("File", 'F', this, this);
        // The item label doubles as the action command that actionPerformed matches.
        menus[0].addItem("Save as JPG", 'S', 0, false, false);
        menus[0].addSeparator();
        menus[0].addExitItem();

        return menus;
    }

    // ********************************************************************************************************

    @Override
    public void actionPerformed(ActionEvent evt)
    {
        String cmd = evt.getActionCommand();

        // "Update" is the command of update_button, created in createTopPanel.
        if (cmd.equals("Update")) {
            getData();
        } else if (cmd.equals("Save as JPG")) {
            saveTable();
        }
    }

    // ********************************************************************************************************

    private void saveTable()
    {
        EFileChooser chooser = new EFileChooser(getScreenSetting("last_path"), CallTrackingSchedule.class);
        EclipseSuffixFileFilter filter;

        filter = new EclipseSuffixFileFilter("JPG Files", "jpg");
        chooser.setFileFilter(filter);

        //
        // Choose the file.
        //

        int ans = chooser.showSaveDialog(this);
        if (ans != JFileChooser.APPROVE_OPTION) {
            return;
        }

        File file = chooser.getSelectedFile();
        String name = file.getAbsolutePath();

        // The suffix test is case-sensitive, so "plan.JPG" is saved as "plan.JPG.jpg".
        if (!name.endsWith(".jpg")) {
            name = name + ".jpg";
        }

        // The remembered path is the chosen file without any added suffix; it seeds the chooser
        // next time.
        setScreenSetting("last_path", file.getAbsolutePath());
        try (FileOutputStream stream = new FileOutputStream(name)) {
            // Rendering happens inside the try, so a failure here reaches the same error message
            // as a failed write.
            BufferedImage image = getImage();

            ImageIO.write(image, "jpg", stream);
        } catch (Exception e) {
            // Write failures are printed and reported to the user.
            e.printStackTrace();
            EclipseOptionPane.showErrorMessage("saveTable", this, "Unable to save the image to " + name + ".");
        }
    }

    private BufferedImage getImage()
    {
        String title;
        Component corner, row_header, col_header;
        int header_height, header_width, table_height, table_width;
        int title_height, title_width, border_height, border_width;
        int image_height, image_width;
        BufferedImage image;
        Graphics g;
        Color save_color;

        title = getTitle() + " for " + user_field.getDisplayString();

        //
        // Create the image.
        //

        corner = scroll_pane.getCorner(JScrollPane.UPPER_LEFT_CORNER);
        row_header = scroll_pane.getRowHeader().getView();
        col_header = scroll_pane.getColumnHeader().getView();
        header_height = col_header.getHeight();
        header_width = row_header.getWidth();
        table_height = table.getHeight();
        table_width = table.getWidth();
        title_height = getFontMetrics(getFont()).getHeight();    // no descent?!?!
        title_width = getFontMetrics(getFont()).stringWidth(title);
        // Height of the title band plus the two rules under it. With a font height of 15 this is
        // 15 + 2 + 2 + 4 = 23, and image_height becomes table + header + 23 + 2 for the outer
        // frame.
        border_height = title_height + FONT_INSET + FONT_INSET + 4;
        border_width = FONT_INSET;
        image_height = table_height + header_height + border_height + 2;
        // Wide enough for either the title or the headers plus table, plus room for the frame.
        // With a 300 px title, a 400 px table and a 50 px row header: max(304, 450) + 3 = 453.
        image_width = Math.max(title_width + 4, table_width + header_width) + 3;
        image = new BufferedImage(image_width, image_height, BufferedImage.TYPE_INT_RGB);
        g = image.getGraphics();
        save_color = g.getColor();
        g.setColor(Color.white);
        g.fillRect(0, 0, image_width, image_height);

        //
        // Draw onto it.
        //

        g.translate(border_width, border_height);
        if (corner != null) {
            drawImage(g, corner, 0, 0);
        }
        drawImage(g, row_header, 0, header_height);
        drawImage(g, col_header, header_width, 0);
        drawImage(g, table, header_width, header_height);
        // Undoing the shift lets drawBorder work in whole-image coordinates.
        g.translate(-border_width, -border_height);

        //
        // Draw the border and title.
        //

        drawBorder(g, image, title);
        g.setColor(save_color);

        return image;
    }

    /**
     * Shifts the origin so the component paints itself from its own 0,0 at (x, y), then restores
     * the origin for the next call.
     */
    private void drawImage(Graphics g, Component comp, int x, int y)
    {
        g.translate(x, y);
        comp.paint(g);
        g.translate(-x, -y);
    }

    private void drawBorder(Graphics g, BufferedImage image, String title)
    {
        int height, width;
        int inset;

        height = image.getHeight();
        width = image.getWidth();
        // Two pixels less than border_height in getImage. For a font height of 15, inset is 21,
        // the rules fall on rows 21 and 22, and the content drawn at 23 starts just below them.
        inset = getFontMetrics(getFont()).getHeight() + FONT_INSET + FONT_INSET + 2;

        g.setColor(Color.white);
        // Clears the title band first, covering anything painted into it earlier.
        g.fillRect(1, 1, width - 2, inset);
        g.setColor(Color.black);
        g.drawRect(0, 0, width - 1, height - 1);
        g.drawRect(1, 1, width - 3, height - 3);
        g.drawLine(0, inset, width, inset);
        g.drawLine(0, inset + 1, width, inset + 1);

        // Places the baseline so the descenders end FONT_INSET pixels above the first rule.
        g.drawString(title, 4, inset - FONT_INSET - getFontMetrics(getFont()).getDescent());
    }

    // ********************************************************************************************************

    protected void getData()
    {
        // With no user ID, no host call is made; the user is told and focus returns to the field.
        if (user_field.getID().equals("")) {
            EclipseOptionPane.showErrorMessage("getData", this, "The user must be filled in first.");
            user_field.requestFocus();
            return;
        }

        getDataImpl();
    }

    protected void getDataImpl()
    {
        try {
            // Argument 0 carries the user and argument 1 the push option, which stays unset when
            // the box is clear. The results are read from arguments 3 to 6.
            EclipseSubroutine subr = new EclipseSubroutine("UD.JT.ASSIGN.SCHEDULE", 8);

            subr.setArg(0, user_field.getID());
            if (push_box.isSelected()) {
                subr.setArg(1, "PUSH EXPECTED DATE");
            }
            subr.call();

            EDynArray ids = new EDynArray(subr.getArg(3));
            EDynArray prereqs = new EDynArray(subr.getArg(4));
            EDynArray days = new EDynArray(subr.getArg(5));
            String start = subr.getArg(6);

            // The start value from the host goes to the table unchanged; inputValueChanged uses
            // "0" when it clears the table.
            table.setData(ids, prereqs, days, start);
        } catch (SessionException e) {
            String msg = "Error encountered while calling UD.JT.ASSIGN.SCHEDULE.";
            String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
            LOGGER.error(msg, e, addlInfo);
        }
    }

    // ********************************************************************************************************

    @Override
    public void initContent()
    {
        JComponent top_panel, main_panel;

        top_panel = createTopPanel();
        main_panel = createMainPanel();

        setLayout(new BorderLayout());
        add(top_panel, BorderLayout.NORTH);
        add(main_panel, BorderLayout.CENTER);
    }

    protected JPanel createTopPanel()
    {
        // Restores the push setting saved by windowCloseAllowed.
        boolean sel = Tools.uniBoolean(getScreenSetting("push_exp"));

        push_box = new EclipseCheckBox("pushCheckBox", "Push to expected date", sel);
        user_field = new InputField("userField", new Validation("S:VERF.USER.ID,*JOBQ*", "MCU"), -1, false);
        update_button = new EButton("", "Update", 'p', this);
        // Registered so that editing the user clears the table through inputValueChanged.
        user_field.addInputChangeListener(this);
        user_field.setAsInitialIDField(true);

        JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints c = Tools.createConstraints();

        // RELATIVE places each add to the right of the last one in row 0. Only user_field has
        // weightx 1, so it takes all the extra width.
        c.gridx = GridBagConstraints.RELATIVE;
        c.gridy = 0;
        c.weightx = 0;
        panel.add(new JLabel("User"), c);
        c.weightx = 1;
        panel.add(user_field, c);
        c.weightx = 0;
        panel.add(push_box, c);
        c.weightx = 0;
        panel.add(update_button, c);

        return panel;
    }

    protected JComponent createMainPanel()
    {
        // getImage later reads the row header, column header and corner from this scroll pane, so
        // the table must stay its view.
        table = new AssignmentTable(this);
        scroll_pane = new JScrollPane(table);
        scroll_pane.setBorder(UIManager.getBorder("Table.scrollPaneBorder"));

        return scroll_pane;
    }

    // *************************************************************

    @Override
    public void mouseClicked(MouseEvent e)
    {
        // Only multi-click events act; single clicks are ignored.
        if (e.getClickCount() > 1) {
            if (e.getSource() instanceof AssignmentComponent) {
                AssignmentComponent comp = (AssignmentComponent) (e.getSource());
                // The dialog gets the clicked assignment's ID and the current user. Only an
                // "UPDATE" result reloads, and it goes through getData, which checks the user
                // again.
                CallTrackingAssign dialog = new CallTrackingAssign(comp.getID(), user_field.getID());
                String result = EclipseWindowController.showDialog(this, dialog, true);
                if (result.equals("UPDATE")) {
                    getData();
                }
            } else if (e.getSource() instanceof PrerequisiteComponent) {
                // Reads the TRACKING.LOG record keyed by the prerequisite's ID; nothing is shown
                // when the read returns null.
                EDynArray ids = Tools.readRecord("TRACKING.LOG", ((PrerequisiteComponent) (e.getSource())).getID(), 'I');
                if (ids != null) {
                    Tools.viewEditString(this, ids, false);
                }
            }
        }
    }

    /**
     * The remaining MouseListener methods are required by the interface and do nothing.
     */
    @Override
    public void mousePressed(MouseEvent e)
    {
    }

    @Override
    public void mouseReleased(MouseEvent e)
    {
    }

    @Override
    public void mouseEntered(MouseEvent e)
    {
    }

    @Override
    public void mouseExited(MouseEvent e)
    {
    }

    public void mouseDragged(MouseEvent e)
    {
    }

    public void mouseMoved(MouseEvent e)
    {
    }

    // ********************************************************************************************************

    private static final String CLASS_NAME = CallTrackingSchedule.class.getName();
    /**
     * CLASS_NAME and LOGGER are used by getDataImpl's error path.
     */
    private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);

}
