/*
 * Wraps a given view in a FrameLayout that can be sized from the first entry of the sx2's u list.
 * It can also stack black header and footer text bars, described by the sx2's JSON, above that
 * view. The static a builds the container and adds the view before the overlay. Both the layout
 * callback and the scroll callback reposition the wrapped view in the same way, using the
 * container's current position in the window, so the view stays pinned to the window's top.
 */
package com.google.android.gms.internal.ads;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import m7.u_2;

import n7.t_2;

import org.json.JSONObject;

public final class l11 extends FrameLayout implements ViewTreeObserver.OnGlobalLayoutListener, ViewTreeObserver.OnScrollChangedListener {
    /**
     * The wrapped view, moved on every layout and scroll callback.
     */
    private View C;
    private final Context B;

    private l11(Context context) {
        super(context);
        this.B = context;
    }

    /**
     * Sizing is skipped when the u list is empty or when resources or display metrics are missing,
     * which leaves the default layout params.
     */
    public static l11 a(Context context, View view, sx2 info) {
        l11 container = new l11(context);
        if (!info.u.isEmpty()) {
            Resources resources = container.B.getResources();
            if (resources != null) {
                DisplayMetrics displayMetrics = resources.getDisplayMetrics();
                if (displayMetrics != null) {
                    tx2 size = info.u.get(0);
                    // Each dimension is multiplied by the screen density and truncated, so 320 by
                    // 50 at density 2.0 becomes 640 by 100 pixels.
                    container.setLayoutParams(new FrameLayout.LayoutParams((int) (displayMetrics.density * size.a), (int) (displayMetrics.density * size.b)));
                }
            }
        }
        container.C = view;
        container.addView(view);
        u_2.z();
        mj0.b(container, container);
        u_2.z();
        mj0.a(container, container);
        JSONObject json = info.h0;
        Context viewContext = container.B;
        RelativeLayout overlay = new RelativeLayout(viewContext);
        // The overlay is added after the view, so the header and footer draw on top of it.
        JSONObject header = json.optJSONObject("header");
        if (header != null) {
            container.c(header, overlay, RelativeLayout.ALIGN_PARENT_TOP);
        }
        JSONObject footer = json.optJSONObject("footer");
        if (footer != null) {
            container.c(footer, overlay, RelativeLayout.ALIGN_PARENT_BOTTOM);
        }
        container.addView(overlay);
        return container;
    }

    /**
     * Truncates the value to an int and passes it with the context to g_2.D. Callers use the
     * result as a pixel size.
     */
    private final int b(double d) {
        t_2.b();
        return r7.g_2.D(this.B, (int) d);
    }

    /**
     * Adds one full-width, centred, white-on-black text bar to the overlay, aligned to its top or
     * bottom by rule. Missing keys fall back to empty text, size 11 in scaled pixels (TextView's
     * default unit), no padding and height 15.
     */
    private final void c(JSONObject json, RelativeLayout parent, int rule) {
        TextView textView = new TextView(this.B);
        textView.setTextColor(Color.WHITE);
        textView.setBackgroundColor(Color.BLACK);
        textView.setGravity(Gravity.CENTER);
        textView.setText(json.optString("text", ""));
        textView.setTextSize((float) json.optDouble("text_size", 11.0d));
        int pixels = b(json.optDouble("padding", 0.0d));
        // The same padding goes above and below the text, and the sides get none.
        textView.setPadding(0, pixels, 0, pixels);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, b(json.optDouble("height", 15.0d)));
        layoutParams.addRule(rule);
        parent.addView(textView, layoutParams);
    }

    /**
     * Puts the child's top at window y 0. For example, a container at window y 300 sets the
     * child's Y to -300.
     */
    @Override // android.view.ViewTreeObserver.OnGlobalLayoutListener
    public final void onGlobalLayout() {
        int[] location = new int[2];
        getLocationInWindow(location);
        this.C.setY(-location[1]);
    }

    @Override // android.view.ViewTreeObserver.OnScrollChangedListener
    public final void onScrollChanged() {
        int[] location = new int[2];
        getLocationInWindow(location);
        this.C.setY(-location[1]);
    }
}
