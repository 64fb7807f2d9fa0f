/*
 * Compound view that shows a download percentage, a label and a pause/play icon, and also drives
 * the attachment download service. The state field tracks running versus paused. While paused,
 * onStart and onFinish leave the label alone, and onProgress still rewrites the percentage and
 * label but keeps the play icon. onLayoutClick flips the state, stores the paused flag in
 * PreferenceManager, and starts or stops AttachmentDownloadService on a new thread. Resuming
 * starts the service only on Wi-Fi.
 */
package com.milenex.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.milenex.inphochat.R;
import com.milenex.inphochat.encryption.PreferenceManager;
import com.milenex.inphochat.sharingfile.AttachmentDownloadService;
import com.milenex.inphochat.utils.ContextUtils;
import com.milenex.inphochat.utils.NetworkManager;

public class DownloadProgressView extends RelativeLayout {
    private TextView mProgress;
    private TextView mLabel;
    private ImageView mStatus;
    private int currentProgress = 0;
    /**
     * Starts at 0, which equals STATE_RUNNING, so a new view behaves as running.
     */
    private int state = 0;
    
    private final int STATE_RUNNING = 0;
    private final int STATE_PAUSED = 1;

    public DownloadProgressView(Context context) {
        super(context);
        // In the layout editor init is skipped and the child views stay null. The null checks in
        // setOnTouchListener tolerate that.
        if (!isInEditMode())
            init(context);
    }

    public DownloadProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode())
            init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is true, so the layout is added to this view and the lookups below search
        // its own children.
        View view = inflater.inflate(R.layout.ui_window_progress, this, true);
        mProgress = (TextView) view.findViewById(R.id.window_progress);
        mLabel = (TextView) view.findViewById(R.id.window_label);
        mStatus = (ImageView) view.findViewById(R.id.window_status);
    }

    public void onProgress(int progress) {
        // Values above 100 are clamped, e.g. 130 shows "100%". Negative values pass through
        // unchanged.
        if (progress > 100)
            progress = 100;
        currentProgress = progress;
        mProgress.setText(progress + "%");
        mProgress.setVisibility(View.VISIBLE);
        mLabel.setText(getResources().getString(com.milenex.inphochat.R.string.attch_download_progress));
        mLabel.setVisibility(View.VISIBLE);
        // While paused, the play icon set by triggerPause is kept.
        if(state == STATE_RUNNING)
        	mStatus.setImageResource(R.drawable.rhm_ic_audio_pause_right);
    }

    public void onFinish() {
    	if(state == STATE_RUNNING) {
	        mProgress.setVisibility(View.GONE);
	        mLabel.setText("Finished");
	        mLabel.setVisibility(View.VISIBLE);
    	}
    }
    
    public void onStart() {
    	if(state == STATE_RUNNING) {
	        mProgress.setVisibility(View.GONE);
	        mLabel.setText("Starting Download");
	        mLabel.setVisibility(View.VISIBLE);
    	}
    }
    
    public void onLayoutClick() {
    	if(state == STATE_RUNNING)
    		triggerPause();
    	else 
    		triggerResume();
    }
    
    /**
     * Public and unconditional, so calling it directly always pauses, even when already paused.
     */
    public void triggerPause() {
    	state = STATE_PAUSED;
    	mStatus.setImageResource(R.drawable.rhm_ic_audio_play_right);
    	mLabel.setText(getResources().getString(com.milenex.inphochat.R.string.attch_download_paused));
        mLabel.setVisibility(View.VISIBLE);
        PreferenceManager.getInstance().setAttachmentPaused(true);
        
        // stopService runs on a separate thread, away from the caller's thread.
        new Thread(new Runnable() {
			
			@Override
			public void run() {
		    	Intent attchDownloadService = new Intent(ContextUtils.getContext(), AttachmentDownloadService.class);
		    	ContextUtils.getContext().stopService(attchDownloadService);
			}
		}).start();
    }
    
    private void triggerResume() {
    	state = STATE_RUNNING;
    	mStatus.setImageResource(R.drawable.rhm_ic_audio_pause_right);
    	// Runs after state is set to running so the pause icon and the last percentage are
    	// restored.
    	onProgress(currentProgress);
    	PreferenceManager.getInstance().setAttachmentPaused(false);
    	
    	new Thread(new Runnable() {
			
			@Override
			public void run() {
				Intent attchDownloadService = new Intent(ContextUtils.getContext(), AttachmentDownloadService.class);
            	
            	// Off Wi-Fi the service is stopped, although the view now shows the running state
            	// and pause icon.
            	if(NetworkManager.getInstance().isConnectingToWifi())
            		ContextUtils.getContext().startService(attchDownloadService);
            	else
            		ContextUtils.getContext().stopService(attchDownloadService);
			}
		}).start();
    	
    }
    
    /**
     * Forwards the listener to the children as well, so touches on the text or icon reach the same
     * listener.
     */
    @Override
    public void setOnTouchListener(View.OnTouchListener l) {
    	super.setOnTouchListener(l);
    	if(mProgress != null)
    		mProgress.setOnTouchListener(l);
    	if(mLabel != null)
    		mLabel.setOnTouchListener(l);
    	if(mStatus != null)
    		mStatus.setOnTouchListener(l);
    }
}
