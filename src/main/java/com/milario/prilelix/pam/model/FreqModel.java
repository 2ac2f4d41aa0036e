/*
 * Pairs a double frequency with a time kept as a plain string; nothing parses or checks either
 * value, and the empty constructor leaves 0.0 and null.
 */
package com.milario.prilelix.pam.model;

public class FreqModel {
    private double freq;
    private String freqTime;

    public FreqModel()
    {
    }

    public FreqModel(double freq, String freqTime) {
        this.freq = freq;
        this.freqTime = freqTime;
    }

    public double getFreq() {
        return freq;
    }

    public String getFreqTime() {
        return freqTime;
    }

    public void setFreq(double freq) {
        this.freq = freq;
    }

    public void setFreqTime(String freqTime) {
        this.freqTime = freqTime;
    }
}
