/*
 * Lists images from the shared ImagesList singleton, one row per ImageData, with a thumbnail and
 * text fields for path, file name, incoming flag, sender and date. Count and items are read from
 * the singleton on each call rather than stored, so the rows reflect its contents whenever the
 * list redraws.
 */
package com.milenex.rhmessenger.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.milenex.inphochat.data.ImagesList;
import com.milenex.inphochat.model.ImageData;
import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.util.ImageThumbnailLoader;

@SuppressLint("DefaultLocale")
public class ImageAdapter extends ArrayAdapter<ImageData>
{
	private LayoutInflater inflater;
	/**
	 * Overwritten by each getView call; it holds only the row being bound.
	 */
	private ViewHolder holder;

	static class ViewHolder
	{
		ImageView img;
		TextView path;
		TextView filename;
		TextView isIncoming;
		TextView sender;
		TextView date;
	}

	public ImageAdapter(Context context, int textViewResourceId)
	{
		// Nothing is handed to the base class's storage; getCount and getItem are overridden to
		// read ImagesList instead.
		super(context, textViewResourceId);
		inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount()
	{
		return ImagesList.getInstance().getCount();
	}

	@Override
	public ImageData getItem(int index)
	{
		return ImagesList.getInstance().getItem(index);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if (convertView == null)
		{
			convertView = inflater.inflate(R.layout.ui_image_viewer_item, parent, false);
			holder = new ViewHolder();
			holder.img = (ImageView) convertView.findViewById(R.id.img_view);
			holder.path = (TextView) convertView.findViewById(R.id.img_path);
			holder.filename = (TextView) convertView.findViewById(R.id.img_filename);
			holder.isIncoming = (TextView) convertView.findViewById(R.id.img_isincoming);
			holder.sender = (TextView) convertView.findViewById(R.id.img_sender);
			holder.date = (TextView) convertView.findViewById(R.id.img_date);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}

		bindView(holder, getItem(position), parent.getContext());

		return convertView;
	}

	private void bindView(ViewHolder holder, ImageData item, Context context)
	{
		holder.path.setText(item.getFilepath());
		holder.filename.setText(item.getFilename());
		// The incoming flag is shown as the text "true" or "false".
		holder.isIncoming.setText(String.valueOf(item.isIncoming()));
		holder.sender.setText(item.getSender());
		holder.date.setText(item.getDate().toString());
		
		// The thumbnail is loaded through ImageThumbnailLoader into the row's image view, with the
		// file path passed as both of the first two arguments.
		ImageThumbnailLoader.getInstance().loadImage(
				item.getFilepath(), 
				item.getFilepath(),
				item.getThumbnail(), 
				holder.img, 
				item.getImageQuality(), 
				item.isFileExist(), 
				false);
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
}
