/*
 * Shows one contact's detail page: avatar, name, email, phone, departments or company, and a
 * bookmark star, plus shortcut buttons that hand off to mail, dialer and address book apps. The
 * fragment reads the contact from its arguments and binds it through the inner holder. For an
 * online enterprise user it also binds a locally cached detail and asks the presenter for the
 * server copy. The presenter answers through the anonymous view callbacks, which rebind or restar
 * on the UI thread, while failures come back through handleException. The holder and fragment
 * share the userDetail field, and an optional DataLoadedListener hears about each bind and can
 * format the name.
 */
package com.cybezo.contacts.detail.user;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.content.res.AppCompatResources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.cybezo.R;
import com.cybezo.base.baseutils.ThirdPartyRedirect;
import com.cybezo.base.dialog.LoadingBuilder;
import com.cybezo.base.dialog.SimpleDialogBuilder;
import com.cybezo.base.framework.BaseFragment;
import com.cybezo.base.framework.BasePageInterface;
import com.cybezo.base.framework.exception.ExpectedExceptionHandler;
import com.cybezo.base.item.BaseItemHolder;
import com.cybezo.base.item.UserItemHolderTools;
import com.cybezo.ext.annotations.ViewBind;
import com.cybezo.ext.annotations.ViewBinder;
import com.cybezo.ext.utils.CollectionUtils;
import com.cybezo.ext.utils.SystemHelper;
import com.cybezo.ext.utils.ViewUtils;
import com.cybezo.model.AppDataCache;
import com.cybezo.model.config.SettingProvider;
import com.cybezo.model.coredata.UserDetailService;
import com.cybezo.model.department.Department;
import com.cybezo.model.user.Contact;
import com.cybezo.model.user.UserDetail;
import com.cybezo.model.user.UserInfo;
import com.cybezo.net.NetworkException;
import com.cybezo.service.security.lock.LockManager;
import com.cybezo.widget.view.HeightBasedChildListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ContactDetailFragmentV2 extends BaseFragment {
    private Contact contact;
    /**
     * Cached result of getCurrentUserInfo; stays null until a lookup returns a non-null user.
     */
    UserInfo currentUserInfo;
    /**
     * Detail shown for an enterprise contact: set from the local cache in createContentView and
     * replaced whenever bindDepartments receives a UserDetail; setMarked writes the star state
     * into it and getUserDetail exposes it.
     */
    UserDetail userDetail;
    /**
     * Read from the fromCollection argument; on permission or validation errors it forces the
     * close-and-go-back dialog even when a listener is set.
     */
    private boolean fromCollection;
    ContactDetailHolder holder;
    ContactDetailPresenter presenter;
    /**
     * Optional host hooks; set it before createContentView runs, because onLoadFinished is called
     * only there.
     */
    DataLoadedListener dataLoadedListener;

    @Override
    protected String getPageTitle() {
        // Returns the class's toString form, e.g. "class
        // com.cybezo.contacts.detail.user.ContactDetailFragmentV2", not a localized title.
        return ContactDetailFragmentV2.class.toString();
    }

    public void setDataLoadedListener(DataLoadedListener dataLoadedListener) {
        this.dataLoadedListener = dataLoadedListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is built here, before createContentView, because createContentView may
        // call loadUser on it right away.
        presenter = new ContactDetailPresenter(this, new IContactDetailManagerView() {
            @Override
            public void onMarkChanged(long userId, boolean marked) {
                // Network callbacks may arrive off the main thread, so each view update is posted
                // to the UI thread; enable true restores the active tint that a click greyed out.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        holder.setMarked(marked, true);
                    }
                });
            }

            @Override
            public void onContactLoaded(final Contact contact) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Rebinds with the server copy; if it is a UserDetail, bindDepartments
                        // stores it in userDetail and the mark button can appear.
                        holder.bindContact(contact);
                    }
                });
            }

            @Override
            public void onMarkedListLoaded(ArrayList<Contact> userList) {

            }
        });
    }

    @Override
    protected View createContentView(@NonNull LayoutInflater inflater, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.contacts_detail_v2, null);
        holder = new ContactDetailHolder(contentView);
        contentView.findViewById(R.id.LinBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        Bundle bundle = getArguments();
        // Without a "contact" argument nothing is bound and the unfilled layout is returned.
        if (bundle != null && bundle.containsKey("contact")) {
            this.contact = (Contact) bundle.getSerializable("contact");
            fromCollection = bundle.getBoolean("fromCollection");
            final UserInfo currentUser = getCurrentUserInfo();
            // Guest path: no signed-in user, a personal account, a null contact or no network
            // binds only the passed contact, with no cache lookup and no request.
            if (currentUser == null || currentUser.isPersonal_user()
                    || contact == null || !SystemHelper.isNetworkAvailable(activity)) {
                holder.bindContact(contact);
            } else {
                // The cached detail is merged with the passed contact and shown first, so
                // departments and the star can appear before the request returns.
                userDetail = UserDetailService.getInstance().queryById(contact.getId());
                if (userDetail != null) {
                    userDetail.updateByContact(contact, false);
                    holder.bindContact(userDetail);
                }
                // A missing FolderID gives -1 either way; the value is passed on to the user
                // detail request.
                long folderId = bundle.containsKey("FolderID") ? bundle.getLong("FolderID", -1) : -1;
                presenter.loadUser(contact.getId(), folderId);
                // Rebinds with the passed contact right after the cached one, and the server
                // result later replaces it through onContactLoaded; since userDetail is already
                // set, onContactBound still reports the cached detail.
                holder.bindContact(contact);
                // Reports whether a cached detail was found, e.g. false for a contact never stored
                // locally.
                if (dataLoadedListener != null) dataLoadedListener.onLoadFinished(userDetail != null);
            }
        }
        return holder.itemView;
    }

    private UserInfo getCurrentUserInfo() {
        // Lazy lookup; a null result is not cached, so each call asks SettingProvider again until
        // one returns a user.
        if (currentUserInfo != null) return currentUserInfo;
        return currentUserInfo = SettingProvider.getContact(activity);
    }

    @Override
    public boolean handleException(Throwable exception) {
        // Maps the throwable to a NetExcep kind and picks one of three paths: access errors, the
        // bookmark limit, and everything else.
        NetworkException.NetExcep netExcep = ExpectedExceptionHandler.getExceptionType(exception);
        if (NetworkException.NetExcep.action_permission_denied.equals(netExcep)
                || NetworkException.NetExcep.action_validation_error.equals(netExcep)) {
            // A standalone page or one opened from the collection cannot stay open, so a
            // non-cancelable dialog sends the user back and true marks the error handled; an
            // embedded page instead hands the original contact to the listener and lets the error
            // pass on.
            if (dataLoadedListener == null || fromCollection) {
                SimpleDialogBuilder.builder().message(getString(R.string.exception_action_permission_denied))
                        .positiveText(getString(R.string.know)).cancelable(false).clickListener(new Dialog.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Dismisses any loading dialog still showing before leaving the page.
                        LoadingBuilder.dismiss(getSupportFragmentManager());
                        getActivity().onBackPressed();
                    }
                }).build().show(getSupportFragmentManager(), "action_permission_denied");
                return true;
            } else {
                dataLoadedListener.onContactBound(contact);
                return false;
            }
        } else if (NetworkException.NetExcep.cannot_add_more_frequently_used_user.equals(netExcep)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The limit error inverts the star shown after the click and shows the limit
                    // message in the error style.
                    holder.setMarked(!(holder.isMarked()), true);
                    LoadingBuilder.builder().message(activity.getString(R.string.cannot_add_more_marked_user))
                            .type(LoadingBuilder.Type.error).build().show(getSupportFragmentManager(), "loading");
                }
            });
            return false;
        }
        // Every other error also inverts the shown star state before the base handler runs.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                holder.setMarked(!(holder.isMarked()), true);
            }
        });
        return super.handleException(exception);
    }

    public UserDetail getUserDetail() {
        return userDetail;
    }

    /**
     * Holds the bound views and fills them from a Contact; it reads and writes the outer
     * fragment's userDetail, listener and presenter.
     */
    class ContactDetailHolder extends BaseItemHolder {

        @ViewBind(id = R.id.icon_area)
        private FrameLayout icon_area;
        @ViewBind(id = R.id.name)
        private TextView name;
        @ViewBind(id = R.id.layoutEmail)
        private LinearLayout layoutEmail;
        @ViewBind(id = R.id.layoutPhone)
        private LinearLayout layoutPhone;
        @ViewBind(id = R.id.layoutDepartment)
        private LinearLayout layoutDepartment;
        @ViewBind(id = R.id.contactBook)
        private LinearLayout contactBook;
        @ViewBind(id = R.id.contactPhone)
        private LinearLayout contactPhone;
        @ViewBind(id = R.id.contactEmail)
        private LinearLayout contactEmail;
        @ViewBind(id = R.id.department_label_title)
        private TextView department_label_title;
        @ViewBind(id = R.id.contactMark)
        private LinearLayout contactMark;
        @ViewBind(id = R.id.divider_middle)
        private View dividerMiddle;

        /**
         * Last bound contact, returned by getBindData.
         */
        private Contact currentContact;

        public ContactDetailHolder(View view) {
            super(view);
            ViewBinder.bind(this, view);
        }

        @Override
        public Object getBindData() {
            return currentContact;
        }

        public void bindContact(final Contact contact) {
            currentContact = contact;
            bindIcon(contact);
            bindName(contact);
            bindEmail(contact);
            bindPhone(contact);
            bindDepartments(contact);
            bindMark(contact);
            // The three layouts' visibility is set by the bind calls above, so this must run after
            // them; the divider shows when any one is visible, e.g. email gone, phone visible and
            // department gone give VISIBLE.
            if (!(layoutEmail.getVisibility() != View.VISIBLE
                    && layoutPhone.getVisibility() != View.VISIBLE
                    && layoutDepartment.getVisibility() != View.VISIBLE)) {
                dividerMiddle.setVisibility(View.VISIBLE);
            } else {
                dividerMiddle.setVisibility(View.GONE);
            }
            // Reports the detail if one is known, else the contact just bound, so the host sees
            // the fullest data after every bind.
            if (dataLoadedListener != null)
                dataLoadedListener.onContactBound(userDetail != null ? userDetail : contact);
        }

        private void bindIcon(Contact contact) {
            ImageView iconImage = (ImageView) icon_area.findViewById(R.id.image);
            TextView iconText = (TextView) icon_area.findViewById(R.id.image_text);
            UserItemHolderTools.bindUserAvatar(iconImage, iconText, contact, false);
        }

        private void bindName(Contact contact) {
            // Falls back to the login when the name is empty; the listener, if set, may restyle
            // the text.
            String contactName = TextUtils.isEmpty(contact.getName()) ? contact.getLogin() : contact.getName();
            if (dataLoadedListener != null)
                name.setText(dataLoadedListener.formatName(contact, contactName));
            else name.setText(contactName);
            name.setVisibility(View.VISIBLE);
        }

        private void bindEmail(Contact contact) {
            // Accounts that log in by email show the login as their address instead of the email
            // field.
            String email = contact.isLoginByEmail() ? contact.getLogin() : contact.getEmail();
            if (TextUtils.isEmpty(email)) {
                layoutEmail.setVisibility(View.GONE);
            } else {
                TextView emailText = (TextView) layoutEmail.findViewById(R.id.Email);
                emailText.setText(email);
                emailText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ThirdPartyRedirect.sendEmail(ContactDetailFragmentV2.this, email, null, null);
                    }
                });
                layoutEmail.setVisibility(View.VISIBLE);
            }
            // The action sends to the shown address, and its enabled state comes from it too.
            if (contactEmail != null) {
                contactEmail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Calls LockManager.skipLockOnce for this activity class before handing off to
                        // an external app.
                        LockManager.getInstance().skipLockOnce(getActivity().getClass());
                        ThirdPartyRedirect.sendEmail((BasePageInterface) activity, email, null, null);
                    }
                });
                boolean enable = !TextUtils.isEmpty(email);
                setViewEnabled(!TextUtils.isEmpty(email), contactEmail);
                ImageView emailImage = (ImageView) contactEmail.findViewById(R.id.EmailImage);
                setIconDrawable(emailImage, R.drawable.vector_personal_mail, enable);
            }
        }

        private void bindPhone(Contact contact) {
            // An empty phone hides the row; a private phone shows placeholder text and has its tap
            // listener cleared, so a dial handler from an earlier bind does not stay attached.
            if (TextUtils.isEmpty(contact.getPhone())) {
                layoutPhone.setVisibility(View.GONE);
            } else {
                layoutPhone.setVisibility(View.VISIBLE);
                TextView phoneNumberText = (TextView) layoutPhone.findViewById(R.id.phoneNumber);
                if (phoneNumberText != null) {
                    boolean isPublic = contact.is_phone_public();
                    phoneNumberText.setText(isPublic ? contact.getPhone() : getContext().getString(R.string.phone_not_public));
                    if (isPublic) {
                        phoneNumberText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ThirdPartyRedirect.dialPhone(ContactDetailFragmentV2.this, contact.getPhone());
                            }
                        });
                    } else {
                        phoneNumberText.setOnClickListener(null);
                    }
                }
            }

            if (contactBook != null) {
                // Adds to the device address book with the name, the phone and the email field,
                // not the login that bindEmail may show.
                contactBook.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LockManager.getInstance().skipLockOnce(getActivity().getClass());
                        ThirdPartyRedirect.addContact((BasePageInterface) activity, contact.getName(), contact.getPhone(), null, contact.getEmail());
                    }
                });
            }
            if (contactPhone != null) {
                contactPhone.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Repeats the enablePhone test, so a private or empty number does nothing.
                        if (!contact.is_phone_public() || TextUtils.isEmpty(contact.getPhone())) {
                            return;
                        }
                        LockManager.getInstance().skipLockOnce(getActivity().getClass());
                        ThirdPartyRedirect.dialPhone((BasePageInterface) activity, contact.getPhone());
                    }
                });
            }
            // The address book button is active when either a public phone or an email exists,
            // e.g. a private phone with an email set enables it while the dial button stays
            // greyed.
            boolean enablePhone = contact.is_phone_public() && !TextUtils.isEmpty(contact.getPhone());
            boolean enableEmail = !TextUtils.isEmpty(contact.getEmail());
            setViewEnabled(enablePhone || enableEmail, contactBook);
            ImageView contactBookImage = (ImageView) contactBook.findViewById(R.id.ContactBookImage);
            setIconDrawable(contactBookImage, R.drawable.vector_personal_contacts, enablePhone || enableEmail);
            setViewEnabled(enablePhone, contactPhone);
            ImageView contactPhoneImage = (ImageView) contactPhone.findViewById(R.id.PhoneImage);
            setIconDrawable(contactPhoneImage, R.drawable.vector_personal_mobile_phone, enablePhone);
        }

        public void bindDepartments(Contact user) {
            // Departments are listed only for a UserDetail in the viewer's own enterprise; a
            // contact from another enterprise shows its company name under the enterprise title
            // instead, and a personal contact gets neither.
            final UserInfo user_info = AppDataCache.getUserInfo();
            ArrayList<Map<String, String>> list = new ArrayList<>();
            String departmentTitle = null;
            if (!user_info.isPersonal_user() && user_info.getEnterprise_id() == user.getEnterprise_id()) {
                if (user instanceof UserDetail) {
                    departmentTitle = getString(R.string.department);
                    UserDetail userDetail = (UserDetail) user;
                    // Hidden when the detail says departments are not visible or its list is
                    // empty.
                    int visibility = !userDetail.isDepartment_visible() || CollectionUtils.isCollectionEmpty(userDetail.getDepartments()) ? View.GONE : View.VISIBLE;
                    // Stores the detail on the fragment, which getUserDetail and setMarked then
                    // use.
                    ContactDetailFragmentV2.this.userDetail = userDetail;
                    if (visibility == View.VISIBLE) {
                        final String departmentName = userDetail.getRoot_department().getName();
                        for (Department department : userDetail.getDepartments()) {
                            Map<String, String> entry = new HashMap<>();
                            // Each department becomes one row whose path is built relative to the
                            // root department's name and joined with "-".
                            entry.put("path", department.getPathByCondition(departmentName, false, true, "-"));
                            list.add(entry);
                        }
                    }
                }
            } else if (!user.isPersonal_user()) {
                departmentTitle = getString(R.string.enterprise);
                String company_name = user.getCompany_name();
                if (!TextUtils.isEmpty(company_name)) {
                    Map<String, String> entry = new HashMap<>();
                    entry.put("path", company_name);
                    list.add(entry);
                }
            }

            // An empty list hides the whole section, including for a UserDetail whose departments
            // are hidden.
            if (!list.isEmpty()) {
                layoutDepartment.setVisibility(View.VISIBLE);
                SimpleAdapter simpleAdapter = new SimpleAdapter(activity, list, R.layout.simple_departmemt_item,
                        new String[]{"path"}, new int[]{R.id.depart_path});
                HeightBasedChildListView listView = (HeightBasedChildListView) layoutDepartment.findViewById(R.id.department_list);
                listView.setAdapter(simpleAdapter);
                department_label_title.setText(departmentTitle);
            } else {
                layoutDepartment.setVisibility(View.GONE);
            }
        }

        private void bindMark(final Contact contact) {
            if (contactMark != null) {
                UserInfo userInfo = AppDataCache.getUserInfo();
                // The star is hidden for a missing viewer, a viewer with stars switched off, or a
                // personal account.
                if (userInfo == null || !userInfo.isShowContactStar() || userInfo.isPersonal_user()) {
                    contactMark.setVisibility(View.GONE);
                } else if (!(contact instanceof UserDetail) || userInfo.getId() == contact.getId() ||
                        userInfo.getEnterprise_id() != contact.getEnterprise_id() || ((UserDetail) contact).is_deleted()) {
                    // It is also hidden unless the contact is a full UserDetail in the viewer's
                    // enterprise that is neither the viewer nor deleted.
                    contactMark.setVisibility(View.GONE);
                } else {
                    contactMark.setVisibility(View.VISIBLE);
                    // The initial state comes from the contact's frequently-used flag.
                    setMarked(contact.is_frequently_used_user(), true);
                    contactMark.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Sends the request for the opposite of the current state, then flips
                            // the star at once with the disabled tint; the presenter callback
                            // later sets the final state with the active tint.
                            if (holder.isMarked()) {
                                presenter.unmarkUser(contact.getId());
                            } else {
                                presenter.markUser(contact.getId());
                            }
                            holder.setMarked(!(holder.isMarked()), false);
                        }
                    });
                }
            }
        }

        private void setMarked(boolean marked, boolean enable) {
            // Keeps the detail's flag in step with the star so getUserDetail reports it.
            if (userDetail != null) userDetail.set_frequently_used_user(marked);
            ImageView markImage = (ImageView) contactMark.findViewById(R.id.tagMarkedImage);
            TextView markText = (TextView) contactMark.findViewById(R.id.tagMarkText);
            // When marked, the label offers to unmark, e.g. marked true shows tagUnMark with the
            // cancel-collection icon.
            markText.setText(getString(marked ? R.string.tagUnMark : R.string.tagMark));
            int drawableId = marked ? R.drawable.vector_personal_cancel_collection : R.drawable.vector_personal_collection;
            setIconDrawable(markImage, drawableId, enable);
        }

        protected boolean isMarked() {
            // No boolean is stored: the state is read back from the label, so the text that
            // setMarked writes is the source of truth.
            return getResources().getString(R.string.tagUnMark)
                    .equals(((TextView) contactMark.findViewById(R.id.tagMarkText)).getText().toString());
        }

        private void setIconDrawable(ImageView image, int drawableId, boolean enable) {
            // enable picks the blue tint; otherwise the disabled icon color is used.
            ViewUtils.setImageTint(image, drawableId, AppCompatResources.getColorStateList(getContext(),
                    enable ? R.color.button_blue : R.color.conversation_icon_disable));
        }
    }

    /**
     * Host hooks: onLoadFinished tells whether a cached detail was found, onContactBound follows
     * every bind, and formatName styles the shown name.
     */
    public interface DataLoadedListener {
        void onLoadFinished(boolean getDetail);

        void onContactBound(@Nullable Contact contact);

        CharSequence formatName(Contact contact, String name);
    }
}
