package il.net.sysazo.sharedvod.ui.fragments.advertise;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;

import com.bumptech.glide.Glide;

import il.net.sysazo.sharedvod.AppController;
import il.net.sysazo.sharedvod.R;
import il.net.sysazo.sharedvod.Utils;
import il.net.sysazo.sharedvod.interactors.AdvertiseInteractor;

/**
 * Full-screen dialog that shows one advertise image. A tap on the image or on the close button
 * stops the timer and closes it. The interactor can also close it through closeAdvertise.
 */
public class AdvertiseDialogFragment extends DialogFragment implements IAdvertiseView, View.OnClickListener {
    private ImageView ivAdvertise;
    private ImageButton ibClose;

    private AdvertiseInteractor advertiseInteractor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // STYLE_NO_FRAME with the Holo light theme draws the layout with no dialog frame around
        // it.
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Holo_Light);

        // Create an interactor instance
        advertiseInteractor = new AdvertiseInteractor(AdvertiseDialogFragment.this, Utils.isTablet(getContext()));
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.advertise_view, container, false);
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Views must be found first, because the hit zone, the image and the listeners all use
        // these fields.
        findViewsByID(view);

        increaseHitZone();

        setImage();

        setListeners();

        // The timer starts only once the view and its listeners exist.
        advertiseInteractor.startTimer();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);

        // Back press closes the dialog without closeAdvertise, so stop the timer and notify here.
        destroyTimer();

        onFinishToShowAdvertise();
    }

    @Override
    public void onDestroyView() {
        // The timer was started with the view, so it is stopped with it.
        destroyTimer();

        super.onDestroyView();
    }

    //                                  Utils
    // -----------------------------------------------------------------------------------------

    /**
     * Increase close button hit zone
     */
    private void increaseHitZone() {
        // Pads the close button's touch area by 250 on every side, in whatever units Utils uses,
        // so a small icon is easy to hit.
        Utils.increaseTouchHitArea(ibClose, 250, 250, 250, 250);
    }

    /**
     * Find views by id
     */
    private void findViewsByID(View view) {
        ivAdvertise = view.findViewById(R.id.iv_advertise);
        ibClose = view.findViewById(R.id.ib_close);
    }

    /**
     * Set listener for view components
     */
    private void setListeners() {
        ivAdvertise.setOnClickListener(AdvertiseDialogFragment.this);
        ibClose.setOnClickListener(AdvertiseDialogFragment.this);
    }

    /**
     * Set click listener button
     */
    @Override
    public void onClick(View view) {
        // Only the image opens the link. Either view then stops the timer and closes the dialog.
        if (view.getId() == R.id.iv_advertise) {
            advertiseInteractor.setLink();
        }

        destroyTimer();

        closeAdvertise();
    }

    /**
     * Cancel timer in interactor
     */
    private void destroyTimer() {
        advertiseInteractor.destroyTimer();
    }

    /**
     * Close dialog fragment
     */
    @Override
    public void closeAdvertise() {
        // The login manager is told before the attachment check, so it is notified even if the
        // dialog cannot be dismissed.
        onFinishToShowAdvertise();

        // getFragmentManager is null once the fragment is detached, and dismiss needs it.
        if (getFragmentManager() != null) {
            dismiss();
        }
    }

    /**
     * Let login manager know that the time to show advertise has finished
     */
    @Override
    public void onFinishToShowAdvertise() {
        AppController.getLoginManager().finishAdvertise();
    }

    /**
     * Set the fetched image to image view
     */
    @Override
    public void setImage() {
        Context context = getContext();

        // The image is not loaded when the fragment is detached, since Glide needs a context.
        if (context != null) {
            Glide.with(context)
                    .load(advertiseInteractor.getAdvertise().getImagePath())
                    .into(ivAdvertise);
        }
    }
}
