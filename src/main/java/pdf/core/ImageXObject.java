package pdf.core;

import com.pdfjet.Image;
import com.pdfjet.ImageType;
import com.pdfjet.PDF;
import com.pdfjet.PNGImage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A PNG (type 1) or JPEG (type 0) image, drawn at its pixel size at the origin of the canvas
 * transform. On a new page it is PDFjet's Image; on a page of a template PDF, where PDFjet's
 * Image has no way in, it becomes an image object of the template in that page's resources.
 */
public class ImageXObject {
   private final PDF pdf;
   private final byte[] data;
   private final int type;

   public ImageXObject(PDF pdf, InputStream input, int type) throws IOException {
      this.pdf = pdf;
      this.type = type;
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      byte[] buffer = new byte[8192];
      for (int n; (n = input.read(buffer)) > 0; ) {
         out.write(buffer, 0, n);
      }
      input.close();
      data = out.toByteArray();
   }

   public void drawOn(PdfCanvas canvas) throws Exception {
      if (!canvas.isTemplatePage()) {
         new Image(pdf, new ByteArrayInputStream(data), type).drawOn(canvas);
         return;
      }
      if (type == ImageType.PNG) {
         PNGImage png = new PNGImage(new ByteArrayInputStream(data));
         int w = png.getWidth();
         int h = png.getHeight();
         boolean gray = png.getColorType() == 0;
         String bits = String.valueOf(gray ? png.getBitDepth() : png.getBitDepth() == 16 ? 16 : 8);
         if (!gray && png.getBitDepth() != 16 && png.getAlpha() != null) {
            bits += " /SMask " + canvas.addObject(png.getAlpha(), image(w, h, "/FlateDecode", "/DeviceGray", "8",
                  png.getAlpha().length)) + " 0 R";
         }
         canvas.drawImage(png.getData(), w, h,
               image(w, h, "/FlateDecode", gray ? "/DeviceGray" : "/DeviceRGB", bits, png.getData().length));
         return;
      }
      // JPEG: size and colour components from the start-of-frame segment
      for (int i = 2; i + 9 < data.length; i += 2 + ((data[i + 2] & 0xff) << 8 | data[i + 3] & 0xff)) {
         int marker = data[i + 1] & 0xff;
         if (marker >= 0xc0 && marker <= 0xcf && marker != 0xc4 && marker != 0xc8 && marker != 0xcc) {
            int h = (data[i + 5] & 0xff) << 8 | data[i + 6] & 0xff;
            int w = (data[i + 7] & 0xff) << 8 | data[i + 8] & 0xff;
            int components = data[i + 9] & 0xff;
            String space = components == 1 ? "/DeviceGray" : components == 4 ? "/DeviceCMYK" : "/DeviceRGB";
            canvas.drawImage(data, w, h, image(w, h, "/DCTDecode", space, "8", data.length));
            return;
         }
      }
      throw new IOException("No JPEG frame found");
   }

   private static String[] image(int w, int h, String filter, String space, String bits, int length) {
      return new String[] {"<<", "/Type", "/XObject", "/Subtype", "/Image", "/Filter", filter,
            "/Width", String.valueOf(w), "/Height", String.valueOf(h), "/ColorSpace", space,
            "/BitsPerComponent " + bits, "/Length", String.valueOf(length), ">>", "stream"};
   }
}
