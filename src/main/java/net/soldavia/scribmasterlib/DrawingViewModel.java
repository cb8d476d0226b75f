/*
 * Holds the layer container, page container, page parameters and document name in an Android
 * ViewModel, so they outlive configuration changes of the screen that owns it. Each field is set
 * and read through plain accessors.
 */
package net.soldavia.scribmasterlib;

import androidx.lifecycle.ViewModel;

import net.soldavia.scribmasterlib.page.LayerContainer;
import net.soldavia.scribmasterlib.page.PageContainer;
import net.soldavia.scribmasterlib.page.PageParameter;

public class DrawingViewModel extends ViewModel {

	private LayerContainer layerContainer;
	private PageContainer pageContainer = null;
	private PageParameter pageParameter;
	/**
	 * documentName has a setter but no getter in this class.
	 */
	private String documentName;
	
	public LayerContainer getLayerContainer() {
		return layerContainer;
	}
	public PageContainer getPageContainer() {
		return pageContainer;
	}
	public PageParameter getPageParameter() {
		return pageParameter;
	}
	public void setLayerContainer(LayerContainer layerContainer) {
		this.layerContainer = layerContainer;
	}
	public void setPageContainer(PageContainer pageContainer) {
		this.pageContainer = pageContainer;
	}
	public void setPageParameter(PageParameter pageParameter) {
		this.pageParameter = pageParameter;
	}
	public void setDocumentName(String documentName) {
		this.documentName = documentName;
	}
	
	
	
}
