/*
 * Shows a conversation's shared images in a grid and opens one in ImageViewerPagerFragmentActivity
 * when tapped. onCreate sets the layout and calls findViewUIId, which finds the grid and then runs
 * setPreCondition. That reads the conversation JID from the "message" extra and attaches an
 * ImageAdapter, after which createListener wires item clicks. Each click reads the image details
 * from text views inside the tapped cell and passes them on as extras.
 */
package com.milenex.rhmessenger.fragmentactivity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.utils.LoggerUtils;
import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.adapter.ImageAdapter;

@SuppressLint({ "HandlerLeak", "SimpleDateFormat" })
@TargetApi(11)
public class ImageViewerListFragmentActivity extends RHMFragmentActivity {

	private static final Logger logger = LoggerFactory
			.getLogger(ImageViewerListFragmentActivity.class);

	private GridView gridImage;
	// Null unless the intent carries a "message" extra; passed unchanged as the pager's "jid".
	private String jid = null;
	private ImageAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		LoggerUtils.getInstance().writeLogDebug(logger,
				"onCreate : ImageViewerListFragmentActivity is created");

		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		super.onCreate(savedInstanceState);

		registerListener();

		setContentView(R.layout.ui_image_viewer_list);

		findViewUIId();

	}

	// Empty override: nothing is registered at this point, and the grid listener is set in
	// createListener once the views exist.
	@Override
	public void registerListener() {

	}

	public void findViewUIId() {

		super.findViewUIId();
		gridImage = (GridView) findViewById(R.id.grid_image);
		setPreCondition();
		createListener();

	}

	public void setPreCondition() {

		super.initiateActionBar(R.string.action_title_shared_images, 0,
				null, null);
		// The launching intent must carry extras, since containsKey is called on them directly.
		Bundle bundle = getIntent().getExtras();
		if (bundle.containsKey("message")) {
			jid = bundle.getString("message");
		}
		// Three columns across the default display: a 1080-pixel-wide screen gives 360-pixel
		// columns, with integer division dropping any remainder.
		gridImage.setColumnWidth(getWindowManager().getDefaultDisplay()
				.getWidth() / 3);
		adapter = new ImageAdapter(this, R.layout.ui_image_viewer_item);
		gridImage.setAdapter(adapter);

	}

	// Leaves through slideBack with RESULT_OK.
	@Override
	public void onBackPressed() {

		slideBack(Activity.RESULT_OK);

	}

	public void createListener(){

		gridImage
		.setOnItemClickListener(new GridView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent,
					android.view.View view, int position, long id) {
				try {

					LoggerUtils
					.getInstance()
					.writeLogDebug(
							logger,
							"createListener : Grid Item image is clicked");

					// The details are read from text views inside the tapped cell, so the position
					// and id arguments are not needed.
					TextView imgPath = (TextView) view
							.findViewById(R.id.img_path);
					TextView imgIsIncoming = (TextView) view
							.findViewById(R.id.img_isincoming);
					TextView imgDate = (TextView) view
							.findViewById(R.id.img_date);
					TextView imgSender = (TextView) view
							.findViewById(R.id.img_sender);

					Intent imgIntent = new Intent(
							ImageViewerListFragmentActivity.this,
							ImageViewerPagerFragmentActivity.class);

					// Set extras for the image viewer
					imgIntent.putExtra("jid", jid);
					imgIntent.putExtra("path", imgPath.getText());
					// Boolean.valueOf gives true only for the text "true" in any letter case;
					// anything else, empty included, is false.
					imgIntent.putExtra("isIncoming",
							Boolean.valueOf(String.valueOf(imgIsIncoming
									.getText())));
					imgIntent.putExtra("nickname", imgSender.getText());

					// This screen finishes before starting the pager, so back from the pager does
					// not return to the grid.
					setResult(Activity.RESULT_OK);

					finish();

					startActivity(imgIntent);
					overridePendingTransition(R.anim.blur_in,
							R.anim.blur_out);

				} catch (Exception ex) {
					// Any failure, such as a cell lacking one of these views, is printed instead
					// of crashing the screen.
					ex.printStackTrace();
				}
			}
		});


	}


}
