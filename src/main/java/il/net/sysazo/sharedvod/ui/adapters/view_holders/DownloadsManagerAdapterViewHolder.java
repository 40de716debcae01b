/*
 * Holds and configures the views of one phone row in the downloads manager at creation. The
 * constructor looks up the text, checkbox, progress, poster, play, arrow and ring-progress views
 * and hides the play button. It connects the ring to the given UpdateState listener and gives it
 * per-state labels. The ring's rotation timing and finished color come from the GeneralDeclaration
 * singleton. Unlike the tablet holder, it leaves every size to the layout, and it puts no item
 * data into the views itself.
 */
package il.net.sysazo.sharedvod.ui.adapters.view_holders;

import android.graphics.Color;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import il.net.sysazo.sharedvod.R;
import il.net.sysazo.sharedvod.ui.costum_views.downloadbutton.RingProgressBar;
import il.net.sysazo.sharedvod.ui.costum_views.downloadbutton.UpdateState;
import il.net.beldelix.GeneralDeclaration;

public class DownloadsManagerAdapterViewHolder extends RecyclerView.ViewHolder {
    /**
     * Shadows RecyclerView.ViewHolder.itemView with the same view that is passed to super.
     */
    public View itemView;
    public TextView titleTextView, amountOfMinOrItemsTextView, downloadSizeTextView;
    public CheckBox checkBox;
    public ProgressBar progressBar;
    public ImageView assetPosterImageView, arrowLeft;
    public ImageButton playButton;
    public RingProgressBar downLoadView;

    public DownloadsManagerAdapterViewHolder(View itemView, UpdateState downloadListener) {
        super(itemView);
        this.itemView = itemView;
        titleTextView = itemView.findViewById(R.id.text_view_title_asset);
        amountOfMinOrItemsTextView = itemView.findViewById(R.id.text_view_amount_of_min_or_items_asset);
        downloadSizeTextView = itemView.findViewById(R.id.text_view_size_of_asset);
        checkBox = itemView.findViewById(R.id.check_box_asset);
        progressBar = itemView.findViewById(R.id.progress_bar);
        assetPosterImageView = itemView.findViewById(R.id.image_view_image_asset);
        playButton = itemView.findViewById(R.id.image_button_play);
        // Hidden from the start, and nothing in this class makes it visible again.
        playButton.setVisibility(View.GONE);
        downLoadView = itemView.findViewById(R.id.image_button_download_view);
        arrowLeft = itemView.findViewById(R.id.image_arrow_left);
        // Progress values are read against a maximum of 100, so they act as percentages.
        progressBar.setMax(100);
        downLoadView.setListener(downloadListener);

        // Two labels each for the running and paused states, one for the completed state.
        downLoadView.setTextInRunningState("\u05d4\u05e9\u05d4\u05d4 \u05d4\u05d5\u05e8\u05d3\u05d4", "\u05d1\u05d8\u05dc \u05d4\u05d5\u05e8\u05d3\u05d4");//"השהה הורדה","בטל הורדה"
        downLoadView.setTextInPauseState("\u05d4\u05de\u05e9\u05da \u05d4\u05d5\u05e8\u05d3\u05d4", "\u05d1\u05d8\u05dc \u05d4\u05d5\u05e8\u05d3\u05d4");// "המשך הורדה","בטל הורדה"
        downLoadView.setTextInCompletedState("\u05de\u05d7\u05e7 \u05d4\u05d5\u05e8\u05d3\u05d4");// "מחק הורדה",

        // Read from the singleton once per holder, so existing holders keep these values.
        // Color.parseColor throws IllegalArgumentException on a color string it cannot parse.
        downLoadView.setDownloadProgressRotationDelayMilisec(GeneralDeclaration.getInstance().getData().getGdParameters().
                getDownloadProgressRotationDelayMilisec());
        downLoadView.setDownloadProgressRotationSpeedMilsec(GeneralDeclaration.getInstance().getData().getGdParameters().
                getDownloadProgressRotationSpeedMilsec());
        downLoadView.setFinishedDownloadColor(Color.parseColor(GeneralDeclaration.getInstance().getData().getGdParameters().
                getFinishedDownloadStrokeColor()));


    }

}
