package com.teltario.network;

public final class R {

    public static final class anim {
    }

    public static final class animator {
    }

    public static final class attr {
    }

    public static final class bool {
    }

    public static final class color {
        public static final int colorA = 2131099813;
        public static final int colorB = 2131100632;
        public static final int highlight_background = 2131100804;
        public static final int normal_background = 2131100805;
    }

    public static final class dimen {
    }

    public static final class drawable {
        public static final int drawableA = 2131231629;
        public static final int drawableB = 2131231809;
    }

    public static final class id {
        public static final int idLowerA = 2131361964;
        public static final int idA0 = 2131364282;
        public static final int idLowerB = 2131362347;
        public static final int idB0 = 2131364305;
        public static final int idLowerC = 2131362350;
        public static final int idC0 = 2131364399;
        public static final int idLowerD = 2131362356;
        public static final int idD0 = 2131364400;
        public static final int idLowerE = 2131362357;
        public static final int idE0 = 2131364421;
        public static final int idLowerF = 2131362365;
        public static final int idF0 = 2131364424;
        public static final int idLowerG = 2131362416;
        public static final int idG0 = 2131364427;
        public static final int idLowerH = 2131362444;
        public static final int idH0 = 2131364525;
        public static final int idLowerI = 2131362448;
        public static final int idI0 = 2131364537;
        public static final int idLowerJ = 2131362450;
        public static final int idJ0 = 2131364604;
        public static final int idLowerK = 2131362451;
        public static final int idK0 = 2131364671;
        public static final int idLowerL = 2131362454;
        public static final int idL0 = 2131364764;
        public static final int idLowerM = 2131362461;
        public static final int idM0 = 2131364791;
        public static final int idLowerN = 2131362463;
        public static final int idN0 = 2131364795;
        public static final int idLowerO = 2131362466;
        public static final int idO0 = 2131364802;
        public static final int idLowerP = 2131362575;
        public static final int idP0 = 2131364806;
        public static final int idLowerQ = 2131362599;
        public static final int idQ0 = 2131364886;
        public static final int idLowerR = 2131362792;
        public static final int idR0 = 2131364887;
        public static final int idLowerS = 2131362860;
        public static final int idS0 = 2131364930;
        public static final int idLowerT = 2131362890;
        public static final int idT0 = 2131364931;
        public static final int idLowerU = 2131362891;
        public static final int idU0 = 2131365093;
        public static final int idLowerV = 2131363029;
        public static final int idV0 = 2131365141;
        public static final int idLowerW = 2131363072;
        public static final int idLowerX = 2131363148;
        public static final int idLowerY = 2131363238;
        public static final int idLowerZ = 2131363239;
        public static final int idUpperA = 2131363252;
        public static final int idUpperB = 2131363309;
        public static final int idUpperC = 2131363473;
        public static final int idUpperD = 2131363475;
        public static final int idUpperE = 2131363479;
        public static final int idUpperF = 2131363482;
        public static final int idUpperG = 2131363483;
        public static final int idUpperH = 2131363484;
        public static final int idUpperI = 2131363485;
        public static final int idUpperJ = 2131363486;
        public static final int idUpperK = 2131363487;
        public static final int idUpperL = 2131363582;
        public static final int idUpperM = 2131363614;
        public static final int idUpperN = 2131363762;
        public static final int idUpperO = 2131363779;
        public static final int idUpperP = 2131363780;
        public static final int idUpperQ = 2131364116;
        public static final int idUpperR = 2131364120;
        public static final int idUpperS = 2131364133;
        public static final int idUpperT = 2131364135;
        public static final int idUpperU = 2131364215;
        public static final int idUpperV = 2131364216;
        public static final int idUpperW = 2131364217;
        public static final int idUpperX = 2131364218;
        public static final int idUpperY = 2131364222;
        public static final int idUpperZ = 2131364255;
        public static final int Q = 2131364116;
        public static final int action_button = 2131362083;
        public static final int action_image_button = 2131365197;
        public static final int action_search = 2131365198;
        public static final int action_ssid_filter = 2131365199;
        public static final int channel_text = 2131365200;
        public static final int disable_filter_button = 2131365201;
        public static final int dns_result_list = 2131365202;
        public static final int enable_filter_button = 2131365203;
        public static final int external_ip_text = 2131365204;
        public static final int filter_list_layout = 2131365205;
        public static final int filter_mode_group = 2131365206;
        public static final int flag_icon = 2131365207;
        public static final int fragment_container = 2131365208;
        public static final int frequency_text = 2131365209;
        public static final int h0 = 2131364525;
        public static final int home_scroll_view = 2131365210;
        public static final int hop_text = 2131365211;
        public static final int host_input = 2131365212;
        public static final int host_list_view = 2131365213;
        public static final int host_text = 2131365214;
        public static final int ip_info_text = 2131365215;
        public static final int ip_text = 2131365216;
        public static final int item_device_scan = 2131365217;
        public static final int item_ping = 2131365218;
        public static final int item_traceroute = 2131365219;
        public static final int item_wifi_analyzer = 2131365220;
        public static final int item_wifi_scan_list = 2131365221;
        public static final int item_wifi_signal = 2131365222;
        public static final int j = 2131362450;
        public static final int k = 2131362451;
        public static final int k0 = 2131364671;
        public static final int level_text = 2131365223;
        public static final int locked_icon = 2131365224;
        public static final int mac_text = 2131362739;
        public static final int open_icon = 2131365225;
        public static final int port_text = 2131365226;
        public static final int progress_bar = 2131364134;
        public static final int progress_layout = 2131365227;
        public static final int r0 = 2131364887;
        public static final int row_layout = 2131365228;
        public static final int scan_button = 2131365229;
        public static final int select_all_checkbox = 2131365230;
        public static final int service_text = 2131365231;
        public static final int signal_bar = 2131365232;
        public static final int ssid_check = 2131365233;
        public static final int ssid_text = 2131365234;
        public static final int ping_result_list = 2131365240;
        public static final int traceroute_result_list = 2131365241;
        public static final int service_host_text = 2131365242;
        public static final int service_list = 2131365243;
        public static final int wifi_scan_list = 2131365244;
        public static final int wifi_chart = 2131365245;
        public static final int signal_text = 2131365246;
        public static final int start_button = 2131365235;
        public static final int state_text = 2131365236;
        public static final int status_text = 2131364690;
        public static final int time_text = 2131365237;
        public static final int u0 = 2131365093;
        public static final int vendor_text = 2131365238;
        public static final int wifi_list_view = 2131365239;
    }

    public static final class integer {
    }

    public static final class interpolator {
    }

    public static final class layout {
        public static final int layoutA = 2131558444;
        public static final int layoutB = 2131558727;
        public static final int layoutC = 2131558798;
        public static final int layoutD = 2131558858;
        public static final int layoutE = 2131558890;
        public static final int layoutF = 2131558902;
        public static final int layoutG = 2131558904;
        public static final int layoutH = 2131558926;
        public static final int layoutI = 2131558933;
        public static final int layoutJ = 2131559086;
        public static final int layoutK = 2131559087;
        public static final int layoutL = 2131559100;
        public static final int layoutM = 2131559109;
        public static final int layoutN = 2131559113;
        public static final int layoutO = 2131559114;
        public static final int layoutP = 2131559115;
        public static final int layoutQ = 2131559233;
        public static final int layoutR = 2131559235;
        public static final int layoutS = 2131559236;
        public static final int layoutT = 2131559237;
        public static final int layoutU = 2131559238;
        public static final int layoutV = 2131559345;
        public static final int activity_network_tool_card = 2131559452;
        public static final int dialog_ssid_filter = 2131559453;
        public static final int fragment_device_scan = 2131559454;
        public static final int fragment_dns_test = 2131559455;
        public static final int fragment_ip_information = 2131559456;
        public static final int k = 2131559087;
        public static final int l = 2131559100;
        public static final int list_item_discovery = 2131559457;
        public static final int list_item_service = 2131559458;
        public static final int list_item_traceroute = 2131559459;
        public static final int list_item_wifi_checker = 2131559460;
        public static final int fragment_ping = 2131559462;
        public static final int fragment_traceroute = 2131559463;
        public static final int fragment_service_scan = 2131559464;
        public static final int fragment_wifi_scan_list = 2131559465;
        public static final int fragment_wifi_analyzer = 2131559466;
        public static final int fragment_wifi_signal = 2131559467;
        public static final int list_item_wifi_info = 2131559461;
        public static final int simple_spinner_dropdown_item = android.R.layout.simple_spinner_dropdown_item;
        public static final int simple_spinner_item = android.R.layout.simple_spinner_item;
    }

    public static final class menu {
        public static final int menuA = 2131689480;
        public static final int menuB = 2131689486;
        public static final int menuC = 2131689487;
        public static final int menu_network_tool_card = 2131689522;
    }

    public static final class string {
        public static final int stringA = 2132019607;
        public static final int stringB = 2132019608;
        public static final int stringC = 2132019609;
        public static final int stringD = 2132019610;
        public static final int stringE = 2132019611;
        public static final int stringF = 2132019612;
        public static final int stringG = 2132019614;
        public static final int stringH = 2132019615;
        public static final int stringI = 2132019617;
        public static final int stringJ = 2132019619;
        public static final int stringK = 2132019620;
        public static final int stringL = 2132019621;
        public static final int stringM = 2132019622;
        public static final int stringN = 2132019623;
        public static final int stringO = 2132019624;
        public static final int stringP = 2132019626;
        public static final int stringQ = 2132019628;
        public static final int stringR = 2132019630;
        public static final int stringS = 2132019634;
        public static final int stringT = 2132019639;
        public static final int stringU = 2132019641;
        public static final int stringV = 2132019643;
        public static final int stringW = 2132019644;
        public static final int local_device = 2132021231;
        public static final int r = 2132019630;
        public static final int scan_start = 2132021232;
        public static final int scan_stop = 2132021233;
        public static final int title_device_scan = 2132021234;
        public static final int title_home = 2132021235;
        public static final int title_ping = 2132021236;
        public static final int title_service_scan = 2132021237;
        public static final int title_traceroute = 2132021238;
        public static final int title_wifi_analyzer = 2132021239;
        public static final int title_wifi_scan_list = 2132021240;
        public static final int title_wifi_signal = 2132021241;
    }

    public static final class style {
    }

    public static final class styleable {
        public static final int[] styleableA = {2130968656, 2130968663, 2130968664, 2130968922, 2130968923, 2130968924,
                2130968925, 2130968926, 2130968927, 2130968968, 2130969030, 2130969031, 2130969066, 2130969202,
                2130969210, 2130969216, 2130969217, 2130969221, 2130969257, 2130969280, 2130969426, 2130969577,
                2130969655, 2130969663, 2130969664, 2130969841, 2130969845, 2130970006, 2130970020};
        public static final int[] styleableB = {16842931};
        public static final int[] styleableC = {16843071};
        public static final int[] styleableD = new int[0];
        public static final int[] styleableE = {2130968656, 2130968663, 2130968821, 2130969202, 2130969845, 2130970020};
        public static final int[] styleableF = {2130969103, 2130969264};
        public static final int[] styleableG = {16842994, 2130968734, 2130968737, 2130969413, 2130969414, 2130969572,
                2130969780, 2130969788};
        public static final int[] styleableH = {16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
        public static final int[] styleableI = {16842960, 16843161};
        public static final int[] styleableJ = {16843161, 16843849, 16843850, 16843851};
        public static final int[] styleableK = new int[0];
        public static final int[] styleableL = {16843033, 2130969810, 2130970003, 2130970004};
        public static final int[] styleableM = {16843074, 2130969997, 2130969998, 2130969999};
        public static final int[] styleableN = {16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667};
        public static final int[] styleableO = {16842804, 2130968649, 2130968650, 2130968651, 2130968652, 2130968653,
                2130969046, 2130969047, 2130969048, 2130969049, 2130969051, 2130969052, 2130969053, 2130969054,
                2130969070, 2130969138, 2130969176, 2130969185, 2130969309, 2130969406, 2130969889, 2130969944};
        public static final int[] styleableP = {16842839, 16842926, 2130968580, 2130968581, 2130968582, 2130968583,
                2130968584, 2130968585, 2130968586, 2130968587, 2130968588, 2130968589, 2130968590, 2130968591,
                2130968592, 2130968594, 2130968595, 2130968596, 2130968597, 2130968598, 2130968599, 2130968600,
                2130968601, 2130968602, 2130968603, 2130968604, 2130968605, 2130968606, 2130968607, 2130968608,
                2130968609, 2130968610, 2130968611, 2130968612, 2130968618, 2130968621, 2130968622, 2130968623,
                2130968624, 2130968647, 2130968706, 2130968726, 2130968727, 2130968728, 2130968729, 2130968730,
                2130968739, 2130968740, 2130968767, 2130968778, 2130968834, 2130968835, 2130968836, 2130968838,
                2130968839, 2130968840, 2130968841, 2130968866, 2130968868, 2130968890, 2130968937, 2130969027,
                2130969028, 2130969029, 2130969036, 2130969041, 2130969059, 2130969060, 2130969063, 2130969064,
                2130969065, 2130969216, 2130969251, 2130969409, 2130969410, 2130969411, 2130969412, 2130969415,
                2130969416, 2130969417, 2130969418, 2130969419, 2130969420, 2130969421, 2130969422, 2130969423,
                2130969626, 2130969627, 2130969628, 2130969654, 2130969656, 2130969711, 2130969713, 2130969714,
                2130969715, 2130969746, 2130969749, 2130969750, 2130969751, 2130969798, 2130969799, 2130969853,
                2130969912, 2130969914, 2130969915, 2130969916, 2130969918, 2130969919, 2130969920, 2130969921,
                2130969932, 2130969933, 2130970023, 2130970024, 2130970026, 2130970027, 2130970067, 2130970083,
                2130970084, 2130970085, 2130970086, 2130970087, 2130970088, 2130970089, 2130970090, 2130970091,
                2130970092};
        public static final int[] styleableQ = {2130968628};
        public static final int[] styleableR = {2130969710, 2130969767};
        public static final int[] styleableS = {16843016, 2130968764, 2130968765, 2130968766};
        public static final int[] styleableT = {16843173, 16843551, 16844359, 2130968629, 2130969304};
        public static final int[] styleableU = {16843015, 2130968731, 2130968741, 2130968742};
        public static final int[] styleableV = {2130968642, 2130968643, 2130968686, 2130968833, 2130969050, 2130969191,
                2130969797, 2130969978};
        public static final int[] styleableW = {2130969177, 2130969178, 2130969179, 2130969180, 2130969181, 2130969182,
                2130969183};
        public static final int[] styleableX = {16844082, 16844083, 16844095, 16844143, 16844144, 2130969175, 2130969184,
                2130969185, 2130969186, 2130970057};
        public static final int[] styleableY = {16842755, 16842960, 16842961};
        public static final int[] styleableZ = {16842755, 16842961};
        public static final int[] styleableUpperA = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265,
                16843275, 16844048, 16844049, 16844050, 16844051};
        public static final int[] styleableUpperB = {16843173, 16844052};
        public static final int[] styleableUpperC = {16842927, 16842948, 16843046, 16843047, 16843048, 2130969031,
                2130969039, 2130969506, 2130969775};
        public static final int[] styleableUpperD = {16842931, 16842996, 16842997, 16843137};
        public static final int[] styleableUpperE = {16843436, 16843437};
        public static final int[] styleableUpperF = {16842766, 16842960, 16843156, 16843230, 16843231, 16843232};
        public static final int[] styleableUpperG = {16842754, 16842766, 16842960, 16843014, 16843156, 16843230,
                16843231, 16843233, 16843234, 16843235, 16843236, 16843237, 16843375, 2130968593, 2130968613,
                2130968615, 2130968630, 2130968921, 2130969227, 2130969228, 2130969603, 2130969770, 2130970029};
        public static final int[] styleableUpperH = {16842926, 16843052, 16843053, 16843054, 16843055, 16843056,
                16843057, 2130969660, 2130969835};
        public static final int[] styleableUpperI = {16843126, 16843465, 2130969615};
        public static final int[] styleableUpperJ = {2130969821};
        public static final int[] styleableUpperK = {2130969617, 2130969624};
        public static final int[] styleableUpperL = {16842804, 16842970, 16843039, 16843087, 16843088, 16843296,
                16843364, 2130968634, 2130968635, 2130968648, 2130968655, 2130968665, 2130968814, 2130968911,
                2130968981, 2130969193, 2130969201, 2130969209, 2130969244, 2130969312, 2130969708, 2130969709,
                2130969743, 2130969744, 2130969745, 2130969840, 2130969849, 2130970062, 2130970073};
        public static final int[] styleableUpperM = {16842930, 16843126, 16843131, 16843362, 2130969655};
        public static final int[] styleableUpperN = {16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
        public static final int[] styleableUpperO = {16843161};
        public static final int[] styleableUpperP = {2130969850};
        public static final int[] styleableUpperQ = {16843044, 16843045, 16843074, 2130969779, 2130969804, 2130969851,
                2130969852, 2130969854, 2130969989, 2130969990, 2130969991, 2130970034, 2130970046, 2130970047};
        public static final int[] styleableUpperR = {16842901, 16842902, 16842903, 16842904, 16842906, 16842907,
                16843105, 16843106, 16843107, 16843108, 16843692, 16844165, 2130969176, 2130969185, 2130969889,
                2130969944};
        public static final int[] styleableUpperS = {16842927, 16843072, 2130968732, 2130968822, 2130968823, 2130968922,
                2130968923, 2130968924, 2130968925, 2130968926, 2130968927, 2130969426, 2130969428, 2130969497,
                2130969507, 2130969574, 2130969575, 2130969655, 2130969841, 2130969843, 2130969844, 2130970006,
                2130970010, 2130970011, 2130970012, 2130970013, 2130970014, 2130970015, 2130970017, 2130970018};
        public static final int[] styleableUpperT = {16842752, 16842970, 2130969619, 2130969622, 2130969954};
        public static final int[] styleableUpperU = {16842964, 2130968665, 2130968666};
        public static final int[] styleableUpperV = {16842960, 16842994, 16842995};
    }
}
