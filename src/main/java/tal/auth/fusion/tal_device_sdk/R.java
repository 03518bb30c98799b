package tal.auth.fusion.tal_device_sdk;

public final class R {
    private R() {
    }

    public static final class string {
        private string() {
        }

        public static int tal_device_app_name = 2131689927;

        public static int tal_device_data_parse_error = 2131689928;

        public static int tal_device_net_error = 2131689929;

        public static int tal_device_server_error = 2131689930;

        public static int tray__authority = 2131689949;
    }
}
