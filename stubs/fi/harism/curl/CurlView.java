// Stand-in for the page-curl view (an OpenGL renderer, not served by the registry): see README.
// A plain View that shows the current page, as the page provider fills it in, stretched over the
// view; it turns pages without animation and reports page events and touches to the listener.
package fi.harism.curl;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class CurlView extends View {

    public static final int SHOW_ONE_PAGE = 1;

    public interface PageProvider {
        int getPageCount();
        void updatePage(CurlPage page, int width, int height, int index);
    }

    public interface BookPageEvents {
        void startPageAnim();
        void endPageAnim();
        void goNewPage(int index);
        void onTouchDown(int x, int y);
        void onTouchUp(int x, int y);
    }

    private PageProvider pageProvider;
    private BookPageEvents pagesEvents;
    private final CurlPage page = new CurlPage();
    private int currentIndex;

    public CurlView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPageProvider(PageProvider pageProvider) {
        this.pageProvider = pageProvider;
        updatePage();
    }

    public void setPagesEvents(BookPageEvents pagesEvents) {
        this.pagesEvents = pagesEvents;
    }

    public void setCurrentIndex(int index) {
        currentIndex = index;
        updatePage();
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    /** The stand-in always shows one page. */
    public void setViewMode(int viewMode) {
    }

    /** The stand-in never turns past the last page. */
    public void setAllowLastPageCurl(boolean allow) {
    }

    public void goNext(boolean animated) {
        turnTo(currentIndex + 1);
    }

    public void goPrevious(boolean animated) {
        turnTo(currentIndex - 1);
    }

    public void onPause() {
    }

    /**
     * Also empty here, where GLSurfaceView's onResume would resume the rendering thread that
     * onPause paused.
     */
    public void onResume() {
    }

    private void turnTo(int index) {
        if (pageProvider == null || index < 0 || index >= pageProvider.getPageCount()) {
            return;
        }
        if (pagesEvents != null) pagesEvents.startPageAnim();
        currentIndex = index;
        updatePage();
        if (pagesEvents != null) {
            pagesEvents.goNewPage(index);
            pagesEvents.endPageAnim();
        }
    }

    private void updatePage() {
        if (pageProvider != null && currentIndex < pageProvider.getPageCount()) {
            pageProvider.updatePage(page, getWidth(), getHeight(), currentIndex);
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (page.front != null) {
            canvas.drawBitmap(page.front, null, new Rect(0, 0, getWidth(), getHeight()), null);
        } else {
            canvas.drawColor(page.frontColor);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (pagesEvents != null && event.getAction() == MotionEvent.ACTION_DOWN) {
            pagesEvents.onTouchDown((int) event.getX(), (int) event.getY());
        } else if (pagesEvents != null && event.getAction() == MotionEvent.ACTION_UP) {
            pagesEvents.onTouchUp((int) event.getX(), (int) event.getY());
        }
        return true;
    }
}
