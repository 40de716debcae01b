/*
 * Text view whose glyphs are painted with a diagonal two-color gradient instead of a flat color.
 * The gradient is rebuilt whenever the view's bounds change.
 */
package il.net.sysazo.sharedvod.ui.costum_views;

import android.content.Context;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import il.net.sysazo.sharedvod.R;

public class GradientTextView extends AppCompatTextView {

    private LinearGradient linearGradient;

    public GradientTextView(Context context) {
        super(context);
        init();
    }

    public GradientTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GradientTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void init() {

    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // The gradient is rebuilt only when the bounds change, because its end point is the
        // current width and height. For example, at 200 by 50 it runs from the top-left corner to
        // (200, 50), and CLAMP holds the edge colors beyond that line.
        if (changed) {
            int height = getHeight();
            int width = getWidth();

            linearGradient = new LinearGradient(0, 0, width, height,
                    getResources().getColor(R.color.end_color_for_series),
                    getResources().getColor(R.color.start_color_for_series), Shader.TileMode.CLAMP);

            // The shader is set on the text paint, so it replaces the flat text color when the
            // glyphs are drawn.
            getPaint().setShader(linearGradient);
        }

    }

}
