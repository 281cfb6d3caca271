/*
 * Lists upload files collapsed to the first three. When there are more than three, an
 * ExpandElement footer sits after them. The constructor sets no items, so collapse or expand must
 * run first to fill the list. Each of those rebuilds the items from the files, adds the footer
 * when collapsible, and redraws everything.
 */
package com.cybezo.file.upload.external.adapter;

import android.content.Context;

import com.cybezo.difflist.adapter.ListDelegationAdapter;
import com.cybezo.file.R;
import com.cybezo.file.folderlist.adapters.element.ExpandElement;
import com.cybezo.model.UploadFileBeen;

import java.util.ArrayList;
import java.util.List;

public class ExternsionDelegateAdapter extends ListDelegationAdapter {

    private ArrayList<UploadFileBeen> files;
    /**
     * With 5 files the list is collapsible, and collapsed it shows 3 files plus the footer; with 3
     * or fewer there is never a footer.
     */
    private static final int COLLAPSED_COUNT = 3;
    boolean collapsible;
    ExpandElement expandElement;
    boolean expanded;

    public ExternsionDelegateAdapter(Context context, ArrayList<UploadFileBeen> files) {
        this.files = files;
        this.collapsible = files.size() > COLLAPSED_COUNT;
        if(collapsible){
            // The footer carries the total file count; expand and collapse flip its flag before it
            // is re-added.
            expandElement = new ExpandElement(true, files.size());
            expandElement.setTextColor(context.getResources().getColor(R.color.black));
        }
    }

    private void showFooter() {
        // The footer goes after the shown files, on a copy so the caller's list stays as it is.
        List shown = new ArrayList(getItems());
        shown.add(expandElement);
        setItems(shown);
    }

    private void refreshFooter() {
        // setItems dropped the footer: it goes back after the files, drawn with its new state.
        List shown = new ArrayList(getItems());
        shown.add(expandElement);
        setItems(shown);
    }

    /**
     * The loop stops at the smaller of three and the list size, so short lists don't overrun.
     */
    public void collapse() {
        ArrayList<UploadFileBeen> need = new ArrayList<>();
        for(int i=0;i< COLLAPSED_COUNT && i< files.size();i++)
            need.add(files.get(i));
        setItems(need);

        if(collapsible){
            expandElement.expand = false;
            showFooter();
        }
        notifyDataSetChanged();
    }

    public void expand() {
        setItems(files);
        if(collapsible){
            expandElement.expand = true;
            refreshFooter();
        }
        notifyDataSetChanged();
    }

    /**
     * Only replaces the stored list. The view changes on the next collapse or expand, and
     * collapsible keeps the value set in the constructor.
     */
    public void setFiles(ArrayList<UploadFileBeen> files) {
        this.files = files;
    }

    public ArrayList<UploadFileBeen> getFiles() {
        return files;
    }

    /**
     * Matches by path and copies the name onto the first match only; it does not redraw.
     */
    public void updateFileName(UploadFileBeen fileBeen) {
        for(UploadFileBeen bean:files){
            if(bean.getPath().equals(fileBeen.getPath())){
                bean.setName(fileBeen.getName());
                return;
            }
        }
    }
}
