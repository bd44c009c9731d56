/*
 * Provides the common layout for account inquiry screens; subclasses fill it in through the
 * abstract create methods. initContent builds the whole pane in a fixed order: key and date
 * inputs, an account panel of aging, summary and recent-info sections, then contact and credit
 * panels, a table, and finally a status bar. The hooks useSplitPane and isPaginated switch between
 * a plain header and a split pane, and between a paged and a plain table container. Aging bucket
 * names come from a shared static-data cache, which is filled on first use by a server subroutine.
 * setParentItem updates a status-bar label and needs initContent to have created that label first.
 */
package com.obnedor.inquiry;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.PageScrollListener;
import com.obnedor.PageableScrollPane;
import com.obnedor.SessionException;
import com.obnedor.StaticDataManager;
import com.obnedor.Tools;
import com.obnedor.files.Entity;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputPanel;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.table.CompanyPhoneTable;
import com.obnedor.table.EclipseTable;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.UIManager;

public abstract class AbstractAccountInquiry extends ContentPane implements PageScrollListener{
   
    /**
     * Blank status-bar label, created in initContent; its text is set elsewhere.
     */
    protected ELabel ID_label;                    
                    
    protected DateInput asof_field;
    protected ELabel start_field;
    protected JLabel account_type_label;

    /**
     * Value labels for the seven aging rows, created in createAgingPanel and placed beside the six
     * bucket names and "Total" in this order.
     */
    protected ELabel future_amt;
    protected ELabel current_amt;
    protected ELabel amt_31_60;
    protected ELabel amt_61_90;
    protected ELabel amt_91_120;
    protected ELabel over_120_amt;
    protected ELabel total_amt;
    
    protected EclipseStatusBar status_bar;
    protected ELabel branch_label;   
    protected ELabel filtered_label;
    protected ELabel parent_label; 
    protected ELabel currency_field; 

    /** Table of contact names and phone numbers */
    protected CompanyPhoneTable contacts;             
    
    /**
     * The title is handed straight to ContentPane.
     */
    public AbstractAccountInquiry(String title){
        super(title);
    }
    
    //******************************** Pane Initialization *******************************************
    
    public void initContent(){                
        // Create Aging Panel
        JPanel aging_panel = new JPanel();
        aging_panel.setLayout(new BoxLayout(aging_panel, BoxLayout.X_AXIS));
        aging_panel.add(createAgingPanel());

        // Create Financial Summary Panel
        JPanel summary_panel = new JPanel(new BorderLayout(0,3));
        summary_panel.add(createSummaryPanel());

        // Create Recent Info Panel
        JPanel recent_panel_left = new JPanel(new BorderLayout(0,3));
        recent_panel_left.add(new JSeparator(JSeparator.HORIZONTAL),BorderLayout.NORTH);
        recent_panel_left.add(createLeftRecentInfoPanel());
        JPanel recent_panel_right = new JPanel(new BorderLayout(0,3));
        recent_panel_right.add(new JSeparator(JSeparator.HORIZONTAL),BorderLayout.NORTH);
        recent_panel_right.add(createRightRecentInfoPanel());

        // Create Contact Info
        JPanel contact_info_panel = new JPanel(new BorderLayout());
        contact_info_panel.setBorder(BorderFactory.createTitledBorder("Contact Information"));
        // The contacts field is assigned inside the add call, so it is set once initContent has
        // run.
        contact_info_panel.add(contacts = createContactInfo(),BorderLayout.CENTER);

        // Create Credit Information
        JPanel credit_panel = new JPanel(new BorderLayout());
        credit_panel.setBorder(BorderFactory.createTitledBorder("Credit Information"));
        credit_panel.add(createCreditPanel(),BorderLayout.CENTER);

        Insets NoBorderInsets = new Insets(0,0,0,0);

        JPanel top_panel = new JPanel(new GridBagLayout());
        JPanel keys_panel = new JPanel(new GridBagLayout());
        JPanel acct_info_panel = new JPanel(new GridBagLayout());
        acct_info_panel.setBorder(BorderFactory.createTitledBorder("Account Information"));
        
        // Main input goes in column 0 and the date panel in column 1, both filling their cells
        // with equal weight.
        GridBagConstraints gcKeys = new GridBagConstraints(0,0,1,1,1,1,GridBagConstraints.CENTER,GridBagConstraints.BOTH, NoBorderInsets,0,0);
        keys_panel.add(createMainInput(),gcKeys);
        ++gcKeys.gridx;
        keys_panel.add(createDatePanel(),gcKeys);
        
        
        // Create the GridLayoutConstraint for the GridBagLayout using the arguments.
        GridBagConstraints gc = new GridBagConstraints(0,0,1,1,1,1,GridBagConstraints.CENTER,GridBagConstraints.BOTH,NoBorderInsets,0,0);

        // The account grid is two by two: aging beside summary in row 0, then the left and right
        // recent-info panels in row 1.
        acct_info_panel.add(aging_panel,gc);
        ++gc.gridx;
        acct_info_panel.add(summary_panel,gc);
        gc.gridx=0;
        ++gc.gridy;
        acct_info_panel.add(recent_panel_left,gc);
        ++gc.gridx;
        acct_info_panel.add(recent_panel_right,gc);
        // gc is reused with its leftover gridx and gridy for top_panel; since acct_info_panel is
        // that panel's only child and empty GridBag rows and columns take no space, these indices
        // only matter if more children are added.
        ++gc.gridy;

        gc.gridheight = 2;

        gc.insets = new Insets(2,5,0,0);
        top_panel.add(acct_info_panel,gc);

        JPanel top_panel_right = new JPanel(new GridBagLayout());
        GridBagConstraints gc2 = new GridBagConstraints(0,0,1,1,1,1,GridBagConstraints.CENTER,GridBagConstraints.BOTH,NoBorderInsets,0,0);
        top_panel_right.add(contact_info_panel,gc2);
        ++gc2.gridy;
        gc2.insets = new Insets(0,2,0,5);
        top_panel_right.add(credit_panel,gc2);

        // Main Panel
        JPanel up = new JPanel(new BorderLayout(5,5));
        setLayout(new BorderLayout(5,5));

        // With a split pane, the user can resize the account side against the contact and credit
        // side; otherwise both sit side by side in a fixed grid.
        if(useSplitPane()){
            //the kind of work-around you do with splitPanes...
            top_panel.setMaximumSize(new Dimension(0,0));
            top_panel_right.setMaximumSize(new Dimension(0,0));

            top_panel.setMinimumSize(new Dimension(0,0));
            top_panel_right.setMinimumSize(new Dimension(0,0));

            splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,top_panel,top_panel_right);

            splitPane.setOneTouchExpandable(true);
            
            splitPane.setDividerSize(10);

            //Add to the NORTH of the "up" panel
            up.add(keys_panel,BorderLayout.NORTH);

            //Add to the CENTER of the "up" panel
            up.add(splitPane,BorderLayout.CENTER);
        }else{
            JPanel header = new JPanel(new GridBagLayout());

            GridBagConstraints gc3 = new GridBagConstraints(0,0,1,1,1,1,GridBagConstraints.CENTER,GridBagConstraints.BOTH,NoBorderInsets,0,0);

            header.add(top_panel,gc3);
            ++gc3.gridx;

            header.add(top_panel_right, gc3);

            //Add to the NORTH of the "up" panel
            up.add(keys_panel,BorderLayout.NORTH);

            //Add to the CENTER of the "up" panel
            up.add(header,BorderLayout.CENTER);
        }

        //Add to the NORTH of the "this" panel
        this.add(up,BorderLayout.NORTH);

        //Next, let's add the table pane
        EclipseTable table = createTable();

        // A paginated table adds this pane as a page listener; the three listener methods here do
        // nothing, so a subclass must override them for paging to have any effect.
        if (isPaginated()) {

            PageableScrollPane pgPane = table.getPageableScrollContainer();
            pgPane.addPageScrollListener(this);

            //Add the pageableScrollPane to the CENTER of this ContentPane
            this.add(pgPane,BorderLayout.CENTER);
        } else {
            //Add the ScrollContainer to the CENTER of this ContentPane
            this.add(table.getScrollContainer(),BorderLayout.CENTER);
        }

        status_bar = new EclipseStatusBar();

        // Status-bar items appear in the order added: id, currency, branch, filtered, parent, page
        // number, then the table's line info.
        ID_label = new ELabel("id");
        status_bar.add("",ID_label,15,0);

        //CurrencyDisplay Label
        currency_field = new ELabel("currency");
        status_bar.add("Currency :    ",currency_field,20,.2);


        branch_label = new ELabel("branch");
        status_bar.add(branch_label,15);

        filtered_label = new ELabel("filtered");
        status_bar.add("",filtered_label,15);

        parent_label = new ELabel("parent");
        // Clears the parent label before it is shown so it starts blank.
        setParentItem(null);
        status_bar.add(parent_label,15);

        // pageLabel is initialized at its declaration, so it exists here even though initContent
        // never creates it.
        status_bar.add("", pageLabel,10,.4);

        //Add the line info component to the status bar
        status_bar.add("", table.getLineInfoComponent(), 10,.4);

        //Set the Foreground and it make Opaque
        currency_field.setForeground(Color.red);
        // The currency label is shown in red text and made opaque, so its background is painted.
        currency_field.setOpaque(true);

        add(status_bar,BorderLayout.SOUTH);
    }

    /**
     * Subclasses return true to get the split-pane layout.
     */
    protected boolean useSplitPane(){
        return false;
    }

    //************************* Parent Management Methods *********************************

    protected void setParentItem(Entity entity){
        // A null entity just blanks the label.
        if(entity == null){
            parent_label.setText("");
            return;
        }
        // An entity with a non-empty children list is shown as a parent, whatever its bill-to or
        // parent fields say.
        boolean is_parent = !entity.getField(Entity.CHILDREN_LIST).equals("");
        String bill_to_id = entity.getField(Entity.BILL_TO).toString();
        String parent_id = entity.getField(Entity.PARENT_ID).toString();
        // When a bill-to id exists, the bill-to entity's parent replaces the entity's own, with a
        // "B" prefix as a marker; for example, bill-to "100" whose PARENT_ID is "7" gives "B7",
        // shown as "Bill-To Parent : 7". A bill-to with an empty PARENT_ID still gives "B", so the
        // label then ends after the colon.
        if(!bill_to_id.equals("")){
            Entity bill_to = new Entity(bill_to_id);
            parent_id = bill_to.getField(Entity.PARENT_ID).toString();
            parent_id = "B"+parent_id;
        }
        if(is_parent){
            parent_label.setText("Parent Customer");
            parent_label.setForeground(Color.red);
        }else if(!parent_id.equals("")){
            if(parent_id.startsWith("B")){
                parent_id = parent_id.substring(1);
                parent_label.setText("Bill-To Parent : "+parent_id);
            }else{
                parent_label.setText("Parent : "+parent_id);
            }
            parent_label.setForeground(Color.red);
        }else{
            parent_label.setText("");
        }
    }

    //***************************************************************************************************

    protected abstract Component createMainInput();
    protected abstract Component createSummaryPanel();
    protected abstract Component createCreditPanel();
    protected abstract Component createLeftRecentInfoPanel();
    protected abstract Component createRightRecentInfoPanel();
    /**
     * Each abstract factory is called once by initContent, in this order: main input, date panel,
     * aging, summary, left and right recent info, contacts, credit, table.
     */
    protected abstract EclipseTable createTable();

    // to know if this table is paginated or it has the default table pane
    public boolean isPaginated() {
        // Subclasses return true to get a PageableScrollPane instead of the plain scroll
        // container.
        return false;
    }

    //******************************** Date Panel *****************************************************

    protected Component createDatePanel(){
        start_field = new ELabel("start", "          ");
        start_field.setForeground(UIManager.getColor("EclipseLabelValueColor"));
        asof_field = new DateInput("AsOfDate");
        asof_field.setPreferredWidth(16);
        JLabel asof_label = new JLabel("As of");
        // Pairing the label with the field lets the Alt+A mnemonic move focus to the as-of date.
        asof_label.setLabelFor(asof_field);
        asof_label.setDisplayedMnemonic('A');
        account_type_label = new JLabel("");
        account_type_label.setForeground(Color.RED);

        JPanel comp = new JPanel(new GridBagLayout());
        GridBagConstraints gc = Tools.createConstraints();
        gc.anchor = GridBagConstraints.WEST;

        comp.add(new JLabel("Start "),gc);
        ++gc.gridx;
        // start_field and the strut are added without constraints, so GridBagLayout places them by
        // its defaults; the gridx increments still move the column for the labels that follow.
        comp.add(start_field);
        ++gc.gridx;
        comp.add(Box.createHorizontalStrut(10));
        ++gc.gridx;
        comp.add(asof_label,gc);
        ++gc.gridx;
        // Only the as-of field takes extra width; weightx is then reset so the account type label
        // stays at its preferred size.
        gc.weightx=1;
        comp.add(asof_field,gc);
        gc.weightx=0;
        ++gc.gridx;
        comp.add(account_type_label,gc);
        return comp;
    }

    //***************************************************************************************************

    public static EDynArray getAgingBucketNames6Col() throws SessionException {
      // The names are cached in static data under this key, so the subroutine runs only while the
      // cache is null or empty.
      String aging_labels = (String)com.obnedor.StaticDataManager.getData("AR_AGING_BUCKET_NAMES_6");
         
      if(aging_labels==null || aging_labels.equals("")){
         // Argument 1 is set to "1" before the call, and the result is read back from argument 0
         // and stored in the cache for later calls.
         EclipseSubroutine subr = new EclipseSubroutine("AR.AGING.BUCKET.NAMES",2);
         subr.setArg(1,"1");
         subr.call();  
         aging_labels = subr.getArg(0);
         com.obnedor.StaticDataManager.setData("AR_AGING_BUCKET_NAMES_6",aging_labels,true,false);
      }
        
      // The caller reads the six bucket names as positions 1 to 6 of this array.
      return new EDynArray(aging_labels);
    }

    //***************************************************************************************************

    protected Component createAgingPanel(){

        // Aging
        future_amt = new ELabel("future_amt", "", 4);
        future_amt.setForeground(UIManager.getColor("EclipseLabelValueColor"));

        current_amt = new ELabel("current_amt", "", 4);
        current_amt.setForeground(UIManager.getColor("EclipseLabelValueColor"));

        amt_31_60 = new ELabel("amt_31_60", "", 4);
        amt_31_60.setForeground(UIManager.getColor("EclipseLabelValueColor"));

        amt_61_90 = new ELabel("amt_61_90", "", 4);
        amt_61_90.setForeground(UIManager.getColor("EclipseLabelValueColor"));

        amt_91_120 = new ELabel("amt_91_120", "", 4);
        amt_91_120.setForeground(UIManager.getColor("EclipseLabelValueColor"));

        over_120_amt = new ELabel("over_120_amt", "", 4);
        over_120_amt.setForeground(UIManager.getColor("EclipseLabelValueColor"));

        total_amt = new ELabel("total_amt", "", 4);
        total_amt.setForeground(UIManager.getColor("EclipseLabelValueColor"));

        JPanel comp = new JPanel(new GridBagLayout());
        
        //here is where our GridBagLayouting happens...
        GridBagConstraints gc = new GridBagConstraints();
        gc.anchor = GridBagConstraints.NORTHWEST;
        gc.fill = GridBagConstraints.BOTH;
        gc.weightx = 0.0;
        gc.weighty = 1.0;
        gc.gridwidth = 1;
        gc.gridheight = 1;
        gc.gridx = 0;
        gc.gridy = 0;
        
        // On a SessionException, an error dialog is shown and the details are logged; age_labels
        // keeps whatever value it held before.
        try{
          age_labels = getAgingBucketNames6Col();
        } catch (SessionException e) {
          String msg = "Error encountered while calling " + "AR.AGING.BUCKET.NAMES" + ".";
          String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
          LOGGER.error(msg, e, addlInfo);  
        }
        
        // Column 0 holds bucket names 1 to 6 in rows 0 to 5 and "Total" in row 6; column 1 repeats
        // the rows with the amount labels, so for example row 2 pairs bucket name 3 with
        // amt_31_60.
        comp.add(new JLabel(age_labels.get(1).toString()), gc);
        ++gc.gridy;
        comp.add(new JLabel(age_labels.get(2).toString()),gc);
        ++gc.gridy;
        comp.add(new JLabel(age_labels.get(3).toString()),gc);
        ++gc.gridy;
        comp.add(new JLabel(age_labels.get(4).toString()),gc);
        ++gc.gridy;
        comp.add(new JLabel(age_labels.get(5).toString()),gc);
        ++gc.gridy;
        comp.add(new JLabel(age_labels.get(6).toString()),gc);
        ++gc.gridy;
        comp.add(new JLabel("Total"),gc);
        // Giving the value column weight 1 while names stay at 0 sends all extra width to the
        // amounts.
        gc.weightx = 1.0;
        gc.gridx = 1;
        gc.gridy = 0;
        comp.add(future_amt,gc);
        ++gc.gridy;
        comp.add(current_amt,gc);
        ++gc.gridy;
        comp.add(amt_31_60,gc);
        ++gc.gridy;
        comp.add(amt_61_90,gc);
        ++gc.gridy;
        comp.add(amt_91_120,gc);
        ++gc.gridy;
        comp.add(over_120_amt,gc);
        ++gc.gridy;
        comp.add(total_amt,gc);


        // Rather than just returning comp, we'll package the result into an
        // InputPanel.

        InputPanel p = new InputPanel();
        p.add(comp);

        return p;
    }

    //************************ Contact Information *****************************************************

    protected CompanyPhoneTable createContactInfo() {
        // Subclasses may override this to supply a different contact table; initContent stores the
        // result in contacts.
        return new CompanyPhoneTable("Name","Phone #",true);
    }

    /**
     * Opens the order through Tools; v_only is passed along to control view-only access.
     */
    protected void viewOrder(String order_num,boolean v_only){
        Tools.viewEditString(this,order_num,v_only);
    }

    // Because we implement PageScrollListener, there are three methods
    // we need to override.
    public void gotoPageSelected(){};
    /**
     * Empty hooks required by PageScrollListener; they are used only when isPaginated returns
     * true.
     */
    public void nextPageSelected(){};
    public void previousPageSelected(){};

// ******************************* PageableScrollContainer Methods **************************

    protected ELabel pageLabel = new ELabel("page_num");

    /**
     * Set only when useSplitPane returns true; it stays null otherwise.
     */
    protected JSplitPane splitPane;
    
    /**
     * Filled by createAgingPanel from getAgingBucketNames6Col and read as positions 1 to 6.
     */
    protected EDynArray age_labels;
    /**
     * Names the class for the logger and for the error dialog in createAgingPanel.
     */
    private static final String CLASS_NAME = AbstractAccountInquiry.class.getName();
    private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);
    
}
