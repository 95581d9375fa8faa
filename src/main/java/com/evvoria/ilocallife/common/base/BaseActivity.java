/*
 * Base activity that, through the StateSaver library, saves the subclass's @State fields into the
 * instance-state Bundle and restores them in onCreate after the framework's own restore.
 */
package com.evvoria.ilocallife.common.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.evernote.android.state.StateSaver;

/**
 * 基本 Activity class
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StateSaver.restoreInstanceState(this, savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        StateSaver.saveInstanceState(this, outState);
    }
}
