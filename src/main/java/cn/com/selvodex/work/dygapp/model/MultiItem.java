/*
 * Wraps any payload with a view type and a column span for a multi-type list. All three are fixed
 * at construction. getItemType is what the MultiItemEntity adapter reads to choose the item
 * layout.
 */
package cn.com.selvodex.work.dygapp.model;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * 多类型列表项：1 标题，2 菜单，3 更多
 */
public class MultiItem<T> implements MultiItemEntity {
    private int itemType;
    private int spanSize; // 所占列数
    private T item;

    public MultiItem(int itemType, int spanSize, T item) {
        this.itemType = itemType;
        this.spanSize = spanSize;
        this.item = item;
    }

    @Override
    public int getItemType() {
        return itemType;
    }

    public int getSpanSize() {
        return spanSize;
    }

    public T getItem() {
        return item;
    }
}
