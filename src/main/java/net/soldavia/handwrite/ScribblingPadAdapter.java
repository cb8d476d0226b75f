/*
 * Shows notes, folders and dismissible promo cards in a RecyclerView grid and tracks which rows
 * are selected. updateObjects builds the row list from preferences and the database, in order:
 * promo cards, then folders, then pads. It hands that list to show, which swaps it in on the UI
 * thread. onCreateViewHolder and onBindViewHolder pick a promo or a document layout for each row,
 * and document rows load thumbnails through Picasso from app storage or a document tree. Selection
 * is kept as a set of row positions, so any change to the row list clears it.
 */
package net.soldavia.handwrite;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.documentfile.provider.DocumentFile;
import androidx.recyclerview.widget.RecyclerView;

import com.cunoraz.tagview.Tag;
import com.cunoraz.tagview.TagView;
import com.google.android.material.card.MaterialCardView;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.sql.SQLException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.soldavia.handwrite.db.DatabaseHelper;
import net.soldavia.handwrite.db.Folder;
import net.soldavia.handwrite.db.PadTag;
import net.soldavia.handwrite.db.ScribblingPad;
import net.soldavia.handwrite.storage.SaveComponent;
import net.soldavia.handwrite.util.PrefHandler;
import net.soldavia.handwrite.util.TagHelper;
import net.soldavia.handwrite.widgets.FolderPreviewView;

/**
 * Rows are GridItem wrappers, each holding one promo card, folder or pad; the view type decides
 * which holder class a row gets.
 */
public class ScribblingPadAdapter extends RecyclerView.Adapter {
	public static final String TAG = "ScribblingPadAdapter";

	public static final int VIEW_TYPE_DOCUMENT = 0;
	public static final int VIEW_TYPE_PROMO = 1;
	/**
	 * Prefixed to a promo card id to form its preference key; a card with id "a" is stored under
	 * "promo_dismissed_a".
	 */
	private static final String PREF_PROMO_DISMISSED = "promo_dismissed_";

	public static class PromoViewHolder extends RecyclerView.ViewHolder {
		final TextView message;
		final TextView link;
		final ImageView dismiss;

		public PromoViewHolder(View view) {
			super(view);
			message = view.findViewById(R.id.promo_message);
			link = view.findViewById(R.id.promo_link);
			dismiss = view.findViewById(R.id.promo_dismiss);
		}
	}

	/**
	 * Serves both pad and folder rows; the three preview images are shown only for folders with
	 * pads, so binding must reset them when a holder is reused.
	 */
	public static class ViewHolder extends RecyclerView.ViewHolder {
		final ImageView imageView;
		final TextView name;
		final TextView date;
		final TextView dateMod;
		final View overflowMenu;
		final TagView tagView;
		final FolderPreviewView folderPreviews;
		final ImageView preview1;
		final ImageView preview2;
		final ImageView preview3;

		public ViewHolder(View view) {
			super(view);
			imageView = view.findViewById(R.id.thumbnail);
			name = view.findViewById(R.id.imagename);
			date = view.findViewById(R.id.dateCreated);
			dateMod = view.findViewById(R.id.dateModified);
			overflowMenu = view.findViewById(R.id.item_overflow_menu);
			tagView = view.findViewById(R.id.tags);
			folderPreviews = view.findViewById(R.id.folder_previews);
			preview1 = view.findViewById(R.id.folder_preview_1);
			preview2 = view.findViewById(R.id.folder_preview_2);
			preview3 = view.findViewById(R.id.folder_preview_3);
		}
	}

	public interface TagFilterListener {
		void onNewFilterTag(String tag);
	}

	public interface OnItemClickListener {
		void onItemClick(int position, GridItem item);
	}

	public interface OnItemLongClickListener {
		void onItemLongClick(int position, GridItem item);
	}

	public interface OnItemOverflowClickListener {
		void onItemOverflowClick(View v, GridItem item);
	}

	private final Context context;
	/**
	 * Replaced as a whole by show rather than edited in place, except when a single pad or promo
	 * card is removed.
	 */
	private List<GridItem> items;
	private final DatabaseHelper databaseHelper;
	private final DateFormat df;
	private final DateFormat tf;
	private final TagFilterListener listener;
	private final List<PromoCard> promoCards = new ArrayList<>();

	/**
	 * Field initializers run before this body, so updateObjects sees the default sort, no filter
	 * and no promo cards; cards added later appear only after the next updateObjects.
	 */
	public ScribblingPadAdapter(Context ctx, DatabaseHelper dbHelper, TagFilterListener listener) {
		context = ctx;
		items = new ArrayList<>();
		this.listener = listener;
		databaseHelper = dbHelper;
		updateObjects();
		df = android.text.format.DateFormat.getDateFormat(ctx);
		tf = android.text.format.DateFormat.getTimeFormat(ctx);
	}

	private void bindPromoCard(PromoViewHolder holder, PromoCard promoCard) {
		holder.message.setText(promoCard.getMessage());
		holder.link.setOnClickListener(v -> {
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(promoCard.getUrl()));
			context.startActivity(browserIntent);
		});
		// Dismissal is saved so updateObjects skips the card from then on. The row is also removed
		// now, and because later rows shift up, stored selection positions are cleared before the
		// full refresh.
		holder.dismiss.setOnClickListener(v -> {
			dismissPromoCard(promoCard);
			items.removeIf(item -> item.isPromoCard() && item.getPromoCard() == promoCard);
			selectedItems.clear();
			notifyDataSetChanged();
		});
	}

	private void dismissPromoCard(PromoCard promoCard) {
		SharedPreferences prefs = PrefHandler.getPrefs(context);
		prefs.edit().putBoolean(PREF_PROMO_DISMISSED + promoCard.getId(), true).apply();
	}

	/**
	 * Lists the root document only once, and sets the flag first, so a missing root is not retried
	 * until clearSafThumbnailCache. For pad id "p1" the lookup key is "p1.hwsm.thumb"; null means
	 * no thumbnail file was found.
	 */
	private Uri getSafThumbnailUri(String padId) {
		if (!safThumbnailCacheLoaded) {
			safThumbnailCacheLoaded = true;
			DocumentFile root = SaveComponent.getRootDocument(context);
			if (root != null) {
				for (DocumentFile doc : root.listFiles()) {
					// Only files whose names end in ".thumb" are cached, keyed by full file name,
					// which keeps the map to thumbnail files.
					if (!doc.isDirectory() && doc.getName() != null && doc.getName().endsWith(".thumb")) {
						safThumbnailCache.put(doc.getName(), doc.getUri());
					}
				}
			}
		}
		String thumbFilename = padId + ".hwsm.thumb";
		return safThumbnailCache.get(thumbFilename);
	}

	private boolean isPromoDismissed(PromoCard promoCard) {
		SharedPreferences prefs = PrefHandler.getPrefs(context);
		return prefs.getBoolean(PREF_PROMO_DISMISSED + promoCard.getId(), false);
	}

	/**
	 * Picks the image source in order: the bulb drawable for tutorial pads, then a thumbnail for
	 * content URIs or a file path, then the default handwrite drawable. The fallback is used when
	 * the name or id is null or no thumbnail exists.
	 */
	private void loadThumbnailInto(ScribblingPad pad, ImageView imageView) {
		if (pad.isTutorial()) {
			Picasso.with(this.context).load(R.drawable.bulb).resizeDimen(R.dimen.thumbsize, R.dimen.thumbsize).centerInside().into(imageView);
			return;
		}
		String filename = pad.getFilename();
		if (filename != null && pad.getId() != null) {
			if (filename.startsWith("content://")) {
				Uri thumbUri = getSafThumbnailUri(pad.getId().toString());
				if (thumbUri != null) {
					// NO_CACHE makes Picasso read the thumbnail again instead of reusing a copy
					// held in its memory cache.
					Picasso.with(this.context).load(thumbUri).memoryPolicy(MemoryPolicy.NO_CACHE).resizeDimen(R.dimen.thumbsize, R.dimen.thumbsize).centerCrop().into(imageView);
					return;
				}
			} else {
				File file = new File(SaveComponent.getCompleteThumbFilename(pad.getId().toString(), context, PrefHandler.getStoragePath(context)));
				if (file.exists()) {
					Picasso.with(this.context).load(file).memoryPolicy(MemoryPolicy.NO_CACHE).resizeDimen(R.dimen.thumbsize, R.dimen.thumbsize).centerCrop().into(imageView);
					return;
				}
			}
		}
		Picasso.with(this.context).load(R.drawable.handwrite).resizeDimen(R.dimen.thumbsize, R.dimen.thumbsize).centerCrop().into(imageView);
	}
	/**
	 * Holders are reused, so each branch sets every view it touches: visibility, image, tags and
	 * animation state. This stops values left over from another row type from showing through.
	 */
	private void onBindDocumentViewHolder(ViewHolder holder, final int position) {
		// Guards against a bind for a position beyond the current list, for example just after a
		// shorter list was swapped in.
		if (position >= items.size() || position < 0) {
			return;
		}
		final GridItem item = items.get(position);
		holder.date.setVisibility(View.GONE);
		holder.dateMod.setVisibility(View.VISIBLE);
		holder.tagView.setVisibility(View.VISIBLE);

		if (holder.overflowMenu != null) {
			holder.overflowMenu.setOnClickListener(view -> {
				if (overflowClickListener != null) {
					overflowClickListener.onItemOverflowClick(view, item);
				}
			});
			holder.overflowMenu.setFocusable(false);
			holder.overflowMenu.setFocusableInTouchMode(false);
		}

		// The listener gets the position and item captured at bind time.
		holder.itemView.setOnClickListener(v -> {
			if(itemClickListener != null) {
				itemClickListener.onItemClick(position, item);
			}
		});

		// Returning false when no listener is set lets the long press fall through to default
		// handling.
		holder.itemView.setOnLongClickListener(v -> {
			if(longClickListener != null) {
				longClickListener.onItemLongClick(position, item);
				return true;
			}
			return false;
		});

		if(item.isFolder()) {
			Folder folder = item.getFolder();
			holder.name.setText(folder.getName());
			holder.date.setVisibility(View.GONE);
			holder.dateMod.setVisibility(View.GONE);
			holder.tagView.setVisibility(View.GONE);
			holder.tagView.removeAll();
			// Cancels any pad thumbnail load still pending for this reused image view, so it
			// cannot replace the folder icon when it finishes.
			Picasso.with(this.context).cancelRequest(holder.imageView);
			holder.imageView.setImageDrawable(this.context.getResources().getDrawable(R.drawable.folder_icon));

			// Copies the folder's pads into a list so they can be read by index.
			java.util.List<ScribblingPad> folderPads = new java.util.ArrayList<>(folder.getScribblingPads());
			if (!folderPads.isEmpty()) {
				holder.folderPreviews.setVisibility(View.VISIBLE);
				holder.imageView.setVisibility(View.VISIBLE);
				// Shows at most three previews; a folder with two pads fills slots 0 and 1 and
				// hides slot 2.
				int maxPreviews = Math.min(folderPads.size(), 3);
				for (int i = 0; i < 3; i++) {
					ImageView previewView = null;
					if (i == 0) {
						previewView = holder.preview1;
					} else if (i == 1) {
						previewView = holder.preview2;
					} else if (i == 2) {
						previewView = holder.preview3;
					}
					if (previewView != null) {
						if (i < maxPreviews) {
							previewView.setVisibility(View.VISIBLE);
							ScribblingPad pad = folderPads.get(i);
							loadThumbnailInto(pad, previewView);
							// entrance animation: fade in + bounce scale, staggered by index
							previewView.setAlpha(0f);
							previewView.setScaleX(0.3f);
							previewView.setScaleY(0.3f);
							// The start delay is i times 80 ms, so the previews begin at 0, 80 and
							// 160 ms and last 280 ms each.
							previewView.animate()
									.alpha(1f)
									.scaleX(1f)
									.scaleY(1f)
									.setStartDelay(i * 80L)
									.setDuration(280)
									.setInterpolator(new OvershootInterpolator(1.5f))
									.start();
						} else {
							// An unused slot may still hold a half-finished animation or a pending
							// load from an earlier bind. It is reset to full alpha and scale so a
							// later bind starts from a known state.
							previewView.animate().cancel();
							previewView.setAlpha(1f);
							previewView.setScaleX(1f);
							previewView.setScaleY(1f);
							previewView.setVisibility(View.GONE);
							Picasso.with(this.context).cancelRequest(previewView);
						}
					}
				}
			} else {
				holder.folderPreviews.setVisibility(View.GONE);
				holder.imageView.setVisibility(View.VISIBLE);
				holder.preview1.setVisibility(View.GONE);
				holder.preview2.setVisibility(View.GONE);
				holder.preview3.setVisibility(View.GONE);
			}
		} else {
			// Hide folder previews if they're visible
			holder.folderPreviews.setVisibility(View.GONE);
			// Cancel any ongoing preview enter animations and reset previews to default
			holder.preview1.animate().cancel();
			holder.preview2.animate().cancel();
			holder.preview3.animate().cancel();
			holder.preview1.setVisibility(View.GONE);
			holder.preview2.setVisibility(View.GONE);
			holder.preview3.setVisibility(View.GONE);
			Picasso.with(this.context).cancelRequest(holder.preview1);
			Picasso.with(this.context).cancelRequest(holder.preview2);
			Picasso.with(this.context).cancelRequest(holder.preview3);

			final ScribblingPad pad = item.getScribblingPad();
			loadThumbnailInto(pad, holder.imageView);

			String name = pad.getName();
			Date creationDate = pad.getCreationDate();
			Date modificationDate = pad.getChangeDate();

			holder.name.setText(name);
			// A null date leaves the text from the previous bind in place; the creation date view
			// is hidden anyway.
			if (creationDate != null) {
				holder.date.setText(df.format(creationDate) + " " + tf.format(creationDate));
			}
			if (modificationDate != null) {
				holder.dateMod.setText(df.format(modificationDate) + " " + tf.format(modificationDate));
			}
			holder.tagView.removeAll();
			// Clicking a tag passes its text to the filter listener given to the constructor.
			holder.tagView.setOnTagClickListener((tag, position1) -> listener.onNewFilterTag(tag.text));

			if (pad.getPadTags() != null) {
				for (PadTag padTag : pad.getPadTags()) {
					// Skips tags with no tag object or empty text, so no blank chips are drawn.
					if (padTag.getTag() != null && !"".equals(padTag.getTag().getTag())) {
						Tag tag = new Tag(padTag.getTag().getTag());
						tag.layoutColor = this.getTagHelper().getColorForTag(tag.text);
						holder.tagView.addTag(tag);
					}
				}
			}
		}

		// Selection is looked up by position, so the highlight is only correct while the row list
		// has not changed since the selection was made.
		if (holder.itemView instanceof MaterialCardView) {
			MaterialCardView padItem = (MaterialCardView) holder.itemView;
			if (selectedItems.contains(position)) {
				padItem.setCardBackgroundColor(this.context.getResources().getColor(R.color.complement));
			} else {
				padItem.setCardBackgroundColor(this.context.getResources().getColor(R.color.white));
			}
		} else {
			if (selectedItems.contains(position)) {
				holder.itemView.setBackgroundColor(this.context.getResources().getColor(R.color.complement));
			} else {
				holder.itemView.setBackgroundColor(this.context.getResources().getColor(R.color.white));
			}
		}
	}

	/**
	 * Adds to any ids already set and does not clear them; the filter applies from the next
	 * updateObjects.
	 */
	public void addFilterIDs(List<UUID> ids) {
		filterIds.addAll(ids);
		filtered = true;
	}

	public void addPromoCard(PromoCard card) {
		promoCards.add(card);
	}

	/**
	 * Drops the cached thumbnail list so the next lookup lists the root document again.
	 */
	public void clearSafThumbnailCache() {
		safThumbnailCache.clear();
		safThumbnailCacheLoaded = false;
	}

	public void deselectItem(int position) {
		// Removes the Integer object, not the element at that index, because selectedItems is a
		// set.
		selectedItems.remove(Integer.valueOf(position));
	}

	public int getCount() {
		return items == null ? 0 : items.size();
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public int getItemCount() {
		return getCount();
	}

	@Override
	public int getItemViewType(int position) {
		// The size check lets a position past the end return the document type instead of
		// throwing.
		if (position < items.size() && items.get(position).isPromoCard()) {
			return VIEW_TYPE_PROMO;
		}
		return VIEW_TYPE_DOCUMENT;
	}

	public Bitmap getKladde() {
		if(kladde == null) {
			Resources res = this.context.getResources();
			kladde = BitmapFactory.decodeResource(res, R.drawable.handwrite);
		}
		return kladde;
	}

	/**
	 * Returns pads only. Selected folders and promo cards are skipped, as is any stored position
	 * that is no longer within the list.
	 */
	public List<ScribblingPad> getSelected() {
		List<ScribblingPad> selection = new ArrayList<>();
		for(Integer i: selectedItems) {
			if (i < this.items.size()) {
				final GridItem gridItem = this.items.get(i);
				if(!gridItem.isFolder() && !gridItem.isPromoCard()) {
					selection.add(gridItem.getScribblingPad());
				}
			}
		}
		return selection;
	}

	public Folder getSelectedFolder() {
		return selectedFolder;
	}

	public List<Folder> getSelectedFolders() {
		List<Folder> selection = new ArrayList<>();
		for(Integer i: selectedItems) {
			if (i < this.items.size()) {
				final GridItem gridItem = this.items.get(i);
				if(gridItem.isFolder()) {
					selection.add(gridItem.getFolder());
				}
			}
		}
		return selection;
	}

	public enum Sort {
		NAME, CHANGEDATE
	}

	public Sort getSortBy() {
		return sortBy;
	}

	/**
	 * Created on first use, so the database and context are not touched until a tag needs a color.
	 */
	public TagHelper getTagHelper() {
		if (tagHelper == null){
			tagHelper = new TagHelper(this.databaseHelper, this.context);
		}
		return tagHelper;
	}

	public boolean isFiltered() {
		return filtered;
	}

	public boolean isSelectionMode() {
		return selectionMode;
	}

	public boolean isSortAsc() {
		return sortAsc;
	}

	@Override
	public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
		// Dispatches on the holder class that onCreateViewHolder made for this row's view type.
		if (holder instanceof PromoViewHolder) {
			PromoCard promoCard = items.get(position).getPromoCard();
			bindPromoCard((PromoViewHolder) holder, promoCard);
		} else {
			onBindDocumentViewHolder((ViewHolder) holder, position);
		}
	}

	@NonNull
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		LayoutInflater inflater = LayoutInflater.from(this.context);
		// Any view type other than VIEW_TYPE_PROMO gets the document layout.
		if (viewType == VIEW_TYPE_PROMO) {
			View view = inflater.inflate(R.layout.scribblingpad_promo_card, parent, false);
			return new PromoViewHolder(view);
		} else {
			View view = inflater.inflate(R.layout.scribblingpad_element, parent, false);
			return new ViewHolder(view);
		}
	}

	/**
	 * Clears the cache and forces one listing of the root document; the placeholder id only starts
	 * the load, and its result is discarded.
	 */
	public void prewarmSafThumbnailCache() {
		clearSafThumbnailCache();
		getSafThumbnailUri("__prewarm__");
	}

	/**
	 * The folder view can be kept while the id filter is dropped; either change takes effect at
	 * the next updateObjects.
	 */
	public void removeFilter(boolean clearSelectedFolder) {
		this.filterIds.clear();
		filtered = false;
		if (clearSelectedFolder) {
			this.selectedFolder = null;
		}
	}

	/**
	 * Removes only the first matching pad row. Later rows shift, so the selection is cleared; the
	 * adapter is not notified here.
	 */
	public void removeObject(ScribblingPad item) {
		GridItem objectToRemove = null;
		for (GridItem gridItem : items) {
			if (!gridItem.isFolder() && !gridItem.isPromoCard() && gridItem.getScribblingPad().equals(item)) {
				objectToRemove = gridItem;
				break;
			}
		}
		if (objectToRemove != null) {
			items.remove(objectToRemove);
			selectedItems.clear();
		}
	}

	public void resetSelection() {
		selectedItems.clear();
	}

	public void selectItem(int position) {
		selectedItems.add(position);
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.itemClickListener = listener;
	}

	public void setOnItemLongClickListener(OnItemLongClickListener listener) {
		this.longClickListener = listener;
	}

	public void setOnItemOverflowClickListener(OnItemOverflowClickListener listener) {
		this.overflowClickListener = listener;
	}

	public void setSelectedFolder(Folder folder) {
		this.selectedFolder = folder;
	}

	/**
	 * Leaving selection mode clears every selected position; entering it keeps them.
	 */
	public void setSelectionMode(boolean selectionMode) {
		this.selectionMode = selectionMode;
		if(!selectionMode) {
			selectedItems.clear();
		}
	}

	public void setSortAsc(boolean sortAsc) {
		this.sortAsc = sortAsc;
	}

	public void setSortBy(Sort sortBy) {
		this.sortBy = sortBy;
	}

	/**
	 * Rebuilds items in a fixed order: undismissed promo cards, then folders, then pads. Selection
	 * is cleared because stored positions no longer match. Called on the UI thread, the adapter is
	 * not notified here, so callers must refresh the view themselves; called off it, the new list
	 * is put in place and shown on the UI thread, so a layout never sees a list being rebuilt.
	 */
	public void updateObjects() {
		List<GridItem> items = new ArrayList<>();
		try {
			for (PromoCard promoCard : promoCards) {
				if (!isPromoDismissed(promoCard)) {
					items.add(new GridItem(promoCard));
				}
			}

			// Folders are listed only at the top level with no filter, so a folder view or a
			// filtered view shows pads alone.
			if (selectedFolder == null && !filtered) {
				final List<Folder> folders = databaseHelper.getFolderDao().queryForAll();
				for (Folder folder : folders) {
					items.add(new GridItem(folder));
				}
			}

			final QueryBuilder<ScribblingPad, UUID> queryBuilder = databaseHelper.getDao().queryBuilder();
			Where<ScribblingPad, UUID> where = queryBuilder.where();

			where.eq("deleted", false);
			// The filter takes precedence over the selected folder. With neither set, only pads
			// with no folder (a NULL or -1 folder id) are shown.
			if (filtered) {
				where.and().in("id", filterIds);
			} else if (selectedFolder == null) {
				where.and().raw("(folder_id IS NULL OR folder_id = -1)");
			} else {
				where.and().eq("folder_id", selectedFolder.getId());
			}

			// Any sort value other than CHANGEDATE orders by name.
			if(sortBy == Sort.CHANGEDATE) {
				queryBuilder.orderBy("changeDate", this.sortAsc);
			} else {
				queryBuilder.orderBy("name", this.sortAsc);
			}

			final List<ScribblingPad> list = queryBuilder.query();
			for (ScribblingPad item : list) {
				items.add(new GridItem(item));
			}
		} catch (SQLException e) {
			Log.e(TAG, "db exception", e);
			// Runs the database upgrade at most once when a query error mentions "deleted", then
			// rebuilds from the start. The marker stops the retry from recursing again if the
			// error remains. Other errors keep the rows built so far, and those are shown.
			if(e.getMessage() != null && e.getMessage().contains("deleted") && !dbUpdateMarker) {
				dbUpdateMarker = true;
				databaseHelper.onUpgrade(databaseHelper.getWritableDatabase(), databaseHelper.getConnectionSource(), 2, 4);
				dbUpdateMarker = true;
				updateObjects();
				return;
			}
		}
		show(items);
	}

	/**
	 * Off the UI thread this posts itself to the main looper and notifies the adapter there; on
	 * the UI thread it just swaps the list and clears positions that no longer match.
	 */
	private void show(List<GridItem> rebuilt) {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			new Handler(Looper.getMainLooper()).post(() -> {
				show(rebuilt);
				notifyDataSetChanged();
			});
			return;
		}
		items = rebuilt;
		selectedItems.clear();
	}

	private Sort sortBy = Sort.CHANGEDATE;
	/**
	 * Maps thumbnail file names to document URIs; it is filled once by getSafThumbnailUri and
	 * emptied by clearSafThumbnailCache.
	 */
	private final Map<String, Uri> safThumbnailCache = new HashMap<>();
	private boolean safThumbnailCacheLoaded = false;

	private boolean sortAsc = true;
	private final List<UUID> filterIds = new ArrayList<>();
	/** Set by addFilterIDs even when no pad matched, so an empty filter shows no pads. */
	private boolean filtered = false;
	private Folder selectedFolder = null;
	/**
	 * Holds row positions, not items, so it goes stale whenever rows are added, removed or
	 * reordered.
	 */
	private final Set<Integer> selectedItems = new HashSet<>();

	private boolean selectionMode = false;
	private OnItemClickListener itemClickListener;
	private OnItemLongClickListener longClickListener;
	private OnItemOverflowClickListener overflowClickListener;

	/**
	 * Decoded once by getKladde and then reused.
	 */
	private Bitmap kladde = null;
	/**
	 * Set once an upgrade has been tried, so updateObjects does not loop on a lasting error.
	 */
	private boolean dbUpdateMarker = false;
	private TagHelper tagHelper = null;
}
