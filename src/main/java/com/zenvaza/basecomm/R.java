package com.zenvaza.basecomm;

public final class R {
    private R() {}

    public static final class anim {
        public static final int progress_round = 2130771979;

        private anim() {}
    }

    public static final class array {
        public static final int ASUS_0 = 2130837504;
        public static final int GIONEE_0 = 2130837505;
        public static final int GIONEE_1 = 2130837506;
        public static final int HTC = 2130837507;
        public static final int HUAWEI_0 = 2130837508;
        public static final int HUAWEI_1 = 2130837509;
        public static final int HUAWEI_2 = 2130837510;
        public static final int LEECO = 2130837511;
        public static final int LENOVO = 2130837512;
        public static final int LETV = 2130837513;
        public static final int LG = 2130837514;
        public static final int ONEPLUS_0 = 2130837515;
        public static final int ONEPLUS_1 = 2130837516;
        public static final int SONY = 2130837517;
        public static final int VIVO_0 = 2130837518;
        public static final int VIVO_1 = 2130837519;
        public static final int VIVO_2 = 2130837520;
        public static final int Xiaomi = 2130837521;
        public static final int app_ASUS = 2130837525;
        public static final int app_GIONEE = 2130837526;
        public static final int app_Meizu = 2130837527;
        public static final int app_Meizu_1 = 2130837528;
        public static final int app_OPPO = 2130837529;
        public static final int app_OPPO_1 = 2130837530;
        public static final int app_OPPO_2 = 2130837531;
        public static final int app_Xiaomi = 2130837532;
        public static final int app_motorola = 2130837533;
        public static final int app_samsung = 2130837534;
        public static final int com_lbe_security = 2130837537;
        public static final int com_lenovo_safecenter = 2130837538;
        public static final int com_qihoo360_mobilesafe = 2130837539;
        public static final int com_tencent_qqpimsecure = 2130837540;
        public static final int default_show = 2130837542;
        public static final int samsung_setting = 2130837543;

        private array() {}
    }

    public static final class string {
        public static final int ASUS = 2131558400;
        public static final int Friday = 2131558402;
        public static final int GIONEE = 2131558403;
        public static final int HTC = 2131558404;
        public static final int HUAWEI = 2131558405;
        public static final int LEECO = 2131558407;
        public static final int LENOVO = 2131558408;
        public static final int LETV = 2131558409;
        public static final int LG = 2131558410;
        public static final int Meizu = 2131558411;
        public static final int Monday = 2131558412;
        public static final int ONEPLUS = 2131558413;
        public static final int OPPO = 2131558414;
        public static final int SONY = 2131558415;
        public static final int Saturday = 2131558416;
        public static final int Sunday = 2131558417;
        public static final int Thursday = 2131558418;
        public static final int Tuesday = 2131558419;
        public static final int VIVO = 2131558420;
        public static final int Wednesday = 2131558421;
        public static final int Xiaomi = 2131558422;
        public static final int app_name = 2131558587;
        public static final int com_lbe_security = 2131558639;
        public static final int com_lenovo_safecenter = 2131558640;
        public static final int com_qihoo360_mobilesafe = 2131558641;
        public static final int com_tencent_qqpimsecure = 2131558642;
        public static final int default_show = 2131558673;
        public static final int hello_world = 2131558738;
        public static final int motorola = 2131558849;
        public static final int name_action = 2131558871;
        public static final int name_package = 2131558872;
        public static final int packge_GIONEE = 2131558887;
        public static final int packge_Meizu = 2131558888;
        public static final int packge_ONEPLUS = 2131558889;
        public static final int packge_OPPO = 2131558890;
        public static final int packge_VIVO = 2131558891;
        public static final int packge_Xiaomi = 2131558892;
        public static final int packge_motorola = 2131558893;
        public static final int packge_samsung = 2131558894;
        public static final int please_wait = 2131558897;
        public static final int productName_ASUS = 2131558902;
        public static final int productName_GIONEE = 2131558903;
        public static final int productName_HTC = 2131558904;
        public static final int productName_HUAWEI = 2131558905;
        public static final int productName_LEECO = 2131558906;
        public static final int productName_LENOVO = 2131558907;
        public static final int productName_LETV = 2131558908;
        public static final int productName_LG = 2131558909;
        public static final int productName_Meizu = 2131558910;
        public static final int productName_ONEPLUS = 2131558911;
        public static final int productName_OPPO = 2131558912;
        public static final int productName_SONY = 2131558913;
        public static final int productName_VIVO = 2131558914;
        public static final int productName_Xiaomi = 2131558915;
        public static final int productName_motorola = 2131558916;
        public static final int productName_samsung = 2131558917;
        public static final int samsung = 2131558937;

        private string() {}
    }

    public static final class style {
        public static final int AppBaseTheme = 2131623943;
        public static final int AppTheme = 2131623944;
        public static final int CustomDialog = 2131624109;
        public static final int CustomProgressDialog = 2131624110;
        public static final int dialog = 2131624346;
        public static final int dialog_below_style = 2131624347;
        public static final int dialog_btn = 2131624348;
        public static final int dialog_btn_text = 2131624349;
        public static final int dialog_content = 2131624350;
        public static final int dialog_nick = 2131624351;
        public static final int dialog_title = 2131624352;
        public static final int dialog_user_title = 2131624353;

        private style() {}
    }

    public static final class id {
        public static final int circle_progressbar = 2131230929;
        public static final int loadingImageView = 2131231175;
        public static final int toast_layout_root = 2131231574;
        public static final int toast_tv = 2131231575;

        private id() {}
    }

    public static final class layout {
        public static final int activity_main = 2131427384;
        public static final int customprogressdialog = 2131427392;
        public static final int customtoastdialog = 2131427393;
        public static final int view_toast = 2131427468;

        private layout() {}
    }

    public static final class drawable {
        public static final int banner_dian_blur = 2131165273;
        public static final int banner_dian_focus = 2131165274;
        public static final int bg_exit = 2131165282;
        public static final int circular01 = 2131165360;
        public static final int circular02 = 2131165361;
        public static final int circular03 = 2131165362;
        public static final int circular04 = 2131165363;
        public static final int circular05 = 2131165364;
        public static final int circular06 = 2131165365;
        public static final int circular07 = 2131165366;
        public static final int circular08 = 2131165367;
        public static final int circular09 = 2131165368;
        public static final int circular10 = 2131165369;
        public static final int circular11 = 2131165370;
        public static final int circular12 = 2131165371;
        public static final int custom_toast_dialog_bg = 2131165392;
        public static final int round_button = 2131165837;
        public static final int toast_bg = 2131165878;

        private drawable() {}
    }
}
