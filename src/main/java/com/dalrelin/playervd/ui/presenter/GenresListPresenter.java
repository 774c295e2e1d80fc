/*
 * Builds the genre picker's list entirely from bundled resources, with no network or database
 * access, and hands it to the view. onStart and onClickRetryView both run the same synchronous
 * build. onDestroy clears the view reference, which turns any later build into a no-op. Each of
 * the 22 entries pairs a localized title string with a drawable thumbnail, and they are added in a
 * fixed order.
 */
package com.dalrelin.playervd.ui.presenter;

import android.content.Context;

import com.dalrelin.playervd.R;
import com.dalrelin.playervd.model.youtube.category.CategoryItem;
import com.dalrelin.playervd.model.youtube.category.Snippet;
import com.dalrelin.playervd.ui.contract.GenresListContract;

import java.util.ArrayList;
import java.util.List;

public class GenresListPresenter implements GenresListContract.Presenter {

    /**
     * Not final because onDestroy sets it to null; a null view means the screen is detached.
     */
    private GenresListContract.View view;
    /**
     * Used only to resolve the genre title strings, so titles follow the device locale at the time
     * of each build.
     */
    private final Context context;

    public GenresListPresenter(Context context, GenresListContract.View view) {
        this.view = view;
        this.context = context;
    }

    @Override
    public void onStart() {
        loadGenres();
    }

    /**
     * Rebuilds a brand-new list on every call instead of caching one, so a retry produces an equal
     * but separate list. It has no failure path, so once the view is attached it always ends in
     * loadData.
     */
    private void loadGenres() {

        // Guards against a call after onDestroy; the string lookups below would still work, but
        // there would be no view to receive the result.
        if (view == null) {
            return;
        }

        // The order of the adds below is the order of the list passed to loadData, so moving a
        // block reorders the genres.
        List<CategoryItem> items = new ArrayList<>();
        // The thumbnail id is set on the Snippet, not on the CategoryItem: withTitle returns the
        // snippet, setCustomThumbResId is chained onto it, and the result of that chain is what
        // withSnippet receives. For example, the pop entry gets the genres_pop title and the
        // genre_pop drawable on the same snippet.
        CategoryItem item = new CategoryItem()
                .withSnippet(new Snippet()
                        .withTitle(context.getString(R.string.genres_pop))
                .setCustomThumbResId(R.drawable.genre_pop));
        items.add(item);

        // Reassigning the item variable is harmless because each previous object is already held
        // by the list.
        item = new CategoryItem().withSnippet(
                new Snippet()
                        .withTitle(context.getString(R.string.genres_rock))
                .setCustomThumbResId(R.drawable.genre_rock));
        items.add(item);

        item = new CategoryItem().withSnippet(
                new Snippet()
                        .withTitle(context.getString(R.string.genres_hip_hop))
                .setCustomThumbResId(R.drawable.genre_hiphop));
        items.add(item);

        item = new CategoryItem().withSnippet(
                new Snippet()
                        .withTitle(context.getString(R.string.genres_electro))
                .setCustomThumbResId(R.drawable.genre_electro));
        items.add(item);

        item = new CategoryItem().withSnippet(
                new Snippet()
                        .withTitle(context.getString(R.string.genres_rap))
                .setCustomThumbResId(R.drawable.genre_rap));
        items.add(item);

        item = new CategoryItem().withSnippet(
                new Snippet()
                        .withTitle(context.getString(R.string.genres_reggaeton))
                        .setCustomThumbResId(R.drawable.genre_reggaeton));
        items.add(item);

        item = new CategoryItem().withSnippet(
                new Snippet()
                        .withTitle(context.getString(R.string.genres_trance))
                .setCustomThumbResId(R.drawable.genre_trance_music));
        items.add(item);

        item = new CategoryItem().withSnippet(
                new Snippet()
                        .withTitle(context.getString(R.string.genres_hardcore))
                .setCustomThumbResId(R.drawable.genre_hardcore));
        items.add(item);

        item = new CategoryItem().withSnippet(
                new Snippet()
                .withTitle(context.getString(R.string.genres_african_music))
                .setCustomThumbResId(R.drawable.genre_african_music));
        items.add(item);

        item = new CategoryItem().withSnippet(
                new Snippet()
            .withTitle(context.getString(R.string.genres_latin_pop))
                .setCustomThumbResId(R.drawable.genre_latin_pop));
        items.add(item);

        item = new CategoryItem().withSnippet(
                new Snippet()
                        .withTitle(context.getString(R.string.genres_meditation))
                        .setCustomThumbResId(R.drawable.genre_meditation_music));
        items.add(item);

        item = new CategoryItem().withSnippet(
                new Snippet()
                        .withTitle(context.getString(R.string.genres_jazz))
                        .setCustomThumbResId(R.drawable.genre_jazz));
        items.add(item);

        item = new CategoryItem().withSnippet(
                new Snippet()
                        .withTitle(context.getString(R.string.genres_asian_music))
                        .setCustomThumbResId(R.drawable.genre_asian_music));
        items.add(item);

        item = new CategoryItem().withSnippet(
                new Snippet()
                        .withTitle(context.getString(R.string.genres_disco))
                        .setCustomThumbResId(R.drawable.genre_disco));
        items.add(item);

        item = new CategoryItem().withSnippet(
                new Snippet()
                        .withTitle(context.getString(R.string.genres_indie))
                        .setCustomThumbResId(R.drawable.genre_indie_rock));
        items.add(item);

        item = new CategoryItem().withSnippet(
                new Snippet()
                        .withTitle(context.getString(R.string.genres_christian))
                        .setCustomThumbResId(R.drawable.genre_christian_music));
        items.add(item);

        item = new CategoryItem().withSnippet(
                new Snippet()
                        .withTitle(context.getString(R.string.genres_alternative))
                        .setCustomThumbResId(R.drawable.genre_alternative_rock));
        items.add(item);

        item = new CategoryItem().withSnippet(
                new Snippet()
                        .withTitle(context.getString(R.string.genres_classical))
                        .setCustomThumbResId(R.drawable.genre_classical_music));
        items.add(item);

        item = new CategoryItem().withSnippet(
                new Snippet()
                        .withTitle(context.getString(R.string.genres_heavy_metal))
                        .setCustomThumbResId(R.drawable.genre_heavy_metal));
        items.add(item);

        item = new CategoryItem().withSnippet(
                new Snippet()
                        .withTitle(context.getString(R.string.genres_country))
                        .setCustomThumbResId(R.drawable.genre_country));
        items.add(item);

        item = new CategoryItem().withSnippet(
                new Snippet()
                        .withTitle(context.getString(R.string.genres_arabian_music))
                        .setCustomThumbResId(R.drawable.genre_arabian_music));
        items.add(item);

        item = new CategoryItem().withSnippet(
                new Snippet()
                        .withTitle(context.getString(R.string.genres_blues))
                        .setCustomThumbResId(R.drawable.genre_blues));
        items.add(item);

        // Loading views are hidden before the data is delivered. Because this path cannot fail, a
        // retry view is never shown from here.
        view.hideLoadingViews();
        view.loadData(items);
    }

    @Override
    public void onDestroy() {
        // Drops the view so no later call writes to a destroyed screen; the context is kept.
        this.view = null;
    }

    @Override
    public void onClickRetryView() {
        // A retry just runs the same local build again; the result will not differ unless the
        // locale has changed.
        loadGenres();
    }
}
