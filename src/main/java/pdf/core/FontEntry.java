/*
 * Plain holder for one font's name, style, box geometry and encoding, all filled in by the single
 * constructor.
 */
package pdf.core;

class FontEntry {
   protected String name;
   protected String style;
   protected float boxX;
   protected float boxY;
   protected float boxWidth;
   protected float boxHeight;
   protected int index;
   protected String encoding;
   protected String displayName = null;
   protected String shortName = null;
   protected String note = "TODO";

   protected FontEntry(
           String name, String style, float boxX, float boxY, float boxWidth, float boxHeight, String encoding, String displayName, String shortName) {
      this.name = name;
      this.style = style;
      this.boxX = boxX;
      this.boxY = boxY;
      this.boxWidth = boxWidth;
      this.boxHeight = boxHeight;
      this.encoding = encoding;
      // A null display name or short name falls back to name, so both are non-null whenever name
      // is; index is never set here and stays 0.
      this.displayName = displayName == null ? name : displayName;
      this.shortName = shortName != null ? shortName : name;
   }
}
