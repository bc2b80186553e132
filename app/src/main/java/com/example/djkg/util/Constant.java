/*
 * Holds app-wide constants: the labels and bit flags for the four main tabs, the server base
 * address, and the endpoint paths. Each path joins one of two service roots, GROUP or MALL, with a
 * controller and an action ending in .do. The same controller and action name can appear under
 * both roots, so the prefix alone tells those endpoints apart. Every path is made of compile-time
 * constant strings except Ver, which reads the device's Android release when the class is
 * initialised.
 */
package com.example.djkg.util;

import android.os.Build;

/**
 * Classes nested in an interface are implicitly public and static, so callers read values as
 * Constant.url.LOGIN or Constant.frag.BTN_FLAG_ORDER without creating anything.
 */
public interface Constant {
    class frag {
        /**
         * The four FRAGMENT_FLAG strings are the Chinese words for home, order, balance and
         * points.
         */
        public static final String FRAGMENT_FLAG_INDEX = "首页";
        public static final String FRAGMENT_FLAG_ORDER = "订单";
        public static final String FRAGMENT_FLAG_BALANCE = "余额";
        public static final String FRAGMENT_FLAG_INTEGRAL = "积分";

        /**
         * Each button flag is a distinct power of two with its own bit, so flags can be combined
         * with OR and tested with AND. For example, INDEX | ORDER = 1 | 4 = 5, and 5 & BALANCE = 5
         * & 8 = 0. The bit order differs from the label order: points takes 2 and order takes 4. A
         * further flag would need the next free bit, 16, to stay distinguishable.
         */
        public static final int BTN_FLAG_INDEX = 1;
        public static final int BTN_FLAG_INTEGRAL = 2;
        public static final int BTN_FLAG_ORDER = 4;
        public static final int BTN_FLAG_BALANCE = 8;

    }

    class url {
        /**
         * BASE ends with a slash and none of the paths below start with one, so appending LOGIN to
         * BASE puts djgroupon/outerUser/usernameLogin.do directly after the host part.
         */
        public static final String BASE ="https://app.service.example/";
        /**
         * IMG_URL holds the same value as BASE but is a separate field, so changing it affects
         * only code that reads IMG_URL.
         */
        public static final String IMG_URL ="https://app.service.example/";
        /**
         * Both roots end with a slash, so joining a root to a controller path needs no separator.
         */
        public static final String GROUP = "djgroupon/";
        public static final String MALL = "djintegralMall/";
        /**
         * The compiler folds these concatenations into single constants. For example,
         * SLIDELOADTIME becomes djgroupon/djslideshowserver/slideshowtime/loadtime.do.
         */
        public static final String SLIDELOADTIME = GROUP + "djslideshowserver/slideshowtime/loadtime.do";
        /**
         * app注册地址
         */
        public static final String REGISTER = GROUP + "outerUser/mainUserRegister.do";
        /**
         * app登录地址
         */
        public static final String LOGIN = GROUP + "outerUser/usernameLogin.do";
        /**
         * 退出登陆
         */
        public static final String LOGOUT = GROUP + "outerUser/logout.do";
        /**
         * 短信登录
         */
        public static final String LOGIN1 = GROUP + "outerUser/phoneLogin.do";
        /**
         * app执行重置密码
         */
        public static final String RESETPWD = GROUP + "outerUser/resetPassword.do";
        /**
         * 校验验证码
         */
        public static final String CHECKCODE = GROUP + "outerUser/checkCode.do";
        /**
         * app发送验证码
         */
        public static final String SENDCODE = GROUP + "outerUser/sendCode.do";
        /**
         * 获取轮播图
         */
        public static final String GETSLIDESHOW = GROUP + "picture/getSlideshow.do";
        /**
         * 统计首页
         */
        public static final String STAGROUP = GROUP + "product/statisticalGroup.do";
        /**
         * 根据条件查询商品
         */
        public static final String GOODSSEARCH = MALL + "product/goodsSearch.do";
        /**
         * 商品想要
         */
        public static final String GOODSWANT = MALL + "product/goodsWhatYouWant.do";
        /**
         * 获取商品分类
         */
        public static final String INITCLASSIFY = MALL + "product/classify.do";
        /**
         * 加载我的集团信息
         */
        public static final String INTEGRALGETUSERGROUPINFO = MALL + "product/compoundInfo.do";
        /**
         * 加载热门商品
         */
        public static final String RECOMMENDGOODS = MALL + "product/recommendGoods.do";
        /**
         * 加载商品详情
         */
        public static final String INTEGEALGOODDETAIL = MALL + "product/goodsDetail.do";
        /**
         * 加载地址
         */
        public static final String INTEGRALGETUSERADDRESS = MALL + "address/loadUserAddress.do";
        /**
         * 积分商城保存地址
         */
        public static final String INTEGRALADDADDRESS = MALL + "address/addressSave.do";
        /**
         * 积分商城更新地址
         */
        public static final String INTEGRALUPDATEUSERADDRESS = MALL + "address/addressUpdate.do";
        /**
         * 商城首页轮播图
         */
        public static final String GETMALLSLIDESHOW = MALL + "product/getSlideshow.do";
        /**
         * 商品标签
         */
        public static final String GETTABLIST = MALL + "product/label.do";
        /**
         * 更新地址
         */
        public static final String UPDATEADDR = GROUP + "address/addressUpdate.do";
        /**
         * 获取积分
         */
        public static final String INTEGRALGETINTEGRAL = MALL + "product/integral.do";
        /**
         * 获取余额
         */
        public static final String INTEGRALGETBALANCE = MALL + "product/balance.do";
        /**
         * 积分商城下单
         */
        public static final String INTEGRALPLACEORDER = MALL + "order/saveOrder.do";
        /**
         * 查询用户订单列表
         */
        public static final String INTEGRALORDERLIST = MALL + "order/listApp.do";
        /**
         * 手动确认订单签收
         */
        public static final String INTEGRALORDERSIGN = MALL + "order/signAppOrder.do";
        /**
         * 检查订单状态
         */
        public static final String INTEGRALQUERYORDER = MALL + "order/findStatus.do";
        /**
         * 单个订单查询接口
         */
        public static final String INTEGRALORDERDETAIL = MALL + "order/getOrderInfo.do";
        /**
         * Shopping cart actions (save, delete, list, modify and listCount) all sit under the
         * shoppingCart controller of the GROUP root.
         */
        public static final String SHOPCARTSAVE = GROUP + "shoppingCart/save.do";
        public static final String SHOPCARTDEKETE = GROUP + "shoppingCart/delete.do";
        public static final String SHOPCARTLIST = GROUP + "shoppingCart/list.do";
        public static final String SHOPCARTMODIFY = GROUP + "shoppingCart/modify.do";
        public static final String SHOPCARTLISTCOUNT = GROUP + "shoppingCart/listCount.do";

        /**
         * The first four payment paths use the grouponpay controller. PAYBANKDEDUCTIONS uses the
         * same action name, payBankDeductions.do, under bankCard, so the two deduction constants
         * resolve to different paths and must not be swapped.
         */
        public static final String PAYMIX = GROUP + "grouponpay/mixPayment.do";
        public static final String PAYOTHER = GROUP + "grouponpay/payorder.do";
        public static final String PAYBLANCE = GROUP + "grouponpay/paymentOfBlance.do";
        public static final String PAYBANKDEDUCTIONSGROUP = GROUP + "grouponpay/payBankDeductions.do";
        public static final String PAYBANKDEDUCTIONS = GROUP + "bankCard/payBankDeductions.do";


        /**
         * SAVEORDER has the same order/saveOrder.do tail as INTEGRALPLACEORDER above, but the
         * roots differ: this one gives djgroupon/order/saveOrder.do and the mall one gives
         * djintegralMall/order/saveOrder.do.
         */
        public static final String SAVEORDER = GROUP + "order/saveOrder.do";
        /**
         * The placeOrder actions come in load/set pairs, LOADBURRS with SETBURRS and
         * LOADDEVICEPARAMS with SETDEVICEPARAMS, plus a separate check action.
         */
        public static final String PRODUCTCHECK = GROUP + "placeOrder/check.do";
        public static final String LOADBURRS = GROUP + "placeOrder/loadBurrs.do";
        public static final String SETBURRS = GROUP + "placeOrder/setBurrs.do";
        public static final String LOADDEVICEPARAMS = GROUP + "placeOrder/loadParameters.do";
        public static final String SETDEVICEPARAMS = GROUP + "placeOrder/setParameters.do";

        /**
         * Bank card actions, all under the bankCard controller of GROUP; the unbinding path's
         * action name is unbunding.do.
         */
        public static final String ALLCARDTYPE = GROUP + "bankCard/allCardType.do";
        public static final String USERCARDLIST = GROUP + "bankCard/list.do";
        public static final String GETCARDTYPE = GROUP + "bankCard/getCardType.do";
        public static final String BINDING = GROUP + "bankCard/binding.do";
        public static final String UNBINDING = GROUP + "bankCard/unbunding.do";
        public static final String CHECKCARD = GROUP + "bankCard/check.do";


        /**
         * Sub-user paths use the subUser controller, except CANCELSUBUSER and CHANGEPHONE, which
         * point at outerUser.
         */
        public static final String SUBUSERLIST = GROUP + "subUser/list.do";
        public static final String SUBUSERADD = GROUP + "subUser/save.do";
        public static final String CHECKPHONE = GROUP + "subUser/checkPhone.do";
        public static final String SUBUSERUPDATE = GROUP + "subUser/update.do";
        public static final String SUBUSERDELETE = GROUP + "subUser/delete.do";
        public static final String CANCELSUBUSER = GROUP + "outerUser/cancelSubUser.do";
        public static final String CHANGEPHONE = GROUP + "outerUser/changePhone.do";

        /**
         * These integral paths are under GROUP and are separate from the mall's
         * INTEGRALGETINTEGRAL, which resolves to djintegralMall/product/integral.do.
         */
        public static final String GETUSERINTEGRALJOURNAL = GROUP + "integral/getUserIntegralJournal.do";
        public static final String GETUSERINTEGRAL = GROUP + "integral/getUserIntegral.do";


        /**
         * This block mixes several controllers (order, outerUser, balance, certification and
         * address), so the constant's name does not show which controller a path uses.
         */
        public static final String GETORDER = GROUP + "order/grouponOrderList.do";
        public static final String CANCELORDER = GROUP + "order/cancelOrder.do";
        public static final String CHECKPAYPWD = GROUP + "outerUser/checkPayPassword.do";
        public static final String CHECKPAYORDER = GROUP + "balance/checkPayOrder.do";
        public static final String ISUSER = GROUP + "outerUser/isUser.do";
        public static final String GETDETAILINFO = GROUP + "balance/list.do";
        public static final String GETBALANCE = GROUP + "balance/getBalance.do";
        public static final String GETUSERAUTHENALLMSG = GROUP + "outerUser/getUserInfoFromMySQL.do";
        public static final String GETCHILDINFO = GROUP + "order/getInfoByChildId.do";
        public static final String GETAUTHPIC = GROUP + "certification/getUrlByRelativeId.do";
        public static final String GETCERDETAIL = GROUP + "certification/getDetailInfo.do";
        public static final String GRTORDERCHILD = GROUP + "order/childOrderList.do";
        /**
         * SAVEADDR and UPDATEADDR end in the same address actions as the mall's INTEGRALADDADDRESS
         * and INTEGRALUPDATEUSERADDRESS; only the GROUP or MALL prefix separates them.
         */
        public static final String SAVEADDR = GROUP + "address/addressSave.do";
        public static final String LISTPACITY = GROUP + "address/listProvinceAndCity.do";
        public static final String LOADUSERADDR = GROUP + "address/loadUserAddress.do";
        public static final String LOADUSERONEADDR = GROUP + "address/loadUserOneAddress.do";
        public static final String DELUSERADDR = GROUP + "address/delUserAddress.do";
        public static final String SETDEFAULTADDR = GROUP + "address/setDefaultAddress.do";

        /**
         * A set/get pair on the address controller, separate from the saved delivery addresses
         * above.
         */
        public static final String SETAREA = GROUP + "address/setUserBrowseAddress.do";
        public static final String GETAREA = GROUP + "address/getUserBrowseAddress.do";

        /**
         * Three distinct payment-password actions on outerUser (setPayPassword, modifyPayPassword
         * and changePayPassword), each resolving to its own path.
         */
        public static final String SETPAYPAWD = GROUP + "outerUser/setPayPassword.do";
        public static final String MODIFYPAYPWD = GROUP + "outerUser/modifyPayPassword.do";
        public static final String CHANGEPAYPWD = GROUP + "outerUser/changePayPassword.do";


        /**
         * Group product list and detail paths, under the product controller of GROUP rather than
         * MALL.
         */
        public static final String LOADGROUPLIST = GROUP + "product/loadGrouponList.do";
        public static final String LOADGOODDETAILS = GROUP + "product/loadGoodDetails.do";

        /**
         * BALANCERECHARGE uses the balance controller, while the sum and the two export paths use
         * the statement controller.
         */
        public static final String BALANCERECHARGE = GROUP + "balance/save.do";
        public static final String GETSUM = GROUP + "statement/getSum.do";
        public static final String EXCEL = GROUP + "statement/excel.do";
        public static final String CONSUMPTIONEXCEL = GROUP + "statement/consumptionExcel.do";

        /**
         * Profile save, picture upload and info share the myprofile controller; CHECKPWD and
         * MODIFYPWD go to outerUser.
         */
        public static final String SAVEPROFILE = GROUP + "myprofile/save.do";
        public static final String UPLOADPIC = GROUP + "myprofile/uploadPicture.do";
        public static final String LOADPROFILE = GROUP + "myprofile/info.do";
        public static final String CHECKPWD = GROUP + "outerUser/checkPassword.do";
        /**
         * app执行修改密码
         */
        public static final String MODIFYPWD = GROUP + "outerUser/modifyPassword.do";
        /**
         * Certification uploads are split into company and personal paths on the certification
         * controller.
         */
        public static final String UPLOADCOMPFORAPP = GROUP + "certification/uploadCompanyForApp.do";
        public static final String UPLOADPERAPP = GROUP + "certification/uploadPersonalForApp.do";

        public static final String CHECKUPDAT = GROUP + "appVersion/getVersionData.do";
        /**
         * Ver is not a compile-time constant because Build.VERSION.RELEASE is read on the device
         * when the class is initialised. On a device whose release is 9, it becomes android9.
         */
        public static final String Ver = "android" + Build.VERSION.RELEASE;

        /**
         * Unlike the fields around it, APP_ID is not a path and has no GROUP or MALL prefix.
         */
        public static final String APP_ID = "YOUR_WECHAT_APP_ID";
        /**
         * The delivery-order path uses the order controller, while the order-payment lookup uses
         * grouponpay.
         */
        public static final String DELIVORDER = GROUP + "order/deliveryOrder.do";
        public static final String GETORDERPAY = GROUP + "grouponpay/getGrouponPayOrder.do";

    }

}
