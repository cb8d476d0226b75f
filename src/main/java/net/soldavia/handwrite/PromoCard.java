package net.soldavia.handwrite;

/**
 * A hint card shown at the top of the grid until the user dismisses it (the dismissal is stored
 * under "promo_dismissed_" + id).
 */
public class PromoCard {
	private final String id;
	private final String message;
	private final String url;

	public PromoCard(String id, String message, String url) {
		this.id = id;
		this.message = message;
		this.url = url;
	}

	public String getId() {
		return id;
	}

	public String getMessage() {
		return message;
	}

	public String getUrl() {
		return url;
	}
}
