/*
 * Builds a fixed list of video categories on the device and hands it to the view, with no network
 * or database access. Each entry pairs a string id with a localised title and a bundled drawable,
 * and its ids match the branches of CategorisedFeedPresenter.getSearchText. onStart and
 * onClickRetryView both rebuild the whole list from scratch.
 */
package com.dalrelin.playervd.ui.presenter;

import android.content.Context;

import com.dalrelin.playervd.R;
import com.dalrelin.playervd.model.youtube.category.CategoryItem;
import com.dalrelin.playervd.model.youtube.category.Snippet;
import com.dalrelin.playervd.ui.contract.CategoryContract;

import java.util.ArrayList;
import java.util.List;

public class CategoryPresenter implements CategoryContract.Presenter {

    private final Context context;
    /**
     * Cleared in onDestroy; loadCategories reads it before building anything.
     */
    private CategoryContract.View view;

    public CategoryPresenter(Context context, CategoryContract.View view) {
        this.view = view;
        this.context = context;
    }

    @Override
    public void onStart() {
        loadCategories();
    }

    /**
     * Creates new CategoryItem objects on every call, so a retry hands the view a fresh list
     * rather than the same instance. Items appear in the order they are added here, not sorted by
     * id.
     */
    private void loadCategories() {
        if (view == null)
            return;

        List<CategoryItem> categoryItems = new ArrayList<>();
        // Ids are strings that must match the branches in CategorisedFeedPresenter.getSearchText.
        // An id added here without a branch there would search with an empty phrase, so the two
        // places must change together.
        categoryItems.add(new CategoryItem().withId("44").
                withSnippet(new Snippet().withTitle(context.getString(R.string.category_trailers)).
                        setCustomThumbResId(R.drawable.trailers)));
        categoryItems.add(new CategoryItem().withId("2").
                withSnippet(new Snippet().withTitle(context.getString(R.string.category_autos)).
                        setCustomThumbResId(R.drawable.autos_vehicles)));
        categoryItems.add(new CategoryItem().withId("10").
                withSnippet(new Snippet().withTitle(context.getString(R.string.category_music)).
                        setCustomThumbResId(R.drawable.music)));
        categoryItems.add(new CategoryItem().withId("15").
                withSnippet(new Snippet().withTitle(context.getString(R.string.category_pets)).
                        setCustomThumbResId(R.drawable.pets_animals)));
        // The pattern repeats for every entry: the title comes from a string resource and the
        // thumbnail from a drawable resource, so entries need no network images.
        categoryItems.add(new CategoryItem().withId("17").
                withSnippet(new Snippet().withTitle(context.getString(R.string.category_sports)).
                        setCustomThumbResId(R.drawable.sports)));
        categoryItems.add(new CategoryItem().withId("19").
                withSnippet(new Snippet().withTitle(context.getString(R.string.category_travel)).
                        setCustomThumbResId(R.drawable.travel_events)));
        categoryItems.add(new CategoryItem().withId("20").
                withSnippet(new Snippet().withTitle(context.getString(R.string.category_gaming)).
                        setCustomThumbResId(R.drawable.gaming)));
        categoryItems.add(new CategoryItem().withId("21").
                withSnippet(new Snippet().withTitle(context.getString(R.string.category_video_blog)).
                        setCustomThumbResId(R.drawable.video_blogging)));
        categoryItems.add(new CategoryItem().withId("24").
                withSnippet(new Snippet().withTitle(context.getString(R.string.category_entertainment)).
                        setCustomThumbResId(R.drawable.entertainmebt)));
        categoryItems.add(new CategoryItem().withId("25").
                withSnippet(new Snippet().withTitle(context.getString(R.string.category_news)).
                        setCustomThumbResId(R.drawable.news_politics)));
        categoryItems.add(new CategoryItem().withId("26").
                withSnippet(new Snippet().withTitle(context.getString(R.string.category_style)).
                        setCustomThumbResId(R.drawable.howto_style)));
        categoryItems.add(new CategoryItem().withId("28").
                withSnippet(new Snippet().withTitle(context.getString(R.string.category_science)).
                        setCustomThumbResId(R.drawable.science_technology)));
        categoryItems.add(new CategoryItem().withId("1").
                withSnippet(new Snippet().withTitle(context.getString(R.string.category_film)).
                        setCustomThumbResId(R.drawable.film_animation)));
        categoryItems.add(new CategoryItem().withId("32").
                withSnippet(new Snippet().withTitle(context.getString(R.string.category_action)).
                        setCustomThumbResId(R.drawable.action_adventure)));
        categoryItems.add(new CategoryItem().withId("35").
                withSnippet(new Snippet().withTitle(context.getString(R.string.category_documentary)).
                        setCustomThumbResId(R.drawable.documentary)));
        categoryItems.add(new CategoryItem().withId("37").
                withSnippet(new Snippet().withTitle(context.getString(R.string.category_family)).
                        setCustomThumbResId(R.drawable.family)));
        categoryItems.add(new CategoryItem().withId("39").
                withSnippet(new Snippet().withTitle(context.getString(R.string.category_horror)).
                        setCustomThumbResId(R.drawable.horror)));

        // Loading Data
        view.loadData(categoryItems);
        // The list is built in a single pass with no asynchronous call, so the loading views can
        // be hidden right after the data is passed.
        view.hideLoadingViews();
    }

    @Override
    public void onDestroy() {
        // Later calls to onClickRetryView do nothing, because loadCategories checks view first.
        view = null;
    }

    @Override
    public void onClickRetryView() {
        loadCategories();
    }
}
