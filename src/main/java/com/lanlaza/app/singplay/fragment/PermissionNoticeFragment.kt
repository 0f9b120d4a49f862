/*
 * Shows a notice describing storage, microphone and phone permissions, with titles and messages
 * taken from string-array resources, and passes the OK click to a listener that the caller
 * supplies. The back key is swallowed while the root view holds focus. The caller must therefore
 * close the notice, either through its listener or through dismiss, which pops the fragment
 * manager's back stack.
 */
package com.lanlaza.app.singplay.fragment

import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.lanlaza.app.singplay.R

class PermissionNoticeFragment : BaseFragment(), View.OnClickListener {
    /**
     * Returns true for both the down and up events of the back key, which consumes it; any other
     * key returns false and is handled normally.
     */
    object BackKeyListener : View.OnKeyListener {
        override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
            return keyCode == KeyEvent.KEYCODE_BACK
        }
    }

    /**
     * Each array is read lazily on first access, which needs resources and so works only while the
     * fragment is attached.
     */
    private val permissionTitleArrayDelegate = lazy { resources.getStringArray(R.array.permissions_title_array) }
    val permissionTitleArray: Array<String>
        get() = permissionTitleArrayDelegate.value

    private val permissionMessageArrayDelegate = lazy { resources.getStringArray(R.array.permissions_message_array) }
    val permissionMessageArray: Array<String>
        get() = permissionMessageArrayDelegate.value

    private val permissionIconArrayDelegate = lazy { resources.getIntArray(R.array.permissions_icon_array) }
    val permissionIconArray: IntArray
        get() = permissionIconArrayDelegate.value

    private var clickListener: View.OnClickListener? = null

    fun setClickListener(listener: View.OnClickListener) {
        this.clickListener = listener
    }

    /**
     * Pops the top back-stack entry, so this removes the notice only if showing it was the last
     * back-stack transaction; when detached, fragmentManager is null and nothing happens.
     */
    fun dismiss() {
        fragmentManager?.popBackStack()
    }

    override fun onClick(v: View?) {
        when(v!!.id) {
            R.id.popup_ok -> clickListener?.onClick(v)
            else -> return
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_permission_notice, container, false)

        // the back key is consumed so it does not close the notice
        view.setOnKeyListener(PermissionNoticeFragment.BackKeyListener)
        // A view's key listener is called only while that view has focus, so the root must be
        // focusable in touch mode and take focus.
        view.isFocusableInTouchMode = true
        view.requestFocus()

        // click listener
        view.findViewById<Button>(R.id.popup_ok).setOnClickListener(this)

        return view
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // view
        view.findViewById<TextView>(R.id.permission_storage_title)?.text = permissionTitleArray[0]
        view.findViewById<TextView>(R.id.permission_storage_message)?.text = permissionMessageArray[0]
        view.findViewById<TextView>(R.id.permission_mic_title)?.text = permissionTitleArray[1]
        view.findViewById<TextView>(R.id.permission_mic_message)?.text = permissionMessageArray[1]
        view.findViewById<TextView>(R.id.permission_phone_title)?.text = permissionTitleArray[2]
        view.findViewById<TextView>(R.id.permission_phone_message)?.text = permissionMessageArray[2]
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
