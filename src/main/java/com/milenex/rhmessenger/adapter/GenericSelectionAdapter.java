/*
 * Backs a selectable list screen whose row layout and binding depend on the SelectionList kind
 * passed in. Contact rows (UserList) get letter section headers, a check image, a number and a
 * status, while other kinds get a checkbox button, a title and optional content. Rows are drawn
 * from the shown list, while filtering and getDataSet read the search list; both start as the same
 * list object, and the setters, the filter and resetFilter reassign them. Calling copyCache before
 * filtering lets resetFilter restore that snapshot once instead of the search list. In multiple
 * mode a tap toggles the row's checked flag and redraws, and setCheckFromJID sets that flag by JID
 * in both lists.
 */
package com.milenex.rhmessenger.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.model.NormalMessage;
import com.milenex.inphochat.utils.LoggerUtils;
import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.fragmentactivity.SelectionListFragmentActivity;
import com.milenex.rhmessenger.model.PopUpData;
import com.milenex.rhmessenger.util.StringMatcher;
import com.milenex.rhmessenger.widget.RHMTextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@SuppressLint("DefaultLocale")
public class GenericSelectionAdapter extends ArrayAdapter<PopUpData>
		implements SectionIndexer
{
	private static final Logger logger = LoggerFactory.getLogger(GenericSelectionAdapter.class);
	
	/**
	 * Rows currently displayed; getCount and getItem read only this list, so every position the
	 * adapter hands out refers to it.
	 */
	private List<PopUpData> list = new ArrayList<PopUpData>();
	/**
	 * Source list that the filter searches and getDataSet returns; the constructor and setList
	 * make it the same object as list, so changes to elements show in both.
	 */
	private List<PopUpData> listReal = new ArrayList<PopUpData>();
	/**
	 * Snapshot of list taken by copyCache; resetFilter restores it once and clears it, and falls
	 * back to listReal while it is null.
	 */
	private List<PopUpData> listCache = null;
	private LayoutInflater inflater;
	private SelectionListFragmentActivity.SelectionList selectionList;
	private boolean isMultiple;
	/**
	 * A single holder shared by all rows; getView overwrites it on every call and passes it down,
	 * so it only holds the row currently being bound.
	 */
	private ViewHolder holder;
    /**
     * label, preLabel and firstChar are scratch values written by bindSection for the row being
     * bound.
     */
    private String label;
	private String preLabel;
	private char firstChar;
	/**
	 * Text put into the contactSelected view of contact rows so that it mirrors the checked state
	 * alongside the check image.
	 */
	private static final String TYPE_SELECTED      = "selected";
	private static final String TYPE_UNSELECTED    = "unselected"; 
	
	static class ViewHolder
	{
		TextView id;
		TextView name;
		TextView status;
		TextView type;
		TextView jid;
		TextView cpType;
		TextView contactSelected;
		ImageView image;
		ImageButton checkBox;
		ImageView checkboxImage;
		LinearLayout header;
		TextView text;
		RHMTextView mTitle;
		RHMTextView mContent;
		RelativeLayout mWrapper;
		ImageView mRegistered;
		TextView phoneNumber;
	
	}
	
	public GenericSelectionAdapter(
			Context context, 
			List<PopUpData> objects, 
			boolean isMultiple, 
			SelectionListFragmentActivity.SelectionList selectionList)
	{
		// The row layout comes from the SelectionList kind, and getView inflates the same ID; no
		// items go to the base class because getCount and getItem are overridden to read list.
		super(context, (selectionList.getLayoutID()));
		inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.isMultiple = isMultiple;
		this.selectionList = selectionList;
		
		// The caller's list is kept, not copied, so both fields alias it and changes the caller
		// makes to it show up on the next redraw.
		this.list = objects;
		this.listReal = objects;
	}
	
	/**
	 * Call before applying a filter so that resetFilter returns to the rows shown at this moment
	 * rather than to the full search list.
	 */
	public void copyCache()
	{
		listCache = list;
	}
	
	/**
	 * These setters only swap references and do not call notifyDataSetChanged, so the caller has
	 * to trigger the redraw.
	 */
	public void setListShow(List<PopUpData> list)
	{
		this.list = list;
	}
	
	/**
	 * Changes only what the filter searches and getDataSet returns; the rows on screen stay until
	 * the next filter or reset.
	 */
	public void setListSearch(List<PopUpData> list)
	{
		this.listReal = list;
	}
	
	public void setList(List<PopUpData> list)
	{
		this.list = list;
		this.listReal = list;
	}
	
	public List<PopUpData> getDataSet()
	{
		return listReal;
	}
	
	@Override
	public int getCount()
	{
		return list.size();
	}

	@Override
	public PopUpData getItem(int index)
	{
		return list.get(index);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		if (convertView == null)
		{
			// Inflated only when no recycled view is offered; its holder is stored as the tag and
			// read back for recycled views.
			convertView = inflater.inflate(selectionList.getLayoutID(), parent, false);
			holder = new ViewHolder();

			switch (selectionList)
			{
				// Contact layouts look up the contact fields and the check image, while the other
				// layouts use a checkbox button, title and content, so each bind method below
				// relies on the fields its case filled.
				case UserList:
					holder.id = (TextView) convertView.findViewById(R.id.contact_id);
					holder.name = (TextView) convertView.findViewById(R.id.contact_name);
					holder.status = (TextView) convertView.findViewById(R.id.contact_status);
					holder.type = (TextView) convertView.findViewById(R.id.contact_type);
					holder.jid = (TextView) convertView.findViewById(R.id.contact_jid);
					holder.image = (ImageView) convertView.findViewById(R.id.contact_image);
					holder.cpType = (TextView) convertView.findViewById(R.id.contact_phoneType);
					holder.contactSelected = (TextView) convertView.findViewById(R.id.contact_selected);
					holder.header = (LinearLayout) convertView.findViewById(R.id.section);
					holder.text = (TextView) convertView.findViewById(R.id.section_label);
					holder.checkboxImage = (ImageView) convertView.findViewById(R.id.checkbox);
					holder.mWrapper = (RelativeLayout) convertView.findViewById(R.id.wrapper_content);
					holder.mRegistered = (ImageView) convertView.findViewById(R.id.registered_icon);
					// phoneNumber and mRegistered may be absent from the layout, which is why
					// bindView checks them for null before use.
					holder.phoneNumber = (TextView) convertView.findViewById(R.id.contact_phone_number);
					break;
				default:
					holder.checkBox = (ImageButton)convertView.findViewById(R.id.checkbox);
					holder.mTitle = (RHMTextView)convertView.findViewById(R.id.title);
					holder.mContent = (RHMTextView)convertView.findViewById(R.id.content);
					holder.mWrapper = (RelativeLayout)convertView.findViewById(R.id.wrapper_content);
					break;
			}

			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}

		// UserList rows get a section header and contact data, SubscriberList and AdminList show
		// the subscriber name, and any other kind shows title and sub-content.
		switch (selectionList)
		{
			case UserList:
				bindSection(holder, position);
				bindView(holder, getItem(position));
				break;
			case SubscriberList:
			case AdminList:
				bindViewSubscriber(holder, getItem(position), position);
				break;
			default:
				bindViewCategory(holder, getItem(position), position);
				break;
		}

		return convertView;
	}
	
	private void bindViewSubscriber(
			ViewHolder holder, 
			PopUpData data,
			final int position)
	{
		if (isMultiple)
		{
			holder.checkBox.setVisibility(View.VISIBLE);
			holder.checkBox.setSelected(data.isChecked());
			// Listeners are set again on every bind because views are recycled; this keeps each
			// one pointing at the row's current position instead of the one it was first drawn
			// for.
			holder.mWrapper.setOnClickListener(new View.OnClickListener() 
			{
				
				@Override
				public void onClick(View v) 
				{
					setChecked(position);
				}
			});
			
			holder.checkBox.setOnClickListener(new View.OnClickListener() 
			{
				
				@Override
				public void onClick(View v) 
				{
					setChecked(position);
				}
			});
		}
		else
		{
			holder.checkBox.setVisibility(View.GONE);
			
		}
			
		// The title shows only when both subscriber data and its name exist; the content line is
		// always hidden for these rows.
		if (data.getSubscriberData() != null && data.getSubscriberData().getName() != null)
		{
			holder.mTitle.setVisibility(View.VISIBLE);
			holder.mTitle.setText(data.getSubscriberData().getName());
		}
		else
		{
			holder.mTitle.setVisibility(View.GONE);
		}
		holder.mContent.setVisibility(View.GONE);
		
	}
	
	private void bindViewCategory(
			ViewHolder holder, 
			PopUpData data,
			final int position)
	{
		if (isMultiple)
		{
			holder.checkBox.setVisibility(View.VISIBLE);
			holder.checkBox.setSelected(data.isChecked());
			holder.mWrapper.setOnClickListener(new View.OnClickListener() 
			{
				
				@Override
				public void onClick(View v) 
				{
					setChecked(position);
				}
			});
			
			holder.checkBox.setOnClickListener(new View.OnClickListener() 
			{
				
				@Override
				public void onClick(View v) 
				{
					setChecked(position);
				}
			});
		}
		else
		{
			holder.checkBox.setVisibility(View.GONE);
			
		}
			
		// Title and sub-content are each hidden when null, so a row with only a title collapses
		// its content line.
		if (data.getTitle() != null)
		{
			holder.mTitle.setVisibility(View.VISIBLE);
			holder.mTitle.setText(data.getTitle());
		}
		else
		{
			holder.mTitle.setVisibility(View.GONE);
		}
		
		if (data.getSubContent() != null)
		{
			holder.mContent.setVisibility(View.VISIBLE);
			holder.mContent.setText(data.getSubContent());
		}
		else
		{
			holder.mContent.setVisibility(View.GONE);
		}
	}

	private void bindSection(
			ViewHolder holder, 
			int position)
	{
	
        // The first row always shows its header; later rows compare the first character of their
        // index with the previous row's, both lowercased, and show it only on a change, e.g.
        // indices "A", "a", "B" give headers on rows 0 and 2 only.
        if (position == 0) {
            label = getItem(position).getContactData().getIndex();
            firstChar = label.charAt(0);
            holder.text.setText(label);
            holder.header.setVisibility(View.VISIBLE);
        } else {
            label = getItem(position).getContactData().getIndex();
            firstChar = label.toLowerCase(Locale.getDefault()).charAt(0);
            preLabel = getItem(position - 1).getContactData().getIndex().toLowerCase(Locale.getDefault());

            if (firstChar != preLabel.charAt(0)) {
                holder.text.setText(label);
                holder.header.setVisibility(View.VISIBLE);
            } else {
                holder.header.setVisibility(View.GONE);
            }
        }
	}
	
	private void bindView(
			ViewHolder holder,
			PopUpData data)
	{
		if (isMultiple)
		{
			holder.checkboxImage.setVisibility(View.VISIBLE);
			
			if (data.isChecked())
			{
				holder.checkboxImage.setImageResource(R.drawable.rhm_ic_checkbox_thread_selected_black);
				holder.contactSelected.setText(TYPE_SELECTED);
			}
			else
			{
				holder.checkboxImage.setImageResource(R.drawable.rhm_ic_checkbox_thread_unselected_black);
				holder.contactSelected.setText(TYPE_UNSELECTED);
			}
		}
		else
		{
			holder.checkboxImage.setVisibility(View.GONE);
		}
			
		
		holder.name.setText(data.getContactData().getName());
		holder.id.setText(data.getContactData().getIDString());
		// cpType is hidden yet still gets "mobile" or "others" below; type is INVISIBLE, so it
		// keeps its space while its text is set from the number type.
		holder.cpType.setVisibility(View.GONE);
		holder.type.setVisibility(View.INVISIBLE);
		
		if(holder.phoneNumber != null)
		{
			holder.phoneNumber.setVisibility(View.VISIBLE);
			holder.phoneNumber.setText(data.getContactData().getNumber());
		}
		
		// Registered contacts show the registered icon and their parsed status, with "Available"
		// when that status is empty; other contacts hide the status line.
		if (data.getContactData().isRegistered() == true)
		{
			if(holder.mRegistered != null)
			{
				holder.mRegistered.setVisibility(View.VISIBLE);
			}
			holder.cpType.setText("mobile");
			showMessage(holder.status, data.getContactData().getStatusParse(), "Available");
		}
		else
		{
			if(holder.mRegistered != null)
			{
				holder.mRegistered.setVisibility(View.GONE);
			}
			holder.cpType.setText("others");
			holder.status.setVisibility(View.GONE);
		}
		
		holder.type.setText(data.getContactData().getNumberType());
		holder.jid.setText(data.getContactData().getJid());
	}
	
	/**
	 * Prefers the emoticon-parsed text, then the plain text, then the fallback; e.g. empty
	 * emoticon text and plain text "hi" shows "hi". A NullPointerException, such as from a null
	 * message, is logged and the fallback is shown.
	 */
	public void showMessage(TextView txtMessage, NormalMessage message, CharSequence empty){
        txtMessage.setVisibility(View.VISIBLE);
        try {
            CharSequence stringParsedEmotic = message.getEmoticonMessage();
            if (stringParsedEmotic != null && stringParsedEmotic.length() > 0) {
                txtMessage.setText(stringParsedEmotic, TextView.BufferType.SPANNABLE);
            }
            else
            {
                CharSequence textMessage = message.getNormalMessage();
                if (textMessage != null && textMessage.length() > 0)
                    txtMessage.setText(textMessage, TextView.BufferType.SPANNABLE);
                else
                    txtMessage.setText(empty, TextView.BufferType.SPANNABLE);

            }
        } catch (NullPointerException ne){
            LoggerUtils.getInstance().writeLogError(logger, "Null Pointer Message", ne);
            txtMessage.setText(empty);
        }
    }
	
	/**
	 * Restores the snapshot from copyCache if one was taken, otherwise the full search list, and
	 * then redraws.
	 */
	public void resetFilter()
	{
		if (listCache != null)
		{
			list = listCache;
			listCache = null;
		}
		else 
		{
			list = listReal;
		}
		
		notifyDataSetChanged();
	}
	
	/**
	 * Updates the shown and the search list so the flag survives a filter reset; when both fields
	 * hold the same list its items are simply set twice.
	 */
	public void setCheckFromJID(String id, boolean isChecked)
	{
		updateList(list, id, isChecked);
		updateList(listReal, id, isChecked);
	}
	
	private void updateList(List<PopUpData> list, String id, boolean isChecked)
	{
		for (int i = 0; i < list.size(); i++)
		{
			// Rows without contact data are skipped, and JIDs are compared case-insensitively.
			if (list.get(i) != null && list.get(i).getContactData() != null && list.get(i).getContactData().getJid().equalsIgnoreCase(id))
			{
				list.get(i).setChecked(isChecked);
			}
		}
	}
	
	/**
	 * The position refers to the shown list, and the redraw repaints the checkbox from the toggled
	 * flag; in single mode nothing happens.
	 */
	private void setChecked(int position)
	{
		if (isMultiple)
		{
			getItem(position).setChecked(!getItem(position).isChecked());
			notifyDataSetChanged();
		}
	}
	
	@Override
	public void unregisterDataSetObserver(DataSetObserver observer)
	{
		// A null observer is ignored instead of being passed to the base class.
		if (observer != null)
		{
			super.unregisterDataSetObserver(observer);
		}
	}
	
	@Override
	public Filter getFilter() 
	{
		// A new Filter is built on each call; Android's Filter runs performFiltering on a worker
		// thread and publishResults on the UI thread, so list is only replaced on the UI thread.
		return new Filter()
		{
			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) 
			{
				list = (ArrayList<PopUpData>)results.values;
				notifyDataSetChanged();
			}

			@Override
			protected FilterResults performFiltering(CharSequence constraint) 
			{
				ArrayList<PopUpData> filteredResults = getFilteredResults(constraint);
				FilterResults results = new FilterResults();
				results.values = filteredResults;
				return results;
			}
			
			// Always searches listReal, so a new constraint never narrows an earlier result; an
			// empty constraint matches every row because every name contains the empty string.
			private ArrayList<PopUpData> getFilteredResults(CharSequence constraint)
			{
				ArrayList<PopUpData> result = new ArrayList<PopUpData>();
				
				for (PopUpData popUpData : listReal)
				{
					// The name and the constraint are both lowercased with the default locale, so
					// case is ignored, and the test is a substring test.
					String cName = popUpData.getContactData().getName().toLowerCase(Locale.getDefault());
					
					if (cName.contains(constraint.toString().toLowerCase(Locale.getDefault())))
					{
						result.add(popUpData);
					}
				}
				
				return result;
			}
		};
	}
	
	/**
	 * Walks from the requested section back toward "A" and returns the first row whose index
	 * starts with that section's letter, as judged by StringMatcher. A section with no rows
	 * therefore lands on the nearest earlier one, and 0 is returned if nothing matches. Index 26,
	 * "#", matches an index starting with a digit 0 to 9 or with "#".
	 */
	@Override
    public int getPositionForSection(int section) {
        for (int i = section; i >= 0; i--) {
            // getCount and getItem read the shown list, so while a filter is active the returned
            // position indexes the filtered rows.
            for (int j = 0; j < getCount(); j++) {
                if (i == "ABCDEFGHIJKLMNOPQRSTUVWXYZ#".length() - 1) {
                    for (int n = 0; n <= 9; n++) {
                        if (StringMatcher.match(String.valueOf(getItem(j).getContactData().getIndex().charAt(0)), String.valueOf(n))) {
                            return j;
                        }
                    }
                }
                if (StringMatcher.match(String.valueOf(getItem(j).getContactData().getIndex().charAt(0)),
                        String.valueOf("ABCDEFGHIJKLMNOPQRSTUVWXYZ#".charAt(i)))) {
                    return j;
                }
            }
        }
        return 0;
    }

    @Override
    public int getSectionForPosition(int position) {
        return 0;
    }

    @Override
    public Object[] getSections() {
        // One entry per character, "A" to "Z" then "#", 27 in all; their indexes are the section
        // numbers getPositionForSection takes.
        String[] sections = new String["ABCDEFGHIJKLMNOPQRSTUVWXYZ#".length()];
        for (int i = 0; i < "ABCDEFGHIJKLMNOPQRSTUVWXYZ#".length(); i++) {
            sections[i] = String.valueOf("ABCDEFGHIJKLMNOPQRSTUVWXYZ#".charAt(i));
        }
        return sections;
    }
}
