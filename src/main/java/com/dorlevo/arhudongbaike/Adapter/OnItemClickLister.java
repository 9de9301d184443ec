package com.dorlevo.arhudongbaike.Adapter;

import com.dorlevo.arhudongbaike.Model.JsonBean.BookListBean.BookBean;

import java.util.List;

/**
 * 书架上一本书的点击与长按
 */
public interface OnItemClickLister {

    /**
     * Called on a tap, with the book the tapped row showed.
     */
    void onItemClick(int position, BookBean bookBean);

    /**
     * pos is the book's position in bookBeanList, the adapter's own list.
     */
    void onItemLongClick(int position, BookBean bookBean, int pos, List<BookBean> bookBeanList);
}
