/*
 * Fragment that shows a WebView whose content is chosen by its arguments: a remote URL, a page
 * under web/, or a local file handled by its MIME type. onViewCreated first binds the WebView
 * through WebViewHelper, with a callback that drives the progress bar and answers calls from page
 * script, and only then reads the arguments and loads content. onDestroy removes the script
 * interface named "android" and unbinds the helper.
 */
package app.handler.webview

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.MimeTypeMap
import android.webkit.WebView

import androidx.core.widget.ContentLoadingProgressBar
import androidx.fragment.app.Fragment

import app.files.FileUtils
import com.lanratix.ss.R
import app.lib.handler.webkit.WebViewHelper

import java.io.File

class WebViewFragment : Fragment() {

    private var webView: WebView? = null
    private var progressBar: ContentLoadingProgressBar? = null

    companion object {
        @JvmStatic
        fun createArguments(url: String): Bundle {
            val bundle = Bundle()
            bundle.putString("extra_url", url)
            return bundle
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.cc_fragment_web_view, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        webView?.removeJavascriptInterface("android")
        WebViewHelper.unbind(webView, false)
    }

    @SuppressLint("JavascriptInterface")
    private fun initWebView() {
        webView = view?.findViewById<WebView>(R.id.web_view)
        WebViewHelper.bind(webView, object : WebViewHelper.WebViewCallback {
            override fun onPageReady() {
            }

            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                if (newProgress == 100) {
                    this@WebViewFragment.progressBar?.visibility = View.GONE
                } else {
                    this@WebViewFragment.progressBar?.visibility = View.VISIBLE
                    this@WebViewFragment.progressBar?.progress = newProgress
                }
            }

            // Handles calls from page script. The first case only finishes the host activity. The
            // second sets RESULT_OK with the extras data (params, or empty when null) and method,
            // then finishes. The third sets the same result but leaves the activity open. Unknown
            // or null methods do nothing, and every call returns an empty string.
            override fun handleCall(method: String?, params: String?): String {
                if (null != method) {
                    when (method) {
                        "finishActivity" -> {
                            this@WebViewFragment.activity?.let { it.finish() }
                        }
                        "finishActivityWithResult" -> {
                            this@WebViewFragment.activity?.let {
                                val intent = Intent()
                                intent.putExtra("data", params ?: "")
                                intent.putExtra("method", method)
                                it.setResult(Activity.RESULT_OK, intent)
                            }
                            this@WebViewFragment.activity?.finish()
                        }
                        "paypalCallback" -> {
                            this@WebViewFragment.activity?.let {
                                val intent = Intent()
                                intent.putExtra("data", params ?: "")
                                intent.putExtra("method", method)
                                it.setResult(Activity.RESULT_OK, intent)
                            }
                        }
                        else -> {

                        }
                    }
                }
                return ""
            }
        }, false)
        webView?.visibility = View.VISIBLE
        // The progress bar is looked up after bind, so progress reported before this line finds it
        // null and is skipped.
        progressBar = view?.findViewById<ContentLoadingProgressBar>(R.id.pb_loading)
    }

    private fun loadLocalFile(mimeType: String?, filepath: String?) {
        mimeType?.let {
            if (it.startsWith("text")) {
                // A failed read returns null, so nothing is loaded.
                FileUtils.readFileBytes(File(filepath!!))?.let {
                    webView?.loadDataWithBaseURL(
                        null,
                        String(it),
                        mimeType,
                        "utf-8",
                        null
                    )
                }
            } else if (mimeType.startsWith("image") || mimeType.startsWith("video")) {
                webView?.loadUrl("file://" + filepath)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must run before the arguments are read, since every load branch below goes through
        // webView.
        initWebView()
        arguments?.let {
            val url: String? = it.get("extra_url") as String?
            val type: Any = it.get("extra_type") ?: 32
            // 32: remote url, 16: bundled web page, 64: local file by mime type
            if (type == 32) {
                url?.let {
                    webView?.loadUrl(it)
                }
            } else if (type == 16) {
                // prefer a downloaded copy in external files, fall back to the asset
                val dynamicFileDir = this.requireContext().getExternalFilesDir("web")
                if (null !== dynamicFileDir) {
                    val dynamicFile = File(dynamicFileDir, url)
                    if (dynamicFile.exists() && !dynamicFile.isDirectory) {
                        webView?.loadUrl("file://" + dynamicFile.absolutePath)
                        Log.e("WebViewFragment", "load by dynamic")
                    } else {
                        webView?.loadUrl("file:///android_asset/web/${url}")
                        Log.e("WebViewFragment", "load by static")
                    }
                } else {
                    webView?.loadUrl("file:///android_asset/web/${url}")
                    Log.e("WebViewFragment", "load by static")
                }
            } else if (type == 64) {
                // An extension with no known MIME mapping yields null, which falls back to
                // text/html, so the file is read as text.
                val extension = MimeTypeMap.getFileExtensionFromUrl(url)
                val mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)
                loadLocalFile(mimeType ?: "text/html", url)
            }
        }
    }
}
