/*
 * Shows a splash screen once per process, then opens MainActivityV3 after a configured delay or
 * when a full-screen ad closes or fails to show. onCreate starts a main-thread coroutine that
 * reads the current profile on the IO dispatcher, waits its launchTime (50 ms when there is none),
 * and posts navigation through the shared handler. onCreate may also show a randomly chosen image
 * ad and build an AdManager. onStart then shows either that AdManager's splash ad or the app-open
 * ad. Ad callbacks clear the handler's queued posts, and interstitialShown stops the timed
 * navigation once an ad has opened.
 */
package com.lanratix.android

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import ads.mediation.AdManager
import ads.mediation.AdManager2
import ads.mediation.AppOpenAdManager
import app.settings.Settings
import app.settings.StringDecoder
import app.config.Setting
import app.settings.analytics.Analytics
import app.fetch.AdUtils
import app.fetch.ClipboardUtils
import app.diagnostics.IntentUtils
import com.common.componentes.activity.ImmersiveFragmentActivity
import com.lanratix.ss.R
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.GlideDrawable
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.target.ViewTarget
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.Random

class SplashActivity : ImmersiveFragmentActivity() {

    /**
     * Bound to the looper of the thread that builds the activity, so every post here runs on the
     * main thread.
     */
    private val handler = Handler()
    private var splashAd: AdManager? = null
    /**
     * Set by the ad-open callbacks and read by navigateToMain, so the timed path does not leave
     * the screen while an ad is showing.
     */
    private var interstitialShown: Boolean = false
    /**
     * GlobalScope is not tied to the activity, so the job is kept here for onDestroy to cancel.
     */
    private var launchJob: Job? = null

    companion object {
        /**
         * Held in the companion, so it lasts for the whole process and any later SplashActivity
         * goes straight to the main screen.
         */
        private var isFirstLaunch = true
        private fun onSelfAdClick(activity: SplashActivity, ad: Setting.TaoBaoAd, view: View) {
            // The tag is only set once the ad image has been loaded successfully.
            val isImageLoaded = view.getTag(R.id.extra_tag) == true
            // The token is copied only after the image has loaded, and the event is logged only
            // when copyText reports success.
            if (isImageLoaded && ClipboardUtils.copyText(activity, ad.token)) {
                Analytics.getInstance()
                    .logEvent(StringDecoder.decode(""))
            }
        }
    }

    private object SplashDelayCoroutine {
        fun navigateToMain(activity: SplashActivity) {
            // Skips navigation when the activity is already closing or destroyed, or when an ad
            // has opened and its own callback will navigate.
            if (!activity.isFinishing && !activity.isDestroyed && !activity.interstitialShown) {
                activity.startActivity(Intent(activity, MainActivityV3::class.java))
                activity.finish()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (!isFirstLaunch) {
            startActivity(Intent(this, MainActivityV3::class.java))
            finish()
            return
        }
        isFirstLaunch = false
        setContentView(R.layout.activity_splash)
        // The delay runs inside the coroutine, and the handler post comes only after the delay has
        // passed.
        launchJob = GlobalScope.launch(Dispatchers.Main) {
            val config = withContext(Dispatchers.IO) {
                Settings.getInstance().getCurrentProfile()
            }
            // Keep the splash screen up for the configured launch time.
            delay(config?.launchTime ?: 50)
            // Posting through the handler lets an ad callback's removeCallbacksAndMessages(null)
            // drop this step while it is still queued. If it has already run, the
            // interstitialShown check is the only guard.
            handler.post(Runnable { SplashDelayCoroutine.navigateToMain(this@SplashActivity) })
        }
        val ivSplashAd: ImageView? = findViewById<ImageView>(R.id.iv_self_ad)
        val rules = Settings.getInstance().rules
        // The image ad is offered only when rules exist and IntentUtils.isEnabled returns true for
        // the decoded key.
        if (rules != null && IntentUtils.isEnabled(
                this,
                StringDecoder.decode("")
            )
        ) {
            val adList = rules.taoBaoAdList
            if (ivSplashAd != null && adList != null && adList.size > 0) {
                // The random generator is seeded with the current time, and nextInt(size) gives an
                // index from 0 to size-1, e.g. 0, 1 or 2 for three ads.
                val ad = adList[Random(System.currentTimeMillis()).nextInt(adList.size)]
                val builder = Glide.with(this).load(ad.image)
                builder.listener(ImageLoadListener())
                builder.into(ivSplashAd)
                val activity: SplashActivity = this
                ivSplashAd.setOnClickListener { view ->
                    onSelfAdClick(
                        activity,
                        ad,
                        view
                    )
                }
            }
        }
        // Without this AdManager, splashAd stays null and onStart falls back to AppOpenAdManager.
        if (AdManager2.initialized && !AdUtils.isTunnelInterfaceUp()) {
            splashAd = AdManager(
                this,
                StringDecoder.decode(""),
                StringDecoder.decode(""),
                "",
                ""
            )
        }
    }

    /**
     * Both callbacks return false, so Glide still does its default handling of the target.
     */
    class ImageLoadListener : RequestListener<String, GlideDrawable> {
        override fun onException(
            e: Exception?,
            model: String?,
            target: Target<GlideDrawable>?,
            isFirst: Boolean
        ): Boolean {
            // On failure the view keeps its layout visibility and gets no tag, so clicks on it
            // copy nothing.
            return false
        }

        override fun onResourceReady(
            resource: GlideDrawable?,
            model: String?,
            target: Target<GlideDrawable>?,
            isCached: Boolean,
            isFirst: Boolean
        ): Boolean {
            // Show the ad view and mark it as clickable once the image is ready.
            if (target is ViewTarget<*, *>) {
                val view = target.view
                view?.visibility = View.VISIBLE
                // onSelfAdClick reads this tag before it copies the token.
                view?.setTag(R.id.extra_tag, true)
            }
            return false
        }
    }

    override fun onDestroy() {
        // Cancelling the job stops a pending delay from navigating after destroy.
        launchJob?.cancel()
        AppOpenAdManager.getInstance().cancelRetries()
        if (splashAd != null) {
            splashAd!!.destroyQqInterstitial()
        }
        super.onDestroy()
    }

    override fun onStart() {
        super.onStart()
        // With the service disabled or an update needed, no ad is shown and only the timed
        // navigation runs.
        if (Settings.getInstance().isServiceEnabled && !Settings.getInstance().needsUpdate()) {
            if (splashAd != null) {
                val adContainer = findViewById<ViewGroup?>(R.id.ad_container)
                splashAd!!.loadSplashAd(this, adContainer, object : AdManager.AdListener2 {
                    override fun onRewardedAdShown() {
                    }

                    override fun onRewarded() {
                    }

                    override fun onInterstitialAdOpened() {
                        interstitialShown = true
                        Analytics.getInstance()
                            .logEvent(StringDecoder.decode(""))
                    }

                    override fun onAdClosed() {
                        // Drops any queued timed navigation before posting this one, so
                        // MainActivityV3 is not started twice.
                        handler.removeCallbacksAndMessages(null)
                        handler.post { openMainActivity(this@SplashActivity) }
                    }

                    private fun openMainActivity(activity: SplashActivity?) {
                        activity?.startActivity(Intent(activity, MainActivityV3::class.java))
                        activity?.finish()
                    }
                })
            } else {
                // Used when no AdManager was built in onCreate.
                AppOpenAdManager.getInstance()
                    .showWithCallback(this, object : FullScreenContentCallback() {
                        override fun onAdDismissedFullScreenContent() {
                            handler.removeCallbacksAndMessages(null)
                            handler.post { navigateToMainOnDismiss(this@SplashActivity) }
                        }

                        override fun onAdFailedToShowFullScreenContent(e: AdError) {
                            // A failure to show the ad still leads to the main screen.
                            handler.removeCallbacksAndMessages(null)
                            handler.post { navigateToMainOnFailure(this@SplashActivity) }
                        }

                        override fun onAdShowedFullScreenContent() {
                            // Clears queued navigation, and the flag then blocks any later timed
                            // attempt until the dismiss callback navigates.
                            interstitialShown = true
                            handler.removeCallbacksAndMessages(null)
                        }

                        private fun navigateToMainOnDismiss(activity: SplashActivity?) {
                            val intent = Intent(activity, MainActivityV3::class.java)
                            activity?.startActivity(intent)
                            activity?.finish()
                        }

                        private fun navigateToMainOnFailure(activity: SplashActivity?) {
                            val intent = Intent(activity, MainActivityV3::class.java)
                            activity?.startActivity(intent)
                            activity?.finish()
                        }
                    })
            }
        }
    }
}
