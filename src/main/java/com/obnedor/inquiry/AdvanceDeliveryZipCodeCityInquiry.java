/*
 * Shows a zip code and city inquiry window: a top row of zip and city inputs with an Update
 * button, above a read-only table of zip, city, state, the seven weekdays, ship vias and delivery
 * branch. initContent builds both panels, and Update sends the two input values to the
 * ZIP.CODE.INQ.GET.DATA subroutine and fills the table from its output. Opening the frame sets a
 * minimum size scaled to the current font, and the File menu's exit item or the Exit command
 * closes the window.
 */
package com.obnedor.inquiry;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrame;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseSubroutine;
import com.obnedor.SessionException;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.Validation;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JPanel;

public class AdvanceDeliveryZipCodeCityInquiry extends ContentPane {

    @Override
	public void actionPerformed(ActionEvent evt) {
        // Only the Exit and Update commands do anything; any other action command is ignored.
        String cmd = evt.getActionCommand();
        if (cmd.equals("Exit"))
            closeWindow();
        else if (cmd.equals("Update"))
            loadData();
    }

    private Container createTable() {
        String cols[] = { "Zip Code", "City", "State", "Monday", "Tuesday", "Wednesday", "Thursday",
                "Friday", "Saturday", "Sunday", "Ship Via's / Route Type", "Delivery Branch" };
        // One read-only column is built per header, so the table has twelve columns in this order.
        cols_ = new EclipseTableColumn[cols.length];
        for (int i = 0; i < cols.length; i++)
            cols_[i] = TableColumnFactory.createReadOnlyColumn(cols[i], false);
        table_ = new EclipseTable(cols_, false);
        table_.setHelpID("zipTable");
        return table_.getScrollContainer();
    }

    /**
	 * Creates the top Panel.
	 * 
	 * @return JPanel
	 */
    private JPanel createTopPanel() {
        topPanel_ = new JPanel(new GridBagLayout());

        ELabel zipLabel = new ELabel("zipCodeLabel", "Zip Code");
        zipField_ = new InputField("zipCodeInput", new Validation("S:VERF.ZIP",
                "MCU"), -1, true);
        zipField_.setPreferredWidth(10);
        // This pane is registered as the input change listener for the zip field, as it is for the
        // city field below.
        zipField_.addInputChangeListener(this);

        ELabel cityLabel = new ELabel("cityLabel", "City");
        cityField_ = new InputField("cityInput", new Validation(
                "S:VERF.CITY.ZIPCODE.INQ", ""), -1, true);
        cityField_.setPreferredWidth(20);
        cityField_.addInputChangeListener(this);
        
        updateButton_ = new EButton("update", "Update", 'U', this);

        GridBagConstraints constraints = new GridBagConstraints();
        constraints.insets = new Insets(5, 5, 5, 5);
        constraints.gridy = 0;
        constraints.gridx = 0;
        topPanel_.add(zipLabel, constraints);
        constraints.gridx = 1;
        topPanel_.add(zipField_, constraints);
        constraints.gridx = 2;
        topPanel_.add(cityLabel, constraints);
        constraints.gridx = 3;
        topPanel_.add(cityField_, constraints);
        constraints.gridx = 3;
        topPanel_.add(new ELabel(""), constraints);
        constraints.gridx = 4;
        topPanel_.add(updateButton_, constraints);
        constraints.gridx = 5;
        // Only this last empty label has a horizontal weight, so it takes all spare width and
        // keeps the inputs and button packed to the left.
        constraints.weightx = 1;
        topPanel_.add(new ELabel(""), constraints);

        topPanel_.setMinimumSize(new Dimension(400, zipField_.getHeight()));
        return topPanel_;
    }

    @Override
	public void frameOpened(EclipseFrameEvent evt) {
        // The superclass handling runs first, and then the minimum size is applied to the frame's
        // container.
        super.frameOpened(evt);
        limitResizing();
    }

    /**
	 * Returns the array of external menus for this window.
	 */
    @Override
	public Component[] getExternalMenus() {
        EMenu m[] = new EMenu[1];
        m[0] = new EMenu("File", 'F', this, this);
        m[0].addExitItem(this);
        return m;
    }

    /**
	 * Indicates whether or not we want to use external menus.
	 * 
	 * @return true
	 */
    @Override
	public boolean hasExternalMenus() {
        return true;
    }

    @Override
	public void initContent() {
        setLayout(new BorderLayout());

        setTitle("Zip Code / City Inquiry");
        add(createTable(), BorderLayout.CENTER);
        add(createTopPanel(), BorderLayout.NORTH);
    }

    /**
	 * Limit the resizing for a frame.
	 */
    public void limitResizing() {
        EclipseFrame f = getParentFrame();
        Container real_frame = f.getActualContainer();
        FontMetrics fm = getFontMetrics(getFont());
        // The minimum size is 55 'm' widths by 7 line heights; for example, an 8 px 'm' and a 16
        // px line give 440 by 112 pixels.
        int width = fm.charWidth('m') * 55;
        int height = fm.getHeight() * 7;
        Dimension minDimension = new Dimension(width, height);
        // A minimum is set only when the container is a JFrame, JInternalFrame or JDialog; any
        // other container gets none.
        if (real_frame instanceof JFrame)
            ((JFrame) real_frame).setMinimumSize(minDimension);
        else if (real_frame instanceof JInternalFrame)
            ((JInternalFrame) real_frame).setMinimumSize(minDimension);
        else if (real_frame instanceof JDialog)
            ((JDialog) real_frame).setMinimumSize(minDimension);
    }
    
    /**
	 * Loads the data into the table
	 */
    private void loadData() {
        try {
            EclipseSubroutine sub = new EclipseSubroutine(
            "ZIP.CODE.INQ.GET.DATA", 3);
            // The current zip and city values go in as arguments 0 and 1, and argument 2 is read
            // back as the result only after call() returns.
            sub.setArg(0, zipField_.getID());
            sub.setArg(1, cityField_.getID());
            sub.call();
            EDynArray data = new EDynArray(sub.getArg(2));
            // The returned array is transposed before setData, so its orientation is flipped to
            // match the table's layout.
            table_.setData(data.transpose());
        } catch (SessionException e) {
			// When the call fails, the error is only logged and the table keeps whatever rows it
			// showed before.
			LOGGER.error("Failed to complete call to subroutine ZIP.CODE.INQ.GET.DATA", e);
        }
    }

    private InputField zipField_;

    private EButton updateButton_;

    private InputField cityField_;

    /**
     * These column objects are created in createTable and passed to the table constructor there.
     */
    private EclipseTableColumn cols_[];

    private EclipseTable table_;

    private JPanel topPanel_;

	private static final Logger LOGGER = Logger.getLogger(AdvanceDeliveryZipCodeCityInquiry.class);

	private static final long serialVersionUID = 1L;
}
