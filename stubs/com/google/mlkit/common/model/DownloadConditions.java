// Stand-in for ML Kit's com.google.mlkit.common.model.DownloadConditions (not served): the network
// conditions a model download asks for.
package com.google.mlkit.common.model;

public class DownloadConditions {
	private final boolean wifiRequired;

	private DownloadConditions(boolean wifiRequired) {
		this.wifiRequired = wifiRequired;
	}

	public boolean isWifiRequired() {
		return wifiRequired;
	}

	public static class Builder {
		private boolean wifiRequired;

		public Builder requireWifi() {
			wifiRequired = true;
			return this;
		}

		public DownloadConditions build() {
			return new DownloadConditions(wifiRequired);
		}
	}
}
