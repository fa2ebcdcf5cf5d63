/*
 * Holds seven fixed int constants in a nested class; the outer class has no other members and no
 * methods.
 */
package com.google.android.gms.ads.c;

public final class a {

    public static final class a_2 {
        public static final int s1 = 2131558480;
        public static final int s2 = 2131558481;
        public static final int s3 = 2131558482;
        public static final int s4 = 2131558483;
        public static final int s5 = 2131558484;
        public static final int s6 = 2131558485;
        public static final int s7 = 2131558486;
    }
}
