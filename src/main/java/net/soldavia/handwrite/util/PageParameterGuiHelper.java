/*
 * Translates between a PageParameter and three spinners using fixed position indices. Size
 * positions 0–7 map to ENDLESS, A4, A5, A6, EXECUTIVE, LETTER, LEGAL and CUSTOM; type positions
 * 0–2 map to NONE, RULED and GRAPH; orientation positions 0–1 map to VERTICAL and HORIZONTAL.
 * setPageParameter must be called first. setSpinnerSelections pushes the parameter into the
 * spinners, and refreshPageParameterFromSpinners writes the selections back. Both methods' index
 * tables must match the spinners' item order.
 */
package net.soldavia.handwrite.util;

import android.widget.Spinner;

import net.soldavia.scribmasterlib.page.PageParameter;
import net.soldavia.scribmasterlib.page.PageParameter.Orientation;
import net.soldavia.scribmasterlib.page.PageParameter.PageSize;
import net.soldavia.scribmasterlib.page.PageParameter.PageType;

public class PageParameterGuiHelper {
	
	/**
	 * Mutated in place by refreshPageParameterFromSpinners, so the caller's object sees the
	 * changes.
	 */
	protected PageParameter pageParameter;
	
	/**
	 * The old values are captured before the switches. A position with no case, such as -1 when
	 * nothing is selected, leaves that field unchanged. Returns true if any of the three fields
	 * changed; moving the size spinner from 1 to 2 (A4 to A5) returns true, and reselecting the
	 * same items returns false.
	 */
	public boolean refreshPageParameterFromSpinners(Spinner paperSizeSpinner,
			Spinner pageNumberSpinner, Spinner orientationSpinner) {
		int sizeChooserState = paperSizeSpinner.getSelectedItemPosition();
		PageSize size = pageParameter.getSize();
		PageType pageNumberStyle = pageParameter.getType();
		Orientation orientation = pageParameter.getOrientation();
		switch (sizeChooserState) {
		case 0:
			pageParameter.setSize(PageSize.ENDLESS);
			break;
		case 1:
			pageParameter.setSize(PageSize.A4);
			break;
		case 2:
			pageParameter.setSize(PageSize.A5);
			break;
		case 3:
			pageParameter.setSize(PageSize.A6);
			break;
		case 4:
			pageParameter.setSize(PageSize.EXECUTIVE);
			break;
		case 5:
			pageParameter.setSize(PageSize.LETTER);
			break;
		case 6:
			pageParameter.setSize(PageSize.LEGAL);
			break;
		case 7:
			pageParameter.setSize(PageSize.CUSTOM);
			break;
		}
		
		switch (pageNumberSpinner.getSelectedItemPosition()) {
		case 0:
			pageParameter.setType(PageType.NONE);
			break;
		case 1:
			pageParameter.setType(PageType.RULED);
			break;
		case 2:
			pageParameter.setType(PageType.GRAPH);
			break;
		
		}
		switch (orientationSpinner.getSelectedItemPosition()) {
		case 0:
			pageParameter.setOrientation(Orientation.VERTICAL);
			break;
		case 1:
			pageParameter.setOrientation(Orientation.HORIZONTAL);
			break;
		}
		boolean redraw = false;
		if (orientation != pageParameter.getOrientation() || size != pageParameter.getSize()
				|| pageNumberStyle != pageParameter.getType()) {
			redraw = true;
		}
		return redraw;
	}

	public void setPageParameter(PageParameter pageParameter) {
		this.pageParameter  = pageParameter;
		
	}
	
	/**
	 * An enum value with no case here leaves that spinner's current selection untouched.
	 */
	public void setSpinnerSelections(Spinner paperSizeSpinner,
			Spinner pageNumberSpinner, Spinner orientationSpinner) {
		switch (pageParameter.getSize()) {
		case ENDLESS:
			paperSizeSpinner.setSelection(0);
			break;
		case A4:
			paperSizeSpinner.setSelection(1);
			break;
		case A5:
			paperSizeSpinner.setSelection(2);
			break;
		case A6:
			paperSizeSpinner.setSelection(3);
			break;
		case EXECUTIVE:
			paperSizeSpinner.setSelection(4);
			break;
		case LETTER:
			paperSizeSpinner.setSelection(5);
			break;
		case LEGAL:
			paperSizeSpinner.setSelection(6);
			break;
		case CUSTOM:
			paperSizeSpinner.setSelection(7);
			break;
		}
		switch (pageParameter.getType()) {
		case NONE:
			pageNumberSpinner.setSelection(0);
			break;
		case RULED:
			pageNumberSpinner.setSelection(1);
			break;
		case GRAPH:
			pageNumberSpinner.setSelection(2);
			break;
		}
		
		
		switch (pageParameter.getOrientation()) {
		case VERTICAL:
			orientationSpinner.setSelection(0);
			break;
		case HORIZONTAL:
			orientationSpinner.setSelection(1);
			break;
		}
		
	}

	

}
