/*
 * Sizes one channel-logo tile. The container is screenWidth/2.1 wide and wraps its height, and the
 * logo is a 16:9 box centered inside it. getPhotoLayoutParams builds the logo's RelativeLayout
 * params from a reference width and a position keyword.
 */
package il.net.sysazo.sharedvod.ui.adapters.view_holders;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import il.net.sysazo.sharedvod.R;
import il.net.sysazo.sharedvod.Utils;

public class ItemViewHolderLogoChannel extends RecyclerView.ViewHolder {

    public RelativeLayout item_container;
    public ImageView image_view_center_logo;

    public ItemViewHolderLogoChannel(Context context, View itemView) {
        super(itemView);
        item_container = itemView.findViewById(R.id.item_view_holder_channel_logo_container);
        image_view_center_logo = itemView.findViewById(R.id.image_view_center_logo);
        // The context must be an Activity. Example for a 1080 px screen: overallWidth = 540, the
        // logo is 270 x 151, and the container is (int)(1080/2.1) = 514 px wide.
        int screenWidth = Utils.getWidth((Activity) context);
        int overallWidth = screenWidth * 2 / 4;
        RelativeLayout.LayoutParams imageViewCenterLogoParam;
        imageViewCenterLogoParam = getPhotoLayoutParams(overallWidth, "center");

        image_view_center_logo.setLayoutParams(imageViewCenterLogoParam);

        RelativeLayout.LayoutParams itemParam = new RelativeLayout.LayoutParams((int) (screenWidth / 2.1)
                , ViewGroup.LayoutParams.WRAP_CONTENT);
        item_container.setLayoutParams(itemParam);

    }


    /**
     * The width is overallWidth/2 and the height is 9/16 of that, truncated left to right. "left"
     * or "right" pins the box to the start or end edge with a negative margin of half its width,
     * so half of it lies past that edge. Any other keyword adds no horizontal rule, and every
     * result is centered vertically.
     */
    private RelativeLayout.LayoutParams getPhotoLayoutParams(int overallWidth, String position) {
        RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(overallWidth / 2,
                overallWidth / 2 * 9 / 16);


        switch (position) {
            case "center":
                relativeLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                break;
            case "left":
                relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_START);
                relativeLayoutParams.setMarginStart(-(relativeLayoutParams.width / 2));
                break;
            case "right":
                relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
                relativeLayoutParams.setMarginEnd(-relativeLayoutParams.width / 2);
                break;
        }
        relativeLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        return relativeLayoutParams;
    }

}
