package de.evtevio.scanner;

public final class R {
    private R() {
    }

    public static final class attr {
        public static final int allow_frontcamera = 2130968623;
        public static final int decode_interval = 2130968838;
        public static final int reticle_color = 2130969171;
        public static final int reticle_fraction = 2130969172;
        public static final int use_flash = 2130969395;

        private attr() {
        }
    }

    public static final class id {
        public static final int camera_preview = 2131362326;
        public static final int reticle = 2131364318;

        private id() {
        }
    }

    public static final class layout {
        public static final int scanner = 2131558623;

        private layout() {
        }
    }

    public static final class string {
        public static final int app_name = 2131820587;

        private string() {
        }
    }

    public static final class styleable {
        public static final int ScannerView_allow_frontcamera = 0;
        public static final int ScannerView_decode_interval = 1;
        public static final int ScannerView_reticle_color = 2;
        public static final int ScannerView_reticle_fraction = 3;
        public static final int ScannerView_use_flash = 4;
        public static final int[] ScannerView = {2130968623, 2130968838, 2130969171, 2130969172, 2130969395};

        private styleable() {
        }
    }
}
