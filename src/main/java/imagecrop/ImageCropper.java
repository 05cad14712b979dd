/*
 * Packs a source image Uri and one CropImageOptions object into the Intent that CropImageActivity
 * expects, and unpacks its reply. forImage creates a Builder whose setters each write straight
 * into that options object and return the builder for chaining. getIntent nests source and options
 * in a Bundle under the cropper's bundle extra, and start launches it from the fragment.
 * getActivityResult is the matching read on the way back.
 */
package imagecrop;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.canhub.cropper.CropImage;
import com.canhub.cropper.CropImageActivity;
import com.canhub.cropper.CropImageOptions;
import com.canhub.cropper.CropImageView;

/**
 * A small builder over the cropper (com.canhub.cropper): {@code ImageCropper.forImage(uri)
 * .setAspectRatio(1, 1)...start(context, fragment)} opens its crop screen for a result that comes
 * back to the fragment's onActivityResult as request code {@link #CROP_IMAGE_REQUEST_CODE};
 * {@link #getActivityResult(Intent)} reads the cropped image from that result.
 */
public final class ImageCropper {
    /**
     * Code that handles onActivityResult compares the request code against this value to tell crop
     * replies from other results.
     */
    public static final int CROP_IMAGE_REQUEST_CODE = 203;

    private ImageCropper() {
    }

    public static Builder forImage(Uri source) {
        return new Builder(source);
    }

    /**
     * The crop result in the returned data, or null when there is none (for example cancelled).
     */
    public static CropImageView.CropResult getActivityResult(Intent data) {
        // Reading an extra from null data would throw, so no data means no result.
        if (data == null) {
            return null;
        }
        return data.getParcelableExtra(CropImage.CROP_IMAGE_EXTRA_RESULT);
    }

    public static final class Builder {
        private final Uri source;
        private final CropImageOptions options = new CropImageOptions();

        private Builder(Uri source) {
            this.source = source;
        }

        public Builder setGuidelines(CropImageView.Guidelines guidelines) {
            options.guidelines = guidelines;
            return this;
        }

        public Builder setOutputCompressQuality(int quality) {
            options.outputCompressQuality = quality;
            return this;
        }

        public Builder setOutputCompressFormat(Bitmap.CompressFormat format) {
            options.outputCompressFormat = format;
            return this;
        }

        public Builder setRequestedSize(int width, int height) {
            options.outputRequestWidth = width;
            options.outputRequestHeight = height;
            // RESIZE_INSIDE makes the requested width and height an upper bound for the output
            // rather than exact dimensions.
            options.outputRequestSizeOptions = CropImageView.RequestSizeOptions.RESIZE_INSIDE;
            return this;
        }

        public Builder setAspectRatio(int x, int y) {
            options.aspectRatioX = x;
            options.aspectRatioY = y;
            // Setting a ratio also locks it, so the crop window keeps x:y; for example 1, 1 keeps
            // a square crop.
            options.fixAspectRatio = true;
            return this;
        }

        public Intent getIntent(Context context) {
            // The cropper reads source and options from one nested Bundle rather than from
            // top-level extras, so both are put into it first.
            Bundle bundle = new Bundle();
            bundle.putParcelable(CropImage.CROP_IMAGE_EXTRA_SOURCE, source);
            bundle.putParcelable(CropImage.CROP_IMAGE_EXTRA_OPTIONS, options);
            Intent intent = new Intent(context, CropImageActivity.class);
            intent.putExtra(CropImage.CROP_IMAGE_EXTRA_BUNDLE, bundle);
            return intent;
        }

        /**
         * Launching through the fragment routes the result to the fragment's onActivityResult
         * rather than the activity's.
         */
        public void start(Context context, Fragment fragment) {
            fragment.startActivityForResult(getIntent(context), CROP_IMAGE_REQUEST_CODE);
        }
    }
}
