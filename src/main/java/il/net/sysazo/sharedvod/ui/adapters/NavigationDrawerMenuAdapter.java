/*
 * Renders side-menu entries in a navigation drawer list and reports taps to the hosting Activity,
 * which the constructor casts to NevigationDrawerMenuAdapterListener. A tap is turned into a
 * position through recyclerView and is blocked with a toast when the parental-control conditions
 * hold. In the "next" build flavor each row also gets an icon. Online, the icon loads from its
 * URL, and if the DBOfflineDataManager has no copy yet, SaveImageTask downloads the bytes and
 * stores them under a side-menu photo path. Offline, the icon loads from those stored bytes or the
 * image is cleared. Other flavors hide the icon.
 */
package il.net.sysazo.sharedvod.ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;

import il.net.sysazo.sharedvod.AppController;
import il.net.sysazo.sharedvod.BuildConfig;
import il.net.sysazo.sharedvod.ContentHelperUtils;
import il.net.sysazo.sharedvod.R;
import il.net.sysazo.sharedvod.Utils;
import il.net.sysazo.sharedvod.managers.PhotoManager;
import il.net.sysazo.sharedvod.managers.SharedVodLayoutManager;
import il.net.sysazo.sharedvod.managers.db_offline_data_manager.DBOfflineDataManager;
import il.net.sysazo.sharedvod.managers.db_offline_data_manager.OfflineImage;
import il.net.sysazo.sharedvod.ui.adapters.view_holders.ItemViewHolderNavigationDrawer;
import il.net.beldelix.SideMenuObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class NavigationDrawerMenuAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private static final String	TAG							= "NavigationDrawerMenuAdapter";
	/**
	 * Key passed to SharedVodLayoutManager.getLayoutForClass to pick the row layout.
	 */
	private static final	int	LAYOUT_ITEM_VIEW_HOLDER_NAVIGATION_DRAWER	= 1;

	private NevigationDrawerMenuAdapterListener callback;
	/**
	 * Each instance keeps the Activity passed to its own constructor.
	 */
	private Activity activity;
	/**
	 * Read by click handling, binding and getItemCount; setList replaces it and refreshes all
	 * rows.
	 */
	private List<SideMenuObject> menuObjects;
	private RecyclerView recyclerView;
	/**
	 * Checks for and reads stored icon bytes while binding rows.
	 */
	DBOfflineDataManager dbOfflineDataManager = new DBOfflineDataManager();


	/**
	 * Throws ClassCastException unless the Activity implements
	 * NevigationDrawerMenuAdapterListener, because the callback is that Activity cast to the
	 * interface.
	 */
	public NavigationDrawerMenuAdapter(Activity context, List<SideMenuObject> data, RecyclerView recyclerView) {
		menuObjects = data;
		activity = context;
		this.recyclerView = recyclerView;
		//implement listener
		this.callback = (NevigationDrawerMenuAdapterListener) activity;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		RecyclerView.ViewHolder viewHolder = null;
		View v;
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());

		v = inflater.inflate(SharedVodLayoutManager.getLayoutForClass(LAYOUT_ITEM_VIEW_HOLDER_NAVIGATION_DRAWER), parent, false);
		viewHolder = new ItemViewHolderNavigationDrawer(activity, v, new ItemViewHolderNavigationDrawer.MyViewHolderClicks() {
			@Override
			public void onShortClick(View view) {

				int position = 0;
				position = recyclerView.getChildLayoutPosition(view);
				// A blocked tap shows a translated toast and never reaches the callback.
				if (shouldPreventClicksForParentalControl(position)) {
					Toast.makeText(activity, ContentHelperUtils.getTranslationByKey("ParentalControlPopup_UniverseLocked_MessageText"), Toast.LENGTH_LONG).show();
				} else {
					callback.onNevigationDrawerItemClicked(menuObjects.get(position));
				}
			}

			@Override
			public void onLongClick(View caller) {

			}
		});
		return viewHolder;
	}

	/**
	 * True only when all three hold: the app flavor is "play", the launch manager reports parental
	 * control as ACTIVE, and the entry's menu ID is not "7". Example: in "play" with control
	 * ACTIVE, ID "3" is blocked while ID "7" is still passed on.
	 */
	private boolean shouldPreventClicksForParentalControl(int position) {
		// Check the conditions for parental control.
		boolean isParentalControlEnabled = "play".equals(BuildConfig.FLAVOR_app);
		boolean isParentalControlActive = AppController.getLaunchManager().getParentalControlState() == Utils.ParentalControlDialog.ParentalControlState.ACTIVE;
		boolean isMenuIdNot7 = !menuObjects.get(position).getMenuID().equals("7");

		return isParentalControlEnabled && isParentalControlActive && isMenuIdNot7;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
		final ItemViewHolderNavigationDrawer navigationDrawerViewHolder = (ItemViewHolderNavigationDrawer) holder;
		// Setting the titles for each element in the list
		navigationDrawerViewHolder.item_title_text_view.setText(menuObjects.get(position).getTitle());

		// Icons are handled only for the "next" flavor; the else branch hides them.
		if(BuildConfig.FLAVOR.equals("next")) {// next
			if (activity != null) {

                 // The entry with id "800" always uses the bundled download drawable, online or
                 // offline.
                 if (menuObjects.get(position).getId().equals("800")) {
                    Glide.with(activity).
                            load(R.drawable.download_icon).
                            transition(DrawableTransitionOptions.withCrossFade()).
                            apply(new RequestOptions()
                                    .diskCacheStrategy(DiskCacheStrategy.NONE)).into(navigationDrawerViewHolder.item_poster_image_view);

                } else {
					if(!AppController.isOfflineMode()) {
						String path = PhotoManager.concatenateSideMenuImagePath(menuObjects.get(position));

						Glide.with(activity).
								load(path).
								transition(DrawableTransitionOptions.withCrossFade()).
								apply(new RequestOptions()
										.diskCacheStrategy(DiskCacheStrategy.NONE)).
								into(navigationDrawerViewHolder.item_poster_image_view);


						// The stored-image key is the side-menu photos directory, a separator, the
						// id and ".jpg". saveImage and the offline branch build the same string,
						// so all three must agree.
						String imagePath = Utils.getSideMenuPhotosDir() + File.separator + menuObjects.get(position).getId() + ".jpg";

						// A download starts only when no copy is stored. Until onPostExecute
						// inserts the bytes, binding the row again can start another task.
						if(!dbOfflineDataManager.imageExist(imagePath)){
							// Argument order matters: doInBackground reads the URL at index 0 and
							// the id at index 1.
							new NavigationDrawerMenuAdapter.SaveImageTask(activity).execute(path, menuObjects.get(position).getId());

						}
					} else {

						String imagePath = Utils.getSideMenuPhotosDir() + File.separator + menuObjects.get(position).getId() + ".jpg";

						if (dbOfflineDataManager.imageExist(imagePath)) {
							Glide.with(activity)
									.load(dbOfflineDataManager.getOfflineImageBitmap(imagePath))
									.transition(DrawableTransitionOptions.withCrossFade())
									.apply(new RequestOptions()
											.diskCacheStrategy(DiskCacheStrategy.NONE))
									.into(navigationDrawerViewHolder.item_poster_image_view);
						} else {
							// Clearing keeps a reused row from showing the icon of the row it last
							// displayed.
							Glide.with(activity).clear(navigationDrawerViewHolder.item_poster_image_view);
						}
					}

				}
			}
		}else {
			navigationDrawerViewHolder.item_poster_image_view.setVisibility(View.GONE);
		}
	}

	@Override
	public int getItemCount() {
		return menuObjects.size();
	}


	@Override
	public void onAttachedToRecyclerView(RecyclerView recyclerView) {
		super.onAttachedToRecyclerView(recyclerView);

	}


	// Getters and Setters for the SideMenuList
	public List<SideMenuObject> getList() {
		return menuObjects;
	}


	/**
	 * Takes a raw ArrayList, assigns it unchecked to the typed list, and refreshes every row.
	 */
	public void setList(ArrayList sideMenuListObjects) {
		menuObjects = sideMenuListObjects;
		notifyDataSetChanged();
	}

	public interface NevigationDrawerMenuAdapterListener {

		void onNevigationDrawerItemClicked(SideMenuObject menuObj);

	}


	/**
	 * Static nested task, so it holds only the Context it is given and no reference to the
	 * adapter.
	 */
	public static class SaveImageTask extends AsyncTask<String, Void, OfflineImage> {
		Context context;
		DBOfflineDataManager dbOfflineDataManager = new DBOfflineDataManager();

		public SaveImageTask(Context context) {
			this.context = context;
		}

		protected void onPreExecute() {

		}

		/**
		 * Runs off the main thread. Fewer than two arguments make the array access throw
		 * ArrayIndexOutOfBoundsException.
		 */
		protected OfflineImage doInBackground(String... urls) {
			return saveImage(urls[0], urls[1]);
		}

		@Override
		protected void onPostExecute(OfflineImage offlineImage) {

			// Runs on the main thread after doInBackground. A null result means saveImage failed,
			// so nothing is inserted.
			if(offlineImage != null) {

				if(offlineImage.getImagePath() != null && offlineImage.getImageByteArray() != null) {
					dbOfflineDataManager.insertImage(offlineImage.getImagePath(), offlineImage.getImageByteArray());
				}
			}
		}

		/**
		 * Reads the whole response into memory in 2048-byte chunks. Any exception, including an
		 * IOException from getInputStream on an error response, is printed and turns into a null
		 * result. The finally block closes the stream and disconnects in every case.
		 */
		private OfflineImage saveImage(String url, String id) {

			HttpURLConnection conn = null;
			InputStream is = null;
			try {
				URL aURL = new URL(url);
				conn = (HttpURLConnection) aURL.openConnection();
				is = conn.getInputStream();
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				byte[] buffer = new byte[2048];
				int bytesRead = 0;
				// No file is written at this path here. It serves only as the key stored with the
				// bytes through insertImage and later checked by imageExist.
				String fileName = Utils.getSideMenuPhotosDir() + File.separator + id + ".jpg";

				while ((bytesRead = is.read(buffer, 0, buffer.length)) != -1) {
					baos.write(buffer, 0, bytesRead);
				}

				byte[] blobBytes = baos.toByteArray();
				baos.flush();
				baos.close();
				return new OfflineImage(fileName, blobBytes);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (Exception ignored) {
					}
				}
				if (conn != null) {
					conn.disconnect();
				}
			}
		}
	}
}
