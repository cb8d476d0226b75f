// Stand-in for ML Kit's com.google.mlkit.common.model.RemoteModel (not served): a model that is
// downloaded before use, known by its name.
package com.google.mlkit.common.model;

public abstract class RemoteModel {
	private final String modelName;

	protected RemoteModel(String modelName) {
		this.modelName = modelName;
	}

	public String getModelName() {
		return modelName;
	}
}
