package model;

/**
 * One promoted app of a promo list: its name, icon image URL and store link.
 */
public class AppItem {

    private String name;
    private String icon;
    private String link;

    public AppItem(String name, String icon, String link) {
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
