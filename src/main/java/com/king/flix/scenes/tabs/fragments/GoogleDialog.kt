/*
 * Runs a Google sign-in dialog: the web view loads a bundled QR page, then an injected
 * AuthResolver is run on the IO dispatcher inside the restartable job. Each url and code it
 * reports is shown as text and handed to the page's script. On success the dialog pops the back
 * stack; on failure it shows an alert and dismisses.
 */
package com.king.flix.scenes.tabs.fragments

import android.text.Html
import android.view.View
import androidx.activity.ComponentDialog
import androidx.navigation.fragment.findNavController
import auth.AuthResolver
import com.king.flix.R
import com.king.flix.databinding.DialogAuthBinding
import com.king.flix.utils.BindingDialogFragment
import com.king.flix.utils.withMain
import di.injection
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject
import org.kodein.di.instance
import ui.alert
import web.AppWebViewClient

class GoogleDialog : BindingDialogFragment<DialogAuthBinding>(DialogAuthBinding::inflate) {

    override fun DialogAuthBinding.onBindingCreated(dialog: ComponentDialog) {
        title.text = getString(R.string.sign_in_with_google)
        closeButton.setOnClickListener { dismiss() }

        webView.run {
            isVerticalScrollBarEnabled = false
            isHorizontalScrollBarEnabled = false
            // JavaScript must be on for the later evaluateJavascript call into the page.
            settings.javaScriptEnabled = true
            settings.allowFileAccess = true
            settings.builtInZoomControls = false
            loadUrl("file:///android_asset/qr_code_white.html")
            webViewClient = AppWebViewClient()
        }
    }

    override fun launchRestartableJobs(scope: CoroutineScope) {
        val resolver by injection.instance<AuthResolver>()
        scope.launch(Dispatchers.IO) {
            runCatching {
                // Shows the sign-in address and code until the resolver finishes.
                resolver.resolve { url, code ->

                    withMain {
                        // Escaping keeps the url and code from being parsed as markup by
                        // Html.fromHtml.
                        binding?.message?.text = Html.fromHtml("Scan the QR code<br><b>OR</b><br>Go to ${Html.escapeHtml(url)} and enter ${Html.escapeHtml(code)}")
                        // Binding may be null once the view is gone, so the update is skipped
                        // then.
                        binding?.webView?.let {
                            it.visibility = View.VISIBLE
                            // JSONObject.quote turns the url into a quoted JavaScript string
                            // literal.
                            it.evaluateJavascript("loadZer(${JSONObject.quote(url)});", null)
                        }
                    }
                }
                // Reached only when resolve returns without throwing.
                withMain { findNavController().popBackStack() }
            }.onFailure {
                withMain { activity?.alert { it } }
                withMain { dismiss() }
            }
        }
    }
}
