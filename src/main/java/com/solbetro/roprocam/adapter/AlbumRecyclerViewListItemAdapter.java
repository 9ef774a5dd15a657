/*
 * Fills the grid for one date group: each cell shows the item's size text and a Glide thumbnail
 * with a placeholder, and, when Index is not 0, a duration label and play icon. While an item's
 * is_show flag is true, a select overlay replaces the play icon and shows the item's is_select
 * state. A cell tap flips is_select only when the host LocalFileActivity is in is_show_all mode,
 * then always forwards the tap to the registered listener. mList is held by reference, so the
 * outer adapter and this one change the same AlbumItem objects.
 */
package com.solbetro.roprocam.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.garretro.campalviper.R;
import com.solbetro.roprocam.activity.LocalFileActivity;
import com.solbetro.roprocam.util.HWUIUtils;
import com.solbetro.roprocam.vo.AlbumItem;

import java.util.List;

public class AlbumRecyclerViewListItemAdapter extends RecyclerView.Adapter<AlbumRecyclerViewListItemAdapter.ViewHolder> {

    private List<AlbumItem> mList;
    private Context context;
    /**
     * 0 selects the picture-thumbnail path; any other value adds the duration label and play icon.
     */
    private int Index;

    AlbumRecyclerViewListItemAdapter(Context context, List<AlbumItem> mList,int Index) {
        this.mList = mList;
        this.Index = Index;
        this.context = context;
    }

    /**
     * Stays null until setOnItemClickListener is called, and every cell click calls it, so it must
     * be set before the first tap.
     */
    private OnRecyclerViewItemClickListener mOnItemClickListener = null;
    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    interface OnRecyclerViewItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * The caller's list is kept by reference, so selection flags set on its items here are seen by
     * the outer adapter. The new list may be longer or shorter than the old one, so the whole grid
     * is refreshed.
     */
    void setDatas(List<AlbumItem> datas) {
        this.mList = datas;

        notifyDataSetChanged();

    }

    @Override
    public AlbumRecyclerViewListItemAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.viewpage_localfile_listitem_item, parent, false);
        ViewHolder vh = new AlbumRecyclerViewListItemAdapter.ViewHolder(v);
        return vh;
    }
    public class ViewHolder extends RecyclerView.ViewHolder{
        TextView mTextView;   //显示大小
        ImageView imageViewThum;  //主图
        ImageView imageViewSelect;  //是否选中阴影
        TextView VideoTime;  //视频时间
        RelativeLayout item_rel;
        ImageView playBtn;//视频播放图标
        public ViewHolder(View v) {
            super(v);
            mTextView = (TextView)v.findViewById(R.id.album_date);
            imageViewThum = (ImageView)v.findViewById(R.id.image_thum);
            imageViewSelect = (ImageView)v.findViewById(R.id.image_select);
            VideoTime = (TextView)v.findViewById(R.id.video_time);
            item_rel = (RelativeLayout)v.findViewById(R.id.hw_my_album_recyclerview_list_item_rel);
            playBtn = (ImageView) v.findViewById(R.id.hw_image_play);
        }
    }


    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.mTextView.setText(mList.get(position).fileSizeStr);
        // The duration label is hidden first and shown again only in the non-zero Index branch, so
        // a reused cell starts from a known state.
        holder.VideoTime.setVisibility(View.GONE);
        //第一个item左侧padding为5dp,其余为0
        if (position == 0){
            holder.item_rel.setPadding(HWUIUtils.dip2px(context,5),0,0,0);
        }else {
            holder.item_rel.setPadding(0, 0, 0, 0);
        }
        if (Index == 0) {
            loadPictureThumbnail(holder, mList.get(position).getPath());
        } else {
            holder.playBtn.setVisibility(View.VISIBLE);
            holder.VideoTime.setVisibility(View.VISIBLE);
            holder.VideoTime.setText(mList.get(position).getTimeLeng());
            loadVideoThumbnail(holder, mList.get(position).getPath());
        }
        // The overlay is shown in select mode and hides the play icon; its image follows the
        // item's is_select flag.
        if (mList.get(position).is_show()){
            holder.imageViewSelect.setVisibility(View.VISIBLE);
            holder.playBtn.setVisibility(View.GONE);
            if (mList.get(position).is_select()){
                holder.imageViewSelect.setImageDrawable(context.getResources().getDrawable(R.mipmap.hw_my_album_select));
            }else {
                holder.imageViewSelect.setImageDrawable(context.getResources().getDrawable(R.mipmap.hw_my_album_select_un));
            }
        }else {
            holder.imageViewSelect.setVisibility(View.GONE);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the click happens, not taken from the bind call, so a
                // holder that has since moved still changes the right item. The flag and overlay
                // change only in is_show_all mode; other taps just pass through to the listener.
                if (mList.get(holder.getLayoutPosition()).is_select()){
                    if (((LocalFileActivity)context).is_show_all){
                        mList.get(holder.getLayoutPosition()).setIs_select(false);
                        holder.imageViewSelect.setImageDrawable(context.getResources().getDrawable(R.mipmap.hw_my_album_select_un));
                    }
                }else {
                    if (((LocalFileActivity)context).is_show_all){
                        mList.get(holder.getLayoutPosition()).setIs_select(true);
                        holder.imageViewSelect.setImageDrawable(context.getResources().getDrawable(R.mipmap.hw_my_album_select));
                    }
                }
                mOnItemClickListener.onItemClick(v, holder.getLayoutPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }


    /**
     * 加载图片缩略图
     *
     * @param holder  加载目标的ViewHolder
     * @param url  图片路径
     */
    private void loadPictureThumbnail(ViewHolder holder, String url) {
        if (holder == null) {
            return;
        }
        try {
            // The Glide load is skipped when the view's tag string equals the url; otherwise the
            // default_bigmap placeholder is shown until the image loads. Exceptions thrown while
            // starting the load are caught here.
            if (holder.imageViewThum.getTag() != null && TextUtils.equals(holder.imageViewThum.getTag().toString(), url)) {
            } else {
                Glide.with(context).load(url).apply(new RequestOptions().placeholder(R.mipmap.default_bigmap)).into(holder.imageViewThum);
            }
        } catch (Exception ex) {

        }
    }

    /**
     * 加载视频缩略图
     *
     * @param holder  加载目标的ViewHolder
     * @param url  视频路径
     */
    private void loadVideoThumbnail(ViewHolder holder, String url) {
        if (holder == null) {
            return;
        }
        // Same tag check and Glide call as loadPictureThumbnail, but without the surrounding try
        // block.
        if (holder.imageViewThum.getTag() != null && TextUtils.equals(holder.imageViewThum.getTag().toString(), url)) {
        } else {
            Glide.with(context).load(url).apply(new RequestOptions().placeholder(R.mipmap.default_bigmap)).into(holder.imageViewThum);
        }
    }


}
