/*
 * Holds the settings for a ControlsFX popup notification: title, message, display time, position,
 * graphic and click action. createNotification turns them into a new dark-styled Notifications
 * builder. Most setters only store a value, so changes apply at the next createNotification call.
 * setAction is the exception: it also updates a builder that was already made. getNotification
 * returns null until createNotification has run.
 */
package com.obnedor.fx;

import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.util.Duration;

import org.controlsfx.control.Notifications;

public class EclipseNotification {

	public static enum NotificationType {
		Information, Confirm, Warning, Error
	}

	public static enum Position {
		TOP_LEFT, TOP_CENTER, TOP_RIGHT, CENTER_LEFT, CENTER, CENTER_RIGHT, BOTTOM_LEFT, BOTTOM_CENTER, BOTTOM_RIGHT, USER_DEFAULT
	}
	public EclipseNotification() {

	}

	public EclipseNotification(String message) {
		// A message-only notification gets an empty title.
		this("", message);
	}
	
	public EclipseNotification(String message, EclipseNotificationAction action) {
		this("", message, action);
	}
	
	public EclipseNotification(String title, String message) {
		// With a null action, createNotification registers no click handler.
		this(title, message, null);
	}
	
	public EclipseNotification(String title, String message, EclipseNotificationAction action) {
		this.setTitle(title);
		this.setMessage(message);
		this.setAction(action);
	}

	public Notifications createNotification() {
		// Each call replaces the stored builder, so a later setAction reaches only the newest one.
		notification = Notifications.create();
		notification.title(this.title);
		notification.text(this.message);
		// Twenty seconds unless setDisplayDuration changed it.
		notification.hideAfter(this.duration);
		notification.darkStyle();
		if (action != null)
			notification.onAction(action);

		if (graphic != null)
			notification.graphic(graphic);

		// USER_DEFAULT falls back to the bottom-right corner, the same as the field's default
		// position.
		switch (position) {
		case BOTTOM_CENTER:
			notification.position(Pos.BOTTOM_CENTER);
			break;
		case BOTTOM_LEFT:
			notification.position(Pos.BOTTOM_LEFT);
			break;
		case BOTTOM_RIGHT:
			notification.position(Pos.BOTTOM_RIGHT);
			break;
		case CENTER:
			notification.position(Pos.CENTER);
			break;
		case CENTER_LEFT:
			notification.position(Pos.CENTER_LEFT);
			break;
		case CENTER_RIGHT:
			notification.position(Pos.CENTER_RIGHT);
			break;
		case TOP_CENTER:
			notification.position(Pos.TOP_CENTER);
			break;
		case TOP_LEFT:
			notification.position(Pos.TOP_LEFT);
			break;
		case TOP_RIGHT:
			notification.position(Pos.TOP_RIGHT);
			break;
		case USER_DEFAULT:
		default:
			notification.position(Pos.BOTTOM_RIGHT);
			break;

		}

		return notification;
	}

	public Notifications getNotification() {
		return notification;
	}

	public void setAction(EclipseNotificationAction action) {
		this.action = action;
		// Before createNotification runs, the action is only stored and is applied when the
		// builder is made.
		if(this.notification != null)
			this.notification.onAction(action);
	}
	
	public void setTitle(String title) {
		this.title = title;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setDisplayDuration(Duration duration) {
		this.duration = duration;
	}

	public void setNotificationType(NotificationType type) {
		this.type = type;
	}

	public NotificationType getNotificationType() {
		return this.type;
	}

	public void setGraphic(Node graphic) {
		this.graphic = graphic;
	}

	public boolean hasGraphic() {
		return this.graphic != null;
	}

	public void setPosition(Position position) {
		this.position = position;
	}

	private String title = "";
	private String message = "";
	private Position position = Position.BOTTOM_RIGHT;
	private Duration duration = Duration.seconds(20);
	private NotificationType type = NotificationType.Information;
	private Node graphic;
	/**
	 * Null until createNotification first runs.
	 */
	private Notifications notification;
	private EclipseNotificationAction action;
}
