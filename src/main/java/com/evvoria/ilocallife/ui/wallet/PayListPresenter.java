/*
 * Binds an Alipay account in three chained steps. fetchAuthInfo requests an auth info string for
 * the user from PayService. navAlipayAuth hands that string to the Alipay SDK AuthTask on an IO
 * thread and checks the result on the main thread. On success, bindAlipay sends the returned auth
 * code to PayService and passes the response to the view. Each step starts the next from its own
 * success callback, and server errors are shown as short toasts.
 */
package com.evvoria.ilocallife.ui.wallet;

import android.app.Activity;
import android.text.TextUtils;

import com.alipay.sdk.app.AuthTask;
import com.evvoria.ilocallife.api.PayService;
import com.evvoria.ilocallife.bean.AuthResult;
import com.evvoria.ilocallife.common.mvp.BasePresenterImpl;
import com.evvoria.ilocallife.http.ApiResponseObserver;
import com.evvoria.ilocallife.http.exception.ResponseException;
import com.evvoria.ilocallife.http.retrofit.RetrofitClient;
import com.evvoria.ilocallife.http.retrofit.RetrofitClientExtKt;
import com.evvoria.ilocallife.util.ToastUtils;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Map;

public class PayListPresenter extends BasePresenterImpl<PayListContract.View> implements PayListContract.Presenter {

    @Override
    public void fetchAuthInfo(long userId) {
        // getView().getContext() is read here while the request is built, so the view must be
        // attached when fetchAuthInfo is called.
        RetrofitClientExtKt.submitRequestOf(RetrofitClient.Companion.service(PayService.class).fetchAuthInfo(userId),
                this, new ApiResponseObserver<String>(getView().getContext()) {
                    @Override
                    public void onResponse(String data) {
                        // The response can arrive after the activity has gone; skipping it then
                        // avoids opening authorization with no window.
                        if (isViewAttached()) {
                            navAlipayAuth(userId, data);
                        }
                    }

                    @Override
                    public void onError(ResponseException e) {
                        ToastUtils.showMessageShort(e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    @Override
    public void navAlipayAuth(long userId, String authInfo) {
        // Wraps the blocking SDK call in an Observable so that it runs on Schedulers.io, and its
        // single result map is delivered on the main thread, where toasts can be shown.
        new Observable<Map<String, String>>() {
            @Override
            protected void subscribeActual(Observer<? super Map<String, String>> observer) {
                // AuthTask takes an Activity, so the view's context is cast and must really be an
                // Activity.
                AuthTask task = new AuthTask((Activity) getView().getContext());
                // Blocks the IO thread until the Alipay authorization flow returns its result map.
                Map<String, String> result = task.authV2(authInfo, true);
                observer.onNext(result);
            }
        }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Map<String, String>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Map<String, String> value) {
                        // AuthResult pulls resultStatus, resultCode and authCode out of the raw
                        // SDK map.
                        AuthResult authResult = new AuthResult(value, true);
                        String resultStatus = authResult.getResultStatus();

                        // 判断resultStatus 为“9000”且result_code
                        // 为“200”则代表授权成功
                        if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(authResult.getResultCode(), "200")) {
                            ToastUtils.showMessageLong("授权成功\n" + String.format("authCode:%s", authResult.getAuthCode()));
                            // Only this branch moves on to binding, passing the auth code from
                            // this same result.
                            bindAlipay(userId, authResult.getAuthCode());
                        } else {
                            // 其他状态值则为授权失败
                            ToastUtils.showMessageLong("授权失败" + String.format("authCode:%s", authResult.getAuthCode()));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });

    }


    /**
     * Final step of the chain: sends the user id and auth code to PayService and shows the
     * returned string through updateText.
     */
    @Override
    public void bindAlipay(long userId, String authCode) {
        RetrofitClientExtKt.submitRequestOf(RetrofitClient.Companion.service(PayService.class).bindAlipay(userId, authCode),
                this, new ApiResponseObserver<String>(getView().getContext()) {
                    @Override
                    public void onResponse(String data) {
                        // Guards against the activity having closed while the request was in
                        // flight.
                        if (isViewAttached()) {
                            getView().updateText(data);
                        }
                    }

                    @Override
                    public void onError(ResponseException e) {
                        ToastUtils.showMessageShort(e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }
}
