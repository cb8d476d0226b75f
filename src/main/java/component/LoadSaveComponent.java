package component;

import android.content.Context;
import android.graphics.Matrix;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParserException;

import app.drawing.PageInitializer;

import net.soldavia.scribmasterlib.ImageCache;
import net.soldavia.scribmasterlib.page.Layer;
import net.soldavia.scribmasterlib.page.LayerContainer;
import net.soldavia.scribmasterlib.page.LayerStack;
import net.soldavia.scribmasterlib.page.PageContainer;
import net.soldavia.scribmasterlib.page.PageParameter;

import parser.PageParameterReader;

import shapes.PageGroup;
import shapes.SVGImage;

/**
 * Loads pad documents into the page container and keeps the document's state flags: modified,
 * auto-save, loading, busy, save on pause, and the file it came from.
 */
public class LoadSaveComponent {
	private static final String TAG = "LoadSaveComponent";

	protected final LayerContainer layerContainer;
	protected final PageContainer pageContainer;
	/**
	 * Pixels per millimetre of the display, used to size a page from a document's pixel size.
	 */
	protected float scale = 1f;
	protected boolean modified = false;
	protected boolean autoSaveEnabled = false;
	protected boolean fileLoaded = false;
	protected boolean loading = false;
	protected boolean busy = false;
	protected boolean saveOnPause = true;
	protected String lastFilename = null;
	protected File currentFile = null;

	public LoadSaveComponent(LayerContainer layerContainer, PageContainer pageContainer) {
		this.layerContainer = layerContainer;
		this.pageContainer = pageContainer;
	}

	public PageParameter loadFile(String filename, Context context, ImageComponent imageComponent, Matrix zoom,
			PageInitializer initializer) throws IOException, XmlPullParserException {
		InputStream in = new BufferedInputStream(new FileInputStream(filename));
		try {
			PageParameter parameter = loadStream(in, context, imageComponent, zoom, initializer);
			lastFilename = filename;
			currentFile = new File(filename);
			return parameter;
		} finally {
			in.close();
		}
	}

	/**
	 * Returns the document's page parameters: the stored ones, or a custom page of the document's
	 * pixel size, or null when the document has neither.
	 */
	public PageParameter loadStream(InputStream in, Context context, ImageComponent imageComponent, Matrix zoom,
			PageInitializer initializer) throws IOException, XmlPullParserException {
		PageGroup svg = PageParameterReader.parse(in, ImageCache.getInstance(context));
		PageParameter parameter = svg.getPageParameter();
		if (parameter == null && svg.isSized() && svg.getPixelWidth() > 0 && svg.getPixelHeight() > 0) {
			parameter = PageParameter.create(PageParameter.PageSize.CUSTOM);
			parameter.setDimensions(svg.getPixelWidth() / scale, svg.getPixelHeight() / scale);
		}
		if (parameter != null) {
			pageContainer.setPageParameter(parameter);
		}
		loadDocument(svg, context, imageComponent, zoom, initializer);
		return parameter;
	}

	/**
	 * Replaces the pages by the document's pages and layers, reads the pictures its images name,
	 * and hands a referenced background document (the page label) to the initializer. A failure
	 * to build the pages or layers is thrown, so the caller does not take the document as loaded.
	 */
	public void loadDocument(PageGroup svg, Context context, ImageComponent imageComponent, Matrix zoom,
			PageInitializer initializer) throws IOException {
		loading = true;
		try {
			svg.createPages(context, pageContainer);
			for (Object page : pageContainer) {
				for (Object layer : ((LayerStack) page).getLayers()) {
					for (Object e : ((Layer) layer).getDrawableObjects()) {
						SVGImage image = e instanceof SVGImage ? (SVGImage) e : null;
						if (image != null && image.getBitmap() == null && image.getHref() != null
								&& image.getHref().length() > 0 && imageComponent != null) {
							imageComponent.loadImage(image);
						}
					}
				}
			}
			PageParameter parameter = svg.getPageParameter();
			if (initializer != null && parameter != null && parameter.getLabel() != null) {
				initializer.init(parameter.getLabel(), pageContainer);
			}
			fileLoaded = true;
			modified = false;
		} catch (Exception e) {
			Log.e(TAG, "could not load document", e);
			throw new IOException("could not load document", e);
		} finally {
			loading = false;
		}
	}

	public void setScale(float scale) {
		this.scale = scale;
	}

	public boolean isModified() {
		return modified;
	}

	public void setModified(boolean modified) {
		this.modified = modified;
	}

	public boolean isAutoSaveEnabled() {
		return autoSaveEnabled;
	}

	public void setAutoSaveEnabled(boolean autoSaveEnabled) {
		this.autoSaveEnabled = autoSaveEnabled;
	}

	public String getLastFilename() {
		return lastFilename;
	}

	public void setLastFilename(String lastFilename) {
		this.lastFilename = lastFilename;
	}

	public void setCurrentFile(File currentFile) {
		this.currentFile = currentFile;
	}

	public void setFileLoaded(boolean fileLoaded) {
		this.fileLoaded = fileLoaded;
	}

	public void setLoading(boolean loading) {
		this.loading = loading;
	}

	public void setBusy(boolean busy) {
		this.busy = busy;
	}

	public void setSaveOnPause(boolean saveOnPause) {
		this.saveOnPause = saveOnPause;
	}

	public boolean isSaveOnPause() {
		return saveOnPause;
	}
}
