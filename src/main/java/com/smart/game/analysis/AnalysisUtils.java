/*
 * Declares only a private log tag and has no methods or other state.
 */
package com.smart.game.analysis;

public class AnalysisUtils {
    private static final String TAG = "AnalysisUtils";
}
