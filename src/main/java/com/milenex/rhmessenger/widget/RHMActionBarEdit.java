/*
 * Shows a selection-mode action bar for chat items. It keeps a list of the selected items, shows
 * how many there are, and decides which of OK, delete, copy, forward, share and flag are visible
 * from the kinds of ChattingData selected. Callers call initiateContent once to attach the
 * listeners and the callback, then drive the selection with show, add, remove and hide; each add
 * or remove recomputes the buttons through determineEditStatus. Removing the last item hides the
 * bar and reports onProcessClickFinished. Copy, forward and flag act on the current list and then
 * also report finished, while delete hands the list to the callback.
 */
package com.milenex.rhmessenger.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.cache.Cache;
import com.milenex.inphochat.client.XMPPClientConnection;
import com.milenex.inphochat.json.model.JSONMessages;
import com.milenex.inphochat.sharingfile.AppConstant;
import com.milenex.inphochat.stickers.manager.StickerManager;
import com.milenex.inphochat.utils.FileSharingUtils;
import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.fragmentactivity.ShareImageActivity;
import com.milenex.rhmessenger.listener.IRHMActionBar;
import com.milenex.rhmessenger.model.ChattingData;
import com.milenex.rhmessenger.util.SharingUtils;
import com.milenex.rhmessenger.util.TextLabel;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * E is unchecked. Only ChattingData elements affect button state or actions, and forward casts the
 * whole list to List<ChattingData>.
 */
@SuppressWarnings("unchecked")
public class RHMActionBarEdit<E> extends RelativeLayout implements IRHMActionBar<E> {
    private static final Logger logger = LoggerFactory.getLogger(RHMActionBarEdit.class);

    /**
     * Created lazily on the first non-null add and null until then. As a result, onDeleteClicked
     * can receive null if nothing was ever added.
     */
    private List<E> list;
    private View mActionView;
    private OnActionBarClicked<E> onActionBarClicked;
    private TextView mText;
    private ImageButton btnDelete;
    private ImageButton btnOk;
    private ImageButton btnCopy;
    private ImageButton btnForward;
    private ImageButton btnFlag;
    private ImageButton btnShare;

    public RHMActionBarEdit(Context context) {
        super(context, null);
        // Inflation is skipped in the layout editor preview, which leaves every button field null
        // there.
        if (!this.isInEditMode())
            init(context);
    }

    public RHMActionBarEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!this.isInEditMode()) {
            init(context);
        }
    }

    private void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with attachToRoot true, so the returned view is this layout and the buttons are
        // found among its children.
        View view = inflater.inflate(R.layout.ui_action_bar_delete, this, true);
        btnOk = (ImageButton) view.findViewById(R.id.btn_ok);
        btnDelete = (ImageButton) view.findViewById(R.id.btn_delete);
        btnCopy = (ImageButton) view.findViewById(R.id.btn_copy);
        btnForward = (ImageButton) view.findViewById(R.id.btn_forward);
        btnFlag = (ImageButton) view.findViewById(R.id.btn_flag);
        btnShare = (ImageButton) view.findViewById(R.id.btn_share);
        mText = (TextView) view.findViewById(R.id.txt_selected);
    }

    /**
     * Dereferences the buttons, so it needs init to have run. Until it is called, no button has a
     * listener and the callback is null.
     */
    public void initiateContent(View actionBar, OnActionBarClicked<E> onActionBarClicked) {
        this.mActionView = actionBar;
        this.onActionBarClicked = onActionBarClicked;
        btnOk.setOnClickListener(onOKClick);
        btnDelete.setOnClickListener(onDeleteClick);
        btnCopy.setOnClickListener(onCopyListener);
        btnForward.setOnClickListener(onForwardClick);
        btnShare.setOnClickListener(onShareClick);
        btnFlag.setOnClickListener(onFlagClick);
    }

    @Override
    public void show() {
        // The selection is cleared before showing, so the count reads 0. On a bar that never had
        // an add, the list is null and determineEditStatus changes nothing.
        removeAll();
        setVisibility(View.VISIBLE);
        determineEditStatus();
    }

    @Override
    public void hide() {
        // Clears the selection without notifying the callback; only remove emptying the list does
        // that.
        removeAll();
        setVisibility(View.GONE);
    }

    @Override
    public void removeAll() {
        if (list != null) {
            list.clear();
        }
    }

    @Override
    public void add(E data) {
        // Null items are ignored. Duplicates are not checked, so adding the same item twice counts
        // it twice in the badge.
        if (data != null) {
            if (list == null) {
                list = new ArrayList<E>();
            }
            list.add(data);
            determineEditStatus();
        }
    }

    @Override
    public void remove(E data) {
        if (data != null && list != null) {
            // ArrayList.remove(Object) drops only the first equal element. If the list is already
            // empty, or becomes empty, the else branch hides the bar and reports finished.
            list.remove(data);
            if (list.size() > 0) {
                determineEditStatus();
            } else {
                hide();
                if (onActionBarClicked != null)
                    onActionBarClicked.onProcessClickFinished();
            }
        }
    }

    @Override
    public void determineEditStatus() {
        if (list != null) {
            // The counters work as follows: copy counts text, share counts forwardable content,
            // media counts photo, video, audio and file items, onlyDelete counts coupon, recommend
            // and promoted items, and inactive counts stickers found inactive.
            int copy = 0;
            int share = 0;
            int onlyDelete = 0;
            int inactive = 0;
            int media = 0;
            for (E data : list) {
                if (data instanceof ChattingData) {
                    ChattingData chatData = (ChattingData) data;
                    // Items with no bubble type, and items that are not ChattingData, fall into no
                    // category, but they still count toward the size shown.
                    if (chatData.getBubbleType() != null) {
                        switch (chatData.getBubbleType()) {
                            case ONLY_MESSAGE:
                                copy++;
                                break;
                            case COMB_MESSAGE_PHOTO:
                            case ONLY_PHOTO:
                                share++;
                                media++;
                                break;
                            case ONLY_VIDEO:
                            case COMB_MESSAGE_VIDEO:
                                share++;
                                media++;
                                break;
                            case ONLY_AUDIO:
                            case COMB_MESSAGE_AUDIO:
                                share++;
                                media++;
                                break;
                            case ONLY_COUPON:
                            case ONLY_RECOMMEND:
                            case SYSTEM_PROMOTED:
                                onlyDelete++;
                                break;
                            case ONLY_STICKERS:
                                // A sticker with no sticker object or no key is treated as active
                                // and counted as shareable.
                                boolean isInActive = false;
                                if (chatData.getSticker() != null
                                        && chatData.getSticker().getStickerKey() != null) {
                                    isInActive = StickerManager.getInstance().isInActiveSticker(
                                            chatData.getSticker().getStickerKey());
                                }
                                if (isInActive) {
                                    inactive++;
                                } else {
                                    share++;
                                }
                                break;
                            case ONLY_FILE_TRANSFER: 
                            case COMB_MESSAGE_FILE_TRANSFER: {
                                share++;
                                media++;
                                break;
                            }
                            case COMB_MESSAGE_CONTACT:
                            case ONLY_CONTACT:
                                share++;
                                break;
                            // Any other bubble type is treated like plain text and counted as
                            // copyable.
                            default:
                                copy++;
                                break;
                        }
                    }
                }
            }
            // Flag is offered only for a single item whose chat JID passes
            // XMPPClientConnection.checkChannelKey. Multi-selections and every other case hide it.
            if (this.list.size() > 1) {
                btnFlag.setVisibility(View.INVISIBLE);
            } else if (this.list != null && this.list.size() != 0 && this.list.get(0) != null) {
                E e = this.list.get(0);
                if (e instanceof ChattingData) {
                    ChattingData chatData = (ChattingData) e;
                    if (chatData.getChatJID() != null
                            && XMPPClientConnection.checkChannelKey(chatData.getChatJID())) {
                        btnFlag.setVisibility(View.VISIBLE);
                    } else {
                        btnFlag.setVisibility(View.INVISIBLE);
                    }
                } else {
                    btnFlag.setVisibility(View.INVISIBLE);
                }
            } else {
                btnFlag.setVisibility(View.INVISIBLE);
            }
            mText.setVisibility(View.VISIBLE);
            mText.setText("" + this.list.size());
            btnOk.setVisibility(View.VISIBLE);
            btnDelete.setVisibility(View.VISIBLE);
            // Share starts hidden and is shown only in the single-media case below.
            btnShare.setVisibility(View.GONE);
            // Any coupon, recommend or promoted item in the selection hides copy and forward for
            // the whole selection.
            if (onlyDelete > 0) {
                btnCopy.setVisibility(View.GONE);
                btnForward.setVisibility(View.GONE);
            }
            // Worked examples: one photo gives share 1, media 1 and size 1, so forward and share
            // show while copy hides. A photo plus a text gives share 1, copy 1 and size 2, so this
            // branch still wins: copy hides and share stays hidden. Adding an inactive sticker
            // hides forward.
            if (share > 0 && onlyDelete == 0) {
                btnCopy.setVisibility(View.GONE);
                if (inactive > 0) {
                    btnForward.setVisibility(View.GONE);
                } else {
                    btnForward.setVisibility(View.VISIBLE);
                }
                if (share == 1 && media == 1 && this.list.size() == 1) {
                    btnShare.setVisibility(View.VISIBLE);
                }
            } else if (copy > 0 && onlyDelete == 0) {
                btnForward.setVisibility(View.VISIBLE);
                btnCopy.setVisibility(View.VISIBLE);
            } else {
                btnForward.setVisibility(View.GONE);
                btnCopy.setVisibility(View.GONE);
            }
        }
    }

    private final View.OnClickListener onShareClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Share acts only on a single selection. The bubble type picks both the getter for the
            // file path and a wildcard MIME type for ACTION_SEND.
            if (list != null && !list.isEmpty() && list.size() == 1) {
                try {
                    E object = list.get(0);
                    if (object instanceof ChattingData) {
                        ChattingData data = (ChattingData) object;
                        String filepath = null;
                        String fileType = null;
                        if (data.getBubbleType() != null) {
                            switch (data.getBubbleType()) {
                                case ONLY_PHOTO:
                                case COMB_MESSAGE_PHOTO:
                                    filepath = data.getPhoto().getImagePath();
                                    fileType = "image/*";
                                    break;
                                case ONLY_VIDEO:
                                case COMB_MESSAGE_VIDEO:
                                    filepath = data.getVideo().getVideoPath();
                                    fileType = "video/*";
                                    break;
                                case ONLY_AUDIO:
                                case COMB_MESSAGE_AUDIO:
                                    filepath = data.getAudio().getAudioPath();
                                    fileType = "audio/*";
                                    break;
                                case ONLY_FILE_TRANSFER: 
                                case COMB_MESSAGE_FILE_TRANSFER: {
                                    filepath = data.getDocumentData().getDocumentPath();
                                    fileType = "application/*";
                                    break;
                                }
                                default:
                                    break;
                            }
                            // Other bubble types leave the path and type null, so nothing is sent.
                            // A path with no resolvable Uri is also dropped without notice.
                            if (filepath != null && fileType != null) {
                                Uri uri = FileSharingUtils.getUriFromRealPath(filepath);
                                if (uri != null) {
                                    Intent shareIntent = new Intent();
                                    shareIntent.setAction(Intent.ACTION_SEND);
                                    shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                                    shareIntent.setType(fileType);
                                    // A null media object for the bubble type throws
                                    // NullPointerException, which the catch logs. Unlike copy,
                                    // forward and flag, share never calls onProcessClickFinished,
                                    // so the selection stays open.
                                    getContext().startActivity(Intent.createChooser(shareIntent, null));
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    logger.error("Exception ", e);
                }
            }
        }
    };

    private final View.OnClickListener onOKClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // OK changes nothing itself; it only reports that processing finished.
            if (onActionBarClicked != null)
                onActionBarClicked.onProcessClickFinished();
        }
    };

    private final View.OnClickListener onDeleteClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The list is passed as is, and it is null if nothing was ever added.
            if (onActionBarClicked != null)
                onActionBarClicked.onDeleteClicked(list);
        }
    };

    private final View.OnClickListener onFlagClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (list != null && !list.isEmpty() && list.size() == 1) {
                try {
                    E object = list.get(0);
                    if (object instanceof ChattingData) {
                        ChattingData data = (ChattingData) object;
                        // The flag dialog gets the chat JID and a JSONMessages built from the
                        // active account's JID and the message packet ID.
                        RHMToastFlagReason rhmToastFlagReason = new RHMToastFlagReason(getContext(),
                                data.getChatJID(), new JSONMessages(Cache.getActiveAccount().getJid(),
                                        ((ChattingData) object).getPacketID()));
                        rhmToastFlagReason.show();
                    }
                    // Finished is reported even when the item is not ChattingData, but not if
                    // building the dialog threw.
                    if (onActionBarClicked != null)
                        onActionBarClicked.onProcessClickFinished();
                } catch (Exception e) {
                    logger.error("Exception ", e);
                }
            }
        }
    };

    private final View.OnClickListener onCopyListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (list != null && list.size() > 0) {
                // Texts are joined in selection order. Each ChattingData adds a newline, including
                // non-text items, which add an empty line. Example: text A, then a photo, then
                // text B copies "A\n\nB\n".
                String copiedText = "";
                for (E data : list) {
                    if (data instanceof ChattingData) {
                        ChattingData bubble = (ChattingData) data;
                        if (bubble.getBubbleType() != null) {
                            switch (bubble.getBubbleType()) {
                                case ONLY_MESSAGE:
                                    if (bubble.getText() != null) {
                                        // The emoticon form is used when present; otherwise the
                                        // normal message is used.
                                        if (bubble.getText().getEmoticonMessage() != null) {
                                            copiedText = copiedText + bubble.getText().getEmoticonMessage();
                                        } else {
                                            copiedText = copiedText + bubble.getText().getNormalMessage();
                                        }
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                        copiedText+= "\n";
                    }
                }
                TextLabel.getInstance().buildClipboard(new WeakReference<Context>(getContext()), copiedText);
                // The confirmation toast shows only on an Activity context that is not finishing.
                if (getContext() != null
                        && getContext() instanceof Activity
                        && !((Activity) getContext()).isFinishing()) {
                    Toast.makeText(getContext(), getContext().getString(R.string.toast_message_clipboard),
                            Toast.LENGTH_SHORT).show();
                }

                if (onActionBarClicked != null)
                    onActionBarClicked.onProcessClickFinished();
            }
        }
    };

    private final View.OnClickListener onForwardClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The context must be an Activity, because it is cast to one to start the forward
            // screen for a result under AppConstant.FORWARD_CONSTANT. The list is cast to
            // List<ChattingData> without checking its elements.
            if (list != null) {
                ((Activity) getContext()).startActivityForResult(SharingUtils.getForwardIntent((List<ChattingData>) list,
                        ShareImageActivity.class, getContext()), AppConstant.FORWARD_CONSTANT);
                if (onActionBarClicked != null)
                    onActionBarClicked.onProcessClickFinished();
            }
        }
    };

    /**
     * Host callback: onDeleteClicked receives the current selection, and onProcessClickFinished is
     * called after OK, copy, forward, flag, or when remove empties the selection.
     */
    public interface OnActionBarClicked<E> {
        public void onDeleteClicked(List<E> list);

        public void onProcessClickFinished();
    }

}
