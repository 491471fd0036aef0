package com.taldavik.pos;

public final class R {

    public static final class color {
        public static int back_mat = 2131099793;
        public static int black = 2131099799;
        public static int url_web = 2131100556;
        public static int white = 2131100557;

        private color() {
        }
    }

    public static final class dimen {
        public static int peper_row_height = 2131166073;
        public static int peper_width = 2131166074;
        public static int type_dimen = 2131166124;

        private dimen() {
        }
    }

    public static final class drawable {
        public static int ic_launcher_background = 2131231262;
        public static int ic_launcher_foreground = 2131231263;
        public static int splash = 2131231375;
        public static int splash_text_ar = 2131231376;
        public static int splash_text_en = 2131231377;

        private drawable() {
        }
    }

    public static final class id {
        public static int main = 2131363964;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_main = 2131558430;
        public static int test = 2131559168;

        private layout() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131689472;
        public static int ic_launcher_round = 2131689473;

        private mipmap() {
        }
    }

    public static final class string {
        public static int api_key_drive = 2131886291;
        public static int app_name = 2131886292;
        public static int app_title = 2131886293;

        private string() {
        }
    }

    public static final class style {
        public static int Base_Theme_Accounting = 2131951691;
        public static int Theme_AppTheme = 2131952167;
        public static int Theme_AppThemeFullAcc = 2131952168;
        public static int Theme_AppThemeFullBar = 2131952169;
        public static int Theme_AppTranslucent = 2131952170;
        public static int Theme_AppTranslucentFull = 2131952171;

        private style() {
        }
    }

    public static final class xml {
        public static int backup_rules = 2132082688;
        public static int data_extraction_rules = 2132082689;
        public static int locales_config = 2132082691;
        public static int provider_paths = 2132082692;

        private xml() {
        }
    }

    private R() {
    }
}
