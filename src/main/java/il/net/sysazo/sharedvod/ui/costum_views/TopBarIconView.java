/*
 * Top bar button that shows either an icon or a text label and reports taps on either one to a
 * single listener. The choice between icon and text is made once, from the device type and the
 * build flavor. Both inflated children route their clicks to this view's onClick, which passes the
 * whole view to the listener set with setTopBarIconViewOnClickListener.
 */
package il.net.sysazo.sharedvod.ui.costum_views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import il.net.sysazo.sharedvod.AppController;
import il.net.sysazo.sharedvod.R;
import il.net.sysazo.sharedvod.Utils;

public class TopBarIconView extends LinearLayout implements View.OnClickListener{

    private ImageButton imageButton;
    private TextView textView;
    private TopBarIconViewOnClickListener topBarIconViewOnClickListener;

    /**
     * Every constructor calls init(), so the child views are ready before any setter or click.
     */
    public TopBarIconView(Context context) {
        super(context);
        init();
    }

    public TopBarIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TopBarIconView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void init() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflating with a null parent means the layout root's own layout_ attributes are ignored.
        // addView then gives the root this LinearLayout's default layout params.
        View topBarIconView = inflater.inflate(R.layout.top_bar_icon_view,null,false);

        imageButton = topBarIconView.findViewById(R.id.image_view_icon);
        textView = topBarIconView.findViewById(R.id.text_view);
        textView.setOnClickListener(this);
        imageButton.setOnClickListener(this);

        addView(topBarIconView);
        // Visibility is decided only here, during construction, and is not recomputed later.
        toggleImageOrText();
    }

    private void toggleImageOrText() {
        // Only the text shows on a tablet with the matching flavor name; every other case shows
        // only the icon.
        if(Utils.isTablet(getContext()) && AppController.getFlavoreName().equals("next")) {
            textView.setVisibility(VISIBLE);
            imageButton.setVisibility(GONE);
        } else {
            textView.setVisibility(GONE);
            imageButton.setVisibility(VISIBLE);
        }
    }

    /**
     * Both setters change their child whatever its visibility, so callers can set the image and
     * the text without knowing which one is shown.
     */
    public void setImageBackground(int imageResourceNm){
        imageButton.setBackgroundResource(imageResourceNm);
    }

    public void setTextToTextView(String text) {
        textView.setText(text);
    }

    public void setTopBarIconViewOnClickListener(TopBarIconViewOnClickListener topBarIconViewOnClickListener) {
        this.topBarIconViewOnClickListener = topBarIconViewOnClickListener;
    }

    @Override
    public void onClick(View v) {
        // Passes this view, not the tapped child, so the listener gets the same view for icon taps
        // and text taps.
        topBarIconViewOnClickListener.onTopBarIconClick(this);
    }

    public interface TopBarIconViewOnClickListener {
        void onTopBarIconClick(View view);
    }
}
