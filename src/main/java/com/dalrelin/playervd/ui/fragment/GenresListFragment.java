/*
 * Shows video categories in a two-column grid and hands a tapped category to the host activity.
 * onAttach casts the host to OnFragmentInteractionListener, so the host must implement it.
 * onActivityCreated runs after onCreateView has built the views and adapter; there it creates a
 * GenresListPresenter, which loads categories into the adapter and toggles the progress, retry and
 * empty views. Both the listener and the presenter are cleared in onDetach.
 */
package com.dalrelin.playervd.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.dalrelin.playervd.R;
import com.dalrelin.playervd.model.youtube.category.CategoryItem;
import com.dalrelin.playervd.ui.adapter.CategoryAdapter;
import com.dalrelin.playervd.ui.contract.GenresListContract;
import com.dalrelin.playervd.ui.presenter.GenresListPresenter;

import java.util.ArrayList;
import java.util.List;

public class GenresListFragment extends Fragment implements GenresListContract.View, CategoryAdapter.Callback {

    /**
     * Fully qualified class name, usable as a tag for this fragment.
     */
    public static final String TAG = GenresListFragment.class.getName();

    private ProgressBar progressBar1;
    private Button retryButton1;
    private TextView noItemsFoundTextView1;

    private CategoryAdapter adapter;
    private OnFragmentInteractionListener mListener;
    private GenresListContract.Presenter presenter;

    public GenresListFragment() {
    }

    @SuppressWarnings("unused")
    public static GenresListFragment newInstance() {
        return new GenresListFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException when the host activity does not implement the
        // interface.
        mListener = (OnFragmentInteractionListener) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_genres_list, container, false);

        // Set the adapter
        Context context = view.getContext();

        progressBar1 = (ProgressBar) view.findViewById(R.id.progressBar1);
        retryButton1 = (Button) view.findViewById(R.id.retryButton1);
        noItemsFoundTextView1 = (TextView) view.findViewById(R.id.noItemFoundTextView1);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.list);
        // Two grid cells per row.
        recyclerView.setLayoutManager(new GridLayoutManager(context, 2));
        adapter = new CategoryAdapter(new ArrayList<CategoryItem>(), this, Glide.with(this));
        recyclerView.setAdapter(adapter);

        retryButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps after onDetach find a null presenter and are ignored.
                if (presenter == null) return;
                presenter.onClickRetryView();
            }
        });

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Created after onCreateView has run, so onStart can show the progress view and fill the
        // adapter.
        presenter = new GenresListPresenter(getActivity(), this);
        presenter.onStart();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        presenter.onDestroy();
        // Both references are dropped so the detached fragment holds neither the activity nor the
        // presenter.
        mListener = null;
        presenter = null;
    }

    @Override
    public void loadData(List<CategoryItem> categoryItemList) {
        // Appends categories; skipped when no view has been built.
        if (adapter != null) adapter.addItems(categoryItemList);
    }

    @Override
    public void showProgressView() {
        // Each status method sets all three views, so only the spinner shows here whatever the
        // previous state.
        progressBar1.setVisibility(View.VISIBLE);
        retryButton1.setVisibility(View.GONE);
        noItemsFoundTextView1.setVisibility(View.GONE);
    }

    @Override
    public void hideLoadingViews() {
        progressBar1.setVisibility(View.GONE);
        retryButton1.setVisibility(View.GONE);
        noItemsFoundTextView1.setVisibility(View.GONE);
    }

    @Override
    public void showNoItemsFoundView() {
        progressBar1.setVisibility(View.GONE);
        retryButton1.setVisibility(View.GONE);
        noItemsFoundTextView1.setVisibility(View.VISIBLE);
    }

    @Override
    public void showRetryView() {
        progressBar1.setVisibility(View.GONE);
        retryButton1.setVisibility(View.VISIBLE);
        noItemsFoundTextView1.setVisibility(View.GONE);
    }

    @Override
    public void showToast(String msg) {
        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();

    }

    @Override
    public void onClickItem(CategoryItem item, int position) {
        // The listener is null after onDetach, so a late tap is dropped.
        if (mListener != null) {
            mListener.onClickGenresItem(item);
        }
    }

    /**
     * Implemented by the host activity, which receives the tapped category.
     */
    public interface OnFragmentInteractionListener {
        void onClickGenresItem(CategoryItem item);
    }
}
