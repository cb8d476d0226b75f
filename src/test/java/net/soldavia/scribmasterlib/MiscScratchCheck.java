package net.soldavia.scribmasterlib;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.util.TypedValue;
import java.io.File;
import org.junit.Test;
import net.soldavia.scribmasterlib.page.LayerStack;
import net.soldavia.scribmasterlib.page.PageParameter;

public class MiscScratchCheck extends DrawViewTestBase {
	@Test
	public void run() throws Exception {
		view.getPageParameter().setSize(PageParameter.PageSize.A4);
		view.getPageParameter().setGridEnabled(true);
		view.getPageParameter().setType(PageParameter.PageType.GRAPH);
		view.updatePageState();
		view.getPaint().setColor(0x800000ff);
		view.getPaint().setStrokeWidth(8);
		stroke(40, 60, 120, 80, 200, 100, 250, 200);
		view.getPaint().setColor(0xffcc0000);
		view.drawTextAt("Hello PDF", 100, 300, 40);
		idle();
		Bitmap b = Bitmap.createBitmap(80, 50, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.GREEN);
		view.manipulationController.insertImage(b);
		idle();
		System.out.println("ELEMENTS " + elements());
		for (String t : new String[] { null, "/tmp/misc-tpl.pdf" }) {
			float mm = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, 1, activity.getResources().getDisplayMetrics());
			PageParameter p = view.getPageParameter();
			File out = new File("/tmp/scratch-" + (t == null ? "plain" : "tpl") + ".pdf");
			app.export.PdfExporter exporter = new app.export.PdfExporter(out.getPath(), t,
					new RectF(0, 0, p.getOrientedWidth() * mm, p.getOrientedHeight() * mm), p, activity, view.getPageDecorationColor());
			for (Object page : view.getPageContainer()) exporter.drawPage((LayerStack) page);
			exporter.close();
		}
	}
}
