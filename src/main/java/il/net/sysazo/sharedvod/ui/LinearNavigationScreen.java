/*
 * Plain mutable holder for one navigation entry, with no behaviour beyond storing values. Every
 * getter returns exactly what the last constructor or setter stored, and nothing is validated, so
 * nulls and any int values pass through unchanged.
 */
package il.net.sysazo.sharedvod.ui;

public class LinearNavigationScreen {
    private int id;
    private String name;
    private String fragmentTag;
    private boolean isSelected;
    private int textColor;
    private int textColorSelected;
    private boolean isFilter;
    private String filterName;

    /**
     * Kept apart from the display fields. Only the nine-argument constructor and
     * setLastLinearVisibleItemPosition set it, so objects built any other way start at position 0.
     */
    private int lastLinearVisibleItemPosition;

    /**
     * Leaves every field at its Java default: both strings null, all ints 0 and all booleans
     * false.
     */
    public LinearNavigationScreen() {
    }

    /**
     * Leaves isFilter false, filterName null and lastLinearVisibleItemPosition 0; callers that
     * need a filter or a saved position use the nine-argument form or the setters.
     */
    public LinearNavigationScreen(int id, String name, String fragmentTag, boolean isSelected, int textColor, int textColorSelected) {
        this.id = id;
        this.name = name;
        this.fragmentTag = fragmentTag;
        this.isSelected = isSelected;
        this.textColor = textColor;
        this.textColorSelected = textColorSelected;
    }

    public LinearNavigationScreen(int id, String name, String fragmentTag, boolean isSelected, int textColor, int textColorSelected, boolean isFilter, String filterName, int lastLinearVisibleItemPosition) {
        this.id = id;
        this.name = name;
        this.fragmentTag = fragmentTag;
        this.isSelected = isSelected;
        this.textColor = textColor;
        this.textColorSelected = textColorSelected;
        this.isFilter = isFilter;
        this.filterName = filterName;
        this.lastLinearVisibleItemPosition = lastLinearVisibleItemPosition;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFragmentTag() {
        return fragmentTag;
    }

    public void setFragmentTag(String fragmentTag) {
        this.fragmentTag = fragmentTag;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public int getTextColorSelected() {
        return textColorSelected;
    }

    public void setTextColorSelected(int textColorSelected) {
        this.textColorSelected = textColorSelected;
    }

    public boolean isFilter() {
        return isFilter;
    }

    /**
     * The setter names drop the is prefix (setSelected, setFilter), while the getters keep it as
     * isSelected and isFilter.
     */
    public void setFilter(boolean filter) {
        isFilter = filter;
    }

    public String getFilterName() {
        return filterName;
    }

    public void setLastLinearVisibleItemPosition(int lastLinearVisibleItemPosition) {
        this.lastLinearVisibleItemPosition = lastLinearVisibleItemPosition;
    }

    public int getLastLinearVisibleItemPosition() {
        return this.lastLinearVisibleItemPosition;
    }

    public void setFilterName(String filterName) {
        this.filterName = filterName;
    }
}
