/*
 * Shows a floating, draggable download-progress overlay and keeps it in step with progress
 * updates. Updates arrive either as local broadcasts with the action
 * "FileDownloadService:updateProgress", heard once onCreate has registered the receiver, or as the
 * intent passed to onStartCommand. Both paths go through processIntent and then process. process
 * builds the overlay on first use, forwards start, progress and finish events to it, and after a
 * finish removes it and stops the service. The overlay view is state shared by the synchronized
 * methods, and onDestroy removes it and unregisters the receiver.
 */
package com.milenex.inphochat.services;

import android.app.ActivityManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import com.milenex.inphochat.utils.ContextUtils;
import com.milenex.inphochat.utils.ForegroundChecker;
import com.milenex.widget.DownloadProgressView;

public class WalkingIconService extends Service {
	
	private DownloadProgressView progressView;
	private WindowManager windowManager;
	private boolean mReceiversRegistered;
	
	public static final String TAG_PAUSED = "WalkingIconService:ispaused";
	public final static String TAG_UNFINISHED = "WalkingIconService:unfinished";
	public final static String TAG_FINISHED = "WalkingIconService:finished";
	
	
	/**
	 * Compares this class name against every service the ActivityManager reports as running, and
	 * returns false when none matches.
	 */
	public static boolean isRunning() {
	    ActivityManager manager = (ActivityManager) ContextUtils.getContext().getSystemService(Context.ACTIVITY_SERVICE);
	    for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
	        if (WalkingIconService.class.getName().equals(service.service.getClassName())) {
	            return true;
	        }
	    }
	    return false;
	}
	
	/**
	 * Registered only with LocalBroadcastManager, so it hears only broadcasts sent within this
	 * app's process.
	 */
	private final BroadcastReceiver mDownloadingProgressReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            System.out.println("[Status] Receive Intent");
            
            processIntent(intent);
        }
    };
    
    /**
     * Only the update action is handled; other actions and null intents are ignored. Missing
     * booleans default to false and a missing progress to 0.
     */
    private void processIntent(Intent intent){
    	if(intent != null){
    		if (intent.getAction() != null && intent.getAction().equals("FileDownloadService:updateProgress"))
            {
                boolean isStart = intent.getExtras().getBoolean("FileDownloadService:isStart", false);
                boolean isProgress = intent.getExtras().getBoolean("FileDownloadService:isProgress", false);
                boolean isFinish = intent.getExtras().getBoolean("FileDownloadService:isFinish",false);
                int progress = intent.getExtras().getInt("FileDownloadService:progressStatus",0);
                boolean isPaused = intent.getExtras().getBoolean("FileDownloadService:progressPaused", false);
                System.out.println("[FileDownload] ===============Receiving Broadcast("+isPaused+")==================");
                System.out.println("[FileDownload] Number : "+progress+"%");
                process(isStart, isProgress, isFinish, progress, isPaused);
            }
    	}
    }
	
	/**
	 * The flags are checked in the order start, progress, finish, so only the first true one takes
	 * effect; with all three false, only overlay creation is attempted. A paused flag re-applies
	 * triggerPause after start or progress. On finish the view shows its finished state for 2000
	 * ms, then it is removed and the service stops. If the overlay was never created, for instance
	 * because the app was in the background, the service stops at once.
	 */
	private synchronized void process(boolean isStart, boolean isProgress,boolean isFinish, int progress, boolean isPaused){
		if(progressView == null){
			createNewProgressView();
		}
		
		if(isStart){
			if(progressView != null){
				progressView.onStart();
				if(isPaused) progressView.triggerPause();
			}
		} else if(isProgress){
			if(progressView != null){
				progressView.onProgress(progress);
				if(isPaused) progressView.triggerPause();
			}
		} else if(isFinish){
			if(progressView != null){
				progressView.onFinish();
				progressView.postDelayed(new Runnable() {
					@Override
					public void run() {
						removeView();
						stopSelf();
					}
				}, 2000);
			} else {
				removeView();
				stopSelf();
			}
		}
	}
	
	/**
	 * progressView is cleared only after removal succeeds; if removeView throws, the error is
	 * printed and the reference stays.
	 */
	public synchronized void removeView() {
		if(progressView != null){
			try {
				windowManager = (WindowManager) ContextUtils.getContext().getSystemService(WINDOW_SERVICE);
				windowManager.removeView(progressView);
				progressView = null;
			} catch (Exception e){
				e.printStackTrace();
			} 
		}
	}
	
	/**
	 * The overlay is only added while the app is in the foreground. Otherwise progressView stays null and
	 * the next broadcast tries again.
	 */
	private synchronized void createNewProgressView(){
		if(progressView == null){
			try {
				boolean appOnForeground = ForegroundChecker.getInstance().isAppOnForeground(ContextUtils.getContext());
				if(appOnForeground) {
					progressView = new DownloadProgressView(this);
					
					windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
			
					// TYPE_PHONE draws the overlay above application windows, and
					// FLAG_NOT_FOCUSABLE leaves key input with the window underneath.
					final LayoutParams params = new LayoutParams(
							LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT,
							LayoutParams.TYPE_PHONE,
							LayoutParams.FLAG_NOT_FOCUSABLE,
							PixelFormat.TRANSLUCENT);
					
					//Specify the view position
					params.gravity = Gravity.TOP | Gravity.LEFT;
					//Initially the view is placed at the far end of the screen
					params.x = getResources().getDisplayMetrics().widthPixels;
					params.y = getResources().getDisplayMetrics().heightPixels;
					
					//Add the view to the window
					if(progressView != null)
						windowManager.addView(progressView, params);
					
					//Drag and move floating view using user's touch action.
					progressView.setOnTouchListener(new View.OnTouchListener() {
						// Movement in pixels, on either axis, up to which a press and release
						// still count as a click.
						private int CLICK_ACTION_THRESHHOLD = 5;
						private int initialX;
						private int initialY;
						private float initialTouchX;
						private float initialTouchY;
						WindowManager.LayoutParams params1 = params;
						
						@Override         
						public boolean onTouch(View v, MotionEvent event) {
							
							switch (event.getAction()) {
							case MotionEvent.ACTION_DOWN:
								//remember the initial position.
								initialX = params.x;
								initialY = params.y;
								//get the touch location
								initialTouchX = event.getRawX();
								initialTouchY = event.getRawY();
								break;
							// A release within 5 px of the press on both axes is a click; for
							// example, a drift of 3 px across and 4 px down still calls
							// onLayoutClick.
							case MotionEvent.ACTION_UP:
								float endX = event.getRawX();
								float endY = event.getRawY();
								
								if (isAClick(initialTouchX, endX, initialTouchY, endY)) {
									if(progressView != null)
										progressView.onLayoutClick();
								}
								
								break;
							// The window follows the finger by its raw screen offset from the
							// press. With params.x at 100 on press and the finger moving from 300
							// to 340, x becomes 140.
							case MotionEvent.ACTION_MOVE:
								//Calculate the X and Y coordinates of the view.
								params.x = initialX
										+ (int) (event.getRawX() - initialTouchX);
								params.y = initialY
										+ (int) (event.getRawY() - initialTouchY);
								
								//Update the layout with new X & Y coordinate
								if(progressView != null)
									windowManager.updateViewLayout(progressView, params);
								break;
							}
							return false;
						}
						private boolean isAClick(float startX, float endX, float startY, float endY) {
							float differenceX = Math.abs(startX - endX);
							float differenceY = Math.abs(startY - endY);
							if (differenceX > CLICK_ACTION_THRESHHOLD || differenceY > CLICK_ACTION_THRESHHOLD) {
								return false;
							}
							return true;
						}
					});
				}
			} catch (Exception e) {
				// Any failure while building or adding the overlay resets progressView to null, so
				// a later update tries again.
				e.printStackTrace();
				progressView = null;
			}
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		System.out.println("[Service] OnDestroy Walking Icon");
		removeView();
		unregisterReceiver();
	}
	
	/**
	 * The flag lets unregisterReceiver skip the call when nothing is registered, which makes a
	 * second unregister a no-op.
	 */
	private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("FileDownloadService:updateProgress");
        LocalBroadcastManager.getInstance(ContextUtils.getContext()).registerReceiver(mDownloadingProgressReceiver, filter);
        mReceiversRegistered = true;
    }
	
	private void unregisterReceiver() {
        if (mReceiversRegistered) {
            LocalBroadcastManager.getInstance(ContextUtils.getContext()).unregisterReceiver(mDownloadingProgressReceiver);
            mReceiversRegistered = false;
        }
    }
	
	@Override
	public void onCreate() {
		super.onCreate();
		System.out.println("[Service] OnCreate Walking Icon");
		registerReceiver();
	}
	
	/**
	 * The start intent may carry the same action and extras as a broadcast, so the first update
	 * can arrive with the call that starts the service.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		handleIntent(intent);
		return super.onStartCommand(intent, flags, startId);
	}
	
	private void handleIntent(Intent intent){
		if(intent != null){
			processIntent(intent);
		}
	}
	
    /**
     * Returning null means the service can only be started, never bound.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
	
}
