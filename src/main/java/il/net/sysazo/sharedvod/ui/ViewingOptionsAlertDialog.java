/*
 * Shows a titled list of option strings and reports back by position. A tap dismisses the dialog
 * and passes the tapped row index, which is the index into the given list. A cancel, such as the
 * back button, calls the dismiss callback instead. The listener is looked up when each event
 * happens.
 */
package il.net.sysazo.sharedvod.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import il.net.sysazo.sharedvod.R;

import java.util.List;

/**
 * Lets the user choose one of an asset's viewing options (its technicals, for example languages
 * or qualities) before playing or downloading it. A choice goes to the listener's
 * viewingOptionsOnItemClick; closing the dialog without a choice goes to viewingOptionsOnDismiss.
 */
public class ViewingOptionsAlertDialog extends Dialog implements DialogInterface.OnCancelListener {

    /**
     * The adapter shows this same list, so the position handed to viewingOptionsOnItemClick
     * indexes into it.
     */
    private final List<String> viewingOptions;
    private final String title;
    private IViewingOptionsListener listener;

    public ViewingOptionsAlertDialog(Context context, int themeResId, List<String> viewingOptions, String title) {
        super(context, themeResId);
        this.viewingOptions = viewingOptions;
        this.title = title;
    }

    public void setListener(IViewingOptionsListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.viewing_options_layout);
        // Only a cancel reaches onCancel. A plain dismiss() does not call the cancel listener, so
        // choosing an item never also fires viewingOptionsOnDismiss.
        setOnCancelListener(this);

        TextView titleTextView = findViewById(R.id.tv_title_of_viewing_options);
        titleTextView.setText(title);

        ListView listView = findViewById(R.id.viewing_options_list);
        // With this ArrayAdapter constructor, the row layout must be a TextView; each row shows
        // the string's toString().
        listView.setAdapter(new ArrayAdapter<>(getContext(), R.layout.viewing_options_textview, viewingOptions));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The dialog is dismissed before the callback runs, so it is already closing when
                // the listener acts on the choice.
                dismiss();
                if (listener != null) {
                    listener.viewingOptionsOnItemClick(position);
                }
            }
        });
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Without a listener, cancelling simply closes the dialog.
        if (listener != null) {
            listener.viewingOptionsOnDismiss();
        }
    }

    /**
     * The two callbacks are exclusive for a single showing: a choice or a cancel, never both.
     */
    public interface IViewingOptionsListener {
        void viewingOptionsOnItemClick(int position);

        void viewingOptionsOnDismiss();
    }
}
