/*
 * Generic callback that maps an item of type T to its section title string.
 */
package com.norrofen.dachuan.view.listener;

public interface Sectionizer<T> {
    String getSectionTitle(T item);
}
