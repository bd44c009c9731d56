/*
 * Holds per-line-item data about related items: tag-along and parent flags, split permissions,
 * saved quantities, kit component lists, transfers, cut data, unit-of-measure quantity and a
 * license flag. Fields are set and read through plain accessors with no checks or conversion.
 * Every field starts as false, 0 or an empty string, so a getter can return null only if a setter
 * was given null. isParallelCut is the one derived value: it reads its answer from cutData each
 * time it is called.
 */
package com.obnedor.orderentry;

import com.obnedor.EDynArray;

public class OEScheduleRelatedItemData
	{
		protected boolean isTagAlong = false;
		protected int parentQo = 0;
		protected String productDescription = "";
		protected boolean splitOK = false;
		protected boolean tagAlongRequired = false;
		protected int tagAlongQty = 0;
		protected boolean isParentItem = false;
		/**
		 * Kept as a single string exactly as given; nothing here parses it.
		 */
		protected String savedGenList = "";

		/**
		 * Stock and nonstock quantities are held as strings, not numbers, so callers do any
		 * parsing.
		 */
		protected String saveQtyStock = "";

		protected String saveQtyNonstock = "";

		protected boolean parentSplitOK = false;

		/**
		 * Back order and key order kit component lists are opaque strings to this class.
		 */
		protected String backOrderKitComps = "";
		protected String keyOrderKitComps = "";

		protected String cpoTransfers = "";

		protected String cutData = "";

		protected String umQty = "";

		protected boolean isParallelcut = false;
		protected boolean isLicense = false;

		public boolean isTagAlong()
		{
			return isTagAlong;
		}

		public void setTagAlong(boolean isTagAlong)
		{
			this.isTagAlong = isTagAlong;
		}

		public int getParentQo()
		{
			return parentQo;
		}

		public void setParentQo(int parentQo)
		{
			this.parentQo = parentQo;
		}

		public String getProductDescription()
		{
			return productDescription;
		}

		public void setProductDescription(String productDescription)
		{
			this.productDescription = productDescription;
		}

		public boolean isSplitOK()
		{
			return splitOK;
		}

		public void setSplitOK(boolean splitOK)
		{
			this.splitOK = splitOK;
		}

		public int getTagAlongQty()
		{
			return tagAlongQty;
		}

		public void setTagAlongQty(int tagAlongQty)
		{
			this.tagAlongQty = tagAlongQty;
		}

		public boolean isTagAlongRequired()
		{
			return tagAlongRequired;
		}

		public void setTagAlongRequired(boolean tagAlongRequired)
		{
			this.tagAlongRequired = tagAlongRequired;
		}

		public boolean isParentItem()
		{
			return isParentItem;
		}

		public void setParentItem(boolean isParentItem)
		{
			this.isParentItem = isParentItem;
		}

		public String getSavedGenList()
		{
			return savedGenList;
		}

		public void setSavedGenList(String savedGenList)
		{
			this.savedGenList = savedGenList;
		}

		public String getSaveQtyNonstock()
		{
			return saveQtyNonstock;
		}

		public void setSaveQtyNonstock(String saveQtyNonstock)
		{
			this.saveQtyNonstock = saveQtyNonstock;
		}

		public String getSaveQtyStock()
		{
			return saveQtyStock;
		}

		public void setSaveQtyStock(String saveQtyStock)
		{
			this.saveQtyStock = saveQtyStock;
		}

		public boolean isParentSplitOK()
		{
			return parentSplitOK;
		}

		public void setParentSplitOK(boolean parentSplitOK)
		{
			this.parentSplitOK = parentSplitOK;
		}

		/**
		 * Covers only the tag-along, parent, split and quantity fields, with no separator before
		 * the second label, e.g. "IsTagAlong: trueIsParentItem: false parent QO: 0 ...".
		 */
		public String toString()
		{
			String result = "";
			result += "IsTagAlong: " + isTagAlong;
			result += "IsParentItem: " + isParentItem;
			result += " parent QO: " + parentQo;
			result += " product Desc: " + productDescription;
			result += " Split OK: " + splitOK;
			result += " Tag Along Required: " + tagAlongRequired;
			result += " Tag Along Qty: " + tagAlongQty;
			return result;
		}

		public String getBackOrderKitComps()
		{
			return backOrderKitComps;
		}

		public void setBackOrderKitComps(String backOrderKitComps)
		{
			this.backOrderKitComps = backOrderKitComps;
		}

		public String getKeyOrderKitComps()
		{
			return keyOrderKitComps;
		}

		public void setKeyOrderKitComps(String keyOrderKitComps)
		{
			this.keyOrderKitComps = keyOrderKitComps;
		}

		public void setCPOTransfers(String cpoTranfers)
		{
			this.cpoTransfers = cpoTranfers;
		}

		public String getCPOTransfers()
		{
			return cpoTransfers;
		}

		public void setCutData(String cutData)
		{
			this.cutData = cutData;
		}

		public String getCutData()
		{
			return cutData;
		}

		public boolean isParallelCut()
		{
			// Parses cutData anew on every call and returns the boolean at position (1, 6), so the
			// answer follows the latest setCutData.
			EDynArray data = new EDynArray(cutData);
			boolean cut = data.toBoolean(1, 6);
			return cut;
		}

		public void setUMQty(String umQty)
		{
			this.umQty = umQty;
		}

		public String getUMQty()
		{
			return umQty;
		}

		public boolean isLicense()
		{
			return isLicense;
		}

		public void setLicense(boolean isLicense)
		{
			this.isLicense = isLicense;
		}
	}
