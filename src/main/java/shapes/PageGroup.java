package shapes;

import net.soldavia.scribmasterlib.page.PageParameter;
import net.soldavia.scribmasterlib.svglib.tree.SVGGroup;

/**
 * Page settings start at null, zero or false. The setters store values as given, with no checks or
 * recalculation.
 */
public class PageGroup extends SVGGroup {
    protected PageParameter pageParameter = null;
    protected float pageWidth = 0;
    protected float pageHeight = 0;
    protected float offsetX = 0;
    protected float offsetY = 0;
    protected boolean landscape = false;

    public PageParameter getPageParameter() {
        return pageParameter;
    }

    public float getOffsetY() {
        return offsetY;
    }

    public float getOffsetX() {
        return offsetX;
    }

    public boolean isLandscape() {
        return landscape;
    }

    public void setLandscape(boolean landscape) {
        this.landscape = landscape;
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

    public void setOffsetX(float offsetX) {

        this.offsetX = offsetX;
    }

    public void setOffsetY(float offsetY) {

        this.offsetY = offsetY;
    }

}
