/*
 * Copies the fragment's mUserId into the saved-state Bundle under the key "mUserId" and reads it
 * back on restore. Both go through one shared InjectionHelper, whose bundler map gets no entries
 * in this code.
 */
package com.evvoria.ilocallife.ui.user;

import android.os.Bundle;

import com.evernote.android.state.Bundler;
import com.evernote.android.state.InjectionHelper;
import com.evernote.android.state.Injector;

import java.util.HashMap;

public class UserMomentsFragment$$StateSaver<T extends UserMomentsFragment> extends Injector.Object<T> {
  private static final HashMap<String, Bundler<?>> BUNDLERS = new HashMap<String, Bundler<?>>();

  private static final InjectionHelper HELPER = new InjectionHelper("com.evvoria.ilocallife.ui.user.UserMomentsFragment$$StateSaver", BUNDLERS);

  @Override
  public void save(T target, Bundle state) {
    HELPER.putString(state, "mUserId", target.mUserId);
  }

  @Override
  public void restore(T target, Bundle state) {
    target.mUserId = HELPER.getString(state, "mUserId");
  }
}
