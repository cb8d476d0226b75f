/*
 * Picks fixed metrics for one of fourteen CoreFont constants. The constructor matches the font by
 * reference in a chain of branches. The matching branch fills a font name, four bounding extents,
 * an underline position and thickness, and a per-character width table. Nothing in this class
 * changes these fields after construction.
 */
package pdf.core;

import com.pdfjet.CoreFont;

class FontMetrics {
   protected String fontName;
   protected int minX;
   protected int minY;
   protected int maxX;
   protected int maxY;
   protected int underlinePosition;
   protected int underlineThickness;
   /**
    * Points to a static table that every instance for the same font shares; it is not copied, so
    * editing it changes the widths for all of those instances.
    */
   protected int[][] charWidths;

   /**
    * A font that matches no branch, including null, leaves fontName and charWidths null and every
    * int field at 0; nothing is thrown.
    */
   public FontMetrics(CoreFont font) {
      // Each branch assigns all eight fields, so a new font needs one complete branch with its own
      // width table.
      if (font == CoreFont.COURIER) {
         this.fontName = "Courier";
         this.minX = -23;
         this.minY = -250;
         this.maxX = 715;
         this.maxY = 805;
         // Underline position -100 and thickness 50 are the same in all fourteen branches.
         this.underlinePosition = -100;
         this.underlineThickness = 50;
         this.charWidths = CourierWidths.table;
      } else if (font == CoreFont.COURIER_BOLD) {
         // The bold and oblique Courier variants keep minY at -250 but widen the x range; for
         // example, Courier-Oblique reaches maxX 849, against 715 for plain Courier.
         this.fontName = "Courier-Bold";
         this.minX = -113;
         this.minY = -250;
         this.maxX = 749;
         this.maxY = 801;
         this.underlinePosition = -100;
         this.underlineThickness = 50;
         this.charWidths = CourierBoldWidths.table;
      } else if (font == CoreFont.COURIER_OBLIQUE) {
         this.fontName = "Courier-Oblique";
         this.minX = -27;
         this.minY = -250;
         this.maxX = 849;
         this.maxY = 805;
         this.underlinePosition = -100;
         this.underlineThickness = 50;
         this.charWidths = CourierObliqueWidths.table;
      } else if (font == CoreFont.COURIER_BOLD_OBLIQUE) {
         this.fontName = "Courier-BoldOblique";
         this.minX = -57;
         this.minY = -250;
         this.maxX = 869;
         this.maxY = 801;
         this.underlinePosition = -100;
         this.underlineThickness = 50;
         this.charWidths = CourierBoldObliqueWidths.table;
      } else if (font == CoreFont.HELVETICA) {
         this.fontName = "Helvetica";
         this.minX = -166;
         this.minY = -225;
         this.maxX = 1000;
         this.maxY = 931;
         this.underlinePosition = -100;
         this.underlineThickness = 50;
         this.charWidths = HelveticaWidths.table;
      } else if (font == CoreFont.HELVETICA_BOLD) {
         this.fontName = "Helvetica-Bold";
         this.minX = -170;
         this.minY = -228;
         this.maxX = 1003;
         this.maxY = 962;
         this.underlinePosition = -100;
         this.underlineThickness = 50;
         this.charWidths = HelveticaBoldWidths.table;
      } else if (font == CoreFont.HELVETICA_OBLIQUE) {
         this.fontName = "Helvetica-Oblique";
         this.minX = -170;
         this.minY = -225;
         this.maxX = 1116;
         this.maxY = 931;
         this.underlinePosition = -100;
         this.underlineThickness = 50;
         this.charWidths = HelveticaObliqueWidths.table;
      } else if (font == CoreFont.HELVETICA_BOLD_OBLIQUE) {
         this.fontName = "Helvetica-BoldOblique";
         this.minX = -174;
         this.minY = -228;
         this.maxX = 1114;
         this.maxY = 962;
         this.underlinePosition = -100;
         this.underlineThickness = 50;
         this.charWidths = HelveticaBoldObliqueWidths.table;
      } else if (font == CoreFont.TIMES_ROMAN) {
         // Times-Roman and Times-Bold share minX -168, minY -218 and maxX 1000; they differ only
         // in maxY, 898 against 935, and in their width tables.
         this.fontName = "Times-Roman";
         this.minX = -168;
         this.minY = -218;
         this.maxX = 1000;
         this.maxY = 898;
         this.underlinePosition = -100;
         this.underlineThickness = 50;
         this.charWidths = TimesRomanWidths.table;
      } else if (font == CoreFont.TIMES_BOLD) {
         this.fontName = "Times-Bold";
         this.minX = -168;
         this.minY = -218;
         this.maxX = 1000;
         this.maxY = 935;
         this.underlinePosition = -100;
         this.underlineThickness = 50;
         this.charWidths = TimesBoldWidths.table;
      } else if (font == CoreFont.TIMES_ITALIC) {
         this.fontName = "Times-Italic";
         this.minX = -169;
         this.minY = -217;
         this.maxX = 1010;
         this.maxY = 883;
         this.underlinePosition = -100;
         this.underlineThickness = 50;
         this.charWidths = TimesItalicWidths.table;
      } else if (font == CoreFont.TIMES_BOLD_ITALIC) {
         this.fontName = "Times-BoldItalic";
         this.minX = -200;
         this.minY = -218;
         this.maxX = 996;
         this.maxY = 921;
         this.underlinePosition = -100;
         this.underlineThickness = 50;
         this.charWidths = TimesBoldItalicWidths.table;
      } else if (font == CoreFont.SYMBOL) {
         this.fontName = "Symbol";
         this.minX = -180;
         this.minY = -293;
         this.maxX = 1090;
         this.maxY = 1010;
         this.underlinePosition = -100;
         this.underlineThickness = 50;
         this.charWidths = SymbolWidths.table;
      } else if (font == CoreFont.ZAPF_DINGBATS) {
         // ZapfDingbats is the only font whose minX, -1, is close to zero; every other branch uses
         // -23 or lower.
         this.fontName = "ZapfDingbats";
         this.minX = -1;
         this.minY = -143;
         this.maxX = 981;
         this.maxY = 820;
         this.underlinePosition = -100;
         this.underlineThickness = 50;
         this.charWidths = ZapfDingbatsWidths.table;
      }
   }
}
