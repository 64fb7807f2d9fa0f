/*
 * Sends chat content on to another conversation and builds Intents that carry content to be
 * forwarded. Plain texts and contacts go straight to ChatManager.sendMessage. Stored messages,
 * looked up by packet ID through MessageRepository, are resent either through ShareMessages or as
 * a rebuilt media bundle whose incoming file is first copied into the upload folder. URIs picked
 * from outside are classified by MIME type, copied into the upload folder under a new name and
 * handed to ShareImages.UploadFile. The Intent builders put packet IDs, URIs, texts or vCards into
 * extras, and copyFile is synchronized so only one thread picks and copies a file name at a time.
 */
package com.milenex.rhmessenger.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.MimeTypeMap;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.cache.BitmapLoader;
import com.milenex.inphochat.client.ChatManager;
import com.milenex.inphochat.data.MessageRepository;
import com.milenex.inphochat.model.AudioData;
import com.milenex.inphochat.model.ChannelMessage;
import com.milenex.inphochat.model.ChatMessage;
import com.milenex.inphochat.model.ContactMessage;
import com.milenex.inphochat.model.DocumentData;
import com.milenex.inphochat.model.ImageData;
import com.milenex.inphochat.model.ImageMessage;
import com.milenex.inphochat.model.ImagesModel;
import com.milenex.inphochat.model.NormalMessage;
import com.milenex.inphochat.model.StickerMessage;
import com.milenex.inphochat.model.VideoData;
import com.milenex.inphochat.modeldata.Message;
import com.milenex.inphochat.sharingfile.ShareImages;
import com.milenex.inphochat.sharingfile.contact.ShareContact;
import com.milenex.inphochat.sharingfile.contact.VcardBuilder;
import com.milenex.inphochat.sharingfile.contact.VcardParser;
import com.milenex.inphochat.sharingfile.contact.modeldata.Contact;
import com.milenex.inphochat.utils.CalendarUtils;
import com.milenex.inphochat.utils.ContextUtils;
import com.milenex.inphochat.utils.CustomMessageConverter;
import com.milenex.inphochat.utils.FilePathUtils;
import com.milenex.inphochat.utils.FileSharingUtils;
import com.milenex.inphochat.utils.FilesUtils;
import com.milenex.inphochat.utils.FilesUtils.FileType;
import com.milenex.inphochat.utils.FilesUtils.FolderType;
import com.milenex.inphochat.utils.FilesUtils.MediaType;
import com.milenex.inphochat.utils.LoggerUtils;
import com.milenex.inphochat.utils.StringHelper;
import com.milenex.rhmessenger.model.ChattingData;
import com.milenex.rhmessenger.share.ShareMessages;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@SuppressLint("DefaultLocale")
public class SharingUtils {
	/**
	 * Shared instance used to reach the instance methods FowardIntent, getImageUri, getText and
	 * getContact(ArrayList); every other method here is static and needs no instance.
	 */
	private static final SharingUtils instance = new SharingUtils();
	private final static ExecutorService executor = Executors.newFixedThreadPool(5);
	private static final Logger logger = LoggerFactory.getLogger(SharingUtils.class);
	/**
	 * Intent extra key under which populateContentV3 stores the packet IDs of the messages to
	 * forward, already sorted by chat date.
	 */
	public final static String TAG_PACKET_ID = "packetIDs";
	/**
	 * Intent extra key under which populateContentImage stores packet IDs of shared images that
	 * come from stored messages.
	 */
	public final static String TAG_IMAGE_ONLY = "imageOnly";

	public static SharingUtils getInstance() {
		return instance;
	}
	
	/**
	 * Each text goes out as its own message, in list order, with no media bundle and no explicit
	 * sent time. A null or empty list sends nothing.
	 */
	public static void shareTexts(String jid,
			ArrayList<String> texts, ChatManager.Type chatType) {
		if (texts != null && texts.size() > 0) {
			for (String aText : texts) {
				ChatManager.getInstance().sendMessage(aText, jid, 
						chatType, null, false,null);
			}
		}
	}

	/**
	 * Removes every space, then returns everything after the last dot, so "my file.PDF" gives
	 * "PDF". With no dot, lastIndexOf returns -1 and substring(0) returns the whole space-free
	 * string.
	 */
	public static String getMimeFormat(String url) {
		String temp = url.replace(" ", "");
		int position = temp.lastIndexOf(".");
		return temp.substring(position + 1, temp.length());
	}

	/**
	 * Takes the extension the same way as getMimeFormat and asks Android's MimeTypeMap for its
	 * MIME type, so "/sdcard/song.mp3" gives "audio/mpeg". Returns null when the map has no entry
	 * for that extension.
	 */
	public static String getMimeType(String url) {
		String temp = url.replace(" ", "");
		String type = null;
		int position = temp.lastIndexOf(".");
		String extension = temp.substring(position + 1, temp.length());
		if (extension != null) {
			MimeTypeMap mime = MimeTypeMap.getSingleton();
			type = mime.getMimeTypeFromExtension(extension);
		}
		return type;
	}

	/**
	 * Returns null for a null Uri. Otherwise it asks FileSharingUtils for the real file path, and
	 * if that throws it falls back to the Uri's own text.
	 */
	private static String getPath(Uri uri) {
		if (uri == null) {
			return null;
		}
		String temp = "";
		try {
			temp = FileSharingUtils.getRealPathFromURI(ContextUtils.getContext(), uri);	
		} catch (Exception e) {
			temp = uri.toString();
			if(temp.startsWith("file:")){
				String root = FilesUtils.getRoot();
				if(temp.contains(root)){
					temp = temp.substring(temp.indexOf(root), temp.length());
				}
			}
		}
		return temp;
	}
	
	/**
	 * Sends one contact as a vCard text message. A null Uri does nothing, and any exception is
	 * logged with nothing sent.
	 */
	public static void shareContacts(Uri uri,
			String jid, ChatManager.Type chatType) {
		if (uri != null) {
			try {
				// ShareContact is tried first. Only when it yields no contact is the Uri treated
				// as a path to a vCard file on disk.
				Contact contact  = ShareContact.getInstance().getContactData(uri);
				if(contact==null){
					File file = new File(uri.getPath());
					// The file is read as UTF-8, line by line, and rejoined with "\n" so
					// VcardParser receives the whole card.
					BufferedReader reader = new BufferedReader(new InputStreamReader(
							new FileInputStream(file), "UTF-8"));
					String vcardString = "";
					String line = "";
					while ((line = reader.readLine()) != null) { 
						vcardString += line + "\n";
					} 
					reader.close();
					contact = VcardParser.getInstance().createContact(vcardString);
				}
				if(contact!=null){
					// The vCard is rebuilt from the parsed Contact rather than sent as read, so
					// both source routes send the same format.
					String result = VcardBuilder.getInstance().createVcard(contact, ContextUtils.getContext());
					ChatManager.getInstance().sendMessage(result, jid, chatType, 
							null, false,null);
				}
			} catch (Exception e) {
				logger.error("Exception ", e);
			}
		}
	}

	/**
	 * Copies a received file from its "received" folder into the chat upload folder for its type
	 * and returns the file name to put in the outgoing bundle. Returns null when filename or
	 * fileType is null.
	 */
	private static String copyIncomingFile(Date sentTime, String filename,
			String fileType) throws IOException {
		String sentFilename = null;
		if (filename != null && fileType != null) {
			File f = new File(filename);
			String fileExtension = FilesUtils.getFileExtension(f);
			FileType type;
			String folder;
			// fileType is matched against the FileType names ignoring case, so "IMAGE" and "image"
			// both pick the image branch. Any name other than image, audio or video falls to
			// document, which gets no default extension.
			if( fileType.equalsIgnoreCase(FileType.image.name()) ) {
				if (fileExtension == null || fileExtension.equalsIgnoreCase("")) {
					// The default extension becomes part of both the source and the destination
					// name. A received "abc" of type image is therefore read as "abc.jpg" from the
					// received-image folder and written as "abc.jpg".
					filename = filename + ".jpg";
				}
				type = FileType.image;
				folder = FilesUtils.getPathReceivedImage();
			} else if( fileType.equalsIgnoreCase(FileType.audio.name()) ) {
				if (fileExtension == null || fileExtension.equalsIgnoreCase("")) {
					filename = filename + ".wav";
				}
				type = FileType.audio;
				folder = FilesUtils.getPathReceivedAudio();
			} else if( fileType.equalsIgnoreCase(FileType.video.name()) ) {
				if (fileExtension == null || fileExtension.equalsIgnoreCase("")) {
					filename = filename + ".mp4";
				}
				type = FileType.video;
				folder = FilesUtils.getPathReceivedVideo();
			} else {
				type = FileType.document;
				folder = FilesUtils.getPathReceivedDocument();
			}
			String sourcePath = folder + filename;
			File sourceFile = new File(sourcePath);
			// The name comes from message data. A name such as "../x" would resolve outside the
			// folder, so the copy is refused with an IOException before anything is read or
			// written.
			if (!isInsideFolder(new File(folder), sourceFile)) {
				throw new IOException("File name resolves outside its folder: " + filename);
			}
			sentFilename = filename;
			File uploadFolder = new File(FilesUtils.getInstance()
					.makeDir(type, MediaType.chat, FolderType.upload));
			File destFile = new File(uploadFolder, filename);
			if (!isInsideFolder(uploadFolder, destFile)) {
				throw new IOException("File name resolves outside its folder: " + filename);
			}
			// Deleting an existing file of the same name first means the new copy replaces it
			// instead of meeting an old file at the destination.
			if (destFile.exists()) {
				destFile.delete();
			}
			FilesUtils.getInstance().copyFile(sourceFile, destFile);
		}
		return sentFilename;
	}

	/**
	 * Compares canonical paths, which resolve ".." and symbolic links, and requires the file's
	 * path to begin with the folder path plus a separator. That separator stops "/a/img" from
	 * matching "/a/img2/f". The folder itself does not count as inside.
	 */
	private static boolean isInsideFolder(File folder, File file) throws IOException {
		String folderPath = folder.getCanonicalPath();
		if (!folderPath.endsWith(File.separator)) {
			folderPath = folderPath + File.separator;
		}
		return file.getCanonicalPath().startsWith(folderPath);
	}

	/**
	 * Resends stored messages through ShareMessages, one per packet ID, in list order. IDs with no
	 * stored message or no text are skipped. An exception on one ID is logged and the loop moves
	 * on to the next ID.
	 */
	public static void shareMessagesFromPacketIDs(ArrayList<String> packetIDs, String jid,
			ChatManager.Type type, boolean isImageOnly) {
		if (packetIDs != null && !packetIDs.isEmpty()) {
			for (String aPacketID : packetIDs) {
				try {
					Message message = MessageRepository
							.getInstance().getMessageByPacketID(aPacketID);
					if (message != null && message.getText() != null) {
						ShareMessages shareMessage = new ShareMessages(
								message, jid, type, isImageOnly);
						// Waits 500 ms before every send, so the calling thread is blocked for at
						// least n × 500 ms; four messages take two seconds or more.
						Thread.sleep(500L);
						shareMessage.sendMessage();
					}
				} catch (Exception e) {
					logger.error("Exception in sharing files", e);
				}
			}
		}
	}

	/**
	 * Resends stored media messages by rebuilding their media bundle from the message text. Each
	 * message gets a fresh sent time, which is passed to sendMessage.
	 */
	public static void shareFilesOnly(ArrayList<String> packetIDs, String jid,
			ChatManager.Type chatType) {
		if (packetIDs != null && packetIDs.size() > 0) {
			for (String aPacketID : packetIDs) {
				try {
					Message message = MessageRepository
							.getInstance().getMessageByPacketID(aPacketID);
					if (message != null && message.getText() != null) {
						Date sentTime = CalendarUtils.getInstance().getSentTime();
						Bundle bundle = ChatManager.getInstance().buildBundleMedia(
								message.getText());
						// Only incoming messages whose bundle names both a file and an upload type
						// get their file copied into the upload folder. Outgoing messages are
						// resent with their bundle unchanged.
						if (!bundle.isEmpty() && message.getIncoming()
								&& bundle.containsKey("fileName")
								&& bundle.containsKey("uploadType")) {
							String filename = bundle.getString("fileName");
							String fileType = bundle.getString("uploadType");
							if (filename != null) {
								String sentFilename = copyIncomingFile(
										sentTime, filename,
										fileType);
								// The bundle's fileName is replaced with the name copyIncomingFile
								// returns, which can carry an added default extension.
								bundle.putString("fileName", sentFilename);
							}
						}
						ChatManager.getInstance().sendMessage(null, jid, 
								chatType, bundle, false, sentTime);
					}
				} catch (Exception e) {
					logger.error("Exception in sharing files",e);
				}
			}
		}
	}

	/**
	 * Shares files from other apps. Each Uri is resolved to a path, classified, copied into the
	 * upload folder for its type and uploaded through ShareImages. A failure on one Uri is logged
	 * and the rest still go.
	 */
	@SuppressLint("DefaultLocale")
	public static void shareFiles(ArrayList<Uri> imageUris, String jid,
	        ChatManager.Type chatType) {
		if (imageUris != null && imageUris.size() > 0) {
			for (Uri uri : imageUris) {
				try {
	                // The 100 ms pause before every Uri spaces out successive uploads and blocks
	                // the calling thread for that long.
	                Thread.sleep(100);
	                String path = FilePathUtils.getPath(ContextUtils.getContext(), uri);
	                if(path!=null) {
	                	File sourceFile = new File(path);
	                	FileType fileType = null;
	                	if (sourceFile.exists()) {
	                		String mimeType = getMimeType(sourceFile.getAbsolutePath());
	                		if(!StringHelper.isNull(mimeType)) {
	                			// The checks run in order: audio, image, video, then document. A
	                			// document is chosen by a "/Documents" path, a text/ type or an
	                			// application/ type. A MIME type that matches none of these leaves
	                			// fileType null, and the file is skipped.
	                			if( mimeType.toLowerCase().contains(FileType.audio.name()) ) {
	                        			fileType = FileType.audio;
	                        		} else if( mimeType.toLowerCase().contains(FileType.image.name()) ) {
	                        			fileType = FileType.image;
	                        		} else if( mimeType.toLowerCase().contains(FileType.video.name()) ) {
	                        			fileType = FileType.video;
	                        		} else if (path.contains("/Documents")
											|| mimeType.toLowerCase().contains("text/")
											|| mimeType.toLowerCase().contains("application/")){
	                        			fileType = FileType.document;
	                        		}
	                		} else {
	                			// A file whose extension has no known MIME type is still sent, as
	                			// a document.
	                			fileType = FileType.document;
	                		}
	                		if(fileType!=null){
	                			ImagesModel imagesModel = new ImagesModel();
	                			imagesModel.setJid(jid);
		                		String thumUrl = "";
		                		String persistentFolder = FilesUtils.getInstance()
			        					.makeDir(fileType, MediaType.chat, FolderType.upload);
		                		boolean persistentFilename = false;
	                			// Images get a thumbnail made from the source file, and videos one
	                			// from their extracted video thumbnail when that is present. Audio
	                			// and documents get an empty thumbnail. Only documents keep their
	                			// original file name.
	                			switch (fileType) {
								case audio:
									thumUrl = "";
									persistentFilename = false;
									break;
								case image:
									thumUrl = ShareImages.getInstance().thumbnail(sourceFile.getAbsolutePath());
									persistentFilename = false;
									break;
								case video:
									VideoData video = FileSharingUtils.populateVideoData(
												sourceFile.getAbsolutePath(), true);
						            if (video != null && video.getVideoThumbs() != null) {
						            	thumUrl = BitmapLoader.thumbnail(video.getVideoThumbs());
						            }
						            persistentFilename = false;
									break;
								case document:
									thumUrl = "";
									persistentFilename = true;
									break;
								default:
									break;
								}
		                		// When the copy fails, copyFile returns null.
		                		// sendFile.getAbsolutePath() below then throws, and the catch logs
		                		// it, so that Uri is not uploaded.
		                		File sendFile = copyFile(persistentFolder, sourceFile, persistentFilename);
		                		if( sendFile!=null && fileType==FileType.image ) {
		                			// The rotated Bitmap is used only here and is recycled at once
		                			// to free its pixel memory.
		                			Bitmap bitmap = BitmapLoader.rotateBitmap(sendFile);
		                			if (bitmap != null) {
			               				bitmap.recycle();
			               			}
		                		}
		                		imagesModel.setThumbnail(thumUrl);
		                		imagesModel.setFilePath(sendFile.getAbsolutePath()); 
		                		ShareImages.getInstance().UploadFile(imagesModel,chatType,fileType);
	                            
	                		}
	                	}
	                }   
	       		} catch (Exception e) {
					LoggerUtils.getInstance().writeLogError(logger, "Exception",e);
				}
			}
		}
	}
	
	/**
	 * Copies sourceFile into persistentFolder and returns the destination, or null on any
	 * exception. Being synchronized on the class, two threads cannot both find the same name free
	 * and then copy to it.
	 */
	private static synchronized File copyFile(String persistentFolder, 
			File sourceFile, boolean persistentFilename) {
		File sendFile = null;
		try {
			// splits on the last dot: name and extension
			String[] tokens = sourceFile.getName().split("\\.(?=[^\\.]+$)");
			String filename = null;
			String fileExtension = null;
			for( String token : tokens ) {
				if( filename==null ) {
					filename = token;
				} else if( fileExtension==null ) {
					fileExtension = token;
				}
			}
			if( persistentFilename ) {
				// Documents keep "name.ext". ShareMessages.getAppropiateDocumentSentFilename
				// decides which File is actually written, given the wanted one.
				filename = MessageFormat.format("{0}.{1}", filename, fileExtension);
				File desFile = new File(persistentFolder + filename);
				sendFile = ShareMessages.getAppropiateDocumentSentFilename(desFile);
			} else {
				// The timestamp is to the second, giving "RHMessenger_" plus 14 digits, then the
				// extension. If that name is already taken, the next second is tried.
				DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
				Date date = new Date();
				// The do-while builds at least one name before checking whether it exists, and
				// adds 1000 ms to the date for each further try.
				do {
					String sentTimeFormat = dateFormat.format(date);
					filename = MessageFormat.format("RHMessenger_{0}.{1}", sentTimeFormat, fileExtension);
					sendFile = new File(persistentFolder + filename);
					date = new Date(date.getTime() + 1000L);
				} while (sendFile.exists());
			}
			FilesUtils.getInstance().copyFile(sourceFile, sendFile);
		} catch (Exception e) {
			logger.error("Exception ",e);
			sendFile = null;
		}
		return sendFile;
	}

	/**
	 * Builds an explicit ACTION_SEND_MULTIPLE Intent for the given activity class, carrying only
	 * packet IDs. The caller's list is sorted in place by populateContentV3.
	 */
	public static Intent getForwardIntent(List<ChattingData> chattingData,
			Class<?> classes, Context context) {
		Intent intentForward = new Intent(context, classes);
		intentForward.setAction(Intent.ACTION_SEND_MULTIPLE);
		return populateContentV3(intentForward, chattingData);
	}
	
	/**
	 * Builds an explicit ACTION_SEND_MULTIPLE Intent for shared images, with stored images given
	 * by packet ID and other images by file Uri.
	 */
	public static Intent getForwardIntentSharedImages(List<ImageData> chattingData,
			Class<?> classes, Context context) {
		Intent intentForward = new Intent(context, classes);
		intentForward.setAction(Intent.ACTION_SEND_MULTIPLE);
		return populateContentImage(intentForward, chattingData);
	}
	
	/**
	 * Each getURI helper turns a stored real path into a Uri through FileSharingUtils. Each
	 * returns null when the object or its path is null, and the callers skip null results.
	 */
	private static Uri getURIPhoto(ImageMessage photo) {
		if (photo !=null && photo.getImagePath() != null) {
			return FileSharingUtils.getUriFromRealPath(photo.getImagePath());
		}
		return null;
	}

	private static Uri getURIAudio(AudioData audio) {
		if(audio != null && audio.getAudioPath() != null) {
			return FileSharingUtils.getUriFromRealPath(audio.getAudioPath());
		}
		return null;
	}

	private static Uri getURIDocument(DocumentData documentData) {
		if(documentData!=null && documentData.getDocumentPath()!=null) {
			return FileSharingUtils.getUriFromRealPath(documentData.getDocumentPath());
		}
		return null;
	}
	
	private static Uri getURIVideo(VideoData video) {
		if(video != null && video.getVideoPath() != null) {
			return FileSharingUtils.getUriFromRealPath(video.getVideoPath());
		}
		return null;
	}

	
	/**
	 * A sticker is forwarded as its key text; a null sticker gives null.
	 */
	private static String getStickers(StickerMessage stickers) {
		return stickers == null ? null : stickers.getStickerKey();
	}
	
	/**
	 * Returns at most one string. The emoticon text wins over the plain text when both are set.
	 */
	private static String getMessage(NormalMessage messages) {
		String message = null;
		if(messages != null) {
			if(messages.getEmoticonMessage() != null) {
				message = messages.getEmoticonMessage().toString();
			} else if(messages.getNormalMessage() != null) {
				message = messages.getNormalMessage();
			}
		}
		return message;
	}
	
	/**
	 * Always returns null, whatever message is given.
	 */
	private static String getRecommend(ChannelMessage messages) {
		return null;
	}
	
	/**
	 * When the stored vCard text contains the RHM contact marker, only the second field from
	 * splitDelimiter is forwarded. Otherwise the text is forwarded as stored.
	 */
	private static String getContact(ContactMessage contacts) {
		if(contacts != null && contacts.getVcardString() != null) {
			if( contacts.getVcardString().contains("||^|RHM-CONTACT|^||") ) {
				return CustomMessageConverter.getInstance().splitDelimiter(
						contacts.getVcardString())[1];
			} else {
				return contacts.getVcardString();
			}	
		}
		return null;
	}

	
	/**
	 * An image with a packet ID is listed only by that ID. Only images without an ID but with a
	 * file path become stream Uris. Null entries are skipped. A null list adds no extras.
	 */
	private static Intent populateContentImage(Intent intent, List<ImageData> list){
		if (list != null) {
			ArrayList<String> photos = new ArrayList<>();
			ArrayList<Uri> files = new ArrayList<>();
			for(ImageData photo : list){
				if(photo !=null) {
					if(photo.getPacketID() != null) {
						photos.add(photo.getPacketID());
					} else if(photo.getFilepath()!=null){
						files.add(FileSharingUtils.getUriFromRealPath(photo.getFilepath()));
					}
				}
			}
			intent.putStringArrayListExtra(TAG_IMAGE_ONLY, photos);
			intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
		}
		return intent;
	}
	
	/**
	 * Sorts the caller's list in place, in ascending getChatDate order, so packet IDs are
	 * forwarded in that order. Entries that are null or whose ID StringHelper.isNull rejects are
	 * left out. A null or empty list adds no extra.
	 */
	private static Intent populateContentV3(Intent intent,
			List<ChattingData> chatMessages) {
		if(chatMessages!=null && !chatMessages.isEmpty()) {
			ArrayList<String> packetIDs = new ArrayList<>();
			Collections.sort(chatMessages, dateComparator);
			for (ChattingData chattingData : chatMessages) {
				if(chattingData!=null && !StringHelper.isNull(chattingData.getPacketID())){
					packetIDs.add(chattingData.getPacketID());
				}
			}
			intent.putStringArrayListExtra(TAG_PACKET_ID, packetIDs);
		}
		return intent;
	}
	
	/**
	 * Sorts each bubble into three extras: media bubbles by packet ID under "fileSharing", message
	 * and sticker text under EXTRA_TEXT, and vCards under "Contact". COMB_ bubbles add both their
	 * media or contact and their text. Bubbles with no type are skipped.
	 */
	private static Intent populateContentV2(Intent intent, List<ChattingData> chatMessages) {
		if (chatMessages != null) {
			ArrayList<String> uploads = new ArrayList<>();
			ArrayList<String> text = new ArrayList<>();
			ArrayList<String> contacts = new ArrayList<>();
			for (ChattingData chatMessage : chatMessages) {
				if (chatMessage.getBubbleType() != null) {
					String tempText = null;
					
					switch (chatMessage.getBubbleType()) {
					case ONLY_PHOTO:
					case ONLY_VIDEO:
					case ONLY_AUDIO:
					case ONLY_FILE_TRANSFER:
						uploads.add(chatMessage.getPacketID());
						break;

					case ONLY_CONTACT:
						tempText = getContact(chatMessage.getContact());
						if (tempText != null) {
							contacts.add(tempText);
						}
						break;

					case ONLY_STICKERS:
						tempText = getStickers(chatMessage.getSticker());
						if (tempText != null) {
							text.add(tempText);
						}
						break;

					case ONLY_MESSAGE:
						tempText = getMessage(chatMessage.getText());
						if (tempText != null) {
							text.add(tempText);
						}
						break;

					case COMB_MESSAGE_AUDIO:
						uploads.add(chatMessage.getPacketID());
						tempText = getMessage(chatMessage.getText());
						if (tempText != null) {
							text.add(tempText);
						}
						break;

					case COMB_MESSAGE_PHOTO:
						uploads.add(chatMessage.getPacketID());
						tempText = getMessage(chatMessage.getText());
						if (tempText != null) {
							text.add(tempText);
						}
						break;

					case COMB_MESSAGE_CONTACT:
						tempText = getContact(chatMessage.getContact());
						if (tempText != null) {
							contacts.add(tempText);
						}
						tempText = getMessage(chatMessage.getText());
						if (tempText != null) {
							text.add(tempText);
						}
						break;

					case COMB_MESSAGE_VIDEO:
						uploads.add(chatMessage.getPacketID());
						tempText = getMessage(chatMessage.getText());
						if (tempText != null) {
							text.add(tempText);
						}
						break;

					case COMB_MESSAGE_FILE_TRANSFER:
						uploads.add(chatMessage.getPacketID());
						tempText = getMessage(chatMessage.getText());
						if (tempText != null) {
							text.add(tempText);
						}
						break;
					default:
						break;
					}
				}
			}
			intent.putStringArrayListExtra("fileSharing", uploads);
			intent.putStringArrayListExtra(Intent.EXTRA_TEXT, text);
			intent.putStringArrayListExtra("Contact", contacts);
		}
		return intent;
	}

	/**
	 * Same sorting as populateContentV2, except that media are passed as Uris built from stored
	 * file paths under EXTRA_STREAM. Media whose object or path is missing are left out instead of
	 * being sent by ID.
	 */
	private static Intent populateContent(Intent intent, List<ChattingData> chatMessages) {
		if (chatMessages != null) {
			ArrayList<Uri> uploads = new ArrayList<>();
			ArrayList<String> text = new ArrayList<>();
			ArrayList<String> contacts = new ArrayList<>();
			for (ChattingData chatMessage : chatMessages) {
				if (chatMessage.getBubbleType() != null) {
					String tempText = null;
					Uri tempUri = null;
					
					switch (chatMessage.getBubbleType()) {
					case ONLY_PHOTO:
						tempUri = getURIPhoto(chatMessage.getPhoto());
						if (tempUri != null) {
							uploads.add(tempUri);
						}
						break;

					case ONLY_VIDEO:
						tempUri = getURIVideo(chatMessage.getVideo());
						if (tempUri != null) {
							uploads.add(tempUri);
						}
						break;

					case ONLY_AUDIO:
						tempUri = getURIAudio(chatMessage.getAudio());
						if (tempUri != null) {
							uploads.add(tempUri);
						}
						break;

					case ONLY_FILE_TRANSFER:
						tempUri = getURIDocument(chatMessage.getDocumentData());
						if (tempUri != null) {
							uploads.add(tempUri);
						}
						break;

					case ONLY_CONTACT:
						tempText = getContact(chatMessage.getContact());
						if (tempText != null) {
							contacts.add(tempText);
						}
						break;

					case ONLY_STICKERS:
						tempText = getStickers(chatMessage.getSticker());
						if (tempText != null) {
							text.add(tempText);
						}
						break;

					case ONLY_MESSAGE:
						tempText = getMessage(chatMessage.getText());
						if (tempText != null) {
							text.add(tempText);
						}
						break;

					case COMB_MESSAGE_AUDIO:
						tempUri = getURIAudio(chatMessage.getAudio());
						if (tempUri != null) {
							uploads.add(tempUri);
						}
						tempText = getMessage(chatMessage.getText());
						if (tempText != null) {
							text.add(tempText);
						}
						break;

					case COMB_MESSAGE_PHOTO:
						tempUri = getURIPhoto(chatMessage.getPhoto());
						if (tempUri != null) {
							uploads.add(tempUri);
						}
						tempText = getMessage(chatMessage.getText());
						if (tempText != null) {
							text.add(tempText);
						}
						break;

					case COMB_MESSAGE_CONTACT:
						tempText = getContact(chatMessage.getContact());
						if (tempText != null) {
							contacts.add(tempText);
						}
						tempText = getMessage(chatMessage.getText());
						if (tempText != null) {
							text.add(tempText);
						}
						break;

					case COMB_MESSAGE_VIDEO:
						tempUri = getURIVideo(chatMessage.getVideo());
						if (tempUri != null) {
							uploads.add(tempUri);
						}
						tempText = getMessage(chatMessage.getText());
						if (tempText != null) {
							text.add(tempText);
						}
						break;

					case COMB_MESSAGE_FILE_TRANSFER:
						tempUri = getURIDocument(chatMessage.getDocumentData());
						if (tempUri != null) {
							uploads.add(tempUri);
						}
						tempText = getMessage(chatMessage.getText());
						if (tempText != null) {
							text.add(tempText);
						}
						break;
					default:
						break;
					}
				}
			}
			intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uploads);
			intent.putStringArrayListExtra(Intent.EXTRA_TEXT, text);
			intent.putStringArrayListExtra("Contact", contacts);
		}
		return intent;
	}	
	
	public Intent FowardIntent(ArrayList<ChatMessage> chatMessages, Class<?> classes, Context context) {
		Intent intent = null;
		if (classes != null) {
			intent = new Intent(context, classes);
		} else {
			intent = new Intent();
			intent.setType("image/*");
		}

		intent.setAction(Intent.ACTION_SEND_MULTIPLE);
		intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, getImageUri(chatMessages));
		intent.putStringArrayListExtra(Intent.EXTRA_TEXT, getText(chatMessages));
		intent.putStringArrayListExtra("Contact", getContact(chatMessages));
		return intent;
	}
	
	/**
	 * Each message's image path becomes a file Uri. A message with no image or no path throws
	 * inside the try and is skipped silently, so the list holds only the messages that resolved.
	 */
	public ArrayList<Uri> getImageUri(ArrayList<ChatMessage> chatMessages) {
		ArrayList<Uri> temp = new ArrayList<>();
		for (ChatMessage chatMessage : chatMessages) {
			try {
				File file = new File(chatMessage.getImageMessage().getImagePath());
				Uri uri = Uri.fromFile(file);
				temp.add(uri);
			} catch (Exception e) {
			}
		}
		return temp;
	}

	/**
	 * Unlike getMessage, a message with both emoticon and plain text adds two entries. A sticker
	 * is used only when there is no normal message, and is converted by
	 * CustomMessageConverter.buildStickers. Failures are skipped silently.
	 */
	public ArrayList<String> getText(ArrayList<ChatMessage> chatMessages) {
		ArrayList<String> temp = new ArrayList<String>();
		for (ChatMessage chatMessage : chatMessages) {
			try {
				if (chatMessage.getNormalMessage() != null) {
					if (chatMessage.getNormalMessage().getEmoticonMessage() != null) {
						temp.add(chatMessage.getNormalMessage().getEmoticonMessage().toString());
					}
					if (chatMessage.getNormalMessage().getNormalMessage() != null) {
						temp.add(chatMessage.getNormalMessage().getNormalMessage());
					}
				} else if (chatMessage.getStickerMessage() != null) {
					temp.add(CustomMessageConverter.getInstance().buildStickers(
							chatMessage.getStickerMessage().getImageMessage()));
				}
			} catch (Exception e) {
			}
		}
		return temp;
	}

	/**
	 * Applies the same marker rule as the private getContact to each message. An entry that throws
	 * is logged and left out.
	 */
	public ArrayList<String> getContact(ArrayList<ChatMessage> chatMessages) {
		ArrayList<String> temp = new ArrayList<String>();
		for (ChatMessage chatMessage : chatMessages) {
			try {
				if (chatMessage.getContactMessage() != null
						&& chatMessage.getContactMessage().getVcardString() != null) {
					if (chatMessage.getContactMessage().getVcardString().contains("||^|RHM-CONTACT|^||")) {
						temp.add(CustomMessageConverter.getInstance().splitDelimiter(chatMessage.getContactMessage().getVcardString())[1]);
					} else {
						temp.add(chatMessage.getContactMessage().getVcardString());
					}

				}
			} catch (Exception e) {
				LoggerUtils.getInstance().writeLogError(logger, "Exception in get Text ",e);
			}
		}
		return temp;
	}
	
	

	/**
	 * Orders by getChatDate in ascending compareTo order. populateContentV3 uses it before
	 * collecting packet IDs.
	 */
	private static final Comparator<ChattingData> dateComparator = new Comparator<ChattingData>(){
		@Override
		public int compare(ChattingData lhs, ChattingData rhs) {
			return lhs.getChatDate().compareTo(rhs.getChatDate());
		}
    };
}
