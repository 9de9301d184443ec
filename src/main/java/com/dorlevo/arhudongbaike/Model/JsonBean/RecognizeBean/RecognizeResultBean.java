package com.dorlevo.arhudongbaike.Model.JsonBean.RecognizeBean;

/**
 * The recognition server's answer: code 0 with the recognised book's id, -1 when nothing was
 * recognised.
 */
public class RecognizeResultBean {
    private int code;
    /**
     * Check code before reading data. Gson leaves data null when the JSON has none.
     */
    private DataBean data;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private int id;

        public int getId() {
            return id;
        }
    }
}
