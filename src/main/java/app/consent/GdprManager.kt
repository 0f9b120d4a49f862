/*
 * Keeps GDPR choices in Settings and applies them to analytics, Firebase and ads. Notice
 * acceptance is stored as a boolean. Firebase and ads consent are each stored with a timestamp,
 * and their update methods then act on the new value. A granted Firebase consent starts
 * AnalyticsManager once and sends a START_APP event; either value toggles Firebase collection and
 * messaging auto-init. The consentGiven flag lives only in memory, and the companion keeps a
 * single instance bound to the first context it receives.
 */
package app.consent

import android.content.Context
import app.analytics.AnalyticsManager
import app.analytics.FirebaseTracker
import com.google.firebase.messaging.FirebaseMessaging
import com.lanlaza.app.singplay.common.Settings
import com.lanlaza.app.singplay.common.analytics.EventName
import com.lanlaza.app.singplay.common.manager.AdManager
import java.util.Date

class GdprManager {

        private val thisApp: Context
        /**
         * Makes startAnalytics act only once per instance, so START_APP is sent at most once.
         */
        var initialized = false
        /**
         * Not persisted; each new instance starts at false.
         */
        private var consentGiven = false

        private constructor(app: Context) {
                this.thisApp = app
        }

        fun isNoticeAccepted(): Boolean {
                return Settings.getInstance(thisApp).getBooleanOrFalse(gdprNoticeKey)
        }

        fun setNoticeAccepted(accepted: Boolean) {
                val settings = Settings.getInstance(thisApp)
                settings.putBoolean(gdprNoticeKey, accepted)
                settings.commit()
        }

        fun isConsentGiven(): Boolean {
                return this.consentGiven
        }

        /**
         * Only a refusal triggers action: both consents are saved as false with the current time
         * and applied. Accepting sets the flag only, so the caller must grant each consent through
         * the update methods.
         */
        fun setConsent(acceptance: Boolean) {
                this.consentGiven = acceptance
                if (!acceptance) {
                    val time = Date().time
                    updateFirebaseConsent(false, time)
                    updateAdsConsent(false, time)
                }
            }

        /**
         * The boolean is committed before the date, in two separate commits.
         */
        fun saveFirebaseConsent(firebaseAllowed: Boolean, date: Long) {
            val settings = Settings.getInstance(this.thisApp)
            settings.putBoolean( gdprFirebaseKey, firebaseAllowed );
            settings.commit()

            val dateSettings = Settings.getInstance(this.thisApp)
            dateSettings.putLong( gdprFirebaseCheckDateKey, date );
            dateSettings.commit()
        }

        fun saveAdsConsent(adsAllowed: Boolean, date: Long) {
            val settings = Settings.getInstance(this.thisApp)
            settings.putBoolean( gdprAdsKey, adsAllowed );
            settings.commit()

            val dateSettings = Settings.getInstance(this.thisApp)
            dateSettings.putLong( gdprAdsCheckDateKey, date );
            dateSettings.commit()
        }

        fun isAdsAllowed(): Boolean {
            return Settings.getInstance(this.thisApp).getBooleanOrFalse( gdprAdsKey );
        }

        fun isFirebaseAllowed(): Boolean {
                return Settings.getInstance(this.thisApp).getBooleanOrFalse(gdprFirebaseKey);
            }

        /**
         * The choice is saved before startAnalytics runs, so AnalyticsManager.logEvent already
         * reads it as allowed when START_APP is sent. Revoking saves false, so logEvent drops
         * later events, but the trackers are not stopped.
         */
        fun updateFirebaseConsent(permitted: Boolean, date: Long) {
            this.saveFirebaseConsent(permitted, date);
            if ( true == permitted ) {
                this.startAnalytics();
            }
            this.applyFirebaseConsent(permitted);
        }

        fun updateAdsConsent(permitted: Boolean, date: Long) {
            this.saveAdsConsent(permitted, date);
            AdManager.setConsentStatus(this.thisApp, permitted);
        }

        //FIREBASE Permissions
                fun getFirebaseCheckDate(): Long {
                        // Returns the current time if no check date was ever saved.
                        return Settings.getInstance(thisApp).getLong(gdprFirebaseCheckDateKey, Date().time)
                }

                /**
                 * AnalyticsManager.init must have run first, or getInstance throws.
                 */
                fun startAnalytics() {
                        if (!this.initialized) {
                            AnalyticsManager.getInstance().start()
                            AnalyticsManager.getInstance().createSimpleEvent(EventName.START_APP.eventName).send()

                            this.initialized = true
                        }
                }

                fun applyFirebaseConsent(permitted: Boolean) {
                        FirebaseTracker.setCollectionEnabled( this.thisApp, permitted );
                        FirebaseMessaging.getInstance().setAutoInitEnabled(permitted);
                }

        //ADS Permission
                fun getAdsCheckDate(): Long {
                        // Like the Firebase date, this returns the current time when no value is
                        // stored.
                        return Settings.getInstance(thisApp).getLong(gdprAdsCheckDateKey, Date().time)
                }

        companion object {

                private var instance: GdprManager? = null
                /**
                 * Later calls return the first instance and ignore their context argument.
                 */
                fun getInstance(context: Context): GdprManager {
                        if (instance == null) {
                                instance = GdprManager(context)
                        }

                        return instance!!
                }
        }

        /**
         * These keys name the stored values; renaming one makes its earlier stored value
         * unreachable.
         */
        private val gdprNoticeKey = "gdpr_notice"
        private val gdprFirebaseKey = "gdpr_firebase"
        private val gdprAdsKey = "gdpr_ads"
        private val gdprFirebaseCheckDateKey = "gdpr_firebase_check_date"
        private val gdprAdsCheckDateKey = "gdpr_ads_check_date"

}
