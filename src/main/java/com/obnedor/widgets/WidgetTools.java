/*
 * Converts widget settings to and from a positional EDynArray record, turns multi-value arrays
 * into HTML text, and opens screens by class name through reflection. createEWidget writes fields
 * into attribute 1 at fixed value positions, and createWidget reads the same positions back, so a
 * position change must be made in both. While reading, createWidget checks the category against
 * the widget container's category list and can register a missing one. openScreen(WidgetData)
 * picks one of two openScreen paths by widget type, and each path builds the screen on a
 * background worker.
 */
package com.obnedor.widgets;

import com.obnedor.ChangeLocationAction;
import com.obnedor.ChangePrinterAction;
import com.obnedor.Common;
import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenuAction;
import com.obnedor.EclipseSession;
import com.obnedor.EclipseWindowController;
import com.obnedor.fx.EclipseMainWindowFX;
import com.obnedor.fx.EclipseWidgetContainerFX;
import com.obnedor.inputs.ImageValidation;
import com.obnedor.inputs.Validation;
import com.obnedor.threading.EclipseThreadWorker;
import com.obnedor.widgets.files.WidgetData;
import com.obnedor.widgets.files.WidgetIcon;
import com.obnedor.widgets.files.WidgetParameters;
import com.obnedor.widgets.fx.WidgetSizeFX;

import java.lang.reflect.Constructor;

public class WidgetTools {

	private WidgetTools() {}

	/**
	 * Fills value positions 1 to 19 of attribute 1, with the X and Y coordinates as sub-values 1
	 * and 2 of position 9. A blank assigned user is replaced by the session user. A null category
	 * icon is stored as HOME. Size and icon are written only when set. The fade flag becomes "1"
	 * or "0", which createWidget reads back with toBoolean.
	 */
	public static EDynArray createEWidget(WidgetData wData) {
		EDynArray e = new EDynArray();
		e.set(1, 1, wData.getAssignedUser());
		if (wData.getAssignedUser().equals(""))
			e.set(1, 1, EclipseSession.getUserID());
		e.set(1, 2, wData.getDescription());
		e.set(1, 3, wData.getImageIcon());
		e.set(1, 5, wData.getSolarActivationParameter());
		e.set(1, 6, wData.getSolarScreen());
		e.set(1, 7, wData.getBaseWidgetID());
		e.set(1, 8, wData.getWidgetType());
		e.set(1, 9, 1, wData.getX());
		e.set(1, 9, 2, wData.getY());
		e.set(1, 10, wData.getParameters().getEParameters().get(1, 1));
		e.set(1, 11, wData.getParameters().getEParameters().get(1, 2));
		e.set(1, 12, wData.getCompleteTitle());
		e.set(1, 13, wData.getTemplateID());
		e.set(1, 14, wData.getWidgetCategory());
		if (wData.getWidgetCategoryIcon() == null)
			e.set(1, 15, WidgetIcon.HOME.name());
		else
			e.set(1, 15, wData.getWidgetCategoryIcon());
		if (wData.getSize() != null)
			e.set(1, 16, wData.getSize().name());
		e.set(1, 17, wData.getBackgroundColor());
		if (wData.getIcon() != null)
			e.set(1, 18, wData.getIcon().name());
		e.set(1, 19, (wData.getFadeOnChange()) ? "1" : "0");
		return e;
	}

	public static WidgetData createWidget(String id, EDynArray e) {
		return createWidget(id, e, false);
	}

	/**
	 * Reads the positions written by createEWidget. Any field that fails to parse is left at its
	 * WidgetData default rather than raising an error.
	 */
	public static WidgetData createWidget(String id, EDynArray e, boolean createMissingCategory) {
		WidgetData data = new WidgetData();
		data.setId(id);
		data.setAssignedUser(e.toString(1, 1));
		if (data.getAssignedUser().equals("")) //Never leave the assigned user blank
			data.setAssignedUser(EclipseSession.getUserID());
		data.setDescription(e.toString(1, 2));
		data.setImageIcon(e.toString(1, 3));
		data.setSolarActivationParameter(e.toString(1, 5));
		data.setSolarScreen(e.toString(1, 6));
		data.setBaseWidgetID(e.toString(1, 7));
		data.setWidgetType(e.toInt(1, 8));
		data.setX(e.toInt(1, 9, 1));
		data.setY(e.toInt(1, 9, 2));
		WidgetParameters param = new WidgetParameters(e.get(1, 10), e.get(1, 11));
		data.setParameters(param);
		data.setTitle(e.toString(1, 12));
		String widgetTemplate = e.toString(1, 13);
		data.setFromTemplate(widgetTemplate);
		String widgetCategory = e.toString(1, 14);
		EDynArray validCategories = EclipseWidgetContainerFX.getInstance().getWidgetCategories();
		String categoryFound = null;
		// An empty category is kept as "". Otherwise an exact match from locate is used, or
		// failing that a case-insensitive scan that takes the stored spelling (for example,
		// "sales" becomes "Sales" when only "Sales" is listed).
		if (widgetCategory != null && widgetCategory.isEmpty())
			categoryFound = "";
		else if (validCategories != null && widgetCategory != null) {
			int pos = validCategories.locate(widgetCategory, 1);
			if (pos <= 0) {
				for (int i = 1; i <= validCategories.dcount(); i++) {
					String userCategory = validCategories.toString(i);
					if (widgetCategory.equalsIgnoreCase(userCategory)) {
						categoryFound = userCategory;
						break;
					}
				}
			} else
				categoryFound = widgetCategory;
		}
		if (categoryFound != null) //User Defined Category
			data.setWidgetCategory(categoryFound);
		else if (widgetTemplate != null && !widgetTemplate.isEmpty()) {  //Template Category
			String categoryIconStr = e.toString(1, 15);
			// Defaults to QUESTION when position 15 is blank or is not a WidgetIcon name.
			WidgetIcon categoryIcon = WidgetIcon.QUESTION;
			if (categoryIconStr != null && !categoryIconStr.trim().equals("")) {
				try {
					categoryIcon = WidgetIcon.valueOf(e.toString(1, 15));
				} catch (Exception e1) {}
			}
			if (createMissingCategory)
				EclipseWidgetContainerFX.getInstance().addNewCategory(widgetCategory, categoryIcon.name(), false);
			data.setWidgetCategory(widgetCategory);
		}
		String sizeStr = e.toString(1, 16);
		// Tries the enum name first and then an ordinal index, so "2" selects
		// WidgetSizeFX.values()[2]. If both fail, the size is left unset.
		if (sizeStr != null && !sizeStr.equals("")) {
			try {
				data.setSize(WidgetSizeFX.valueOf(sizeStr));
			} catch (Exception ex) {
				try {
					data.setSize(WidgetSizeFX.values()[Integer.parseInt(sizeStr)]);
				} catch (Exception e1) {}
			}
		}
		data.updateWidgetTitle();
		String widgetColor = e.toString(1, 17);
		// Only values containing "rgb" or "#" are accepted as a background colour. Anything else
		// keeps the default.
		if (widgetColor != null && (widgetColor.contains("rgb") || widgetColor.contains("#")))
			data.setBackgroundColor(widgetColor);
		String iconStr = e.toString(1, 18);
		if (iconStr != null && !iconStr.equals("")) {
			try {
				data.setIcon(WidgetIcon.valueOf(iconStr));
			} catch (Exception e1) {}
		}
		data.setFadeOnChange(e.toBoolean(1, 19));
		return data;
	}

	/**
	 * Two values "A" and "B" in attribute 1 give "<html>A<br>B</html>". Input without EDynArray.VM
	 * is returned unchanged as e.toString().
	 */
	public static String parseEDynArrayToHtml(Object e) {
		EDynArray edyn = new EDynArray(e);
		if (edyn.toString().indexOf(EDynArray.VM) >= 0) {
			int ct = edyn.dcount(1);
			String html = "<html>";
			for (int i = 1; i <= ct; i++) {
				html += edyn.toString(1, i);
				if (i < ct)
					html += "<br>";
			}
			html += "</html>";
			return html;
		}
		return e.toString();
	}

	/**
	 * Runs off the UI thread. An empty parameter set uses the no-argument constructor, and
	 * otherwise the constructor taking one WidgetParameters. Only ContentPane results are opened
	 * in a window, and any failure is just printed.
	 */
	public static void openScreen(final String className, final WidgetParameters param) {
		new EclipseThreadWorker() {
			@Override
			protected Void run() {
				try {
					Class<?> c = Class.forName(className);
					Object result;
					Constructor<?> cons;
					if (param.getEParameters().equals("")) {
						cons = c.getConstructor((Class<?>[]) null);
						result = cons.newInstance((Object[]) null);
					} else {
						Class<?>[] types = new Class<?>[]{WidgetParameters.class};
						WidgetParameters[] args = new WidgetParameters[]{param};
						cons = c.getConstructor(types);
						result = cons.newInstance((Object[]) args);
					}
					if (result instanceof ContentPane)
						EclipseWindowController.createWindow(null, (ContentPane)result);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				return null;
			}
		}.runLaterWithoutUI();
	}
	
	public static void openScreen(String className, final String args) {
		// parseSpecialActions may consume the name, and a null result means nothing is opened.
		className = EclipseMainWindowFX.parseSpecialActions(className);
		if (className == null)
			return;
		final String classToUse = className;
		new EclipseThreadWorker() {
			@Override
			protected Void run() {
				try {
					Class<?> c = Class.forName(classToUse);
					Object result;
					if (args != null && !args.equals("")) { //Comma separated String constructor arguments
						EDynArray classArgs = new EDynArray(args.replace(',', '\u00FD'));
						int argCount = classArgs.dcount(1);
						Class<?>[] types = new Class<?>[argCount];
						String[] arguments = new String[argCount];
						for (int i = 0; i < argCount; i++) {
							types[i] = String.class;
							arguments[i] = classArgs.toString(1, i + 1);
						}
						Constructor<?> constructor = c.getConstructor(types);
						result = constructor.newInstance((Object[]) arguments);
					} else
						result = c.newInstance();
					if (result instanceof ContentPane)
						EclipseWindowController.createWindow(null, (ContentPane)result);
					else if (result instanceof EMenuAction) {
						EMenuAction menu_action = (EMenuAction)result;
						String s = menu_action.eMenuActionPerformed();
						if (menu_action instanceof ChangePrinterAction ||
								menu_action instanceof ChangeLocationAction)
							EclipseMainWindowFX.getInstance().setUserLocationAndPrinter(s, Common.getField(60));
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				return null;
			}
		}.runLaterWithoutUI();
	}

	public static Validation createImageValidation() {
		return new ImageValidation();
	}

	public static String formatConstructorArguments(Object...constructorArguments) {
		StringBuilder builder = new StringBuilder(256);
		if (constructorArguments != null && constructorArguments.length > 0) {
			builder.append(constructorArguments[0].toString());
			for (int i = 1; i < constructorArguments.length; i++) {
				builder.append('\u00FC');
				builder.append(constructorArguments[i].toString());
			}
			return(builder.toString());
		}
		return("");
	}

	public static void openScreen(WidgetData widgetData) {
		// A type of -1 or below uses the string path, with its special actions and comma-separated
		// arguments. Other types pass WidgetParameters.
		if (widgetData.getWidgetType() <= -1)
			openScreen(widgetData.getSolarScreen(), widgetData.getSolarActivationParameter());
		else
			openScreen(widgetData.getSolarScreen(), widgetData.getParameters());
	}
}
