/*
 * View and presenter pair for a list of CategoryItem entries; the view handles progress, empty,
 * retry and toast feedback, and the presenter reacts only to retry besides the lifecycle.
 */
package com.dalrelin.playervd.ui.contract;

import com.dalrelin.playervd.model.youtube.category.CategoryItem;

import java.util.List;

public interface GenresListContract {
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
