/*
 * Shows a popup that imports a photo from the gallery, the camera or the clipboard. The gallery
 * and camera buttons turn off save-on-pause in the draw view's load/save component, then dismiss
 * the popup. They then pass an intent to the caller's StartActivityCallback with request code 1001
 * or 1002, so the caller's result handling can tell the two sources apart. The camera writes to
 * the photoUri the caller supplies. The clipboard button runs the caller's paste runnable, or is
 * hidden when none is given.
 */
package net.soldavia.handwrite.quickactions;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import com.google.android.material.button.MaterialButton;

import net.soldavia.handwrite.R;
import net.soldavia.scribmasterlib.DrawView;
import net.soldavia.tools.quickaction.QuickActionWindow;

/**
 * A pop up window to import a photo from the gallery, the camera or the
 * clipboard.
 */
public class ImportPhotoQuickAction extends QuickActionWindow
{

	protected DrawView drawView;
	protected Activity activity;
	protected Uri photoUri;

	protected View v;

	protected StartActivityCallback callback;

	protected MaterialButton galleryButton, clipboardButton, cameraButton;

	/**
	 * Constructor
	 * 
	 * @param activity
	 *            Activity
	 */
	public ImportPhotoQuickAction(Activity activity, DrawView drawView,
			Uri photoUri, StartActivityCallback callback, final Runnable pasteRunnable)
	{
		super(R.layout.popup, activity);
		this.drawView = drawView;
		this.activity = activity;
		this.photoUri = photoUri;
		this.callback = callback;

		v = mInflater.inflate(R.layout.importphoto, null);
		mTrack.addView(v, mInsertPos);

		galleryButton = (MaterialButton) v.findViewById(R.id.importgallery);
		cameraButton = (MaterialButton) v.findViewById(R.id.importcamera);
		clipboardButton = (MaterialButton) v.findViewById(R.id.importclipboard);


		galleryButton.setOnClickListener(view -> {
			// Launching another activity pauses this one, and this keeps the pause from triggering
			// a save.
			drawView.getLoadSaveComponent().setSaveOnPause(false);
			this.dismiss();

			Intent photoPickerIntent = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			photoPickerIntent.setType("image/*");
			// setType clears the gallery URI set in the constructor, and setAction replaces
			// ACTION_PICK, so the request sent is a GET_CONTENT request for any image type.
			photoPickerIntent.setAction(Intent.ACTION_GET_CONTENT);
			// Request code 1001 marks a gallery result; the camera uses 1002.
			callback.startActivityForResultCallback(photoPickerIntent,
				1001);

		});
		cameraButton.setOnClickListener(view -> {
			drawView.getLoadSaveComponent().setSaveOnPause(false);
			ImportPhotoQuickAction.this.dismiss();

			Intent takePictureIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
			takePictureIntent
				.putExtra(MediaStore.EXTRA_OUTPUT,
					photoUri);
			callback.startActivityForResultCallback(takePictureIntent,
				1002);

		});

		if (pasteRunnable != null)
		{
			clipboardButton.setOnClickListener(view -> {
				ImportPhotoQuickAction.this.dismiss();
				pasteRunnable.run();

			});
		}
		else
		{
			// Without a paste runnable there is no clipboard action, so the button is removed from
			// the layout.
			clipboardButton.setVisibility(View.GONE);
		}

	}

	/**
	 * Sizes the popup window to the measured width of its content.
	 */
	@Override
	protected void preShow()
	{
		super.preShow();

		// Measures the content unconstrained so the popup takes the content's natural width.
		mRootView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		rootWidth = mRootView.getMeasuredWidth();
		mWindow.setWidth(rootWidth);
	}

	/**
	 * Lets the caller start the activity itself, so the result is delivered to its own result
	 * handling.
	 */
	public interface StartActivityCallback
	{
		void startActivityForResultCallback(Intent intent, int requestCode);

	}

}
