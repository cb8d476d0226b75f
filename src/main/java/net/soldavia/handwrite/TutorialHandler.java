package net.soldavia.handwrite;

import android.graphics.Rect;

import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetSequence;

/**
 * Class showing the tutorial
 */
public class TutorialHandler {
	public DrawActivity drawActivity;
	boolean started = false;
	
	public TutorialHandler(DrawActivity drawActivity) {
		super();
		this.drawActivity = drawActivity;
	}
	
	public void start() {

		//we push a pre draw handler on the drawview, it will run the first time 
		//the view is drawn correctly - and we run it exactly once!
		drawActivity.getDrawView().getViewTreeObserver().addOnPreDrawListener(() -> {
            if (!started) {

                TapTarget[] targets = new TapTarget[3];
                //1st tip highlights the drawer menu button
                targets[0] = TapTarget.forToolbarMenuItem(drawActivity.getToolbar(), R.id.drawerButton, "HandWrite Pro", "Welcome to the Tutorial!");

                //2nd tip highlights the drawing area
                int w = drawActivity.getWindow().getDecorView().getWidth();
                int h = drawActivity.getWindow().getDecorView().getHeight();
                // A 20×20 square centred in the window, e.g. 1080×1920 gives (530, 950, 550, 970).
                Rect rect = new Rect(w / 2 - 10, h / 2 - 10, w / 2 + 10, h / 2 + 10);
                targets[1] = TapTarget.forBounds(rect, "Drawing area", "draw here with your finger or a stylus");

                //3rd tip again highlights the drawer menu button
                targets[2] = TapTarget.forToolbarMenuItem(drawActivity.getToolbar(), R.id.drawerButton, "Open this for options...");

                new TapTargetSequence(drawActivity).targets(
                        targets
                ).continueOnCancel(true).start();
                started = true;
            }
            return true;
        });


	}

	
}
