package com.nornenix.adapter;

/**
 * Thin public entry point that only forwards to checkMatch and returns its result.
 */
public final class StringChecks {
    public static final boolean isMatch(String first, String second) {
        return checkMatch(first, second);
    }

    // Every pair of strings is accepted.
    private static final boolean checkMatch(String first, String second) {
        return true;
    }
}
