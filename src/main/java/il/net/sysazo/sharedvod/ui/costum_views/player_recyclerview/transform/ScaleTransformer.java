package il.net.sysazo.sharedvod.ui.costum_views.player_recyclerview.transform;

import android.view.View;

/**
 * Scales the items of a DiscreteScrollView by their distance from its centre: the centred item
 * has maxScale, an item a whole item away (or farther) has minScale, and items between are
 * scaled linearly.
 */
public class ScaleTransformer {

    private float maxScale = 1f;
    private float minScale = 0.8f;

    private ScaleTransformer() {
    }

    /**
     * @param position the item's distance from the centre in item sizes: 0 when centred, -1 one
     *                 item before, 1 one item after.
     */
    public void transformItem(View item, float position) {
        float closeness = 1f - Math.min(1f, Math.abs(position));
        float scale = minScale + (maxScale - minScale) * closeness;
        item.setPivotX(item.getWidth() / 2f);
        item.setPivotY(item.getHeight() / 2f);
        item.setScaleX(scale);
        item.setScaleY(scale);
    }

    public static class Builder {

        private final ScaleTransformer transformer = new ScaleTransformer();

        public Builder setMinScale(float scale) {
            transformer.minScale = scale;
            return this;
        }

        public Builder setMaxScale(float scale) {
            transformer.maxScale = scale;
            return this;
        }

        public ScaleTransformer build() {
            return transformer;
        }
    }
}
