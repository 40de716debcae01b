/*
 * Binds one catch-up program to a list row. The constructor looks up the row's views, sets a play
 * icon and sends any tap on the row to a position callback. bind loads the program image with
 * Glide and fills the title and start-time labels, replacing what an earlier program put in the
 * image and both labels. The private helpers format the start time and shorten an over-long title.
 */
package il.net.sysazo.sharedvod.ui.adapters.view_holders;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import il.velriza.tricom.networking.Pojo.Program;
import il.net.sysazo.sharedvod.R;
import il.net.sysazo.sharedvod.managers.PhotoManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.function.Consumer;

public class CatchupTvShowViewHolder extends RecyclerView.ViewHolder {

    private final ImageView backgroundImage;
    private ImageView centerIcon;
    private final TextView leftLabel;
    private final TextView rightLabel;
    /**
     * Receives the adapter position of the tapped row.
     */
    private final Consumer<Integer> listener;
    /**
     * bind never touches this bar, so a recycled row keeps whatever state it was last given unless
     * that state is set again.
     */
    public ProgressBar tvShowBookmarksPB;


    public CatchupTvShowViewHolder(View itemView, Consumer<Integer> listener) {
        super(itemView);
        backgroundImage = itemView.findViewById(R.id.background_image);
        centerIcon = itemView.findViewById(R.id.center_icon);
        leftLabel = itemView.findViewById(R.id.left_label);
        rightLabel = itemView.findViewById(R.id.right_label);
        tvShowBookmarksPB = itemView.findViewById(R.id.tvShowBookmarksPB);
        centerIcon.setImageResource(R.drawable.play);
        this.listener = listener;
        // The position is read at tap time rather than captured here, because a recycled holder
        // moves between positions. RecyclerView gives NO_POSITION (-1) when the holder is not
        // bound at that moment.
        itemView.setOnClickListener((View view) -> this.listener.accept(getBindingAdapterPosition()));
    }

    public void bind(Program programOfChannel) {

        // Glide shows the placeholder until the image from PhotoManager's path arrives. Because it
        // targets this ImageView, a later load into the same recycled view takes the place of this
        // one.
        Glide.with(itemView.getContext())
             .load(PhotoManager.concatenateChannelCurrentProgramImagePath(programOfChannel))
             .placeholder(R.drawable.play_series_placeholder)
             .into(backgroundImage);

        rightLabel.setText("\u200f" + programOfChannel.getTitle()); //\u200f = char of right to left marker
        // The start of the program's period is treated as seconds since the epoch and shown as
        // hours and minutes.
        leftLabel.setText(getHourFromUnix(programOfChannel.getPeriod().getStart()));
    }

    // Shortens the title with a bold "..." when it does not fit the label
    private void setProgramTitleAndEllipsize(Program programOfChannel)
    {
        // Posting defers the measuring until the label has been laid out. Before that, getWidth
        // can return 0, which would make every title count as too wide.
        rightLabel.post(new Runnable()
        {
            @Override
            public void run()
            {

                Paint textViewPaint = rightLabel.getPaint();
                float textWidth = textViewPaint.measureText(programOfChannel.getTitle());

                // The cut is fixed rather than fitted to the width. For example, a title measuring
                // 420 px in a 300 px label loses its last three characters, and three dots styled
                // bold take their place.
                if (textWidth > rightLabel.getWidth())
                {
                    String toSet = programOfChannel.getTitle().substring(0, programOfChannel.getTitle().length() - 3) + "...";
                    SpannableString spannableDescription = new SpannableString(toSet);
                    int ellipsizeCount = 3;
                    int start = toSet.length() - ellipsizeCount;
                    int end = toSet.length();
                    spannableDescription.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    rightLabel.setText("\u200f" + spannableDescription); //\u200f = char of right to left marker
                }
            }
        });
    }

    private String getHourFromUnix(long unix)
    {
        // Multiplies seconds by 1000 to get Date's milliseconds, then formats 24-hour time in the
        // device's default time zone. For example, 3600 becomes 3,600,000 ms, which shows as 01:00
        // in UTC.
        return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(unix * 1000));
    }
}
