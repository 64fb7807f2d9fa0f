/*
 * Shows one audio message in a chat list and drives its playback through the shared AudioManager
 * singleton. initiateContent stores the AudioData and chat context, and updateView redraws the
 * indicator, length label, play icon, time view, upload bar and seek bar from that data. resume,
 * stop, pause, completed and seek each update the data's playing flag or position first, then
 * redraw. The data's progress status decides whether the play button and seek bar have listeners.
 * Tapping play when the audio file is missing queues a download instead of playing. Subclasses
 * supply the layout, icons and colors.
 */
package com.milenex.rhmessenger.widget.chat;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.milenex.inphochat.model.AudioData;
import com.milenex.inphochat.model.FileSharingData;
import com.milenex.inphochat.sharingfile.DownloadService;
import com.milenex.inphochat.sharingfile.contact.FileTransferManager;
import com.milenex.inphochat.utils.ContextUtils;
import com.milenex.inphochat.utils.FileSharingUtils;
import com.milenex.inphochat.utils.FilesUtils;
import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.data.AudioManager;
import com.milenex.rhmessenger.event.ViewEvent;
import com.milenex.rhmessenger.listener.IRHMChatAudio;
import com.milenex.rhmessenger.listener.RHMMediaInterface;
import com.milenex.rhmessenger.model.ChatStateData;
import com.milenex.rhmessenger.util.DefaultDrawable;

import java.io.File;

public abstract class RHMChatAudio extends RelativeLayout implements RHMMediaInterface,
        RHMChatAudioInterface, RHMChatFontSizeInterface, RHMChatFileSharingInterface {

    private LinearLayout mWrapperIndicator;

    private ImageView mIndicator;

    private TextView mLength;

    private ImageView mPlay;

    private SeekBar mSeek;

    private LinearLayout mContent;

    private RHMChatTime mTime;

    private ProgressBar mProgress;

    /**
     * Loaded lazily in updateView from the subclass getter and then reused for the life of this
     * view; pauseDrawable below is handled the same way.
     */
    private Drawable playDrawable;

    private Drawable pauseDrawable;

    /**
     * jid and senderJID are only passed on to the download task built in onPlay.
     */
    private String jid;

    private String senderJID;

    /**
     * Passed to the time view on every redraw.
     */
    private ChatStateData chatStateData;

    /**
     * Chooses the download folder when true and the upload folder when false for a missing-file
     * download.
     */
    private boolean isIncoming;

    /**
     * When set, taps on play go to this listener instead of toggling playback.
     */
    private RHMChatBubble.OnBubbleHighlight onBubbleHighlight;

    /**
     * Both constructors skip init in the layout editor, so the child views stay null there.
     * getLayoutID runs during construction, before subclass fields are set, so implementations
     * must return a value that needs no instance state.
     */
    public RHMChatAudio(Context context) {
        super(context, null);
        if (!this.isInEditMode()) {
            init(context);
        }
    }

    public RHMChatAudio(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!this.isInEditMode()) {
            init(context);
        }
    }

    /**
     * Null before initiateContent and after detach.
     */
    public AudioData getData(){
        return this.mData;
    }

    /**
     * Inflates with attachToRoot true, so the looked-up views are children of this layout. mTime
     * may be absent from a layout, which is why later code checks it for null.
     */
    private void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(getLayoutID(), this, true);
        mWrapperIndicator = (LinearLayout) view.findViewById(R.id.wrapper_indicator);
        mIndicator = (ImageView) view.findViewById(R.id.indicator_image);
        mLength = (TextView) view.findViewById(R.id.audio_length);
        mPlay = (ImageView) view.findViewById(R.id.audio_play);
        mTime = (RHMChatTime) view.findViewById(R.id.audio_time);
        mSeek = (SeekBar) view.findViewById(R.id.seekbar);
        mContent = (LinearLayout) view.findViewById(R.id.wrapper_content);
        mProgress = (ProgressBar) view.findViewById(R.id.audio_progress);
    }

    /**
     * Replaced by a new object in updateUploadFinish, so callers holding an earlier getData()
     * result may see stale values.
     */
    private AudioData mData;

    /**
     * Must run before any playback or upload callback, since most methods read mData. A max of 100
     * lets upload percentages be shown on the bar as they are.
     */
    public void initiateContent(AudioData data,ChatStateData chatStateData, String jid, String senderJID, boolean isIncoming) {
        this.senderJID = senderJID;
        this.jid = jid;
        this.mData = data;
        this.chatStateData=chatStateData;
        this.isIncoming = isIncoming;
        mProgress.setMax(100);
        updateView();
    }

    public void setBubbleHighLight(RHMChatBubble.OnBubbleHighlight onBubbleHighlight){
        this.onBubbleHighlight = onBubbleHighlight;
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        super.setOnClickListener(l);
        // The play button is left out so it keeps its own onPlay listener. Long clicks, below, do
        // include it.
        bindClick(l, mWrapperIndicator, mIndicator, mContent);
    }

    @Override
    public void setOnLongClickListener(OnLongClickListener l) {
        super.setOnLongClickListener(l);
        ViewEvent.bindLongClick(l, mWrapperIndicator, mIndicator, mPlay,mContent);
    }

    private void bindClick(OnClickListener l, View... v) {
        // A null listener returns early, so passing null clears only this view's listener, not the
        // children's.
        if (l != null && v != null) {
            for (View view : v) {
                if (view != null) {
                    view.setClickable(true);
                    view.setOnClickListener(l);
                }
            }
        }
    }

    /**
     * An unknown total (zero or less) disables dragging and empties the bar. Otherwise the bar is
     * resynced from the stored position through seek.
     */
    private void updateSeek() {
        if (mData != null) {
            if (mData.getTotalLength() <= 0) {
                setSeekEnable(false);
                mSeek.setProgress(0);
            } else {
                setSeekEnable(true);
                seek((int) mData.getCurrentLength());
            }
        }
    }

    /**
     * A user drag stops playback and stores the new position. Lifting the finger then resumes
     * playback from that position.
     */
    private SeekBar.OnSeekBarChangeListener
            onSeekChange = new SeekBar.OnSeekBarChangeListener() {

        // Remembers whether the last progress change came from touch, so bar updates made by
        // seek() do not trigger a resume.
        private boolean isFromUser = false;

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (mData != null) {
                // Resumes only if nothing is playing for this path, so a drag made while paused
                // also starts playback on release.
                if (!isPlaying() && isFromUser && mData.getTotalLength() >= 0) {
                    resume();
                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean isFromUser) {
            if (mData != null) {
                this.isFromUser = isFromUser;
                if (isFromUser) {
                    // Playback is stopped before the position changes so the player does not keep
                    // running from the old offset.
                    if (isPlaying()) {
                        stop();
                    }
                    // The bar runs 0–100. For example, progress = 25 with a 80000 ms total sets the
                    // position to 20000 ms.
                    if (mData != null && mData.getTotalLength() > 0) {
                        // seek bar progress is a percentage of the total length
                        double percentage = progress / 100.0;
                        double currentLength = percentage * mData.getTotalLength();
                        mData.setCurrentLength((long) currentLength);
                    }
                }
            }
        }
    };

    /**
     * Checks only whether the AudioManager's current item is this path. The data's own isPlaying
     * flag is separate, and updateView requires both.
     */
    private boolean isPlaying() {
        return (mData != null && mData.getAudioPath() != null) ? AudioManager.getInstance().isCurrentPlaying(mData.getAudioPath()) : false;
    }

    private void updateView() {

        mContent.setBackgroundColor(getBackgroundColor());
        if (mData != null) {
            // A missing type defaults to MIC and is written back into the data.
            if (mData.getAudioType() == null) {
                mData.setAudioType(AudioData.AudioType.MIC);
            }
            Drawable viewDrawable = null;
            switch (mData.getAudioType()) {
                case MIC:
                    viewDrawable = DefaultDrawable.getInstance().getMicImage();
                    break;
                case SOUND:
                    viewDrawable = DefaultDrawable.getInstance().getSoundImage();
                    break;
            }

            mWrapperIndicator.setVisibility(View.VISIBLE);
            mIndicator.setVisibility(View.VISIBLE);
            mLength.setVisibility(View.VISIBLE);
            mIndicator.setImageDrawable(viewDrawable);

            mWrapperIndicator.setBackgroundColor(getIndicatorColor());

            Drawable iconPlay = null;
            // The pause icon appears only when the manager is playing this path and the data's
            // flag is set. Otherwise the play icon is shown.
            if (isPlaying() && mData.isPlaying()) {
                if (pauseDrawable == null) {
                    pauseDrawable = getPauseDrawable();
                }
                iconPlay = pauseDrawable;
            } else {
                if (playDrawable == null) {
                    playDrawable = getPlayDrawable();
                }
                iconPlay = playDrawable;
            }

            if (mData.getAudioLength() != null) {

                // While playing, the label shows the elapsed position as a time string. Otherwise
                // it shows the stored length text. A null length hides the label.
                if (isPlaying() && mData.isPlaying()) {
                    mLength.setText(FileSharingUtils.getTimeFromLongMilliSeconds(mData.getCurrentLength()));
                } else {
                    mLength.setText(mData.getAudioLength());
                }

                mLength.setVisibility(View.VISIBLE);
            } else {
                mLength.setVisibility(View.GONE);
            }
            mPlay.setImageDrawable(iconPlay);
            if (mTime != null) {
                mTime.setChatTime(this, false,chatStateData);
            }
            // Listeners are rewired for the upload status before updateSeek may enable the bar.
            updateUploadAudio();
            updateSeek();
        }
    }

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
    public void resume() {
        // Play is refused while the status is UPLOADING. Zero or negative positions start from the
        // beginning, and the position is passed to the player in milliseconds.
        if (mData != null && mData.getImageProgressStatus() != FileSharingData.UPLOADING) {
            int current = 0;
            if (mData.getCurrentLength() > 0) {
                current = (int) mData.getCurrentLength();
            }
            AudioManager.getInstance().initiateAudio(mData.getAudioPath())
                    .playAudio(current);
            mData.setPlaying(true);
            updateView();
        }

    }

    @Override
    public void stop() {
        if (mData != null) {
            // Pauses the shared player. pause(), below, only clears the flag and redraws, leaving
            // the player untouched.
            AudioManager.getInstance().pause();
            mData.setPlaying(false);
            updateView();
        }
    }

    @Override
    public void pause() {
        if (mData != null) {
            mData.setPlaying(false);
            updateView();
        }
    }

    @Override
    public void completed() {
        if (mData != null) {
            // The position is reset before updateView so the bar resyncs to 0. The label is then
            // forced back to the full length text.
            mData.setCurrentLength(0);
            AudioManager.getInstance().removeCallBack();
            mData.setPlaying(false);
            updateView();
            if (mSeek != null) {
                mSeek.setProgress(0);
            }
            mLength.setText(mData.getAudioLength());
        }
    }

    @Override
    public void seek(int milliseconds) {
        // Converts milliseconds to a bar percentage. For example, 20000 ms of 80000 gives a
        // fraction of 0.25, so the percentage is 25. Zero milliseconds or an unknown total gives
        // 0, and the bar is set to 0 when there is no data.
        int percentage = 0;
        if (mData != null) {
            if (milliseconds != 0 && mData.getTotalLength() > 0) {
                double fraction = (double) milliseconds / (double) mData.getTotalLength();
                percentage = (int) (100.0 * fraction);
            } else {
                percentage = 0;
            }

            // The position is stored even when the total is unknown, so a later resume starts from
            // it.
            mData.setCurrentLength(milliseconds);
            if (isPlaying() && mData.isPlaying()) {
                mLength.setText(FileSharingUtils.getTimeFromLongMilliSeconds(mData.getCurrentLength()));
            } else {
                mLength.setText(mData.getAudioLength());
            }
        }
        if (mSeek != null) {
            // This programmatic update reaches onProgressChanged with isFromUser false, which only
            // resets the drag flag.
            mSeek.setProgress(percentage);
        }
    }

    @Override
    public Drawable getTimeBackDrawble() {
        return null;
    }

    @Override
    public boolean isTimeShown() {
        return true;
    }

    @Override
    public String getCurrentID() {
        // The audio path serves as this item's identity, the same key isPlaying passes to the
        // AudioManager.
        return (mData == null) ? null : mData.getAudioPath();
    }

    @Override
    public void updateFontSize(float fontSize) {
        if (mLength != null) {
            mLength.setTextSize(fontSize);
        }
        if(mTime!=null) {
            mTime.updateFontSize(fontSize);
        }
    }

    /**
     * Requires initiateContent to have run. The value is shown on the upload bar, whose max is
     * 100.
     */
    @Override
    public void updateUploadPercentage(int percentage) {
        mData.setImageProgress(percentage);
        updateUploadAudio();
    }

    @Override
    public void updateUploadFinish() {
        if (mData != null && mData.getAudioPath() != null) {
            long currentLength = mData.getCurrentLength();
            // Rebuilds the data from the file at the same path. The position and the live playing
            // state are carried over so an active playback keeps its place.
            mData = FileSharingUtils.populateAudioData(mData.getAudioPath());
            mData.setCurrentLength(currentLength);
            mData.setPlaying(isPlaying());
        }
        if (mData != null) {
            mData.setImageProgressStatus(FileSharingData.FINISH);
        }
        updateView();
    }

    @Override
    public int getResizeFontSize() {
        return 0;
    }

    @Override
    public void updateUploadFailed() {
        // FAILED takes the same branch as FINISH in updateUploadAudio, so play is enabled again.
        mData.setImageProgressStatus(FileSharingData.FAILED);
        updateUploadAudio();
    }

    private void setSeekEnable(boolean isEnabled) {
        mSeek.setEnabled(isEnabled);
        mSeek.setFocusable(isEnabled);
        mSeek.setClickable(isEnabled);
    }

    private void updateUploadAudio() {

        if (mData != null) {
            // While UPLOADING, the play and seek listeners are removed so taps and drags do
            // nothing. Status values not listed here leave the views as they are.
            switch (mData.getImageProgressStatus()) {
                case FileSharingData.NO_UPLOAD:
                case FileSharingData.FINISH:
                case FileSharingData.FAILED:
                    mPlay.setEnabled(true);
                    mPlay.setClickable(true);
                    mProgress.setVisibility(View.GONE);
                    if (mTime != null) {
                        mTime.updateTime(chatStateData);
                        mTime.updateProgress(false,this);
                    }
                    mPlay.setOnClickListener(onPlay);
                    mSeek.setOnSeekBarChangeListener(onSeekChange);
                    break;
                case FileSharingData.UPLOADING:
                    mPlay.setEnabled(false);
                    mPlay.setClickable(false);
                    mProgress.setVisibility(View.VISIBLE);
                    mProgress.setProgress(mData.getImageProgress());
                    if (mTime != null) {
                        mTime.updateProgress(true,this);
                    }
                    mPlay.setOnClickListener(null);
                    mSeek.setOnSeekBarChangeListener(null);
                    break;
            }
            // Runs on every redraw, through updateView.
            updateDataAudio();
        }
    }

    private void updateDataAudio() {
        // Acts only on FINISH with a path. The position is saved before the host callback and
        // restored after it, and the playing flag is resynced from the player.
        if(mData != null && mData.getImageProgressStatus() == FileSharingData.FINISH && mData.getAudioPath() != null){
            long currentLength = mData.getCurrentLength();
            // The host receives the callback only if the view's Context implements IRHMChatAudio.
            if(getContext() != null && getContext() instanceof IRHMChatAudio){
                ((IRHMChatAudio)getContext()).onAudioDownloadUploadFinish(mData);
            }
            mData.setCurrentLength(currentLength);
            mData.setPlaying(isPlaying());
        }
    }

    private View.OnClickListener onPlay = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if(mData != null && mData.getAudioPath() != null) {

                // A highlight listener takes priority and suppresses playback entirely.
                if(onBubbleHighlight != null){
                    onBubbleHighlight.onBubbleHighlighted();
                } else {
                    if (isPlaying()) {
                        stop();
                    } else {
                        if(mData.getAudioPath() != null){
                            File file = new File(mData.getAudioPath());
                            // If the file is missing, a download task is queued with the link,
                            // names and jids, and DownloadService is started. The status is set to
                            // UPLOADING so the bar shows and play is disabled, and the method
                            // returns without playing.
                            if(!file.exists()){
                                FileTransferManager.getInstance().addDownloadTask(new  DownloadService.DownloadTask(FilesUtils.FileType.audio,mData.getImageLink(),mData.getAudioName(),mData.getAudioLocalName(),senderJID,jid,isIncoming ? FilesUtils.FolderType.download : FilesUtils.FolderType.upload));
                                Intent intent = new Intent(ContextUtils.getContext(), DownloadService.class);
                                ContextUtils.getContext().startService(intent);
                                mData.setImageProgressStatus(FileSharingData.UPLOADING);
                                updateView();
                                return;
                            }
                        }
                        resume();
                    }
                }
            }
        }

    };

    @Override
    public void detach() {
        // After this, callbacks that check mData do nothing. updateUploadPercentage and
        // updateUploadFailed do not check mData.
        this.mData = null;

        if(mTime != null) {
            mTime.detach();
        }

        this.onBubbleHighlight = null;
    }


}
