/*
 * Owns the client's system-tray icon and brings a registered window to the front when the icon is
 * activated. The instance is created on the first getInstance call. Its constructor adds the icon
 * to the tray when the platform supports one and leaves trayIcon null otherwise, which hasTrayIcon
 * reports. windowToFocus holds either an AWT Window or an EclipseFrame, set through the two
 * overloads and read in actionPerformed.
 */
package com.obnedor.mainwindow;

import com.obnedor.EclipseFrame;
import com.obnedor.ImageLoader;

import java.awt.AWTException;
import java.awt.Frame;
import java.awt.Image;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class TrayIconManager implements ActionListener {

	private static TrayIconManager instance = null;
	private static final long serialVersionUID = 1L;

	public static TrayIconManager getInstance() {
		if (instance == null) {
			instance = new TrayIconManager();
		}
		return instance;
	}

	private TrayIcon trayIcon;

	private Object windowToFocus;

	protected TrayIconManager() {

		if (SystemTray.isSupported()) {
			SystemTray tray = SystemTray.getSystemTray();

			final Image image = ImageLoader.getImage("logo.gif");

			trayIcon = new TrayIcon(image, "Solar Eclipse");
			trayIcon.setImageAutoSize(true);
			trayIcon.addActionListener(this);
			windowToFocus = null;

			try {
				// If adding fails, the icon is dropped so callers see no tray icon.
				tray.add(trayIcon);
			} catch (AWTException e) {
				// Error adding to the tray.. swallow the
				// icon..
				trayIcon = null;
			}
		} else {
			trayIcon = null;
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {

		if (windowToFocus != null) {
			if (windowToFocus instanceof Window) {
				((Window) windowToFocus).toFront();

				// Frames are also set back to the normal state, which restores a minimised frame.
				if (windowToFocus instanceof Frame) {
					((Frame) windowToFocus).setExtendedState(Frame.NORMAL);
				}

			} else if (windowToFocus instanceof EclipseFrame) {
				((EclipseFrame) windowToFocus).toFront();
			}
		}

	}

	/**
	 * Removes every icon in the system tray, not only the one held here.
	 */
	public void clearTrayIcon() {

		if (SystemTray.isSupported()) {
			SystemTray tray = SystemTray.getSystemTray();
			TrayIcon[] trayIcons = tray.getTrayIcons();
			for (TrayIcon ti : trayIcons) {
				tray.remove(ti);
			}
		}

	}

	public TrayIcon getTrayIcon() {
		return trayIcon;
	}

	public Object getWindowToFocus() {
		return windowToFocus;
	}

	public boolean hasTrayIcon() {
		return (trayIcon != null);
	}

	public void setWindowToFocus(Window windowToFocus) {
		this.windowToFocus = windowToFocus;
	}

	public void setWindowToFocus(EclipseFrame windowToFocus) {
		this.windowToFocus = windowToFocus;
	}

	public void setTrayIcon(TrayIcon trayIcon) {

		// A new icon first detaches this listener from the old one and clears the tray before it
		// takes over.
		if (trayIcon != null) {
			if (this.trayIcon != null)
				this.trayIcon.removeActionListener(this);

			clearTrayIcon();
		}

		this.trayIcon = trayIcon;

		if (trayIcon != null) {
			trayIcon.addActionListener(this);
		}

	}
}
