/*
 * Shows a one-row list whose only row displays the enterprise name from the cached user info.
 * Tapping that row posts a GoToEvent for the personal space on the default EventBus, with this
 * fragment as the source. The nested delegate inflates the row layout and creates the holder, and
 * the holder writes the item's name into its text view.
 */
package com.cybezo.file.folderlist.foldergoto

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.cybezo.base.framework.BaseMixedListDataFragment
import com.cybezo.difflist.ListAdapterDelegate
import com.cybezo.file.R
import com.cybezo.model.AppDataCache
import com.cybezo.model.SpaceType
import org.greenrobot.eventbus.EventBus

class GoToQiyuDataFragment : BaseMixedListDataFragment() {

    override fun registerDelegates(adapterDelegates: MutableList<ListAdapterDelegate<*>>) {
        // context!! throws if the fragment is not attached when the base class asks for delegates.
        val delegate = GoToQiyuDelegate(context!!)
        // The click arguments are ignored, because the list only ever has one row, so every tap
        // posts the same event.
        delegate.setOnItemClickListener { _, _, _ ->
            EventBus.getDefault().post(GoToEvent(this@GoToQiyuDataFragment, SpaceType(SpaceType.Type.personal_space)))
        }
        adapterDelegates.add(delegate)
    }

    override fun getItemCount(): Int {
        // Because the count is fixed at 1, getItem is only asked for index 0, which is why it
        // ignores its index.
        return 1
    }

    override fun getItem(index: Int): Any {
        // The cache is read on every call, so a rebind shows whatever enterprise name is cached at
        // that moment.
        val user = AppDataCache.getUserInfo()
        val name = user.enterprise.name
        return GoToQiyuDelegate.GoToQiyuItem(name)
    }

    override fun getPageTitle(): String {
        return TAG
    }

    class GoToQiyuDelegate(val context: Context) : ListAdapterDelegate<GoToQiyuDelegate.GoToQiyuItem>() {


        override fun onCreateViewHolder(parent: ViewGroup?): RecyclerView.ViewHolder {
            val view = LayoutInflater.from(context).inflate(R.layout.folder_home_common_item_for_goto, parent, false)
            return GoToQiyuHolder(view)
        }

        override fun onBindViewHolder(item: GoToQiyuItem, index: Int, holder: RecyclerView.ViewHolder, payloads: List<Any>) {
            (holder as GoToQiyuHolder).bind(item)
        }

        class GoToQiyuItem(val name: String)

        class GoToQiyuHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

            /**
             * The view is looked up once per holder, not on every bind.
             */
            private val tvName = itemView.findViewById<TextView>(R.id.tv_name)

            fun bind(item: GoToQiyuItem) {
                tvName.text = item.name
            }

        }
    }


    companion object {
        const val TAG = "GoToQiyuDataFragment"
    }
}
