// Stand-in for ML Kit's DigitalInkRecognizer (not served): recognizes ink as text candidates.
package com.google.mlkit.vision.digitalink.recognition;

import com.google.android.gms.tasks.Task;
import com.google.mlkit.vision.digitalink.common.RecognitionResult;

import java.io.Closeable;

public interface DigitalInkRecognizer extends Closeable {
	Task<RecognitionResult> recognize(Ink ink, RecognitionContext context);

	@Override
	void close();
}
