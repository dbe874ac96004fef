package com.sylemex.playtv;

public final class R {
    public static final class anim {
        public static final int fadein2=0x7f040000;
        public static final int fadeout=0x7f040001;
        public static final int hold=0x7f040002;
    }
    public static final class attr {
        public static final int adUnitId=0x7f010000;
        public static final int backgroundColor=0x7f010001;
        public static final int primaryTextColor=0x7f010002;
        public static final int secondaryTextColor=0x7f010003;
        public static final int keywords=0x7f010004;
        public static final int refreshInterval=0x7f010005;
    }
    public static final class bool {
        public static final int ga_autoActivityTracking=0x7f060000;
        public static final int ga_reportUncaughtExceptions=0x7f060001;
    }
    public static final class drawable {
        public static final int close=0x7f020000;
        public static final int icon=0x7f020001;
        public static final int icon_back=0x7f020002;
        public static final int icon_browser=0x7f020003;
        public static final int icon_finish=0x7f020004;
        public static final int icon_home=0x7f020005;
        public static final int icon_on=0x7f020006;
        public static final int icon_refresh=0x7f020007;
        public static final int icon_smspopup=0x7f020008;
        public static final int intro=0x7f020009;
        public static final int linkicon=0x7f02000a;
        public static final int marketicon=0x7f02000b;
        public static final int sms_32=0x7f02000c;
        public static final int webview2_background=0x7f02000d;
    }
    public static final class id {
        public static final int adView=0x7f080005;
        public static final int bannerImg=0x7f080011;
        public static final int banner_layout_close_button=0x7f080002;
        public static final int banner_layout_webView=0x7f080001;
        public static final int banner_layout_webview_main_layout=0x7f080000;
        public static final int btnSecondWebviewClose=0x7f08000e;
        public static final int button1=0x7f080017;
        public static final int button2=0x7f080018;
        public static final int frmlayoutSecondWebviewRegion=0x7f08000c;
        public static final int ibBannerClose=0x7f080010;
        public static final int imageView1=0x7f080003;
        public static final int item01=0x7f080019;
        public static final int item02=0x7f08001a;
        public static final int item03=0x7f08001b;
        public static final int ivTopBanner=0x7f080007;
        public static final int lTopBanner=0x7f080006;
        public static final int layoutCaulyBannerRegion=0x7f08000f;
        public static final int linearLayout0=0x7f080012;
        public static final int linearLayout1=0x7f080013;
        public static final int linearLayout2=0x7f080016;
        public static final int main_contents_framelayout=0x7f08000b;
        public static final int progressBar1=0x7f08000a;
        public static final int textView1=0x7f080014;
        public static final int textView2=0x7f080015;
        public static final int txIntroAppVersion=0x7f080004;
        public static final int webView1=0x7f080009;
        public static final int webView2=0x7f08000d;
        public static final int webviewLayout=0x7f080008;
    }
    public static final class layout {
        public static final int banner_layout=0x7f030000;
        public static final int blank=0x7f030001;
        public static final int intro=0x7f030002;
        public static final int main=0x7f030003;
        public static final int playtv_bannerlayout=0x7f030004;
        public static final int popup=0x7f030005;
        public static final int progress_dialog=0x7f030006;
    }
    public static final class menu {
        public static final int menu=0x7f070000;
    }
    public static final class string {
        public static final int already_registered=0x7f05002b;
        public static final int app_name=0x7f050006;
        public static final int app_site=0x7f050007;
        public static final int app_site_param=0x7f050008;
        public static final int app_update_json_header=0x7f050020;
        public static final int app_update_market=0x7f05001d;
        public static final int app_update_market_data=0x7f05001e;
        public static final int app_update_url=0x7f05001f;
        public static final int app_update_use=0x7f05001c;
        public static final int banner=0x7f05001b;
        public static final int base64_use=0x7f050021;
        public static final int cancel=0x7f05000c;
        public static final int close=0x7f05000d;
        public static final int com_sylemex_module_common_NotiPopup=0x7f050005;
        public static final int com_sylemex_module_updater_PackageDownloader=0x7f050004;
        public static final int com_sylemex_playtv_BannerActivity=0x7f050003;
        public static final int com_sylemex_playtv_Intro=0x7f050001;
        public static final int com_sylemex_playtv_Main=0x7f050002;
        public static final int delete=0x7f050014;
        public static final int deletever=0x7f050013;
        public static final int error_config=0x7f05002a;
        public static final int exit=0x7f05000b;
        public static final int exitmsg=0x7f05000a;
        public static final int exittitle=0x7f050009;
        public static final int ga_trackingId=0x7f050000;
        public static final int gcm_deleted=0x7f050031;
        public static final int gcm_error=0x7f05002f;
        public static final int gcm_feedback_url=0x7f050027;
        public static final int gcm_healthchk_url=0x7f050028;
        public static final int gcm_message=0x7f05002e;
        public static final int gcm_noti_id=0x7f050029;
        public static final int gcm_recoverable_error=0x7f050030;
        public static final int gcm_reg_url=0x7f050025;
        public static final int gcm_registered=0x7f05002c;
        public static final int gcm_sender_id=0x7f050023;
        public static final int gcm_thirdparty_server=0x7f050024;
        public static final int gcm_unreg_url=0x7f050026;
        public static final int gcm_unregistered=0x7f05002d;
        public static final int gcm_use=0x7f050022;
        public static final int networkcheck=0x7f05000f;
        public static final int networkerror=0x7f05001a;
        public static final int newpackage=0x7f050015;
        public static final int newversion=0x7f050019;
        public static final int no=0x7f050017;
        public static final int nophonenumber=0x7f050012;
        public static final int nosdcard=0x7f050011;
        public static final int notice=0x7f05000e;
        public static final int ok=0x7f050010;
        public static final int options_clear=0x7f050039;
        public static final int options_exit=0x7f05003a;
        public static final int options_register=0x7f050037;
        public static final int options_unregister=0x7f050038;
        public static final int server_register_error=0x7f050035;
        public static final int server_registered=0x7f050033;
        public static final int server_registering=0x7f050032;
        public static final int server_unregister_error=0x7f050036;
        public static final int server_unregistered=0x7f050034;
        public static final int update=0x7f050016;
        public static final int yes=0x7f050018;
    }
    public static final class styleable {
        public static final int[] com_google_ads_AdView={
            0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003,
            0x7f010004, 0x7f010005
        };
        public static final int com_google_ads_AdView_adUnitId=0;
        public static final int com_google_ads_AdView_backgroundColor=1;
        public static final int com_google_ads_AdView_keywords=4;
        public static final int com_google_ads_AdView_primaryTextColor=2;
        public static final int com_google_ads_AdView_refreshInterval=5;
        public static final int com_google_ads_AdView_secondaryTextColor=3;
    }
}
