/*
 * Builds its whole view in code when created. For each general content held by ApplicationContent
 * it appends TextViews to the terms container: titles in bold, empty strings skipped, and
 * paragraph text styled with bold spans. The close icon dismisses the dialog, and onStart notifies
 * the listener.
 */
package il.net.sysazo.sharedvod.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import il.net.sysazo.sharedvod.ApplicationContent;
import il.net.sysazo.sharedvod.R;
import il.velriza.tricom.networking.Pojo.GeneralContent;
import il.velriza.tricom.networking.Pojo.Paragraph;

import java.util.ArrayList;

/**
 * Full-screen dialog with the terms of service, built from the general content the login
 * manager fetched into ApplicationContent ("get_terms_of_service"). Each content shows its title
 * and subtitle, then its paragraphs, with the paragraph's bold words in bold. When shown it tells
 * the listener to dismiss the progress dialog that the fetch put up.
 */
public class LegalConditionsFragment extends Dialog {

    /**
     * Optional; when it is null, onStart notifies nobody.
     */
    private LegalConditionsFragmentListener listener;

    public LegalConditionsFragment(Context context, int themeResId) {
        super(context, themeResId);
    }

    public void setListener(LegalConditionsFragmentListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because Android refuses a window feature request once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.terms_layout);

        View closeButton = findViewById(R.id.iv_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        LinearLayout container = findViewById(R.id.terms_layout);
        // Read only once, in onCreate. Content that changes later is not shown unless a new dialog
        // is built.
        ArrayList<GeneralContent> generalContents = ApplicationContent.getInstance().getGeneralContent();
        // Null content adds no views, so only the layout itself and the close button appear.
        if (generalContents != null) {
            for (GeneralContent generalContent : generalContents) {
                addText(container, generalContent.getTitle(), true);
                addText(container, generalContent.getSubtitle(), false);
                for (Paragraph paragraph : generalContent.getParagraphs()) {
                    // Paragraph titles and subtitles are both bold, unlike the content's own
                    // subtitle above.
                    addText(container, paragraph.getTitle(), true);
                    addText(container, paragraph.getSubtitle(), true);
                    addParagraphContent(container, paragraph);
                }
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs every time the dialog is shown, so the listener may be called more than
        // once.
        if (listener != null) {
            listener.dismissProgresssBar();
        }
    }

    private void addText(LinearLayout container, String text, boolean bold) {
        // Null or empty text adds no view, so a missing title leaves no blank row.
        if (text == null || text.isEmpty()) {
            return;
        }
        TextView textView = new TextView(getContext());
        textView.setText(text);
        if (bold) {
            // Keeps the current typeface family and only adds the bold style.
            textView.setTypeface(textView.getTypeface(), Typeface.BOLD);
        }
        container.addView(textView);
    }

    /**
     * Every occurrence of each of the paragraph's bold words is set in bold.
     */
    private void addParagraphContent(LinearLayout container, Paragraph paragraph) {
        String content = paragraph.getContent();
        if (content == null || content.isEmpty()) {
            return;
        }
        SpannableString spannable = new SpannableString(content);
        if (paragraph.getBoldWords() != null) {
            for (String boldWord : paragraph.getBoldWords()) {
                // Skipping empty words is required: indexOf("") returns the same index each time,
                // so the loop below would never end.
                if (boldWord == null || boldWord.isEmpty()) {
                    continue;
                }
                // Example: content "a cat and a cat" with bold word "cat". The first indexOf gives
                // 2 and bolds 2..5. The search resumes at 5, finds 12 and bolds 12..15, then gets
                // -1 and stops. Overlapping matches are not bolded: "aaa" with "aa" bolds only
                // 0..2.
                int index = content.indexOf(boldWord);
                while (index >= 0) {
                    // A new StyleSpan is needed for each range, because setting the same span
                    // object again moves it instead of adding a second range.
                    spannable.setSpan(new StyleSpan(Typeface.BOLD), index, index + boldWord.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    index = content.indexOf(boldWord, index + boldWord.length());
                }
            }
        }
        TextView textView = new TextView(getContext());
        textView.setText(spannable);
        container.addView(textView);
    }

    public interface LegalConditionsFragmentListener {
        void dismissProgresssBar();
    }
}
