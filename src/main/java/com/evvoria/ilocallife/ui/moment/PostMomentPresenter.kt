/*
 * Publishes a moment in two stages. First the picked image URIs are uploaded on an IO thread. Then
 * the upload results, delivered on the main thread, are sent to the moment service together with
 * the stored text and the optional place. The URI overload keeps content and position in fields
 * because the other postMoment, which runs from the upload callback, reads them back. Both stages
 * report failure with a toast and dismiss the progress dialog.
 */
package com.evvoria.ilocallife.ui.moment

import android.net.Uri
import android.support.v4.util.ArrayMap
import com.amap.api.services.core.PoiItem
import com.evvoria.ilocallife.api.MomentService
import com.evvoria.ilocallife.app.UserInfoManager
import com.evvoria.ilocallife.common.mvp.BasePresenterImpl
import com.evvoria.ilocallife.http.ApiResponseObserver
import com.evvoria.ilocallife.http.exception.ResponseException
import com.evvoria.ilocallife.http.fileservice.UploadFileResult
import com.evvoria.ilocallife.http.fileservice.UploadImageTask
import com.evvoria.ilocallife.http.retrofit.RetrofitClient
import com.evvoria.ilocallife.http.retrofit.RxApiManager
import com.evvoria.ilocallife.http.retrofit.submitRequest
import com.evvoria.ilocallife.http.retrofit.toCustomJson
import com.evvoria.ilocallife.util.ToastUtils
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class PostMomentPresenter : BasePresenterImpl<PostMomentContract.View>(), PostMomentContract.Presenter {

    /**
     * Set by the URI overload and read when the upload finishes; a second post before then
     * overwrites both fields for the pending one as well.
     */
    private var content: String? = null
    private var position: PoiItem? = null

    override fun postMoment(content: String, images: List<Uri>, position: PoiItem?) {
        this.content = content
        this.position = position
        // The dialog is shown after the upload starts, but results are observed on the main
        // thread, so no callback can dismiss it before this call returns.
        uploadImages(images)
        view?.showProgressDialog()
    }

    /**
     * Runs only while the view still has a context; otherwise nothing is posted and no callback
     * dismisses the dialog.
     */
    override fun postMoment(images: List<UploadFileResult>) {
        view?.context?.apply {
            val params = ArrayMap<String, String?>()
            params["content"] = content
            params["imageList"] = images.toCustomJson()
            // Place fields are sent only when a POI was picked; for a point at 31.23, 121.47 the
            // strings "31.23" and "121.47" go out with the POI title and snippet.
            position?.let {
                params["latitude"] = it.latLonPoint.latitude.toString()
                params["longitude"] = it.latLonPoint.longitude.toString()
                params["location"] = it.title
                params["address"] = it.snippet
            }
            RetrofitClient.service(MomentService::class.java).post(UserInfoManager.getUserId(), params)
                    .submitRequest(this@PostMomentPresenter, object : ApiResponseObserver<String>(this@apply) {
                        // Success toasts, closes the dialog and navigates back, while onError only
                        // toasts and closes the dialog, leaving the screen open.
                        override fun onResponse(data: String?) {
                            ToastUtils.showMessageShort("发布成功")
                            view?.dismissProgressDialog()
                            view?.navBack()
                        }

                        override fun onError(e: ResponseException) {
                            ToastUtils.showMessageShort(e.message)
                            view?.dismissProgressDialog()
                        }

                        override fun onComplete() {
                        }
                    })
        }
    }

    override fun uploadImages(images: List<Uri>) {
        view?.context?.apply {
            // Results come on the main thread; the post step is then submitted like any request.
            Observable.create<List<UploadFileResult>>(
                    UploadImageTask(this@apply, images, "/ilocallife/moment/{year}{mon}{day}/{random32}{.suffix}", true)
            )
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Observer<List<UploadFileResult>> {
                        override fun onComplete() {
                        }

                        override fun onSubscribe(d: Disposable) {
                            // Registered under the presenter, so detaching it cancels the upload.
                            RxApiManager.get().add(this@PostMomentPresenter, d)
                        }

                        // Each list the task emits starts one post request with those upload
                        // results.
                        override fun onNext(it: List<UploadFileResult>) {
                            postMoment(it)
                        }

                        override fun onError(e: Throwable) {
                            ToastUtils.showMessageShort("失败：${e.message}")
                            view?.dismissProgressDialog()
                        }

                    })
        }
    }

}
