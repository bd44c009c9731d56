/*
 * Builds a fixed-size toolbar button that shows the given text as its tooltip and an icon loaded
 * from the given location, and takes both its name and help id from the help id; a button ID and a
 * group string are stored alongside with plain getters and setters.
 */
package com.obnedor.toolbars;

import com.obnedor.EButton;
import com.obnedor.ImageLoader;

import java.awt.Dimension;

public class EclipseToolbarButton extends EButton {

  protected String buttonGroup = "";
  protected String buttonID = "";
  public static final Dimension BUTTON_DIMENSION = new Dimension(30, 30);

  /**
   * Passes an empty group, the same value the group field starts with.
   */
  public EclipseToolbarButton(String help_id, String button_id, String text, String icon_location) {
    this(help_id, button_id, "", text, icon_location);
  }

  public EclipseToolbarButton(String help_id, String button_id, String button_group, String text, String icon_location) {
    super.setHelpID(help_id);
    setToolTipText(text);
    setButtonID(button_id);
    setIcon(ImageLoader.getImageIcon(icon_location));
    this.help_id = help_id;
    setName(help_id);
    setButtonGroup(button_group);
    setPreferredSize(BUTTON_DIMENSION);
  }

  public void setButtonGroup(String group) {
    buttonGroup = group;
  }

  public String getButtonGroup() {
    return buttonGroup;
  }

  public void setButtonID(String id) {
    buttonID = id;
  }

  public String getButtonID() {
    return buttonID;
  }

} // end of EclipseToolbarButton class
