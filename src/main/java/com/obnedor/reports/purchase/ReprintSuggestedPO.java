/*
 * Lets the user reprint suggested purchase orders for a buy line and branch, optionally including
 * zero lines. When the window opens, an empty or missing SPO.SETUP control record brings up the
 * SPOReportSetUp dialog first. Print and Hold come from either the File menu or the toolbar, and
 * both reach actionPerformed, which calls runReport with option 1 or 3. runReport first runs
 * runReportAllowed, which stores the check subroutine's answer in bb. That value is then sent in
 * front of the buy line to PRINT.SPO, so the check must always run before printing.
 */
package com.obnedor.reports.purchase;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.ImageLoader;
import com.obnedor.PrintSubroutine;
import com.obnedor.Tools;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;
import com.obnedor.queues.SPOReportSetUp;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;

public class ReprintSuggestedPO extends ContentPane {
	/**
	 * Buy line ID, checked by the host routine S:VERF.BLNE.ID; it becomes part of the first
	 * PRINT.SPO argument.
	 */
	private InputField buy_line;

	private BranchInputField branch;

	private EclipseCheckBox include_zero;

	@Override
	public void initContent() {
		buy_line = new InputField("buyline", new Validation("S:VERF.BLNE.ID", "MCU"), -1, true);

		branch = new BranchInputField("branch", 10, false, false);

		include_zero = new EclipseCheckBox("includezero", "Include Zero Lines");

		InputPanel p = new InputPanel();

		p.add("Buy Line", buy_line);
		p.add("Branch", branch);
		p.add("", include_zero);
		p.setBorder(BorderFactory.createTitledBorder(""));

		setLayout(new BorderLayout());

		add(p, BorderLayout.NORTH);
	}
	/**
	 * readControlRecord may return null, so both null and an empty record count as "not set up"
	 * and open the setup dialog.
	 */
	@Override
	public void frameOpened(EclipseFrameEvent e) {
		EDynArray tst = Tools.readControlRecord("SPO.SETUP");
		if (tst == null || tst.toString().equals("")) {
			setup();
		}
	}
	/**
	 * Shared by frame opening and the Report Column Setup menu item, so both show the same dialog.
	 */
	protected void setup() {
		EclipseWindowController.showDialog(this, new SPOReportSetUp(), true);
	}
	@Override
	public String getTitle() {
		return "Reprint Suggested P/O";
	}
	/**
	 * Calls the check subroutine with three arguments: buy line, branch, and an output slot at
	 * index 2. The output is kept in bb as a side effect that runReport depends on. If the call
	 * throws, bb is reset to empty, so the result is false and nothing prints.
	 */
	public boolean runReportAllowed() {
		EclipseSubroutine sub = new EclipseSubroutine("JAVA.SPO.REPRINT.CHECK", 3);
		sub.setArg(0, buy_line.getID());
		sub.setArg(1, branch.getID());
		try {
			sub.call();
			bb = sub.getArg(2);
		} catch (Exception ex) {
			LOGGER.error("Failed to complete call to subroutine .", ex);
			bb = "";
		}
		return !bb.equals("");
	}
	@Override
	public boolean hasExternalMenus() {
		return true;
	}

	/**
	 * The Print and Hold items use the same labels that the toolbar buttons use as action
	 * commands, so both routes reach the same branches in actionPerformed.
	 */
	@Override
	public Component[] getExternalMenus() {
		EMenu[] menus = new EMenu[1];
		menus[0] = new EMenu("File", 'F');

		menus[0].addItem("Print", KeyEvent.VK_P, KeyEvent.VK_P, this);

		menus[0].addItem("Hold", KeyEvent.VK_H, KeyEvent.VK_H, this);

		menus[0].addSeparator();

		menus[0].addItem("Report Column Setup", KeyEvent.VK_C, 0, this);

		menus[0].addSeparator();

		menus[0].addExitItem(this);

		return menus;
	}

    /**
     * Falls back to a text label when an icon image is not found. Borders stay hidden and are
     * painted only while the mouse is over a button, through the two mouse listeners.
     */
    @Override
	public EButton[] getPredefinedToolbarButtons() {
    	ImageIcon print_icon = ImageLoader.getImageIcon("print.gif");
    	ImageIcon hold_icon = ImageLoader.getImageIcon("hold.gif");
	    if (print_icon == null) {
	    	print_button = new EButton("Print_button", "Print");
	    } else {
	    	print_button = new EButton("print_button", print_icon);
	    }
	    if (hold_icon == null) {
	    	hold_button = new EButton("hold_button", "Hold");
	    } else {
	    	hold_button = new EButton("hold_button", hold_icon);
	    }
	    print_button.setMargin(new Insets(2, 0, 2, 0));
	    hold_button.setMargin(new Insets(2, 0, 2, 0));
	    print_button.setBorderPainted(false);
	    hold_button.setBorderPainted(false);
	    print_button.setFocusPainted(false);
	    hold_button.setFocusPainted(false);
	    print_button.setFocusable(false);
	    hold_button.setFocusable(false);
	    hold_button.addMouseListener(new MouseAdapter() {
	        @Override
	        public void mouseEntered(MouseEvent e) {
	        	hold_button.setBorderPainted(true);
	        }

	        @Override
	        public void mouseExited(MouseEvent e) {
	        	hold_button.setBorderPainted(false);
	        }

	      });
	    print_button.addMouseListener(new MouseAdapter() {
            @Override
	        public void mouseEntered(MouseEvent e) {
	        	print_button.setBorderPainted(true);
	        }

	        @Override
	        public void mouseExited(MouseEvent e) {
	        	print_button.setBorderPainted(false);
	        }

	      });
	    print_button.setToolTipText("Print Report");
	    hold_button.setToolTipText("Send Report to Hold File");

	    print_button.setActionCommand("Print");
	    hold_button.setActionCommand("Hold");
	    print_button.addActionListener(this);
	    hold_button.addActionListener(this);
	    EButton[] buttons = new EButton[2];
	    buttons[0] = print_button;
	    buttons[1] = hold_button;
	    return buttons;
    }
    /**
     * Print maps to option 1 and Hold to option 3; any command not listed here is ignored.
     */
    @Override
	public void actionPerformed(ActionEvent e) {
		if (e.getActionCommand().equals("Report Column Setup")) {
			setup();
		} else if (e.getActionCommand().equals("Print")) {
			runReport(1);
		} else if (e.getActionCommand().equals("Hold")) {
			runReport(3);
		} else if (e.getActionCommand().equals("Exit")) {
			closeWindow(false);
		}
	}

	/**
	 * If the check fails, focus returns to the buy line and nothing runs. Option values other than
	 * 1 and 3 do nothing.
	 */
	protected void runReport(int option) {
		System.out.println("report report report report report .... ");
		if (!runReportAllowed()) {
			buy_line.requestFocus();
			return;
		}
		if (option == 3) {
			EclipseSubroutine sub = new EclipseSubroutine("PRINT.SPO", 7);
			// The first argument joins the check result and the buy line with a tilde, so a result
			// R and buy line L give "R~L".
			sub.setArg(0, bb + "~" + buy_line.getID());
			sub.setArg(1, branch.getID());
			sub.setArg(2, include_zero.isSelected());
			EDynArray drpt = new EDynArray();
			drpt.set(27, "HOLD");
			try {
				sub.call();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			finally {
				closeWindow();
			}
		} else if (option == 1) {
			PrintSubroutine prt_sub = new PrintSubroutine(this, "PRINT.SPO", 7);
			prt_sub.setArg(0, bb + "~" + buy_line.getID());
			prt_sub.setArg(1, branch.getID());
			prt_sub.setArg(2, include_zero.isSelected());
			// Option 1 goes through PrintSubroutine, unlike Hold, and passes "1" as the
			// delete-document setting.
			prt_sub.setDeleteDocument("1");
			try {
				prt_sub.call();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			finally {
				closeWindow();
			}
		}
	}
    /**
     * Result of the last reprint check; empty means the report may not run.
     */
    private String bb = "";
	private EButton print_button;
	private EButton hold_button;
	private static final Logger LOGGER = Logger.getLogger(ReprintSuggestedPO.class);
}
