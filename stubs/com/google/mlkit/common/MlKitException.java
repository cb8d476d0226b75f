// Stand-in for ML Kit's com.google.mlkit.common.MlKitException (digital-ink-recognition is not served):
// the checked exception its calls report.
package com.google.mlkit.common;

public class MlKitException extends Exception {
	public static final int INVALID_ARGUMENT = 3;
	public static final int NOT_FOUND = 5;

	private final int errorCode;

	public MlKitException(String message, int errorCode) {
		super(message);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
