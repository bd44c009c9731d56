/*
 * Holds the settings of one widget as plain fields with getters and setters: text, subroutine and
 * timing strings, position, size, icon and a WidgetParameters name/value map. updateWidgetTitle
 * derives the shown title from the full one for queue widgets. clone copies most fields into a new
 * instance that gets its own parameter map. getSupportedSizes falls back to sizes chosen by
 * WidgetSizeFX from this object when none were set.
 */
package com.obnedor.widgets.files;

import com.obnedor.EDynArray;
import com.obnedor.widgets.fx.WidgetSizeFX;

public class WidgetData {

	/**
	 * Values for widgetType; the default 0 is QUEUE_WIGET, the only type whose title
	 * updateWidgetTitle shortens.
	 */
	public static final int QUEUE_MENU_WIDGET = -2;
	public static final int MENU_WIDGET = -1;
	public static final int QUEUE_WIGET = 0;
	public static final int OLD_MENU_WIDGET = 1;
	public static final int COMPONENT_WIDGET = 2;
	public static final int CHART_WIDGET = 3;
	public static final int WEB_WIDGET = 4;
	public static final int ECLIPSE_REPORTS_WIDGET = 5;
	public static final int SSRS_WIDGET = 6;

	/**
	 * Suffix added by updateWidgetTitle, so a shortened title is at most TITLE_MAX_LENGTH plus
	 * three characters long.
	 */
	private static final String TRIALING_DOTS = "...";
	private static final int TITLE_MAX_LENGTH = 27;

	private String description = "";
	private String title = "";
	// get full title for tooltip later.
	private String completeTitle = "";
	private String imageIcon = "";
	private String actualImageIcon = "";
	private String selectSubr = "";
	private String filterSubr = "";
	private String sleepTime = "";
	private String solarScreen = "";
	private String solarActivationParameter = "";
	private String baseWidgetID = "";
	private String assignedUser = "";
	private String templateID = "";
	private String minIdleTime = "";
	private String widgetCategory = "";
	private int controlRecNum = 0;
	private WidgetSizeFX[] supportedSizes; // Optional value overrides defaults
	private WidgetSizeFX size;

	private WidgetParameters parameters = new WidgetParameters();

	/**
	 * Both stay -1 until setX/setY is called, and clone copies them as they are.
	 */
	private double x = -1;
	private double y = -1;
	private String id = "0"; // Unique numerical id for each widget. Used to
								// tell them apart in the same grid. Default
								// should
	// mean unassigned.

	private int widgetType = 0;
	private WidgetIcon icon;
	private String widgetCategoryIcon;
	private String backgroundColor;

	/**
	 * Kept as the string "1" or "0"; setFadeOnChange writes only those two values.
	 */
	private String fadeOnChange = "0";

	public WidgetData() {

	}

	/**
	 * A null array means the sizes are computed on each call by WidgetSizeFX from this object;
	 * null is the default, and setSupportedSizes(null) brings it back.
	 */
	public WidgetSizeFX[] getSupportedSizes() {
		if (supportedSizes == null) {
			return WidgetSizeFX.getSizesByWidgetType(this);
		} else {
			return supportedSizes;
		}
	}

	public void setSupportedSizes(WidgetSizeFX[] supportedSizes) {
		this.supportedSizes = supportedSizes;
	}

	public WidgetSizeFX getSize() {
		return size;
	}

	public void setSize(WidgetSizeFX size) {
		this.size = size;
	}

	public String getAssignedUser() {
		return assignedUser;
	}

	public void setAssignedUser(String assignedUser) {
		this.assignedUser = assignedUser;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Strings, icon, size and the supportedSizes array are passed by reference, so both objects
	 * hold the same array. id, assignedUser, controlRecNum, actualImageIcon, backgroundColor and
	 * fadeOnChange are not copied and keep their defaults, e.g. id "0" and backgroundColor null.
	 */
	@Override
	public WidgetData clone() {

		WidgetData wd = new WidgetData();
		wd.setBaseWidgetID(new String(this.baseWidgetID));
		wd.setDescription(new String(this.description));
		// The shown title and the complete title are both copied as they are.
		wd.setTitle(this.title);
		wd.setCompleteTitle(this.completeTitle);
		wd.setImageIcon(this.imageIcon);
		wd.setIcon(this.icon);
		wd.setSize(this.size);
		wd.setSupportedSizes(this.supportedSizes);
		wd.setWidgetCategory(new String(this.widgetCategory));
		wd.setWidgetCategoryIcon(this.widgetCategoryIcon);
		wd.setSolarScreen(this.solarScreen);
		wd.setSolarActivationParameter(this.solarActivationParameter);
		wd.setWidgetType(this.widgetType);
		wd.setSelectSubr(this.selectSubr);
		wd.setFilterSubr(this.filterSubr);
		wd.setSleepTime(this.sleepTime);
		wd.setMinIdleTime(this.minIdleTime);
		wd.setX(this.x);
		wd.setY(this.y);
		wd.setFromTemplate(this.templateID);
		// The name list (1,1) and the value list (1,2) built by getEParameters are passed as
		// separate arrays to the WidgetParameters constructor, so the clone gets its own map
		// instead of sharing this one.
		EDynArray para = this.parameters.getEParameters();
		WidgetParameters param = new WidgetParameters(
				new EDynArray(para.toString(1, 1)), new EDynArray(
						para.toString(1, 2)));
		wd.setParameters(param);
		return wd;
	}

	public String getSolarActivationParameter() {
		return solarActivationParameter;
	}

	public void setSolarActivationParameter(String solarActivationParameter) {
		this.solarActivationParameter = solarActivationParameter;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getImageIcon() {
		return imageIcon;
	}

	public void setImageIcon(String imageIcon) {
		this.imageIcon = imageIcon;
	}

	public WidgetParameters getParameters() {
		return parameters;
	}

	public void setParameters(WidgetParameters parameters) {
		this.parameters = parameters;
	}

	public String getSolarScreen() {
		return solarScreen;
	}

	public void setSolarScreen(String solarScreen) {
		this.solarScreen = solarScreen;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Saves the current title into completeTitle first, then shortens title for queue widgets
	 * only. At tiny size it keeps the first character plus dots, e.g. "Sales" becomes "S...", so
	 * the title must not be empty. Otherwise a title over 27 characters is cut to 27 plus "...",
	 * 30 in all. A second call would copy the already shortened title into completeTitle, so call
	 * it once after each setTitle.
	 */
	public void updateWidgetTitle() {
		this.setCompleteTitle(this.getTitle());
		if (this.widgetType == WidgetData.QUEUE_WIGET) {
			// Size is compared by reference, so only the TINY_SIZE instance itself counts as tiny.
			if (this.size == WidgetSizeFX.TINY_SIZE) {
				this.setTitle(title.charAt(0) + TRIALING_DOTS);
			} else if (title.length() > TITLE_MAX_LENGTH) {
				this.setTitle(title.substring(0, TITLE_MAX_LENGTH)
						+ TRIALING_DOTS);
			}
		}
	}

	public String getCompleteTitle() {
		return completeTitle;
	}

	public void setCompleteTitle(String completeTitle) {
		this.completeTitle = completeTitle;
	}

	public double getX() {
		return x;
	}

	public void setX(double x) {
		this.x = x;
	}

	public double getY() {
		return y;
	}

	public void setY(double y) {
		this.y = y;
	}

	public String getBaseWidgetID() {
		return this.baseWidgetID;
	}

	public void setBaseWidgetID(String baseWidgetID) {
		this.baseWidgetID = baseWidgetID;
	}

	/**
	 * Returns the description, not the title.
	 */
	@Override
	public String toString() {
		return description;
	}

	public int getWidgetType() {
		return widgetType;
	}

	public void setWidgetType(int widgetType) {
		this.widgetType = widgetType;
	}

	public String getTemplateID() {
		return templateID;
	}

	/**
	 * Sets templateID, which getTemplateID reads back.
	 */
	public void setFromTemplate(String templateID) {
		this.templateID = templateID;
	}

	public String getSelectSubr() {
		return selectSubr;
	}

	public void setSelectSubr(String selectSubr) {
		this.selectSubr = selectSubr;
	}

	public String getFilterSubr() {
		return filterSubr;
	}

	public void setFilterSubr(String filterSubr) {
		this.filterSubr = filterSubr;
	}

	public String getSleepTime() {
		return sleepTime;
	}

	public void setSleepTime(String sleepTime) {
		this.sleepTime = sleepTime;
	}

	public int getControlRecNum() {
		return controlRecNum;
	}

	public void setControlRecNum(int controlRecNum) {
		this.controlRecNum = controlRecNum;
	}

	public String getMinIdleTime() {
		return minIdleTime;
	}

	public void setMinIdleTime(String minIdleTime) {
		this.minIdleTime = minIdleTime;
	}

	public String getActualImageIcon() {
		return actualImageIcon;
	}

	public void setActualImageIcon(String actualImageIcon) {
		this.actualImageIcon = actualImageIcon;
	}

	public String getBackgroundColor() {
		return backgroundColor;
	}

	public void setBackgroundColor(String backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	public WidgetIcon getIcon() {
		return icon;
	}

	public void setIcon(WidgetIcon icon) {
		this.icon = icon;
	}

	public String getWidgetCategory() {
		return widgetCategory;
	}

	public void setWidgetCategory(String widgetCategory) {
		this.widgetCategory = widgetCategory;
	}

	public String getWidgetCategoryIcon() {
		return this.widgetCategoryIcon;
	}

	public void setWidgetCategoryIcon(String icon) {
		this.widgetCategoryIcon = icon;
	}

	/**
	 * Any stored value other than "1" reads as false.
	 */
	public boolean getFadeOnChange() {
		return this.fadeOnChange.equals("1");
	}

	public void setFadeOnChange(boolean fadeOnChange) {
		this.fadeOnChange = (fadeOnChange ? "1" : "0");
	}
}
