/*
 * An unchanging record of one promo app: its display name, icon address and link.
 */
package special.app.doorlockscreen.splashexit.modal;

/**
 * One promo app as the maker's server lists it.
 */
public class AppList {
    private String name;
    private String icon;
    private String link;

    /**
     * The parser passes an empty icon when a reply has none, and SplashAdapter leaves that row
     * blank.
     */
    public AppList(String name, String icon, String link) {
        this.name = name;
        this.icon = icon;
        this.link = link;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public String getLink() {
        return link;
    }
}
