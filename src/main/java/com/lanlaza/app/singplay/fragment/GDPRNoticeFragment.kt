/*
 * Shows a consent notice with a Firebase section and an AdMob section, each with a checkbox and a
 * message whose privacy-policy names become links, and reports both choices to a Listener when OK
 * is tapped. Callers pass a mode under gdprModeKey and a dialog flag under dialogModeKey. onCreate
 * copies these into companion-object fields, which onCreateView reads to hide a section and
 * onStart reads to size the window. onViewCreated then fills in the checkboxes and builds the
 * linked texts.
 */
package com.lanlaza.app.singplay.fragment

import android.app.ActionBar
import android.databinding.DataBindingUtil
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.text.util.Linkify
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.consent.GdprManager
import app.ui.binding.GdprNoticeBinding
import com.lanlaza.app.singplay.R
import java.util.regex.Matcher
import java.util.regex.Pattern

class GDPRNoticeFragment : DialogFragment() {

    lateinit var binding: GdprNoticeBinding
    /**
     * Linkify builds each URL from its scheme argument plus this filter's result, so returning an
     * empty string makes every match point at exactly the link passed to linkifyText.
     */
    private val urlFilter = object: Linkify.TransformFilter {
        override fun transformUrl(match: Matcher?, url: String?): String = ""
    }

    var mListener: Listener? = null

    fun setListener(listener: Listener) {
        this.mListener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.apply {
            // With null arguments this block is skipped and the fields keep their current values;
            // a missing key yields MODE_DEFAULT or false.
            gdprMode = getInt(gdprModeKey, MODE_DEFAULT)
            isDialogMode = getBoolean(dialogModeKey, false)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_gdpr_notice, container, false)
        binding.setFragment(this)
        val root = binding.root

        // MODE_FIREBASE keeps only the Firebase section and MODE_ADMOB only the AdMob one;
        // MODE_DEFAULT or any other value leaves both visible.
        when(gdprMode) {
            MODE_FIREBASE -> binding.admobContainer.visibility = View.GONE
            MODE_ADMOB -> binding.firebaseContainer.visibility = View.GONE
            else -> {}
        }

        return root
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onStart() {
        super.onStart()

        // Dialog mode uses fixed popup dimensions from resources and pads the content; otherwise
        // the window fills the screen with a transparent background. A null dialog or window skips
        // the sizing.
        when(isDialogMode) {
            true -> {
                val width = resources.getDimensionPixelSize(R.dimen.popup_width)
                val height = resources.getDimensionPixelSize(R.dimen.popup_height)
                val padding = resources.getDimensionPixelSize(R.dimen.popup_content_padding)

                dialog?.window?.setLayout(width, height)

                binding.scrollContainer.setPadding(padding, padding, padding, 0)
                binding.noticeTitleContainer.setPadding(padding, padding, padding, padding)
            }
            false -> {
                dialog?.window?.setLayout(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT)
                dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Each checkbox starts from GdprManager's current answer for its service.
        binding.firebaseCheckbox.isChecked = GdprManager.getInstance(requireContext()).isFirebaseAllowed()
        binding.admobCheckbox.isChecked = GdprManager.getInstance(requireContext()).isAdsAllowed()

        // Each message resource is a format string, and the link-text strings are substituted into
        // it, so the words linkifyText searches for appear in the shown text; the Firebase message
        // takes three, in the order Firebase, Flurry, Fabric.
        val firebaseConsentPrivacyPolicyMsg = getString(R.string.gdpr_firebase_check_popup_msg).format(getString(R.string.gdpr_firebase_privacy_policy_link_text),
                getString(R.string.gdpr_flurry_privacy_policy_link_text),
                getString(R.string.gdpr_fabric_privacy_policy_link_text))
        val admobConsentPrivacyPolicyMsg = getString(R.string.gdpr_admob_check_popup_msg).format(getString(R.string.gdpr_admob_privacy_policy_link_text))

        binding.firebaseContent.text = firebaseConsentPrivacyPolicyMsg
        binding.admobContent.text = admobConsentPrivacyPolicyMsg

        linkifyText(binding.firebaseContent, getString(R.string.gdpr_firebase_privacy_policy_link_text), getString(R.string.gdpr_firebase_privacy_policy_link))
        linkifyText(binding.firebaseContent, getString(R.string.gdpr_flurry_privacy_policy_link_text), getString(R.string.gdpr_flurry_privacy_policy_link))
        linkifyText(binding.firebaseContent, getString(R.string.gdpr_fabric_privacy_policy_link_text), getString(R.string.gdpr_fabric_privacy_policy_link))

        linkifyText(binding.admobContent, getString(R.string.gdpr_admob_privacy_policy_link_text), getString(R.string.gdpr_admob_privacy_policy_link))

        // setListener must be called before OK is tapped. A notice the system recreated has none,
        // and its OK does nothing. Both choices are reported together, and only on OK.
        binding.popupOkButton.setOnClickListener {
            mListener?.onConsentChanged(binding.firebaseCheckbox.isChecked, binding.admobCheckbox.isChecked)
        }
    }

    /**
     * Compiles targetText as a pattern and lets Linkify turn its matches in the view's text into
     * links to link; if the text lacks targetText as a plain substring, nothing is added.
     */
    fun linkifyText(textView: TextView, targetText: String, link: String) {
        textView.also {
            if(it.text.toString().indexOf(targetText) > -1) {
                Linkify.addLinks(it, Pattern.compile(targetText), link, null, urlFilter)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    interface Listener {
        fun onConsentChanged(consentFirebase: Boolean, consentAdMob: Boolean)
    }

    companion object {
        private const val MODE_DEFAULT = 0
        /**
         * The setters are private, so these modes and argument keys are read-only to callers even
         * though they are declared var.
         */
        var MODE_FIREBASE = 1
            private set
        var MODE_ADMOB = 2
            private set

        var gdprModeKey = "gdprMode"
            private set
        var dialogModeKey = "dialogMode"
            private set

        /**
         * These are shared by all instances: whichever onCreate last ran with arguments decides
         * what the next onCreateView and onStart use.
         */
        private var gdprMode = MODE_DEFAULT
        private var isDialogMode = false
    }
}
