package com.bralavo.nativeads;

public final class R {

    public static final class drawable {
        public static final int bralavo_core_backward = 0x7f0200ba;
        public static final int bralavo_core_cbox_selector = 0x7f0200bb;
        public static final int bralavo_core_ckbox = 0x7f0200bc;
        public static final int bralavo_core_close = 0x7f0200bd;
        public static final int bralavo_core_forward = 0x7f0200be;
        public static final int bralavo_core_icon_close = 0x7f0200bf;
        public static final int bralavo_core_loading = 0x7f0200c0;
        public static final int bralavo_core_refresh = 0x7f0200c1;
        public static final int bralavo_core_unckbox = 0x7f0200c2;
    }

    public static final class layout {
        public static final int bralavo_privace_policy_layout = 0x7f040036;
    }

    public static final class id {
        public static final int bralavo_policy_agree_view = 0x7f0c00d6;
        public static final int bralavo_policy_check_box = 0x7f0c00d4;
        public static final int bralavo_policy_check_text = 0x7f0c00d5;
        public static final int bralavo_policy_check_view = 0x7f0c00d3;
        public static final int bralavo_policy_close_view = 0x7f0c00ce;
        public static final int bralavo_policy_content_view = 0x7f0c00d0;
        public static final int bralavo_policy_loading_view = 0x7f0c00cf;
        public static final int bralavo_policy_reject_view = 0x7f0c00d7;
        public static final int bralavo_policy_webview = 0x7f0c00d1;
        public static final int bralavo_webview_bg = 0x7f0c00d2;
    }
}
