/*
 * View and presenter pair for a screen listing CategoryItem entries, with progress, empty and
 * retry states, and retry as the only user action besides the lifecycle.
 */
package com.dalrelin.playervd.ui.contract;

import com.dalrelin.playervd.model.youtube.category.CategoryItem;

import java.util.List;

public interface CategoryContract {
    interface View extends BaseContract.BaseView {
        void showProgressView();
        void loadData(List<CategoryItem> categoryItems);
        void showNoItemsFoundView();
        void showRetryView();
        void hideLoadingViews();
        void showToast(String text);
    }

    interface Presenter extends BaseContract.BasePresenter {
        void onClickRetryView();
    }
}
