/*
 * Shows a broadcast composer: a text field plus a preview for one attachment at a time (image,
 * contact, audio, video or document), along with upload status. Each addAttachment overload posts
 * its work to the UI thread, makes its preview visible, records attchType and then calls
 * updateAttachmentView, which detaches every other preview and shows the delete button. The upload
 * flow reports back through updateOnProgress, updateOnFinish and updateOnFailed; a failure also
 * raises a retry dialog. The view registers itself as the current audio callback target, and the
 * seek, complete and stop callbacks act only when the given path matches the audio shown.
 */
package com.milenex.rhmessenger.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.exception.InphoChatException;
import com.milenex.inphochat.data.TempUploadRepository;
import com.milenex.inphochat.model.AudioData;
import com.milenex.inphochat.model.ContactMessage;
import com.milenex.inphochat.model.DocumentData;
import com.milenex.inphochat.model.ImageMessage;
import com.milenex.inphochat.model.VideoData;
import com.milenex.inphochat.sharingfile.UploadFile;
import com.milenex.inphochat.utils.FilesUtils;
import com.milenex.inphochat.utils.NetworkManager;
import com.milenex.inphochat.utils.ThreadDetection;
import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.listener.RHMMediaChatInterface;
import com.milenex.rhmessenger.listener.manager.AudioListenerManager;
import com.milenex.rhmessenger.widget.chat.RHMChatAudio;
import com.milenex.rhmessenger.widget.chat.RHMChatContact;
import com.milenex.rhmessenger.widget.chat.RHMChatFileTransfer;
import com.milenex.rhmessenger.widget.chat.RHMChatPhoto;
import com.milenex.rhmessenger.widget.chat.RHMChatVideo;

public class RHMBroadcastAttachment extends LinearLayout implements RHMMediaChatInterface {
	private static final Logger logger = LoggerFactory.getLogger(RHMBroadcastAttachment.class);
	
	private RHMEditText mText;
	private ImageButton mButtonDelete;
	private RHMChatPhoto mShareImage;
	private RHMChatContact mShareContact;
	private RHMChatAudio mShareAudio;
	private RHMChatVideo mShareVideo;
	private RHMChatFileTransfer rhmChatFileTransfer;
	private TextView mLabel;
	private ProgressBar mProgress;
	private ImageView mError;
	private RelativeLayout mContent;
	/**
	 * Kind of the attachment currently shown, or null when there is none; the getters, path
	 * lookups and delete handling all branch on it.
	 */
	private AttachmentType attchType;
	/**
	 * Set while the retry dialog is open, so repeated failures do not stack several dialogs.
	 */
	private boolean isShowing;
	
	public static enum AttachmentType {
		Image, Contact, Audio, Video, Document
	}

	public RHMBroadcastAttachment(Context context) {
		super(context, null);
		
		// In the layout editor the children are never looked up, so every field stays null; the
		// null checks in the other methods cover that case.
		if(!isInEditMode()) {
			init(context);
		}
	}

	public RHMBroadcastAttachment(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		if(!isInEditMode()) {
			init(context);
		}
	}
	
	private void init(Context context) {
		final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View view = inflater.inflate(R.layout.ui_broadcast_attachment, this, true);
		// Registers this instance with the shared audio manager, so the most recently created
		// attachment view receives the seekAudio, completeAudio and stopAudio callbacks.
		AudioListenerManager.getInstance().setCurrentImplementation(this);
		
		mText = (RHMEditText) view.findViewById(R.id.chat_message);
		mButtonDelete = (ImageButton) view.findViewById(R.id.delete);
		mShareImage = (RHMChatPhoto) view.findViewById(R.id.broadcast_image);
		mShareContact = (RHMChatContact) view.findViewById(R.id.broadcast_contact);
		mShareAudio = (RHMChatAudio) view.findViewById(R.id.broadcast_audio);
		mShareVideo = (RHMChatVideo) view.findViewById(R.id.broadcast_video);
		rhmChatFileTransfer = (RHMChatFileTransfer) view.findViewById(R.id.broadcast_file_transfer);
		mLabel = (TextView) view.findViewById(R.id.image_label);
		mError = (ImageView) view.findViewById(R.id.error);
		mProgress = (ProgressBar) view.findViewById(R.id.progress);
		mContent = (RelativeLayout) view.findViewById(R.id.wrapper_content);
	}
	
	/**
	 * Resets the composer to empty text with no attachment, size, status or delete button. The
	 * delete button gets its click handler only here, so call this after construction before the
	 * user can remove an attachment.
	 */
	public void init() {
		if(mText != null) {
			mText.setText("");
			mText.setVisibility(View.VISIBLE);
		}
		
		if(mButtonDelete != null) {
			mButtonDelete.setVisibility(View.GONE);
		}
		
		if(mShareImage != null) {
			mShareImage.setVisibility(View.GONE);
		}
		
		if(mShareContact != null) {
			mShareContact.setVisibility(View.GONE);
		}
		
		if(mShareAudio != null) {
			mShareAudio.setVisibility(View.GONE);
		}
		
		if(mShareVideo != null) {
			mShareVideo.setVisibility(View.GONE);
		}
		
		if(mContent != null) {
			mContent.setVisibility(View.GONE);
		}
		
		if(rhmChatFileTransfer != null) {
			rhmChatFileTransfer.setVisibility(View.GONE);
		}
		
		if(mLabel != null) {
			mLabel.setVisibility(View.GONE);
			mLabel.setText("");
		}
		
		if(mError != null) {
			mError.setVisibility(View.GONE);
		}
		
		if(mProgress != null) {
			mProgress.setVisibility(View.GONE);
			// Progress is reported as a percentage, so the bar runs from 0 to 100.
			mProgress.setMax(100);
		}
		
		mButtonDelete.setOnClickListener(onDeleteClick);
	}
	
	public RHMEditText getEditText() {
		return mText;
	}
	
	public String getCurrentInputText() {
		// Returns null only when the edit text was never inflated.
		return (mText == null) ? null : mText.getTextEmoticon().toString();
	}
	
	public AttachmentType getAttachmentType() {
		return attchType;
	}
	
	public ContactMessage getContactBroadcast() {
		return (mShareContact == null) ? null : mShareContact.getData();
	}
	
	public ImageMessage getImageBroadcast() {
		return (mShareImage == null) ? null : mShareImage.getData();
	}
	
	public AudioData getAudioBroadcast() {
		return (mShareAudio == null) ? null : mShareAudio.getData();
	}
	
	public VideoData getVideoBroadcast() {
		return (mShareVideo == null) ? null : mShareVideo.getData();
	}
	
	public DocumentData getDocumentBroadcast() {
		return (rhmChatFileTransfer == null) ? null : rhmChatFileTransfer.getData();
	}
	
	/**
	 * Matches file paths case-insensitively against the current attachment. A Contact or a null
	 * type always yields false. For example, an Image stored at "/a/B.jpg" matches "/A/b.JPG".
	 */
	public boolean isAttachmentUpload(String filePath) {
		boolean result = false;
		
		if(attchType != null) {
			switch(attchType) {
			case Audio:
				AudioData audioData = getAudioBroadcast();
				
				if(audioData != null && audioData.getAudioPath() != null) {
					result = audioData.getAudioPath().equalsIgnoreCase(filePath);
				}
				break;
			case Video:
				VideoData videoData = getVideoBroadcast();
				
				if(videoData != null && videoData.getVideoPath() != null) {
					result = videoData.getVideoPath().equalsIgnoreCase(filePath);
				}
				break;
			case Image:
				ImageMessage imageData = getImageBroadcast();
				
				if(imageData != null && imageData.getImagePath() != null) {
					result = imageData.getImagePath().equalsIgnoreCase(filePath);
				}
				break;
			case Document:
				DocumentData documentData = getDocumentBroadcast();
				
				if(documentData != null && documentData.getDocumentPath() != null) {
					result = documentData.getDocumentPath().equalsIgnoreCase(filePath);
				}
				break;
			}
		}
		
		return result;
	}
	
	public void addAttachment(final ImageMessage image, final long size) {
		// Runs on the UI thread through post, so attchType and the preview change only when the
		// runnable runs; a getAttachmentType call made right after this method can still return
		// the previous type.
		post(new Runnable() {
			public void run() {
				if(mShareImage != null) {
					mShareImage.setVisibility(View.VISIBLE);
					// Passes a null packet ID and null extras, because a broadcast preview is not
					// tied to a sent message.
					mShareImage.initiateContent(image, null, null, null, false, null);
					mShareImage.setPacketID(null);
					attchType = AttachmentType.Image;
					updateSize(size);
					updateAttachmentView();
				}
			}
		});
	}
	
	private void deleteSize() {
		mContent.setVisibility(View.GONE);
		mLabel.setVisibility(View.GONE);
	}
	
	private void updateSize(long size) {
		// Zero counts as a valid size, so the label shows. A negative size such as -1 hides only
		// the label and leaves the content wrapper as it was.
		if(size >= 0) {
			mContent.setVisibility(View.VISIBLE);
			mLabel.setText(FilesUtils.getSize(size));
			mLabel.setVisibility(View.VISIBLE);
		} else {
			mLabel.setVisibility(View.GONE);
		}
	}
	
	private void showDelete() {
		if(mButtonDelete != null) {
			mButtonDelete.setVisibility(View.VISIBLE);
			mButtonDelete.setEnabled(true);
		}
	}
	
	private void hideDelete() {
		if(mButtonDelete != null) {
			mButtonDelete.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Keeps only the preview that matches attchType and detaches the other four. With a null type
	 * it detaches all five and hides the delete button and the size area, which is the state after
	 * a delete.
	 */
	private void updateAttachmentView() {
		if(attchType == null) {
			detachContact();
			detachVideo();
			detachImage();
			detachAudio();
			detachDocument();
			hideDelete();
			deleteSize();
		} else {
			switch(attchType) {
			case Audio:
				detachContact();
				detachVideo();
				detachImage();
				detachDocument();
				break;
				
			case Image:
				detachAudio();
				detachContact();
				detachVideo();
				detachDocument();
				break;
				
			case Video:
				detachAudio();
				detachContact();
				detachImage();
				detachDocument();
				break;
				
			case Document:
				detachAudio();
				detachContact();
				detachImage();
				detachVideo();
				break;
				
			case Contact:
				detachAudio();
				detachVideo();
				detachImage();
				detachDocument();
				break;
			}
			
			// showDelete also re-enables the button, which updateOnProgress and updateOnFinish
			// disable.
			showDelete();
		}
	}

	private void detachAudio() {
		if(mShareAudio != null) {
			mShareAudio.setVisibility(View.GONE);
			// Hiding the view is not enough on its own; detach is called as well so the child
			// releases the attachment it held.
			mShareAudio.detach();
		}
	}

	private void detachImage() {
		if(mShareImage != null) {
			mShareImage.setVisibility(View.GONE);
			mShareImage.detach();
		}
	}

	private void detachContact() {
		if(mShareContact != null) {
			mShareContact.setVisibility(View.GONE);
			mShareContact.detach();
		}
	}

	private void detachVideo() {
		if(mShareVideo != null) {
			mShareVideo.setVisibility(View.GONE);
			mShareVideo.detach();
		}
	}
	
	private void detachDocument() {
		if(rhmChatFileTransfer != null) {
			rhmChatFileTransfer.setVisibility(View.GONE);
			rhmChatFileTransfer.detach();
		}
	}

	public void addAttachment(final ContactMessage contact) {
		if(mShareContact != null) {
			post(new Runnable() {
				
				public void run() {
					mShareContact.setVisibility(View.VISIBLE);
					mShareContact.initiateContent(contact, null, null);
					attchType = AttachmentType.Contact;
					updateAttachmentView();
				}
			});
		}
	}
	
	public void addAttachment(final AudioData audio, final long length) {
		// Unlike the image and document overloads, this checks for the child before posting, so
		// nothing is queued when the audio view is missing.
		if(mShareAudio != null) {
			post(new Runnable() {
				
				public void run() {
					mShareAudio.setVisibility(View.VISIBLE);
					mShareAudio.initiateContent(audio, null, null, null, false);
					attchType = AttachmentType.Audio;
					updateSize(length);
					updateAttachmentView();
				}
			});
		}
	}
	
	public void addAttachment(final VideoData video, final long length) {
		if(mShareVideo != null) {
			post(new Runnable() {
				
				public void run() {
					mShareVideo.setVisibility(View.VISIBLE);
					mShareVideo.initiateContent(video, null, null, null, false);
					attchType = AttachmentType.Video;
					updateSize(length);
					updateAttachmentView();
				}
			});
		}
	}
	
	/**
	 * Documents, like contacts, call no size update, so the size area keeps whatever state it
	 * already had.
	 */
	public void addAttachment(final DocumentData documentData) {
		post(new Runnable() {
			
			public void run() {
				if(rhmChatFileTransfer != null) {
					rhmChatFileTransfer.setVisibility(View.VISIBLE);
					rhmChatFileTransfer.initiateContent(documentData, null, null, null, null, false);
					attchType = AttachmentType.Document;
					updateAttachmentView();
				}
			}
		});
	}
	
	/**
	 * Only Audio, Video, Image and Document carry a path here; every other type yields null. Callers must
	 * check attchType for null first, because a switch on a null enum throws NullPointerException.
	 */
	private String getPathAttachment() {
		switch(attchType) {
		case Audio:
			AudioData audioData = getAudioBroadcast();
			
			if(audioData != null) {
				return audioData.getAudioPath();
			}
			break;
		case Video:
			VideoData videoData = getVideoBroadcast();
			
			if(videoData != null) {
				return videoData.getVideoPath();
			}
			break;
		case Image:
			ImageMessage imageData = getImageBroadcast();
			
			if(imageData != null) {
				return imageData.getImagePath();
			}
			break;
		case Document:
			DocumentData documentData = getDocumentBroadcast();
			
			if(documentData != null) {
				return documentData.getDocumentPath();
			}
			break;
		}
		
		return null;
	}
	
	public void clearAttachmentUpload(String receiver) {
		try {
			// This check must come first because getPathAttachment switches on attchType. A
			// Contact yields a null path, so nothing is deleted for it.
			if(attchType != null) {
				String path = getPathAttachment();
				
				if(path != null) {
					ThreadDetection.getInstance().deleteThreadBroadcast(path, receiver);
				}
			}
		} catch (InphoChatException e) {
			// The failure is logged and not rethrown, so callers go on as if the cleanup had
			// succeeded.
			logger.error("Exception", e);
		}
	}
	
	public void updateOnProgress(int percentage) {
		mContent.setVisibility(View.VISIBLE);
		mError.setVisibility(View.GONE);
		mProgress.setVisibility(View.VISIBLE);
		mProgress.setProgress(percentage);
		// The delete button stays disabled while an upload is in progress.
		mButtonDelete.setEnabled(false);
	}
	
	public void updateOnFinish() {
		mContent.setVisibility(View.VISIBLE);
		mProgress.setVisibility(View.VISIBLE);
		// Forces a full bar and a tick icon whatever the last reported percentage was. The delete
		// button stays disabled after success.
		mProgress.setProgress(100);
		mError.setVisibility(View.VISIBLE);
		mError.setImageResource(R.drawable.tick1);
		mButtonDelete.setEnabled(false);
	}
	
	public void updateOnFailed() {
		mContent.setVisibility(View.VISIBLE);
		mProgress.setVisibility(View.GONE);
		// The bar is hidden and reset to 0. The unsent icon appears and delete is enabled again,
		// so the user can remove the attachment or retry.
		mProgress.setProgress(0);
		mError.setVisibility(View.VISIBLE);
		mError.setImageResource(R.drawable.unsent);
		mButtonDelete.setEnabled(true);
		
		showRetryBroadcast();
	}
	
	private void showRetryBroadcast() {
		// A dialog needs a live Activity, so no retry prompt appears from any other context or
		// while the Activity is finishing.
		if(getContext() != null && getContext() instanceof Activity) {
			if(!((Activity) getContext()).isFinishing() && !isShowing) {
				ErrorMessage retry = new ErrorMessage(getContext(), 
						getResources().getString(R.string.alert_dialog_error_broadcast_title),
						getResources().getString(R.string.alert_dialog_error_broadcast_content), false, 
						RHMToast.ToastButtonType.Double, getResources().getString(R.string.alert_dialog_no), 
						getResources().getString(R.string.alert_dialog_yes), new OnClickListener() {
							// The first listener discards the pending broadcast upload file.
							public void onClick(View v) {
								TempUploadRepository.getInstance().deleteBroadcastUploadFile();
								isShowing = false;
							}
						}, new OnClickListener() {
							public void onClick(View v) {
								// The second listener resumes the upload only when a connection is
								// available; otherwise it shows a no-connection message and leaves
								// the upload in place.
								if(NetworkManager.getInstance().isConnectingToInternet()) {
									UploadFile.getInstance().resumeUploadedBroadcast();
								} else {
									ErrorMessage noInternet = new ErrorMessage(getContext(),
											getResources().getString(R.string.warning_no_internet_connection_title),
											getResources().getString(R.string.warning_no_internet_connection_content), true);
									
									noInternet.show();
								}
								
								// Both listeners clear isShowing, so the next failure can prompt
								// again.
								isShowing = false;
							}
						});
				
				retry.show();
				
				// The flag is set after show returns, and only a button click clears it.
				isShowing = true;
			}
		}
	}

	@Override
	public void seekAudio(String playSound, int milliseconds) {
		// Audio callbacks carry the path of the file being played; a case-insensitive match makes
		// sure only this preview's player reacts.
		if(mShareAudio != null && mShareAudio.getData() != null && 
				mShareAudio.getData().getAudioPath().equalsIgnoreCase(playSound)) {
			mShareAudio.seek(milliseconds);
		}
	}

	@Override
	public void completeAudio(String playSound) {
		if(mShareAudio != null && mShareAudio.getData() != null && 
				mShareAudio.getData().getAudioPath().equalsIgnoreCase(playSound)) {
			mShareAudio.completed();
		}
	}

	@Override
	public void stopAudio(String stopSound) {
		if(mShareAudio != null && mShareAudio.getData() != null && 
				mShareAudio.getData().getAudioPath().equalsIgnoreCase(stopSound)) {
			mShareAudio.stop();
		}
	}
	
	private final View.OnClickListener onDeleteClick = new OnClickListener() {
		public void onClick(View v) {
			// Clearing the type makes updateAttachmentView detach every preview and hide the
			// delete button and size area.
			attchType = null;
			updateAttachmentView();
			deleteSize();
		}
	};
}
