package recognizer;

import java.util.concurrent.CompletableFuture;

import net.soldavia.scribmasterlib.recognition.RecognitionRequest;
import net.soldavia.scribmasterlib.recognition.RecognitionResult;

/**
 * Turns handwritten strokes into text; the result completes asynchronously.
 */
public interface HandwritingRecognizer {
	CompletableFuture<RecognitionResult> recognize(RecognitionRequest request);
}
