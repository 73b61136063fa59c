package com.brirorio.nullfile;

public final class R {
    private R() {}

    public static final class color {
        public static int amber=0x7f05001b;
        public static int aqua=0x7f05001e;
        public static int arcade_panel=0x7f05001f;
        public static int arcade_panel_hot=0x7f050020;
        public static int black=0x7f050025;
        public static int coral=0x7f050043;
        public static int ink=0x7f050074;
        public static int ink_soft=0x7f050075;
        public static int line=0x7f050076;
        public static int mint=0x7f050379;
        public static int neon_blue=0x7f0503b1;
        public static int neon_cyan=0x7f0503b2;
        public static int neon_gold=0x7f0503b3;
        public static int neon_green=0x7f0503b4;
        public static int neon_pink=0x7f0503b5;
        public static int panel=0x7f0503b8;
        public static int panel_alt=0x7f0503b9;
        public static int text_main=0x7f0503ce;
        public static int text_muted=0x7f0503cf;
        public static int track=0x7f0503d2;
        public static int void_deep=0x7f0503d3;
        public static int void_mid=0x7f0503d4;
        public static int white=0x7f0503d5;
        private color() {}
    }

    public static final class drawable {
        public static int action_button_cyan=0x7f070077;
        public static int action_button_gold=0x7f070078;
        public static int bg_app_gradient=0x7f07007e;
        public static int bg_arcade_space=0x7f07007f;
        public static int brand_link_bg=0x7f070080;
        public static int compact_panel=0x7f07009c;
        public static int compact_panel_gold=0x7f07009d;
        public static int core_orb=0x7f07009e;
        public static int core_orb_inner=0x7f07009f;
        public static int file_chamber=0x7f0700a5;
        public static int ic_cancel=0x7f0700af;
        public static int ic_crosshair=0x7f0700b2;
        public static int ic_file_delete=0x7f0700b5;
        public static int ic_folder=0x7f0700b6;
        public static int ic_info=0x7f0700b7;
        public static int ic_launcher_background=0x7f0700b9;
        public static int ic_launcher_foreground=0x7f0700ba;
        public static int ic_launcher_selected=0x7f0700bb;
        public static int ic_launcher_selected_bitmap=0x7f0700bc;
        public static int ic_link=0x7f0700bd;
        public static int ic_memory_wipe=0x7f0700c1;
        public static int ic_ray=0x7f0700c7;
        public static int ic_shield=0x7f0700c9;
        public static int ic_spark=0x7f0700ca;
        public static int ic_zero_file=0x7f0700cb;
        public static int logo_badge=0x7f0700cc;
        public static int mini_orb=0x7f0700e3;
        public static int mission_panel=0x7f0700e4;
        public static int mission_panel_hot=0x7f0700e5;
        public static int rank_pill=0x7f07011b;
        public static int selection_box=0x7f07011c;
        public static int spinner_shell=0x7f07011d;
        private drawable() {}
    }

    public static final class id {
        public static int adViewContainer=0x7f080046;
        public static int algorithmDescription=0x7f08004c;
        public static int algorithmSpinner=0x7f08004d;
        public static int brandLink=0x7f08006b;
        public static int cancelButton=0x7f080073;
        public static int eraseFilesButton=0x7f0800c3;
        public static int filesModeButton=0x7f0800c9;
        public static int filesPanel=0x7f0800ca;
        public static int freeModeButton=0x7f0800d9;
        public static int freePanel=0x7f0800da;
        public static int infoButton=0x7f0800f8;
        public static int modeToggle=0x7f080127;
        public static int pickFilesButton=0x7f08017f;
        public static int progressIndicator=0x7f080184;
        public static int progressLabel=0x7f080185;
        public static int progressPercent=0x7f080186;
        public static int rootLayout=0x7f080193;
        public static int selectedFilesText=0x7f0801ac;
        public static int statusText=0x7f0801d0;
        public static int storageText=0x7f0801d2;
        public static int wipeFreeButton=0x7f08021c;
        private id() {}
    }

    public static final class layout {
        public static int activity_main=0x7f0b001c;
        public static int item_spinner=0x7f0b0032;
        public static int item_spinner_dropdown=0x7f0b0033;
        private layout() {}
    }

    public static final class mipmap {
        public static int ic_launcher=0x7f0d0000;
        public static int ic_launcher_round=0x7f0d0001;
        private mipmap() {}
    }

    public static final class string {
        public static int action_files=0x7f0f001b;
        public static int action_free=0x7f0f001c;
        public static int admob_app_id=0x7f0f001d;
        public static int admob_banner_unit_id=0x7f0f001e;
        public static int admob_interstitial_unit_id=0x7f0f001f;
        public static int algo_dod_description=0x7f0f0020;
        public static int algo_dod_title=0x7f0f0021;
        public static int algo_fast_description=0x7f0f0022;
        public static int algo_fast_title=0x7f0f0023;
        public static int algo_ff_description=0x7f0f0024;
        public static int algo_ff_title=0x7f0f0025;
        public static int algo_gutmann_description=0x7f0f0026;
        public static int algo_gutmann_title=0x7f0f0027;
        public static int algo_hmg_description=0x7f0f0028;
        public static int algo_hmg_title=0x7f0f0029;
        public static int algo_navso_description=0x7f0f002a;
        public static int algo_navso_title=0x7f0f002b;
        public static int algo_nist_description=0x7f0f002c;
        public static int algo_nist_title=0x7f0f002d;
        public static int algo_random_description=0x7f0f002e;
        public static int algo_random_title=0x7f0f002f;
        public static int algo_rcmp_description=0x7f0f0030;
        public static int algo_rcmp_title=0x7f0f0031;
        public static int algo_schneier_description=0x7f0f0032;
        public static int algo_schneier_title=0x7f0f0033;
        public static int algorithm_subtitle=0x7f0f0034;
        public static int algorithm_title=0x7f0f0035;
        public static int algorithm_weapon=0x7f0f0036;
        public static int app_name=0x7f0f0038;
        public static int brand_link=0x7f0f003f;
        public static int brand_url=0x7f0f0040;
        public static int cancel_operation=0x7f0f0048;
        public static int cancel_requested_detail=0x7f0f0049;
        public static int cancel_requested_title=0x7f0f004a;
        public static int cancelled_detail=0x7f0f004b;
        public static int cancelled_title=0x7f0f004c;
        public static int close=0x7f0f0051;
        public static int core_label=0x7f0f0065;
        public static int dialog_cancel=0x7f0f0066;
        public static int dialog_erase=0x7f0f0067;
        public static int dialog_files_message=0x7f0f0068;
        public static int dialog_files_title=0x7f0f0069;
        public static int dialog_free_message=0x7f0f006a;
        public static int dialog_free_title=0x7f0f006b;
        public static int dialog_start=0x7f0f006c;
        public static int done_title=0x7f0f006d;
        public static int engine_empty_file_detail=0x7f0f006e;
        public static int engine_empty_file_title=0x7f0f006f;
        public static int engine_file_deleted_detail=0x7f0f0070;
        public static int engine_file_deleted_title=0x7f0f0071;
        public static int engine_file_failed_detail=0x7f0f0072;
        public static int engine_file_failed_title=0x7f0f0073;
        public static int engine_files_complete_title=0x7f0f0074;
        public static int engine_files_ready=0x7f0f0075;
        public static int engine_files_title=0x7f0f0076;
        public static int engine_free_complete_detail=0x7f0f0077;
        public static int engine_free_complete_title=0x7f0f0078;
        public static int engine_free_detail=0x7f0f0079;
        public static int engine_free_title=0x7f0f007a;
        public static int engine_free_written=0x7f0f007b;
        public static int engine_generic_file=0x7f0f007c;
        public static int engine_low_space_error=0x7f0f007d;
        public static int engine_overwrite_detail=0x7f0f007e;
        public static int engine_overwrite_title=0x7f0f007f;
        public static int engine_pass_start=0x7f0f0080;
        public static int engine_pass_title=0x7f0f0081;
        public static int engine_prepare_temp_error=0x7f0f0082;
        public static int engine_provider_delete_refused=0x7f0f0083;
        public static int engine_storage_full=0x7f0f0084;
        public static int engine_summary_mixed=0x7f0f0085;
        public static int engine_summary_success=0x7f0f0086;
        public static int engine_temp_delete=0x7f0f0087;
        public static int engine_temp_folder_error=0x7f0f0088;
        public static int error_title=0x7f0f008b;
        public static int failures_more=0x7f0f008f;
        public static int file_chooser_title=0x7f0f0093;
        public static int files_body=0x7f0f0094;
        public static int files_count=0x7f0f0095;
        public static int files_empty=0x7f0f0096;
        public static int files_erase=0x7f0f0097;
        public static int files_more=0x7f0f0098;
        public static int files_pick=0x7f0f0099;
        public static int files_selected_detail=0x7f0f009a;
        public static int files_selected_title=0x7f0f009b;
        public static int files_title=0x7f0f009c;
        public static int footer_brand=0x7f0f009d;
        public static int free_done=0x7f0f009e;
        public static int free_space_body=0x7f0f009f;
        public static int free_space_button=0x7f0f00a0;
        public static int free_space_title=0x7f0f00a1;
        public static int info_message=0x7f0f00a4;
        public static int info_title=0x7f0f00a5;
        public static int limits_body=0x7f0f00a7;
        public static int limits_title=0x7f0f00a8;
        public static int mission_files_badge=0x7f0f00d0;
        public static int mission_free_badge=0x7f0f00d1;
        public static int mission_rank=0x7f0f00d2;
        public static int mission_subtitle=0x7f0f00d3;
        public static int mission_title=0x7f0f00d4;
        public static int pass_ff=0x7f0f0127;
        public static int pass_random=0x7f0f0128;
        public static int pass_random_numbered=0x7f0f0129;
        public static int pass_zero=0x7f0f012a;
        public static int prepare_detail=0x7f0f0130;
        public static int prepare_title=0x7f0f0131;
        public static int privacy_options=0x7f0f0132;
        public static int privacy_options_unavailable=0x7f0f0133;
        public static int progress_ready=0x7f0f0134;
        public static int progress_ready_detail=0x7f0f0135;
        public static int progress_title=0x7f0f0136;
        public static int progress_zero=0x7f0f0137;
        public static int storage_loading=0x7f0f0146;
        public static int storage_summary=0x7f0f0147;
        public static int storage_unavailable=0x7f0f0148;
        public static int tab_files=0x7f0f0149;
        public static int tab_free=0x7f0f014a;
        public static int tagline=0x7f0f014b;
        public static int target_hint_files=0x7f0f014c;
        public static int target_hint_free=0x7f0f014d;
        public static int target_title_files=0x7f0f014e;
        public static int target_title_free=0x7f0f014f;
        public static int toast_no_file_manager=0x7f0f0150;
        public static int toast_select_files=0x7f0f0151;
        public static int toast_storage_permission=0x7f0f0152;
        public static int why_badge=0x7f0f0154;
        public static int why_body=0x7f0f0155;
        public static int why_title=0x7f0f0156;
        private string() {}
    }

    public static final class style {
        public static int Theme_Erase=0x7f10026b;
        private style() {}
    }

    public static final class xml {
        public static int backup_rules=0x7f120000;
        public static int data_extraction_rules=0x7f120001;
        private xml() {}
    }
}
