/*
 * Full-screen dialog where the user types a login token, then submits it, asks for it to be
 * resent, or cancels. Each user action is forwarded to the listener taken from
 * AppController.getLoginManager() when the dialog is built. Results come back through the public
 * methods: hideProgressBarAndShowResendBtn after a resend, and setToken to fill in a token and
 * submit it. Every text change re-checks the token with Utils.isTokenValid and turns the confirm
 * button on or off to match, so the user can only press it while the current text is valid.
 */
package il.net.sysazo.sharedvod.ui;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import il.net.sysazo.sharedvod.AppController;
import il.net.sysazo.sharedvod.ContentHelperUtils;
import il.net.sysazo.sharedvod.R;
import il.net.sysazo.sharedvod.Utils;
import il.net.sysazo.sharedvod.networking.managers.PostLoginActionsManager;

public class LoginTokenPopup extends Dialog implements TextWatcher, DialogInterface.OnCancelListener
{
    private EditText tokenEditText;
    private ProgressBar progressBar;
    private Button confirmButton;
    private TextView enterTokenTextView, resendTokenTextView, titleTextView;
    private ImageButton closeButton;
    private LoginTokenPopoupListener listener;
    private Context context;


    /**
     * Keeps the context for Utils.showProgressDialog in the confirm handler. The listener is read
     * from AppController at construction, so the login manager must exist before any dialog is
     * built.
     */
    public LoginTokenPopup(Context context, int style_id) {
        super(context, style_id);
        this.context = context;
        listener = AppController.getLoginManager();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must run before setContentView, because Android rejects feature
        // requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.login_token_layout);
        super.onCreate(savedInstanceState);

        // Release builds mark the window secure, so the system blocks screenshots and screen
        // recording of the token field.
        if (AppController.isRelease())
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        findViews();
        // The confirm button starts disabled, and only afterTextChanged re-enables it once a valid
        // token is typed.
        disableContinueButton();

        tokenEditText.addTextChangedListener(this);
        tokenEditText.requestFocus();
    }

    private void findViews()
    {
        tokenEditText = findViewById(R.id.token_edittext);
        enterTokenTextView = findViewById(R.id.subtitle_textview);
        resendTokenTextView = findViewById(R.id.resend_token_textview);
        closeButton = findViewById(R.id.close_button);
        confirmButton = findViewById(R.id.confirm_button);
        progressBar = findViewById(R.id.token_dialog_progress_bar);

        enterTokenTextView.setText(ContentHelperUtils.getTranslationByKey("Login_tokencode_placeholder"));
        resendTokenTextView.setText(ContentHelperUtils.getTranslationByKey("Login_resendsmstoken"));
        confirmButton.setText(ContentHelperUtils.getTranslationByKey("Login_sendtokenbutton"));

        // Replaces the text set on resendTokenTextView above with a different translation,
        // underlined from its first character to its last.
        SpannableString text = new SpannableString(ContentHelperUtils.getTranslationByKey("Resend_token"));
        text.setSpan(new UnderlineSpan(), 0, text.length(), 0);
        resendTokenTextView.setText(text);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing dismisses the dialog first, then tells the listener, then drops any
                // queued post-login action parameters. getInstance may return null, so it is
                // checked before use.
                dismiss();
                listener.tokenPopupCanceled();
                if(PostLoginActionsManager.getInstance()!=null){
                    PostLoginActionsManager.getInstance().clearActionToExecuteParameters();
                }

            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows a progress dialog, then reads the typed text and hands it to the listener
                // when one is set.
                Utils.showProgressDialog(context);
                String token = tokenEditText.getText().toString();
                if (listener != null)
                    listener.tokenConnectButtonClick(token);
            }
        });

        resendTokenTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Swaps the resend link for the spinner, so the link cannot be tapped again while
                // a resend is pending; hideProgressBarAndShowResendBtn reverses this.
                toggleProgressBarVisibility();
                listener.resendTokenClicked();
            }
        });
    }

    private void toggleProgressBarVisibility() {
        progressBar.setVisibility(View.VISIBLE);
        resendTokenTextView.setVisibility(View.GONE);
    }

    public void hideProgressBarAndShowResendBtn(){
        progressBar.setVisibility(View.GONE);
        resendTokenTextView.setVisibility(View.VISIBLE);
    }

    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    public void afterTextChanged(Editable editable) {
        // Runs after every edit, including the setText call made from setToken. A valid token also
        // closes the keyboard.
        if (Utils.isTokenValid(editable.toString())) {
            enableContinueButton();
            Utils.closeKeyboard(tokenEditText);
        } else
            disableContinueButton();
    }

    /**
     * Fills in a token obtained elsewhere and submits it at once when it is valid. setText runs afterTextChanged
     * before the click, so the button state already matches the new token.
     */
    public void setToken(String token) {
        // Makes the same view changes as hideProgressBarAndShowResendBtn, so a token that arrives
        // during a resend clears the spinner.
        progressBar.setVisibility(View.GONE);
        resendTokenTextView.setVisibility(View.VISIBLE);
        tokenEditText.setText(token);
        if (confirmButton.isEnabled())
            confirmButton.performClick();
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        this.listener.tokenPopupCanceled();

    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.listener.tokenPopupCanceled();
    }

    /**
     * Implemented by whatever AppController.getLoginManager() returns, since that value is stored
     * in a field of this type.
     */
    public interface LoginTokenPopoupListener {

        void tokenConnectButtonClick(String token);

        void resendTokenClicked();

        void tokenPopupCanceled();
    }

    /**
     * Alpha 1.0 against 0.5 dims the button while it is off, and the enabled and clickable flags
     * always change together with it.
     */
    protected void enableContinueButton() {
        confirmButton.setAlpha(1.0f);
        confirmButton.setEnabled(true);
        confirmButton.setClickable(true);
    }

    protected void disableContinueButton() {
        confirmButton.setAlpha(0.5f);
        confirmButton.setEnabled(false);
        confirmButton.setClickable(false);
    }

    private boolean checkSmsPermission() {
        int readSmsPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_SMS);
        if (readSmsPermission == PackageManager.PERMISSION_DENIED) {
            return false;
        }
        return true;
    }
}
