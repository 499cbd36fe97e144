/*
 * Shows one sheet's images in a staggered grid, ten at a time, and appends later pages as the user
 * scrolls. initView compares a global fetch version with the version stored for this sheet. When
 * the sheet is behind, it runs LoadDataTask and builds the grid once the task completes; otherwise
 * it builds the grid straight from DBProxy. The fragment observes FavouriteObservable from
 * onCreate until onDestroy, and each notification reruns initView and rebuilds the grid.
 */
package com.belbelia.gallery.ui.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.belbelia.gallery.R;
import com.belbelia.gallery.database.DBProxy;
import com.belbelia.gallery.loader.LoadDataTask;
import com.belbelia.gallery.models.Album;
import com.belbelia.gallery.models.ImageItem;
import com.belbelia.gallery.observables.FavouriteObservable;
import com.belbelia.gallery.ui.activities.ViewImageActivity;
import com.belbelia.gallery.ui.adapters.ImageAdapter;
import com.belbelia.gallery.utils.Constants;
import com.belbelia.gallery.utils.InternetConnection;
import com.belbelia.gallery.utils.LogUtil;
import com.belbelia.gallery.utils.SharedPreferenceUtil;
import com.belbelia.sgv.StaggeredGridView;
import com.bumptech.glide.Glide;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

@SuppressLint("ValidFragment")
public class ImageGridViewFragment extends Fragment implements Observer {
    private final String TAG = getClass().getSimpleName();
    private String mSheetname;
    private StaggeredGridView mGridView;
    private Album mAlbum = new Album();
    private ImageAdapter mAdapter;
    private AVLoadingIndicatorView mAvi;
    private Context mContext;
    private LoadDataTask mLoadDataTask;
    private TextView mTvConnection;

    public ImageGridViewFragment() {
    }

    public ImageGridViewFragment(String sheetName) {
        mSheetname = sheetName;
        // Kept in the arguments too, so a fragment the system re-creates keeps its sheet.
        Bundle args = new Bundle();
        args.putString("sheet_name", sheetName);
        setArguments(args);
    }

    /**
     * Returns indexes page*10 through page*10+9, clipped to the album's end. With 25 images, page
     * 2 gives indexes 20 to 24. Page 3 gives an empty list, because the loop starts at 30, past
     * last (24).
     */
    private ArrayList<ImageItem> getCurrentPageList(int page) {
        ArrayList<ImageItem> listItems = new ArrayList<>();
        if (mAlbum != null) {
            ArrayList<ImageItem> list = mAlbum.getImages();

            if (list != null && list.size() > 0) {
                // 10 items per page
                int last = Math.min(((page + 1) * 10 - 1), list.size() - 1);
                for (int i = page * 10; i <= last; i++) {
                    listItems.add(list.get(i));
                }
            }
        }
        return listItems;
    }

    private void initView() {
        LogUtil.i(TAG, "initView");
        if (!InternetConnection.checkConnection(mContext)) {
            Toast.makeText(mContext, getString(R.string.no_internet), Toast.LENGTH_LONG).show();
        }
        // A sheet is downloaded only when its stored version is below the fetch version. With
        // fetch version 3 and sheet version 2 the task runs, and its completion stores 3, so the
        // next call reads straight from the database.
        final int version = SharedPreferenceUtil.getInstance(mContext).getInt(Constants.PREF_VERISON_FETCH);
        int currentVersion = SharedPreferenceUtil.getInstance(mContext).getInt(mSheetname + "_version");
        if (currentVersion < version) {
            LogUtil.i(TAG, mSheetname + "_version" + SharedPreferenceUtil.getInstance(mContext).getInt(mSheetname + "_version"));
            mTvConnection.setVisibility(View.GONE);
            mGridView.setVisibility(View.GONE);
            mAvi.setVisibility(View.VISIBLE);
            if (mLoadDataTask != null) {
                // A download still running for an earlier initView is replaced by this one.
                mLoadDataTask.cancel(true);
            }
            // version is the value read at the start of this call. If the fetch version is raised
            // while the task runs, the stored value is still lower, and a later initView downloads
            // again.
            mLoadDataTask = new LoadDataTask(mContext, mSheetname, new LoadDataTask.OnLoadDataCompletedListener() {
                @Override
                public void OnLoadDataCompleted() {
                    mAvi.setVisibility(View.GONE);
                    mTvConnection.setVisibility(View.GONE);
                    mGridView.setVisibility(View.VISIBLE);
                    setupRecyclerView();
                    SharedPreferenceUtil.getInstance(mContext).putInt(mSheetname + "_version", version);
                }
            });
            mLoadDataTask.execute();
        } else {
            setupRecyclerView();
        }
    }

    private void setupRecyclerView() {
        // A sheet named "Favourite", in any letter case, reads the favourite list from DBProxy
        // instead of an album. With no sheet name, mAlbum keeps whatever images it already had.
        if (mSheetname != null) {
            if (mSheetname.equalsIgnoreCase("Favourite")) {
                mAlbum.setImages(DBProxy.getInstance(mContext).getFavouriteList());
                LogUtil.i(TAG, "mSheetname Favourite: " + mAlbum.getImages().size());
            } else {
                mAlbum.setImages(DBProxy.getInstance(mContext).getAlbumImageList(mSheetname));
            }
        }
        // The adapter gets a fresh list holding only page 0, so added pages never change mAlbum.
        // Pages are appended in album order, so the clicked position is also the image's index in
        // the album passed to ViewImageActivity.
        mAdapter = new ImageAdapter(mContext, Glide.with(mContext), getCurrentPageList(0), new ImageAdapter.OnItemEventListener() {
            @Override
            public void OnItemClick(ImageItem image, int position) {
                Intent intent = new Intent(mContext, ViewImageActivity.class);
                intent.putExtra(Constants.EXTRA_ALBUM, mAlbum);
                intent.putExtra(Constants.EXTRA_IMAGE_POS, position);
                startActivity(intent);
            }
        });
        //set up endless recyclerview scroll listener
        mGridView.setEndlessRecyclerOnScrollListener(new StaggeredGridView.EndlessViewScrollListener() {
            @Override
            public void OnLoadMore(final int page) {
                LogUtil.i(TAG, "OnLoadMore()");
                // The next page appears two seconds after the request, with the grid's progress
                // bar shown in the meantime; page numbers come from the grid's scroll listener.
                mGridView.showProgressbar();
                // The page goes to the adapter it was asked for, even if update has built a new one.
                final ImageAdapter adapter = mAdapter;
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        adapter.addImages(getCurrentPageList(page));
                        mGridView.hideProgressbar();
                    }
                }, 2000L);
            }
        });
        mGridView.setAdapter(mAdapter);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getContext();
        // Reading the name back from the arguments lets the no-argument constructor work as well,
        // which relies on the arguments that the sheet-name constructor set.
        mSheetname = getArguments().getString("sheet_name");
        FavouriteObservable.getInstance().addObserver(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_image_grid_view, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        FavouriteObservable.getInstance().deleteObserver(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mLoadDataTask != null) {
            // Stops a running download when the view goes away, because its completion handler
            // touches this view's widgets.
            mLoadDataTask.cancel(true);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mGridView = view.findViewById(R.id.grid);
        mAvi = view.findViewById(R.id.avi);
        mTvConnection = view.findViewById(R.id.tv_connection);
        // initView uses mGridView, mAvi and mTvConnection, so it runs only after they are found.
        initView();
    }

    @Override
    public void update(Observable observable, Object o) {
        // Any favourites change reruns the version check and rebuilds the adapter from the
        // database.
        initView();
    }
}
