/*
 * Shows the editorials of one Node as a grid of poster cards, one card per entry of
 * category.getEditorials(). onCreateViewHolder inflates a card and sends short clicks back to the
 * listener's onItemClick, using the clicked view's layout position in recyclerView.
 * onBindViewHolder fills the same position with a title, favorite icon, lock indicator, poster
 * image and a progress bar. Favorite state is read only for a logged-in user, and access comes
 * from matching the editorial's product ids against the current user's purchased products. Every
 * callback reads the shared category field, and setData only swaps that reference without calling
 * notifyDataSetChanged.
 */
package il.net.sysazo.sharedvod.ui.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;

import il.velriza.tricom.login.UserLoginData;
import il.velriza.tricom.networking.Pojo.Editorial;
import il.velriza.tricom.networking.Pojo.Node;
import il.net.sysazo.sharedvod.AppController;
import il.net.sysazo.sharedvod.ApplicationContent;
import il.net.sysazo.sharedvod.ContentHelperUtils;
import il.net.sysazo.sharedvod.R;
import il.net.sysazo.sharedvod.managers.PhotoManager;
import il.net.sysazo.sharedvod.ui.adapters.view_holders.ItemViewHolderMovieGrid;

public class MoviesGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	/**
	 * Receives item clicks; the click handler built in onCreateViewHolder calls its onItemClick.
	 */
	MoviesGridAdapterListener listener;
	private Activity mContext;
	private Node category;
	/**
	 * Used only to turn a clicked card view into its layout position, which then indexes
	 * category.getEditorials().
	 */
	private RecyclerView recyclerView;

	public MoviesGridAdapter(Activity context, Node data, MoviesGridAdapterListener listener, RecyclerView recyclerView) {
		mContext = context;
		category = data;
		this.listener = listener;
		this.recyclerView = recyclerView;
	}

	public void setData(Node listObjects) {
		category = listObjects;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder viewHolder = null;
		View v;
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		v = inflater.inflate(R.layout.item_view_holder_movie, parent, false);
		viewHolder = new ItemViewHolderMovieGrid(mContext, v, new ItemViewHolderMovieGrid.MyViewHolderClicks() {
			@Override
			public void onShortClick(View view) {
				int position = 0;
				// The position is looked up when the click happens rather than captured at
				// creation, so the same holder reports the right editorial after it is rebound to
				// another row.
				position = recyclerView.getChildLayoutPosition(view);
				listener.onItemClick(category.getEditorials().get(position));
			}

			@Override
			public void onLongClick(View caller) {

			}
		});
		return viewHolder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

		final ItemViewHolderMovieGrid movieGridItemViewHolder = (ItemViewHolderMovieGrid) holder;

		// Setting the titles for each element
		movieGridItemViewHolder.item_title_text_view.setText(category.getEditorials().get(position).getTitle());

		// Setup the favorites button
		movieGridItemViewHolder.item_toggle_favorites_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Passes the current favorite state and the button itself, so the favorites
				// manager can act on the toggle. The position is the one captured when this row
				// was bound.
				AppController.getFavoritesManager().
				serviceActionToggleFavoriteEditorial(category.getEditorials().get(position), isFavoriteContent(position), movieGridItemViewHolder.item_toggle_favorites_button);
				// Rebinds every row so setFavoriteIcon reads isFavoriteContent again and shows the
				// updated state.
				notifyDataSetChanged();
			}
		});

		// Hide the lock indicator for content the user is allowed to watch
		if (isAllowedContentForUser(position)) {
			// A card the user may watch hides the lock indicator; any other card shows it.
			movieGridItemViewHolder.item_availability_indicator_image_view.setVisibility(View.GONE);
			movieGridItemViewHolder.setIsRecyclable(false);
		} else {
			movieGridItemViewHolder.item_availability_indicator_image_view.setVisibility(View.VISIBLE);
			movieGridItemViewHolder.setIsRecyclable(true);
		}

		// Checks if the item is marked as a favorite
		if (isFavoriteContent(position)) {
			setFavoriteIcon(true, movieGridItemViewHolder.item_toggle_favorites_button);
			if (movieGridItemViewHolder.isRecyclable()) {
				movieGridItemViewHolder.setIsRecyclable(false);
			}
		} else {
			setFavoriteIcon(false, movieGridItemViewHolder.item_toggle_favorites_button);
			if (movieGridItemViewHolder.isRecyclable()) {
				movieGridItemViewHolder.setIsRecyclable(false);
			}
		}

		String path = PhotoManager.concatenateMovieImagePath(category.getEditorials().get(position));

		// The null check guards only the Glide chain, which is a single statement. The override
		// width is the poster's layout width minus 20, for example 300 becomes 280, while the
		// height is used as laid out.
		if (mContext != null)

			Glide.with(mContext)
					.load(path)
					.transition(DrawableTransitionOptions.withCrossFade())
					.apply(new RequestOptions()
							.fitCenter()
							.override(movieGridItemViewHolder.item_poster_image_view.getLayoutParams().width - 20, movieGridItemViewHolder.item_poster_image_view.getLayoutParams().height)
							.placeholder(PhotoManager.getPlaceHolderByFlavore(1, mContext)))
					.into(movieGridItemViewHolder.item_poster_image_view);

		// The saved bookmark for this editorial's id becomes the bar's progress. Both progress and
		// duration go through convertTimeFromSecToMin, so max and progress share one unit.
		int progress = ContentHelperUtils.getBookmarkDuration(category.getEditorials().get(position).getId());
		int duration = 0;

		// A null duration leaves the max at 0. A duration string that is not numeric makes
		// Integer.valueOf throw NumberFormatException.
		if (category.getEditorials().get(position).getDuration() != null) {
			duration = ContentHelperUtils.convertTimeFromSecToMin(Integer.valueOf(category.getEditorials().get(position).getDuration()));
		}

		// ProgressBar clamps progress into 0..max, so with a max of 0 the bar shows empty whatever
		// the bookmark holds.
		movieGridItemViewHolder.bookmarksProgressBar.setMax(duration);
		movieGridItemViewHolder.bookmarksProgressBar.setProgress(ContentHelperUtils.convertTimeFromSecToMin(progress));

	}


	@Override
	public int getItemCount() {
		return category.getEditorials().size();
	}


	/**
	 * Chooses the filled or empty favorites drawable from PhotoManager for the given state.
	 */
	private void setFavoriteIcon(boolean isFavorite, ImageButton btnCall) {
		if (isFavorite) {
			btnCall.setBackgroundResource(PhotoManager.getFavoritesIconByFlavore(true));
		} else {
			btnCall.setBackgroundResource(PhotoManager.getFavoritesIconByFlavore(false));
		}
	}

	/**
	 * Sets the icon opposite to isFavorite, for example true shows the non-favorite drawable, and
	 * then rebinds every row.
	 */
	private void toggleFavoriteIcon(boolean isFavorite, ImageButton btnCall) {
		if (isFavorite) {
			btnCall.setBackgroundResource(PhotoManager.getFavoritesIconByFlavore(false));
		} else {
			btnCall.setBackgroundResource(PhotoManager.getFavoritesIconByFlavore(true));
		}
		notifyDataSetChanged();
	}


	/**
	 * Always false when no user is logged in. Otherwise ApplicationContent decides by the
	 * editorial's id.
	 */
	public boolean isFavoriteContent(int position) {
		boolean isfavorite = false;

		if (AppController.getIsLoggedIn()) {
			isfavorite = ApplicationContent.getInstance().isFavoriteContent(category.getEditorials().get(position).getId(), "");
		}
		return isfavorite;
	}


	/**
	 * Nested scan of the editorial's chosen-technical products against the user's purchased items.
	 * It returns true at the first product id equal to a purchase's origin key and false when the
	 * user, the products or the result list is null. Example: product ids [A, B] and origin keys
	 * [C, B] match at B, so the result is true.
	 */
	private boolean isAllowedContentForUser(int position) {
		boolean isAllowed = false;

		if (UserLoginData.getUser() != null && UserLoginData.getUser().getProducts() != null) {
			if (UserLoginData.getUser().getProducts().getResult() != null) {
				for (int productIndex = 0; productIndex < category.getEditorials().get(position).getChosenTechnical().getProducts().size(); productIndex++) {
					for (int userProductIndex = 0; userProductIndex < UserLoginData.getUser().getProducts().getResult().size(); userProductIndex++) {

						if (category.getEditorials().get(position).getChosenTechnical().getProducts().get(productIndex).getId().equals(UserLoginData.getUser().getProducts().getResult().get(userProductIndex).getPurchasedItemOriginKey())) {
							isAllowed = true;
							return isAllowed;
						}
					}
				}
			}
		}
		return isAllowed;
	}

	/**
	 * Implemented by the grid's host. Only onItemClick is called from this adapter.
	 */
	public interface MoviesGridAdapterListener {

		void onFavoriteButtonClicked(Editorial editorial, boolean isFavorite);

		void onItemClick(Editorial editorial);


	}

}
