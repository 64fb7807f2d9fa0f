/*
 * Replays a recovery log of chat stanzas into the local database and reports progress as it goes.
 * run reads the first entry listed in the given directory as a JSON list of items and passes each
 * one to processMessage. processMessage parses the stanza, hands it to MessageHandler, then
 * corrects read and sent flags through updateState. Stored messages whose body describes a file
 * transfer go to addTemporaryDownload, which queues missing files on the shared MessageAttachment
 * singleton; that queue is processed once, after the whole list.
 */
package com.milenex.inphochat.recovery;

import android.os.Bundle;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.cache.Cache;
import com.milenex.inphochat.client.ChatManager;
import com.milenex.inphochat.client.XMPPClientConnection;
import com.milenex.inphochat.client.handler.message.MessageHandler;
import com.milenex.inphochat.data.BroadcastRepository;
import com.milenex.inphochat.data.ChannelsRepository;
import com.milenex.inphochat.data.GroupRepository;
import com.milenex.inphochat.data.MessageRepository;
import com.milenex.inphochat.data.UserRepository;
import com.milenex.inphochat.json.model.MessageJsonBundle;
import com.milenex.inphochat.modeldata.Broadcast;
import com.milenex.inphochat.modeldata.Channel;
import com.milenex.inphochat.modeldata.Group;
import com.milenex.inphochat.modeldata.TempDownload;
import com.milenex.inphochat.modeldata.User;
import com.milenex.inphochat.utils.BadgeUtils;
import com.milenex.inphochat.utils.CalendarUtils;
import com.milenex.inphochat.utils.CustomMessageConverter;
import com.milenex.inphochat.utils.FilesUtils;
import com.milenex.inphochat.utils.ObjectMapperUtils;
import com.milenex.inphochat.utils.ParsingPacketUtils;
import com.milenex.inphochat.utils.StringHelper;

import java.io.File;
import java.io.IOException;
import java.util.Date;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.util.PacketParserUtils;
import org.xmlpull.v1.XmlPullParser;

public class MessageRecoveryReader {
	
	private final Logger logger = LoggerFactory.getLogger(MessageRecoveryReader.class) ;
	
	/**
	 * Directory expected to hold the recovery log; only its first listed entry is read.
	 */
	private final File parentDir ;
	

	public MessageRecoveryReader(File parentDir) {
		this.parentDir = parentDir ;
	}
	
	/**
	 * Progress runs from 0 to 100: it is set to 50 once the file is parsed, and the other 50 is
	 * split evenly across the items. Errors reading or mapping the file propagate to the caller,
	 * but errors in single items do not, because processMessage catches them.
	 */
	public void run(MessageRecoverAsync async , MessageRecoveryProgress publishProgress) throws JsonParseException, JsonMappingException, IOException {
		MessageRecoveryLogger.log(logger, "Start reading message recovery log");
		
		File myFile = null ;
		
		// File.listFiles gives no guaranteed order, so if several files are present, which one
		// gets read is not fixed.
		if(parentDir.isDirectory()) {
			File[] files = parentDir.listFiles() ;
			
			if(files.length > 0) {
				myFile = files[0] ;
			}
		}
		
		if(myFile != null) {
			JSONMessage messages = MessageObjectMapper.getInstance().getObjectMapper().readValue(myFile, JSONMessage.class) ;
			publishProgress.progress = 50 ;
			async.publish(MessageRecovery.snapshot(publishProgress));
			
			if(messages != null && messages.getMessages() != null && !messages.getMessages().isEmpty()){
				MessageRecoveryLogger.log(logger, "message recover size is : "+messages.getMessages().size());
				
				// Example: with 4 items, rest is 50 and each item adds 12.5, giving 62.5, 75, 87.5
				// and then 100, which the clamp below reports as 99.
				double rest = 100 - publishProgress.progress ;
				double increPercent = rest / messages.getMessages().size() ;
				
				for(JSONMessageItem messageItem : messages.getMessages()) {
					processMessage(messageItem) ;
					double temp = publishProgress.progress + increPercent ;
					
					if(temp >= 100)
						publishProgress.progress = 99 ;
					else 
						publishProgress.progress = temp ;
					
					async.publish(MessageRecovery.snapshot(publishProgress));
				}
				
				// Runs only after every item is processed, so the downloads queued by all items
				// are handled together before the badge is refreshed.
				MessageAttachment.getInstance().process();
				BadgeUtils.getBadge();
			} else {
				MessageRecoveryLogger.log(logger, "message recover size is empty");
			}
		}
	}
	
	/**
	 * Null items and items without a stanza are skipped. Any exception is logged and swallowed, so
	 * one bad item does not stop the recovery loop.
	 */
	private void processMessage(JSONMessageItem item) {
		if(item != null && item.getStanza() != null) {
			try {
				XmlPullParser parser = ParsingPacketUtils.getMessageParser(item.getStanza()) ;
				
				// Only stanzas whose root element is message are replayed; other stanza kinds are
				// ignored.
				if(parser.getName().equals("message")) {
					Packet packetMessage = PacketParserUtils.parseMessage(parser) ;
					Message message = (Message)packetMessage ;
					
					// The packet ID keys every database lookup below, and the timestamp becomes
					// the send time passed to the handler, so both must be present.
					if(message.getPacketID() != null && item.getTimestamp() != null) {
						Date timestamp =  CalendarUtils.getInstance().getSendTime(item.getTimestamp());
						MessageHandler.getInstance().handleReceivedMessage(message, true, true,timestamp) ;
					
						//update read record
						if(message.getBroadcast() != null && message.getBroadcast() && (item.getRecipientStatus() != null && !item.getRecipientStatus().isEmpty())) {
							// Broadcast path: the broadcast row counts as sent when the item state
							// is sent, pushed, read or acked, and each recipient's own copy of the
							// message takes that recipient's status.
							Broadcast broadcast = BroadcastRepository.getInstance().getBroadcastByID(message.getPacketID());
							
							if(broadcast != null) {
								broadcast.setSent(item.getState().equalsIgnoreCase("sent") || item.getState().equalsIgnoreCase("pushed") || item.getState().equalsIgnoreCase("read")
										|| item.getState().equalsIgnoreCase("acked")) ;
								BroadcastRepository.getInstance().update(broadcast);
							}
							
							com.milenex.inphochat.modeldata.Message dbMessage = null ;
							// dbMessage is reassigned for each recipient whose user is found, so
							// the download check after the loop sees only the copy looked up for
							// the last such recipient.
							for(JSONRecipientStatus recipient : item.getRecipientStatus()) {
								if(recipient != null && !StringHelper.isNull(recipient.getRecipient())) {
									// The recipient field is a user ID that is turned into a JID
									// before the user lookup; recipients with no matching user are
									// skipped.
									User user = UserRepository.getInstance().getUserByJID(XMPPClientConnection.getInstance().getJIDofUserID(recipient.getRecipient())) ;
									if(user != null) {
										dbMessage = MessageRepository.getInstance().getMessageByPacketIDUserID(message.getPacketID(),user.getUserID()) ;
										updateState(dbMessage,recipient.getStatus(),message.getPacketID());
									}
								}
							}
							
							addTemporaryDownload(dbMessage) ;
						} else {
							// Direct path: the one stored message with this packet ID takes the
							// item state; if there is no state, nothing is updated or queued.
							if(item.getState() != null ) {
								com.milenex.inphochat.modeldata.Message dbMessage = MessageRepository.getInstance().getMessageByPacketID(message.getPacketID()) ;
								updateState(dbMessage,item.getState(),message.getPacketID());
								addTemporaryDownload(dbMessage) ;
							}
						}
						
					}
				}
			} catch(Exception e) {
				logger.error("Exception in parsing xml message", e);
			}
		}
	}

	/**
	 * Queues a media download for a stored message whose body holds a transfer block with a type
	 * element that FilesUtils.FileType recognises.
	 */
	private void addTemporaryDownload(com.milenex.inphochat.modeldata.Message message) {
		if(message != null && !StringHelper.isNull(message.getText())) {
			String body = message.getText() ;
			
			if(body.contains("</transfer>") && body.contains("<type>") && body.contains("</type>")) {
				String imageType = CustomMessageConverter.getInstance().getType(body) ;
				Bundle bundle = ChatManager.getInstance().buildBundleMedia(body) ;
				FilesUtils.FileType fileType = FilesUtils.FileType.getEnum(imageType) ;
				
				if(fileType != null) {
					String filename = bundle.getString("fileName") ;
					String localFilename = filename ;
					
					// The local name starts as the server file name and is replaced by the image
					// local name from the message's JSON extras when they parse; a parse error
					// keeps the default.
					if(!StringHelper.isNull(message.getBundleExtra())) {
						try {
							MessageJsonBundle bundleExtra = ObjectMapperUtils.getInstance().getObjectMapper().readValue(message.getBundleExtra(), MessageJsonBundle.class) ;
							if(bundleExtra != null)
								localFilename = bundleExtra.getImageLocalName() ;
						} catch (Exception e) {
							logger.error("Exception in parsing message extra", e);
						}
					}
					
					String url = bundle.getString("url") ;
					String fileLength = bundle.getString("fileLength") ;
					String senderJID = getSenderJIDFromMessage(message) ;
					// A missing or non-numeric length is logged and leaves the length at 0; the
					// download is still queued.
					long tempLength = Long.valueOf(0) ;
					
					try {
						tempLength = Long.parseLong(fileLength) ;
					} catch(Exception e) {
						logger.error("Exception ", e);
					}
					
					TempDownload tempDownload = new TempDownload(senderJID, imageType, url, message.getPacketID(), filename, localFilename, null, message.getDelayTimestamp(), tempLength, false, false) ;
					
					String filePath = MessageAttachment.getInstance().getImageFilePath(tempDownload) ;
					boolean isFileExist = false ;
					
					// Nothing is queued when MessageAttachment gives no path or when the file
					// already exists there.
					if(filePath != null) {
						if(new File(filePath).exists())
							isFileExist = true ;
						
						if(!isFileExist)
							MessageAttachment.getInstance().add(tempDownload);
					}
				}
				
			}
		}
	}

	/**
	 * Outgoing messages resolve to the active account's JID. Incoming messages try the user, then
	 * the group, then the channel, and the first that resolves wins; the channel case returns its
	 * channel key. Returns null when nothing resolves.
	 */
	private String getSenderJIDFromMessage(com.milenex.inphochat.modeldata.Message message) {
        String senderJID = null ;
        if(message != null) { 
            if(!message.getIncoming()) {
                senderJID = Cache.getActiveAccount().getJid() ;
            } else {
            	
                if(message.getUser() != null) {
                    User user = UserRepository.getInstance().getUserByUserID(message.getUser().getUserID()) ;
                    if(user != null) {
                        senderJID = user.getUserJID() ;
                        return senderJID ;
                    }                
                }
                
                if(message.getGroup() != null) {
                    Group group = GroupRepository.getInstance().getGroupByGroupID(message.getGroup().getGroupID()) ;
                    if(group != null) {
                        senderJID = group.getGroupJID() ;
                        return senderJID ;
                    }
                }
                
                if(message.getChannel() != null) {
                    Channel channel = ChannelsRepository.getInstance().getChannelsByChannelId(message.getChannel().getChannelId()) ;
                    if(channel != null) {
                        senderJID = channel.getChannelKey() ;
                    }
                }
            }
        }
        
        
        return senderJID ;
    }	
	
	/**
	 * Statuses are compared ignoring case. Sent or pushed marks the message sent and unread, read
	 * or acked marks it sent and read, and both clear the error flag. Any other status leaves the
	 * row untouched, and a missing row is only logged.
	 */
	private void updateState(com.milenex.inphochat.modeldata.Message dbMessage, String status, String packetID) {
		if(dbMessage == null) {
			MessageRecoveryLogger.log(logger, "This message is not existed in database : "+packetID);
		} else {
			if(status.equalsIgnoreCase("sent") || status.equalsIgnoreCase("pushed")) {
				dbMessage.setRead(false) ;
				dbMessage.setSent(true) ;
				dbMessage.setError(false) ;
				MessageRepository.getInstance().update(dbMessage);
			} else if(status.equalsIgnoreCase("read") || status.equalsIgnoreCase("acked")) {
				dbMessage.setRead(true) ;
				dbMessage.setSent(true) ;
				dbMessage.setError(false) ;
				MessageRepository.getInstance().update(dbMessage);
			}
		}
	}

}
