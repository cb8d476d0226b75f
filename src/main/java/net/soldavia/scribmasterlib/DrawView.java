/*
 * A custom Android View for pen drawing on layered pages, with zoom, selection and document
 * loading. Setup runs in a global-layout listener each time the view gets a new nonzero size. It
 * builds the bitmap factory, the layer and page containers, the load/save, image and selection
 * components, the drawing bitmap and the display metrics, then renders and notifies the size
 * listener. Touches go to a TouchHandler, and stroke, viewport, manipulation and render work is
 * delegated to helper objects that each hold this view. Most public methods need pageContainer and
 * layerContainer, which stay null until layout or the view-model and container setters provide
 * them.
 */
package net.soldavia.scribmasterlib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;

import app.brush.BrushFactory;
import app.drawing.BackgroundBitmapFactory;
import app.drawing.EraserDetector;
import app.drawing.PageInitializer;
import app.drawing.PaintCache;
import app.drawing.PressureNormalizer;
import app.graphics.BitmapHelper;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import commands.AddObjectCommand;
import commands.ReversibleAction;

import component.ImageComponent;
import component.LoadSaveComponent;

import recognizer.HandwritingRecognizer;

import pen.stroke.GridPointSnapper;
import pen.stroke.PageMatrixAdjuster;
import pen.stroke.PathModifier;
import pen.stroke.PointConstraint;
import pen.stroke.PressureFilter;
import pen.stroke.PressureFilterFactory;
import pen.stroke.ViewPageMatrixAdjuster;

import parser.PageParameterReader;

import net.soldavia.scribmasterlib.components.SelectionComponent;
import net.soldavia.scribmasterlib.page.Layer;
import net.soldavia.scribmasterlib.page.LayerContainer;
import net.soldavia.scribmasterlib.page.PageContainer;
import net.soldavia.scribmasterlib.page.PageGrid;
import net.soldavia.scribmasterlib.page.PageParameter;
import net.soldavia.scribmasterlib.primitives.Point2;
import net.soldavia.scribmasterlib.primitives.PenStyle;
import net.soldavia.scribmasterlib.primitives.SMPaint;
import net.soldavia.scribmasterlib.primitives.SMPath;

import shapes.PageGroup;
import shapes.SVGImage;

public class DrawView extends View {

    public static final String logTag = DrawView.class.getName();

    protected float lastX;
    protected float lastY;

    protected long startTime;
    protected float startX;
    protected float startY;
    
    /**
     * Multiplies the requested scale by the matrix's current X scale and never returns less than
     * 1. For example, a current scale of 2 and a request of 0.4 give 0.8, which becomes 1. A null
     * or identity matrix returns the request unchanged, with no clamping.
     */
    public static float clampScale(Matrix matrix, float scale) {
    	if(matrix == null || matrix.isIdentity()){
    		return scale;
    	}
		float[] values = new float[9];
		matrix.getValues(values);
		float currentScale = values[Matrix.MSCALE_X];
    	
		scale *= currentScale;
    	if (scale < 1) {
			return 1;
		}
		return scale;
	}
    
	/**
	 * Built for the current view size in the layout listener and replaced only when its width or
	 * height no longer matches. Layers and the drawing bitmap get their bitmaps from it.
	 */
	protected BackgroundBitmapFactory bitmapFactory;
	/**
	 * Draws into drawingBitmap; recreateBitmap rebinds it whenever that bitmap is replaced.
	 */
	protected final Canvas bufferCanvas = new Canvas();

	protected LayerContainer layerContainer;
	protected PageContainer pageContainer;
	/**
	 * Drawing surface only for enableBitmapCache, which points it at drawingBitmap to freeze the
	 * current picture.
	 */
	protected final Canvas backCanvas = new Canvas();
	protected final Canvas overlayCanvas = new Canvas();
	protected final RectF tempRect = new RectF();
	protected DrawingViewModel viewModel = null;
	/**
	 * Last size seen by the layout listener. forceResize zeroes both so that the next layout pass
	 * counts as a size change.
	 */
	protected int viewWidth = 0;
	protected int viewHeight = 0;
	protected final Matrix scaleMatrix = new Matrix();
	protected final Point2 panStart = new Point2();
    protected final Point2 zoomCenter = new Point2();
	private final Matrix tempMatrix = new Matrix();
	
	/**
	 * Off-screen picture that onDraw copies to the screen. It is created lazily from bitmapFactory
	 * and is null again after releaseResources.
	 */
	protected Bitmap drawingBitmap;

	protected PaintCache paintBucket = null;
	
	/**
	 * Wenn die View bereit ist, Eingaben entgegenzunehmen
	 */
	protected boolean layoutDone = false;
	
	protected Bitmap backupBitmap = null;

	protected String customPenPaintMarker = null;
	
	protected ToolSettings config = new ToolSettings();
	
	/**
	 * Whole view bounds at the origin, rebuilt on every size change.
	 */
	protected Rect viewRect;
	
	/**
	 * Starts as an endless page. Loading and setPageParameter replace it, and applyPageMetrics
	 * writes display metrics into it.
	 */
	protected PageParameter pageParameter = PageParameter.create(PageParameter.PageSize.ENDLESS);
	
	protected PageGrid pageLayout;

	/**
	 * Page size in pixels at the origin. updatePageState sets it only when the page has a finite
	 * width.
	 */
	protected Rect pageRect;
	
	
	protected Matrix selectionMatrix = new Matrix();

	protected RectF clipRectF = new RectF();

	/**
	 * Stroke being drawn. deleteCanvas replaces it with an empty path, and onDraw reads its size
	 * to decide how to paint.
	 */
	protected SMPath currentPath = null;
	protected int pointerCount = 0;
	
	protected EraserDetector eraserDetector = null;
	protected boolean useFillColorForPipette = false;
	protected long lastEventTime = 0;
	protected long lastDrawTime = 0;
	protected boolean bufferEnabled = true;
	protected RectF selectionRect = null;
	/**
	 * While true, onDraw only copies drawingBitmap and skips all other drawing, including the
	 * preview.
	 */
	protected boolean bitmapCacheActive = false;
	protected boolean dontDrawPath = false;
	protected boolean selectionWaiting = false;
	protected SpecialEventListener specialEventListener = null;
	protected PageInitializer referencedDocumentHandler = null;
	protected HandwritingRecognizer handwritingRecognizer = null;
	protected ImageCache imageCache = null;
	protected LoadSaveComponent loadSaveComponent = null;
	protected ImageComponent imageComponent = null;
	protected SelectionComponent selectionComponent = null;

	/**
	 * Shared scratch array for matrix values, used by the scroll-bar methods. setTempValues can
	 * swap it, and it must hold at least nine entries.
	 */
	float[] tempValues = new float[9];

	
	/**
	 * Field initializers run after the View constructor and before the constructor body, so
	 * initialize() can already use these helpers.
	 */
	final DrawTouchHandler drawingController = new DrawTouchHandler(this);
	final ViewTransformController viewportController = new ViewTransformController(this);
	final DrawViewActions manipulationController = new DrawViewActions(this);
	

	
	/**
	 * Default constructor of view.
	 */
	public DrawView(Context context) {
		super(context);
		initialize();
	}

	public DrawView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}
	
	/**
	 * Initialize attributes.
	 */
	private void initialize() {
		// The German comment on layoutDone means the view becomes ready for input only at the end
		// of the layout listener.
		layoutDone = false;
		BrushFactory.setContext(this.getContext());

		// Only creates a path when none exists yet.
		if (currentPath == null) {
			currentPath = new SMPath();
		}

		this.eraserDetector = new EraserDetector();
		// The pressure normalizer lives on the drawing controller, so it must exist before any
		// stroke starts.
		drawingController.pressureNormalizer = new PressureNormalizer(this.getContext());
		paintBucket = new PaintCache(getContext());

		this.pageRect = new Rect();

		this.setVerticalScrollBarEnabled(true);
		this.setHorizontalScrollBarEnabled(true);
		this.imageCache = ImageCache.getInstance(getContext());

		getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				int w = getWidth();
				int h = getHeight();
				// Setup runs only when the size really changes. Repeated layout passes at the same
				// size do nothing.
				if (viewWidth != w || viewHeight != h) {
					viewWidth = w;
					viewHeight = h;

					Log.d(logTag, "Size of view is now known: " + w + "," + h);
					// The zero size is recorded before returning, so the next nonzero size still
					// differs and triggers full setup.
					if (w == 0 || h == 0)
						return;
					if (bitmapFactory==null || bitmapFactory.getWidth()!=w || bitmapFactory.getHeight()!=h) {
						bitmapFactory = new BackgroundBitmapFactory(w, h);
					}

					try {
						// The pressure filter factory is rebuilt for each new size from the
						// current stylus filter.
						drawingController.pressureFilterFactory = new PressureFilterFactory(getWidth(),getHeight(),eraserDetector, drawingController.stylusPressureFilter);
						// Containers given earlier through setDrawingViewModel or the setters are
						// kept. Only missing ones are created here.
						if (layerContainer == null) {
							layerContainer = new LayerContainer(bitmapFactory);
						}
						if (pageContainer == null) {
							pageContainer = new PageContainer(layerContainer,pageParameter);
						}
						// A fresh container gets its first layer, while an existing one is handed
						// the new bitmap factory.
						if (layerContainer.size() == 0) {
							layerContainer.createLayer(layerContainer.nextLayerName());
						} else {
							layerContainer.updateBitmapFactory(bitmapFactory);
						}
						initComponents();
					} catch (IOException e) {
						if (specialEventListener != null) {
							Log.e(logTag, "layerOperator", e);
							specialEventListener.onException(e);
						}
					}

					// The bitmap is created after the containers and before any rendering, so
					// render has a target.
					recreateBitmap();
					viewRect = new Rect(0 ,0 ,w, h);
					
					// Density relative to 160 dpi, so a 480 dpi screen gives 3.0.
					config.scaleFactor = getResources().getDisplayMetrics().densityDpi / 160.0F;
					config.pixelsPerMm = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, 1, getResources().getDisplayMetrics());
					config.pixelsPerPoint = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PT, 1, getResources().getDisplayMetrics());
					// A zero corner radius gets a default of 12 points converted to pixels. A
					// radius set earlier is kept.
					if(config.getCornerRadius() == 0){
						config.setCornerRadius(config.getPixelsPerPoint()*12);
					}
					
					// Runs after the metrics above, because it copies pixelsPerMm and
					// pixelsPerPoint into the page parameter.
					applyPageMetrics();

					layoutDone = true;

					try {
						// If the first render throws, the size listener is not notified, even
						// though layoutDone is already true.
						render(false);
					} catch (Throwable e) {
						if (null != e.getMessage()) {
							Log.e(logTag, e.getMessage(), e);
						}
						if (specialEventListener != null){
							specialEventListener.onException(e);
						}
						return;
					}
					// Notifies the size listener only after a successful render.
					if (getAfterSizeOf(DrawView.this) != null) {
						getAfterSizeOf(DrawView.this).sizeReady();
					}

				}
			}
		});
	}

	/**
	 * Reverses the given list in place, then inserts each layer at index 0, which puts the old
	 * layers at the front in their original order. For example, [A, B] becomes [B, A], and
	 * inserting B then A gives A, B followed by the layers already present.
	 */
	private void restoreLayers(List oldLayers, LayerContainer layorContainerToUse) {
		if (oldLayers != null) {
			Collections.reverse(oldLayers);

			for (Layer l : (List<Layer>) oldLayers) {
				layorContainerToUse.getLayers().add(0, l);
			}
		}
	}

	/**
	 * Static accessor that lets the anonymous layout listener read the private afterSize field.
	 */
	static ViewStateListener getAfterSizeOf(DrawView view) {
		return view.afterSize;
	}

	public void setPageScale(float value) {
		viewportController.setZoomScale(value);
	}

	public Matrix getTransformMatrix(final int pageWidth, final int pageHeight, boolean center) {
		return viewportController.createPageMatrix(pageWidth,pageHeight,center);
	}
	
	public void resetPageMatrix() {
		viewportController.fitToPage();
	}

	public boolean hasOverridenStylusPressureFilter() {
		return this.drawingController.hasStylusPressureFilter();
	}

	public void fitPageToWidth() {
		viewportController.fitToWidth();
	}

	public boolean hasPostProcessingFilterOfType(Class postProcessingFilterType) {
		return drawingController.hasComponentOfClass(postProcessingFilterType);
	}

	public boolean isUseFillColorForPipette() {
		return useFillColorForPipette;
	}

	public boolean isFillEnabled() {
		return this.drawingController.hasFillPaint();
	}

	/**
	 * Picks one of three ways to load. A file ending in .svg or .hwsm is parsed as a document. Any
	 * other file path becomes a single image object. A URI that resolves to no file path is
	 * decoded as a background bitmap sized to the view.
	 */
	public synchronized void loadImage(Uri loadUri, Context context, boolean restoreLayersAfterLoading) {
		try {
			Looper loper = Looper.myLooper();
			// Running on the main thread is only logged, and loading continues.
			if (loper == Looper.getMainLooper()) {
				Log.e(logTag, "loadImage should not be executed in main thread!");
			}
			if (loadUri == null)
				throw new FileNotFoundException();
			// The canvas is cleared before anything is read, so a failed load still leaves an
			// empty drawing.
			this.deleteCanvas();
			String path = BitmapHelper.getFilePath(loadUri, context);
			List oldLayersTmp = null;
			try {
				if (path != null && (path.toLowerCase().endsWith(".svg") || path.toLowerCase().endsWith(".hwsm")) ) {
					if (restoreLayersAfterLoading) {
						// Remembers the current layers so the finally block can put them back in
						// front of the loaded ones.
						oldLayersTmp = layerContainer.getLayers();
					}
					final File imageFile = new File(path);
					FileInputStream fis = new FileInputStream(imageFile);
					BufferedInputStream bufInput = new BufferedInputStream(fis);
					try {

						PageGroup svg = PageParameterReader.parse(bufInput, this.imageCache);
						loadDocument(svg, context);

					} catch (Exception e) {
						Log.e(logTag, "Could not parse SVG " + path);
						layerContainer.eraseBitmapPixels();
						refresh();
					} finally {
						bufInput.close();
					}

				} else {
					if (path != null) {
						// The image references the file path and is scaled to the page before
						// being added through a command.
						final SVGImage svgImage = new SVGImage();
						svgImage.setHref(path);
						importImage(svgImage, context, true);
						final AddObjectCommand addObject = new AddObjectCommand(svgImage);
						layerContainer.doCommand(addObject);
						getLoadSaveComponent().setAutoSaveEnabled(true);
						// After the command, the layer container's object list holds only this
						// image.
						layerContainer.clearObjects();
						layerContainer.addObject(svgImage);
						// The switch to selection mode happens only when the context is an
						// Activity, and it runs on that Activity's UI thread.
						if (context instanceof Activity) {
							((Activity) context).runOnUiThread(new Runnable() {

								@Override
								public void run() {
									specialEventListener.switchToSelectionMode(false);
								}
							});
						}
						
						layerContainer.eraseBitmapPixels();
						refresh();
					} else {
						BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
						// The bitmap is decoded with sampling for the current view width and
						// height, then inserted as an image.
						setBackgroundBitmap(BitmapHelper.decodeSampledUri(loadUri, this.getWidth(), this.getHeight(), bitmapOptions, context));
					}
				}
			} finally {
				// Runs even when loading throws, so the view always ends with at least one layer.
				if (layerContainer.size() < 1) {
					layerContainer.createLayer(layerContainer.getDefaultLayerName());
				}
				restoreLayers(oldLayersTmp, layerContainer);
			}

		} catch (Throwable t) {
			// Rethrows the original throwable unwrapped, including checked exceptions.
			throw rethrow(t);
		}
	}

	/**
	 * Generic erasure makes the cast unchecked, so any Throwable, checked or not, is thrown as it
	 * is. The RuntimeException return type only lets callers write "throw rethrow(t)"; the method
	 * never returns.
	 */
	private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
		throw (T) t;
	}

	/**
	 * Returns false on an exception. A document without page parameters is loaded on the current
	 * page, as is the previous page parameter after an exception. Page metrics, page state and the
	 * loading-ready callback still run in every case.
	 */
	public synchronized boolean loadFromFile(final String filename, Context context) {
		boolean result = false;
		try {
			// The result becomes true only if loadFile returns without throwing, and a null page
			// parameter keeps the current one.
			PageParameter parameter = getLoadSaveComponent().loadFile(filename, context,imageComponent, getZoomMatrix(),referencedDocumentHandler);
			result = true;

			if (parameter != null) {
				pageParameter = parameter;
			}

		} catch (Exception e) {
			Log.e(logTag, "Could not parse SVG" + filename, e);
		}
		// These steps run after failures too, so the page state and the loading callback always
		// match the parameter now in use.
		applyPageMetrics();
		updatePageState();
		notifyLoadingReady();
		
		return result;
	}

	/**
	 * Works like loadFromFile with a stream: false on exception, and the current page parameter is
	 * kept when none is returned.
	 */
	public synchronized boolean loadFromStream(final InputStream inputStream, Context context) {
		boolean result = false;
		try {
			PageParameter parameter = getLoadSaveComponent().loadStream(inputStream, context, imageComponent, getZoomMatrix(), referencedDocumentHandler);
			result = true;

			if (parameter != null) {
				pageParameter = parameter;
			}

		} catch (Exception e) {
			Log.e(logTag, "Could not parse SVG from stream", e);
		}
		applyPageMetrics();
		updatePageState();
		notifyLoadingReady();
		return result;
	}

	public void restorePageMatrix() {
		pageContainer.restoreCurrentMatrix();
	}

	public final void clearManipulation() {
		this.manipulationController.clearManipulation();
	}

	public void updatePageState() {
		// A width of Float.MAX_VALUE leaves pageRect unchanged. Otherwise millimetres become
		// pixels; for example, 210 mm at 10 px per mm gives a right edge of 2100.
		if (pageParameter.getOrientedWidth() != Float.MAX_VALUE) {
			this.pageRect.left = 0;
			this.pageRect.top = 0;
			float pageXFactor = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, 1, this.getContext().getResources().getDisplayMetrics());

			this.pageRect.right = Math.round(pageXFactor * pageParameter.getOrientedWidth());
			this.pageRect.bottom = Math.round(pageXFactor * pageParameter.getOrientedHeight());
		}
        // Each call installs a new ViewPageMatrixAdjuster, which replaces any filter set through
        // setPageMatrixFilter.
        viewportController.viewTransformer=new ViewPageMatrixAdjuster(this);
		this.pageLayout = new PageGrid(this.pageParameter);
		// When the first movement filter snaps to a grid, all filters are cleared and replaced by
		// one snapper built for the new page, so any other filters are dropped.
		if(getMovementFilter().size()>0 && getMovementFilter().get(0) instanceof GridPointSnapper){
			clearMovementFilter();
			addMovementFilter(new GridPointSnapper(pageParameter));
		}
	}

	public void drawTextAt(final String text, float textSize, float x, float y) {
		this.manipulationController.insertText(text, textSize, x, y);
	}

	public synchronized void loadDocument(PageGroup svg, Context context) throws IOException {
		// Stored page parameters are applied first, and they also update the page container and
		// page state.
		if (svg.getPageParameter() != null) {
			setPageParameter(svg.getPageParameter());
		} else {
			// Without stored page parameters, the document's pixel size becomes millimetres
			// through pixels per millimetre. For example, 1890 px / 18.9 gives 100 mm. The
			// pixelsPerMm > 0 check prevents dividing by zero before layout has set it.
			if (svg.isSized() && svg.getPixelWidth() > 0 && svg.getPixelHeight() > 0 && getConfig().pixelsPerMm > 0) {
				final float widthMm = (svg.getPixelWidth() / this.getConfig().pixelsPerMm);
				final float heightMm = (svg.getPixelHeight() / this.getConfig().pixelsPerMm);
				final PageParameter pageParameter = PageParameter.create(PageParameter.PageSize.CUSTOM);
				pageParameter.setDimensions(widthMm, heightMm);
				pageParameter.setType(PageParameter.PageType.NONE);
				setPageParameter(pageParameter);
			}
		}
		// Metrics are applied after the page parameter is chosen, so the loaded content sees the
		// current zoom.
		applyPageMetrics();
		this.getLoadSaveComponent().loadDocument(svg, context, this.imageComponent, getZoomMatrix(), referencedDocumentHandler);
		// The document's fill colour is stored without a refresh, because updatePageState and the
		// caller handle the redraw.
		if (svg.getFillColor() != null) {
			setCanvasBackgroundColor(svg.getFillColor(), false);
		}

		updatePageState();
		notifyLoadingReady();

	}

	protected void recreateBitmap() {
	    try {
			// An existing bitmap is kept unless the factory reports it needs replacing. When
			// drawingBitmap is non-null, bitmapFactory must be non-null too.
			if (drawingBitmap == null || bitmapFactory.needsNewBitmap(drawingBitmap)) {
				drawingBitmap = bitmapFactory.createBitmap();
	        }
			bufferCanvas.setBitmap(drawingBitmap);
		} catch (IOException e) {
			// A bitmap creation failure is logged and reported only when a listener is set.
			if (specialEventListener != null) {
				Log.e(logTag, "recreateBitmap", e);
				specialEventListener.onException(e);
			}
		}
	}

    protected void initComponents() {
		String loadedFilename=null;
		boolean autoSaveEnabled=false;
		boolean modified=false;
		// The last filename, the auto-save flag and the modified flag survive when the components
		// are rebuilt after a size change.
		if(this.loadSaveComponent!=null) {
			loadedFilename=this.loadSaveComponent.getLastFilename();
			autoSaveEnabled=this.loadSaveComponent.isAutoSaveEnabled();
			modified=this.loadSaveComponent.isModified();
		}
		// Components are rebuilt on every size change, and the image component gets the current
		// size and listener.
		loadSaveComponent = new LoadSaveComponent(layerContainer, pageContainer);
		// On the first layout this runs before the listener sets pixelsPerMm, so the scale is
		// whatever value config held at that moment.
		loadSaveComponent.setScale(this.getConfig().pixelsPerMm);
		loadSaveComponent.setAutoSaveEnabled(autoSaveEnabled);
		loadSaveComponent.setLastFilename(loadedFilename);
		loadSaveComponent.setModified(modified);
		imageComponent = new ImageComponent(getWidth(), getHeight(), layerContainer, this.specialEventListener, imageCache);
		selectionComponent=new SelectionComponent(getContext(), pageContainer, config);

	}

	public boolean redrawSelection() {
		return this.manipulationController.redrawSelection();
	}

    /**
     * Draws the current path first, then invalidates so onDraw shows it.
     */
    protected void resetAndRedraw() {
		drawCurrentPath();
		this.invalidate();
	}

	protected void importImage(SVGImage image, Context context, boolean scaleToPage) {
		// Endless pages impose no bounds. Other pages are bounded by their size times zoom; for
		// example, 100 mm at a zoom of 10 px per mm gives 1000 px.
		imageComponent.importImage(image, context, scaleToPage, this.getZoomMatrix(), pageParameter.getSize() == PageParameter.PageSize.ENDLESS
				? null : new RectF(0, 0, pageParameter.getOrientedWidth() * pageParameter.getZoom(), pageParameter.getOrientedHeight() * pageParameter.getZoom()));
		// Imported images start with no selection transform.
		this.resetSelectionMatrix();
	}

	public void removePostProcessingFilter(Class postProcessingFilterType) {
		drawingController.removeComponentOfClass(postProcessingFilterType);
	}

	public void refresh() {
		this.render(false);
	}

	public void invalidateRect(final RectF clip, boolean setOverlay) {
		// Redraws all layers inside the clip, optionally with the overlay.
		renderController.drawAllLayers(clip, setOverlay);		
	}

	public synchronized void render(boolean setOverlay) {
		renderController.redraw(setOverlay);
	}

	protected void resetCanvas() throws IOException {
		// The layers get the current factory before the drawing bitmap is checked or recreated.
		layerContainer.updateBitmapFactory(bitmapFactory);
		recreateBitmap();
	}
	
	public void clearMovementFilter() {
		drawingController.clearPointFilters();
	}

	/**
	 * Sets a background bitmap.
	 * 
	 * @param backgroundBitmap the bitmap
	 */
	public void setBackgroundBitmap(Bitmap backgroundBitmap) {
		this.manipulationController.insertImage(backgroundBitmap);
	}

	void initPaint() {
		// A default pen paint is created only when none exists, and snapping is turned off each
		// time.
		if (paintBucket.penPaint == null) {
			paintBucket.penPaint = SMPaint.getDefaultPaint(this.getContext());
		}
		paintBucket.penPaint.getPenStyle();
		config.snapEnabled=false;
	}

	public void addMovementFilter(PointConstraint movementFilter) {
		this.drawingController.addPointFilter(movementFilter);
	}

	public void clearPostProcessingFilters() {
		drawingController.clearComponents();
	}

	@Override
	protected int computeHorizontalScrollExtent() {
		// Before a page container exists, the extent is the full view width.
		if (pageContainer == null) {
			return getWidth();
		}
		getZoomMatrix().getValues(tempValues);
		if (getPageParameter().getOrientedWidth() != Float.MAX_VALUE) {
			// Visible page width in page units, found by dividing by the X scale; a width of 1000
			// at scale 2 gives 500. Endless pages fall back to the view width.
			return (int) (getPageParameter().getOrientedWidth() / tempValues[Matrix.MSCALE_X]);
		}
		return getWidth();
	}

	@Override
	protected int computeHorizontalScrollOffset() {
		if (pageContainer == null) {
			return 0;
		}
		getZoomMatrix().getValues(this.tempValues);
		float[] values = this.tempValues;
		// Scroll position in page units: a translation of -300 at scale 2 gives 150.
		return (int) (-values[Matrix.MTRANS_X] / values[Matrix.MSCALE_X]);
	}

	@Override
	protected int computeHorizontalScrollRange() {
		return getWidth();
	}

	@Override
	protected int computeVerticalScrollExtent() {
		if (pageContainer == null) {
			return getHeight();
		}
		getZoomMatrix().getValues(tempValues);
		if (getPageParameter().getOrientedHeight() != Float.MAX_VALUE) {
			// Same as the horizontal extent, using the height and the Y scale.
			return (int) (getPageParameter().getOrientedHeight() / tempValues[Matrix.MSCALE_Y]);
		}
		return getHeight();
	}

	@Override
	protected int computeVerticalScrollOffset() {
		if (pageContainer == null) {
			return 0;
		}
		getZoomMatrix().getValues(this.tempValues);
		float[] values = this.tempValues;
		// Vertical counterpart of the horizontal offset, using the Y translation and Y scale.
		return (int) (-values[Matrix.MTRANS_Y] / values[Matrix.MSCALE_Y]);
	}

	@Override
	protected int computeVerticalScrollRange() {
		return getHeight();
	}

	public void addPostProcessingFilter(PathModifier postProcessingFilter) {
		this.drawingController.addComponent(postProcessingFilter);
	}

	public void resetSelectionMatrix() {
		// Reuses the existing matrix when there is one, so references held elsewhere see the
		// reset.
		if (selectionMatrix == null) {
			selectionMatrix = new Matrix();
		} else {
			selectionMatrix.reset();
		}
	}

	public void setSelectionAlpha(int alpha) {
		this.manipulationController.setSelectionAlpha(alpha);
	}

	public void resetViewportState() {
		viewportController.resetZoomMatrix();
	}

	void showScrollBars() {
		this.awakenScrollBars();
	}


	public void clearCanvas() {
		this.deleteCanvas();
	}
	
	public DrawingConstants.FormMode saveFormMode(){
		return drawingController.saveFormMode();
	}

	public DrawingConstants.FormMode toggleFormMode() {
		return drawingController.toggleFormMode();
	}

	public ViewStateListener getAfterSize() {
		return afterSize;
	}

	public DrawingConstants.FormMode getSavedFormMode() {
		return drawingController.getSavedFormMode();
	}

	public BackgroundBitmapFactory getBitmapFactory() {
		return bitmapFactory;
	}

	

	public int getCanvasBackgroundColor() {
		// Reads the same value that setCanvasBackgroundColor writes.
		return pageParameter.getPageNumber();
	}

	public ToolSettings getConfig() {
		return config;
	}

	public String getCustomPenPaintMarker() {
		return this.customPenPaintMarker;
	}

	public Bitmap getDrawingAsNewBitmap() throws IOException {
		// Creates a new bitmap at the factory's size and draws only the page into it, with buffer
		// checking on. It needs bitmapFactory, which exists only after layout.
		Canvas canvas = new Canvas();
		Bitmap bitmap = getBitmapFactory().createBitmap();
		canvas.setBitmap(bitmap);
		this.drawToCanvas(canvas, true, true);
		return bitmap;
	}

	public DrawingConstants.FormMode getFormMode() {
		return drawingController.getFormMode();
	}

	public HandwritingRecognizer getHandwritingRecognizer() {
		return handwritingRecognizer;
	}

	public ImageComponent getImageComponent() {
		return imageComponent;
	}


	public TouchHandler getInputHandler() {
		return inputHandler;
	}

	public LayerContainer getLayerContainer() {
		return layerContainer;
	}

	public LoadSaveComponent getLoadSaveComponent() {
		// Created lazily with the current containers. Unlike initComponents, it starts with
		// default auto-save, filename and modified state.
		if (loadSaveComponent == null) {
			loadSaveComponent = new LoadSaveComponent(layerContainer, pageContainer);
			loadSaveComponent.setScale(this.getConfig().pixelsPerMm);
		}
		return loadSaveComponent;
	}

	public Object getManipulationObject() {
		return this.manipulationController.manipulationObject;
	}

	public ArrayList<PointConstraint> getMovementFilter() {
		return drawingController.getPointFilters();
	}



	public PageContainer getPageContainer() {
		return pageContainer;
	}

	public Paint getPageDecorationColor() {
		return paintBucket.strokePaint;
	}

	public PageMatrixAdjuster getPageMatrixFilter() {
		return viewportController.viewTransformer;
	}

	
	public PageParameter getPageParameter() {
		return pageParameter;
	}

	public SMPaint getPaint() {
		return drawingController.getStrokePaint();
	}

	public PaintCache getPaintBucket() {
		return paintBucket;
	}

	public PenStyle getPenStyle() {
		return drawingController.getCurrentPenStyle();
	}

	public ArrayList<PathModifier> getPostProcessingFilter() {
		return drawingController.getComponents();
	}


	
	public PressureFilterFactory getPressureFilterFactory() {
		return drawingController.getPressureFilterFactory();
	}

	public PageInitializer getReferencedDocumentHandler() {
		return referencedDocumentHandler;
	}


	public SelectionComponent getSelectionComponent() {
		return selectionComponent;
	}

	public Matrix getSelectionMatrix() {
		return selectionMatrix;
	}

	public RectF getSelectionRect() {
		return selectionRect;
	}

	public SpecialEventListener getSpecialEventListener() {
		return specialEventListener;
	}

	public Matrix getTempMatrix() {
		return tempMatrix;
	}

	public float[] getTempValues() {
		return tempValues;
	}

	public Matrix getZoomMatrix() {
		// Needs pageContainer, so it can only be called after layout or setPageContainer.
		return pageContainer.getCurrentMatrix();
	}

	public void backupPaints() {
		this.drawingController.backupPaints();
	}

	public SMPaint restorePaints() {
		return drawingController.restorePaints();
	}
	
	public PenStyle rememberPenStyle() {
		return drawingController.rememberPenStyle();
	}

	

	public PenStyle restorePenStyle() {
		return drawingController.restorePenStyle();
	}

	public Matrix fitContentToView(boolean updateScrollBars, boolean update) {
		return viewportController.fitContentToView(updateScrollBars,update);
	}

	public void rotateSelection(float degrees) {
		this.manipulationController.rotateSelection(degrees);
	}

	public void deselectAll() {
		this.manipulationController.deselectAll();
	}

	/**
	 * Lifecycle callbacks: sizeReady fires after the first successful render at a new size, and
	 * sizeAndLoadingReady fires at the end of each document load.
	 */
	public static interface ViewStateListener {
		/**
		 * Was called once the size of this view has been set.
		 */
		void sizeReady();

		/**
		 * Was called once the size of this view has been set and all Documents loaded.
		 */
		void sizeAndLoadingReady();

		void reset();
	}

	private ViewStateListener afterSize;

	public void notifyLoadingReady() {
		if (afterSize != null) {
			this.afterSize.sizeAndLoadingReady();
		}	
	}

	public void setSelectionColor(int color) {
		this.manipulationController.setSelectionColor(color);
	}

	/**
	 * Creates a new Handler on the main looper for each call and posts the task without waiting.
	 */
	protected void runOnMainThread(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	public void pauseRendering() {
		// Does nothing until a page container with a renderer exists.
		if(pageContainer != null && pageContainer.hasRenderer()) {
			pageContainer.getRenderer().onPause();
		}
		
	}

	public void savePageMatrix() {
		pageContainer.saveCurrentMatrix();
	}

	public void resumeRendering() {
		if (pageContainer != null && layerContainer!=null && pageContainer.hasRenderer()) {
			try {
				// Layer bitmaps are recreated before the renderer resumes, and a failure is only
				// logged, after which resuming continues.
				layerContainer.resetBitmaps();
			} catch (IOException e) {
				Log.e(logTag, "onResume: could not create bitmaps!", e);
			}
			pageContainer.getRenderer().setContext(this.getContext());
			pageContainer.getRenderer().onResume();
		}		
	}
	
	public void setCanvasBackgroundColor(int color, boolean refresh) {
		// The colour goes into the page parameter's page-number slot, which
		// getCanvasBackgroundColor reads back.
		pageParameter.setPageNumber(color);
	    if (refresh){
	    	// Marking auto-save makes the colour change part of the saved document before the
	    	// redraw with overlay.
	    	this.getLoadSaveComponent().setAutoSaveEnabled(true);
	    	render(true);
	    }
	}

	public void deleteAll() {
		this.manipulationController.deleteAll();
	}
	
	protected void applyPageMetrics() {
		// Zoom is pixels per millimetre and line spacing is pixels per point, while grid columns
		// and rows take the view width and height in pixels.
		pageParameter.setZoom(this.getConfig().pixelsPerMm);
		pageParameter.setLineSpacingFactor(this.config.pixelsPerPoint);
		pageParameter.setGridColumns(getWidth());
		pageParameter.setGridRows(getHeight());
	}
	
    @Override
	protected void onDraw(Canvas canvas) {
		if(this.layerContainer == null) {
			return;
		}
		
		// The cached picture is shown as it is; enableBitmapCache must have filled drawingBitmap
		// first.
		if (this.bitmapCacheActive && drawingBitmap != null) {
			canvas.drawBitmap(drawingBitmap, 0, 0, paintBucket.antiAliasBase);
			return;
		}
		// A freehand stroke in progress whose pen style skips the buffer is drawn straight onto
		// the screen canvas. Everything else is rendered into drawingBitmap and then copied.
		if (this.currentPath.getSize() > 0 && this.drawingController.formMode == DrawingConstants.FormMode.FREEHAND && !getPenStyle().useBufferBitmap()) {
			this.drawToCanvas(canvas, false, true);
		} else if (drawingBitmap != null) {
			try {
				drawToCanvas(bufferCanvas, false, true);
				canvas.drawBitmap(drawingBitmap, 0, 0, paintBucket.antiAliasBase);
			} catch (NullPointerException npe) {
				Log.e(DrawView.logTag, "NPE onDraw: ", npe);
			}
		}
		// The preview is drawn last so it sits on top of everything in both branches.
		drawingController.drawPreview(canvas);
	}

	private final TouchHandler inputHandler = new TouchHandler(this);
	private final ViewRenderer renderController = new ViewRenderer(this);

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return inputHandler.onTouchEvent(event);
	}

	
	public void deleteCanvas() {
		// Before the view has a size there is nothing to reset, so the current path is kept as
		// well.
		if (getWidth() == 0 || getHeight() == 0) {
			return;
		}
		try {
			resetCanvas();
		} catch (IOException e) {
			if (specialEventListener != null) {
				Log.e(logTag, "deleteCanvas", e);
				specialEventListener.onException(e);
			}
		}
		// The stroke in progress is discarded even when resetting the canvas failed.
		currentPath = new SMPath();
		
	}

	/**
	 * Sets the bounds by hand and fires the global-layout listeners, so the size-based setup runs
	 * without a real layout pass.
	 */
	public void setViewSize(int width, int height) {
		this.setLeft(0);
		this.setRight(width);
		this.setTop(0);
		this.setBottom(height);
		this.getViewTreeObserver().dispatchOnGlobalLayout();
	}

	

	public void deleteSelection() {
		this.manipulationController.deleteSelection();
	}

	public void simplifySelection() {
		this.manipulationController.simplifySelection();
	}
	


	public void cancelManipulation() {
		this.manipulationController.clearSelection();
	}

	protected void enableBitmapCache() {
		// Renders the current state once into drawingBitmap, which onDraw then shows while the
		// cache is active.
		overlayCanvas.setBitmap(drawingBitmap);
		drawToCanvas(overlayCanvas, false, true);
		bitmapCacheActive = true;
	}

	
	public void releaseManipulation() {
		this.manipulationController.rebuildLayers();

	}

	protected void disableBitmapCache() {
		bitmapCacheActive = false;
	}

	public void setAfterSize(ViewStateListener afterSize) {
		this.afterSize = afterSize;
	}

	
	public void setConfig(ToolSettings config) {
		this.config = config;
	}

	
	public void setCustomPenPaintMarker(String customPenPaintMarker) {
		this.customPenPaintMarker = customPenPaintMarker;
	}
	
	public void setDontDrawPath(boolean dontDrawPath){
		this.dontDrawPath = dontDrawPath;
	}
	
	
	public void setDrawingViewModel(DrawingViewModel drawingViewModel) {
		this.viewModel = drawingViewModel;
		// The page container must be set before setPageParameter, which passes the parameter to
		// it. A view that already has a size is set up again at once.
		this.setPageContainer(viewModel.getPageContainer());
		this.setPageParameter(viewModel.getPageParameter());
		this.setLayerContainer(viewModel.getLayerContainer());
		if (this.getHeight() > 0 && this.getWidth() > 0) {
			forceResize();
		}		
	}

	
	public void setFormMode(DrawingConstants.FormMode formMode) {
		drawingController.setFormMode(formMode);
	}

	/**
	 * Sets the handwriting recognizer.
	 * @param recognizer the recognizer
	 */
	public void setHandwritingRecognizer(HandwritingRecognizer recognizer) {
		this.handwritingRecognizer = recognizer;
	}

	public void setLastFilename(final String imageFilename) {
		// Needs both the load/save component and the event listener to be set.
		loadSaveComponent.setLastFilename(imageFilename);
		this.specialEventListener.onDocumentTitleChanged();		
	}


	public void setLayerContainer(LayerContainer container) {
		this.layerContainer = container;
	}


	public void setManipulationObject(Object mark) {
		this.manipulationController.manipulationObject = mark;
	}
	
	public void setOverridenStylusPressureFilter(PressureFilter overridenStylusPressureFilter) {
		this.drawingController.setStylusPressureFilter(overridenStylusPressureFilter);
		// the pens of the next strokes come from the factory, which was made with the view's size
		if (drawingController.pressureFilterFactory != null) drawingController.pressureFilterFactory = new PressureFilterFactory(getWidth(),getHeight(),eraserDetector, overridenStylusPressureFilter);
	}

	public void setPageContainer(PageContainer pContainer) {
		this.pageContainer = pContainer;		
	}

	public void setPageDecorationColor(int pageDecorationColor) {
		paintBucket.strokePaint.setColor(pageDecorationColor);
	}

	/**
	 * Sets the filter to adjust the page matrix
	 * 
	 * @param pageMatrixFilter
	 *            filter to adjust Matrix
	 */
	public void setPageMatrixFilter(PageMatrixAdjuster pageMatrixFilter) {
		this.viewportController.viewTransformer = pageMatrixFilter;
	}
	
	
	public void setPageParameter(PageParameter pageParameter) {
		// Needs pageContainer, and it also refreshes pageRect, the grid and the matrix filter.
		this.pageParameter = pageParameter;
		pageContainer.setPageParameter(this.pageParameter);
		updatePageState();
	}

	public void setPaint(SMPaint paint) {
		drawingController.applyPaint(paint);
	}

	public void setPenStyle(PenStyle penStyle) {
		drawingController.setPenStyle(penStyle);
	}

	public void setPenWidthThreshold(float penWidthThreshold) {
		// Does nothing when no eraser detector exists.
		if (this.eraserDetector != null) {
			this.eraserDetector.setPressureThreshold(penWidthThreshold);
		}
	}

	
	public void setReferencedDocumentHandler(PageInitializer imageLoader) {
		this.referencedDocumentHandler = imageLoader;
	}

	
	public void setShowManipulationPoints(boolean showManipulationPoints) {
		this.manipulationController.setShowManipulationPoints(showManipulationPoints);
	}

	
	public void setSpecialEventListener(SpecialEventListener specialEventListener) {
		this.specialEventListener = specialEventListener;
	}

	public void setTempValues(float[] tempValues) {
		this.tempValues = tempValues;
	}

	
	public void setUseFillColorForPipette(boolean useFillColorForPipette) {
		this.useFillColorForPipette = useFillColorForPipette;
	}


	public void setUseOneFingerToMoveCanvas(boolean useOneFingerToMoveCanvas) {
		this.config.oneFingerPan = useOneFingerToMoveCanvas;
	}

	public void setViewportTo(RectF rect) {
		this.viewportController.zoomToRect(rect);
	}

	/**
	 * Load the specified Matrix onto the canvas.
	 */
	public void setZoomMatrix(Matrix newZoomMatrix) {
		// The page container applies the matrix to the current page.
		this.pageContainer.transformCurrentPage(newZoomMatrix);

	}

	


	/**
	 * Render the contents of this view onto the specified canvas.
	 * 
	 * @param canvas      the destination Canvas
	 */
	public final void drawToCanvas(final Canvas canvas, final boolean pageOnly,
								   final boolean checkBuffer) {
		renderController.draw(canvas, pageOnly, checkBuffer);
	}

	public void toggleManipulationPoints() {
		this.manipulationController.toggleManipulationPoints();
	}

	protected void drawCurrentPath() {
		drawingController.drawCurrentPath();
	}

	

	/**
     * Signals a new position of the pencil.
     * 
     * @param x
     *            the x position of the pencil
     * @param y
     *            the y position of the pencil
     */
	public boolean onTouchEventAt(float x, float y, float eraseWidth, long timeDown) {
		return drawingController.onTouchMove(x, y, eraseWidth, timeDown);
	}

	

	public synchronized Matrix drawBitmapMatrix(Bitmap source, boolean clip, boolean interpolate) {
		return renderController.exportBitmap(source, clip, interpolate);
	}

	public void startStroke(float x, float y, boolean allowMove) {
		drawingController.onTouchStart(x, y, allowMove);
	}

	public synchronized void drawBitmap(Bitmap source, boolean interpolate) {
		drawBitmapMatrix(source, interpolate, false);
	}

	public void finishStroke() {
		drawingController.onTouchEnd();
	}

	public void floodFill(Point2 startPoint, int fillColor, ScanlineFiller.FloodFillMode fillMode) {
		manipulationController.startFloodFill(startPoint, fillColor, fillMode);
	}

	public ReversibleAction applyTransform(final Matrix matrix, boolean elementOnly) {
		return viewportController.applyTransform(matrix, elementOnly);
	}

	public void forceResize() {
		Log.i(DrawView.logTag, "Resize forced.");
		// Zeroing the stored size makes the next layout pass run full setup, even at an unchanged
		// size.
		viewWidth = 0;
		viewHeight = 0;
		this.onSizeChanged(this.getWidth(), this.getHeight(), 0, 0);		
	}

	public boolean redrawActiveLayer() {
		return manipulationController.redrawActiveLayer();
	}

	public void releaseResources() {
		// Bitmaps are released only when a page container exists. Afterwards the drawing bitmap is
		// null until recreateBitmap runs again on a size change.
		if (pageContainer != null) {
			layerContainer.releaseBitmaps();
		}
		this.deselectAll();
		drawingBitmap = null;
		backupBitmap = null;
	}

	public void setFillEnabled(boolean enabled) {
		this.drawingController.setFillEnabled(enabled);	
	}

}
