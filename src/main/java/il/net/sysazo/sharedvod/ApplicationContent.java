/*
 * Holds the app's loaded content in one lazily created shared object: promoted movie and series
 * lists, the universe list and the universe content derived from it, favourites, menu entries,
 * general content, metadata and platform data. It also keeps a separate fallback set of universe
 * content, fragment tag and stack manager. Most members just store and return references. The
 * favourites code is where the rules are: setFavouritesLists refills a synchronized list and
 * rebuilds an id-keyed map from it, isFavoriteContent answers from that map, and the add methods
 * append an item only when none with the same id is present.
 */
package il.net.sysazo.sharedvod;

import il.velriza.tricom.networking.Pojo.Editorial;
import il.velriza.tricom.networking.Pojo.FavouriteBody;
import il.velriza.tricom.networking.Pojo.GeneralContent;
import il.velriza.tricom.networking.Pojo.Node;
import il.velriza.tricom.networking.Pojo.UniverseData;
import il.net.sysazo.sharedvod.managers.universe_stack_manager.UniversalsStackManager;
import il.net.sysazo.sharedvod.networking.models.UniverseContent;
import il.net.beldelix.GeneralDeclaration;
import il.net.beldelix.SideMenuObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class ApplicationContent {
	
	private static final String TAG = ApplicationContent.class.getSimpleName();


	ArrayList<Editorial> kidumimMovies;
	
	ArrayList<Node> kidumimSeries;

	private ArrayList<UniverseContent> universeContentArrayList;
	
	private ArrayList<UniverseData.Universe> universeArrayList;
	
	/**
	 * Starts as an empty list, but setFavouritesAssets can store null, so the getter and
	 * addFvouritesAssets recreate it when needed.
	 */
	private ArrayList<Editorial> favouritesAssets = new ArrayList<>();
	
	private List<Node> favouritesNodes = new ArrayList<>();
	
	private GeneralDeclaration generalDeclaration;
	
	private static ApplicationContent instance;
	
	private ArrayList<SideMenuObject> menuObjects;
	
	/**
	 * Null until the first setFavouritesLists call, so getFavouriteBodyHashMap can return null and
	 * isFavoriteContent answers false until then.
	 */
	private HashMap<String, FavouriteBody> favouriteBodyHashMap;

	/**
	 * Wrapped by Collections.synchronizedList, so single calls are locked, but code iterating the
	 * list from getFavouritesLists must hold its lock, as setFavouritesLists does while refilling
	 * it.
	 */
	private final List<FavouriteBody> favouriteBodyList = Collections.synchronizedList(new ArrayList<FavouriteBody>());
	
	private ArrayList<GeneralContent> generalContent;

	private UniverseData.Metadata originalMetadata;

	private UniverseContent epgBtvUniverseContent;

	private ArrayList<UniverseContent> fallbackUniverseContent;

	public String currentFragmentTagFallback = "";

	private UniversalsStackManager fallbackStackManager;
	
	public HashMap<String, FavouriteBody> getFavouriteBodyHashMap() {
		return favouriteBodyHashMap;
	}

	public void setCurrentFragmentTagFallback(String currentFragmentTagFallback) {
		this.currentFragmentTagFallback = currentFragmentTagFallback;
	}

	public String getCurrentFragmentTagFallback() {
		return currentFragmentTagFallback;
	}

	public ArrayList<UniverseContent> getFallbackUniverseContent() {
		return fallbackUniverseContent;
	}

	public void setFallbackUniverseContent(ArrayList<UniverseContent> universeContents) {
		this.fallbackUniverseContent = universeContents;
	}

	public UniversalsStackManager getFallbackStackManager() {
		return fallbackStackManager;
	}

	public void setFallbackStackManager(UniversalsStackManager manager){
		// Stores a new manager built from the argument rather than the argument itself.
		fallbackStackManager = new UniversalsStackManager(manager);
	}

	public ArrayList<UniverseContent> getUniverseContentArrayList() {
		return universeContentArrayList;
	}

	public void setUniverseContentArrayList(ArrayList<UniverseContent> universeContentArrayL) {
		this.universeContentArrayList = universeContentArrayL;
	}
	private UniverseData.PlatformId platformData;

	/**
	 * The pattern has no time zone, so the text is read in the device's default zone. A null
	 * string or one that fails to parse yields the current time, and SimpleDateFormat.parse
	 * ignores any text after the seconds. The formatter is made per call, so no instance is shared
	 * between threads.
	 */
	private Date parseToDate(String str){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		Date date = new Date();//keep it current by default
		if (str != null) {
			try {
				date = sdf.parse(str);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return date;
	}
	
	
	
	public GeneralDeclaration getGeneralDeclaration() {
		return generalDeclaration;
	}

	public void setGeneralDeclaration(GeneralDeclaration generalDeclaration) {
		this.generalDeclaration = generalDeclaration;
	}

	
	public List<FavouriteBody> getFavouritesLists(){
		return favouriteBodyList;
	}

	/**
	 * Runs under this object's lock, and the refill also holds the list's own lock, so readers
	 * that lock the list never see it half cleared. The map is then rebuilt from the list. Entries
	 * whose metadata id is empty are left out, and with duplicate ids the later entry wins: bodies
	 * A then B, both with id "x", leave only B under "x". The argument must not be null.
	 */
	public synchronized void setFavouritesLists(ArrayList<FavouriteBody> list){
		synchronized (favouriteBodyList){
			favouriteBodyList.clear();
			favouriteBodyList.addAll(list);
		}
		// Create a map of favoriteItemId -> FavouriteBody
		if (favouriteBodyHashMap == null)
			favouriteBodyHashMap = new HashMap<>();
		else
			favouriteBodyHashMap.clear();
		for (FavouriteBody fBody : favouriteBodyList) {
			if (!fBody.getMetadata().getId().isEmpty()){
				favouriteBodyHashMap.put(fBody.getMetadata().getId(), fBody);
			}
		}


	}
	

	
	public ArrayList<SideMenuObject> getMenuObjects() {
		return menuObjects;
	}

	public void setMenuObjects(ArrayList<SideMenuObject> menuObjects) {
		this.menuObjects = menuObjects;
	}

	/**
	 * Created on the first call and shared after that.
	 */
	public static ApplicationContent getInstance(){
		if(instance == null){
			instance = new ApplicationContent();
		}
		return instance;
	}

	/**
	 * Checks id first, and altId only when it is not empty. For example, id "a" missing and altId
	 * "b" present gives true. altId must not be null when id misses, since isEmpty is called on
	 * it.
	 */
	public boolean isFavoriteContent(String id, String altId){
		return favouriteBodyHashMap != null &&
                (favouriteBodyHashMap.containsKey(id) ||
                (!altId.isEmpty() && favouriteBodyHashMap.containsKey(altId)));
	}

	public ArrayList<Editorial> getKidumimMovies() {
		return kidumimMovies;
	}

	public void setKidumimMovies(ArrayList<Editorial> kidumimMovies) {
		this.kidumimMovies = kidumimMovies;
	}

	public ArrayList<Node> getKidumimSeries() {
		return kidumimSeries;
	}

	public void setKidumimSeries(ArrayList<Node> kidumimSeries) {
		this.kidumimSeries = kidumimSeries;
	}

	public void setPlatformData(UniverseData.PlatformId platformData) {
		this.platformData = platformData;
	}

	public UniverseData.PlatformId getPlatformData(){
		return platformData;	
	}
	
	public void setUniversesArray(ArrayList<UniverseData.Universe> universeArrayL) {
		this.universeArrayList = universeArrayL;
	}

	public ArrayList<UniverseData.Universe> getUniversesArray(){
		return universeArrayList;
	}

	public ArrayList<Editorial> getFavouritesAssets() {
		if(favouritesAssets == null){
			favouritesAssets = new ArrayList<>();
		}
		return favouritesAssets;
	}

	public void setFavouritesAssets(ArrayList<Editorial> favouritesAssets) {
		this.favouritesAssets = favouritesAssets;
	}

	public List<Node> getFavouritesNodes() {
		return favouritesNodes;
	}

	public void setFavouritesNodes(List<Node> favouritesNodes) {
		this.favouritesNodes = favouritesNodes;
	}

	/**
	 * Scans by id and appends only when no existing asset has the same id, so an existing entry is
	 * kept, not replaced; each call makes one linear pass over the list.
	 */
	public void addFvouritesAssets(Editorial editorial){
		if(favouritesAssets == null) {
			favouritesAssets = new ArrayList<>();
		}
		Boolean skip = false;//aviod dups
		for(Editorial one : favouritesAssets){
			if(one.getId().equals(editorial.getId())) {
				skip = true;
				break;
			}
		}

		if(!skip){
			favouritesAssets.add(editorial);
		}


	}

	/**
	 * Same id rule as addFvouritesAssets, applied to nodes.
	 */
	public void addFavouritesNodes(Node node){

		if(favouritesNodes == null){
			favouritesNodes = new ArrayList<>();
		}
		Boolean skip = false;//aviod dups
		for(Node one : favouritesNodes){
			if(one.getId().equals((node.getId()))) {
				skip = true;
				break;
			}
		}
		if(!skip){
			favouritesNodes.add(node);
		}
		
	}

	/**
	 * Returns the first asset whose id equals the argument, or null when none matches or the list
	 * is null.
	 */
	public Editorial getFavoriteAssetById(String id){
		if(favouritesAssets != null){
			for(Editorial editorial : favouritesAssets){
				if(editorial.getId().equals(id)){
					return editorial;
				}
			}
		}
		return null;
	}

	public void setgeneralContent(ArrayList<GeneralContent> generalContent){

		this.generalContent =  generalContent;


	}
	
	public ArrayList<GeneralContent> getGeneralContent(){
		return generalContent;
	}

	public UniverseData.Metadata getOriginalMetadata() {
		return originalMetadata;
	}

	public void setOriginalMetadata(UniverseData.Metadata originalMetadata) {
		this.originalMetadata = originalMetadata;
	}

	public UniverseContent getEpgBtvUniverseContent() {
		return epgBtvUniverseContent;
	}

	public void setEpgBtvUniverseContent(UniverseContent epgBtvUniverseContent) {
		this.epgBtvUniverseContent = epgBtvUniverseContent;
	}
	/**
	 * Clears and refills the existing list object when there is one, so code holding that
	 * reference sees the new entries. It adds one UniverseContent per universe, in the same order,
	 * built from its id, marketing name and root id. getUniversesArray must not return null, or
	 * the loop throws.
	 */
	public void setUpUniverseContentFromUniverseArray() {
		if (this.universeContentArrayList != null)
			this.universeContentArrayList.clear();
		if (this.universeContentArrayList == null)
			this.universeContentArrayList = new ArrayList<>();
		for (UniverseData.Universe universe : getUniversesArray()) {
			UniverseContent updateUniverse = new UniverseContent(universe.getUniverseID(), universe.getUniverseMarketingname(), universe.getRootID());
			universeContentArrayList.add(updateUniverse);
		}
	}

	/**
	 * Joins each field's own toString, so the output grows with the list sizes; the favourites map
	 * and the synchronized favourites list are not included.
	 */
	@Override
	public String toString() {
		return "ApplicationContent{" +
				"kidumimMovies=" + kidumimMovies +
				", kidumimSeries=" + kidumimSeries +
				", universeContentArrayList=" + universeContentArrayList +
				", universeArrayList=" + universeArrayList +
				", favouritesAssets=" + favouritesAssets +
				", favouritesNodes=" + favouritesNodes +
				", generalDeclaration=" + generalDeclaration +
				", menuObjects=" + menuObjects +
				", generalContent=" + generalContent +
				", originalMetadata=" + originalMetadata +
				", epgBtvUniverseContent=" + epgBtvUniverseContent +
				", fallbackUniverseContent=" + fallbackUniverseContent +
				", currentFragmentTagFallback='" + currentFragmentTagFallback + '\'' +
				", fallbackStackManager=" + fallbackStackManager +
				", platformData=" + platformData +
				'}';
	}

}
