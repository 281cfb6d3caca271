/*
 * A screen for choosing and entering server environment settings. onCreate binds three input
 * fields, an add button and a list. The list adapter reads EnvManager.models directly on each call
 * and shows every model as its name and api_url. Tapping a row copies that model's values into the
 * fields, and the add button is handled by AddButtonClickListener, which receives this activity.
 * Each time the screen closes, NetUtils.updateGlobalHeaders runs after super.finish().
 */
package com.cybezo.login

import android.os.Bundle
import android.support.v7.widget.AppCompatTextView
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import com.cybezo.R
import com.cybezo.base.actionbar.ActionBarHelperNew
import com.cybezo.base.framework.BaseActionBarActivity
import com.cybezo.ext.env.EnvManager
import com.cybezo.ext.env.EnvModel
import com.cybezo.ext.utils.SystemHelper
import com.cybezo.net.NetUtils

/**
 * Description：环境信息选择
 */

class EnvSelectActivity : BaseActionBarActivity() {
    /**
     * All five views are lateinit and are assigned only in onCreate, so reading them before that
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var productIdEdit: EditText
    private lateinit var loginUrlEdit: EditText
    private lateinit var apiUrlEdit: EditText
    private lateinit var addButton: Button
    private lateinit var listView: ListView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_env)
        productIdEdit = findViewById<EditText>(R.id.x_customs_productid)
        loginUrlEdit = findViewById<EditText>(R.id.login_url)
        apiUrlEdit = findViewById<EditText>(R.id.api_url)
        listView = findViewById<ListView>(R.id.list)
        addButton = findViewById<Button>(R.id.btn_add)
        addButton.setOnClickListener(AddButtonClickListener(this))
        listView.adapter = object : BaseAdapter() {
            override fun getItem(i: Int): Any {
                return getModel(i)
            }

            override fun getCount(): Int {
                // Count and rows read EnvManager.models on every call; the adapter keeps no
                // copy.
                return EnvManager.models.size
            }

            override fun getItemId(position: Int): Long {
                // Row ids are just positions, so they are not stable if EnvManager.models changes
                // order or size.
                return position.toLong()
            }

            fun getModel(i: Int): EnvModel {
                return EnvManager.models[i]
            }

            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                val view: AppCompatTextView
                // A recycled row is reused when there is one. Otherwise a new full-width text row
                // is built, with its fixed 42 dp height converted to pixels.
                if (convertView == null || convertView !is TextView) {
                    view = AppCompatTextView(this@EnvSelectActivity)
                    view.layoutParams = AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                            SystemHelper.dpToPx(this@EnvSelectActivity, 42f))
                } else {
                    view = convertView as AppCompatTextView
                }
                val model = getModel(position)
                // Each row reads as the model name, a colon, then its API URL, with no space
                // between them.
                view.text = model.name + ":" + model.api_url
                return view
            }
        }
        // 点击列表项时用该环境填充输入框
        listView.setOnItemClickListener { _, _, position, _ ->
            fillFields(EnvManager.models[position])
        }
    }

    private fun fillFields(model: EnvModel) {
        productIdEdit.setText(model.production_id)
        // The login field is filled from originalApiUrl, not api_url.
        loginUrlEdit.setText(model.originalApiUrl)
        apiUrlEdit.setText(model.api_url)
    }

    /**
     * The headers are refreshed on every close that goes through finish, including the default
     * back press.
     */
    override fun finish() {
        super.finish()
        NetUtils.updateGlobalHeaders()
    }

    override fun getPageName(): String {
        // Class.toString gives "class com.cybezo.login.EnvSelectActivity".
        return EnvSelectActivity::class.java.toString()
    }

    override fun initActionContent(): Boolean {
        // Sets the action bar title, which reads "Set server parameters", and passes true as the
        // helper's third argument.
        ActionBarHelperNew.setupActionBar(this, "设置服务器参数", true)
        return true
    }
}
