/*
 * Keeps a page's settings: sheet size and orientation, ruling type and its line spacing, zoom,
 * offset, numbering, label, title, dates and a map of string properties. Choosing a size fills in
 * width and height, and choosing a type fills in the line spacings. Most structural setters then
 * call the empty onParameterChanged hook so a subclass can react. Readers such as PageGrid take
 * the oriented width and height and the spacings, with Float.MAX_VALUE standing for unbounded size
 * or no lines.
 */
package net.soldavia.scribmasterlib.page;

import android.graphics.Matrix;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class PageParameter {

	public enum PageSize {
		ENDLESS("ENDLESS"), A4("A4"), A5("A5"), A6("A6"), EXECUTIVE(
				"EXECUTIVE"), LETTER("LETTER"), LEGAL("LEGAL"), CUSTOM("CUSTOM");

		private final String name;

		private PageSize(String s) {
			name = s;
		}

		/**
		 * Unknown names fall back to ENDLESS, and a null name throws NullPointerException from
		 * s.equals.
		 */
		public static PageSize fromName(String s) {
			if (s.equals("A4")) {
				return A4;
			}
			if (s.equals("A5")) {
				return A5;
			}
			if (s.equals("A6")) {
				return A6;
			}
			if (s.equals("EXECUTIVE")) {
				return EXECUTIVE;
			}
			if (s.equals("LETTER")) {
				return LETTER;
			}
			if (s.equals("LEGAL")) {
				return LEGAL;
			}
			if (s.equals("CUSTOM")) {
				return CUSTOM;
			}
			return ENDLESS;
		}

		@Override
		public String toString() {
			return name;
		}
	}

	public enum PageType {
		NONE("NONE"), RULED("RULED"), GRAPH("GRAPH");

		private final String name;

		private PageType(String s) {
			name = s;
		}

		/**
		 * Any name other than RULED or GRAPH yields NONE.
		 */
		public static PageType fromName(String s) {
			if (s.equals("RULED")) {
				return RULED;
			}
			if (s.equals("GRAPH")) {
				return GRAPH;
			}
			return NONE;
		}

		@Override
		public String toString() {
			return name;
		}
	}

	public enum Orientation {
		HORIZONTAL("horizontal"), VERTICAL("vertical");

		private final String name;

		private Orientation(String s) {
			name = s;
		}

		/**
		 * Names are lower case here, and anything unmatched yields VERTICAL, the same as the
		 * constructor's default.
		 */
		public static Orientation fromName(String s) {
			if (s.equals("horizontal")) {
				return HORIZONTAL;
			}
			if (s.equals("vertical")) {
				return VERTICAL;
			}
			return VERTICAL;
		}

		@Override
		public String toString() {
			return name;
		}
	}

	/**
	 * Distance between vertical lines; Float.MAX_VALUE means none, which is how RULED pages get
	 * horizontal lines only.
	 */
	protected float lineSpacingX;
	protected float lineSpacingY;
	protected float width;
	protected float height;
	protected float zoom;
	protected float offset;
	protected float lineSpacingFactor;
	protected Matrix transform;
	protected int gridRows;
	protected Date creationDate;
	protected Date modificationDate;

	protected int gridColumns;

	protected String title;

	protected String label;

	protected int pageNumber;

	protected int pageIndex;

	protected PageSize size;

	protected PageType type;

	protected boolean gridEnabled;

	protected Orientation orientation;
	/**
	 * Raw map whose values setProperty stores as Strings. getProperty casts back, so values put
	 * through the map from getProperties must be Strings too.
	 */
	private final HashMap properties;

	/**
	 * Protected so instances come from create or subclasses; width and height stay 0 until a size
	 * or setDimensions supplies them.
	 */
	protected PageParameter() {
		// default no grid
		lineSpacingX = Float.MAX_VALUE;
		lineSpacingY = Float.MAX_VALUE;
		zoom = 1.0f;
		offset = 0.0f;
		lineSpacingFactor = 1.0f;
		transform = null;
		label = null;
		pageNumber = 0;
		pageIndex = 0;
		type = PageType.NONE;
		gridEnabled = false;
		orientation = Orientation.VERTICAL;
		properties = new HashMap();
	}

	/**
	 * Static factory to create a default instance
	 */
	public static PageParameter create(PageSize size) {
		// Example: create(CUSTOM) keeps width and height at 0, since CUSTOM leaves the dimensions
		// as they are.
		PageParameter instance = new PageParameter();
		instance.setSize(size);
		return instance;
	}

	public void setCreationDate(Date date) {
		creationDate = date;
	}

	public void setGridEnabled(boolean enabled) {
		gridEnabled = enabled;
	}

	public void setOffset(float offset) {
		this.offset = offset;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setOrientation(Orientation o) {
		orientation = o;
		onParameterChanged();
	}

	/*
	 * Dimensions for all page types
	 */
	public void setDimensions(float width, float height) {
		this.width = width;
		this.height = height;
		onParameterChanged();
	}

	/*
	 * The kind of page, for example A4 or free-flowing endless
	 */
	public void setSize(PageSize size) {
		// Dimensions are stored portrait, width before height, and orientation swaps them only
		// when they are read through getOrientedWidth or getOrientedHeight. The hook fires once
		// inside setDimensions and again below.
		switch (size) {
		case ENDLESS:
			setDimensions(Float.MAX_VALUE, Float.MAX_VALUE);
			break;
		case EXECUTIVE:
			setDimensions(184f, 267f);
			break;
		case A4:
			setDimensions(210f, 297f);
			break;
		case A5:
			setDimensions(148f, 210f);
			break;
		case A6:
			setDimensions(105f, 148f);
			break;
		case LETTER:
			setDimensions(216f, 279f);
			break;
		case LEGAL:
			setDimensions(216f, 356f);
			break;
		case CUSTOM:
			// custom pages keep their current dimensions
			break;
		default:
			setDimensions(Float.MAX_VALUE, Float.MAX_VALUE);
			break;
		}
		// size is assigned after the dimension switch, so a hook run from setDimensions still sees
		// the previous size.
		this.size = size;
		onParameterChanged();
	}

	/*
	 * The line grid spacing is set with these values
	 */
	public void setType(PageType type) {
		this.type = type;
		// Spacings are in page units before zoom; PageGrid multiplies them by zoom, and drawGrid
		// also by the view scale.
		switch (type) {
		case NONE:
			lineSpacingX = Float.MAX_VALUE;
			lineSpacingY = Float.MAX_VALUE;
			break;
		case RULED:
			lineSpacingX = Float.MAX_VALUE;
			lineSpacingY = 8f;
			break;
		case GRAPH:
			lineSpacingX = 5f;
			lineSpacingY = 5f;
			break;
		default:
			break;
		}
		onParameterChanged();
	}

	public void setZoom(float zoom) {
		this.zoom = zoom;
	}

	public void setLineSpacingFactor(float spacingFactor) {
		lineSpacingFactor = spacingFactor;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setGridRows(int gridRows) {
		this.gridRows = gridRows;
		onParameterChanged();
	}

	public void setGridColumns(int gridColumns) {
		this.gridColumns = gridColumns;
		onParameterChanged();
	}

	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}

	/**
	 * Empty hook. It is called after size, type, orientation, dimensions, grid rows/columns and
	 * page number change, but not after zoom, offset, page index, label or dates.
	 */
	public void onParameterChanged() {
	}

	public int getPageNumber() {
		return pageNumber;
	}

	public Date getModificationDate() {
		return modificationDate;
	}

	public Date getCreationDate() {
		return creationDate;
	}

	public Matrix getTransform() {
		return transform;
	}

	public float getOffset() {
		return offset;
	}

	/**
	 * Pixels per millimetre the document was saved with (kept in offset); 0 when unknown.
	 */
	public float getOldSize() {
		// Reads the same field as getOffset.
		return offset;
	}

	/**
	 * Pixels per millimetre of this display (the zoom).
	 */
	public float getNewSize() {
		return zoom;
	}

	public float getOrientedHeight() {
		// Example: A4 is stored as 210 by 297, so HORIZONTAL makes this 210 and getOrientedWidth
		// 297.
		return orientation == Orientation.VERTICAL ? height : width;
	}

	public float getLineSpacingX() {
		return lineSpacingX;
	}

	public float getLineSpacingY() {
		return lineSpacingY;
	}

	public String getTitle() {
		return title;
	}

	public Orientation getOrientation() {
		return orientation;
	}

	public PageSize getSize() {
		return size;
	}

	public PageType getType() {
		return type;
	}

	public float getZoom() {
		return zoom;
	}

	public float getLineSpacingFactor() {
		return lineSpacingFactor;
	}

	public String getLabel() {
		return label;
	}

	public int getGridRows() {
		return gridRows;
	}

	public int getGridColumns() {
		return gridColumns;
	}

	public int getPageIndex() {
		return pageIndex;
	}

	public String getProperty(String name) {
		return (String) properties.get(name);
	}

	/**
	 * Returns the live map, so changes made through it are seen by getProperty.
	 */
	public Map getProperties() {
		return properties;
	}

	public float getOrientedWidth() {
		return orientation == Orientation.VERTICAL ? width : height;
	}

	public boolean isGridEnabled() {
		return gridEnabled;
	}

	public void setProperty(String name, String value) {
		properties.put(name, value);
	}

	public void setPageNumber(int number) {
		pageNumber = number;
		onParameterChanged();
	}

	public void setModificationDate(Date date) {
		modificationDate = date;
	}
}
