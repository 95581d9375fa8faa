/*
 * Starts every screen of the app from one place, each method building an explicit Intent for its
 * target activity, attaching the extras that screen reads and starting it from the given Context.
 * Extra keys are plain string literals or constants owned by the receiving activity, so a sender
 * here and the reader in the target screen must keep the same key and value type. Two methods
 * start screens for a result with fixed request codes, which callers match in their own
 * onActivityResult. The app-market methods are the only ones that leave the app and the only ones
 * that catch failure.
 */
package com.evvoria.ilocallife.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.evvoria.ilocallife.app.UserInfoManager;
import com.evvoria.ilocallife.bean.HelpInfo;
import com.evvoria.ilocallife.bean.HelpOrder;
import com.evvoria.ilocallife.bean.UserInfo;
import com.evvoria.ilocallife.ui.help.ConfirmToHelpActivity;
import com.evvoria.ilocallife.ui.help.HelpDetailsActivity;
import com.evvoria.ilocallife.ui.help.HelpOrderActivity;
import com.evvoria.ilocallife.ui.help.MakeHelpInfoActivity;
import com.evvoria.ilocallife.ui.help.MakeHelpInfoResultActivity;
import com.evvoria.ilocallife.ui.help.MyOrdersActivity;
import com.evvoria.ilocallife.ui.help.MyPostedHelpActivity;
import com.evvoria.ilocallife.ui.home.MainActivity;
import com.evvoria.ilocallife.ui.login.LoginActivity;
import com.evvoria.ilocallife.ui.moment.MomentDetailActivity;
import com.evvoria.ilocallife.ui.moment.MomentReportActivity;
import com.evvoria.ilocallife.ui.moment.MyCommentsActivity;
import com.evvoria.ilocallife.ui.moment.PostMomentActivity;
import com.evvoria.ilocallife.ui.settings.AboutActivity;
import com.evvoria.ilocallife.ui.settings.FeedbackActivity;
import com.evvoria.ilocallife.ui.settings.SettingsActivity;
import com.evvoria.ilocallife.ui.user.EditUserInfoActivity;
import com.evvoria.ilocallife.ui.user.UserInfoActivity;
import com.evvoria.ilocallife.ui.wallet.MyWalletActivity;
import com.evvoria.ilocallife.ui.wallet.RechargeActivity;
import com.evvoria.ilocallife.ui.wallet.WithdrawCashActivity;
import com.evvoria.ilocallife.ui.web.WebActivity;
import com.evvoria.ilocallife.util.ToastUtils;

public class UINavUtils {
    /**
     * Same as navToActivity: starts any activity class with no extras or flags.
     */
    public static void gotoActivity(Context context, Class<?> cls) {
        context.startActivity(new Intent(context, cls));
    }

    public static void navToMainActivity(Context context) {
        context.startActivity(new Intent(context, MainActivity.class));
    }

    /**
     * Only the extras of the given Intent are copied in; its action and component are ignored.
     */
    public static void navToMainActivity(Context context, Intent extras) {
        Intent intent = new Intent(context, MainActivity.class);
        // CLEAR_TOP removes activities stacked above an existing MainActivity, and NEW_TASK lets a
        // non-Activity context start it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtras(extras);
        context.startActivity(intent);
    }

    public static void exit(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        // The flag key comes from MainActivity itself, so sender and receiver cannot drift apart
        // on its name.
        intent.putExtra(MainActivity.Companion.getEXTRA_EXIT_APP(), true);
        context.startActivity(intent);
    }

    public static void gotoWebActivity(Context context, String url) {
        Intent intent = new Intent(context, WebActivity.class);
        // WebActivity must read the page address under the same literal key "url".
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    public static void navToLoginActivity(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        // Same flags as in navToMainActivity, so the login screen is brought up with activities
        // above it in its task cleared.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void navToMyCommentsActivity(Context context) {
        context.startActivity(new Intent(context, MyCommentsActivity.class));
    }

    public static void navToSettingsActivity(Context context) {
        Intent intent = new Intent(context, SettingsActivity.class);
        context.startActivity(intent);
    }

    public static void navToMyWalletActivity(Context context) {
        Intent intent = new Intent(context, MyWalletActivity.class);
        context.startActivity(intent);
    }

    public static void gotoMakeHelpInfoActivity(Context context) {
        context.startActivity(new Intent(context, MakeHelpInfoActivity.class));
    }

    public static void gotoMakeHelpInfoResultActivity(Context context) {
        context.startActivity(new Intent(context, MakeHelpInfoResultActivity.class));
    }

    public static void gotoMyPostedHelpActivity(Context context) {
        context.startActivity(new Intent(context, MyPostedHelpActivity.class));
    }

    public static void gotoMyOrdersActivity(Context context) {
        context.startActivity(new Intent(context, MyOrdersActivity.class));
    }

    public static void gotoHelpDetailsActivity(Context context,
                                                 long helpId) {
        Intent intent = new Intent(context, HelpDetailsActivity.class);
        // Stored as a long, so the detail screen has to read it with getLongExtra, not as a
        // String.
        intent.putExtra("helpId", helpId);
        context.startActivity(intent);
    }

    /**
     * 前往选择地址页面
     */
    public static void gotoSelectAddressActivity(Activity activity) {
        // Needs an Activity rather than a Context, because only an Activity can receive the
        // result.
        Intent intent = new Intent(activity, SelectAddressActivity.class);
        // The caller's onActivityResult must check for request code 20001 to pick up the chosen
        // address.
        activity.startActivityForResult(intent,
                20001);
    }

    public static void gotoWithdrawCashActivity(Context context) {
        Intent intent = new Intent(context, WithdrawCashActivity.class);
        context.startActivity(intent);
    }

    public static void gotoRechargeActivity(Context context) {
        Intent intent = new Intent(context, RechargeActivity.class);
        context.startActivity(intent);
    }

    /**
     * 前往用户信息页，显示当前登录用户
     */
    public static void gotoMyUserInfoActivity(Context context) {
        // When no user is logged in this returns silently and no screen opens.
        if (UserInfoManager.isLogin()) {
            Intent intent = new Intent(context, UserInfoActivity.class);
            // The id is sent as a String under "userId", the same type navToUserInfo and
            // gotoUserInfoActivity use, so UserInfoActivity reads one type whichever entry point
            // is taken.
            intent.putExtra("userId",
                    String.valueOf(UserInfoManager.getInstance().getUserInfo().getUserId()));
            // The cached UserInfo is passed along with the id so the profile screen already has
            // the current user's data.
            intent.putExtra("userInfo",
                    UserInfoManager.getInstance().getUserInfo());
            context.startActivity(intent);
        }
    }

    public static void navToUserInfo(Context context, String userId) {
        Intent intent = new Intent(context, UserInfoActivity.class);
        // Only the id is passed here, with no "userInfo" extra, unlike the two other user-info
        // entry points.
        intent.putExtra("userId", userId);
        context.startActivity(intent);
    }

    public static void gotoUserInfoActivity(Context context, String userId,
                                            UserInfo userInfo) {
        Intent intent = new Intent(context, UserInfoActivity.class);
        intent.putExtra("userInfo", userInfo);
        intent.putExtra("userId", userId);
        context.startActivity(intent);
    }

    public static void gotoEditUserInfoActivity(Context context) {
        context.startActivity(new Intent(context, EditUserInfoActivity.class));
    }

    public static void navToConfirmHelpActivity(Context context, HelpInfo helpInfo) {
        Intent intent=new Intent(context,ConfirmToHelpActivity.class);
        // ConfirmToHelpActivity reads this back with getSerializableExtra under the same constant.
        intent.putExtra(ConfirmToHelpActivity.EXTRA_HELP_INFO, helpInfo);
        context.startActivity(intent);
    }

    public static void navToActivity(Context context, Class<?> activityCls) {
        context.startActivity(new Intent(context, activityCls));
    }

    public static void navToHelpOrderActivity(Activity context, HelpOrder order) {
        Intent intent = new Intent(context, HelpOrderActivity.class);
        // The order must be non-null, because getOrderId is called on it; ConfirmToHelpPresenter
        // only calls through here after checking that the returned order is not null.
        intent.putExtra("helpOrderId", String.valueOf(order.getOrderId()));
        intent.putExtra("helpOrder", order);
        context.startActivity(intent);
    }

    /**
     * 前往邻居圈某条动态的详情页
     */
    public static void navToMomentDetail(Context context, String momId) {
        Intent intent = new Intent(context, MomentDetailActivity.class);
        // The detail screen's key is "momentId", while navToReportMoment uses "momId".
        intent.putExtra("momentId", momId);
        context.startActivity(intent);
    }

    public static void navToPostMoment(Context context) {
        context.startActivity(new Intent(context, PostMomentActivity.class));
    }

    public static void navToReportMoment(Activity context, String momId) {
        Intent intent = new Intent(context, MomentReportActivity.class);
        intent.putExtra("momId", momId);
        // The caller's onActivityResult must match request code 20004 to learn the outcome of the
        // report.
        context.startActivityForResult(intent,
                20004);
    }

    public static void navToAbout(Context context) {
        context.startActivity(new Intent(context, AboutActivity.class));
    }

    public static void navToFeedback(Context context) {
        context.startActivity(new Intent(context, FeedbackActivity.class));
    }

    public static void navToAppMarket(Context context) {
        // Passes this app's own package name, so the store opens this app's listing.
        navToAppMarket(context, context.getPackageName());
    }

    public static void navToAppMarket(Context context, String pkg) {
        try {
            Uri uri = Uri.parse("market://details?id=" + pkg);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // NEW_TASK is needed because the context may not be an Activity and the store runs
            // outside this app's task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            // startActivity throws when no app handles the market scheme; the user then gets a
            // short toast saying no app market is installed instead of a crash.
            ToastUtils.showMessageShort("您未安装应用市场");
            e.printStackTrace();
        }

    }
}
