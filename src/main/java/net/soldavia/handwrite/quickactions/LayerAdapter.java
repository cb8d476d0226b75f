/*
 * Supplies one list row per layer, reading every row from the layer container it is built with and
 * passing page-level effects back through listeners. A row shows a thumbnail, an opacity bar, a
 * visibility button and two reorder buttons, and the active layer's row gets a highlighted
 * background. Row actions change the container or the layer, then refresh the list, repaint the
 * page through the redraw listener, or both. Failures raised inside row handlers go to the special
 * event listener instead of being thrown.
 */
package net.soldavia.handwrite.quickactions;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;

import java.io.IOException;

import net.soldavia.handwrite.R;
import net.soldavia.scribmasterlib.SpecialEventListener;
import net.soldavia.scribmasterlib.page.Layer;
import net.soldavia.scribmasterlib.page.LayerContainer;

public class LayerAdapter extends ArrayAdapter<Layer> {

    /**
     * Backing store for all rows; its getLayers list is also the list the ArrayAdapter base counts
     * and removes from.
     */
    LayerContainer layerContainer;
    LayerQuickAction.OnRedrawListener listener;
    LayerQuickAction.OnActiveLayerListener activeListener;
    Context context;
    /**
     * Passed back unchanged to each onRedraw call.
     */
    LayerQuickAction dialog;
    /**
     * Factor passed to drawScaled when painting each layer into its thumbnail bitmap.
     */
    float scale;
    SpecialEventListener specialListener;

    public LayerAdapter(Context context, LayerContainer layerContainer, LayerQuickAction.OnRedrawListener listener,
                        LayerQuickAction.OnActiveLayerListener activeListener, LayerQuickAction dialog, float scale, SpecialEventListener specialListener) {
        super(context, R.layout.layerrow, layerContainer.getLayers());
        this.layerContainer = layerContainer;
        this.context = context;
        this.listener = listener;
        this.activeListener = activeListener;
        this.dialog = dialog;
        this.scale = scale;
        this.specialListener = specialListener;
    }

    /**
     * Reads the active layer straight from the container, so it reflects changes made through this
     * adapter or through the container directly.
     */
    public Layer getActiveLayer() {
        return layerContainer.getActiveLayer();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        int size = layerContainer.size();
        // rows are shown in reverse order, topmost layer first
        int newpos = size - 1 - position;
        // Example with three layers: list position 0 maps to container index 2, and position 2
        // maps to index 0.
        Layer layer = layerContainer.getLayerAt(newpos);

        // A fresh row is inflated on every call and convertView is ignored, so each row's
        // listeners are bound to the layer looked up just above.
        View rowView = inflater.inflate(R.layout.layerrow, parent, false);
        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The layer is looked up again by index at click time; notifyDataSetChanged then
                // rebuilds the rows so the highlight moves to the new active layer.
                activeListener.onActiveLayer(layerContainer.getLayerAt(newpos));
                notifyDataSetChanged();
            }
        });
        // Identity comparison: only the very Layer object the container reports as active gets the
        // light background.
        if (layer == layerContainer.getActiveLayer()) {
            rowView.setBackgroundColor(context.getResources().getColor(
                    R.color.light));
        } else {
            rowView.setBackgroundColor(context.getResources().getColor(
                    android.R.color.transparent));
        }

        ImageButton visibleButton = (ImageButton) rowView
                .findViewById(R.id.visibleButton);
        final SeekBar bar = (SeekBar) rowView.findViewById(R.id.opacityBar);
        final ImageView preview = (ImageView) rowView
                .findViewById(R.id.previewImage);
        // The thumbnail and the opacity bar are set up together. If any Throwable escapes, such as
        // an OutOfMemoryError from createBitmap, it is reported as out-of-memory and the bar gets
        // no listener, while the visibility and move buttons below are still wired.
        try {
            // Square bitmap whose side is the layerthumbsize dimension in pixels.
            int thumb = context.getResources().getDimensionPixelSize(R.dimen.layerthumbsize);
            Bitmap bitmap = Bitmap.createBitmap(thumb, thumb, Bitmap.Config.ARGB_8888);
            Canvas draw = new Canvas(bitmap);
            layer.getDrawableObjects().drawScaled(draw, scale);

            preview.setImageBitmap(bitmap);
            preview.setAlpha(layer.getAlpha());
            // Layer alpha runs 0..255, the range ImageView.setAlpha(int) takes. The range is set
            // first, so the progress is not clamped to the default 100.
            bar.setMax(255);
            // The progress is set before the listener is attached, so this initial value does not
            // write back to the layer.
            bar.setProgress(layer.getAlpha());
            bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // The page redraw waits until the drag ends, so it happens once per gesture
                    // while the preview updates on every step.
                    notifyDataSetChanged();
                    listener.onRedraw(dialog);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress,
                                              boolean fromUser) {
                    // Runs for programmatic changes too, since fromUser is not checked; each step
                    // stores the alpha in the container and fades only this preview.
                    layerContainer.setLayerAlpha(layer, progress);
                    preview.setAlpha(progress);
                    preview.invalidate();
                }
            });
        } catch (Throwable e) {
            specialListener.onOutOfMemory();
        }
        if (layer.isVisible() == false) {
            visibleButton.setImageDrawable(context.getResources().getDrawable(
                    R.drawable.small_invisible));
        } else {
            visibleButton.setImageDrawable(context.getResources().getDrawable(
                    R.drawable.small_visible));
        }
        // Toggling visibility updates only this row's icon and the page; the list itself is not
        // refreshed.
        visibleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layer.setVisible(!layer.isVisible());
                if (layer.isVisible() == false) {
                    visibleButton.setImageDrawable(context.getResources()
                            .getDrawable(R.drawable.small_invisible));
                } else {
                    visibleButton.setImageDrawable(context.getResources()
                            .getDrawable(R.drawable.small_visible));
                }
                listener.onRedraw(dialog);
            }
        });

        ImageButton upButton = (ImageButton) rowView
                .findViewById(R.id.upButton);
        ImageButton downButton = (ImageButton) rowView
                .findViewById(R.id.downButton);

        downButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On an IOException the error is reported, and the list refresh and page redraw
                // still run.
                try {
                    layerContainer.moveLayerUp(layer);
                } catch (IOException e) {
                    specialListener.onGenericError(e);
                }
                notifyDataSetChanged();
                listener.onRedraw(dialog);
            }
        });

        upButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same pattern as the down button but calls moveLayerDown; rows are then rebuilt
                // so the reversed mapping above follows the new container indices.
                try {
                    layerContainer.moveLayerDown(layer);
                } catch (IOException e) {
                    specialListener.onGenericError(e);
                }
                notifyDataSetChanged();
                listener.onRedraw(dialog);
            }
        });

        return rowView;
    }

    /**
     * Sets the container's active layer without refreshing the list or repainting; the dialog's
     * callers follow it with notifyDataSetChanged.
     */
    public void setActiveLayer(Layer layer) throws IOException {
        layerContainer.setActiveLayer(layer);
    }
}
