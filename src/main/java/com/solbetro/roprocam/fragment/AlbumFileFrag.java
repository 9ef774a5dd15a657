/*
 * Shows a list of AlbumDate groups in a RecyclerView backed by AlbumRecyclerViewListAdapter. The
 * list, a data type and a Handler are given through the constructor. onCreateView inflates the
 * layout and onActivityCreated builds the adapter, so the mode methods can only be used after
 * onActivityCreated. Each mode method changes the is_show and is_select flags in place on every
 * date and every item in it, then tells the adapter to redraw. Select-all and cancel also send
 * message 5 to topHandler.
 */
package com.solbetro.roprocam.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.garretro.campalviper.R;
import com.solbetro.roprocam.adapter.AlbumRecyclerViewListAdapter;
import com.solbetro.roprocam.vo.AlbumDate;

import java.util.ArrayList;

public class AlbumFileFrag extends Fragment {

    public View view;// 布局View
    public ArrayList<AlbumDate> albumDates;
    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private AlbumRecyclerViewListAdapter mAdapter;
    /**
     * Passed unchanged to the adapter; notifyUpdate also uses it to decide whether to rebuild the
     * adapter.
     */
    private int dataType;
    private Handler topHandler;

    /**
     * When this constructor is used, the fields keep their default values: a null list, type 0 and
     * a null handler.
     */
    public AlbumFileFrag() {
    }

    public AlbumFileFrag(ArrayList<AlbumDate> albumDates,int dataType,Handler topHandler){
        this.albumDates = albumDates;
        this.dataType = dataType;
        this.topHandler = topHandler;
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.viewpage_localfile, container, false);
        return view;
    }

    public void onActivityCreated(Bundle paramBundle) {
        super.onActivityCreated(paramBundle);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerview_list);
        ((SimpleItemAnimator) mRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        mRecyclerView.getItemAnimator().setChangeDuration(0);
        loadDateUI();
    }


    private void loadDateUI() {
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        // Tells the RecyclerView that its own size does not depend on the adapter's contents.
        mRecyclerView.setHasFixedSize(true);
        mAdapter = new AlbumRecyclerViewListAdapter(getActivity(), dataType, albumDates,topHandler);
        mRecyclerView.setAdapter(mAdapter);
        ((SimpleItemAnimator) mRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
    }

    /**
     * Enters select mode: every date and item shows its selector, and all date and item selections
     * are cleared.
     */
    public void setSelectMode() {
        for (int i = 0; i < albumDates.size(); i++) {
            albumDates.get(i).setIs_show(true);
            albumDates.get(i).setIs_select(false);
            for (int m = 0; m < albumDates.get(i).getAlbumItems().size(); m++) {
                albumDates.get(i).getAlbumItems().get(m).setIs_show(true);
                albumDates.get(i).getAlbumItems().get(m).setIs_select(false);
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Leaves select mode: selectors are hidden and date and item selections are cleared.
     */
    public void setNomalMode() {
        for (int i = 0; i < albumDates.size(); i++) {
            albumDates.get(i).setIs_show(false);
            albumDates.get(i).setIs_select(false);
            for (int m = 0; m < albumDates.get(i).getAlbumItems().size(); m++) {
                albumDates.get(i).getAlbumItems().get(m).setIs_show(false);
                albumDates.get(i).getAlbumItems().get(m).setIs_select(false);
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Shows and selects every date and every item in it.
     */
    public void setSelectAll() {
        for (int i = 0; i < albumDates.size(); i++) {
            albumDates.get(i).setIs_show(true);
            albumDates.get(i).setIs_select(true);
            for (int m = 0; m < albumDates.get(i).getAlbumItems().size(); m++) {
                albumDates.get(i).getAlbumItems().get(m).setIs_show(true);
                albumDates.get(i).getAlbumItems().get(m).setIs_select(true);
            }
        }
        // The handler is told before the adapter redraws.
        topHandler.sendEmptyMessage(5);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Sets the same flags as setSelectMode, but also sends message 5 to topHandler.
     */
    public void setSelectCancel() {
        for (int i = 0; i < albumDates.size(); i++) {
            albumDates.get(i).setIs_show(true);
            albumDates.get(i).setIs_select(false);
            for (int m = 0; m < albumDates.get(i).getAlbumItems().size(); m++) {
                albumDates.get(i).getAlbumItems().get(m).setIs_show(true);
                albumDates.get(i).getAlbumItems().get(m).setIs_select(false);
            }
        }
        topHandler.sendEmptyMessage(5);
        mAdapter.notifyDataSetChanged();
    }

    public void notifyUpdate() {
        mAdapter.notifyDataSetChanged();
        // For data type 0, a new adapter is built over the same list, so every row is created
        // again rather than only rebound.
        if (dataType == 0) {
            mAdapter = new AlbumRecyclerViewListAdapter(getActivity(), dataType, albumDates, topHandler);
            mRecyclerView.setAdapter(mAdapter);
        }
    }
}
