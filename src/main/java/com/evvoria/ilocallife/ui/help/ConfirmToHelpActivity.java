/*
 * Shows the creator's avatar, nickname and reward for one HelpInfo and lets the user confirm
 * helping with it. The HelpInfo comes from the launching intent on first creation and from the
 * saved-state bundle after recreation. Tapping confirm hands the help id to the presenter, which
 * submits the order and calls navToHelpOrderActivity back on this view. That call opens the order
 * screen and closes this one.
 */
package com.evvoria.ilocallife.ui.help;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evvoria.ilocallife.R;
import com.evvoria.ilocallife.bean.HelpInfo;
import com.evvoria.ilocallife.bean.HelpOrder;
import com.evvoria.ilocallife.common.mvp.MVPActionBarActivity;
import com.evvoria.ilocallife.common.widget.CircleImageView;
import com.evvoria.ilocallife.ui.UINavUtils;
import com.evvoria.ilocallife.util.NumberUtils;
import com.evvoria.ilocallife.util.image.LoadImageUtils;

public class ConfirmToHelpActivity
        extends MVPActionBarActivity<ConfirmToHelpContract.View, ConfirmToHelpPresenter>
        implements ConfirmToHelpContract.View {
    /**
     * Used both as the intent extra key set by UINavUtils and as the saved-state key, so the two
     * paths store the same object under one name.
     */
    public static final String EXTRA_HELP_INFO = "helpInfo";

    CircleImageView ivAvatar;
    TextView tvNickname;
    View userInfoContainer;
    TextView tvReward;
    TextView tvPhone;

    /**
     * Null if the intent lacked the extra; updateViews and onClick both check for that before
     * using it.
     */
    private HelpInfo mHelpInfo;

    @NonNull
    @Override
    protected View createContentView(@NonNull ViewGroup parent) {
        return inflateContentView(R.layout.activity_confirm_to_help);
    }

    @NonNull
    @Override
    protected ConfirmToHelpPresenter createPresenter() {
        return new ConfirmToHelpPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On recreation the saved bundle is read instead of the intent, matching what
        // onSaveInstanceState wrote.
        if (savedInstanceState == null) {
            mHelpInfo = (HelpInfo) getIntent().getSerializableExtra(EXTRA_HELP_INFO);
        } else {
            mHelpInfo = (HelpInfo) savedInstanceState.getSerializable(EXTRA_HELP_INFO);
        }

        // Must run before updateViews, which writes into the view fields found here.
        initViews();

        updateViews(mHelpInfo);
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        // This is the value onCreate's else-branch restores.
        outState.putSerializable(EXTRA_HELP_INFO, mHelpInfo);
        super.onSaveInstanceState(outState);
    }

    private void initViews() {
        userInfoContainer=findViewById(R.id.user_info_container);
        ivAvatar = (CircleImageView) findViewById(R.id.iv_avatar);
        tvNickname = (TextView) findViewById(R.id.tv_nickname);
        tvReward = (TextView) findViewById(R.id.tv_reward);
        tvPhone = (TextView) findViewById(R.id.tv_phone);
    }

    private void updateViews(HelpInfo helpInfo) {
        // With no HelpInfo the layout keeps its default contents.
        if (helpInfo == null) return;

        LoadImageUtils.loadAvatar(this, ivAvatar, helpInfo.getCreatorAvatar());
        tvNickname.setText(helpInfo.getCreatorName());
        // The reward is formatted as yuan by NumberUtils and then inserted into the help_reward
        // string resource.
        String reward = getResources().getString(R.string.help_reward,
                NumberUtils.formatYuanMoney(helpInfo.getReward()));
        tvReward.setText(reward);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_confirm:
                if (mHelpInfo != null) {
                    // The id is sent as a String, which is the form the presenter puts into the
                    // request parameters.
                    getMPresenter().submitHelpOrder(String.valueOf(mHelpInfo.getId()));
                }
                break;
            default:
                // Any other view id is left to the base activity's click handling.
                super.onClick(v);
        }
    }

    @Override
    public void navToHelpOrderActivity(HelpOrder helpOrder) {
        UINavUtils.navToHelpOrderActivity(ConfirmToHelpActivity.this, helpOrder);
        // Finishing here keeps Back on the order screen from returning to the already confirmed
        // help item.
        finish();
    }
}
