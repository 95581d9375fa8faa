/*
 * Declares the calls between the web page screen and its presenter. The view exposes progress,
 * title and browser download hooks, and the presenter installs its callbacks on a SafeWebView.
 */
package com.evvoria.ilocallife.ui.web

import com.evvoria.ilocallife.common.mvp.BasePresenter
import com.evvoria.ilocallife.common.mvp.BaseView
import com.evvoria.ilocallife.common.widget.webview.SafeWebView

class WebContract{
    interface View: BaseView {
        fun setProgressBar(progress:Int)
        fun setProgressBar(progress:Int,max:Int)
        fun showProgressView()
        fun hideProgressView()
        fun setTitleText(text:String)
        fun downloadByBrowser(url:String)
    }
    interface Presenter: BasePresenter<View> {
         fun initWebView(safeWebView: SafeWebView)
    }
}
