/*
 * Builds the ordered review steps of a new review as ReviewNodeDefinition entries and shows them
 * as numbered rows. Each OK result from the colleague picker adds one step made of the picked
 * contacts, typed Single for one person and Multiple for more. A row's close icon removes its
 * step. Adding and removing both go through onNodesChanged, which renumbers definition_sort,
 * redraws the rows and gives the listener a copy of the whole list. The steps are kept across
 * recreation under "nodes".
 */
package com.cybezo.process.review.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cybezo.R;
import com.cybezo.base.framework.BaseFragment;
import com.cybezo.contacts.addcontact.BaseColleagueSelectActivityV2;
import com.cybezo.contacts.addcontact.ColleagueSelectActivity;
import com.cybezo.model.process.review.ReviewNodeDefinition;
import com.cybezo.model.user.Contact;
import com.cybezo.model.user.User;
import com.cybezo.process.review.common.ReviewNodeType;
import com.cybezo.process.review.common.ReviewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The review steps of a new review, in order: each step is the people who review at that point.
 * A step of one person is a single review; a step of several needs every one of them. "Add" picks
 * the people of a new step; a step can be removed. Every change goes to the
 * OnAddReviewerListener with the whole list.
 */
public class AddReviewerFragment extends BaseFragment {
    /**
     * Request code of the picker; results with other codes are ignored.
     */
    private static final int REQUEST_REVIEWERS = 61;

    private final ArrayList<ReviewNodeDefinition> nodes = new ArrayList<>();
    private OnAddReviewerListener onAddReviewerListener;
    private LinearLayout nodeList;

    public interface OnAddReviewerListener {
        void onAddReviewer(List<ReviewNodeDefinition> list);
    }

    public void setOnAddReviewerListener(OnAddReviewerListener listener) {
        this.onAddReviewerListener = listener;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null && savedInstanceState.getSerializable("nodes") != null) {
            // Restored steps keep the definition_sort values they were saved with, so nothing is
            // renumbered here.
            nodes.addAll((ArrayList<ReviewNodeDefinition>) savedInstanceState.getSerializable("nodes"));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("nodes", nodes);
    }

    @Override
    protected View createContentView(@NonNull LayoutInflater inflater, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_add_reviewer, null);
        nodeList = (LinearLayout) view.findViewById(R.id.reviewer_container);
        view.findViewById(R.id.btn_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker gets null instead of a current selection, because each pick makes a
                // new step and never edits an existing one.
                startActivityForResult(ColleagueSelectActivity.newIntent(getContext(), null), REQUEST_REVIEWERS);
            }
        });
        showNodes();
        return view;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_REVIEWERS || resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        ArrayList<User> picked = (ArrayList<User>) data.getSerializableExtra(BaseColleagueSelectActivityV2.EXTRA_MEMBERS);
        List<Contact> people = new ArrayList<>();
        if (picked != null) {
            for (User user : picked) {
                // only people review, not groups or departments
                if (user instanceof Contact) {
                    people.add((Contact) user);
                }
            }
        }
        // A pick with no Contact in it, for example only groups, adds no step and does not call
        // the listener.
        if (people.isEmpty()) {
            return;
        }
        // With the ordinals of ReviewNodeType, one contact gives node type 2 and two or more give
        // type 3.
        ReviewNodeType type = people.size() == 1 ? ReviewNodeType.Single : ReviewNodeType.Multiple;
        nodes.add(new ReviewNodeDefinition(type.ordinal(), people));
        onNodesChanged();
    }

    private void onNodesChanged() {
        // The whole list is renumbered on every change, so removing a step leaves no gap. With
        // steps sorted 2, 3 and 4, removing the middle one leaves 2 and 3.
        for (int i = 0; i < nodes.size(); i++) {
            // the user's own commit step comes first, so the review steps count from 2
            nodes.get(i).definition_sort = i + 2;
        }
        showNodes();
        if (onAddReviewerListener != null) {
            // The listener gets a new list, but the ReviewNodeDefinition objects in it are the
            // ones this fragment holds.
            onAddReviewerListener.onAddReviewer(new ArrayList<>(nodes));
        }
    }

    private void showNodes() {
        // Does nothing until createContentView has set nodeList; that method calls this once the
        // container exists.
        if (nodeList == null) {
            return;
        }
        // Each redraw rebuilds every row from the list, so the rows and the list stay in the same
        // order.
        nodeList.removeAllViews();
        Context context = getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        for (int i = 0; i < nodes.size(); i++) {
            // The final local lets each row's close icon remove its own step object instead of an
            // index, which may have shifted.
            final ReviewNodeDefinition node = nodes.get(i);
            // The row shows i + 1 and not definition_sort, so the first step reads 1 while its
            // definition_sort is 2.
            View row = inflater.inflate(R.layout.layout_review_node_item, nodeList, false);
            ((TextView) row.findViewById(R.id.tv_serial_number)).setText(String.valueOf(i + 1));
            ((TextView) row.findViewById(R.id.tv_type)).setText(ReviewUtils.Companion.getReviewNodeTypeName(context, ReviewUtils.Companion.toReviewNodeType(node.type)));
            ((TextView) row.findViewById(R.id.tv_name)).setText(names(node.users));
            ((ImageView) row.findViewById(R.id.iv_close)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    nodes.remove(node);
                    onNodesChanged();
                }
            });
            nodeList.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * Joins the names with "、": users A, B and C give "A、B、C", and an empty list gives an empty
     * string.
     */
    private static String names(List<User> users) {
        StringBuilder builder = new StringBuilder();
        for (User user : users) {
            if (builder.length() > 0) {
                builder.append("、");
            }
            builder.append(user.getName());
        }
        return builder.toString();
    }

    @Override
    protected String getPageTitle() {
        return AddReviewerFragment.class.getSimpleName();
    }
}
