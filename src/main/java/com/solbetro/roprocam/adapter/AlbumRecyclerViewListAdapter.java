/*
 * Shows local media grouped by date: each outer row has a date header, a select button and a
 * nested three-column grid whose adapter is kept on the recycled holder and given that group's
 * item list. Selection state lives in the shared AlbumDate and AlbumItem flags and in the host
 * LocalFileActivity's is_show_all and is_select_all fields, so the host must be a
 * LocalFileActivity. A header-button tap sets the group's flag, copies it to every item, updates
 * is_select_all, redraws the grid rows and posts message 5 to topHandler. A grid tap either opens
 * the image pager, posts message 10, or, in select mode, recomputes the group flag from its items.
 */
package com.solbetro.roprocam.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.garretro.campalviper.R;
import com.solbetro.roprocam.activity.ImagePagerActivity;
import com.solbetro.roprocam.activity.LocalFileActivity;
import com.solbetro.roprocam.util.LuLog;
import com.solbetro.roprocam.vo.AlbumDate;
import com.solbetro.roprocam.vo.AlbumItem;

import java.util.ArrayList;

public class AlbumRecyclerViewListAdapter extends RecyclerView.Adapter<AlbumRecyclerViewListAdapter.ViewHolder> {
    private ArrayList<AlbumDate> dates;
    private Activity context;
    private AlbumRecyclerViewListItemAdapter mAdapter;
    private GridLayoutManager mLayoutManager;
    /**
     * 0 makes the inner grids load thumbnails with loadPictureThumbnail and makes item taps open
     * ImagePagerActivity; any other value makes the grids show durations and play icons, and makes
     * taps post message 10 instead.
     */
    private int index;
    private Handler topHandler;


    public AlbumRecyclerViewListAdapter(Activity context, int Index, ArrayList<AlbumDate> list,Handler topHandler) {
        this.context = context;
        index = Index;
        this.dates = list;
        this.topHandler=topHandler;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.viewpage_localfile_listitem, parent, false);
        ViewHolder vh = new ViewHolder(v);

        return vh;
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        TextView mTextViewDate;
        RecyclerView mRecyclerView;
        CheckBox choiceBtn;
        public ViewHolder(View v) {
            super(v);
            mRecyclerView = (RecyclerView)v.findViewById(R.id.recyclerview_list_item);
            mTextViewDate = (TextView)v.findViewById(R.id.album_list_text_date);
            choiceBtn = (CheckBox) v.findViewById(R.id.hw_my_album_choice_btn);
            // The decoration is added once, when the holder is created; adding it on every bind
            // would stack another spacing on each reuse of the holder.
            int px = context.getResources().getDimensionPixelSize(R.dimen.my_pic_item_distance);
            mRecyclerView.addItemDecoration(new MySpaceItemDecoration(px));
        }
    }


    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // Both branches set the header the same way: the button is shown only while the group's
        // is_show is true, and its label is select_cancel when the group is selected and select
        // otherwise.
        if (index == 0) {
            holder.mTextViewDate.setText(dates.get(position).getDate());
            if (dates.get(position).is_show()){
                holder.choiceBtn.setVisibility(View.VISIBLE);
                if (dates.get(position).is_select()){
                    holder.choiceBtn.setText(context.getResources().getString(R.string.select_cancel));
                }else {
                    holder.choiceBtn.setText(context.getResources().getString(R.string.select));
                }
            }else {
                holder.choiceBtn.setVisibility(View.GONE);
            }
        } else {
            holder.mTextViewDate.setText(dates.get(position).getDate());
            if (dates.get(position).is_show()){
                holder.choiceBtn.setVisibility(View.VISIBLE);
                if (dates.get(position).is_select()){
                    holder.choiceBtn.setText(context.getResources().getString(R.string.select_cancel));
                }else {
                    holder.choiceBtn.setText(context.getResources().getString(R.string.select));
                }
            }else {
                holder.choiceBtn.setVisibility(View.GONE);
            }
        }

        // A recycled holder keeps its grid's layout manager, so one is created only on first bind;
        // mLayoutManager ends up pointing at the most recently created one.
        if(holder.mRecyclerView.getLayoutManager()==null){
            mLayoutManager = new GridLayoutManager(context,3);
            holder.mRecyclerView.setLayoutManager(mLayoutManager);
        }

        holder.mRecyclerView.setHasFixedSize(true); //使RecyclerView保持固定的大小
        ((SimpleItemAnimator)holder.mRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);//如果需要取消局部刷新的动画，设置为false
        // The inner adapter also stays with the holder; on reuse it is given the new group's list,
        // which is the same list object the AlbumDate holds, so flags set in the grid are visible
        // here. The mAdapter field only ever refers to the adapter bound last.
        mAdapter =(AlbumRecyclerViewListItemAdapter) holder.mRecyclerView.getAdapter();
        if (mAdapter == null){
            mAdapter = new AlbumRecyclerViewListItemAdapter(context, dates.get(position).getAlbumItems() ,index == 0 ? 0 : 1);
            holder.mRecyclerView.setAdapter(mAdapter);
        }else{
            mAdapter.setDatas(dates.get(position).getAlbumItems());
        }
        // Fresh listeners are made on every bind and hold the position, holder and inner adapter
        // as they were at bind time; a row's position is only refreshed when the row is bound
        // again.
        SelectBtnOnClickListener selectBtnOnClickListener=new SelectBtnOnClickListener();
        holder.choiceBtn.setOnClickListener(selectBtnOnClickListener);
        selectBtnOnClickListener.setPosition(position);
        selectBtnOnClickListener.setHolder(holder);
        selectBtnOnClickListener.setItemAdapter(mAdapter);

        PicOnItemClickListener picOnItemClickListener=new PicOnItemClickListener();
        mAdapter.setOnItemClickListener(picOnItemClickListener);
        picOnItemClickListener.setPosition(position);
        picOnItemClickListener.setViewHolder(holder);

    }

    /**
     * Redraws the header button from the group's is_show and is_select flags, using the same rules
     * as onBindViewHolder; it changes no flags itself.
     */
    public  void refreshChoiceBtn(int position,ViewHolder holder){
        if (dates.get(position).is_show()){
            holder.choiceBtn.setVisibility(View.VISIBLE);
            if (dates.get(position).is_select()){
                holder.choiceBtn.setText(context.getResources().getString(R.string.select_cancel));
            }else {
                holder.choiceBtn.setText(context.getResources().getString(R.string.select));
            }
        }else {
            holder.choiceBtn.setVisibility(View.GONE);
        }

    }

    @Override
    public int getItemCount() {
        return dates.size();
    }

    /**
     * Handles the header select button for one bound row; the three setters must all be called
     * before the first click, because onClick uses each of the stored values.
     */
    private class SelectBtnOnClickListener implements View.OnClickListener{
        private int m_iPostion;
        private ViewHolder m_viewHolder;
        private AlbumRecyclerViewListItemAdapter mAdapter;

        private void setPosition(int position) {
            m_iPostion = position;
        }

        private void setHolder(ViewHolder holder) {
            m_viewHolder = holder;
        }

        private void setItemAdapter(AlbumRecyclerViewListItemAdapter itemAdapter){
            this.mAdapter = itemAdapter;

        }

        @Override
        public void onClick(View v) {
            // In both branches the tap flips the group's flag and then copies the new value to
            // every item in that group. Example: with 3 groups of which 2 are already selected,
            // selecting the third gives flag 3 == size 3, so is_select_all becomes true.
            // Deselecting any group sets is_select_all to false. A group with no items leaves
            // is_select_all unchanged.
            if (index == 0){
                dates.get(m_iPostion).setIs_select(!dates.get(m_iPostion).is_select());
                int flag = 0;
                // Every group is counted before the items are changed, so a later selected group
                // counts too.
                for (int i = 0; i < dates.size(); i++){
                    if (dates.get(i).is_select){
                        flag += 1;
                    }
                }
                for (int i = 0; i < dates.size(); i++){
                    if (m_iPostion == i){
                        for (int j = 0; j < dates.get(i).getAlbumItems().size(); j++){
                            if (!dates.get(i).is_select()){
                                dates.get(i).getAlbumItems().get(j).setIs_select(false);
                                ((LocalFileActivity)context).is_select_all =false;
                            }else {
                                dates.get(i).getAlbumItems().get(j).setIs_select(true);
                                if (flag == dates.size()){
                                    if (!((LocalFileActivity)context).is_select_all){
                                        ((LocalFileActivity)context).is_select_all = true;
                                    }
                                }
                            }
                        }
                    }
                }
            }else {
                // This branch sets the button label right away; refreshChoiceBtn sets it again
                // after the loop.
                dates.get(m_iPostion).setIs_select(!dates.get(m_iPostion).is_select());
                if (dates.get(m_iPostion).is_select()){
                    m_viewHolder.choiceBtn.setText(context.getResources().getString(R.string.select_cancel));
                }else {
                    m_viewHolder.choiceBtn.setText(context.getResources().getString(R.string.select));
                }
                int flag = 0;
                // Every group is counted before the items are changed, so a later selected group
                // counts too.
                for (int i = 0; i < dates.size(); i++){
                    if (dates.get(i).is_select){
                        flag += 1;
                    }
                }
                for (int i = 0; i < dates.size(); i++){
                    if (m_iPostion == i){
                        for (int j = 0; j < dates.get(i).getAlbumItems().size(); j++){
                            if (!dates.get(i).is_select()){
                                dates.get(i).getAlbumItems().get(j).setIs_select(false);
                                ((LocalFileActivity)context).is_select_all =false;
                            }else {
                                dates.get(i).getAlbumItems().get(j).setIs_select(true);
                                if (flag == dates.size()){
                                    if (!((LocalFileActivity)context).is_select_all){
                                        ((LocalFileActivity)context).is_select_all = true;
                                    }
                                }
                            }
                        }
                    }
                }

            }
            // refreshChoiceBtn only redraws the header button from the group's flags; it changes no
            // selection.
            refreshChoiceBtn(m_iPostion,m_viewHolder);
            // Each row of the group's grid is notified one by one, so the select overlays pick up
            // the item flags that were just set.
            for (int k = 0; k < dates.get(m_iPostion).getAlbumItems().size(); k++){
                mAdapter.notifyItemChanged(k);
            }

            // Posted after every header tap, whether the group was selected or deselected.
            topHandler.sendEmptyMessage(5);
        }
    }

    /**
     * Receives taps forwarded by the inner adapter; position1 is the tapped item within the group
     * and m_iPostion is the group that was bound.
     */
    private class PicOnItemClickListener implements AlbumRecyclerViewListItemAdapter.OnRecyclerViewItemClickListener {
        private int m_iPostion;
        private ViewHolder mViewHolder;

        private void setViewHolder(ViewHolder holder) {
            this.mViewHolder = holder;
        }


        private void setPosition(int position) {
            m_iPostion = position;
        }


        @Override
        public void onItemClick(View view, int position1) {
            if (index == 0) {
                if (!((LocalFileActivity) context).is_show_all) {
                    Intent intent = new Intent(context,
                            ImagePagerActivity.class);


                    ArrayList<String> imgUrls = new ArrayList<>();

                    int flag = 0;
                    int current_file = 0;

                    for (int i = 0; i < dates.size(); i++) {
                        for (int j = 0; j < dates.get(i).getAlbumItems().size(); j++) {
                            imgUrls.add("file://" + dates.get(i).getAlbumItems().get(j).getPath());
                            flag += 1;
                            if ((j == position1) && (m_iPostion == i)) {
                                current_file = flag - 1;
                            }
                        }
                    }

                    String[] data = new String[imgUrls.size()];
                    for (int i = 0; i < imgUrls.size(); i++) {
                        LuLog.i("RecycleAdapter", imgUrls.get(i));
                        data[i] = imgUrls.get(i);
                    }

                    // The pager receives every path plus the starting index, not just the tapped
                    // group.
                    intent.putExtra("dataArray", data);
                    intent.putExtra("dataPosition", current_file);
                    // Request code 110 is what the host activity receives back in
                    // onActivityResult.
                    context.startActivityForResult(intent, 110);
                } else {//全选模式
                    // In select mode the inner adapter has already flipped the tapped item's flag
                    // before calling here. The group counts as selected only when every item in it
                    // is selected. Example: 3 items with 2 selected, and the third is tapped, so 3
                    // == 3 and the header switches to select_cancel.
                    int flag = 0;
                    for (int i = 0; i < dates.get(m_iPostion).getAlbumItems().size(); i++) {
                        if (dates.get(m_iPostion).getAlbumItems().get(i).is_select()) {
                            flag += 1;
                        }
                    }
                    if (flag == dates.get(m_iPostion).getAlbumItems().size()) {
                        dates.get(m_iPostion).setIs_select(true);
                        refreshChoiceBtn(m_iPostion, mViewHolder);
                    } else {
                        dates.get(m_iPostion).setIs_select(false);
                        refreshChoiceBtn(m_iPostion, mViewHolder);
                    }
                    topHandler.sendEmptyMessage(5);
                }
            } else {
                if (!((LocalFileActivity) context).is_show_all) {
                    if (dates.get(m_iPostion).getAlbumItems().get(position1).getPath().contains("J_")) {
                        // The message data carries the item's path, a display name made of the
                        // group date, two spaces and the item's time, and the file name; both
                        // branches post it as message 10.
                        Bundle bundle = new Bundle();
                        bundle.putString("vedioPath", dates.get(m_iPostion).getAlbumItems().get(position1).getPath());
                        bundle.putString("vedioName", dates.get(m_iPostion).getDate() + "  " + dates.get(m_iPostion).getAlbumItems().get(position1).getTime());
                        bundle.putString("Filename", dates.get(m_iPostion).getAlbumItems().get(position1).getFile_name());
                        Message message = new Message();
                        message.what = 10;
                        message.setData(bundle);
                        topHandler.sendMessage(message);
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putString("vedioPath", dates.get(m_iPostion).getAlbumItems().get(position1).getPath());
                        bundle.putString("vedioName", dates.get(m_iPostion).getDate() + "  " + dates.get(m_iPostion).getAlbumItems().get(position1).getTime());
                        bundle.putString("Filename", dates.get(m_iPostion).getAlbumItems().get(position1).getFile_name());
                        Message message = new Message();
                        message.what = 10;
                        message.setData(bundle);
                        topHandler.sendMessage(message);
                    }
                } else {
                    // Same recount as in the other select-mode branch: the group flag follows
                    // whether every item is now selected, then message 5 is posted.
                    int flag = 0;
                    for (int i = 0; i < dates.get(m_iPostion).getAlbumItems().size(); i++) {
                        if (dates.get(m_iPostion).getAlbumItems().get(i).is_select()) {
                            flag += 1;
                        }
                    }
                    if (flag == dates.get(m_iPostion).getAlbumItems().size()) {
                        dates.get(m_iPostion).setIs_select(true);
                        refreshChoiceBtn(m_iPostion, mViewHolder);
                    } else {
                        dates.get(m_iPostion).setIs_select(false);
                        refreshChoiceBtn(m_iPostion, mViewHolder);
                    }
                    topHandler.sendEmptyMessage(5);
                }

            }
        }
    }
}
