// Stand-in for ML Kit's com.google.mlkit.common.model.RemoteModelManager (not served; its models come
// from Google's servers). It keeps which models were downloaded: one file per model under the app's
// no-backup files folder, written by download and removed by deleteDownloadedModel.
package com.google.mlkit.common.model;

import android.app.ActivityThread;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.common.MlKitException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class RemoteModelManager {
	private static final RemoteModelManager INSTANCE = new RemoteModelManager();

	public static RemoteModelManager getInstance() {
		return INSTANCE;
	}

	private static File modelFile(RemoteModel model) {
		File dir = new File(ActivityThread.currentApplication().getNoBackupFilesDir(), "mlkit_models");
		return new File(dir, model.getModelName());
	}

	public Task<Boolean> isModelDownloaded(RemoteModel model) {
		return Tasks.forResult(modelFile(model).isFile());
	}

	public Task<Void> download(RemoteModel model, DownloadConditions conditions) {
		File file = modelFile(model);
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(model.getModelName().getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			return Tasks.forException(e);
		}
		return Tasks.forResult(null);
	}

	public Task<Void> deleteDownloadedModel(RemoteModel model) {
		File file = modelFile(model);
		if (!file.delete()) {
			return Tasks.forException(new MlKitException("Model not downloaded: " + model.getModelName(), MlKitException.NOT_FOUND));
		}
		return Tasks.forResult(null);
	}
}
