/*
 * Builds the header panel for a new order: price branch, sales source, location, required date and
 * ship date. initComponents fills in defaults from UserInformation, TTYData and Common and decides
 * which fields are locked, and only then does layOutComponents place them. The grid depends on the
 * mode. In "S" mode the sales source is laid out and required. In other modes it is created but
 * never added to the panel. getRequiredButEmptyField walks the fields in a fixed order and returns
 * the first empty one, so callers can move focus there.
 */
package com.obnedor.orderentry.prototype;

import com.obnedor.Common;
import com.obnedor.EDynArray;
import com.obnedor.TTYData;
import com.obnedor.Tools;
import com.obnedor.UserInformation;
import com.obnedor.files.Initials;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.Validation;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class InitialHeaderInfo extends JPanel {

  private InputField salesSourceField;

  private DateInput requireDateField;

  private InputField locationField;

  private DateInput shipDateField;

  private BranchInputField branchField;

  private String orderMode;

  /**
   * This is true when either the supplied sales source or the user's authorized sources are blank.
   * It locks the sales source field, and it can lock the location field as well.
   */
  private boolean noSalesSource;

  private EDynArray glSalesSource;
  
  /**
   * Set only while the fields are being built, from the terminal branch or Common field 68.
   */
  private boolean repromptPrice = false;

  public InitialHeaderInfo(String orderMode, EDynArray glSalesSource) {
    this.orderMode = orderMode;
    this.glSalesSource = glSalesSource;
    initComponents();
    layOutComponents();
  }

  /**
   * Only the two dates are cleared. Branch, location and sales source keep their values.
   */
  public void clearData() {
    requireDateField.setID("");
    shipDateField.setID("");
  }

  /**
   * Returns null when every required field is filled. Example: branch "01" with an empty location
   * returns locationField, even if the dates are empty too.
   */
  public InputField getRequiredButEmptyField() {
    InputField requiredEmptyField = null;
    //start with branch
    if (branchField.getID().length() == 0) {
      requiredEmptyField = branchField;
    } else if (locationField.getID().length() == 0) {
      requiredEmptyField = locationField;
    } else if (orderMode.equals("S")
        && (salesSourceField.getID().length() == 0)) {
      requiredEmptyField = salesSourceField;
    } else if (requireDateField.getID().length() == 0) {
      requiredEmptyField = requireDateField;
    } else if (shipDateField.getID().length() == 0) {
      requiredEmptyField = shipDateField;
    }
    return requiredEmptyField;
  }

  private void layOutComponents() {
    setLayout(new GridBagLayout());
    GridBagConstraints gc = Tools.createConstraints();
    gc.gridx = 0;
    gc.gridy = 0;
    gc.weightx = 0;
    // "S" layout: the branch row, then sales source with location, then required date with ship
    // date. Fields get weightx 1 and labels 0, so extra width goes to the inputs.
    if (orderMode.equals("S")) {
      add(new JLabel("Branch"), gc);
      gc.gridx++;

      gc.weightx = 1;
      add(branchField, gc);

      gc.gridx = 0;
      gc.gridy++;
      add(new JLabel("Sales Source"), gc);
      gc.gridx++;
      gc.weightx = 1;
      add(salesSourceField, gc);
      gc.gridx++;

      gc.weightx = 0;
      add(new JLabel("Location"), gc);
      gc.gridx++;
      gc.weightx = 1;
      add(locationField, gc);
      gc.gridx = 0;
      gc.weightx = 0;
      gc.gridy++;
      add(new JLabel("Required Date"), gc);
      gc.gridx++;
      gc.weightx = 1;
      add(requireDateField, gc);
      gc.gridx++;
      gc.weightx = 0;
      add(new JLabel("Ship Date"), gc);
      gc.gridx++;
      gc.weightx = 1;
      add(shipDateField, gc);
      gc.gridx = 0;
      gc.weightx = 0;
      gc.gridy++;
    } else {

      // Other modes: location with required date, then branch with ship date. The sales source
      // field is not added.
      add(new JLabel("Location"), gc);
      gc.gridx++;
      gc.weightx = 1;
      add(locationField, gc);
      gc.gridx++;
      gc.weightx = 0;
      add(new JLabel("Required Date"), gc);
      gc.gridx++;
      gc.weightx = 1;
      add(requireDateField, gc);
      gc.gridx = 0;
      gc.weightx = 0;
      gc.gridy++;
      add(new JLabel("Branch"), gc);
      gc.gridx++;
      gc.weightx = 1;
      add(branchField, gc);
      gc.gridx++;
      gc.weightx = 0;
      add(new JLabel("Ship Date"), gc);
      gc.gridx++;
      gc.weightx = 1;
      add(shipDateField, gc);
    }
  }

  private void initComponents() {
    int branchVal;
    EDynArray sources = UserInformation
        .getField(Initials.AUTH_SALE_SOURCES);
    boolean allow_nulls = sources.equals("");
    Validation srcValidation = new Validation("S:VERF.USER.SALES.SOURCE", "");
    salesSourceField = new InputField("f8", srcValidation,
        15, allow_nulls);
    // A non-empty TTYData field 4 is filled into the sales source field and the field is locked.
    String sSource = TTYData.getField(4);
    boolean noUserSalesSource = UserInformation
        .getField(Initials.AUTH_SALE_SOURCES).toString().trim().equals("");
    noSalesSource = glSalesSource.toString().trim().equals("")
        || noUserSalesSource;

    if (!sSource.equals("")) {
      salesSourceField.setValue(sSource);
      salesSourceField.setEnabled(false);
    }
    // This runs after any prefill, so a prefilled source is still disabled whenever noSalesSource
    // is true.
    if (noSalesSource) {
      salesSourceField.setEnabled(false);

    }
    String userLocations = UserInformation.getField(
        Initials.LOCATIONS).toString();
    locationField = new InputField("f9", new Validation("D:" + userLocations, ""), 15, true);
    locationField.setPreferredWidth(15);
    String terminalLocation = TTYData.getField(2);
    // If the terminal gives no location, Common field 60 is used instead.
    if (terminalLocation.equals("")) {
      terminalLocation = Common.getField(60);
    }
    //Only allow to be editable if the order's location is one of the user's authorized locations
    boolean isAuthorizedLocation = Tools.locate(terminalLocation, userLocations, 1, 0) > 0;
    // An authorized location is filled in and editable. An unauthorized one is filled in and
    // locked only when noSalesSource is true. Otherwise the field is left empty.
    if(isAuthorizedLocation) {
      locationField.setValue(terminalLocation);
      locationField.setEnabled(true);
    } else if (noSalesSource) {
      locationField.setValue(terminalLocation);
      locationField.setEnabled(false);
    }

    requireDateField = new DateInput("f10");
    shipDateField = new DateInput("f11");
    requireDateField.setPreferredWidth(15);
    shipDateField.setPreferredWidth(15);
    if (orderMode.equals("P")) {
      branchVal = 15;
    } else {
      branchVal = 14;
    }
    branchField = new BranchInputField("f12", 13, branchVal, false, false);
    branchField.setAsInitialIDField(true);
    String priceBr;

     priceBr = TTYData.getField(1).toString();
    // The reprompt flag is read from the first value of Common field 68 only when the terminal
    // supplies no price branch. Otherwise it is false.
    if(priceBr.equals("")) {
      EDynArray tst = new EDynArray(Common.getField(
          68));
      if(tst==null) {
        tst = new EDynArray();
      }
      repromptPrice = tst.toBoolean(1);
    } else {
      repromptPrice = false;
    }
    // The terminal value is applied even when it is empty.
    branchField.setValue(priceBr);
  }

  public String getSalesSource() {
    return salesSourceField.getID();
  }

  public void setSalesSource(String value) {
    salesSourceField.setValue(value);
  }

  public InputField getPriceBranchInput() {
    return branchField;
  }

  public String getPriceBranch() {
    return branchField.getID();
  }

  public void setPriceBranch(String value) {
    branchField.setValue(value);
  }

  public String getOrderLocation() {
    return locationField.getID();
  }

  public void setOrderLocation(String location) {
    locationField.setValue(location);

  }

  public void setRequiredDate(String date) {
    requireDateField.setDate(date);
  }

  public String getRequiredDate() {
    return requireDateField.getID();
  }

  public void setShipDate(String date) {
    shipDateField.setID(date);
  }

  public String getShipDate() {
    return shipDateField.getID();
  }

  public String getOrderMode() {
    return orderMode;
  }

  public void setOrderMode(String orderMode) {
    // Only the required-field check in getRequiredButEmptyField sees the new mode. The layout and
    // field states built in the constructor stay as they are.
    this.orderMode = orderMode;
  }

  public InputField getBranchField() {
    return branchField;
  }

  public InputField getLocationField() {
    return locationField;
  }

  public InputField getRequireDateField() {
    return requireDateField;
  }

  public InputField getSalesSourceField() {
    return salesSourceField;
  }

  public InputField getShipDateField() {
    return shipDateField;
  }

  public void addInputChangeListener(InputChangeListener listener) {
    // One listener is attached to all five fields, including the sales source field when it is not
    // on screen.
    locationField.addInputChangeListener(listener);
    branchField.addInputChangeListener(listener);
    requireDateField.addInputChangeListener(listener);
    shipDateField.addInputChangeListener(listener);
    salesSourceField.addInputChangeListener(listener);
  }

  public boolean isNoSalesSource() {
    return noSalesSource;
  }

  public void setNoSalesSource(boolean noSalesSource) {
    // Only the flag changes. Fields that were already enabled or disabled are not touched.
    this.noSalesSource = noSalesSource;
  }

  public EDynArray getGlSalesSource() {
    return glSalesSource;
  }

  public void setGlSalesSource(EDynArray glSalesSource) {
    this.glSalesSource = glSalesSource;
  }

  public boolean isRepromptPrice() {
    return repromptPrice;
  }

  public void setRepromptPrice(boolean repromptPrice) {
    this.repromptPrice = repromptPrice;
  }
}
