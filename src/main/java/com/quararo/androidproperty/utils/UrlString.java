/*
 * Maps integer endpoint keys to full request URLs for the app's server API. The public int
 * constants name each key, and getUrl turns a key into MAIN_URL followed by a fixed /api path
 * chosen by a switch. MAIN_URL is read once, when the class loads, from the system property
 * property.main_url, and falls back to the built-in default when that property is not set. Callers
 * pass one of the constants to getUrl; a key with no matching case yields an empty string rather
 * than a URL.
 */
package com.quararo.androidproperty.utils;

public class UrlString {

    /**
     * Fixed at class initialization, so setting property.main_url after UrlString has loaded does
     * not change it. It should carry no trailing slash, because every path in getUrl already
     * starts with one and a base ending in a slash would produce a double slash.
     */
    public static final String MAIN_URL = System.getProperty("property.main_url", "http://demo.property.example");
    /**
     * Each key constant must equal a case label in getUrl, because the switch matches only the
     * number and never the name; renumbering a constant without moving its case sends requests to
     * a different path. The first three keys fetch secret keys under the Property, Owner and
     * Merchant segments, capitalised exactly as getUrl writes them.
     */
    public static final int PROPERTY_KEY = 0;// "/Property/secret_key";
    public static final int OWNER_KEY = 1;// "/Owner/secret_key";
    public static final int MERCHANT_KEY = 2;//  "/Merchant/secret_key";//商家
    /**
     * The login path also keeps the capitalised Property segment, while keys 4 onward use
     * lowercase property; the string is concatenated as written, so changing its case changes the
     * request path.
     */
    public static final int PROPERTY_LOGIN = 3;// "/Property/login";
    public static final int PROPERTY_BAO_MESSAGE = 4;
    public static final int PROPERTY_BAOANTZ_DETAIL = 5;
    public static final int PROPERTY_BAOAN_CHUMEN = 6;
    public static final int PROPERTY_CHUMEN_DETAIL = 7;
    public static final int PROPERTY_CHUMEN_HISTORY = 8;
    public static final int PROPERTY_BAOAN_FANGXING = 9;
    public static final int PROPERTY_BAOAN_JUJUE = 10;
    public static final int PROPERTY_HJ_BAOAN = 11;
    public static final int PROPERTY_HJ_BAOANWC = 12;
    public static final int PROPERTY_HJ_BAOANLS = 13;
    public static final int PROPERTY_HJ_BAOAN_DETAIL = 14;
    public static final int PROPERTY_WX_MESSAGE = 15;
    public static final int PROPERTY_WX_TZ_DETAIL = 16;
    public static final int PROPERTY_CAPTAIN = 17;
    public static final int PROPERTY_PL_ORDER = 18;
    public static final int PROPERTY_YUANGONG_LST = 19;
    public static final int PROPERTY_ALLOT = 20;
    public static final int PROPERTY_PL_ALLOT = 21;// 派工
    public static final int PROPERTY_COMPLETE = 22;
    public static final int PROPERTY_GORDER_DETAIL = 23;
    public static final int PROPERTY_TEAMER = 24;
    public static final int PROPERTY_TUIHUI = 25;
    public static final int PROPERTY_JIEDAN = 26;
    public static final int PROPERTY_QIAN_DT = 27;
    public static final int PROPERTY_KF_MESSAGE = 28;
    public static final int PROPERTY_KF_TZ_DETAIL = 29;
    public static final int PROPERTY_KF_COMPLAINT_LST = 30;
    public static final int PROPERTY_KF_COMPLAINT_DETAIL = 31;
    public static final int PROPERTY_HF_COMPLAIN = 32;
    /**
     * No constant and no case use the value 34, so the numbering jumps from 33 to 35 and
     * getUrl(34) reaches the default and returns an empty string.
     */
    public static final int PROPERTY_MY_ORDER = 33;
    public static final int PROPERTY_KEFU_FANGXING = 35;
    /**
     * These two keys resolve under /api/owner rather than /api/property.
     */
    public static final int OWNERCall_Security_Interaction_Lst = 36;
    public static final int OWNERCall_Security_Interaction_Add = 37;
    public static final int PROPERTY_OWNER_REC = 38;// "/Property/owner_rec";
    /**
     * Despite the PROPERTY prefix, this key resolves to /api/owner/version, the third key under
     * the owner segment.
     */
    public static final int PROPERTY_OWNER_VERSION = 39;
    public static final int PROPERTY_PROPERTY_WEIDU = 40;
    public static final int PROPERTY_NOTICE_DETAIL = 41;
    public static final int PROPERTY_SIGN_OUT = 42;
    public static final int PROPERTY_WEILIN = 43;
    public static final int PROPERTY_QIANGDAN = 44;
    public static final int PROPERTY_EDITION = 45;
    public static final int PROPERTY_VISITING = 46;
    public static final int PROPERTY_GET_HOUSE_OWNER = 47;
    /**
     * Key names and path names do not line up one to one here: 48 maps to visiting_add, 50 to
     * add_reception_view and 51 to add_reception, so read the switch rather than the constant name
     * to know which path a key hits.
     */
    public static final int PROPERTY_ADD_VISITATION = 48;
    public static final int PROPERTY_GET_ORDER_START_TIME = 49;//获取下单起始时间
    public static final int PROPERTY_GET_VISITATION_VIEW = 50;//查看来访信息
    public static final int PROPERTY_VISITATION_CREATE = 51;//创建来访
    public static final int PROPERTY_GET_VISITATION_LIST = 52;//来访列表
    public static final int PROPERTY_RECEPTOIN_ASSIGN = 53;
    public static final int PROPERTY_RECEPTOIN_DETAIL = 54;//来访详情
    public static final int PROPERTY_BENCH = 55;
    public static final int PROPERTY_STAFF_LST = 56;//员工列表
    public static final int PROPERTY_SERVICE_ORDER = 57;
    /**
     * Keys 58 through 66 form the meter-reading group; all resolve under /api/property, with meter
     * or record in the path names.
     */
    public static final int READ_METER_TASK_LIST = 58;
    public static final int READ_METER_BUILDING_LIST = 59;//楼栋信息
    public static final int READ_METER_ROOMS_LIST = 60;//房间号
    public static final int READ_METER_TASK_ROOM_INFO = 61;//房间信息
    public static final int READ_METER_SUMIT_TASK_ROOM_INFO = 62;//提交日抄数据
    public static final int READ_METER_COMPLETE = 63;//完成
    public static final int READ_METER_CREATE_TASK_GET_BASE_INFO = 64;
    public static final int READ_METER_CREATE_TASK = 65;
    public static final int READ_METER_HISTORY_DETAIL = 66;//详情
    /**
     * Keys 67 through 73 form the inspection group; 72 and 73 share one case in getUrl, so a
     * caller using either key gets the same verify URL.
     */
    public static final int READ_INSPECT_CREATE_TASK_GET_BASE_INFO = 67;//创建巡检任务
    public static final int READ_INSPECT_TASK_LIST_BY_STATUS = 68;//巡检任务列表
    public static final int CREATE_INSPECT_TASK = 69;//创建巡检任务
    public static final int GET_INSPECT_DETAIL = 70;//巡检详情
    public static final int SUBMIT_INSPECT_TASK = 71;//提交巡检任务
    public static final int CHECK_INSPECT_TASK = 72;//审核巡检任务
    public static final int CHECK_OK_INSPECT_TASK = 73;//审核同意巡检任务
    public static final int GET_FAULT_TRACK_LIST = 74;//获取工作站跟踪列表
    /**
     * Highest key in use. A new key needs both a constant here and a case in getUrl, or getUrl
     * sends it to the default and returns an empty string.
     */
    public static final int GET_RED_POINT_WORKBENCH_XC = 75;//获取巡检红点

    /**
     * Builds the full URL for a key: the switch assigns only the path, and the single return at
     * the end prefixes MAIN_URL. For example getUrl(PROPERTY_LOGIN), which is 3, selects
     * /api/Property/login and returns MAIN_URL + "/api/Property/login". Negative numbers, 34, and
     * anything above 75 reach the default.
     */
    public static String getUrl(int position){
        // Starts empty, but every matched case overwrites it, and the default returns directly, so
        // this empty value never reaches the concatenation at the end.
        String url = "";
        switch (position){
            case 0:
                url = "/api/Property/secret_key";
                break;
            case 1:
                url = "/api/Owner/secret_key";
                break;
            case 2://商家
                url = "/api/Merchant/secret_key";
                break;
            case 3:
                url = "/api/Property/login";
                break;
            case 4:
                url = "/api/property/bao_message";
                break;
            case 5:
                url = "/api/property/baoantz_detail";
                break;
            case 6:
                url = "/api/property/baoan_chumen";
                break;
            case 7:
                url = "/api/property/chumen_detail";
                break;
            case 8:
                url = "/api/property/chumen_history";
                break;
            case 9:
                url = "/api/property/baoan_fangxing";
                break;
            case 10:
                url = "/api/property/baoan_jujue";
                break;
            case 11:
                url = "/api/property/hj_baoan";
                break;
            case 12:
                url = "/api/property/hj_baoanwc";
                break;
            case 13:
                url = "/api/property/hj_baoanls";
                break;
            case 14:
                url = "/api/property/hj_baoan_detail";
                break;
            case 15:
                url = "/api/property/wx_message";
                break;
            case 16:
                url = "/api/property/wx_tz_detail";
                break;
            case 17:
                url = "/api/property/captain";
                break;
            case 18:
                url = "/api/property/pl_order";
                break;
            case 19:
                url = "/api/property/yuangong_lst";
                break;
            case 20:
                url = "/api/property/allot";
                break;
            case 21:
                url = "/api/property/pl_allot";
                break;
            case 22:
                url = "/api/property/complete";
                break;
            case 23:
                url = "/api/property/gorder_detail";
                break;
            case 24:
                url = "/api/property/teamer";
                break;
            case 25:
                url = "/api/property/tuihui";
                break;
            case 26:
                url = "/api/property/jiedan";
                break;
            case 27:
                url = "/api/property/qian_dt";
                break;
            case 28:
                url = "/api/property/kf_message";
                break;
            case 29:
                url = "/api/property/kf_tz_detail";
                break;
            case 30:
                url = "/api/property/kf_complaint_lst";
                break;
            case 31:
                url = "/api/property/kf_complaint_detail";
                break;
            case 32:
                url = "/api/property/hf_complain";
                break;
            case 33:
                url = "/api/property/my_order";
                break;
            case 35:
                url = "/api/property/kefu_fangxing";
                break;
            case 36:
                url = "/api/owner/call_security_interaction_lst";
                break;
            case 37:
                url = "/api/owner/call_security_interaction_add";
                break;
            case 38:// 获取所属业主信息并添加的模块
                url = "/api/property/owner_rec";
                break;
            case 39:
                url = "/api/owner/version";
                break;
            case 40:
                url = "/api/property/property_weidu";
                break;
            case 41:
                url = "/api/property/notice_detail";
                break;
            case 42:
                url = "/api/property/sign_out";
                break;
            case 43:
                url = "/api/property/weilin";
                break;
            case 44:
                url = "/api/property/qiangdan";
                break;
            case 45:
                url = "/api/property/edition";
                break;
            case 46:
                url = "/api/property/visiting";
                break;
            case 47:
                url = "/api/property/get_house_owner";
                break;
            case 48:
                url = "/api/property/visiting_add";
                break;
            case 49:
                url = "/api/property/get_start_time";
                break;
            case 50:// 添加接待获取来访人信息
                url = "/api/property/add_reception_view";
                break;
            case 51:// 添加接待
                url = "/api/property/add_reception";
                break;
            case 52:
                url = "/api/property/reception_lst";
                break;
            case 53:
                url = "/api/property/reception_assign";
                break;
            case 54:
                url = "/api/property/reception_details";
                break;
            case 55:
                url = "/api/property/bench";
                break;
            case 56:
                url = "/api/property/staff_lst";
                break;
            case 57:
                url = "/api/property/service_order";
                break;
            case 58:
                url = "/api/property/meter_record_task";
                break;
            case 59:
                url = "/api/property/meter_building_list";
                break;
            case 60:
                url = "/api/property/meter_room_list";
                break;
            case 61:
                url = "/api/property/room_meter";
                break;
            case 62:
                url = "/api/property/save_meter_record";
                break;
            case 63:
                url = "/api/property/complete_record";
                break;
            case 64:// 添加任务获取详情
                url = "/api/property/add_record_task_view";
                break;
            case 65://添加任务
                url = "/api/property/add_record_task";
                break;
            case 66://查看历史记录详情
                url = "/api/property/meter_task_detail";
                break;
            case 67:
                url ="/api/property/add_inspector_task_view";
                break;
            case 68:
                url ="/api/property/inspector_task_lst";
                break;
            case 69:
                url ="/api/property/add_inspector_task";
                break;
            case 70:
                url ="/api/property/inspector_task";
                break;
            case 71:
                url ="/api/property/inspector_task_submit";
                break;
            case 72://巡检审核
            // Case 72 has no statements or break of its own, so it falls through and both 72 and
            // 73 get the inspector_task_verify path.
            case 73:
                url = "/api/property/inspector_task_verify";
                break;
            case 74:
                url = "/api/property/malfunction_track";
                break;
            case 75:
                url = "/api/property/device_task_index";
                break;
            default:
                // unknown keys yield an empty url
                return "";
        }
        // Reached only from a matched case, so every non-empty result starts with MAIN_URL
        // followed by /api.
        return MAIN_URL+url;
    }
}
