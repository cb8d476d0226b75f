package net.soldavia.handwrite.pdf;

/**
 * Helps calculating PDF Units (pt). PDF Units are relative to a resolution of 72 (inch) dpi.
 */
public class PDFUnitCalculator {
	
	private PDFUnitCalculator() {
		// prevent instantiating
	}
	
	/**
	 * Convert a value in MM to PDF Units (points) at 72pt/inch.
	 * @param mm value in millimeters
	 * @return value in PDF Points
	 */
	public static final float MMToPDFUnit(float mm)	{
		// 25.4 mm per inch, so 210 mm gives about 595.3 pt.
		return mm*72f/25.4f;
	}
	
	/**
	 * Converts a value in PDFUnits (points at 72 points per inch) to MM.
	 * @param pdfUnits value in points at 72pt/inch.
	 * @return value in mm
	 */
	public static final float PDFUnitToMM(float pdfUnits) {
		// Inverse of MMToPDFUnit: 72 pt gives 25.4 mm.
		return pdfUnits*25.4f/72f;
	}
	

}
