/*
 * Lists the contacts of one review or one item so the user can pick whom to mention, with an extra
 * "@all" row that selects everyone at once. The static factories fill a Bundle that onCreate reads
 * back into fields. A review id above zero wins over an item id, both when loading and when
 * picking the "@all" icon. The inner presenter is built by the base class during super.onCreate,
 * before those fields are set, so it reads them only later, when it loads members or returns
 * titles and hints. Clicking "@all" replaces the selection and confirms through the hosting
 * activity, a contact row opens that contact's details, and the search row opens colleague search.
 */
package com.cybezo.contacts.addcontact.colleague;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.view.View;

import com.cybezo.CybezoRedirector;
import com.cybezo.R;
import com.cybezo.api.UserApi;
import com.cybezo.base.baseutils.CybezoTextUtils;
import com.cybezo.base.framework.BasePageInterface;
import com.cybezo.base.framework.select.SelectManager;
import com.cybezo.base.list.DividerElement;
import com.cybezo.base.list.DividerElementDelegate;
import com.cybezo.base.list.SearchElement;
import com.cybezo.base.list.SearchElementDelegate;
import com.cybezo.contacts.addcontact.common.MemberSelectListFragmentV2;
import com.cybezo.contacts.addcontact.presenter.AddMemberPresenter;
import com.cybezo.contacts.addcontact.presenter.IMemberSelectView;
import com.cybezo.contacts.delegate.ContactItemDelegate;
import com.cybezo.difflist.ItemClickListener;
import com.cybezo.difflist.adapter.ListDelegationAdapter;
import com.cybezo.ext.utils.SystemHelper;
import com.cybezo.file.folderlist.adapters.element.CommonElement;
import com.cybezo.file.folderlist.adapters.element.CommonElementDelegate;
import com.cybezo.model.user.Contact;
import com.cybezo.model.DataTypes;
import com.cybezo.net.scene.NetCallBack;
import com.cybezo.net.scene.NetEngine;
import com.cybezo.net.scene.request.NetRequest;
import com.cybezo.search.common.IColleagueSearchManageView;
import com.cybezo.search.contact.ContactType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AtColleagueSelectListFragment extends MemberSelectListFragmentV2<Contact> {

    /**
     * Review whose contacts are listed; it reads back as 0 when the key is absent, which means no
     * review, and any value above zero takes priority over itemTypedId.
     */
    private long reviewId;
    /**
     * Item whose contacts are listed when reviewId is not positive; null when the review factory
     * built the arguments.
     */
    private String itemTypedId;
    private int titleRes;
    private int atAllRes;
    private int searchStringRes;
    IColleagueSearchManageView searchManageView2;
    String atAllText;
    /**
     * Handed to the contact row delegate; onCreate falls back to true when the key is missing.
     */
    private boolean allowMultiple;

    /**
     * Arguments for the review flavour; reviewId must be above zero, because with no item id
     * stored here a zero id leaves loadMembers with nothing to request.
     */
    public static Bundle createReviewArguments(@StringRes int titleRes, @StringRes int atAllRes, @StringRes int searchStringRes, long reviewId, boolean allowMultiple) {
        final Bundle args = new Bundle();
        args.putLong("review_id", reviewId);
        args.putInt("titleRes", titleRes);
        args.putInt("atAllRes", atAllRes);
        args.putInt("searchString", searchStringRes);
        args.putBoolean("allowMultiple", allowMultiple);
        return args;
    }

    /**
     * Arguments for the item flavour; no review id is stored, so reviewId reads back as 0, loading
     * goes by itemTypedId, and the search hint is fixed.
     */
    public static Bundle createItemArguments(@StringRes int titleRes, @StringRes int atAllRes, String itemTypedId, boolean allowMultiple) {
        final Bundle args = new Bundle();
        args.putString("item_typed_id", itemTypedId);
        args.putInt("titleRes", titleRes);
        args.putInt("atAllRes", atAllRes);
        args.putInt("searchString", R.string.search_collab_memeber);
        args.putBoolean("allowMultiple", allowMultiple);
        return args;
    }

    @Override
    protected String getConfirmText() {
        return getString(R.string.done);
    }

    // Replaces the selection with the "@all" contact and confirms it right away
    final void selectAtAll() {
        // Clearing first leaves the "@all" contact as the only selection, even when multiple
        // selection is allowed.
        SelectManager.clearSelected(this);
        setUserSelected(Contact.atEveryOne(getString(atAllRes)), true);
        getSelectManageView().onConfirm();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle args = getArguments();
        reviewId = args.getLong("review_id");
        itemTypedId = args.getString("item_typed_id");
        titleRes = args.getInt("titleRes");
        atAllRes = args.getInt("atAllRes");
        // Both factories set this key; the fallback only applies to a Bundle built some other way.
        searchStringRes = args.getInt("searchString", R.string.search_colleagues);
        // Computed once here because the CommonElement click listener compares row titles against
        // it.
        atAllText = String.format("@%s", getString(atAllRes));
        allowMultiple = getArguments().getBoolean("allowMultiple", true);
        // The host activity must implement IColleagueSearchManageView or this cast throws
        // ClassCastException.
        searchManageView2 = (IColleagueSearchManageView) getBaseActivity();
    }

    @Override
    @NonNull
    public AddMemberPresenter<Contact> createPresenter() {
        // Runs inside the base onCreate, before this class reads its arguments, so the presenter
        // must not touch the outer fields until loading or rendering starts.
        return new AtColleaguePresenter(this, this);
    }

    // Inserts the "@all" entry and a divider after the first list item
    @Override
    public void showItems(final List<Serializable> items) {
        final List<Serializable> headers = new ArrayList<>();
        // A positive reviewId shows the review icon; otherwise the collaboration icon is used.
        headers.add(new CommonElement(atAllText, reviewId > 0 ? R.drawable.vector_circle_all_review : R.drawable.vector_circle_all_collab, true, false));
        headers.get(headers.size() - 1);
        if (!headers.isEmpty()) {
            headers.add(new DividerElement(SystemHelper.dpToPx(getActivity(), 5f), 0, 0));
            // Index 1 requires the incoming list to hold at least one row, or addAll throws
            // IndexOutOfBoundsException; e.g. [x, A, B] becomes [x, @all, divider, A, B].
            items.addAll(1, headers);
        }
        // The base call ends the loading state and hands the merged list to the adapter.
        super.showItems(items);
    }

    /**
     * Presenter that registers the row delegates, loads members over the network and supplies
     * texts, reading the outer fragment's fields at call time.
     */
    class AtColleaguePresenter extends AddMemberPresenter<Contact> {

        public AtColleaguePresenter(@NonNull BasePageInterface bpi, IMemberSelectView<Contact> view) {
            super(bpi, view);
        }

        @Override
        protected void setupDelegates(ListDelegationAdapter adapter) {
            CommonElementDelegate delegate = new CommonElementDelegate(AtColleagueSelectListFragment.this.getActivity());
            delegate.setOnItemClickListener(new ItemClickListener<CommonElement>() {
                @Override
                public void onItemClick(View view, CommonElement element, int position) {
                    // Only the row whose title equals atAllText reacts; other CommonElement rows
                    // ignore clicks.
                    if (atAllText.equals(element.title)) {
                        selectAtAll();
                    }
                }
            });
            adapter.addDelegate(delegate);
            // The contact row's checked state is taken from the fragment's selection through
            // isUserSelected.
            ContactItemDelegate delegate2 = new ContactItemDelegate(AtColleagueSelectListFragment.this.getActivity(), true, allowMultiple) {
                @Override
                protected boolean isItemChecked(Contact data) {
                    return isUserSelected(data);
                }
            };
            delegate2.setOnItemClickListener(new ItemClickListener<Contact>() {
                @Override
                public void onItemClick(View view, Contact contact, int position) {
                    CybezoRedirector.openContactDetailInFolder(getBaseActivity(), contact, 0L);
                }
            });
            adapter.addDelegate(delegate2);
            adapter.addDelegate(new DividerElementDelegate(getContext()));
            SearchElementDelegate delegate3 = new SearchElementDelegate(getContext());
            adapter.addDelegate(delegate3);
            delegate3.setOnItemClickListener(new ItemClickListener<SearchElement>() {
                @Override
                public void onItemClick(View view, SearchElement item, int position) {
                    // The search row opens colleague search in the host activity for the contact
                    // type.
                    searchManageView2.openColleagueSearch(ContactType.contact);
                }
            });
        }

        @Override
        protected void loadMembers(final MemberNetworkCallBack<List<Contact>> callBack) {
            NetRequest<DataTypes.ContactsItemBundle> request = null;
            // With reviewId 5 and an item id both set, only review contacts are requested; with
            // neither, request stays null and callBack is never invoked.
            if (reviewId > 0) {
                request = NetEngine.request(UserApi.getReviewContacts(reviewId));
            } else if (!TextUtils.isEmpty(itemTypedId)) {
                request = NetEngine.request(UserApi.getItemContacts(itemTypedId));
            }
            if (request != null) {
                request.execute2(new NetCallBack<DataTypes.ContactsItemBundle>() {
                    @Override
                    public void onSuccess(DataTypes.ContactsItemBundle bundle) {
                        // The bundle's contacts list goes straight to the base presenter's
                        // callback.
                        callBack.onDataLoaded(bundle.contacts);
                    }

                    @Override
                    public void onError(Exception e) {
                        // A failure passes null, so the presenter gets one signal for "no data".
                        callBack.onDataLoaded(null);
                    }
                });
            }
        }

        @Override
        public String getTitle(Context context) {
            return getString(titleRes);
        }

        @Override
        protected String getItemText(Contact member) {
            return CybezoTextUtils.getFirstLetter(member);
        }

        @Override
        protected String getSearchHint() {
            // searchStringRes is only filled in onCreate, so the hint is valid only after that.
            return getString(searchStringRes);
        }
    }
}
