/*
 * Shows a directory listing and returns the file the user taps to the caller, or walks into the
 * folder they tap. FileManager tracks the current directory, the sort order and hidden-file
 * visibility, and EventHandler loads listings into its inner TableRow adapter. Back moves up
 * through getPreviousDir; at "/" the first press only shows a toast and a second press finishes.
 * The sort button opens a dialog that rebuilds the handler and adapter in the same directory.
 * Settings come from shared preferences, and a saved "location" reopens the last directory.
 */
package com.milenex.rhmessenger.activity;

import android.app.Dialog;
import android.app.ListActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.adapter.SimpleAdapter;
import com.milenex.rhmessenger.widget.RHMActionBar;

import java.io.File;
import java.util.Comparator;

/*
 * File picker list. Browses directories and returns the chosen file
 * to the caller.
 */
public final class FileViewerActivity extends ListActivity {
	public static final String ACTION_WIDGET = "com.nexes.manager.Main.ACTION_WIDGET";

	// Menus
	private static final int MENU_MKDIR = 0;
	private static final int MENU_SETTING = 1;
	private static final int MENU_SEARCH = 2;
	private static final int MENU_SPACE = 3;
	private static final int MENU_QUIT = 4;

	private static final int D_MENU_DELETE = 5;
	private static final int D_MENU_RENAME = 6;
	private static final int D_MENU_COPY = 7;
	private static final int D_MENU_PASTE = 8;
	private static final int D_MENU_MOVE = 48;

	private static final int F_MENU_DELETE = 10;
	private static final int F_MENU_RENAME = 11;
	private static final int F_MENU_ATTACH = 12;
	private static final int F_MENU_COPY = 13;
	private static final int F_MENU_MOVE = 32;

	private static final int D_MENU_ZIP = 14;
	private static final int D_MENU_UNZIP = 15;

	private static final int SETTING_REQ = 16;

	private static final int SEARCH_B = 9;

	// String constants
	private static final String PREFS_NAME = "ManagerPrefsFile";
	private static final String PREFS_HIDDEN = "hidden";
	private static final String PREFS_THUMBNAIL = "thumbnail";
	private static final String PREFS_STORAGE = "sdcard space";
	private static final String PREFS_COLOR = "color";
	private static final String PREFS_SORT = "sort";

	// Member variables
	private EventHandler mHandler;
	private TextView mPathLabel;
	private TextView mDetailLabel;
	private TextView mStorageLabel;

	private String mZippedTarget;
	private String mSelectedListItem;
	private String mCopiedTarget;

	private boolean mReturnIntent = false;
	private boolean mHoldingFile = false;
	private boolean mHoldingZip = false;
	/**
	 * Becomes false after the first back press at "/", so the next one finishes; entering any
	 * folder sets it true again.
	 */
	private boolean mUseBackKey = true;
	/**
	 * Last sort id picked in the sort dialog; onActivityResult saves this value as the sort
	 * preference.
	 */
	private int currentSort = 0;

	private FileManager mFileMag;
	private EventHandler.TableRow mTable;
	private SharedPreferences mSettings;
	private RHMActionBar actionBar;
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.file_viewer);

		// Defaults when nothing is stored: hidden files off, thumbnails on, white text, sort id 1
		// (alphabetical).
		mSettings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);

		boolean hide = mSettings.getBoolean(PREFS_HIDDEN, false);
		boolean thumb = mSettings.getBoolean(PREFS_THUMBNAIL, true);
		mSettings.getInt(PREFS_STORAGE, 0);
		int color = mSettings.getInt(PREFS_COLOR, Color.WHITE);
		int sort = mSettings.getInt(PREFS_SORT, 1);
		
		mFileMag = new FileManager();
		mFileMag.setShowHiddenFiles(hide);
		mFileMag.setSortType(sort);

		// A restored instance reopens the directory that onSaveInstanceState stored under
		// "location".
		if (savedInstanceState != null)
			mHandler = new EventHandler(this, mFileMag, savedInstanceState
					.getString("location"));
		else
			mHandler = new EventHandler(this, mFileMag);

		mHandler.setTextColor(color);
		mHandler.setShowThumbnails(thumb);
		// TableRow is an inner class of EventHandler, so each adapter belongs to one handler
		// instance and must be recreated whenever the handler is.
		mTable = mHandler.new TableRow();
		actionBar=(RHMActionBar)findViewById(R.id.actionBar);
		// The first listener treats the action bar's back control as the back key; the second
		// opens the sort chooser dialog.
		actionBar.initiateContent( getString(R.string.file_title), getString(R.string.file_sort), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onKeyDown(KeyEvent.KEYCODE_BACK,null);
			}
		}, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(FileViewerActivity.this!=null&&!FileViewerActivity.this.isFinishing()) {
					final Dialog aToast = new Dialog(FileViewerActivity.this, R.style.alert_dialog_custom);
					aToast.requestWindowFeature(Window.FEATURE_NO_TITLE);
					aToast.setContentView(R.layout.ui_toast_listview);
					TextView mTitle = (TextView) aToast.findViewById(R.id.toast_title);
					Button mButton = (Button) aToast.findViewById(R.id.toast_btn1);
					ListView listView = (ListView) aToast.findViewById(R.id.list_toast_content);
					final SimpleAdapter mAdapter = new SimpleAdapter(FileViewerActivity.this, getResources().getStringArray(R.array.file_sort_arrays));
					mTitle.setText(R.string.file_sort_prompt);
					mButton.setText(R.string.action_button_cancel);
					mButton.setVisibility(View.VISIBLE);
					mButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							aToast.dismiss();
						}
					});
					listView.setAdapter(mAdapter);
					listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							String value = mAdapter.getItem(position);
							if (value != null) {
								if (mTable == null)
									return;
								int sort = getSortType(value);
								currentSort = sort;
								if (mFileMag != null) mFileMag.setSortType(sort);

								// Rebuilds the handler at the current directory so the list
								// reloads there with the new order, using the color and thumbnail
								// values read in onCreate.
								mHandler = new EventHandler(FileViewerActivity.this, mFileMag, mFileMag.getCurrentDir());
								mHandler.setTextColor(color);
								mHandler.setShowThumbnails(thumb);

								// A new handler needs its own TableRow, set as the adapter on both
								// the handler and the ListActivity.
								mTable = mHandler.new TableRow();
								mHandler.setListAdapter(mTable);
								setListAdapter(mTable);
								aToast.dismiss();
							}
						}
					});
					aToast.dismiss();
					aToast.show();
				}
			}
		});
		mHandler.setListAdapter(mTable);
		setListAdapter(mTable);
	}

	/*
	 * Translates a sort label to its sort id
	 */
	private int getSortType(String value) {
		// Compares the label with the sort string resources: alphabetical gives 1, type 2, size 3,
		// date 4. A null label, no FileManager or an unmatched label falls back to 1; for example,
		// the size label gives 3.
		if (value == null || mFileMag == null) return 1;

		if (value.equals(getString(R.string.file_sort_alp))) {
			return 1;
		} else if (value.equals(getString(R.string.file_sort_size))) {
			return 3;
		} else if (value.equals(getString(R.string.file_sort_type))) {
			return 2;
		} else if (value.equals(getString(R.string.file_sort_date))) {
			return 4;
		}
		return 1;
	}

	/*
	 * Returns the comparator for a sort id
	 */
	private Comparator getSortType(int value) {
		Comparator comp;
		// Alphabetical is a static FileManager comparator, while size, type and date are read from
		// the mFileMag instance; unknown ids fall back to alphabetical.
		if (value == 1) {
			comp = FileManager.alph;
		} else if (value == 3) {
			comp = mFileMag.size;
		} else if (value == 2) {
			comp = mFileMag.type;
		} else if (value == 4) {
			comp = mFileMag.date;
		} else {
			comp = FileManager.alph;
		}
		return comp;
	}

	/*
	 * Stores the current directory so it can be restored.
	 *
	 * @see android.app.Activity#onSaveInstanceState(android.os.Bundle)
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// onCreate reads this key back to restore the directory.
		outState.putString("location", mFileMag.getCurrentDir());
	}

	private void returnIntentResults(File data) {
		mReturnIntent = false;

		Intent ret = new Intent();
		// The file goes back as the result intent's data Uri before the activity finishes.
		ret.setData(Uri.fromFile(data));
		setResult(RESULT_OK, ret);

		finish();
	}

	/*
	 * Shows the total and available space of the external storage.
	 */
	private void updateStorageLabel() {
		int kb = 1024;
		StatFs fs = new StatFs(Environment.getExternalStorageDirectory().getPath());

		// Sizes are in kilobytes: the block size is divided by 1024 with integer division, then
		// multiplied by the block count. With 4096-byte blocks and 1,000,000 blocks the total is
		// 4,000,000 KB, and dividing by 1048576 shows 3.81 GB.
		long total = fs.getBlockCount() * (fs.getBlockSize() / kb);
		long aval = fs.getAvailableBlocks() * (fs.getBlockSize() / kb);

		mStorageLabel.setText(String.format("sdcard: " + "Total %.2f GB \t\t" + "Available %.2f GB",
				((double) total / (1048576)), ((double) aval / (1048576))));
	}

	/*
	 * Handles the events on the list based on the current state of the Manager
	 *
	 * @see android.app.ListActivity#onListItemClick(android.widget.ListView, android.view.View, int,
	 * long)
	 */
	@Override
	public void onListItemClick(ListView parent, View view, int position, long id) {
		String item = mHandler.getData(position);
		boolean multiSelect = mHandler.isMultiSelected();
		// The path is the current directory joined with the tapped name by "/".
		File file = new File(mFileMag.getCurrentDir() + "/" + item);

		try {
			item.substring(item.lastIndexOf("."), item.length());
		} catch (IndexOutOfBoundsException e) {
		}

		if (multiSelect) {
			// In multi-select mode a tap records the position and path instead of opening
			// anything.
			mTable.addMultiPosition(position, file.getPath());
		} else if (file.isDirectory()) {
			if (file.canRead()) {
				// The thumbnail thread is stopped before the listing is replaced by the next
				// directory.
				mHandler.stopThumbnailThread();
				mHandler.updateDirectory(mFileMag.getNextDir(item, false));

				// Entering a folder rearms the back key, so a later back press at "/" shows the
				// toast again.
				if (!mUseBackKey)
					mUseBackKey = true;
			} else
				Toast.makeText(this, "Can't read folder due to permissions",
						Toast.LENGTH_SHORT).show();
		} else {
			// A tapped file is returned as the absolute path in the "file" extra, not as a data
			// Uri.
			Intent intent = new Intent();
			intent.putExtra("file", file.getAbsolutePath());
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	/*
	 * Takes results from the preferences view and sets the current settings
	 *
	 * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		SharedPreferences.Editor editor = mSettings.edit();

		// Preference requestCode
		if (requestCode == SETTING_REQ && resultCode == RESULT_CANCELED) {
			boolean check = data.getBooleanExtra("HIDDEN", false);
			boolean thumbnail = data.getBooleanExtra("THUMBNAIL", true);
			int color = data.getIntExtra("COLOR", Color.WHITE);
			int sort = currentSort;
			int space = data.getIntExtra("SPACE", 0);

			editor.putBoolean(PREFS_HIDDEN, check);
			editor.putBoolean(PREFS_THUMBNAIL, thumbnail);
			editor.putInt(PREFS_COLOR, color);
			editor.putInt(PREFS_SORT, sort);
			editor.putInt(PREFS_STORAGE, space);
			// commit writes synchronously, so the new values are stored before they are applied
			// below.
			editor.commit();

			mFileMag.setShowHiddenFiles(check);
			mFileMag.setSortType(sort);

			mHandler.setTextColor(color);
			mHandler.setShowThumbnails(thumbnail);

			// The stored space integer is passed straight to setVisibility as a View visibility
			// value.
			mStorageLabel.setVisibility(space);
			// Reloads the current directory so the new hidden-file and sort settings show at once.
			mHandler.updateDirectory(mFileMag.getNextDir(mFileMag
					.getCurrentDir(), true));
		}
	}

	/*
	 * Handles the search and back keys.
	 *
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	public boolean onKeyDown(int keycode, KeyEvent event) {
		boolean handled = false;
		// The current directory decides between going up a level and the two-step exit at "/".
		String current = mFileMag.getCurrentDir();

		if (keycode == KeyEvent.KEYCODE_SEARCH) {
			showDialog(SEARCH_B);
			handled = true;
		} else if (keycode == KeyEvent.KEYCODE_BACK && mUseBackKey && !current.equals("/")) {
			// During multi-select, back is consumed but the directory does not change.
			if (!mHandler.isMultiSelected()) {
				mHandler.stopThumbnailThread();
				mHandler.updateDirectory(mFileMag.getPreviousDir());
			}

			handled = true;
		} else if (keycode == KeyEvent.KEYCODE_BACK && mUseBackKey && current.equals("/")) {
			Toast.makeText(this, "Press back again to quit.", Toast.LENGTH_SHORT).show();

			if (mHandler.isMultiSelected());

			handled = false;
			mUseBackKey = false;
		} else if (keycode == KeyEvent.KEYCODE_BACK && !mUseBackKey && current.equals("/")) {
			// Reached only when back is pressed at "/" after the warning toast.
			finish();
			handled = false;
		}

		return handled;
	}
}
