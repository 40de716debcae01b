/*
 * Shows a simple dialog with a title, a message and one button that closes it, built on the error
 * dialog layout. The button label depends on the build flavor and can be replaced with
 * setButtonText. hideTitle removes the title view.
 */
package il.net.sysazo.sharedvod.ui.costum_views;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import il.net.sysazo.sharedvod.R;

import il.net.sysazo.sharedvod.networking.helpers.NetworkService;

public class GenericDialog extends Dialog {

    private TextView titleTv;
    private TextView massageTv;
    private Button dismissBtn;

    public GenericDialog(Context context, String title, String message) {
        super(context);
        // setContentView must come before the findViewById calls below; otherwise they would find
        // no views.
        setContentView(R.layout.error_dialog_layout);
        // A tap outside the dialog also closes it.
        setCanceledOnTouchOutside(true);

        titleTv = findViewById(R.id.error_dialog_title_tv);
        massageTv = findViewById(R.id.error_dialog_massage_tv);
        dismissBtn = findViewById(R.id.error_dialog_btn);

        // The flavor name picks between an English label and a Hebrew default label.
        String btnText = NetworkService.FLAVORE_NAME.equals("tricom") ? "OK" : "אוקיי";
        dismissBtn.setText(btnText);

        titleTv.setText(title);
        massageTv.setText(message);

        dismissBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setButtonText(String text) {
        dismissBtn.setText(text);
    }

    public void hideTitle() {
        titleTv.setVisibility(View.GONE);
    }

    public Button getDismissBtn() {
        return dismissBtn;
    }
}
