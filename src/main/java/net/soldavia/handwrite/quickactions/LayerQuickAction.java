/*
 * Builds the layers popup: it inflates the layer panel into the quick-action window, binds a
 * LayerAdapter to its list, and wires buttons that create, copy, delete and merge layers in the
 * draw view's layer container. Two listeners created in the constructor are shared with the
 * adapter. The redraw listener repaints the draw view and marks the document modified, and the
 * active-layer listener makes a layer active and repaints, reporting failures to the special event
 * listener. On success each toolbar action changes the container first, then re-activates a layer
 * and refreshes the adapter so the list shows the new order and selection. refresh rebinds the
 * list to whatever container the draw view currently holds.
 */
package net.soldavia.handwrite.quickactions;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.IOException;

import net.soldavia.handwrite.R;
import net.soldavia.scribmasterlib.DrawView;
import net.soldavia.scribmasterlib.SpecialEventListener;
import net.soldavia.scribmasterlib.page.Layer;
import net.soldavia.scribmasterlib.page.LayerContainer;
import net.soldavia.tools.quickaction.QuickActionWindow;

public class LayerQuickAction extends QuickActionWindow {

    /**
     * Log tag used when removing a layer fails.
     */
    public static final String TAG = "LayerQuickAction";
    protected OnRedrawListener redrawListener = null;
    /**
     * Cached container used by the toolbar actions; refresh re-reads it from drawView, while the
     * active-layer listener fetches it afresh on each call.
     */
    protected LayerContainer layerOperator;
    protected DrawView drawView;
    protected ImageButton layerButton;
    protected Context context;
    protected float scale;
    protected LayerAdapter layerAdapter;
    protected ListView listView;
    protected OnActiveLayerListener activeListener;
    protected View layersView;
    protected SpecialEventListener specialListener;

    public LayerQuickAction(Context context, DrawView drawView, ImageButton layerButton, SpecialEventListener specialListener, float scale) {
        super(R.layout.popup, context);
        this.context = context;
        this.drawView = drawView;
        this.scale = scale;
        this.layerButton = layerButton;
        this.specialListener = specialListener;
        // Shared with the adapter; each call repaints the whole view and also sets the document's
        // modified flag.
        redrawListener = new OnRedrawListener() {
            @Override
            public void onRedraw(LayerQuickAction dialog) {
                drawView.render(true);
                drawView.getLoadSaveComponent().setModified(true);
            }
        };

        // The panel is added to the base window's track at its insertion position, so it appears
        // within this popup's content.
        layersView = mInflater.inflate(R.layout.layers, null);

        mTrack.addView(layersView, mInsertPos);

        listView = (ListView) layersView.findViewById(R.id.layersListView);

        layerOperator = drawView.getLayerContainer();
        // Looks up the container through drawView on every call instead of using layerOperator,
        // then renders; any Exception, including one from setActiveLayer, goes to onGenericError.
        activeListener = new OnActiveLayerListener() {

            @Override
            public void onLayerError(Throwable ex) {
                specialListener.onGenericError(ex);
            }

            @Override
            public void onActiveLayer(Layer layer) {
                try {
                    drawView.getLayerContainer().setActiveLayer(layer);
                    drawView.render(true);
                } catch (Exception ex) {
                    specialListener.onGenericError(ex);
                }
            }
        };
        // The adapter gets the same two listeners and this popup, which it hands back as the
        // dialog argument of onRedraw.
        layerAdapter = new LayerAdapter(context, drawView.getLayerContainer(),
                redrawListener, activeListener, this, scale, specialListener);
        listView.setAdapter(layerAdapter);
        ImageButton newLayerButton = (ImageButton) layersView
                .findViewById(R.id.newLayerButton);
        ImageButton deleteLayerButton = (ImageButton) layersView
                .findViewById(R.id.deleteLayerButton);
        ImageButton mergeDownButton = (ImageButton) layersView
                .findViewById(R.id.mergedownButton);
        ImageButton copyLayerButton = (ImageButton) layersView
                .findViewById(R.id.copyLayerButton);
        ImageView helpButton = (ImageView) layersView.findViewById(R.id.helpButton);
        // The help popup is anchored to layerButton, not to the help icon that was tapped.
        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String helpText = context.getString(R.string.help_layer);
                HelpQuickAction help = new HelpQuickAction(context, helpText);
                help.show(layerButton);
            }
        });

        // Captured so the anonymous listener below can pass this popup to onRedraw.
        final LayerQuickAction lqa = this;
        // One listener serves all four toolbar buttons and dispatches on the clicked view's id;
        // any other id does nothing.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Layer l, li;
                switch (v.getId()) {
                    case R.id.newLayerButton:
                        try {
                            // A creation failure dismisses the popup before reporting, and returns
                            // so nothing is activated.
                            l = layerOperator.createLayer(layerOperator.nextLayerName());
                        } catch (IOException e) {
                            dismiss();
                            activeListener.onLayerError(e);
                            return;
                        }
                        // The new layer is made active twice: once through the listener, which
                        // also renders, and again through the adapter; an IOException from the
                        // second is only reported, and the list is still refreshed.
                        activeListener.onActiveLayer(l);
                        try {
                            layerAdapter.setActiveLayer(l);
                        } catch (IOException e) {
                            activeListener.onLayerError(e);
                        }
                        layerAdapter.notifyDataSetChanged();
                        break;
                    case R.id.copyLayerButton:
                        try {
                            li = layerAdapter.getActiveLayer();
                            // addLayerCopy decides which layer is active afterwards; the listener
                            // below re-applies whatever the container now reports and renders.
                            layerOperator.addLayerCopy(li);
                        } catch (IOException e) {
                            activeListener.onLayerError(e);
                            return;
                        }
                        activeListener.onActiveLayer(layerOperator
                                .getActiveLayer());
                        layerAdapter.notifyDataSetChanged();
                        redrawListener.onRedraw(lqa);
                        drawView.getLoadSaveComponent().setModified(true);
                        break;
                    case R.id.deleteLayerButton:
                        // With a single layer the button does nothing, so the container never
                        // becomes empty through this path.
                        if (layerAdapter.getCount() > 1) {
                            // Removing through the adapter edits the container's layer list and
                            // notifies the list in one step.
                            layerAdapter.remove(layerAdapter.getActiveLayer());
                            try {
                                // The last index becomes active, and the adapter shows that index
                                // as the top row; for example, deleting from three layers leaves
                                // two and activates getLayer(1).
                                layerOperator.setActiveLayer(layerOperator
                                        .getLayer(layerOperator.size() - 1));
                                activeListener.onActiveLayer(layerOperator
                                        .getActiveLayer());
                                layerAdapter.setActiveLayer(layerOperator
                                        .getActiveLayer());

                            } catch (IOException e) {
                                Log.e(TAG, "error while removing layer", e);
                                activeListener.onLayerError(e);
                            }
                            layerAdapter.notifyDataSetChanged();
                            drawView.getLoadSaveComponent().setModified(true);
                            drawView.render(true);
                        }
                        break;
                    case R.id.mergedownButton:
                        try {
                            li = layerAdapter.getActiveLayer();
                            // On failure the handler returns before the selection, the list or the
                            // modified flag are touched.
                            layerOperator.mergeLayerDown(li);
                        } catch (IOException e) {
                            activeListener.onLayerError(e);
                            return;
                        }
                        activeListener.onActiveLayer(layerOperator
                                .getActiveLayer());
                        layerAdapter.notifyDataSetChanged();
                        redrawListener.onRedraw(lqa);
                        drawView.getLoadSaveComponent().setModified(true);
                        break;
                    default:
                        break;
                }
            }
        };

        newLayerButton.setOnClickListener(listener);
        deleteLayerButton.setOnClickListener(listener);
        mergeDownButton.setOnClickListener(listener);
        copyLayerButton.setOnClickListener(listener);
    }

    /**
     * Re-reads the container from drawView and binds a new adapter. The old adapter keeps its old
     * container reference, so the list only follows a replaced container after this call.
     */
    public void refresh() {
        layerOperator = drawView.getLayerContainer();
        layerAdapter = new LayerAdapter(context, drawView.getLayerContainer(),
                redrawListener, activeListener, this, scale, specialListener);
        listView.setAdapter(layerAdapter);
    }

    /**
     * Implemented in the constructor: onActiveLayer makes a layer active and repaints, and
     * onLayerError reports a failure.
     */
    public interface OnActiveLayerListener {

        void onActiveLayer(Layer active);

        void onLayerError(Throwable t);
    }

    /**
     * Called after a change that needs the page repainted; the dialog argument is the popup where
     * the change happened.
     */
    public interface OnRedrawListener {
        void onRedraw(LayerQuickAction dialog);
    }

}
