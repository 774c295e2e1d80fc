package com.dalrelin.playervd.model.youtube.category;

/**
 * A fixed category or genre of the lists; the id is the YouTube category id (genres have none).
 */
public class CategoryItem {

    private String id;

    private Snippet snippet;

    public String getId() {
        return id;
    }

    public CategoryItem withId(String id) {
        this.id = id;
        return this;
    }

    public Snippet getSnippet() {
        return snippet;
    }

    public CategoryItem withSnippet(Snippet snippet) {
        this.snippet = snippet;
        return this;
    }
}
