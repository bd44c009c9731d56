package com.obnedor.maintenance.product.relationship;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.ETree;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipsePassThroughMenuData;
import com.obnedor.EclipseStatusBar;
import com.obnedor.Tools;
import com.obnedor.files.Product;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.ProductValidation;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.intuit.dms.client.uif.threading.AbstractThreadSafeRunner;
import com.intuit.dms.client.uif.threading.EventThreadRunner;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Enumeration;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * 
 * This maintenance manages the relationships of a product.  
 *
 */
public class ProductRelationshipMaintenance extends ContentPane implements ActionListener, InputChangeListener, TableInputChangeListener, TreeSelectionListener, MouseListener{

	protected String productID;
	protected String relType;
	protected boolean selSubstitute;
	
	
	protected Product product;
	
	protected EDynArray validTypes;
	
	protected boolean changed;
	
	protected InputField	productField;
	protected EclipseCheckBox removeParentBox;
	protected boolean initRmvParent=false;
	
	protected ETree tree;
	protected JPanel holder; //need to replace with card layout
	
	protected JLabel productIDLabel = new JLabel();
	
	protected DefaultMutableTreeNode root;
	
	protected Timer selectionTimer;
	protected JLabel helpLabel;
	
	protected EDynArray origProductData;
	
	protected ProductRelationshipPanel currentPanel = null;
	
	public final static String RELATIONSHIP_TYPES = "Valid Relationship Types";
	public final static String SUBSTITUTE = "Substitutes";
	public final static String INVALID_RELATIONSHIP_TYPES = "Invalid Relationship Types";
	public final static String MODEL_CONFIGURATOR = "Model Configurator";
	
	/**
	 * Delay in milliseconds between a tree selection change and loading that type's panel; it lets
	 * arrow-key browsing pass over nodes without building a panel for each one.
	 */
	protected final static int SELECTION_TIMER = 800;
	
	/**
	 * Constructs a new ProductRelationshipMaintenance
	 * @param product the product to build the relationships for
	 * @param vOnly - false for edit mode, true is view only mode
	 */
	public ProductRelationshipMaintenance(Product product, boolean vOnly){
		this(product, vOnly, "");
	}
	
	/**
	 * Constructs a new ProductRelationshipMaintenance
	 * @param product the product to build the relationships for
	 * @param vOnly - false for edit mode, true is view only mode
	 * @param relationshipType - the relationship type to select
	 */
	public ProductRelationshipMaintenance(Product product, boolean vOnly, String relationshipType){
		this(product, vOnly, false, relationshipType);
	}
	
	/**
	 * Constructs a new ProductRelationshipMaintenance
	 * @param product the product to build the relationships for
	 * @param vOnly - false for edit mode, true is view only mode
	 * @param selSubstitute whether to select the substitute entry or not
	 */
	public ProductRelationshipMaintenance(Product product, boolean vOnly, boolean selSubstitute, String relationshipType){
		
		this.product = product;
		
		// The product's value is copied here so that choosing not to save on close can put the
		// product back exactly as it was when the screen opened.
		origProductData = new EDynArray(product.getValue());
		
		//create the selection timer
		selectionTimer = new Timer(SELECTION_TIMER, this);
		// A single shot is enough because valueChanged restarts the timer on every selection
		// change, so only the last selection inside the 800 ms window gets loaded.
		selectionTimer.setRepeats(false);
		
		view_only = vOnly;
		
		relType = relationshipType;
		this.selSubstitute = selSubstitute;
	}
	
	@Override
	public void initContent(){
		
		validTypes = Tools.readControlRecord("VALID.ADD.TYPES");
		
		root = new DefaultMutableTreeNode();
		
		DefaultTreeModel model = new DefaultTreeModel(root);
		
		DefaultMutableTreeNode tagAlongNode = new DefaultMutableTreeNode(RELATIONSHIP_TYPES, true);
		
		DefaultMutableTreeNode subNode = new DefaultMutableTreeNode(SUBSTITUTE);
		
		DefaultMutableTreeNode modelNode = new DefaultMutableTreeNode(MODEL_CONFIGURATOR);
		
		int ct = validTypes.dcount(1);
		for (int i=1; i<=ct; i++)
			tagAlongNode.add(new DefaultMutableTreeNode(validTypes.toString(1, i)));
		
		// Order matters: Substitutes must be row 0 and the valid-types node row 1, because
		// frameOpened and setupPassThroughMenu select the substitute entry with row 0 and a valid
		// type with its 1-based position plus one, e.g. the second valid type is row 3.
		root.add(subNode);
		root.add(tagAlongNode);
		
		if (ModelConfiguratorProduct.hasModelConfigurator())
			root.add(modelNode);
		
		
		//get the product relationship types for this product, then check for invalid ones
		//and add them to the tree as well
		//Invalid Relationship Types
		DefaultMutableTreeNode invalid = null;
		
		
		//we need to get the product relationship types for this product
		EDynArray relationshipTypes = product.getEField(Product.PROD_REL_TYPE);

		int pos;
		String rType;
		int rct = relationshipTypes.dcount(1);
		
		EDynArray invalidTypes = new EDynArray();
		
		for (int i=1; i<=rct; i++){
			rType = relationshipTypes.toString(1, i);
			
			//lock for the exact value  in the valid types
			pos = Tools.locate(rType, validTypes, 1, 0);
			
			// Blank entries and the model configurator marker are skipped, so only named types
			// missing from VALID.ADD.TYPES show up under Invalid Relationship Types.
			if (pos <= 0 && !rType.equals("") && !rType.equals("@@@MODEL-CONFIG@@@")){  //add it to invalid array
				//check for uniqueness first
				int p = Tools.locate(rType, invalidTypes, 0, 1);
				// Each invalid type gets one node even if the product lists it several times.
				if (p <= 0)
					invalidTypes.set(1, -1, rType);
			}
		}
		
		// The invalid-types node is added only when at least one invalid type was found.
		if (!invalidTypes.toString().equals("")){ //it's not empty
			invalid = new DefaultMutableTreeNode(INVALID_RELATIONSHIP_TYPES);
			
			int ict = invalidTypes.dcount(1);
			for (int i=1; i<=ict; i++)
				invalid.add(new DefaultMutableTreeNode(invalidTypes.toString(1, i)));
			
			root.add(invalid);
		}
		
		tree = new ETree(model);
		tree.setRootVisible(false);
		tree.setShowsRootHandles(false);
		
		// The valid-types node is expanded, and the row arithmetic used for selection depends on
		// this, because with the root hidden its children start at row 2.
		tree.expandPath(new TreePath(root.getPath()));
		tree.expandPath(new TreePath(tagAlongNode.getPath()));
		
		if (invalid != null)
			tree.expandPath(new TreePath(invalid.getPath()));
		
		
		tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		
		tree.addTreeSelectionListener(this);
		
		productField = new InputField("prd", new ProductValidation(), -1, true);
		
		productField.setPreferredWidth(90);
		
		removeParentBox = new EclipseCheckBox("removeParent", "Allow Parent to be Removed from Order");
		
		if (product != null){
			productField.setValue(product.getID(), product.getDescription());
			initRmvParent = product.getBooleanField(Product.REMOVE_PARENT);
			removeParentBox.setSelected(initRmvParent);
		}


		tree.setVisibleRowCount(20);
		
		helpLabel = new JLabel("Select a relationship type on the left", SwingConstants.CENTER);
		Font labelFont = helpLabel.getFont();
		helpLabel.setFont(labelFont.deriveFont(Font.BOLD));
		
		holder = new JPanel(new BorderLayout());
		holder.add(helpLabel, BorderLayout.CENTER);
	
		setLayout(new BorderLayout());
		JPanel center = new JPanel(new BorderLayout());
		JScrollPane sp = new JScrollPane(tree);
		
		sp.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder("Relationship Types"), BorderFactory.createEmptyBorder(1, 1, 1, 10)));
		
		center.add(sp, BorderLayout.WEST);
		center.add(holder, BorderLayout.CENTER);
	
		if (product!= null)
			productIDLabel.setText(product.getID());
		
		InputPanel top = new InputPanel();
		
		top.add("Product", productField);
	
		top.add("", removeParentBox);
		
		add(top, BorderLayout.NORTH);
		add(center, BorderLayout.CENTER);
		
		EclipseStatusBar bar = new EclipseStatusBar();
		bar.add("Product ID:", productIDLabel, .6);
		bar.add("", getViewOnlyLabel(), .4);
		
		add(bar, BorderLayout.SOUTH);
		
		tree.addMouseListener(this);
		
		// This line uses product without a null check, so the product must not be null even though
		// the lines above test for it.
		setTitle("Product Relationship Maintenance - " + product.getEField(Product.DESCRIPTION).toString(1, 1, 1));
		
		addViewOnlyComponent(removeParentBox);
		
		// The remove-parent box is registered before setViewOnly so that view-only mode also
		// disables it.
		setViewOnly(view_only);
		productField.setEditable(false);
	}
	
	@Override
	public void frameOpened(EclipseFrameEvent evt){
		
		// When both are given, the substitute selection wins and relType is ignored.
		if (selSubstitute)
			tree.setSelectionRow(0);
		else
			if (relType != null && !relType.equals("")){
				int row = Tools.locate(relType, validTypes, 1, 0);
				if (row > 0)
					tree.setSelectionRow(row+1);
			
			}
				
		
		
	}
	
	/**
	 * Overrides the base method.
	 */
	@Override
	public boolean setupPassThroughMenu(EclipsePassThroughMenuData menuData){
		
		//additional params will be keyed as follows:
		
		//NAME - Value
		
		/*
		 * 					
				VIEW_ONLY - 0/1
				
				SEL_SUBS - 0/1
				
				REL_TYPE - 
		 */
		
		Object[] params = menuData.getAdditionalParameters();
		
		int paramCnt = params.length;
		
		String paramName;
		for (int i=0; i<paramCnt; i++){
			paramName = params[i].toString();
			
			if (paramName.equals("VIEW_ONLY")){
				// Each parameter name is followed by its value, so a name in the last slot would
				// read past the end of the array.
				view_only = Tools.uniBoolean(params[i+1]);
			} else if (paramName.equals("SEL_SUBS")){
				selSubstitute = Tools.uniBoolean(params[i+1]);
				
				if (selSubstitute){
					tree.setSelectionRow(0);
					// After the substitute row is selected the loop stops, so any REL_TYPE that
					// follows is ignored.
					break;
				}
			} else if (paramName.equals("REL_TYPE")){
				relType = params[i+1].toString();
				if (!relType.equals("") && relType != null){
					int row = Tools.locate(relType, validTypes, 1, 0);
					if (row > 0)
						tree.setSelectionRow(row+1);
				
				}
						
			}
			
		}
		return true;
	}
	
	@Override
	public void valueChanged(TreeSelectionEvent e) {
		
		// Selection only restarts the timer; the panel itself is swapped in actionPerformed once
		// the delay runs out.
		selectionTimer.restart();
	}

	
	@Override
	public void inputValueChanged(TableInputChangeEvent evt) {}

	@Override
	public void inputValueChanged(InputChangeEvent evt) {}
	
	@Override
	public void actionPerformed(ActionEvent e) {
	
		//this is the selection timer
		if (e.getSource().equals(selectionTimer)){
			TreePath path = tree.getSelectionPath();
			
			if (path != null){
				DefaultMutableTreeNode n = (DefaultMutableTreeNode)path.getLastPathComponent();
				handleSelection(n.getUserObject().toString());
			}	
			
			// Stopping here keeps a timer that was restarted during handleSelection from firing
			// again.
			selectionTimer.stop();
		}
	}
	
	
	
	@Override
	public void mouseClicked(MouseEvent e) {}

	@Override
	public void mouseEntered(MouseEvent e) {}

	@Override
	public void mouseExited(MouseEvent e) {}

	@Override
	public void mousePressed(MouseEvent e) {}

	@Override
	public void mouseReleased(MouseEvent e) {
		
		if (SwingUtilities.isLeftMouseButton(e)){
			// A double-click loads the selection right away instead of waiting for the timer, and
			// it reloads the panel even if the same node is already selected.
			if (e.getClickCount() == 2){
				TreePath path = tree.getSelectionPath();
				
				if (path != null){
					DefaultMutableTreeNode n = (DefaultMutableTreeNode)path.getLastPathComponent();
					handleSelection(n.getUserObject().toString());
				}	
				
			}
		}
	}
	
	protected void removeCurrentPanel(){
		holder.removeAll();
		holder.validate();
		holder.revalidate();
		holder.repaint();
		invalidate();
	}
	
	protected void installCurrentPanel(){
		holder.add(currentPanel, BorderLayout.CENTER);
		validate();
		revalidate();
		((JDialog)getParentFrame().getActualContainer()).pack();
	}
	
	protected void installHelperPanel(){
		holder.add(helpLabel, BorderLayout.CENTER);
		validate();
		revalidate();
		((JDialog)getParentFrame().getActualContainer()).pack();
	}
	
	private void handleSelection(String sel){
		
		if (currentPanel != null){ //there is a current panel active
		
			// If the current panel refuses to close, the tree selection goes back to the node that
			// belongs to it, and the requested panel is not loaded.
			if (!currentPanel.close()){ //need to cancel the change
		
					//select the current panel, so restore it
					//find the node
					
					TreePath selPath = null;
					
					//this almost needs to move to the product relationship panel itself
					//it would make it more self contained
					
					Enumeration<TreeNode> nodes = root.breadthFirstEnumeration();
					while (nodes.hasMoreElements()){
						
						DefaultMutableTreeNode n = (DefaultMutableTreeNode)nodes.nextElement();
						
						if (currentPanel instanceof SubstitutePanel){
							if (n != null)
								if (n.getUserObject() != null)
									if (n.getUserObject().toString().equals(SUBSTITUTE)){
										selPath = new TreePath(n.getPath());
										break;
									}
						} else if (currentPanel instanceof RelatedItemPanel){
							String type = ((RelatedItemPanel)currentPanel).getType();
							
							if (n != null)
								if (n.getUserObject() != null)
									if (type.equals(n.getUserObject().toString())){
										selPath = new TreePath(n.getPath());
										break;
									}
						} else if (currentPanel instanceof ModelConfiguratorPanel){ //model config
							if (n != null)
								if (n.getUserObject() != null)
									if (n.getUserObject().toString().equals(MODEL_CONFIGURATOR)){
										selPath = new TreePath(n.getPath());
										break;
									}
						}
					
					
					}
					
					if (selPath != null){	
					
						tree.setSelectionPath(selPath);
				
						// Putting the old selection back fires valueChanged and restarts the
						// timer; stopping it here keeps that from reloading the old panel.
						selectionTimer.stop();
						
					}
					return;
				
			}else 
				changed = changed || currentPanel.isChanged();
		}
			
		
		//the current panel is clear, check to need to save or not
		
		//we need to check if we need to save anything here first though
		
		
		
		//here, we need to determine what to swap in, and show it
	
		removeCurrentPanel();
		
		if (sel.equals(SUBSTITUTE)){	
			
			currentPanel = null;
			currentPanel = new SubstitutePanel(product, isViewOnly());

			
		}else if (sel.equals(RELATIONSHIP_TYPES) || sel.equals(INVALID_RELATIONSHIP_TYPES)){
		
			// The category nodes have no editor, so the help label goes back in their place.
			installHelperPanel();
			
			currentPanel = null;
		}else if (sel.equals(MODEL_CONFIGURATOR)){
			currentPanel = null;
			currentPanel = new ModelConfiguratorPanel(product, isViewOnly());
		}else {
			currentPanel = null;
			currentPanel = new RelatedItemPanel(product, sel, isViewOnly());
		}
		

		if (currentPanel == null)
			return;
		
		
		currentPanel.setContentPane(this);
		
		installCurrentPanel();
		
		// Loading runs as a background task; if it fails, the panel is taken down again on the
		// event thread.
		Runnable r = new Runnable(){
			public void run() {
				if (!currentPanel.loadData()){
					
					//need to remove the selected panel
					EventThreadRunner.runMethod(new AbstractThreadSafeRunner() {
						@Override
						public void run() {
							removeCurrentPanel();
						}	
					});
				}
			}
		};
		
		getTaskManager().submitTask(r);
		
	}
	
	/**
	 * Overrides the base method. 
	 */
	@Override
	public boolean windowCloseAllowed(){

		
		//dirty then pop the save/cancel dialog
		
		boolean closeAllowed = true; 
	 
		//System view only mode, let it close
		if (isViewOnly()){
			// View-only mode never prompts and throws away any change flag.
			changed = false;
			return closeAllowed;
		}
		
		//check for save on the panel itself 
		if (currentPanel != null) { 
		   closeAllowed = currentPanel.close(); 
		   changed = changed || currentPanel.isChanged();
		}

		
		if (closeAllowed){ //current panel closed
		
			// The remove-parent checkbox is compared with its value when the screen opened, so
			// toggling it and then toggling it back does not count as a change.
			changed = changed || initRmvParent != removeParentBox.isSelected();
			
			if (changed){ //need to check the product field
				
				int opt = EclipseOptionPane.showSaveDialog(this);
				
				// 6 saves the remove-parent flag, 1 puts back the original product data, and any
				// other result keeps the window open.
				if (opt == EclipseOptionPane.YES_OPTION){
					product.setField(Product.REMOVE_PARENT, removeParentBox.isSelected() ? "1" : "");
					
					//clean up the timer
					selectionTimer.stop();
					// The timer is set to null once a save is chosen, so no timer event may reach
					// actionPerformed after this point.
					selectionTimer = null;
					
				}
				else if (opt == EclipseOptionPane.NO_OPTION){
					product.setValue(product.getID(), origProductData, false, false);
					changed = false;
				}else
					closeAllowed = false;
				
			}
			
		}
	
		return closeAllowed;
	}
}
