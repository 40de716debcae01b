/*
 * Drives a horizontal bottom bar of content "universes": the constructor builds the item list from
 * the application's universe data, sorts it, appends a fixed MyWatch entry and starts background
 * downloads of any bar icons not yet stored offline. Binding picks each item's on or off icon from
 * the remote media server, a bundled drawable or the offline database, depending on flavor, item
 * id and offline mode. Selection lives in two places that must stay in step: selectedPosition and
 * each item's selected flag. Both taps and clickMainItem move the selection, rebind the old and
 * new rows and report the new item's id to the listener as a string.
 */
package il.net.sysazo.sharedvod.ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;

import il.velriza.tricom.networking.Pojo.UniverseData;
import il.net.sysazo.sharedvod.AppController;
import il.net.sysazo.sharedvod.ApplicationContent;
import il.net.sysazo.sharedvod.ContentHelperUtils;
import il.net.sysazo.sharedvod.R;
import il.net.sysazo.sharedvod.Utils;
import il.net.sysazo.sharedvod.managers.PhotoManager;
import il.net.sysazo.sharedvod.managers.db_offline_data_manager.DBOfflineDataManager;
import il.net.sysazo.sharedvod.managers.db_offline_data_manager.OfflineImage;
import il.net.beldelix.ApplicationUrls;
import il.net.beldelix.GeneralDeclaration;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class OptionsBarAdapter extends RecyclerView.Adapter<OptionsBarAdapter.HorizontalViewHolder> {
    private Context context;
    private ArrayList<BottomNavigationBarObject> navigationItemsList;
    /**
     * Offline image store, checked and read at bind time using the key
     * Utils.getBottomBarPhotosDir()/name.jpg.
     */
    DBOfflineDataManager dbOfflineDataManager = new DBOfflineDataManager();
    private OptionsBarAdapterListener listener;
    /**
     * Index into navigationItemsList of the one item whose selected flag is true; click handling
     * clears the flag at this index before setting the new one.
     */
    private int selectedPosition = 0;

    static final String imagePathStart = "https://media.example/_media/incoming_VODPosters/VODPosters/OTT/";
    static final String imagePathEnd = "-p3.jpg";
    /**
     * The list is fully built here, before the RecyclerView asks for getItemCount, so the holder
     * width split in HorizontalViewHolder always sees the final item count.
     */
    public OptionsBarAdapter(Activity context, OptionsBarAdapterListener listener) {
        this.context = context;
        this.listener = listener;
        initList();

    }

    @Override
    public HorizontalViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.options_bar_list_item, parent, false);

        viewHolder = new HorizontalViewHolder(itemView);
        return viewHolder;
    }
    /**
     * Holds the most recently created holder; each onCreateViewHolder call overwrites it.
     */
    HorizontalViewHolder viewHolder;
    /**
     * The click listener captures the position from bind time; this holds because
     * notifyItemChanged rebinds a row whenever its selection state changes.
     */
    @Override
    public void onBindViewHolder(HorizontalViewHolder holder, final int position) {
        setItemImageAndTextColor(position, holder);

        holder.itemContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // While parental control is ACTIVE, a tap on any item except id 7 shows the locked
                // toast and leaves the selection unchanged.
                if (shouldPreventClicksForParentalControl(position)) {
                    Toast.makeText(context, ContentHelperUtils.getTranslationByKey("ParentalControlPopup_UniverseLocked_MessageText"), Toast.LENGTH_LONG).show();
                    return;
                }

                // A tap on the item that is already selected does nothing and does not call the
                // listener.
                if (position == selectedPosition) {
                    return;
                }

                int prevPosition = selectedPosition;
                selectedPosition = position;

                // Flags are changed before notifying, so the rebinds of both rows pick the new
                // on/off icon and background.
                navigationItemsList.get(prevPosition).setSelected(false);
                navigationItemsList.get(position).setSelected(true);

                notifyItemChanged(prevPosition);
                notifyItemChanged(position);

                // The listener receives the universe id as text, for example "0" for MyWatch.
                listener.onBottomNavigationBarItemClick(navigationItemsList.get(position).getId() + "");
            }
        });
    }

    private boolean shouldPreventClicksForParentalControl(int position) {
        if (!"play".equals("play")) return false;

        // Clicks are blocked only when the launch manager reports the parental control state as
        // ACTIVE.
        if (AppController.getLaunchManager().getParentalControlState() != Utils.ParentalControlDialog.ParentalControlState.ACTIVE) return false;

        if (String.valueOf(navigationItemsList.get(position).getId()).equals("7")) return false;

        return true;
    }

    @Override
    public int getItemCount() {
        return navigationItemsList.size();
    }

    /**
     * With no universe data the list stays empty: no MyWatch entry is added and no images are
     * queued, so getItemCount returns 0.
     */
    private void initList() {
        ArrayList<UniverseData.Universe> universeArrayList = ApplicationContent.getInstance().getUniversesArray();
        this.navigationItemsList = new ArrayList<>();

        if (universeArrayList == null) {
            return;
        }

        List<String> bottomBarImagesList = new ArrayList<>();

        for (int i = 0; i < universeArrayList.size(); i++) {
            BottomNavigationBarObject itemBottomNavigation = new BottomNavigationBarObject();
            itemBottomNavigation.setId(Integer.valueOf(universeArrayList.get(i).getUniverseID()));
            itemBottomNavigation.setTitle(universeArrayList.get(i).getUniverseMarketingname());
            itemBottomNavigation.setImage_off_id(universeArrayList.get(i).getImageOff());
            itemBottomNavigation.setImage_on_id(universeArrayList.get(i).getImageOn());
            itemBottomNavigation.setDisplay_order(universeArrayList.get(i).getDisplayOrder());
            // The main universe id is compared as a string with each universe's id; the matching
            // index is stored but only holds until the sort below reorders the list.
            boolean isSelected = universeArrayList.get(i).getUniverseID().equals(ContentHelperUtils.getMainUniverseId());
            itemBottomNavigation.setSelected(isSelected);
            if (isSelected) {
                selectedPosition = i;
            }

            // Both off and on image names of every universe are queued for offline caching, two
            // names for each universe.
            bottomBarImagesList.add(universeArrayList.get(i).getImageOff());
            bottomBarImagesList.add(universeArrayList.get(i).getImageOn());

            navigationItemsList.add(itemBottomNavigation);
        }
        // The sort can move the selected item, so its index is looked up again afterwards; for
        // example, if the selected item was at index 0 and moves to index 2, selectedPosition
        // becomes 2.
        Collections.sort(navigationItemsList);
        for (int i = 0; i < navigationItemsList.size(); i++) {
            if (navigationItemsList.get(i).isSelected()) {
                selectedPosition = i;
            }
        }
        // MyWatch is appended after the sort, so it always comes last and is never reordered.
        addMyWatchUniverse();
        //add my watch universe in the end of the list
        saveBottomImageToDBForOfflineMode(bottomBarImagesList);

    }

    /**
     * For each name, when dir/name.jpg is not yet in the database, it downloads mediaServer + name
     * in a SaveImageTask and stores it under that same key; names whose URL comes back empty are
     * skipped.
     */
    private void saveBottomImageToDBForOfflineMode(List<String> imageListOfIds) {
        for (int i = 0; i < imageListOfIds.size(); i++) {
            String faviconImageName = imageListOfIds.get(i);
            String bitmapImagePath = Utils.getBottomBarPhotosDir() + File.separator + faviconImageName + ".jpg";

            boolean isImageExist = dbOfflineDataManager.imageExist(bitmapImagePath);
            if (!isImageExist) {
                String concatenatedImagePath = concatenateImagePathUrl(faviconImageName);
                if (concatenatedImagePath != null && !concatenatedImagePath.isEmpty()) {
                    new SaveImageTask(context).execute(concatenatedImagePath, faviconImageName);
                }
            }
        }
    }

    /**
     * MyWatch uses id 0 and bundled drawables instead of server image names, so it gets no
     * download.
     */
    private void addMyWatchUniverse() {
        //save myWatch image in list
        BottomNavigationBarObject itemBottomNavigation = new BottomNavigationBarObject();
        itemBottomNavigation.setId(0);//my watch universe ID
        itemBottomNavigation.setTitle("MyWatch");
        itemBottomNavigation.setImage_off_id_int(R.drawable.my_watch_off);
        itemBottomNavigation.setImage_on_id_int(R.drawable.my_watch_on);
        // If the main universe id is "0", MyWatch becomes selected and selectedPosition is its
        // index, which is the list size before adding it; with 4 universes that is 4.
        boolean mainUniverseIdIsMyWatch = ContentHelperUtils.getMainUniverseId().equals(String.valueOf(0));
        itemBottomNavigation.setSelected(mainUniverseIdIsMyWatch);

        if (mainUniverseIdIsMyWatch) {
            selectedPosition = navigationItemsList.size();
        }
        navigationItemsList.add(itemBottomNavigation);
    }

    /**
     * Picks the icon for a row. In the "next" flavor, id 600 uses the favorites icon, id 500 a
     * bundled downloads drawable and every other id a server image; background color and indicator
     * are also set there. Other flavors handle 600, 0 (MyWatch, bundled drawable) and other ids
     * the same way but leave background and indicator alone.
     */
    public void setItemImageAndTextColor(int position, HorizontalViewHolder holder) {
        String imageStringPath;
        if (AppController.getFlavoreName().equals("next")) {
            if (navigationItemsList.get(position).getId() == 600) {
                //favorite
                if (navigationItemsList.get(position).isSelected()) {
                    setUpFavoritePhotoWithHolder(holder, true);
                } else {
                    setUpFavoritePhotoWithHolder(holder, false);
                }

                if (navigationItemsList.get(position).isSelected()) {
                    holder.itemContainer.setBackgroundColor(ContextCompat.getColor(context, R.color.bottom_nav_color_selected));
                    holder.optionIndicator.setVisibility(View.VISIBLE);
                } else {
                    holder.itemContainer.setBackgroundColor(ContextCompat.getColor(context, R.color.bottom_nav_color));
                    holder.optionIndicator.setVisibility(View.GONE);
                }

            } else if (navigationItemsList.get(position).getId() == 500) {
                //downloads
                int downloadImageId;
                if (navigationItemsList.get(position).isSelected() && AppController.getFlavoreName().equals("play")) {
                    downloadImageId = R.drawable.downloads_on;
                } else {
                    downloadImageId = R.drawable.downloads_off;
                }
                Glide.with(context).load(downloadImageId).transition(DrawableTransitionOptions.withCrossFade())
                        .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE)).into(holder.optionImage);

                if (navigationItemsList.get(position).isSelected()) {
                    holder.itemContainer.setBackgroundColor(ContextCompat.getColor(context, R.color.bottom_nav_color_selected));
                    holder.optionIndicator.setVisibility(View.VISIBLE);

                } else {
                    holder.itemContainer.setBackgroundColor(ContextCompat.getColor(context, R.color.bottom_nav_color));
                    holder.optionIndicator.setVisibility(View.GONE);
                }
            } else {
                // Selected rows use the on image and the selected color with a visible indicator;
                // other rows use the off image, the normal color and a hidden indicator.
                if (navigationItemsList.get(position).isSelected()) {
                    imageStringPath = navigationItemsList.get(position).getImage_on_id();
                    holder.itemContainer.setBackgroundColor(ContextCompat.getColor(context, R.color.bottom_nav_color_selected));
                    holder.optionIndicator.setVisibility(View.VISIBLE);
                } else {
                    imageStringPath = navigationItemsList.get(position).getImage_off_id();
                    holder.itemContainer.setBackgroundColor(ContextCompat.getColor(context, R.color.bottom_nav_color));
                    holder.optionIndicator.setVisibility(View.GONE);
                }
                setUpPhotoWithHolder(holder, imageStringPath, String.valueOf(navigationItemsList.get(position).getId()));
            }
        } else {
            // Outside the "next" flavor only the icon changes with selection.
            if (navigationItemsList.get(position).getId() == 600) {
                //favorite
                if (navigationItemsList.get(position).isSelected()) {
                    setUpFavoritePhotoWithHolder(holder, true);
                } else {
                    setUpFavoritePhotoWithHolder(holder, false);
                }
            } else if (navigationItemsList.get(position).getId() == 0) {
                //my watch
                int myWatchImageId;
                if (navigationItemsList.get(position).isSelected() && AppController.getFlavoreName().equals("play")) {
                    myWatchImageId = R.drawable.my_watch_on;
                } else {
                    myWatchImageId = R.drawable.my_watch_off;
                }

                Glide.with(context).load(myWatchImageId).transition(DrawableTransitionOptions.withCrossFade())
                        .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE)).into(holder.optionImage);
            } else {
                if (navigationItemsList.get(position).isSelected()) {
                    imageStringPath = navigationItemsList.get(position).getImage_on_id();
                } else {
                    imageStringPath = navigationItemsList.get(position).getImage_off_id();
                }
                setUpPhotoWithHolder(holder, imageStringPath, String.valueOf(navigationItemsList.get(position).getId()));
            }
        }
    }

    /**
     * Online, it loads mediaServer + image name from the network. Offline, it loads only a bitmap
     * already stored in the database; if none is stored, the image view is not updated.
     */
    private void setUpPhotoWithHolder(OptionsBarAdapter.HorizontalViewHolder holder, String imageStringPath, String universeId) {
        if (!AppController.isOfflineMode()) {
            // When the server parameters ask to clear the cache, Glide skips both disk and memory
            // caches, so each bind fetches the icon again.
            if (!GeneralDeclaration.getInstance().getData().getGdParameters().isShouldClearCache()) {
                Glide.with(context).load(concatenateImagePathUrl(imageStringPath)).transition(DrawableTransitionOptions.withCrossFade())
                        .apply(new RequestOptions().fitCenter())
                        .into(holder.optionImage);
            } else {
                Glide.with(context).load(concatenateImagePathUrl(imageStringPath)).transition(DrawableTransitionOptions.withCrossFade())
                        .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true))
                        .fitCenter()
                        .into(holder.optionImage);
            }


        } else {
            // Except in the "tricom" flavor, the dev host base URL is replaced with "/" and "///"
            // is then collapsed to "//" before the name becomes part of the database key.
            if (!AppController.getFlavoreName().equals("tricom"))
                imageStringPath = imageStringPath.replace(ApplicationUrls.getHostBaseDevUrl(), "/").replace("///", "//");
            String bitmapImagePath = Utils.getBottomBarPhotosDir() + File.separator + imageStringPath + ".jpg";

            boolean isImageExist = dbOfflineDataManager.imageExist(bitmapImagePath);
            if (isImageExist) {

                Glide.with(context).load(dbOfflineDataManager.getOfflineImageBitmap(bitmapImagePath)).transition(DrawableTransitionOptions.withCrossFade()).apply(new RequestOptions().fitCenter()).into(holder.optionImage);
            }
        }
    }

    /**
     * The favorites icon comes from a bundled resource chosen by flavor and selection state.
     * Online, it is also copied once into the offline database under the fixed name "990", so it
     * can be shown offline.
     */
    private void setUpFavoritePhotoWithHolder(OptionsBarAdapter.HorizontalViewHolder holder, boolean isFavoriteSelected) {
        if (!AppController.isOfflineMode()) {
            if (!GeneralDeclaration.getInstance().getData().getGdParameters().isShouldClearCache()) {
                Glide.with(context).load(PhotoManager.getFavoritesButtomBarIconByFlavore(isFavoriteSelected)).transition(DrawableTransitionOptions.withCrossFade())
                        .apply(new RequestOptions().fitCenter())
                        .into(holder.optionImage);
            } else {
                Glide.with(context).load(PhotoManager.getFavoritesButtomBarIconByFlavore(isFavoriteSelected)).transition(DrawableTransitionOptions.withCrossFade())
                        .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true))
                        .fitCenter()
                        .into(holder.optionImage);
            }


            String bitmapImagePath = Utils.getBottomBarPhotosDir() + File.separator + "990" + ".jpg";

            boolean isImageExist = dbOfflineDataManager.imageExist(bitmapImagePath);

            // Only the first bind that finds no "990" record stores an image, so the offline copy
            // has the on or off state that was current at that moment.
            if (!isImageExist) {
                // The cast requires the flavor's favorites resource to resolve to a
                // BitmapDrawable; any other drawable type throws ClassCastException here.
                Drawable drawable = ContextCompat.getDrawable(context, PhotoManager.getFavoritesButtomBarIconByFlavore(isFavoriteSelected));
                Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                new SaveBitmapTask(context, bitmap).execute("990");
            }

        } else {
            // Offline, the favorites row shows the stored "990" bitmap, or leaves the image
            // unchanged when none was saved.
            String bitmapImagePath = Utils.getBottomBarPhotosDir() + File.separator + "990" + ".jpg";
            boolean isImageExist = dbOfflineDataManager.imageExist(bitmapImagePath);
            if (isImageExist) {
                Glide.with(context).load(dbOfflineDataManager.getOfflineImageBitmap(bitmapImagePath)).transition(DrawableTransitionOptions.withCrossFade()).apply(new RequestOptions().fitCenter()).into(holder.optionImage);
            }
        }
    }

    /**
     * Casts the context to Activity, which holds because the constructor only accepts an Activity,
     * and returns the default display width in pixels.
     */
    public int getScreenWidth() {
        int columnWidth;
        WindowManager wm = (WindowManager) ((Activity) context).getWindowManager();

        Display display = wm.getDefaultDisplay();

        final DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);

        columnWidth = metrics.widthPixels;
        return columnWidth;
    }

    /**
     * Prefixes the name with the media server from the general declaration; for server "M" and
     * name "n" the result is "Mn". If the declaration, its data or its parameters are null, the
     * result is an empty string.
     */
    public String concatenateImagePathUrl(String faviconImageName) {

        if (GeneralDeclaration.getInstance() != null && GeneralDeclaration.getInstance().getData() != null && GeneralDeclaration.getInstance().getData().getGdParameters() != null) {
            return GeneralDeclaration.getInstance().getData().getGdParameters().getMediaServer() + faviconImageName;

        }
        return "";
    }

    /**
     * Downloads one image from a URL off the main thread, then writes it to the offline database
     * on the main thread; the execute arguments are the URL followed by the image name used for
     * the key.
     */
    public static class SaveImageTask extends AsyncTask<String, Void, OfflineImage> {
        DBOfflineDataManager dbOfflineDataManager = new DBOfflineDataManager();

        Context context;

        public SaveImageTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected OfflineImage doInBackground(String... strings) {
            OfflineImage offlineImage = saveImage(strings[0], strings[1]);
            return offlineImage;
        }

        /**
         * A null result means the download failed, and nothing is inserted, so a later initList
         * will try that image again.
         */
        @Override
        protected void onPostExecute(OfflineImage offlineImage) {
            if (offlineImage != null) {
                dbOfflineDataManager.insertImage(offlineImage.getImagePath(), offlineImage.getImageByteArray());
            }
        }


        /**
         * Reads the whole response into memory in 2048-byte chunks and pairs the bytes with the
         * key dir/name.jpg; any exception, including an HTTP error status raised by
         * getInputStream, returns null.
         */
        private OfflineImage saveImage(String bitmapImagePath, String bitmapImageName) {
            HttpURLConnection connection = null;
            InputStream myInputStream = null;
            try {
                URL url = new URL(bitmapImagePath);
                connection = (HttpURLConnection) url.openConnection();

                myInputStream = connection.getInputStream();
                ByteArrayOutputStream myByteArrayOutputStream = new ByteArrayOutputStream();
                byte[] buffer = new byte[2048];
                int count;

                String imagePath = Utils.getBottomBarPhotosDir() + File.separator + bitmapImageName + ".jpg";

                while ((count = myInputStream.read(buffer, 0, buffer.length)) != -1) {
                    myByteArrayOutputStream.write(buffer, 0, count);
                }
                byte[] imageByteArray = myByteArrayOutputStream.toByteArray();
                myByteArrayOutputStream.flush();
                myByteArrayOutputStream.close();


                OfflineImage offlineImage = new OfflineImage(imagePath, imageByteArray);
                return offlineImage;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            } finally {
                if (myInputStream != null) {
                    try {
                        myInputStream.close();
                    } catch (Exception ignored) {
                    }
                }
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }
    }

    /**
     * Encodes an in-memory bitmap off the main thread and inserts it into the offline database
     * under dir/name.jpg, where the name is the single execute argument.
     */
    public static class SaveBitmapTask extends AsyncTask<String, Void, OfflineImage> {
        DBOfflineDataManager dbOfflineDataManager = new DBOfflineDataManager();
        Bitmap bitmap;

        Context context;

        public SaveBitmapTask(Context context, Bitmap bitmap) {
            this.context = context;
            this.bitmap = bitmap;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected OfflineImage doInBackground(String... strings) {
            OfflineImage offlineImage = saveImage(strings[0], bitmap);
            return offlineImage;
        }

        @Override
        protected void onPostExecute(OfflineImage offlineImage) {
            dbOfflineDataManager.insertImage(offlineImage.getImagePath(), offlineImage.getImageByteArray());
        }


        private OfflineImage saveImage(String bitmapImageName, Bitmap bitmap) {
            try {
                String imagePath = Utils.getBottomBarPhotosDir() + File.separator + bitmapImageName + ".jpg";

                ByteArrayOutputStream myByteArrayOutputStream = new ByteArrayOutputStream();

                // The bytes are PNG encoded; the .jpg suffix only forms the lookup key used by
                // imageExist and getOfflineImageBitmap.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, myByteArrayOutputStream);
                byte[] imageByteArray = myByteArrayOutputStream.toByteArray();
                myByteArrayOutputStream.flush();
                myByteArrayOutputStream.close();


                OfflineImage offlineImage = new OfflineImage(imagePath, imageByteArray);
                return offlineImage;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
    }


    /**
     * A non-static inner class, so it can read the adapter's context and item list while it sizes
     * itself.
     */
    class HorizontalViewHolder extends RecyclerView.ViewHolder {
        LinearLayout itemContainer;
        LinearLayout optionIndicator;
        ImageView optionImage;
        TextView optionName;

        HorizontalViewHolder(View itemView) {
            super(itemView);
            itemContainer = (LinearLayout) itemView.findViewById(R.id.optionBarItemContainer);
            optionIndicator = (LinearLayout) itemView.findViewById(R.id.optionBarItemIndicator);
            optionImage = (ImageView) itemView.findViewById(R.id.optionBarItemImage);
            optionName = (TextView) itemView.findViewById(R.id.optionBarItemName);

            // Each item gets an equal share of Utils.SCREEN_WIDTH; with 1080 pixels and 5 items
            // each is 216 pixels wide, with the remainder dropped by integer division.
            int itemWidth = Utils.SCREEN_WIDTH / navigationItemsList.size();
            itemContainer.getLayoutParams().width = itemWidth;


            // On tablets in the "tricom" flavor the icon is sized by its own content instead of
            // the layout's dimensions.
            if (Utils.isTablet(context) && AppController.getFlavoreName().equals("tricom")) {
                optionImage.setLayoutParams(new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        }
    }

    /**
     * Returns the adapter's own list, so outside changes to it affect what is bound and need a
     * notify call afterwards.
     */
    public ArrayList<BottomNavigationBarObject> getList() {
        return navigationItemsList;
    }

    /**
     * Moves the selection the same way a tap does, but without the parental control check; notify
     * decides whether the listener is told. The position must be a valid index.
     */
    public void clickMainItem(int pos, boolean notify) {
        if (pos != selectedPosition) {
            int prevPosition = selectedPosition;
            selectedPosition = pos;

            navigationItemsList.get(prevPosition).setSelected(false);
            navigationItemsList.get(pos).setSelected(true);

            notifyItemChanged(prevPosition);
            notifyItemChanged(pos);

            if (notify) {
                listener.onBottomNavigationBarItemClick(navigationItemsList.get(pos).getId() + "");
            }
        }
    }

    /**
     * Alias for clickMainItem with the same behavior.
     */
    public void setSelectedItem(int pos, boolean notify) {
        clickMainItem(pos, notify);
    }

    public interface OptionsBarAdapterListener {
        void onBottomNavigationBarItemClick(String data);
    }
}
