/*
 * Integer identifiers, most of them named after a request path in Constant. The class holds only
 * static final ints and has no behavior. Single keys fill 1 to 58 and 1000 to 1034. The six-digit
 * keys are built from a four-digit key followed by a suffix of 11, 22 or 33. Two of the six-digit
 * fields hold the same value as another field.
 */
package com.bm.xiaoyuan.app;

/**
 * Both ranges, 1 to 58 and 1000 to 1034, are filled with no gaps and no repeats. The declaration
 * order does not follow the numbers, so the next free values are 59 and 1035.
 */
public class ConstantKeys {
    /**
     * Numbering starts at 1, but later keys are placed by topic, not by value.
     */
    public static final int REGISTER = 1;
    public static final int SEND_CODE = 2;
    public static final int LOGIN = 3;
    public static final int FORGET_PASSWORD = 4;
    public static final int OBTAIN_GRADES = 5;
    public static final int OBTAIN_PROVINCE = 6;
    public static final int OBTAIN_CITY = 7;
    public static final int OBTAIN_SCHOOL = 8;
    public static final int FILL_INFO = 9;
    public static final int HOMEPAGE_INFO = 10;
    /**
     * Load-more keys take values far from their base key: this one is 44, while HOMEPAGE_INFO is
     * 10.
     */
    public static final int HOMEPAGE_INFO_LOAD_MORE = 44;
    public static final int ISSUE_TASK = 11;
    public static final int OBTAIN_TASK_TYPE = 12;
    public static final int SEARCH_SCHOOL = 13;
    public static final int SEARCH_TASK = 14;
    public static final int PERSONAL_TASK_DETAIL = 15;
    public static final int ADD_TASK_COMMENT = 16;
    public static final int COMPANY_TASK = 17;
    public static final int OBTAIN_VIDEO_TASK = 18;
    public static final int SUBMIT_VIDEO_TASK = 19;
    public static final int OBTAIN_DOWNLOAD_TASK = 20;
    public static final int ACCEPT_TASK = 21;
    public static final int OBTAIN_QUESTION_TASK = 22;
    /**
     * Another load-more key, 56, which is unrelated numerically to OBTAIN_QUESTION_TASK at 22.
     */
    public static final int OBTAIN_QUESTION_TASK_LOAD_MORE = 56;
    public static final int SUBMIT_DOWNLOAD_TASK = 23;
    public static final int HOT_TASK = 24;
    /**
     * The load-more key for HOT_TASK (24) is 43.
     */
    public static final int HOT_TASK_LOAD_MORE = 43;
    public static final int MALL_HOME_PAGE = 25;
    /**
     * One of the few load-more keys that sits right after its base key: MALL_HOME_PAGE is 25 and
     * this is 26.
     */
    public static final int MALL_HOME_PAGE_LOAD_MORE = 26;
    public static final int MALL_BBANNER = 27;
    public static final int ADD_SHOPPINGCAR = 28;
    public static final int SHOPPINGCAR_LIST = 29;
    public static final int SHOPPINGMALL_SEARCH = 30;
    public static final int SHOPPINGMALL_SEARCH_LOAD_MORE = 31;
    public static final int DELETE_SHOPPINGCAR = 32;
    public static final int GENERATE_ORDER = 33;
    public static final int EDIT_ADDRESS = 34;
    public static final int DEFAULT_ADDRESS = 35;
    public static final int DELETE_ADDRESS = 36;
    public static final int RECHARGE_MONEY_BY_ALIPAY = 37;
    public static final int RECHARGE_MONEY_BY_WECHAT = 38;
    public static final int RECHARGE_CALLBACK = 39;
    public static final int OBTAIN_PAY_INFO = 40;
    public static final int SUBMIT_QUESTION_TASK = 41;
    public static final int OBTAIN_LAUNCH_PAGE = 42;
    public static final int person_stamp = 45;
    public static final int REWARD_PAY = 46;
    public static final int CHOOSE_USER = 47;
    public static final int ISSUE_PERSON_CANCEL_TASK = 48;
    public static final int ISSUE_PERSON_COMFIRM_COMPLETED_TASK = 49;
    public static final int ISSUE_PERSON_COMMENT = 50;
    public static final int SEARCH_TASK_LOAD_MORE = 51;
    public static final int USER_CANCEL_ORDER = 52;
    public static final int OBTAIN_MYTASK_COUNT = 54;
    public static final int USER_COMMENT_TASK = 55;
    public static final int my_common_load_more = 57;
    /**
     * The highest value in the low range, so a new key there would take 59.
     */
    public static final int search_school_by_city = 58;



    /**
     * A six-digit key is the base key times 100 plus the tab suffix. my_order is 1016, so 1016 ×
     * 100 + 11 gives 101611, followed by 101622 and 101633 for the next two.
     */
    public static final int	my_order_first= 101611;
    public static final int	my_order_second= 101622;
    public static final int	my_order_third= 101633;
    /**
     * Equal to my_order_first, 101611. A receiver of 101611 cannot tell the two apart, and Java
     * rejects both as separate case labels in one switch.
     */
    public static final int	my_order_more= 101611;
    /**
     * Equal to my_task_first, 102111, which is my_task (1021) × 100 + 11. The same switch
     * restriction applies.
     */
    public static final int	my_task_more = 102111;





    /**
     * 意见反馈
     */
    public static final int opinion_feedback = 1000;

    /**
     * 关于软件
     */
    public static final int about_software = 1001;

    /**
     * 添加地址
     */
    public static final int add_new_address = 1003;

    /**
     * 删除收藏
     */
    public static final int delete_collect = 1007;

    /**
     * 添加收藏
     */
    public static final int add_collect = 1008;

    /**
     * 购物商品评论
     */
    public static final int commodity_comment = 1009;

    /**
     * 我的收益
     */
    public static final int my_money = 1010;

    /**
     * 余额流水明细
     */
    public static final int my_money_water_more = 101111;

    /**
     * 添加购物车
     */
    public static final int add_shop_car = 1026;

    /**
     * 修改个人信息
     */
    public static final int alter_person = 1029;

    /**
     * 删除消息
     */
    public static final int delete_message = 1030;

    /**
     * 抢单人订单过程中申请取消任务
     */
    public static final int order_cancel_receive = 1032;

    /**
     * 抢单人订单过程中申请取消任务,发布人确认取消接单任务
     */
    public static final int order_cancel_order = 1033;

    /**
     * 发布人下载入市任务，取消任务
     */
    public static final int release_cancel_order = 1031;

    /**
     * 确认收货
     */
    public static final int ensure_order = 1034;
    /**
     * 积分兑换
     */
    public static final int mall_pay = 1020;

    /**
     * 修改密码
     */
    public static final int modify_password = 1002;
    /**
     * 获取地址列表
     */
    public static final int get_user_address = 1004;

    /**
     * 我的收藏
     */
    public static final int my_collect = 1005;

    /**
     * 商品详情
     */
    public static final int commodity_details = 1006;

    /**
     * 我的收藏更多
     * */
    public static final int my_collect_more = 100511;
    /**
     * 我的钱包-积分流水明细
     */
    public static final int my_money_water = 1011;

    /**
     * 我的消息
     */
    public static final int my_message = 1014;

    /**
     * 个人资料
     */
    public static final int person_message = 1013;
    /**
     * 我的接受
     */
    public static final int my_receiving = 1015;
    /**
     * 我的接受更多
     */
    public static final int my_receiving_more = 101511;
    /**
     * 我的订单
     */
    public static final int my_order = 1016;
    /**
     * 取消订单
     */
    public static final int cancel_order = 1019;
    /**
     * 我发布的任务
     */
    public static final int my_task = 1021;
    /**
     * 我发布的任务详情，正在审核，已经完成,我的选择
     */
    public static final int my_task_first = 102111;
    /**
     * The second my_task tab: 1021 × 100 + 22 gives 102122.
     */
    public static final int my_task_second = 102122;
    /**
     * The third my_task tab: 1021 × 100 + 33 gives 102133, so a fourth tab would follow the
     * pattern as 102144.
     */
    public static final int my_task_third = 102133;

    /**
     * 删除订单
     */
    public static final int delete_order = 1017;
    /**
     * 任务详情(个人任务，免费公益任务,下载任务)
     */
    public static final int person_task_detail = 1022;

    /**
     * 抢单人被评论数据
     */
    public static final int user_common = 1028;

    /**
     * 抢单人被评论更多
     */
    public static final int user_common_more = 102811;

    /**
     * 添加商品评论
     */
    public static final int add_comment = 1018;

    /**
     * 任务结算
     */
    public static final int task_balance = 1024;

    /**
     * 发布人被评论(我的时长)
     */
    public static final int my_common = 1012;

    /**
     * 消息界面加载更多
     */
    public static final int my_message_load_more = 53;

    /**
     * 赞扬助手
     */
    public static final int person_priase = 1025;

    /**
     * 抢单人取消 待接受的任务
     */
    public static final int cancel_taking_order = 1027;

    /**
     * 购物商品评论
     */
    public static final int commodity_comment_load_more = 1023;


}
