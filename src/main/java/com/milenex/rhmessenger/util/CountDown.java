/*
 * Runs five-minute countdowns for the hot, top 25, new and ads types through one shared instance.
 * Each type records its remaining time as m:ss text, and a flag that is true from when its timer
 * is built until it finishes. Type strings match ignoring case. Unknown types start nothing and
 * read back as "" or false. The ads type has a flag but no time text. Each CountDownTime tick
 * writes back into the outer instance through setSend and setTime.
 */
package com.milenex.rhmessenger.util;

import android.annotation.SuppressLint;
import android.os.CountDownTimer;

@SuppressLint("DefaultLocale")
public class CountDown {

	private CountDownTimer hotCountDownTimer, newCountDownTimer, topCountDownTimer, adsTimer;
	private String timeHot, timeTop, timeNew;
	private boolean isHotSend, isTopSend, isNewSend, isAdsSend;
	private boolean timerHasStarted = false;
	private boolean adsHasStarted = false;
	/**
	 * 5 * 60 * 1000 is 300000 ms, five minutes, ticking every 1000 ms.
	 */
	private final long STARTTIME = 5 * 60 * 1000;
	private final long INTERVAL = 1 * 1000;

	private static CountDown instance = new CountDown();
	
	private static final String HOT = "hot", TOP = "top 25",
			NEW = "new", ADS = "ADS";

	public CountDown() {
		super();
	}

	public static CountDown getInstance() {
		return instance;
	}

	public void setTime(String time, String type) {
		if (type.equalsIgnoreCase(HOT)) {
			timeHot = time;
		} else if (type.equalsIgnoreCase(TOP)) {
			timeTop = time;
		} else if (type.equalsIgnoreCase(NEW)) {
			timeNew = time;
		}
	}

	public String getTime(String type) {
		return (type.equalsIgnoreCase(HOT) ? timeHot
				: (type.equalsIgnoreCase(TOP) ? timeTop
						: (type.equalsIgnoreCase(NEW) ? timeNew : "")));
	}

	public void startTime(String type) {
		if (type.equalsIgnoreCase(HOT)) {
			startTime(hotCountDownTimer, HOT);
		} else if (type.equalsIgnoreCase(TOP)) {
			startTime(topCountDownTimer, TOP);
		} else if (type.equalsIgnoreCase(NEW)) {
			startTime(newCountDownTimer, NEW);
		}
	}

	public void startTime(CountDownTimer timer, String type) {
		// timer is the one kept for this type: it is cancelled before it is replaced.
		if (timer != null) {
			timer.cancel();
		}
		timer = new CountDownTime(STARTTIME, INTERVAL, type);
		if (type.equalsIgnoreCase(HOT)) {
			hotCountDownTimer = timer;
		} else if (type.equalsIgnoreCase(TOP)) {
			topCountDownTimer = timer;
		} else if (type.equalsIgnoreCase(NEW)) {
			newCountDownTimer = timer;
		}
		if (!timerHasStarted) {
			timer.start();
		}
	}

	public void startAdsTime() {
		if (adsTimer != null) {
			adsTimer.cancel();
		}
		adsTimer = new CountDownTime(STARTTIME, INTERVAL, ADS);
		if (!adsHasStarted) {
			adsTimer.start();
		}
	}
	
	public boolean isAdsSend(){
		return isAdsSend;
	}

	public void setSend(boolean isSend, String type) {
		if (type.equalsIgnoreCase(HOT)) {
			isHotSend = isSend;
		} else if (type.equalsIgnoreCase(TOP)) {
			isTopSend = isSend;
		} else if (type.equalsIgnoreCase(NEW)) {
			isNewSend = isSend;
		} else if (type.equalsIgnoreCase(ADS)) {
			isAdsSend = isSend;
		}
	}

	public boolean getSend(String type) {
		return (type.equalsIgnoreCase(HOT) ? isHotSend 
				: (type.equalsIgnoreCase(TOP) ? isTopSend
						: (type.equalsIgnoreCase(NEW) ? isNewSend 
								: (type.equalsIgnoreCase(ADS) ? isAdsSend: false))));
	}

	@SuppressLint("DefaultLocale")
	public class CountDownTime extends CountDownTimer {

		private String tag = "";

		public CountDownTime(long millisInFuture, long countDownInterval,
				String tag) {
			super(millisInFuture, countDownInterval);
			this.tag = tag;
			// The flag turns true as soon as the timer is built, before start is called.
			setSend(true, tag);
		}

		@Override
		public void onFinish() {
			// Android's CountDownTimer calls onFinish only at the natural end, not after cancel().
			// A cancelled timer leaves its flag as the replacement's constructor set it.
			setSend(false, tag);
		}

		@SuppressLint("DefaultLocale")
		@Override
		public void onTick(long millisUntilFinished) {
			setSend(true, tag);
			// Worked example: 299500 ms left gives minute 4 and sec 299 % 60 = 59, so the time
			// text becomes 4:59. For the ads tag, setTime stores nothing.
			int minute = (int) (millisUntilFinished / 60000);
			int sec = (int) ((millisUntilFinished / 1000) % 60);
			String time = String.format("%d:%02d", minute, sec);
			setTime(time, tag);
		}
	}

	public boolean isHotSend() {
		return isHotSend;
	}

	public void setHotSend(boolean isHotSend) {
		this.isHotSend = isHotSend;
	}

	public boolean isTopSend() {
		return isTopSend;
	}

	public void setTopSend(boolean isTopSend) {
		this.isTopSend = isTopSend;
	}

	public boolean isNewSend() {
		return isNewSend;
	}

	public void setNewSend(boolean isNewSend) {
		this.isNewSend = isNewSend;
	}

	public void setAdsSend(boolean isAdsSend) {
		this.isAdsSend = isAdsSend;
	}

}
