package com.zenvaza.baseadpter;

public final class R {
    private R() {}

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131099723;
        public static final int activity_vertical_margin = 2131099724;

        private dimen() {}
    }

    public static final class string {
        public static final int action_settings = 2131558583;
        public static final int app_name = 2131558587;
        public static final int hello_world = 2131558738;

        private string() {}
    }

    public static final class style {
        public static final int AppBaseTheme = 2131623943;
        public static final int AppTheme = 2131623944;

        private style() {}
    }
}
