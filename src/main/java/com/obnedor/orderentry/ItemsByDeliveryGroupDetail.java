/*
 * Shows the items of one order grouped by delivery (packing) group: a list of group names on the
 * left and a read-only table of the chosen group's items on the right. The constructor reads the
 * ledger detail records on the order's current generation and caches each product's price and
 * price override in pricing. When the frame opens, updateViewFromModel fetches the line items from
 * LineItemService, fills the list with sorted group names plus Unassigned when needed, and selects
 * the first entry. That selection fires valueChanged, which builds table rows for the group from
 * each line's item tags, ledger quantities and cached prices.
 */
package com.obnedor.orderentry;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EList;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseSession;
import com.obnedor.Tools;
import com.obnedor.files.FieldKey;
import com.obnedor.files.Ledger;
import com.obnedor.files.LedgerDetail;
import com.obnedor.files.OrderTools;
import com.obnedor.framework.webserviceutilities.WebServiceException;
import com.obnedor.framework.webserviceutilities.XmlConverter;
import com.obnedor.inputs.Validation;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.util.SolarWebServiceUtilities;
import com.intuit.dms.application.orderentry.api.LineItemService;
import com.intuit.dms.framework.domainobjects.lineitem.ItemTag;
import com.intuit.dms.framework.domainobjects.lineitem.LineItem;
import com.intuit.dms.framework.logging.Logger;
import com.intuit.dms.persistence.solarsessionregistry.api.SessionToken;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.DefaultListModel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

@SuppressWarnings("deprecation")
public class ItemsByDeliveryGroupDetail extends ContentPane implements ListSelectionListener
{
    // Finals
    private static final String TITLE = "Items By Delivery Group Detail";
    /**
     * List entry for lines that have no item tags; valueChanged compares the selection to it by
     * string equality, so a tag group literally named Unassigned is shown together with the
     * untagged lines.
     */
    private static final String UNASSIGNED_PACKING_GROUP = "Unassigned";
	private static final Logger logger = Logger.getLogger(ItemsByDeliveryGroupDetail.class);

    // Attributes        
    private Ledger                          ledger;
    /**
     * Holds the group names; each selection change here drives valueChanged.
     */
    private EList                           packingGroupList;
    private EclipseTable                    itemTagsTable;
    /**
     * Filled by updateViewFromModel; it stays null until the frame opens, or after a failed
     * service call, and valueChanged iterates it.
     */
    private List<LineItem>                  lineItems = null;
    
    // Array Constants
    private static final int    NUM_COLUMNS                         = 6;        
    private static final int    MAX_QUANTITY_LEN                    = 6;        
    private static final int    MAX_PACKING_GROUP_LEN               = 50;        
    private static final int    MAX_COMMENT_LEN                     = 20;        
    private static final int    MAX_DELIVERY_LABEL_PER_LEN          = 15;        
    /**
     * Maps a product id string to a three-value array of product id, price and price override;
     * built once in the constructor and read by getItemExtendedPrice.
     */
    private HashMap<String, EDynArray>	pricing;


    /**
     * Constructor for class <code>ItemsByDeliveryGroupDetail</code>
     */
    public ItemsByDeliveryGroupDetail()
    {
        super(TITLE);
    }
    
    
    /**
     * Constructor for class <code>ItemsByDeliveryGroupDetail</code>
     * 
     * @param ledger the order whose items are shown
    */
    public ItemsByDeliveryGroupDetail(Ledger ledger)
    {
        this();
        this.ledger = ledger;
        // Current generation, used to read each item's price and override for that generation.
        int gen = ledger.getGen();
        
        // ITEMS_ON_GEN holds the ledger detail ids of the items on this generation, one id per
        // value position.
        EDynArray items = new EDynArray(ledger.getField(Ledger.ITEMS_ON_GEN));
        pricing = new HashMap<String, EDynArray>();
        
		// Positions are 1-based and run up to the value count, so an empty field leaves pricing
		// empty.
		for( int pos = 1; pos <= items.dcount(1, 1); ++pos )
		{
			LedgerDetail det = LedgerDetail.readLedgerDetail(ledger.getID(),
					items.get(1, 1, pos).toString());

			EDynArray itemPrice = new EDynArray();
			itemPrice.set(1,1,det.getField(LedgerDetail.PRODUCT_ID));
			itemPrice.set(1,2,Tools.oconvMR(det.getField(LedgerDetail.PRICE, gen), 9));
			itemPrice.set(1,3,Tools.oconvMR(det.getField(LedgerDetail.PRC_OVRD, gen), 9));
			
			// Keyed by product id, so when two lines carry the same product the later line's
			// prices replace the earlier one's.
			pricing.put(det.getField(LedgerDetail.PRODUCT_ID), itemPrice);
		}
		
	}


    //##############################################################
    // ContentPane methods
    //##############################################################

    /* 
    * @see com.obnedor.ContentPane#initContent()
    */
    public void initContent()
    {
        // Initialize variables
        setLayout(new BorderLayout());

        // Build the layout
        JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, createListPanel(), createTablePanel());
        add(splitPane, BorderLayout.CENTER);

        // Runs after createTablePanel has registered the table through addViewOnlyComponent, so
        // the table falls under this setting.
        setViewOnly(true);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.obnedor.ContentPane#frameOpened(com.obnedor.EclipseFrameEvent)
     */
    public void frameOpened(EclipseFrameEvent evt)
    {
        // Needs packingGroupList and itemTagsTable, which initContent creates through
        // createListPanel and createTablePanel.
        updateViewFromModel();
    }


    //##############################################################
    // methods
    //##############################################################
    
    /**
     * @return Component
     */
    private Component createListPanel()
    {
        packingGroupList = new EList(new DefaultListModel());
        // Registering this pane makes every selection change in the list call valueChanged.
        packingGroupList.addListSelectionListener(this);
        JScrollPane sp = new JScrollPane(packingGroupList);
        sp.setBorder(new TitledBorder("Delivery Groups"));
        sp.setPreferredSize(new Dimension(150, 300));
        return sp;
    }    
    
    /**
     * @return Component
     */
    private Component createTablePanel()
    {
        EclipseTableColumn cols[] = new EclipseTableColumn[NUM_COLUMNS];
        // The product column's validation gets the order through setOrderInformation, so ledger
        // must already be set, which only the one-argument constructor does.
        Validation packingGroupValidation = new Validation("S:VERF.ITEM.TAG.GROUP", "");
        packingGroupValidation.setOrderInformation(ledger, null, null);

        cols[0] = TableColumnFactory.createNumberColumn("Delivery Group Qty", MAX_QUANTITY_LEN, 0, -1, true, 80);
        cols[1] = TableColumnFactory.createNumberColumn("Ship Qty", MAX_QUANTITY_LEN, 0, -1, true, 40);
        // The product column is sized with MAX_PACKING_GROUP_LEN.
        cols[2] = TableColumnFactory.createInputTableColumn("Product", packingGroupValidation, MAX_PACKING_GROUP_LEN, false, false, true, 220);
        cols[3] = TableColumnFactory.createInputTableColumn("Comment", null, MAX_COMMENT_LEN, true, false, true, 80);
        cols[4] = TableColumnFactory.createInputTableColumn("Delivery Label Per", null, MAX_DELIVERY_LABEL_PER_LEN, true, false, true, 60);
        cols[5] = TableColumnFactory.createNumberColumn("Ext Price", 3, 0, false, 40);
        // Totaled so the table sums the extended prices; when prices are hidden the column holds
        // "***" instead of numbers.
        cols[5].setIsTotaled(true);

        itemTagsTable = new EclipseTable(cols, false, false, true);
        itemTagsTable.setEnterToTabMap();
        itemTagsTable.addTableInputChangeListener(this);
        addViewOnlyComponent(itemTagsTable);

        JPanel p = new JPanel(new BorderLayout());
        p.setBorder(new TitledBorder("Items"));
        p.add(itemTagsTable.getScrollContainer(), BorderLayout.CENTER);
        p.setPreferredSize(new Dimension(640, 300));

        return p;
    }
        
    /*
    * @see javax.swing.event.ListSelectionListener#valueChanged(javax.swing.event.ListSelectionEvent)
    */
    public void valueChanged(ListSelectionEvent e)
    {
        // Acts only on the final event of a selection change, so dragging across entries rebuilds
        // the table once.
        if (e.getSource() == packingGroupList && !e.getValueIsAdjusting())
        {
            String selectedPackingGroup = (String) packingGroupList.getSelectedValue();
            StringBuffer sb = new StringBuffer();

            //Check whether the user may see prices
            boolean displayCostPurchaseOrder = OrderTools.orderEntryWriterCostAuth( ledger );

            // Null when nothing is selected, such as after model.clear(); the buffer then stays
            // empty and the table is emptied.
            if (selectedPackingGroup != null)
            {
                for (LineItem line : lineItems)
                {
                    // Tags are parsed again from the line's raw tag list rather than read back
                    // from what setItemTags stored.
                    List<ItemTag> itemTags = loadItemTags(line);
                    int numItemTags = itemTags.size();

                    // Untagged lines appear only under Unassigned; for any other group they have
                    // no tags to match and add no row.
                    if (numItemTags == 0 && UNASSIGNED_PACKING_GROUP.equals(selectedPackingGroup))
                    {
                        // A zero quantity on the line falls back to the ledger detail's ordered
                        // quantity; for example getQuantity() 0, QTY_ORDERED 5 and QSign 1 give 5.
                        int qtyOrdered =  (line.getQuantity() == 0) ? getQtyOrdered(line.getProduct().getId(),line.getId()) : line.getQuantity();
                        int qtyShipped = getQtyShipSpecificGen(line.getProduct().getId(),line.getId());
                        // A line counts as on this generation only if its unsigned shipped quantity
                        // here is positive. Zero or negative shows both quantities as "0".
                        boolean isItemSpecificGen = qtyShipped * ledger.getQSign() > 0;

                        sb.append((isItemSpecificGen ? Integer.toString(qtyOrdered) : "0") + "\u00FD");
                        sb.append((isItemSpecificGen ? Integer.toString(qtyShipped) : "0") + "\u00FD");
                        sb.append(line.getProduct().getDescription() + "\u00FD");
                        // Comment and delivery label per stay blank for untagged lines.
                        sb.append("" + "\u00FD");
                        sb.append("" + "\u00FD");

                        if (!displayCostPurchaseOrder)
                        {
                            sb.append("***");
                        }
                        else
                        {
                            // The price uses qtyOrdered even when the shown quantity is "0"
                            // because the line has no shipment on this generation.
                            sb.append(getItemExtendedPrice(line.getProduct().getId(),qtyOrdered));
                        }

                        sb.append('\u00FE');

                        // The tag loop below only applies to line items that have item tags.
                        continue;
                    }

                    for (ItemTag tag : itemTags)
                    {
                        // One row per matching tag, so a line with two tags in the selected group
                        // shows twice, each row with its own tag quantity.
                        if (selectedPackingGroup.equals(tag.getPackingGroup()))
                        {
                            // The ordered quantity comes from the tag, not the line, so each row
                            // shows that group's share.
                            int qtyOrdered = tag.getQuantity();
							// Shipped quantity is read for the whole line, so every tag row of one
							// line shows the same shipped figure.
							int qtyShipped = getQtyShipSpecificGen(line.getProduct().getId(),line.getId());
							boolean isItemSpecificGen = qtyShipped * ledger.getQSign() > 0;

							sb.append((isItemSpecificGen ? Integer.toString(qtyOrdered) : "0") + "\u00FD");
							sb.append((isItemSpecificGen ? Integer.toString(qtyShipped) : "0") + "\u00FD");
                            sb.append(line.getProduct().getDescription() + "\u00FD");
                            sb.append(tag.getComment() + "\u00FD");
                            sb.append(line.getLabelPerSetting() + "\u00FD");

                            if (!displayCostPurchaseOrder)
                            {
                                sb.append("***");
                            }
                            else
                            {
                                sb.append(getItemExtendedPrice(line.getProduct().getId(),qtyOrdered));
                            }

                            sb.append('\u00FE');
                        }
                    }                    
                }
            }

            itemTagsTable.setData(new EDynArray(sb.toString()));
        }
    }

    /**
	 * Get the quantity ordered for an item regardless of the generation it is
	 * on
	 *
	 * @param prodId
	 * @param ldid
	 * @return
	 */
	private int getQtyOrdered(int prodId, String ldid)
	{
		LedgerDetail detail = LedgerDetail.readLedgerDetail(ledger.getID(), ldid);
		int qtyOrdered = 0;

		int qsign = ledger.getQSign();
		// QTY_ORDERED is read without a generation, unlike getQtyShipSpecificGen, and multiplied
		// by the ledger's quantity sign; for example a stored 4 with QSign -1 gives -4.
		qtyOrdered = detail.getEField(LedgerDetail.QTY_ORDERED).toInt() * qsign;

		return qtyOrdered;
	}
	
	/**
	 * Get the item extended price for a specific quantity
	 *
	 * @param prodId
	 * @param quantity
	 * @return
	 */
    private String getItemExtendedPrice(Integer prodId, Integer quantity)
    {
		// Keys are product id strings, so the lookup matches only when PRODUCT_ID was stored in
		// the same form Integer.toString produces.
		EDynArray item = pricing.get(Integer.toString(prodId));
		if (item!=null){
			Double priceOvr = item.get(1,3).toDouble();
			// A positive override wins, otherwise the price is used; for example override 0, price
			// 2.5 and quantity 4 give "10.0".
			Double price = priceOvr > 0 ? priceOvr : item.get(1,2).toDouble();
			Double extPrice = price*quantity;
			return extPrice.toString();
		}
		// Products with no entry in pricing, such as ones not on the current generation's item
		// list, show "0".
		return "0";
	}

	/**
	 * Gets the quantity shipped for this product, but needs to be for this
	 * line item and this generation
	 *
	 * @param prodId
	 * @param ldid
	 * @return
	 */
	private int getQtyShipSpecificGen(int prodId, String ldid)
	{
		int gen = ledger.getGen();
		int qsign = ledger.getQSign();
		LedgerDetail detail = LedgerDetail.readLedgerDetail(ledger.getID(), ldid);
		// Reads QTY_SHIPPED for the current generation only and signs it with QSign.
		int qtyShipped = detail.getEField(LedgerDetail.QTY_SHIPPED, gen).toInt() * qsign;

		return qtyShipped;
	}

    /**
     * @param lineItems List
     *
     * @return boolean
     */
    private boolean isAnyLineItemUnassigned(List<LineItem> lineItems)
    {
        boolean isUnassigned = false;
        int numLineItems = lineItems.size();

        // Stops at the first unassigned line.
        for (int i = 0; !isUnassigned && i < numLineItems; i++)
        {
            isUnassigned = isUnassigned(lineItems.get(i));
        }

        return isUnassigned;
    }


    /**
     * @param lineItem LineItem
     *
     * @return boolean
     */
    private boolean isUnassigned(LineItem lineItem)
    {
        EDynArray fixedLineItem = new EDynArray(fixOutData(lineItem.getItemTagList()));
        int itemTagCt = Tools.dcount(fixedLineItem, '\u00FE');

        // Zero tag entries means the line belongs to no group.
        return (itemTagCt == 0);
    }
    
    
    /**
     * Extract the set of unique packing group names from a list of line items.
     *
     * @param lines List&lt;LineItem&gt; List of LineItems
     *
     * @return Set&lt;String&gt; sorted set of the non-empty packing group names
     */
    private Set<String> getUniquePackingGroups(List<LineItem> lines)
    {
    	// TreeSet drops duplicate names and sorts them, which sets the order of the list.
    	Set<String> categories = new TreeSet<String>();

        for (LineItem line : lines)
        {
            EDynArray fixedLineItem = new EDynArray(fixOutData(line.getItemTagList()));
            int itemTagCt = Tools.dcount(fixedLineItem, '\u00FE');

            for (int i = 1; i <= itemTagCt; i++)
            {
                // Field 2 of each tag entry is the group name, the same field loadItemTags reads.
                String group = fixedLineItem.get(i, 2, 1).toString();

                // Tags with an empty group are left out, and because such a line still has tags it
                // is not counted as Unassigned either, so those tags appear under no entry.
                if (!group.equals(""))
                {
                    categories.add(group);                    
                }
            }
        }

        return categories;
    }

    /**
     * Reloads the line items from the server and rebuilds the delivery group list.
     */
    private void updateViewFromModel()
    {
    	// Reloads on every call; on a service error the result is null and the list keeps its
    	// earlier entries.
    	lineItems = getLineItemsFromServer();

        if (lineItems != null && lineItems.size() > 0)
        {
            DefaultListModel model = (DefaultListModel) packingGroupList.getModel();
            // Cleared first so a repeated call does not duplicate entries.
            model.clear();
            Set<String> categories = getUniquePackingGroups(lineItems);

            for (String node : categories)
            {
                model.addElement(node);
            }

            // Add the Unassigned packing group to the list.
            if (isAnyLineItemUnassigned(lineItems))
            {
                // Added after the sorted groups, so Unassigned sits last in the list.
                model.addElement(UNASSIGNED_PACKING_GROUP);
            }

            if (packingGroupList.getModel().getSize() > 0)
            {
                // Selecting index 0 fires valueChanged, which fills the table for that group.
                packingGroupList.setSelectedIndex(0);
            }
        }
    }

    private List<LineItem> getLineItemsFromServer() {
		List<LineItem> lineItems = null;

		try
		{
			LineItemService itws = SolarWebServiceUtilities.findServiceEndpoint(LineItemService.class);
			SessionToken session = EclipseSession.getSessionDelegate().getSessionToken();
			LineItem lineItem = new LineItem();
			// The generation list comes from the ledger record, so line items from all listed
			// generations are fetched while the shown quantities use the current one.
			String genList = getAllGens(ledger.getID());

			String payload = itws.getLineItems(session, "-1", ledger.getID(), genList, XmlConverter.objectToXml(lineItem));

			lineItems = (List) XmlConverter.xmlToCollection(payload, ArrayList.class, LineItem.class);

			for (LineItem currItem : lineItems)
			{
				// Each item's raw tag list is parsed and stored on the item as ItemTag objects.
				currItem.setItemTags(loadItemTags(currItem));
			}
		}
		catch (WebServiceException wse)
		{
			// Only WebServiceException is caught; the method then returns null.
			logger.error("Error retrieving LineItems from server: " + wse.getMessage());
		}

		return lineItems;
	}

    private ArrayList<ItemTag> loadItemTags(LineItem currItem)
	{
		EDynArray fixedLineItem = new EDynArray(fixOutData(currItem.getItemTagList()));
		ArrayList<ItemTag> fixedItemTags = new ArrayList<ItemTag>();
		int itemTagCt = Tools.dcount(fixedLineItem, '\u00FE');
		ItemTag fixedItemTag;

		for (int i = 1; i <= itemTagCt; i++)
		{
			fixedItemTag = new ItemTag();
			fixedItemTag.setQuantity(fixedLineItem.get(i, 1, 1).toInt());
			fixedItemTag.setPackingGroup(fixedLineItem.get(i, 2, 1).toString());
			fixedItemTag.setComment(fixedLineItem.get(i, 3, 1).toString());

			fixedItemTags.add(fixedItemTag);
		}

		return fixedItemTags;
	}

    private String getAllGens(String orderId)
	{
		FieldKey keys[] = { Ledger.GEN_ID };
		// Reads only the GEN_ID field of the LEDGER record, and its text is passed on as the
		// generation list.
		EDynArray fields[] = Tools.readRecord("LEDGER", orderId, keys);

		return fields[0].toString();
	}

	/**
	 * Some data will be a result of a query. This data will have textual
	 * placeholders (:AM;, :VM;, :SVM;, :SSVM;) instead of the mark characters.
	 *
	 * This method replaces the placeholders with the real marks so the UI can
	 * process the data.
	 */
    private static String fixOutData(String value)
	{
		String retVal = value;

		// replaceAll takes a regex, but these placeholders hold no regex metacharacters, so they
		// match literally; none is a substring of another (":SVM;" lacks ":VM;" because the colon
		// precedes S), so the order of the four replacements does not change the result.
		if (retVal.contains(":AM;"))
		{
			retVal = retVal.replaceAll(":AM;", EDynArray.AT_AM);
		}

		if (retVal.contains(":VM;"))
		{
			retVal = retVal.replaceAll(":VM;", EDynArray.AT_VM);
		}

		if (retVal.contains(":SVM;"))
		{
			retVal = retVal.replaceAll(":SVM;", EDynArray.AT_SVM);
		}

		if (retVal.contains(":SSVM;"))
		{
			retVal = retVal.replaceAll(":SSVM;", EDynArray.AT_SSVM);
		}

		return retVal;
	}
}
