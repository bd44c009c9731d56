package com.obnedor.maintenance;

/**
 * Branch control maintenance for multi-valued entries,
 * without territory selection.
 */

public class ControlBranchMultiMaint
    extends ControlBranchMaint
{
  public ControlBranchMultiMaint()
  {
    super();
    // Multi-value mode makes edits read by ID and gives the editor the display field as a label.
    setMultiValue(true);
    // Must be set before initContent builds the branch field, which reads it only then.
    setTerritoryEnabled(false);
  }
}
