package com.obnedor.maintenance.product.relationship;

import com.obnedor.AddOnProducts;
import com.obnedor.EDynArray;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.files.Ledger;
import com.obnedor.files.LedgerDetail;
import com.obnedor.files.Product;
import com.obnedor.orderentry.OESubroutine;
import com.intuit.dms.framework.logging.Logger;

import java.util.ArrayList;

/*
 * Relationship Type Identifier for Model Configurator
 * @@@MODEL-CONFIG@@@
 *
 * Values read for each model configurator relationship of a product:
 *
 * 1 - Product.ID
 * Unique product identifier (also referenced as "child product")
 *
 * 2 - Required - "1" if the child product is required.
 *
 * 3 - min - the minimum quantity of this product required. If 0, not required
 *
 * 4 - max - the maximum quantity.
 *
 * 5 - Group ID - allows you to classify the parent with a group of optional sub-products. One or more items within a group must be selected to qualify the product as
 * completely configured. The group ID can be left blank. The same group ID can be added to different relationships, so the group totals are kept across them.
 *
 * 6 - group required min - Minimum number of products from the group required to complete the build
 * 7 - group required max - Maximum number of products from the group allowed (0 means no maximum)
 */

public class ModelConfiguratorProduct extends com.obnedor.files.Product {

   // Product status within the hierarchy of a model configurator
   protected int mcProductStatus; // OPTIONAL/REQUIRED/MASTER

   // Committed quantity and the "holder" quantity that keeps changes not yet committed
   protected int quantityOrdered;
   /**
    * Edits land here first and only reach quantityOrdered through commitQuantityHolderValues;
    * cancelQuantityHolderValues copies the committed value back over it.
    */
   protected int quantityOrderedHolder;
   protected int minQuantity;
   protected int maxQuantity;

   // Lists of this products children
   protected ArrayList<ModelConfiguratorProduct> requiredProducts;
   protected ArrayList<ModelConfiguratorProduct> optionalProducts;
   protected ArrayList<ModelConfiguratorProduct> allProducts;

   // If this product has children of it's own it is an MC product.
   protected boolean isMCProduct;

   protected ModelConfiguratorProduct parentProduct;

   // Easy reference to the product status
   protected String productStatus;

   // Whether cancel button should be available on screen
   protected boolean cancelAllowed;

   // Variables to allow groups ( of optional parts) to be done.
   protected String groupID;
   protected String groupQty;

   /**
    * One group table per parent: it counts the children added to this product, so the same group
    * ID under two different parents is tracked separately.
    */
   protected ModelConfiguratorGroups mcGroups;

   protected String maxGroupQty;

   // Values for the mcProductStatus var
   public static final int OPTIONAL_PRODUCT = 0;
   public static final int REQUIRED_PRODUCT = 1;
   public static final int MASTER_PRODUCT = 2;

   /**
    * Create a new MCP
    * 
    * @param prd_id
    * @param isMaster
    */
   public ModelConfiguratorProduct(String prd_id, boolean isMaster) {
      super(prd_id);
      // A non-master starts as OPTIONAL_PRODUCT (0), the int default, until setMCProductStatus is
      // called.
      if(isMaster) mcProductStatus = MASTER_PRODUCT;
      requiredProducts = new ArrayList<ModelConfiguratorProduct>();
      optionalProducts = new ArrayList<ModelConfiguratorProduct>();
      allProducts = new ArrayList<ModelConfiguratorProduct>();
      mcGroups = new ModelConfiguratorGroups();
      setCancelAllowed(true);
      EDynArray disp = Tools.convertIDS(prd_id, "CALL PRD.CONV.DESC.STATUS.MC");
      // Value 2, sub-value 1 of the converted result is kept as the status text;
      // getProductInformation compares it with "MCP" to decide whether to descend.
      productStatus = disp.toString(2, 1, 2);
   }

   /**
    * Set the required status of the MCP - Once this is set to Master in the constructor mcProductStatus cannot be modified.
    * 
    * @param new_status
    */
   protected void setMCProductStatus(int new_status) {
      // MASTER_PRODUCT is sticky: once set by the constructor, later status writes, including
      // those from decoding, are ignored.
      if(mcProductStatus != MASTER_PRODUCT) mcProductStatus = new_status;
   }

   /**
    * Return, what's the status of the MCP(OPT/REQ/MST)
    * 
    * @return status
    */
   public int getMCProductStatus() {
      return mcProductStatus;
   }

   /**
    * Set the minimum quantity required of this product for add on
    * 
    * @param quantity
    */
   protected void setMinimumQuantity(int quantity) {
      minQuantity = quantity;
   }

   /**
    * Get the minimum quantity required of this product for add on
    * 
    * @return quantity
    */
   public int getMinimumQuantity() {
      return minQuantity;
   }

   /**
    * Set the maximum quantity of this product for add on
    * 
    * @param quantity
    */
   protected void setMaximumQuantity(int quantity) {
      maxQuantity = quantity;
   }

   /**
    * Get the maximum quantity of this product for add on
    * 
    * @return quantity
    */
   public int getMaximumQuantity() {
      return maxQuantity;
   }

   /**
    * Commit any values in the quantityOrderedHolder variable to the actual quantity variable
    */
   public void commitQuantityHolderValues() {
      // Must be called after setQuantityOrdered before getQuantityOrdered(false), encodeMCProduct
      // or getProductInformation see the new quantity.
      quantityOrdered = quantityOrderedHolder;
   }

   /**
    * Cancel any values in the quantityOrderedHolder variable
    */
   public void cancelQuantityHolderValues() {
      quantityOrderedHolder = quantityOrdered;
   }

   /**
    * Set the quantity of this product being ordered
    * 
    * @param quantity
    */
   public void setQuantityOrdered(int quantity) {
      quantityOrderedHolder = quantity;
   }

   /**
    * Get the quantity of this product being ordered
    * 
    * @return quantity
    */
   public int getQuantityOrdered(boolean isHolder) {
      if(isHolder) {
         return quantityOrderedHolder;
      }
      return quantityOrdered;
   }

   /**
    * Doesn't do anything, always returns 0.
    * 
    * @return 0
    */
   public double getAvailQuantity() {
      return 0.0;
   }

   /**
    * Doesn't do anything, always returns 0.
    * 
    * @return 0
    */
   public double getUnitPrice() {
      return 0.0;
   }

   /**
    * Set the parent of this product
    * 
    * @param parent
    */
   protected void setParentProduct(ModelConfiguratorProduct parent) {
      parentProduct = parent;
   }

   /**
    * Get the parent of this product
    * 
    * @return parent
    */
   public ModelConfiguratorProduct getParentProduct() {
      return parentProduct;
   }

   /**
    * Add a required product to this MCP
    * 
    * @param product
    */
   public void addRequiredProduct(ModelConfiguratorProduct product) {
      requiredProducts.add(product);
      addProduct(product);
   }

   /**
    * Add a optional product to this MCP
    * 
    * @param product
    */
   public void addOptionalProduct(ModelConfiguratorProduct product) {
      optionalProducts.add(product);
      addProduct(product);
   }

   /**
    * Add the MCP to the list of all products and if there is a group id add it to the group qty list too
    * 
    * @param product
    */
   protected void addProduct(ModelConfiguratorProduct product) {
      allProducts.add(product);
      // getGroupID() must not be null here; children are given a group ID before being added, an
      // empty string meaning no group.
      if(!product.getGroupID().equals("")) {
         boolean addOne = false;
         // Only the committed quantity counts, so a child decoded with a quantity above 0 starts
         // its group counter at one, while a freshly built child (quantity 0) leaves it at zero.
         if(product.getQuantityOrdered(false) > 0) {
            addOne = true;
         }
         // If initiially assigned to group zero we don't want to increment
         mcGroups.addGroup(product.getGroupID(), product.getGroupQty(), product.getMaxGroupQty(), addOne);
      }
   }

   /**
    * Does this MCP have any children?
    * 
    * @return True if they exist, false otherwise
    */
   public boolean hasChildProducts() {
      // allProducts is not consulted; it always holds the same children as the two lists combined
      // because both add methods go through addProduct.
      if(requiredProducts.size() > 0 || optionalProducts.size() > 0) return true;
      return false;
   }

   /**
    * @return A list of all the required products
    */
   public ArrayList<ModelConfiguratorProduct> getRequiredProducts() {
      return requiredProducts;
   }

   /**
    * @return A list of all the optional products
    */
   public ArrayList<ModelConfiguratorProduct> getOptionalProducts() {
      return optionalProducts;
   }

   /**
    * @return A list of every product that is a child of this MCP
    */
   public ArrayList<ModelConfiguratorProduct> getAllProducts() {
      return allProducts;
   }

   /**
    * True if the product is an MC product regardless of if it has children
    * 
    * @param isMCProduct
    */
   protected void setIsMCProduct(boolean isMCProduct) {
      this.isMCProduct = isMCProduct;
   }

   /**
    * True if the product is an MC product regardless of if it has children
    * 
    * @return isMCProduct
    */
   public boolean isMCProduct() {
      return isMCProduct;
   }

   /**
    * Turn allowing the cancel button to be used on or off. True - allow cancel button to be used. False disallow use of cancel button
    * 
    * @param allowed
    */
   public void setCancelAllowed(boolean allowed) {
      cancelAllowed = allowed;
   }

   /**
    * Get whether or not someone may use the cancel button
    * 
    * @return True if allowed, false if not
    */
   public boolean isCancelAllowed() {
      // A master can always be cancelled whatever setCancelAllowed was given.
      if(mcProductStatus == MASTER_PRODUCT) return true;
      return cancelAllowed;
   }

   /**
    * Get the status of the product
    * 
    * @return String Product Status
    */
   public String getProductStatus() {
      return productStatus;
   }

   /**
    * Set the parts group id for this part - Allows groups of parts to be organized and constraints to be applied to that group
    * 
    * @param groupID
    */
   public void setGroupID(String groupID) {
      this.groupID = groupID;
   }

   /**
    * Get the parts group id for this part - Allows groups of parts to be organized and constraints to be applied to that group
    * 
    */
   public String getGroupID() {
      return groupID;
   }

   /**
    * Set the the number of products in a group that this part represents
    * 
    * @param groupQty
    */
   public void setGroupQty(String groupQty) {
      this.groupQty = groupQty;
   }

   /**
    * Get the the number of products in a group that this part represents
    * 
    * @return number of products in the group that this part represents, as a string
    */
   public String getGroupQty() {
      return groupQty;
   }

   /**
    * Get the the maximum number of products in a group that this part represents
    * 
    * @return maximum number of products in the group, as a string
    */
   public String getMaxGroupQty() {
      return maxGroupQty;
   }

   /**
    * Set the the maximum number of products in a group that this part represents
    * 
    * @param maxGroupQty
    */
   public void setMaxGroupQty(String maxGroupQty) {
      this.maxGroupQty = maxGroupQty;
   }

   /**
    * Add one to a group id's current counter
    * 
    * @param groupID
    *           Group to which to add one
    */
   public void addOneToGroup(String groupID) {
      mcGroups.addOne(groupID);
   }

   /**
    * Subtract one from a group id's current counter
    * 
    * @param groupID
    *           Group from which to subtract one
    */
   public void subtractOneFromGroup(String groupID) {
      mcGroups.subtractOne(groupID);
   }

   /**
    * Are there enough parts from a group to be complete ? Complete signifies completeness within the group based on this MCP's groups requirements.
    * 
    * @param groupID
    *           Group to compare the counter against
    */
   public boolean isGroupComplete(String groupID) {
      return mcGroups.isGroupComplete(groupID);
   }

   /**
    * Return how many products are required by a named group
    * 
    * @param groupID
    *           the group name to lookup
    * @return qty minimum required in a group
    */
   public int getGroupQuantityRequired(String groupID) {
      return mcGroups.getGroupRequiredQuantity(groupID);
   }

   /**
    * Return the maximum number of products are required in a group
    * 
    * @param groupID
    *           the group name to lookup
    * @return qty maximum required of a group
    */
   public int getGroupQuantityMaxRequired(String groupID) {
      return mcGroups.getGroupMaxRequiredQuantity(groupID);
   }

   /**
    * Check whether all the data for this subtree has been collected
    * 
    * For a required product the ordered quantity must reach the minimum and its groups must be complete. Required children are always checked.
    * 
    * @param useHolderValues
    *           Whether to check quantity of regular or of holder values (holder values are new not yet committed ones)
    * @return true if all data gathered, false if not
    */
   public boolean isAllDataCollected(boolean useHolderValues) {
      int requiredCount = requiredProducts.size();
      int allCount = allProducts.size();
      int useQuantity = useHolderValues ? quantityOrderedHolder : quantityOrdered;
      boolean allDataGathered = true;

      // Quantity and group checks apply only to a product that is itself required; an optional or
      // master product only passes on to its required children below.
      if(getMCProductStatus() == REQUIRED_PRODUCT) {
         // The ordered quantity is below the minimum, all data has not been gathered
         if(useQuantity < minQuantity) {
            // Example: minQuantity 2 with 1 ordered fails even if every child is complete.
            return false;
         }
         // An MC product with no quantity has not been selected yet
         if(isMCProduct() && useQuantity == 0) {
            return false;
         }

         // Make sure that all groups have enough products
         // Does not pass if any group is short
         for(int ct = 0; ct < allCount && allDataGathered; ct++) {
            // Handle groups here
            if(!isGroupComplete(allProducts.get(ct).getGroupID())) {
               allDataGathered = false;
            }

            // Don't count data as incomplete if an optional product hasn't been gotten
            if(!allProducts.get(ct).isAllDataCollected(useHolderValues)) {
               // && binds tighter than ||, so a child fails the parent when it is a plain (non-MC)
               // product, or when it is a required MC product whose committed quantity is 0; an
               // incomplete MC product that is optional, or already ordered, is tolerated here.
               if(allProducts.get(ct).isMCProduct && allProducts.get(ct).getMCProductStatus() == REQUIRED_PRODUCT && allProducts.get(ct).getQuantityOrdered(false) == 0 || !allProducts.get(ct).isMCProduct)
               {
                  allDataGathered = false;
               }
            }
         }
      }
      // Runs for every status, including master and optional, and stops at the first incomplete
      // required child.
      for(int ct = 0; ct < requiredCount && allDataGathered; ct++) {
         // Make sure required products have completed data status
         if(!requiredProducts.get(ct).isAllDataCollected(useHolderValues)) {
            allDataGathered = false;
         }
      }

      return allDataGathered;
   }

   /**
    * Function to fill the modelConfiguratorProduct hierarchy structure's object tree with MCP's By executing this function, you effectively connect the product described in eclipse to a
    * corresponding MCP object and send that object back.
    * 
    * Recurses through the tree to create all the subordinate model configurator products
    * 
    * @param prod_id
    * @return MCP
    */
   public static ModelConfiguratorProduct createModelConfiguratorProduct(String prod_id) {
      Product parent = new Product(prod_id);
      return createModelConfiguratorProduct(parent, true);
   }

   public static ModelConfiguratorProduct createModelConfiguratorProduct(Product parent) {
      return createModelConfiguratorProduct(parent, true);
   }

   /**
    * The root is built as master, children never; each recursion reads the child's own
    * relationship fields, so the depth follows the product records, and a product that relates
    * back to an ancestor would recurse without end.
    */
   protected static ModelConfiguratorProduct createModelConfiguratorProduct(Product parent, boolean isMaster) {

      // Create the starting value that will be returned
      ModelConfiguratorProduct mcProduct = new ModelConfiguratorProduct(parent.getID(), isMaster);
      EDynArray relationshipTypes = parent.getEField(PROD_REL_TYPE);
      EDynArray componentProducts = parent.getEField(RELATED_PRODUCTS);
      String child_id = "";
      boolean isRequired = false;
      int minQuantity = 0;
      int maxQuantity = 0;
      String group_id = "";
      String group_qty = "";
      String max_group_qty = "";

      // Loop over the relationships and only handle the model configurator ones
      int relCount = relationshipTypes.dcount(1);
      // Every variable below is reassigned on each matching slot, so nothing carries over from a
      // previous relationship.
      for(int cur = 1; cur <= relCount; cur++) {
         if(relationshipTypes.toString(1, cur).equals("@@@MODEL-CONFIG@@@")) {
            child_id = componentProducts.get(1, cur, 1).toString();
            isRequired = componentProducts.get(1, cur, 2).toString().equals("1");
            group_id = componentProducts.get(1, cur, 5).toString();
            group_qty = componentProducts.get(1, cur, 6).toString();
            max_group_qty = componentProducts.get(1, cur, 7).toString();

            try {
               minQuantity = Integer.parseInt(componentProducts.get(1, cur, 3).toString());
            }
            catch(NumberFormatException nfe) {
               // A blank or non-numeric minimum is read as 0, which the header treats as not
               // required.
               minQuantity = 0;
            } // if this value is not a number fall back to 0
            try {
               maxQuantity = Integer.parseInt(componentProducts.get(1, cur, 4).toString());
            }
            catch(NumberFormatException nfe) {
               // A blank or non-numeric maximum becomes 0; no code here treats 0 as unlimited.
               maxQuantity = 0;
            } // if this value is not a number fall back to 0
              // Create the new product this product is related to
            ModelConfiguratorProduct childProduct = new ModelConfiguratorProduct(child_id, false);

            // Check to see if the child product we just created is an MC product (if it has model configurator relationships of its own)
            if(hasChildProducts(childProduct)) {
               // The recursive call builds a fresh object from the child's ID, replacing the one
               // just created; it is used only to test for relationships.
               childProduct = createModelConfiguratorProduct(childProduct, false);
               // An MC child keeps minimum 0 from construction and is capped at 1; the
               // relationship's own min and max are applied only to plain children.
               childProduct.setMaximumQuantity(1); // reset
               childProduct.setIsMCProduct(true);
            }
            else {
               childProduct.setMinimumQuantity(minQuantity);
               childProduct.setMaximumQuantity(maxQuantity);
               childProduct.setIsMCProduct(false);
            }
            // Status, group ID and group quantities must be set before addRequiredProduct or
            // addOptionalProduct, because addProduct reads the group fields to register the group.
            childProduct.setParentProduct(mcProduct);

            // Set the status that this relationship holds for our current mcProduct
            childProduct.setMCProductStatus(isRequired ? REQUIRED_PRODUCT : OPTIONAL_PRODUCT);
            // Set the group code for this product
            childProduct.setGroupID(group_id);
            childProduct.setGroupQty(group_qty);
            childProduct.setMaxGroupQty(max_group_qty);

            // add this child product to the current row's product as an optional or required product (based on the value of isRequired for the current relationship).
            if(isRequired) {
               mcProduct.addRequiredProduct(childProduct);
            }
            else {
               mcProduct.addOptionalProduct(childProduct);
            }
         }
      }
      return mcProduct;
   }

   /**
    * This function will return whether or not the product record has any model configurator relationships.
    * 
    * @param product
    * @return true if a model configurator relationship exists
    */
   protected static boolean hasChildProducts(Product product) {
      EDynArray relationshipTypes = product.getEField(PROD_REL_TYPE);
      int loc = relationshipTypes.locate("@@@MODEL-CONFIG@@@", 1, 0);
      if(loc > 0) // a positive location means a match was found
      {
         return true;
      }
      return false;
   }

   /**
    * Return a full list of products that have been needed to cover the MCP - this array should be usable for the schedule info needed
    * 
    * @param product
    * @return EDynArray of product id and quantity ordered
    */
   public static EDynArray getProductInformation(ModelConfiguratorProduct product) {
      EDynArray productInformation = new EDynArray();
      // Always 0 for a new array, so rows start at 1.
      int productCount = productInformation.dcount();
      for(int ct = 0; ct < product.getAllProducts().size(); ct++) {
         ModelConfiguratorProduct childProduct = product.getAllProducts().get(ct);
         // if MCP go down
         if(childProduct.getProductStatus().equals("MCP")) {
            EDynArray tempArray = getProductInformation(childProduct);
            for(int sct = 1; sct <= tempArray.dcount(); sct++) {
               productCount++;
               // Rows of the nested result are appended in order after the rows already collected,
               // giving one flat list of ID and committed quantity.
               productInformation.set(productCount, 1, tempArray.get(sct, 1));
               productInformation.set(productCount, 2, tempArray.get(sct, 2));
            }
         }
         // if not add to the list
         else {
            productCount++;
            productInformation.set(productCount, 1, childProduct.getID());
            productInformation.set(productCount, 2, childProduct.getQuantityOrdered(false));
         }
      }
      return productInformation;
   }

   /**
    * Take a product as the starting point and lay out its subordinate prods recursively
    * 
    * @param product
    * @return EDynArray
    */
   public static EDynArray encodeMCProduct(ModelConfiguratorProduct product) {
      return encodeMCProduct(product, null, 0);
   }

   /**
    * This is sort of an odd bird - this function serves as the recursive link and will return the eclipse array handed in with data from our branch added.
    * 
    * @param product
    * @param eclipseArray
    * @param arrayElement
    * @return
    */
   protected static EDynArray encodeMCProduct(ModelConfiguratorProduct product, EDynArray eclipseArray, int arrayElement) {
      if(eclipseArray == null) eclipseArray = new EDynArray();
      // Each row's field 1 holds the row number of its parent, 0 for direct children of the root;
      // decodeMCProduct matches on this value.
      int parentPointer = arrayElement;
      int prod_ct = product.getAllProducts().size();
      for(int line = 0; line < prod_ct; line++) {
         ModelConfiguratorProduct childProduct = product.getAllProducts().get(line);
         // Rows are numbered depth-first from 1: a child's row comes right before the rows of its
         // own subtree.
         arrayElement++;
         eclipseArray.set(arrayElement, 1, parentPointer + "");
         eclipseArray.set(arrayElement, 2, childProduct.getID());
         eclipseArray.set(arrayElement, 4, childProduct.getQuantityOrdered(false) + "");
         eclipseArray.set(arrayElement, 5, childProduct.getMinimumQuantity() + "");
         eclipseArray.set(arrayElement, 6, childProduct.getMaximumQuantity() + "");
         eclipseArray.set(arrayElement, 7, childProduct.getGroupID());
         eclipseArray.set(arrayElement, 8, childProduct.getGroupQty());
         eclipseArray.set(arrayElement, 9, childProduct.getMCProductStatus() + "");
         // Field 3 is filled only for MC children, so a plain child leaves it blank, which
         // decoding reads as childLink 0.
         eclipseArray.set(arrayElement, 10, childProduct.isMCProduct());
         eclipseArray.set(arrayElement, 11, childProduct.getMaxGroupQty());

         if(childProduct.isMCProduct) {
            // Example: a child at row 3 with two children of its own gets field 3 = 4, and its
            // children take rows 4 and 5 with parent pointer 3.
            eclipseArray.set(arrayElement, 3, (arrayElement + 1) + "");
            eclipseArray = encodeMCProduct(childProduct, eclipseArray, arrayElement);
            // Continue numbering after the last row the subtree wrote, assuming dcount equals the
            // highest row set so far.
            arrayElement = eclipseArray.dcount();
         }
      }

      return eclipseArray;
   }

   /**
    * Returns the 'master' MCProduct tree that holds the entire structure of an order line.
    * 
    * @param order_id
    * @param ldid
    * @return the decoded product, or null if nothing could be read
    */
   public static ModelConfiguratorProduct decodeMCProduct(String order_id, String ldid) {
      return decodeMCProduct(order_id, ldid, true);
   }

   /**
    * Reads the encoded product of an order line and decodes it.
    * 
    * @param order_id
    * @param ldid
    * @param isMaster
    * @return the decoded product, or null if nothing could be read
    */
   protected static ModelConfiguratorProduct decodeMCProduct(String order_id, String ldid, boolean isMaster) {
      LedgerDetail ld = LedgerDetail.readLedgerDetail(order_id, ldid);
      String prd_id = ld.getField(LedgerDetail.PRODUCT_ID);
      EDynArray eclipseArray = new EDynArray();
      // Call JAVA.MC.PRODUCT.ACTION which will return an eclipsearray with the product details
      try {
         // Action "1" fills argument 4 with the encoded tree and argument 5 with an error text;
         // any non-empty error discards the result.
         OESubroutine subr = new OESubroutine(order_id, "JAVA.MC.PRODUCT.ACTION", 6);
         subr.setArg(0, order_id);
         subr.setArg(2, ldid);
         subr.setArg(3, "1");
         subr.call();
         eclipseArray = new EDynArray(subr.getArg(4));
         String err_msg = subr.getArg(5);
         if(!err_msg.equals("")) {
            LOGGER.error("MODEL.CONFIG save failed - Error Message: " + err_msg);
            return null;
         }
      }
      catch(SessionException se) {
         LOGGER.error("Error while calling JAVA.MC.PRODUCT.ACTION to save Model Config", se);
         return null;
      }

      // An empty result means the line has no stored tree, and null is returned rather than a
      // product with no children.
      if(eclipseArray.dcount() == 0) {
         return null;
      }

      // The isMaster argument is not used; the top level is always rebuilt as master, and the
      // root's own ID comes from the ledger detail, not from the array.
      return decodeMCProduct(prd_id, true, eclipseArray, 0);
   }

   /**
    * This function is the recursive link and builds the product for the rows of the eclipse array that point to the given parent link.
    * 
    * @param parent_id
    * @param isMaster
    * @param eclipseArray
    * @param parentLink
    * @return
    */
   protected static ModelConfiguratorProduct decodeMCProduct(String parent_id, boolean isMaster, EDynArray eclipseArray, int parentLink) {

      // Create the starting value that will be returned
      ModelConfiguratorProduct parentProduct = new ModelConfiguratorProduct(parent_id, isMaster);

      // Loop over the rows and only handle those that point to this parent
      int prod_ct = eclipseArray.dcount();
      // Every level rescans all rows, so decoding costs rows times tree nodes; it relies on the
      // parent pointers written by encodeMCProduct.
      for(int row = 1; row <= prod_ct; row++) {
         int thisParent = -1;
         try {
            thisParent = Integer.parseInt(eclipseArray.get(row, 1).toString());
         }
         catch(NumberFormatException nfe) {
            // A blank or non-numeric parent pointer becomes -1, which never matches a real link,
            // so the row is skipped.
            thisParent = -1;
         }

         if(thisParent == parentLink) {
            // get the named components
            String prod_id = eclipseArray.get(row, 2).toString();
            int childLink = eclipseArray.get(row, 3).toInt();
            int orderQuantity = eclipseArray.get(row, 4).toInt();
            int minQuantity = eclipseArray.get(row, 5).toInt();
            int maxQuantity = eclipseArray.get(row, 6).toInt();
            String group_id = eclipseArray.get(row, 7).toString();
            String group_qty = eclipseArray.get(row, 8).toString();
            int mcProductStatus = eclipseArray.get(row, 9).toInt();
            boolean isMCProduct = eclipseArray.get(row, 10).toBoolean();
            String max_group_qty = eclipseArray.get(row, 11).toString();

            // Create the new product this product is related to
            ModelConfiguratorProduct product;
            // Non-zero means the row has children; the row number itself, not childLink, is passed
            // on as the parent link, because children point to their parent's row.
            if(childLink == 0) {
               product = new ModelConfiguratorProduct(prod_id, false);
            }
            else {
               // recursive call just like encodeMCProduct
               product = decodeMCProduct(prod_id, false, eclipseArray, row);
            }
            // add the quantity info to an existing product
            product.setQuantityOrdered(orderQuantity);
            // Decoded quantities count as committed, so both the holder and the committed value
            // start equal.
            product.commitQuantityHolderValues();
            product.setMinimumQuantity(minQuantity);
            product.setMaximumQuantity(maxQuantity);
            product.setGroupID(group_id);
            product.setGroupQty(group_qty);
            product.setMaxGroupQty(max_group_qty);

            // Set the status that the parent relationship holds for the current product
            product.setMCProductStatus(mcProductStatus);
            product.setIsMCProduct(isMCProduct);

            // add this child product to the current row's product as an optional or
            // required product (based on the stored status).
            if(mcProductStatus == REQUIRED_PRODUCT) {
               parentProduct.addRequiredProduct(product);
            }
            else {
               parentProduct.addOptionalProduct(product);
            }
         } // if the row points to me

      }
      return parentProduct;
   }

   /**
    * Is this subline a model configurator product type line
    * 
    * @param order
    * @param ldid
    * @return true if the line is a model configurator product line, false otherwise or on error
    */
   public static boolean isModelConfiguratorProduct(Ledger order, String ldid) {
      boolean isMCPLine = false;
      // Ask JAVA.MC.PRODUCT.ACTION whether the line is a model configurator line
      try {
         OESubroutine subr = new OESubroutine(order.getID(), "JAVA.MC.PRODUCT.ACTION", 6);
         subr.setArg(0, order.getID());
         subr.setArg(2, ldid);
         // Action "3" answers "1" in argument 4 for a model configurator line; any error text
         // turns the answer into false.
         subr.setArg(3, "3");
         subr.call();
         isMCPLine = subr.getArg(4).equals("1");

         String err_msg = subr.getArg(5);
         if(err_msg.equals("")) return isMCPLine;
         LOGGER.error("Could Not Determine if MC Product Exists - Error Message: " + err_msg);
         return false;
      }
      catch(SessionException se) {
         LOGGER.error("Error while calling JAVA.MC.PRODUCT.ACTION to test Model Config", se);
         return false;
      }
   }

   /**
    * Does this user have the MC add on enabled ?
    * 
    * @return true if the add on is enabled
    */
   public static boolean hasModelConfigurator() {
      // 79 is the add-on number checked by AddOnProducts.
      return AddOnProducts.isAddOnEnabled(79);
   }

   /**
    * Keeps the group ids and their quantities for the children of this MCP
    */
   protected class ModelConfiguratorGroups {
      /**
       * The next free slot; it equals the list sizes because only addGroup grows the lists, one
       * entry in each per new group.
       */
      private int index;
      private ArrayList<String> groupIDs;
      private ArrayList<String> groupRequiredQtys;
      private ArrayList<String> groupMaxRequiredQtys;
      /**
       * Counts are kept as strings and parsed on each use; an unparsable count is treated as 0
       * when adding or subtracting.
       */
      private ArrayList<String> groupQtys; // How many are in the group for the
      // order

      /**
       * Have separate lists for groupIDs and groupQtys. Will have to manage the sync between them but most of the time you won't have to do so but use one of the provided functions
       * 
       */
      protected ModelConfiguratorGroups() {
         groupIDs = new ArrayList<String>();
         groupRequiredQtys = new ArrayList<String>();
         groupMaxRequiredQtys = new ArrayList<String>();
         groupQtys = new ArrayList<String>();
         index = 0;
      }

      /**
       * Add a group to the list of groups
       * 
       * @param groupID
       * @param groupRequiredQty
       * @param groupMaxRequiredQty
       * @param doAddOne
       */
      protected void addGroup(String groupID, String groupRequiredQty, String groupMaxRequiredQty, boolean doAddOne) {
         int idx = getGroupIndex(groupID);

         // An unknown group appends a new slot with its count at "0"; an empty group ID is never
         // found, so calling with "" would add a slot nobody can look up.
         if(idx < 0) {
            // Pad the lists so that the slot at index exists in all of them
            while(groupIDs.size() < index + 1) {
               groupIDs.add("");
               groupRequiredQtys.add("");
               groupMaxRequiredQtys.add("");
               groupQtys.add("");
            }
            // Add
            groupIDs.set(index, groupID);
            groupRequiredQtys.set(index, groupRequiredQty);
            groupMaxRequiredQtys.set(index, groupMaxRequiredQty);
            groupQtys.set(index, "0");
            index++;
         }
         else {
            // If there are multiple instances of a quantity then update the quantity
            if(groupRequiredQty != null && !groupRequiredQty.equals("")) groupRequiredQtys.set(idx, groupRequiredQty);
            if(groupMaxRequiredQty != null && !groupMaxRequiredQty.equals("")) groupMaxRequiredQtys.set(idx, groupMaxRequiredQty);
         }

         if(doAddOne) {
            addOne(groupID);
         }
      }

      /**
       * Add one to the group's quantity
       * 
       * @param groupID
       */
      protected void addOne(String groupID) {
         int curQty = 0;
         int idx = getGroupIndex(groupID);

         if(idx >= 0) {
            try {
               curQty = Integer.parseInt(groupQtys.get(idx));
            }
            catch(NumberFormatException nfe) {
               curQty = 0;
            }
            curQty++;
            groupQtys.set(idx, curQty + "");
         }
      }

      /**
       * Subtract one from the group's quantity
       * 
       * @param groupID
       */
      protected void subtractOne(String groupID) {
         int curQty = 0;
         int idx = getGroupIndex(groupID);

         if(idx >= 0) {
            try {
               curQty = Integer.parseInt(groupQtys.get(idx));
            }
            catch(NumberFormatException nfe) {
               curQty = 0;
            }
            curQty--;
            // The count never goes below zero, so extra subtract calls are absorbed.
            if(curQty < 0) curQty = 0;
            groupQtys.set(idx, curQty + "");
         }
      }

      /**
       * @return true if the group is completely completed by the user
       */
      protected boolean isGroupComplete(String groupID) {
         // Having no group always counts as complete; an unregistered group never does.
         if(groupID.equals("")) return true;
         int idx = getGroupIndex(groupID);
         if(idx < 0) return false;
         int curQty, reqdQty, maxReqdQty;
         try {
            if(!groupQtys.get(idx).equals("")) {
               curQty = Integer.parseInt(groupQtys.get(idx));
            }
            else {
               curQty = 0;
            }
            if(!groupRequiredQtys.get(idx).equals("")) {
               reqdQty = Integer.parseInt(groupRequiredQtys.get(idx));
            }
            else {
               reqdQty = 0;
            }
            if(!groupMaxRequiredQtys.get(idx).equals("")) {
               maxReqdQty = Integer.parseInt(groupMaxRequiredQtys.get(idx));
            }
            else {
               maxReqdQty = 0;
            }
         }
         catch(NumberFormatException nfe) {
            // Any non-numeric count or limit makes the group incomplete rather than failing the
            // check.
            return false;
         }
         // A max of 0 means no upper limit. Example: min 1, max 2 passes with 1 or 2 selected and
         // fails with 0 or 3.
         if(curQty >= reqdQty && (curQty <= maxReqdQty || maxReqdQty == 0)) {
            return true;
         }
         return false;
      }

      /**
       * @return the total quantity in the group when it is considered complete
       */
      protected int getGroupRequiredQuantity(String groupID) {
         int qty = 0;
         int idx = getGroupIndex(groupID);
         // An unknown group, or a blank or non-numeric limit, yields 0.
         if(idx < 0) return 0;
         try {
            qty = Integer.parseInt(groupRequiredQtys.get(idx));
         }
         catch(NumberFormatException nfe) {
            return 0;
         }
         return qty;
      }

      /**
       * @return the maximum qty in the group when it is considered complete
       */
      protected int getGroupMaxRequiredQuantity(String groupID) {
         int qty = 0;
         int idx = getGroupIndex(groupID);
         if(idx < 0) return 0;
         try {
            qty = Integer.parseInt(groupMaxRequiredQtys.get(idx));
         }
         catch(NumberFormatException nfe) {
            return 0;
         }
         return qty;
      }

      /**
       * Used internally to find the position of a group, which is the same in all the lists.
       */
      private int getGroupIndex(String groupID) {
         // An empty ID never matches, even though padding leaves empty IDs in the list.
         if(groupID.equals("")) return -1;
         for(int idx = 0; idx < groupIDs.size(); idx++) {
            if(groupIDs.get(idx).equals(groupID)) {
               return idx;
            }
         }
         return -1;
      }
   }

   private static final String CLASS_NAME = ModelConfiguratorProduct.class.getName();
   private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);

}
