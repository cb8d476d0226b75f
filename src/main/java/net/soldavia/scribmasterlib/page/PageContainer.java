/*
 * Keeps an ordered list of pages, each a LayerStack with its own layer list, active layer and
 * matrix, and a single LayerContainer that always works on the current page's layer list.
 * Switching pages stores the container's active layer back into the outgoing page, disables it,
 * then hands the new page's list and active layer to the container. createPage and insertPage
 * reinitialize the container and let the new page adopt the fresh list it builds. The constructor
 * creates the first page, so currentPage is set from then on.
 */
package net.soldavia.scribmasterlib.page;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class PageContainer implements Collection {
	protected List pages = null;

	protected LayerStack currentPage = null;

	protected List pageHistory = null;

	protected LayerContainer layerContainer = null;

	protected PageParameter pageParameter = null;

	protected PageRenderer renderer = null;

	protected float[] matrixValues = new float[9];

	protected Matrix matrix = new Matrix();

	public PageContainer(LayerContainer container, PageParameter parameters) throws IOException {
		super();
		layerContainer = container;
		pageParameter = parameters;
		initPages();
	}

	/**
	 * @param renderer
	 *            the renderer to set
	 */
	public void setRenderer(PageRenderer renderer) {
		this.renderer = renderer;
	}

	/**
	 * @param pageParameter
	 *            the pageParameter to set
	 */
	public void setPageParameter(PageParameter pageParameter) {
		this.pageParameter = pageParameter;
	}

	/**
	 * @param layerStack
	 *            the page to set as current page
	 */
	public void setCurrentPage(LayerStack layerStack) throws IOException {
		if (currentPage != null) {
			currentPage.setAllEnabled(false);
			currentPage.setActiveLayer(layerContainer.getActiveLayer());
		}
		currentPage = layerStack;
		currentPage.setAllEnabled(true);
		layerContainer.setLayers(currentPage.getLayers());
		layerContainer.setActiveLayer(currentPage.getActiveLayer());
		pageParameter.setPageIndex(getCurrentPageIndex());
		transformCurrentPage(currentPage.getMatrix());
	}

	public boolean add(Object o) {
		return addPage((LayerStack) o);
	}

	public boolean addAll(Collection c) {
		return pages.addAll(c);
	}

	/**
	 * Appends without making the page current or touching the layer container.
	 */
	public boolean addPage(LayerStack page) {
		return pages.add(page);
	}

	/**
	 * The container's list is the current page's list, so the new layer lands in that page; the
	 * page also records it as active.
	 */
	public Layer addLayer(String name) throws IOException {
		Layer layer = this.layerContainer.createLayer(name);
		currentPage.setActiveLayer(layer);
		return layer;
	}

	public void clear() {
		pages.clear();
	}

	public boolean contains(Object o) {
		return pages.contains(o);
	}

	public boolean containsAll(Collection c) {
		return pages.containsAll(c);
	}

	/**
	 * Copies the current page's matrix, or uses identity for the first page, so the view transform
	 * carries over. initialize gives the container a new list with a default layer, and the new
	 * page adopts it while the old page keeps its own list. The page is appended last and becomes
	 * current.
	 */
	public LayerStack createPage() throws IOException {
		Matrix matrix = new Matrix();
		if (currentPage != null) {
			matrix.set(currentPage.getMatrix());
			currentPage.setAllEnabled(false);
		}
		LayerStack newPage = new LayerStack();
		newPage.setMatrix(matrix);
		pages.add(newPage);
		currentPage = newPage;
		layerContainer.initialize();
		currentPage.setLayers(layerContainer.getLayers());
		currentPage.setActiveLayer(layerContainer.getActiveLayer());
		pageParameter.setPageIndex(getCurrentPageIndex());
		return newPage;
	}

	/**
	 * Places the new page right after the given index, e.g. index 0 with three pages puts it at
	 * position 1. Index must lie between -1 and the page count minus one.
	 */
	public LayerStack insertPage(int index) throws IOException {
		Matrix matrix = new Matrix();
		if (currentPage != null) {
			matrix.set(currentPage.getMatrix());
			currentPage.setAllEnabled(false);
		}
		LayerStack newPage = new LayerStack();
		newPage.setMatrix(matrix);
		pages.add(index + 1, newPage);
		currentPage = newPage;
		layerContainer.initialize();
		currentPage.setLayers(layerContainer.getLayers());
		currentPage.setActiveLayer(layerContainer.getActiveLayer());
		pageParameter.setPageIndex(getCurrentPageIndex());
		return newPage;
	}

	public LayerStack getCurrentPage() {
		return currentPage;
	}

	/**
	 * @return the layerContainer
	 */
	public LayerContainer getLayerContainer() {
		return layerContainer;
	}

	public Matrix getCurrentMatrix() {
		return currentPage.getMatrix();
	}

	/**
	 * The union of all page bounds grown by 10 on each side, e.g. (0,0,100,100) becomes
	 * (-10,-10,110,110).
	 */
	public RectF getBounds() {
		RectF bounds = new RectF();
		for (Iterator iter = iterator(); iter.hasNext();) {
			LayerStack page = (LayerStack) iter.next();
			bounds.union(page.getBounds());
		}
		bounds.inset(-10, -10);
		return bounds;
	}

	public boolean isEmpty() {
		return pages.isEmpty();
	}

	public Iterator iterator() {
		return pages.iterator();
	}

	/**
	 * @return the renderer
	 */
	public PageRenderer getRenderer() {
		return renderer;
	}

	/**
	 * @return the background
	 */
	public PageMarker getBackground() {
		return null;
	}

	/**
	 * -1 when the current page is not in the list.
	 */
	public int getCurrentPageIndex() {
		return pages.lastIndexOf(currentPage);
	}

	public int getPageCount() {
		return pages.size();
	}

	public List getPages() {
		return pages;
	}

	/**
	 * pageNum must be a valid index.
	 */
	public LayerStack selectPage(int pageNum) throws IOException {
		currentPage.setActiveLayer(layerContainer.getActiveLayer());
		setCurrentPage((LayerStack) pages.get(pageNum));
		pageParameter.setPageIndex(getCurrentPageIndex());
		return currentPage;
	}

	public boolean hasRenderer() {
		return renderer != null;
	}

	/**
	 * Resets the page list and creates the first page, which also reinitializes the layer
	 * container.
	 */
	public void initPages() throws IOException {
		pages = Collections.synchronizedList(new ArrayList());
		pageHistory = new ArrayList();
		createPage();
	}

	public void restoreCurrentMatrix() {
		currentPage.restoreMatrix();
	}

	/**
	 * Removes from the list only; currentPage and the container stay as they were.
	 */
	public boolean remove(Object o) {
		return pages.remove(o);
	}

	public boolean removeAll(Collection c) {
		return pages.removeAll(c);
	}

	public boolean retainAll(Collection c) {
		return pages.retainAll(c);
	}

	/**
	 * On the last page, or when the current page is missing, nothing changes; the current page is
	 * returned either way.
	 */
	public LayerStack nextPage() throws IOException {
		currentPage.setActiveLayer(layerContainer.getActiveLayer());
		int idx = pages.lastIndexOf(currentPage);
		if ((idx + 1) < pages.size() && idx != -1) {
			setCurrentPage((LayerStack) pages.get(idx + 1));
			pageParameter.setPageIndex(getCurrentPageIndex());
		}
		return currentPage;
	}

	public int size() {
		return pages.size();
	}

	public boolean isLastPage() {
		return (pages.lastIndexOf(currentPage) == pages.size() - 1);
	}

	public Object[] toArray() {
		return pages.toArray();
	}

	/**
	 * True when pageNum is below the page count.
	 */
	public boolean hasPageAt(int pageNum) {
		return pages.size() > pageNum;
	}

	/**
	 * Stays put on the first page or when the current page is not found.
	 */
	public LayerStack previousPage() throws IOException {
		currentPage.setActiveLayer(layerContainer.getActiveLayer());
		int idx = pages.lastIndexOf(currentPage);
		if (idx < 1)
			return currentPage;

		setCurrentPage((LayerStack) pages.get(idx - 1));
		pageParameter.setPageIndex(getCurrentPageIndex());

		return currentPage;
	}

	/**
	 * Moves to the previous page, or the next one when on the first, before removing the old page.
	 * With [P0,P1,P2] and P0 current, P1 becomes current at index 0. A lone page is never removed.
	 */
	public void removeCurrentPage() throws IOException {
		if (pages.size() > 1) {
			int idx = pages.indexOf(currentPage);
			LayerStack pageToDelete = currentPage;
			if (idx > 0) {
				previousPage();
			} else {
				nextPage();
			}
			pages.remove(pageToDelete);
			pageParameter.setPageIndex(getCurrentPageIndex());
		}
	}

	/**
	 * Does nothing while no renderer is set.
	 */
	public void render(Bitmap bitmap, Matrix matrix, int pageIndex) {
		if (hasRenderer()) {
			renderer.render(bitmap, matrix, pageIndex);
		}
	}

	public void saveCurrentMatrix() {
		currentPage.saveMatrix();
	}

	public void transformCurrentPage(Matrix invert) {
		currentPage.setMatrix(invert);
	}

	public Object[] toArray(Object[] a) {
		return pages.toArray(a);
	}
}
