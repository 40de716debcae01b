package il.net.sysazo.sharedvod;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Receives the login SMS through the SMS retriever (SmsRetriverManager starts it) and hands the
 * token found in it to the listener, which fills it into the token popup. A timeout or a message
 * without a token is ignored.
 */
public class IncomingSmsReceiver extends BroadcastReceiver {

    // the token is the first run of Utils.TOKEN_LENGTH digits in the message
    private static final Pattern TOKEN_PATTERN = Pattern.compile("(?<!\\d)\\d{" + Utils.TOKEN_LENGTH + "}(?!\\d)");

    private IncomingSmsReceiverListener listener;

    public void setListener(IncomingSmsReceiverListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction()) || listener == null) {
            return;
        }
        Bundle extras = intent.getExtras();
        if (extras == null) {
            return;
        }
        Status status = (Status) extras.get(SmsRetriever.EXTRA_STATUS);
        if (status == null || status.getStatusCode() != CommonStatusCodes.SUCCESS) {
            return;
        }
        String message = extras.getString(SmsRetriever.EXTRA_SMS_MESSAGE);
        if (message == null) {
            return;
        }
        Matcher matcher = TOKEN_PATTERN.matcher(message);
        if (matcher.find()) {
            try {
                listener.onSmsReceived(matcher.group());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public interface IncomingSmsReceiverListener {
        void onSmsReceived(String otp) throws Exception;
    }
}
