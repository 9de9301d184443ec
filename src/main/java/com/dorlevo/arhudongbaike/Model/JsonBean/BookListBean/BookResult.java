package com.dorlevo.arhudongbaike.Model.JsonBean.BookListBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The shelf: a code, a message ("successful" when it can be shown) and the book types.
 */
public class BookResult {
    private int code;
    private String message;
    private List<BookTypeList> data = new ArrayList<>();

    /**
     * Gson calls no constructor here, so field initialisers don't run for parsed objects.
     */
    public BookResult(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Never null, so callers can add types to it.
     */
    public List<BookTypeList> getData() {
        // A parsed result whose JSON has no "data" arrives with data null; this turns it into an
        // empty list.
        if (data == null) {
            data = new ArrayList<>();
        }
        return data;
    }
}
