package com.obnedor.maintenance.plans;

import com.obnedor.EDynArray;
import com.obnedor.Tools;
import com.obnedor.files.OrderPlan;

public class TractHousingPlanDataModel extends PlanDataModel {

  public TractHousingPlanDataModel() {
    super();
  }

  public TractHousingPlanDataModel(String plan_id, String oid, int gen, String lot_id) {
    // The single lot ID is wrapped as a one-value dynamic array for the parent constructor.
    super(plan_id, oid, gen, new EDynArray(lot_id));
  }

  @Override
  protected String getPrefix() {
    return "TRACT";
  }

  /** {@inheritDoc} */
  @Override
  protected void clearChildPlan() {
    // Passing false clears the fields without flagging the model as changed.
    setPlanNameImpl("", false);
    setKeyNumberImpl("", false);
    setPlanTypeImpl("", false);
  }

  /** {@inheritDoc} */
  @Override
  protected void loadChildPlan() {
  }

  /** {@inheritDoc} */
  @Override
  protected void saveChildPlan() {
  }

  /**
   * Sets the name of the tract plan.
   * 
   * @param planName Name of the plan.
   */
  public void setPlanName(String planName) {
    setPlanNameImpl(planName, true);
  }

  /**
   * doChange decides whether the edit marks the model dirty. Public setters pass true.
   */
  private void setPlanNameImpl(String planName, boolean doChange) {
    orderPlan.setField(OrderPlan.DESCRIPTION, planName);
    if (doChange) {
      this.flagChanged();
    }
  }

  /**
   * Gets the name of the tract plan.
   * @return Plan name.
   */
  public String getPlanName() {
    return orderPlan.getEField(OrderPlan.DESCRIPTION).toString(1, 1);
  }

  /**
   * Sets the key number of the tract plan.
   * 
   * @param keyNumber key number of the plan.
   */
  public void setKeyNumber(String keyNumber) {
    setKeyNumberImpl(keyNumber, true);
  }

  private void setKeyNumberImpl(String keyNumber, boolean doChange) {
    // The key number is written to header position 2, but getKeyNumber reads it back from the
    // ENTITY record instead.
    orderPlan.setHeader1(2, keyNumber);
    if (doChange) {
      this.flagChanged();
    }
  }

  /**
   * Gets the key number of the tract plan.
   * @return Plan's key number.
   */
  public String getKeyNumber() {
    String ship_to = orderPlan.getField(OrderPlan.SHIP_TO);
    // Without a ship-to value there is no entity to look up, so an empty string is returned.
    if ((ship_to == null) || ship_to.isEmpty()) {
      return "";
    }

    // Field 226, value 1 of the ship-to ENTITY record holds the key number. A missing record gives
    // an empty string.
    EDynArray key_number = Tools.readRecord("ENTITY", ship_to, 226, 1);

    if (key_number != null) {
      return key_number.toString(1, 1);
    } else {
      return "";
    }
  }

  /**
   * Sets the type of the tract plan.
   * 
   * @param planType Plan type to set.
   */
  public void setPlanType(String planType) {
    setPlanTypeImpl(planType, true);
  }

  private void setPlanTypeImpl(String planType, boolean doChange) {
    // The plan type lives in header position 1, which is what getPlanType reads.
    orderPlan.setHeader1(1, planType);
    if (doChange) {
      this.flagChanged();
    }
  }

  /**
   * Gets the plan type of tract plan.
   * 
   * @return The plan type.
   */
  public String getPlanType() {
    return orderPlan.getEField(OrderPlan.HEADER1).toString(1, 1);
  }

}
