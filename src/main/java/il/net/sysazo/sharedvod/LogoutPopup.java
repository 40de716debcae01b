package il.net.sysazo.sharedvod;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

/**
 * Asks the user to confirm the logout (logout_popup_layout: the question and yes/no buttons).
 * The context that opens it is the LogoutListener; "yes" calls onLogoutConfirm, both buttons
 * close the popup.
 */
public class LogoutPopup extends Dialog {

    private LogoutListener listener;

    public LogoutPopup(Context context) {
        super(context);
        if (context instanceof LogoutListener) {
            listener = (LogoutListener) context;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.logout_popup_layout);

        findViewById(R.id.btnYes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onLogoutConfirm();
                }
            }
        });

        findViewById(R.id.btnNo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public interface LogoutListener {
        void onLogoutConfirm();
    }
}
