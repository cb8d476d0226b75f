package net.soldavia.scribmasterlib;

import android.graphics.Color;

/**
 * Holds the current tool's drawing settings, with the defaults set in the field initializers.
 */
public class ToolSettings {

	public ToolSettings() {
		super();
	}
	public int getEraserSize() {
		return eraserSize;
	}
	public float getPadding() {
		return padding;
	}
	public int getFontSize() {
		return fontSize;
	}

	public void setFontSize(int fontSize) {
		this.fontSize = fontSize;
	}
	public float getPixelsPerPoint() {
		return pixelsPerPoint;
	}
	
	public float getScaleFactor() {
		return scaleFactor;
	}
	
	public int getStrokeColor() {
		return strokeColor;
	}
	public int getFillColor() {
		return fillColor;
	}
	public int getHighlightColor() {
		return highlightColor;
	}
	public float getCornerRadius() {
		return cornerRadius;
	}

	public boolean isAntiAlias() {
		return antiAlias;
	}

	public boolean isFilled() {
		return filled;
	}


	public boolean isSnapEnabled() {
		return snapEnabled;
	}

	public boolean isDashed() {
		return dashed;
	}
	public boolean isLocked() {
		return locked;
	}
	public void setFilled(boolean filled) {
		this.filled = filled;
	}

	public void setSnapEnabled(boolean snapEnabled) {
		this.snapEnabled = snapEnabled;
	}
	/**
	 * autoScroll and oneFingerPan can only be set here; reading them needs package or subclass
	 * access.
	 */
	public void setAutoScroll(boolean autoScroll) {
		this.autoScroll = autoScroll;
	}
	public void setDashed(boolean dashed) {
		this.dashed = dashed;
	}

	public void setCornerRadius(float cornerRadius) {
		this.cornerRadius = cornerRadius;
	}

	public void setOneFingerPan(boolean oneFingerPan) {
		this.oneFingerPan = oneFingerPan;
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	/**
	 * The selection handle size; it is kept in eraserSize.
	 */
	public float getHandleSize() {
		return eraserSize;
	}

	public boolean isAreaEraser() {
		return areaEraser;
	}

	/**
	 * In highlight mode a stroke keeps only its fill.
	 */
	public boolean isStrokeDisabled() {
		return highlightMode;
	}

	public boolean isStylusOnly() {
		return penOnly;
	}

	public void setStylusOnly(boolean stylusOnly) {
		penOnly = stylusOnly;
	}

	public void setDrawPageDecoration(boolean drawPageDecoration) {
		this.drawPageDecoration = drawPageDecoration;
	}

	/**
	 * Whether a saved document carries the page decoration (grid lines).
	 */
	public boolean isDrawPageDecoration() {
		return drawPageDecoration;
	}

    /**
     * Defaults: black stroke of width 2, white fill that is off, square corners, no scaling.
     */
    protected int highlightColor = Color.parseColor("#FF7373");
	protected int strokeColor = Color.BLACK;
	protected int fillColor = Color.WHITE;
    /**
     * strokeWidth, pixelsPerMm and visible have no accessors in this class; only the package and
     * subclasses reach them.
     */
    protected float strokeWidth = 2;
	protected boolean filled = false;
	protected float cornerRadius=0;
	/**
	 * eraserSize and fontSize keep whatever units their users apply.
	 */
	protected int eraserSize = 5;
	protected int fontSize = 12;
	protected float padding = 4f;
	protected boolean autoScroll = false;
	protected boolean snapEnabled = false;
	protected float scaleFactor = 1f;
	protected float pixelsPerMm = 1f;
	protected float pixelsPerPoint = 1f;
    protected boolean visible = true;
	protected boolean locked = false;
	protected boolean antiAlias = true;
	protected boolean oneFingerPan = true;
	protected boolean dashed = false;
	protected boolean highlightMode = false;
	protected boolean areaEraser = false;
	protected boolean penOnly = false;
	protected boolean drawPageDecoration = false;
	protected boolean transformOption = false;
	protected float eraserSizeFactor = 3f;
	protected float touchTolerance = 4f;
}
