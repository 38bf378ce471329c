/*
 * A small working replacement for the support library's RecyclerView, which no registry here
 * serves; only the members that this project calls. setAdapter creates and binds a holder for
 * every item, the items stand one after another along the layout manager's orientation and the
 * list scrolls along it when dragged. Each touch is offered to the item touch listeners first.
 * Items are not recycled or animated.
 */
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays every bound item out in one strip, shifted by a scroll offset that is kept between zero and
 * the content length minus the visible length. Once a drag passes the touch slop, the offset moves
 * by the finger's travel; nothing continues after release, unlike RecyclerView, which flings.
 */
public class RecyclerView extends ViewGroup {

    private final List<OnItemTouchListener> touchListeners = new ArrayList<>();
    private OnItemTouchListener activeListener;
    private LayoutManager layoutManager;
    private final int touchSlop;
    private float lastPosition;
    private boolean dragging;
    private int offset;

    public RecyclerView(Context context) {
        this(context, null);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setLayoutManager(LayoutManager layout) {
        layoutManager = layout;
        requestLayout();
    }

    public void setItemAnimator(ItemAnimator animator) {
        // items are not animated by this replacement
    }

    /**
     * A null adapter fails here at getItemCount, whereas RecyclerView accepts null and clears the
     * list.
     */
    public void setAdapter(Adapter<?> adapter) {
        removeAllViews();
        offset = 0;
        bindAll(adapter);
    }

    private <VH extends ViewHolder> void bindAll(Adapter<VH> adapter) {
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // The view type passed is always 0 here, whereas RecyclerView passes the adapter's
            // getItemViewType for each position.
            VH holder = adapter.onCreateViewHolder(this, 0);
            adapter.onBindViewHolder(holder, i);
            addView(holder.itemView);
        }
    }

    public void addOnItemTouchListener(OnItemTouchListener listener) {
        touchListeners.add(listener);
    }

    public View findChildViewUnder(float x, float y) {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom())
                return child;
        }
        return null;
    }

    public int getChildAdapterPosition(View child) {
        return indexOfChild(child);
    }

    private boolean horizontal() {
        return layoutManager != null && layoutManager.canScrollHorizontally();
    }

    private int along(View child) {
        return horizontal() ? child.getMeasuredWidth() : child.getMeasuredHeight();
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int free = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int length = 0, across = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            measureChild(child, horizontal() ? free : widthSpec, horizontal() ? heightSpec : free);
            length += along(child);
            across = Math.max(across, horizontal() ? child.getMeasuredHeight() : child.getMeasuredWidth());
        }
        setMeasuredDimension(resolveSize(horizontal() ? length : across, widthSpec),
                resolveSize(horizontal() ? across : length, heightSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int length = 0;
        for (int i = 0; i < getChildCount(); i++) length += along(getChildAt(i));
        offset = Math.max(0, Math.min(offset, length - (horizontal() ? r - l : b - t)));
        int position = -offset;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (horizontal())
                child.layout(position, 0, position + child.getMeasuredWidth(), child.getMeasuredHeight());
            else
                child.layout(0, position, child.getMeasuredWidth(), position + child.getMeasuredHeight());
            position += along(child);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) activeListener = null;
        for (int i = 0; activeListener == null && i < touchListeners.size(); i++) {
            if (touchListeners.get(i).onInterceptTouchEvent(this, e)) activeListener = touchListeners.get(i);
        }
        if (activeListener == null) return super.dispatchTouchEvent(e);
        activeListener.onTouchEvent(this, e);
        return true;
    }

    /** Follows a drag along the orientation; true once it has passed the touch slop. */
    private boolean scroll(MotionEvent e) {
        float position = horizontal() ? e.getX() : e.getY();
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            dragging = false;
            lastPosition = position;
        } else if (e.getActionMasked() == MotionEvent.ACTION_MOVE) {
            dragging |= Math.abs(position - lastPosition) > touchSlop;
            if (dragging) {
                offset += (int) (lastPosition - position);
                lastPosition = position;
                requestLayout();
            }
        }
        return dragging;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        return scroll(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        scroll(e);
        return true;
    }

    public abstract static class Adapter<VH extends ViewHolder> {
        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();
    }

    public abstract static class ViewHolder {
        public final View itemView;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }

    public abstract static class LayoutManager {
        public boolean canScrollHorizontally() {
            return false;
        }
    }

    public abstract static class ItemAnimator {
    }

    public interface OnItemTouchListener {
        boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e);

        void onTouchEvent(RecyclerView rv, MotionEvent e);

        void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept);
    }
}
