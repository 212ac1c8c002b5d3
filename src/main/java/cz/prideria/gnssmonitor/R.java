package cz.prideria.gnssmonitor;

public final class R {
    private R() {}

    public static final class color {
        public static int ic_launcher_background = 0x7f020004;

        private color() {}
    }

    public static final class drawable {
        public static int app_icon = 0x7f040000;
        public static int app_icon_foreground = 0x7f040001;
        public static int earth_texture = 0x7f040005;
        public static int ic_launcher_foreground = 0x7f04000c;

        private drawable() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 0x7f080000;
        public static int ic_launcher_round = 0x7f080001;

        private mipmap() {}
    }

    public static final class style {
        public static int Theme_GNSSMonitor = 0x7f0a000a;

        private style() {}
    }
}
