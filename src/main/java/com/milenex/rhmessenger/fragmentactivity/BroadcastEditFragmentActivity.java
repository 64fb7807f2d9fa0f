/*
 * Runs the screen where the user composes a broadcast: a text plus an attachment, sent to the
 * recipients held by BroadcastMessage. onCreate inflates the layout, then findViewUIId binds the
 * views and setPreCondition wires the chat form to the attachment view's edit text and to
 * onSendClick. Picker and recorder results arrive through onActivityResult or onRecordFinish and
 * are turned into attachments by the add*Attachment methods. On send, onSendClick sends plain text
 * through ChatManager or requests a file upload. Upload progress returns through
 * updateUploadProgress, which sets isProcessing; that flag decides whether back asks for
 * confirmation. onResume registers this activity for audio and file sharing callbacks, and
 * onDestroy releases them.
 */
package com.milenex.rhmessenger.fragmentactivity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.client.ChatManager;
import com.milenex.inphochat.model.AudioData;
import com.milenex.inphochat.model.ContactMessage;
import com.milenex.inphochat.model.DocumentData;
import com.milenex.inphochat.model.ImageMessage;
import com.milenex.inphochat.model.ImagesModel;
import com.milenex.inphochat.model.VideoData;
import com.milenex.inphochat.sharingfile.AppConstant;
import com.milenex.inphochat.sharingfile.ShareImages;
import com.milenex.inphochat.sharingfile.UploadFile;
import com.milenex.inphochat.utils.FileSharingUtils;
import com.milenex.inphochat.utils.FilesUtils;
import com.milenex.inphochat.utils.LoggerUtils;
import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.ShareContactActivity;
import com.milenex.rhmessenger.data.AudioManager;
import com.milenex.rhmessenger.data.BroadcastMessage;
import com.milenex.rhmessenger.data.ChatStatus;
import com.milenex.rhmessenger.listener.IRHMFileSharing;
import com.milenex.rhmessenger.listener.RHMMediaChatInterface;
import com.milenex.rhmessenger.listener.manager.AudioListenerManager;
import com.milenex.rhmessenger.util.ChatUtils;
import com.milenex.rhmessenger.util.Constant;
import com.milenex.rhmessenger.util.TextLabel;
import com.milenex.rhmessenger.util.handler.FileSharingHandler;
import com.milenex.rhmessenger.widget.ErrorMessage;
import com.milenex.rhmessenger.widget.LinearLayoutThatDetectsSoftKeyboard;
import com.milenex.rhmessenger.widget.RHMBroadcastAttachment;
import com.milenex.rhmessenger.widget.RHMChatForm;
import com.milenex.rhmessenger.widget.RHMSoundRecorder;
import com.milenex.rhmessenger.widget.RHMToast;

import java.io.File;

/**
 * Composing a renhao broadcast message 
 * 
 */
@SuppressLint("HandlerLeak")
public class BroadcastEditFragmentActivity extends RHMFragmentActivity 
								  implements IRHMFileSharing,
				                  RHMMediaChatInterface,
								  RHMSoundRecorder.OnRecordAudioCallback,
								  LinearLayoutThatDetectsSoftKeyboard.Listener{
	
	/** Logger **/
	private static final Logger logger = LoggerFactory.getLogger(
			BroadcastEditFragmentActivity.class);
	
	/** RHMBroadcastAttachment view */
	private RHMBroadcastAttachment mBroadcastView;
	
	/** broadcast form view */
	private RHMChatForm mChatForm;
	
	/** determine if processing */
	private boolean isProcessing = false;
	
	/** process key */
	private final static String KEY_PROCESS = "PRORCESS"; 
	
	/** Root layout that reports soft keyboard visibility */
	private LinearLayoutThatDetectsSoftKeyboard activityContainer;

	/**
	 * on save instance state
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The flag is saved so that if the activity is recreated during an upload, onCreate
		// restores it and back still asks for confirmation.
		outState.putBoolean(KEY_PROCESS, isProcessing);
		super.onSaveInstanceState(outState);
	};
	
	/**
	 * Android life cycle on pause method
	 */
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	/**
	 * Android life cycle on resume method
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Registration repeats on every resume, so this activity becomes the current target for
		// audio playback and file sharing progress; the receiver is only unregistered in
		// onDestroy, not in onPause.
		AudioListenerManager.getInstance().setCurrentImplementation(this);
		FileSharingHandler.getInstance().registerReceiver(false, true);
		FileSharingHandler.getInstance().listenFileSharing(this);
	}
	
	/**
	 * Android life cycle on create method
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The soft input mode is set before the content view is inflated, so the keyboard stays
		// closed when the screen opens.
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null){
			// Bundle.getBoolean returns false when the key is absent, so a bundle without the key
			// leaves the screen in the not-processing state.
			isProcessing = savedInstanceState.getBoolean(KEY_PROCESS);
		}
		this.setContentView(R.layout.ui_broadcast_edit);
		 // Must run after setContentView, because findViewById searches only the inflated layout
		 // and would return null before it.
		 findViewUIId();
	}
	
	/**
	 * Finding an ID for xml layout Id
	 */
	@Override
	public void findViewUIId() {
		super.findViewUIId();
		mChatForm = (RHMChatForm)findViewById(R.id.chat_form);
		mBroadcastView = (RHMBroadcastAttachment)findViewById(R.id.broadcast_attachment);
		activityContainer = (LinearLayoutThatDetectsSoftKeyboard)findViewById(R.id.activity_container);
		// Called last because setPreCondition dereferences the three fields assigned just above.
		setPreCondition();
	}
	
	/**
	 * initiating action bar and the broadcast form
	 */
	public void setPreCondition() {
		super.initiateActionBar(R.string.action_title_broadcast, 0, null, null);
		
		// The recipient count is passed with both the single and the multi recipient strings, so
		// the action bar subtitle follows the number of broadcast recipients.
		String state =  TextLabel.getInstance().getSingularPlural((BroadcastMessage.getInstance().
				getCount()), getString(R.string.broadcast_single_recipient), 
				getString(R.string.broadcast_multi_recipient)).toString();
		super.updateActionBar(state, false);
		mBroadcastView.init();
		
		mChatForm.initiateContent(false, ChatUtils.ChatViewType.Single, getSupportFragmentManager(), true, null);
		// The send button starts in the same state that the text watcher sets when the input is
		// empty.
		mChatForm.updateSendButton(true);
		// Sending is routed to onSendClick, which decides between a text message and a file
		// upload.
		mChatForm.setCustomSendListner(onSendClick);
		mChatForm.showEmoticon();
        activityContainer.setListener(this);	
        // The chat form is given the attachment view's edit text, so typing and emoticons go into
        // the broadcast input. The text watcher is attached only when that edit text exists.
        if(mBroadcastView.getEditText() != null){
			mChatForm.setCustomEdit(mBroadcastView.getEditText());
        	mBroadcastView.getEditText().addTextChangedListener(textWatcher);
        }
	}
	
	/**
	 * Broadcast view destroy
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		/** remove listener */
		if ( activityContainer != null){
			// Clearing the listener stops the container from calling back into this activity after
			// it is destroyed.
			activityContainer.setListener(null);
		}
		// Releases the audio player and the file sharing receiver that onResume registered.
		AudioManager.getInstance().destroy();
		FileSharingHandler.getInstance().unregisterReceiver();
	}
	
	/**
	 * Uploads a file together with the message
	 * 
	 * @param jidTo
	 * @param srcMessage
	 * @param type
	 * @param approveFilePath
	 * @param thumnailURL
	 */
	private void share(String jidTo, String srcMessage, FilesUtils.FileType type, String approveFilePath,
									String thumnailURL) {
		if (mChatForm != null){
			mChatForm.hideAll();
		}
		// The model carries the local file path, the recipient jid string and the thumbnail; the
		// remaining arguments are fixed values for a broadcast chat upload.
		ImagesModel model = new ImagesModel(approveFilePath, jidTo, 
							null, thumnailURL, Integer.valueOf(0), true, 1);
		
		// This overload does not change screens. The move to the broadcast thread happens in
		// updateUploadProgress when the upload reports status 2.
		UploadFile.getInstance().requestToUpload(
				UploadFile.Type.chat, null, model ,srcMessage , type, 
				ChatStatus.getInstance().getType());
	}
	
	/**
	 * share text message only
	 * 
	 * @param jidTo
	 * @param srcMessage
	 */
	private void share(String jidTo, String srcMessage) {
		if (mChatForm != null){
			mChatForm.hideAll();
		}
		// Text needs no upload, so the message is sent at once with an empty Bundle and the screen
		// moves straight to the broadcast thread.
		ChatManager.getInstance().sendMessage(srcMessage, jidTo, 
				ChatStatus.getInstance().getType(), new Bundle(), true, null);

		/** move to broadcast thread activity */
		customSlide(BroadcastThreadFragmentActivity.class, 
				"", true);
	}
	
	/** 
	 * Cancels the broadcast; asks for confirmation while an upload is in progress
	 **/
	private void finishBroadcast(){
		// With no upload running, the draft broadcast is discarded before returning to the
		// broadcast list.
		if (isProcessing == false){
			/** Remove last broadcast fragment thread**/
			BroadcastMessage.getInstance().removeEditBroadcast();
			customSlide(BroadcastFragmentActivity.class, 
					"", false);
			AudioManager.getInstance().destroy();
		}else{
			/** process */
			if (this != null && !isFinishing()){
				// During an upload a two-button dialog is shown. Its click listener clears the
				// pending upload for the recipients and returns to the list; unlike the branch
				// above, it does not call removeEditBroadcast.
				ErrorMessage err = new ErrorMessage(
						this, 
						getString(R.string.alert_dialog_group_broadcast_cancel_title),
						getString(R.string.alert_dialog_group_broadcast_cancel_content),
						true, 
						RHMToast.ToastButtonType.Double,
						getString(R.string.alert_dialog_no),
						getString(R.string.alert_dialog_yes),
						null,
						new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								String jidTo = BroadcastMessage.getInstance().getToBroadcast();
								if (mBroadcastView != null){
									mBroadcastView.clearAttachmentUpload(jidTo);
								}
								customSlide(BroadcastFragmentActivity.class, 
										"", false);
								AudioManager.getInstance().destroy();
							}
						});
				err.show();
			}
		}
	}
	
	/**
	 * go back
	 */
	@Override
	public void onBackPressed() {
		// Back first closes any open form panel, such as emoticons. Only a back press with nothing
		// showing leaves the screen.
		if (mChatForm == null){
			finishBroadcast();
		}else{
			// close any open panel first
			boolean isShowing = mChatForm.isAnyViewShowing();
			if (isShowing){
				mChatForm.hideAll();
			}else{
				finishBroadcast();
			}
		}
	}
	
	/** text watcher */
	private final TextWatcher textWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// The length is read from the attachment view's current input rather than from s. For
			// example, typing "hi" gives size 2 and updateSendButton(false); deleting back to
			// empty gives updateSendButton(true).
			if (mBroadcastView != null && mBroadcastView.getCurrentInputText() != null &&
				mChatForm != null) {
				int size = mBroadcastView.getCurrentInputText().length();
				if (size == 0){
					mChatForm.updateSendButton(true);
				}else{
					mChatForm.updateSendButton(false);
				}
			}
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};
	
	/**
	 * on send click listener for broadcast
	 */
	private final View.OnClickListener onSendClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			// The recipients come from the shared BroadcastMessage and the text from the
			// attachment view, which may be null if that view is missing.
			String jidTo = BroadcastMessage.getInstance().getToBroadcast();
			String inputText = null;
			if (mBroadcastView != null){
			   inputText = mBroadcastView.getCurrentInputText();
			}
			/** broadcast available */ 
			if (mBroadcastView.getAttachmentType() != null){
				switch(mBroadcastView.getAttachmentType()){
				
				case Audio:
					AudioData audioData = mBroadcastView.getAudioBroadcast();
					if (audioData == null){
						share(jidTo,inputText);
					}else{
						share(jidTo,inputText,FilesUtils.FileType.audio,audioData.
								getAudioPath(), "");
					}
					break;
				case Video:
					VideoData videoDate = mBroadcastView.getVideoBroadcast();
					if (videoDate == null){
						share(jidTo,inputText);
					}else{
						share(jidTo,inputText,FilesUtils.FileType.video, videoDate.getVideoPath(),
							videoDate.getThumbnail());
					}
					break;
				case Contact:
					ContactMessage contactData = mBroadcastView.getContactBroadcast();
					if (contactData == null){
						share(jidTo, inputText);
					}else{
						// A contact is not uploaded. Its vCard is appended to the text behind a
						// fixed marker and sent as a normal text message; for example, text "hi"
						// becomes "hi", then the marker, then the vCard string.
						inputText = inputText + "||^|RHM-CONTACT|^||" +
							contactData.getVcardString();
						share(jidTo, inputText);
					}
					break;
				case Image:
					ImageMessage imageData = mBroadcastView.getImageBroadcast();
					if (imageData == null){
						share(jidTo,inputText);
					}else{
						share(jidTo,inputText,FilesUtils.FileType.image, imageData.getImagePath(),
							imageData.getThumnail());
					}
					break;
				case Document:
					DocumentData documentData = mBroadcastView.getDocumentBroadcast();
					if (documentData == null){
						share(jidTo, inputText);
					}else{
						// Documents pass a null thumbnail, while audio passes an empty string.
						share(jidTo,inputText,FilesUtils.FileType.document, documentData.getDocumentPath(), null);
					}
					break;
					default:
						 break;
				}
			}else{
				// With no attachment type, the broadcast is sent as plain text.
				share(jidTo, inputText);
			}
		}
	};
	
	/** 
	 * Add contact Attachment
	 **/
	private void addContactAttachment(Bundle getExtras){
		// A vCard that is missing, or that ChatUtils cannot turn into a ContactMessage, adds
		// nothing. Any exception is logged and no attachment is added.
		if (getExtras != null){
			String vCard = null;
			try{
				// The vCard extra comes from ShareContactActivity, the result of SHARE_CONTACT_REQUEST.
				if (getExtras != null && getExtras.containsKey("vcard")){
					vCard = getExtras.getString("vcard");
				}
				if (vCard != null){
					ContactMessage mContactMessage = ChatUtils.getContactMessage(vCard);
					if (mContactMessage != null ){
						if (mBroadcastView != null){
							mBroadcastView.addAttachment(mContactMessage);
						}
					}
				}
			}catch(Exception ex){
				logger.error("Exception in add contact attachment", ex);
			}
		}
	}
	
	/**
	 * Add video attachment
	 * @param imagesModel
	 */
	private void addVideoAttachment(ImagesModel imagesModel){
		try{
			if (imagesModel != null && imagesModel.getFilePath() != null){
				// The video data is built from the picked path and keeps the thumbnail produced by
				// the picker. The file size stays 0 when the file does not exist, and any failure
				// is logged with no attachment added.
				VideoData video = FileSharingUtils.populateVideoData(imagesModel.getFilePath(), true);
				video.setThumbnail(imagesModel.getThumbnail());
				 //Get File Size
				  File file = new File(imagesModel.getFilePath());
				  long fileSize = 0;
				  if (file.exists()){
				      // For example, a 2 MiB file gives 2097152, which is passed to the attachment
				      // view along with the video.
				      fileSize = file.length();
				  }
				if (mBroadcastView != null){
					mBroadcastView.addAttachment(video, fileSize);
				}
			 }
			}catch(Exception ex){
				logger.error("Exception in add video attachment", ex);
			}
    }
	
	/**
	 * Add audio attachment
	 * @param imagesModel
	 */
	private void addAudioAttachment(ImagesModel imagesModel){
		try{
			if (imagesModel != null && imagesModel.getFilePath() != null){
				// Same flow as video, but no thumbnail is copied. Recorded audio also arrives here
				// through onRecordFinish.
				AudioData audio = FileSharingUtils.populateAudioData(imagesModel.getFilePath());
				//Get File Size
				File file = new File(imagesModel.getFilePath());
				long fileSize = 0;
				if (file.exists()){
				     fileSize = file.length();
				}
				if (mBroadcastView != null){
					mBroadcastView.addAttachment(audio, fileSize);
				}
			}
		 }catch(Exception ex){
				logger.error("Exception in add video attachment", ex);
		}
	}
	
	/**
	 * Add document attachment
	 * @param imagesModel
	 */
	private void addFileTransferAttachment(ImagesModel imagesModel){
		try{
			if (imagesModel != null && imagesModel.getFilePath() != null){
				// Documents are attached without a file size, unlike image, audio and video.
				DocumentData document = FileSharingUtils.populateDocumentData(imagesModel.getFilePath(), false);
				if (mBroadcastView != null){
					mBroadcastView.addAttachment(document);
				}
			}
		 }catch(Exception ex){
			logger.error("Exception in add video attachment", ex);
		}
	}
	
	/** 
	 * Add image attachment 
	 * @param imageModel **/
	private void addImageAttachment(ImagesModel imageModel){
		// The file path is not checked for null here. A null path makes the File constructor throw
		// NullPointerException, which the catch logs, so no attachment is added.
		if ( imageModel != null){
			try{
				ImageMessage imModel = new ImageMessage();
				imModel.setImagePath(imageModel.getFilePath());
				//Get File Size
				File file = new File(imageModel.getFilePath());
				long fileSize = 0;
				if (file.exists()){
					fileSize = file.length();
				}
				if (mBroadcastView != null){
					mBroadcastView.addAttachment(imModel, fileSize);
				}
			}catch(Exception ex){
				logger.error("Exception in add image attachment", ex);
			}
		}
	}
	
	/**
	 * Handles the results of the contact, image, audio, video and document pickers
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			// Any result other than RESULT_OK, such as a cancelled picker, is ignored.
			if (resultCode == RESULT_OK){
        		// A picked contact is passed to ShareContactActivity with the broadcast
        		// recipients. Its result returns here as SHARE_CONTACT_REQUEST.
        		if (requestCode == AppConstant.CONTACT_CONSTANT){
        			// forward the picked contact to ShareContactActivity
         			data.setClass(this, ShareContactActivity.class);
         			data.putExtra("resultCode", resultCode);
        			data.putExtra("requestCode", requestCode);
        			data.putExtra("jid", BroadcastMessage.getInstance().getToBroadcast());
        			data.putExtra("broadcast", true);
        			// Started with SHARE_CONTACT_REQUEST, so its vCard result comes back to the
        			// SHARE_CONTACT_REQUEST branch below.
        			startActivityForResult(data, Constant.SHARE_CONTACT_REQUEST); 	
        		}else if (requestCode == AppConstant.PHOTO_CONSTANT || 
        				requestCode == AppConstant.CAMERA_CONSTANT || 
        				requestCode == AppConstant.IMAGE_KITKAT_GALLERY_CONSTANT){
        			
        			// The camera, the gallery and the KitKat gallery all go through ShareImages,
        			// which builds the ImagesModel holding the local file path from the result
        			// intent.
        			ImagesModel imageModel = ShareImages.getInstance().getImageModel(resultCode, 
        					requestCode, data, FilesUtils.MediaType.chat, null);
        			addImageAttachment(imageModel);
        		}else if (requestCode == Constant.SHARE_CONTACT_REQUEST){
        			addContactAttachment(data.getExtras());
            	}else if (requestCode == AppConstant.AUDIO_CONSTANT 
            			|| requestCode == AppConstant.AUDIO_GALLERY_CONSTANT 
            			|| requestCode == AppConstant.AUDIO_KITKAT_GALLERY_CONSTANT){
            		ImagesModel imageModel = ShareImages.getInstance().getImageModel(resultCode, 
        					requestCode, data, FilesUtils.MediaType.chat, null);
            		addAudioAttachment(imageModel);
            	}else if (requestCode == AppConstant.VIDEO_CONSTANT 
            			|| requestCode == AppConstant.VIDEO_GALLERY_CONSTANT
            			|| requestCode == AppConstant.VIDEO_KITKAT_GALLERY_CONSTANT){
            		ImagesModel imageModel = ShareImages.getInstance().getImageModel(resultCode, 
        					requestCode, data, FilesUtils.MediaType.chat, null);
            		addVideoAttachment(imageModel);
            	}else if (requestCode == AppConstant.FILE_VIEWER_CONSTANT){
        			ImagesModel imageModel = ShareImages.getInstance().getImageModel(resultCode, 
        					requestCode, data, FilesUtils.MediaType.chat, null);
        			addFileTransferAttachment(imageModel);
            	}
        	}
		 }catch (Exception ex){
			 // Any failure in a branch, for example a null data intent being dereferenced, is
			 // logged and the result is dropped.
			 LoggerUtils.getInstance().writeLogError(logger, "Intent from contact list null");
		 }
	}
	
	/**
	 * Button change while image is being upload
	 */
	private void setButtonWhenProcess(boolean status){
		// This is the only method in this class that changes isProcessing after onCreate.
		// finishBroadcast reads the flag and onSaveInstanceState saves it.
		isProcessing = status;
		if (mChatForm != null){
			mChatForm.changeAllButtonStatus(status);
		}
	}
	
	/**
	 * Updates the attachment view with the upload state (1 progress, 2 finished, 3 failed)
	 */
	@Override
	public void updateUploadProgress(final String fileName, final int progress, 
			 String jid, final int status, String originalJID, final boolean isBroadcast) {
		// The callback can arrive off the main thread, so all view changes are posted with
		// runOnUiThread.
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// Only broadcast uploads whose file name matches the current attachment are
				// handled. Progress for other uploads is ignored.
				if (mBroadcastView != null && isBroadcast){
					if (mBroadcastView.isAttachmentUpload(fileName)){
						try{
							switch(status){
							case 1:
								if (mBroadcastView != null){
									// Status 1 shows the progress value and keeps the form buttons
									// locked while the upload runs.
									mBroadcastView.updateOnProgress(progress);
								}
								setButtonWhenProcess(true);
								break;
							case 2:
								if (mBroadcastView != null){
									mBroadcastView.updateOnFinish();
								}
								// Status 2 is finished. Processing stays true until the screen
								// changes. finishActivity closes any activity this one started
								// with BROADCAST_REQUEST.
								setButtonWhenProcess(true);
								finishActivity(Constant.BROADCAST_REQUEST);
								customSlide(BroadcastThreadFragmentActivity.class, 
										"", true);
								break;
							case 3:
								// Status 3 unlocks the buttons and clears the processing flag, so
								// back no longer asks for confirmation and the user can try again.
								setButtonWhenProcess(false);
								if (mBroadcastView != null){
									mBroadcastView.updateOnFailed();
								}
								break;
							}
						}catch(Exception ex){
							LoggerUtils.getInstance().writeLogError(logger, 
									"Null Pointer in updating progress upload ", ex);
						}
					}
				}
			}
		});
	}
	
	/**
	 * Method is use to control downloading progress
	 */
	@Override
	public void updateDownloadProgress(final String fileName, final int progress,
			 String jid,final boolean isFinish , String originalJID) {
		// no implementation
	}
	
	/**
	 * Method is used to seek audio
	 */
	@Override
	public void seekAudio(final String playSound, final int milliseconds) {
		// Audio callbacks are forwarded to the attachment view on the UI thread, keyed by the
		// sound string they name.
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if ( mBroadcastView != null){
					mBroadcastView.seekAudio(playSound, milliseconds);
				}
			}
		});
	}
	
	/**
	 * Method is used to complete audio file
	 */
	@Override
	public void completeAudio(final String playSound) {
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if ( mBroadcastView != null){
					mBroadcastView.completeAudio(playSound);
				}
			}
		});
	}
	
	/**
	 * Method is use to stop audio file 
	 */
	@Override
	public void stopAudio(final String stopSound) {
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if ( mBroadcastView != null){
					mBroadcastView.stopAudio(stopSound);
				}
			}
		});
	} 
	
	
	/**
	 * Adds the recorded audio as broadcast attachment
	 */
	@Override
	public void onRecordFinish(String filePath, final Uri uri) {	
		// The recording's uri is wrapped in an empty intent so the same ShareImages path that
		// handles a picked audio file can build the model.
		Intent mulData = new Intent();
		mulData.setData(uri);
		// A recording goes through the same path as a picked audio file, using AUDIO_CONSTANT
		// and RESULT_OK, so it is attached like an audio pick.
		ImagesModel imageModel = ShareImages.getInstance().getImageModel(RESULT_OK, AppConstant.AUDIO_CONSTANT, 
				mulData, FilesUtils.MediaType.chat, null);
		addAudioAttachment(imageModel);
	}
	
	/**
	 * Upload finish callback
	 */
	@Override
	public void updateUploadFinish(String fileName, String jidTo,
			String originalJId, boolean isBroadcast, String resultURL, String thumbnail) {
		// not using
	}

	@Override
	public void onSoftKeyboardShown(boolean isShowing) {
		// Whenever the keyboard appears, the form panels are hidden so both are not on screen at
		// once. Nothing happens when the keyboard hides.
		if (isShowing){
			if (mChatForm != null){
				mChatForm.hideAll();
			}
		}
	}
}
