/*
 * Restores the message archive for a recovered account, then routes the user onward. onCreate
 * saves state and reads the recovery username and name from preferences. It then finds the views,
 * and setPrecondition resets the progress display and launches a GetRecoveryTask that is handed
 * this activity. The IMessageRecovery callbacks it implements (start, processing, error, stop)
 * update the bar and label on the UI thread. An error offers skip or retry; on stop, any
 * attachments are either discarded or downloaded, then redirect starts a LoginTask and opens
 * NamePageActivity or LinkFacebookActivity depending on the stored name.
 */
package com.milenex.rhmessenger;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.data.TempDownloadRepository;
import com.milenex.inphochat.encryption.PreferenceManager;
import com.milenex.inphochat.recovery.IMessageRecovery;
import com.milenex.inphochat.recovery.MessageAttachment;
import com.milenex.inphochat.sharingfile.AttachmentDownloadService;
import com.milenex.inphochat.utils.AsynctaskUtils;
import com.milenex.inphochat.utils.BackgroundUtils;
import com.milenex.inphochat.utils.ContextUtils;
import com.milenex.inphochat.utils.FilesUtils;
import com.milenex.rhmessenger.fragmentactivity.RHMActionBarFragmentActivity;
import com.milenex.rhmessenger.task.LoginTask;
import com.milenex.rhmessenger.task.MessageRecoveryTask;
import com.milenex.rhmessenger.util.Constant;
import com.milenex.rhmessenger.util.IntentUtils;
import com.milenex.rhmessenger.util.ResponseErrorUtils;
import com.milenex.rhmessenger.widget.ErrorMessage;
import com.milenex.rhmessenger.widget.RHMToast;

/**
 * restores the message archive of a recovered account
 */

public class MessageRecoveryActivity extends RHMActionBarFragmentActivity implements IMessageRecovery{

    private static final Logger logger = LoggerFactory.getLogger(MessageRecoveryActivity.class);
    /**
     * Outcome codes for finishActivity: 0 means no attachments, 1 means attachments discarded, 2
     * means attachments being downloaded. Codes 1 and 2 redirect at once, while 0 first shows a
     * finish notice.
     */
    private static final int ACTION_NO_ATTACHMENT = 0;
    private static final int ACTION_ATTACHMENT_NO_DOWNLOAD = 1;
    private static final int ACTION_ATTACHMENT_USE_DOWNLOAD = 2;

    private ProgressBar mProgress;
    private TextView mTextView;
    private int actionType = ACTION_NO_ATTACHMENT;
    /**
     * Read from preferences in onCreate; passed to LoginTask and placed in the NamePageActivity
     * bundle.
     */
    private String respondUsername;
    /**
     * A value equal to "blank" (any case) or empty sends the user to the name page; anything else
     * goes to Facebook linking.
     */
    private String respondName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PreferenceManager.getInstance().setState(MessageRecoveryActivity.class.getName());
        setContentView(R.layout.ui_message_recovery);

        // Both values are loaded before setPrecondition starts recovery, because any later path
        // through redirect uses them.
        respondUsername = PreferenceManager.getInstance().getRecoveryUsername();
        respondName = PreferenceManager.getInstance().getRecoveryName();
        // Views are found first because setPrecondition calls setMax on mProgress.
        findViewUIID();
        setPrecondition();
    }

    /**
     * called when the back button is pressed
     */
    @Override
    public void onBackPressed() {

        // Closes with RESULT_CLOSE, finishes any child started with request code 0, and shows the
        // launcher.
        this.setResult(Constant.RESULT_CLOSE);
        this.finish();
        finishActivity(0);

        Intent setIntent = new Intent(Intent.ACTION_MAIN);
        setIntent.addCategory(Intent.CATEGORY_HOME);
        setIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        setIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(setIntent);
    }
    
    /**
     * find the view
     */
    private void findViewUIID() {
        super.findViewUIId();

        mTextView = (TextView) findViewById(R.id.recovery_tag);
        mProgress = (ProgressBar) findViewById(R.id.recovery_progress);
    }

    /**
     * set the precondition
     */
    private void setPrecondition() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        super.initiateActionBar(R.string.message_restore_title, 0, null, null);
        super.updateDefaultRedIcon();

        // With a max of 100, progress values are percentages; onRecoverProcessing(45, tag) fills
        // the bar to 45 of 100.
        mProgress.setMax(100);
        // Shows "Processing..." at 0 before the first request goes out.
        onRecoverStart();

        // Call message recovery request
        requestGetMessageArchive();
    }

    /**
     * Posted to the UI thread so it can be called from background work. The label shows the
     * message, and a two-button dialog offers "next" (onDirectClick, skip ahead) or retry
     * (onRetryClick).
     */
    @Override
    public void onRecoverError(final String title, final String message) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {

                if (mTextView != null) {
                    mTextView.setText(message);
                }

                ErrorMessage errorMessage = new ErrorMessage(MessageRecoveryActivity.this, title, message, false,
                        RHMToast.ToastButtonType.Double, getString(R.string.action_button_next),
                        getString(R.string.alert_dialog_message_failed_retry),

                        onDirectClick,
                        onRetryClick);
                errorMessage.show();
            }
        });

    }

    /**
     * Builds a fresh task on each call, so a retry never reuses a finished one, and runs it
     * through the parallel executor from the UI thread.
     */
    private void requestGetMessageArchive() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                MessageRecoveryTask.GetRecoveryTask recoveryTask = new MessageRecoveryTask.GetRecoveryTask(MessageRecoveryActivity.this);
                AsynctaskUtils.executeAsyncTaskParallel(recoveryTask, new Void[0]);
            }
        });
    }

    /**
     * Starts a LoginTask for the recovered username, then routes by name. For example, username
     * "u1" with name "" opens NamePageActivity with message "u1?", while any other name opens
     * LinkFacebookActivity with no bundle.
     */
    private void redirect() {
        new LoginTask(respondUsername).start();
        if(respondName.equalsIgnoreCase("blank") || respondName.equalsIgnoreCase("")) {
            Bundle bundle = new Bundle();
            bundle.putString("message", respondUsername+"?"+respondName);
            IntentUtils.redirect(this, NamePageActivity.class, bundle);
        }else {
            IntentUtils.redirect(this, LinkFacebookActivity.class, null);
        }
    }

    /**
     * Resets the label and bar to 0 on the UI thread.
     */
    @Override
    public void onRecoverStart() {

        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (mTextView != null) {
                    mTextView.setText("Processing...");
                }
                if (mProgress != null) {
                    mProgress.setProgress(0);
                }
            }
        });
    }

    /**
     * Also prints each progress value to standard output before updating the label with the tag.
     */
    @Override
    public void onRecoverProcessing(final int progress, final String tag) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                System.out.println("[Recovery ] Progress : " + progress);
                if (mTextView != null) {
                    mTextView.setText(tag);
                }
                if (mProgress != null) {
                    mProgress.setProgress(progress);
                }
            }
        });
    }

    /**
     * Re-issues the archive request; the label and bar stay as they are until the next callbacks
     * arrive.
     */
    private final View.OnClickListener onRetryClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            requestGetMessageArchive();

        }
    };

    /**
     * Abandons recovery after an error, fills the bar and moves on.
     */
    private final View.OnClickListener onDirectClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (mProgress != null) {
                mProgress.setProgress(100);
            }
            redirect();
        }
    };

    /**
     * Private no-argument helper, separate from Activity.finishActivity(int). Attachment outcomes
     * redirect immediately; the no-attachment case shows an information dialog and redirects when
     * it is clicked.
     */
    private void finishActivity() {
        if (actionType == ACTION_ATTACHMENT_NO_DOWNLOAD || actionType == ACTION_ATTACHMENT_USE_DOWNLOAD) {
            redirect();
        } else {
            String content = getString(R.string.message_restore_finish);
            ResponseErrorUtils.showGlobalError(this, getString(R.string.information_title), content,

            new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    redirect();
                }
            });
        }
    }

    /**
     * Fills the bar first, then decides on the UI thread whether the user must choose what to do
     * with attachments.
     */
    @Override
    public void onRecoverStop() {
        if (mProgress != null) {
            mProgress.setProgress(100);
        }
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                boolean isAttachmentsExist = MessageAttachment.getInstance().isExist();

                if (isAttachmentsExist) {
                    ErrorMessage error = new ErrorMessage(MessageRecoveryActivity.this, getString(R.string.attachment_recover_title),
                            getString(R.string.attachment_recover_content), false, RHMToast.ToastButtonType.Double, getString(R.string.restore_no),
                            getString(R.string.attachment_recover_proceed),

                            new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    // Discard path: deletion runs on a background thread and the
                                    // redirect follows at once without waiting for it to finish.
                                    actionType = ACTION_ATTACHMENT_NO_DOWNLOAD;

                                    FileDirectoryDelete delete = new FileDirectoryDelete();
                                    BackgroundUtils.getInstance().execute(delete);

                                    finishActivity();
                                }
                            },

                            new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    // Download path: starts AttachmentDownloadService through
                                    // ContextUtils' context, then redirects without waiting for
                                    // the download.
                                    actionType = ACTION_ATTACHMENT_USE_DOWNLOAD;

                                    Intent intent = new Intent(ContextUtils.getContext(), AttachmentDownloadService.class);
                                    ContextUtils.getContext().startService(intent);
                                    finishActivity();
                                }
                            });
                    error.show();

                } else {
                    // No attachments, so a finish notice is shown before redirecting.
                    actionType = ACTION_NO_ATTACHMENT;
                    finishActivity();
                }
            }
        });
    }

    /**
     * Static nested class, so it holds no reference to the activity. It clears
     * TempDownloadRepository, then deletes the sent and received directories for audio, video,
     * image and document, in that order.
     */
    private static class FileDirectoryDelete extends Thread {

        @Override
        public void run() {

            TempDownloadRepository.getInstance().deleteAll();

            // Delete sent files
            deleteDirectory(FilesUtils.getPathSentAudio());
            deleteDirectory(FilesUtils.getPathSentVideo());
            deleteDirectory(FilesUtils.getPathSentImage());
            deleteDirectory(FilesUtils.getPathSentDocument());

            // Delete received files
            deleteDirectory(FilesUtils.getPathReceivedAudio());
            deleteDirectory(FilesUtils.getPathReceivedVideo());
            deleteDirectory(FilesUtils.getPathReceivedImage());
            deleteDirectory(FilesUtils.getPathReceivedDocument());
        }

        /**
         * Null paths are skipped; a failure is logged and the remaining directories are still
         * processed.
         */
        private void deleteDirectory(String filepath) {
            if (filepath != null) {
                try {
                    FilesUtils.deleteDirectory(filepath);
                } catch (Exception e) {
                    logger.error("Exception in deleting directory", e);
                }
            }
        }
    }
}
