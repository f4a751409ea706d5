/*
 * Holds a title, a URL and an int selection value as plain fields, each read and replaced only
 * through its getter and setter, with no checks.
 */
package unnamed;

/**
 * 存储bookmark的object
 */
public final class SelectOption {
    /**
     * Title and url start null until their setters are called.
     */
    private String title;
    private String url;
    /**
     * Starts at 0; the class puts no range on it.
     */
    private int selected;

    public final String getTitle() {
        return title;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final String getUrl() {
        return url;
    }

    public final void setUrl(String url) {
        this.url = url;
    }

    public final int getSelected() {
        return selected;
    }

    public final void setSelected(int selected) {
        this.selected = selected;
    }
}
