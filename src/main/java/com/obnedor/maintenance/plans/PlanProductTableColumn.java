package com.obnedor.maintenance.plans;

/** Enumeration to represent the plan product table columns. */
public enum PlanProductTableColumn {
  /** Quantity of the plan product. */
  QUANTITY("Quantity", 0),

  /** This plan product correspoding standard product. */
  PRODUCT("Product", 1),

  /** Comment of the plan product. */
  COMMENT("Comment", 2),

  /** Buy line for the plan product. */
  BUY_LINE("Buy Line", 3),

  /** Cost of the plan product. */
  BID_COST("Bid Cost", 4),

  /** Cost of the current plan product. */
  COST("Current Cost", 5),

  /** Sell price of the plan product. */
  PRICE("Unit Price", 6),

  /** Bid margin percentage of the plan product. */
  BID_MARGIN("Bid GP%", 7),

  /** Margin percentage of the plan product. */
  MARGIN("GP%", 8),

  /** Per unit of measure of the plan product. */
  PER_UM("Per UM", 9),

  /** Room tag of the plan product. */
  ROOM_TAG("Room Tag", 10);

  /**
   * Constructor
   * 
   * @param iDescription The representation of the column.
   * @param iColumn The index of the column.
   */
  private PlanProductTableColumn(String iDescription, int iColumn) {
    // desc is the column header text shown to the user.
    desc = iDescription;
    // col is the 0-based display column index.
    col = iColumn;
  }

  /** Gets the description of the column. */
  public String getDescription() {
    return desc;
  }

  /** Gets the index of the column. */
  public int getColumn() {
    return col;
  }

  /** Gets the ID column index of the column. */
  public int getDataColumn() {
    // The ID value sits one position after the display column. For example, QUANTITY at 0 has its
    // data at 1.
    return col + 1;
  }

  /** Gets the total count of columns for products on the plan. */
  public static int getColumnCount() {
    // The count is 11 and follows the number of constants, so adding one changes it.
    return values().length;
  }

  // Members
  private String desc;
  private int col;
}
