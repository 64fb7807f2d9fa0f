/*
 * Shows the details of one sent broadcast: its message bubble, the time it was sent, and a list of
 * recipients with per-recipient delivery status. onCreate restores the broadcast ID and inflates
 * the layout, then findViewUIId chains into setPreCondition and populateItem. populateItem reads
 * the ID and starts a LoadBroadcastDetailWorker. setViewItem renders whatever the BroadcastDetail
 * singleton currently holds. onResume makes this instance the current listener of the chat, audio
 * and packet-message managers. Delivery-report and audio callbacks are posted to the UI thread and
 * matched by packet ID or audio path. The right action-bar button copies the recipients into
 * BroadcastMessage and opens the compose screen, and back clears BroadcastMessage.
 */
package com.milenex.rhmessenger.fragmentactivity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.client.handler.message.MessageGlobalModel;
import com.milenex.inphochat.data.MessageRepository;
import com.milenex.inphochat.data.UserRepository;
import com.milenex.inphochat.listener.PacketMessageStatusListener;
import com.milenex.inphochat.model.AudioData;
import com.milenex.inphochat.model.ContactMessage;
import com.milenex.inphochat.model.DocumentData;
import com.milenex.inphochat.model.ImageMessage;
import com.milenex.inphochat.model.NormalMessage;
import com.milenex.inphochat.model.VideoData;
import com.milenex.inphochat.modeldata.Broadcast;
import com.milenex.inphochat.modeldata.Message;
import com.milenex.inphochat.modeldata.User;
import com.milenex.inphochat.utils.AsynctaskUtils;
import com.milenex.inphochat.utils.LoggerUtils;
import com.milenex.inphochat.utils.NetworkManager;
import com.milenex.notification.PushNotification;
import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.adapter.BroadCastDetailContactAdapter;
import com.milenex.rhmessenger.data.AudioManager;
import com.milenex.rhmessenger.data.BroadcastDetail;
import com.milenex.rhmessenger.data.BroadcastMessage;
import com.milenex.rhmessenger.listener.RHMMediaChatInterface;
import com.milenex.rhmessenger.listener.manager.AudioListenerManager;
import com.milenex.rhmessenger.listener.manager.ChatListenerManager;
import com.milenex.rhmessenger.listener.manager.PacketMessageListenerManager;
import com.milenex.rhmessenger.model.BroadcastDetailData;
import com.milenex.rhmessenger.model.ChattingData;
import com.milenex.rhmessenger.task.BroadcastTask;
import com.milenex.rhmessenger.util.Constant;
import com.milenex.rhmessenger.util.ResponseErrorUtils;
import com.milenex.rhmessenger.util.TextLabel;
import com.milenex.rhmessenger.widget.chat.RHMChatAudio;
import com.milenex.rhmessenger.widget.chat.RHMChatContact;
import com.milenex.rhmessenger.widget.chat.RHMChatFileTransfer;
import com.milenex.rhmessenger.widget.chat.RHMChatPhoto;
import com.milenex.rhmessenger.widget.chat.RHMChatVideo;

import java.lang.ref.WeakReference;
import java.util.List;

@SuppressLint("HandlerLeak")
public class BroadcastDetailFragmentActivity extends RHMFragmentActivity
        implements PacketMessageStatusListener, RHMMediaChatInterface {
    private static final Logger logger = LoggerFactory.getLogger(BroadcastDetailFragmentActivity.class);

    /**
     * Bubble widgets filled by setViewItem. Each is shown or hidden according to the bubble type,
     * and mText is also shown next to the media widget in the combined types.
     */
    private RHMChatAudio mAudio;
    private RHMChatVideo mVideo;
    private RHMChatPhoto mPhoto;
    private RHMChatContact mContact;
    private TextView mText, timeText;
    private ListView listview;
    private RHMChatFileTransfer rhmChatFileTransfer;
    /**
     * Starts empty. It is replaced from saved state in restoreData and then from the intent extra
     * "message" in populateItem. updateReceivedMessage compares it case-insensitively against
     * incoming packet IDs.
     */
    private String broadcastID = "";
    /**
     * Holds the most recently started worker weakly, so this reference alone does not keep the
     * task alive.
     */
    private WeakReference<BroadcastTask.LoadBroadcastDetailWorker> loadBroadcastDetailRef;
    /**
     * Null until the first setViewItem render, which updateReceivedMessage checks before searching
     * rows.
     */
    private BroadCastDetailContactAdapter brAdapter;

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Stored under the same key that restoreData reads back after the activity is recreated.
        savedInstanceState.putString("broadcastID", broadcastID);
        super.onSaveInstanceState(savedInstanceState);
    }

    private void restoreData(Bundle savedInstanceState) {
        // getString returns null when the key is absent; updateReceivedMessage guards against a
        // null broadcastID.
        broadcastID = savedInstanceState.getString("broadcastID");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so all three managers point at this instance each time it comes to
        // the foreground, not only after onCreate.
        registerListenerChild();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The soft-input mode is set before super.onCreate and setContentView, which keeps the
        // keyboard hidden on this screen.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // check if activity is killed by the system
        super.onCreate(savedInstanceState);
        // Restoring must come before findViewUIId, because that call chain reaches populateItem,
        // which starts the load with broadcastID. An intent extra still overrides the restored
        // value.
        if (savedInstanceState != null) {
            restoreData(savedInstanceState);
        }
        setContentView(R.layout.ui_broadcast_detail);
        // The detail load starts here, through setPreCondition and populateItem, so it runs once
        // per creation and not on every resume.
        findViewUIId();
    }

    private void registerListenerChild() {
        // register listener
        ChatListenerManager.getInstance().setCurrentImplementation(this);
        AudioListenerManager.getInstance().setCurrentImplementation(this);
        PacketMessageListenerManager.getInstance().setCurrentImplementation(this);
    }

    /**
     * Find the Views in the layout<br />
     */
    @Override
    public void findViewUIId() {
        super.findViewUIId();
        timeText = (TextView) findViewById(R.id.time_text);
        listview = (ListView) findViewById(R.id.broadcast_user);

        mText = (TextView) findViewById(R.id.broadcast_message);
        mAudio = (RHMChatAudio) findViewById(R.id.broadcast_audio);
        mVideo = (RHMChatVideo) findViewById(R.id.broadcast_video);
        mPhoto = (RHMChatPhoto) findViewById(R.id.broadcast_photo);
        mContact = (RHMChatContact) findViewById(R.id.broadcast_contact);
        rhmChatFileTransfer = (RHMChatFileTransfer) findViewById(R.id.broadcast_file_transfer);

        // Must follow the lookups above, since setPreCondition hides mVideo, mAudio and
        // rhmChatFileTransfer without null checks.
        setPreCondition();
    }

    public void setPreCondition() {
        // onRightClick is an instance field initialised at construction, so it is already set when
        // onCreate reaches here even though it is declared below.
        super.initiateActionBar(R.string.action_title_broadcast_detail, R.string.action_button_new, null,
                onRightClick);

        // default
        mVideo.setVisibility(View.GONE);
        mAudio.setVisibility(View.GONE);
        rhmChatFileTransfer.setVisibility(View.GONE);
        populateItem();

    }

    /**
     * Works only while a connection is available. It rebuilds BroadcastMessage from this
     * broadcast's recipients, then slides to BroadcastFragmentActivity. A recipient whose
     * addRecipient throws is logged and skipped, so the remaining recipients are still added.
     */
    private final View.OnClickListener onRightClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            if (NetworkManager.getInstance().isConnectingToInternet()) {
                LoggerUtils.getInstance().writeLogDebug(logger, "doRight : broadcast new is clicked");
                // Cleared first so that recipients left from an earlier composition do not carry
                // over into the new one.
                BroadcastMessage.getInstance().removeAll();

                // add all the recipients of this broadcast
                if (BroadcastDetail.getInstance().getCount() > 0) {
                    for (BroadcastDetailData contact : BroadcastDetail.getInstance().getDetail()) {
                        try {
                            BroadcastMessage.getInstance().addRecipient(contact.getContact());
                        } catch (Exception ee) {
                            LoggerUtils.getInstance().writeLogError(logger, ee.getMessage(), ee);
                        }

                    }
                }
                customSlide(BroadcastFragmentActivity.class, "blank", true);

            } else {
                // Offline: only the error is shown, and BroadcastMessage is left untouched.
                ResponseErrorUtils.noInternetConnection(BroadcastDetailFragmentActivity.this);
            }

        }
    };

    /**
     * With no extras or no "message" key, broadcastID keeps its current value, either the restored
     * one or "". The worker is then started with that value.
     */
    public void populateItem() {
        Intent mIntent = getIntent();
        if (mIntent != null && mIntent.getExtras() != null) {
            if (mIntent.getExtras().containsKey("message")) {
                broadcastID = mIntent.getExtras().getString("message");
            }
        }
        // When populateItem is called from onCreate, the caller is already on the UI thread, so
        // runOnUiThread runs the Runnable immediately rather than queueing it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BroadcastTask.LoadBroadcastDetailWorker task = new BroadcastTask.LoadBroadcastDetailWorker(BroadcastDetailFragmentActivity.this, broadcastID);
                // Each call creates a new worker and overwrites the weak reference, so only the
                // latest task is referenced.
                loadBroadcastDetailRef = new WeakReference<BroadcastTask.LoadBroadcastDetailWorker>(task);
                AsynctaskUtils.executeAsyncTaskParallel(task);
            }
        });

    }

    // show the message in bubble
    private void showMessage(NormalMessage messageText) {
        // The emoticon form is preferred over the plain text. If both are null, mText keeps
        // whatever visibility it already had.
        if (mText != null) {
            if (messageText == null) {
                mText.setVisibility(View.GONE);
            } else {
                if (messageText.getEmoticonMessage() != null) {
                    mText.setText(messageText.getEmoticonMessage(), TextView.BufferType.SPANNABLE);
                    mText.setVisibility(View.VISIBLE);
                } else if (messageText.getNormalMessage() != null) {
                    mText.setText(messageText.getNormalMessage(), TextView.BufferType.SPANNABLE);
                    mText.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    // show the contact in bubble
    private void showContact(ContactMessage messageText) {
        // A null contact hides the widget. Otherwise the widget is filled and its name colour
        // refreshed for the current theme.
        if (mContact != null) {
            if (messageText == null) {
                mContact.setVisibility(View.GONE);
            } else {
                mContact.setVisibility(View.VISIBLE);
                mContact.initiateContent(messageText, null, null);
                mContact.updateNameColorOnThemeChange();
            }
        }
    }

    // show the photo in bubble
    private void showPhoto(ImageMessage messageText, boolean isIncoming) {
        // The photo, audio, video and document helpers follow the same rule: null data hides the
        // widget, and non-null data shows it and passes isIncoming to initiateContent.
        if (mPhoto != null) {
            if (messageText == null) {
                mPhoto.setVisibility(View.GONE);
            } else {
                mPhoto.setVisibility(View.VISIBLE);
                mPhoto.initiateContent(messageText, null, null, null, isIncoming, null);
                mPhoto.setPacketID(null);
            }
        }
    }

    // show the audio in bubble
    private void showAudio(AudioData messageText, boolean isIncoming) {
        if (mAudio != null) {
            if (messageText == null) {
                mAudio.setVisibility(View.GONE);
            } else {
                mAudio.setVisibility(View.VISIBLE);
                mAudio.initiateContent(messageText, null, null, null, isIncoming);
            }
        }
    }

    // show the video in screen
    private void showVideo(VideoData messageText, boolean isIncoming) {
        if (mVideo != null) {
            if (messageText == null) {
                mVideo.setVisibility(View.GONE);
            } else {
                mVideo.setVisibility(View.VISIBLE);
                mVideo.initiateContent(messageText, null, null, null, isIncoming);
            }
        }
    }


    // show the document in screen
    private void showDocument(DocumentData messageText, boolean isIncoming) {
        if (rhmChatFileTransfer != null) {
            if (messageText == null) {
                rhmChatFileTransfer.setVisibility(View.GONE);
            } else {
                rhmChatFileTransfer.setVisibility(View.VISIBLE);
                rhmChatFileTransfer.initiateContent(messageText, null, null, null, null, isIncoming);
                rhmChatFileTransfer.updateNameColorOnThemeChange();
            }
        }
    }

    /**
     * Null-checked hide helpers. setViewItem uses them to switch off every widget that the current
     * bubble type does not use.
     */
    private void hideContact() {
        // hide
        if (mContact != null) {
            mContact.setVisibility(View.GONE);
        }
    }

    private void hideText() {
        if (mText != null) {
            mText.setVisibility(View.GONE);
        }
    }

    private void hidePhoto() {
        // hide

        if (mPhoto != null) {
            mPhoto.setVisibility(View.GONE);
        }
    }

    private void hideVideo() {
        // hide
        if (mVideo != null) {
            mVideo.setVisibility(View.GONE);
        }


    }

    private void hideAudio() {
        // hide
        if (mAudio != null) {
            mAudio.setVisibility(View.GONE);
        }
    }

    private void hideDocument() {
        // hide
        if (rhmChatFileTransfer != null) {
            rhmChatFileTransfer.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing when the ChattingData or its bubble type is null. Otherwise each case shows the
     * widgets for its type and hides all the others. COMB_ types show the text plus one media
     * widget, and ONLY_ types show a single widget.
     */
    public void setViewItem() {
        ChattingData chdata = BroadcastDetail.getInstance().getChattingData();
        if (chdata != null) {
            if (chdata.getBubbleType() != null) {
                // Read once here and passed to each media widget that the chosen case shows.
                boolean isIncoming = chdata.isIncoming();
                // A new recipient adapter replaces the old one on each render, whatever the bubble type.
                brAdapter = new com.milenex.rhmessenger.adapter.BroadCastDetailContactAdapter(BroadcastDetailFragmentActivity.this, R.layout.ui_broadcast_detail_item);
                // updateReceivedMessage searches whichever adapter was installed by the latest
                // render.
                listview.setAdapter(brAdapter);

                // Example: for COMB_MESSAGE_PHOTO, showMessage and showPhoto run, then video,
                // audio, contact and document are hidden. For ONLY_PHOTO, the text is hidden
                // instead of shown.
                switch (chdata.getBubbleType()) {
                    case COMB_MESSAGE_AUDIO:
                        showMessage(chdata.getText());
                        showAudio(chdata.getAudio(), isIncoming);

                        hideVideo();
                        hidePhoto();
                        hideContact();
                        hideDocument();
                        break;

                    case COMB_MESSAGE_CONTACT:
                        showMessage(chdata.getText());
                        showContact(chdata.getContact());

                        hideVideo();
                        hidePhoto();
                        hideAudio();
                        hideDocument();
                        break;

                    case COMB_MESSAGE_PHOTO:
                        showMessage(chdata.getText());
                        showPhoto(chdata.getPhoto(), isIncoming);

                        hideVideo();
                        hideAudio();
                        hideContact();
                        hideDocument();
                        break;

                    case COMB_MESSAGE_VIDEO:
                        showMessage(chdata.getText());
                        showVideo(chdata.getVideo(), isIncoming);

                        hideContact();
                        hideAudio();
                        hidePhoto();
                        hideDocument();
                        break;

                    case COMB_MESSAGE_FILE_TRANSFER:
                        showMessage(chdata.getText());
                        showDocument(chdata.getDocumentData(), isIncoming);

                        hideContact();
                        hideAudio();
                        hidePhoto();
                        hideVideo();
                        break;

                    // The ONLY_ cases call hideText, so text left from an earlier render does not
                    // remain next to the media.
                    case ONLY_AUDIO:
                        showAudio(chdata.getAudio(), isIncoming);

                        hideVideo();
                        hideContact();
                        hideText();
                        hidePhoto();
                        hideDocument();
                        break;

                    case ONLY_CONTACT:
                        showContact(chdata.getContact());

                        hideVideo();
                        hideText();
                        hidePhoto();
                        hideAudio();
                        hideDocument();
                        break;

                    // If getText() returns null, showMessage hides mText and no bubble is visible
                    // at all.
                    case ONLY_MESSAGE:
                        showMessage(chdata.getText());

                        hideVideo();
                        hideContact();
                        hidePhoto();
                        hideAudio();
                        hideDocument();
                        break;

                    case ONLY_PHOTO:
                        showPhoto(chdata.getPhoto(), isIncoming);

                        hideVideo();
                        hideContact();
                        hideText();
                        hideAudio();
                        hideDocument();

                        break;
                    case ONLY_VIDEO:
                        showVideo(chdata.getVideo(), isIncoming);

                        hideContact();
                        hideText();
                        hidePhoto();
                        hideAudio();
                        hideDocument();
                        break;

                    case ONLY_FILE_TRANSFER:
                        showDocument(chdata.getDocumentData(), isIncoming);
                        hideContact();
                        hideText();
                        hidePhoto();
                        hideAudio();
                        hideVideo();
                        break;
                    // return, not break: an unknown type hides everything and also skips the time
                    // text and the recipient count below.
                    default:
                        hideVideo();
                        hideContact();
                        hideText();
                        hidePhoto();
                        hideAudio();
                        hideDocument();
                        return;
                }

                // populate the last broadcast time
                try {
                    // A failure here is logged and rendering continues, so the action-bar update
                    // below still runs.
                    timeText.setText(BroadcastDetail.getInstance().getTime());
                } catch (Exception e) {
                    LoggerUtils.getInstance().writeLogError(logger, "Null Pointer on get Time broadcast", e);
                }

                // With zero recipients, the action bar keeps its title. Otherwise
                // getSingularPlural picks between the single and multi recipient strings according
                // to the count.
                if (BroadcastDetail.getInstance().getCount() > 0) {
                    String state = TextLabel.getInstance()
                            .getSingularPlural(BroadcastDetail.getInstance().getCount(),
                                    BroadcastDetailFragmentActivity.this.getString(R.string.broadcast_single_recipient),
                                    BroadcastDetailFragmentActivity.this.getString(R.string.broadcast_multi_recipient))
                            .toString();
                    super.updateActionBar(state, false);
                }
            }

        }
    }

    @Override
    public void onBackPressed() {
        // super is not called. Instead BroadcastMessage is cleared, the screen slides to
        // BroadcastThreadFragmentActivity, and then the shared AudioManager is destroyed.
        LoggerUtils.getInstance().writeLogDebug(logger, "onBackPressed : broadcast back");
        BroadcastMessage.getInstance().removeAll();
        customSlide(BroadcastThreadFragmentActivity.class, "", false);
        AudioManager.getInstance().destroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // When BROADCAST_REQUEST comes back OK, this screen closes with OK as well.
        if (requestCode == Constant.BROADCAST_REQUEST && resultCode == RESULT_OK) {
            // Any other request or result code leaves this screen open.
            slideBack(RESULT_OK);
        }
    }

    @Override
    public void onUserGroupChangeNotification(Bundle map) {
        // Delegates to the base activity unchanged.
        super.onUserGroupChangeNotification(map);
    }

    @Override
    public void onGroupKickNotification(String map, String name) {
        // Delegates to the base activity unchanged.
        super.onGroupKickNotification(map, name);
    }

    /**
     * Adapter rows may only be changed on the UI thread, so the whole update is posted there. A
     * message whose packet ID differs from broadcastID (ignoring case) goes to
     * PushNotification.onMessageFailed. A matching message updates the first recipient row whose
     * contact JID equals the sender's JID.
     */
    public void updateReceivedMessage(final Message message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                try {
                    // A null message, broadcastID or packet ID makes this a no-op.
                    if (message != null && broadcastID != null && message.getPacketID() != null) {
                        if (!message.getPacketID().equalsIgnoreCase(broadcastID)) {// not for this broadcast
                            PushNotification.onMessageFailed(message);
                        } else {
                            // The sender is resolved through UserRepository. If no user is found,
                            // or no adapter exists yet, the report is dropped.
                            User user = UserRepository.getInstance().getUserByUserID(message.getUser().getUserID());
                            if (user != null) {
                                if (brAdapter != null) {
                                    // Linear scan that stops at the first matching JID, so if the
                                    // same contact appears twice only the earlier row is updated.
                                    for (int x = 0; x < brAdapter.getCount(); x++) {
                                        if (brAdapter.getItem(x).getContact().getJid()
                                                .equalsIgnoreCase(user.getUserJID())) {
                                            brAdapter.getItem(x).setMessageReport(message.getError(), message.getRead(),
                                                    message.getSent()); // update the delivery report
                                            brAdapter.notifyDataSetChanged();
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }

                } catch (Exception e) {
                    // Any exception thrown inside the update is logged and the report is dropped.
                    LoggerUtils.getInstance().writeLogError(logger, "Null Pointer in resent message broadcast", e);

                }

            }
        });
    }

    @Override
    public void getPacketIDMessage(Message message) {
        // Null messages are ignored. Others go through the same path as delivery reports.
        if (message != null) {
            updateReceivedMessage(message);
        }
    }

    @Override
    public void getMessageBroadcast(Broadcast message) {
    }

    @Override
    public void onDeliveryReport(MessageGlobalModel msgGlModel) {
        // Each report can match several stored messages sharing its packet ID. Every one goes
        // through updateReceivedMessage, which posts a separate UI-thread update per message.
        try {
            if (msgGlModel != null && msgGlModel.getMessage() != null) {

                List<Message> msg = MessageRepository.getInstance()
                        .getMessageByPacketIDBroadcastID(msgGlModel.getMessage().getPacketID());
                for (Message msgOnEach : msg) {
                    if (msgOnEach != null) {
                        updateReceivedMessage(msgOnEach);
                    }
                }
            }
        } catch (Exception e) {
            // Any exception in the lookup or the loop is logged, and the rest of the report is
            // abandoned.
            LoggerUtils.getInstance().writeLogError(logger, "Null Pointer", e);
        }
    }

    @Override
    public void onMessageReceived(MessageGlobalModel msgGlModel) {
        // Delegates to the base activity unchanged.
        super.onMessageReceived(msgGlModel);
    }

    @Override
    public void onMessageUpdate(MessageGlobalModel msgGlModel) {
        // Delegates to the base activity unchanged.
        super.onMessageUpdate(msgGlModel);
    }

    @Override
    public void seekAudio(final String playSound, final int milliseconds) {
        // Only the single audio bubble can react. The event is applied when the widget's audio
        // path equals playSound, ignoring case. Example: a seek for path P at 1500 ms calls
        // mAudio.seek(1500) only if mAudio holds P.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mAudio != null) {
                    if (mAudio.getData() != null) {
                        if (mAudio.getData().getAudioPath().equalsIgnoreCase(playSound)) {
                            mAudio.seek(milliseconds);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void completeAudio(final String playSound) {
        // Same path match as seekAudio. A matching path marks the bubble's playback as completed.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mAudio != null) {
                    if (mAudio.getData() != null) {
                        if (mAudio.getData().getAudioPath().equalsIgnoreCase(playSound)) {
                            mAudio.completed();
                        }
                    }
                }
            }
        });
    }

    @Override
    public void stopAudio(final String stopSound) {
        // Same path match as seekAudio. A stop for any other path leaves the bubble untouched.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mAudio != null) {
                    if (mAudio.getData() != null) {
                        if (mAudio.getData().getAudioPath().equalsIgnoreCase(stopSound)) {
                            mAudio.stop();
                        }
                    }
                }
            }
        });
    }

}
