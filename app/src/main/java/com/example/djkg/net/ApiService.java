/*
 * Retrofit declaration of the app's HTTP endpoints, all sent as POST, each returning an RxJava
 * Observable of BaseResponse around a payload type. Paths are relative and resolve against the
 * base URL of the Retrofit instance that creates this service. Paths under djgroupon cover
 * accounts, addresses, group buying, orders, payment, balance, bank cards, cart and version
 * checks; paths under djintegralMall cover the points mall. Most calls take a ready-built
 * RequestBody, so field names and encoding are the caller's job. Calls without parameters send a
 * POST with no body, and the Observable sends nothing until it is subscribed.
 */
package com.example.djkg.net;

import com.example.djkg.bean.AddressBean;
import com.example.djkg.bean.BalanceRechargeBean;
import com.example.djkg.bean.BankCardBean;
import com.example.djkg.bean.ClassifyBeans;
import com.example.djkg.bean.GoodsSearchs;
import com.example.djkg.bean.GroupGoodBean;
import com.example.djkg.bean.IntegralDetailBean;
import com.example.djkg.bean.IntegralGoodDetailBean;
import com.example.djkg.bean.IntegralIndexBeans;
import com.example.djkg.bean.IntegralLabelBeans;
import com.example.djkg.bean.IntegralMallAppOrderBean;
import com.example.djkg.bean.OrderBackIdBean;
import com.example.djkg.bean.PayResultBean;
import com.example.djkg.bean.ShopCartBean;
import com.example.djkg.bean.StatementBean;
import com.example.djkg.bean.User;
import com.example.djkg.bean.UserInfoBean;
import com.example.djkg.bean.VersionBean;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;

import rx.Observable;

public interface ApiService {

    /**
     * 请求地址
     */
    //登陆
    @POST("djgroupon/outerUser/usernameLogin.do")
    Observable<BaseResponse<User>> login(@Body() RequestBody body);//用户名登陆
    //登出
    @POST("djgroupon/outerUser/logout.do")
    Observable<BaseResponse<String>> logout();
    //注册
    @POST("djgroupon/outerUser/mainUserRegister.do")
    Observable<BaseResponse<User>> register(@Body() RequestBody body);
    //判断是否存在手机号
    @POST("djgroupon/outerUser/isUser.do")
    Observable<BaseResponse<String>> isUser(@Body() RequestBody body);
    //获取验证码
    @POST("djgroupon/outerUser/sendCode.do")
    Observable<BaseResponse<String>> getCode(@Body() RequestBody body);
    //忘记密码修改密码
    @POST("djgroupon/outerUser/resetPassword.do")
    Observable<BaseResponse<String>> resetPwd(@Body() RequestBody body);
    //校验手机验证码
    @POST("djgroupon/outerUser/checkCode.do")
    Observable<BaseResponse<String>> checkPhoneCode(@Body() RequestBody body);
    //子用户校验手机号码
    @POST("djgroupon/subUser/checkPhone.do")
    Observable<BaseResponse<String>> checkPhone(@Body() RequestBody body);
    //子账号校验密码
    @POST("djgroupon/outerUser/checkPassword.do")
    Observable<BaseResponse<String>> checkPassword(@Body() RequestBody body);
    //子用户校验支付密码
    @POST("djgroupon/outerUser/checkPayPassword.do")
    Observable<BaseResponse<JsonObject>> checkPayPassword(@Body() RequestBody body);
    //手机登陆
    @POST("djgroupon/outerUser/phoneLogin.do")
    Observable<BaseResponse<User>> login1(@Body() RequestBody body);

    //获取地址
    @POST("djgroupon/address/loadUserAddress.do")
    Observable<BaseResponse<ArrayList<AddressBean>>> loadUserAddress(@Body() RequestBody body);
    //获取地址内容
    @POST("djgroupon/address/loadUserOneAddress.do")
    Observable<BaseResponse<ArrayList<AddressBean>>> loadUserOneAddress(@Body() RequestBody body);
    //获取城市地址
    @POST("djgroupon/address/listProvinceAndCity.do")
    Observable<BaseResponse<JsonArray>> getCityList(@Body() RequestBody body);
    //添加／修改地址
    @POST("djgroupon/address/addressUpdate.do")
    Observable<BaseResponse<String>> updateAddress(@Body() RequestBody body);
    //保存地址保存
    @POST("djgroupon/address/addressSave.do")
    Observable<BaseResponse<String>> saveAddress(@Body() RequestBody body);
    //设置默认地址
    @POST("djgroupon/address/setDefaultAddress.do")
    Observable<BaseResponse<String>> setDefaultAddress(@Body() RequestBody body);
    //获取定位地址
    @POST("djgroupon/address/getUserBrowseAddress.do")
    Observable<BaseResponse<JsonArray>> getArea();
    //设置定位地址
    @POST("djgroupon/address/setUserBrowseAddress.do")
    Observable<BaseResponse<String>> setArea(@Body() RequestBody body);
    //删除地址
    @POST("djgroupon/address/delUserAddress.do")
    Observable<BaseResponse<String>> delUserAddress(@Body() RequestBody body);


    //获取首页轮播图地址
    @POST("djgroupon/picture/getSlideshow.do")
    Observable<BaseResponse<JsonArray>> getSlideShow(@Body() RequestBody body);
    //获取首页每个品类下的轮播图地址
    @POST("djgroupon/djslideshowserver/slideshowtime/loadtime.do")
    Observable<BaseResponse<JsonArray>> loadSlideTime(@Body() RequestBody body);
    //拼团-加载推荐拼团
    @POST("djgroupon/product/statisticalGroup.do")
    Observable<BaseResponse<ArrayList<GroupGoodBean>>> loadStaGroup(@Body() RequestBody body);
    //拼团-正在拼团
    @POST("djgroupon/product/loadGrouponList.do")
    Observable<BaseResponse<ArrayList<GroupGoodBean>>> loadGroupList(@Body() RequestBody body);
    //拼团-商品信息
    @POST("djgroupon/product/loadGoodDetails.do")
    Observable<BaseResponse<GroupGoodBean>> loadGoodDetail(@Body() RequestBody body);
    //子账号管理——添加子账号
    @POST("djgroupon/subUser/save.do")
    Observable<BaseResponse<String>> subUserAdd(@Body() RequestBody body);
    //子账号管理——删除子账号
    @POST("djgroupon/subUser/delete.do")
    Observable<BaseResponse<String>> subUserDelete(@Body() RequestBody body);
    //子账号管理——更新子账号
    @POST("djgroupon/subUser/update.do")
    Observable<BaseResponse<String>> subUserUpdate(@Body() RequestBody body);
    //子账号管理——获取子账号列表
    @POST("djgroupon/subUser/list.do")
    Observable<BaseResponse<ArrayList<User>>> subUserList();
    //子账号校验下单参数
    @POST("djgroupon/placeOrder/check.do")
    Observable<BaseResponse<String>> checkProduct(@Body() RequestBody body);// 校验商品ID
    /**
     * Returns the device parameters as a raw JsonArray, so the caller picks out the fields. The
     * matching setParameters call below only returns a status string.
     */
    @POST("djgroupon/placeOrder/loadParameters.do")
    Observable<BaseResponse<JsonArray>> loadDeviceParams(@Body() RequestBody body);//加载商品设备信息
    @POST("djgroupon/placeOrder/setParameters.do")
    Observable<BaseResponse<String>> setDeviceParams(@Body() RequestBody body);//设置商品设备信息
    /**
     * Sends its body to setBurrs, a separate path from setParameters, even though both carry the
     * same trailing comment.
     */
    @POST("djgroupon/placeOrder/setBurrs.do")
    Observable<BaseResponse<String>> setBurrs(@Body() RequestBody body);//设置商品设备信息
    /**
     * Untyped JsonArray result, read field by field like loadDeviceParams.
     */
    @POST("djgroupon/placeOrder/loadBurrs.do")
    Observable<BaseResponse<JsonArray>> loadBurrs(@Body() RequestBody body);//加载设置商品设备信息
    /**
     * Unlike the other order calls, which hand back raw JsonArray, this result is parsed into
     * OrderBackIdBean.
     */
    @POST("djgroupon/order/saveOrder.do")
    Observable<BaseResponse<OrderBackIdBean>> saveOrder(@Body() RequestBody body);//生成订单
    /**
     * Group order list comes back as an untyped JsonArray.
     */
    @POST("djgroupon/order/grouponOrderList.do")
    Observable<BaseResponse<JsonArray>> getOrder(@Body() RequestBody body);//获取订单列表
    /**
     * Shipment list under djgroupon/order, returned untyped like getOrder.
     */
    @POST("djgroupon/order/childOrderList.do")
    Observable<BaseResponse<JsonArray>> getOrderChild(@Body() RequestBody body);//获取出货单列表
    /**
     * The request body selects one shipment, and the details come back as a JsonArray.
     */
    @POST("djgroupon/order/getInfoByChildId.do")
    Observable<BaseResponse<JsonArray>> getChildInfo(@Body() RequestBody body);//根据出货单获取信息
    /**
     * Shares BalanceRechargeBean as its result type with payMix and balanceRecharge, so all three
     * third-party payment flows parse the same response shape.
     */
    @POST("djgroupon/grouponpay/payorder.do")
    Observable<BaseResponse<BalanceRechargeBean>> payThird(@Body() RequestBody body);//支付宝微信充值
    /**
     * Paying from balance returns only a status string, with no BalanceRechargeBean to hand to a
     * third-party payment step.
     */
    @POST("djgroupon/grouponpay/paymentOfBlance.do")
    Observable<BaseResponse<String>> payBlance(@Body() RequestBody body);//余额支付
    /**
     * Mixed payment uses the same result type as payThird.
     */
    @POST("djgroupon/grouponpay/mixPayment.do")
    Observable<BaseResponse<BalanceRechargeBean>> payMix(@Body() RequestBody body);//混合支付
    /**
     * Card payment for group orders goes under grouponpay, separate from payBankDeductions under
     * bankCard, so the caller must pick the path that matches its flow.
     */
    @POST("djgroupon/grouponpay/payBankDeductions.do")
    Observable<BaseResponse<String>> payBankDeductionsGroup(@Body() RequestBody body);//银行卡单独支付
    /**
     * Payment details are parsed into PayResultBean.
     */
    @POST("djgroupon/grouponpay/getGrouponPayOrder.do")
    Observable<BaseResponse<PayResultBean>> getOrderPay(@Body() RequestBody body);//获取支付详情
    /**
     * Cancels through the order path and returns a status string.
     */
    @POST("djgroupon/order/cancelOrder.do")
    Observable<BaseResponse<String>> cancelOrder(@Body() RequestBody body);//取消订单
    /**
     * Logistics records come back as a raw JsonArray.
     */
    @POST("djgroupon/order/deliveryOrder.do")
    Observable<BaseResponse<JsonArray>> delivOrder(@Body() RequestBody body);//查询物流
    /**
     * One of two export calls; excel below uses statement/excel.do instead of consumptionExcel.do.
     * Both return a JsonObject.
     */
    @POST("djgroupon/statement/consumptionExcel.do")
    Observable<BaseResponse<JsonObject>> consumeExcel(@Body() RequestBody body);//导出ALD流水
    //获取积分相关数据
    @POST("djgroupon/integral/getUserIntegralJournal.do")
    Observable<BaseResponse<JsonObject>> getUserIntegralJournal(@Body() RequestBody body);//获取积分统计和详情
    /**
     * No request body. The points value is parsed into the same User bean that the login calls
     * return.
     */
    @POST("djgroupon/integral/getUserIntegral.do")
    Observable<BaseResponse<User>>  getUserIntegral();//获取用户积分
    //获取用户信息
    @POST("djgroupon/outerUser/getUserInfoFromMySQL.do")
    Observable<BaseResponse<User>> getUserAuthDetail();//获取商家认证详情
    /**
     * Sends no body and returns the certification details as a raw JsonObject.
     */
    @POST("djgroupon/certification/getDetailInfo.do")
    Observable<BaseResponse<JsonObject>> getCerDetail();//获取信息
    /**
     * Declared as List rather than ArrayList, with one JsonObject per picture.
     */
    @POST("djgroupon/certification/getUrlByRelativeId.do")
    Observable<BaseResponse<List<JsonObject>>> getAuthPic(@Body() RequestBody body);//获取图片详情
    /**
     * Multipart: each PartMap entry becomes a text part named by its map key. Because Part has no
     * name, the list must hold MultipartBody.Part values that carry their own names.
     */
    @Multipart
    @POST("djgroupon/certification/uploadPersonalForApp.do")
    Observable<BaseResponse<String>> uploadPerForAPP(@PartMap() Map<String, RequestBody> params, @Part() List<MultipartBody.Part> file);//上传证明
    /**
     * Same request shape as uploadPerForAPP, sent to the company upload path.
     */
    @Multipart
    @POST("djgroupon/certification/uploadCompanyForApp.do")
    Observable<BaseResponse<String>> uploadCompForAPP(@PartMap() Map<String, RequestBody> params, @Part() List<MultipartBody.Part> file);//上传证明
    //个人资料
    @POST("djgroupon/myprofile/info.do")
    Observable<BaseResponse<UserInfoBean>> loadProfile(@Body() RequestBody body);//获取个人资料
    /**
     * Saves from a request body and returns a status string, while loadProfile above parses
     * UserInfoBean.
     */
    @POST("djgroupon/myprofile/save.do")
    Observable<BaseResponse<String>> saveProfile(@Body() RequestBody body);//保存个人资料
    /**
     * Multipart upload with file parts only and no text fields; the result is an untyped
     * JsonObject.
     */
    @Multipart
    @POST("djgroupon/myprofile/uploadPicture.do")
    Observable<BaseResponse<JsonObject>> uploadPic(@Part() List<MultipartBody.Part> file);//上传图片
    //获取余额和详情
    @POST("djgroupon/balance/list.do")
    Observable<BaseResponse<JsonObject>> getDetailInfo(@Body() RequestBody body);//获取详情
    /**
     * Returns BalanceRechargeBean, the same type the order payment calls payThird and payMix use.
     */
    @POST("djgroupon/balance/save.do")
    Observable<BaseResponse<BalanceRechargeBean>> balanceRecharge(@Body() RequestBody body);//充值
    /**
     * Sends no body and returns the balance as a JsonObject.
     */
    @POST("djgroupon/balance/getBalance.do")
    Observable<BaseResponse<JsonObject>> getBalance();//获取用户余额
    /**
     * Returns a status string for the recharge named in the body.
     */
    @POST("djgroupon/balance/checkPayOrder.do")
    Observable<BaseResponse<String>> checkPayOrder(@Body() RequestBody body);//检查充值是否成功
    /**
     * Export under statement/excel.do, a separate path from consumeExcel.
     */
    @POST("djgroupon/statement/excel.do")
    Observable<BaseResponse<JsonObject>> excel(@Body() RequestBody body);//导出流水
    /**
     * Income and expense totals are parsed into StatementBean.
     */
    @POST("djgroupon/statement/getSum.do")
    Observable<BaseResponse<StatementBean>> getSum(@Body() RequestBody body);//收支情况统计
    /**
     * Phone change, answered with a status string.
     */
    @POST("djgroupon/outerUser/changePhone.do")
    Observable<BaseResponse<String>> changePhone(@Body() RequestBody body);//修改手机号码
    /**
     * setPayPassword.do is a separate path from modifyPayPassword.do below, even though both carry
     * the same trailing comment.
     */
    @POST("djgroupon/outerUser/setPayPassword.do")
    Observable<BaseResponse<String>> setPayPassword(@Body() RequestBody body);//设置支付密码
    /**
     * changePayPassword.do, the third pay-password path in this group.
     */
    @POST("djgroupon/outerUser/changePayPassword.do")
    Observable<BaseResponse<String>> changePayPassword(@Body() RequestBody body);//修改支付密码
    /**
     * The login-password counterpart of modifyPayPassword.
     */
    @POST("djgroupon/outerUser/modifyPassword.do")
    Observable<BaseResponse<String>> modifyPassword(@Body() RequestBody body);//设置登录密码
    /**
     * Shares its trailing comment with setPayPassword but posts to modifyPayPassword.do.
     */
    @POST("djgroupon/outerUser/modifyPayPassword.do")
    Observable<BaseResponse<String>> modifyPayPassword(@Body() RequestBody body);//设置支付密码
    //银行卡
    @POST("djgroupon/bankCard/list.do")
    Observable<BaseResponse<ArrayList<BankCardBean>>> userCardList();//获取用户银行卡
    /**
     * Binding returns the bound card as a BankCardBean; unbinding below returns only a status
     * string.
     */
    @POST("djgroupon/bankCard/binding.do")
    Observable<BaseResponse<BankCardBean>> binding(@Body() RequestBody body);//绑定银行卡
    /**
     * The path spells unbunding, which must match the server path exactly.
     */
    @POST("djgroupon/bankCard/unbunding.do")
    Observable<BaseResponse<String>> unbinding(@Body() RequestBody body);//解绑银行卡
    /**
     * Card check, answered with a status string.
     */
    @POST("djgroupon/bankCard/check.do")
    Observable<BaseResponse<String>> checkCard(@Body() RequestBody body);//检验银行卡
    /**
     * Card payment under bankCard; group-order card payment uses payBankDeductionsGroup instead.
     */
    @POST("djgroupon/bankCard/payBankDeductions.do")
    Observable<BaseResponse<String>> payBankDeductions(@Body() RequestBody body);//银行卡支付
    /**
     * Sends no body and returns the full bank list as BankCardBean entries.
     */
    @POST("djgroupon/bankCard/allCardType.do")
    Observable<BaseResponse<ArrayList<BankCardBean>>> allCardType();//服务器所有银行列表
    /**
     * Returns a single BankCardBean for the card described in the body.
     */
    @POST("djgroupon/bankCard/getCardType.do")
    Observable<BaseResponse<BankCardBean>> getCardType(@Body() RequestBody body);//获取银行卡信息
    /**
     * Posts to cancelSubUser.do, answered with a status string.
     */
    @POST("djgroupon/outerUser/cancelSubUser.do")
    Observable<BaseResponse<String>> cancel(@Body() RequestBody body);//注销账号
    /**
     * 购物车
     */
    @POST("djgroupon/shoppingCart/save.do")
    Observable<BaseResponse<String>> saveShopCart(@Body() RequestBody body);//购物车保存
    /**
     * Modifies the cart from a request body and returns a status string, like saveShopCart.
     */
    @POST("djgroupon/shoppingCart/modify.do")
    Observable<BaseResponse<String>> modifyShopCart(@Body() RequestBody body);//购物车修改

    /**
     * Sends no body and returns the count inside a raw JsonObject.
     */
    @POST("djgroupon/shoppingCart/listCount.do")
    Observable<BaseResponse<JsonObject>> getShopCartCount();//获取购物车数量
    /**
     * Sends no body; the cart items are parsed into ShopCartBean entries.
     */
    @POST("djgroupon/shoppingCart/list.do")
    Observable<BaseResponse<ArrayList<ShopCartBean>>> getShopCartList();//获取购物车列表
    /**
     * Declared to return a ShopCartBean list, the same type as getShopCartList, rather than a
     * status string.
     */
    @POST("djgroupon/shoppingCart/delete.do")
    Observable<BaseResponse<ArrayList<ShopCartBean>>> ShopCartDelete(@Body() RequestBody body);//删除购物车商品
    //积分商城
    @POST("djintegralMall/product/recommendGoods.do")
    Observable<BaseResponse<IntegralIndexBeans>> recommendGoods();//主页的最下面的推荐商品

    /**
     * Points-mall carousel, a separate path from getSlideShow under djgroupon.
     */
    @POST("djintegralMall/product/getSlideshow.do")
    Observable<BaseResponse<JsonArray>> getMallSlideShow(@Body() RequestBody body);//获取积分商城的轮播图
    /**
     * Sends no body and returns a raw JsonObject.
     */
    @POST("djintegralMall/product/compoundInfo.do")
    Observable<BaseResponse<JsonObject>> getIntegralGroupInfo();//简单信息
    /**
     * Points value as a raw JsonObject, unlike getUserIntegral, which parses into User.
     */
    @POST("djintegralMall/product/integral.do")
    Observable<BaseResponse<JsonObject>> getIntegral();//获取卷皮積分
    /**
     * Sends no body; the balance comes back as a JsonObject.
     */
    @POST("djintegralMall/product/balance.do")
    Observable<BaseResponse<JsonObject>> getIntegralBalance();//获取卷皮余额
    /**
     * Address calls under djintegralMall mirror the djgroupon ones and reuse AddressBean, but they
     * hit separate paths.
     */
    @POST("djintegralMall/address/loadUserAddress.do")
    Observable<BaseResponse<ArrayList<AddressBean>>> loadIntegralUserAddress(@Body() RequestBody body);//获取积分商城地址
    /**
     * Mall-side counterpart of updateAddress.
     */
    @POST("djintegralMall/address/addressUpdate.do")
    Observable<BaseResponse<String>> updateIntegralUserAddress(@Body() RequestBody body);//更新地址
    /**
     * Mall-side counterpart of saveAddress.
     */
    @POST("djintegralMall/address/addressSave.do")
    Observable<BaseResponse<String>> saveIntegralAddress(@Body() RequestBody body);//保存地址
    /**
     * Parses into IntegralIndexBeans, the same type as recommendGoods.
     */
    @POST("djintegralMall/product/goodsWhatYouWant.do")
    Observable<BaseResponse<IntegralIndexBeans>> goodsWhatYouWant();//获取点我想要的列表
    /**
     * Goods detail is parsed into IntegralGoodDetailBean.
     */
    @POST("djintegralMall/product/goodsDetail.do")
    Observable<BaseResponse<IntegralGoodDetailBean>> getGoodDetail(@Body() RequestBody body);//获取积分商品详情

    /**
     * Order status comes back as a raw JsonObject.
     */
    @POST("djintegralMall/order/findStatus.do")
    Observable<BaseResponse<JsonObject>> queryOrder(@Body() RequestBody body);//查询订单状态

    /**
     * Sign-off is answered with a status string.
     */
    @POST("djintegralMall/order/signAppOrder.do")
    Observable<BaseResponse<String>> signIntegralOrder(@Body() RequestBody body);//签收
    /**
     * The whole order list is parsed into one IntegralMallAppOrderBean.
     */
    @POST("djintegralMall/order/listApp.do")
    Observable<BaseResponse<IntegralMallAppOrderBean>> getIntegralOrderList(@Body() RequestBody body);//获取积分商城的订单列表
    /**
     * Placing a mall order returns a raw JsonObject, unlike the djgroupon saveOrder, which parses
     * OrderBackIdBean.
     */
    @POST("djintegralMall/order/saveOrder.do")
    Observable<BaseResponse<JsonObject>> IntegralPlaceOrder(@Body() RequestBody body);//积分商城下单
    //labelId-标签ID.categoryId-分类ID keywords-关键词 startTime-开始时间 endTime-结束时间 pageNo-当前页面 pageSize-每页条数
    @POST("djintegralMall/product/goodsSearch.do")
    Observable<BaseResponse<GoodsSearchs>> goodsSearch(@Body() RequestBody body);//goodsSearch
    /**
     * Sends no body; the labels are parsed into IntegralLabelBeans.
     */
    @POST("djintegralMall/product/label.do")
    Observable<BaseResponse<IntegralLabelBeans>> label();//获取标签列表

    /**
     * Sends no body; the categories are parsed into ClassifyBeans.
     */
    @POST("djintegralMall/product/classify.do")
    Observable<BaseResponse<ClassifyBeans>> initClassify();//初始化全部分类
    //订单
    @POST("djintegralMall/order/getOrderInfo.do")
    Observable<BaseResponse<IntegralDetailBean.IntegralDetail>> getIntegralOrderDetail(@Body() RequestBody body);//获取订单详情

    /**
     * 版本更新
     */
    @POST("djgroupon/appVersion/getVersionData.do")
    Observable<BaseResponse<VersionBean>> checkUpdate(@Body() RequestBody body);//更新
}
