/*
 * Runs a screen that invites an outside collaborator by phone or by email, with a chosen role, an
 * optional comment and, when required, an image captcha. onCreate takes the view model from the
 * host activity and builds the presenter. createContentView binds the views and keeps the content
 * hidden behind a loading state until the captcha status is known. Text watchers and tab switches
 * call refreshSendState to enable or disable Send. submit validates the visible area and hands the
 * request to the presenter. handleException feeds captcha failures back into the view model's
 * verifyStatus, and the observer on verifyStatus shows or hides the captcha.
 */
package com.cybezo.file.collab.invite

import android.app.Activity
import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.cybezo.api.SsoApi
import com.cybezo.base.actionbar.ActionLayoutManager
import com.cybezo.base.baseutils.CybezoTextUtils
import com.cybezo.base.baseutils.FileIconUtils
import com.cybezo.base.dialog.LoadingBuilder
import com.cybezo.base.dialog.toast.MessageToast
import com.cybezo.base.framework.BaseFragment
import com.cybezo.base.tab.TabInfo
import com.cybezo.ext.SimpleObserver
import com.cybezo.ext.exception.ExceptionUtils
import com.cybezo.ext.utils.SystemHelper
import com.cybezo.file.R
import com.cybezo.file.collab.model.CountryCode
import com.cybezo.file.collab.presenter.CollabInvitePresenter
import com.cybezo.file.collab.presenter.ICollabInviteView
import com.cybezo.model.AppDataCache
import com.cybezo.model.collabrole.CollaberRole
import com.cybezo.model.config.SettingProvider
import com.cybezo.net.NetworkException
import com.cybezo.widget.tablayout.CustomTabLayout
import com.cybezo.widget.view.PageContainer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

/**
 * Implements ICollabInviteView, so the presenter calls back into submit, handleException,
 * onInviteSuccess and isPageAlive.
 */
class InviteOutsideCollabFragment : BaseFragment(), ICollabInviteView {
    /**
     * Scoped to the host activity through ViewModelProviders.of(activity), so its state outlives
     * this fragment's view, including a verifyStatus value that is already known.
     */
    lateinit var viewModel: CollaberInviteViewModel
    lateinit var commentValue: EditText
    lateinit var collaberRoleText: TextView
    lateinit var collaberRoleArea: View
    lateinit var viewVerify: View
    lateinit var editVerify: EditText
    lateinit var image_verify: ImageView
    lateinit var pageContainer: PageContainer
    lateinit var content: View
    lateinit var mailAreaHolder: MailAreaHolder
    lateinit var phoneAreaHolder: PhoneAreaHolder
    /**
     * Subscription to verifyStatus made in bindView; it is disposed before each resubscribe and in
     * onDestroyView, so an old subscription never touches views that have been replaced.
     */
    private var verifyStatusDisposable: Disposable? = null

    /**
     * The enum names serve as tab tags; onTabSelected treats any tag other than email as the phone
     * tab.
     */
    private enum class TAB {
        phone, email
    }

    override fun getPageTitle(): String {
        return InviteOutsideCollabFragment::class.java.simpleName
    }

    lateinit var collabInvitePresenter: CollabInvitePresenter

    /**
     * Starts as editor and is replaced by the role picker result (request 16); its name is sent
     * with every invite.
     */
    var collaberRole: CollaberRole = CollaberRole.editor

    /**
     * Only one of the two input areas is visible at a time, and submit and refreshSendState use
     * that visibility to decide which input counts.
     */
    val onTabSelectedListener = object : CustomTabLayout.OnTabSelectedListener {
        override fun onTabSelected(tab: CustomTabLayout.Tab) {
            if (tab.tag == TAB.email.name) {
                mailAreaHolder.setAreaVisible(true)
                phoneAreaHolder.setAreaVisible(false)
            } else {
                mailAreaHolder.setAreaVisible(false)
                phoneAreaHolder.setAreaVisible(true)
            }
        }

        override fun onTabUnselected(tab: CustomTabLayout.Tab) {

        }

        override fun onTabReselected(tab: CustomTabLayout.Tab) {

        }

    }

    /**
     * Send starts disabled, and only refreshSendState turns it on once the visible field (and the
     * captcha, if shown) has input.
     */
    override fun onActionBarReady(manager: ActionLayoutManager?) {
        super.onActionBarReady(manager)
        manager?.setParams(ActionLayoutManager.Params.builder().leftText(getString(R.string.cancel)).rightText(getString(R.string.send)).rightClickListener(View.OnClickListener { collabInvitePresenter.send() }).rightEnabled(false).showBack(true).build())
    }

    /**
     * Waits until the lifecycle is RESUMED before it adds the tabs, so it can run safely from an
     * async callback; the phone area is shown first to match the first tab.
     */
    fun showContent() {
        runWhenState({
            actionLayoutManager?.showTabs(onTabSelectedListener, TabInfo(getString(R.string.phone), TAB.phone.name, null, null), TabInfo(getString(R.string.email), TAB.email.name, null, null))
            mailAreaHolder.setAreaVisible(false)
            phoneAreaHolder.setAreaVisible(true)
            pageContainer.setIsLoading(false)
            content.visibility = View.VISIBLE
        }, Lifecycle.State.RESUMED)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Throws if the fragment is not attached to an activity.
        activity!!.let {
            viewModel = ViewModelProviders.of(it).get(CollaberInviteViewModel::class.java)
            collabInvitePresenter = CollabInvitePresenter(this, viewModel.baseItem,viewModel.currentCollaber).apply {
                attachView(this@InviteOutsideCollabFragment)
            }
        }
    }

    override fun createContentView(inflater: LayoutInflater?, bundle: Bundle?): View {
        val rootView = inflater!!.inflate(R.layout.invite_outside_collaber, null)
        bindView(rootView)
        return rootView
    }

    /**
     * Both disk and memory caching are off, so every call fetches a new captcha image from the
     * user-specific URL instead of reusing an old one; tapping the image calls this again.
     */
    fun loadVerifyImage() {
        Glide.with(this).asBitmap().apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE).placeholder(R.color.verify_image_default).skipMemoryCache(true).dontAnimate()).load(SsoApi.getPicCaptcha(AppDataCache.getUserInfo().id)).into(image_verify)
    }

    private fun bindView(rootView: View) {
        commentValue = rootView.findViewById(R.id.comment_value)
        collaberRoleText = rootView.findViewById(R.id.collaber_role)
        collaberRoleArea = rootView.findViewById(R.id.lin_collaberrole)
        viewVerify = rootView.findViewById(R.id.view_verify)
        editVerify = rootView.findViewById(R.id.edit_verify)
        image_verify = rootView.findViewById(R.id.image_verify)
        pageContainer = rootView.findViewById(R.id.page_container)
        content = rootView.findViewById(R.id.content)
        mailAreaHolder = MailAreaHolder(rootView)
        phoneAreaHolder = PhoneAreaHolder(rootView)

        collaberRoleText.text = FileIconUtils.getRoleName(context, collaberRole)
        collaberRoleArea.setOnClickListener { v -> collabInvitePresenter.selectCollaberRole(this, collaberRole) }
        // Limits the comment to 140 characters and passes the limit message for that length.
        CybezoTextUtils.setMaxLength(commentValue, 140, getString(R.string.words_limited, 140.toString()))
        commentValue.setOnEditorActionListener({ v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEND || event?.keyCode == KeyEvent.KEYCODE_ENTER) {
                submit()
                true
            } else
                false
        })
        image_verify.setOnClickListener { loadVerifyImage() }
        editVerify.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                refreshSendState()
            }
        })
        // The content stays hidden behind the loading state until showContent runs.
        pageContainer.setIsLoading(true)
        content.visibility = View.GONE
        verifyStatusDisposable?.dispose()
        verifyStatusDisposable = viewModel.verifyStatus.observe().observeOn(AndroidSchedulers.mainThread()).subscribe(Consumer {
            // A true status reloads the image and clears the old input, so each time verifyStatus
            // becomes true the user gets a fresh captcha; false or null hides it.
            viewVerify.visibility = if (it.get() == true) {
                loadVerifyImage()
                editVerify.setText(null)
                View.VISIBLE
            } else {
                View.GONE
            }
        })
        // A null status means it has not been fetched yet, so it is requested first, and the page
        // opens only after that succeeds; on error the content stays hidden and handleException
        // runs. A known status opens the page at once.
        if (viewModel.verifyStatus.getValue() == null) {
            viewModel.getPicVerifyStatus().subscribe(object : SimpleObserver<Boolean>() {
                override fun onNext(t: Boolean) {
                    showContent()

                }

                override fun onError(e: Throwable) {
                    handleException(e)
                }
            })
        } else {
            showContent()
        }

    }

    override fun onDestroyView() {
        verifyStatusDisposable?.dispose()
        verifyStatusDisposable = null
        super.onDestroyView()
    }

    /**
     * Closes the keyboard when the screen is no longer visible.
     */
    override fun onStop() {
        super.onStop()
        SystemHelper.hideSoftInput(commentValue)
    }

    /**
     * Checks run in order (address or number, then captcha, then the loading guard), and each
     * failed check shows a toast and stops. Example: on the email tab with the email field empty,
     * only the please-enter-email toast appears.
     */
    override fun submit() {
        // The active tab is read from the email area's visibility, not from the tab layout.
        val isEmailTab = mailAreaHolder.isAreaShown()
        val self = AppDataCache.getUserInfo()
        val email = mailAreaHolder.emailEdit.text.toString().trim()
        if (isEmailTab) {
            if (TextUtils.isEmpty(email)) {
                MessageToast.showText(activity, getString(R.string.please_enter_email))
                return
            } else if (email == self.login) {
                MessageToast.showText(activity, if (self.isPersonal_user) getString(R.string.collab_cant_invite_self) else getString(R.string.collab_outside_cant_invite_self))
                return
            }
        }
        val phone = phoneAreaHolder.phoneEdit.text.toString().trim()
        if (!isEmailTab) {
            if (TextUtils.isEmpty(phone)) {
                MessageToast.showText(activity, getString(R.string.please_enter_phone))
                return
            } else if (phone == SettingProvider.getContact(activity).login) {
                MessageToast.showText(activity, if (SettingProvider.getContact(activity).isPersonal_user) getString(R.string.collab_cant_invite_self) else getString(R.string.collab_outside_cant_invite_self_phone))
                return
            }
        }
        // Stays empty when no captcha is displayed, and it is passed to the presenter as is.
        var verifyCode = ""
        if (isVerifyShown) {
            if (TextUtils.isEmpty(editVerify.text)) {
                MessageToast.showText(activity, getString(R.string.plese_enter_image_verify))
                return
            }
            verifyCode = editVerify.text.toString().trim()
        }
        // If a loading dialog is already showing, nothing is sent, so repeated Enter or Send
        // presses during a request do not send twice.
        if (!LoadingBuilder.isShown(baseActivity!!.supportFragmentManager)) {
            val loading = LoadingBuilder.builder().message(getString(R.string.sending)).cancelable(false).build()
            loading.show(activity!!.supportFragmentManager)
            if (isEmailTab) {
                collabInvitePresenter.inviteByEmail(email, collaberRole.name, commentValue.text.toString().trim(), verifyCode)
            } else {
                collabInvitePresenter.inviteByPhone(phone, phoneAreaHolder.countryCode, collaberRole.name, commentValue.text.toString().trim(), verifyCode)
            }
        }
    }

    /**
     * Request 16 returns a role under "collaber_roles", and request 39 returns a CountryCode under
     * "country_code"; with RESULT_OK and no Intent, data!! throws.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                16 -> {
                    collaberRole = CollaberRole.string2Role(data!!.getStringExtra("collaber_roles").toString())
                    collaberRoleText.text = FileIconUtils.getRoleName(context, collaberRole)
                }
                39 -> {
                    phoneAreaHolder.countryCode = data!!.getSerializableExtra("country_code") as CountryCode
                    phoneAreaHolder.refreshCountry()
                }
            }
        }
    }

    /**
     * 是否需要显示验证码(验证码是否显示)
     */
    private val isVerifyShown: Boolean
        get() = viewVerify.isShown

    /**
     * For errors that are not network errors, a missing or incorrect captcha turns the captcha on.
     * Any other such error while the captcha is visible sets it true again, which fetches a new
     * image and clears the field. Network errors leave the captcha as it is. The base class always
     * handles the error afterwards.
     */
    override fun handleException(e: Throwable?): Boolean {
        if (e != null && !ExceptionUtils.isNetworkError(e)) {
            val exceptionType = (e as? NetworkException)?.exceptionType
            if (e is NetworkException && exceptionType in listOf(NetworkException.NetExcep.pic_captcha_code_missed, NetworkException.NetExcep.pic_captcha_code_incorrect)) {
                viewModel.verifyStatus.setValue(true)
            } else if (isVerifyShown) {
                viewModel.verifyStatus.setValue(true)
            }
        }

        return super.handleException(e)
    }

    /**
     * Intentionally left empty; nothing on this screen changes after a successful invite.
     */
    override fun onInviteSuccess() {}

    /**
     * Always reports alive, whatever the lifecycle state.
     */
    override fun isPageAlive(): Boolean {
        return true
    }

    /**
     * Example: phone tab with "123" and no captcha gives true. Same input with the captcha shown
     * but its field blank gives false. Whitespace-only input always counts as empty. Dimming
     * always mirrors the enabled state.
     */
    fun refreshSendState() {
        val sendEnable = (if (mailAreaHolder.isAreaShown()) mailAreaHolder.hasInput() else phoneAreaHolder.hasInput()) && if (isVerifyShown) !TextUtils.isEmpty(editVerify.text.toString().trim()) else true
        actionLayoutManager?.setRightEnabled(sendEnable)
        actionLayoutManager?.setRightDimmed(!sendEnable)
    }

    /**
     * An inner class, so its watchers can call the fragment's refreshSendState and submit.
     */
    inner class MailAreaHolder(rootView: View) {
        var emailEdit: EditText
        var emailArea: View

        init {
            emailEdit = rootView.findViewById(R.id.email)
            emailArea = rootView.findViewById(R.id.email_edit_area)
            emailEdit.addTextChangedListener(object : TextWatcher {
                // Recomputes the Send state after every edit, so clearing the field disables Send
                // right away.
                override fun afterTextChanged(s: Editable?) {
                    refreshSendState()
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }
            })
            // Send or Enter on the keyboard submits, just as in the comment field.
            emailEdit.setOnEditorActionListener({ v, actionId, event ->
                if (actionId == EditorInfo.IME_ACTION_SEND || event?.keyCode == KeyEvent.KEYCODE_ENTER) {
                    submit()
                    true
                } else {
                    false
                }
            })
        }

        fun setAreaVisible(areaVisible: Boolean) {
            emailArea.visibility = if (areaVisible) View.VISIBLE else View.GONE
        }

        /**
         * isShown also needs every ancestor to be visible and attached, so this can be false even
         * after setAreaVisible(true) if the page itself is hidden.
         */
        fun isAreaShown(): Boolean {
            return emailArea.isShown
        }

        fun hasInput(): Boolean = !emailEdit.text.toString().trim().isEmpty()
    }

    /**
     * Holds the phone input and the selected country; inviteByPhone reads countryCode directly.
     */
    inner class PhoneAreaHolder(rootView: View) {
        var phoneEdit: EditText
        private var countryArea: View
        private var countryName: TextView
        private var countryCodeText: TextView
        private var phoneArea: View
        /**
         * Defaults to CHINA until the country picker result (request 39) replaces it.
         */
        var countryCode = CountryCode.CHINA

        init {
            phoneArea = rootView.findViewById(R.id.phone_edit_area)
            phoneEdit = rootView.findViewById(R.id.phone_edit)
            countryArea = rootView.findViewById(R.id.country_area)
            countryName = rootView.findViewById(R.id.country_name)
            countryCodeText = rootView.findViewById(R.id.country_code)
            phoneEdit.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    refreshSendState()
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }

            })
            phoneEdit.setOnEditorActionListener({ v, actionId, event ->
                if (actionId == EditorInfo.IME_ACTION_SEND || event?.keyCode == KeyEvent.KEYCODE_ENTER) {
                    submit()
                    true
                } else {
                    false
                }
            })
            countryArea.setOnClickListener(CountryAreaClickListener(this@InviteOutsideCollabFragment))
            // Fills in the country labels for the default code before any picker result arrives.
            refreshCountry()
        }

        fun setAreaVisible(areaVisible: Boolean) {
            phoneArea.visibility = if (areaVisible) View.VISIBLE else View.GONE
        }

        fun isAreaShown() = phoneArea.isShown

        /**
         * Must be called after any change to countryCode, because the labels are not bound to it.
         * The name is localized for the current app locale, and a code of 44 would show as "+ 44".
         */
        fun refreshCountry() {
            countryName.text = countryCode.getName(SettingProvider.localeToString(AppDataCache.getLocale()))
            countryCodeText.text = "+ ${countryCode.code}"
        }

        fun hasInput(): Boolean = !phoneEdit.text.toString().trim().isEmpty()
    }
}
