package com.milenex.rhmessenger.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.model.PopUpData;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of the channel settings: a label and, by row type, 0 an on/off toggle, 1 an arrow that
 * leads elsewhere, 2 a value with an arrow. A row that is not accessable shows its value but
 * ignores taps and toggles. Multiple-choice rows keep their choices (currentContent) and the
 * chosen ids (currentSelected); the row counts as selected while any id is chosen.
 */
public class RHMChannelSettingRowView extends LinearLayout {

	public interface OnRowClicked {
		void onClicked();
	}

	public interface OnToggleChanged {
		void onCheckedChanged(boolean isChecked);
	}

	private static final int TYPE_TOGGLE = 0;
	private static final int TYPE_VALUE = 2;

	private RHMTextView title;
	private RHMTextView content;
	private CheckBox toggle;
	private ImageView arrow;

	private int type = TYPE_VALUE;
	private boolean accessable = true;
	private String value;
	private int valueID = -1;
	private List<PopUpData> currentContent;
	private List<String> currentSelected = new ArrayList<String>();
	private OnRowClicked onRowClickedListener;
	private OnToggleChanged onToggleListener;
	/** Set while the toggle is changed from code, which the toggle listener is not told about. */
	private boolean settingToggle;

	public RHMChannelSettingRowView(Context context) {
		super(context, null);
	}

	public RHMChannelSettingRowView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (!isInEditMode()) {
			init(context);
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RHMChannelSettingRowView);
			initiateContent(a.getString(R.styleable.RHMChannelSettingRowView_row_label),
					a.getInt(R.styleable.RHMChannelSettingRowView_row_type, TYPE_VALUE));
			a.recycle();
		}
	}

	private void init(Context context) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.ui_channel_setting_row, this, true);
		title = (RHMTextView) view.findViewById(R.id.title);
		content = (RHMTextView) view.findViewById(R.id.content);
		toggle = (CheckBox) view.findViewById(R.id.checkBox);
		arrow = (ImageView) view.findViewById(R.id.image);

		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (accessable && type != TYPE_TOGGLE && onRowClickedListener != null) {
					onRowClickedListener.onClicked();
				}
			}
		});
		toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (!settingToggle && onToggleListener != null) {
					onToggleListener.onCheckedChanged(isChecked);
				}
			}
		});
	}

	/**
	 * @param label the row's label
	 * @param type 0 toggle, 1 link, 2 value
	 */
	public void initiateContent(String label, int type) {
		this.type = type;
		title.setText(label);
		updateView();
	}

	/**
	 * @param redraw whether the row shows the change at once
	 */
	public void setAccessable(boolean accessable, boolean redraw) {
		this.accessable = accessable;
		if (redraw) {
			updateView();
		}
	}

	public boolean isAccessable() {
		return accessable;
	}

	private void updateView() {
		toggle.setVisibility(type == TYPE_TOGGLE ? View.VISIBLE : View.GONE);
		toggle.setEnabled(accessable);
		content.setVisibility(type == TYPE_VALUE ? View.VISIBLE : View.GONE);
		arrow.setVisibility(type != TYPE_TOGGLE && accessable ? View.VISIBLE : View.INVISIBLE);
		setClickable(accessable && type != TYPE_TOGGLE);
	}

	public void setValue(String value) {
		this.value = value;
		content.setText(value);
	}

	public void setValue(String value, int valueID) {
		this.valueID = valueID;
		setValue(value);
	}

	public String getValue() {
		return value;
	}

	public int getValueID() {
		return valueID;
	}

	public void setToggleChecked(boolean checked) {
		settingToggle = true;
		toggle.setChecked(checked);
		settingToggle = false;
	}

	public Boolean getToggleChecked() {
		return toggle.isChecked();
	}

	/**
	 * @param currentContent a list of PopUpData (typed loosely, as SelectionData hands it over)
	 */
	@SuppressWarnings("unchecked")
	public void setCurrentContent(List<?> currentContent) {
		this.currentContent = (List<PopUpData>) currentContent;
	}

	public List<PopUpData> getCurrentContent() {
		return currentContent;
	}

	public boolean isContentExisted() {
		return currentContent != null && !currentContent.isEmpty();
	}

	/**
	 * @param currentSelected a list of chosen ids as String (typed loosely, as SelectionData hands it over)
	 */
	@SuppressWarnings("unchecked")
	public void setCurrentSelected(List<?> currentSelected) {
		this.currentSelected = currentSelected != null ? (List<String>) currentSelected : new ArrayList<String>();
	}

	public List<String> getCurrentSelected() {
		return currentSelected;
	}

	/**
	 * Shows the titles of the chosen ids (their number while the choices are unknown) and marks
	 * the row selected while any id is chosen.
	 */
	public void redrawValue() {
		StringBuilder titles = new StringBuilder();
		if (currentContent != null) {
			for (PopUpData data : currentContent) {
				if (currentSelected.contains(Integer.toString(data.getId()))) {
					titles.append(titles.length() > 0 ? ", " : "").append(data.getTitle());
				}
			}
		}
		if (titles.length() == 0 && !currentSelected.isEmpty()) {
			titles.append(currentSelected.size());
		}
		setValue(titles.toString());
		setSelected(!currentSelected.isEmpty());
	}

	public void setOnRowClickedListener(OnRowClicked onRowClickedListener) {
		this.onRowClickedListener = onRowClickedListener;
	}

	public void setOnToggleListener(OnToggleChanged onToggleListener) {
		this.onToggleListener = onToggleListener;
	}
}
