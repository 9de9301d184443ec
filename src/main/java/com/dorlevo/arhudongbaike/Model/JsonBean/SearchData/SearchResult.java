package com.dorlevo.arhudongbaike.Model.JsonBean.SearchData;

import com.dorlevo.arhudongbaike.Model.JsonBean.BookListBean.BookBean;

/**
 * The server's answer to a book's details: message "successful" with the book's record.
 */
public class SearchResult {
    private String message;
    /**
     * Compare the message first; data is null when the JSON has none.
     */
    private BookBean data;

    public String getMessage() {
        return message;
    }

    public BookBean getData() {
        return data;
    }
}
