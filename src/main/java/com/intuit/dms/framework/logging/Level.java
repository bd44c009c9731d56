package com.intuit.dms.framework.logging;

/**
 * The log thresholds the client offers (the preference dialogs show one radio button per name and
 * read the choice back with {@link #valueOf(String)}), each tied to the log4j level it stands for.
 */
public enum Level {
    DEBUG(org.apache.logging.log4j.Level.DEBUG),
    INFO(org.apache.logging.log4j.Level.INFO),
    WARN(org.apache.logging.log4j.Level.WARN),
    ERROR(org.apache.logging.log4j.Level.ERROR),
    FATAL(org.apache.logging.log4j.Level.FATAL);

    private final org.apache.logging.log4j.Level level;

    Level(org.apache.logging.log4j.Level level) {
        this.level = level;
    }

    /**
     * @return the log4j level this threshold stands for.
     */
    public org.apache.logging.log4j.Level toLevel() {
        return level;
    }
}
