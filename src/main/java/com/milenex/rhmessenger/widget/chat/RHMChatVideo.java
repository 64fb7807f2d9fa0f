/*
 * Shows one video chat message as a bubble with a thumbnail, play icon, length label, time view
 * and transfer progress bar. Each subclass supplies the layout that the constructor inflates, and
 * callers then pass the message through initiateContent, which stores it, binds listeners and
 * syncs the transfer display. Transfer callbacks change the progress status kept in VideoData and
 * re-render. When a finished transfer is seen, a host context implementing IRHMChatVideo is told
 * and the status drops back to NO_UPLOAD. A tap opens the local file in an external viewer, or
 * queues a download when the file is missing.
 */
package com.milenex.rhmessenger.widget.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.cache.BitmapCache;
import com.milenex.inphochat.cache.BitmapHelper;
import com.milenex.inphochat.model.FileSharingData;
import com.milenex.inphochat.model.VideoData;
import com.milenex.inphochat.sharingfile.DownloadService;
import com.milenex.inphochat.sharingfile.contact.FileTransferManager;
import com.milenex.inphochat.utils.ContextUtils;
import com.milenex.inphochat.utils.FileSharingUtils;
import com.milenex.inphochat.utils.FilesUtils;
import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.event.ViewEvent;
import com.milenex.rhmessenger.listener.IRHMChatVideo;
import com.milenex.rhmessenger.model.ChatStateData;
import com.milenex.rhmessenger.util.DefaultDrawable;
import com.milenex.rhmessenger.util.ImageThumbnailScaledLoader;

import java.io.File;

public abstract class RHMChatVideo extends RelativeLayout implements View.OnClickListener, RHMChatVideoInterface, RHMChatFontSizeInterface, RHMChatFileSharingInterface, View.OnLongClickListener {
	
	private static final Logger logger = LoggerFactory.getLogger(RHMChatVideo.class);
	
	private ImageView mThumbs, mPlay;
	private TextView mLength;
	private RHMChatTime mTime;
	private String jid;
	/**
	 * Handed to the time view whenever the time is set or refreshed.
	 */
	private ChatStateData chatStateData;
	private VideoData mData;
	private ProgressBar mProgress;
	private boolean isIncoming;
	private String senderJID;
	/**
	 * When set, clicks and long clicks only report a highlight instead of opening or downloading
	 * the video.
	 */
	private RHMChatBubble.OnBubbleHighlight onBubbleHighlight;
	
	private MediaMetadataRetriever retriever;
	
	/**
	 * Tints the thumbnail while a finger is down on the thumbnail or play icon, and swaps in
	 * another filter on release or cancel; returning false lets the click listeners still receive
	 * the event.
	 */
	private OnTouchListener onTouch = new OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if(mThumbs != null){
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					mThumbs.setColorFilter(0x88007ccb);
				}else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
					mThumbs.setColorFilter(0x0000ff00);
				}
			}
			return false;
		}
	};
	
	/**
	 * Inflation is skipped in the layout editor, so there every child view field stays null.
	 */
	public RHMChatVideo(Context context) {
		super(context, null);
		if(!isInEditMode()){
			this.init(context);
		}
	}

	public RHMChatVideo(Context context, AttributeSet attrs) {
		super(context, attrs);
		if(!isInEditMode()){
			this.init(context);
		}
	}
	
	public VideoData getData(){
		return mData;
	}
	
	/**
	 * Inflates the subclass layout straight into this layout; mTime is null-checked everywhere,
	 * but thumbs, play, length and progress are used without checks, so the layout must provide
	 * those ids.
	 */
	private void init(Context context){
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(this.getLayoutID(), this, true);
        mThumbs = (ImageView)view.findViewById(R.id.thumbs_video);
        
        mPlay = (ImageView)view.findViewById(R.id.video_play);
        mLength = (TextView)view.findViewById(R.id.video_length);
        mTime = (RHMChatTime)view.findViewById(R.id.chat_time);
        mProgress = (ProgressBar)view.findViewById(R.id.video_progress);
    }
	
	/**
	 * Must run before clicks or transfer callbacks arrive, since they read these fields; jid and
	 * senderJID are used only to build a download task, and isIncoming picks the download or
	 * upload folder.
	 */
	public void initiateContent(VideoData videoData, ChatStateData chatStateData, String jid, String senderJID, boolean isIncoming){
		this.jid = jid;
		this.senderJID = senderJID;
		this.mData = videoData;
		this.chatStateData = chatStateData;
		
		this.isIncoming = isIncoming;
		updateView();
		
		mThumbs.setOnClickListener(this);
		mPlay.setOnClickListener(this);
		
		mThumbs.setOnTouchListener(onTouch);
		mPlay.setOnTouchListener(onTouch);
		
		// Runs last so the progress bar and time reflect the status already stored on the new
		// data.
		updateUploadVideo();
	}

	public void setBubbleHighLight(RHMChatBubble.OnBubbleHighlight onBubbleHighlight) {
		this.onBubbleHighlight = onBubbleHighlight;
	}
	
	@Override
	public void hideTime() {
		if(mTime != null){
			mTime.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Besides this layout, the listener is handed to ViewEvent.bindLongClick along with the play
	 * icon, thumbnail and length label.
	 */
	@Override
	public void setOnLongClickListener(OnLongClickListener l) {
		super.setOnLongClickListener(l);
		ViewEvent.bindLongClick(l, mPlay, mThumbs, mLength);
	}
	
	/**
	 * Does nothing until data is set.
	 */
	private void updateView(){
		if(mData != null){
			mPlay.setVisibility(View.VISIBLE);
			mPlay.setImageDrawable(DefaultDrawable.getInstance().getVideoPlay());
			if(mTime != null){
				mTime.setChatTime(this, false, this.chatStateData);
			}
			
			updateLength();
			updateThumbs();
		}
	}
	
	/**
	 * A null length hides the label; any non-null string, even empty, is shown.
	 */
	private void updateLength(){
		if(mData.getVideoLength() != null){
			mLength.setText(mData.getVideoLength());
			mLength.setVisibility(View.VISIBLE);
		}else{
			mLength.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Thumbnail source in order of preference: a bitmap held on VideoData, the memory cache keyed
	 * by video path, an async scaled load from getThumbnail() with a placeholder, else the default
	 * drawable.
	 */
	private void updateThumbs(){
		mThumbs.setVisibility(View.VISIBLE);
		if(mData.getVideoThumbs() != null){
			mThumbs.setImageDrawable(null);
			mThumbs.setImageBitmap(mData.getVideoThumbs());
		}else{
			Bitmap bitmap = BitmapCache.getInstance().getBitmapFromMemCache(mData.getVideoPath());
			// Cache miss but a thumbnail source exists: the loader fills mThumbs later, showing
			// the promotion drawable meanwhile.
			if (bitmap == null && mData.getThumbnail() != null) {
				ImageThumbnailScaledLoader.getInstance().loadImage(mData.getVideoPath(), mData.getThumbnail(), mThumbs, BitmapHelper.MEDIUM_SIZE, DefaultDrawable.getInstance().getPromotionThumbs(getContext()));
			} else if (bitmap != null) {
				mThumbs.setImageDrawable(null);
				mThumbs.setImageBitmap(bitmap);
			} else {
				setThumbsDefault();
			}
		}
		
	}
	
	private void setThumbsDefault() {
		mThumbs.setImageDrawable(DefaultDrawable.getInstance().getPromotionThumbs(getContext()));
	}
	
	private Bitmap getFileThumbs(String videoPath) {
		Bitmap frameAtTime = null;
		try {
			if (retriever == null) {
				retriever = new MediaMetadataRetriever();
			}
			retriever.setDataSource(videoPath);
			frameAtTime = retriever.getFrameAtTime(30000000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
		} catch (Exception e) {
			logger.error("MediaMetadataRetriever got exception", e);
		}
		return frameAtTime;
	}

	/**
	 * Consumes the long press even without a highlight callback.
	 */
	@Override
	public boolean onLongClick(View v) {
		if (onBubbleHighlight != null) {
			onBubbleHighlight.onBubbleHighlighted();
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		if(mData != null){
			if (onBubbleHighlight != null) {
				onBubbleHighlight.onBubbleHighlighted();
			}else{
				// A set path whose file is absent starts a download instead of playback; the
				// method returns, so the user taps again once the file exists.
				if(mData.getVideoPath() != null){
					File file = new File(mData.getVideoPath());
					if(!file.exists()){
						// Incoming messages download into the download folder, outgoing ones into
						// the upload folder; the link comes from getImageLink().
						FileTransferManager.getInstance().addDownloadTask(new DownloadService.DownloadTask(FilesUtils.FileType.video, mData.getImageLink(), mData.getVideoName(), mData.getVideoLocalName(), senderJID, jid, isIncoming?FilesUtils.FolderType.download:FilesUtils.FolderType.upload));
						
						Intent intent = new Intent(ContextUtils.getContext(), DownloadService.class);
						ContextUtils.getContext().startService(intent);
						return;
					}
				}
				
				// Reached when the file exists or the path is null; with a null path new File
				// throws and the catch only logs it.
				try{
					Uri mUri = Uri.fromFile(new File(mData.getVideoPath()));
					Intent intent = new Intent(Intent.ACTION_VIEW,mUri);
					String extension = MimeTypeMap.getFileExtensionFromUrl(mUri.toString());
					String mimetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
					if (mimetype == null) {
						mimetype = "video/*";
					}
					intent.setDataAndType(mUri, mimetype);
					((Activity) getContext()).startActivity(intent);
				}catch (Exception e) {
					logger.error("Exception", e);
				}
			}
		}
	}
	
	@Override
	public boolean isTimeShown() {
		return true;
	}
	
	@Override
	public Drawable getTimeBackDrawble() {
		return null;
	}

	@Override
	public void updateFontSize(float size) {
		if(mLength != null){
			mLength.setTextSize(size);
		}
		if(mTime != null){
			mTime.updateFontSize(size);
		}
	}

	@Override
	public int getResizeFontSize() {
		return 0;
	}

	/**
	 * Status is not changed here, so the bar shows the new percentage only if the status is
	 * already UPLOADING.
	 */
	@Override
	public void updateUploadPercentage(int percentage) {
		mData.setImageProgress(percentage);
		updateUploadVideo();
	}

	/**
	 * Replaces mData with data rebuilt from the file on disk, so length and thumbnail are
	 * refreshed; if that yields null, the view is left as it was.
	 */
	@Override
	public void updateUploadFinish() {
		if(mData != null && mData.getVideoPath() != null){
			mData = FileSharingUtils.populateVideoData(mData.getVideoPath(), false);
		}
		if(mData == null){
			return;
		}
		// 2: transfer completed
		mData.setImageProgressStatus(FileSharingData.FINISH);
		
		// updateView must come before updateUploadVideo, because the latter ends in
		// updateDataVideo, which resets FINISH to NO_UPLOAD after notifying.
		updateView();
		updateUploadVideo();
	}

	@Override
	public void updateUploadFailed() {
		// 3: transfer failed
		mData.setImageProgressStatus(FileSharingData.FAILED);
		// FAILED hides the bar and restores the plain time; no notification follows because only
		// FINISH triggers one.
		updateUploadVideo();
	}
	
	/**
	 * Statuses other than the four listed leave the bar and time untouched, yet updateDataVideo
	 * still runs.
	 */
	private void updateUploadVideo(){
		if(mData != null){
			switch(mData.getImageProgressStatus()){
			case FileSharingData.UPLOADING: // transfer in progress
				mProgress.setVisibility(View.VISIBLE);
				mProgress.setProgress(mData.getImageProgress());
				if(mTime != null){
					mTime.updateProgress(true, this);
				}
				break;
			case FileSharingData.NO_UPLOAD:
			case FileSharingData.FINISH:
			case FileSharingData.FAILED:
				mProgress.setVisibility(View.GONE);
				if(mTime != null){
					mTime.updateTime(this.chatStateData);
					mTime.updateProgress(false, this);
				}
				break;
			}
			updateDataVideo();
		}
	}
	
	private void updateDataVideo(){
		// Fires only for FINISH with a known path; without a path the status stays FINISH.
		if(mData != null && mData.getImageProgressStatus() == FileSharingData.FINISH){
			if(mData.getVideoPath() != null){
				if(getContext() != null && getContext() instanceof IRHMChatVideo){
					((IRHMChatVideo)getContext()).onVideoDownloadUploadFinish(mData);
				}
				// Resetting here means later refreshes of the same data do not notify the host
				// again.
				mData.setImageProgressStatus(FileSharingData.NO_UPLOAD);
			}
		}
	}

	/**
	 * Detaches the time view and drops references; afterwards updateView and onClick do nothing
	 * since they check mData.
	 */
	@Override
	public void detach() {
		if (mTime != null) {
			mTime.detach();
		}
		mData = null;
		chatStateData = null;
		onBubbleHighlight = null;
	}

	@Override
	public void showTime() {
		if(mTime != null){
			mTime.setVisibility(View.VISIBLE);
		}
	}
}
