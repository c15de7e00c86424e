package de.quarotor.geile_karre;

public final class R
{
  public static final class attr
  {
    public static final int ptrAdapterViewBackground = 2130771984;
    public static final int ptrAnimationStyle = 2130771980;
    public static final int ptrDrawable = 2130771974;
    public static final int ptrDrawableBottom = 2130771986;
    public static final int ptrDrawableEnd = 2130771976;
    public static final int ptrDrawableStart = 2130771975;
    public static final int ptrDrawableTop = 2130771985;
    public static final int ptrHeaderBackground = 2130771969;
    public static final int ptrHeaderSubTextColor = 2130771971;
    public static final int ptrHeaderTextAppearance = 2130771978;
    public static final int ptrHeaderTextColor = 2130771970;
    public static final int ptrListViewExtrasEnabled = 2130771982;
    public static final int ptrMode = 2130771972;
    public static final int ptrOverScroll = 2130771977;
    public static final int ptrRefreshableViewBackground = 2130771968;
    public static final int ptrRotateDrawableWhilePulling = 2130771983;
    public static final int ptrScrollingWhileRefreshingEnabled = 2130771981;
    public static final int ptrShowIndicator = 2130771973;
    public static final int ptrSubHeaderTextAppearance = 2130771979;
  }
  public static final class drawable
  {
    public static final int badge = 2130837504;
    public static final int brief = 2130837505;
    public static final int brief_badge = 2130837506;
    public static final int brief_badgeg = 2130837507;
    public static final int btnhome = 2130837508;
    public static final int btnshare = 2130837509;
    public static final int default_ptr_flip = 2130837510;
    public static final int default_ptr_rotate = 2130837511;
    public static final int head = 2130837512;
    public static final int header = 2130837513;
    public static final int headerleft = 2130837514;
    public static final int headerright = 2130837515;
    public static final int home_bg = 2130837516;
    public static final int home_btn = 2130837517;
    public static final int homebtn = 2130837518;
    public static final int homebtn_pressed = 2130837519;
    public static final int homebtnred = 2130837520;
    public static final int homebtnred_pressed = 2130837521;
    public static final int ic_action_search = 2130837522;
    public static final int ic_launcher = 2130837523;
    public static final int icon2x = 2130837524;
    public static final int indicator_arrow = 2130837525;
    public static final int indicator_bg_bottom = 2130837526;
    public static final int indicator_bg_top = 2130837527;
    public static final int logo = 2130837528;
    public static final int logo_header = 2130837529;
    public static final int menubar = 2130837530;
    public static final int menubg = 2130837531;
    public static final int menuleiste_bg = 2130837532;
    public static final int pc1 = 2130837533;
    public static final int pc2 = 2130837534;
    public static final int push = 2130837535;
    public static final int push_xhdpi = 2130837536;
    public static final int rss = 2130837537;
    public static final int rss_badge = 2130837538;
    public static final int rss_badgeg = 2130837539;
    public static final int scan = 2130837540;
    public static final int setting = 2130837541;
    public static final int share = 2130837542;
    public static final int vor = 2130837543;
    public static final int zurueck = 2130837544;
  }
  public static final class dimen
  {
    public static final int header_footer_left_right_padding = 2131165187;
    public static final int header_footer_top_bottom_padding = 2131165188;
    public static final int indicator_corner_radius = 2131165189;
    public static final int indicator_internal_padding = 2131165190;
    public static final int indicator_right_padding = 2131165191;
    public static final int padding_large = 2131165184;
    public static final int padding_medium = 2131165185;
    public static final int padding_small = 2131165186;
  }
  public static final class id
  {
    public static final int both = 2131296259;
    public static final int btn10 = 2131296307;
    public static final int btn11 = 2131296308;
    public static final int btn12 = 2131296309;
    public static final int btn13 = 2131296310;
    public static final int btn14 = 2131296311;
    public static final int btn15 = 2131296312;
    public static final int btn16 = 2131296313;
    public static final int btn17 = 2131296314;
    public static final int btn18 = 2131296315;
    public static final int btnAnzeigen = 2131296294;
    public static final int btnForum = 2131296287;
    public static final int btnFotos = 2131296291;
    public static final int btnHilfe = 2131296290;
    public static final int btnLogin = 2131296293;
    public static final int btnMagazin = 2131296286;
    public static final int btnNice = 2131296292;
    public static final int btnPC = 2131296282;
    public static final int btnSettings = 2131296281;
    public static final int btnSuche = 2131296288;
    public static final int btnTreffen = 2131296289;
    public static final int btnVor = 2131296276;
    public static final int btnZurueck = 2131296275;
    public static final int button2 = 2131296278;
    public static final int button21 = 2131296279;
    public static final int button22 = 2131296316;
    public static final int cameraPreview = 2131296285;
    public static final int disabled = 2131296256;
    public static final int fl_inner = 2131296302;
    public static final int flip = 2131296264;
    public static final int gridview = 2131296265;
    public static final int imageView1 = 2131296268;
    public static final int imageView2 = 2131296284;
    public static final int itemBeenden = 2131296318;
    public static final int layoutAboCount = 2131296272;
    public static final int layoutHeader = 2131296283;
    public static final int layoutPNCount = 2131296270;
    public static final int lblPasswort = 2131296297;
    public static final int lblUser = 2131296295;
    public static final int linearLayout1 = 2131296274;
    public static final int linearLayout2 = 2131296277;
    public static final int manualOnly = 2131296260;
    public static final int menu_settings = 2131296317;
    public static final int pullDownFromTop = 2131296261;
    public static final int pullFromEnd = 2131296258;
    public static final int pullFromStart = 2131296257;
    public static final int pullUpFromBottom = 2131296262;
    public static final int pull_to_refresh_image = 2131296303;
    public static final int pull_to_refresh_progress = 2131296304;
    public static final int pull_to_refresh_sub_text = 2131296306;
    public static final int pull_to_refresh_text = 2131296305;
    public static final int rotate = 2131296263;
    public static final int scrollview = 2131296266;
    public static final int textView1 = 2131296299;
    public static final int textView2 = 2131296300;
    public static final int txtAboCount = 2131296273;
    public static final int txtPNCount = 2131296271;
    public static final int txtPasswort = 2131296298;
    public static final int txtRegister = 2131296301;
    public static final int txtUser = 2131296296;
    public static final int viewpager = 2131296269;
    public static final int webView = 2131296280;
    public static final int webview = 2131296267;
  }
  public static final class layout
  {
    public static final int _activity_home = 2130903040;
    public static final int _webviewcontroller = 2130903041;
    public static final int activity_home = 2130903042;
    public static final int barcodereaderview = 2130903043;
    public static final int first = 2130903044;
    public static final int loginview = 2130903045;
    public static final int pull_to_refresh_header_horizontal = 2130903046;
    public static final int pull_to_refresh_header_vertical = 2130903047;
    public static final int second = 2130903048;
    public static final int webviewcontroller = 2130903049;
  }
  public static final class anim
  {
    public static final int slide_in_from_bottom = 2130968576;
    public static final int slide_in_from_top = 2130968577;
    public static final int slide_out_to_bottom = 2130968578;
    public static final int slide_out_to_top = 2130968579;
  }
  public static final class menu
  {
    public static final int activity_home = 2131361792;
  }
  public static final class raw
  {
    public static final int bmw = 2131034112;
  }
  public static final class string
  {
    public static final int app_name = 2131099654;
    public static final int hello_world = 2131099655;
    public static final int menu_settings = 2131099656;
    public static final int pull_to_refresh_from_bottom_pull_label = 2131099651;
    public static final int pull_to_refresh_from_bottom_refreshing_label = 2131099652;
    public static final int pull_to_refresh_from_bottom_release_label = 2131099653;
    public static final int pull_to_refresh_pull_label = 2131099648;
    public static final int pull_to_refresh_refreshing_label = 2131099649;
    public static final int pull_to_refresh_release_label = 2131099650;
    public static final int title_activity_home = 2131099657;
    public static final int title_loginview = 2131099658;
    public static final int title_webviewcontroller = 2131099659;
  }
  public static final class style
  {
    public static final int AppTheme = 2131230720;
    public static final int NoActionBar = 2131230721;
  }
  public static final class styleable
  {
    public static final int[] PullToRefresh = { 2130771968, 2130771969, 2130771970, 2130771971, 2130771972, 2130771973, 2130771974, 2130771975, 2130771976, 2130771977, 2130771978, 2130771979, 2130771980, 2130771981, 2130771982, 2130771983, 2130771984, 2130771985, 2130771986 };
    public static final int PullToRefresh_ptrAdapterViewBackground = 16;
    public static final int PullToRefresh_ptrAnimationStyle = 12;
    public static final int PullToRefresh_ptrDrawable = 6;
    public static final int PullToRefresh_ptrDrawableBottom = 18;
    public static final int PullToRefresh_ptrDrawableEnd = 8;
    public static final int PullToRefresh_ptrDrawableStart = 7;
    public static final int PullToRefresh_ptrDrawableTop = 17;
    public static final int PullToRefresh_ptrHeaderBackground = 1;
    public static final int PullToRefresh_ptrHeaderSubTextColor = 3;
    public static final int PullToRefresh_ptrHeaderTextAppearance = 10;
    public static final int PullToRefresh_ptrHeaderTextColor = 2;
    public static final int PullToRefresh_ptrListViewExtrasEnabled = 14;
    public static final int PullToRefresh_ptrMode = 4;
    public static final int PullToRefresh_ptrOverScroll = 9;
    public static final int PullToRefresh_ptrRefreshableViewBackground = 0;
    public static final int PullToRefresh_ptrRotateDrawableWhilePulling = 15;
    public static final int PullToRefresh_ptrScrollingWhileRefreshingEnabled = 13;
    public static final int PullToRefresh_ptrShowIndicator = 5;
    public static final int PullToRefresh_ptrSubHeaderTextAppearance = 11;
  }
}
