/*
 * Shows an image message as a thumbnail with an upload progress bar and a time view supplied by
 * the caller, and opens or fetches the full image on tap. initiateContent records the chat and
 * sender ids and the time view, then updateValue loads the thumbnail, wires the listeners and
 * refreshes time and progress. The thumbnail comes from the in-memory BitmapCache when possible,
 * otherwise from the stored thumbnail string or a network load. Upload callbacks change the
 * message's progress and status and redraw the bar. detach clears the message, the chat state and
 * the highlight listener, so later taps do nothing.
 */
package com.milenex.rhmessenger.widget.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.cache.BitmapCache;
import com.milenex.inphochat.cache.BitmapHelper;
import com.milenex.inphochat.cache.BitmapLoader;
import com.milenex.inphochat.model.FileSharingData;
import com.milenex.inphochat.model.ImageMessage;
import com.milenex.inphochat.sharingfile.DownloadService;
import com.milenex.inphochat.sharingfile.contact.FileTransferManager;
import com.milenex.inphochat.utils.ContextUtils;
import com.milenex.inphochat.utils.FilesUtils;
import com.milenex.inphochat.utils.LoggerUtils;
import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.bitmap.BitmapManagement;
import com.milenex.rhmessenger.event.TouchEvent;
import com.milenex.rhmessenger.event.ViewEvent;
import com.milenex.rhmessenger.fragmentactivity.ImageViewerFragmentActivity;
import com.milenex.rhmessenger.fragmentactivity.ImageViewerPagerFragmentActivity;
import com.milenex.rhmessenger.model.ChatStateData;
import com.milenex.rhmessenger.task.UrlDownloader;
import com.milenex.rhmessenger.util.DefaultDrawable;
import com.milenex.rhmessenger.util.ImageDownloaderTask;
import com.milenex.rhmessenger.util.ImageThumbnailLoader;

import java.io.File;
import java.lang.ref.WeakReference;

public abstract class RHMChatPhoto extends RelativeLayout implements RHMChatFileSharingInterface, RHMChatFontSizeInterface {

    private ImageMessage mData;
    private ProgressBar mProgress;
    private ImageView mImage;
    private RHMChatTime mTime;
    private boolean isIncoming;
    private ChatStateData mChatStateData;
    private String mJID;
    private String senderJID;
    private String packetID;
    /**
     * Target size for thumbnail decoding and loading; it is set to BitmapHelper.MEDIUM_SIZE in
     * initiateContent and is 0 until then.
     */
    private int multiDpiSize;
    private static final Logger logger = LoggerFactory.getLogger(RHMChatPhoto.class);
    private RHMChatBubble.OnBubbleHighlight onBubbleHighlight;

    /**
     * Acts only when the message has an image path. A highlight listener, when set, takes the tap
     * instead of any viewer. If the file is missing locally it is queued for download. If it
     * exists and is not still uploading, a viewer opens: the single-image viewer by path when no
     * chat JID is set, otherwise the pager viewer keyed by packetID, path and JID. Taps during an
     * upload do nothing.
     */
    private final OnClickListener onClick = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (mData != null && mData.getImagePath() != null) {
                if (onBubbleHighlight != null) {
                    onBubbleHighlight.onBubbleHighlighted();
                } else {
                    File f = new File(mData.getImagePath());
                    if (f.exists() == false) {
                        downloadFile();
                    } else if (mData.getImageProgressStatus() != FileSharingData.UPLOADING) {
                        if (mJID == null) {
                            Intent intent = new Intent(getContext(), ImageViewerFragmentActivity.class);
                            intent.putExtra("imageviewertype", ImageViewerFragmentActivity.ImageViewerType.Path.ordinal());
                            intent.putExtra("imagedetail", mData.getImagePath());
                            intent.putExtra("imageviewercontent", ImageViewerFragmentActivity.ImageViewerContent.Image.ordinal());
                            // The transition call after this casts the view's context to Activity,
                            // so this bubble must live inside an Activity or a ClassCastException
                            // follows.
                            getContext().startActivity(intent);
                            ((Activity) (getContext())).overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
                        } else {
                            Intent intent = new Intent(getContext(), ImageViewerPagerFragmentActivity.class);
                            intent.putExtra("packetID", packetID);
                            intent.putExtra("path", mData.getImagePath());
                            intent.putExtra("jid", mJID);
                            getContext().startActivity(intent);
                            ((Activity) (getContext())).overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
                        }
                    }
                }
            }
        }
    };

    public RHMChatPhoto(Context context) {
        super(context, null);
        if (!isInEditMode()) {
            init(context);
        }
    }

    public RHMChatPhoto(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            init(context);
        }
    }

    public ImageMessage getData() {
        return mData;
    }

    private void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // getLayoutID is a subclass method called from the constructor, before subclass fields are
        // initialized, so overrides must return a constant. The layout must contain R.id.photo and
        // R.id.photo_progress.
        View view = inflater.inflate(getLayoutID(), this, true);
        mImage = (ImageView) view.findViewById(R.id.photo);
        mProgress = (ProgressBar) view.findViewById(R.id.photo_progress);
    }

    /**
     * mTime must be set before updateValue, because updateView hands the chat state to it;
     * updateUploadImage then syncs the bar and the time with the message's upload status.
     */
    public void initiateContent(ImageMessage message, ChatStateData chatStateData, String jid, String senderJID, boolean isIncoming, RHMChatTime mTime) {
        mJID = jid;
        this.senderJID = senderJID;
        this.isIncoming = isIncoming;
        this.mTime = mTime;
        // Set before updateValue so that updateImage decodes and loads thumbnails at this size.
        multiDpiSize = BitmapHelper.MEDIUM_SIZE;
        updateValue(message, chatStateData);
        updateUploadImage();
    }
    
    public void setPacketID(String packetID) {
        this.packetID = packetID;
    }

    public void setBubbleHighLight(RHMChatBubble.OnBubbleHighlight highlight) {
        onBubbleHighlight = highlight;
    }

    public void setChatJID(String jid) {
        mJID = jid;
    }

    private void updateView() {
        updateImage();
        if (mTime != null) {
            mTime.setChatTime(RHMChatPhoto.this, false, this.mChatStateData);
        }
    }

    /**
     * Can be called again to rebind this view to another message; the click and touch listeners
     * are reattached each time.
     */
    public void updateValue(ImageMessage message, ChatStateData chatStateData) {
        mData = message;
        mChatStateData = chatStateData;
        updateView();
        mImage.setOnClickListener(onClick);
        mImage.setOnTouchListener(new TouchEvent());
        // The message's progress values are percentages, so the bar runs from 0 to 100.
        mProgress.setMax(100);
        updateDetailButton();
    }
    
    @Override
    public void setOnLongClickListener(OnLongClickListener l) {
        super.setOnLongClickListener(l);
        ViewEvent.bindLongClick(l, mImage);
    }

    private void updateDetailButton() {
    }

    /**
     * mData must still be set; after detach this call throws a NullPointerException.
     */
    @Override
    public void updateUploadPercentage(int uploadPercentage) {
        mData.setImageProgress(uploadPercentage);
        updateUploadImage();
    }

    @Override
    public void updateUploadFinish() {
        mData.setImageProgressStatus(FileSharingData.FINISH);
        updateUploadImage();
        // Redraws the image after the status change so the thumbnail is loaded again through
        // updateImage.
        updateImage();
    }

    @Override
    public void updateUploadFailed() {
        mData.setImageProgressStatus(FileSharingData.FAILED);
        updateUploadImage();
    }

    /**
     * Finished, failed and no-upload states hide the bar, refresh the time and tell the time view
     * no upload is running. Uploading shows the bar at the stored percentage and signals progress.
     * Any other status leaves both untouched.
     */
    private void updateUploadImage() {
        if (mData != null) {
            switch (mData.getImageProgressStatus()) {
                case FileSharingData.NO_UPLOAD:
                case FileSharingData.FINISH:
                case FileSharingData.FAILED:
                    mProgress.setVisibility(View.GONE);
                    if (mTime != null) {
                        mTime.updateTime(this.mChatStateData);
                        mTime.updateProgress(false, this);
                    }
                    break;
                case FileSharingData.UPLOADING:
                    mProgress.setVisibility(View.VISIBLE);
                    mProgress.setProgress(mData.getImageProgress());
                    if (mTime != null) {
                        mTime.updateProgress(true, this);
                    }
                    break;
            }
        }
    }

    /**
     * Downloaded messages look up the bitmap by thumbnail key. On a miss with a link and no stored
     * thumbnail string, UrlDownloader loads it into mImage asynchronously and the method returns
     * early; otherwise the thumbnail string is decoded, scaled to multiDpiSize in both dimensions,
     * and cached. Other messages look up by image path first, then use ImageThumbnailLoader when a
     * thumbnail string exists, and finally fall back to ImageDownloaderTask with the link.
     */
    private void updateImage() {
        if (mData != null) {
            if (mData.isDownload()) {
                Bitmap b = BitmapCache.getInstance().getBitmapFromMemCache(mData.getImageThumbnailKey());
                if (b == null) {
                    if (mData.getImageLink() != null && (mData.getThumnail() == null || mData.getThumnail().length() <= 0)) {
                        UrlDownloader.getInstance().loadImage(new WeakReference<Context>(getContext()), mData.getImageThumbnailKey(), mData.getImageLink(), mImage, null, null, BitmapHelper.ImageQuality.Low, null, multiDpiSize);
                        return;
                    } else {
                        b = BitmapLoader.loadBitmapScaled(mData.getThumnail(), multiDpiSize, multiDpiSize);
                        BitmapManagement.getInstance().addBitmapCache(mData.getImageThumbnailKey(), b);
                    }
                }
                mImage.setImageBitmap(b);
            } else {
                Bitmap b = BitmapCache.getInstance().getBitmapFromMemCache(mData.getImagePath());
                if (b != null) {
                    mImage.setImageBitmap(b);
                } else if (mData.getThumnail() != null && !mData.getThumnail().equalsIgnoreCase("null") && !mData.getThumnail().equalsIgnoreCase("")) {
                    ImageThumbnailLoader.getInstance().loadImage(mData.getImagePath(), mData.getImageThumbnailKey(), mData.getThumnail(), mImage, multiDpiSize, mData.isFileExist(), mData.isDownload());
                } else {
                    // This cached thumbnail may be null; it is passed to the downloader as is,
                    // together with a default drawable.
                    b = BitmapCache.getInstance().getBitmapFromMemCache(mData.getImageThumbnailKey());
                    ImageDownloaderTask.getInstance().downloadImage(new WeakReference<Context>(getContext()), mImage, mData.getImageLink(), mData.getImagePath(), mData.getImagePath(), "detail_minimum", null, b, DefaultDrawable.getInstance().getPromotionDetail(getContext()), null, ImageDownloaderTask.DownloadType.HTTP);
                }
            }
        }
    }

    /**
     * Queues the image on FileTransferManager, then starts DownloadService through
     * ContextUtils.getContext() rather than this view's context. Incoming images go to the
     * download folder and outgoing ones to the upload folder. Any exception is logged and
     * swallowed, so a failed request leaves the bubble as it was.
     */
    private void downloadFile() {
        try {
            // add download task to notify download service
            FileTransferManager.getInstance().addDownloadTask(
                    new DownloadService.DownloadTask(FilesUtils.FileType.image, mData.getImageLink(),
                    mData.getImageFilename(), mData.getImageLocalFilename(),
                    this.senderJID, this.mJID,
                    isIncoming ? FilesUtils.FolderType.download : FilesUtils.FolderType.upload));
            // start service
            Intent intent = new Intent(ContextUtils.getContext(), DownloadService.class);
            ContextUtils.getContext().startService(intent);
        } catch (Exception e) {
            LoggerUtils.getInstance().writeLogError(logger, "Exception in download file", e);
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
    public void updateFontSize(float newSize) {
        if (mTime != null) {
            mTime.updateFontSize(newSize);
        }
    }

    /**
     * After this, taps and image updates do nothing because mData is null; a new initiateContent
     * or updateValue call restores the bubble.
     */
    @Override
    public void detach() {
        mData = null;
        mChatStateData = null;
        if (mTime != null) {
            mTime.detach();
        }
        onBubbleHighlight = null;
    }

    /**
     * Show and hide act only on the caller's time view; the image and progress bar keep their
     * state.
     */
    @Override
    public void hideTime() {
        if (mTime != null) {
            mTime.setVisibility(View.GONE);
        }
    }
    
    @Override
    public void showTime() {
        if (mTime != null) {
            mTime.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getResizeFontSize() {
        return 0;
    }
}
