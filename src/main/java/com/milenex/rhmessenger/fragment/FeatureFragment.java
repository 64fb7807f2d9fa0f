/*
 * Shows a grid of chat attachment features in three columns and turns a tapped cell into the
 * matching pick or capture action. onCreateView fills the grid from ChatSetting's default list and
 * routes each item click, by the cell's label text, to getAction, which opens a gallery, camera,
 * contacts, audio, video or document flow. Each flow starts its activity through the host Activity
 * with an AppConstant request code, so results come back to the activity rather than to this
 * fragment. mContent is carried across recreation through the saved state bundle.
 */
package com.milenex.rhmessenger.fragment;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.milenex.inphochat.sharingfile.AppConstant;
import com.milenex.inphochat.utils.CalendarUtils;
import com.milenex.inphochat.utils.FilesUtils;
import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.activity.FileViewerActivity;
import com.milenex.rhmessenger.adapter.FeatureSettingListAdapter;
import com.milenex.rhmessenger.data.ChatSetting;
import com.milenex.rhmessenger.util.ChatUtils;
import com.milenex.rhmessenger.util.GalleryUtils;
import com.milenex.rhmessenger.util.IntentUtils;
import com.milenex.rhmessenger.widget.ErrorMessage;
import com.milenex.rhmessenger.widget.RHMToast;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Date;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public final class FeatureFragment extends Fragment
{
	private View mView;
	/**
	 * Holds "???" until newInstance sets it or onCreate restores a saved copy.
	 */
	private String mContent = "???";
	private ChatUtils.ChatViewType chatViewType;

	/**
	 * Sets the fields directly instead of through fragment arguments; only mContent is written to
	 * the saved state, so a fragment the system recreates has chatViewType null.
	 */
	public static FeatureFragment newInstance(ChatUtils.ChatViewType chatViewType,
			String content)
	{
		FeatureFragment fragment = new FeatureFragment();
		fragment.mContent = content;
		fragment.chatViewType = chatViewType;
		return fragment;
	}

	private static final String KEY_CONTENT = "TestFragment:Content";

	private GridView gridFeature;
	private FeatureSettingListAdapter fAdapter;

	@Override
	public void onPause()
	{
		super.onPause();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// With no saved bundle, or one lacking KEY_CONTENT, mContent keeps the value newInstance
		// gave it.
		if(savedInstanceState != null)
		{
			if(savedInstanceState.containsKey(KEY_CONTENT))
			{
				mContent = savedInstanceState.getString(KEY_CONTENT);
			}

		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		// attachToRoot is false because the fragment manager adds the returned view to container
		// itself.
		mView = inflater.inflate(R.layout.ui_feature, container, false);
		gridFeature = (GridView) mView.findViewById(R.id.view_feature);

		// Each column takes a third of the display width, for example 1080 px gives 360 px
		// columns.
		gridFeature.setColumnWidth(getActivity().getWindowManager()
				.getDefaultDisplay().getWidth()
				/ 3);

		// The adapter's labels are what getAction later matches; the activity reaches ChatSetting
		// through a WeakReference.
		fAdapter = new FeatureSettingListAdapter(getActivity(), 
				ChatSetting.getInstance()
				.getDefaultList(new WeakReference<Context>(getActivity())));

		gridFeature.setAdapter(fAdapter);
		gridFeature.setVerticalScrollBarEnabled(false);

		gridFeature.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id)
			{
				// Dispatch goes by the label text, not by pos or id, so the adapter's labels must
				// stay equal to the strings getAction compares against.
				TextView type = (TextView) view.findViewById(R.id.feature_text);
				String text = type.getText().toString();
				getAction(text);
			}
		});

		gridFeature.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// Consuming ACTION_MOVE stops the grid from scrolling; other events fall through
				// so taps still reach the item click listener.
				if(event.getAction() == MotionEvent.ACTION_MOVE)
				{
					return true;
				}
				return false;
			}
		});
		return mView;
	}

	public void getAction(String id)
	{
		// Compares case-insensitively against localized strings; the first match wins and
		// unmatched text does nothing.
		if(id.equalsIgnoreCase(getActivity().getString(R.string.choose_gallery)))
		{
			GalleryUtils.pickImageFromGallery(getActivity());
		} else if(id.equalsIgnoreCase(getActivity().getString(R.string.choose_camera)))
		{
			FilesUtils.getInstance().deleteAllFilesFromTempImages();
			takePicture();
		} else if(id.equalsIgnoreCase(getActivity().getString(R.string.choose_contact)))
		{
			Intent intent = new Intent(Intent.ACTION_PICK,
					ContactsContract.Contacts.CONTENT_URI);
			if(getActivity() != null)
			{
				// Launched from the activity, so the picked contact arrives in the activity's
				// onActivityResult under CONTACT_CONSTANT.
				getActivity().startActivityForResult(intent, AppConstant.CONTACT_CONSTANT);
			}
		} else if(id.equalsIgnoreCase(getActivity().getString(R.string.choose_audio)))
		{
			// Two-button dialog: the first button picks audio from the gallery, the second starts
			// recording.
			ErrorMessage viewVideo = new ErrorMessage(getActivity(),
					getString(R.string.pick_audio_title),
					getString(R.string.pick_audio_content),
					true,
					RHMToast.ToastButtonType.Double,
					getString(R.string.pick_audio_gallery),
					getString(R.string.pick_audio_record),
					new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							GalleryUtils.pickAudioFromGallery(getActivity());
						}
					},
					new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							IntentUtils.record(getActivity());
						}
					});
			viewVideo.show();
		} else if(id.equalsIgnoreCase(getActivity().getString(R.string.choose_video)))
		{
			ErrorMessage viewVideo = new ErrorMessage(getActivity(),
					getString(R.string.pick_video_title),
					getString(R.string.pick_video_content),
					true,
					RHMToast.ToastButtonType.Double,
					getString(R.string.pick_video_gallery),
					getString(R.string.pick_video_record),
					new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							GalleryUtils.pickVideoFromGallery(getActivity());
						}
					},
					new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							Intent takeVideoIntent = new Intent(
									MediaStore.ACTION_VIDEO_CAPTURE);
							// Capture starts only when some app can handle the intent; otherwise
							// the button does nothing.
							if(takeVideoIntent.resolveActivity(getActivity()
									.getPackageManager()) != null)
							{
								getActivity()
										.startActivityForResult(
												takeVideoIntent,
												AppConstant.VIDEO_CONSTANT);
							}
						}
					});
			viewVideo.show();
		} else if(id.equalsIgnoreCase(getActivity().getString(R.string.choose_document)))
		{
			// Opens FileViewerActivity with an empty Bundle and FILE_VIEWER_CONSTANT as request
			// code.
			IntentUtils.justSlide(getActivity(),
					FileViewerActivity.class,
					new Bundle(),
					true,
					AppConstant.FILE_VIEWER_CONSTANT);
		}
	}

	private void takePicture()
	{
		// Ensures the temp camera folder exists before a file path inside it is handed to the
		// camera.
		File folder = new File(FilesUtils.getPathTempCameraImages());
		if(!folder.exists())
		{
			folder.mkdirs();
		}
		// The file name is the current time formatted by CalendarUtils followed by .jpg.
		final File imageFile = new File(FilesUtils.getPathTempCameraImages()
				+ CalendarUtils.getInstance().getSentTime(new Date()) + ".jpg");
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		try
		{
			Uri mImageCaptureUri = null;
			String state = Environment.getExternalStorageState();
			// Without mounted external storage, EXTRA_OUTPUT is put as null instead of the file's
			// Uri.
			if(Environment.MEDIA_MOUNTED.equals(state))
			{
				mImageCaptureUri = Uri.fromFile(imageFile);
			}
			intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);

			intent.putExtra("return-data", true);
			// If no camera activity exists, the ActivityNotFoundException is caught and the tap
			// has no effect.
			getActivity().startActivityForResult(intent, AppConstant.CAMERA_CONSTANT);
		} catch(ActivityNotFoundException e)
		{

		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Only mContent is saved; chatViewType is not.
		outState.putString(KEY_CONTENT, mContent);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}
}
