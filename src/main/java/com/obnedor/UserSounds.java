/*
 * Holds one shared set of three notification sounds (new message, new tracker, new report) taken
 * from a user session data array. setData reads each sound from its fixed field key and loads it
 * as a clip; an empty field or a failed load leaves that sound null, so callers of the getters
 * must expect null. clearInstance drops the shared instance, and the next getInstance builds a
 * fresh one with no sounds.
 */
package com.obnedor;

import com.obnedor.files.FieldKey;
import com.intuit.dms.framework.logging.Logger;

/**
 * This is a data container for the sounds associated with this user.
 */
public class UserSounds implements UserSessionDataContainer {

    private static final Logger LOGGER = Logger.getLogger(UserSounds.class);

    private EclipseAudioClip newMessageSound;
    private EclipseAudioClip newTrackerSound;
    private EclipseAudioClip newReportSound;
    private static final FieldKey newMessageIndex = FieldKey.getFieldKey(1, 1);
    private static final FieldKey newTrackerIndex = FieldKey.getFieldKey(1, 2);
    private static final FieldKey newReportIndex = FieldKey.getFieldKey(1, 3);
    private static UserSounds instance;

    public static synchronized UserSounds getInstance() {
        if (instance == null) {
            instance = new UserSounds();
        }
        return instance;
    }

    public static void clearInstance() {
        instance = null;
    }

    @Override
    public String getDataKey() {
        return "UserSounds";
    }

    @Override
    public void setData(EDynArray data) {
        newMessageSound = getSound(data, newMessageIndex);
        newTrackerSound = getSound(data, newTrackerIndex);
        newReportSound = getSound(data, newReportIndex);
    }

    private EclipseAudioClip getSound(EDynArray data, FieldKey index) {
        EclipseAudioClip clip;

        // An empty field means no sound was chosen, so the clip stays null and nothing is loaded.
        if (data.get(index).equals("")) {
            clip = null;
        } else {
            try {
                // The field's text is used to load the clip; any exception is logged as a warning
                // and treated as no sound, so one bad file does not stop the other two from
                // loading.
                clip = EclipseAudioClip.createClip(data.toString(index));
            } catch (Exception e) {
                String message = "Could not load the user's sound file.";
                LOGGER.warn(message, e);
                clip = null;
            }
        }

        return clip;
    }

    public EclipseAudioClip getNewMessageSound() {
        return newMessageSound;
    }

    public EclipseAudioClip getNewReportSound() {
        return newReportSound;
    }

    public EclipseAudioClip getNewTrackerSound() {
        return newTrackerSound;
    }
}
