/*
 * Binds a list of comments to list rows, showing each commenter's name and loading their avatar by
 * appending the avatar value to a base path constant. The adapter holds the same list object it
 * hands to ArrayAdapter, so addToHead changes that list and then notifies. Rows are recycled: on
 * first inflation a holder caching both child views is stored as the view's tag.
 */
package com.teltevia.android.adapter;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltevia.android.util.Constant;
import com.teltevia.android.R;
import com.teltevia.android.net.model.Comment;
import com.koushikdutta.ion.Ion;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

public class CommentArrayAdapter extends ArrayAdapter<Comment> {
	private static final String TAG = "CommentArrayAdapter";
	private static final int COMMENT_TYPE = 1;
	private static final int MAX_ITEM_TYPE = 1;

	private final Activity context;
	private final List<Comment> list;

	/**
	 * The caller's list is kept as given rather than copied, so later changes to it show up in the
	 * adapter.
	 */
	public CommentArrayAdapter(Activity context, List<Comment> list) {
		super(context, 0, list);
		this.context = context;
		this.list = list;
	}

	public void addToHead(Comment c) {
		this.list.add(0, c);
	  	// Without this notification the list view would not redraw to show the new first row.
	  	this.notifyDataSetChanged();
		Log.d(TAG, "adToHead");
	}
	
	@Override
	public int getViewTypeCount() {
	    return MAX_ITEM_TYPE;
	}

	@Override
	public int getItemViewType(int position) {
		return COMMENT_TYPE;
	}
	
	public class ViewHolder{
		public TextView userName;
	    public ImageView userAvatar;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {	
			LayoutInflater inflater = context.getLayoutInflater();
			convertView = inflater.inflate(R.layout.row_comment, null);
			
			holder = new ViewHolder();
			holder.userName = (TextView)convertView.findViewById(R.id.userName);
			holder.userAvatar = (RoundedImageView)convertView.findViewById(R.id.userAvatar);
			convertView.setTag(holder);				
		}
		
		// Recycled views already carry the holder set when they were inflated, so this one lookup
		// serves both paths.
		holder = (ViewHolder) convertView.getTag();
		Comment c = this.list.get(position);
		holder.userName.setText(c.__user.name);
		// Skipped when the inflated row has no view with the avatar id.
		if (holder.userAvatar != null) {
			Ion.with(holder.userAvatar)
			.load(Constant.IMG_AVATAR + c.__user.avatar);
		}

		return convertView;
	}
}
