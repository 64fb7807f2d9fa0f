/*
 * Wraps a pull-to-refresh list and a search bar for showing channel users. The attribute
 * constructor inflates the layout and finds both children; initiateContent then sets pulling from
 * the end, fetches the inner ListView and sets the refresh labels; setListViewItem creates the
 * adapter once and links it to the list and search bar; onRefreshComplete later swaps in new data,
 * keeping the scroll position when the list grew. Search state lives in isSearchable and
 * onSearchListener, which updateSearchView applies only once an adapter exists.
 */
package com.milenex.rhmessenger.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.adapter.UserManagementAdapter;
import com.milenex.rhmessenger.model.ChannelUserData;
import com.milenex.rhmessenger.widget.library.PullToRefreshBase;

import java.util.List;

public class RHMPullList extends LinearLayout {

    private static final Logger logger = LoggerFactory.getLogger(RHMPullList.class);

	private PullToRefreshListView mListViewPull;
    private ListView mPullList;
	private UserManagementAdapter mAdapter;
	private SearchView mSearchView;
	
	private boolean isSearchable;
	private SearchView.OnSearchListener onSearchListener;
		
	/**
	 * Calls the parent directly without init, so the search and pull views are never looked up and
	 * stay null; only the attribute constructor builds the layout.
	 */
	public RHMPullList(Context context) {
		super(context, null);
	}
	
	public RHMPullList(Context context, AttributeSet attrs){
		super(context, attrs);		
		// Skips inflation in the layout editor, where the custom children are not needed.
		if(!isInEditMode())
			init(context);		
	}
	
	private void init(Context context){		
	    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
	    // With attachToRoot true the returned view is this layout, so the lookups below search the
	    // inflated children.
	    View view = inflater.inflate(R.layout.ui_pull_list, this, true);
	    mSearchView = (SearchView) view.findViewById(R.id.list_search);
	    mListViewPull = (PullToRefreshListView) view.findViewById(R.id.list_pull);
	}
	
	public void setSearchable(boolean isSearchable){
		this.isSearchable = isSearchable;
		updateSearchView();
	}
	
	/**
	 * Before an adapter exists, making the view searchable only shows it; the adapter and listener
	 * are wired on the first call after setListViewItem.
	 */
	private void updateSearchView(){
	    if(mSearchView == null) return;
		if(isSearchable){
		    mSearchView.setVisibility(View.VISIBLE);
		    if(mAdapter != null){
                mSearchView.initAdapter(mAdapter, true);
                mSearchView.setOnSearchListener(onSearchListener); 
            }
        }else
            mSearchView.setVisibility(View.GONE);   
	}
	
	public void initiateContent(boolean isSearchable, SearchView.OnSearchListener onSearchListener){
	    this.isSearchable = isSearchable;
	    this.onSearchListener = onSearchListener;
	    // Refreshing is triggered by pulling at the bottom of the list.
	    mListViewPull.setMode(PullToRefreshBase.Mode.PULL_FROM_END);	    
	    // mPullList is first set here, so setOnItemClickListener and setListViewItem need this
	    // call first.
	    mPullList = mListViewPull.getRefreshableView();
	    mPullList.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
        if(getContext() instanceof Activity) 
	        ((Activity)getContext()).registerForContextMenu(mPullList);
        // The search bar is shown even when isSearchable is false; setListViewItem later applies
        // the flag through setSearchable.
        mSearchView.setVisibility(View.VISIBLE);
        updatePullToRefreshLabel();
	}
	
	public UserManagementAdapter getAdapter(){
	    return mAdapter;
	}
	
	private void updatePullToRefreshLabel(){
		mListViewPull.getLoadingLayoutProxy().setPullLabel(getContext().getString(R.string.ptr_pull_to_refresh));
		mListViewPull.getLoadingLayoutProxy().setReleaseLabel(getContext().getString(R.string.ptr_release_to_refresh));
		mListViewPull.getLoadingLayoutProxy().setRefreshingLabel(getContext().getString(R.string.ptr_refreshing));
	}
	
	public String getCurrentSearch(){
	    return mSearchView!=null ? mSearchView.getCurrentText() : null;
	}
	
	public void setOnRefreshListener(PullToRefreshBase.OnRefreshListener2<ListView> listener){
	    mListViewPull.setOnRefreshListener(listener);
	}
	
	public void setOnItemClickListener(AdapterView.OnItemClickListener listener){
	    mPullList.setOnItemClickListener(listener);
	}
	
	/**
	 * Returns null until setListViewItem has created the adapter.
	 */
	public ChannelUserData getItem(int position){
	    return mAdapter==null ? null : mAdapter.getItem(position);
	}
	
	public void setListViewItem(List<ChannelUserData> items){
	    // Only the first call builds the adapter; later item lists are ignored here and must
	    // arrive through onRefreshComplete.
	    if(mAdapter == null){
            mAdapter = new UserManagementAdapter(getContext(), items);
            setSearchable(isSearchable);
            mSearchView.initAdapter(mAdapter, false);
            mListViewPull.setAdapter(mAdapter); 
            mListViewPull.setVisibility(View.VISIBLE);
            mPullList.setVisibility(View.VISIBLE);
            mPullList.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
        }
	}
	
	public List<ChannelUserData> getList(){
	    return mAdapter==null ? null : mAdapter.getList();
	}
	
	public void onRefreshComplete(List<ChannelUserData> mList, int count, int previousSize){
        // Does nothing, not even stopping the refresh indicator, before an adapter exists.
        if (mListViewPull != null && mAdapter != null) {
            mListViewPull.onRefreshComplete();
            onDataRefereshCompleted(mList, count, previousSize);
        }
    }
	
	private void onDataRefereshCompleted(List<ChannelUserData> tempList, int count, int previousSize) {
		                
		// Records the first visible row and its pixel offset before the data is swapped, so the
		// view can be put back; with no children the offset defaults to 0.
		int old_pos = mPullList.getFirstVisiblePosition();
		View firstChild = mPullList.getChildAt(0);
		int firstTop = firstChild == null ? 0 : firstChild.getTop();		 
		if(mAdapter != null){
			mPullList.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
			// Automatic notification is turned off so the swap triggers a single
			// notifyDataSetChanged.
			mAdapter.setNotifyOnChange(false);			
			mAdapter.setList(tempList);
			mAdapter.notifyDataSetChanged();
			// For example, with previousSize 20, count 30, old_pos 5 and firstTop -12, row 5 is
			// restored 12 pixels above the top; if count is 20 or less, no position is restored.
			if (count > previousSize) {
			    mPullList.setSelectionFromTop(old_pos, firstTop);
			}
		}		
	}	
}
