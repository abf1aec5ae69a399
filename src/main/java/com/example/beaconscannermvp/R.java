package com.example.beaconscannermvp;

public final class R {
    private R() {}

    public static final class color {
        private color() {}
        public static int white = 0x7f04006b;
        public static int black = 0x7f040020;
        public static int purple_200 = 0x7f040056;
        public static int purple_500 = 0x7f040057;
        public static int purple_700 = 0x7f040058;
        public static int teal_200 = 0x7f040065;
        public static int teal_700 = 0x7f040066;
    }

    public static final class drawable {
        private drawable() {}
        public static int ic_launcher_background = 0x7f06007a;
        public static int ic_launcher_foreground = 0x7f06007b;
    }

    public static final class mipmap {
        private mipmap() {}
        public static int ic_launcher = 0x7f0b0000;
        public static int ic_launcher_round = 0x7f0b0001;
    }

    public static final class string {
        private string() {}
        public static int app_name = 0x7f0c001c;
    }

    public static final class style {
        private style() {}
        public static int Theme_BeaconScannerMVP = 0x7f0d010e;
    }
    
    public static final class xml {
        private xml() {}
        public static int backup_rules = 0x7f0f0000;
        public static int data_extraction_rules = 0x7f0f0001;
    }
}
