package pdf.core;

import com.pdfjet.CoreFont;
import com.pdfjet.Font;
import com.pdfjet.GraphicsState;
import com.pdfjet.PDF;
import com.pdfjet.PDFobj;
import com.pdfjet.Page;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A PDFjet page with what the exporter needs beyond it: a transform given as an Android matrix,
 * a turn of the drawing, and resources (alpha states, fonts, images) on pages read from a
 * template PDF. PDFjet writes y from the top of the page (it writes height - y), so a matrix
 * m of that top-down space is written as F m F, F being that flip.
 */
public class PdfCanvas extends Page {
   private final Map<String, Integer> states = new HashMap<String, Integer>();
   private final Map<CoreFont, Font> fonts = new HashMap<CoreFont, Font>();

   /** A new page of the given size in points, added to the document. */
   public PdfCanvas(PDF pdf, float[] pageSize) throws Exception {
      super(pdf, pageSize);
   }

   /** A page of a template read with PDF.read; complete() adds the drawing to it. */
   public PdfCanvas(PDF pdf, Map<Integer, PDFobj> objects, PDFobj page) throws Exception {
      super(pdf, objects, page);
   }

   /** A blank page of the given size appended to the template's page tree. */
   public PdfCanvas(PDF pdf, Map<Integer, PDFobj> objects, float[] pageSize) throws Exception {
      super(pdf, objects, newPage(objects, pageSize));
   }

   private static PDFobj newPage(Map<Integer, PDFobj> objects, float[] size) {
      PDFobj root = null;
      for (PDFobj obj : objects.values()) {
         if (obj.getValue("/Type").equals("/Pages") && obj.getValue("/Parent").equals("")) {
            root = obj;
         }
      }
      List<String> rootDict = root.getDict();
      PDFobj page = new Obj(objects, null, "<<", "/Type", "/Page", "/Parent", rootDict.get(0), "0", "R",
            "/MediaBox", "[", "0", "0", num(size[0]), num(size[1]), "]",
            "/Resources", "<<", ">>", "/Contents", "[", "]", ">>");
      int kids = rootDict.indexOf("/Kids");
      kids += rootDict.subList(kids, rootDict.size()).indexOf("]");
      rootDict.addAll(kids, Arrays.asList(String.valueOf(page.getNumber()), "0", "R"));
      int count = rootDict.indexOf("/Count") + 1;
      rootDict.set(count, String.valueOf(Integer.parseInt(rootDict.get(count)) + 1));
      return page;
   }

   /**
    * Concatenates the Android matrix values (MSCALE_X, MSKEW_X, MTRANS_X, MSKEW_Y, MSCALE_Y,
    * MTRANS_Y, ...) to the current transform.
    */
   public void setTransform(float[] m) throws IOException {
      concat(m[0], m[1], m[2], m[3], m[4], m[5]);
   }

   /**
    * Turns a drawing that fills a w by h box by the angle (degrees, clockwise as on the screen)
    * so that it fits a page of the other orientation. On a page of the drawing's own orientation
    * it is already in place and nothing is turned.
    */
   public void rotate(int angle, float w, float h) throws IOException {
      if ((w > h) == (getWidth() > getHeight())) {
         return;
      }
      double a = Math.toRadians(angle);
      float cos = (float) Math.round(Math.cos(a) * 1e6) / 1e6f;
      float sin = (float) Math.round(Math.sin(a) * 1e6) / 1e6f;
      // the turned box starts at the smallest x and y of its corners; move that to the origin
      float minX = Math.min(0, cos * w) + Math.min(0, -sin * h);
      float minY = Math.min(0, sin * w) + Math.min(0, cos * h);
      concat(cos, -sin, -minX, sin, cos, -minY);
   }

   private void concat(float sx, float kx, float tx, float ky, float sy, float ty) throws IOException {
      float h = getHeight();
      append(num(sx) + " " + num(-ky) + " " + num(-kx) + " " + num(sy) + " " + num(kx * h + tx) + " "
            + num(h - sy * h - ty) + " cm\n");
   }

   /** A PDF number: plain digits, never the exponent form of Float.toString. */
   static String num(float value) {
      return new BigDecimal(Float.toString(value)).stripTrailingZeros().toPlainString();
   }

   /**
    * Wraps the template page's own content in q/Q, so a transform it leaves open (as Google Docs
    * pages do) does not reach the drawing.
    */
   public void adjustForGoogleDocs() throws IOException {
      PDFobj q = new Obj(objects, "q\n".getBytes(), "<<", "/Length", "2", ">>", "stream");
      List<String> dict = pageObj.getDict();
      int i = dict.indexOf("/Contents") + 1;
      List<String> ref = Arrays.asList(String.valueOf(q.getNumber()), "0", "R");
      if (dict.get(i).equals("[")) {
         dict.addAll(i + 1, ref);
      } else {
         dict.addAll(i, ref);
         dict.add(i, "[");
         dict.add(i + 7, "]");
      }
      append("Q\n");
   }

   /**
    * Adds the state as an ExtGState of this template page and returns its number for
    * useGraphicsState; equal states share one.
    */
   public int addGraphicsState(GraphicsState state) {
      String key = state.get_CA() + " " + state.get_ca();
      Integer n = states.get(key);
      if (n == null) {
         n = new Obj(objects, null, "<<", "/Type", "/ExtGState", "/CA", num(state.get_CA()),
               "/ca", num(state.get_ca()), ">>").getNumber();
         addResource("/ExtGState", "/Alpha" + n, n);
         states.put(key, n);
      }
      return n;
   }

   public void useGraphicsState(int state) throws IOException {
      append("/Alpha" + state + " gs\n");
   }

   /** PDFjet's font of a template page, once per page, also where the page had no fonts yet. */
   @Override
   public Font addFontResource(CoreFont coreFont) {
      Font font = fonts.get(coreFont);
      if (font == null) {
         addResource("/Font", null, 0);
         font = super.addFontResource(coreFont);
         fonts.put(coreFont, font);
      }
      return font;
   }

   boolean isTemplatePage() {
      return pageObj != null;
   }

   /** Draws an image object of the template, w by h pixels, at the origin of the transform. */
   void drawImage(byte[] stream, int w, int h, String... dict) throws IOException {
      int n = new Obj(objects, stream, dict).getNumber();
      addResource("/XObject", "/Im" + n, n);
      append("q " + w + " 0 0 " + h + " 0 " + num(getHeight() - h) + " cm /Im" + n + " Do Q\n");
   }

   int addObject(byte[] stream, String... dict) {
      return new Obj(objects, stream, dict).getNumber();
   }

   /**
    * Enters name as an entry of the kind (/Font, /XObject, /ExtGState) in this page's resources,
    * making the kind's dictionary where it is missing; a null name only makes sure it exists.
    */
   private void addResource(String kind, String name, int number) {
      List<String> dict = pageObj.getDict();
      int i = dict.indexOf("/Resources");
      if (i < 0) {
         // resources inherited from the page tree are copied onto the page, so they stay in force
         List<String> own = Arrays.asList("<<", ">>");
         for (PDFobj node = pageObj; !node.getValue("/Parent").isEmpty(); ) {
            List<String> parent = (node = objects.get(Integer.valueOf(node.getValue("/Parent")))).getDict();
            int r = parent.indexOf("/Resources");
            if (r >= 0) {
               own = parent.subList(r + 1, parent.get(r + 1).equals("<<") ? end(parent, r + 1) + 1 : r + 4);
               break;
            }
         }
         i = dict.indexOf("<<") + 1;
         dict.addAll(i, own);
         dict.add(i, "/Resources");
      }
      if (!dict.get(i + 1).equals("<<")) {
         dict = objects.get(Integer.valueOf(dict.get(i + 1))).getDict();
         i = dict.indexOf("<<") - 1;
      }
      int start = i + 1;
      int depth = 0;
      for (int j = start, stop = end(dict, start); j < stop; j++) {
         String token = dict.get(j);
         if (token.equals("<<")) {
            depth++;
         } else if (token.equals(">>")) {
            depth--;
         } else if (depth == 1 && token.equals(kind)) {
            if (!dict.get(j + 1).equals("<<")) {
               dict = objects.get(Integer.valueOf(dict.get(j + 1))).getDict();
               j = dict.indexOf("<<") - 1;
            }
            if (name != null) {
               dict.addAll(j + 2, Arrays.asList(name, String.valueOf(number), "0", "R"));
            }
            return;
         }
      }
      dict.addAll(start + 1, name == null ? Arrays.asList(kind, "<<", ">>")
            : Arrays.asList(kind, "<<", name, String.valueOf(number), "0", "R", ">>"));
   }

   /** The index of the ">>" that closes the "<<" at start. */
   private static int end(List<String> dict, int start) {
      int depth = 0;
      for (int j = start; ; j++) {
         if (dict.get(j).equals("<<")) {
            depth++;
         } else if (dict.get(j).equals(">>") && --depth == 0) {
            return j;
         }
      }
   }

   /**
    * A new object of the template, numbered after the last. PDF.addObjects writes the tokens of
    * an object read from a file (offset not 0) as they stand, so the tokens start with
    * "n 0 obj" and a stream's end with its /Length and "stream".
    */
   private static class Obj extends PDFobj {
      Obj(Map<Integer, PDFobj> objects, byte[] data, String... tokens) {
         super(1);
         number = Collections.max(objects.keySet()) + 1;
         dict.addAll(Arrays.asList(String.valueOf(number), "0", "obj"));
         dict.addAll(Arrays.asList(tokens));
         stream = data;
         objects.put(number, this);
      }
   }
}
