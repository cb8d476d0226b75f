/*
 * Chooses a stroke renderer for a pen style and lazily loads the texture bitmaps that the textured
 * styles share. setContext must run before create, because create reads resources from the stored
 * context. The decode options and both textures are static. Each is created on first need and
 * reused by every later brush of that style. The pencil and wet styles get a TextureBrush. Styles
 * not matched by a branch get the plain renderer.
 */
package app.brush;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import net.soldavia.handwrite.R;
import net.soldavia.scribmasterlib.primitives.PenStyle;
import net.soldavia.scribmasterlib.primitives.SMPath;

public abstract class BrushFactory {
    protected static Context appContext;
    protected static BitmapFactory.Options decodeOptions;
    protected static Bitmap pencilTexture;
    protected static Bitmap wetTexture;

    public static PathPreview create(SMPath strokePath, PenStyle penStyle) {
        // The options are built once and shared. ALPHA_8 decodes textures with an alpha channel
        // only, and the stamping paint then tints them with its color filter.
        if (decodeOptions == null) {
            decodeOptions = new BitmapFactory.Options();
            decodeOptions.inPreferredConfig = Bitmap.Config.ALPHA_8;
        }
        // If setContext was never called, appContext is null and this line throws a
        // NullPointerException.
        Resources resources = appContext.getResources();
        // The pressure, speed and speed-calibrated styles all share one renderer.
        if (penStyle == PenStyle.DRAW_PRESSURE || penStyle == PenStyle.DRAW_SPEED || penStyle == PenStyle.DRAW_SPEEDCAL) {
            return new PressureStrokeRenderer(strokePath);
        }
        if (penStyle == PenStyle.DRAW_ART) {
            return new OvalBrush(strokePath);
        }
        if (penStyle == PenStyle.DRAW_ART2) {
            return new TaperedBrush(strokePath);
        }
        if (penStyle == PenStyle.DRAW_WETBRUSH) {
            TextureBrush textureBrush = new TextureBrush(strokePath);
            // The wet texture is decoded only on the first wet-brush request, and the same bitmap
            // goes to every later wet brush.
            if (wetTexture == null) {
                wetTexture = BitmapFactory.decodeResource(resources, R.drawable.wet_texture, decodeOptions);
            }
            textureBrush.setTexture(wetTexture);
            return textureBrush;
        } else if (penStyle != PenStyle.DRAW_PENCIL) {
            return new PlainPathRenderer(strokePath);
        } else {
            TextureBrush textureBrush2 = new TextureBrush(strokePath);
            if (pencilTexture == null) {
                pencilTexture = BitmapFactory.decodeResource(resources, R.drawable.pencil_texture, decodeOptions);
            }
            textureBrush2.setTexture(pencilTexture);
            return textureBrush2;
        }
    }

    /**
     * Stores the context that create uses to read resources. It is a static field, so it serves
     * all calls.
     */
    public static void setContext(Context context) {
        appContext = context;
    }
}
