/*
 * Does the network work behind the profile edit screen. uploadFile sends a picked image through
 * UploadFileTask on an IO thread and hands the resulting URL to the view. saveUserInfo posts the
 * nickname, avatar, gender and signature for the current user id through the Retrofit UserService.
 * Each call shows the loading dialog right after subscribing, and dismisses it on its success and
 * error paths.
 */
package com.evvoria.ilocallife.ui.user

import android.net.Uri
import android.support.v4.util.ArrayMap

import com.evvoria.ilocallife.api.ApiResponse
import com.evvoria.ilocallife.api.UserService
import com.evvoria.ilocallife.app.UserInfoManager
import com.evvoria.ilocallife.common.mvp.BasePresenterImpl
import com.evvoria.ilocallife.http.ApiResponseObserver
import com.evvoria.ilocallife.http.HttpUrls
import com.evvoria.ilocallife.http.exception.ResponseException
import com.evvoria.ilocallife.http.fileservice.UploadFileResult
import com.evvoria.ilocallife.http.fileservice.UploadFileTask
import com.evvoria.ilocallife.http.retrofit.RetrofitClient
import com.evvoria.ilocallife.http.retrofit.submitRequest
import com.evvoria.ilocallife.util.StringUtils
import com.evvoria.ilocallife.util.ToastUtils

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class EditUserInfoPresenter : BasePresenterImpl<EditUserInfoContract.View>(), EditUserInfoContract.Presenter {

    override fun uploadFile(fileUri: Uri) {
        // The third argument is a remote path pattern with date and random placeholders.
        UploadFileTask.newImageTask(view?.context, fileUri, "/ilocallife/{year}{mon}{day}/{random32}{.suffix}")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<UploadFileResult> {
                    override fun onSubscribe(d: Disposable) {

                    }

                    override fun onNext(t: UploadFileResult) {
                        // The upload returns a path. Prefixed with the image host, it becomes the
                        // full URL that saveUserInfo later sends as the avatar.
                        view?.updateAvatar("${HttpUrls.hostUrl()}${t.imageUrl}")
                        view?.dismissLoadingDialog()
                    }

                    override fun onError(e: Throwable) {
                        // The toast shows the exception message after a fixed failure prefix.
                        ToastUtils.showMessageShort("失败：${e.message}")
                        view?.dismissLoadingDialog()
                    }

                    override fun onComplete() {
                    }

                })
        view?.showLoadingDialog()
    }

    override fun saveUserInfo(url: String?, nickname: String?, selfSign: String?, gender: Byte) {
        // When UserInfoManager.login returns false, nothing is sent and no loading dialog appears.
        if (UserInfoManager.login(view?.context)) {
            val params: MutableMap<String, String?> = ArrayMap()
            params["nickname"] = nickname
            params["avatar"] = url
            // Every parameter is sent as a string; a null one (no avatar yet) is left out. The
            // gender byte is formatted through StringUtils.formatInt.
            params["gender"] = StringUtils.formatInt(gender.toInt())
            params["selfSign"] = selfSign
            RetrofitClient.service(UserService::class.java)
                    .setUserInfo(UserInfoManager.getUserId(), params.filterValues { it != null }.mapValues { it.value!! })
                    .submitRequest(this, object : ApiResponseObserver<String>(view?.context) {
                        override fun onNext(result: ApiResponse<String>) {
                            // The server's message is shown as a toast for every response that
                            // reaches onNext.
                            super.onNext(result)
                            ToastUtils.showMessageShort(result.msg)
                        }

                        override fun onResponse(data: String?) {
                            view?.dismissLoadingDialog()
                            // A successful save closes the screen through navBack.
                            view?.navBack()
                        }

                        override fun onError(e: ResponseException) {
                            view?.dismissLoadingDialog()
                        }

                        override fun onComplete() {
                            view?.dismissLoadingDialog()
                        }

                    })
            // Shown after the request is submitted. Each of onResponse, onError and onComplete
            // dismisses it.
            view?.showLoadingDialog()
        }
    }
}
