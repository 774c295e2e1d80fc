/*
 * Shows the video categories in a two-column grid driven by a CategoryPresenter, which fills the
 * adapter and switches the progress, empty and retry views through the methods here. A tapped
 * category is reported to the host context, but only when that context implements
 * OnListFragmentInteractionListener. When the device is online and the player service is not
 * running, an interstitial ad is requested first. The category is then reported after the ad
 * closes, or at once if the ad cannot be shown.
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
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.dalrelin.playervd.R;
import com.dalrelin.playervd.model.youtube.category.CategoryItem;
import com.dalrelin.playervd.net.NetworkUtil;
import com.dalrelin.playervd.ui.adapter.CategoryAdapter;
import com.dalrelin.playervd.ui.contract.CategoryContract;
import com.dalrelin.playervd.ui.presenter.CategoryPresenter;
import com.dalrelin.playervd.youtube.BasicYTPlayerService;

import java.util.ArrayList;
import java.util.List;

public class CategoryFragment extends Fragment implements CategoryContract.View, CategoryAdapter.Callback {
    public static final String TAG = CategoryFragment.class.getCanonicalName();

    /**
     * Set only when the host context implements the listener; otherwise category taps reach
     * nobody.
     */
    private OnListFragmentInteractionListener mListener;

    private ProgressBar progressBar1;
    private Button retryButton1;
    private TextView noItemsFoundTextView1;
    private CategoryAdapter adapter;
    private CategoryContract.Presenter presenter;

    /**
     * A new instance is created on each ad-gated tap, and showInterstitial reads this field, so it
     * refers to the latest one.
     */
    private InterstitialAd mInterstitialAd; // Ad

    public CategoryFragment() {
    }

    public static CategoryFragment newInstance() {
        return new CategoryFragment();
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnListFragmentInteractionListener) {
            mListener = (OnListFragmentInteractionListener) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_category_list, container, false);
        final Context context = view.getContext();
        progressBar1 = (ProgressBar) view.findViewById(R.id.progressBar1);
        retryButton1 = (Button) view.findViewById(R.id.retryButton1);
        noItemsFoundTextView1 = (TextView) view.findViewById(R.id.noItemFoundTextView1);
        final RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.list);

        recyclerView.setLayoutManager(new GridLayoutManager(context, 2));
        adapter = new CategoryAdapter(new ArrayList<CategoryItem>(), this, Glide.with(this));
        recyclerView.setAdapter(adapter);
        retryButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The presenter is null before onActivityCreated and after onDetach, so a click
                // then does nothing.
                if (presenter == null)
                    return;
                presenter.onClickRetryView();
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Built once the activity exists, with onStart called straight after.
        presenter = new CategoryPresenter(getActivity(), this);
        presenter.onStart();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Both references are cleared; click handlers and ad callbacks check them before use.
        presenter.onDestroy();
        mListener = null;
        presenter = null;
    }

    @Override
    public void loadData(List<CategoryItem> values) {
        if (adapter != null)
            adapter.addItems(values);
    }

    @Override
    public void showProgressView() {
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
    public void showToast(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onClickItem(final CategoryItem categoryItem, int position) {
        // Two cases: online with the player service stopped goes through the ad first; offline, or
        // with the service running, the category opens at once.
        if (NetworkUtil.isNetworkConnected(getActivity()) && !BasicYTPlayerService.isRunning(getContext())) {
            showAd(categoryItem);
        } else {
            if (mListener != null)
                mListener.onListFragmentInteraction(categoryItem);
        }
    }


    // Ad
    private void showAd(final CategoryItem categoryItem) {
        // Each call builds and loads a fresh interstitial. The category then opens from onAdClosed
        // after a shown ad, or from showInterstitial when the ad cannot be shown.
        mInterstitialAd = new InterstitialAd(getActivity());
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                if (mListener != null)
                    mListener.onListFragmentInteraction(categoryItem);
            }

            @Override
            public void onAdLoaded() {
                // Loading finishes asynchronously, so showing waits for this callback.
                showInterstitial(categoryItem);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // With no ad loaded, this opens the category.
                showInterstitial(categoryItem);
            }
        });
        requestNewInterstitial();
    }

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    private void showInterstitial(CategoryItem categoryItem) {
        // The service is checked again because it may have started while the ad was loading. If
        // the ad is not loaded or the service runs, the category opens without an ad.
        if (mInterstitialAd.isLoaded() && !BasicYTPlayerService.isRunning(getContext())) {
            mInterstitialAd.show();
        } else {
            if (mListener != null)
                mListener.onListFragmentInteraction(categoryItem);
        }
    }

    /**
     * Implemented by the host to receive the category tapped in the grid.
     */
    public interface OnListFragmentInteractionListener {
        void onListFragmentInteraction(CategoryItem item);
    }
}
