/*
 * Adapts a shared list of Post objects into stream rows for a RecyclerView: plain posts, two kinds
 * of review, and an under-toolbar row. getItemViewType returns each post's own type,
 * onCreateViewHolder inflates a layout for that type, and onBindViewHolder copies the post into
 * the holder and fills whichever views that layout contains. Each ViewHolder sets its click
 * listeners once, in its constructor; they act on whatever Post was bound last. The listeners
 * reach the fragment and the adapter through static fields that the constructor sets, so an
 * adapter must be constructed before any holder is clicked, and the most recently constructed
 * adapter is the one they use.
 */
package com.teltevia.android.adapter;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltevia.android.util.Constant;
import com.teltevia.android.FishApp;
import com.teltevia.android.R;
import com.teltevia.android.activity.PictureViewerActivity;
import com.teltevia.android.activity.PostActivity;
import com.teltevia.android.activity.ProfileActivity;
import com.teltevia.android.activity.ReviewActivity;
import com.teltevia.android.fragment.StreamFragment;
import com.teltevia.android.net.Jobs;
import com.teltevia.android.net.model.Post;
import com.teltevia.android.util.Share;
import com.koushikdutta.ion.Ion;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

public class StreamRViewAdapter extends RecyclerView.Adapter<StreamRViewAdapter.ViewHolder> {

	/**
	 * The constructor looks up views that not every layout contains, so most of them are
	 * null-checked. userName, userAvatar and readUser are used without a check, so every inflated
	 * layout must include them.
	 */
	public static class ViewHolder extends RecyclerView.ViewHolder {
		/**
		 * onBindViewHolder overwrites _id and position on every bind. position is the adapter
		 * index at bind time, and the like button uses it to redraw only this row.
		 */
		public String _id;
		public int position;
		/**
		 * Starts as a non-null empty Post, so a listener that fires before the first bind reads a
		 * real object instead of null.
		 */
		public Post post = new Post();

		public TextView userName;
		public RoundedImageView userAvatar;
		public Button readUser;

		public TextView postMsg;
		public TextView postDate;

		public TextView postMsgMore;

		public RelativeLayout resBlock;
		public ImageView resImage;
		public TextView resTitle;
		public TextView resDesc;
		public TextView resHost;

		public RelativeLayout vidBlock;
		public ImageView vidImage;

		public LinearLayout pics;
		public ImageView pic0;
		public ImageView pic1;
		public ImageView pic2;

		public TextView iconPicture;

		public ImageView reviewTopPic;
		public TextView fishingStartDate;
		public TextView reviewTitle;
		public TextView rateUp;
		public TextView rateDown;

		public Button btnLikes;
		public Button btnComments;
		public Button btnShare;

		public ViewHolder(View v) {
			super(v);

			userName = (TextView) v.findViewById(R.id.userName);
			userAvatar = (RoundedImageView) v.findViewById(R.id.userAvatar);
			readUser = (Button) v.findViewById(R.id.readUser);

			// The avatar and the name both open the author's profile. A bound post with no author
			// makes both clicks do nothing.
			userAvatar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (post.__user != null) {
						showProfile(post.__user._id);
					}
				}
			});
			userName.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (post.__user != null) {
						showProfile(post.__user._id);
					}
				}
			});
			// This click only sends the subscription. The button stays visible until the row is
			// bound again, for example after subscribeToUserId marks the author and refreshes the
			// list.
			readUser.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (post.__user != null) {
						Jobs.subscribeToUser(post.__user._id);
					}
				}
			});

			postMsg = (TextView) v.findViewById(R.id.postMsg);
			postDate = (TextView) v.findViewById(R.id.postDate);
			postMsgMore = (TextView) v.findViewById(R.id.postMsgMore);

			resBlock = (RelativeLayout) v.findViewById(R.id.resBlock);
			resImage = (ImageView) v.findViewById(R.id.resImage);
			resTitle = (TextView) v.findViewById(R.id.resTitle);
			resDesc = (TextView) v.findViewById(R.id.resDescription);
			resHost = (TextView) v.findViewById(R.id.resHost);

			if (resBlock != null) {
				// Opens the linked resource's URL with ACTION_VIEW, so any app that can handle
				// that URL may open it.
				resBlock.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (post.__res != null) {
							Intent i = new Intent(Intent.ACTION_VIEW);
							i.setData(Uri.parse(post.__res.resUrl));
							frag.startActivity(i);
						}
					}
				});
			}

			vidBlock = (RelativeLayout) v.findViewById(R.id.vidBlock);
			vidImage = (ImageView) v.findViewById(R.id.vidImage);

			if (vidImage != null) {
				vidImage.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Video entries have the form "provider#id". For example, "youtube#abc"
						// splits into ["youtube","abc"] and opens the watch URL for abc, while
						// other providers or an entry without '#' do nothing. The listener reads
						// vids.get(0) unchecked, and bind shows vidBlock only when vids is
						// non-empty.
						String[] vd = post.vids.get(0).split("#");
						if (vd.length > 1 && vd[0].equalsIgnoreCase("youtube")) {
							Intent i = new Intent(Intent.ACTION_VIEW);
							i.setData(Uri.parse("http://www.youtube.com/watch?v=" + vd[1]));
							frag.startActivity(i);
						}
					}
				});
			}

			pics = (LinearLayout) v.findViewById(R.id.postPics);
			pic0 = (ImageView) v.findViewById(R.id.postPic0);
			pic1 = (ImageView) v.findViewById(R.id.postPic1);
			pic2 = (ImageView) v.findViewById(R.id.postPic2);

			// All three picture views share one listener. The VIEWTAG_PIC_ID tag set during bind
			// tells which picture was tapped, and the whole pics list goes to the viewer so it can
			// page through pictures the row doesn't show.
			View.OnClickListener onPicClick = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String picId = (String) v.getTag(R.id.VIEWTAG_PIC_ID);
					Intent intent = new Intent(frag.getActivity(), PictureViewerActivity.class);
					intent.putStringArrayListExtra("pics", new ArrayList<String>(post.pics));
					intent.putExtra("selectedPic", picId);
					frag.startActivity(intent);
				}
			};

			if (pic0 != null) {
				pic0.setOnClickListener(onPicClick);
			}
			if (pic1 != null) {
				pic1.setOnClickListener(onPicClick);
			}
			if (pic2 != null) {
				pic2.setOnClickListener(onPicClick);
			}

			iconPicture = (TextView) v.findViewById(R.id.iconPicture);
			if (iconPicture != null) {
				iconPicture.setTypeface(FishApp.getIconsFont());
			}

			reviewTopPic = (ImageView) v.findViewById(R.id.reviewTopPic);
			fishingStartDate = (TextView) v.findViewById(R.id.fishingStartDate);
			reviewTitle = (TextView) v.findViewById(R.id.reviewTitle);
			rateUp = (TextView) v.findViewById(R.id.btnRateUp);
			rateDown = (TextView) v.findViewById(R.id.btnRateDown);

			btnLikes = (Button) v.findViewById(R.id.btnLikes);
			if (btnLikes != null) {
				btnLikes.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Sends the like, toggles the local like state through clickLikes, then
						// redraws only this row, so the count and icon update without waiting for
						// the server.
						Jobs.postLike(post._id);
						post.clickLikes();
						instance.notifyItemChanged(position);
					}
				});
			}

			btnComments = (Button) v.findViewById(R.id.btnComments);
			if (btnComments != null) {
				btnComments.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Opens the post or review screen with scrollDown set, so it lands on the
						// comments. It starts for a result so the fragment can react when the
						// screen closes. Any other type, including the under-toolbar row, does
						// nothing.
						switch (post.type) {
							case Constant.STREAM_OBJ_POST:
								Intent intent = new Intent(frag.getActivity(), PostActivity.class);
								intent.putExtra("postId", _id);
								intent.putExtra("scrollDown", true);
								frag.startActivityForResult(intent, PostActivity.REQUEST_CODE);
								break;
							case Constant.STREAM_OBJ_REVIEW:
							case Constant.STREAM_OBJ_REVIEW3:
								Intent intent2 = new Intent(frag.getActivity(), ReviewActivity.class);
								intent2.putExtra("postId", _id);
								intent2.putExtra("scrollDown", true);
								frag.startActivityForResult(intent2, ReviewActivity.REQUEST_CODE);
								break;
						}
					}
				});
			}
			
			btnShare = (Button) v.findViewById(R.id.btnShare);
			if (btnShare != null) {
				btnShare.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Share.sharePost(frag.getActivity(), post);
					}
				});
			}

			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Same routing as the comments button, but without scrollDown, so the screen
					// opens at the top.
					switch (post.type) {
						case Constant.STREAM_OBJ_POST:
							Intent intent = new Intent(frag.getActivity(), PostActivity.class);
							intent.putExtra("postId", _id);
							frag.startActivityForResult(intent, PostActivity.REQUEST_CODE);
							break;
						case Constant.STREAM_OBJ_REVIEW:
						case Constant.STREAM_OBJ_REVIEW3:
							Intent intent2 = new Intent(frag.getActivity(), ReviewActivity.class);
							intent2.putExtra("postId", _id);
							frag.startActivityForResult(intent2, ReviewActivity.REQUEST_CODE);
							break;
					}
				}
			});
		}
	}

	/**
	 * Set by every constructor call. Holders call notifyItemChanged on it because they keep no
	 * reference to their adapter.
	 */
	private static StreamRViewAdapter instance;
	private static final String TAG = "StreamRViewAdapter";
	/**
	 * A view type chosen well away from the post type constants. A Post whose type equals it gets
	 * the under-toolbar layout.
	 */
	private static final int ROW_UNDER_TOOLBAR = 99999;
	/**
	 * Holds the caller's list by reference, so addPosts and subscribeToUserId change the caller's
	 * list too, and the static getters read it.
	 */
	private static List<Post> list;
	private static StreamFragment frag;

	public StreamRViewAdapter(List<Post> list, StreamFragment fragment) {
		instance = this;
		this.list = list;
		this.frag = fragment;
	}

	/**
	 * Static so the ViewHolder listeners can call it. It depends on frag having been set by a
	 * constructor.
	 */
	public static void showProfile(String userId) {
		Intent intent = new Intent(frag.getActivity(), ProfileActivity.class);
		intent.putExtra("userId", userId);
		frag.startActivity(intent);
	}

	/**
	 * Marks every post by this author, matching ids case-insensitively, then refreshes all rows.
	 * If three posts share the author, the follow button is hidden in all three.
	 */
	public void subscribeToUserId(String userId) {
		for (int i=0; i<list.size(); i++) {
			Post p = list.get(i);
			if (p.__user != null && p.__user._id.equalsIgnoreCase(userId)) {
				p.__user.__subscribed = 1;
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * Appends without removing duplicates, then redraws the whole list instead of only the
	 * inserted range.
	 */
	public void addPosts(List<Post> posts) {
		list.addAll(posts);
		notifyDataSetChanged();
	}

	/**
	 * Linear, case-insensitive search. It returns the first match if ids repeat, and -1 when none
	 * match.
	 */
	public static int getPostIndexById(String id) {
		for (int i=0; i<list.size(); i++) {
			if (list.get(i)._id.equalsIgnoreCase(id)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * An index outside the list throws, so a caller should check for -1 from getPostIndexById
	 * first.
	 */
	public static Post getPostByOffset(int idx) {
		return list.get(idx);
	}

	/**
	 * The caller changes the Post at idx in place, then calls this to redraw only that row.
	 */
	public void updatePostInList(int idx) {
		notifyItemChanged(idx);
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		View itemView = null;
		// viewType is the post's type (see getItemViewType). Both review types share one layout,
		// and STREAM_OBJ_POST or any unknown type falls through to the post layout.
		switch (viewType) {
			// review
			case Constant.STREAM_OBJ_REVIEW:
			case Constant.STREAM_OBJ_REVIEW3:
				itemView = LayoutInflater.
						from(viewGroup.getContext()).
						inflate(R.layout.row_stream_review, viewGroup, false);
			break;
			case ROW_UNDER_TOOLBAR:
				itemView = LayoutInflater.
						from(viewGroup.getContext()).
						inflate(R.layout.row_stream_under_toolbar, viewGroup, false);
				break;
			default:
				itemView = LayoutInflater.
						from(viewGroup.getContext()).
						inflate(R.layout.row_stream_post, viewGroup, false);
			break;
		}

		return new ViewHolder(itemView);
	}

	@Override
	public void onBindViewHolder(ViewHolder vh, int position) {
		// Storing the post, id and position here is what lets the constructor's listeners act on
		// the current row after recycling.
		Post p = list.get(position);
		vh._id = p._id;
		vh.post = p;
		vh.position = position;

		if (p.__user != null) {
			vh.userName.setText(p.__user.name);
			if (vh.userAvatar != null) {
				Ion.with(vh.userAvatar)
						.load(Constant.IMG_AVATAR + p.__user.avatar);
			}
			if (vh.readUser != null) {
				// The follow button is hidden for the current user's own posts and for authors
				// already subscribed to.
				if (FishApp.getMe()._id.equalsIgnoreCase(p.__user._id)) {
					vh.readUser.setVisibility(View.GONE);
				} else if (p.__user.__subscribed == 1) {
					vh.readUser.setVisibility(View.GONE);
				} else {
					vh.readUser.setVisibility(View.VISIBLE);
				}
			}
		} else {
			// A recycled row must not keep the previous author.
			vh.userName.setText("");
			if (vh.userAvatar != null) {
				vh.userAvatar.setImageDrawable(null);
			}
			if (vh.readUser != null) {
				vh.readUser.setVisibility(View.GONE);
			}
		}
		if (vh.postDate != null) {
			// dt is in seconds and is multiplied by 1000 to get milliseconds. Times within two
			// days show as relative with minute resolution, and older ones switch to a date form.
			vh.postDate.setText(DateUtils.getRelativeDateTimeString(frag.getActivity(), p.dt * 1000L, DateUtils.MINUTE_IN_MILLIS, DateUtils.DAY_IN_MILLIS * 2, 0));
		}
		if (vh.btnComments != null) {
			// A count of zero shows an empty label instead of "0".
			if (p.cnt.comments > 0) {
				vh.btnComments.setText(String.valueOf(p.cnt.comments));
			} else {
				vh.btnComments.setText("");
			}
		}

		// Each case fills only the views its layout holds. The media, link and picture blocks are
		// handled only for plain posts.
		switch (p.type) {
			case Constant.STREAM_OBJ_POST:
				if (vh.btnLikes != null) {
					vh.btnLikes.setTag(R.id.VIEWTAG_POST_ID, p._id);
					// The content description switches between the liked and unliked icon strings
					// to reflect __isLiked.
					if (p.__isLiked == 1) {
						vh.btnLikes.setContentDescription(frag.getResources().getString(R.string.icon_likes));
					} else {
						vh.btnLikes.setContentDescription(frag.getResources().getString(R.string.icon_likes0));
					}
					vh.btnLikes.setText(String.valueOf(p.cnt.likes));
				}

				// The block is visible only for a parsed youtube entry, with its hqdefault
				// thumbnail. The else branch uses vidBlock unchecked, so the post layout must
				// contain it.
				if (p.vids != null && p.vids.size()>0 && vh.vidBlock != null && vh.vidImage != null) {
					int show = View.GONE;
					String[] v = p.vids.get(0).split("#");
					if (v.length > 1 && v[0].equalsIgnoreCase("youtube")) {
						Ion.with(vh.vidImage)
								.load("http://img.youtube.com/vi/" + v[1] + "/hqdefault.jpg");
						show = View.VISIBLE;
					}
					vh.vidBlock.setVisibility(show);
				} else {
					vh.vidBlock.setVisibility(View.GONE);
				}

				// A link preview needs both the res key and the loaded __res details. The image is
				// fetched by the res key, and only when __res.images is positive.
				if (p.res != null && !p.res.isEmpty() && p.__res != null) {
					vh.resBlock.setVisibility(View.VISIBLE);
					if (p.__res.title != null && !p.__res.title.isEmpty()) {
						vh.resTitle.setText(p.__res.title);
						vh.resTitle.setVisibility(View.VISIBLE);
					} else {
						vh.resTitle.setVisibility(View.GONE);
					}

					vh.resDesc.setText(p.__res.description);
					vh.resHost.setText(p.__res.resHost);

					if (p.__res.images > 0) {
						vh.resImage.setVisibility(View.VISIBLE);
						Ion.with(vh.resImage)
								.load(Constant.IMG_EXT_RESOURCE0 + p.res);
					} else {
						vh.resImage.setVisibility(View.GONE);
					}
				} else {
					vh.resBlock.setVisibility(View.GONE);
				}

				if (vh.postMsg != null) {
					// An empty message hides the text. postMsgMore shows whenever __cutted is
					// nonzero.
					if (p.msg != null && !p.msg.contentEquals("")) {
						vh.postMsg.setVisibility(View.VISIBLE);
						vh.postMsg.setText(p.msg);
					} else {
						vh.postMsg.setVisibility(View.GONE);
					}
					if (vh.postMsgMore != null) {
						if (p.__cutted == 0) {
							vh.postMsgMore.setVisibility(View.GONE);
						} else {
							vh.postMsgMore.setVisibility(View.VISIBLE);
						}
					}
				}

				if (vh.pics != null) {
					if (p.pics != null && p.pics.size() > 0) {
						vh.pics.setVisibility(View.VISIBLE);
						// One picture shows full width in pic0. Two show half width in pic1 and
						// pic2. Three or more show the first full width and the next two half
						// width. With five pictures, the fourth and fifth appear only in the
						// viewer.
						if (p.pics.size() == 1) {
							if (vh.pic0 != null) {
								vh.pic0.setVisibility(View.VISIBLE);
								Ion.with(vh.pic0)
										.load(Constant.IMG_STREAM_FULL_WIDTH + p.pics.get(0));
								vh.pic0.setTag(R.id.VIEWTAG_PIC_ID, p.pics.get(0));
								vh.pic0.setTag(R.id.VIEWTAG_POST_ID, p._id);
							}
							if (vh.pic1 != null) {
								vh.pic1.setVisibility(View.GONE);
							}
							if (vh.pic2 != null) {
								vh.pic2.setVisibility(View.GONE);
							}
						} else if (p.pics.size() == 2) {
							if (vh.pic0 != null) {
								vh.pic0.setVisibility(View.GONE);
							}
							if (vh.pic1 != null) {
								vh.pic1.setVisibility(View.VISIBLE);
								Ion.with(vh.pic1)
										.load(Constant.IMG_STREAM_HALF_WIDTH + p.pics.get(0));
								vh.pic1.setTag(R.id.VIEWTAG_PIC_ID, p.pics.get(0));
								vh.pic1.setTag(R.id.VIEWTAG_POST_ID, p._id);
							}
							if (vh.pic2 != null) {
								vh.pic2.setVisibility(View.VISIBLE);
								Ion.with(vh.pic2)
										.load(Constant.IMG_STREAM_HALF_WIDTH + p.pics.get(1));
								vh.pic2.setTag(R.id.VIEWTAG_PIC_ID, p.pics.get(1));
								vh.pic2.setTag(R.id.VIEWTAG_POST_ID, p._id);
							}
						} else {
							if (vh.pic0 != null) {
								vh.pic0.setVisibility(View.VISIBLE);
								Ion.with(vh.pic0)
										.load(Constant.IMG_STREAM_FULL_WIDTH + p.pics.get(0));
								vh.pic0.setTag(R.id.VIEWTAG_PIC_ID, p.pics.get(0));
								vh.pic0.setTag(R.id.VIEWTAG_POST_ID, p._id);
							}
							if (vh.pic1 != null) {
								vh.pic1.setVisibility(View.VISIBLE);
								Ion.with(vh.pic1)
										.load(Constant.IMG_STREAM_HALF_WIDTH + p.pics.get(1));
								vh.pic1.setTag(R.id.VIEWTAG_PIC_ID, p.pics.get(1));
								vh.pic1.setTag(R.id.VIEWTAG_POST_ID, p._id);
							}
							if (vh.pic2 != null) {
								vh.pic2.setVisibility(View.VISIBLE);
								Ion.with(vh.pic2)
										.load(Constant.IMG_STREAM_HALF_WIDTH + p.pics.get(2));
								vh.pic2.setTag(R.id.VIEWTAG_PIC_ID, p.pics.get(2));
								vh.pic2.setTag(R.id.VIEWTAG_POST_ID, p._id);
							}
						}
					} else {
						vh.pics.setVisibility(View.GONE);
					}
				}

			break;
			// Plain reviews read fishingTitle, fishingPic and fishingStart, while
			// STREAM_OBJ_REVIEW3 reads title, titlePic and dtStart. Both timestamps are seconds.
			case Constant.STREAM_OBJ_REVIEW:
				// Set even when missing, so a recycled row drops the previous review's title.
				if (vh.reviewTitle != null) {
					vh.reviewTitle.setText(p.fishingTitle);
				}
				if (vh.reviewTopPic != null && p.fishingPic != null && !p.fishingPic.contentEquals("")) {
					Ion.with(vh.reviewTopPic)
							.load(Constant.IMG_STREAM_FULL_WIDTH + p.fishingPic);
				} else if (vh.reviewTopPic != null) {
					vh.reviewTopPic.setImageDrawable(null);
				}
				if (vh.fishingStartDate != null) {
					vh.fishingStartDate.setText(DateUtils.formatDateTime(FishApp.getInstance(), p.fishingStart * 1000L, 0));
				}
				// A rate of zero counts as non-negative and shows in rateUp. A negative rate such
				// as -3 shows as "-3" in rateDown. Neither view is null-checked, so the review
				// layout must contain both.
				if (p.rate >= 0) {
					vh.rateUp.setVisibility(View.VISIBLE);
					vh.rateDown.setVisibility(View.GONE);
					vh.rateUp.setText(String.valueOf(p.rate));
				} else {
					vh.rateUp.setVisibility(View.GONE);
					vh.rateDown.setVisibility(View.VISIBLE);
					vh.rateDown.setText(String.valueOf(p.rate));
				}

				break;

			case Constant.STREAM_OBJ_REVIEW3:
				// Set even when missing, so a recycled row drops the previous review's title.
				if (vh.reviewTitle != null) {
					vh.reviewTitle.setText(p.title);
				}
				if (vh.reviewTopPic != null && p.titlePic != null && !p.titlePic.contentEquals("")) {
					Ion.with(vh.reviewTopPic)
							.load(Constant.IMG_STREAM_FULL_WIDTH + p.titlePic);
				} else if (vh.reviewTopPic != null) {
					vh.reviewTopPic.setImageDrawable(null);
				}
				if (vh.fishingStartDate != null) {
					vh.fishingStartDate.setText(DateUtils.formatDateTime(FishApp.getInstance(), p.dtStart * 1000L, 0));
				}
				if (p.rate >= 0) {
					vh.rateUp.setVisibility(View.VISIBLE);
					vh.rateDown.setVisibility(View.GONE);
					vh.rateUp.setText(String.valueOf(p.rate));
				} else {
					vh.rateUp.setVisibility(View.GONE);
					vh.rateDown.setVisibility(View.VISIBLE);
					vh.rateDown.setText(String.valueOf(p.rate));
				}
				break;
		}
	}

	@Override
	public int getItemCount() {
		// Every entry in the list becomes one row, including any under-toolbar entry.
		return list.size();
	}

	@Override
	public int getItemViewType(int position) {
		// The post's type doubles as the view type, which onCreateViewHolder and RecyclerView's
		// view recycling both depend on.
		return list.get(position).type;
	}
}
