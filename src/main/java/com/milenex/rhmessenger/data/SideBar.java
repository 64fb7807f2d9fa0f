/*
 * App-wide state for a sidebar, reached through one static instance: its list of entries plus
 * flags and strings for showing, moving on, clicks, creation, target, message and current state.
 * The strings start empty rather than null.
 */
package com.milenex.rhmessenger.data;

import android.os.Bundle;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.rhmessenger.model.SideBarData;

import java.util.ArrayList;

public class SideBar {
    private static SideBar instance = new SideBar();
    private static final Logger logger = LoggerFactory.getLogger(SideBar.class);
    private boolean shown;
    private boolean isNext;
    private boolean isClick;
    private boolean isCreated;
    private String target;
    private String message;
    private String currentState;
    /**
     * setSideBar swaps this reference, so callers that kept the old list stop seeing later
     * additions.
     */
    private ArrayList<SideBarData> list = new ArrayList<SideBarData>();

    public SideBar() {
        message = "";
        currentState = "";
        target = "";
    }

    public static SideBar getInstance() {
        return instance;
    }

    public int getCount() {
        return list.size();
    }

    public ArrayList<SideBarData> getSideBar() {
        return list;
    }

    public void setSideBar(ArrayList<SideBarData> list) {
        this.list = list;
    }

    public void addSideBar(SideBarData object) {
        list.add(object);
    }

    public SideBarData getItem(int position) {
        return list.get(position);
    }

    public boolean isShown() {
        return shown;
    }

    public void setShown(boolean shown) {
        this.shown = shown;
    }

    public boolean isNext() {
        return isNext;
    }

    public void setNext(boolean isNext) {
        this.isNext = isNext;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    /**
     * Packs only the message, under the key "message"; the other fields are not included.
     */
    public Bundle getBundle() {
        Bundle result = new Bundle();
        result.putString("message", getMessage());
        return result;
    }

    /**
     * Resets only target, isNext and message; the shown, click and created flags, currentState and
     * the entry list keep their values.
     */
    public void setDefault() {
        target = "";
        isNext = false;
        message = "";
    }

    public String getCurrentState() {
        return currentState;
    }

    public void setCurrentState(String currentState) {
        this.currentState = currentState;
    }

    public boolean isClick() {
        return isClick;
    }

    public void setClick(boolean isClick) {
        this.isClick = isClick;
    }

    public boolean isCreated() {
        return isCreated;
    }

    public void setCreated(boolean isCreated) {
        this.isCreated = isCreated;
    }
}
