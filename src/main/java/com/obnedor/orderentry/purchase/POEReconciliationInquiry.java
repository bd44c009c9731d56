/*
 * Shows a purchase order's reconciliation history in a filterable table: receipt generations, the
 * payables applied to them, their checks, invoice and packing-list images and variance data, with
 * five summary totals above the table. The constructor only stores the order. initContent builds
 * the table and the header panel. frameOpened then restores the two status check boxes and calls
 * display, which runs the POE.RECONCILIATION.INQ subroutine, loads the rows plus per-row
 * additional data under the AP_ID, CHECK_INFO, INV_IMAGE, PL_IMAGE and POVQ keys, and applies the
 * filters. Every filter change goes through filterTable, which installs one compound RowFilter on
 * the shared sorter; adjustTableTotals then recomputes the column totals from the rows still
 * visible. Additional data is indexed by model row, so every view row from a click, tooltip or
 * renderer is converted before the lookup.
 */
package com.obnedor.orderentry.purchase;

import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.ERadioButtonMenuItem;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.ImageLoader;
import com.obnedor.LabelBorder;
import com.obnedor.Tools;
import com.obnedor.files.Entity;
import com.obnedor.files.Ledger;
import com.obnedor.imaging.ImagingDialog;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.maintenance.entity.VendorMaint;
import com.obnedor.orderentry.EntityAddressPanel;
import com.obnedor.orderentry.OESubroutine;
import com.obnedor.orderentry.ap.APEntry;
import com.obnedor.reports.ReportViewer;
import com.obnedor.table.DefaultViewManager;
import com.obnedor.table.EToolTipCondition;
import com.obnedor.table.EclipseDisplayRenderer;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EclipseTableModel;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableView;
import com.obnedor.table.TableViewChangeEvent;
import com.obnedor.table.TableViewChangeListener;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.ImageObserver;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.RowFilter;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.table.TableRowSorter;

/**
 * Acts as its own listener for menu commands, filter controls and table view changes, so routing
 * happens in actionPerformed, inputValueChanged, stateChanged and tableViewChanged rather than in
 * separate listener objects.
 */
public class POEReconciliationInquiry extends ContentPane implements ActionListener, TableViewChangeListener
{
	/**
	 * CONSTRUCTOR
	 * @param parent ContentPane calling this window
	 * @param order Ledger record
	 * @param qsign quantity sign
	 * @param isDirect boolean if is a direct order
	 */
	public POEReconciliationInquiry(ContentPane parent,Ledger order,int qsign,boolean isDirect)
	{
		// Only stores state; no component is built here. ship_to is read now from SHIP_TO_ENTITY,
		// and later decides whether Vendor Maintenance can open.
		parent_pane = parent;
		this.order = order;
		this.qsign = qsign;
		this.isDirect = isDirect;
		ship_to = order.getField(Ledger.SHIP_TO_ENTITY).toString();
		
	}
	/**
	 * @see ContentPane#hasExternalMenus
	 */
	public boolean hasExternalMenus()
	{
		// Paired with getExternalMenus, which supplies the File, View and Maintenance menus for
		// this window.
		return true;
	}
	/**
	 * @see ContentPane#getExternalMenus
	 */
	public Component[] getExternalMenus()
	{
		// actionPerformed matches these item texts, and the table popup built in setPopupMenuItems
		// uses the same EDIT_PAY_ACT, VIEW_PAY_ACT and OPEN_VNM constants, so both menus reach the
		// same branches.
		EMenu[] menu = new EMenu[3];
		menu[0] = new EMenu("File",'F');
		menu[0].addItem("Exit",'x',0,this);
		menu[1] = new EMenu("View",'V');
		menu[1].addItem(EDIT_PAY_ACT,KeyEvent.VK_Y,0,this);
		menu[1].addItem(VIEW_PAY_ACT,KeyEvent.VK_I,0,this);
		menu[2] = new EMenu("Maintenance",'M');
		menu[2].addItem(OPEN_VNM,KeyEvent.VK_M,0,this);
		return menu;
	}

	/**
	 * @see ActionListener#actionPerformed
	 */
	public void actionPerformed(ActionEvent e)
	{
		String cmd = e.getActionCommand();
		Object src = e.getSource();
		// Every source is cast to Component because the popup branches position their menu
		// relative to the clicked button. Menu items and check boxes are components too.
		Component source = (Component) e.getSource();
		// Subtracting the parent's width from the button's x places the popup to the left of the
		// button. For example, a button at x=180 in a parent 200 wide shows the menu at x=-20 in
		// the button's coordinates.
		int width = source.getParent().getWidth();
		
		// Any of the nine Starts With, Contains or Equals radio items only changes a match mode,
		// so these fall to the else branch and refilter. Every other source is dispatched by its
		// action command.
		if (!(src.equals(filterGenerationStartsWith)
			|| src.equals(filterGenerationContains)
			|| src.equals(filterGenerationEquals)
			|| src.equals(filterPayableStartsWith)
			|| src.equals(filterPayableContains)
			|| src.equals(filterPayableEquals)
			|| src.equals(filterCheckStartsWith)
			|| src.equals(filterCheckContains)
			|| src.equals(filterCheckEquals)))
		{
			//implemented here to eliminate need for action listeners to do the same thing
			if (cmd.equals("Exit"))
			{
				closeWindow();
			}
			else if (cmd.equals(EDIT_PAY_ACT))
			{
				editPayable(false);
			}
			else if (cmd.equals(VIEW_PAY_ACT))
			{
				editPayable(true);
			}
			else if (cmd.equals(OPEN_VNM))
			{
				openVendorMaintenance();
			}
			else if (cmd.equals("filterGenerationOptions"))
			{
				// The command string set by createFilterMenus on each search button picks which of
				// the three mode popups opens.
				filterGenerationMenu.show(source, source.getX() - width, source.getY());
			}
			else if (cmd.equals("filterPayableOptions"))
			{
				filterPayableMenu.show(source, source.getX() - width, source.getY());
			}
			else if (cmd.equals("filterCheckOptions"))
			{
				filterCheckMenu.show(source, source.getX() - width, source.getY());
			}
			else if (cmd.equals("Canceled") || cmd.equals("Bid"))
			{
				// The Bid and Canceled strings are the labels of the two status check boxes.
				// Toggling either only changes which statuses filterTable excludes, so both just
				// refilter.
				filterTable();
			}
			else if (cmd.equals("Clear Filters"))
			{
				// Empties all three text inputs and returns each radio group to Starts With, the
				// same default that createFilterMenus selects.
				generationInput.clearValue();
				payableIDInput.clearValue();
				checkNumberInput.clearValue();
				filterGenerationGroup.clearSelection();
				filterGenerationStartsWith.setSelected(true);
				filterPayableGroup.clearSelection();
				filterPayableStartsWith.setSelected(true);
				filterCheckGroup.clearSelection();
				filterCheckStartsWith.setSelected(true);
				
				// filterTable runs right after and installs a new compound filter built from the
				// bid and canceled boxes, so unchecked statuses stay hidden after clearing.
				sorter.setRowFilter(null);
				filterTable();
			}
		}
		else
		{
			filterTable();
		}
	}

	/**
	 * @see com.obnedor.EclipseFrameListener#frameOpened
	 */
	public void frameOpened(EclipseFrameEvent e)
	{
		// Settings must load before display, because display ends in filterTable and the restored
		// Bid and Canceled boxes decide which status rows it hides.
		loadSettings();
		display();
	}

/**
	 * @see EclipseFrameListener#frameClosed
	 */
	public void frameClosed(EclipseFrameEvent e)
	{
		// Persists only the two status check boxes; the text inputs and match modes start empty
		// and at Starts With on each open.
		saveScreenSettings();
	}
	
	/**
	 * @see ContentPane#initContent
	 */
	public void initContent()
	{
		// createTable must run first: its scroll container is added to CENTER below, and display
		// and filterTable later read table and sorter.
		setTitle("Purchase Order Reconciliation Inquiry");
		createTable();
		this.setLayout(new BorderLayout());
		add(createPanel(),BorderLayout.NORTH);
		add(table.getScrollContainer(),BorderLayout.CENTER);
		add(createStatusBar(),BorderLayout.SOUTH);
	}
	
	/**
	 * Creates top border panel
	 * @return JPanel with input fields
	 */
	@SuppressWarnings("hiding")
	protected JPanel createPanel()
	{
		// All five total labels start at $0.00 and keep that text when display gets no totals back
		// from the subroutine.
		totalOpenInput = new JLabel("$0.00");
		totalReceivedInput = new JLabel("$0.00");
		totalAppliedInput = new JLabel("$0.00");
		unappliedReceiptsInput = new JLabel("$0.00");
		payableDifferenceInput = new JLabel("$0.00");
		

		totalOpenInput.setPreferredSize(new Dimension(100, 15));
		totalReceivedInput.setPreferredSize(new Dimension(100, 15));
		totalAppliedInput.setPreferredSize(new Dimension(100, 15));
		unappliedReceiptsInput.setPreferredSize(new Dimension(100, 15));
		payableDifferenceInput.setPreferredSize(new Dimension(100, 15));
		
		// Each input reports edits to inputValueChanged through the listener added below, so
		// typing refilters the table at once.
		generationInput = new InputField("Generation Id",null,20,true);
		payableIDInput = new InputField("Payable Id",null,20,true);
		checkNumberInput = new InputField("Check Number",null,20,true);
		
		checkNumberInput.setPreferredWidth(20);
		payableIDInput.setPreferredWidth(20);
		generationInput.setPreferredWidth(20);
		
		generationInput.addInputChangeListener(this);
		payableIDInput.addInputChangeListener(this);
		checkNumberInput.addInputChangeListener(this);
		
		totalOpenInput.setHorizontalTextPosition(JLabel.CENTER);
		totalOpenInput.setHorizontalAlignment(JLabel.CENTER);
		// These etched panels are replaced further down, where the grid section assigns new
		// JPanels to the same fields. Only those later panels are shown and colored by
		// setTotalsFormat.
		totalOpenPanel =new JPanel(new BorderLayout());
		totalOpenPanel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED));
		totalOpenPanel.add(totalOpenInput,BorderLayout.CENTER);
		
		totalReceivedInput.setHorizontalTextPosition(JLabel.CENTER);
		totalReceivedInput.setHorizontalAlignment(JLabel.CENTER);
		totalReceivedPanel =new JPanel(new BorderLayout());
		totalReceivedPanel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED));
		totalReceivedPanel.add(totalReceivedInput,BorderLayout.CENTER);
		
		totalAppliedInput.setHorizontalTextPosition(JLabel.CENTER);
		totalAppliedInput.setHorizontalAlignment(JLabel.CENTER);
		totalAppliedPanel =new JPanel(new BorderLayout());
		totalAppliedPanel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED));
		totalAppliedPanel.add(totalAppliedInput,BorderLayout.CENTER);
		
		unappliedReceiptsInput.setHorizontalTextPosition(JLabel.CENTER);
		unappliedReceiptsInput.setHorizontalAlignment(JLabel.CENTER);
		unappliedReceiptsPanel =new JPanel(new BorderLayout());
		unappliedReceiptsPanel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED));
		unappliedReceiptsPanel.add(unappliedReceiptsInput,BorderLayout.CENTER);
		
		payableDifferenceInput.setHorizontalTextPosition(JLabel.CENTER);
		payableDifferenceInput.setHorizontalAlignment(JLabel.CENTER);
		payableDifferencePanel =new JPanel(new BorderLayout());
		payableDifferencePanel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED));
		payableDifferencePanel.add(payableDifferenceInput,BorderLayout.CENTER);
		payableDifferencePanel.setPreferredSize(new Dimension(150, 30));
		payableDifferencePanel.setMinimumSize(new Dimension(150, 30));
		
		// Generation input
		//filter button
		EButton filterGenerationButton = new EButton("Filter_Gen_Button",SEARCH_ICON);
		
		// Passes the still-null fields. createFilterMenus builds fresh components and returns them
		// in a list in a fixed order: 0 Starts With, 1 Contains, 2 Equals, 3 group, 4 popup, 5
		// button. The casts below read them back into the fields.
		ArrayList<Object> objectGenerations = createFilterMenus(filterGenerationStartsWith,filterGenerationContains,filterGenerationEquals,
				filterGenerationGroup,filterGenerationMenu,filterGenerationButton,"filterGenerationOptions");
		
		filterGenerationStartsWith = (ERadioButtonMenuItem) objectGenerations.get(0);
		filterGenerationContains = (ERadioButtonMenuItem) objectGenerations.get(1);
		filterGenerationEquals = (ERadioButtonMenuItem) objectGenerations.get(2);
		filterGenerationGroup = (ButtonGroup)objectGenerations.get(3);
		filterGenerationMenu = (JPopupMenu)objectGenerations.get(4);
		filterGenerationButton = (EButton)objectGenerations.get(5);
		
		// The radio items get this as listener here, not in createFilterMenus. actionPerformed
		// treats them as match-mode changes and refilters.
		filterGenerationStartsWith.addActionListener(this);
		filterGenerationEquals.addActionListener(this);
		filterGenerationContains.addActionListener(this);
		
		JPanel generationPane = new JPanel();
		// Mnemonic G on the box label moves focus to the generation input, through setLabelFor in
		// createTitledBox.
		generationPane.add(createTitledBox("Generation",generationInput,filterGenerationButton,'G'));
		
		// Payable Id input
		//filter button
		EButton filterPayableButton = new EButton("Filter_Payable_Button",SEARCH_ICON);
		
		// Same list layout as the generation call; the index order must match the casts below.
		ArrayList<Object> objectPayables = createFilterMenus(filterPayableStartsWith,filterPayableContains,filterPayableEquals,
				filterPayableGroup,filterPayableMenu,filterPayableButton,"filterPayableOptions");
		
		filterPayableStartsWith = (ERadioButtonMenuItem) objectPayables.get(0);
		filterPayableContains = (ERadioButtonMenuItem) objectPayables.get(1);
		filterPayableEquals = (ERadioButtonMenuItem) objectPayables.get(2);
		filterPayableGroup = (ButtonGroup) objectPayables.get(3);
		filterPayableMenu = (JPopupMenu) objectPayables.get(4);
		filterPayableButton = (EButton) objectPayables.get(5);
		
		filterPayableStartsWith.addActionListener(this);
		filterPayableEquals.addActionListener(this);
		filterPayableContains.addActionListener(this);

		JPanel payablePane = new JPanel();
		payablePane.add(createTitledBox("Payable ID",payableIDInput,filterPayableButton,'P'));
		
		//Check Number input
		//filter button
		EButton filterCheckButton = new EButton("Filter_Check_Button",SEARCH_ICON);
		
		ArrayList<Object> objectChecks = createFilterMenus(filterCheckStartsWith,filterCheckContains,filterCheckEquals,
				filterCheckGroup,filterCheckMenu,filterCheckButton,"filterCheckOptions");
		
		filterCheckStartsWith = (ERadioButtonMenuItem) objectChecks.get(0);
		filterCheckContains = (ERadioButtonMenuItem) objectChecks.get(1);
		filterCheckEquals = (ERadioButtonMenuItem) objectChecks.get(2);
		filterCheckGroup = (ButtonGroup) objectChecks.get(3);
		filterCheckMenu = (JPopupMenu) objectChecks.get(4);
		filterCheckButton = (EButton) objectChecks.get(5);
		
		filterCheckStartsWith.addActionListener(this);
		filterCheckEquals.addActionListener(this);
		filterCheckContains.addActionListener(this);
		
		JPanel checkNumberPane = new JPanel();
		// Mnemonic N focuses the check number input. Its filter goes through createCheckFilter
		// instead of a regex.
		checkNumberPane.add(createTitledBox("Check Number",checkNumberInput,filterCheckButton,'N'));
		
		// One constraints object is reused for oPanel, poPanel and payPanel. Each panel resets
		// gridx and gridy, while fill BOTH, weightx 1 and the insets carry over.
		GridBagConstraints constraints = new GridBagConstraints();
		
		JPanel oPanel = new JPanel(new GridBagLayout());
		
		constraints.fill = GridBagConstraints.BOTH;
		constraints.insets = new Insets(5, 5, 5, 5);
		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.gridwidth = 1;
		constraints.weightx = 1;
		oPanel.add(new JLabel("Total Open"), constraints);
		
		constraints.gridy = 1;
		// Replaces the etched panel built above with a plain FlowLayout panel. The 0.f argument is
		// a Float constraints object that FlowLayout ignores. setTotalsFormat later sets this
		// panel's color and border.
		totalOpenPanel = new JPanel();
		totalOpenPanel.add(totalOpenInput, 0.f);
		oPanel.add(totalOpenPanel, constraints);
		
		JPanel poPanel = new JPanel(new GridBagLayout());
		
		constraints.insets = new Insets(5, 5, 5, 5);
		constraints.gridx = 0;
		constraints.gridy = 0;
		// Received, Applied and Unapplied Receipts share poPanel in grid columns 0 to 2, with
		// labels on row 0 and values on row 1.
		poPanel.add(new JLabel("Total Received"), constraints);
		
		constraints.gridy = 1;
		totalReceivedPanel = new JPanel();
		totalReceivedPanel.add(totalReceivedInput, 0.f);
		poPanel.add(totalReceivedPanel, constraints);
		
		constraints.gridx = 1;
		constraints.gridy = 0;
		poPanel.add(new JLabel("Total Applied"), constraints);
		
		constraints.gridy = 1;
		totalAppliedPanel = new JPanel();
		totalAppliedPanel.add(totalAppliedInput, 0.f);
		poPanel.add(totalAppliedPanel, constraints);
		
		constraints.gridx = 2;
		constraints.gridy = 0;
		poPanel.add(new JLabel("Unapplied Receipts"), constraints);
		
		constraints.gridy = 1;
		unappliedReceiptsPanel = new JPanel();
		unappliedReceiptsPanel.add(unappliedReceiptsInput, 0.f);
		poPanel.add(unappliedReceiptsPanel, constraints);
		// An empty titled border gives poPanel a frame without a caption.
		poPanel.setBorder(BorderFactory.createTitledBorder(""));
		
		JPanel payPanel = new JPanel(new GridBagLayout());
		
		constraints.insets = new Insets(5, 5, 5, 5);
		constraints.gridx = 0;
		constraints.gridy = 0;
		payPanel.add(new JLabel("Payable Difference"), constraints);
		
		constraints.gridy = 1;
		// Replaces the sized panel from above, so the 150 by 30 preferred and minimum sizes no
		// longer apply to the panel on screen.
		payableDifferencePanel = new JPanel();
		payableDifferencePanel.add(payableDifferenceInput, 0.f);
		payPanel.add(payableDifferencePanel, constraints);

		// The three filter boxes sit side by side in row 0 of filterPanel with no insets, each
		// growing to its share of the width.
		GridBagConstraints gc = new GridBagConstraints();
		
		JPanel filterPanel = new JPanel(new GridBagLayout());
		
		gc.fill = GridBagConstraints.BOTH;
		gc.insets = new Insets(0, 0, 0, 0);
		gc.gridwidth = 1;
		gc.weightx = 1;
		gc.anchor = GridBagConstraints.NORTHWEST;

		gc.gridx = 0;
		gc.gridy = 0;
		filterPanel.add(generationPane, gc);
		
		gc.gridx = 1;
		gc.gridy = 0;
		filterPanel.add(payablePane, gc);
		
		gc.gridx = 2;
		gc.gridy = 0;
		filterPanel.add(checkNumberPane, gc);
		
		//Clear Filter Button
		EButton clearFilters = new EButton("Clear Filters", "Clear Filters");
		clearFilters.setMnemonic('C');
		clearFilters.addActionListener(this);

		GridBagConstraints gc1 = new GridBagConstraints();
		
		JPanel buttonPanel = new JPanel(new GridBagLayout());
		
		gc1.fill = GridBagConstraints.BOTH;
		gc1.insets = new Insets(0, 0, 5, 0);
		gc1.gridwidth = 1;
		gc1.weightx = 1;
		gc1.anchor = GridBagConstraints.NORTHWEST;

		// Clear Filters fires actionPerformed with its own command; mnemonic C triggers it from
		// the keyboard.
		buttonPanel.add(clearFilters, gc1);

		// The InputPanel is switched to a leading FlowLayout, so the totals groups line up left to
		// right as received/applied/unapplied, then open, then payable difference.
		InputPanel inpPanel = new InputPanel();
		inpPanel.add(poPanel);
		inpPanel.add(oPanel);
		inpPanel.add(payPanel);
		inpPanel.setLayout(new FlowLayout(FlowLayout.LEADING));
		
		JPanel leftPanel = new JPanel(new BorderLayout());
		leftPanel.add(inpPanel,BorderLayout.CENTER);
		leftPanel.add(filterPanel,BorderLayout.SOUTH);
		
		//check boxes
		bid_box = new EclipseCheckBox("bid_box","Bid");
		// Each box fires actionPerformed. While a box is unchecked, filterTable hides rows whose
		// Status contains that box's text.
		bid_box.setMnemonic('B');
		bid_box.addActionListener(this);
		
		canceled_box = new EclipseCheckBox("canceled_box","Canceled");
		canceled_box.setMnemonic('d');
		canceled_box.addActionListener(this);
		
		JPanel includePanel = new JPanel(new BorderLayout());
		includePanel.add(bid_box, BorderLayout.NORTH);
		includePanel.add(canceled_box, BorderLayout.CENTER);
		
		// The compound border adds an empty 20-pixel right inset inside the Include Status title.
		includePanel.setBorder(BorderFactory.createCompoundBorder
				(BorderFactory.createTitledBorder("Include Status"), BorderFactory.createEmptyBorder(0,0,0,20)));
		
		JPanel rightPanel = new JPanel(new BorderLayout());
		rightPanel.add(includePanel,BorderLayout.NORTH);
		rightPanel.add(buttonPanel,BorderLayout.SOUTH);
		
		JPanel eastPanel = new JPanel(new BorderLayout());
		eastPanel.add(rightPanel,BorderLayout.WEST);
		// Direct orders get no ship-from panel, so eastPanel then holds only the status boxes and
		// the clear button. Otherwise the title shows the ship-from entity field, and the address
		// comes from an Entity built from that field's string value.
		if(!isDirect)
		{
			st_panel = new EntityAddressPanel("Ship-From",false);
			st_panel.setBorder(BorderFactory.createTitledBorder("Ship From ("+order.getEField(Ledger.SHIP_FROM_ENTITY) + ")"));
			Entity stEntity = new Entity(order.getField(Ledger.SHIP_FROM_ENTITY).toString());
			st_panel.setAddress(stEntity);
			
			eastPanel.add(st_panel,BorderLayout.CENTER);
		}
		
		JPanel topPanel = new JPanel(new BorderLayout());
		topPanel.add(leftPanel,BorderLayout.WEST);
		topPanel.add(eastPanel,BorderLayout.CENTER);
		
		return topPanel;
	}
	
	/**
	 * Creates panel with border
	 * @param title message in border
	 * @param com1 first component to add to the panel
	 * @param com2 second component to add to the panel
	 * @param mnemonic mnemonic to add to label
	 * @return JPanel with border
	 */
	private JPanel createTitledBox(String title,Component com1,Component com2, char mnemonic)
	{
		// com1 fills the center and com2 sits to the east. In createPanel each of the three calls
		// passes the text input as com1, which the label's mnemonic focuses, and the
		// filter-options button as com2.
		JPanel p = new JPanel(new BorderLayout());
		JLabel label = new JLabel(title);
		label.setDisplayedMnemonic(mnemonic);
		label.setLabelFor(com1);
		
		LabelBorder lb = new LabelBorder(p,label,2);
		p.setBorder(lb);
		
		p.add(com1,BorderLayout.CENTER);
		p.add(com2,BorderLayout.EAST);
	    
		return p;
	}
	
	/**
	 * @see ChangeListener#stateChanged
	 */
	public void stateChanged(ChangeEvent evt)
	{
		// Any state change simply rebuilds all filters, like the other filter events.
		filterTable();
	}

	public void loadSettings()
	{
		// saveScreenSettings writes under the same key. Position 1,1 holds the Bid box and 1,2 the
		// Canceled box.
		String getKey = "POE_Reconciliation";

		EDynArray getFilters = new EDynArray(getScreenSetting(getKey));

		// Runs from frameOpened, after initContent has created the boxes, so they exist when their
		// state is restored.
		bid_box.setSelected(getFilters.get(1, 1).toBoolean());
		canceled_box.setSelected(getFilters.get(1, 2).toBoolean());
	}

	public void saveScreenSettings()
	{
		String getKey = "POE_Reconciliation";

		EDynArray getFilters = new EDynArray();

		// Writes to the same 1,1 and 1,2 positions that loadSettings reads.
		getFilters.set(1, 1, bid_box.isSelected());
		getFilters.set(1, 2, canceled_box.isSelected());

		setScreenSetting(getKey, getFilters.toString());
	}
	
	/**
	 * Creates filter associated components
	 * @param startsRadioButton starts with radio button
	 * @param containsRadioButton containing radio button
	 * @param equalsRadioButton equals radio button
	 * @param buttonGroup button group this will be in
	 * @param popupMenu menu this will be in
	 * @param button filter options button
	 * @param actionCommand action to perform 
	 * @return ArrayList with created filter components
	 */
	protected ArrayList<Object> createFilterMenus(ERadioButtonMenuItem startsRadioButton,
			ERadioButtonMenuItem containsRadioButton,ERadioButtonMenuItem equalsRadioButton,
			ButtonGroup buttonGroup,JPopupMenu popupMenu,EButton button, String actionCommand)
	{
		// The parameters are overwritten here, so the caller's fields do not change. The caller
		// must take the new components from the returned list.
		startsRadioButton = new ERadioButtonMenuItem("Starts With");
		containsRadioButton = new ERadioButtonMenuItem("Contains");
		equalsRadioButton = new ERadioButtonMenuItem("Equals");

		buttonGroup = new ButtonGroup();

		popupMenu = new JPopupMenu();

		// Starts With is preselected, matching the default that Clear Filters restores.
		startsRadioButton.setSelected(true);

		buttonGroup.add(startsRadioButton);
		buttonGroup.add(containsRadioButton);
		buttonGroup.add(equalsRadioButton);

		popupMenu.add(startsRadioButton);
		popupMenu.add(containsRadioButton);
		popupMenu.add(equalsRadioButton);

		// The button's action command tells actionPerformed which popup to show. The popup is not
		// attached to the button here.
		button.addActionListener(this);
		button.setActionCommand(actionCommand);
		button.setPreferredSize(new Dimension(20,20));

		// The index order 0 to 5 is what createPanel's casts expect.
		ArrayList<Object> objects = new ArrayList<Object>();
		objects.add(startsRadioButton);
		objects.add(containsRadioButton);
		objects.add(equalsRadioButton);
		objects.add(buttonGroup);
		objects.add(popupMenu);
		objects.add(button);

		return objects;
	}
	
	/**
	 * Opens window to edit the payable
	 * @param viewOnly boolean window is view only
	 */
	protected void editPayable(boolean viewOnly)
	{
		// getSelectedRow gives a view index. After sorting or filtering it can differ from the
		// model row that additional data is stored by, so it is converted first. With no selection
		// (-1) nothing opens.
		int row = table.getSelectedRow();
		if(row < 0)
		{
			return;
		}
		else
		{
			int modRow = table.convertRowIndexToModel(row);
			String ap_id = table.getAdditionalData(AP_ID, modRow).toString();
			// The stored payable value goes through Tools.field with the dot delimiter and
			// position 1 before it becomes the APEntry id.
			ap_id = Tools.field(ap_id, ".", 1);
			APEntry ap = new APEntry(ap_id,viewOnly);
			// viewOnly alone separates the Edit Payable and View Payable commands; both open the
			// same APEntry dialog.
			EclipseWindowController.showDialog(this, ap, true, true);
		}
	}
	
	/**
	 * Opens the vendor maintenance window
	 */
	protected void openVendorMaintenance()
	{
		ContentPane p = null;

		// Nothing opens when the ship-to entity is empty. The vendor window is always opened view
		// only.
		if (!ship_to.equals(""))
		{
			p = new VendorMaint(ship_to,true);
			p.setViewOnly(true);
			EclipseWindowController.showDialog(this, p,true,true);
		}
	}
	
	/**
	 * Creates and sets popup menu on table
	 * @param table table will set this to
	 */
	protected void setPopupMenuItems(EclipseTable table)
	{
		// The popup repeats the View and Maintenance commands. createMenuItem wires each item to
		// actionPerformed, so popup and menu bar behave the same.
		EMenu m = new EMenu("Other");
		m.add(createMenuItem(EDIT_PAY_ACT));
		m.add(createMenuItem(VIEW_PAY_ACT));
		m.add(createMenuItem(OPEN_VNM));
		
		table.addPopupItem(m);
	}
	
	/**
	 * Creates menu item that is formated properly
	 * @param name name of the menu item
	 * @return formated menu item
	 */
	protected EMenuItem createMenuItem(String name)
	{
		EMenuItem item = new EMenuItem(name);
		// Setting this pane as parent and adding this as listener ties the item to this window's
		// command routing.
		item.setParentPane(this);
		item.addActionListener(this);
		return item;
	}
	
	/**
	 * Creates a filter that can be applied
	 * @param filters current list of filters
	 * @param inputField input field for filter
	 * @param startsRadioButton radio button for starts with
	 * @param containsRadioButton radio button for contains
	 * @param equalsRadioButton radio button for equals
	 * @param columnNumber which column this filter is in 
	 * @return List with all filters (except check number)
	 */
	@SuppressWarnings("unused")
	public List<RowFilter<Object,Object>> getFilter(List<RowFilter<Object,Object>> filters,JTextField inputField
			,ERadioButtonMenuItem startsRadioButton,ERadioButtonMenuItem containsRadioButton
			,ERadioButtonMenuItem equalsRadioButton,int columnNumber)
	{

		// Appends to and returns the caller's list. A null or empty input adds no text filter, but
		// the status filters below are still added whenever bid_gen or canceled_gen is false.
		if (inputField != null && !inputField.getText().equals(""))
		{
			if (startsRadioButton.isSelected())
			{
				// (?i) makes the match case-insensitive and ^ anchors it at the start. regexFilter
				// uses find, so without ^ the text may match anywhere, as in the Contains branch.
				filters.add(RowFilter.regexFilter("(?i)^" + inputField.getText() + "$*",columnNumber));
			}
			if (containsRadioButton.isSelected())
			{
				filters.add(RowFilter.regexFilter("(?i)" + inputField.getText(), columnNumber));
			}
			if (equalsRadioButton.isSelected())
			{
				// Equals adds one filter for each row whose value in columnNumber has the same
				// length as the input. For example, input 123 with two three-character values adds
				// two filters with the same pattern; the trailing * repeats only the input's last
				// character.
				for(int i = 0; i < table.getRowCount(); i++)
				{
					if(inputField.getText().length() == table.getValueAtAbsolute(i, columnNumber).toString().length())
					{
						filters.add(RowFilter.regexFilter("(?i)^" + inputField.getText() + "*$" , columnNumber));
					}
				}
				
			}

		}
		
		// filters out po's that are bid or canceled
		if (!bid_gen)
		{
			// The negative lookahead keeps only rows whose Status does not contain the box text
			// anywhere. With the text Bid, a status of Bid is dropped and Open is kept.
			filters.add(RowFilter.regexFilter("^(?!.*" + bid_box.getText() + ").*$",STATUS_COLUMN));
			
		}
		if (!canceled_gen)
		{
			filters.add(RowFilter.regexFilter("^(?!.*" + canceled_box.getText() + ").*$",STATUS_COLUMN));
			
		}


		return filters;
	}
	
	/**
	 * Filters table when value changes
	 * @param e InputChangeEvent 
	 */
	public void inputValueChanged(InputChangeEvent e)
	{
		// Fired by all three text inputs; every keystroke rebuilds the whole compound filter.
		filterTable();
	}
	
	/**
	 * Creates table to be displayed in window
	 */
	protected void createTable()
	{
		// The images go into static fields shared by every instance and by the cell renderer; each
		// createTable call loads them again.
		pckInvImage = ImageLoader.getImage("image.gif");
		errWarnImage = ImageLoader.getImage("error_warn.png");
		ediInvImage = ImageLoader.getImage("electronic_transfer.gif");
		checkImage = ImageLoader.getImage("billtocus.png");
		
		// Size 23 covers column constants 0 to 22. Each constant is both the index into cols and
		// the model column index.
		cols = new EclipseTableColumn[23];

		cols[REC_DATE_COLUMN] = TableColumnFactory.createDateColumn(REC_DATE_HEADER, false);
		cols[STATUS_COLUMN] = TableColumnFactory.createReadOnlyColumn(STATUS_HEADER, false, 10);
		cols[GEN_ID_COLUMN] = TableColumnFactory.createReadOnlyColumn(GEN_ID_HEADER, false, 3);
		// The generation, payable, invoice image and packing list columns use the custom renderer,
		// which draws icons from additional data.
		cols[GEN_ID_COLUMN].setCellRenderer(new POEReconciliationInquiryCellRenderer());
		cols[GEN_TOTAL_COLUMN] = TableColumnFactory.createNumberColumn(GEN_TOTAL_HEADER,2,0, false, 10);
		// The five totaled columns are exactly the ones whose totals adjustTableTotals overrides.
		// Check Amount is not totaled.
		cols[GEN_TOTAL_COLUMN].setIsTotaled(true);
		cols[PAYABLE_ID_COLUMN] = TableColumnFactory.createReadOnlyColumn(PAYABLE_HEADER,false,20);
		cols[PAYABLE_ID_COLUMN].setCellRenderer(new POEReconciliationInquiryCellRenderer());
		cols[APPLIED_AMT_COLUMN] = TableColumnFactory.createNumberColumn(APPLIED_AMOUNT_HEADER,2,0, false,10);
		cols[APPLIED_AMT_COLUMN].setIsTotaled(true);
		cols[PAYABLE_DIFF_COLUMN] = TableColumnFactory.createNumberColumn(PAYABLE_DIFF_HEADER,2,0, false,10);
		cols[PAYABLE_DIFF_COLUMN].setIsTotaled(true);
		cols[APPROVED_COLUMN] = TableColumnFactory.createReadOnlyColumn(APPROVED_HEADER, false, 7);
		cols[APPLY_WHEN_REC_COLUMN] = TableColumnFactory.createReadOnlyColumn(APPLY_WHEN_REC_HEADER, false, 7);
		cols[INV_IMG_COLUMN] = TableColumnFactory.createReadOnlyColumn(INV_IMG_HEADER,false,7);
		cols[INV_IMG_COLUMN].setCellRenderer(new POEReconciliationInquiryCellRenderer());
		cols[PACK_COLUMN] = TableColumnFactory.createReadOnlyColumn(PL_IMG_HEADER,false,1);
		cols[PACK_COLUMN].setCellRenderer(new POEReconciliationInquiryCellRenderer());
		cols[PO_ID_COLUMN] = TableColumnFactory.createReadOnlyColumn(PO_ID_HEADER,false,15);
		cols[FULL_PAYABLE_COLUMN] = TableColumnFactory.createReadOnlyColumn(FULL_PAYABLE_ID_HEADER,false,15);
		cols[VEND_INV_COLUMN] = TableColumnFactory.createReadOnlyColumn(VENDOR_INV_HEADER, false, 15);
		cols[VEND_NAME_COLUMN] = TableColumnFactory.createReadOnlyColumn(VENDOR_NAME_HEADER, false, 30);
		cols[GID_COLUMN] = TableColumnFactory.createReadOnlyColumn(GID_HEADER, false, 3);
		cols[VEND_EXT_COLUMN] = TableColumnFactory.createNumberColumn(VENDOR_EXT_HEADER, 2, 0, false, 10);
		cols[VEND_EXT_COLUMN].setIsTotaled(true);
		cols[POV_AMT_COLUMN] = TableColumnFactory.createNumberColumn(VARIANCE_HEADER,2,0, false,10);
		cols[POV_AMT_COLUMN].setIsTotaled(true);
		cols[POVQ_ID_COLUMN] = TableColumnFactory.createReadOnlyColumn(POVQ_ID_HEADER,false,15);
		cols[CHECK_NO_COLUMN] = TableColumnFactory.createReadOnlyColumn(CHECK_NO_HEADER,false,10);
		cols[CHECK_DT_COLUMN] = TableColumnFactory.createDateColumn(CHECK_DT_HEADER, false);
		cols[CHECK_AMT_COLUMN] = TableColumnFactory.createNumberColumn(CHECK_AMT_HEADER,2,0, false,10);
		cols[CD_ID_COLUMN] = TableColumnFactory.createReadOnlyColumn(CD_ID_HEADER,false,10);
		
		// Tooltip conditions are tied to additional-data keys: POVQ for the generation column,
		// PL_IMAGE for packing list, and for invoice image both the EDI key and an exact Yes match
		// under INV_IMAGE.
		EToolTipCondition condition = new EToolTipCondition(POVQ, POVQ);
		condition.setToolTipOnAnyMatch(TOOLTIP_POV);
		cols[GEN_ID_COLUMN].addToolTipCondition(condition);
		
		condition = new EToolTipCondition(PL_IMAGE, PL_IMAGE);
		condition.setToolTipOnAnyMatch(TOOLTIP_PACK);
		cols[PACK_COLUMN].addToolTipCondition(condition);
		
		condition = new EToolTipCondition(INV_EDI);
		condition.setToolTipOnAnyMatch(TOOLTIP_EDI);
		cols[INV_IMG_COLUMN].addToolTipCondition(condition);

		condition = new EToolTipCondition(INV_IMAGE);
		condition.setToolTipOnExactMatch("Yes", TOOLTIP_INV);
		cols[INV_IMG_COLUMN].addToolTipCondition(condition); 

		TableView[] views = new TableView[2];

		// Direct orders add Vendor Name at the end of view 0. View 1 is the variance view;
		// adjustTableTotals relies on index 1 being the view with the vendor extension and
		// variance columns.
		if(isDirect)
		{
			views[0] = new TableView("PO Reconciliation",
				new int[] { REC_DATE_COLUMN, STATUS_COLUMN, GEN_ID_COLUMN, 
						GEN_TOTAL_COLUMN, PAYABLE_ID_COLUMN, VEND_INV_COLUMN, APPLIED_AMT_COLUMN,
						PAYABLE_DIFF_COLUMN, APPROVED_COLUMN, APPLY_WHEN_REC_COLUMN, INV_IMG_COLUMN, PACK_COLUMN,VEND_NAME_COLUMN }); 
		}
		else
		{
			views[0] = new TableView("PO Reconciliation",
				new int[] { REC_DATE_COLUMN, STATUS_COLUMN, GEN_ID_COLUMN, 
					GEN_TOTAL_COLUMN, PAYABLE_ID_COLUMN, VEND_INV_COLUMN, APPLIED_AMT_COLUMN,
					PAYABLE_DIFF_COLUMN, APPROVED_COLUMN, APPLY_WHEN_REC_COLUMN, INV_IMG_COLUMN, PACK_COLUMN }); 
		}
		
		views[1] = new TableView("PO Variance",
				new int[] { REC_DATE_COLUMN, STATUS_COLUMN, GEN_ID_COLUMN,
						GEN_TOTAL_COLUMN, PAYABLE_ID_COLUMN, VEND_INV_COLUMN, APPLIED_AMT_COLUMN,
						PAYABLE_DIFF_COLUMN, APPROVED_COLUMN, APPLY_WHEN_REC_COLUMN, INV_IMG_COLUMN,
						PACK_COLUMN, VEND_EXT_COLUMN, POV_AMT_COLUMN });

		// This pane is both owner and change listener, so switching views calls tableViewChanged,
		// which recomputes totals for the new column layout.
		view_manager = new DefaultViewManager(cols, views, this);
		
		view_manager.addTableViewChangeListener(this);
	
		// The anonymous subclass builds the payable-column tooltip. It reads the outer table
		// field, which stays null until this constructor returns, hence the null check.
		table = new EclipseTable(view_manager, false, true, true)
		{
			@Override
			public String getToolTipText(MouseEvent e)
			{
				if (table == null)
				{
					return null;
				}
				String tip = null;
				int row = rowAtPoint(e.getPoint());
				if (row >= 0 && row < getRowCount())
				{
					// columnAtPoint gives a view column. Converting it to the model lets the
					// switch use the constants whatever column order the current view has.
					int col = table.columnAtPoint(e.getPoint());
					int modCol = table.convertColumnIndexToModel(col);
					switch (modCol)
					{
						case PAYABLE_ID_COLUMN:
							// The row comes from rowAtPoint, a view index, and is converted to
							// the model row for getAdditionalData.
							if(Tools.uniBoolean(table.getAdditionalData(CHECK_INFO, convertRowIndexToModel(row))))
							{
								EDynArray check_data = table.getAdditionalData(CHECK_INFO, convertRowIndexToModel(row));
								if (check_data == null || check_data.equals(""))
								{
									// When the flagged check data is empty, the break leaves the
									// switch with tip still null, so the cell shows no tooltip at
									// all.
									break;
								}
								else
								{
									String checkDisplay = "";
									// The check data goes through Tools.raise before counting, and
									// the count from dcount sets how many check rows are built.
									EDynArray check_info = new EDynArray(Tools.raise(check_data,1));

									// count of checks, separated by value marks
									int checkCnt = Tools.dcount(check_info,'\u00fd');
									
									if(checkCnt <= 0)
									{
										break;
									}
									else
									{
										// Builds a header row plus one HTML row per check, with
										// number, date and amount taken from positions 1, 2 and 3
										// of each entry. Two checks give a header and two data
										// rows.
										checkDisplay = "<html>";
										checkDisplay += " <table>";
										checkDisplay += " <tr bgcolor=\"#CCCC99\" font color=blue>" + "<b>Check Information</b>" + "</tr>";

										for (int i = 1; i <= checkCnt; i++)
										{
											checkDisplay += "   <tr font color=black>";
											checkDisplay += "    \t<td>" + "Check Number: " + check_info.get(1, i, 1) + "</td>";
											checkDisplay += "    \t<td>" + "Check Date: " + check_info.get(1, i, 2) + "</td>";
											checkDisplay += "     <td>" + "Check Amount: " + check_info.get(1, i, 3) + "</td>";
											checkDisplay += "   </tr>";
										}

										checkDisplay += " </table>";
										checkDisplay += "</html>";
										
										return checkDisplay;
									}
								}
							}
							// Payable cells without check info also end here with a null tip
							// rather than the default tooltip.
							break;
						default:
							tip = super.getToolTipText(e);
							break;
					}
				}
				
				return tip;
			}
		};
		
		// Only a double-click on a Packing List or Invoice Image cell opens anything. Both indices
		// are converted to model first, since displayImageDialog reads additional data by model
		// row.
		table.addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent e)
			{
				int row = table.rowAtPoint(e.getPoint());
				int col = table.columnAtPoint(e.getPoint());
				
				if(e.getClickCount() == 2)
				{
					if(row >= 0)
					{
						int modCol = table.convertColumnIndexToModel(col);
						if(modCol == PACK_COLUMN || modCol == INV_IMG_COLUMN)
						{
							int modRow = table.convertRowIndexToModel(row);
							displayImageDialog(modRow,modCol);
						}
					}
				}
			}
		});
		
		table.setName("dataTable");
		table.setHelpID("P/O Reconciliation Table");
		table.setToolTipEnabled(true);
		
		// The sorter wraps the same model the table shows. filterTable replaces its row filter,
		// after which getRowCount and getValueAt see only the rows that pass.
		EclipseTableModel model = (EclipseTableModel) table.getModel();
		sorter = new TableRowSorter<EclipseTableModel>(model);

		table.setRowSorter(sorter);
		
		// Adds the Other submenu with the payable and vendor commands to the table's right-click
		// menu.
		setPopupMenuItems(table);
	}
	
	/**
	 * Creates status bar
	 * @return status bar with order number in it
	 */
	protected EclipseStatusBar createStatusBar()
	{
		EclipseStatusBar bar = new EclipseStatusBar();
		// The status bar shows only the order id from the ledger record.
		bar.add(new JLabel("Order # : " + order.getID()), 15, 100.0);
		return bar;
	}
	
	/**
	 * Creates View menu item
	 */
	protected void createViewMenu()
	{
		// Must run after createTable, since view_manager is assigned there.
		view_menu = view_manager.getViewMenu("Change View");
	}
	
	/**
	 * Displays information in window and then filters table
	 */
	protected void display()
	{
		// Requires either both COGS keys or both COST keys. Otherwise the authorization error is
		// shown over the parent pane and the window closes without calling the subroutine.
		if ((Authorization.checkKey("COGS.EDIT") && Authorization.checkKey("COGS.VIEW"))
			|| (Authorization.checkKey("COST.VIEW") && Authorization.checkKey("COST.PO.VIEW")))
		{
			try
			{
				// Four arguments: 0 (order id) and 2 (direct flag) are inputs; 1 returns the table
				// rows and 3 the five totals.
				OESubroutine subr = new OESubroutine(order, "POE.RECONCILIATION.INQ", 4);
				subr.setArg(0, order.getID());
				subr.setArg(2, isDirect);
				subr.call();

				EDynArray table_data = new EDynArray(subr.getArg(1));
				EDynArray tot_amts = new EDynArray(subr.getArg(3));

				// An empty result leaves the table empty and skips filtering. Totals are checked
				// separately below, so they can still show.
				if (!table_data.equals(""))
				{
					unfilteredTableData = table_data;

					EDynArray checkInfo = new EDynArray();
					EDynArray invImage = new EDynArray();
					EDynArray plImage = new EDynArray();
					EDynArray inPOV = new EDynArray();
					EDynArray apIds = new EDynArray();
					
					// rows are separated by field marks
					int row_cnt = Tools.dcount(table_data,'\u00fe');
					for(int i = 1; i <= row_cnt; i++)
					{
						// Positions are 1-based, so column constant + 1 reads that column of row
						// i; PAYABLE_ID_COLUMN 4 reads position 5. Check info is read at
						// CD_ID_COLUMN + 2, position 24, one beyond the 23 columns.
						apIds.set(i,table_data.get(i, PAYABLE_ID_COLUMN + 1));
						invImage.set(i, table_data.get(i, INV_IMG_COLUMN + 1));
						plImage.set(i, table_data.get(i, PACK_COLUMN + 1));
						checkInfo.set(i, table_data.get(i, CD_ID_COLUMN + 2));
						inPOV.set(i, table_data.get(i, POVQ_ID_COLUMN + 1));
					}

					// keys and addl_data must stay in the same order: element n of addl_data is
					// the per-row array for key n, which getAdditionalData looks up by model row.
					keys = new Object[] { AP_ID, CHECK_INFO, INV_IMAGE, PL_IMAGE, POVQ};
					addl_data = new Object[] { apIds, checkInfo, invImage, plImage, inPOV};

					// setData replaces all rows. filterTable then reapplies the current filters
					// and recomputes the totals for the new data.
					table.setData(table_data, true,keys, addl_data);

					filterTable();
				}
				if (!tot_amts.equals(""))
				{
					displayTotals(tot_amts);
				}

				// The window's view-only state follows the order's own flag.
				setViewOnly(order.isViewOnly());
			}
			catch (Exception e)
			{
				// Failures are only logged. The window stays open with whatever was loaded before
				// the error.
				LOGGER.error("error when displaying information in Purchase Order Reconciliation Inquiry",e);
			}
		}
		else
		{
			EclipseOptionPane.showAuthorizationError(parent_pane);
			closeWindow();
		}
	}
	
	/**
	 * Displays the totals for the window in the corresponding fields
	 * @param tot_amts totals array
	 */
	protected void displayTotals(EDynArray tot_amts)
	{
		double totalOpen = 0.0;
		double totalReceived = 0.0;
		double totalApplied = 0.0;
		double totalUnappReceipts = 0.0;
		double totalPayableDifference = 0.0;
		
		// Totals arrive at positions 1 to 5 in the order open, received, applied, unapplied
		// receipts, payable difference.
		totalOpen = Tools.uniDouble(tot_amts.get(1));
		totalReceived = Tools.uniDouble(tot_amts.get(2));
		totalApplied = Tools.uniDouble(tot_amts.get(3));
		totalUnappReceipts = Tools.uniDouble(tot_amts.get(4));
		totalPayableDifference = Tools.uniDouble(tot_amts.get(5));

		setTotalsFormat(totalOpen, totalReceived, totalApplied, totalUnappReceipts, totalPayableDifference);
		
	}
	
	/**
	 * Sets the format of the total fields based on if they are above, below or at zero
	 * @param totalOpen current order total
	 * @param totalReceived current amount received
	 * @param totalApplied amount applied to payables
	 * @param totalUnappReceipts unapplied receipts
	 * @param totalPayableDifference total payable difference
	 */
	protected void setTotalsFormat(double totalOpen, double totalReceived, double totalApplied, double totalUnappReceipts,
			double totalPayableDifference)
	{
		// Open is white at zero, gray above and red below. Received and applied use blue in place
		// of gray. Unapplied receipts and payable difference are green only at exactly zero and
		// red otherwise, whether positive or negative.
		Color backGroundColor = new Color(0, 0, 0);
		Color frontGroundColor = new Color(0, 0, 0);
		String formatDecimal = "%.2f";
		// One black line border instance is shared by all five panels.
		Border border = BorderFactory.createLineBorder(Color.black);
		
		if(totalOpen == 0)
		{
			backGroundColor = Color.WHITE;
			frontGroundColor = Color.BLACK;
		}
		else if (totalOpen > 0)
		{
			backGroundColor = GRAY;
			frontGroundColor = Color.BLACK;
		}
		else
		{
			backGroundColor = RED;
			frontGroundColor = Color.WHITE;
		}
		
		// For example, -12.5 becomes $-12.50 in white on red, and 0.004 formats as $0.00 but is
		// nonzero, so it still gets the gray background.
		String totalOpenText = String.format(formatDecimal, totalOpen);
		totalOpenInput.setText("$" + totalOpenText);
		totalOpenPanel.setBackground(backGroundColor);
		totalOpenInput.setForeground(frontGroundColor);
		totalOpenPanel.setBorder(border);
		
		if(totalReceived == 0)
		{
			backGroundColor = Color.WHITE;
			frontGroundColor = Color.BLACK;
		}
		else if (totalReceived > 0)
		{
			backGroundColor = BLUE;
			frontGroundColor = Color.BLACK;
		}
		else
		{
			backGroundColor = RED;
			frontGroundColor = Color.WHITE;
		}
		
		String totalReceivedText = String.format(formatDecimal, totalReceived);
		totalReceivedInput.setText("$" + totalReceivedText);
		totalReceivedPanel.setBackground(backGroundColor);
		totalReceivedInput.setForeground(frontGroundColor);
		totalReceivedPanel.setBorder(border);
		
		if(totalApplied == 0)
		{
			backGroundColor = Color.WHITE;
			frontGroundColor = Color.BLACK;
		}
		else if (totalApplied > 0)
		{
			backGroundColor = BLUE;
			frontGroundColor = Color.BLACK;
		}
		else
		{
			backGroundColor = RED;
			frontGroundColor = Color.WHITE;
		}


		String totalAppliedText = String.format(formatDecimal, totalApplied);
		totalAppliedInput.setText("$" + totalAppliedText);
		totalAppliedPanel.setBackground(backGroundColor);
		totalAppliedInput.setForeground(frontGroundColor);
		totalAppliedPanel.setBorder(border);

		// Exact comparison with zero: 0.001 displays as $0.00 yet turns red.
		if(totalUnappReceipts == 0)
		{
			backGroundColor = Color.GREEN;
			frontGroundColor = Color.BLACK;
		}
		else
		{
			backGroundColor = RED;
			frontGroundColor = Color.WHITE;
		}


		String totalUnappReceiptsText = String.format(formatDecimal, totalUnappReceipts);
		unappliedReceiptsInput.setText("$" + totalUnappReceiptsText);
		unappliedReceiptsPanel.setBackground(backGroundColor);
		unappliedReceiptsInput.setForeground(frontGroundColor);
		unappliedReceiptsPanel.setBorder(border);
		
		if(totalPayableDifference == 0)
		{
			backGroundColor = Color.GREEN;
			frontGroundColor = Color.BLACK;
		}
		else
		{
			backGroundColor = RED;
			frontGroundColor = Color.WHITE;
		}



		String totalPayableDifferenceText = String.format(formatDecimal, totalPayableDifference);
		payableDifferenceInput.setText("$" + totalPayableDifferenceText);
		payableDifferencePanel.setBackground(backGroundColor);
		payableDifferenceInput.setForeground(frontGroundColor);
		payableDifferencePanel.setBorder(border);
	}
	
	/**
	 * Displays the associated invoice image dialog if there is one
	 * @param row row double-clicked in
	 * @param col column double-clicked in
	 */
	protected void displayImageDialog(int row,int col)
	{
		if(col == PACK_COLUMN)
		{
			// row is already a model index from the mouse listener. The packing-list value itself
			// becomes the ORDER_ID for the imaging dialog.
			if(Tools.uniBoolean(table.getAdditionalData(PL_IMAGE, row)))
			{

				String po_id = table.getAdditionalData(PL_IMAGE, row).toString(); 
				setActiveID("ORDER_ID", po_id);
				ImagingDialog imgDialog = new ImagingDialog(this);
				EclipseWindowController.showDialog(this, imgDialog,false);

			}
		}
		else if(col == INV_IMG_COLUMN)
		{
			if(Tools.uniBoolean(table.getAdditionalData(INV_IMAGE, row)))
			{
				String invImgUrl = table.getAdditionalData(INV_IMAGE, row).toString();
				
				if(!invImgUrl.equals(""))
				{
					// Exactly Yes means a scanned invoice, found by the payable id. Any other
					// non-empty value is taken as an EDI review queue id and opens the item detail
					// report instead.
					if(invImgUrl.equals("Yes"))
					{
						setActiveID("ORDER_ID", table.getAdditionalData(AP_ID,row).toString());
						ImagingDialog imgDialog = new ImagingDialog(this);
						EclipseWindowController.showDialog(this, imgDialog,false);
					}
					else
					{
						String edi_rvwq_id = invImgUrl;
						viewVendorItemDetail(edi_rvwq_id);
					}
				}
			}
		}
		
	}
	
	/**
	 * Goes through all filters and puts them in appropriate arrays and creates final filter
	 */
	protected void filterTable()
	{
		// Resets the row counter that createCheckFilter advances per evaluated row. Check
		// filtering reads each row from the entry identifier, not from this counter.
		row = 0;
		// Each display string decides whether its text filter applies; an empty input adds no
		// filter for that field.
		String generationInputText = generationInput.getDisplayString();
		String payableInputText = payableIDInput.getDisplayString();
		String checkNumberInputText = checkNumberInput.getDisplayString();
		
		RowFilter<EclipseTableModel, Object> bidFilter = null;
		RowFilter<EclipseTableModel, Object> cancelFilter = null;
		RowFilter<EclipseTableModel, Object> genFilter = null;
		RowFilter<EclipseTableModel, Object> payableFilter = null;
		RowFilter<EclipseTableModel, Object> checkFilter = null;
		List<RowFilter<EclipseTableModel, Object>> filters = new ArrayList<RowFilter<EclipseTableModel, Object>>();
		RowFilter<EclipseTableModel, Object> compoundRowFilter = null;

		// filters out po's that are bid or canceled
		if (!bid_box.isSelected())
		{
			bidFilter = RowFilter.regexFilter("^(?!.*" + bid_box.getText() + ").*$",STATUS_COLUMN);
			
		}
		if (!canceled_box.isSelected())
		{
			cancelFilter = RowFilter.regexFilter("^(?!.*" + canceled_box.getText() + ").*$",STATUS_COLUMN);
			
		}
		
		// brings them into the filter array
		if (!generationInputText.equals(""))
		{
			// Generation matching is case-sensitive, unlike the payable patterns that start with
			// (?i). Starts With 12 gives ^12, which keeps 123 but not 312.
			if (filterGenerationStartsWith.isSelected())
			{
				genFilter = RowFilter.regexFilter("^" + generationInputText, GEN_ID_COLUMN);
			}
			else if (filterGenerationContains.isSelected())
			{
				if (!generationInputText.equals(""))
				{
					genFilter = RowFilter.regexFilter(generationInputText, GEN_ID_COLUMN);
				}
			}
			else if (filterGenerationEquals.isSelected())
			{
				genFilter = RowFilter.regexFilter("^" + generationInputText + "$", GEN_ID_COLUMN);
			}
			
		}
		
		if (!payableInputText.equals(""))
		{
			if (filterPayableStartsWith.isSelected())
			{
				payableFilter = RowFilter.regexFilter("^(?i)" + payableInputText, PAYABLE_ID_COLUMN);
			}
			else if (filterPayableContains.isSelected())
			{
				payableFilter = RowFilter.regexFilter("(?i)" + payableInputText, PAYABLE_ID_COLUMN);
			}
			else if (filterPayableEquals.isSelected())
			{
				payableFilter = RowFilter.regexFilter("^(?i)" + payableInputText + "$", PAYABLE_ID_COLUMN);
			}
			
		}
		if (!checkNumberInputText.equals(""))
		{
			if (filterCheckStartsWith.isSelected())
			{
				// Check numbers are not matched by regex. createCheckFilter tests the CHECK_INFO
				// additional data, and the codes 0, 1 and 2 here match STARTS_WITH, CONTAINS and
				// EQUALS.
				checkFilter = createCheckFilter(checkNumberInputText, 0);
			}
			else if (filterCheckContains.isSelected())
			{
				checkFilter = createCheckFilter(checkNumberInputText, 1);
			}
			else if (filterCheckEquals.isSelected())
			{
				checkFilter = createCheckFilter(checkNumberInputText, 2);
			}
		}
		
		// Order is bid, cancel, check, generation, payable. The check filter takes its row from
		// each entry, so the order does not change which row it reads.
		if(bidFilter != null)
		{
			filters.add(bidFilter);
		}
		if(cancelFilter != null)
		{
			filters.add(cancelFilter);
		}
		if(checkFilter != null)
		{
			filters.add(checkFilter);
		}
		if(genFilter != null)
		{
			filters.add(genFilter);
		}
		if(payableFilter != null)
		{
			filters.add(payableFilter);
		}
		// filters is assigned once and never reassigned, so a compound filter is always installed.
		// With an empty list, andFilter keeps every row.
		if(filters != null)
		{
			compoundRowFilter = RowFilter.andFilter(filters);
			sorter.setRowFilter(compoundRowFilter);
		}
		
		// The totals follow the filter because adjustTableTotals reads only the rows the sorter
		// lets through.
		adjustTableTotals();
	}
	
	/**
	 * Calculates the table totals 
	 */
	protected void adjustTableTotals()
	{
		// View positions are looked up on every call, since the two views, and any column moves,
		// change where each model column sits.
		int view = view_manager.getView();
		genTotal = 0.0;
		appliedTotal = 0.0;
		payableDiffTotal = 0.0;
		venExtTotal = 0.0;
		varianceTotal = 0.0;
		
		int genIDCol = -1,genCol = -1,appCol = -1,payableDiffCol = -1,extCol = -1,varCol = -1;
		int pos = 0;
		String genID = "";
		EDynArray genIDs = new EDynArray();
		
		genIDCol = table.convertColumnIndexToView(GEN_ID_COLUMN);
		genCol = table.convertColumnIndexToView(GEN_TOTAL_COLUMN);
		appCol = table.convertColumnIndexToView(APPLIED_AMT_COLUMN);
		payableDiffCol = table.convertColumnIndexToView(PAYABLE_DIFF_COLUMN);
		
		int rowCnt = table.getRowCount();
		
		// Vendor extension and variance exist only in view 1. In view 0, extCol and varCol stay -1
		// and are not read.
		if (view == 1)
		{
			extCol = table.convertColumnIndexToView(VEND_EXT_COLUMN);
			varCol = table.convertColumnIndexToView(POV_AMT_COLUMN);
		}
	
		for(int i = 0; i < rowCnt; i++)
		{
			genID = table.getValueAt(i, genIDCol).toString();
			
			// A generation total is added only the first time its id is seen, because every
			// payable row of a generation repeats that total; a negative locate result means not
			// yet seen. Rows A 100/applied 40, A 100/applied 60 and B 50/applied 50 give a
			// generation total of 150 and an applied total of 150.
			pos = Tools.locate(genID,genIDs, 0);
			
			if(pos < 0)
			{
				genTotal += Tools.uniDouble(table.getValueAt(i, genCol));
				genIDs.append(genID);
			}
			
			appliedTotal += Tools.uniDouble(table.getValueAt(i, appCol));
			payableDiffTotal += Tools.uniDouble(table.getValueAt(i, payableDiffCol));
			if (view == 1)
			{
				venExtTotal += Tools.uniDouble(table.getValueAt(i, extCol));
				varianceTotal += Tools.uniDouble(table.getValueAt(i, varCol));
			}
			
		}
		
		// The overridden values replace what the totaled columns would compute on their own;
		// recalcAllTotals is then called on the model.
		cols[GEN_TOTAL_COLUMN].setOverridenTotalValue(Double.toString(genTotal));
		cols[APPLIED_AMT_COLUMN].setOverridenTotalValue(Double.toString(appliedTotal));
		cols[PAYABLE_DIFF_COLUMN].setOverridenTotalValue(Double.toString(payableDiffTotal));
		if (view == 1)
		{
			cols[VEND_EXT_COLUMN].setOverridenTotalValue(Double.toString(venExtTotal));
			cols[POV_AMT_COLUMN].setOverridenTotalValue(Double.toString(varianceTotal));
		}
		
		((EclipseTableModel) table.getModel()).recalcAllTotals();
	}

	/**
	 * Recalculates the totals when view changes
	 * @param evt TableViewChangeEvent that is fired
	 */
	public void tableViewChanged(TableViewChangeEvent evt)
	{
		// View switches move or add columns, so the totals are rebuilt from the new layout.
		adjustTableTotals();
	}
	
	/**
	 * Creates a row filter for the check number field, this is because there can be multiple payables in one row
	 * @param checkNumberInputText text in the check number field
	 * @param filterType type of filter selected
	 * @return a formated checkFilter to be added to the main filters 
	 */
	public RowFilter<EclipseTableModel, Object> createCheckFilter(String checkNumberInputText, int filterType)
	{
		RowFilter<EclipseTableModel, Object> checkFilter = new RowFilter<EclipseTableModel, Object>()
		{
			/**
			 * @see javax.swing.RowFilter#include
			 */
			@Override
			public boolean include(Entry<? extends EclipseTableModel, ? extends Object> entry)
			{
				boolean retVal = false;
				
				// The row is the entry's model index from entry.getIdentifier(), so the lookup
				// matches the entry whatever the filter order or the rows the sorter visits.
				EDynArray addl_data = table.getAdditionalData(CHECK_INFO, (Integer) entry.getIdentifier());
				// Tools.raise is applied to this row's CHECK_INFO entry before counting; dcount
				// then gives one loop pass per check.
				EDynArray checkInfo = new EDynArray(Tools.raise(addl_data,2));
				
				// Rows with no check info are excluded whenever a check filter is active.
				if (Tools.uniBoolean(addl_data))
				{
					// Loops once per check. Any single match sets retVal true, and
					// nothing resets it to false afterwards.
					for (int x = 1; x <= Tools.dcount(checkInfo,'\u00fe'); x++)
					{
						// Reads the check number of check x from checkInfo, so each pass of
						// the loop tests a different check.
						String checkNo = checkInfo.toString(x, 1);

						switch (filterType)
						{
							// Plain case-sensitive string tests, not regex. With input 10 and
							// Starts With, a row holding checks 1050 and 2000 is kept because of
							// the first check.
							case 0:
								if (checkNo.startsWith(checkNumberInputText))
								{
									retVal = true;
								}
								break;
							case 1:
								if (checkNo.contains(checkNumberInputText))
								{
									retVal = true;
								}
								break;
							case 2:
								if (checkNo.equals(checkNumberInputText))
								{
									retVal = true;
								}
								break;
							default:
								// filterTable only passes 0, 1 or 2, so this branch needs another
								// caller.
								retVal = false;
						}
					}
				}
				
				row++;
				return retVal;
			}
		};

		return checkFilter;
	}
	
	/**
	 * Displays the item detail report from the EDI invoice
	 * @param edi_rvwq_id id of EDI invoice review queue (EDI.IN.REVIEW)
	 */
	protected void viewVendorItemDetail(String edi_rvwq_id)
	{
		// Reads the review queue record by id. Argument 0 receives the whole record; argument 1
		// returns an error message and argument 2 the document id to show.
		EDynArray queue_record = Tools.readRecord("EDI.IN.REVIEW" , edi_rvwq_id);

		try
		{
			EclipseSubroutine subr = new EclipseSubroutine("EDI.VIEW.DETAIL",3);

			subr.setArg(0, queue_record);
			subr.call();

			String error_msg = subr.getArg(1);
			String doc_id = subr.getArg(2);

			// The report viewer opens only with an empty error and a non-empty document id. An
			// empty document id with no error shows a not-found message.
			if ("".equals(error_msg))
			{
				if (!"".equals(doc_id))
				{
					ReportViewer viewer = new ReportViewer(doc_id,true);
					EclipseWindowController.createWindow(this, viewer);
				}
				else
				{
					EclipseOptionPane.showErrorMessage("reportnotfound",this,"View Item Detail Report Not Found!");
				}
			}
			else
			{
				EclipseOptionPane.showErrorMessage("errormessage",this,error_msg);
			}
		}
		catch (Exception ex)
		{
			// Exceptions are printed to standard error only; no message reaches the user.
			ex.printStackTrace();
		}
	}

	
	/**
	 * Background colors used by setTotalsFormat: RED for negative values and nonzero differences,
	 * BLUE for positive received and applied, GRAY for positive open.
	 */
	protected static final Color RED = new Color(0x99, 0x00, 0x00);
	protected static final Color BLUE = new Color(0x66, 0xB2, 0xFF);
	protected static final Color GRAY = new Color(0xE0, 0xE0, 0xE0);
	
	/**
	 * Provides the order id, the ship-from and ship-to entities, and the view-only flag.
	 */
	protected Ledger order;
	protected String ship_to;
	protected int qsign;
	protected boolean isDirect;
	
	/**
	 * Read only by getFilter, where a false value adds the matching status-exclusion filter.
	 */
	protected boolean bid_gen;
	protected boolean canceled_gen;
	
	/**
	 * Owner of the authorization error dialog when display refuses access.
	 */
	public ContentPane parent_pane;
	
	protected JLabel totalOpenInput;
	protected JLabel totalReceivedInput;
	protected JLabel payableDifferenceInput;
	protected JLabel totalAppliedInput;
	protected JLabel unappliedReceiptsInput;
	
	protected JPanel totalReceivedPanel;
	protected JPanel totalOpenPanel;
	protected JPanel totalAppliedPanel;
	protected JPanel payableDifferencePanel;
	protected JPanel unappliedReceiptsPanel;
	
	protected InputField generationInput;
	protected InputField payableIDInput;
	protected InputField checkNumberInput;	
	
	protected EntityAddressPanel st_panel;
	
	protected EclipseCheckBox bid_box;
	protected EclipseCheckBox canceled_box;
	
	/**
	 * display stores the last non-empty subroutine result here.
	 */
	protected EDynArray unfilteredTableData = new EDynArray();
	protected EDynArray unfilteredAddlData = new EDynArray();
	
	protected EclipseTableColumn[] cols;

	protected JMenu view_menu;
	protected DefaultViewManager view_manager;

	/**
	 * Parallel arrays passed to setData: key n names the per-row data in addl_data element n.
	 */
	protected Object[] keys ;
	protected Object[] addl_data ;
	
	/**
	 * Shared by createTable, filterTable and actionPerformed. Clear Filters and filterTable both
	 * replace its row filter.
	 */
	public TableRowSorter<EclipseTableModel> sorter;
	
	/**
	 * Model column indices. Each also indexes cols, and plus one gives the value's position within
	 * a row returned by the subroutine.
	 */
	protected static final int REC_DATE_COLUMN = 0;
	protected static final int STATUS_COLUMN = 1;
	protected static final int GEN_ID_COLUMN = 2;
	protected static final int GEN_TOTAL_COLUMN = 3;
	protected static final int PAYABLE_ID_COLUMN = 4;
	protected static final int APPLIED_AMT_COLUMN = 5;
	protected static final int PAYABLE_DIFF_COLUMN = 6;
	protected static final int APPROVED_COLUMN = 7;
	protected static final int APPLY_WHEN_REC_COLUMN = 8;
	protected static final int INV_IMG_COLUMN = 9;
	protected static final int PACK_COLUMN = 10;
	protected static final int PO_ID_COLUMN = 11;
	protected static final int FULL_PAYABLE_COLUMN = 12;
	protected static final int VEND_INV_COLUMN = 13;
	protected static final int VEND_NAME_COLUMN = 14;
	protected static final int GID_COLUMN = 15;
	protected static final int VEND_EXT_COLUMN = 16;
	protected static final int POV_AMT_COLUMN = 17;
	protected static final int POVQ_ID_COLUMN = 18;
	protected static final int CHECK_NO_COLUMN = 19;
	protected static final int CHECK_DT_COLUMN = 20;
	protected static final int CHECK_AMT_COLUMN = 21;
	protected static final int CD_ID_COLUMN = 22;
	
	protected static final String REC_DATE_HEADER = "Received Date";
	protected static final String STATUS_HEADER = "Status";
	protected static final String GEN_ID_HEADER = "Generation ID";
	protected static final String GEN_TOTAL_HEADER = "Generation Total";
	protected static final String VENDOR_EXT_HEADER = "Vendor Ext. Total";
	protected static final String VARIANCE_HEADER = "Variance";
	protected static final String VENDOR_INV_HEADER = "Vendor Invoice #";
	protected static final String VENDOR_NAME_HEADER = "Vendor Name";
	protected static final String PAYABLE_HEADER = "Payable ID";
	protected static final String APPLIED_AMOUNT_HEADER = "Applied Amount";
	protected static final String PAYABLE_DIFF_HEADER = "Payable Difference";
	protected static final String APPROVED_HEADER = "Approved";
	protected static final String APPLY_WHEN_REC_HEADER = "Apply When Received";
	protected static final String PL_IMG_HEADER = "Packing List";
	protected static final String INV_IMG_HEADER = "Invoice Image";
	protected static final String PO_ID_HEADER = "PO Id";
	protected static final String FULL_PAYABLE_ID_HEADER = "Payable Id";
	protected static final String GID_HEADER = "GID";
	protected static final String POVQ_ID_HEADER = "P/O Variance ID";
	protected static final String CHECK_NO_HEADER = "Check Number";
	protected static final String CHECK_AMT_HEADER = "Check Amount";
	protected static final String CHECK_DT_HEADER = "Check Date";
	protected static final String CD_ID_HEADER = "Disbursement ID";
	
	protected static final String EDIT_PAY_ACT = "Edit Payable";
	protected static final String VIEW_PAY_ACT = "View Payable";
	protected static final String OPEN_VNM = "Vendor Maintenance";
	
	/**
	 * Additional-data keys. INV_IMAGE, PL_IMAGE and AP_ID share their text with column headers but
	 * serve here only as lookup keys.
	 */
	protected static final String CHECK_INFO = "Check Info";
	protected static final String INV_IMAGE = "Invoice Image";
	protected static final String PL_IMAGE = "Packing List";
	protected static final String POVQ = "PO Variance";
	protected static final String AP_ID = "Payable ID";
	protected static final String INV_EDI = "EDI Invoice";
	
	protected static final String TOOLTIP_POV = "Purchase Order has a variance";
	protected static final String TOOLTIP_INV = "Double-click to view Invoice Image";
	protected static final String TOOLTIP_PACK = "Double-click to view Packing List";
	protected static final String TOOLTIP_EDI = "Invoice generated from an EDI 810. Double-click to view the EDI invoice.";
	
	protected int row;
	
	/**
	 * Static, so each createTable call overwrites them for every open instance and its renderers.
	 */
	protected static Image pckInvImage;
	protected static Image ediInvImage;
	protected static Image errWarnImage;
	protected static Image checkImage;
	
	protected EclipseTable table;

	protected JPopupMenu filterGenerationMenu;
	protected JPopupMenu filterPayableMenu;
	protected JPopupMenu filterCheckMenu;
	
	protected ERadioButtonMenuItem filterGenerationStartsWith;
	protected ERadioButtonMenuItem filterGenerationEquals;
	protected ERadioButtonMenuItem filterGenerationContains;
	
	protected ERadioButtonMenuItem filterPayableStartsWith;
	protected ERadioButtonMenuItem filterPayableEquals;
	protected ERadioButtonMenuItem filterPayableContains;
	
	protected ERadioButtonMenuItem filterCheckStartsWith;
	protected ERadioButtonMenuItem filterCheckEquals;
	protected ERadioButtonMenuItem filterCheckContains;
	
	/**
	 * Same values as the filterType codes that createCheckFilter switches on.
	 */
	protected static final int STARTS_WITH = 0;
	protected static final int CONTAINS = 1;
	protected static final int EQUALS = 2;
	
	/**
	 * Reset to zero at the start of each adjustTableTotals call, then summed over the visible
	 * rows.
	 */
	protected double genTotal;
	protected double appliedTotal;
	protected double payableDiffTotal;
	protected double venExtTotal;
	protected double varianceTotal;
	
	ButtonGroup filterGenerationGroup;
	ButtonGroup filterPayableGroup;
	ButtonGroup filterCheckGroup;
	
	/**
	 * Loaded once when the class initializes and shared by all three filter buttons.
	 */
	protected static final ImageIcon SEARCH_ICON = ImageLoader.getImageIcon("search.png");
	
	protected static final Logger LOGGER = Logger.getLogger(POEReconciliationInquiry.class);
	
	/**
	 * Each of the four renderer columns gets its own instance. The flags set in
	 * getTableCellRendererComponent for a cell are read back by paint for that same cell.
	 */
	public class POEReconciliationInquiryCellRenderer extends EclipseDisplayRenderer implements ImageObserver
	{
		private boolean hasPOVImg = false;
		private boolean hasInvImg = false;
		private boolean hasEDIQId = false;
		private boolean hasPackImg = false;
		private boolean hasCheckImg = false;
		
		@Override
		public Component getTableCellRendererComponent(JTable jtable, Object value, boolean isSelected, boolean hasFocus,
				int row, int col)
		{
			// Cleared on each call so that an icon from the previous cell does not carry over to a
			// cell without data.
			hasPOVImg = false;
			hasInvImg = false;
			hasEDIQId = false;
			hasPackImg = false;
			hasCheckImg = false;
			
			POEReconciliationInquiry.this.disp_value.setValue(value);
			
			super.getTableCellRendererComponent(jtable, value, isSelected, hasFocus, row, col);
			
			// The outer table field is null until the EclipseTable constructor returns, so cells
			// rendered before then show plain text only.
			if(table == null)
			{
				return this;
			}
			
			if(jtable instanceof EclipseTable)
			{
				// Both indices are converted to model because additional data is stored by model
				// row and the switch uses model column constants.
				int modCol = table.convertColumnIndexToModel(col);
				int modRow = table.convertRowIndexToModel(row);
				
				switch(modCol)
				{
					case GEN_ID_COLUMN:
						if(Tools.uniBoolean(((EclipseTable) jtable).getAdditionalData(POVQ, modRow)))
						{
							hasPOVImg = true;
						}
						else
						{
							hasPOVImg = false;
						}
						break;
					case PAYABLE_ID_COLUMN:
						if(Tools.uniBoolean(((EclipseTable) jtable).getAdditionalData(CHECK_INFO, modRow)))
						{
							hasCheckImg = true;
						}
						break;
					case INV_IMG_COLUMN:
						if(Tools.uniBoolean(((EclipseTable) jtable).getAdditionalData(INV_IMAGE, modRow)))
						{
							String invImgUrl = ((EclipseTable) jtable).getAdditionalData(INV_IMAGE, modRow).toString();
						
							if(!invImgUrl.equals(""))
							{
								if(invImgUrl.equals("Yes"))
								{
									hasInvImg = true;
								}
								else
								{
									hasEDIQId = true;
								}
								
								 // The text is blanked so that only the icon drawn in paint shows
								 // in image cells.
								 getTextLabel().setText("");
							}
						}
						break;
					case PACK_COLUMN:
						if(Tools.uniBoolean(((EclipseTable) jtable).getAdditionalData(PL_IMAGE, modRow)))
						{
							hasPackImg = true;
							getTextLabel().setText("");
						}
						break;
					default:
						break;
				}
			}
			
			return this;
		}
		
		@Override
		public void paint(Graphics g)
		{
			// Draws the normal cell first, then overlays the icon chosen by the flags.
			super.paint(g);

			if (table == null)
			{
				return;
			}
			
			int modCol = table.convertColumnIndexToModel(col);
			switch (modCol)
			{
				case GEN_ID_COLUMN:
				{
					if (hasPOVImg)
					{
						// Generation cells with a variance get the warning icon near the right
						// edge.
						drawImageInCell(errWarnImage, g,this,POEReconciliationInquiry.RIGHT);
						break;
					}
					else
					{
						break;
					}
				}
				case PAYABLE_ID_COLUMN:
				{
					if(hasCheckImg)
					{
						drawImageInCell(checkImage, g, this,POEReconciliationInquiry.RIGHT);
					}
					break;
				}
				case INV_IMG_COLUMN:
				{
					if(hasInvImg)
					{
						// Invoice cells show the image icon for Yes and the EDI icon for a queue
						// id; packing list cells reuse the image icon.
						drawImageInCell(pckInvImage, g, this,POEReconciliationInquiry.CENTER);
						break;
					}
					else if(hasEDIQId)
					{
						drawImageInCell(ediInvImage, g, this,POEReconciliationInquiry.CENTER);
						break;
					}
					else
					{
						break;
					}
				}
				case PACK_COLUMN:
				{
					if (hasPackImg)
					{
						drawImageInCell(pckInvImage, g,this,POEReconciliationInquiry.CENTER);
						break;
					}
					else
					{
						break;
					}
				}
				default:
					break;
			}
		}
	}
	
	private void drawImageInCell(Image img,Graphics g,JComponent comp, int position)
	{
		// comp is the image observer. An image whose size is not yet known reports -1 here.
		int w = img.getWidth(comp);
		int h = img.getHeight(comp);
		
		int x = 0;
		
		switch(position)
		{
			case LEFT:
				x = 20; 
				break;
			case CENTER:
				// Center example: a cell 100 wide with a 16-pixel image gives x = 50 - 8 = 42.
				// RIGHT ignores the image width and always starts 20 pixels from the right edge,
				// so in that cell x = 80.
				x = (comp.getWidth()/2) - (w/2);
				break;
			case RIGHT:
				x = (comp.getWidth())-20;
				break;
			default:
				x = (comp.getWidth()/2) - (w/2);
		}
		
		// Centers vertically: for a cell 20 high and an image 16 high, y = 20 - 16 - 2 = 2.
		int y = comp.getHeight() - h - ((comp.getHeight() - h)/2);
		g.drawImage(img, x, y, comp);
	}
	
	/**
	 * The renderer sets this to each cell's value before the default rendering runs.
	 */
	private EDynArray disp_value = new EDynArray();
	int modCol = 0;
	
	/**
	 * Position codes for drawImageInCell; any other value falls back to centering.
	 */
	private static final int LEFT = 0;
	private static final int CENTER = 1;
	private static final int RIGHT = 2;
	
}//POEReconciliationInquiry Class
