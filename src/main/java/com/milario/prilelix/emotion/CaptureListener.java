package com.milario.prilelix.emotion;

import java.util.Date;

/**
 * Called by EmotionCaptureView on close, with category 0 and id 0, and on final save.
 */
public interface CaptureListener {
    /**
     * Called when mood and sleep captured.
     * @param captureType 1 == SLEEP; 2 == MOOD
     * @param moodCategory 0 == nothing selected; otherwise the tag of the selected option.
     */
    void capturedMood(Date forDate, Date created, int captureType, int moodCategory, int userResponseId);
}
