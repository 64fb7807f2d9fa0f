/*
 * Holds distinct integer codes from 100 to 117, each name mapped to its own value. Code that
 * compares a returned code against them can then tell the actions apart, so any new code needs a
 * value not already used here.
 */
package com.milenex.inphochat.sharingfile;

public class AppConstant {

	public final static int CROP_CONSTANT = 100;
	public final static int CONTACT_CONSTANT = 101;
	public final static int PHOTO_CONSTANT = 102;
	public final static int CAMERA_CONSTANT = 103;

	public final static int REQUEST_NEW = 104;
	public final static int REQUEST_EXISTING = 105;
	public final static int FORWARD_CONSTANT = 106;
	public final static int AUDIO_CONSTANT = 107;
	public final static int VIDEO_CONSTANT = 108;

	public final static int AUDIO_GALLERY_CONSTANT = 109;
	public final static int VIDEO_GALLERY_CONSTANT = 110;
	public final static int AUDIO_KITKAT_GALLERY_CONSTANT = 111;
	public final static int VIDEO_KITKAT_GALLERY_CONSTANT = 112;
	public final static int IMAGE_KITKAT_GALLERY_CONSTANT = 113;
	
	public final static int CHANNEL_GET_DETAIL = 114;
	
	public final static int FILE_VIEWER_CONSTANT = 115;
	
	public final static int TAKE_ACTION_CHANNEL_FLAG = 116;
	
	public final static int TAKE_ACTION_CHANNEL_MESSAGE_FLAG = 117;
	
	
}
