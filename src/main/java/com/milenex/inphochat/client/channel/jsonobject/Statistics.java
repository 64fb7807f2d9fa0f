/*
 * Carries channel statistics as Float values: a subscriber count, a rate and a list of rate
 * counts. Nothing is derived or validated here.
 */
package com.milenex.inphochat.client.channel.jsonobject;

import java.util.List;

public class Statistics {
    private Float numberOfSubscribers;
    private Float rate;
    /**
     * The setter keeps the list it is given, not a copy, and the field stays null until it is set.
     */
    private List<Float> rateCounts;

    public Float getNumberOfSubscribers() {
        return numberOfSubscribers;
    }

    public void setNumberOfSubscribers(Float numberOfSubscribers) {
        this.numberOfSubscribers = numberOfSubscribers;
    }

    public Float getRate() {
        return rate;
    }

    public void setRate(Float rate) {
        this.rate = rate;
    }

    public List<Float> getRateCounts() {
        return rateCounts;
    }

    public void setRateCounts(List<Float> rateCounts) {
        this.rateCounts = rateCounts;
    }
}
