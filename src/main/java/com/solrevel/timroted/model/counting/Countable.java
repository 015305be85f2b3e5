/*
 * Supplies one int, which BaseActivity passes to setContentView as a layout resource ID.
 */
package com.solrevel.timroted.model.counting;

public interface Countable {
    int getCount();
}
