/*
 * Shows a list of Contact objects in a vertical RecyclerView with dividers, rendered through a
 * ContactItemDelegate registered on a delegation adapter. On first creation the list comes from
 * the intent's serializable extra under "ContactsList". onSaveInstanceState writes it back under
 * the same key, so a recreated activity reads it from the saved bundle instead. The action bar
 * shows the Contacts title and a back control that finishes the activity.
 */
package com.cybezo.process.approval

import android.os.Bundle
import android.view.View
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import com.cybezo.R
import com.cybezo.base.actionbar.ActionLayoutManager
import com.cybezo.base.framework.BaseActionBarActivity
import com.cybezo.contacts.delegate.ContactItemDelegate
import com.cybezo.difflist.ListDividerItemDecoration
import com.cybezo.difflist.adapter.ListDelegationAdapter
import com.cybezo.model.user.Contact

class UserListActivity : BaseActionBarActivity() {
    private lateinit var recyclerView: RecyclerView
    private val adapter = ListDelegationAdapter<Contact>()
    private var contacts: ArrayList<Contact>? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_list)
        if (savedInstanceState != null) {
            // On recreation the saved bundle is used instead of the intent, and either lookup
            // yields null when the key is absent.
            contacts = savedInstanceState.getSerializable("ContactsList") as ArrayList<Contact>?
        } else {
            contacts = intent.getSerializableExtra("ContactsList") as ArrayList<Contact>?
        }
        val contactItemDelegate = ContactItemDelegate(this, false, false)
        contactItemDelegate.setOnItemClickListener(OnCreateItemClickListener(this))

        recyclerView = findViewById(R.id.recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.addItemDecoration(ListDividerItemDecoration(this))
        recyclerView.adapter = adapter

        adapter.addDelegate(contactItemDelegate)
        adapter.setItems(contacts)

    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // A null list is not stored, so the restore in onCreate finds no key and gets null again.
        if (contacts != null) {
            outState.putSerializable("ContactsList", contacts!!)
        }
    }

    override fun initActionContent(): Boolean {
        actionLayoutManager!!.setParams(ActionLayoutManager.Params.builder()
                .title(getString(R.string.Contacts))
                .showBack(true)
                .leftClickListener(View.OnClickListener { finish() })
                .build())
        return true
    }

    override fun getPageName(): String {
        return UserListActivity::class.java.simpleName
    }

}
