/*
 * Presenter for the settings screen; it adds nothing to BasePresenterImpl.
 */
package com.evvoria.ilocallife.ui.settings;

import com.evvoria.ilocallife.common.mvp.BasePresenterImpl;

public class SettingsPresenter extends BasePresenterImpl<SettingsContract.View> implements SettingsContract.Presenter {

}
