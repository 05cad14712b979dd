package imageloader;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;

/**
 * The app's image loading chain, {@code ImageLoader.with(context).load(url).fit().centerCrop()
 * .placeholder(res).into(view)}, handing on to Glide. Glide sizes each picture to its view, so
 * fit() needs no extra step.
 */
public final class ImageLoader {
    private final Context context;

    private ImageLoader(Context context) {
        this.context = context;
    }

    public static ImageLoader with(Context context) {
        return new ImageLoader(context);
    }

    public Request load(String url) {
        return new Request(context, url);
    }

    public Request loadResource(int resId) {
        return new Request(context, resId);
    }

    public static final class Request {
        private final Context context;
        private final Object model;
        private boolean centerCrop;
        private int placeholderRes;

        private Request(Context context, Object model) {
            this.context = context;
            this.model = model;
        }

        public Request fit() {
            return this;
        }

        public Request centerCrop() {
            centerCrop = true;
            return this;
        }

        public Request placeholder(int resId) {
            placeholderRes = resId;
            return this;
        }

        public void into(ImageView view) {
            RequestBuilder<Drawable> builder = requestManager(view).load(model);
            if (placeholderRes != 0) {
                builder = builder.placeholder(placeholderRes);
            }
            if (centerCrop) {
                builder = builder.centerCrop();
            }
            builder.into(view);
        }

        /**
         * A context that is not attached to the app (an Activity created with new) or a finished
         * activity cannot hold a load, so the view's own screen or the application is used.
         */
        private RequestManager requestManager(ImageView view) {
            if (context == null || (context instanceof ContextWrapper && ((ContextWrapper) context).getBaseContext() == null)) {
                return Glide.with(view);
            }
            if (context instanceof Activity && (((Activity) context).isFinishing() || ((Activity) context).isDestroyed())) {
                return Glide.with(context.getApplicationContext());
            }
            return Glide.with(context);
        }
    }
}
