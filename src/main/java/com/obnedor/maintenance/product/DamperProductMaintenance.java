package com.obnedor.maintenance.product;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.files.Product;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.PriceSheetValidation;
import com.obnedor.switcher.SwitcherPanel;
import com.obnedor.table.MenuTableDialog;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JLabel;

public class DamperProductMaintenance extends ContentPane implements PropertyChangeListener 
{
	private SwitcherPanel switcher;
	private DamperProductAxisTab axisTab;
	private DamperProductPriceTab priceTab;
	private DamperProductModelTab modelTab;
	private DateInput effDateInput;
	private InputField priceSheetInput;
	private Product product;
	private boolean isNewPriceSheet = false;

	private EDynArray originalHeightAxis;  // Axis is actually the heading (top, bottom for grills) for the matrix tables
	private EDynArray originalWidthAxis;   // Axis is actually the left side edge (for grills) of the matrix table 
	private EDynArray originalPriceTable;
	private EDynArray effectiveDates;
	private boolean isParent = true;  // If there is no info specified in PROD $CHILD.INFO
	private boolean canceled = false;
	private boolean changed = false;
	private JLabel viewOnlyLabel;
	private String priceSheetID;
	private String effectiveDateID;

	public DamperProductMaintenance(Product product)		// Damper Product Standard Dimensions
	{
		this.product = product;
		// An empty child-info field marks a parent; a child is shown through the product named in
		// its first value and gets view-only screens.
		isParent = product.getEField(Product.DIM_PROD_CHILD_INFO).equals("");
		if(!isParent) this.product = new Product(product.getEField(Product.DIM_PROD_CHILD_INFO).get(1,1).toString());
	}
	public void initContent()
	{
		originalHeightAxis = new EDynArray();
		originalWidthAxis = new EDynArray();		
		originalPriceTable = new EDynArray();
		createSwitchable();
		setPreferredSize(new Dimension(500,500));
		priceSheetInput.requestFocus();
		setViewOnly(true);
		setIDOnly(true);
	}
	private void doEffectiveDates()
	{
		clearFields();
		priceSheetID = Tools.field(priceSheetInput.getID(),"~",2);
		if(priceSheetID != null && ! priceSheetID.isEmpty())
		{
			effectiveDateID = product.getID() + "~" + priceSheetID;
		}
		else
		{
			effectiveDateID = product.getID() + "~";	
		}
		String effDate = selectEffectiveDate();
		// An empty choice means the date dialog was dismissed, so the window closes without
		// saving.
		if (effDate.equals(""))
		{
			closeWindow(false);
			return;
		}
		if(effDate.equals("NEW"))
		{	
			// With NEW chosen and earlier dates present, the data of the oldest date is loaded as
			// a starting point, then the date is reset to today.
			if(! effectiveDates.get(1).toString().equals(""))
			{
				effDateInput.setDate(ToolsDateTime.convertDateEclipseToJava(effectiveDates.get(1).toString()));
				loadData();
			}
			else
			{
				setIDOnly(false);
				setViewOnly(false);
			}
			effDateInput.setDate(new Date());  // Should default to today
			changed = true;
			effDateInput.requestFocus();
		}
		else
		{	
			effDateInput.setDate(ToolsDateTime.convertDateEclipseToJava(effDate));
			loadData();
		}
	}

	private void createSwitchable()
	{
		try
		{
			this.setTitle("Damper Product Maintenance");
			switcher =new SwitcherPanel("SETTING_LIST", this);
			axisTab = new DamperProductAxisTab();
			priceTab = new DamperProductPriceTab();
			modelTab = new DamperProductModelTab();			
			switcher.add("AXIS_TAB", "Axis Settings",65, 0,"images/7days.png",axisTab);
			switcher.add("PRICE_TAB", "Price Table",80, 0,"images/ABCosting.png",priceTab); 
			switcher.add("MODEL_TAB", "Model Table",80, 0,"images/kedit.png",modelTab);  
			switcher.addPropertyChangeListener(this);

			setLayout(new BorderLayout());
			setBorder(BorderFactory.createEmptyBorder(6,5,5,5));
			add(createInputPanel(),BorderLayout.NORTH);
			add(switcher,BorderLayout.CENTER);
			add(createStatusBar(),BorderLayout.SOUTH);
		}
		catch(Throwable t)
		{
			t.printStackTrace();
		}
	}
	private InputPanel createInputPanel()
	{	
		// priceSheetInput is necessary, because 2 product dimension records with same eff date could exist.
		priceSheetInput = new InputField("priceSheetInput",new PriceSheetValidation(product),-1,true);
		priceSheetInput.setAsInitialIDField(true); 
		priceSheetInput.addInputChangeListener(this);
		effDateInput = new DateInput("effDateInput");
		effDateInput.setPreferredWidth(10);
		addIDOnlyComponent(effDateInput);
		addViewOnlyComponent(effDateInput);
		addRequiredField(effDateInput,"An Effective Date must be specified.");
		effDateInput.addInputChangeListener(this);
		InputPanel ip =new InputPanel();
		ip.add("Price Sheet",priceSheetInput);
		ip.add("Effective Date",effDateInput);
		return ip;
	}

	public String getHelpID()
	{
		return getScreenID()+':'+switcher.getSelectedScreenHelpId();
	}

	public boolean windowCloseAllowed()   // Window is closing
	{
		return saveData(true);
	}
	public void propertyChange(PropertyChangeEvent evt)  // Tab switched
	{
		if(evt.getPropertyName().equals("selectedIndex"))
		{
			// Leaving the axis tab for the price tab rebuilds the price grid, but only when the
			// axes changed, so edits already made in the grid are kept.
			if(evt.getNewValue().toString().equals("1") && evt.getOldValue().toString().equals("0")) // Selected index from 0 to 1
			{
				if(axisTab.isChanged()) scrubAxisPriceTable();
			}
			else
				if(evt.getOldValue().toString().equals("1"))  // Had selected price tab and changing to a different one
				{
					// Leaving the price tab saves its grid into originalPriceTable, so a later
					// scrub starts from what the user typed.
					originalPriceTable = priceTab.getPriceTableData();
				}
				fireMenuChangeEvent();
		}
	}

	/**
	 * Keeps the price table in step with the axis tab after axes are edited: each cell is taken
	 * from the old cell of the same height and width, so rows and columns whose axis value vanished
	 * are dropped, moved ones follow their value, and any cell whose height or width is new gets "0".
	 */
	public void scrubAxisPriceTable()
	{	
		int h,w,hpos,wpos;
		EDynArray newHeightAxis = axisTab.getHeightTableData();  
		int newHeightCt = newHeightAxis.dcount();
		EDynArray newWidthAxis = axisTab.getWidthTableData();  
		int newWidthCt = newWidthAxis.dcount();
		EDynArray scrubbedPriceTable = new EDynArray();
		for(h=1;h<=newHeightCt;h++) // Look through new heights
		{
			// Looked up against the old axis, so a negative result means a height that has just been
			// added.
			hpos = Tools.locate(newHeightAxis.get(h),originalHeightAxis,0);
			for(w=1;w<=newWidthCt;w++)  // Check all new Widths
			{
				wpos = Tools.locate(newWidthAxis.get(w),originalWidthAxis,0);
				if (hpos<0 || wpos<0)               // If dim not found in former array, add an element and set to 0.
				{
					scrubbedPriceTable.set(h,w,"0");
				}
				else
				{
					scrubbedPriceTable.set(h,w,originalPriceTable.get(hpos,wpos).toString());
				}
			}  
		}  
		originalPriceTable = scrubbedPriceTable;
		originalHeightAxis = newHeightAxis;
		originalWidthAxis = newWidthAxis;  // Only the current order is tracked, i.e., what the user has last used.
		// Seeds the price table with one zero cell at the far corner of the axes, so it can still
		// be built when nothing carried over.
		if(originalPriceTable.equals(""))   // Empty price table: seed it with a zero cell
		{
			originalPriceTable.set(originalHeightAxis.dcount(), originalWidthAxis.dcount(),"0");
		}

		priceTab.createTable(originalHeightAxis,originalWidthAxis,originalPriceTable,isParent);
	}
	public boolean hasExternalMenus()
	{
		return true;
	}
	public Component[] getExternalMenus()
	{
		EMenu menus[] = new EMenu[1];
		menus[0] = new EMenu("File",'F',this,this);
		menus[0].addItem("Next Item",'N',46,this);
		menus[0].addItem("Save",'S',0,this,true,true);
		menus[0].addSeparator();
		menus[0].addItem("Exit",'x',0,this);
		return menus;
	}
	public void actionPerformed(ActionEvent e)
	{
		String cmd = e.getActionCommand();		
		if(cmd.equals("Next Item"))
		{		
			if(isExitOrChangeIDAllowed())
			{
				clearFields();
				priceSheetInput.setValue("");
				// Empty price sheets are refused from here on, so Next Item makes the user pick
				// one.
				priceSheetInput.setNullsAllowed(false);  // Force selection of a price sheet
			}
		}
		else if(cmd.equals("Save"))
		{
			saveData(false);
		}
		else if(cmd.equals("Exit"))
		{
			closeWindow();
		}
	}
	public void inputValueChanged(InputChangeEvent e)
	{
		Object src = e.getSource();
		if(src.equals(priceSheetInput))
		{	
			doEffectiveDates();
		}
		else
			if(src.equals(effDateInput))
			{
				changed = isNewEffectiveDate();
			}
			else
				if(isParent)  // Only record changed just because a field was filled in if changes allowed
					changed = true;
	}
	public boolean saveData(boolean cancelAllowed)  // User can click Cancel or No here, turning off saveData
	{
		// True means the window may close or the ID may change; false keeps the user on the screen
		// so they can fix required data.
		if(!changed && !axisTab.isChanged() && !priceTab.isChanged() && !modelTab.isChanged()) return true; // nothing to do here
		if(cancelAllowed && !confirmSaveChanges()) return true;
		if(!checkRequiredFields()) return false;
		if (!checkRequiredTabData()) return false;
		// The scrub runs before the grid is read back, so the saved table matches the saved axes.
		originalPriceTable = priceTab.getPriceTableData();
		if (axisTab.isChanged()) scrubAxisPriceTable();
		originalPriceTable = priceTab.getPriceTableData();  // Pick up new table
		// The date list is written before the dimension record, and only when the date is not in
		// it yet.
		if (isNewEffectiveDate()) saveEffDates();  // Update PROD.DIM.EFF with any new date
		try
		{
			String effDate = ToolsDateTime.convertDateJavaToEclipse(effDateInput.getDate());
			EclipseSubroutine subr =new EclipseSubroutine("PROD.DIMENSION.SAVE.DATA",12);
			// The key is product~date~price sheet; priceSheetID may be empty, which gives the
			// shared record.
			subr.setArg(0,product.getID() + "~" + effDate + "~" + priceSheetID);
			subr.setArg(1,"DAMPER");
			subr.setArg(2,originalHeightAxis);
			subr.setArg(3,originalWidthAxis);
			subr.setArg(4,originalPriceTable);
			subr.setArg(5,modelTab.getCostMultiplier());
			subr.setArg(6,modelTab.getModelTableData());
			subr.setArg(7,modelTab.getAdderTableData());
			subr.call();
			changed = false;
			axisTab.clearChanged();
			modelTab.clearChanged();
			priceTab.clearChanged();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			EclipseOptionPane.showErrorMessage(this, "Error encountered while calling PROD.DIMENSION.SAVE.DATA.");
			return false;
		}
		return true;
	}
	private void saveEffDates()
	{
		int effCt = effectiveDates.dcount();
		String saveDateString = ToolsDateTime.convertDateJavaToEclipse(effDateInput.getDate());
		Integer saveDateInt = new Integer(saveDateString);
		// A new price sheet gets its own date list, started from the chosen date only, not from
		// the shared dates it was opened with.
		if (effCt == 0 || isNewPriceSheet)  // No existing effective dates or use new price sheet
		{  
			effectiveDates.clearValue();   
			effectiveDates.set(1,saveDateString);  
		}
		else
		{
			// Keeps the list sorted oldest first: the date goes in before the first later date or
			// is added at the end. A date already in the list is never passed in here, since the
			// caller checks isNewEffectiveDate first.
			for(int e = 1; e <= effCt; e++)
			{
				Integer checkDate = new Integer(effectiveDates.get(e).toString());
				if(checkDate > saveDateInt)
				{
					effectiveDates.insert(e,saveDateString);
					break;
				}
				else
					if(e == effCt)
						effectiveDates.append(saveDateString);
			}
		}
		Tools.writeRecord("PROD.DIM.EFF",effectiveDateID,effectiveDates);
		isNewPriceSheet = false;
	}
	private void loadData()
	{
		try
		{
			String productDimID;
			String effDate = ToolsDateTime.convertDateJavaToEclipse(effDateInput.getDate());
			if(isNewPriceSheet)
			{
				 // A new price sheet has no record of its own yet, so its data is loaded from the
				 // shared record with the empty sheet key.
				 productDimID = product.getID() + "~" + effDate + "~";
			}
			else
			{
				 productDimID = product.getID() + "~" + effDate + "~" + priceSheetID;
			}
			 
			EclipseSubroutine subr =new EclipseSubroutine("PROD.DIMENSION.GET.DATA",13);
			subr.setArg(0,productDimID);
			subr.setArg(1,"DAMPER");
			subr.call();
			originalHeightAxis = new EDynArray(subr.getArg(2));
			originalWidthAxis = new EDynArray(subr.getArg(3));
			originalPriceTable = new EDynArray(subr.getArg(4));
			axisTab.setHeightTableData(originalHeightAxis);
			axisTab.setWidthTableData(originalWidthAxis);
			priceTab.createTable(originalHeightAxis,originalWidthAxis,originalPriceTable,isParent);
			modelTab.setCostMultiplier(subr.getArg(5));
			modelTab.setModelTabData(new EDynArray(subr.getArg(6)));
			modelTab.setAdderTabData(new EDynArray(subr.getArg(7)));
			if(isParent)
			{
				setIDOnly(false);
				setViewOnly(false);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	private void getEffectiveDates() 
	{
		isNewPriceSheet = false;
		effectiveDates = Tools.readRecord("PROD.DIM.EFF",effectiveDateID);
		// A sheet with no date list of its own falls back to the shared list and is flagged as
		// new. Afterwards effectiveDates is never null.
		if(effectiveDates == null && (priceSheetID != null && ! priceSheetID.isEmpty()))  // No dates yet for this price sheet, so it is new:
		{																						   // fall back to the dates of the empty price sheet,
			effectiveDates = Tools.readRecord("PROD.DIM.EFF",product.getID() + "~");    // as it's shared among all.
			isNewPriceSheet = true;
		}
		if(effectiveDates == null)
			effectiveDates = new EDynArray();
	}
	private String selectEffectiveDate()
	{
		getEffectiveDates();
		EDynArray displayDates = new EDynArray();
		EDynArray valDates = new EDynArray();
		int i,put_pos;
		put_pos = 1;
		int dt_ct = effectiveDates.dcount();
		// Only a parent may add a date, so NEW is offered only to a parent, always as the first
		// entry.
		if (isParent)
		{
			valDates.set(1,1,"NEW");
			displayDates.set(1,1,"NEW");
			put_pos++;
		}
		if(! isNewPriceSheet)   // When new price sheet is being created, no old dates should display with the readrecord
		{
			// Stored dates run oldest to newest, so the list is walked backwards to show the
			// newest first.
			for(i = dt_ct;i >= 1;i--) // Should display dates newest to oldest
			{
				displayDates.set(1,put_pos, ToolsDateTime.convertEclipseDate(effectiveDates.get(i)));
				valDates.set(1,put_pos,effectiveDates.get(i));
				put_pos++;
			}
		}
		MenuTableDialog mtd = new MenuTableDialog(this, "Effective Dates", displayDates, valDates);
		mtd.setTableSize(200,100);
		mtd.showDialog();
		return mtd.getSelectedID();
	}
	private boolean isNewEffectiveDate()
	{
		// For a new price sheet every date counts as new, so saving always writes the sheet's own
		// date list.
		if(isNewPriceSheet) return true; // All dates are new for any new price sheet
		boolean result = false;
		String effDateString = ToolsDateTime.convertDateJavaToEclipse(effDateInput.getDate());
		int pos = Tools.locate(effDateString,effectiveDates,1);
		if(pos<0)
			result = true;
		else
			result = false;
		return result;
	}
	public boolean isCanceled()
	{
		return canceled;
	}
	public void setCanceled(boolean canceled)
	{
		this.canceled=canceled;
	}
	public void setViewOnly(boolean viewOnly)
	{	
	        if (isIDOnly())
	        	viewOnlyLabel.setText("View Only");
	        else
	       	    viewOnlyLabel.setText("");
		// A child cannot edit axes or prices at any time. The price tab ignores viewOnly, so for a
		// parent it stays editable even in view-only mode.
		axisTab.setViewOnly(viewOnly||!isParent);
		priceTab.setViewOnly(!isParent);            
		modelTab.setViewOnly(viewOnly,isParent);		
	}

	private boolean checkRequiredTabData()
	{
		if(axisTab.getHeightTableData().dcount() == 0)
		{
			EclipseOptionPane.showErrorMessage("noHeight",this,"There must be at least one Height");
			switcher.getSelector().setSelectedIndex(0);
			return false;
		}
		if(axisTab.getWidthTableData().dcount() == 0)
		{
			EclipseOptionPane.showErrorMessage("noHeight",this,"There must be at least one Width");
			switcher.getSelector().setSelectedIndex(0);
			return false;
		}
		if(modelTab.getModelTableData().dcount() == 0)
		{
			EclipseOptionPane.showErrorMessage("noHeight",this,"There must be at least one Model");
			switcher.getSelector().setSelectedIndex(2);
			return false;
		}
		return modelTab.checkRequiredFields();
	}
	private boolean confirmSaveChanges()
	{
		int save_changes=EclipseOptionPane.showConfirmDialog("saveChanges",this,"Changes have been made. Do you want to save the changes?", getTitle(), EclipseOptionPane.YES_NO_OPTION,EclipseOptionPane.QUESTION_MESSAGE);
		// 6 is the Yes answer of the dialog; any other answer returns false, so saveData skips the
		// save and still lets the window close.
		if(save_changes==EclipseOptionPane.YES_OPTION)  // Yes
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	private boolean isExitOrChangeIDAllowed()
	{
		if(changed || axisTab.isChanged() || priceTab.isChanged() || modelTab.isChanged())  // Tables with data marked as changed
		{
			if(confirmSaveChanges())
			{
				return saveData(false);
			}
		}
		return true;
	}
	private Component createStatusBar()
	{
		EclipseStatusBar bar = new EclipseStatusBar();
		bar.add("Product : ", new JLabel(product.getID()),0.8);	
		// A child is held in ID-only mode from the start.
		if(!isParent)
			setIDOnly(true);
		viewOnlyLabel = getViewOnlyLabel();
		bar.add("", viewOnlyLabel,0.2); // view-only indicator
		return bar;
	}
	private void clearFields()
	{
		effDateInput.clearValue();
		axisTab.clearChanged();
		modelTab.clearChanged();
		priceTab.clearChanged();
		setIDOnly(true);
	}
}
