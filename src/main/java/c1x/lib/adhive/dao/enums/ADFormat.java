/*
 * Ad format enum with int codes 0 to 3, chosen from text by fromString.
 */
package c1x.lib.adhive.dao.enums;

public enum ADFormat {

    INSTALL(0), CONTENT(1), BANNER(2), VIDEO(3);
    private final int type;

    ADFormat(int type) {
        this.type = type;
    }

    /**
     * Matches case-insensitively on install, content and banner; any other string, even empty,
     * yields VIDEO, and a null argument throws NullPointerException.
     */
    public static ADFormat fromString(String s) {
        if (s.equalsIgnoreCase("install"))
            return INSTALL;
        if (s.equalsIgnoreCase("content"))
            return CONTENT;
        if (s.equalsIgnoreCase("banner"))
            return BANNER;

        return VIDEO;
    }

}
