/*
 * Shows one help order. The order id and a parcelled HelpOrder come from the intent or the saved
 * state, and each onResume asks the presenter to fetch the order when an id is present.
 * updateHelpOrderViews then fills the order number, creation time, status line, countdown text and
 * action button. The texts depend on isMySelf, which compares the creator id of the passed-in
 * HelpOrder, not the fetched one, with the logged-in user.
 */
package com.evvoria.ilocallife.ui.help;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvoria.ilocallife.R;
import com.evvoria.ilocallife.app.UserInfoManager;
import com.evvoria.ilocallife.bean.HelpOrder;
import com.evvoria.ilocallife.common.mvp.MVPActionBarActivity;
import com.evvoria.ilocallife.common.widget.CircleImageView;
import com.evvoria.ilocallife.util.DateTimeUtils;
import com.evvoria.ilocallife.util.ToastUtils;

public class HelpOrderActivity extends MVPActionBarActivity<HelpOrderContract.View, HelpOrderPresenter>
        implements HelpOrderContract.View {
    /**
     * Each of these two keys is used both for the intent extra and for the saved-state entry.
     */
    public static final String EXTRA_HELP_ORDER_ID = "helpOrderId";
    public static final String EXTRA_HELP_ORDER = "helpOrder";
    TextView tvOrderStatus;
    TextView tvOrderCountDown;
    View helpInfoContainer;
    CircleImageView ivAvatar;
    TextView tvNickname;
    ImageButton btnChat;
    Button btnRefuse;
    Button btnHelpNext;
    LinearLayout footer;
    TextView tvOrderCreateTime;
    TextView tvOrderSn;
    /**
     * Sent to the presenter; when it is null or empty, no fetch happens.
     */
    private String mHelpOrderId;
    /**
     * Order handed in at launch; it is read only to tell whether the viewer is the creator.
     */
    private HelpOrder mHelpOrder;

    @Override
    @NonNull
    protected View createContentView(@NonNull ViewGroup container) {
        return inflateContentView(R.layout.activity_help_order);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A fresh launch reads both values from the intent; a recreated screen restores what
        // onSaveInstanceState wrote.
        if (savedInstanceState == null) {
            mHelpOrderId = getIntent().getStringExtra(EXTRA_HELP_ORDER_ID);
            mHelpOrder = getIntent().getParcelableExtra(EXTRA_HELP_ORDER);
        } else {
            mHelpOrderId = savedInstanceState.getString(EXTRA_HELP_ORDER_ID);
            mHelpOrder = savedInstanceState.getParcelable(EXTRA_HELP_ORDER);
        }

        initViews();
    }

    private void initViews() {
        tvOrderStatus = (TextView) findViewById(R.id.tv_order_status);
        tvOrderCountDown = (TextView) findViewById(R.id.tv_order_count_down);
        helpInfoContainer = findViewById(R.id.help_info_container);
        ivAvatar = (CircleImageView) findViewById(R.id.iv_avatar);
        tvNickname = (TextView) findViewById(R.id.tv_nickname);
        btnChat = (ImageButton) findViewById(R.id.btn_chat);
        btnRefuse = (Button) findViewById(R.id.btn_refuse);
        btnHelpNext = (Button) findViewById(R.id.btn_help_next);
        footer = (LinearLayout) findViewById(R.id.footer);
        tvOrderCreateTime = (TextView) findViewById(R.id.tv_order_create_time);
        tvOrderSn = (TextView) findViewById(R.id.tv_order_sn);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching here reloads the order each time the screen returns to the foreground, not just
        // once.
        if (!TextUtils.isEmpty(mHelpOrderId)) {
            getMPresenter().fetchHelpOrder(mHelpOrderId);
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        // Both values are saved so a recreated screen can fetch again and still tell the creator
        // from the helper.
        outState.putString(EXTRA_HELP_ORDER_ID, mHelpOrderId);
        outState.putParcelable(EXTRA_HELP_ORDER, mHelpOrder);
        super.onSaveInstanceState(outState);
    }

    @Override
    @NonNull
    protected HelpOrderPresenter createPresenter() {
        return new HelpOrderPresenter();
    }

    /**
     * Only the next-step button is handled, and it shows a toast; other clicks do nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_help_next:
                ToastUtils.showMessageShort("接受帮助");
                break;
        }

    }

    @Override
    public void updateHelpOrderViews(HelpOrder orderInfo) {
        // The order id is shown through String.valueOf.
        tvOrderSn.setText(String.valueOf(orderInfo.getOrderId()));
        tvOrderCreateTime.setText(DateTimeUtils.formatDate(orderInfo.getOrderCreateTime()));
        // Creator branch: status 0 shows '接受帮助', 1 and 2 share '完成帮助', and 3 shows '评价' with a
        // paid-out note; any other value leaves the views as they were.
        if (isMySelf()) {
            switch (orderInfo.getOrderStatus()) {
                case 0:
                    tvOrderStatus.setText("等待接受帮助");
                    tvOrderCountDown.setText("倒计时 6 ");
                    btnHelpNext.setText("接受帮助");
                    break;
                case 1:
                case 2:
                    tvOrderStatus.setText("等待完成帮助");
                    tvOrderCountDown.setText("倒计时 6 ");
                    btnHelpNext.setText("完成帮助");
                    break;
                case 3:
                    tvOrderStatus.setText("完成帮助");
                    tvOrderCountDown.setText("赏金已支付给对方");
                    btnHelpNext.setText("评价");
                    break;
                default:

                    break;
            }
        } else {
            // Non-creator branch: status 0 offers '提醒对方', 1 and 2 differ only in the status line,
            // and 3 notes that the reward was received.
            switch (orderInfo.getOrderStatus()) {
                case 0:
                    tvOrderStatus.setText("等待接受帮助");
                    tvOrderCountDown.setText("倒计时 6 ");
                    btnHelpNext.setText("提醒对方");
                    break;
                case 1:
                    tvOrderStatus.setText("正在完成帮助");
                    tvOrderCountDown.setText("倒计时 6 ");
                    btnHelpNext.setText("完成帮助");
                    break;
                case 2:
                    tvOrderStatus.setText("等待完成帮助");
                    tvOrderCountDown.setText("倒计时 6 ");
                    btnHelpNext.setText("完成帮助");
                    break;
                case 3:
                    tvOrderStatus.setText("完成帮助");
                    tvOrderCountDown.setText("赏金已收到");
                    btnHelpNext.setText("评价");
                    break;
                default:

                    break;
            }

        }

    }

    /**
     * False when no HelpOrder was passed in; otherwise it compares that order's creator id with
     * UserInfoManager's user id, without a login check.
     */
    private boolean isMySelf() {
        boolean isSelf = false;
        if (mHelpOrder != null
                && mHelpOrder.getOrderHelpCreatorId() == UserInfoManager.getInstance().getUserId()) {
            isSelf = true;
        }
        return isSelf;
    }


    /**
     * Inflates item_help_order for each row; getItemCount reports a fixed 10.
     */
    static class HelpOrderAdapter extends RecyclerView.Adapter<HelpOrderViewHolder> {

        @NonNull
        @Override
        public HelpOrderViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_help_order, parent, false);
            return new HelpOrderViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull HelpOrderViewHolder holder, int position) {

        }

        @Override
        public int getItemCount() {
            return 10;
        }
    }

    static class HelpOrderViewHolder extends RecyclerView.ViewHolder {

        public HelpOrderViewHolder(View itemView) {
            super(itemView);
        }
    }
}
