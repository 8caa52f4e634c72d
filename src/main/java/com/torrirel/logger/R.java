package com.torrirel.logger;

public final class R {
    public static final class drawable {
        public static final int icon=0x7f02002a;

    }
    public static final class layout {
        public static final int main=0x7f03003b;
    }
    public static final class string {
        public static final int hello=0x7f050000;

    }
}
