/*
 * Base class for report screens: it collects options, builds the File, Selection and options
 * menus, the toolbar and the favorites items, and launches a report routine through PhantomExecute
 * with print, hold, fax, e-mail, PDF, CSV or begin as the output. The constructor reads the
 * user-defined report info. If that report has custom fields, initContent moves the subclass's
 * components onto a Standard Options tab and builds a Custom Options tab of input fields from that
 * info. The items and buttons built here all report to one MenuListener, which maps each event to
 * a MenuAction, checks required custom fields and calls runReport with a numeric option code.
 * createMenus (through getExternalMenus) must run before the toolbar is built so that the listener
 * exists, and the toolbar must be built before the favorites items that wrap its buttons.
 */
package com.obnedor.reports;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFontManager;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseTabbedPane;
import com.obnedor.EclipseWindowController;
import com.obnedor.ImageLoader;
import com.obnedor.TTYData;
import com.obnedor.Tools;
import com.obnedor.email.EmailSettings;
import com.obnedor.fx.EFXMenuItemSwingContainer;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.CustomerValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.Validation;
import com.obnedor.inputs.VendorValidation;
import com.obnedor.inputs.YNValidation;
import com.obnedor.maintenance.forms.EclipseForms;
import com.obnedor.messaging.MessageEvent;
import com.obnedor.messaging.MessageListener;
import com.obnedor.userdefined.UDReportInfo;
import com.obnedor.util.EclipseIcon;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

/**
 * Subclasses must supply buildComponents, getReportTitle and getPhantomRoutine. The
 * MessageListener side is an empty handler here, and getMessageReceiverContentPane returns null.
 */
public abstract class AbstractReportPane extends ContentPane implements
		MessageListener {
	/**
	 * menus.
	 */
	protected EMenu[] menus;

	/**
	 * select_type.
	 */
	protected String select_type;

	/**
	 * menu_listener.
	 */
	protected MenuListener menu_listener;

	/**
	 * report_options.
	 */
	protected ReportOptions report_options;

	/**
	 * selection_criteria.
	 */
	protected EDynArray selection_criteria;

	/**
	 * print.
	 */
	protected EButton print_button;

	/**
	 * hold.
	 */
	protected EButton hold_button;

	/**
	 * switch.
	 */
	protected EButton switch_button;

	/**
	 * col_sel.
	 */
	protected EButton col_sel_button;

	/**
	 * begin.
	 */
	protected EButton begin_button;

	/**
	 * pdf.
	 */
	protected EButton pdf_button;

	/**
	 * CSV.
	 */
	protected EButton csv_button;

	/**
	 * ReportDisplayCost.
	 */
	protected ReportDisplayCost rdc;

	/**
	 * AbstractReportPane().
	 */
	public AbstractReportPane() {
		// The no-argument form passes NO_SELECTION_TYPE, which is null, so createMenus builds no
		// Selection menu and the bar has only File and the options menu, plus any additional
		// menus.
		this(NO_SELECTION_TYPE);
	}

	@Override
	public ContentPane getMessageReceiverContentPane() {
		return null;
	}

	/**
	 * AbstractReportPane().
	 * 
	 * @param select_type
	 *            select_type
	 */
	public AbstractReportPane(String select_type) {
		// The constructor calls overridable methods (getPhantomName, getReportTitle,
		// getColumnSelectionPrefixCode) while the subclass is still being constructed, so their
		// overrides run before the subclass's own field initializers and must not depend on
		// subclass instance fields.
		this.select_type = select_type;
		String report_id = getPhantomName();
		// rep_info holds the user-defined report setup keyed by the phantom name; buildTabbedPanes
		// and runReport both read it.
		rep_info = new UDReportInfo(report_id);
		// has_custom decides whether initContent builds the Standard and Custom tabs, and whether
		// runs append custom parameters and use the user-defined phantom.
		has_custom = new Boolean(rep_info.hasCustom());
		setTitle(getReportTitle());
		this.template_selection = new ReportTemplateSelection(this);
		// template_selection is created here because frameOpened, runReport and the suffix-code
		// accessors all call through it without a null check.
		this.template_selection.setColumnSelectionPrefixCode(getColumnSelectionPrefixCode());

	}

	/**
	 * buildComponents.
	 */
	protected abstract void buildComponents();

	@Override
	public final void initContent() {
		// The criteria are reset to an empty array on every initContent call, before
		// buildComponents, so getSelectionCriteria and the Selection dialog always have a non-null
		// array to work on.
		this.selection_criteria = new EDynArray("");
		buildComponents();
		// buildTabbedPanes must follow buildComponents because it moves whatever buildComponents
		// added onto the Standard Options tab. has_custom is unboxed here, which is why the
		// constructor always sets it.
		if (has_custom) {
			buildTabbedPanes();
		}
	}

	@Override
	public final void frameOpened(EclipseFrameEvent evt) {
		// When a prefix code is set and the report prompts for a layout on load, the chosen layout
		// is stored before the subclass hook runs. Otherwise runReport fetches it the first time
		// it finds column_setup_type empty.
		if (!getColumnSelectionPrefixCode().isEmpty() && promptForColumnLayoutWhenLoading()) {
			column_setup_type = getSelectedColumns(false);

		}
		reportFrameOpened(evt);
	}

	/**
	 * reportFrameOpened().
	 * 
	 * @param evt
	 *            evt
	 */
	public void reportFrameOpened(EclipseFrameEvent evt) {

	}

	@Override
	public EButton[] getPredefinedToolbarButtons() {
		// The buttons are rebuilt on every call and stored in the fields that getMenuAction
		// compares event sources against. Each button uses its icon when one loads, and otherwise
		// its description text, for example "Print".
		ImageIcon print_icon = getPrintActionIcon();
		ImageIcon hold_icon = getHoldActionIcon();
		ImageIcon begin_icon = getBeginActionIcon();
		Icon pdf_icon = getPdfActionIcon();
		ImageIcon switch_icon = ImageLoader.getImageIcon("sub_sub.png");
		ImageIcon table_icon = ImageLoader.getImageIcon("table.gif");
		Icon csv_icon = getCsvActionIcon();

		if (print_icon == null) {
			this.print_button = new EButton("", getPrintActionDescription());
		} else {
			this.print_button = new EButton("", print_icon);
		}

		if (hold_icon == null) {
			this.hold_button = new EButton("", getHoldActionDescription());
		} else {
			this.hold_button = new EButton("", hold_icon);
		}
		if (begin_icon == null) {
			this.begin_button = new EButton("", getBeginActionDescription());
		} else {
			this.begin_button = new EButton("", begin_icon);
		}

		if (pdf_icon == null) {
			this.pdf_button = new EButton("", getPdfActionDescription());
		} else {
			this.pdf_button = new EButton("", pdf_icon);
		}

		if (csv_icon == null) {
			this.csv_button = new EButton("", getCsvActionDescription());
		} else {
			this.csv_button = new EButton("", csv_icon);
		}

		// An empty prefix code disables both column buttons. The default
		// getColumnSelectionPrefixCode returns "", so by default no switch or column-selection
		// button is created or listed.
		boolean has_col_sel = !getColumnSelectionPrefixCode().equals("");
		boolean can_print = hasPrintAbility();
		boolean can_hold = hasHoldAbility();
		boolean can_email = hasEmailAbility();
		boolean can_fax = hasFaxAbility();
		boolean can_pdf = hasPdfAbility();
		boolean can_csv = hasCsvAbility();

		// The column buttons are created only here, so switch_button and col_sel_button stay null
		// on panes without a prefix code. The later null checks rely on that.
		if (has_col_sel) {
			if (switch_icon == null) {
				this.switch_button = new EButton("", "Switch Column Layout");
			} else {
				this.switch_button = new EButton("", switch_icon);
			}
			if (table_icon == null) {
				this.col_sel_button = new EButton("", "Column Selection");
			} else {
				this.col_sel_button = new EButton("", table_icon);
			}
		}

		// Without any output action the report only offers BEGIN.
		if (!can_print && !can_hold && !can_email && !can_fax && !can_pdf && !can_csv) {
			// Each enabled button gets the same flat style: no border or focus ring until the
			// mouse hovers, which the MouseAdapter toggles. Because setFocusable is false,
			// clicking the button does not take keyboard focus from the input fields.
			this.begin_button.setMargin(new Insets(2, 0, 2, 0));
			this.begin_button.setBorderPainted(false);
			this.begin_button.setFocusPainted(false);
			this.begin_button.setFocusable(false);
			this.begin_button.addMouseListener(new MouseAdapter() {
				public void mouseEntered(MouseEvent e) {
					begin_button.setBorderPainted(true);
				}

				public void mouseExited(MouseEvent e) {
					begin_button.setBorderPainted(false);
				}
			});
			this.begin_button.setToolTipText(getBeginActionToolTip());
			// menu_listener is assigned only in createMenus, so createMenus must have run before
			// this method for the buttons to react.
			this.begin_button.addActionListener(menu_listener);
		} else {

			// Only enabled actions are styled and wired. A disabled action's button is still
			// constructed, but it never receives the listener and never appears in the returned
			// array.
			if (can_print) {
				this.print_button.setMargin(new Insets(2, 0, 2, 0));
				this.print_button.setBorderPainted(false);
				this.print_button.setFocusPainted(false);
				this.print_button.setFocusable(false);
				this.print_button.addMouseListener(new MouseAdapter() {
					public void mouseEntered(MouseEvent e) {
						print_button.setBorderPainted(true);
					}

					public void mouseExited(MouseEvent e) {
						print_button.setBorderPainted(false);
					}
				});
				this.print_button.setToolTipText(getPrintActionToolTip());
				this.print_button.addActionListener(menu_listener);
			}
			if (can_hold) {
				this.hold_button.setMargin(new Insets(2, 0, 2, 0));
				this.hold_button.setBorderPainted(false);
				this.hold_button.setFocusPainted(false);
				this.hold_button.setFocusable(false);
				this.hold_button.addMouseListener(new MouseAdapter() {
					public void mouseEntered(MouseEvent e) {
						hold_button.setBorderPainted(true);
					}

					public void mouseExited(MouseEvent e) {
						hold_button.setBorderPainted(false);
					}
				});
				this.hold_button.setToolTipText(getHoldActionToolTip());
				this.hold_button.addActionListener(menu_listener);
			}
			if (can_pdf) {
				pdf_button.setMargin(new Insets(2, 0, 2, 0));
				pdf_button.setBorderPainted(false);
				pdf_button.setFocusPainted(false);
				pdf_button.setFocusable(false);
				pdf_button.addMouseListener(new MouseAdapter() {
					public void mouseEntered(MouseEvent e) {
						pdf_button.setBorderPainted(true);
					}

					public void mouseExited(MouseEvent e) {
						pdf_button.setBorderPainted(false);
					}
				});
				pdf_button.setToolTipText(getPdfActionToolTip());
				pdf_button.addActionListener(menu_listener);
			}

			if (can_csv) {
				csv_button.setMargin(new Insets(2, 0, 2, 0));
				csv_button.setBorderPainted(false);
				csv_button.setFocusPainted(false);
				csv_button.setFocusable(false);
				csv_button.addMouseListener(new MouseAdapter() {
					public void mouseEntered(MouseEvent e) {
						csv_button.setBorderPainted(true);
					}

					public void mouseExited(MouseEvent e) {
						csv_button.setBorderPainted(false);
					}
				});
				csv_button.setToolTipText(getCsvActionToolTip());
				csv_button.addActionListener(menu_listener);
			}
		}

		if (has_col_sel) {
			// The switch button gets the hover style only when the report prompts for a layout on
			// load, and the column button only when column selection is allowed. These are the
			// same conditions that decide whether each one is listed below.
			if (switch_button != null && promptForColumnLayoutWhenLoading()) {
				this.switch_button.setMargin(new Insets(2, 0, 2, 0));
				this.switch_button.setBorderPainted(false);
				this.switch_button.setFocusPainted(false);
				this.switch_button.setFocusable(false);
				this.switch_button.addMouseListener(new MouseAdapter() {
					public void mouseEntered(MouseEvent e) {
						switch_button.setBorderPainted(true);
					}

					public void mouseExited(MouseEvent e) {
						switch_button.setBorderPainted(false);
					}
				});
			}
			if (col_sel_button != null && columnSelectionAllowed()) {
				this.col_sel_button.setMargin(new Insets(2, 0, 2, 0));
				this.col_sel_button.setBorderPainted(false);
				this.col_sel_button.setFocusPainted(false);
				this.col_sel_button.setFocusable(false);
				this.col_sel_button.addMouseListener(new MouseAdapter() {
					public void mouseEntered(MouseEvent e) {
						col_sel_button.setBorderPainted(true);
					}

					public void mouseExited(MouseEvent e) {
						col_sel_button.setBorderPainted(false);
					}
				});
			}

		}

		// Tooltips and listeners are attached to the column buttons whenever they exist,
		// regardless of the two flags above. Both buttons are created in the same block.
		if (col_sel_button != null) {
			if (switch_button != null) {
				switch_button.setToolTipText("Switch the column layout to be used on the report");
				switch_button.addActionListener(menu_listener);
			}
			col_sel_button.setToolTipText("Report Column Selection");
			col_sel_button.addActionListener(menu_listener);
		}

		// The array holds print, hold, PDF and CSV in that order. Begin is added only when none of
		// those four is offered, followed by switch and column selection. E-mail and fax have no
		// toolbar button; they are reached through the File menu and the favorites.
		ArrayList<EButton> buttonList = new ArrayList<EButton>();
		if (can_print) {
			buttonList.add(this.print_button);
		}
		if (can_hold) {
			buttonList.add(this.hold_button);
		}
		if (can_pdf) {
			buttonList.add(this.pdf_button);
		}
		if (can_csv) {
			buttonList.add(this.csv_button);
		}
		if (!can_print && !can_hold && !can_pdf && !can_csv) {
			buttonList.add(this.begin_button);
		}
		if (has_col_sel) {
			if (promptForColumnLayoutWhenLoading()) {
				buttonList.add(this.switch_button);
			}
			if (columnSelectionAllowed()) {
				buttonList.add(this.col_sel_button);
			}
		}

		EButton[] buttons = new EButton[buttonList.size()];
		return buttonList.toArray(buttons);
	}

	@Override
	public EFXMenuItemSwingContainer[] getPredefinedMyFavoriteButtons() {
		// Builds favorites versions of the same actions. The print, hold and column items take the
		// toolbar buttons as their swing source, so getPredefinedToolbarButtons must run first or
		// those sources are null.
		ArrayList<EFXMenuItemSwingContainer> buttonList = new ArrayList<EFXMenuItemSwingContainer>();
		EFXMenuItemSwingContainer print_button_fx;
		EFXMenuItemSwingContainer hold_button_fx;
		EFXMenuItemSwingContainer email_button_fx;
		EFXMenuItemSwingContainer fax_button_fx;
		EFXMenuItemSwingContainer pdf_button_fx;
		EFXMenuItemSwingContainer csv_button_fx;
		EFXMenuItemSwingContainer begin_button_fx;
		EFXMenuItemSwingContainer switch_button_fx = null;
		EFXMenuItemSwingContainer col_sel_button_fx = null;

		boolean has_col_sel = !getColumnSelectionPrefixCode().equals("");
		boolean can_print = hasPrintAbility();
		boolean can_hold = hasHoldAbility();
		boolean can_email = hasEmailAbility();
		boolean can_fax = hasFaxAbility();
		boolean can_pdf = hasPdfAbility();
		boolean can_csv = hasCsvAbility();

		print_button_fx = new EFXMenuItemSwingContainer("Print", "Print", EclipseIcon.PRINT_PRINT);
		print_button_fx.setSwingSource(this.print_button);
		hold_button_fx = new EFXMenuItemSwingContainer("Hold", "Hold", EclipseIcon.PRINT_HOLD);
		hold_button_fx.setSwingSource(this.hold_button);
		email_button_fx = new EFXMenuItemSwingContainer("E-Mail", "E-Mail", EclipseIcon.PRINT_EMAIL);
		fax_button_fx = new EFXMenuItemSwingContainer("Fax", "Fax", EclipseIcon.PRINT_FAX);
		pdf_button_fx = new EFXMenuItemSwingContainer("PDF", "PDF", EclipseIcon.PRINT_PDF);
		csv_button_fx = new EFXMenuItemSwingContainer("CSV", "CSV", EclipseIcon.PRINT_CSV);
		begin_button_fx = new EFXMenuItemSwingContainer("Begin", "Begin", EclipseIcon.PRINT_BEGIN);

		// Without any output action the report only offers BEGIN.
		if (!can_print && !can_hold && !can_email && !can_fax && !can_pdf && !can_csv) {
			begin_button_fx.addActionListener(menu_listener);
		} else {

			if (can_print) {
				print_button_fx.addActionListener(menu_listener);
			}
			if (can_hold) {
				hold_button_fx.addActionListener(menu_listener);
			}
			if (can_email) {
				email_button_fx.addActionListener(menu_listener);
			}
			if (can_fax) {
				fax_button_fx.addActionListener(menu_listener);
			}

			if (can_pdf) {
				pdf_button_fx.addActionListener(menu_listener);
			}

			if (can_csv) {
				csv_button_fx.addActionListener(menu_listener);
			}
		}

		// The column items exist only with a prefix code. When it exists, the switch item gets its
		// listener and is added ahead of the output items.
		if (has_col_sel) {
			switch_button_fx = new EFXMenuItemSwingContainer("Switch Column Layout", "Switch Column Layout", EclipseIcon.PRINT_SWITCH);
			switch_button_fx.setSwingSource(this.switch_button);
			col_sel_button_fx = new EFXMenuItemSwingContainer("Column Selection", "Column Selection", EclipseIcon.PRINT_SWITCH);
			col_sel_button_fx.setSwingSource(this.col_sel_button);
		}

		if (col_sel_button_fx != null) {
			if (switch_button_fx != null) {
				switch_button_fx.addActionListener(menu_listener);
				buttonList.add(switch_button_fx);
			}
			col_sel_button_fx.addActionListener(menu_listener);
		}
		// The output items follow in the order print, hold, e-mail, fax, PDF, CSV. Begin is added
		// only when none of print, hold, PDF or CSV is offered.
		if (can_print) {
			buttonList.add(print_button_fx);
		}
		if (can_hold) {
			buttonList.add(hold_button_fx);
		}
		if (can_email) {
			buttonList.add(email_button_fx);
		}
		if (can_fax) {
			buttonList.add(fax_button_fx);
		}

		if (can_pdf) {
			buttonList.add(pdf_button_fx);
		}
		if (can_csv) {
			buttonList.add(csv_button_fx);
		}
		if (!can_print && !can_hold && !can_pdf && !can_csv) {
			buttonList.add(begin_button_fx);
		}
		if (has_col_sel) {
			if (promptForColumnLayoutWhenLoading()) {
				buttonList.add(switch_button_fx);
			}
			if (columnSelectionAllowed()) {
				buttonList.add(col_sel_button_fx);
			}
		}

		EFXMenuItemSwingContainer[] buttons = new EFXMenuItemSwingContainer[buttonList.size()];
		return buttonList.toArray(buttons);
	}

	/**
	 * buildTabbedPanes().
	 */
	protected void buildTabbedPanes() {
		// Captures the children and the current layout manager before anything moves. The new
		// panel is given that same manager object, so each child can be re-added with the
		// constraints it had.
		Component[] c = getComponents();
		EclipseTabbedPane tabs = new EclipseTabbedPane();
		JPanel panel = new JPanel();
		LayoutManager mgr = getLayout();
		panel.setLayout(getLayout());
		for (int ct = 0; ct < c.length; ct++) {
			// Swing components are Containers, so in practice every child moves. Constraints must
			// be read before remove, because removing a component drops it from the layout
			// manager. Under any other layout manager the children are re-added in order with null
			// constraints.
			if (c[ct] instanceof Container) {
				Object constraints;
				if (mgr instanceof BorderLayout) {
					constraints = ((BorderLayout) mgr).getConstraints(c[ct]);
				} else if (mgr instanceof GridBagLayout) {
					constraints = ((GridBagLayout) mgr).getConstraints(c[ct]);
				} else {
					constraints = null;
				}
				remove(c[ct]);
				panel.add(c[ct], constraints);
			}
		}
		tabs.addTab("Standard Options", panel, 'S');
		InputPanel custom_options = new InputPanel();
		JPanel opts = new JPanel();
		opts.setLayout(new BorderLayout());

		// custom_ct is the count from dcount(1) over the COMPONENT field. Each f from 1 to
		// custom_ct is read from every rep_info field at position f and fills field_inputs[f - 1].
		EDynArray components = new EDynArray(rep_info.getField(UDReportInfo.COMPONENT));
		this.custom_ct = components.dcount(1);
		EDynArray validations = new EDynArray(rep_info.getField(UDReportInfo.FIELD_VALIDATION));
		this.field_inputs = new InputField[this.custom_ct];
		for (int f = 1; f <= this.custom_ct; f++) {
			String validation = validations.get(1, f).toString();
			EDynArray validate = rep_info.getField(UDReportInfo.FIELD_VALIDATION, f);
			EDynArray conversion = rep_info.getField(UDReportInfo.CONVERSION, f);
			EDynArray validation_type = rep_info.getField(UDReportInfo.VALIDATION_TYPE, f);
			EDynArray passer = rep_info.getField(UDReportInfo.VAL_PASSER, f);

			// getValidation must run before getInputField. It stores its result in
			// field_validation, and generic InputField components read it from that field rather
			// than from a parameter.
			this.field_validation = getValidation(validation, validate, conversion, validation_type, passer);

			String component = components.get(1, f).toString();
			EDynArray helpids = rep_info.getField(UDReportInfo.HELP_ID, f);

			EDynArray cols = rep_info.getField(UDReportInfo.WIDTH, f);
			EDynArray terr_ok = rep_info.getField(UDReportInfo.TERRITORY_OK_FLAG, f);
			EDynArray ignore_auth = rep_info.getField(UDReportInfo.IGNORE_AUTH_FLAG, f);
			EDynArray nulls_allowed = rep_info.getField(UDReportInfo.NULLS_ALLOWED, f);
			EDynArray multi_input_title = rep_info.getField(UDReportInfo.MULTI_INPUT_TITLE, f);
			EDynArray multi_input_filecode = rep_info.getField(UDReportInfo.MULTI_INPUT_FILE_CODE, f);
			EDynArray ecl_date = rep_info.getField(UDReportInfo.ECLIPSE_DATE, f);
			EDynArray variable_dating_flag = rep_info.getField(UDReportInfo.VARIABLE_DATING_FLAG, f);
			EDynArray initial_date = rep_info.getField(UDReportInfo.INITIAL_DATE, f);
			EDynArray gl_closing_type = rep_info.getField(UDReportInfo.GL_CLOSING_TYPE, f);
			EDynArray default_value = rep_info.getField(UDReportInfo.DEFAULT_VALUE, f);
			EDynArray decimal_places = rep_info.getField(UDReportInfo.DECIMAL_PLACES, f);
			EDynArray mr_conversion = rep_info.getField(UDReportInfo.MR_CONVERSION, f);
			EDynArray display_all = rep_info.getField(UDReportInfo.DISPLAY_ALL_FLAG, f);

			this.field_inputs[f - 1] = getInputField(component, helpids, cols, terr_ok, ignore_auth, nulls_allowed, validation_type, multi_input_title,
					multi_input_filecode, ecl_date, variable_dating_flag, initial_date, gl_closing_type, default_value, decimal_places, mr_conversion,
					display_all);

			EDynArray input_label = rep_info.getField(UDReportInfo.LABEL, f);
			EDynArray required = rep_info.getField(UDReportInfo.REQUIRED, f);
			// Any non-empty REQUIRED entry marks the input required; MenuListener then refuses to
			// run while that input's ID is empty.
			if (!required.toString().equals("")) {
				this.field_inputs[f - 1].setIsRequired(true);
			} else {
				this.field_inputs[f - 1].setIsRequired(false);
			}
			// Inputs are added in order under their LABEL text. If custom_ct is 0 the loop body
			// never runs, custom_options is never added to opts, and the Custom Options tab is an
			// empty panel.
			custom_options.add(input_label.toString(), this.field_inputs[f - 1]);

			opts.add(custom_options, BorderLayout.NORTH);
		}
		tabs.addTab("Custom Options", opts, 'C');
		// The pane's own layout is replaced only after the loop, so the shared manager now serves
		// only the Standard Options panel, and the tabs fill the whole pane.
		setLayout(new BorderLayout());
		add(tabs, BorderLayout.CENTER);
	}

	/**
	 * runReportAllowed().
	 * 
	 * @return boolean
	 */
	protected boolean runReportAllowed() {
		// override to control the ability of running a certain report option
		return true;
	}

	/**
	 * @return String
	 */
	protected String getCostOption() {
		// Passes an empty option, which matters only if the cost dialog has not been created yet.
		return getCostOption("");
	}

	/**
	 * getCostOption().
	 * 
	 * @param option
	 *            option
	 * @return String
	 */
	protected String getCostOption(String option) {

		// The ReportDisplayCost dialog is created once and reused, so the option passed on any
		// later call is ignored. getReturnValue is read as soon as showDialog returns.
		if (this.rdc == null) {
			this.rdc = new ReportDisplayCost(option);
		}

		EclipseWindowController.showDialog(this, this.rdc, true);

		String cost_string = this.rdc.getReturnValue();
		return cost_string;
	}

	/**
	 * @return String
	 */
	protected abstract String getReportTitle();

	/**
	 * getSelectionCriteria().
	 * 
	 * @return String
	 */
	protected String getSelectionCriteria() {
		// Searches the first entry of field 1, raised with raise(2), for the RCUR prompt. A
		// position of 0 or less leaves the criteria untouched.
		EDynArray promptList = new EDynArray(this.selection_criteria.get(1, 1)).raise(2);
		int pos = Tools.locate("RCUR", promptList, 1);
		if (pos > 0) {
			// this means that the user selected RCUR
			for (int i = 0; i < 7; i++) {
				this.selection_criteria.remove(1, i + 1, pos);
			}
		}
		return this.selection_criteria.toString();
	}

	/**
	 * setSelectionCriteria().
	 * 
	 * @param selections
	 *            selections
	 */
	public void setSelectionCriteria(EDynArray selections) {
		// Stores the caller's array reference. The Select Criteria and Clear Selection actions
		// later change that same object in place through setValue.
		this.selection_criteria = selections;
	}

	/**
	 * hasProcessControl().
	 * 
	 * @return boolean
	 */
	protected boolean hasProcessControl() {
		return false;
	}

	/**
	 * createAdditionalMenus().
	 * 
	 * @return JMenu[]
	 */
	protected JMenu[] createAdditionalMenus() {
		// override to implement any additional menus
		return null;
	}

	/**
	 * addAdditionalFileMenuItems().
	 * 
	 * @return EMenuItem[]
	 */
	protected EMenuItem[] addAdditionalFileMenuItems() {
		// override to implement any additional menus
		return null;
	}

	/**
	 * createMenus().
	 */
	protected void createMenus() {
		// Creates the shared MenuListener that the toolbar, the favorites and createMenuItem
		// attach to, so this method must run before them. ReportOptions receives whether print or
		// hold is offered as its full-options flag and supplies the last menu.
		this.menu_listener = new MenuListener();
		boolean has_full_options = hasPrintAbility() || hasHoldAbility();
		this.report_options = new ReportOptions(this, getSchedule(), getPhantomName(), has_full_options, hasWinDirAbility(), hasProcessControl(),
				this.template_selection, true);

		EMenu addl_menu = null;
		int menu_length;
		// A non-null select_type adds a Selection menu between File and the options menu, so the
		// standard bar has three menus instead of two.
		if (this.select_type != null) {
			menu_length = 3;
			addl_menu = new EMenu("Selection");
			addl_menu.setMnemonic('S');

			addl_menu.addItem("Select Criteria", KeyEvent.VK_S, KeyEvent.VK_S, this.menu_listener);
			addl_menu.addItem("Clear Selection", KeyEvent.VK_C, 0, this.menu_listener);
		} else {
			menu_length = 2;
		}
		this.menus = new EMenu[menu_length];
		this.menus[0] = new EMenu("File");
		this.menus[0].setMnemonic('F');
		// The File menu offers Begin only when none of print, hold, e-mail, fax or PDF is
		// available. Otherwise it lists each available action, and Run Standard appears only when
		// the report has custom fields.
		if (!hasPrintAbility() && !hasHoldAbility() && !hasEmailAbility() && !hasFaxAbility() && !hasPdfAbility()) {
			this.menus[0].addItem(getBeginActionDescription(), getBeginActionAccelerator(), getBeginActionAccelerator(), this.menu_listener);
		} else {
			if (hasPrintAbility()) {
				this.menus[0].addItem(getPrintActionDescription(), getPrintActionAccelerator(), getPrintActionAccelerator(), this.menu_listener);
			}
			if (hasHoldAbility()) {
				this.menus[0].addItem(getHoldActionDescription(), getHoldActionAccelerator(), getHoldActionAccelerator(), this.menu_listener);
			}
			if (hasPdfAbility()) {
				this.menus[0].addItem(getPdfActionDescription(), getPdfActionAccelerator(), getPdfActionAccelerator(), this.menu_listener);
			}
			if (hasFaxAbility()) {
				this.menus[0].addItem("Fax", KeyEvent.VK_F, KeyEvent.VK_F, this.menu_listener);
			}
			if (hasEmailAbility()) {
				this.menus[0].addItem("E-Mail", KeyEvent.VK_E, KeyEvent.VK_E, this.menu_listener);
			}
			if (hasCsvAbility()){
				this.menus[0].addItem(getCsvActionDescription(), getCsvActionAccelerator(), getCsvActionAccelerator(), this.menu_listener);
			}
			if (this.has_custom) {
				this.menus[0].addItem("Run Standard", KeyEvent.VK_S, KeyEvent.VK_S, this.menu_listener);
			}
		}
		// The column items share one separator and appear only with a non-empty prefix code and at
		// least one of the two column flags.
		if (!getColumnSelectionPrefixCode().equals("") && (promptForColumnLayoutWhenLoading() || columnSelectionAllowed())) {
			this.menus[0].addSeparator();
			if (promptForColumnLayoutWhenLoading()) {
				this.menus[0].addItem("Switch Column Layout", KeyEvent.VK_S, KeyEvent.VK_S, this.menu_listener);
			}
			if (columnSelectionAllowed()) {
				this.menus[0].addItem("Report Column Selection", KeyEvent.VK_R, KeyEvent.VK_R, this.menu_listener);
			}
		}
		// Subclass File items go after their own separator. A final separator and Exit always
		// close the menu.
		EMenuItem[] addl_file_menu_items = addAdditionalFileMenuItems();
		if (addl_file_menu_items != null) {
			int item_count = addl_file_menu_items.length;
			this.menus[0].addSeparator();
			for (int i = 0; i < item_count; i++) {
				this.menus[0].add(addl_file_menu_items[i]);
			}
		}
		this.menus[0].addSeparator();
		this.menus[0].addExitItem(this.menu_listener);
		// For example, with a Selection menu the array is [File, Selection, options]; without one
		// it is [File, options].
		if (menu_length > 2) {
			this.menus[1] = addl_menu;
		}
		this.menus[menu_length - 1] = (EMenu) this.report_options.getMenu();
		// Additional menus go between File and the trailing standard menus. With a Selection menu
		// and extras A and B, menu_num = 5 and temp = [File, A, B, Selection, options]; with no
		// Selection menu and one extra A, menu_num = 3 and temp = [File, A, options]. The array a
		// subclass returns must really be an EMenu[], or the cast throws ClassCastException.
		EMenu[] add_menu = (EMenu[]) createAdditionalMenus();
		if (add_menu != null) {
			int menu_num = this.menus.length + add_menu.length;
			EMenu[] temp = new EMenu[menu_num];
			if (this.menus.length == 3) {
				// keep standard menus at beginning and end
				temp[0] = this.menus[0];
				temp[menu_num - 1] = this.menus[2];
				temp[menu_num - 2] = this.menus[1];

				int j = 0;
				for (int i = 1; i < (menu_num - 2); i++) {
					temp[i] = add_menu[j];
					j++;
				}
				this.menus = temp;
			} else {
				temp[0] = this.menus[0];
				temp[menu_num - 1] = this.menus[1];

				int j = 0;
				for (int i = 1; i < (menu_num - 1); i++) {
					temp[i] = add_menu[j];
					j++;
				}
				this.menus = temp;
			}
		}
	}

	/**
	 * createMenuItem().
	 * 
	 * @param title
	 *            title
	 * @param mnemonic
	 *            mnemonic
	 * @param acc
	 *            acc
	 * @return EMenuItem
	 */
	protected EMenuItem createMenuItem(final String title, final char mnemonic, final KeyStroke acc) {
		EMenuItem result = new EMenuItem(title);
		// A zero character means no mnemonic and a null KeyStroke means no accelerator.
		// addAdditionalFileMenuItems is called from createMenus after the listener is set, so
		// items built there with this method are wired.
		if (mnemonic != (char) 0) {
			result.setMnemonic(mnemonic);
		}
		if (acc != null) {
			result.setAccelerator(acc);
		}
		result.addActionListener(this.menu_listener);
		return result;
	}

	/**
	 * getParameterList().
	 * 
	 * @return EDynArray
	 */
	protected EDynArray getParameterList() {
		// The default parameter list is empty; runReport sends its string form as the standard
		// parameters.
		return new EDynArray("");
	}

	@Override
	public boolean hasExternalMenus() {
		return true;
	}

	@Override
	public Component[] getExternalMenus() {
		// Menus are built on the first request and then cached, so later changes to the ability
		// flags or to select_type do not rebuild them.
		if (this.menus == null) {
			createMenus();
		}
		return this.menus;
	}

	/**
	 * getPhantomRoutine().
	 * 
	 * @return String
	 */
	protected abstract String getPhantomRoutine();

	/**
	 * getPhantomName().
	 * 
	 * @return String
	 */
	protected String getPhantomName() {
		// can override and return any string
		return new EDynArray(getPhantomRoutine()).toString(1, 1);
	}

	/**
	 * getSchedule().
	 * 
	 * @return String
	 */
	protected String getSchedule() {
		// The schedule name handed to ReportOptions defaults to the report title.
		return getReportTitle();
	}

	/**
	 * getSystemQueueID().
	 * 
	 * @return String
	 */
	protected String getSystemQueueID() {
		// to be overriden if we wish to start up from SYSTEM.QUEUE
		return "";
	}

	/**
	 * runReport().
	 * 
	 * @param option
	 *            option
	 */
	protected void runReport(int option) {
		// The window is closed after the run only when the options do not ask to leave it open and
		// the output is not CSV (8). For example, print (1) with leave-open off closes without a
		// message, while CSV, or any option with leave-open on, keeps the pane and shows the
		// submitted confirmation.
		boolean isCloseWindow = false;

		if (!report_options.isHasLeaveWindowOpen() && option != 8) {
			isCloseWindow = true;
		}

		runReport(option, isCloseWindow);

		if (!isCloseWindow) {
			String msg = "Report request submitted successfully";
			EclipseOptionPane.showConfirmDialog("report_phantom_run_confirmation", this, msg, getTitle(), EclipseOptionPane.OK_OPTION, EclipseOptionPane.INFORMATION_MESSAGE);
		}
	}

	/**
	 * runReport().
	 * 
	 * @param option
	 *            option
	 * @param close_window
	 *            close_window
	 */
	protected void runReport(int option, boolean close_window) {
		// The standard parameters come from getParameterList. The phantom defaults to
		// getPhantomRoutine and is swapped for the user-defined PHANTOM only on a custom run.
		EDynArray standard_parameters = new EDynArray(getParameterList());
		String parameter_string = standard_parameters.toString();
		String phantom = getPhantomRoutine();
		// A custom run is one where the report has custom fields and Run Standard has not been
		// chosen. The custom values are appended after one delimiter character: 253 when there are
		// more than 14 standard parameters, otherwise 254. For example, 10 standard parameters get
		// character 254 and 20 get character 253.
		if (!run_standard && has_custom) {
			int parameter_ct = standard_parameters.dcount();
			if (parameter_ct > 14) {
				parameter_string += (char) 253;
			} else {
				parameter_string += (char) 254;
			}

			// custom_parameters holds the ID of each custom input at positions 1 to custom_ct, in
			// field order. Tools.lower converts it before it is appended to the parameter string.
			EDynArray custom_parameters = new EDynArray();
			for (int x = 1; x <= this.custom_ct; x++) {
				custom_parameters.set(x, this.field_inputs[x - 1].getID());
			}
			parameter_string += Tools.lower(custom_parameters).toString();
			phantom = this.rep_info.getField(UDReportInfo.PHANTOM).toString();
		}

		// A column layout is fetched here only if none was chosen yet; getSelectedColumns(false)
		// does not force a prompt.
		if (!getColumnSelectionPrefixCode().isEmpty() && column_setup_type.equals("")) {
			column_setup_type = getSelectedColumns(false);
		}
		EDynArray parameters = new EDynArray(parameter_string);
		// report_was_run is set before any output is launched, whether or not the user later
		// cancels. MenuListener uses it to decide whether postFileMenuAction runs.
		this.report_was_run = true;
		// For options 1, 3, 5, 7 and 8 a SYSTEM.QUEUE entry named by getSystemQueueID is used. For
		// e-mail (5) its recipients and body seed the report options' e-mail settings, and for all
		// five the entry is then deleted if the ID is non-empty. Fax (4) leaves the queue alone.
		if (option == 1 || option == 3 || option == 5 || option == 7 || option == 8) {
			// print, hold, email, pdf or csv selected
			String sqID = getSystemQueueID();
			if (option == 5 && Tools.readRecord("SYSTEM.QUEUE", sqID) != null) {
				EmailSettings emailSettings = new EmailSettings();
				// Recipients and body are read from positions (3, 9, 58) and (3, 9, 57) of the
				// queue record and raised with raise(2) before being handed to EmailSettings.
				EDynArray emailTo = Tools.readRecord("SYSTEM.QUEUE", sqID).get(3, 9, 58).raise(2);
				emailSettings.setEmailData(emailTo);
				EDynArray emailBody = Tools.readRecord("SYSTEM.QUEUE", sqID).get(3, 9, 57).raise(2);
				emailSettings.setEmailBody(emailBody);
				this.report_options.setEmailSettings(emailSettings);
			}

			if (!sqID.isEmpty()) {
				// the SYSTEM.QUEUE entry has been used and is removed
				Tools.deleteRecord("SYSTEM.QUEUE", sqID);
			}

		}

		// Fax passes only the first value of the phantom string and an empty form name. It closes
		// the window whenever the user did not cancel, whatever close_window says.
		if (option == 4) {
			// fax selected
			String phantomName = new EDynArray(phantom).toString(1, 1);
			// allows for the message box to cancel the printing process
			boolean canceled = !PhantomExecute.runReport(this, option, getReportTitle(), phantomName, parameters, this.report_options, column_setup_type,
					null, "", report_currency);
			if (!canceled) {
				closeWindow();
			}
		} else if (option == 7) { // pdf

			// PDF and CSV call runReport, whose false result is taken as a cancel. They close the
			// window only if the run was not cancelled and close_window is set.
			boolean canceled = !PhantomExecute
					.runReport(this, option, getReportTitle(), phantom, parameters, this.report_options, column_setup_type, null, getFormToPrint(),
							report_currency);
			// allows for the message box to cancel the printing process
			if (!canceled && close_window) {
				closeWindow();
			}
		} else if (option == 8) { // csv
			// System report columns need to be comma delimited
			this.report_options.setColDelimiter(',');
			boolean canceled = !PhantomExecute
					.runReport(this, option, getReportTitle(), phantom, parameters, this.report_options, column_setup_type, null, getFormToPrint(),
							report_currency);
			// allows for the message box to cancel the printing process
			if (!canceled && close_window) {
				closeWindow();
			}
		} else {
			// Print, hold (also used by begin and Run Standard) and e-mail go through startReport,
			// which receives close_window itself instead of this method closing the window.
			PhantomExecute.startReport(this, option, getReportTitle(), phantom, parameters, this.report_options, column_setup_type, null, close_window,
					getFormToPrint(), report_currency);
		}

	}

	/**
	 * showColumnSelection().
	 */
	protected void showColumnSelection() {
		// The dialog works on this report's prefix code and title; a menu change event is fired
		// after it returns.
		ReportColumnSelection col_sel = new ReportColumnSelection(getColumnSelectionPrefixCode(), getTitle());
		EclipseWindowController.showDialog(this, col_sel, true);
		fireMenuChangeEvent();
	}

	// Public Methods

	/**
	 * getSelectedColumns
	 * 
	 * @param force_prompt
	 * @return
	 */
	public String getSelectedColumns(boolean force_prompt) {
		// Switch Column Layout passes true to force the choice; the frame-open and run paths pass
		// false.
		return this.template_selection.getSelectedColumns(force_prompt, getReportTitle());
	}

	/**
	 * setColumnSelectionSuffixCode
	 * 
	 * @param suffix_code
	 */
	protected void setColumnSelectionSuffixCode(String suffix_code) {
		// Suffix codes are stored on template_selection, alongside the prefix code set in the
		// constructor.
		this.template_selection.setColumnSelectionSuffixCode(suffix_code);
	}

	/**
	 * getColumnSelectionSuffixCode
	 * 
	 * @return
	 */
	protected String getColumnSelectionSuffixCode() {
		return this.template_selection.getColumnSelectionSuffixCode();
	}

	@Override
	public void messageReceived(MessageEvent e) {
		// do nothing here-- this is merely to maintain other subclasses
	}

	// methods that can be over-ridden.
	/**
	 * getColumnSelectionPrefixCode
	 * 
	 * @return
	 */
	public String getColumnSelectionPrefixCode() {
		// An empty prefix turns off every column-selection feature: no buttons, no menu items, no
		// favorites items and no layout lookup at open or run.
		return "";
	}

	/**
	 * getPrintActionDescription
	 * 
	 * @return
	 */
	public String getPrintActionDescription() {
		return "Print";
	}

	/**
	 * getPrintActionAccelerator
	 * 
	 * @return
	 */
	public char getPrintActionAccelerator() {
		return 'P';
	}

	/**
	 * getPrintActionToolTip
	 * 
	 * @return
	 */
	public String getPrintActionToolTip() {
		return "Print Report";
	}

	/**
	 * getPrintActionIcon
	 * 
	 * @return the print icon.
	 */
	public ImageIcon getPrintActionIcon() {
		return ImageLoader.getImageIcon("print.gif");
	}

	/**
	 * getHoldActionDescription
	 * 
	 * @return
	 */
	public String getHoldActionDescription() {
		return "Hold";
	}

	/**
	 * getHoldActionAccelerator
	 * 
	 * @return
	 */
	public char getHoldActionAccelerator() {
		return 'H';
	}

	/**
	 * getHoldActionToolTip
	 * 
	 * @return
	 **/
	public String getHoldActionToolTip() {
		return "Send Report to Hold File";
	}

	/**
	 * getHoldActionIcon
	 * 
	 * @return
	 */
	public ImageIcon getHoldActionIcon() {
		return ImageLoader.getImageIcon("hold.gif");
	}

	/**
	 * getBeginActionDescription
	 * 
	 * @return
	 */
	public String getBeginActionDescription() {
		return "Begin";
	}

	/**
	 * getBeginActionAccelerator
	 * 
	 * @return
	 */
	public char getBeginActionAccelerator() {
		return 'B';
	}

	/**
	 * getBeginActionToolTip
	 * 
	 * @return
	 */
	public String getBeginActionToolTip() {
		return "Begin";
	}

	/**
	 * getBeginActionIcon
	 * 
	 * @return
	 */
	public ImageIcon getBeginActionIcon() {
		// Print, hold and begin load image files. When getImageIcon returns null, the toolbar
		// falls back to the description text.
		return ImageLoader.getImageIcon("play16.gif");
	}

	/**
	 * getPdfActionDescription
	 * 
	 * @return
	 */
	public String getPdfActionDescription() {
		return "PDF";
	}

	/**
	 * getPdfActionAccelerator
	 * 
	 * @return
	 */
	public char getPdfActionAccelerator() {
		return 'D'; // P is used for print, so make D mnemonic for pdf
	}

	/**
	 * getPdfActionToolTip
	 * 
	 * @return
	 */
	public String getPdfActionToolTip() {
		return "Generate PDF Report";
	}

	/**
	 * getPdfActionIcon
	 * 
	 * @return
	 */
	public Icon getPdfActionIcon() {
		// The PDF and CSV icons are sized to the current font height, unlike the image files
		// loaded for print, hold and begin.
		return EclipseIcon.PRINT_PDF.getImage(EclipseFontManager.getEclipseFontHeight());
	}

	/**
	 * getCsvActionDescription
	 * 
	 * @return
	 */
	public String getCsvActionDescription() {
		return "CSV";
	}

	/**
	 * getCsvActionAccelerator
	 * 
	 * @return
	 */
	public char getCsvActionAccelerator() {
		// CSV uses 'X'; 'P', 'H', 'B' and 'D' are the defaults for print, hold, begin and PDF.
		return 'X'; 
	}

	/**
	 * getCsvActionToolTip
	 * 
	 * @return
	 */
	public String getCsvActionToolTip() {
		return "Generate CSV output for a spreadsheet";
	}

	/**
	 * getCsvActionIcon
	 * 
	 * @return
	 */
	public Icon getCsvActionIcon() {
		return EclipseIcon.PRINT_CSV.getImage(EclipseFontManager.getEclipseFontHeight());
	}

	/**
	 * hasPrintAbility.
	 * 
	 * @return
	 */
	public boolean hasPrintAbility() {
		// Hold, e-mail, fax, PDF and CSV all require this, so overriding it to return false
		// removes every output action and leaves only Begin in the menu and the toolbar.
		return true;
	}

	/**
	 * hasHoldAbility
	 * 
	 * @return
	 */
	public boolean hasHoldAbility() {
		return hasPrintAbility();
	}

	/**
	 * hasEmailAbility
	 * 
	 * @return
	 */
	public boolean hasEmailAbility() {
		return hasPrintAbility();
	}

	/**
	 * hasWinDirAbility
	 * 
	 * @return
	 */
	public boolean hasWinDirAbility() {
		return true;
	}

	/**
	 * hasFaxAbility
	 * 
	 * @return
	 */
	public boolean hasFaxAbility() {
		return hasPrintAbility();
	}

	/**
	 * hasPdfAbility
	 * 
	 * @return
	 */
	public boolean hasPdfAbility() {
		String userPrintToPDF = TTYData.getField(5).toString(); // attribute 5
																// indicates
																// whether
																// PrintToPDF
																// option is in
																// effect for
																// this user
		// if EclipseFormsPrint system is disabled or user has PrintToPDF =
		// NO/BLANK then PDF icon is grayed out for perception of disabled
		if (EclipseForms.isEclipseFormsEnabled() && !userPrintToPDF.equals("") && !userPrintToPDF.equals("0")) {
			// PDF needs three things: forms enabled, field 5 of the TTY data non-empty and not
			// "0", and print ability. For example, a value of "1" with forms enabled still returns
			// false when hasPrintAbility is false.
			return hasPrintAbility();
		} else {
			return false;
		}
	}

	/**
	 * hasCsvAbility
	 * check REPORT.TO.DELIMITED control record
	 * @return
	 */
	public boolean hasCsvAbility() {
		// The CONTROL record REPORT.TO.DELIMITED is searched for the first value of the phantom
		// routine string; a positive position plus print ability enables CSV. The record is read
		// on every call, and the toolbar, favorites and menu builders each call this method.
		EDynArray ctrlRec = Tools.readRecord("CONTROL", "REPORT.TO.DELIMITED");
		EDynArray phrData = new EDynArray(getPhantomRoutine());
		EDynArray phRoutine = phrData.get(1, 1);
		int pos = ctrlRec.locate(phRoutine, 1); //if exists then report can be converted to CSV
		
		if (pos > 0 && hasPrintAbility()) {
			return true;
		} else {
			return false;
		}
	}

	
	/**
	 * 
	 * @return
	 */
	public boolean promptForColumnLayoutWhenLoading() {
		// Off by default, so there is no switch button or menu item and no layout prompt when the
		// frame opens.
		return false;
	}

	/**
	 * @return
	 */
	public boolean columnSelectionAllowed() {
		// On by default, so any report with a prefix code offers Report Column Selection.
		return true;
	}

	/**
	 * getFormToPrint
	 * 
	 * @return
	 */
	public String getFormToPrint() {
		// Unless overridden, an empty form name is passed to PhantomExecute for PDF, CSV and
		// startReport runs.
		return "";
	}

	/**
	 * @param action
	 */
	public void preFileMenuAction(MenuAction action) {
		// override to do anything before menu action
	}

	/**
	 * @param action
	 */
	public void postFileMenuAction(MenuAction action) {
		// override to do anything after menu action
	}

	/**
	 * getAddlSelectType
	 * 
	 * @return
	 */
	public String getAddlSelectType() {
		return this.select_type;
	}

	/**
	 * setAddlSelectType
	 * 
	 * @param slctType
	 */
	public void setAddlSelectType(String slctType) {
		// Requires the menus to be built already. A Selection menu exists only if select_type was
		// non-null when createMenus ran, so this can enable or disable that menu but never adds
		// one; passing NO_SELECTION_TYPE (null) disables it. The new type is what the Select
		// Criteria dialog receives.
		this.select_type = slctType;
		for (int i = 0; i < this.menus.length; i++) {
			if (this.menus[i].getName().equalsIgnoreCase("Selection")) {
				if (this.select_type == NO_SELECTION_TYPE) {
					this.menus[i].setEnabled(false);
				} else {
					this.menus[i].setEnabled(true);
				}
			}
		}
	}

	// Protected Methods

	protected Validation getValidation(String validation, EDynArray validate, EDynArray conversion, EDynArray val_type, EDynArray passer) {
		// Picks the validation by name. Vendor and Customer use the passer value when one is
		// given, YN has its own class, an empty name gives a plain Validation, and any other name
		// builds one from the validate and conversion entries. The result is also left in
		// field_validation for getInputField.
		if (validation.equals("Vendor")) {
			if (passer.toString().equals("")) {
				this.field_validation = new VendorValidation();
			} else {
				this.field_validation = new VendorValidation(passer.toString());
			}
		} else if (validation.equals("Customer")) {
			// For Customer: no passer gives the default. A passer with a validation type passes
			// both, the type converted by Tools.uniInt; a passer without a type passes only the
			// passer.
			if (passer.toString().equals("")) {
				this.field_validation = new CustomerValidation();
			} else if (!val_type.toString().equals("") && !passer.toString().equals("")) {
				this.field_validation = new CustomerValidation(Tools.uniInt(val_type), passer.toString());
			} else if (val_type.toString().equals("")) {
				this.field_validation = new CustomerValidation(passer.toString());
			}
		} else if (validation.equals("YN")) {
			this.field_validation = new YNValidation();
		} else if (validation.toString().equals("")) {
			this.field_validation = new Validation();
		} else {
			this.field_validation = new Validation(validate.toString(), conversion.toString());
		}

		return this.field_validation;
	}

	protected InputField getInputField(String component, EDynArray helpids, EDynArray cols, EDynArray terr_ok, EDynArray ignore_auth,
			EDynArray nulls_allowed, EDynArray val_type, EDynArray multi_input_title, EDynArray multi_input_filecode, EDynArray ecl_date,
			EDynArray variable_dating_flag, EDynArray initial_date, EDynArray gl_closing_type, EDynArray default_value, EDynArray decimal_places,
			EDynArray mr_conversion, EDynArray display_all) {
		// Branch inputs use the width, and when a validation type is set they also take the type,
		// the ignore-auth flag and the nulls-allowed flag. A non-empty default value is applied to
		// Branch and generic inputs but not to Date or Number inputs.
		if (component.equals("Branch")) {
			if (val_type.toString().equals("")) {
				this.field_input = new BranchInputField(helpids.toString(), Tools.uniInt(cols));
			} else {
				this.field_input = new BranchInputField(helpids.toString(), Tools.uniInt(cols), Tools.uniInt(val_type), Tools.uniBoolean(ignore_auth),
						Tools.uniBoolean(nulls_allowed));
			}
			if (!default_value.toString().equals("")) {
				this.field_input.setValue(default_value.toString());
			}
		} else if (component.equals("Date")) {
			// For the date start value, ECLIPSE_DATE wins over INITIAL_DATE when both are set. The
			// variable-dating flag is passed only when present, and the GL closing type only
			// together with the flag. For example, an initial date set, ECLIPSE_DATE empty, the
			// flag set and no closing type give the three-argument form with the initial date.
			if (initial_date.toString().equals("") && ecl_date.toString().equals("")) {
				if (variable_dating_flag.toString().equals("")) {
					this.field_input = new DateInput(helpids.toString());
				} else {
					this.field_input = new DateInput(helpids.toString(), Tools.uniBoolean(variable_dating_flag));
				}
			} else if (ecl_date.toString().equals("") && !initial_date.toString().equals("")) {
				if (variable_dating_flag.toString().equals("")) {
					this.field_input = new DateInput(helpids.toString(), initial_date.toString());
				} else if (gl_closing_type.toString().equals("")) {
					this.field_input = new DateInput(helpids.toString(), initial_date.toString(), Tools.uniBoolean(variable_dating_flag));
				} else {
					this.field_input = new DateInput(helpids.toString(), initial_date.toString(), Tools.uniBoolean(variable_dating_flag),
							Tools.uniInt(gl_closing_type));
				}
			} else {
				if (variable_dating_flag.toString().equals("")) {
					this.field_input = new DateInput(helpids.toString(), ecl_date.toString());
				} else if (gl_closing_type.toString().equals("")) {
					this.field_input = new DateInput(helpids.toString(), ecl_date.toString(), Tools.uniBoolean(variable_dating_flag));
				} else {
					this.field_input = new DateInput(helpids.toString(), ecl_date.toString(), Tools.uniBoolean(variable_dating_flag),
							Tools.uniInt(gl_closing_type));
				}
			}

		} else if (component.equals("Number")) {
			// Number inputs without decimal places use the plain form. With decimal places, the MR
			// conversion is passed only when set, and display-all is passed whenever either
			// display-all or the MR conversion is set.
			if (decimal_places.toString().equals("")) {
				this.field_input = new NumberInput(helpids.toString());
			} else {
				if (mr_conversion.toString().equals("") && display_all.toString().equals("")) {
					this.field_input = new NumberInput(helpids.toString(), Tools.uniInt(decimal_places));
				} else if (mr_conversion.toString().equals("")) {
					this.field_input = new NumberInput(helpids.toString(), Tools.uniInt(decimal_places), Tools.uniBoolean(display_all));
				} else {
					this.field_input = new NumberInput(helpids.toString(), Tools.uniInt(decimal_places), Tools.uniInt(mr_conversion),
							Tools.uniBoolean(display_all));
				}
			}
		} else {
			// Any other component: an empty name gives a bare InputField with help IDs only.
			// Otherwise it uses field_validation from the preceding getValidation call, the width
			// and the nulls flag, plus the multi-input title and file code when a file code is
			// set.
			if (component.toString().equals("")) {
				this.field_input = new InputField(helpids.toString());
			} else if (multi_input_filecode.toString().equals("")) {
				this.field_input = new InputField(helpids.toString(), this.field_validation, Tools.uniInt(cols), Tools.uniBoolean(nulls_allowed));
			} else {
				this.field_input = new InputField(helpids.toString(), this.field_validation, Tools.uniInt(cols), Tools.uniBoolean(nulls_allowed),
						multi_input_title.toString(), multi_input_filecode.toString());
			}
			if (!default_value.toString().equals("")) {
				this.field_input.setValue(default_value.toString());
			}
		}

		return this.field_input;
	}

	/**
	 * getMenuAction returns UNKNOWN for commands it does not recognise; MenuListener then runs
	 * only the pre and post hooks.
	 */
	public enum MenuAction {
		PRINT, HOLD, BEGIN, FAX, EMAIL, SELECT_CRITERIA, CLEAR_SELECT, SWITCH_LAYOUT, REPORT_COLUMN, RUN_STANDARD, EXIT, UNKNOWN, PDF, CSV
	};

	/**
	 * getMenuAction.
	 * 
	 * @param evt
	 *            evt
	 * @return MenuAction
	 */
	public MenuAction getMenuAction(ActionEvent evt) {

		// Checks run in a fixed order and the first match wins. Each check compares either the
		// action command with the current description text or the event source with the stored
		// toolbar button. Fax and e-mail match by command only, since they have no toolbar button.
		// A subclass that overrides a description changes both the menu label and the command
		// recognised here.
		if (evt.getActionCommand().equals(getPrintActionDescription()) || evt.getSource().equals(this.print_button)) {
			return MenuAction.PRINT;
		}
		if (evt.getActionCommand().equals(getHoldActionDescription()) || evt.getSource().equals(this.hold_button)) {
			return MenuAction.HOLD;
		}
		if (evt.getActionCommand().equals(getBeginActionDescription()) || evt.getSource().equals(this.begin_button)) {
			return MenuAction.BEGIN;
		}
		if (evt.getActionCommand().equals("Fax")) {
			return MenuAction.FAX;
		}
		if (evt.getActionCommand().equals(getPdfActionDescription()) || evt.getSource().equals(this.pdf_button)) {
			return MenuAction.PDF;
		}
		
		if (evt.getActionCommand().equals(getCsvActionDescription())|| evt.getSource().equals(this.csv_button)) {
			return MenuAction.CSV;
		}
		
		if (evt.getActionCommand().equals("E-Mail")) {
			return MenuAction.EMAIL;
		}
		if (evt.getActionCommand().equals("Select Criteria")) {
			return MenuAction.SELECT_CRITERIA;
		}
		if (evt.getActionCommand().equals("Clear Selection")) {
			return MenuAction.CLEAR_SELECT;
		}
		if (evt.getActionCommand().equals("Switch Column Layout") || evt.getSource().equals(this.switch_button)) {
			return MenuAction.SWITCH_LAYOUT;
		}
		if (evt.getActionCommand().equals("Report Column Selection") || evt.getSource().equals(this.col_sel_button)) {
			return MenuAction.REPORT_COLUMN;
		}
		if (evt.getActionCommand().equals("Run Standard")) {
			return MenuAction.RUN_STANDARD;
		}
		if (evt.getActionCommand().equals("Exit")) {
			return MenuAction.EXIT;
		}

		return MenuAction.UNKNOWN;
	}

	// to support column selection in reports
	protected String column_setup_type = "";

	/**
	 * Boxed flag set once in the constructor from rep_info.hasCustom() and unboxed in initContent,
	 * createMenus, runReport and the listener.
	 */
	protected Boolean has_custom;

	protected UDReportInfo rep_info;

	/**
	 * Number of custom inputs, set by buildTabbedPanes; it stays 0 when no tabs were built.
	 */
	protected int custom_ct;

	/**
	 * Scratch slot that getInputField fills and returns; only the latest input built is kept here.
	 */
	protected InputField field_input;

	/**
	 * Custom inputs indexed 0 to custom_ct - 1; null until buildTabbedPanes runs.
	 */
	protected InputField field_inputs[];

	/**
	 * The validation most recently built by getValidation, read by getInputField for generic
	 * components.
	 */
	protected Validation field_validation;

	/**
	 * Becomes true after Run Standard, and this class never sets it back, so later runs from the
	 * pane skip the custom-field checks and the custom parameters.
	 */
	protected Boolean run_standard = false;
	
	/** capture selected currency */
	protected String report_currency;
	
	/** flag to indicate whether report was successfully run */
	protected boolean report_was_run = false;

	/** reference to template selection class */
	protected ReportTemplateSelection template_selection;

	/**
	 * Selection type codes handed to the Selection dialog; any non-null one gives the pane a
	 * Selection menu.
	 */
	public static final String SALE_SELECTION_TYPE = "S";

	public static final String PURCHASE_SELECTION_TYPE = "P";

	public static final String PAYABLE_SELECTION_TYPE = "Y";

	public static final String LINE_ITEM_SELECTION_TYPE = "I";

	/**
	 * This constant is null, so "no selection type" is tested with null or identity checks.
	 */
	public static final String NO_SELECTION_TYPE = null;

	public static final Logger LOGGER = Logger.getLogger(AbstractReportPane.class);

	private class MenuListener implements ActionListener {
		/**
		 * Clears report_was_run first so the post hook sees only the outcome of this event, then
		 * calls preFileMenuAction with the resolved action before any work.
		 */
		public void actionPerformed(ActionEvent e) {
			AbstractReportPane.this.report_was_run = false;
			boolean requires_report_run = false;
			MenuAction action = getMenuAction(e);
			preFileMenuAction(action);
			Boolean run_allowed = new Boolean(true);

			// Each output action maps to a runReport option code: print 1, hold 3, begin 3, fax 4,
			// e-mail 5, PDF 7, CSV 8. Run Standard also uses 3.
			if (action == MenuAction.PRINT) {
				requires_report_run = true;
				if (AbstractReportPane.this.has_custom) {
					if (!AbstractReportPane.this.run_standard) {
						// With custom fields and no standard run, every required input with an
						// empty ID shows an error and requests focus. The loop does not stop at
						// the first one, so several blank fields give several messages and focus
						// ends on the last. Any blank required field blocks the run, and so does
						// runReportAllowed returning false.
						for (int x = 1; x <= AbstractReportPane.this.custom_ct; x++) {
							if (AbstractReportPane.this.field_inputs[x - 1].getIsRequired() && AbstractReportPane.this.field_inputs[x - 1].getID().equals(
									"")) {
								EclipseOptionPane.showErrorMessage("showErrorMsg", AbstractReportPane.this, "Custom field must not be blank!", getTitle());
								AbstractReportPane.this.field_inputs[x - 1].requestFocus();
								run_allowed = false;
							}
						}
						if (run_allowed && runReportAllowed()) {
							runReport(1);
						}
					} else if (runReportAllowed()) {
						runReport(1);
					}
				} else {
					if (runReportAllowed()) {
						runReport(1);
					}
				}

			} else if (action == MenuAction.HOLD) {
				requires_report_run = true;
				if (AbstractReportPane.this.has_custom) {
					if (!AbstractReportPane.this.run_standard) {
						for (int x = 1; x <= AbstractReportPane.this.custom_ct; x++) {
							if (AbstractReportPane.this.field_inputs[x - 1].getIsRequired() && AbstractReportPane.this.field_inputs[x - 1].getID().equals(
									"")) {
								EclipseOptionPane.showErrorMessage("showErrorMsg", AbstractReportPane.this, "Custom field must not be blank!", getTitle());
								AbstractReportPane.this.field_inputs[x - 1].requestFocus();
								run_allowed = false;
							}
						}
						if (run_allowed && runReportAllowed()) {
							runReport(3);
						}
					} else if (runReportAllowed()) {
						runReport(3);
					}
				} else {
					if (runReportAllowed()) {
						runReport(3);
					}
				}
			} else if (action == MenuAction.BEGIN) {
				requires_report_run = true;
				if (AbstractReportPane.this.has_custom) {
					if (!AbstractReportPane.this.run_standard) {
						for (int x = 1; x <= AbstractReportPane.this.custom_ct; x++) {
							if (AbstractReportPane.this.field_inputs[x - 1].getIsRequired() && AbstractReportPane.this.field_inputs[x - 1].getID().equals(
									"")) {
								EclipseOptionPane.showErrorMessage("showErrorMsg", AbstractReportPane.this, "Custom field must not be blank!", getTitle());
								AbstractReportPane.this.field_inputs[x - 1].requestFocus();
								run_allowed = false;
							}
						}
						if (run_allowed && runReportAllowed()) {
							runReport(3);
						}
					} else if (runReportAllowed()) {
						runReport(3);
					}
				} else {
					if (runReportAllowed()) {
						runReport(3);
					}
				}

			} else if (action == MenuAction.FAX) {
				requires_report_run = true;
				if (AbstractReportPane.this.has_custom) {
					if (!AbstractReportPane.this.run_standard) {
						for (int x = 1; x <= AbstractReportPane.this.custom_ct; x++) {
							if (AbstractReportPane.this.field_inputs[x - 1].getIsRequired() && AbstractReportPane.this.field_inputs[x - 1].getID().equals(
									"")) {
								EclipseOptionPane.showErrorMessage("showErrorMsg", AbstractReportPane.this, "Custom field must not be blank!", getTitle());
								AbstractReportPane.this.field_inputs[x - 1].requestFocus();
								run_allowed = false;
							}
						}
						if (run_allowed && runReportAllowed()) {
							runReport(4);
						}
					} else if (runReportAllowed()) {
						runReport(4);
					}
				} else {
					if (runReportAllowed()) {
						runReport(4);
					}
				}
			} else if (action == MenuAction.EMAIL) {
				requires_report_run = true;
				if (AbstractReportPane.this.has_custom) {
					if (!AbstractReportPane.this.run_standard) {
						for (int x = 1; x <= AbstractReportPane.this.custom_ct; x++) {
							if (AbstractReportPane.this.field_inputs[x - 1].getIsRequired() && AbstractReportPane.this.field_inputs[x - 1].getID().equals(
									"")) {
								EclipseOptionPane.showErrorMessage("showErrorMsg", AbstractReportPane.this, "Custom field must not be blank!", getTitle());
								AbstractReportPane.this.field_inputs[x - 1].requestFocus();
								run_allowed = false;
							}
						}
						if (run_allowed && runReportAllowed()) {
							runReport(5);
						}
					} else if (runReportAllowed()) {
						runReport(5);
					}
				} else {
					if (runReportAllowed()) {
						runReport(5);
					}
				}
			} else if (action == MenuAction.PDF) {
				requires_report_run = true;
				if (AbstractReportPane.this.has_custom) {
					if (!AbstractReportPane.this.run_standard) {
						for (int x = 1; x <= AbstractReportPane.this.custom_ct; x++) {
							if (AbstractReportPane.this.field_inputs[x - 1].getIsRequired() && AbstractReportPane.this.field_inputs[x - 1].getID().equals(
									"")) {
								EclipseOptionPane.showErrorMessage("showErrorMsg", AbstractReportPane.this, "Custom field must not be blank!", getTitle());
								AbstractReportPane.this.field_inputs[x - 1].requestFocus();
								run_allowed = false;
							}
						}
						if (run_allowed && runReportAllowed()) {
							runReport(7);
						}
					} else if (runReportAllowed()) {
						runReport(7);
					}
				} else {
					if (runReportAllowed()) {
						runReport(7);
					}
				}
			} else if (action == MenuAction.CSV) {
				requires_report_run = true;
				if (AbstractReportPane.this.has_custom) {
					if (!AbstractReportPane.this.run_standard) {
						for (int x = 1; x <= AbstractReportPane.this.custom_ct; x++) {
							if (AbstractReportPane.this.field_inputs[x - 1].getIsRequired() && AbstractReportPane.this.field_inputs[x - 1].getID().equals(
									"")) {
								EclipseOptionPane.showErrorMessage("showErrorMsg", AbstractReportPane.this, "Custom field must not be blank!", getTitle());
								AbstractReportPane.this.field_inputs[x - 1].requestFocus();
								run_allowed = false;
							}
						}
						if (run_allowed && runReportAllowed()) {
							runReport(8);
						}
					} else if (runReportAllowed()) {
						runReport(8);
					}
				} else {
					if (runReportAllowed()) {
						runReport(8);
					}
				}
			} else if (action == MenuAction.EXIT) {
				closeWindow();
			} else if (action == MenuAction.SELECT_CRITERIA) {
				AdditionalReportSelection ars = new AdditionalReportSelection(getTitle(), AbstractReportPane.this.select_type,
						AbstractReportPane.this.selection_criteria);
				EclipseWindowController.showDialog(AbstractReportPane.this, ars, true);
				// A return value of "0" keeps the old criteria; otherwise the new criteria are
				// written into the existing array in place. The currency choice is taken from the
				// dialog in either case.
				if (!ars.getReturnValue().equals("0")) {
					AbstractReportPane.this.selection_criteria.setValue(ars.getSelectionCriteria());
				}
				AbstractReportPane.this.report_currency = ars.getReportCurrencySelection();
			} else if (action == MenuAction.CLEAR_SELECT) {
				// Clearing empties the criteria in place and resets the currency to an empty
				// string.
				AbstractReportPane.this.selection_criteria.setValue("");
				AbstractReportPane.this.report_currency = "";
			} else if (action == MenuAction.SWITCH_LAYOUT) {
				String setup = getSelectedColumns(true);
				AbstractReportPane.this.column_setup_type = setup;
			} else if (action == MenuAction.REPORT_COLUMN) {
				showColumnSelection();
			} else if (action == MenuAction.RUN_STANDARD) {
				// Run Standard sets the flag first so runReport uses the standard phantom and
				// parameters, then runs with option 3 without any required-field check.
				requires_report_run = true;
				if (runReportAllowed()) {
					AbstractReportPane.this.run_standard = true;
					runReport(3);
				}
			}
			// The post hook runs for every action that is not a run. For run actions it runs only
			// when runReport got far enough to set report_was_run, so a blocked or disallowed run
			// skips it.
			if (!requires_report_run || (requires_report_run && AbstractReportPane.this.report_was_run)) {
				postFileMenuAction(action);
			}
		}
	}

}
