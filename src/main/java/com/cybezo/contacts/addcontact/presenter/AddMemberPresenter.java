package com.cybezo.contacts.addcontact.presenter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.cybezo.base.framework.BasePageInterface;
import com.cybezo.base.framework.mvp.Presenter;
import com.cybezo.base.list.SearchElement;
import com.cybezo.contacts.delegate.MemberItemDelegate;
import com.cybezo.difflist.ItemCheckedChangeListener;
import com.cybezo.difflist.adapter.ListDelegationAdapter;
import com.cybezo.model.user.User;

import net.sourceforge.pinyin4j.PinyinHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Logic of a member select list (colleagues, departments or groups): a subclass says how the
 * members are loaded and which rows the adapter can show; this class orders them by index letter
 * (A to Z, then "#"), puts a search row on top and hands rows and side-bar letters to the view.
 *
 * @param <T> the member type listed
 */
public abstract class AddMemberPresenter<T extends User> extends Presenter {
    /**
     * Index letter of members whose text starts with neither a Latin letter nor a Chinese
     * character.
     */
    public static final String OTHER_LETTER = "#";

    protected final BasePageInterface pageInterface;
    protected final IMemberSelectView<T> selectView;

    public AddMemberPresenter(@NonNull BasePageInterface pageInterface, IMemberSelectView<T> selectView) {
        this.pageInterface = pageInterface;
        this.selectView = selectView;
    }

    /**
     * Adds the row delegates of this list to the adapter. A checked or unchecked member row
     * changes the view's selection.
     */
    @SuppressWarnings("unchecked")
    public void setupAdapter(final ListDelegationAdapter adapter) {
        setupDelegates(adapter);
        // Member rows whose delegate does not handle checking themselves select through the view.
        for (Object delegate : adapter.getDelegates()) {
            if (delegate instanceof MemberItemDelegate) {
                ((MemberItemDelegate) delegate).setOnItemCheckedChangeListener(new ItemCheckedChangeListener<T>() {
                    @Override
                    public void onItemCheckedChanged(View v, T item, int position, boolean isSelected) {
                        selectView.setUserSelected(item, isSelected);
                        if (position != RecyclerView.NO_POSITION) {
                            adapter.notifyItemChanged(position);
                        }
                    }
                });
            }
        }
    }

    /**
     * Loads the members and shows them. A load that fails shows an empty list.
     */
    public void loadData() {
        loadMembers(new MemberNetworkCallBack<List<T>>() {
            @Override
            public void onDataLoaded(final List<T> data) {
                pageInterface.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showMembers(data);
                    }
                });
            }
        });
    }

    /**
     * A load failed: the error goes to the page's exception handling and the list shows empty.
     */
    protected void onError(final Throwable error) {
        pageInterface.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (pageInterface.isPageAlive() && pageInterface.getBaseActivity() != null) {
                    pageInterface.getBaseActivity().handleException(error);
                }
                showMembers(null);
            }
        });
    }

    /**
     * Orders the members, builds the rows and the side-bar letters, and hands both to the view.
     * null counts as no members.
     */
    protected void showMembers(List<T> members) {
        List<T> sorted = new ArrayList<>();
        if (members != null) {
            sorted.addAll(members);
        }
        Collections.sort(sorted, new Comparator<T>() {
            @Override
            public int compare(T o1, T o2) {
                String l1 = getIndexLetter(o1);
                String l2 = getIndexLetter(o2);
                if (!l1.equals(l2)) {
                    // "#" goes after the letters
                    if (OTHER_LETTER.equals(l1)) {
                        return 1;
                    }
                    if (OTHER_LETTER.equals(l2)) {
                        return -1;
                    }
                    return l1.compareTo(l2);
                }
                String n1 = o1.getName() == null ? "" : o1.getName();
                String n2 = o2.getName() == null ? "" : o2.getName();
                return n1.compareTo(n2);
            }
        });
        List<String> letters = new ArrayList<>();
        List<Serializable> items = new ArrayList<>();
        items.add(new SearchElement(getSearchHint()));
        for (T member : sorted) {
            String letter = getIndexLetter(member);
            if (!letters.contains(letter)) {
                letters.add(letter);
            }
            items.add(member);
        }
        selectView.showIndexLetters(letters);
        selectView.showItems(items);
    }

    /**
     * Position of the first member whose index letter is letter, or -1.
     */
    @SuppressWarnings("unchecked")
    public int indexOfLetter(List<? extends Serializable> items, String letter) {
        for (int i = 0; i < items.size(); i++) {
            Serializable item = items.get(i);
            if (item instanceof User) {
                try {
                    if (getIndexLetter((T) item).equals(letter)) {
                        return i;
                    }
                } catch (ClassCastException ignored) {
                    // a row of another member type
                }
            }
        }
        return -1;
    }

    /**
     * Upper-case first letter of getItemText: a Latin letter as it is, a Chinese character by the
     * first letter of its pinyin, anything else "#".
     */
    public String getIndexLetter(T member) {
        String text = getItemText(member);
        if (TextUtils.isEmpty(text)) {
            return OTHER_LETTER;
        }
        char first = text.charAt(0);
        if ((first >= 'a' && first <= 'z') || (first >= 'A' && first <= 'Z')) {
            return String.valueOf(first).toUpperCase(Locale.ROOT);
        }
        String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(first);
        if (pinyin != null && pinyin.length > 0 && !TextUtils.isEmpty(pinyin[0])) {
            return pinyin[0].substring(0, 1).toUpperCase(Locale.ROOT);
        }
        return OTHER_LETTER;
    }

    public abstract String getTitle(Context context);

    protected abstract void setupDelegates(ListDelegationAdapter adapter);

    /**
     * Loads the members, on any thread, and reports them (null when there are none) to callBack.
     * A failure may go to onError instead.
     */
    protected abstract void loadMembers(MemberNetworkCallBack<List<T>> callBack);

    /**
     * The text a member is ordered and indexed by.
     */
    protected abstract String getItemText(T item);

    /**
     * Text of the search row on top of the list.
     */
    protected abstract String getSearchHint();

    /**
     * Receives the members a load produced.
     */
    public interface MemberNetworkCallBack<D> {
        void onDataLoaded(D data);
    }
}
