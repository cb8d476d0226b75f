/*
 * Bitmap shape drawn from a cache-backed drawable, with an optional fallback bitmap. Drawing uses
 * a shared smoothing paint, or a tinted copy of it when a fill colour is set. Bounds are the
 * bitmap size mapped through the transform. Serialization writes either an inline base64 data URI
 * or the href. Enabling or disabling the element also tells the cache whether the bitmap is in
 * use.
 */
package shapes;

import static converter.SVGConverter.colorToString;
import static converter.SVGConverter.matrixToString;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

import uk.co.senab.bitmapcache.CacheableBitmapDrawable;

public class SVGImage extends SVGElement {
    /**
     * Static paints are shared by every image. Anything that needs different settings must work on
     * a copy.
     */
    public static Paint bitmapPaint;
    public static Paint pixelPaint;

    static {
        bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);
        bitmapPaint.setFilterBitmap(true);
        bitmapPaint.setDither(true);

        pixelPaint = new Paint();
        pixelPaint.setAntiAlias(false);
        pixelPaint.setDither(false);
        pixelPaint.setFilterBitmap(false);
    }

    protected CacheableBitmapDrawable bitmapRef = null;
    /**
     * When set, the bitmap is drawn as a silhouette in this colour.
     */
    protected Integer fillColor = null;
    protected String mimeType = null;
    protected Bitmap fallbackBitmap = null;
    protected String cacheKey = null;
    protected String href = null;
    protected String base64Data = null;

    public SVGImage() {

    }

    public SVGImage(String timeStamp) {
        super(timeStamp);
    }

    public Bitmap getBitmap() {
        // Returns null unless bitmapRef is set and it holds a valid bitmap.
        if (bitmapRef != null && bitmapRef.hasValidBitmap()) {
            return bitmapRef.getBitmap();
        }
        return null;
    }

    public String getHref() {
        return href;
    }

    public boolean isJpeg() {
        // Matching is case-sensitive: "image/jpeg" matches, while "image/JPEG" and "image/png" do
        // not.
        return mimeType != null && (mimeType.endsWith("jpg") || mimeType.endsWith("jpeg"));
    }

    public void setBase64Data(String base64data) {
        this.base64Data = base64data;
    }

    public void setBitmapRef(CacheableBitmapDrawable ref) {
        this.bitmapRef = ref;
        // Reads the URL from the drawable, so a null ref throws NullPointerException.
        cacheKey = ref.getUrl();

    }

    public void setFillColor(Integer fillColor) {
        this.fillColor = fillColor;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public void setHref(String href) {
        this.href = href;
    }

    /**
     * bitmapRef is shared, not copied. A null href becomes an empty string, and
     * fallbackBitmap and timestamp are not carried over.
     */
    public Object clone() {
        SVGImage copy = new SVGImage();
        // A null transform stays null in the copy. visible is not copied either, so the copy
        // starts hidden until shown.
        copy.transform = transform != null ? new Matrix(transform) : null;
        if (href != null) {
            copy.href = href;
        } else {
            copy.href = "";
        }
        if (base64Data != null) copy.base64Data = base64Data;
        copy.mimeType = mimeType;
        copy.bitmapRef = bitmapRef;
        copy.fillColor = fillColor;

        return copy;
    }

    public void draw(Canvas canvas, boolean force, boolean showRatio) {
        if (!visible && !force) {
            return;
        }
        // The fallback bitmap is used only when the cached drawable is missing or its bitmap is no
        // longer valid.
        Bitmap srcBitmap = (bitmapRef != null && bitmapRef.hasValidBitmap()) ? bitmapRef.getBitmap() : fallbackBitmap;
        if (srcBitmap == null) {
            return;
        }
        Matrix matrix = getTransform();
        if (matrix == null) {
            matrix = new Matrix();
        }
        Paint paint = bitmapPaint;
        if (fillColor != null) {
            // The shared paint is copied so the tint does not leak into other images.
            paint = new Paint(bitmapPaint);
            paint.setColor(fillColor);
            // SRC_IN keeps the bitmap's alpha and replaces its colour, so opaque pixels take
            // fillColor.
            paint.setColorFilter(new PorterDuffColorFilter(fillColor, PorterDuff.Mode.SRC_IN));
            paint.setStyle(Paint.Style.FILL);
        }
        canvas.drawBitmap(srcBitmap, matrix, paint);
    }

    @Override
    public void drawHighlight(Canvas canvas, Matrix transform, float scaleStroke) {
        // do nothing
    }

    @Override
    public Object interpolate(Object handle, float screenx, float screeny, float pointx, float pointy, float handleRadius) {
        return null;
    }

    @Override
    public Object pathPoint(float pointx, float pointy, float thresholdDistance) {
        return null;
    }

    public RectF computeBounds() {
        // A 100x50 bitmap under scale 2 gives (0,0,200,100). No stroke margin is added for images.
        if (bitmapRef != null && bitmapRef.hasValidBitmap()) {
            bounds = new RectF();
            bounds.right = bitmapRef.getBitmap().getWidth();
            bounds.bottom = bitmapRef.getBitmap().getHeight();
            if (transform != null) {
                transform.mapRect(bounds);
            }
        } else {
            // Without a valid bitmap this returns an empty rectangle and leaves the cached bounds
            // field as it was.
            return new RectF();
        }

        return bounds;
    }

    public void serialize(XmlSerializer serializer, boolean forExport) throws IOException {
        serializer.startTag("", "image");
        try {
            // Width and height are written only when a valid bitmap is available.
            if (bitmapRef != null && bitmapRef.hasValidBitmap()) {
                serializer.attribute("", "width", Integer.toString(bitmapRef.getBitmap()
                        .getWidth()));
                serializer.attribute("", "height", Integer.toString(bitmapRef.getBitmap()
                        .getHeight()));
            }
            if (base64Data != null) {
                if (mimeType == null) {
                    // The default MIME type is stored in the field, so it persists after this
                    // call.
                    mimeType = "image/png";
                }
                // Produces a data URI of the form data:<mime>;base64,<data>.
                serializer.attribute("", "xlink:href", new StringBuffer("data:").append(mimeType).append(";base64,").append(base64Data).toString());
            } else {
                serializer.attribute("", "xlink:href", getHref());
            }
            if(fillColor!=null) {
                serializer.attribute("", "scribmaster:fillcolor", colorToString(fillColor));
            }
            if(transform!=null) {
                serializer.attribute("", "transform", matrixToString(transform));
            }
        } finally {
            // The tag is closed even if writing an attribute throws. The base64 data is cleared
            // after every call, so a second serialize writes the href instead.
            serializer.endTag("", "image");
            base64Data = null;
        }
    }

    @Override
    public void setEnabled(boolean enable) {
        // The cache drawable's in-use mark follows the enabled state.
        super.setEnabled(enable);
        if(bitmapRef!=null) {
            bitmapRef.setBeingUsed(enable);
        }
    }
}
