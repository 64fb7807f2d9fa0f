/*
 * Shows PromotionData rows with the merchant name, brief, date, several text fields set from the
 * item, and a thumbnail, and supports searching by merchant name. `list` holds the rows shown and
 * `listSearch` holds the set that searches read; the Filter writes its matches into `list`. A
 * thumbnail comes from BitmapCache when it is there. Otherwise ImageDownloaderTask is given the
 * ImageView, a cache key and a file path. Items with a null or empty picture name get the themed
 * default drawable.
 */
package com.milenex.rhmessenger.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.milenex.inphochat.cache.BitmapCache;
import com.milenex.inphochat.modeldata.PromotionData;
import com.milenex.inphochat.serverservices.PromotionRequest;
import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.util.ImageDownloaderTask;
import com.milenex.rhmessenger.util.ThemeUtils;
import com.milenex.rhmessenger.widget.RHMTextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@SuppressLint("DefaultLocale")
public class PromotionListAdapter extends ArrayAdapter<PromotionData> {

    /**
     * Rows shown right now. The filter, removeList and resetFilter replace it without touching
     * `listSearch`.
     */
    private List<PromotionData> list = new ArrayList<PromotionData>();
    /**
     * The set that filtering searches.
     */
    private List<PromotionData> listSearch = new ArrayList<PromotionData>();
    /**
     * This initializer runs after the super constructor, so getContext() returns the constructor's
     * context.
     */
    private LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    /**
     * The themed placeholder is resolved once here and passed to every download request.
     */
    private final Drawable defaultDrawable;

    public PromotionListAdapter(Context context, int textViewResourceId, List<PromotionData> list) {
        // getView always inflates ui_promotion_list_item, whatever id is passed here.
        super(context, textViewResourceId);
        this.list = new ArrayList<PromotionData>(list);
        this.listSearch = new ArrayList<PromotionData>(list);

        defaultDrawable = ThemeUtils.getInstance().getDrawable(new WeakReference<>(context), R.attr.rhmPromotionThumbnail);
    }

    /**
     * Replaces only the searched set. Rows already shown stay until the next filter, and nothing
     * is redrawn.
     */
    public void setListSearch(List<PromotionData> list) {
        this.listSearch = new ArrayList<PromotionData>(list);
    }

    /**
     * Copies the caller's list into both fields but does not redraw. The caller must call
     * notifyDataSetChanged.
     */
    public void setList(List<PromotionData> list) {
        this.list = new ArrayList<PromotionData>(list);
        this.listSearch = new ArrayList<PromotionData>(list);
    }

    /**
     * Empties the shown rows and keeps `listSearch`, so a later filter can bring rows back.
     */
    public void removeList() {
        list = new ArrayList<PromotionData>();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public PromotionData getItem(int index) {
        return list.get(index);
    }

    private ViewHolder holder;

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        // The parent's context is used for the theme lookups and the image download below.
        Context context = parent.getContext();

        if (view == null) {
            view = inflater.inflate(R.layout.ui_promotion_list_item, parent, false);
            holder = new ViewHolder();
            holder.title = (RHMTextView) view.findViewById(R.id.promotion_title);
            holder.brief = (RHMTextView) view.findViewById(R.id.promotion_merchant);
            holder.time = (RHMTextView) view.findViewById(R.id.promotion_time);
            holder.id = (TextView) view.findViewById(R.id.promotion_id);
            holder.type = (TextView) view.findViewById(R.id.promotion_type);
            holder.image = (ImageView) view.findViewById(R.id.promotion_image);
            holder.listType = (TextView) view.findViewById(R.id.list_type);
            holder.listClickable = (RHMTextView) view.findViewById(R.id.list_clickable);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        bindView(context, holder, getItem(position));
        return view;
    }

    private void bindView(Context context, ViewHolder holder, PromotionData item) {

        // Every text view is rewritten on each bind, with "" for null values, so a reused row
        // never keeps the previous item's text.
        holder.listType.setText(item.getType());

        // getMerchant() and getPromotion() must return non-null. setText hides the view when the
        // string is null or empty.
        setText(holder.title, item.getMerchant().getName());
        setText(holder.brief, item.getPromotion().getBrief());

        // The date shows only when it is non-empty. A null or "" date hides the time view.
        if (item.getPromoDate() != null && item.getPromoDate().length() > 0) {
            holder.time.setText(item.getPromoDate());
            holder.time.setVisibility(View.VISIBLE);
        } else
            holder.time.setVisibility(View.GONE);

        if (item.getPromotion().getPromotionId() != null) {
            // Concatenating with "" turns the id into a String, whatever its type.
            holder.id.setText(item.getPromotion().getPromotionId() + "");
        } else {
            holder.id.setText("");
        }

        // getPromoType() must return non-null, while its type string may be null.
        if (item.getPromoType().getType() != null) {
            holder.type.setText(item.getPromoType().getType());
        } else {
            holder.type.setText("");
        }

        if (item.getPromotion().getThumbPicture() != null) {
            if (item.getPromotion().getThumbPicture().length() > 0) {

                // The key is built from "thumbnail" and the picture name. The same call builds the
                // key handed to the downloader below, so both lookups use one key per picture.
                Bitmap bitmap = BitmapCache.getInstance().getBitmapFromMemCache(
                        PromotionRequest.getInstance().buildKeyImage("thumbnail",
                                item.getPromotion().getThumbPicture()));

                if (bitmap != null) {
                    holder.image.setImageBitmap(bitmap);
                } else {

                    String key = PromotionRequest.getInstance().buildKeyImage("thumbnail",
                            item.getPromotion().getThumbPicture());

                    // The path is the root promotion folder followed by the picture name and
                    // ".jpg". For a picture named "abc", that gives the root plus "abc.jpg".
                    String path = PromotionRequest.getInstance().getRootPromotionFolder() + item.getPromotion()
                            .getThumbPicture() + ".jpg";

                    // The context is wrapped in a WeakReference, so the request does not keep it
                    // strongly reachable. The ImageView is passed so the downloader can set the
                    // image.
                    ImageDownloaderTask.getInstance().downloadImage(new WeakReference<>(context), holder
                            .image, null, key, path, "thumbnail", item.getPromotion().getThumbPicture(),
                            null, defaultDrawable, null, ImageDownloaderTask.DownloadType.PRIVATE);
                }
            } else {
                // A null or empty picture name falls back to the themed thumbnail. That drawable
                // is looked up again on each bind instead of reusing defaultDrawable.
                holder.image.setImageDrawable(ThemeUtils.getInstance().getDrawable(new WeakReference<>
                        (context), R.attr.rhmPromotionThumbnail));
            }
        } else {
            holder.image.setImageDrawable(ThemeUtils.getInstance().getDrawable(new WeakReference<>
                    (context), R.attr.rhmPromotionThumbnail));
        }

        if (item.getPromotion().getIsDetail() != null) {
            // String.valueOf renders the value as text; for example, true becomes "true".
            holder.listClickable.setText(String.valueOf(item.getPromotion().getIsDetail()));
        } else {
            holder.listClickable.setText("");
        }
    }

    /**
     * Shows the text only when it is non-null and non-empty. In other cases the view is set to
     * GONE and its old text is left in place.
     */
    public void setText(TextView view, String text) {
        if (text != null) {
            if (text.length() > 0) {
                view.setText(text);
                view.setVisibility(View.VISIBLE);
            } else {
                view.setVisibility(View.GONE);
            }
        } else {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Empties the shown rows and keeps `listSearch`, so the next search can still match every
     * entry.
     */
    public void resetFilter() {
        list = new ArrayList<>();
        notifyDataSetChanged();
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        if (observer != null) {
            super.unregisterDataSetObserver(observer);
        }
    }

    @Override
    public Filter getFilter() {

        // A new Filter is built on each call. performFiltering runs on a worker thread and
        // publishResults runs on the UI thread.
        return new Filter() {

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, Filter.FilterResults results) {
                // Swaps in the matches and redraws. `listSearch` is unchanged.
                list = (ArrayList<PromotionData>) results.values;
                notifyDataSetChanged();
            }

            @Override
            protected Filter.FilterResults performFiltering(CharSequence constraint) {
                ArrayList<PromotionData> filteredResults = getFilteredResults(constraint);
                Filter.FilterResults results = new Filter.FilterResults();
                results.values = filteredResults;
                return results;
            }

            private ArrayList<PromotionData> getFilteredResults(CharSequence constraint) {
                ArrayList<PromotionData> result = new ArrayList<PromotionData>();
                for (PromotionData promotion : listSearch) {
                    // Merchant names and the constraint are both lowercased in the default locale
                    // before comparing.
                    String cName = promotion.getMerchant().getName().toLowerCase(Locale.getDefault());
                    // The constraint and each merchant name must be non-null. An empty constraint
                    // matches every promotion, because every string contains "".
                    if (cName.contains(constraint.toString().toLowerCase(Locale.getDefault()))) {
                        result.add(promotion);
                    }
                }
                return result;
            }
        };
    }

    /**
     * Caches a row's child views as the row's tag, so findViewById runs only when a row is first
     * inflated.
     */
    static class ViewHolder {
        RHMTextView title;
        RHMTextView brief;
        RHMTextView time;
        ImageView image;
        TextView id;
        TextView type;
        RHMTextView listClickable;
        TextView listType;
    }
}
