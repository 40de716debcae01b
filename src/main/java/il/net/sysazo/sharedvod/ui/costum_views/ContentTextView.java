/*
 * Text view that can be built in code from a description string: it shows the description
 * right-aligned in a given color, or hides itself when the description is empty.
 */
package il.net.sysazo.sharedvod.ui.costum_views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

public class ContentTextView extends AppCompatTextView {

    public ContentTextView(Context context, int resId, int textColorResId, String title, String description, boolean isRtl) {
        super(context);
        init(resId, textColorResId, title, description, isRtl);
    }

    /**
     * The XML constructors do not call init, so views inflated from layouts keep their XML text
     * and gravity unless init is called.
     */
    public ContentTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContentTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void init(int resId, int textColorResId, String title, String description, boolean isRtl) {
        // An empty description sets GONE, so the view takes no space in its parent instead of
        // leaving a blank line.
        if (!description.isEmpty()) {
            setGravity(Gravity.RIGHT);
            setTextColor(getResources().getColor(textColorResId));
            setText(description);
        } else {
            setVisibility(View.GONE);
        }
    }
}
