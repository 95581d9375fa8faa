/*
 * Connects a SafeWebView's page, chrome and download callbacks to the attached view. A page start
 * shows the bar at zero, progress reports move it, and a page finish hides it. Received titles
 * become the screen title, and downloads go to an external browser. Each callback reaches the view
 * through a null-safe call, so events that arrive with no view attached are dropped.
 */
package com.evvoria.ilocallife.ui.web

import android.graphics.Bitmap
import android.net.http.SslError
import android.webkit.DownloadListener
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient

import com.evvoria.ilocallife.common.mvp.BasePresenterImpl
import com.evvoria.ilocallife.common.widget.webview.SafeWebView

class WebPresenter: BasePresenterImpl<WebContract.View>(), WebContract.Presenter{
    override fun initWebView(safeWebView: SafeWebView) {
        safeWebView.webViewClient = object : WebViewClient() {
            override fun onPageStarted(webview: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(webview, url, favicon)
                // Reset at each page start so a new page does not begin from the previous page's
                // progress.
                view?.showProgressView()
                view?.setProgressBar(0)
            }

            override fun onPageFinished(webview: WebView?, url: String?) {
                super.onPageFinished(webview, url)
                view?.hideProgressView()
            }

            // Any SSL error cancels the load. The parameter named view here shadows the
            // presenter's view.
            override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
                handler?.cancel()
            }

            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                // Returning false lets the WebView load each link itself instead of passing it to
                // another app.
                return false
            }
        }
        safeWebView.webChromeClient = object : WebChromeClient() {
            override fun onReceivedTitle(webview: WebView?, title: String?) {
                super.onReceivedTitle(webview, title)
                // Null titles are skipped, so the screen keeps its previous title.
                title?.let {
                    view?.setTitleText(it)
                }
            }

            override fun onProgressChanged(webview: WebView?, newProgress: Int) {
                super.onProgressChanged(webview, newProgress)
                view?.setProgressBar(newProgress)
            }

            override fun onReceivedIcon(view: WebView?, icon: Bitmap?) {
                super.onReceivedIcon(view, icon)
            }
        }
        safeWebView.setDownloadListener(object:DownloadListener{
            override fun onDownloadStart(url: String?, userAgent: String?, contentDisposition: String?, mimetype: String?, contentLength: Long) {
                if (url != null) view?.downloadByBrowser(url) //用 外部浏览器下载文件
            }
        })
    }
}
