package com.evvoria.ilocallife.im;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.format.Formatter;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.evvoria.ilocallife.R;
import com.evvoria.ilocallife.common.base.ActionBarActivity;

import java.io.File;

/**
 * 发送图片前预览: extra "path" in; "path" and "isOri" (send the original) out.
 */
public class ImagePreviewActivity extends ActionBarActivity implements View.OnClickListener {

    private String path;
    private CheckBox isOri;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.chat_image_preview);
        path = getIntent().getStringExtra("path");
        File file = new File(path);
        Glide.with(this).load(file).into((ImageView) findViewById(R.id.preview_image));
        isOri = findViewById(R.id.preview_ori);
        isOri.setText(getString(R.string.chat_image_ori, Formatter.formatShortFileSize(this, file.length())));
        findViewById(R.id.preview_send).setOnClickListener(this);
    }

    @Override
    protected View createContentView(ViewGroup parent) {
        return inflateContentView(R.layout.activity_image_preview);
    }

    @Override
    public void onClick(View v) {
        Intent data = new Intent();
        data.putExtra("path", path);
        data.putExtra("isOri", isOri.isChecked());
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
