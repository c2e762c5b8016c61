package com.ixsabex.daihugo;

public final class R {
    private R() {
    }

    public static final class raw {
        private raw() {
        }

        public static int all_pass = 2131230720;
        public static int card_played = 2131230721;
        public static int cpu_card_played = 2131230722;
        public static int cpu_turn = 2131230723;
        public static int eight_cut = 2131230724;
        public static int eleven_back = 2131230725;
        public static int finish = 2131230726;
        public static int first_place = 2131230727;
        public static int five_skip = 2131230728;
        public static int game_end = 2131230729;
        public static int game_start = 2131230730;
        public static int joker_played = 2131230731;
        public static int musmus_ct_nv_17 = 2131230732;
        public static int musmus_ct_nv_24 = 2131230733;
        public static int new_field = 2131230734;
        public static int nine_reverse = 2131230735;
        public static int pass = 2131230736;
        public static int player_loss = 2131230737;
        public static int player_win = 2131230738;
        public static int rank_confirmed = 2131230739;
        public static int rank_daihinmin = 2131230740;
        public static int rank_daihugo = 2131230741;
        public static int rank_exchange = 2131230742;
        public static int rank_fuugo = 2131230743;
        public static int rank_heimin = 2131230744;
        public static int rank_hinmin = 2131230745;
        public static int revolution = 2131230746;
        public static int revolution_return = 2131230747;
        public static int seven_pass = 2131230748;
        public static int six_lock = 2131230749;
        public static int spade_three_return = 2131230750;
        public static int stairs = 2131230751;
        public static int stairs_revolution = 2131230752;
        public static int ten_discard = 2131230753;
        public static int your_turn = 2131230754;
    }

    public static final class style {
        private style() {
        }

        public static int Theme_Daihugo = 2131361801;
    }
}
