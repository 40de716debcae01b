/*
 * Shows the login dialog: an account field, a PIN field, a terms checkbox whose link requests the
 * terms text, and a connect button that hands both field values to a LoginFragmentListener. The
 * listener must be set through setListener before any button or cancel event, because every
 * handler calls it directly. The text watchers on both fields and the checkbox listener all lead
 * into checkValidation, which decides whether the connect button is enabled. The flavor name from
 * AppController decides the registration link, the account rule, the PIN length cap and the order
 * in which the two values are passed to launchLogin. Closing or cancelling tells onLoginDismiss
 * whether the host is the SplashActivity.
 */
package il.net.sysazo.sharedvod.ui.fragments;

import android.Manifest;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import il.net.sysazo.sharedvod.AppController;
import il.net.sysazo.sharedvod.ContentHelperUtils;
import il.net.sysazo.sharedvod.R;
import il.net.sysazo.sharedvod.Utils;
import il.net.sysazo.sharedvod.networking.managers.PostLoginActionsManager;
import il.net.sysazo.sharedvod.ui.LegalConditionsFragment;
import il.net.sysazo.sharedvod.ui.activities.SplashActivity;

public class LoginFragment extends DialogFragment implements DialogInterface.OnCancelListener,
        LegalConditionsFragment.LegalConditionsFragmentListener {
    /**
     * Receives dismiss, login and register events; it must be set before the dialog is shown.
     */
    LoginFragmentListener listener;

    Button connectButton;
    ImageButton closeLoginButton;
    EditText pinTextView;
    EditText accountTextView;
    TextView termsAndConditionsTextView;
    CheckBox approveTermsCheckBox;
    RelativeLayout registrationLayout;
    TextView notSignIn;
    TextView registerText;
    LoginFragment instance;
    String id;
    /**
     * Holds the account text once the account watcher has accepted it. It is not cleared if the
     * text later becomes invalid.
     */
    String account;

    /**
     * Callbacks to the host. onLoginDismiss gets true when the host activity is SplashActivity,
     * and launchLogin takes two strings whose order depends on the flavor at the call site.
     */
    public interface LoginFragmentListener {
        void onLoginDismiss(boolean showSplash) throws Exception;

        void launchLogin(String id1, String account1);

        void onRegisterClick();
    }

    public void setListener(LoginFragmentListener listener) {
        this.listener = listener;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to run in onCreate, before the dialog is built, for DialogStyle to take
        // effect.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogStyle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimations;
        // In release builds FLAG_SECURE keeps the window, with its account and PIN, out of
        // screenshots and non-secure displays.
        if (AppController.isRelease())
            getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        View v = inflater.inflate(R.layout.login_layout, container, false);
        instance = this;
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int height = metrics.heightPixels;
        int width = metrics.widthPixels;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
        closeLoginButton = (ImageButton) v.findViewById(R.id.close_dialog_btn);
        connectButton = (Button) v.findViewById(R.id.connect_btn);
        pinTextView = (EditText) v.findViewById(R.id.pin_edittext);
        accountTextView = (EditText) v.findViewById(R.id.account_edittext);

        approveTermsCheckBox = (CheckBox) v.findViewById(R.id.approve_terms_checkbox);
        termsAndConditionsTextView = (TextView) v.findViewById(R.id.terms_and_conditions_textview);
        registrationLayout = (RelativeLayout) v.findViewById(R.id.registration_layout);
        // The registration prompt and its underlined link are set up only for the "next" flavor;
        // for other flavors notSignIn and registerText stay null.
        if (AppController.getFlavoreName().equals("next")) {
            registrationLayout.setVisibility(View.VISIBLE);
            notSignIn = (TextView) v.findViewById(R.id.not_sign_in_text);
            registerText = (TextView) v.findViewById(R.id.register_text);
            notSignIn.setText(ContentHelperUtils.getTranslationByKey("Login_notSignIn"));
            SpannableString registerSpanString = new SpannableString(ContentHelperUtils.getTranslationByKey("RegisterButtonText"));
            registerSpanString.setSpan(new UnderlineSpan(), 0, registerSpanString.length(), 0);
            registerText.setText(registerSpanString);
            registerText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onRegisterClick();
                }
            });
        }
        // The whole label is underlined to mark it as a link. All visible strings come from
        // translation keys.
        SpannableString termsAndConditionsSpanString = new SpannableString(ContentHelperUtils.getTranslationByKey("Login_termsCheckbox"));
        termsAndConditionsSpanString.setSpan(new UnderlineSpan(), 0, termsAndConditionsSpanString.length(), 0);
        termsAndConditionsTextView.setText(termsAndConditionsSpanString);
        accountTextView.setHint(ContentHelperUtils.getTranslationByKey("Login_firstFieldPlaceHolder"));
        pinTextView.setHint(ContentHelperUtils.getTranslationByKey("Login_secondFieldPlaceHolder"));
        connectButton.setText(ContentHelperUtils.getTranslationByKey("Login_loginButton"));
        // The button starts disabled until the fields pass checkValidation.
        disableContinueButton();
        termsAndConditionsTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows a progress dialog before asking the login manager for the terms of
                // service.
                Utils.showProgressDialog(getActivity());
                AppController.getLoginManager().serviceActionGetTermsOfService();
            }
        });

        closeLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Any exception from the listener is printed and does not stop the close.
                    // Pending post-login action parameters are cleared and the progress dialog is
                    // closed only when a PostLoginActionsManager instance exists.
                    listener.onLoginDismiss(getActivity() instanceof SplashActivity);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (PostLoginActionsManager.getInstance() != null) {
                    PostLoginActionsManager.getInstance().clearActionToExecuteParameters();
                    dismissProgresssBar();
                }
                dismiss();

            }
        });

        approveTermsCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking the box re-runs the full validation; unchecking it disables the button
                // at once, whatever the fields hold.
                if (isChecked) {
                    checkValidation();
                } else {
                    disableContinueButton();
                }
            }
        });

        connectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.showProgressDialog(getActivity());
                // For every flavor except "tricom", the PIN text goes first and the account text
                // second; "tricom" passes the account first. A progress dialog is shown before
                // either call.
                if (!AppController.getFlavoreName().equals("tricom"))
                    listener.launchLogin(pinTextView.getText().toString(), accountTextView.getText().toString());
                else if (AppController.getFlavoreName().equals("tricom")) {
                    listener.launchLogin(accountTextView.getText().toString(), pinTextView.getText().toString());
                }
            }
        });
        // Account input is capped at 10 characters. Since checkValidation needs at least 9, an
        // accepted account has 9 or 10 characters.
        InputFilter[] FilterArray = new InputFilter[1];
        FilterArray[0] = new InputFilter.LengthFilter(10);
        accountTextView.setFilters(FilterArray);
        FilterArray = new InputFilter[1];
        // With the cap at 10 and checkValidation needing at least 10, the PIN must be exactly 10
        // characters to enable the button.
        int length = (AppController.getFlavoreName().equals("tricom")) ? 6 : 10;
        FilterArray[0] = new InputFilter.LengthFilter(length);
        pinTextView.setFilters(FilterArray);
        pinTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                boolean isValid = false;
                if (s.toString().matches("[0-9]+")) {
                    isValid = true;
                }

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every PIN edit re-runs validation, which may close the keyboard once both
                // lengths are reached.
                checkValidation();

            }
        });
        accountTextView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touching the account field shows its cursor again after a valid entry hid it.
                // Returning false lets normal touch handling go on.
                accountTextView.setCursorVisible(true);
                return false;
            }
        });
        accountTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only "next" and "play" use Utils.isIdValid, and only "tricom" uses
                // Utils.isValidAccount. For any other flavor isValid stays false, so the field
                // keeps the accent tint and focus never moves to the PIN.
                boolean isValid = false;
                if (!AppController.getFlavoreName().equals("next") && !AppController.getFlavoreName().equals("play")) {
                    if (AppController.getFlavoreName().equals("tricom"))
                        isValid = Utils.isValidAccount(s.toString());
                } else {
                    isValid = Utils.isIdValid(s.toString());
                }

                if (isValid) {
                    // On a valid account the value is stored, focus and keyboard move to the PIN
                    // field, and the underline takes the divider color. An invalid entry keeps the
                    // cursor and shows the accent color.
                    account = s.toString();
                    accountTextView.setCursorVisible(false);
                    Utils.closeKeyboard(pinTextView);
                    pinTextView.requestFocus();
                    pinTextView.setCursorVisible(true);
                    Utils.openKeyBoard(pinTextView);
                    ColorStateList colors = ColorStateList.valueOf(getResources().getColor(R.color.divider_color));
                    accountTextView.setBackgroundTintList(colors);
                } else {
                    accountTextView.setCursorVisible(true);
                    ColorStateList colors = ColorStateList.valueOf(getResources().getColor(R.color.colorAccent));
                    accountTextView.setBackgroundTintList(colors);
                }
                // Runs on both paths so the button reflects the new account length.
                checkValidation();
            }
        });

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Alpha 1.0 and 0.5 set the look, and enabled and clickable are set together so the button
     * both looks and acts enabled or disabled.
     */
    protected void enableContinueButton() {
        connectButton.setAlpha(1.0f);
        connectButton.setEnabled(true);
        connectButton.setClickable(true);
    }

    protected void disableContinueButton() {
        connectButton.setAlpha(0.5f);
        connectButton.setEnabled(false);
        connectButton.setClickable(false);
    }

    @Override
    public void dismissProgresssBar() {
        Utils.dismissProgressDialog();
    }

    /**
     * Recomputes the connect button state from the two field lengths and the checkbox.
     */
    private void checkValidation() {
        int pinLenght = pinTextView.getText().toString().length();
        int accountLenght = accountTextView.getText().toString().length();
        if ("play".equals("next")) {
            if (pinLenght >= 10 && accountLenght >= 9 && approveTermsCheckBox.isChecked()) {
                enableContinueButton();
                Utils.closeKeyboard(connectButton);

            } else if (pinLenght >= 10 && accountLenght >= 9) {
                Utils.closeKeyboard(connectButton);
                disableContinueButton();
            } else {
                disableContinueButton();
            }
        } else if ("play".equals("play")) {
            // Enabling needs a PIN of at least 10 characters, an account of at least 9 and the box
            // checked. With a 10-character PIN, a 9-character account and the box unchecked, the
            // keyboard is closed but the button stays disabled.
            if (pinLenght >= 10 && accountLenght >= 9 && approveTermsCheckBox.isChecked()) {
                enableContinueButton();
                Utils.closeKeyboard(connectButton);

            } else if (pinLenght >= 10 && accountLenght >= 9) {
                Utils.closeKeyboard(connectButton);
                disableContinueButton();
            } else {
                disableContinueButton();
            }


        } else if (pinLenght >= 6 && accountLenght >= 10 && approveTermsCheckBox.isChecked()) {
            enableContinueButton();
            Utils.closeKeyboard(connectButton);

        } else if (pinLenght == 4 && accountLenght >= 10 && approveTermsCheckBox.isChecked()) {
            enableContinueButton();

        } else if (pinLenght >= 6 && accountLenght >= 10) {
            Utils.closeKeyboard(connectButton);
            disableContinueButton();
        } else {
            disableContinueButton();
        }
    }

    @Override
    public void onCancel(final DialogInterface dialog) {
        super.onCancel(dialog);

        try {
            Utils.dismissProgressDialog();
            listener.onLoginDismiss(getActivity() instanceof SplashActivity);
        } catch (Exception e) {
            e.printStackTrace();
        }
        dismiss();
    }

    private boolean checkSmsPermission() {
        if (ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.READ_SMS)
                != PackageManager.PERMISSION_GRANTED) {

                ActivityCompat.requestPermissions(getActivity(),
                        new String[]{Manifest.permission.READ_SMS}, 1);


            return false;
        }
        return true;
    }

    /**
     * Launches login with the PIN text first and the account text second, after showing a progress
     * dialog. No terms or length check is made here.
     */
    public void callLoginButtonClickAfterSmsPermissionGranted() {
        Utils.showProgressDialog(getActivity());
        listener.launchLogin(pinTextView.getText().toString(), accountTextView.getText().toString());
    }
}
