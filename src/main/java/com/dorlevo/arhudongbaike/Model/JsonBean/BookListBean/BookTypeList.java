package com.dorlevo.arhudongbaike.Model.JsonBean.BookListBean;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of the shelf: the type's name (Dinosaur, Fish, Butterfly, HT, CHE), its caption and its
 * books.
 */
public class BookTypeList {
    private String name;
    private String caption;
    /**
     * Parsed objects skip this initialiser, so models is null when the JSON has no "models" field.
     */
    private List<BookBean> models = new ArrayList<>();

    public BookTypeList(String name, String caption) {
        this.name = name;
        this.caption = caption;
    }

    public String getName() {
        return name;
    }

    public List<BookBean> getModels() {
        return models;
    }

    public void setModels(List<BookBean> models) {
        this.models = models;
    }
}
