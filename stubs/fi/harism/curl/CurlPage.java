// Stand-in for the page-curl view's page (a renderer, not served by the registry): see README.
package fi.harism.curl;

import android.graphics.Bitmap;

public class CurlPage {

    public static final int SIDE_FRONT = 1;
    public static final int SIDE_BACK = 2;

    Bitmap front;
    int frontColor;

    /** Only the front side is shown, so only it is kept. */
    public void setTexture(Bitmap texture, int side) {
        if (side == SIDE_FRONT) front = texture;
    }

    public void setColor(int color, int side) {
        if (side == SIDE_FRONT) frontColor = color;
    }
}
