/*
 * Publishes a help request and finds the user's position for the publish screen. When images are
 * local Uris, the Uri form of publishHelpInfo uploads them on an IO thread and joins the returned
 * URLs with '|'. It hands that string to the string form, which checks login, posts all fields to
 * the help service and then sends the view to the result screen. locate() starts a one-shot,
 * high-accuracy location client whose callback stores the position in UserInfoManager and updates
 * the view. The client stays in mLocationClient until detachView stops and destroys it.
 */
package com.evvoria.ilocallife.ui.help

import android.content.Context
import android.net.Uri
import android.util.Log

import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.amap.api.maps.model.LatLng
import com.evvoria.ilocallife.api.HelpService
import com.evvoria.ilocallife.app.UserInfoManager
import com.evvoria.ilocallife.common.mvp.BasePresenterImpl
import com.evvoria.ilocallife.http.ApiResponseObserver
import com.evvoria.ilocallife.http.exception.ResponseException
import com.evvoria.ilocallife.http.retrofit.RetrofitClient
import com.evvoria.ilocallife.http.retrofit.submitRequest
import com.evvoria.ilocallife.http.fileservice.UploadFileResult
import com.evvoria.ilocallife.http.fileservice.UploadImageTask
import com.evvoria.ilocallife.util.LogUtils
import com.evvoria.ilocallife.util.ToastUtils

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class MakeHelpInfoPresenter: BasePresenterImpl<MakeHelpInfoContract.View>(),
        MakeHelpInfoContract.Presenter, AMapLocationListener {
    /**
     * Created lazily by locate() and kept afterwards; while it is non-null, further locate() calls
     * do nothing.
     */
    private var mLocationClient: AMapLocationClient? = null

    companion object {
        private const val TAG = "MakeHelpInfoPresenter"
    }

    /**
     * Stops any running location request and destroys the client before the view is detached.
     */
    override fun detachView() {
        if (mLocationClient != null) {
            mLocationClient?.stopLocation()
            mLocationClient?.onDestroy()
        }
        super.detachView()
    }

    override fun publishHelpInfo(title: String,
                                 content: String,
                                 helpTag: String,
                                 lat: Double,
                                 lng: Double,
                                 location: String,
                                 reward: Long,
                                 images: String,
                                 limitTime: Long) {
        // Nothing is sent when UserInfoManager.login returns false for the current context.
        if (UserInfoManager.login(view?.context)) {
            RetrofitClient.service(HelpService::class.java)
                    .publishHelpInfo(UserInfoManager.getUserId(), title, content, helpTag, lat, lng,
                            location, reward, images, limitTime)
                    .submitRequest(this, object : ApiResponseObserver<String>(view?.context) {
                        override fun onResponse(data: String?) {
                            // The response body is never read; any successful response moves on to
                            // the result screen.
                            view?.navToResultActivity()
                        }

                        override fun onError(e: ResponseException) {
                            ToastUtils.showMessageShort(e.message)
                        }

                        override fun onComplete() {
                        }
                    })
        }
    }

    override fun publishHelpInfo(title: String,
                                 content: String,
                                 helpTag: String,
                                 lat: Double,
                                 lng: Double,
                                 location: String,
                                 reward: Long,
                                 images: List<Uri?>,
                                 limitTime: Long) {
        // Without a context, no upload starts and no loading dialog appears.
        view?.context?.also {context: Context ->
            Observable.create(UploadImageTask(context, images, "/ilocallife/{year}{mon}{day}/{random32}{.suffix}", true))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object: Observer<List<UploadFileResult>> {
                        // Each emitted list becomes one publish call; for example, results with
                        // URLs a and b build "a|b|", which is trimmed to "a|b".
                        override fun onNext(resultList: List<UploadFileResult>) {
                            val imageUrls = StringBuilder()
                            resultList.forEach {
                                LogUtils.d(TAG, "result ${it.code}, url ${it.imageUrl}")
                                imageUrls.append(it.imageUrl).append("|")
                            }
                            // drop the trailing separator, if any
                            val separatorIndex = imageUrls.lastIndexOf("|")
                            // An empty result list leaves the builder empty, so the index is -1
                            // and an empty images string is published.
                            if (separatorIndex >= 0) {
                                imageUrls.deleteCharAt(separatorIndex)
                            }
                            publishHelpInfo(title, content,
                                    helpTag, lat, lng, location, reward,
                                    imageUrls.toString(), limitTime)
                        }

                        override fun onSubscribe(d: Disposable) {
                        }

                        // A failed upload publishes nothing; the toast carries the exception
                        // message and the dialog is closed.
                        override fun onError(e: Throwable) {
                            ToastUtils.showMessageShort("失败：${e.message}")
                            view?.dismissLoadingDialog()
                        }

                        override fun onComplete() {
                            view?.dismissLoadingDialog()
                        }

                    })
            // This is called after subscribing, but observeOn posts the callbacks to the main
            // thread, so their dismissLoadingDialog calls run after this show.
            view?.showLoadingDialog()
        }
    }

    override fun onLocationChanged(aMapLocation: AMapLocation?) {
        aMapLocation?.also {
            // Only errorCode 0 counts as success; any other code is just logged, and the view and
            // stored position stay unchanged.
            it.errorCode.also { errCode ->
                if (errCode == 0) {
                    Log.d("onLocationChanged", "城市：${it.address}, lat - ${it.latitude}, lng - ${it.longitude}")
                    with(LatLng(it.latitude, it.longitude)) {
                        // The position is stored app-wide in UserInfoManager before the view is
                        // updated.
                        UserInfoManager.getInstance().setCurrentPosition(this)
                    }
                    view?.updateLocationViews(aMapLocation)
                } else {
                    Log.e("AmapErr", "定位失败," + it.errorCode + ": " + it.errorInfo)
                }
            }
        }
    }

    override fun locate() {
        // Only the first call builds and starts the client; its options ask for a single fix with
        // address, delivered to onLocationChanged on this presenter.
        if (mLocationClient == null) {
            mLocationClient = AMapLocationClient(view?.context)
            mLocationClient?.setLocationListener(this)
            // 初始化定位参数
            val locationOption = AMapLocationClientOption()
            // 设置定位模式为Hight_Accuracy高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
            locationOption.locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy
            // 设置是否只定位一次
            locationOption.isOnceLocation = true
            // Address lookup is requested so the success log and the view can use the address.
            locationOption.isNeedAddress = true
            // 设置定位参数
            mLocationClient?.setLocationOption(locationOption)
            // 启动定位
            mLocationClient?.startLocation()
        }
    }
}
