package com.soldavik.familyphotoframe.util;

import android.view.View;
import android.widget.PopupWindow;

/**
 * A PopupWindow placed relative to an anchor view.
 */
public class COM_SOLDAVIK_FLOWERCLOCK_RelativePopupWindow extends PopupWindow {

    public static final int CENTER = 0;
    public static final int ABOVE = 1;
    public static final int BELOW = 2;
    /**
     * LEFT and RIGHT reuse the values of ABOVE and BELOW; which argument they are passed as tells
     * them apart.
     */
    public static final int LEFT = 1;
    public static final int RIGHT = 2;

    /**
     * vertical: CENTER, ABOVE or BELOW the anchor; horizontal: CENTER on it, LEFT or RIGHT of it.
     */
    public void showOnAnchor(View anchor, int vertical, int horizontal) {
        int x = horizontal == LEFT ? -getWidth() : horizontal == RIGHT ? anchor.getWidth() : (anchor.getWidth() - getWidth()) / 2;
        // showAsDropDown measures y from the anchor's bottom. With an anchor 100 high and a popup
        // 50 high, above is -150 and centred is -75.
        int y = vertical == ABOVE ? -anchor.getHeight() - getHeight() : vertical == BELOW ? 0 : -(anchor.getHeight() + getHeight()) / 2;
        showAsDropDown(anchor, x, y);
    }
}
