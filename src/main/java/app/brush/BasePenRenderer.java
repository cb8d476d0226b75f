/*
 * Turns a finished freehand path into a PathShape and adds it to the layers through an
 * AddObjectCommand. finish sets the stroke from the config, closes filled paths, runs the view's
 * post-processing filters when the subclass asks for them, then applies the translate matrix. The
 * modified flag that finish sets is what needsFinish reports.
 */
package app.brush;

import android.graphics.Matrix;

import java.util.ArrayList;

import commands.AddObjectCommand;
import net.soldavia.scribmasterlib.DrawView;
import net.soldavia.scribmasterlib.SpecialEventListener;
import net.soldavia.scribmasterlib.page.LayerContainer;
import net.soldavia.scribmasterlib.primitives.PenStyle;
import net.soldavia.scribmasterlib.primitives.SMPaint;
import net.soldavia.scribmasterlib.primitives.SMPath;
import pen.stroke.PathModifier;
import shapes.PathShape;
import shapes.SVGElement;

public abstract class BasePenRenderer implements Tool {
    protected final DrawView view;

    protected final LayerContainer layers;

    /**
     * Last shape built by finish; each call replaces it.
     */
    protected PathShape shape = null;

    protected final SpecialEventListener listener;

    protected PenStyle penStyle = null;
    /**
     * True after finish if the shape has a fill or any post-processing filter ran.
     */
    boolean modified = false;
    protected final boolean usePressure;

    public BasePenRenderer(PenStyle penStyle, DrawView vw) {
        this.usePressure = penStyle.usePenPressure();
        this.view = vw;
        this.layers = view.getLayerContainer();
        this.listener = view.getSpecialEventListener();
        this.penStyle = penStyle;
    }

    @Override
    public SVGElement finish(SMPath actualPath, SMPaint strokePaint,
                           SMPaint fillPaint, Matrix translate) {
        shape = new PathShape();
        // When strokes are disabled in the config, the shape gets no stroke paint, even if one is
        // passed in.
        if (!this.view.getConfig().isStrokeDisabled()) {
            shape.setStrokePaint(strokePaint);
        } else {
            shape.setStrokePaint(null);
        }
        // A filled path is closed before the shape's path is built from it.
        if (fillPaint != null) {
            shape.setFillPaint(fillPaint);
            actualPath.close();
        }
        SMPath shapePath = new SMPath(actualPath);
        this.modified = fillPaint != null;
        // Filters run in list order, each with the current zoom matrix; each one that runs sets
        // modified.
        if (this.usesPostProcessing()) {
            ArrayList<PathModifier> list = view
                    .getPostProcessingFilter();
            int len = list.size();
            for (int i = 0; i < len; i++) {
                PathModifier mod = list.get(i);
                mod.apply(shapePath, view.getZoomMatrix());
                this.modified = true;
            }
        }
        shape.setPath(shapePath);
        // Transformed first, then added through a command on the layer container.
        shape.applyTransform(translate, true);
        AddObjectCommand command = new AddObjectCommand(shape);
        layers.doCommand(command);
        return shape;
    }

    @Override
    public  boolean needsFinish() {
        return modified;
    }

    public abstract boolean usesPostProcessing();

}
