/*
 * A Swing menu item that names a class to build when it is chosen, plus optional string arguments
 * held in an EDynArray. getMenuComponent builds an object from that name by reflection, using a
 * constructor that takes one String per argument. It returns the object only if it is a
 * ContentPane, EtermLoadable or EMenuAction. The item also listens to its own mouse presses, so a
 * right-button press drags its label out through a TransferHandler bound to the text property.
 */
package com.obnedor;

import com.obnedor.fx.EclipseMainWindowFX;
import com.intuit.dms.framework.logging.Logger;

import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.lang.reflect.Constructor;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;

public class EclipseMenuItem extends JMenuItem implements MouseListener {

	private static final long serialVersionUID = 1L;
	private String class_name;
	private EDynArray class_args;
	private boolean isRecentScreensMenu;

    public EclipseMenuItem(String text, String class_name) {
		this(text, class_name, null);
	}

	public EclipseMenuItem(String text, String class_name, EDynArray class_args) {
		super(text);
        this.class_args = class_args;
		this.class_name = class_name;
		// A leading '*' makes the item launch com.obnedor.EtermProgram, with the rest of the name
		// as its first argument. For example "*ABC" with null args gives class_name
		// com.obnedor.EtermProgram and class_args built from "ABC". Only this constructor does the
		// rewrite, so the mnemonic constructors keep a '*' name as given. charAt(0) requires a
		// non-null, non-empty name.
		if (class_name.charAt(0) == '*') {
			this.class_name = "com.obnedor.EtermProgram";
			if (class_args == null) this.class_args = new EDynArray(class_name.substring(1));
		    else class_args.setValue(class_name.substring(1) + "\u00fd" + class_args);
		}
		addMouseListener(this);
		// TransferHandler("text") exports the item's text property, and mousePressed starts that
		// export as a drag.
		setTransferHandler(new TransferHandler("text"));
        isRecentScreensMenu = false;
	}

	public EclipseMenuItem(String text, String class_name, char mneumonic) {
		this(text, class_name, null, mneumonic);
	}

	public EclipseMenuItem(String text, String class_name, EDynArray class_args, char mneumonic) {
		super(text, mneumonic);
		this.class_name = class_name;
		this.class_args = class_args;
		addMouseListener(this);
		setTransferHandler(new TransferHandler("text"));
        isRecentScreensMenu = false;
	}

	public EclipseMenuItem(String text, String class_name, char mneumonic, char ctrl_char) {
		this(text, class_name, null, mneumonic, ctrl_char);
	}

	public EclipseMenuItem(String text, String class_name, EDynArray class_args, char mneumonic, char ctrl_char) {
		super(text, mneumonic);
		this.class_name = class_name;
		this.class_args = class_args;
		String tmp = new String(""+ctrl_char);
		// KeyStroke.getKeyStroke expects an upper-case key name, so a ctrl_char of 's' becomes
		// "control S".
		setAccelerator(KeyStroke.getKeyStroke("control "+tmp.toUpperCase()));
		addMouseListener(this);
		setTransferHandler(new TransferHandler("text"));
        isRecentScreensMenu = false;
	}

	/**
	 * Sends an ActionEvent with id 0 and this item's action command to the registered listeners,
	 * as if the user had chosen the item.
	 */
	public void doFireAction() {
		ActionEvent e = new ActionEvent(this, 0, getActionCommand());
		fireActionPerformed(e);
	}

	/**
	 * Returns null, after a log line or message, in any of these cases: parseSpecialActions gives
	 * null for the class name, the class or a matching constructor cannot be found or called, or
	 * the built object is none of the three accepted types.
	 */
	public Object getMenuComponent() {
		String specialResult = EclipseMainWindowFX.parseSpecialActions(class_name);
		if (specialResult == null) {
			return null;
		}
		Class<?> c;
		try {
			c = Class.forName(class_name);
		} catch (ClassNotFoundException e) {
			LOGGER.error("Class could not be found - "+class_name, e);
			return null;
		}

		Object o;
		if (class_args == null || class_args.equals("")) {
			try {
				o = c.newInstance();
			} catch (Exception e) {
				LOGGER.error("Class could not be instantiated - "+class_name, e);
				return null;
			}
		}
		else {
			Class<?>[] parms;
			Constructor<?> innards = null;
			// Each argument becomes one String parameter. With two values the lookup is
			// getConstructor(String, String), and the values are read with toString(1, 1) and
			// toString(1, 2), so positions are 1-based.
			int arg_count = class_args.dcount(1);
			parms = new Class<?>[arg_count];
			String[] arg_values = new String[arg_count];
			for (int i = 0; i < arg_count; i++) {
				parms[i] = String.class;
				arg_values[i] = class_args.toString(1,i + 1);
			}

			try {
				innards = c.getConstructor(parms);
			} catch (Exception e) {
				LOGGER.error("Could not find constructor for " + c.getName() + " with " + arg_count + " arguments.", e);
				return null;
			}
			if (innards == null) {
				System.err.println("Could not find constructor for " + c.getName() + " with " + arg_count + " arguments.");
				return null;
			}

			try {
				o = innards.newInstance(arg_values);
			} catch (Exception e) {
				LOGGER.error("Could not construct a new instance of the class - "+class_name, e);
				return null;
			}
		}
		if (!(o instanceof ContentPane)) {
            if (! (o instanceof EtermLoadable)) {
                if (! (o instanceof EMenuAction)) {
                    System.err.println("Menu item '" + getText() + "' is not a ContentPane!");
                    return null;
                }
            }
		}

		return o;
	}

	public String getActionClassName() {
		return class_name;
	}

	public EDynArray getClassArgs() {
		return class_args;
	}

	private static final Logger LOGGER = Logger.getLogger(EclipseMenuItem.class);

    public boolean isRecentScreensMenu() {
        return isRecentScreensMenu;
    }

    public void setRecentScreensMenu(boolean isRecentScreensMenu) {
        this.isRecentScreensMenu = isRecentScreensMenu;
    }

    @Override
	public void mouseClicked(MouseEvent e) {}

	@Override
	public void mouseEntered(MouseEvent e) {}


	@Override
	public void mouseExited(MouseEvent e) {}

	@Override
	public void mousePressed(MouseEvent e) {
		// Only an enabled item reacts, and only to the right button. The drag copies the item's
		// text rather than moving it.
		JComponent comp = (JComponent)e.getSource();
		if (comp.isEnabled() && SwingUtilities.isRightMouseButton(e)) {
			TransferHandler th = comp.getTransferHandler();
			System.out.println("exporting ...");
			th.exportAsDrag(comp, e, TransferHandler.COPY);
		}
	}

	@Override
	public void mouseReleased(MouseEvent e) {}
}
