/*
 * Writes a layered drawing to a PDF through pdfjet, either onto blank pages or on top of the pages
 * of a template PDF. The constructor opens the output file, reads any template, and builds a grid
 * group when the grid is enabled. Call drawPage once per page: it creates a PdfCanvas, rebuilds
 * baseMatrix, and hands the grid and each visible store layer's elements to drawObject. drawObject
 * combines each element's transform with baseMatrix and emits images, text, paths or ellipses,
 * with alpha carried by GraphicsState objects. After an alpha change, pendingState marks that a
 * default state is owed. close must run last to finish the document.
 */
package app.export;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.Log;

import com.pdfjet.Cap;
import com.pdfjet.CoreFont;
import com.pdfjet.Font;
import com.pdfjet.GraphicsState;
import com.pdfjet.ImageType;
import com.pdfjet.Join;
import com.pdfjet.PDF;
import com.pdfjet.PDFobj;
import com.pdfjet.Point;
import com.pdfjet.TextLine;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.DataFormatException;

import pdf.core.ImageXObject;
import pdf.core.PdfCanvas;

import net.soldavia.scribmasterlib.page.Layer;
import net.soldavia.scribmasterlib.page.LayerStack;
import net.soldavia.scribmasterlib.page.PageGrid;
import net.soldavia.scribmasterlib.page.PageParameter;
import net.soldavia.scribmasterlib.primitives.PathAction;
import net.soldavia.scribmasterlib.primitives.SMPaint;
import net.soldavia.scribmasterlib.primitives.SMPath;
import net.soldavia.scribmasterlib.svglib.tree.SVGGroup;
import net.soldavia.scribmasterlib.svglib.tree.SVGText;

import shapes.PathShape;
import shapes.SVGEllipse;
import shapes.SVGElement;
import shapes.SVGImage;

public class PdfExporter {

	protected PageParameter pageParameter;
	/**
	 * Drawing units per PDF point: the bounds are divided by it and scale is its reciprocal, so a
	 * 1190-unit-wide bounds with unitSize 2 gives a 595-point page.
	 */
	protected float unitSize;

	protected FileOutputStream outputStream;
	protected float pageHeightPoints;
	protected float pageWidthPoints;
	protected RectF bounds;
	protected PDF pdf;
	protected PdfCanvas canvas;
	protected Matrix baseMatrix = new Matrix();
	protected Matrix shapeMatrix = new Matrix();
	protected Matrix userMatrix = null;
	protected float zoomX = 1f;
	protected float zoomY = 1f;
	float scale=1;
	PageGrid background;
	
	/**
	 * Page objects of the template, in order; stays null when no template was given, which
	 * drawPage treats as blank-page mode.
	 */
	List pages=null;
	/**
	 * All objects read from the template; new pages and the final close attach to it when it is
	 * non-null.
	 */
	Map documentPages=null;
	PDFobj currentPage=null;
	/**
	 * Index of the next template page for drawPage to draw on; it stops advancing after the last
	 * template page.
	 */
	int pageIndex=0;
	SVGGroup backgroundGroup;

	/**
	 * Set when a graphics state other than the default has been applied, so that applyPendingState
	 * emits a fresh default state.
	 */
	boolean pendingState = false;
	
	protected Context context;
	/**
	 * Holds the nonzero getPageNumber value of the page parameter, which drawPage uses as a fill
	 * color on pages that have no template.
	 */
	int backgroundColor=0;
	boolean rotated=false;
	/**
	 * Set once by drawPage and then applied as a canvas rotation by every drawing branch on all
	 * later pages.
	 */
	int rotationAngle = 0;
	
	boolean googleDocs=false;
	
	public PdfExporter(String output, String template, RectF bounds,
			PageParameter p, Context context, Paint paint) throws Exception {
		pageParameter=p;
		unitSize=p.getLineSpacingFactor();
		this.outputStream=new FileOutputStream(output);
		BufferedOutputStream os=new BufferedOutputStream(outputStream);
		pageHeightPoints=bounds.height()/unitSize;
		pageWidthPoints=bounds.width()/unitSize;
		this.bounds=bounds;

		
		
		pdf = new PDF(os);
		scale=1/unitSize;
		// The grid group is built only when a paint is supplied, because its color and stroke
		// width come from that paint.
		if (p.isGridEnabled() && paint != null){
			SMPaint pgPaint=new SMPaint();
			pgPaint.setColor(paint.getColor());
			pgPaint.setStrokeWidth(paint.getStrokeWidth());
			background=new PageGrid(p);
			backgroundGroup=background.buildGridGroup(pgPaint, bounds);
		}
		
		boolean opened=false;
		try {
		if (template!=null) {
			BufferedInputStream is=null;
			try {
				try {
					is=new BufferedInputStream(new FileInputStream(template));
					documentPages=pdf.read(is) ;
				} catch (OutOfMemoryError err){
					Log.e("PDFExporter", "Out of memory while exporting, trying low memory mode...",err);
					if (is!=null)
						is.close();
					is=new BufferedInputStream(new FileInputStream(template));
					documentPages=pdf.read(is) ;
				}
			} finally{
				if (is!=null)
					is.close();
			}
			pages=pdf.getPageObjects(documentPages);
			// The flag is decided from the dictionary of the first object in the map's iteration
			// order.
			if (isGoogleDocs(((PDFobj)documentPages.values().iterator().next()).getDict())){
				googleDocs=true;
			}
		}
		opened=true;
		} finally {
			// If reading the template throws, the output stream is closed here and the exception
			// still propagates to the caller.
			if (!opened)
				outputStream.close();
		}
		if (p.getPageNumber()!=0){
			backgroundColor=p.getPageNumber();
		}
		this.context=context;
	}

	

	/**
	 * Returns true only when the list holds "google" and "docs" (case-insensitive whole entries)
	 * plus an entry starting with "renderer"; ["Google","Docs","Renderer"] gives true, but a
	 * single entry "Google Docs Renderer" gives false.
	 */
	public static boolean isGoogleDocs(List list) {
		boolean google=false;
		boolean docs=false;
		boolean renderer=false;
		for (Iterator it = list.iterator(); it.hasNext();) {
			String s = (String) it.next();
			if (s.equalsIgnoreCase("google"))
				google=true;
			else if (s.equalsIgnoreCase("docs"))
				docs=true;
			else if (s.toLowerCase().startsWith("renderer"))
				renderer=true;
		}
		return renderer && docs && google;
	}
	

	public void drawObject(SVGElement obj) throws Exception {
		SMPaint fillPaint = obj.getFillPaint();
		SMPaint strokePaint = obj.getStrokePaint();
		float[] matrixValues=new float[9];
		// The element's own transform is applied first and baseMatrix after it, so coordinates are
		// shifted by the bounds origin and then scaled to points.
		shapeMatrix=new Matrix(obj.getTransform());
		shapeMatrix.postConcat(baseMatrix);
		
		shapeMatrix.getValues(matrixValues);

		SMPath p = null;
		if (obj instanceof PathShape){
		     p=((PathShape)obj).getPath().getSaveReadyPath(strokePaint, 1.0f, true);
		     // A filled-form path is painted with the stroke paint as its fill.
		     if (p.isFilledFormExportPath()){
		    	 fillPaint=strokePaint;
		     }
		}
		if (fillPaint != null) {
			canvas.setBrushColor(fillPaint.getColor());
		}
		
		
		// Bitmaps are compressed into a temporary cache file and read back as a stream, while an
		// existing href file is streamed directly.
		if (obj instanceof SVGImage){
			SVGImage bm=(SVGImage)obj;

			InputStream input=null;
			File f=new File(context.getCacheDir()+File.separator+"tempimage");
			OutputStream os=null;
			boolean success=false;
			int imageType=ImageType.PNG;
			f.delete();
			os=new BufferedOutputStream(new FileOutputStream(f));
			if (bm.getBitmap()!=null){
				if (bm.isJpeg()){
					success=bm.getBitmap().compress(Bitmap.CompressFormat.JPEG, 95, os);
					os.close();
					imageType=ImageType.JPG;
				} else {
					success=bm.getBitmap().compress(Bitmap.CompressFormat.PNG, 95, os);
					os.close();
				}
				if (f.exists()){
					input=new BufferedInputStream(new FileInputStream(f));
				}
				
			}
			else if (bm.getHref()!=null && new File(bm.getHref()).exists()) {
				// The check is case-sensitive, so "photo.PNG" is treated as JPG.
				imageType=bm.getHref().endsWith(".png") ? ImageType.PNG : ImageType.JPG;
				os.close();
				input=new BufferedInputStream(new FileInputStream(bm.getHref()));
				success=true;
			} else {
				os.close();
				imageType=ImageType.JPG;
				success=false;
			}
			// When no stream was opened or compression failed, nothing is drawn for the image.
			if (input!=null && success){
				ImageXObject imgObj=new ImageXObject(pdf, input, imageType);
				canvas.save();
				canvas.setTransform(matrixValues);
				if (rotated){
					canvas.rotate(rotationAngle, bounds.width(), bounds.height());
				}
				imgObj.drawOn(canvas);
				canvas.restore();
				input.close();
				return;
			}
			if (input!=null)
				input.close();
		}
		else if (obj instanceof SVGText){

			SVGText text=(SVGText)obj;
			
			// On a template page the font is registered as a resource of that page; otherwise it
			// is created on the document.
			Font f=currentPage!=null ? canvas.addFontResource(CoreFont.HELVETICA) : new Font(pdf, CoreFont.HELVETICA );
			f.setSize(text.getFontSize());
			String[] lines=text.getLines();
			int spacing=0;
			for (int i=0;i<lines.length;i++){
				TextLine run=new TextLine(f);
				run.setPosition(text.getPosX(), text.getPosY()+spacing);
				// spacing is an int, so compound assignment truncates: with a measured spacing of
				// 14.6, the lines sit at offsets 0, 14 and 28.
				spacing+=text.measureLineSpacing(text.getText());
				String s=lines[i];
				run.setText(s);
				canvas.save();

				canvas.setTransform(matrixValues);
				if (rotated){
					canvas.rotate(rotationAngle, bounds.width(), bounds.height());
				}
				run.setColor(strokePaint.getColor());
				applyPaintAlpha(strokePaint);
				run.drawOn(canvas);

				canvas.restore();
			}
		} else {
			canvas.setLineCapStyle(Cap.ROUND);
			canvas.setLineJoinStyle(Join.ROUND);
			
			// pass 0 fills, pass 1 strokes
			for (int row = 0; row < 2; row++) {
				if (p != null){
					// A filled-form path is filled with a copy of the stroke paint using a zero
					// pen width, and its stroke pass is skipped.
					if (p.isFilledFormExportPath()) {
						fillPaint = new SMPaint(strokePaint);
						canvas.setPenWidth(0);
					}else if (strokePaint != null) {
						canvas.setPenWidth(strokePaint.getStrokeWidth());
					}
				}
				if (row == 1) {
					if (strokePaint == null || p != null && p.isFilledFormExportPath()) {
						continue;
					}
					canvas.setPenColor(strokePaint.getColor());
					applyPaintAlpha(strokePaint);
				}
				else if (row == 0 && p != null) {
					if (p.isFilledFormExportPath() && strokePaint != null) {
						canvas.setPenColor(strokePaint.getColor());
						applyPaintAlpha(strokePaint);
					} else if (fillPaint != null) {
						canvas.setPenColor(fillPaint.getColor());
						applyPaintAlpha(fillPaint);

					} else {
						continue;
					}
				}
				if (p!=null) {

					canvas.save();
					canvas.setTransform(matrixValues);
					if (rotated){
						canvas.rotate(rotationAngle, bounds.width(), bounds.height());
					}
					boolean closed=false;
					for(Iterator it=p.getImmutableActions().iterator();it.hasNext();) {
						PathAction pa=(PathAction)it.next();
						switch(pa.getType()) {
							case MOVE_TO:
								canvas.moveTo(pa.getDestX(),pa.getDestY());
								break;
							case LINE_TO:
								canvas.lineTo(pa.getDestX(),pa.getDestY());
								break;
							case CUBIC_TO:
								canvas.bezierCurveTo(new Point(pa.x, pa.y), new Point(pa.x2, pa.y2), new Point(pa.getDestX(),pa.getDestY()));
								break;		
							case QUAD_TO:
								canvas.bezierCurveTo(new Point(pa.x, pa.y), new Point(pa.x, pa.y), new Point(pa.getDestX(),pa.getDestY()));
								break;
							case CLOSE:
								// During the fill pass, CLOSE actions are ignored and control
								// falls through to the default break.
								if (row != 0){
									canvas.closePath();
									closed=true;
								}
							default:
								break;
						}
					}
					// An open path in the stroke pass is closed when a fill paint exists;
					// otherwise it is stroked as it is.
					if (!closed && row==1) {
						if (fillPaint != null) {
							canvas.closePath();
						} else {
							canvas.strokePath();
						}
					}
					if (row==0){
						canvas.fillPath();
					}
					canvas.restore();
				} else {
					if (obj instanceof SVGEllipse ){
						
						SVGEllipse ellipse=(SVGEllipse)obj;
						RectF rect=new RectF(ellipse.getRect());
						canvas.save();
						canvas.setTransform(matrixValues);
						if (rotated){
							canvas.rotate(rotationAngle, bounds.width(), bounds.height());
						}
						// The stroke pass draws the outline; the fill pass fills only when a fill
						// paint exists.
						if (row == 1) {
							canvas.drawEllipse(rect.centerX(), rect.centerY(),rect.width()/2,rect.height()/2);
						}
						else if (fillPaint!=null){
							canvas.fillEllipse(rect.centerX(), rect.centerY(),rect.width()/2,rect.height()/2);
						}
						canvas.restore();
					}
				}
				// Each pass ends by resetting any alpha state, so transparency does not carry over
				// to the next pass or element.
				applyPendingState();
			}
		}
	}

	public void drawPage(LayerStack layers) throws Exception {
		// Template pages are consumed in order; once they run out, blank pages of the bounds size
		// are created and attached to the template's objects if a template was read.
		if (pages!=null&& pageIndex<pages.size()){
			currentPage=(PDFobj)pages.get(pageIndex);
			canvas=new PdfCanvas(pdf, documentPages, currentPage);			
		} else {
			float[] pageSizeInPoints = { pageWidthPoints, pageHeightPoints };
			canvas=documentPages!=null ? new PdfCanvas(pdf, documentPages, pageSizeInPoints) : new PdfCanvas(pdf,  pageSizeInPoints);
		}
		// The background color fill is applied only in blank-page mode.
		if (pages==null && backgroundColor!=0){
			canvas.setBrushColor(backgroundColor);
			applyPaintAlpha(new SMPaint(backgroundColor));
			canvas.fillRect(0, 0, pageWidthPoints, pageHeightPoints);
			applyPendingState();
		}
		// Rotation is chosen once, when the canvas is wider than it is tall and the page parameter
		// is landscape, and it then stays on.
		if (!rotated && canvas.getWidth() > canvas.getHeight() &&  pageParameter.getOrientedHeight()<pageParameter.getOrientedWidth()){
			rotated=true;
			rotationAngle=270;
		}
		if (googleDocs){
			canvas.adjustForGoogleDocs();
		}
		baseMatrix=new Matrix();
		// With bounds left 100, top 50 and scale 0.5, the point (300,250) becomes (200,200) and
		// then (100,100).
		baseMatrix.postTranslate(-bounds.left, -bounds.top);
		baseMatrix.postScale(scale,scale);
		
		
		// Forces a default graphics state at the start of each page.
		pendingState=true;
		applyPendingState();
		canvas.save();
		if (backgroundGroup!=null){
			for (Object e : backgroundGroup) {
				drawObject((SVGElement) e);
			}
		}
		
		for (Iterator iterator = layers.getLayers().iterator(); iterator
				.hasNext();) {
			Layer layer = (Layer) iterator.next();
			if (layer.isVisible() && layer.isStoreLayer()) {

				for (Iterator iterator2 = layer.getDrawableObjects().iterator(); iterator2
						.hasNext();) {

					SVGElement element = (SVGElement) iterator2.next();
					drawObject(element);

				}
			}
		}
		canvas.restore();
		// Only canvases attached to the template's objects are completed here.
		if (documentPages!=null){
			canvas.complete();
		}
		
		
		if (pages!=null && pageIndex<pages.size()) pageIndex++;
	}
	/**
	 * Call after the last drawPage; pdfjet failures are rethrown as an IOException that keeps the
	 * cause.
	 */
	public void close() throws IOException {
		try {
			// Template objects must be added before the document is completed. A failure is
			// thrown, so the caller does not offer a broken file.
			if (pages!=null)
				pdf.addObjects(documentPages);
			pdf.close();

		} catch (Exception e) {
			throw new IOException("could not complete the PDF", e);
		}

	}


	/**
	 * On a template page the state is registered as a page resource and used only when the
	 * returned reference is positive; otherwise it is set on the canvas directly.
	 */
	protected void applyPendingState() throws IOException {
		if (pendingState){

			if (currentPage!=null){
				int stateResRef=canvas.addGraphicsState(new GraphicsState());
				if (stateResRef>0)
				canvas.useGraphicsState(stateResRef);
			} else {
				canvas.setGraphicsState(new GraphicsState());
			}
			pendingState=false;
		}
		
	}

	public void setUserMatrix(Matrix userMatrix) {
		this.userMatrix = userMatrix;
	}

	protected void applyPaintAlpha(SMPaint paint) throws IOException {
		GraphicsState state=new GraphicsState();
		// Alpha is mapped from 0–255 to 0–1, so 128 gives about 0.502, applied to both stroke (CA)
		// and fill (ca); at 255 nothing is emitted and pendingState is left unchanged.
		float alpha=(float)paint.getAlpha()/255;{
			
			if (alpha!=1.0f){
				state.set_CA(alpha);
				state.set_ca(alpha);
				if (currentPage!=null){
					int stateResRef=canvas.addGraphicsState(state);
					if (stateResRef>0)
					canvas.useGraphicsState(stateResRef);
				} else {
					canvas.setGraphicsState(state);
				}
				pendingState=true;
			}
		}
		
	}

}
