/*
 * Presenter for the about screen, relying wholly on BasePresenterImpl.
 */
package com.evvoria.ilocallife.ui.settings

import com.evvoria.ilocallife.common.mvp.BasePresenterImpl

class AboutPresenter: BasePresenterImpl<AboutContract.View>(), AboutContract.Presenter {
}
