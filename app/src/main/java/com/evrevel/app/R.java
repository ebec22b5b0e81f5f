package com.evrevel.app;

public final class R {
    private R() {}

    public static final class color {
        private color() {}
        public static int accent = 0x7f040018;
        public static int background = 0x7f04001d;
        public static int bakery_orange = 0x7f040022;
        public static int black = 0x7f040023;
        public static int cleaning_teal = 0x7f04002e;
        public static int dairy_blue = 0x7f04003a;
        public static int drinks_purple = 0x7f04003f;
        public static int frozen_cyan = 0x7f040044;
        public static int ic_launcher_background = 0x7f040047;
        public static int ic_launcher_foreground = 0x7f040048;
        public static int legumes_brown = 0x7f040049;
        public static int meat_red = 0x7f040056;
        public static int other_gray = 0x7f040059;
        public static int primary = 0x7f04005a;
        public static int primary_dark = 0x7f04005b;
        public static int primary_light = 0x7f04005e;
        public static int produce_green = 0x7f040065;
        public static int snacks_yellow = 0x7f04006c;
        public static int white = 0x7f040077;
    }

    public static final class drawable {
        private drawable() {}
        public static int ic_launcher_foreground = 0x7f060079;
    }

    public static final class mipmap {
        private mipmap() {}
        public static int ic_launcher = 0x7f0b0000;
        public static int ic_launcher_round = 0x7f0b0001;
    }

    public static final class string {
        private string() {}
        public static int add = 0x7f0c001b;
        public static int add_item = 0x7f0c001c;
        public static int app_name = 0x7f0c001e;
        public static int app_subtitle = 0x7f0c001f;
        public static int back = 0x7f0c0020;
        public static int back_to_list = 0x7f0c0021;
        public static int cancel = 0x7f0c0029;
        public static int cart = 0x7f0c002a;
        public static int category = 0x7f0c002b;
        public static int category_bakery = 0x7f0c002c;
        public static int category_cleaning = 0x7f0c002d;
        public static int category_dairy = 0x7f0c002e;
        public static int category_drinks = 0x7f0c002f;
        public static int category_frozen = 0x7f0c0030;
        public static int category_legumes = 0x7f0c0031;
        public static int category_meat = 0x7f0c0032;
        public static int category_other = 0x7f0c0033;
        public static int category_produce = 0x7f0c0034;
        public static int category_snacks = 0x7f0c0035;
        public static int clear = 0x7f0c0036;
        public static int clear_cart = 0x7f0c0037;
        public static int clear_cart_confirm = 0x7f0c0038;
        public static int close = 0x7f0c0039;
        public static int close_scanner = 0x7f0c003b;
        public static int code_copied = 0x7f0c003d;
        public static int continue_button = 0x7f0c0050;
        public static int create = 0x7f0c0051;
        public static int delete = 0x7f0c0054;
        public static int delete_list = 0x7f0c0055;
        public static int delete_list_confirm = 0x7f0c0056;
        public static int email_hint = 0x7f0c0058;
        public static int empty_cart = 0x7f0c0059;
        public static int empty_cart_hint = 0x7f0c005a;
        public static int empty_list = 0x7f0c005b;
        public static int empty_list_hint = 0x7f0c005c;
        public static int enter_code = 0x7f0c005d;
        public static int error = 0x7f0c005e;
        public static int guest_login = 0x7f0c005f;
        public static int guest_title = 0x7f0c0060;
        public static int have_account = 0x7f0c0061;
        public static int in_cart = 0x7f0c0062;
        public static int in_cart_count = 0x7f0c0063;
        public static int invite_code = 0x7f0c0066;
        public static int invite_title = 0x7f0c0067;
        public static int item_name_example = 0x7f0c0068;
        public static int item_name_hint = 0x7f0c0069;
        public static int items_count = 0x7f0c006a;
        public static int join = 0x7f0c006b;
        public static int join_hint = 0x7f0c006c;
        public static int join_list = 0x7f0c006d;
        public static int list_name_example = 0x7f0c006e;
        public static int list_name_hint = 0x7f0c006f;
        public static int login_button = 0x7f0c0070;
        public static int login_title = 0x7f0c0071;
        public static int logout = 0x7f0c0072;
        public static int logout_confirm = 0x7f0c0073;
        public static int members = 0x7f0c00ac;
        public static int members_count = 0x7f0c00ad;
        public static int moved_to_cart = 0x7f0c00ae;
        public static int my_lists = 0x7f0c00af;
        public static int name_hint = 0x7f0c00b0;
        public static int network_error = 0x7f0c00b2;
        public static int new_list = 0x7f0c00b3;
        public static int no_account = 0x7f0c00b4;
        public static int no_lists = 0x7f0c00b5;
        public static int no_lists_hint = 0x7f0c00b6;
        public static int password_hint = 0x7f0c00ba;
        public static int quantity = 0x7f0c00bb;
        public static int refresh = 0x7f0c00be;
        public static int register_button = 0x7f0c00bf;
        public static int register_title = 0x7f0c00c0;
        public static int remaining = 0x7f0c00c1;
        public static int returned_to_list = 0x7f0c00c2;
        public static int say_product = 0x7f0c00c3;
        public static int scan_qr = 0x7f0c00c4;
        public static int scan_qr_button = 0x7f0c00c5;
        public static int share_list = 0x7f0c00c8;
        public static int share_other = 0x7f0c00c9;
        public static int share_whatsapp = 0x7f0c00ca;
        public static int shopping_list = 0x7f0c00cb;
        public static int tap_to_copy = 0x7f0c00cf;
        public static int undo = 0x7f0c00d3;
        public static int unit = 0x7f0c00d4;
        public static int unit_bag = 0x7f0c00d5;
        public static int unit_bottle = 0x7f0c00d6;
        public static int unit_box = 0x7f0c00d7;
        public static int unit_gram = 0x7f0c00d8;
        public static int unit_kg = 0x7f0c00d9;
        public static int unit_liter = 0x7f0c00da;
        public static int unit_ml = 0x7f0c00db;
        public static int unit_package = 0x7f0c00dc;
        public static int unit_piece = 0x7f0c00dd;
        public static int voice_add = 0x7f0c00de;
    }

    public static final class style {
        private style() {}
        public static int Theme_EvreVel = 0x7f0d010c;
    }

    public static final class xml {
        private xml() {}
        public static int file_paths = 0x7f0f0000;
    }
}
