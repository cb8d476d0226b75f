package net.soldavia.handwrite.widgets;

/**
 * One entry of a line-type or arrow spinner: the drawable shown for it.
 */
public class LineSpinnerModel {
	private final int imageId;

	public LineSpinnerModel(int imageId) {
		this.imageId = imageId;
	}

	public int getImageId() {
		return imageId;
	}
}
