/*
 * Three constants in declaration order, so their ordinal values run from 0 to 2.
 */
package com.solrevel.timroted.model.enums;

public enum Source {
    dfsad,
    sdfjas,
    sufsad
}
