/*
 * Backs a list widget with a list of items, inflating one row layout per new row and attaching a
 * view holder whose class is the subclass's second type argument, built by reflection through a
 * public constructor taking the row View. getView inflates and tags a row only when no recycled
 * view is given, otherwise it reads the holder back from the tag, then hands position, item and
 * holder to initViews, which subclasses override to bind data. The holder class comes from the
 * generic superclass, so the adapter only works through a subclass that fixes both type arguments.
 */
package com.evvoria.ilocallife.adapter;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.ParameterizedType;
import java.util.List;

/**
 * 通用Adapter
 */
public class CommonAdapter<T, V> extends BaseAdapter {

    /**
     * Read once in the constructor; instantiating CommonAdapter directly fails there, because its
     * superclass BaseAdapter is not a ParameterizedType.
     */
    private final Class mVEntityClazz;
    private List<T> mDataList;
    private Context mContext;
    @LayoutRes
    private int mLayoutResId;

    public CommonAdapter(Context context, int layoutResId, List<T> dataList) {
        this.mContext = context;
        this.mLayoutResId = layoutResId;
        this.mDataList = dataList;
        // 第二个泛型参数即ViewHolder的类型
        mVEntityClazz = (Class<V>) ((ParameterizedType) getClass().getGenericSuperclass())
                .getActualTypeArguments()[1];
    }

    @Override
    public int getCount() {
        // A null list reports zero rows, so getItem and initViews are never reached.
        return mDataList != null ? mDataList.size() : 0;
    }

    @Override
    public T getItem(int position) {
        return mDataList != null ? mDataList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        V vh;
        if (convertView == null) {
            // attachToRoot is false because the AdapterView adds the returned row itself.
            convertView = LayoutInflater.from(mContext).inflate(mLayoutResId, parent, false);
            vh = createHolder(convertView);
            convertView.setTag(vh);
        } else {
            vh = (V) convertView.getTag();
        }
        initViews(position, getItem(position), vh);
        return convertView;
    }

    /**
     * Needs a public constructor taking a single View; if lookup or invocation fails the stack
     * trace is printed and null is stored as the tag and passed to initViews.
     */
    private V createHolder(View itemView) {
        try {
            Constructor<V> con = mVEntityClazz.getConstructor(View.class);
            return con.newInstance(itemView);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Called on every getView, both for new and recycled rows, so it must reset every view it
     * touches.
     */
    protected void initViews(int position, T item, V vh) {

    }
}
