/*
 * Extends a channel review with two display values computed at construction: a formatted date from
 * the creation time and a rating indicator text. Both constructors copy the review fields through
 * the superclass setters and then derive those two values the same way.
 */
package com.milenex.rhmessenger.model;

import com.milenex.inphochat.client.channel.jsonobject.Review;
import com.milenex.inphochat.utils.CalendarUtils;
import com.milenex.inphochat.utils.ContextUtils;
import com.milenex.rhmessenger.util.ChannelUtils;

import java.util.Date;

public class ReviewData extends Review {
	private String indicator;
    private String date;

	@SuppressWarnings("unused")
	public ReviewData(Integer channelID, String jid, String name, String summary, String comment, Float rate, Date createAt, String indicator) {
		this.setChannelId(channelID);
        this.setJid(jid);
        this.setName(name);
        this.setSummary(summary);
        this.setComment(comment);
        this.setRate(rate);
        this.setCreateAt(createAt);
        // Derived only here, so a later setCreateAt call does not refresh date.
        date = CalendarUtils.getInstance().getReviewTimeFormat(createAt);
        // The rating is truncated to an int and used as an index into RatingIndicator, whose
        // resource id supplies the text. For example, 3.7 selects values()[3]. A null rate leaves
        // indicator null.
        if (rate != null) {
            float mRate = rate;
			setIndicator(ContextUtils.getString(ChannelUtils.RatingIndicator.values()[(int) mRate].getResID()));
		}
	}

    public ReviewData(Review review) {
        this.setChannelId(review.getChannelId());
        this.setJid(review.getJid());
        this.setName(review.getName());
        this.setSummary(review.getSummary());
        this.setComment(review.getComment());
        this.setRate(review.getRate());
        this.setCreateAt(review.getCreateAt());
        // Same derivation as the other constructor, reading creation time and rate from the source
        // review.
        date = CalendarUtils.getInstance().getReviewTimeFormat(review.getCreateAt());
        if(review.getRate() != null){
            float mRate = review.getRate();
            setIndicator(ContextUtils.getString(ChannelUtils.RatingIndicator.values()[(int) mRate].getResID()));
        }
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getIndicator() {
        return indicator;
    }

    public void setIndicator(String indicator) {
        this.indicator = indicator;
    }

}
