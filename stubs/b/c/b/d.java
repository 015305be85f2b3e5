/*
 * Stand-in for Kotlin's null and equality checks under their renamed name "b.c.b.d", which no
 * package serves; it hands on to kotlin.jvm.internal.Intrinsics.
 */
package b.c.b;

import kotlin.jvm.internal.Intrinsics;

public final class d {

    /** Throws the NullPointerException of a failed non-null assertion. */
    public static void a() {
        Intrinsics.throwNpe();
    }

    /** Fails when the parameter with the given name is null. */
    public static void b(Object value, String name) {
        Intrinsics.checkParameterIsNotNull(value, name);
    }

    /** Null-safe equality. */
    public static boolean a(Object first, Object second) {
        return Intrinsics.areEqual(first, second);
    }
}
