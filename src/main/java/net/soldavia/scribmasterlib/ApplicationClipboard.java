/*
 * Keeps a snapshot list of the selected drawing elements and pastes clones of them back into the
 * drawing. copySelection replaces the list with the layer container's current selection and tells
 * the listener. paste clones each element and shifts it by half the width and height of the
 * elements' combined bounds. It then adds the clones to the active layer, makes them the new
 * selection and marks the document modified.
 */
package net.soldavia.scribmasterlib;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import net.soldavia.scribmasterlib.page.LayerContainer;
import shapes.SVGElement;

public class ApplicationClipboard {
	private List clipboard = new ArrayList();
	public void clear() {
		clipboard.clear();
	}
	public void copySelection(DrawView dv) {
		SpecialEventListener sp = dv.getSpecialEventListener();
		LayerContainer lc = dv.getLayerContainer();
		// Only the list is new; its entries are the same element objects as the selection, and
		// cloning waits until paste.
		clipboard = new ArrayList(lc.getObjects());
		if(clipboard.size() > 0 && sp != null) {
			sp.onCopy();
    	}
	}
	public boolean isEmpty() {
		return (clipboard == null || clipboard.isEmpty());
    }
	public void paste(DrawView dv) {
		if(clipboard == null || clipboard.size() == 0) return;
		LayerContainer lc = dv.getLayerContainer();
		
		RectF bbox = new RectF();
		for (Object element : clipboard) {
			SVGElement el = (SVGElement) element;
			bbox.union(el.getBounds());
		}
		Matrix translate = new Matrix();
		// Example: clipboard bounds of 100 by 40 shift every clone by (50, 20), so each paste
		// lands offset from the source.
		translate.setTranslate(bbox.width()/2, bbox.height()/2);
		List newobjects = new ArrayList();
		
		for (Object object : clipboard) {
			SVGElement element = (SVGElement) object;
			try {
				SVGElement el = (SVGElement) element.clone();
				Matrix m = new Matrix(el.getTransform());
				m.postConcat(translate);
				el.setTransform(m);
				newobjects.add(el);
			} catch (CloneNotSupportedException t) {
				Log.e("DrawView", "Could not copy object for copy/paste!");
			}
		}
		// The old selection is replaced only when at least one clone succeeded.
		if(newobjects.size() > 0) {
			lc.clearObjects();
			for (Object object : newobjects) {
				SVGElement el = (SVGElement) object;
				lc.getActiveLayer().getDrawableObjects().add(el);
    			lc.addObject(el);
			}
		}
		
		dv.getLoadSaveComponent().setModified(true);
	}
}
