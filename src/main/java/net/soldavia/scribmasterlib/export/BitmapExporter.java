/*
 * Renders the draw view into an ARGB bitmap and writes it as PNG or JPEG into a named folder under
 * the public Pictures directory. exportBitmap asks createOutputFile for the target file and passes
 * it to saveBitmap. It can then broadcast a media scan. createOutputFile fills in the suffix and
 * adds a date-time stamp when the name is empty or, in complete mode, taken.
 */
package net.soldavia.scribmasterlib.export;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.soldavia.scribmasterlib.DrawView;

public class BitmapExporter {

	protected DrawView drawView;
	protected Context context;
	protected String folderName;


	public BitmapExporter(DrawView drawView, Context context,String folderName) {
		super();
		this.drawView = drawView;
		this.context = context;
		this.folderName=folderName;
	}
	
	public Bitmap renderBitmap(int width,int height,boolean whiteBackground){
		Bitmap bitmap=Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		drawView.drawBitmap(bitmap, whiteBackground);
		return bitmap;
	}

	/**
	 * Quality 95 only matters for JPEG, because PNG is lossless. A failure to close the stream is
	 * logged and the path is still returned.
	 */
	public String saveBitmap (Bitmap bitmap, File outputFile, boolean PNG) throws FileNotFoundException {
		FileOutputStream out = new FileOutputStream(outputFile);
		if( PNG) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 95, out);
		} else {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
		}
		try {
			out.close();
		} catch (IOException e) {
			Log.w("BitmapExporter","failed to close file");
		}
		return outputFile.getAbsolutePath();
	}
	
	/**
	 * addToMedia also serves as createOutputFile's fileNameComplete flag, so only media exports
	 * get the suffix stripping and the timestamp for a taken name.
	 */
	public String exportBitmap(Bitmap bitmap,String fileName,boolean addToMedia,boolean png) throws IOException {
		File outputFile = createOutputFile(context, fileName, png,addToMedia);
		if(outputFile==null) {
			throw new IOException();
		} 
		saveBitmap(bitmap, outputFile, png);
		if(addToMedia) {
			Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			intent.setData(Uri.fromFile(outputFile));
			context.sendBroadcast(intent);
		}
		return outputFile.getAbsolutePath();
	}

	public File createOutputFile( Context context, String fileName,boolean png,boolean fileNameComplete) {
		/* Create directory first */
		
		File mediaStorageDir=Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		File testDir=new File(mediaStorageDir.getAbsolutePath()+File.separator+folderName);
		// If the folder can't be created, the file goes directly into Pictures.
		if(testDir.exists()||testDir.mkdirs()) {
			mediaStorageDir=testDir;
		} else {
			Log.w("BitmapExporter","failed to create directory");
		}

		String suffix = (png?".png":".jpg");

		// In this branch a trailing suffix is stripped and a stamp of the form _yyMMdd_HHmmss is
		// appended when the name is empty or the file exists. For example, an existing
		// "sketch.png" becomes "sketch_" plus the stamp plus ".png".
		if(fileNameComplete||fileName==null||fileName.equals("")) {
			if(fileName==null) {
				fileName = "";
			}
			if(fileName.endsWith(suffix)) {
				fileName = fileName.substring(0, fileName.length()-suffix.length());
			}
			File outputFile = new File(mediaStorageDir.getPath() + File.separator + fileName + suffix);
			if(fileName.length()<1 || outputFile.exists()) {
				String timeStamp = new SimpleDateFormat("_yyMMdd_HHmmss").format(new Date());
				fileName+=timeStamp;
			}
		}
		// When the flag is false and a name is given, an existing file of that name is reused, and
		// saveBitmap writes over it.
		if(!fileName.endsWith(suffix)) {
			fileName=fileName+suffix;
		}
		File outputFile = new File(mediaStorageDir.getPath() + File.separator + fileName);
		return outputFile;
	}

}
