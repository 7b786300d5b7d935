package com.cyrevik.androidsdk;

public final class R {

    public static final class layout {
        public static final int activity_web = 2131492894;
    }

    public static final class id {
        public static final int imageView = 2131362247;

        public static final int webView = 2131363027;
    }

    public static final class drawable {
        public static final int ic_close_icon = 2131230920;

        public static final int ic_stat_message = 2131230923;
    }
}
