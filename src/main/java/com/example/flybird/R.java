package com.example.flybird;

public final class R {
    public static final class attr {
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f050000;
        public static final int activity_vertical_margin=0x7f050001;
    }
    public static final class drawable {
        public static final int bd1=0x7f020000;
        public static final int bg_02=0x7f020001;
        public static final int ic_launcher=0x7f020002;
        public static final int mybird=0x7f020003;
        public static final int star=0x7f020004;
    }
    public static final class id {
        public static final int action_settings=0x7f090002;
        public static final int btn1=0x7f090000;
        public static final int btn2=0x7f090001;
    }
    public static final class layout {
        public static final int activity_main=0x7f030000;
        public static final int second_main=0x7f030001;
    }
    public static final class menu {
        public static final int main=0x7f080000;
    }
    public static final class raw {
        public static final int bgmusic=0x7f040000;
        public static final int explosion=0x7f040001;
    }
    public static final class string {
        public static final int action_settings=0x7f060001;
        public static final int app_name=0x7f060000;
        public static final int hello_world=0x7f060002;
        public static final int second_main=0x7f060003;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f070000;
        public static final int AppTheme=0x7f070001;
    }
}
