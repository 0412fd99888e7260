package com.teltario.powerstatistics;

public final class R {

    public static final class array {
        public static final int action_list = 2131034112;
        public static final int setting_list = 2131034113;
    }

    public static final class attr {
    }

    public static final class drawable {
        public static final int asus_lines = 2130837504;
        public static final int ic_launcher = 2130837505;
        public static final int progress = 2130837506;
        public static final int progress_bg = 2130837507;
        public static final int progress_clip = 2130837508;
        public static final int progress_horizontal = 2130837509;
    }

    public static final class id {
        public static final int icon = 2131296256;
        public static final int info = 2131296257;
        public static final int menu_base = 2131296261;
        public static final int progress = 2131296260;
        public static final int title = 2131296258;
        public static final int value = 2131296259;
    }

    public static final class layout {
        public static final int action_bar_text = 2130903040;
        public static final int powerhistorylist_adapter_item = 2130903041;
    }

    public static final class menu {
        public static final int menu = 2131230720;
    }

    public static final class plurals {
        public static final int time_day = 2131099652;
        public static final int time_hour = 2131099651;
        public static final int time_millisecond = 2131099648;
        public static final int time_minute = 2131099650;
        public static final int time_second = 2131099649;
    }

    public static final class string {
        public static final int app_name = 2130968576;
        public static final int battery_desc_apps = 2130968582;
        public static final int menu_base = 2130968577;
        public static final int no_label = 2130968581;
        public static final int usage_type_background_cpu = 2130968578;
        public static final int usage_type_cpu = 2130968583;
        public static final int usage_type_wake_lock = 2130968584;
        public static final int usage_type_wake_lock_background = 2130968580;
        public static final int usage_type_wake_up_device = 2130968579;
    }

    public static final class style {
        public static final int Asus_Theme_DeviceDefault = 2131165184;
        public static final int Asus_Theme_DeviceDefault_ListView = 2131165185;
        public static final int MyActionBar = 2131165186;
        public static final int MyActionBar2 = 2131165187;
        public static final int myTheme_ActionBar_Text = 2131165188;
    }
}
