/*
 * Holds five nullable strings that are set only in the constructor, and compares them by value.
 * The field extra takes part in equals, hashCode and toString but has no getter.
 */
package com.solrevel.timroted.model.data;

import kotlin.jvm.internal.Intrinsics;

public final class Record {
    private String name;
    private String path;
    private String label;
    private String token;
    private String extra;


    public Record(String name, String path, String label, String token, String extra) {
        this.name = name;
        this.path = path;
        this.label = label;
        this.token = token;
        this.extra = extra;
    }

    public String getName() {return name;}
    public String getPath() {return path;}
    public String getLabel() {return label;}
    public String getToken() {return token;}

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // instanceof is also false for null, so equals(null) returns false.
        if (!(o instanceof Record)) return false;
        Record other = (Record) o;
        // Intrinsics.areEqual treats two nulls as equal, so records match field by field even when
        // fields are null.
        return (Intrinsics.areEqual(name, other.name) &&
                Intrinsics.areEqual(path, other.path) &&
                Intrinsics.areEqual(label, other.label) &&
                Intrinsics.areEqual(token, other.token) &&
                Intrinsics.areEqual(extra, other.extra));
    }

    @Override
    public int hashCode() {
        // A null field contributes 0. For example, name "a" (hash 97) with all other fields null
        // gives 97 × 31^4 = 89581537, and an all-null record hashes to 0.
        int result = (name != null) ? name.hashCode() : 0;
        result = 31 * result + ((path != null) ? path.hashCode() : 0);
        result = 31 * result + ((label != null) ? label.hashCode() : 0);
        result = 31 * result + ((token != null) ? token.hashCode() : 0);
        result = 31 * result + ((extra != null) ? extra.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "Record(name=" + name + ", path=" + path + ", label="
                + label + ", token=" + token + ", extra=" + extra + ")";
    }
}
