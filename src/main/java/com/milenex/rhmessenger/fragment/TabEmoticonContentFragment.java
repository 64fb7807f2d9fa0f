/*
 * Shows one page of the emoticon grid on the chat screen; each instance gets the full emoticon
 * list with its page number and keeps only its own slice. newInstance sets emoAll, page and total
 * directly, onSaveInstanceState writes them to the bundle, and onCreate restores them and computes
 * the slice emo before onCreateView builds the grid. Tapping a cell either inserts emoticon text
 * into the activity's chat_message field or shares a sticker through ChattingFragmentActivity.
 */
package com.milenex.rhmessenger.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.data.RecentEmoticonRepository;
import com.milenex.inphochat.emoticon.Emoticon;
import com.milenex.inphochat.emoticon.EmoticonHelper;
import com.milenex.inphochat.emoticon.EmoticonParent;
import com.milenex.inphochat.modeldata.RecentEmoticon;
import com.milenex.inphochat.utils.CustomMessageConverter;
import com.milenex.inphochat.utils.LoggerUtils;
import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.adapter.EmoticonAdapter;
import com.milenex.rhmessenger.fragmentactivity.ChattingFragmentActivity;

import java.util.ArrayList;
import java.util.List;

public final class TabEmoticonContentFragment extends Fragment {
	private static String KEY_CONTENT = "TestFragment:Content";

	private static String KEY_PAGE = "TestFragment:Page";

	private static String KEY_TOTAL = "TestFragment:Total";

	private static final Logger logger = LoggerFactory
			.getLogger(TabEmoticonContentFragment.class);

	private View mView;

	private List<EmoticonParent> emo;

	private List<EmoticonParent> emoAll;

	private int page;

	private int total;

	private GridView emoGrid;

	private EditText txt;

	private EmoticonAdapter emoAdapter;

	/**
	 * Fields are set directly rather than through arguments, so they survive recreation only
	 * through onSaveInstanceState.
	 */
	public static TabEmoticonContentFragment newInstance(
			List<EmoticonParent> content, int page, int total) {

		TabEmoticonContentFragment fragment = new TabEmoticonContentFragment();
		fragment.emoAll = content;
		fragment.page = page;
		fragment.total = total;

		return fragment;
	}

	/**
	 * Slices a copy of emoAll: start is page times getMaxEmo(), end is the next page boundary
	 * except on the last page, which runs to the list end. With 20 per page and 47 items over 3
	 * pages, page 1 gives 20 to 40 and page 2 gives 40 to 47. Out-of-range bounds are logged and
	 * the whole copy is returned.
	 */
	public List<EmoticonParent> getCurrentEmoticon(int page, int total) {
		List<EmoticonParent> temp;

		if (emoAll == null) {
			temp = new ArrayList<EmoticonParent>();
		} else {
			temp = new ArrayList<EmoticonParent>(emoAll);
			try {
				int start = page * EmoticonHelper.getMaxEmo();
				int end = temp.size();
				if (page < total - 1) {
					end = (page + 1) * EmoticonHelper.getMaxEmo();
				}
				temp = temp.subList(start, end);
			} catch (Exception e) {
				LoggerUtils.getInstance().writeLogError(logger, "Exception ", e);
			}
		}

		return temp;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// State is restored only when content was saved, which needs emoAll to have been non-null
		// at save time.
		if (savedInstanceState != null
				&& savedInstanceState.containsKey(KEY_CONTENT)) {
			emoAll = savedInstanceState.getParcelableArrayList(KEY_CONTENT);
			page = savedInstanceState.getInt(KEY_PAGE);
			total = savedInstanceState.getInt(KEY_TOTAL);
		}

		emo = getCurrentEmoticon(page, total);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.ui_tab_emo, container, false);

		emoGrid = (GridView) mView.findViewById(R.id.emo_grid);
		emoGrid.setNumColumns(EmoticonHelper.getMaxColoumn());
		// Column width is the display width split among the columns by integer division.
		emoGrid.setColumnWidth(getActivity().getWindowManager()
				.getDefaultDisplay().getWidth()
				/ EmoticonHelper.getMaxColoumn());
		emoGrid.setVerticalScrollBarEnabled(false);
		// The message field lives in the host activity's layout, not in this fragment's view.
		txt = (EditText) getActivity().findViewById(R.id.chat_message);

		createListener();

		setEmoItem(emo, getActivity());

		return mView;
	}

	public void setEmoItem(List<EmoticonParent> list, Context context) {
		// The adapter is created once and reused when the view is recreated, so a later list
		// argument is ignored.
		if (emoAdapter == null) {
			if (list == null) {
				list = new ArrayList<EmoticonParent>();
			}
			emoAdapter = new EmoticonAdapter(context, list);
		}

		emoGrid.setAdapter(emoAdapter);

		emoGrid.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Consuming move events keeps the grid from scrolling by drag, while taps still
				// reach the item click listener.
				return (event.getAction() == MotionEvent.ACTION_MOVE);
			}
		});
	}

	public void createListener() {
		emoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				TextView titleView = (TextView) v.findViewById(R.id.title);
				addEmoticon(titleView.getText().toString(), position);
			}
		});
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		mView = null;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		if (emoAll != null) {
			outState.putParcelableArrayList(KEY_CONTENT,
					new ArrayList<EmoticonParent>(emoAll));
		}
		outState.putInt(KEY_PAGE, page);
		outState.putInt(KEY_TOTAL, total);
	}

	/**
	 * position indexes this page's slice emo, not emoAll. TYPE_EMO records the emoticon as recent
	 * and inserts its smiley text at the cursor. TYPE_STICKER sends it as a sticker. Other types are
	 * ignored.
	 */
	public void addEmoticon(String code, int position) {
		EmoticonParent emoData = emo.get(position);
		if (emoData != null) {
			switch (emoData.getType()) {
			case EmoticonParent.TYPE_EMO:
				RecentEmoticonRepository.getInstance().emoticonClicked(
						new RecentEmoticon(emoData.getEmoKey(), emoData
								.getEmoUnicodeIndex(), emoData.getEmo32bit(),
								emoData.getEmoJavaSpace()));
				// code is the clicked cell's title text; its smiley text goes in at the message
				// field's selection start.
				txt.getText().insert(
						txt.getSelectionStart(),
						Emoticon.getInstance().getSmiledText(code, false));
				break;

			case EmoticonParent.TYPE_STICKER:
				// A host that is not a ChattingFragmentActivity, or a failing sticker build, is
				// logged and nothing is sent.
				try {
					((ChattingFragmentActivity) getActivity())
							.shareStickers(CustomMessageConverter.getInstance()
									.buildStickers(code));
				} catch (Exception e) {
					LoggerUtils.getInstance().writeLogError(logger, "Exception",
							e);
				}
				break;
			default:
				break;
			}
		}
	}

}
