/*
 * Shared holder for a content list and a selected list of unspecified element type, reached
 * through one static instance. Setters replace the lists outright. clear empties them in place, so
 * any caller still holding a list from a getter sees it emptied; a null list is skipped.
 */
package com.milenex.rhmessenger.data;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;

import java.util.ArrayList;
import java.util.List;

public class SelectionData {
    private static SelectionData instance = new SelectionData();
    private static final Logger logger = LoggerFactory.getLogger(SelectionData.class);
    private List<?> listContent;
    private List<?> listSelected;

    public SelectionData() {
        listContent = new ArrayList<String>();
        listSelected = new ArrayList<String>();
    }

    public static SelectionData getInstance() {
        return instance;
    }

    public List<?> getListContent() {
        return listContent;
    }

    public void setListContent(List<?> listContent) {
        this.listContent = listContent;
    }

    public List<?> getListSelected() {
        return listSelected;
    }

    public void setListSelected(List<?> listSelected) {
        this.listSelected = listSelected;
    }

    public void clear() {
        if (listContent != null) {
            listContent.clear();
        }
        if (listSelected != null) {
            listSelected.clear();
        }
    }
}
