package com.evvoria.ilocallife.widget.recyclerview;

import android.support.annotation.LayoutRes;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Adapter over a list it keeps (setDataSet does not copy). Subclasses give the row layout and
 * holder per view type and bind the rows.
 */
public abstract class RecyclerBaseAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected List<T> mDataSet = new ArrayList<>();

    protected OnItemClickListener mOnItemClickListener;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(getItemLayoutId(viewType), parent, false);
        return newViewHolder(itemView, viewType);
    }

    protected abstract RecyclerView.ViewHolder newViewHolder(View itemView, int viewType);

    @LayoutRes
    protected abstract int getItemLayoutId(int viewType);

    @Override
    public int getItemCount() {
        return mDataSet.size();
    }

    public T getItem(int position) {
        return mDataSet.get(position);
    }

    public List<T> getDataSet() {
        return mDataSet;
    }

    /**
     * Keeps the given list itself; null stands for an empty list.
     */
    public void setDataSet(List<T> dataSet) {
        mDataSet = dataSet != null ? dataSet : new ArrayList<T>();
    }

    public void clear() {
        mDataSet.clear();
    }

    public void add(T item) {
        mDataSet.add(item);
    }

    /**
     * A null collection adds nothing.
     */
    public void addCollection(Collection<? extends T> collection) {
        if (collection != null) {
            mDataSet.addAll(collection);
        }
    }

    public OnItemClickListener getOnItemClickListener() {
        return mOnItemClickListener;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    /**
     * A click listener for views inside the rows of one RecyclerView: the click reports the
     * adapter position of the row that holds the view, or -1 when no row of it does.
     */
    public abstract static class OnItemClickListener implements View.OnClickListener {

        private final RecyclerView mRecyclerView;

        public OnItemClickListener(RecyclerView recyclerView) {
            mRecyclerView = recyclerView;
        }

        public abstract void onItemClick(View v, int position);

        @Override
        public void onClick(View v) {
            onItemClick(v, getViewAdapterPosition(v));
        }

        public int getViewAdapterPosition(View v) {
            RecyclerView.ViewHolder holder = v == null ? null : mRecyclerView.findContainingViewHolder(v);
            return holder != null ? holder.getAdapterPosition() : RecyclerView.NO_POSITION;
        }
    }
}
