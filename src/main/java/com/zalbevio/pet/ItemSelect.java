/*
 * Filter predicate: ItemListUI.update(ItemSelect) lays out only items for which select returns
 * true.
 */
package com.zalbevio.pet;

//物品过滤器类
public interface ItemSelect {
    boolean select(SaveItem item);
}
