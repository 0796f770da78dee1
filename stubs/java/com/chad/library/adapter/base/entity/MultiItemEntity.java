package com.chad.library.adapter.base.entity;

/**
 * Stand-in for BRVAH's MultiItemEntity (com.chad.library.adapter.base.entity): an item that
 * names its own view type for BaseMultiItemQuickAdapter.
 */
public interface MultiItemEntity {
    int getItemType();
}
