/*
 * Holds one tile's content in one of three fields; each constructor fills only its own field, so
 * the other two stay null and isFolder and isPromoCard tell the kinds apart.
 */
package net.soldavia.handwrite;

import net.soldavia.handwrite.db.Folder;
import net.soldavia.handwrite.db.ScribblingPad;

/**
 * One tile of the overview grid: a promo card, a folder or a scribbling pad.
 */
public class GridItem {
	private PromoCard promoCard;
	private Folder folder;
	private ScribblingPad scribblingPad;

	public GridItem(PromoCard promoCard) {
		this.promoCard = promoCard;
	}

	public GridItem(Folder folder) {
		this.folder = folder;
	}

	public GridItem(ScribblingPad scribblingPad) {
		this.scribblingPad = scribblingPad;
	}

	public boolean isFolder() {
		return folder != null;
	}

	public boolean isPromoCard() {
		return promoCard != null;
	}

	public Folder getFolder() {
		return folder;
	}

	/**
	 * Null unless the item was built from a pad.
	 */
	public ScribblingPad getScribblingPad() {
		return scribblingPad;
	}

	public PromoCard getPromoCard() {
		return promoCard;
	}
}
