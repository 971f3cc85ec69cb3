/*
 * Lays out two child views found by id after inflation and keeps an open flag that mirrors the
 * content's visibility, reporting changes to three listeners. openLegend and hideDrawer are the
 * only paths that flip the flag, and both request a new layout. onMeasure and onLayout skip the
 * content while it is GONE. The handle's tap picks between the two on the current flag, opening
 * directly and closing by a message to DrawerHandler. Opening reports the width one posted step
 * later, while closing reports 0 at once.
 */
package com.sysalix.trepn.userinterface.graph;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.sysalix.trepn.R;

/**
 * A drawer made of a handle (legend_handle) pinned to its top edge and a content view
 * (legend_content) below it. A tap on the handle opens the content, or closes it through the
 * DrawerHandler. The scroll listener is given, through onShow, the width the drawer takes from
 * the graph once it comes to rest: its own width when open, 0 when closed.
 */
public class SlidingDrawerBase extends ViewGroup {

    private View handle;
    private View content;
    private boolean open = false;
    /**
     * Constructed with this drawer; the handle's tap listener sends it the close message.
     */
    private final DrawerHandler drawerHandler = new DrawerHandler(this);

    private VisibilityCallback scrollListener;
    private OnCollapseListener openListener;
    private OnExpandListener closeListener;

    public SlidingDrawerBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlidingDrawerBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        handle = findViewById(R.id.legend_handle);
        content = findViewById(R.id.legend_content);
        // Hidden at start so the view agrees with open = false; a layout without these ids leaves
        // the drawer with nothing to open.
        if (content != null) {
            content.setVisibility(View.GONE);
        }
        if (handle != null) {
            handle.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Closing goes through the handler, so it runs after this tap is handled.
                    if (open) {
                        drawerHandler.sendEmptyMessage(1000);
                    } else {
                        openLegend();
                    }
                }
            });
        }
    }

    public void setOnDrawerScrollListener(VisibilityCallback listener) {
        this.scrollListener = listener;
    }

    public void setOnDrawerOpenListener(OnCollapseListener listener) {
        this.openListener = listener;
    }

    public void setOnDrawerCloseListener(OnExpandListener listener) {
        this.closeListener = listener;
    }

    /**
     * Shows the content. Does nothing when the drawer is already open.
     */
    public void openLegend() {
        if (open || content == null) {
            return;
        }
        open = true;
        content.setVisibility(View.VISIBLE);
        requestLayout();
        // The width is reported once the drawer is laid out, so an open before the first layout
        // (openLegend from setupView) still gives the graph the real width.
        post(new Runnable() {
            public void run() {
                // Checks open again, because a close between the post and this run would otherwise
                // report a stale width after the 0.
                if (open && scrollListener != null) {
                    scrollListener.onShow(getWidth());
                }
            }
        });
        // Fires at once, before the posted width report.
        if (openListener != null) {
            openListener.onCollapse();
        }
    }

    /**
     * Hides the content. Does nothing when the drawer is already closed.
     */
    public void hideDrawer() {
        if (!open || content == null) {
            return;
        }
        open = false;
        content.setVisibility(View.GONE);
        requestLayout();
        if (scrollListener != null) {
            // Reported at once with no post, unlike the open width.
            scrollListener.onShow(0);
        }
        if (closeListener != null) {
            closeListener.onExpand();
        }
    }

    /**
     * True when the drawer sits on the left of its RelativeLayout parent (alignParentLeft).
     */
    public boolean isLeftAligned() {
        ViewGroup.LayoutParams params = getLayoutParams();
        // getRules holds 0 for an unset rule, so any non-zero entry means alignParentLeft is on;
        // params from any other parent type give false and the handle goes right.
        return params instanceof RelativeLayout.LayoutParams
                && ((RelativeLayout.LayoutParams) params).getRules()[RelativeLayout.ALIGN_PARENT_LEFT] != 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int handleHeight = 0;
        if (handle != null) {
            // Measured against the full parent specs, so the handle's own layout params decide its
            // size.
            measureChild(handle, widthMeasureSpec, heightMeasureSpec);
            handleHeight = handle.getMeasuredHeight();
        }
        if (content != null && content.getVisibility() != View.GONE) {
            // Example: a 600×800 drawer with an 80 px handle gives content exactly 600×720; a
            // handle taller than the drawer clamps the content height to 0.
            content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(Math.max(height - handleHeight, 0), MeasureSpec.EXACTLY));
        }
        // The spec sizes are taken whatever the mode, so the drawer fills what it is offered even
        // under AT_MOST.
        setMeasuredDimension(width, height);
    }

    /**
     * The handle goes to the top corner on the aligned side; the content fills the rest below it.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int handleHeight = 0;
        if (handle != null) {
            int handleWidth = handle.getMeasuredWidth();
            handleHeight = handle.getMeasuredHeight();
            // Example: width 600 and a handle 80 wide put the handle at x 520 when right-aligned,
            // and at x 0 when left-aligned.
            int handleX = isLeftAligned() ? 0 : width - handleWidth;
            handle.layout(handleX, 0, handleX + handleWidth, handleHeight);
        }
        if (content != null && content.getVisibility() != View.GONE) {
            // Coordinates are local to the drawer, so the content spans from under the handle to
            // the full height b − t.
            content.layout(0, handleHeight, width, b - t);
        }
    }
}
