/*
 * Runs a checkout page in a WebView and turns its redirect to a success, failure or cancel address
 * into the matching outcome. The URL comes from an intent extra. The inner client keeps every
 * navigation inside the WebView, reveals the page once it has loaded, and checks each requested
 * URL against the checkout host. Success opens SubcategoryActivity, while failure and cancel
 * finish the screen; each of these outcomes, like Back and the close button, sets
 * ApiConstants.showDepartmentHint.
 */
package com.bralano.exitexam.view.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.ViewFlipper
import androidx.appcompat.app.AppCompatActivity
import app.constants.ApiConstants
import app.util.MessageToaster
import com.bralano.exitexam.R

class PaymentWebViewActivity : AppCompatActivity() {

    private var webView: WebView? = null
    private var viewFlipper: ViewFlipper? = null
    private var url: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = resources.getColor(R.color.main_bg)

        setContentView(R.layout.activity_payment_web_view)

        webView = findViewById(R.id.checkOutWebView)
        viewFlipper = findViewById(R.id.viewFlipper)

        val closeButton: ImageView? = findViewById(R.id.closeButton)
        closeButton?.setOnClickListener { onCloseClicked(it) }

        // The extra key is this app's package name followed by "url", so the launching code must
        // build exactly the same key.
        url = intent.getStringExtra(packageName + "url")

        webView?.webViewClient = PaymentWebViewClient()

        webView?.settings?.loadsImagesAutomatically = true
        webView?.settings?.javaScriptEnabled = true
        webView?.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY)
        // Passing true also clears the cached files on disk, so each checkout loads fresh.
        webView?.clearCache(true)

        webView?.loadUrl(url.toString())

    }

    private fun onCloseClicked(view: View?) {
        onBackPressed()
    }

    inner class PaymentWebViewClient : WebViewClient() {
        override fun onPageFinished(view: WebView?, rawUrl: String?) {
            super.onPageFinished(view, rawUrl)

            // This runs for every page that finishes, so later pages keep the second child shown.
            viewFlipper?.displayedChild = 1
        }

        override fun shouldOverrideUrlLoading(
            view: WebView?,
            request: WebResourceRequest?
        ): Boolean {

            val requestUri = request?.url
            val url = requestUri.toString()
            when {
                isCheckoutEndpoint(requestUri, "/success") -> {
                    completePayment()
                }

                isCheckoutEndpoint(requestUri, "/failure") -> {
                    failPayment()
                }

                isCheckoutEndpoint(requestUri, "/cancel") -> {
                    cancelPayment()
                }

                else -> view?.loadUrl(url)
            }

            // Returning true for every URL stops the WebView from loading it by itself. Other URLs
            // are loaded through loadUrl in the else branch, and the checkout endpoints are never
            // loaded at all.
            return true

        }

        private fun isCheckoutEndpoint(uri: Uri?, path: String): Boolean {
            if (uri == null) return false
            return "https".equals(uri.scheme, ignoreCase = true) &&
                "checkout.example".equals(uri.host, ignoreCase = true) &&
                uri.port == -1 &&
                uri.path?.startsWith(path) == true
        }

        override fun onReceivedError(
            view: WebView?,
            request: WebResourceRequest?,
            error: WebResourceError?
        ) {
            // Only a load error of the page itself closes the screen; a failed subresource (an
            // image, the favicon) leaves the checkout open.
            if (request?.isForMainFrame != false) {
                // A null request also reaches here, because the check is != false rather than ==
                // true.
                MessageToaster.showError(applicationContext, "Failed to load page")
                finish()
            }
        }
    }



    private fun completePayment() {
        ApiConstants.showDepartmentHint = true
        MessageToaster.showSuccess(this, "Payment successful!")
        // This screen is not finished here, so it stays beneath SubcategoryActivity on the back
        // stack.
        startActivity(Intent(applicationContext, SubcategoryActivity::class.java))
    }

    private fun failPayment() {
        ApiConstants.showDepartmentHint = true
        MessageToaster.showError(this, "Payment failed!")
        finish()
    }

    private fun cancelPayment() {
        ApiConstants.showDepartmentHint = true
        MessageToaster.showWarning(this, "Payment canceled!")
        finish()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // The flag is set after super.onBackPressed, which starts finishing this activity.
        ApiConstants.showDepartmentHint = true
    }
}
