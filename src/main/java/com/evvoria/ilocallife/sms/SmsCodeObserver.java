/*
 * Catches SMS verification codes and hands the first run of six digits to one listener. register
 * picks a path by platform level. From KitKat on, a broadcast receiver checks each arriving
 * message. Before that, a content observer on the SMS store re-queries for the newest matching
 * message from the last ten minutes whenever the store changes. Both paths accept only senders
 * starting with "106" and bodies starting with the sms_code_prefix string. unregister removes
 * whichever object register made, and a code that arrives while no listener is set is dropped.
 */
package com.evvoria.ilocallife.sms;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Telephony;
import android.support.annotation.RequiresApi;
import android.telephony.SmsMessage;

import com.evvoria.ilocallife.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SmsCodeObserver {

    /**
     * Used for registering, for unregistering and for reading the prefix string, so registration
     * and removal go through the same context.
     */
    private Context mContext;

    private SmsReceiver mSmsReceiver;
    private SmsObserver mSmsObserver;

    private OnSmsCodeReceivedListener mListener;

    public SmsCodeObserver(Context mContext) {
        this.mContext = mContext;

    }

    /**
     * Adds nothing to ContentObserver; the anonymous subclass in registerSmsObserver supplies
     * onChange.
     */
    class SmsObserver extends ContentObserver {
        public SmsObserver(Handler handler) {
            super(handler);
        }
    }

    class SmsReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Telephony.Sms.Intents.SMS_RECEIVED_ACTION.equals(action)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    // A long SMS can arrive as several parts, and each part is tested on its own.
                    SmsMessage[] messages = Telephony.Sms.Intents.getMessagesFromIntent(intent);
                    for (SmsMessage message : messages) {
                        String address = message.getOriginatingAddress();
                        String msgBody = message.getDisplayMessageBody();

                        // Both tests must pass: a body with the right prefix from a sender that
                        // does not start with 106 is ignored.
                        if (msgBody.startsWith(mContext.getString(R.string.sms_code_prefix)) && address.startsWith("106")) {
                            // find takes the first six digits in a row anywhere in the body, so
                            // "12345678" yields "123456".
                            Pattern pattern = Pattern.compile("[0-9]{6}");
                            Matcher matcher = pattern.matcher(msgBody);
                            if (matcher.find()) {
                                if (null != mListener) {
                                    mListener.onSmsCodeReceived(matcher.group());
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    private void registerSmsObserver() {
        // Built with no Looper argument, the handler binds to the looper of the thread that calls
        // register, and onChange is posted to that thread, so register must run on a looper thread
        // such as the main one.
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
            }
        };
        mSmsObserver = new SmsObserver(handler) {
            @Override
            public void onChange(boolean selfChange) {
                super.onChange(selfChange);
                // Any change under the SMS store fires this, so each time the store is queried
                // again and filtered in SQL.
                ContentResolver cr = mContext.getContentResolver();
                Uri uri = Uri.parse("content://sms/");
                String[] projection = new String[]{
                        "_id",
                        "body",
                        "address",
                        "person",
                        "date",
                        "type"
                };
                // The time test keeps rows whose date is after the current time less 600,000 ms:
                // at 1,000,000,000 ms the cutoff is 999,400,000.
                String where = " address LIKE '106%'"
                        + " AND body LIKE '" + mContext.getString(R.string.sms_code_prefix) + "%'"
                        + " AND date >  " + (System.currentTimeMillis() - (10 * 60 * 1000));

                Cursor cursor = null;
                try {
                    // Sorting by date, newest first, puts the latest qualifying message in the
                    // first row.
                    cursor = cr.query(uri, projection, where, null, "date desc");
                    // A null cursor is turned into an exception so that the catch below handles it
                    // like any other query failure.
                    if (null == cursor) {
                        throw new NullPointerException();
                    }
                    // Only the newest matching message is read
                    while (cursor.moveToNext()) {
                        String address = cursor.getString(cursor.getColumnIndex("address"));
                        String name = cursor.getString(cursor.getColumnIndex("person"));
                        String msgBody = cursor.getString(cursor.getColumnIndex("body"));
                        Pattern pattern = Pattern.compile("[0-9]{6}");
                        Matcher matcher = pattern.matcher(msgBody);
                        if(matcher.find()) {
                            if (null != mListener) {
                                mListener.onSmsCodeReceived(matcher.group());
                            }
                        }
                        break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (null != cursor) {
                        cursor.close();
                    }
                }
            }
        };

        Uri uri = Uri.parse("content://sms");
        // With true, changes to child URIs such as single message rows also notify the observer.
        mContext.getContentResolver().registerContentObserver(uri, true, mSmsObserver);
    }

    /**
     * Only reached from register on KitKat and later, where Telephony.Sms.Intents exists.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private void registerSmsReceiver() {
        mSmsReceiver = new SmsReceiver();

        IntentFilter filter = new IntentFilter();
        filter.addAction(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
        // Registered at run time, so messages are heard only between register and unregister;
        // receiving this broadcast also needs the RECEIVE_SMS permission.
        mContext.registerReceiver(mSmsReceiver, filter);
    }

    public void register() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            registerSmsReceiver();
        } else {
            registerSmsObserver();
        }
    }

    /**
     * Tests the same platform level as register, so it removes the object that register made; the
     * null checks make it do nothing if register never ran.
     */
    public void unregister() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (null != mSmsReceiver) {
                mContext.unregisterReceiver(mSmsReceiver);
            }
        } else {// 4.4以前
            if (null != mSmsObserver) {
                mContext.getContentResolver().unregisterContentObserver(mSmsObserver);
            }
        }
    }


    /**
     * Holds one listener; a new call replaces the old one, and null stops delivery.
     */
    public void setOnSmsCodeReceivedListener(OnSmsCodeReceivedListener listener) {
        mListener = listener;
    }

    public interface OnSmsCodeReceivedListener {
        void onSmsCodeReceived(String smsCode);
    }
}
