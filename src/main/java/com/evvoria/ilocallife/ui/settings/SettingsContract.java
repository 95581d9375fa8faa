/*
 * Declares the empty presenter and view interfaces for the settings screen, built on the MVP base
 * types.
 */
package com.evvoria.ilocallife.ui.settings;

import com.evvoria.ilocallife.common.mvp.BasePresenter;
import com.evvoria.ilocallife.common.mvp.BaseView;

public class SettingsContract {
    interface Presenter extends BasePresenter<View> {

    }

    interface View extends BaseView {

    }
}
