/*
 * Lets the user edit the "default_host" value stored through AppConfig. onCreate fills the text
 * field with the stored value. Tapping Save writes the field back, shows a short toast and closes
 * the screen, while other clicks go to the base activity's handler. The presenter adds no logic.
 */
package com.evvoria.ilocallife.ui.settings;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.evvoria.ilocallife.R;
import com.evvoria.ilocallife.app.AppConfig;
import com.evvoria.ilocallife.common.mvp.MVPActionBarActivity;
import com.evvoria.ilocallife.util.ToastUtils;

public class HostSettingsActivity extends MVPActionBarActivity<HostSettingsContract.View, HostSettingsPresenter> implements HostSettingsContract.View {

    EditText edtHostName;
    Button btnSave;

    @NonNull
    @Override
    protected View createContentView(@NonNull ViewGroup contentContainer) {
        return inflateContentView(R.layout.activity_host_settings);
    }

    @NonNull
    @Override
    protected HostSettingsPresenter createPresenter() {
        return new HostSettingsPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views must be looked up first, because the next line writes the stored host into
        // edtHostName.
        initViews();
        edtHostName.setText(AppConfig.getString(this, "default_host"));
    }

    private void initViews() {
        edtHostName = (EditText) findViewById(R.id.edt_host_name);
        btnSave = (Button) findViewById(R.id.btn_save);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_save:
                // Saves the text exactly as typed, with no validation, so an empty field is stored
                // as an empty host.
                AppConfig.putString(this, "default_host", edtHostName.getText().toString());
                ToastUtils.showMessageShort("保存");
                finish();
                break;
            default:
                super.onClick(v);
        }

    }
}
