/*
 * Shortens large counts into a one-decimal form with a thousands suffix.
 */
package com.milario.prilelix.utilities.functions;

import java.text.DecimalFormat;

public class MathUtils {

    private static final String[] SUFFIXES = {"", "k", "M", "B", "T"};

    /**
     * A count in short form with one decimal: 950 stays "950", 12345 gives "12.3k" and
     * 1200000 gives "1.2M".
     */
    public static String prettyCount(long number) {
        double value = number;
        int index = 0;
        // Divides by 1000 per step and stops at "T", so 5000000000000000 gives "5000T"; negatives
        // shorten alike, e.g. -1500 gives "-1.5k".
        while (Math.abs(value) >= 1000 && index < SUFFIXES.length - 1) {
            value /= 1000;
            index++;
        }
        if (index == 0) {
            return String.valueOf(number);
        }
        DecimalFormat format = new DecimalFormat("0.#");
        // Truncates rather than rounds: 1999 gives "1.9k", not "2k".
        format.setRoundingMode(java.math.RoundingMode.DOWN);
        return format.format(value) + SUFFIXES[index];
    }
}
