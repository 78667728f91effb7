/*
 * Holds the app's shared settings as public static final fields. These are string keys, integer
 * codes for activity results, task kinds, task states and payment types, a page size, two server
 * base addresses and the relative paths of server endpoints. The path fields each begin with "/"
 * and are relative, so a base address has to go in front of them. The class has no methods and
 * keeps no state beyond these fields. ROOT_PATH_SDCARD is the only field computed at run time, by
 * asking the platform for the external storage directory. The other fields are compile-time
 * constants, which Java copies into calling code, so reading them does not load this class.
 */
package com.bm.xiaoyuan.app;

import android.os.Environment;

/**
 * 参数常量
 *
 */
public class Constant {
    /**
     * A key string. Its literal text, not the field name, is what gets compared, so renaming the
     * field is harmless, but changing the literal breaks anything stored or passed under the old
     * text.
     */
    public static final String LOGIN_COUNT_DOWN = "login_count_down";
    /**
     * A string key of the same kind as the one above. It shares only its prefix with the integer
     * TASKDETAIL_* codes below and has no link to them.
     */
    public static final String TASKDETAIL = "taskdetail";

    /**
     * All fourteen integer codes in this class (17 to 25 and 32 to 36) are distinct from one
     * another, so none can be mistaken for a code from another group. This holds only while new
     * codes avoid these values.
     */
    public static final int CAMERA_CODE = 21;// 调用相机返回码
    /**
     * Together with CAMERA_CODE and the three FOR_RESULT_* codes, this makes five request codes,
     * 20 to 24, each used once.
     */
    public static final int IMAGE_CODE = 20;// 调用相册返回码

    /**
     * Task-kind codes 17, 18 and 19 run in steps of one, one per kind: video, questionnaire and
     * download.
     */
    public static final int TASKDETAIL_VEDIO = 17;// 视频任务
    public static final int TASKDETAIL_QUESTION = 18;// 问卷任务
    public static final int TASKDETAIL_DOWNLOAD = 19;// 下载任务

    // 任务详情状态
    public static final int TASK_DETAIL_STATUS_WAIT_ACCPET = 33;
    /**
     * Task-detail states run from 33 to 36 in steps of one. Each step is its own named field, so
     * tests should use the names rather than the raw numbers.
     */
    public static final int TASK_DETAIL_STATUS_ACCPET_PRESON = 34;
    public static final int TASK_DETAIL_STATUS_COMMENT = 35;
    public static final int TASK_DETAIL_STATUS_TRANSATION_COMPLETE = 36;

    //支付类型
    public static final int	ALI_PAY = 32;
    /**
     * The two payment-type codes, 32 and 25, are not adjacent, so a range check between them would
     * also catch unrelated codes.
     */
    public static final int	WECAHT_PAY = 25;


    /**
     * Kept as the text "10" rather than an int. Any arithmetic on it, such as working out an
     * offset, needs Integer.parseInt first.
     */
    public static final String PAGE_SIZE = "10";//每页数据为10条


    //跳转请求码：任务定向
    public static final int FOR_RESULT_CHOOSE_TYPE = 22;
    /**
     * The two request codes here continue from FOR_RESULT_CHOOSE_TYPE at 22, giving 23 and 24.
     * They stay clear of CAMERA_CODE (21) and IMAGE_CODE (20).
     */
    public static final int FOR_RESULT_ACCEPT_RANGE = 23;
    public static final int FOR_RESULT_SELECTED_ADDADDRESS = 24;

    /**
     * 新浪微博
     */
    public static final String SINA_APP_KEY = "YOUR_SINA_APP_KEY";

    /**
     * 客户端广播标识
     */
    public static final String BROADCASTRECEIVER_GOHOME = "go_homepage";
    /**
     * A broadcast identifier works only when sender and receiver use this exact literal. Changing
     * the text breaks delivery silently, without any compile error.
     */
    public static final String BROADCASTRECEIVER_GOMALL = "go_shoppingcar";

    /**
     * A string key whose literal is the lower-case form of its field name. As with the keys above,
     * only the literal matters.
     */
    public static final String ADDADDRESS = "add_address";


    /**
     * SD根目录
     */
    public static final String ROOT_PATH_SDCARD = Environment
            .getExternalStorageDirectory().toString();


    /**
     * Has no trailing slash. Since every task and user path begins with "/", SERVER_PATH + login
     * gives a single slash at the joint, ending in "/campus/user/login.json".
     */
    public static final String SERVER_PATH = "https://server.campus.example/campus";
    /**
     * Ends in "/", unlike SERVER_PATH. The shop paths below all begin with "/shop/" and end in
     * ".do", while the task, user, pay and sys paths end in ".json".
     */
    public static final String SERVER_PATH_Mall = "https://campus.example/javamall/";


    //服务接口地址

    /**
     * 登录
     */
    public static final String login = "/user/login.json";

    /**
     * 注册
     */
    public static final String register = "/user/userRegister.json";

    /**
     * 发送验证码
     */
    public static final String send_code = "/user/sendMsg.json";

    /**
     * 忘记密码
     */
    public static final String forget_password = "/user/forgetpwd.json";

    /**
     * 修改密码
     */
    public static final String modify_password = "/user/updatepwd.json";

    /**
     * 获取年级
     */
    public static final String obtain_grades = "/user/getUserClassList.json";

    /**
     * 获取省份
     */
    public static final String obtain_province = "/user/getProvince.json";

    /**
     * 获取城市
     */
    public static final String obtain_city = "/user/getCityByProvince.json";

    /**
     * 获取学校
     */
    public static final String obtain_school = "/user/getUniversityByCity.json";

    /**
     * 完善信息
     */
    public static final String fill_info = "/user/perfectUserInfo.json";

    /**
     * 首页任务信息
     */
    public static final String homepage_info = "/task/getTaskListByType.json";

    /**
     * 发布任务
     */
    public static final String issue_task = "/task/saveIndTask.json";

    /**
     * 获取任务类型
     */
    public static final String obtain_task_type = "/task/getTaskTypeList.json";

    /**
     * 搜索学校
     */
    public static final String search_school = "/user/searchUniversity.json";

    /**
     * 按城市搜索学校
     */
    public static final String search_school_by_city = "/user/searchUniversityByCity.json";

    /**
     * 搜素任务
     */
    public static final String search_task = "/task/searchTask.json";

    /**
     * 个人任务详情
     */
    public static final String personal_task_detail = "/task/getIndividualTaskDetail.json";

    /**
     * 抢单
     */
    public static final String accept_task = "/task/electionTask.json";

    /**
     * 公益任务
     */
    public static final String company_task = "/task/getTaskIntro.json";

    /**
     * 任务时长评论内容
     */
    public static final String add_task_comment = "/task/addComment.json";

    /**
     * 提问任务
     */
    public static final String obtain_question_task = "/task/getQuestionTask.json";


    /**
     * 获取下载任务
     */
    public static final String obtain_download_task = "/task/getDowloadTask.json";

    /**
     * 获取视频任务
     */
    public static final String obtain_video_task = "/task/getVideoTask.json";

    /**
     * 提交下载入史任务
     */
    public static final String submit_download_task = "/task/submitDownloadTask.json";

    /**
     * The questionnaire counterpart of the download and video submit paths around it. All three
     * sit under "/task/".
     */
    public static final String submit_question_task = "/task/submitQuestionTask.json";

    /**
     * 提交视频任务
     */
    public static final String submit_video_task = "/task/submitVideoTask.json";

    /**
     * 商城轮播图
     */
    public static final String mall_banners = "/task/getShopBanners.json";

    /**
     * 发布人选择被报名人
     */
    public static final String choose_user = "/task/reviewTaskElectionUser.json";

    /**
     * 充值回调
     */
    public static final String recharge_callback = "/pay/rechargeCallback.json";

    /**
     * 获取支付密钥
     */
    public static final String obtain_pay_info = "/sys/getPayKey.json";

    /**
     * 创建充值订单
     */
    public static final String recharge_money = "/pay/createPayOrder.json";

    /**
     * 意见反馈
     */
    public static final String opinion_feedback = "/sys/addFeedback.json";

    /**
     * 获取app启动图
     */
    public static final String obtain_launch_page = "/sys/getStartPage.json";

    /**
     * 获取热门任务列表
     */
    public static final String hot_task = "/task/getHotTaskList.json";

    //-----------------------------我要晒-----------------------------------
    /**
     * 我发布的任务
     */
    public static final String my_task = "/task/getMyTask.json";

    /**
     * 我接受的任务
     */
    public static final String my_receiving = "/task/getMyReceiveTask.json";

    /**
     * 抢单人取消任务
     */
    public static final String user_cancel_order = "/task/receiveCancelTask.json";

    /**
     * 抢单人取消待接受的任务
     */
    public static final String cancel_taking_order = "/task/receiveCancelTask.json";

    /**
     * 发布人评论抢单人
     */
    public static final String user_comment_task = "/task/addTaskEvaluate.json";

    /**
     * 抢单人被评论内容
     */
    public static final String user_common = "/user/getUserEvaluation.json";

    /**
     * 我的时长评论内容
     */
    public static final String my_common = "/task/getTaskComment.json";

    /**
     * 我的消息
     */
    public static final String my_message = "/user/getUserNotifications.json";

    /**
     * 我的钱包
     */
    public static final String my_money = "/user/getMyMoney.json";

    /**
     * 积分流水
     */
    public static final String my_money_water = "/user/getUserConsumeLog.json";

    /**
     * 个人信息
     */
    public static final String person_message = "/user/getUserInfo.json";

    /**
     * 添加商品评论
     */
    public static final String add_comment = "/shop/goodsList/appGoods!addGoodsComments.do";

    /**
     * 取消订单
     */
    public static final String cancel_order = "/shop/order/appOrder!cancelOrder.do";

    /**
     * 删除订单
     */
    public static final String delete_order = "/shop/order/appOrder!delOrder.do";

    /**
     * 我的订单
     */
    public static final String my_order = "/shop/order/appOrder!orderList.do";

    //-----------------------------积分商城-----------------------------------

    /**
     * 商城首页商品列表
     */
    public static final String mall_home_page = "/shop/goodsList/appGoods!getGoodsAllList.do";

    /**
     * 商品购买订单
     */
    public static final String generate_order = "/shop/order/appOrder!addGoodsOrder.do";

    /**
     * 添加购物车
     */
    public static final String add_shop_car = "/shop/cart/appCart!addGoodsCart.do";

    /**
     * Holds exactly the same path as add_shop_car. Both fields reach one endpoint, but editing one
     * literal leaves the other unchanged.
     */
    public static final String add_shoppingcar = "/shop/cart/appCart!addGoodsCart.do";

    /**
     * 添加收藏
     */
    public static final String add_collect = "/shop/goodsList/appGoods!addGoodsFavorite.do";

    /**
     * 我的收藏
     */
    public static final String my_collect = "/shop/goodsList/appGoods!favorite.do";

    /**
     * 购物车列表
     */
    public static final String shoppingcar_list = "/shop/cart/appCart!getGoodsCartList.do";

    /**
     * 订单确认收货
     */
    public static final String ensure_order = "/shop/order/appOrder!confirmOrder.do";

    /**
     * 积分商城搜索
     */
    public static final String shoppingmall_search = "/shop/goodsList/appGoods!getGoodsSou.do";

    /**
     * 获取地址列表
     */
    public static final String get_user_address = "/shop/member/appMember!getUserAddress.do";

    /**
     * 关于软件
     */
    public static final String about_software = "/sys/getVersion.json";

    /**
     * 添加地址
     */
    public static final String add_new_address = "/shop/member/appMember!addUserAddress.do";

    /**
     * 删除地址
     */
    public static final String delete_address = "/shop/member/appMember!delUserAddress.do";

    /**
     * 保存修改的地址
     */
    public static final String edit_address = "/shop/member/appMember!updateUserAddress.do";

    /**
     * 删除收藏
     */
    public static final String delete_collect = "/shop/goodsList/appGoods!cancelFavorite.do";

    /**
     * 删除消息
     */
    public static final String delete_message = "/user/delNotification.json";

    /**
     * 取消待接受的任务
     */
    public static final String issue_person_cancel_task = "/task/createCancelTask.json";

    /**
     * 设置默认地址
     */
    public static final String default_address = "/shop/member/appMember!updateAddrState.do";

    /**
     * 修改购物车
     */
    public static final String delete_shoppingcar = "/shop/cart/appCart!updateGoodsCart.do";

    /**
     * 商品详情
     */
    public static final String commodity_details = "/shop/goodsList/appGoods!getGoodsCommentByID.do";

    /**
     * 积分兑换
     */
    public static final String mall_pay = "/shop/order/appOrder!goodsPpay.do";

    /**
     * 留言信息
     */
    public static final String commodity_comment = "/shop/goodsList/appGoods!getGoodsComment.do";

    /**
     * 任务结算
     */
    public static final String task_balance = "/task/taskClearing.json";

    /**
     * 赞扬助手
     */
    public static final String person_priase = "/task/addTaskPraise.json";

    /**
     * 获取我的任务个数
     */
    public static final String obtain_myTask_count = "/task/getMyTaskCount.json";


    /**
     * 抢单人订单过程中申请取消任务
     */
    public static final String order_cancel_receive = "/task/createCancelTask.json";

    /**
     * 抢单人订单过程中申请取消任务,发布人确认取消接单任务
     */
    public static final String order_cancel_order = "/task/receiveReviewCancelTask.json";


    /**
     * 发布人下载入市任务取消接单
     */
    public static final String release_cancel_order = "/task/createReviewCancelTask.json";

    /**
     * 修改个人信息
     */
    public static final String alter_person = "/user/updateUserInfo.json";


    /**
     * 支付宝/微信奖励赏金
     */
    public static final String reward_pay = "/pay/pointPay.json";


    /**
     * 发布人确认任务完成
     */
    public static final String issue_person_confirm_complete_task = "/task/reviewTaskUnderwayUser.json";

    /**
     * 发布人评论抢单人
     */
    public static final String issue_person_comment = "/task/addUserEvaluate.json";

    /**
     * Same path as personal_task_detail. Likewise user_cancel_order matches cancel_taking_order,
     * and order_cancel_receive matches issue_person_cancel_task. Each pair must be updated
     * together to stay in step.
     */
    public static final String person_task_detail = "/task/getIndividualTaskDetail.json";
}
