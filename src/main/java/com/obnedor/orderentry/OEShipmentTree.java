package com.obnedor.orderentry;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.ETree;
import com.obnedor.Tools;
import com.obnedor.files.Ledger;
import com.obnedor.orderentry.wip.WIPManager;
import com.intuit.dms.client.uif.threading.ApplicationThreadPool;

import java.awt.BorderLayout;
import java.awt.Color;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreeSelectionModel;

public class OEShipmentTree extends JComponent implements GenerationListener {

    /**
     * Constructor
     */
    public OEShipmentTree(ContentPane parent) {
        this.parent = parent;
        treeListeners = new ArrayList<>();
    }

    /**
     * initialize the tree
     */
    public void init() {
        tree = new ETree(root);
        tree.setHelpID("shipmentTree");
        tree.setShowsRootHandles(true);
        tree.setRootVisible(false);
        tree.setCellRenderer(new OEShipmentNodeCellRenderer());
        // A row height of -1 or below asks the renderer for each row's height.
        tree.setRowHeight(-1); // let the renderer size each row
        tree.setBackground(WIPManager.BACKGROUND);
        tree.setFocusRequiredToSetSelectionPath(true);

        // set selected item highlight color
        DefaultTreeCellRenderer tree_renderer = (DefaultTreeCellRenderer) tree.getCellRenderer();
        tree_renderer.setTextSelectionColor(new Color(0, 0, 0));
        setLayout(new BorderLayout());
        scrollPane = new JScrollPane(tree);
        scrollPane.setBackground(WIPManager.BACKGROUND);
        add(scrollPane, BorderLayout.CENTER);

        tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
    }

    /**
     *  Overrides superclass to keep track of visible state
     */
    @Override
    public void setVisible(boolean visible) {
        is_visible = visible;
    }

    /**
     *  Returns visible state
     */
    @Override
    public boolean isVisible() {
        return (is_visible);
    }

    /**
     * clears the node tree
     */
    public void clear() {
        clear(true);
    }

    /**
     * clears the node tree
     */
    public void clear(boolean redisplay) {
        root.removeAllChildren();
        last_gen_list = "";
        if (redisplay) {
            tree.reloadTree();
        }
    }

    /**
     *  Returns the <code>DefaultTreeModel</code> for the tree
     */
    DefaultTreeModel getTreeModel() {
        return ((DefaultTreeModel) tree.getModel());
    }

    /**
     * loads shipments from the given ledger into the tree on a pool thread
     */
    public void loadShipments(final Ledger ledger) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                doLoadShipments(ledger);
            }
        };
        ApplicationThreadPool.submit(r);
    }

    /**
     * loads shipments from the given ledger into the tree
     */
    public void doLoadShipments(Ledger ledger) {
        synchronized (this.loadLock) {
            // A hidden tree neither loads nor records gen_list, so the next load after it is shown
            // again compares against the last list it did build.
            if (!is_visible) {
                return;
            }

            String gen_list = this.buildGenerationList(ledger);
            // Only status, ship date, ship via and total are compared, so a change to another
            // field such as an invoice or branch does not rebuild the tree; the current generation
            // is just reselected.
            if (gen_list.equals(this.last_gen_list)) {
                // generations havent changed, just highlight gen
                this.doHighlightGen(ledger.getGen(), true);
                return;
            }
            this.last_gen_list = gen_list;
            // clear previous items
            clear(false);

            // get statuses, ship dates, invoice ids and branches of all generations
            EDynArray statuses = new EDynArray(ledger.getAllGensEField(Ledger.ORDER_STATUS));
            EDynArray ship_dates = new EDynArray(ledger.getAllGensEField(Ledger.SHIP_DATE));
            EDynArray invoices = new EDynArray(ledger.getAllGensEField(Ledger.INVOICE_ID));
            EDynArray pbranches = new EDynArray(ledger.getAllGensEField(Ledger.PRICE_BRANCH));
            EDynArray sbranches = new EDynArray(ledger.getAllGensEField(Ledger.STOCK_BRANCH));

            // read progress billing data once if needed and share it with every node
            EDynArray progress_billing_data = null;
            EDynArray sort_bys = new EDynArray();
            ArrayList<DefaultMutableTreeNode> nodes = new ArrayList<>();
            if (Tools.uniBoolean(ledger.getField(Ledger.PROGRESS_BILLING))) {
                // Progress billing data is read once here and shared by every node, rather than
                // once per generation; it stays null when the ledger is not flagged for progress
                // billing.
                progress_billing_data = Tools.readRecord("PROGRESS.BILLING", ledger.getID());
            }

            // create nodes for the shipments
            for (int gen = 1; gen <= ship_dates.dcount(1); gen++) {
                String ship_date = ship_dates.toString(1, gen);
                String status = statuses.toString(1, gen);
                int invn = Tools.uniInt(invoices.toString(1, gen));
                String price_br = pbranches.toString(1, gen);
                String ship_br = sbranches.toString(1, gen);

                //in mode S, only add generations that haven't processed
                if (!ledger.getMode().equals("S") || !status.equalsIgnoreCase("Y")) {
                    //don't put in voids
                    if (!status.equalsIgnoreCase("$")) {
                        OEShipmentNode node = new OEShipmentNode(ledger, gen, false,
                                this, progress_billing_data);
                        DefaultMutableTreeNode treeNode = new DefaultMutableTreeNode(node);

                        // Invoice numbers are padded to three digits so string order matches
                        // numeric order up to 999; invoice 7 gives "007" and sorts before invoice
                        // 12 ("012").
                        NumberFormat nf = new DecimalFormat("000");
                        String sort_by = nf.format(invn) + "~" + ship_date + "~" + status  + "~" + price_br + "~" + ship_br;
                        // The prefix decides the group before anything else: "A~" for shipments
                        // with no invoice, "Y~" for invoiced ones, and "Z~" for status X, which
                        // wins over an invoice and always sorts last.
                        String prefix = "A~";
                        if (invn > 0) prefix = "Y~";
                        if (status.equals("X")) prefix = "Z~";
                        // A shipment with invoice 5, date 19000 and status Y becomes
                        // "Y~005~19000~Y~..." and lands among the invoiced group in invoice order.
                        sort_by = prefix + sort_by;

                        //find the sort position of the node
                        int pos = Math.abs(sort_bys.locate(sort_by, 1, "AL"));

                        //insert the sort string in the correct position
                        sort_bys.insert(pos, sort_by);

                        //stick the tree node with it's appropriate sort string (since these are read in parallel)
                        nodes.add(pos - 1, treeNode);
                    }
                }

            }

            //put the tree nodes in sorted order
            for (int index = 0 ; index < sort_bys.dcount(); index++) {
                DefaultMutableTreeNode treeNode  = nodes.get(index);
                root.add(treeNode);
            }

            // highlight the current generation
            doHighlightGen(ledger.getGen(), true);
        }
    }


    /**
     * builds a list of the key data of all generations for checking if that data has changed
     */
    private String buildGenerationList(Ledger ledger) {
        // Generations are joined with "~" and their fields with ".", for example
        // "Y.19000.UPS.100~N.19010.UPS.50" for two generations.
        String gen_list = "";
        EDynArray statuses = new EDynArray(ledger.getAllGensEField(Ledger.ORDER_STATUS));
        EDynArray ship_dates = new EDynArray(ledger.getAllGensEField(Ledger.SHIP_DATE));
        EDynArray vias = new EDynArray(ledger.getAllGensEField(Ledger.SHIP_VIA));
        EDynArray subtotals = new EDynArray(ledger.getAllGensEField(Ledger.TOTAL_AMT));

        // append the key data of every generation
        for (int gen = 1; gen <= ship_dates.dcount(1); gen++) {
            String status = statuses.toString(1, gen);
            String date = ship_dates.toString(1, gen);
            String via = vias.toString(1, gen);
            String subtotal = subtotals.toString(1, gen);

            if (gen > 1) {
                gen_list = gen_list + "~";
            }

            gen_list = gen_list + status + "." + date + "." + via + "." + subtotal;

        }
        return gen_list;
    }

    /**
     * highlights the given generation in the tree
     */
    public void highlightGen(final int gen) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                doHighlightGen(gen, false);
            }
        };
        ApplicationThreadPool.submit(r);
    }

    /**
     * highlights the given generation in the tree
     */
    public void highlightGen(final int gen, final boolean force_tree_reload) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                doHighlightGen(gen, force_tree_reload);
            }
        };
        ApplicationThreadPool.submit(r);
    }

    /**
     * highlights the given generation in the tree
     */
    public void doHighlightGen(int gen, boolean force_tree_reload) {
        // The visibility check happens outside listenerLock and loadLock, so it reflects the flag
        // at the moment of the call.
        if (!is_visible) {
            return;
        }

        synchronized (loadLock) {
        synchronized (listenerLock) {
            //don't fire selection events while reselecting
            for (TreeSelectionListener listener : this.treeListeners) {
                tree.getSelectionModel().removeTreeSelectionListener(listener);
            }
            tree.clearSelection();
            if (force_tree_reload) {
                tree.reloadTree();
            }
            // Only the first child whose generation matches is selected; when no child matches,
            // for example a generation hidden by mode S or by void status, the selection stays
            // empty.
            for (int i = 0; i < root.getChildCount(); i++) {
                TreeNode node = root.getChildAt(i);
                if (node instanceof DefaultMutableTreeNode) {
                    Object shipment_node = ((DefaultMutableTreeNode) node).getUserObject();
                    if (shipment_node instanceof OEShipmentNode) {
                        if (((OEShipmentNode) shipment_node).getGen() == gen) {
                            tree.setSelectionRow(i, true);
                            break;
                        }
                    }
                }
            }
            for (TreeSelectionListener listener : this.treeListeners) {
                tree.getSelectionModel().addTreeSelectionListener(listener);
            }
        }
        }
    }

    /**
     * returns the name of the given entity ID
     */
    public String getEntityName(String entityID) {

        // The cache is created on first use and never cleared, so a name stays the same for this
        // tree's lifetime once looked up.
        if (entityNameReferenceTable == null) {
            //create a reference table to hold lookups of entity names
            entityNameReferenceTable = new HashMap<>();
        }

        String entityName = entityNameReferenceTable.get(entityID);

        if (entityName != null) {
            return entityName;
        }

        try {
            entityName = Tools.oconv(entityID, "TENTITY;X;1;1");
        } catch (Exception ex) {
            entityName = "VN#" + entityID;
        }

        entityNameReferenceTable.put(entityID, entityName);
        return entityName;
    }

    /**
     * forward to tree to add listener
     */
    public void addTreeSelectionListener(TreeSelectionListener listener) {
        synchronized (listenerLock) {
            treeListeners.add(listener);
            // The listener is added both to the list and to the model, so doHighlightGen can
            // detach and reattach it.
            tree.getSelectionModel().addTreeSelectionListener(listener);
        }
    }

    /**
     * forward to tree to remove listener
     */
    public void removeTreeSelectionListener(TreeSelectionListener listener) {
        synchronized (listenerLock) {
            treeListeners.remove(listener);
            tree.getSelectionModel().removeTreeSelectionListener(listener);
        }
    }

    /* implementation of GenerationListener */
    @Override
    public void generationChanged(GenerationChangedEvent event) {
        int gen = event.getNewGen();
        // Highlighting happens on a pool thread without reloading the tree, and only if the tree
        // is visible when the task runs.
        this.highlightGen(gen);
    }

    /**
     * attributes
     */
    protected ETree tree;

    protected String last_gen_list = "";
    protected JScrollPane scrollPane;
    protected ArrayList<TreeSelectionListener> treeListeners;
    protected boolean is_visible = true;
    protected ContentPane parent;
    protected Object listenerLock = new Object();
    protected Object loadLock = new Object();
    protected DefaultMutableTreeNode root = new DefaultMutableTreeNode();
    private HashMap<String, String> entityNameReferenceTable = null;
}
