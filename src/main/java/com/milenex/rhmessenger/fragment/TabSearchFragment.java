/*
 * Presents a filterable list of promotions and opens a promotion's detail screen on tap.
 * onCreateView inflates the list layout, relabels the host's custom label and takes the host's
 * progress bar. setPreCondition then runs four steps in order: it shows the search bar, builds the
 * adapter from the Promotion singleton's list, starts PromotionAllSearchWorker in the background
 * and wires the listeners. Updates come in through the public methods onLoadingDataSearchFinish,
 * reloadPromotionList and showProgress; reloadPromotionList posts adapter changes to the UI thread
 * and drops them when the fragment has no activity.
 */
package com.milenex.rhmessenger.fragment;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.modeldata.PromotionData;
import com.milenex.inphochat.utils.AsynctaskUtils;
import com.milenex.inphochat.utils.LoggerUtils;
import com.milenex.inphochat.utils.NetworkManager;
import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.adapter.PromotionListAdapter;
import com.milenex.rhmessenger.data.Promotion;
import com.milenex.rhmessenger.fragmentactivity.HomeFragmentActivity;
import com.milenex.rhmessenger.fragmentactivity.PromotionInfoFragmentActivity;
import com.milenex.rhmessenger.task.PromotionTask;
import com.milenex.rhmessenger.util.Constant;
import com.milenex.rhmessenger.util.ResponseErrorUtils;
import com.milenex.rhmessenger.widget.RHMTextView;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public final class TabSearchFragment extends Fragment {
    private static final String KEY_CONTENT = "TestFragment:Content";
    private static final Logger logger = LoggerFactory.getLogger(TabSearchFragment.class);
    private String mContent = "???";
    private View mView;
    private LinearLayout wrapperSearching;
    private EditText searchPromotion;
    private Button resetPromotion;
    private ListView listPromotion;
    private PromotionListAdapter pAdapter;
    private ProgressBar progress;
    /**
     * Held weakly, so the fragment's reference alone does not keep the worker alive.
     */
    private WeakReference<PromotionTask.PromotionAllSearchWorker> allSearchTaskRef;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        mView = inflater.inflate(R.layout.ui_promotion_list, container, false);
        // The label and the progress bar belong to the host activity's layout, not this
        // fragment's. progress stays null if the host has no such view, and showProgress allows
        // for that.
        if(getActivity()!=null){
            TextView customLabel = (TextView)getActivity().findViewById(R.id.custom_label);
            progress = (ProgressBar)getActivity().findViewById(R.id.progressBar);
            if(customLabel!=null){
                customLabel.setText("Promotions");
            }
        }
        // findViewUI must run before setPreCondition, since every step after it uses the bound
        // list, search field, reset button and wrapper.
        findViewUI();
        setPreCondition();
        return mView;
    }
    
    @Override
    public void onDestroyView() {
    	super.onDestroyView();
    	mView = null;
    }
    
    @Override
    public void onDetach() {
        super.onDetach();
        try {
            // Clears the support Fragment's private mChildFragmentManager by reflection. A missing
            // or inaccessible field is rethrown inside a RuntimeException.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    public void findViewUI(){
        listPromotion = (ListView)mView.findViewById(R.id.list_promotion);
        wrapperSearching = (LinearLayout)mView.findViewById(R.id.wrapper_search);
        searchPromotion = (EditText)mView.findViewById(R.id.search_contact);
        resetPromotion = (Button)mView.findViewById(R.id.reset_contact);
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
        outState.putString(KEY_CONTENT, mContent);
    }
    
    /**
     * setItem creates pAdapter before loadAllPromotion starts the worker, so a reload posted after
     * that point finds an adapter instead of being skipped.
     */
    public void setPreCondition(){
        setSearching(View.VISIBLE);
        setItem();
        loadAllPromotion();
        createListener();
    }
    
    public void createListener(){
        resetPromotion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires onTextChanged with an empty field, which resets the
                // filter and hides this button.
                searchPromotion.setText("");
            }
        });

        searchPromotion.addTextChangedListener(new TextWatcher(){
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                int size = searchPromotion.getText().toString().length();
                // An empty field restores the unfiltered list and hides the reset button with
                // INVISIBLE, which keeps its layout space. Any other text filters the adapter by
                // the full current text s.
                if(size==0){
                    if(pAdapter!=null)
                        pAdapter.resetFilter();
                    resetPromotion.setVisibility(View.INVISIBLE);
                }else{
                    if(pAdapter!=null)
                        pAdapter.getFilter().filter(s);
                    resetPromotion.setVisibility(View.VISIBLE);
                }
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        listPromotion.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // The promotion ID and the clickable flag are read back from the row's own text
                // views. The error dialog appears only when there is no internet connection and
                // the flag reads "false" in any case. An offline row flagged "true", or any row
                // while online, opens the detail screen, which requires the host to be a
                // HomeFragmentActivity.
                String proId = ((TextView)view.findViewById(R.id.promotion_id)).getText().toString();
                String proClick = ((RHMTextView)view.findViewById(R.id.list_clickable)).getText().toString();
                if(!NetworkManager.getInstance().isConnectingToInternet() && proClick.equalsIgnoreCase("false")){
                    ResponseErrorUtils.showGlobalError(TabSearchFragment.this.getActivity(), getString(R.string.alert_dialog_promotion_error_title), getString(R.string.alert_dialog_promotion_error_content));
                } else {
                    ((HomeFragmentActivity)(TabSearchFragment.this.getActivity())).justSlide(PromotionInfoFragmentActivity.class,proId,true,Constant.PROMOTION_REQUEST);
                }
            }
        });
    }
    
    /**
     * Reloads the list from the Promotion singleton unless the current selection is "categories"
     * in any case. A null selection raises a NullPointerException, which is logged, and the list
     * stays unchanged.
     */
    public void onLoadingDataSearchFinish(){
        try{
            if(!(Promotion.getInstance().getCurrentSelected()).equalsIgnoreCase("categories")){
                reloadPromotionList(Promotion.getInstance().getPromotion());
            }
        }catch(NullPointerException e){
            LoggerUtils.getInstance().writeLogError(logger,"Null Pointer in reloading promotion",e);
        }
    }
    
    public void setSearching(int value){
        wrapperSearching.setVisibility(value);
        resetPromotion.setVisibility(value);
        searchPromotion.setVisibility(value);
    }
    
    /**
     * Both branches install a new adapter over an empty list. When the Promotion singleton already
     * holds a list, it becomes the adapter's search list, so stored promotions show before
     * loadAllPromotion starts.
     */
    public void setItem(){
        try{
            if(Promotion.getInstance().getList()!=null){
                this.setListViewItem(new ArrayList<PromotionData>());
                pAdapter.setListSearch(Promotion.getInstance().getList()); 
            }else{
                this.setListViewItem(new ArrayList<PromotionData>());
            }
        }catch(NullPointerException e){
            LoggerUtils.getInstance().writeLogError(logger,"Null Pointer promotion item",e);
        }
    }
    
    /**
     * Each call replaces pAdapter and rebinds the list view, so a filter or list set on the
     * previous adapter is lost.
     */
    public void setListViewItem(ArrayList<PromotionData> list){
        pAdapter = new PromotionListAdapter(getActivity(), R.layout.ui_promotion_list_item, list);
        listPromotion.setAdapter(pAdapter);
    }

    public void loadAllPromotion(){
        if(getActivity()!=null){
            // The worker is created and started inside runOnUiThread, which runs at once when
            // already on the UI thread and otherwise posts the work. With no activity, no worker
            // starts.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    PromotionTask.PromotionAllSearchWorker task = new PromotionTask.PromotionAllSearchWorker(TabSearchFragment.this);
                    allSearchTaskRef = new WeakReference<PromotionTask.PromotionAllSearchWorker>(task);
                    AsynctaskUtils.executeAsyncTaskParallel(task);
                }
            });
        }
    }

    /*#----------------------------------------------------------------#
    #UI STUFF FOR PROMOTION LIST MOSTLY TO RELOAD INTERFACE            #
    #-----------------------------------------------------------------#*/
    public void showProgress(boolean isProgressShowing) {
        // GONE, unlike INVISIBLE, removes the bar from the host layout while it is hidden.
        if (progress != null) {
            progress.setVisibility(isProgressShowing ? View.VISIBLE : View.GONE);
        }
    }
    
    /**
     * Hands the list to the adapter on the UI thread and refreshes the list view. If the adapter
     * is not yet built the list is dropped, and a NullPointerException inside is logged.
     */
    public void reloadPromotionList(final List<PromotionData> list){
        if(getActivity() !=null){
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try{
                        if(pAdapter!=null){
                            pAdapter.setListSearch(list);
                            pAdapter.notifyDataSetChanged();
                        }
                    }catch(NullPointerException e){
                        LoggerUtils.getInstance().writeLogError(logger, "Null Pointer when reload adapter",e);
                    }
                }
            });
        }
    } 

    /**
     * Same body as the List overload; Java picks this one whenever the argument's static type is
     * ArrayList.
     */
    public void reloadPromotionList(final ArrayList<PromotionData> list){
        if(getActivity() !=null){
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try{
                        if(pAdapter!=null){
                            pAdapter.setListSearch(list);
                            pAdapter.notifyDataSetChanged();
                        }
                    }catch(NullPointerException e){
                        LoggerUtils.getInstance().writeLogError(logger, "Null Pointer when reload adapter",e);
                    }
                }
            });
        }
    } 
}
