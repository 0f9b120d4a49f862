package com.lanlaza.app.singplay.fragment

import android.app.ActionBar
import android.databinding.DataBindingUtil
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.ui.binding.TransparentConfirmBinding
import com.lanlaza.app.singplay.R

class TransparentConfirmFragment : DialogFragment() {

    private lateinit var binding: TransparentConfirmBinding

    /**
     * This is assigned only when arguments exist. newInstance always supplies them, but reading it
     * on an instance without arguments throws.
     */
    lateinit var confirmText: String
    private var mListener: View.OnClickListener? = null

    fun setListener(listener: View.OnClickListener) {
        this.mListener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.apply {
            // A missing message key falls back to an empty string.
            confirmText = getString(ARGUMENT_KEY_MSG, "")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_transparent_confirm, container, false)
        binding.setFragment(this)
        val root = binding.root

        // setListener must be called before the view is created. A dialog the system recreated
        // has none, and its OK does nothing.
        binding.okButton.setOnClickListener(mListener)

        return root
    }

    override fun onStart() {
        super.onStart()
        // The window fills the screen with a transparent background, so only the layout's own
        // content is visible.
        dialog?.window?.setLayout(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        /**
         * This is the same key newInstance writes and onCreate reads.
         */
        var ARGUMENT_KEY_MSG = "msg"
            private set

        /**
         * Use this factory method to create a new instance of
         * this fragment showing the given message.
         *
         * @param msg Content msg.
         * @return A new instance of fragment TransparentConfirmFragment.
         */
        @JvmStatic
        fun newInstance(msg: String): TransparentConfirmFragment {
            val args = Bundle()
            args.putString(ARGUMENT_KEY_MSG, msg)
            val fragment = TransparentConfirmFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
