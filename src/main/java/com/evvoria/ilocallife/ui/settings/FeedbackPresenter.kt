/*
 * Submits user feedback in two stages: the chosen images are uploaded first, then the text and the
 * upload results go to the feedback service. The three-argument postFeedback stores type and
 * content in fields, starts the upload and shows a progress dialog. When the upload emits its
 * result list, that list goes to the one-argument postFeedback, which reads the stored fields
 * back, so the second stage depends on the first having run. Both stages do nothing when there is
 * no view or no context. On success a toast is shown, the dialog closed and the view navigates
 * back; on an error a toast is shown and the dialog closed.
 */
package com.evvoria.ilocallife.ui.settings

import android.net.Uri

import com.evvoria.ilocallife.api.FeedBackService
import com.evvoria.ilocallife.app.UserInfoManager
import com.evvoria.ilocallife.common.mvp.BasePresenterImpl
import com.evvoria.ilocallife.http.ApiResponseObserver
import com.evvoria.ilocallife.http.exception.ResponseException
import com.evvoria.ilocallife.http.fileservice.UploadFileResult
import com.evvoria.ilocallife.http.fileservice.UploadImageTask
import com.evvoria.ilocallife.http.retrofit.RetrofitClient
import com.evvoria.ilocallife.http.retrofit.submitRequest
import com.evvoria.ilocallife.http.retrofit.toCustomJson
import com.evvoria.ilocallife.util.ToastUtils

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class FeedbackPresenter : BasePresenterImpl<FeedbackContract.View>(), FeedbackContract.Presenter {

    /**
     * Both fields are written by the three-argument postFeedback and read when the request is
     * built; type stays 0 and content null until that has run.
     */
    private var type: Byte = 0
    private var content: String? = null

    override fun postFeedback(type: Byte, content: String, images: List<Uri>) {
        this.type = type
        this.content = content
        uploadImages(images)
        // The dialog is dismissed when the submit completes or fails, or on upload error.
        view?.showProgressDialog()
    }

    /**
     * Builds the request from the current user id, the stored type and content, and the upload
     * results serialised with toCustomJson, then submits it through submitRequest with this
     * presenter as the first argument.
     */
    override fun postFeedback(images: List<UploadFileResult>) {
        view?.context?.let {
            val userId = UserInfoManager.getUserId()
            val observable = RetrofitClient.service(FeedBackService::class.java)
                .feedBack(userId, type, content, images.toCustomJson())
            // The observer is built with the view's context, the value of it in the enclosing let.
            observable.submitRequest(this, object : ApiResponseObserver<String>(it) {
                override fun onResponse(t: String?) {
                    ToastUtils.showMessageShort("提交成功")
                    this@FeedbackPresenter.view?.dismissProgressDialog()
                    this@FeedbackPresenter.view?.navBack()
                }

                override fun onComplete() {
                    this@FeedbackPresenter.view?.dismissProgressDialog()
                }

                override fun onError(re: ResponseException) {
                    ToastUtils.showMessageShort(re.message)
                    this@FeedbackPresenter.view?.dismissProgressDialog()
                }
            })
        }
    }

    /**
     * UploadImageTask runs on the IO scheduler and its results arrive on the main thread, so
     * postFeedback and the view calls in these callbacks run on the UI thread. The path pattern
     * with brace placeholders is passed to the task unchanged.
     */
    override fun uploadImages(images: List<Uri>) {
        view?.context?.let {
            Observable.create(
                UploadImageTask(it, images, "/ilocallife/moment/{year}{mon}{day}/{random32}{.suffix}", true))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<List<UploadFileResult>> {
                    override fun onComplete() {
                    }

                    override fun onSubscribe(d: Disposable) {
                    }

                    // Each emitted list starts one feedback request, so two emissions would post
                    // the feedback twice.
                    override fun onNext(resultList: List<UploadFileResult>) {
                        postFeedback(resultList)
                    }

                    // When the upload fails no feedback request is sent, and only the error
                    // message and the dialog are handled here.
                    override fun onError(e: Throwable) {
                        ToastUtils.showMessageShort("失败：" + e.message)
                        view?.dismissProgressDialog()
                    }
                })
        }
    }


}
