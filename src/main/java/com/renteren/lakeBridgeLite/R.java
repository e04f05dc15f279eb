package com.renteren.lakeBridgeLite;

public final class R {
    public static final class array {
        public static final int cloudSpeed=0x7f060000;
        public static final int cloudSpeed_values=0x7f060001;
        public static final int windDirection=0x7f060002;
        public static final int windDirection_values=0x7f060003;
        public static final int treesSway=0x7f060004;
        public static final int treesSway_values=0x7f060005;
        public static final int treesSpeed=0x7f060006;
        public static final int treesSpeed_values=0x7f060007;
        public static final int colorTheme=0x7f060008;
        public static final int colorTheme_values=0x7f060009;
    }
    public static final class attr {
    }
    public static final class drawable {
        public static final int bigicon=0x7f020000;
        public static final int but_green_dn=0x7f020001;
        public static final int but_green_up=0x7f020002;
        public static final int but_red_dn=0x7f020003;
        public static final int but_red_up=0x7f020004;
        public static final int but_redt_dn=0x7f020005;
        public static final int but_redt_up=0x7f020006;
        public static final int clouds=0x7f020007;
        public static final int dudvmap=0x7f020008;
        public static final int greenbut=0x7f020009;
        public static final int ic_but_share=0x7f02000a;
        public static final int ic_but_share_down=0x7f02000b;
        public static final int ic_but_share_focus=0x7f02000c;
        public static final int ic_but_share_up=0x7f02000d;
        public static final int ic_menu_reset=0x7f02000e;
        public static final int icon=0x7f02000f;
        public static final int krajina=0x7f020010;
        public static final int land2=0x7f020011;
        public static final int normalmap=0x7f020012;
        public static final int redbut=0x7f020013;
        public static final int shareitbut=0x7f020014;
        public static final int star=0x7f020015;
        public static final int taphere=0x7f020016;
        public static final int thumbnail=0x7f020017;
        public static final int w_landscape=0x7f020018;
        public static final int w_reflshadow=0x7f020019;
        public static final int wl_tree1b=0x7f02001a;
        public static final int wl_tree2b=0x7f02001b;
        public static final int wr_tree1=0x7f02001c;
        public static final int wr_tree2=0x7f02001d;
        public static final int wr_tree3=0x7f02001e;
    }
    public static final class id {
        public static final int img=0x7f090000;
        public static final int hueLabel=0x7f090001;
        public static final int chbColorize=0x7f090002;
        public static final int colorBar=0x7f090003;
        public static final int seekHue=0x7f090004;
        public static final int Label02=0x7f090005;
        public static final int seekSaturation=0x7f090006;
        public static final int Label03=0x7f090007;
        public static final int seekBrightnes=0x7f090008;
        public static final int Label04=0x7f090009;
        public static final int seekContrast=0x7f09000a;
        public static final int errorText=0x7f09000b;
        public static final int TextView02=0x7f09000c;
        public static final int butClose=0x7f09000d;
        public static final int butShare=0x7f09000e;
        public static final int Label01=0x7f09000f;
        public static final int Label05=0x7f090010;
        public static final int Label06=0x7f090011;
        public static final int Label07=0x7f090012;
        public static final int butBuy=0x7f090013;
        public static final int butReset=0x7f090014;
    }
    public static final class layout {
        public static final int customcolorsettings=0x7f030000;
        public static final int customcolorsettingswide=0x7f030001;
        public static final int debug_error_view=0x7f030002;
        public static final int main=0x7f030003;
        public static final int shareitbar=0x7f030004;
        public static final int upgradetoday=0x7f030005;
    }
    public static final class menu {
        public static final int settingsmenu=0x7f080000;
    }
    public static final class raw {
        public static final int clouds_fragment=0x7f050000;
        public static final int clouds_vertex=0x7f050001;
        public static final int default_fragment=0x7f050002;
        public static final int default_vertex=0x7f050003;
        public static final int flytext_fragment=0x7f050004;
        public static final int flytext_vertex=0x7f050005;
        public static final int texture_fragment=0x7f050006;
        public static final int texture_vertex=0x7f050007;
        public static final int tree_fragment=0x7f050008;
        public static final int tree_vertex=0x7f050009;
        public static final int water_fragment=0x7f05000a;
        public static final int water_vertex=0x7f05000b;
    }
    public static final class string {
        public static final int app_name=0x7f070001;
        public static final int noglsupport=0x7f070000;
        public static final int lakebridge=0x7f070002;
        public static final int description=0x7f070003;
        public static final int lakebridgelite=0x7f070004;
        public static final int descriptionlite=0x7f070005;
        public static final int wallpaper_settings=0x7f070006;
        public static final int cloudSpeed_Low=0x7f070009;
        public static final int cloudSpeed_Medium=0x7f07000a;
        public static final int cloudSpeed_High=0x7f07000b;
        public static final int cloudSpeedTitle=0x7f070007;
        public static final int cloudSpeedSummary=0x7f070008;
        public static final int windDirection_Away=0x7f07000e;
        public static final int windDirection_ToMe=0x7f07000f;
        public static final int windDirection_Left=0x7f070010;
        public static final int windDirection_Right=0x7f070011;
        public static final int windDirectionTitle=0x7f07000c;
        public static final int windDirectionSummary=0x7f07000d;
        public static final int treesSpeed_Slow=0x7f070014;
        public static final int treesSpeed_Medium=0x7f070015;
        public static final int treesSpeed_Fast=0x7f070016;
        public static final int treesSpeedTitle=0x7f070012;
        public static final int treesSpeedSummary=0x7f070013;
        public static final int treesSway_Off=0x7f070019;
        public static final int treesSway_Low=0x7f07001a;
        public static final int treesSway_Medium=0x7f07001b;
        public static final int treesSway_High=0x7f07001c;
        public static final int treesSwayTitle=0x7f070017;
        public static final int treesSwaySummary=0x7f070018;
        public static final int colorThemeTitle=0x7f07001d;
        public static final int colorThemeSummary=0x7f07001e;
        public static final int colorThemeSelected=0x7f07001f;
        public static final int colorTheme_Natural=0x7f070020;
        public static final int colorTheme_Grayscale=0x7f070021;
        public static final int colorTheme_Sepia=0x7f070022;
        public static final int colorTheme_Custom=0x7f070023;
        public static final int customColorTitle=0x7f070024;
        public static final int customColorSummary=0x7f070025;
        public static final int showDebugInfoTitle=0x7f070026;
        public static final int showDebugInfoSummary=0x7f070027;
        public static final int disclaimerTitle=0x7f070028;
        public static final int disclaimerSummary=0x7f070029;
        public static final int hue=0x7f07002a;
        public static final int colorize=0x7f07002b;
        public static final int saturation=0x7f07002c;
        public static final int brightness=0x7f07002d;
        public static final int contrast=0x7f07002e;
        public static final int resetToDefault=0x7f07002f;
        public static final int restoreDefaults=0x7f070030;
        public static final int appearanceSettings=0x7f070031;
        public static final int colorSettings=0x7f070032;
        public static final int devSettings=0x7f070033;
        public static final int generalSettings=0x7f070034;
        public static final int recoloring=0x7f070035;
        public static final int shareItQuery=0x7f070036;
        public static final int shareItIncentive=0x7f070037;
        public static final int shareTitle=0x7f070038;
        public static final int shareSubject=0x7f070039;
        public static final int shareText=0x7f07003a;
        public static final int customColorSettings=0x7f07003b;
        public static final int wallpaperSettings=0x7f07003c;
        public static final int upgradeTitle=0x7f07003d;
        public static final int upgradeText1=0x7f07003e;
        public static final int upgradeText2=0x7f07003f;
        public static final int upgradeText3=0x7f070040;
        public static final int upgradeText4=0x7f070041;
        public static final int upgradeText5=0x7f070042;
        public static final int upgradeThanks=0x7f070043;
        public static final int butUpgrade=0x7f070044;
        public static final int butLater=0x7f070045;
        public static final int savingTheme=0x7f070046;
        public static final int information=0x7f070047;
        public static final int followUsTitle=0x7f070048;
        public static final int followUsSummary=0x7f070049;
        public static final int contactUsTitle=0x7f07004a;
        public static final int contactUsSummary=0x7f07004b;
        public static final int hello=0x7f07004c;
    }
    public static final class xml {
        public static final int lakebridge=0x7f040000;
        public static final int lakebridgelite=0x7f040001;
        public static final int settings=0x7f040002;
        public static final int settingslite=0x7f040003;
    }
}
