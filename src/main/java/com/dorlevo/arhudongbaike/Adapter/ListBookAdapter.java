/*
 * Shows one shelf row of books in a RecyclerView: each item inflates item_book, sets the book's
 * caption and loads its cover from a local file with Glide. Taps and long presses go to the
 * listener given to setClickLister. With no listener set, both do nothing, though the long press
 * is still consumed.
 */
package com.dorlevo.arhudongbaike.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dorlevo.arhudongbaike.Model.JsonBean.BookListBean.BookBean;
import com.dorlevo.arhudongbaike.R;

import java.io.File;
import java.util.List;

/**
 * 书架一行：每本书显示封面和名称
 */
public class ListBookAdapter extends RecyclerView.Adapter<ListBookAdapter.BookHolder> {

    private final Context context;
    private final List<BookBean> bookList;
    // 书架行的类型码，由 MainActivity 传入
    private final int type;
    private OnItemClickLister clickLister;

    public ListBookAdapter(Context context, List<BookBean> bookList, int type) {
        this.context = context;
        this.bookList = bookList;
        this.type = type;
    }

    public void setClickLister(OnItemClickLister clickLister) {
        this.clickLister = clickLister;
    }

    @NonNull
    @Override
    public BookHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the item view itself; parent is passed
        // only so the layout's params are resolved.
        View view = LayoutInflater.from(context).inflate(R.layout.item_book, parent, false);
        return new BookHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull BookHolder holder, int position) {
        BookBean bookBean = bookList.get(position);
        holder.caption.setText(bookBean.getCaption());
        // 封面是 BookShelf 过滤后的本地文件路径
        Glide.with(context).load(new File(bookBean.getCoverUri())).into(holder.cover);
        holder.itemView.setOnClickListener(v -> {
            if (clickLister != null) {
                // The position is read when the tap happens, not when the item was bound, so it
                // follows later moves in the list.
                clickLister.onItemClick(holder.getAdapterPosition(), bookBean);
            }
        });
        holder.itemView.setOnLongClickListener(v -> {
            if (clickLister != null) {
                int pos = holder.getAdapterPosition();
                // The same position goes in twice, along with the adapter's own list, so pos
                // indexes bookBeanList as the interface requires.
                clickLister.onItemLongClick(pos, bookBean, pos, bookList);
            }
            // Returning true consumes the long press, so the click listener does not fire after
            // it.
            return true;
        });
    }

    @Override
    public int getItemCount() {
        // A null list gives an empty row instead of a NullPointerException.
        return bookList == null ? 0 : bookList.size();
    }

    static class BookHolder extends RecyclerView.ViewHolder {
        final ImageView cover;
        final TextView caption;

        BookHolder(View itemView) {
            super(itemView);
            cover = itemView.findViewById(R.id.bookCover);
            caption = itemView.findViewById(R.id.bookCaption);
        }
    }
}
