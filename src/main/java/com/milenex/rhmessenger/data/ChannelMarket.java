/*
 * Holds the channel-market lists for six views (hot, top, category, new, search and category
 * detail), each paired with its own page counter, plus the current search text, all in one shared
 * instance reached through getInstance. Callers read and replace the lists and counters through
 * plain accessors. removeAllListChannel empties every list in one step but leaves the counters and
 * the search text untouched.
 */
package com.milenex.rhmessenger.data;

import android.annotation.TargetApi;
import android.os.Build;

import com.milenex.rhmessenger.model.ChannelData;

import java.util.ArrayList;
import java.util.List;

/**
 * Channel list of Market
 */

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ChannelMarket {

    /**
     * Created eagerly when the class loads, so getInstance never returns null; nothing here
     * synchronizes access to the shared state.
     */
    private static ChannelMarket instance = new ChannelMarket();

    public static ChannelMarket getInstance() {
        return instance;
    }
    
	/**
	 * Every list starts empty rather than null, so the count getters work before any setter has
	 * run.
	 */
	private List<ChannelData> listHot 				= new ArrayList<ChannelData>();
	private List<ChannelData> listTop 				= new ArrayList<ChannelData>();
	private List<ChannelData> listCategory 		    = new ArrayList<ChannelData>();
	private List<ChannelData> listNew 				= new ArrayList<ChannelData>();
	private List<ChannelData> listSearch 			= new ArrayList<ChannelData>();
	private List<ChannelData> listCategoryDetail 	= new ArrayList<ChannelData>();
	/**
	 * Stays null until setCurrentSearch is called, and removeAllListChannel does not reset it.
	 */
	private String            currentSearch;
	/**
	 * Page counters start at 0 and change only through their setters; nothing here ties them to
	 * the list sizes.
	 */
	private int pageHot  				= 0;
	private int pageTop  				= 0;
	private int pageCategory  			= 0;
	private int pageNew  				= 0;
	private int pageSearch  			= 0;
	private int pageCategoryDetail       = 0;

	/**
	 * Stores the caller's list itself, not a copy, so later changes to that list show through
	 * getListHot and getListHotCount; passing null makes getListHotCount throw a
	 * NullPointerException, and the same holds for each list setter below.
	 */
	public void setListHot(List<ChannelData> listHot){
		this.listHot	= listHot;
	}
	
	public int getListHotCount(){
		return listHot.size();
	}
	
	/**
	 * Returns the live list, so edits made by the caller change the stored data.
	 */
	public List<ChannelData> getListHot(){
		return listHot;
	}
	
	public void setListTop(List<ChannelData> listTop){
		this.listTop	= listTop;
	}
	
	public int getListTopCount(){
		return listTop.size();
	}
	
	public List<ChannelData> getListTop(){
		return listTop;
	}
	
	public void setListNew(List<ChannelData> listNew){
		this.listNew	= listNew;
	}
	
	public int getListNewCount(){
		return listNew.size();
	}
	
	public List<ChannelData> getListNew(){
		return listNew;
	}
	
	public void setListSearch(List<ChannelData> listSearch){
		this.listSearch	= listSearch;
	}
	
	public int getListSearchCount(){
		return listSearch.size();
	}
	
	public List<ChannelData> getListSearch(){
		return listSearch;
	}
	
	public void setListCategory(List<ChannelData> listCategory){
		this.listCategory	= listCategory;
	}
	
	public int getListCategoryCount(){
		return listCategory.size();
	}
	
	public List<ChannelData> getListCategory(){
		return listCategory;
	}
	
	public List<ChannelData> getListCategoryDetail() {
        return listCategoryDetail;
    }

    public void setListCategoryDetail(List<ChannelData> listCategoryDetail) {
        this.listCategoryDetail = listCategoryDetail;
    }

    public int getPageHot() {
        return pageHot;
    }
    
    public int getPageCategory() {
        return pageCategory;
    }
    
    public int getPageCategoryDetail() {
        return pageCategoryDetail;
    }
	
    public int getPageNew() {
        return pageNew;
    }
	
    public int getPageSearch() {
        return pageSearch;
    }
	
    public int getPageTop() {
        return pageTop;
    }
	
    public void setPageHot(int pageHot) {
        this.pageHot = pageHot;
    }

    public void setPageTop(int pageTop) {
        this.pageTop = pageTop;
    }

    public void setPageCategory(int pageCategory) {
        this.pageCategory = pageCategory;
    }

    public void setPageNew(int pageNew) {
        this.pageNew = pageNew;
    }

    public void setPageSearch(int pageSearch) {
        this.pageSearch = pageSearch;
    }

    public void setPageCategoryDetail(int pageCategoryDetail) {
        this.pageCategoryDetail = pageCategoryDetail;
    }

    public String getCurrentSearch() {
        return currentSearch;
    }

    public void setCurrentSearch(String currentSearch) {
        this.currentSearch = currentSearch;
    }
	
	/**
	 * Remove all list channel
	 */
	public void removeAllListChannel(){
	    // Assigns fresh lists instead of clearing the old ones, so lists handed out earlier by the
	    // getters keep their contents while this instance starts over empty.
	    listHot               = new ArrayList<ChannelData>();
	    listTop               = new ArrayList<ChannelData>();
	    listCategory          = new ArrayList<ChannelData>();
	    listNew               = new ArrayList<ChannelData>();
	    listSearch            = new ArrayList<ChannelData>();
	    listCategoryDetail    = new ArrayList<ChannelData>();
	}
	
	
}
