/*
 * Extends the Android Paint with a pen style, a tracked mask-filter and transfer-mode kind, dash
 * values and an optional gradient, and turns the paint into SVG fill and stroke style strings.
 * Setters call the native Paint and also keep private copies of color, flags, width, style, alpha
 * and text size, which the getters here return. setPenStyle chooses between the normal, eraser,
 * blur, emboss and art setups. setStrokeWidth rebuilds a blur or emboss filter, because the blur
 * radius comes from the width.
 */
package net.soldavia.scribmasterlib.primitives;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.EmbossMaskFilter;
import android.graphics.MaskFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import app.graphics.BitmapHelper;
import converter.SVGConverter;

import java.io.Serializable;

public class SMPaint extends Paint implements Serializable {
	public static final int STANDARD_STROKEWIDTH = 5;
	public static final float STANDARD_BLUR_RADIUS = 5.0f;
	private static final long serialVersionUID = -7958457299685653767L;

	public static enum XferModeType implements Serializable {
		NORMAL, ERASER
	}

	public static enum MaskFilterType implements Serializable {
		NORMAL, BLUR, EMBOSS
	}

	/**
	 * Unlike getDefaultPaint, this fills instead of stroking, uses a raw width of 5 pixels with no
	 * density conversion, and leaves the text size alone.
	 */
	public static SMPaint getDefaultFillPaint()
	{
		SMPaint ret = new SMPaint();
		ret.setPenStyle(PenStyle.DRAW);
		ret.setAntiAlias(true);
		ret.setDither(false);
		ret.setColor(Color.BLACK);
		ret.setStyle(Style.FILL);
		ret.setStrokeWidth(STANDARD_STROKEWIDTH);
		ret.setStrokeJoin(Join.ROUND);	
		ret.setStrokeCap(Cap.ROUND);
		return ret;
	}
	
	/**
	 * Width is 5 dp converted to pixels through BitmapHelper, so lines look the same thickness
	 * across screen densities.
	 */
	public static SMPaint getDefaultPaint(Context c)
	{
		SMPaint ret = new SMPaint();
		ret.setPenStyle(PenStyle.DRAW);
		ret.setStrokeWidth(BitmapHelper.dpToPx(c, STANDARD_STROKEWIDTH));
		ret.setAntiAlias(true);
		ret.setDither(false);
		ret.setColor(Color.BLACK);
		ret.setStyle(Style.STROKE);
		ret.setStrokeWidth(BitmapHelper.dpToPx(c, STANDARD_STROKEWIDTH));
		ret.setStrokeJoin(Join.ROUND);	
		ret.setStrokeCap(Cap.ROUND);
		ret.setTextSize(12);
		return ret;
	}

	/**
	 * When set, getSVGFillStyle refers to it by name instead of writing a color.
	 */
	private TransformState gradient = null;
	float textSize = 12;
	private int color = 0;
	private int alpha = 0xFF;
	private int flags = ANTI_ALIAS_FLAG;
	private float strokeWidth = 1;
	/**
	 * Stays -1 until setTransformedStrokeWidth is called; nothing in this class reads it.
	 */
	private float transformedStrokeWidth = -1;
	private Style style = Style.STROKE;
	private PenStyle penStyle = PenStyle.DRAW;
	private MaskFilterType maskFilterType = MaskFilterType.NORMAL;
	private XferModeType xfermodetype = XferModeType.NORMAL;

	/**
	 * Kept by reference, the same array given to DashPathEffect, so SVG export and the copy
	 * constructor can reuse it.
	 */
	protected float[] dashValues;
	private boolean isDashed = false;

	/**
	 * Seeds the copies from the native defaults so the getters agree with super before any setter
	 * runs.
	 */
	public SMPaint() {
		style = super.getStyle();
		flags = super.getFlags();
		strokeWidth = super.getStrokeWidth();
	}

	public SMPaint(int flags) {
		super(flags);
		this.flags = super.getFlags();
	}

	/**
	 * super(p) copies the native state, including any mask filter and transfer mode, so penStyle
	 * is assigned directly and not through setPenStyle, which would rebuild them. The dash effect
	 * is re-created from p's own array, which both paints then share.
	 */
	public SMPaint(SMPaint p) {
		super(p);
		color = p.getColor();
		flags = p.getFlags();
		strokeWidth = p.getStrokeWidth();
		style = p.getStyle();
		xfermodetype = p.xfermodetype;
		maskFilterType = p.maskFilterType;
		alpha = p.alpha;
		this.penStyle = p.getPenStyle();
		isDashed = p.isDashed;
		this.setTextSize(p.getTextSize());
		if (isDashed) {
			this.setDashEffect(p.dashValues);
		}
		if (p.gradient != null) {
			this.gradient = p.gradient.combine(p.gradient);
		}
	}

	public void clearDashEffect() {
		isDashed = false;
		dashValues = null;
		setPathEffect(null);
	}

	public boolean getAntiAlias() {
		return (this.flags & ANTI_ALIAS_FLAG) != 0;
	}

	/**
	 * Radius equals the stroke width with a floor of 1: width 0.4 gives radius 1, width 8 gives
	 * radius 8.
	 */
	protected MaskFilter getBlurFilter() {
		float radius = getStrokeWidth();
		if (radius < 1)
			radius = 1;
		BlurMaskFilter blurFilter = new BlurMaskFilter(radius,
				BlurMaskFilter.Blur.NORMAL);
		return blurFilter;
	}

	protected MaskFilter getEmbossFilter() {
		EmbossMaskFilter embossFilter = new EmbossMaskFilter(new float[] { 1, 1,
				1 }, 0.5f, 6, 3.5f);
		return embossFilter;
	}

	public int getFlags() {
		return flags;
	}

	/**
	 * @return the gradient
	 */
	public TransformState getGradient() {
		return gradient;
	}

	public MaskFilter getMaskFilter() {
		return super.getMaskFilter();
	}

	public PenStyle getPenStyle() {
		return penStyle;
	}

	public String getSVGFillStyle() {
		StringBuilder sb = new StringBuilder();
		int color = getColor();
		// Alpha is scaled to 0..1, e.g. 128 / 255 = 0.5019608.
		float fillOpacity = ((float) getAlpha()) / 255f;

		sb.append("fill:");
		// A gradient fill is written as url(#name) with no fill-opacity.
		if (gradient != null) {
			sb.append("url(#");
			sb.append(gradient.name);
			sb.append(")");
		} else {
			sb.append(SVGConverter.colorToString(color));
			sb.append(";fill-opacity:");
			sb.append(fillOpacity);
		}

		return sb.toString();
	}

	public String getSVGStrikeStyle() {
		StringBuilder sb = new StringBuilder();
		int color = getColor();
		float strokeOpacity = ((float) getAlpha()) / 255f;

		sb.append("stroke:");
		sb.append(SVGConverter.colorToString(color));
		sb.append(";stroke-width:");
		sb.append(getStrokeWidth());
		sb.append(";stroke-linejoin:round;stroke-linecap:round;stroke-opacity:");
		sb.append(strokeOpacity);
		sb.append(";");
		// Values are joined with commas, e.g. {10, 5} writes "stroke-dasharray:10.0,5.0;".
		if (isDashed && dashValues !=null) {
			sb.append("stroke-dasharray:");
			for (int i = 0; i < dashValues.length; i++) {
				sb.append(dashValues[i]);
				if (i < dashValues.length - 1) {
					sb.append(',');
				}
			}
			sb.append(';');
		}

		return sb.toString();
	}

	public float getStrokeWidth() {
		return strokeWidth;
	}

	public Style getStyle() {
		return style;
	}

	/**
	 * @return the transformedStrokeWidth
	 */
	public float getTransformedStrokeWidth() {
		return transformedStrokeWidth;
	}

	@Override public void setAlpha(int a) {
		super.setAlpha(a);
		alpha = a;
	}

	@Override
	public void setAntiAlias(boolean aa) {
		super.setAntiAlias(aa);
		flags = super.getFlags();
	}

	/*
	 * Set paint to emulate pen-like behaviour.
	 */
	public void setArtMode() {
		xfermodetype = XferModeType.NORMAL;
		setStrokeJoin(Join.ROUND); // set the join to round
		setStrokeCap(Cap.ROUND); // set the paint cap to round too
		clearDashEffect();
		setMaskFilter(null);
		setXfermode(null);
	}

	/**
	 * setNormalStyle first removes any earlier filter and transfer mode, such as the eraser's
	 * CLEAR mode; the blur is then built from the current width.
	 */
	public void setBlurStyle() {
		setNormalStyle();
		this.setMaskFilter(getBlurFilter());
	}

	@Override
	public void setColor(int color) {
		super.setColor(color);
		this.color = color;
	}

	public void setDashEffect(float[] values) {
		isDashed = true;
		this.dashValues = values;
		setPathEffect(new DashPathEffect(values, 0));
	}

	@Override
	public void setDither(boolean dither) {
		super.setDither(dither);
		flags = super.getFlags();
	}

	public void setEmbossStyle() {
		setNormalStyle();
		this.setMaskFilter(getEmbossFilter());
	}

	/*
	 * Set paint to eraser-behaviour.
	 */
	public void setEraserMode() {
		// CLEAR makes the pixels under the stroke transparent; dropping the mask filter also
		// resets maskFilterType to NORMAL, so later width changes do not bring back a blur.
		xfermodetype = XferModeType.ERASER;
		setMaskFilter(null);
		setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
	}

	@Override
	public void setFlags(int flags) {
		super.setFlags(flags);
		this.flags = super.getFlags();
	}

	/**
	 * @param gradient
	 *            the gradient to set
	 */
	public void setGradient(TransformState gradient) {
		this.gradient = gradient;
	}

	/**
	 * Records the filter's kind so setStrokeWidth can rebuild it; a filter that is neither blur
	 * nor emboss leaves the earlier kind unchanged.
	 */
	public MaskFilter setMaskFilter(MaskFilter filter) {
		super.setMaskFilter(filter);
		if (filter == null) {
			maskFilterType = MaskFilterType.NORMAL;
			return filter;
		}
		if (filter instanceof BlurMaskFilter) {
			maskFilterType = MaskFilterType.BLUR;
			return filter;
		}
		if (filter instanceof EmbossMaskFilter) {
			maskFilterType = MaskFilterType.EMBOSS;
			return filter;
		}
		return filter;

	}

	public void setNormalStyle() {
		xfermodetype = XferModeType.NORMAL;
		setStrokeJoin(Join.ROUND); // set the join to round
		setStrokeCap(Cap.ROUND); // set the paint cap to round too
		setMaskFilter(null);
		setXfermode(null);
	}

	public void setPenStyle(PenStyle style) {

		// All DRAW_* styles except DRAW itself go to setArtMode, which also clears any dash
		// effect. penStyle is stored only after the paint has been set up.
		switch (style) {
		case DRAW:
			// Paint to show draw mode
			setNormalStyle();
			break;
		case ERASE:
			// Paint to show erase mode
			setEraserMode();
			break;
		case BLUR:
			setNormalStyle();
			setXfermode(null);
			this.setMaskFilter(getBlurFilter());
			break;
		case EMBOSS:
			setNormalStyle();
			setXfermode(null);
			this.setMaskFilter(getEmbossFilter());
			break;
		default:
			setArtMode();
		}
		this.penStyle = style;
	}

	public void setStrokeWidth(float width) {
		super.setStrokeWidth(width);
		this.strokeWidth = width;
		// The blur radius depends on the width, so the filter is rebuilt on every width change.
		// setBlurStyle briefly resets the type to NORMAL through setNormalStyle and then sets it
		// back to BLUR, so the kind survives repeated calls. It never calls setStrokeWidth, so
		// there is no recursion.
		switch (maskFilterType) {
		case BLUR:
			setBlurStyle();
			break;
		case EMBOSS:
			setEmbossStyle();
			break;
		}
	}

	@Override
	public void setStyle(Style style) {
		super.setStyle(style);
		this.style = style;
	}

	@Override
	public void setTextSize(float textSize) {
		super.setTextSize(textSize);
		this.textSize = textSize;
	}

	/**
	 * @param transformedStrokeWidth
	 *            the transformedStrokeWidth to set
	 */
	public void setTransformedStrokeWidth(float transformedStrokeWidth) {
		this.transformedStrokeWidth = transformedStrokeWidth;
	}

}
