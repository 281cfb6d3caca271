/*
 * Keeps the visitors chosen for a new review and shows their names in one row. The list is kept
 * across recreation under "visitors". Tapping the row opens the colleague picker with the current
 * visitors already chosen. An OK result replaces the whole list with the picked contacts, redraws
 * the row and passes a copy to the listener.
 */
package com.cybezo.process.review.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.cybezo.R;
import com.cybezo.base.framework.BaseFragment;
import com.cybezo.contacts.addcontact.BaseColleagueSelectActivityV2;
import com.cybezo.contacts.addcontact.ColleagueSelectActivity;
import com.cybezo.model.user.Contact;
import com.cybezo.model.user.User;

import java.util.ArrayList;
import java.util.List;

/**
 * The visitors of a new review: people who may follow it without reviewing. Tapping the row picks
 * them anew (starting from the current ones); every change goes to the
 * OnVisitorSelectedChangedListener.
 */
public class AddReviewVisitorFragment extends BaseFragment {
    /**
     * Request code of the colleague picker; onActivityResult ignores results with any other code.
     */
    private static final int REQUEST_VISITORS = 62;

    private final ArrayList<Contact> visitors = new ArrayList<>();
    private OnVisitorSelectedChangedListener listener;
    private TextView visitorsView;

    public interface OnVisitorSelectedChangedListener {
        void onVisitorSelectedChanged(List<Contact> visitors);
    }

    public void setOnVisitorSelectedChangedListener(OnVisitorSelectedChangedListener listener) {
        this.listener = listener;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On a first start there is no saved state and the list stays empty; after recreation the
        // saved visitors are added to it.
        if (savedInstanceState != null && savedInstanceState.getSerializable("visitors") != null) {
            visitors.addAll((ArrayList<Contact>) savedInstanceState.getSerializable("visitors"));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("visitors", visitors);
    }

    @Override
    protected View createContentView(@NonNull LayoutInflater inflater, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_add_review_visitor, null);
        visitorsView = (TextView) view.findViewById(R.id.tv_visitor);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker gets a copy of the visitors as its starting selection, not the field
                // itself.
                startActivityForResult(ColleagueSelectActivity.newIntent(getContext(), new ArrayList<User>(visitors)), REQUEST_VISITORS);
            }
        });
        showVisitors();
        return view;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result, or one with no intent, leaves the visitors as they are and does not
        // call the listener.
        if (requestCode != REQUEST_VISITORS || resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        ArrayList<User> picked = (ArrayList<User>) data.getSerializableExtra(BaseColleagueSelectActivityV2.EXTRA_MEMBERS);
        // The pick replaces the list rather than adding to it: picking nobody clears every
        // visitor, and the listener still gets an empty list. Entries that are not Contact are
        // dropped.
        visitors.clear();
        if (picked != null) {
            for (User user : picked) {
                if (user instanceof Contact) {
                    visitors.add((Contact) user);
                }
            }
        }
        showVisitors();
        if (listener != null) {
            listener.onVisitorSelectedChanged(new ArrayList<>(visitors));
        }
    }

    private void showVisitors() {
        // Does nothing while no view exists; createContentView calls it once the row is in place.
        if (visitorsView == null) {
            return;
        }
        StringBuilder builder = new StringBuilder();
        for (Contact visitor : visitors) {
            if (builder.length() > 0) {
                builder.append("、");
            }
            builder.append(visitor.getName());
        }
        // Names are joined with "、", so visitors A and B read "A、B". With no visitors the row
        // shows the select_member prompt.
        visitorsView.setText(builder.length() > 0 ? builder.toString() : getString(R.string.select_member));
    }

    @Override
    protected String getPageTitle() {
        return AddReviewVisitorFragment.class.getSimpleName();
    }
}
