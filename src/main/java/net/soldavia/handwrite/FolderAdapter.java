/*
 * Lists folders, each row with a name that selects the folder on click and a button that asks for
 * its deletion; both actions go to FolderAdapterEventListener. refreshFolders queries all folders
 * into folderList without touching the displayed items. refreshFoldersGuiThread then copies that
 * list into the adapter, so the query must run first.
 */
package net.soldavia.handwrite;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;

import java.sql.SQLException;
import java.util.List;

import net.soldavia.handwrite.db.DatabaseHelper;
import net.soldavia.handwrite.db.Folder;

public class FolderAdapter extends ArrayAdapter<Folder> {

	private final DatabaseHelper dbHelper;
	private FolderAdapterEventListener listener;

	/**
	 * Null until refreshFolders succeeds; the list passed to the constructor is not stored here.
	 */
	private List<Folder> folderList;

	public FolderAdapter(Context context, int resource,
						 List<Folder> folders, DatabaseHelper dbHelper, FolderAdapterEventListener listener) {
		super(context, resource, folders);
		this.dbHelper = dbHelper;
		this.listener = listener;
	}

	/**
	 * Sums the row heights and adds one divider between each pair of rows. Example: three rows of
	 * 48 px with a 2 px divider give 144 + 2 × 2 = 148 px.
	 */
	public void adaptListviewHeight(ListView listview) {
		int height = 0;
		int numberElements = this.getCount();
		for (int i = 0; i < numberElements; i++) {
			// Each row is inflated fresh and measured with unspecified size constraints.
			View item = getView(i, null, listview);
			item.measure(0, 0);
			height += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listview.getLayoutParams();
		params.height = height + (listview.getDividerHeight() * (numberElements - 1));

		listview.setLayoutParams(params);
		listview.requestLayout();
	}

	public List<Folder> getFolderList() {
		return folderList;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(this.getContext()).inflate(
							R.layout.folder_item, parent, false);
		}
		TextView text = (TextView) convertView
						.findViewById(android.R.id.text1);

		final Folder folder = getItem(position);
		// The listeners are set on every bind, so a recycled row acts on its current folder.
		text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onFolderSelected(folder);
			}
		});
		AppCompatImageButton deleteButton = (AppCompatImageButton) convertView
						.findViewById(R.id.deleteItemButton);
		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onDeleteFolder(folder);
			}
		});

		// A null folder keeps whatever text the view already had.
		if (folder != null) {
			text.setText(folder.getName());
		}
		return convertView;
	}

	public void refreshFolders() {
		try {
			// On SQLException the previous list stays and only the stack trace is printed.
			folderList = dbHelper.getFolderDao().queryForAll();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void refreshFoldersGuiThread() {
		clear();
		addAll(folderList);
		notifyDataSetChanged();
	}

	public interface FolderAdapterEventListener {
		void onFolderSelected(Folder folder);
		void onDeleteFolder(Folder folder);
	}
}
