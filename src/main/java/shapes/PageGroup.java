/*
 * Holds a page's parameter object, its page and pixel sizes, and a sized flag as plain fields on
 * an SVG group. No value is derived from another, so whoever sizes the page must set each field
 * itself.
 */
package shapes;

import net.soldavia.scribmasterlib.page.PageParameter;
import net.soldavia.scribmasterlib.svglib.tree.SVGGroup;

public class PageGroup extends SVGGroup {
    protected PageParameter pageParameter = null;
    /**
     * Page sizes can be set from outside but are read only by subclasses or code in this package.
     */
    protected float pageWidth = 0;
    protected float pageHeight = 0;
    protected float pixelWidth = 0;
    protected float pixelHeight = 0;
    /**
     * None of the size setters changes this flag, so callers must set it separately after sizing.
     */
    protected boolean sized = false;

    public PageParameter getPageParameter() {
        return pageParameter;
    }

    public float getPixelHeight() {
        return pixelHeight;
    }

    public float getPixelWidth() {
        return pixelWidth;
    }

    public boolean isSized() {
        return sized;
    }

    public void setSized(boolean sized) {
        this.sized = sized;
    }

    public void setPageParameter(PageParameter pageParameter) {
        this.pageParameter = pageParameter;
    }

    public void setPageWidth(float pageWidth) {

        this.pageWidth = pageWidth;
    }

    public void setPageHeight(float pageHeight) {

        this.pageHeight = pageHeight;
    }

    public void setPixelWidth(float pixelWidth) {

        this.pixelWidth = pixelWidth;
    }

    public void setPixelHeight(float pixelHeight) {

        this.pixelHeight = pixelHeight;
    }

}
