/*
 * Presenter for the host settings screen; it adds nothing to BasePresenterImpl.
 */
package com.evvoria.ilocallife.ui.settings;

import com.evvoria.ilocallife.common.mvp.BasePresenterImpl;

public class HostSettingsPresenter extends BasePresenterImpl<HostSettingsContract.View> implements HostSettingsContract.Presenter {
}
