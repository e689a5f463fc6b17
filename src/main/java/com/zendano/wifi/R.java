package com.zendano.wifi;

public final class R {
    private R() {
    }

    public static final class color {
        public static int brand = 0x7f050021;
        public static int brand_dark = 0x7f050022;
        public static int icon_bg = 0x7f050040;

        private color() {
        }
    }

    public static final class drawable {
        public static int ic_stat_safwat = 0x7f07006c;
        public static int splash_logo = 0x7f070079;

        private drawable() {
        }
    }

    public static final class mipmap {
        public static int ic_app = 0x7f0c0000;
        public static int ic_app_foreground = 0x7f0c0001;
        public static int ic_app_round = 0x7f0c0002;
        public static int ic_majmoa = 0x7f0c0003;
        public static int ic_majmoa_foreground = 0x7f0c0004;
        public static int ic_majmoa_round = 0x7f0c0005;

        private mipmap() {
        }
    }

    public static final class raw {
        public static int voice_ring = 0x7f0d0001;

        private raw() {
        }
    }

    public static final class string {
        public static int app_name = 0x7f0e001c;
        public static int gcm_defaultSenderId = 0x7f0e0030;
        public static int google_api_key = 0x7f0e0031;
        public static int google_app_id = 0x7f0e0032;
        public static int google_crash_reporting_api_key = 0x7f0e0033;
        public static int google_storage_bucket = 0x7f0e0034;
        public static int group_url = 0x7f0e0035;
        public static int portal_url = 0x7f0e0036;
        public static int print_url = 0x7f0e0037;
        public static int project_id = 0x7f0e0038;

        private string() {
        }
    }

    public static final class style {
        public static int Theme_SafwatWifi = 0x7f0f010a;

        private style() {
        }
    }

    public static final class xml {
        public static int network_security = 0x7f110000;

        private xml() {
        }
    }
}
