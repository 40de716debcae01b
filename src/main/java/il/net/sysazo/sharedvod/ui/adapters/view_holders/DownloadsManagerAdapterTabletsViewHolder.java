/*
 * Holds and configures the views of one tablet row in the downloads manager, all at creation. The
 * constructor looks up the text, checkbox, progress, poster, play and ring-progress views and
 * connects the ring to the given UpdateState listener. It gives the ring its per-state labels and
 * reads its rotation timing and finished color from the GeneralDeclaration singleton. It then
 * sizes the poster and the row container from a quarter of the screen width. The class puts no
 * item data into the views itself.
 */
package il.net.sysazo.sharedvod.ui.adapters.view_holders;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import il.net.sysazo.sharedvod.R;
import il.net.sysazo.sharedvod.Utils;
import il.net.sysazo.sharedvod.ui.costum_views.downloadbutton.RingProgressBar;
import il.net.sysazo.sharedvod.ui.costum_views.downloadbutton.UpdateState;
import il.net.beldelix.GeneralDeclaration;

public class DownloadsManagerAdapterTabletsViewHolder extends RecyclerView.ViewHolder {

    /**
     * Shadows RecyclerView.ViewHolder.itemView with the same view that is passed to super.
     */
    public View itemView;
    public LinearLayout itemContainer;
    public TextView titleTextView, amountOfMinOrItemsTextView, downloadSizeTextView;
    public CheckBox checkBox;
    public ProgressBar progressBar;
    public ImageView assetPosterImageView;
    public ImageButton playButton;
    public RingProgressBar downLoadView;


    public DownloadsManagerAdapterTabletsViewHolder(Activity activity, View itemView, UpdateState downloadListener) {
        super(itemView);
        this.itemView = itemView;
        itemContainer = itemView.findViewById(R.id.downloads_manager_tablets_item_container);
        titleTextView = itemView.findViewById(R.id.text_view_title_asset);
        amountOfMinOrItemsTextView = itemView.findViewById(R.id.text_view_amount_of_min_or_items_asset);
        downloadSizeTextView = itemView.findViewById(R.id.text_view_size_of_asset);
        checkBox = itemView.findViewById(R.id.check_box_asset);
        progressBar = itemView.findViewById(R.id.progress_bar);
        assetPosterImageView = itemView.findViewById(R.id.image_view_image_asset);

        playButton = itemView.findViewById(R.id.image_button_play);
        downLoadView = itemView.findViewById(R.id.image_button_download_view);
        // Progress values are read against a maximum of 100, so they act as percentages.
        progressBar.setMax(100);
        // Actions on the ring are reported to this listener.
        downLoadView.setListener(downloadListener);

        // The ring takes two labels for the running state and two for the paused state, but one
        // for the completed state.
        downLoadView.setTextInRunningState("\u05d4\u05e9\u05d4\u05d4 \u05d4\u05d5\u05e8\u05d3\u05d4", "\u05d1\u05d8\u05dc \u05d4\u05d5\u05e8\u05d3\u05d4");//"השהה הורדה","בטל הורדה"
        downLoadView.setTextInPauseState("\u05d4\u05de\u05e9\u05da \u05d4\u05d5\u05e8\u05d3\u05d4", "\u05d1\u05d8\u05dc \u05d4\u05d5\u05e8\u05d3\u05d4");// "המשך הורדה","בטל הורדה"
        downLoadView.setTextInCompletedState("\u05de\u05d7\u05e7 \u05d4\u05d5\u05e8\u05d3\u05d4");// "מחק הורדה",

        // These values are read once per holder, so a holder that already exists keeps the values
        // it was built with. Color.parseColor throws IllegalArgumentException on a color string it
        // cannot parse.
        downLoadView.setDownloadProgressRotationDelayMilisec(GeneralDeclaration.getInstance().getData().getGdParameters().
                getDownloadProgressRotationDelayMilisec());
        downLoadView.setDownloadProgressRotationSpeedMilsec(GeneralDeclaration.getInstance().getData().getGdParameters().
                getDownloadProgressRotationSpeedMilsec());
        downLoadView.setFinishedDownloadColor(Color.parseColor(GeneralDeclaration.getInstance().getData().getGdParameters().
                getFinishedDownloadStrokeColor()));
        // Changes the ring's existing layout params in place to 55 by 55 pixels.
        downLoadView.getLayoutParams().height = 55;
        downLoadView.getLayoutParams().width = 55;

        int currentWidth;
        int currentHeight;

        // Example: if Utils.getWidth returns 1200, the poster is 300 wide and 300*239/288 = 248
        // high after integer division.
        currentWidth = (Utils.getWidth(activity) / 4);
        currentHeight = ((currentWidth * 239) / 288);
        // Each view gets the LayoutParams type of the parent layout it is expected to sit in.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(currentWidth, currentHeight);
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(currentWidth, currentHeight);
        assetPosterImageView.setLayoutParams(params);
        itemContainer.setLayoutParams(params1);

    }
}
