/*
 * Shows the general ledger postings of one ledger generation as a read-only four-column table with
 * an OK button that closes the window. The ledger is read from the first "."-separated field of an
 * order id, or it is passed in directly. initContent must run before display, because display
 * fills the table that initContent creates; frameOpened calls display. display gathers posting
 * ids, account references and amounts as three parallel arrays. For ids starting with 'T' it adds
 * a second generation, and for ledgers with a direct generation it adds that generation too. It
 * then joins one row per posting into a single delimited string that becomes the table data.
 */
package com.obnedor.orderentry;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.Tools;
import com.obnedor.files.Ledger;
import com.obnedor.files.OrderTools;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;

public class ViewGL extends ContentPane {
    private EButton ok_button;
    private Ledger led;
    private int gen;
    private EclipseTable table;

    public ViewGL(String oid, int gen) {
        // Unlike the Ledger constructor, this one also calls setGen on the ledger it has read,
        // after storing the requested generation.
        this.led = Ledger.readLedger(this, Tools.field(oid, ".", 1), true, null);
        this.gen = gen;
        this.led.setGen(gen);
    }

    public ViewGL(Ledger l, int gen) {
        this.led = l;
        this.gen = gen;
    }

    public ViewGL(String oid) {
        this.led = Ledger.readLedger(this, Tools.field(oid, ".", 1), true, null);
        // With no generation given, the ledger's own current generation is used.
        this.gen = this.led.getGen();
    }

    public String getTitle() {
        return "G/L Postings Viewing";
    }

    public void initContent() {
        this.ok_button = new EButton("", "OK");
        this.ok_button.setMnemonic('O');
        this.ok_button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                ViewGL.this.closeWindow();
            }
        });
        JPanel p = new JPanel(new FlowLayout(FlowLayout.CENTER, 5, 5));
        p.add(this.ok_button);
        setLayout(new BorderLayout());
        add(p, "South");

        createTable();
        add(this.table.getScrollContainer(), "Center");
    }

    public void frameOpened(EclipseFrameEvent e) {
        display();
    }

    public String getReturnValue() {
        return "";
    }

    protected void createTable() {
        // The four columns must match the four values that display joins for each row.
        EclipseTableColumn[] col = new EclipseTableColumn[4];
        col[0] = TableColumnFactory.createReadOnlyColumn("Posting", false, 15);
        col[1] = TableColumnFactory.createReadOnlyColumn("GL Account", false, 15);
        col[2] = TableColumnFactory.createReadOnlyColumn("Description", false, 35);
        col[3] = TableColumnFactory.createReadOnlyColumn("Amount", false, 18);

        this.table = new EclipseTable(col, false);
        this.table.setVisibleRowCount(8);
        this.table.setBackground(getBackground());
        this.table.setHelpID("glTable");
    }

    public void display() {
        if (this.led.getField(Ledger.ORDER_STATUS, this.gen).equals("X")) {
            EclipseOptionPane.showErrorMessage("Cancelled Item", this,
                    "Cancelled Item");
            closeWindow();
        }

        // The three arrays are read side by side by index, so every insert below is applied to all
        // three to keep them aligned.
        EDynArray gl_ids = this.led.getEField(Ledger.STANDARD_POSTING_ID,
                this.gen);
        EDynArray gl_nos = this.led.getEField(Ledger.BR_GLID, this.gen);
        EDynArray gl_amts = this.led.getEField(Ledger.GL_AMT, this.gen);

        String oid = this.led.getID();
        if (oid.charAt(0) == 'T') {
            // For 'T' ids, generation 1 is paired with generation 2 and generation 2 with
            // generation 1; any other generation keeps an offset of 0 and reads its own generation
            // again.
            int offset = 0;
            if (this.gen == 1) {
                offset = 1;
            }
            if (this.gen == 2) {
                offset = -1;
            }
            gl_ids.insert(1, 1, -1,
                    this.led.getEField(Ledger.STANDARD_POSTING_ID, this.gen
                            + offset));
            gl_nos.insert(1, 1, -1, this.led.getEField(Ledger.BR_GLID, this.gen
                    + offset));
            gl_amts.insert(1, 1, -1, this.led.getEField(Ledger.GL_AMT, this.gen
                    + offset));
        }

        if (this.led.hasDirect()) {
            int dGen = this.led.getDirectGen();
            // A direct generation of 0 or less adds nothing.
            if (dGen > 0) {
                gl_ids.insert(1, 1, -1, this.led.getEField(
                        Ledger.STANDARD_POSTING_ID, dGen));
                gl_nos.insert(1, 1, -1, this.led
                        .getEField(Ledger.BR_GLID, dGen));
                gl_amts.insert(1, 1, -1, this.led.getEField(Ledger.GL_AMT, dGen));
            }

        }

        String display = "";
        // The row count comes from the posting ids alone; the other two arrays are assumed to hold
        // the same number of entries.
        int ct = gl_ids.dcount(1, 1);

        // get authority once
        boolean displayCostOk = OrderTools
                .orderEntryWriterCostAuth(this.led);
        for (int i = 0; i < ct; i++) {
            String gl_id = gl_ids.toString(1, 1, i + 1);
            String gl_number = gl_nos.toString(1, 1, i + 1);
            String gl_no = "";
            try {
                // Takes the second "~"-separated part of the account entry and formats it; if that
                // fails, the cell stays empty and the row is still shown.
                gl_no = Tools.oconv(Tools.field(gl_nos.get(1, 1, i + 1), "~",
                        2), "TGENLED;X;5;5");
            } catch (Exception ex) {
                gl_no = "";
                LOGGER.error("Failed to convert the gen.", ex);
            }
            String gl_amount = "";
            try {
                // Without the cost authority every amount is masked as "***"; if the MR2
                // conversion fails, the amount cell stays empty.
                if (!displayCostOk) {
                    gl_amount = "***";
                } else {
                    gl_amount = Tools.oconv(gl_amts.get(1, 1, i + 1), "MR2");
                }
            } catch (Exception e) {
                LOGGER.error("Failed to convert the amount to MR2 format.", e);
            }
            display = display + gl_id + "\u00fd" + gl_number
                    + "\u00fd" + gl_no + "\u00fd" + gl_amount;
            if (i < (ct - 1)) {
                display = display + "\u00fe";
            }
        }
        EDynArray temp = new EDynArray(display);
        this.table.setData(temp);
    }

    public boolean windowCloseAllowed() {
        return true;
    }

    private static final Logger LOGGER = Logger
            .getLogger(ViewGL.class);
}
