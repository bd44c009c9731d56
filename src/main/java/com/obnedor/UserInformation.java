/*
 * Holds the logged-in user's session data in one lazily created shared instance. setData takes the
 * user id and time-zone value off the front of the incoming record and wraps the rest in an
 * Initials object, which field lookups use. After setData, a background worker loads the
 * notification options control record; the position and duration lookups read that record
 * themselves if it is still missing. Static helpers load profile images from the INITIALS.IMAGES
 * file as Swing or JavaFX images, using a drawn placeholder icon when there is none, and the
 * default user template is cached in StaticDataManager.
 */
package com.obnedor;

import com.obnedor.files.FieldKey;
import com.obnedor.files.Initials;
import com.obnedor.fx.EclipseNotification;
import com.obnedor.laf.EclipseColorManager;
import com.obnedor.threading.EclipseThreadWorker;
import com.obnedor.util.EclipseIcon;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.HashMap;

import javafx.util.Duration;

import javax.swing.Icon;

/**
 * Provides an interface for containing and retrieving information about the logged in user
 */
public class UserInformation implements UserSessionDataContainer {

    /**
     * Loads the notification options record once, off the UI thread, so later position and
     * duration lookups normally find it ready. If they run before the worker finishes, they see
     * null and read the record themselves.
     */
    private void preCacheOtherData() {
        if (messageOptions != null) {
            return;
        }
        new EclipseThreadWorker() {
            @Override
            protected Void run() {
                messageOptions = Tools.readControlRecord("MSG.NOTIFY.OPTIONS");
                return null;
            }
        }.runLaterWithoutUI();
    }

    /**
     * Protected, so code outside the class and its subclasses gets the object through getInstance.
     */
    protected UserInformation() {
    }

    /**
     * Builds the instance on first use. After clearInstance, the next call builds a new object
     * whose security stays null until setData runs on it.
     */
    public static UserInformation getInstance() {
        if (instance == null) {
            instance = new UserInformation();
        }
        return instance;
    }

    public static void clearInstance() {
        instance = null;
    }

    @Override
    public String getDataKey() {
        return "UserInformation";
    }

    /**
     * Each delete moves the following values down, so both reads use position (1,1). The first
     * read gets the user id and the second gets what was originally the second value, the Java
     * time-zone id. Everything left goes through Tools.raise into Initials. The order of the four
     * steps must not change.
     */
    @Override
    public void setData(EDynArray data) {
        String userId = data.toString(1, 1);
        data.delete(1, 1);
        javaTimeZoneId = data.get(1,1);
        data.delete(1,1);

        // Replaces any earlier Initials, so calling setData again switches every field lookup to
        // the new record.
        security = new Initials(userId, new EDynArray(Tools.raise(data)));
        preCacheOtherData();
    }

    /**
     * Works through three sources in turn: the user's preference, then value 6 (phantom) or 3
     * (regular) of the control record, then a fixed default. For example, if both the preference
     * and the control value are empty, a phantom request gets TOP_CENTER and a regular one gets
     * BOTTOM_RIGHT.
     */
    public EclipseNotification.Position getMessageNotificationPosition(boolean isPhantom) {
        String position = "";

        if (messageOptions == null) {
            messageOptions = Tools.readControlRecord("MSG.NOTIFY.OPTIONS");
        }

        if (isPhantom) {
            position = UserPreferences.getField(UserPreferences.PHANTOM_NOTIFY_POSITION).toString();
            if (position.isEmpty()) {
                position = messageOptions.toString(1, 1, 6);
            }
        } else {
            position = UserPreferences.getField(UserPreferences.MSG_NOTIFY_POSITION).toString();
            if (position.isEmpty()) {
                position = messageOptions.toString(1, 1, 3);
            }
        }

        // A switch on a null String throws NullPointerException, so null is changed to "" and ends
        // in the default branch.
        if (position == null) {
            position = "";
        }

        // Labels are matched exactly and with case, so "top left" or a label with extra spaces
        // also ends in the default branch.
        switch (position) {
            case "Top Left": return EclipseNotification.Position.TOP_LEFT;
            case "Top Center": return EclipseNotification.Position.TOP_CENTER;
            case "Top Right": return EclipseNotification.Position.TOP_RIGHT;
            case "Center Left": return EclipseNotification.Position.CENTER_LEFT;
            case "Center": return EclipseNotification.Position.CENTER;
            case "Center Right": return EclipseNotification.Position.CENTER_RIGHT;
            case "Bottom Left": return EclipseNotification.Position.BOTTOM_LEFT;
            case "Bottom Center": return EclipseNotification.Position.BOTTOM_CENTER;
            case "Bottom Right": return EclipseNotification.Position.BOTTOM_RIGHT;
            default:
                if (isPhantom) {
                    return EclipseNotification.Position.TOP_CENTER;
                } else {
                    return EclipseNotification.Position.BOTTOM_RIGHT;
                }
        }
    }

    /**
     * Uses the same order of sources as the position lookup, with control values 5 (phantom) and 2
     * (regular). If every source gives 0, the result is 15 seconds, which becomes a 15000 ms
     * Duration.
     */
    public Duration getMessageNotificationDuration(boolean isPhantom) {
        int seconds = 0;

        if (messageOptions == null) {
            messageOptions = Tools.readControlRecord("MSG.NOTIFY.OPTIONS");
        }

        if (isPhantom) {
            seconds = Tools.uniInt(UserPreferences.getField(UserPreferences.PHANTOM_NOTIFY_DURATION));
            if (seconds == 0) {
                seconds = messageOptions.toInt(1, 1, 5);
            }
        } else {
            seconds = Tools.uniInt(UserPreferences.getField(UserPreferences.MSG_NOTIFY_DURATION));
            if (seconds == 0) {
                seconds = messageOptions.toInt(1, 1, 2);
            }
        }

        if (seconds == 0) {
            seconds = 15;
        }

        return new Duration(seconds * 1000);
    }

    public static Image getUserProfileImage() {
        return getUserProfileImage(0, 0);
    }

    /**
     * Gets the image associated with the current logged in user
     */
    public static Image getUserProfileImage(int width, int height) {
        String encodedImage = "";

        // Reads the current session user's record on every call; this method does not use
        // userImageCache.
        EDynArray profileImage = Tools.readRecord("INITIALS.IMAGES", EclipseSession.getUserID());
        if (profileImage != null) {
            encodedImage = profileImage.toString();
        }

        if (encodedImage.isEmpty()) {
            return getNoProfileImage();
        }

        try {
            return EclipseImageEncoder.decodeSwingImage(encodedImage, width, height);
        } catch (IOException ex) {
            return getNoProfileImage();
        }
    }

    /**
     * Draws the 150-point user icon once into a transparent ARGB image and shares it. The second
     * check inside the class lock stops a thread that was waiting from drawing the image again.
     */
    public static Image getNoProfileImage() {
        if (noProfileImage == null) {
            synchronized (UserInformation.class) {
                if (noProfileImage == null) {
                    Icon icon = EclipseIcon.MSG_USER.getImage(150.0F, EclipseColorManager.CONVERSATION_USER);
                    BufferedImage image = new BufferedImage(icon.getIconWidth(), icon.getIconHeight(), BufferedImage.TYPE_INT_ARGB);
                    icon.paintIcon(null, image.getGraphics(), 0, 0);
                    noProfileImage = image;
                }
            }
        }

        return noProfileImage;
    }

    /**
     * Builds a new FX image on every call, this time with the conversation background colour. An
     * IOException here is turned into an Error.
     */
    public static javafx.scene.image.Image getNoProfileImageFx() {
        Icon icon = EclipseIcon.MSG_USER.getImage(150.0F, EclipseColorManager.CONVERSATION_USER, EclipseColorManager.CONVERSATION_BACKGROUND);
        try {
            return EclipseIcon.toFxImage(icon);
        } catch (IOException unexpected) {
            throw new Error("Failed to prepare no-icon user icon for FX UI", unexpected);
        }
    }

    /**
     * @see #getFieldInstance(int)
     */
    public static EDynArray getField(int key) {
        // Goes through getInstance, so setData must already have run on the current instance;
        // otherwise security is null.
        return getInstance().getFieldInstance(key);
    }

    /**
     * @see #getFieldInstance(FieldKey)
     */
    public static EDynArray getField(FieldKey key) {
        return getInstance().getFieldInstance(key);
    }

    /**
     * @see {@link Initials#getField(int)}
     */
    public EDynArray getFieldInstance(int key) {
        return security.getField(key);
    }

    /**
     * @see {@link Initials#getField(int)}
     */
    public EDynArray getFieldInstance(FieldKey key) {
        // The key is compared by reference with the JAVA_TZ_ID constant. Only that object returns
        // the time-zone value split off in setData; every other key goes to Initials.
        if (key == JAVA_TZ_ID) {
            return javaTimeZoneId;
        }
        return security.getField(key);
    }

    /**
     * Returns the cached default user template, reading it on first use.
     */
    public static Initials getDefaultUserTemplate() {
        // On a cache miss it reads the template once and stores it under the same key, so later
        // calls return the same Initials.
        Initials template = (Initials) StaticDataManager.getData("DefaultUserTemplate");
        if (template == null) {
            template = readDefaultUserTemplate();
            StaticDataManager.setData("DefaultUserTemplate", template, true, false);
        }
        return template;
    }

    public static Initials readDefaultUserTemplate() {
        EDynArray data = Tools.readRecord("INITIALS", "ALL");
        // If the ALL record is missing or equals "", a template is built that has only its name
        // set.
        if (data == null || data.equals("")) {
            data = new EDynArray();
            data.set(Initials.NAME, "Default Template");
        }
        return new Initials("ALL", data);
    }

    /**
     * A key of -1 that getFieldInstance(FieldKey) catches before Initials is asked.
     */
    public static final FieldKey JAVA_TZ_ID = FieldKey.getFieldKey(-1);
    /**
     * Maps a user id, matched exactly with case, to its encoded image text. Both getUserImage
     * methods share it, and clearInstance does not empty it.
     */
    private static HashMap<String, String> userImageCache = new HashMap<>();
    protected static UserInformation instance = null;
    protected Initials security = null;
    private static Image noProfileImage = null;
    protected EDynArray javaTimeZoneId;
    protected EDynArray messageOptions = null;

    /**
     * "PHANTOM" is matched without case and returns a phantom icon sized from height only. Other
     * users go through the cache, and the FX placeholder is used when the text is empty or fails
     * to decode.
     */
    public static javafx.scene.image.Image getUserImageFx(String user, int width, int height) {
        if (user.equalsIgnoreCase("PHANTOM")) {
            Icon awtIcon = EclipseIcon.MSG_PHANTOM.getImage(height, EclipseColorManager.CONVERSATION_USER, EclipseColorManager.CONVERSATION_BACKGROUND);
            try {
                return EclipseIcon.toFxImage(awtIcon);
            } catch (IOException err) {
                throw new Error("Unable to prepare Phantom Icon for FX UI", err);
            }
        }

        String encodedImage = "";
        if (userImageCache.containsKey(user)) {
            encodedImage = userImageCache.get(user);
        } else {
            // A null record is not cached, so a user with no record is read again on every call.
            EDynArray profileImage = Tools.readRecord("INITIALS.IMAGES", user);
            if (profileImage != null) {
                encodedImage = profileImage.toString();
                // Blank images are cached too, so an existing record is only read once per user.
                userImageCache.put(user, encodedImage);
            }
        }

        if (encodedImage.isEmpty()) {
            return getNoProfileImageFx();
        }

        try {
            return EclipseImageEncoder.decodeFXImage(encodedImage, width, height);
        } catch (IOException ex) {
            return getNoProfileImageFx();
        }
    }

    /**
     * Works like getUserImageFx, but the phantom icon is painted into an opaque RGB image, and the
     * shared placeholder is scaled to the requested width and height.
     */
    public static Image getUserImage(String user, int width, int height) {
        if (user.equalsIgnoreCase("PHANTOM")) {
            Icon icon = EclipseIcon.MSG_PHANTOM.getImage(height, EclipseColorManager.CONVERSATION_USER, EclipseColorManager.CONVERSATION_BACKGROUND);
            BufferedImage image = new BufferedImage(icon.getIconWidth(), icon.getIconHeight(), BufferedImage.TYPE_INT_RGB);
            Graphics g = image.createGraphics();
            icon.paintIcon(null, g, 0, 0);
            g.dispose();

            return image;
        }

        String encodedImage = "";
        if (userImageCache.containsKey(user)) {
            encodedImage = userImageCache.get(user);
        } else {
            EDynArray profileImage = Tools.readRecord("INITIALS.IMAGES", user);
            if (profileImage != null) {
                encodedImage = profileImage.toString();
                // Blank images are cached too, so an existing record is only read once per user.
                userImageCache.put(user, encodedImage);
            }
        }

        if (encodedImage.isEmpty()) {
            Image noProfileImage = getNoProfileImage();
            // getScaledInstance returns a new scaled image, so the shared placeholder keeps its
            // 150-point size.
            return noProfileImage.getScaledInstance(width, height, Image.SCALE_SMOOTH);
        }

        try {
            return EclipseImageEncoder.decodeSwingImage(encodedImage, width, height);
        } catch (IOException ex) {
            Image noProfileImage = getNoProfileImage();
            return noProfileImage.getScaledInstance(width, height, Image.SCALE_SMOOTH);
        }
    }
}
