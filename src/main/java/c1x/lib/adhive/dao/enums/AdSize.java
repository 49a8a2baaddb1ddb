/*
 * Ad sizes, each tied to a numeric size code. Width and height are not stored; getWidth and
 * getHeight look them up from that code with switch statements. Both return -1 for a code with no
 * case.
 */
package c1x.lib.adhive.dao.enums;

/**
 * Ad Sizes Enum
 */
public enum AdSize {
    /**
     * Constant names state the dimensions the switches must match; a new constant needs a case in
     * both getWidth and getHeight, or it reports -1.
     */
    _640x360(569),
    _300x250(5),
    _360x640(2734),
    _NATIVE(20),
    _320x50(23),
    _320x100(1578),
    _480x32(2749),
    _320x480(1),
    T_768x1024(1959),
    T_1024x768(344),
    _VAST(163),

    _640x480(0);


    private final int sizeCode;

    AdSize(int sizeCode) {
        this.sizeCode = sizeCode;
    }

    public int getSizeCode() {
        return sizeCode;
    }

    /**
     * For example _300x250 has code 5, giving width 300 and height 250; _NATIVE (20) also gives
     * 300 by 250, while _VAST (163) has no case and gets -1 for both.
     */
    public int getWidth() {
        switch (sizeCode) {
            case 569:
                return 640;
            case 5:
                return 300;
            case 2734:
                return 360;
            case 20:
                return 300;
            case 23:
                return 320;
            case 1578:
                return 320;
            case 2749:
                return 480;
            case 1:
                return 320;
            case 1959:
                return 768;
            case 0:
                return 640;
            case 344:
                return 1024;
        }
        return -1;
    }

    public int getHeight() {
        switch (sizeCode) {
            case 569:
                return 360;
            case 5:
                return 250;
            case 2734:
                return 640;
            case 20:
                return 250;
            case 23:
                return 50;
            case 1578:
                return 100;
            case 2749:
                return 32;
            case 1:
                return 480;
            case 1959:
                return 1024;
            case 0:
                return 480;
            case 344:
                return 768;
        }
        return -1;
    }
}
