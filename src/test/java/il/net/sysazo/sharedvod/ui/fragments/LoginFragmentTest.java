package il.net.sysazo.sharedvod.ui.fragments;

import static il.net.sysazo.sharedvod.AppTestSupport.idle;
import static il.net.sysazo.sharedvod.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import il.net.sysazo.sharedvod.AppController;
import il.net.sysazo.sharedvod.AppTestSupport;
import il.net.sysazo.sharedvod.R;
import il.net.sysazo.sharedvod.Utils;
import il.net.sysazo.sharedvod.managers.db_login_manager.SilentLoginDetails;
import il.net.sysazo.sharedvod.networking.managers.ErrorManager;
import il.net.sysazo.sharedvod.ui.LoginTokenPopup;
import il.net.sysazo.sharedvod.ui.activities.MainActivity;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Phone login (job 3) from the main screen's login dialog, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginFragmentTest {

    private AppTestSupport app;
    private MainActivity main;

    @Before
    public void start() throws Exception {
        app = AppTestSupport.startBackend();
        AppTestSupport.playServicesDeclared();
        app.rememberPhoneUser(); // signed in on the device as 0521111111; the dialog signs in anew
        main = app.startMain().get();
        AppTestSupport.onTop(main);
    }

    @After
    public void stop() {
        app.stop();
    }

    @Test
    public void wrongPinAndWrongSmsAreRefusedThenTwoAccountsSignInWithThePickedOne() throws Exception {
        // A wrong id number: identification is refused and the token popup closes.
        enter("0522222222", "111111111");
        waitFor(() -> app.count("/ottLoginInit/") > 1 && ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof LoginTokenPopup)
                && popup() == null);

        enter("0522222222", "087654321");
        waitFor(() -> app.count("/ottLoginInit/") > 2 && popup() != null);
        // A wrong SMS token is refused: nothing goes on, the popup stays for another try.
        Dialog popup = popup();
        ((EditText) popup.findViewById(R.id.token_edittext)).setText("999999");
        popup.findViewById(R.id.confirm_button).performClick();
        waitFor(() -> app.count("/userLoginAccount/") > 1);
        waitFor(() -> app.count("/getErrorText/?errorCode=1002") > 0);
        // Its error shows 200 ms after the text arrives (a posted delay): that time passes here as on a device.
        waitFor(() -> { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); Dialog d = ShadowDialog.getLatestDialog();
            return d instanceof ErrorManager.ErrorDialog && "1002".contentEquals(((TextView) d.findViewById(R.id.error_dialog_massage_tv)).getText()); });
        assertEquals(0, app.count("/setAccount/"));
        assertTrue(popup.isShowing());

        // Resend asks for a new SMS with the same details; the same popup takes the new token.
        popup.findViewById(R.id.resend_token_textview).performClick();
        waitFor(() -> app.count("/ottLoginInit/") > 3 && popup.findViewById(R.id.resend_token_textview).getVisibility() == View.VISIBLE);
        assertSame(popup, popup());

        // The SMS arrives and fills the right token in.
        Intent sms = new Intent(SmsRetriever.SMS_RETRIEVED_ACTION)
                .putExtra(SmsRetriever.EXTRA_STATUS, new Status(CommonStatusCodes.SUCCESS))
                .putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, "Your code: 135791");
        Application context = ApplicationProvider.getApplicationContext();
        shadowOf(context).grantPermissions(SmsRetriever.SEND_PERMISSION); // as Play services, its sender, holds
        context.sendBroadcast(sms);

        waitFor(() -> shown(Utils.AccountsPickerDialog.class) != null);
        ListView accounts = shown(Utils.AccountsPickerDialog.class).findViewById(R.id.accounts_dialog_list_view);
        assertEquals(2, accounts.getAdapter().getCount());
        accounts.performItemClick(null, 1, 1);

        waitFor(() -> shown(Utils.CallBackDialog.class) != null); // the disclaimer
        shown(Utils.CallBackDialog.class).findViewById(R.id.callback_dialog_action_button).performClick();
        idle();

        assertTrue(AppController.getIsLoggedIn());
        // The details are saved by the login service's thread once the disclaimer is confirmed.
        waitFor(() -> "300000002".equals(AppController.getDbLoginDetailsManager().fetchUserDetails().getAccountNumber()));
        SilentLoginDetails saved = AppController.getDbLoginDetailsManager().fetchUserDetails();
        assertEquals("300000002", saved.getAccountNumber());
        assertEquals("0522222222", saved.getPhoneNumber());
        assertEquals("087654321", saved.getPinNumber());
        // The picked account's own bookmarks and favourites were read.
        assertTrue(app.count("/account/300000002/bookmarks") > 0);
        assertTrue(app.count("/account/300000002/favouriteslists") > 0);
    }

    /** The newest dialog of this kind still on screen (another, such as a late error, may stand above it). */
    private static Dialog shown(Class<? extends Dialog> kind) {
        Dialog found = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (kind.isInstance(dialog) && dialog.isShowing()) found = dialog;
        }
        return found;
    }

    private void enter(String phone, String id) {
        main.showFirstStepLogin();
        idle();
        View login = main.getFragmentManager().findFragmentByTag("LoginFragment").getView();
        ((EditText) login.findViewById(R.id.account_edittext)).setText(id);
        ((EditText) login.findViewById(R.id.pin_edittext)).setText(phone);
        ((CheckBox) login.findViewById(R.id.approve_terms_checkbox)).setChecked(true);
        assertTrue(login.findViewById(R.id.connect_btn).isEnabled());
        login.findViewById(R.id.connect_btn).performClick();
    }

    private static Dialog popup() {
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof LoginTokenPopup && d.isShowing()) return d;
        return null;
    }
}
