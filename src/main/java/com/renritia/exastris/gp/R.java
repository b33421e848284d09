package com.renritia.exastris.gp;

public final class R {
    private R() {}

    public static final class id {
        private id() {}

        public static int unitySurfaceView = 0x7f080125;
    }

    public static final class mipmap {
        private mipmap() {}

        public static int app_icon = 0x7f0c0000;
        public static int app_icon_round = 0x7f0c0001;
    }

    public static final class string {
        private string() {}

        public static int FreeformWindowOrientation_landscape = 0x7f0e0000;
        public static int FreeformWindowOrientation_portrait = 0x7f0e0001;
        public static int FreeformWindowSize_maximize = 0x7f0e0002;
        public static int FreeformWindowSize_phone = 0x7f0e0003;
        public static int FreeformWindowSize_tablet = 0x7f0e0004;
        public static int app_name = 0x7f0e002f;
        public static int game_view_content_description = 0x7f0e00d3;
    }

    public static final class style {
        private style() {}

        public static int BaseUnityTheme = 0x7f0f00a3;
        public static int UnityThemeSelector = 0x7f0f0123;
        public static int UnityThemeSelector_Translucent = 0x7f0f0124;
    }
}
