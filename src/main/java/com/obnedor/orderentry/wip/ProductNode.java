package com.obnedor.orderentry.wip;

/**
 * Represents a product entry in the WIP.
 */
public class ProductNode extends WipNode{
  protected String qtyIn = "";
  protected String qtyOut = "";
  protected String productDescription = "";
  protected String pn = "";
  protected int line = 0;
  protected String ldid = ""; 
  /**
   * Constructor, get the product info.
   * @param qtyIn in product.
   * @param qtyOut from product.
   * @param productDesc description of product.
   */
  public ProductNode(int line, String qtyIn, String qtyOut, String pn,String productDesc,boolean vOnly,String ldid) {
    super(Type.PRODUCT, vOnly);
    this.qtyIn = qtyIn;
    this.qtyOut = qtyOut;
    this.productDescription = productDesc;
    this.line = line;
    this.pn = pn;
    this.ldid = ldid;
  }
  /**
   * Only the line is set; the other values stay as empty strings.
   */
  public ProductNode(int line) {
    super(Type.PRODUCT,false);
    this.line = line;
  }
  /**
   * @return product
   */
  public String getProductDescription() {
    return productDescription;
  }
  /**
   * @param product.
   */
  public void setProductDescription(String product) {
    this.productDescription = product;
  }
  /**
   * @return qty in.
   */
  public String getQtyIn() {
    return qtyIn;
  }
  /**
   * @param qtyIn.
   */
  public void setQtyIn(String qtyIn) {
    this.qtyIn = qtyIn;
  }
  /**
   * @return qty out
   */
  public String getQtyOut() {
    return qtyOut;
  }
  /**
   * @param qtyOut.
   */
  public void setQtyOut(String qtyOut) {
    this.qtyOut = qtyOut;
  }
  /**
  * @return line.
  */
  public int getLine() {
    return line;
  }
  /**
   * @param line.
   */
  public void setLine(int line) {
    this.line = line;
  }
  public String getPn() {
    return pn;
  }
  public void setPn(String pn) {
    this.pn = pn;
  }
  /**
   * Create the html format for display in the WIP tree.
   * @return html format
   */
  @Override
  public String getHtmlDisplay() {
    String desc = productDescription.replaceAll("\u00fb","  ");
    // Only one quantity is shown; Qty Out appears only when Qty In is empty, and an empty Qty In
    // wins over any Qty Out.
    if (qtyIn.equals("")) {
      return "<html><b> Qty Out: </b>" + qtyOut + "<br>" + desc + "</html>";
    }
    else {
      return "<html><b> Qty In: </b>" + qtyIn + "<br>" + desc + "</html>";
    }
  }
  /**
   * @return the ldid
   */
  public String getLdid() {
    return ldid;
  }
  /**
   * @param ldid the ldid to set
   */
  public void setLdid(String ldid) {
    this.ldid = ldid;
  } 
}
