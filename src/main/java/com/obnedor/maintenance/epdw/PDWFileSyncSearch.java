/*
 * Links one product (held in pn) to a PDW record: it loads product and any current PDW match from
 * EPDW.SYNC.SEARCH.GET, lets the user search PDW by keywords, and records the chosen match.
 * Keyword entry starts a SearchItemDialog search, which calls back itemFound for each hit and
 * searchEnded at the end, where the match is picked directly or from a table and pdw_id is
 * updated. Accept and PM Upload send pdw_id to EPDW.SYNC.SEARCH.UPD and, on success, fill
 * acceptedData before closing. The caller reads the outcome through getAcceptedData and
 * isOptionChosen.
 */
package com.obnedor.maintenance.epdw;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.SearchItemDialog;
import com.obnedor.Tools;
import com.obnedor.calltracking.SearchListener;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.TextAreaInput;
import com.obnedor.maintenance.product.ProductMaint;
import com.obnedor.table.MenuTableDialog;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class PDWFileSyncSearch extends ContentPane implements ActionListener, InputChangeListener, SearchListener
{
	private static final long 		serialVersionUID 	= 1L;

	private String 					pn;
	/**
	 * Currently selected PDW ID; empty means no match, which makes Accept and Data Viewer do
	 * nothing.
	 */
	private String 					pdw_id;

	/**
	 * Result read by the caller: attributes 1 to 4 hold PDW ID, PDW description, unique key and a
	 * status text, and it is cleared on Skip.
	 */
	private EDynArray 				acceptedData;

	private InputField 				productId;
	private InputField 				priceLine;
	private InputField 				upc;
	private InputField 				pdwId;
	private InputField 				uniqueKey;
	private InputField 				keywords;
	private TextAreaInput 			prodDesc;
	private TextAreaInput			pdwDesc;

	private EButton					acceptBtn;
	private EButton					skipBtn;

	private SearchItemDialog 		searchDialog;
	/**
	 * One value per search hit, with subvalues 1 status, 2 description and 3 ID; it also serves as
	 * both the display and data rows of the selection table.
	 */
	private EDynArray				pdwFoundItems;

	private EDynArray				filterInfo;
	/**
	 * Attribute 1 names the PDW field sent to the subroutines for the unique key, and attribute 2
	 * is its on-screen label; empty (as in the one-argument constructor) keeps the default "Unique
	 * Key" label and skips the lookup after a search.
	 */
	private EDynArray 				pdwMeta;


	public PDWFileSyncSearch(String pn)
	{	// no pdw_id, no unique key
		this.pn 			= pn;
		this.pdw_id			= "";
		this.pdwMeta		= new EDynArray();
	}

	public PDWFileSyncSearch(String pn, String pdw_id, EDynArray pdwMeta)
	{
		this.pn 			= pn;
		this.pdw_id			= pdw_id;
		this.pdwMeta		= pdwMeta;
	}

	public void actionPerformed(ActionEvent ev)
	{
		String cmd = ev.getActionCommand();

		if(cmd.equals("Skip"))
		{
			// Skip still counts as a choice, so the caller sees optionChosen true with no accepted
			// data.
			acceptedData.clearValue();
			this.optionChosen = true;
			closeWindow();
		}
		else if(cmd.equals("Accept"))
		{
			acceptSync();
		}
		else if(cmd.equals("Exit"))
		{
			closeWindow();
		}

		else if(cmd.equals("PM Upload"))
		{
			doPMUpload();
		}

		else if(cmd.equals("Product Maint"))
		{
			ProductMaint productMaint = new ProductMaint(this.pn);
        	EclipseWindowController.createWindow(this, productMaint);
		}

		else if(cmd.equals("Data Viewer"))
		{
			if(this.pdw_id.isEmpty())
			{
				return;
			}

			PDWDataViewer pdwViewer = 	new PDWDataViewer(this.pn, this.pdw_id, true);
            EclipseWindowController.createWindow(this, pdwViewer);
		}
	}

	private void acceptSync()
	{
		if(this.pdw_id.isEmpty())
		{
			return;
		}

		// Argument 4 comes back as the error message, and any text there counts as failure.
		EclipseSubroutine sub = new EclipseSubroutine("EPDW.SYNC.SEARCH.UPD", 5);
		sub.setArg(0, this.pn);
		sub.setArg(1, this.pdw_id);
		sub.setArg(2, "ACCEPT");
		// Sent as the fourth argument, so setDoSyncUpdate(false) changes what the subroutine is
		// told to do on accept.
		sub.setArg(3, this.doSyncUpdate);

		try
		{
			sub.call();

			String errorMessage	= sub.getArg(4);

			if(Tools.uniBoolean(errorMessage))
			{
				EclipseOptionPane.showErrorMessage("syncError", this, errorMessage);
			}
			else
			{	// Accepted data order: PDW ID, PDW description, unique key, "*NEW*".
				this.acceptedData.set(1, this.pdw_id);
				this.acceptedData.set(2, this.pdwDesc.getValue());
				this.acceptedData.set(3, this.uniqueKey.getValue());
				this.acceptedData.set(4, "*NEW*");
				this.optionChosen	= true;
				closeWindow();
			}
		}
		catch (Exception ex)
		{
			LOGGER.error("Failed to complete call to subroutine EPDW.SYNC.SEARCH.UPD.", ex);
		}
	}

	private void doPMUpload()
	{
		EclipseSubroutine sub = new EclipseSubroutine("EPDW.SYNC.SEARCH.UPD", 5, this);
		sub.setArg(0, this.pn);
		sub.setArg(1, this.pdw_id);
		sub.setArg(2, "PM.UPLD");

		try
		{
			sub.call();

			String errorMessage	= sub.getArg(4);
			// Argument 1 is read back after the call, so the upload can return the PDW ID it is
			// tied to, which is then stored in acceptedData.
			this.pdw_id			= sub.getArg(1);

			if(Tools.uniBoolean(errorMessage))
			{
				EclipseOptionPane.showErrorMessage("uploadError", this, errorMessage);
			}
			else
			{	// Accepted data order: PDW ID, PDW description, unique key, " Synced".
				this.acceptedData.set(1, this.pdw_id);
				this.acceptedData.set(2, this.pdwDesc.getValue());
				this.acceptedData.set(3, this.uniqueKey.getValue());
				this.acceptedData.set(4, " Synced");
				closeWindow();
			}
		}
		catch (Exception ex)
		{
			LOGGER.error("Failed to complete call to subroutine EPDW.SYNC.SEARCH.UPD.", ex);
		}
	}

	public void inputValueChanged(InputChangeEvent e)
	{
		Object src = e.getSource();

		// Only a non-empty keyword entry starts a search; the field is then cleared and refocused
		// for the next entry.
		if(src.equals(this.keywords) && !this.keywords.getID().isEmpty())
		{
			doSearch();
			this.keywords.clearValue();
			this.keywords.requestFocus();
		}
	}

	public boolean hasExternalMenus()
	{
		return true;
	}

	public Component[] getExternalMenus()
	{
		EMenu[] menus = new EMenu[1];
		menus[0] = new EMenu("File", 'F');
		menus[0].addItem("Accept", KeyEvent.VK_A, KeyEvent.VK_A, this); 			// accept sync data
		menus[0].addItem("Skip", KeyEvent.VK_K, KeyEvent.VK_K, this); 			// skip sync
		menus[0].addSeparator();
		menus[0].addItem("Data Viewer",	KeyEvent.VK_D, KeyEvent.VK_D, this); 		// open Data Viewer for PDW file
		menus[0].addItem("Product Maint", KeyEvent.VK_P, KeyEvent.VK_P, this); 	// open Product Maint for eclipse product
		menus[0].addItem("PM Upload", KeyEvent.VK_U, KeyEvent.VK_U, this); 		// upload eclipse product to PDW
		menus[0].addSeparator();
		menus[0].addItem("Exit", 112, 123, this); 			// exit the dialog

		return menus;
	}

	public void frameOpened(EclipseFrameEvent evt)
	{
		// make sure user is validated to use PDW features
		EDynArray pdwAuth = PDWTools.checkAuth();
		// Attribute 2 of the auth result is the allowed flag and attribute 1 the message, and a
		// refused user gets the window closed before any data is loaded.
		if(!pdwAuth.toBoolean(2))
		{
			EclipseOptionPane.showErrorMessage("no_auth", this, pdwAuth.toString(1));
			closeWindow(false);
			return;
		}

		getData();

		this.keywords.requestFocus();
	}

	private void getData()
	{
		// Argument 1 is in and out: a passed-in PDW ID may come back changed, and argument 3
		// returns one field whose values 1 to 5 are description, price line, UPC, unique key and
		// PDW description.
		EclipseSubroutine sub = new EclipseSubroutine("EPDW.SYNC.SEARCH.GET", 5);
		sub.setArg(0, this.pn);
		sub.setArg(1, this.pdw_id);
		// Pass associated PDW field for unique key
		sub.setArg(2, this.pdwMeta.toString(1));
		// filterInfo is only set through setFilterData, so that call must come before the frame
		// opens for filters to reach this subroutine.
		sub.setArg(3, this.filterInfo);

		try
		{
			sub.call();

			this.pdw_id	= sub.getArg(1);
			EDynArray data	= new EDynArray(sub.getArg(3));

			this.productId.setValue(this.pn);
			this.prodDesc.setValue(data.get(1, 1).raise(1).toString().replace('\u00FD', '\n'));
			this.priceLine.setValue(data.get(1, 2));
			this.upc.setValue(data.get(1, 3));
			// If accepted match passed in, re-populate it on open.
			if(!this.pdw_id.isEmpty())
			{
				this.pdwId.setValue(this.pdw_id);
				this.uniqueKey.setValue(data.get(1, 4));
				this.pdwDesc.setValue(data.get(1, 5).raise(1).toString().replace('\u00FD', '\n'));
			}
		}
		catch (Exception ex)
		{
			LOGGER.error("Failed to complete call to subroutine EPDW.SYNC.SEARCH.GET.", ex);
		}
	}

	public void initContent()
	{
		setPreferredSize(new Dimension(1000, 800));

		this.setTitle("PDW Sync Search");

		// Accepted data order: PDW ID, PDW description, unique key, status.
		this.acceptedData 	= new EDynArray();
		this.pdwFoundItems	= new EDynArray();

		// This pane listens for the search results, so itemFound and searchEnded run for each
		// search started in doSearch.
		this.searchDialog 	= new SearchItemDialog(this, "Search Items", "Searching for Match", 100);
		this.searchDialog.addSearchListener(this);

		this.productId 		= new InputField("productId", null, -1, true);
		this.priceLine 		= new InputField("priceLine", null, -1, true);
		this.prodDesc 		= new TextAreaInput("prodDesc1", 4, 40);
		this.upc 			= new InputField("upc", null, -1, true);

		this.pdwId 			= new InputField("pdwId", null, 25, true);
		this.uniqueKey 		= new InputField("uniqueKey", null, -1, true);
		this.pdwDesc 		= new TextAreaInput("pdwDesc1", 4, 40);

		// The only editable field: every other input is display-only and is filled by getData or
		// by a search.
		this.keywords		= new InputField("keywords", null, 56, false);

		this.productId.setEditable(false);
		this.priceLine.setEditable(false);
		this.prodDesc.setEditable(false);
		this.upc.setEditable(false);

		this.pdwId.setEditable(false);
		this.uniqueKey.setEditable(false);
		this.pdwDesc.setEditable(false);

		this.acceptBtn = new EButton("acceptBtn", "Accept");
		this.skipBtn = new EButton("skipBtn", "Skip");
		this.acceptBtn.addActionListener(this);
		this.skipBtn.addActionListener(this);
		this.keywords.addInputChangeListener(this);

		setLayout(new BorderLayout());
		add(buildNorthPanel(), BorderLayout.NORTH);
		add(buildButtonPanel(), BorderLayout.CENTER);
	}

	private Component buildNorthPanel()
	{
		JPanel northPanel 	= new JPanel(new BorderLayout());

		JPanel fieldsPanel 	= new JPanel(new GridLayout(0, 2));

		InputPanel ip1 		= new InputPanel();
		ip1.add("Product ID", this.productId);
		ip1.add("Description", this.prodDesc);
		ip1.add("UPC", this.upc);
		ip1.add("Price Line", this.priceLine);
		ip1.setBorder(BorderFactory.createTitledBorder("Product Data"));

		InputPanel ip2 		= new InputPanel();
		ip2.add("PDW ID", this.pdwId);
		ip2.add("Description", this.pdwDesc);
		// Reads pdwMeta, so the constructor must have set it before initContent builds the panels.
		if(this.pdwMeta.toString(2).isEmpty())
		{
			ip2.add("Unique Key", this.uniqueKey);
		}
		else
		{	// Use associated PDW field name for unique key
			ip2.add(this.pdwMeta.toString(2), this.uniqueKey);
		}
		// Add empty input row, sized like the PDW ID field.
		JLabel emptyLabel	= new JLabel(" ");
		emptyLabel.setPreferredSize(this.pdwId.getPreferredSize());
		ip2.add(" ", emptyLabel);
		ip2.setBorder(BorderFactory.createTitledBorder("PDW Data"));

		fieldsPanel.add(ip1);
		fieldsPanel.add(ip2);

		InputPanel ip3 = new InputPanel();
		ip3.add("Search Keywords", this.keywords);

		northPanel.add(fieldsPanel, BorderLayout.NORTH);
		northPanel.add(ip3, BorderLayout.CENTER);

		return northPanel;
	}

	private Component buildButtonPanel()
	{
		JPanel panel 		= new JPanel(new FlowLayout());
		// match Skip button size to Accept button.
		this.skipBtn.setPreferredSize(this.acceptBtn.getPreferredSize());
		panel.add(this.acceptBtn);
		panel.add(this.skipBtn);

		return panel;
	}

	public EDynArray getAcceptedData()
	{
		return this.acceptedData;
	}

	private void doSearch()
	{
		EDynArray search_data = new EDynArray();
		// Clearing first means itemFound numbers the hits of each search from 1.
		this.pdwFoundItems.clearValue();

		search_data.append(this.keywords.getID().trim());

		this.searchDialog.startSearch("JAVA.PDW.SEARCH.KEYWORDS",
			search_data.lower(1),
			"EPDW.FILTER.ITEMS",
			"",
			"SEL.CONV.PDW.OE",
			"");
	}

	public void itemFound(Object source, String id, String val)
	{
		int count = this.pdwFoundItems.dcount(1) + 1;
		// val is fixed-width: characters 0 to 1 are the status and 2 to 56 the description, so a
		// value shorter than 57 characters throws; the third hit, for example, goes to value 3.
		this.pdwFoundItems.set(1, count, 1, val.substring(0, 2).trim()); // status
		this.pdwFoundItems.set(1, count, 2, val.substring(2, 57).trim()); // desc
		this.pdwFoundItems.set(1, count, 3, id); // id
	}

	public void searchEnded(Object source)
	{
		// One hit is taken without asking, several open a table to pick from, and zero hits leave
		// the earlier selection in place.
		if(this.pdwFoundItems.dcount(1) == 1)
		{
			this.pdwId.setValue(this.pdwFoundItems.get(1, 1, 3));
 			this.pdwDesc.setValue(this.pdwFoundItems.get(1, 1, 2).toString().replace('\u00FD', '\n'));
			this.pdw_id 		= this.pdwId.getID();
		}
		else if(this.pdwFoundItems.dcount(1) > 1)
		{
			MenuTableDialog dialog = new MenuTableDialog(this, new EDynArray(" \u00FDPDW Description\u00FDPDW ID"), this.pdwFoundItems, this.pdwFoundItems);
			dialog.setTitle("Select PDW match");
			dialog.showDialog();

			// Row 1 of the selected display data is the picked line, with subvalue 3 the ID and 2
			// the description.
			String sel_id 	= dialog.getSelectedDisplayData().get(1, 1, 3).toString();
			String sel_val 	= dialog.getSelectedDisplayData().get(1, 1, 2).toString();
			this.pdwId.setValue(sel_id);
			this.pdwDesc.setValue(sel_val.replace('\u00FD', '\n'));
			this.pdw_id 	= this.pdwId.getID();
		}

		// Update unique key for new PDW id selection, if selection made.
		if(!this.pdw_id.isEmpty() && !this.pdwMeta.toString(2).isEmpty())
		{
			EclipseSubroutine sub = new EclipseSubroutine("EPDW.GET.DATA.VAL", 3);
			sub.setArg(1, this.pdw_id);
			sub.setArg(2, this.pdwMeta.toString(1));

			try
			{
				sub.call();
				this.uniqueKey.setValue(sub.getArg(0).toString());
			}
			catch (Exception ex)
			{
				LOGGER.error("Failed to complete call to subroutine EPDW.GET.DATA.VAL.", ex);
			}
		}
	}

	public boolean isOptionChosen()
	{
		// True after Skip or after a successful Accept.
		return optionChosen;
	}

	public void setFilterData(EDynArray filterData)
	{
		this.filterInfo = filterData;
	}

	public void setDoSyncUpdate(boolean doSyncUpdate)
	{
		this.doSyncUpdate	= doSyncUpdate;
	}

	private boolean optionChosen 	= false;
	private boolean doSyncUpdate 	= true;

	private static final Logger LOGGER = Logger.getLogger(PDWFileSyncSearch.class);
}
