/*
 * Serializable holder for one cut-down question: a numeric id, the question text (a format pattern
 * for ids 1 to 3 in the adapters), an int value, a star count, and whether +/- controls are shown.
 * The adapters change value and starsCount in place.
 */
package com.milario.prilelix;

import java.io.Serializable;

class CutDownQuestion implements Serializable {

    private String question;
    private long questionId;
    private int value;
    private int starsCount;
    private boolean showControls;

    public CutDownQuestion(long questionId, String question, int value, int starsCount, boolean showControls) {
        this.questionId = questionId;
        this.question = question;
        this.value = value;
        this.starsCount = starsCount;
        this.showControls = showControls;
    }

    public String getQuestion() {
        return question;
    }

    public long getQuestionId() {
        return questionId;
    }

    public int getStarsCount() {
        return starsCount;
    }

    public int getValue() {
        return value;
    }

    public boolean isShowControls() {
        return showControls;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    /**
     * This setter and the Integer setters below unbox their argument, so passing null throws
     * NullPointerException.
     */
    public void setQuestionId(Integer questionId) {
        this.questionId = questionId;
    }

    public void setShowControls(boolean showControls) {
        this.showControls = showControls;
    }

    public void setStarsCount(Integer starsCount) {
        this.starsCount = starsCount;
    }

    public void setValue(Integer value) {
        this.value = value;
    }
}
