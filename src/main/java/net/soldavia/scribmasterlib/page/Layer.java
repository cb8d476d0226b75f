/*
 * Holds one drawing layer: a name, a visibility flag, a store flag, and an SVGGroup tagged with
 * the LAYER group type that carries the layer's drawables. The group's opacity and transform
 * double as the layer's alpha and matrix.
 */
package net.soldavia.scribmasterlib.page;

import android.graphics.Matrix;

import java.io.Serializable;

import net.soldavia.scribmasterlib.svglib.tree.SVGGroup;

public class Layer implements Serializable {
    private static final long serialVersionUID = 1518284316994480663L;
    protected String name ="untitled";
    protected boolean visible = true;
    protected SVGGroup drawableObjects;
	/**
	 * Defaults to true, is copied by clone, and is read through both isStoreLayer and storeLayer.
	 */
	private boolean storeLayer=true;
    
    public Layer() {
        super();
        init();
    }
    public Layer(String nameNew) {
        super();
        name = nameNew;
        init();
    }
    
    public Object clone() throws CloneNotSupportedException
    {
        // The no-argument constructor runs init, and clone then replaces init's fresh group with a
        // clone of this layer's group; a null name leaves the copy named untitled.
        Layer result = new Layer();
        result.visible = visible;
        if (name != null)
        {
            result.name = name;
        }
        result.drawableObjects = (SVGGroup) drawableObjects.clone();
        result.storeLayer = storeLayer;
        
        return result;
    }
    public int getAlpha() {
        return drawableObjects.getOpacity();
    }
    public SVGGroup getDrawableObjects() {
        return drawableObjects;
    }
    public Matrix getMatrix() {
        return drawableObjects.getTransform();
    }
    public String getName() {
        return name;
    }
    protected void init() {
        drawableObjects = new SVGGroup();
        visible = true;
        drawableObjects.setGroupType(SVGGroup.GroupType.LAYER);
    }
    public boolean isEmpty() {
        return drawableObjects.isEmpty();
    }
    
    public boolean isStoreLayer() {
        return storeLayer;
    }
    
    public boolean isVisible() {
        return visible;
    }
    public void setAlpha(int i) {
        drawableObjects.setOpacity(i);
    }
    /**
     * Retags the supplied group as a LAYER group, so a group built elsewhere becomes this layer's
     * content; a null argument throws NullPointerException.
     */
    public void setDrawableObjects(SVGGroup drawableObjects) {
        this.drawableObjects = drawableObjects;
        drawableObjects.setGroupType(SVGGroup.GroupType.LAYER); 
    }
    public void setName(String name) {
        this.name = name;
    }
    
    public void setStoreLayer(boolean b) {
        this.storeLayer = b;
    }
    
    public void setVisible(boolean visible) {
        this.visible = visible;
    }
    public boolean storeLayer() {
        return storeLayer;
    }
}
