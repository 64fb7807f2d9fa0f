/*
 * Shows one document attachment inside a chat bubble and tracks its transfer state. Subclasses
 * supply the layout and the sender-side styling. The view displays the file icon, name, size, time
 * and a progress bar. initiateContent binds a DocumentData and must run before clicks or transfer
 * callbacks have any effect. Transfer callbacks change the progress status stored on that data,
 * and every one ends in updateUploadDocument, which redraws the progress bar and time. Once a
 * transfer has finished and a local path is known, updateUploadDocument notifies the hosting
 * context once. A tap highlights the bubble, opens the local file with an ACTION_VIEW intent, or
 * queues a download when the file is missing. detach drops the bound data.
 */
package com.milenex.rhmessenger.widget.chat;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.model.DocumentData;
import com.milenex.inphochat.model.FileSharingData;
import com.milenex.inphochat.sharingfile.DownloadService;
import com.milenex.inphochat.sharingfile.contact.FileTransferManager;
import com.milenex.inphochat.utils.ContextUtils;
import com.milenex.inphochat.utils.FileSharingUtils;
import com.milenex.inphochat.utils.FilesUtils;
import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.event.ViewEvent;
import com.milenex.rhmessenger.listener.IRHMChatFileTransfer;
import com.milenex.rhmessenger.model.ChatStateData;
import com.milenex.rhmessenger.util.DefaultDrawable;
import com.milenex.rhmessenger.util.ThemeUtils;
import com.milenex.rhmessenger.widget.RHMSquareImageView;

import java.io.File;

/**
 * The layout from getLayoutID must contain the ids document_image, document_name,
 * file_transfer_progress and document_size, because init looks each one up and later code uses
 * them without null checks. getLayoutID is called from this class's constructor, before a subclass
 * constructor body runs, so an override must not depend on subclass fields.
 */
public abstract class RHMChatFileTransfer extends LinearLayout implements
        RHMChatDefaultInterface, RHMChatFontSizeInterface, RHMChatFileSharingInterface {

    private RHMSquareImageView mImage;
    private TextView mName;
    /**
     * The time widget is handed in by initiateContent rather than inflated here, and it may be
     * null, so every use of it is guarded.
     */
    private RHMChatTime mTime;
    /**
     * The bound document is null before initiateContent and after detach, and updateUploadFinish
     * replaces it with a rebuilt object; the update and click paths check it before use.
     */
    private DocumentData mData;
    private ChatStateData mChatStateData;
    private ProgressBar progressBar;
    private TextView textViewSize;
    /**
     * Picks the target folder for a re-download: download for incoming files, upload for outgoing
     * ones.
     */
    private boolean isIncoming;
    private String senderJID;
    private String jid;
    private static final Logger logger = LoggerFactory.getLogger(RHMChatFileTransfer.class);
    /**
     * When set, a tap only reports a highlight and never opens or downloads the file.
     */
    private RHMChatBubble.OnBubbleHighlight onBubbleHighlight;

    public RHMChatFileTransfer(Context context) {
        super(context, null);
        // In the layout editor preview nothing is inflated, so all view fields stay null.
        if (isInEditMode()) {
            return;
        }
        init(context);
    }

    public RHMChatFileTransfer(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (isInEditMode()) {
            return;
        }
        init(context);
    }

    private void init(Context context) {
        final LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaching to this view makes inflate return this, so the lookups on view and the direct
        // findViewById search the same tree.
        View view = inflater.inflate(getLayoutID(), this, true);
        mImage = (RHMSquareImageView) view.findViewById(R.id.document_image);
        mName = (TextView) view.findViewById(R.id.document_name);
        progressBar = (ProgressBar) view.findViewById(R.id.file_transfer_progress);
        textViewSize = (TextView) findViewById(R.id.document_size);
    }

    public DocumentData getData() {
        return mData;
    }

    /**
     * Binds the data and context for this row and can be called again to rebind a reused view. The
     * fields are assigned first because updateView and updateUploadDocument read them. The click
     * listener is set only here, so taps do nothing before the first bind.
     */
    public void initiateContent(DocumentData documentData, final ChatStateData chatStateData,
                                final RHMChatTime mTimeMulti, String jid, String senderJID,
                                boolean isIncoming) {
        mData = documentData;
        mChatStateData = chatStateData;
        mTime = mTimeMulti;
        this.jid = jid;
        this.senderJID = senderJID;
        this.isIncoming = isIncoming;
        updateView();
        mImage.setOnClickListener(onDocumentClick);
        mName.setClickable(true);
        mName.setOnClickListener(onDocumentClick);
        updateUploadDocument();
    }

    public void setBubbleHighLight(RHMChatBubble.OnBubbleHighlight onBubbleHighlight) {
        this.onBubbleHighlight = onBubbleHighlight;
    }

    private OnClickListener onDocumentClick = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // An unbound view, before initiateContent or after detach, ignores taps.
            if (mData != null) {
                if (onBubbleHighlight != null) {
                    onBubbleHighlight.onBubbleHighlighted();
                } else {
                    // getDocumentPath must be non-null here, since File(String) throws
                    // NullPointerException on a null path.
                    File file = new File(mData.getDocumentPath());
                    if (file.exists()) {
                        Intent i = null;
                        // The MIME type is chosen from the extension, compared case-insensitively,
                        // so "JPG" takes the image branch and "ogg" or "wav" take the video
                        // branch. getExtension must not return null.
                        if (mData.getExtension().equalsIgnoreCase("mp3")
                                || mData.getExtension().equalsIgnoreCase("m4a")) {
                            i = new Intent();
                            i.setAction(Intent.ACTION_VIEW);
                            i.setDataAndType(Uri.fromFile(file), "audio/*");
                            try {
                                // The catch keeps a tap from crashing when no installed app
                                // handles the type; the failure is only logged.
                                getContext().startActivity(i);
                            } catch (ActivityNotFoundException e) {
                                logger.error("No activity found to open document", e);
                            }
                        } else if (mData.getExtension().equalsIgnoreCase("jpeg")
                                || mData.getExtension().equalsIgnoreCase("jpg")
                                || mData.getExtension().equalsIgnoreCase("png")
                                || mData.getExtension().equalsIgnoreCase("gif")
                                || mData.getExtension().equalsIgnoreCase("tiff")) {
                            i = new Intent();
                            i.setAction(Intent.ACTION_VIEW);
                            i.setDataAndType(Uri.fromFile(file), "image/*");
                            try {
                                getContext().startActivity(i);
                            } catch (ActivityNotFoundException e) {
                                logger.error("No activity found to open document", e);
                            }
                        } else if (mData.getExtension().equalsIgnoreCase("m4v")
                                || mData.getExtension().equalsIgnoreCase("3gp")
                                || mData.getExtension().equalsIgnoreCase("wmv")
                                || mData.getExtension().equalsIgnoreCase("mp4")
                                || mData.getExtension().equalsIgnoreCase("ogg")
                                || mData.getExtension().equalsIgnoreCase("wav")) {
                            i = new Intent();
                            i.setAction(Intent.ACTION_VIEW);
                            i.setDataAndType(Uri.fromFile(file), "video/*");
                            try {
                                getContext().startActivity(i);
                            } catch (ActivityNotFoundException e) {
                                logger.error("No activity found to open document", e);
                            }
                        } else if (mData.getExtension().equalsIgnoreCase("pdf")) {
                            i = new Intent();
                            i.setAction(Intent.ACTION_VIEW);
                            i.setDataAndType(Uri.fromFile(file), "application/pdf");
                            try {
                                getContext().startActivity(i);
                            } catch (ActivityNotFoundException e) {
                            }
                        } else if (mData.getExtension().equalsIgnoreCase("apk")) {
                            i = new Intent();
                            i.setAction(Intent.ACTION_VIEW);
                            i.setDataAndType(Uri.fromFile(file),
                                    "application/vnd.android.package-archive");
                            try {
                                getContext().startActivity(i);
                            } catch (ActivityNotFoundException e) {
                                logger.error("No activity found to open document", e);
                            }
                        } else if (mData.getExtension().equalsIgnoreCase("html")) {
                            i = new Intent();
                            i.setAction(Intent.ACTION_VIEW);
                            i.setDataAndType(Uri.fromFile(file), "text/html");
                            try {
                                getContext().startActivity(i);
                            } catch (ActivityNotFoundException e) {
                            }
                        }
                        else if (mData.getExtension().equalsIgnoreCase("txt")) {
                            i = new Intent();
                            i.setAction(Intent.ACTION_VIEW);
                            i.setDataAndType(Uri.fromFile(file), "text/plain");
                            try {
                                // A plain text viewer is tried first, and the same intent is then
                                // reused with only its type widened.
                                getContext().startActivity(i);
                            } catch (ActivityNotFoundException e) {
                                // Retry with a broader text type, keeping the file uri
                            	i.setDataAndType(Uri.fromFile(file), "text/*");
                            	try {
                            	    getContext().startActivity(i);
                            	} catch (ActivityNotFoundException e2) {
                            	    logger.error("No activity found to open document", e2);
                            	}
                            }
                        }
                        else if (mData.getExtension().equalsIgnoreCase("doc") || mData.getExtension().equalsIgnoreCase("docx")) {
                            // One branch covers both spellings, and the ternary picks the legacy
                            // or the newer Office MIME type by exact extension; the xls and ppt
                            // branches below follow the same pattern.
                            i = new Intent();
                            i.setAction(Intent.ACTION_VIEW);
                            i.setDataAndType(Uri.fromFile(file),
                                    mData.getExtension().equalsIgnoreCase("doc") ? "application/msword"
                                    : "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
                            try {
                                getContext().startActivity(i);
                            } catch (ActivityNotFoundException e) {
                            }
                        }
                        else if (mData.getExtension().equalsIgnoreCase("xls") || mData.getExtension().equalsIgnoreCase("xlsx")) {
                            i = new Intent();
                            i.setAction(Intent.ACTION_VIEW);
                            i.setDataAndType(Uri.fromFile(file),
                                    mData.getExtension().equalsIgnoreCase("xls") ? "application/vnd.ms-excel"
                                    : "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
                            try {
                                getContext().startActivity(i);
                            } catch (ActivityNotFoundException e) {
                            }
                        }
                        else if (mData.getExtension().equalsIgnoreCase("ppt") || mData.getExtension().equalsIgnoreCase("pptx")) {
                            i = new Intent();
                            i.setAction(Intent.ACTION_VIEW);
                            i.setDataAndType(Uri.fromFile(file),
                                    mData.getExtension().equalsIgnoreCase("ppt") ? "application/vnd.ms-powerpoint"
                                    : "application/vnd.openxmlformats-officedocument.presentationml.presentation");
                            try {
                                getContext().startActivity(i);
                            } catch (ActivityNotFoundException e) {
                            }
                        }
                        else {
                            // Any other extension, for example "zip", is offered to viewers as
                            // text/plain.
                            i = new Intent();
                            i.setAction(Intent.ACTION_VIEW);
                            i.setDataAndType(Uri.fromFile(file), "text/plain");
                            try {
                                getContext().startActivity(i);
                            } catch (ActivityNotFoundException e) {
                            }
                        }

                    } else {
                        // The file is not on disk, so a download is queued using the stored link,
                        // display name and local name, plus the sender and chat ids.
                        FileTransferManager.getInstance().addDownloadTask(
                                new DownloadService.DownloadTask(FilesUtils.FileType.document, mData.getImageLink(),
                                        mData.getDocumentName(),
                                        mData.getDocumentLocalName(), senderJID,
                                        jid, isIncoming ? FilesUtils.FolderType.download
                                        : FilesUtils.FolderType.upload));

                        // Starting DownloadService with the application-level context lets the
                        // queued task run; the queue is filled before the service is started.
                        Intent intent = new Intent(ContextUtils.getContext(),
                                DownloadService.class);
                        ContextUtils.getContext().startService(intent);
                        // 1: transfer in progress
                        mData.setImageProgressStatus(FileSharingData.UPLOADING);
                        updateView();
                        updateUploadDocument();
                    }
                }
            }
        }
    };

    /**
     * updateName and updateSize dereference mData without their own check, so this guard is what
     * protects them.
     */
    private void updateView() {
        if (mData != null) {
            updateImage();
            updateName();
            updateSize();
            updateTime();
        }
    }

    private void updateTime() {
        if (mTime != null) {
            mTime.setChatTime(this, false, mChatStateData);
        }
    }

    /**
     * The icon follows getDocumentType rather than the file extension; any type not listed here,
     * such as an unmatched document kind, gets the default icon.
     */
    private void updateImage() {
        if (mData != null) {
            switch (mData.getDocumentType()) {
                case WORD:
                    mImage.setImageDrawable(DefaultDrawable.getInstance()
                            .getChatDocumentWord());
                    break;
                case EXCEL:
                    mImage.setImageDrawable(DefaultDrawable.getInstance()
                            .getChatDocumenExcel());
                    break;
                case POWER_POINT:
                    mImage.setImageDrawable(DefaultDrawable.getInstance()
                            .getChatDocumetPowerPoint());
                    break;
                case PDF:
                    mImage.setImageDrawable(DefaultDrawable.getInstance()
                            .getChatDocumentPDF());
                    break;
                case TXT:
                    mImage.setImageDrawable(DefaultDrawable.getInstance()
                            .getChatDocumentTxt());
                    break;
                case APK:
                    mImage.setImageDrawable(DefaultDrawable.getInstance()
                            .getChatDocumentAPK());
                    break;
                case ZIP:
                    mImage.setImageDrawable(DefaultDrawable.getInstance()
                            .getChatDocumentZip());
                    break;
                default:
                    mImage.setImageDrawable(DefaultDrawable.getInstance()
                            .getChatDocumentDefault());
            }
        }
    }

    /**
     * Only a null name hides the label; an empty string leaves it visible but blank.
     */
    private void updateName() {
        if (mData.getDocumentName() == null) {
            mName.setVisibility(GONE);
        } else {
            mName.setVisibility(VISIBLE);
            mName.setText(mData.getDocumentName());
        }
    }

    /**
     * The size arrives as a ready-made string and is shown unchanged.
     */
    private void updateSize() {
        if (mData.getDocumentSize() == null) {
            textViewSize.setVisibility(GONE);
        } else {
            textViewSize.setVisibility(VISIBLE);
            textViewSize.setText(mData.getDocumentSize());
        }
    }

    /**
     * The image and name carry their own click listeners and consume touches, so the long-click
     * listener is also handed to the child views through ViewEvent.bindLongClick.
     */
    @Override
    public void setOnLongClickListener(OnLongClickListener l) {
        super.setOnLongClickListener(l);
        ViewEvent.bindLongClick(l, mImage, mName, textViewSize);
    }

    // /////////////////////////////////////////////////
    // ///////// IMPLEMENTATION ////////////////////////
    // /////////////////////////////////////////////////

    @Override
    public Drawable getTimeBackDrawble() {
        return null;
    }

    @Override
    public boolean isTimeShown() {
        return true;
    }

    @Override
    public void hideTime() {
        if (mTime != null) {
            mTime.setVisibility(GONE);
        }
    }

    @Override
    public void showTime() {
        if (mTime != null) {
            mTime.setVisibility(VISIBLE);
        }
    }

    /**
     * Only the name and the time widget follow the chat font size; the size label keeps its layout
     * size.
     */
    @Override
    public void updateFontSize(float size) {
        if (mName != null) {
            mName.setTextSize(size);
        }
        if (mTime != null) {
            mTime.updateFontSize(size);

        }
    }

    /**
     * After this call, taps and transfer callbacks become no-ops until initiateContent binds new
     * data. mTime is kept but detached, and the click listeners stay in place.
     */
    @Override
    public void detach() {
        mData = null;
        mChatStateData = null;
        if (mImage != null) {
            mImage.setImageDrawable(null);
        }
        if (mTime != null) {
            mTime.detach();
        }
        onBubbleHighlight = null;
    }

    @Override
    public int getResizeFontSize() {
        return 0;
    }

    /**
     * This is not called from within this class, so callers must invoke it after a theme switch. A
     * theme named "White", compared case-insensitively, gives black text and any other theme gives
     * white text.
     */
    public void updateNameColorOnThemeChange() {
        if (mName != null) {

            if (ThemeUtils.getInstance().getDefaultThemeString().equalsIgnoreCase("White")) {
                mName.setTextColor(getResources().getColor(android.R.color.black));
            } else {
                mName.setTextColor(getResources().getColor(android.R.color.white));
            }
        }
    }

    /**
     * The percentage is stored even when no transfer is shown. The bar only moves while the status
     * is UPLOADING; for example, 40 then sets the bar to 40.
     */
    @Override
    public void updateUploadPercentage(int percentage) {
        if (mData != null) {
            mData.setImageProgress(percentage);
        }
        updateUploadDocument();
    }

    /**
     * The document is rebuilt from its local path so that the icon, name and size reflect the
     * finished file. mData is checked again because it was just replaced. updateUploadDocument
     * then sees FINISH and fires the one-time notification.
     */
    @Override
    public void updateUploadFinish() {
        if (mData != null) {
            if (mData.getDocumentPath() != null) {
                mData = FileSharingUtils.populateDocumentData(mData.getDocumentPath(), false);
            }
        }
        // 2: transfer finished
        if (mData != null) {
            mData.setImageProgressStatus(FileSharingData.FINISH);
        }
        updateView();
        updateUploadDocument();
    }

    /**
     * Only the progress display is refreshed: the bar hides and the time shows again, and the
     * icon, name and size are left as they were.
     */
    @Override
    public void updateUploadFailed() {
        // 3: transfer failed
        if (mData != null) {
            mData.setImageProgressStatus(FileSharingData.FAILED);
        }
        updateUploadDocument();
    }

    /**
     * The three settled states (no transfer, finished, failed) hide the bar and restore the time
     * with the chat state. UPLOADING shows the bar at the stored percentage and puts the time
     * widget into its progress mode. Any other status changes nothing visible.
     */
    private void updateUploadDocument() {
        if (mData != null) {
            switch (mData.getImageProgressStatus()) {
                case FileSharingData.NO_UPLOAD:
                case FileSharingData.FINISH:
                case FileSharingData.FAILED:
                    progressBar.setVisibility(GONE);
                    if (mTime != null) {
                        mTime.updateTime(mChatStateData);
                        mTime.updateProgress(false, this);
                    }
                    break;
                case FileSharingData.UPLOADING:
                    progressBar.setVisibility(VISIBLE);
                    progressBar.setProgress(mData.getImageProgress());
                    if (mTime != null) {
                        mTime.updateProgress(true, this);
                    }
                    break;
            }
            updateDataDocument();
        }
    }

    /**
     * A finished transfer with a known path is reported once to a hosting context that implements
     * IRHMChatFileTransfer. The status is then reset to NO_UPLOAD so that later redraws or
     * rebinding do not report it again. The reset happens even when the context is not a listener.
     */
    private void updateDataDocument() {
        if (mData == null) {
            return;
        }
        if (mData.getImageProgressStatus() == FileSharingData.FINISH && mData.getDocumentPath() != null) {
            if (getContext() != null && getContext() instanceof IRHMChatFileTransfer) {
                ((IRHMChatFileTransfer) getContext()).onFileTransferDownloadUploadFinish(mData);
            }
            mData.setImageProgressStatus(FileSharingData.NO_UPLOAD);
        }
    }
}
