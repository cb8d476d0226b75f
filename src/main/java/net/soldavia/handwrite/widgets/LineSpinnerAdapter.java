/*
 * Adapter for a spinner whose rows show only an image. getView inflates the layout passed as
 * groupId and sets its image view with id image from the model's image id at that position. The
 * dropdown also uses getView, so closed and open rows look alike.
 */
package net.soldavia.handwrite.widgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

import net.soldavia.handwrite.R;

public class LineSpinnerAdapter extends ArrayAdapter<LineSpinnerModel>{
    Context context;
    ArrayList<LineSpinnerModel> list;
    LayoutInflater inflater;
    int groupId;
    public LineSpinnerAdapter(Context context, int groupId, int id,ArrayList<LineSpinnerModel> list){
        // The id argument goes to ArrayAdapter as its row resource, while the overridden getView
        // builds rows from groupId.
        super(context,id,list);
        this.list=list;
        this.inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.groupId=groupId;
    }
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        View itemView = inflater.inflate(groupId, parent, false);
        ImageView imageView = itemView.findViewById(R.id.image);
        imageView.setImageResource(list.get(position).getImageId());
        return itemView;
    }
}
