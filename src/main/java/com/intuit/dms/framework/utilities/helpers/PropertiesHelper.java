package com.intuit.dms.framework.utilities.helpers;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Properties;

/**
 * Reads properties files into the client's settings.
 */
public final class PropertiesHelper {

    private PropertiesHelper() {
    }

    /**
     * Loads the properties file into the given properties (over what they already hold).
     *
     * @return the same properties, for chaining.
     */
    public static Properties load(Properties props, File file) throws IOException {
        try (InputStream in = Files.newInputStream(file.toPath())) {
            props.load(in);
        }
        return props;
    }
}
