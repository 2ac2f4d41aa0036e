package com.milario.prilelix.utilities;

import java.io.File;
import java.util.Locale;

/**
 * Looks at the fonts the device has installed.
 */
public class FontManager {

    private static final String SYSTEM_FONTS_DIR = "/system/fonts";

    /**
     * Lists the system fonts and tells whether one of them covers the Gurmukhi script, which the
     * Punjabi ("pa") language option needs. No font folder means no such font.
     */
    public static boolean enumerateFonts() {
        File[] fonts = new File(SYSTEM_FONTS_DIR).listFiles();
        if (fonts == null) {
            return false;
        }
        for (File font : fonts) {
            if (font.getName().toLowerCase(Locale.US).contains("gurmukhi")) {
                return true;
            }
        }
        return false;
    }
}
