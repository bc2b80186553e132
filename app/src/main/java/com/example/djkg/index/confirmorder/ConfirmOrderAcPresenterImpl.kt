/*
 * Handles the order confirmation screen by sending each user action (product check, order save,
 * balance, bank card, third-party and mixed payment, address and pay-password lookups) to
 * RetrofitAPIManager. Each call is wrapped in a ProgressSubscriber tagged with a request code. One
 * shared listener then routes each success or error reply back to the attached view by that code.
 * Payment confirmation is a polling loop: checkOrderPay resets the counter, startThread waits one
 * second and queries the order, and each code-6 reply either schedules the next poll or ends the
 * loop. attachView must run first, and apart from the poll, every request casts the view to
 * Activity.
 */
package com.example.djkg.index.confirmorder

import android.app.Activity
import android.os.Bundle
import com.example.djkg.base.BaseContract
import com.example.djkg.base.BaseView
import com.example.djkg.bean.AddressBean
import com.example.djkg.bean.BalanceRechargeBean
import com.example.djkg.bean.BankCardBean
import com.example.djkg.bean.ChildOrderModel
import com.example.djkg.bean.OrderBackIdBean
import com.example.djkg.bean.PayResultBean
import com.example.djkg.bean.User
import com.example.djkg.main.MainActivity
import com.example.djkg.net.BaseResponse
import com.example.djkg.net.ProgressSubscriber
import com.example.djkg.net.RetrofitAPIManager
import com.example.djkg.net.SubscriberOnNextListener1
import com.example.djkg.util.SharedPreferencesManager
import com.example.djkg.widget.defaultPopupDialog.OnConfirmListener
import com.google.gson.JsonObject
import kotlin.concurrent.thread

class ConfirmOrderAcPresenterImpl : BaseContract.ConfirmOrderAcPresenter {
    /**
     * Area code saved by getDefaultAddress; reply code 3 keeps only addresses whose fcodecity
     * equals it.
     */
    var fgroupareaid : Int = 0
    /**
     * Number of payment-status queries in the current cycle, raised on the polling thread before
     * each query.
     */
    var checkTime :Int = 0
    /**
     * Order id and area saved by checkOrderPay so that every later poll queries the same order.
     */
    var forderId: String = ""
    var forderarea: Int = 0
    /**
     * Null while detached; replies then reach no view because every use goes through a safe call.
     */
    var mView: BaseContract.ConfirmOrderAcView? = null


    /**
     * Each call starts one non-daemon thread that makes a single query. The next thread is started
     * only by the code-6 success branch, so polls run one after another rather than side by side.
     * Priority 0 is not applied, so the thread keeps its default priority.
     */
    fun startThread(){
        thread(true,false,null,null,0){
            try {
                Thread.sleep(1000)
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }
            // The first poll sees checkTime 1, so the check for a value above 10 ends the loop
            // after the 11th unpaid reply.
            checkTime ++
            checkOrderIsPaySuccess()
        }
    }

    /**
     * Starts a new confirmation cycle. The loading indicator shown here is closed only when
     * polling ends or a code-6 error arrives.
     */
    override fun checkOrderPay(forderId: String,  forderarea: Int) {
        this.forderId = forderId
        this.forderarea = forderarea
        checkTime = 0
        mView?.showLoading()
        startThread()
    }
/*检查订单是否支付成功*/
    fun checkOrderIsPaySuccess() {
        // With no attached Activity the poll stops without sending a request, and since no reply
        // comes back, the loop ends.
        val activity = mView as? Activity ?: return
        RetrofitAPIManager.getInstance().getOrderPay(ProgressSubscriber(httpBackListener,activity,0,6),forderId,forderarea)
    }

    /**
     * Request code 10: on success the view is told to save the order, so the product check comes
     * before saveorder.
     */
    override fun checkOrder(fprouductId: String, changeid: String) {
        RetrofitAPIManager.getInstance().checkProduct(ProgressSubscriber(httpBackListener,mView as Activity,1,10),fprouductId,changeid)
    }

    /**
     * Request code 1: success hands the new order id and key area to the view's payOrder.
     */
    override fun saveorder(faddressId: String, fgoodnumber: String, ftotalPrice: String,credits: String, orders: MutableList<ChildOrderModel>) {
        RetrofitAPIManager.getInstance().saveOrder(ProgressSubscriber(httpBackListener,mView as Activity,1,1),faddressId,fgoodnumber,ftotalPrice,credits,orders)
    }

    override fun getBalance() {
        RetrofitAPIManager.getInstance().getBalance(ProgressSubscriber(httpBackListener,mView as Activity,1,2))
    }

    override fun getBankCard() {
        RetrofitAPIManager.getInstance().userCardList(ProgressSubscriber(httpBackListener,mView as Activity,1,4))
    }

    /**
     * Request code 5: success has no branch in onNext, while errors are sorted by their message
     * text in err.
     */
    override fun balancePay(forderId: String, famount: Double, fpaypassword: String, forderarea: Int) {
        RetrofitAPIManager.getInstance().payBlance(ProgressSubscriber(httpBackListener,mView as Activity,1,5),forderId,famount,fpaypassword,forderarea)
    }
    /**
     * Requests 7 and 8 both deliver a BalanceRechargeBean to view.toPay on success.
     */
    override fun thirdPay(orderNumber: String, serviceProvider: String, serviceProviderType: String,bankCardBindId: String, payAmount: Double, description: String,fpaytype: Int, keyarea: Int) {
        RetrofitAPIManager.getInstance().payThird(ProgressSubscriber(httpBackListener,mView as Activity,1,7),orderNumber,serviceProvider,serviceProviderType,bankCardBindId,payAmount,description,fpaytype,keyarea)
    }
    override fun mixPay(orderNumber: String, serviceProvider: String, serviceProviderType: String, bankCardBindId: String, payAmount: Double, description: String, famount: Double,fpaytype: Int, keyarea: Int) {
        RetrofitAPIManager.getInstance().payMix(ProgressSubscriber(httpBackListener,mView as Activity,1,8),orderNumber,serviceProvider,serviceProviderType,bankCardBindId,payAmount,description,famount,fpaytype,keyarea)
    }

    override fun payBankDeductions(orderNumber: String,bankCardBindId: String, payAmount: Double, verifyCheckCode: String, verifyCode: String) {
        // The user id is read from shared preferences under "user"/"userId", and the amount is
        // sent as text, e.g. 12.5 becomes "12.5". Success (code 9) asks the view to check the
        // order.
        RetrofitAPIManager.getInstance().payBankDeductionsGroup(ProgressSubscriber(httpBackListener,mView as Activity,1,9),orderNumber,SharedPreferencesManager.getInstance().getData(mView as Activity,
                "user", "userId"),bankCardBindId,payAmount.toString(),verifyCheckCode,verifyCode)

    }

    override fun getDefaultAddress(fgroupareaid: Int) {
        // Saved before the request so the code-3 filter uses this area, e.g. area 3101 keeps
        // fcodecity 3101 and drops 3201.
        this.fgroupareaid  = fgroupareaid
        RetrofitAPIManager.getInstance().loadUserAddress(ProgressSubscriber(httpBackListener,mView as Activity,1,3))
    }

    override fun getIsPayPwd() {
        RetrofitAPIManager.getInstance().getUserAuthDetail(ProgressSubscriber(httpBackListener,mView as Activity,1,11))
    }

    override fun getOneAddress(id: String) {
        // Request code 12: the view receives the first address in the returned list.
        RetrofitAPIManager.getInstance().loadUserOneAddress(ProgressSubscriber(httpBackListener,mView as Activity,0,12),id)
    }

    /**
     * One listener serves every request. Codes without a branch, such as 5 on success, are
     * ignored.
     */
    var httpBackListener: SubscriberOnNextListener1 =  object :SubscriberOnNextListener1{
        override fun onNext(baseResponse: BaseResponse<*>?, requestCode: Int) {
            when (requestCode) {
                //保存订单
                1 -> {
                    val bean = baseResponse?.data as OrderBackIdBean
                    // An empty forderid means the save produced no order, so the server message is
                    // shown instead of starting payment.
                    if("" != bean.forderid){
                        mView?.payOrder(bean.forderid,bean.fkeyarea)
                    }else{
                        mView?.showCustomToast(baseResponse.msg)
                    }
                }
                2 -> mView?.setBalance((baseResponse?.data as JsonObject).get("famount").asString)
                3 ->{
                    val addressList = baseResponse?.data as MutableList<AddressBean>
                    //过滤所属地市的数据
                    var nAddressList : List<AddressBean> = addressList.filter {
                        it.fcodecity == fgroupareaid
                    }

                    var defaultAddress : AddressBean? = null
                    if(nAddressList.isNotEmpty()){
                        // Picks the last default entry, e.g. [A(0), B(1), C(1)] gives C. With no
                        // default it falls back to A, and an empty filtered list sends null to the
                        // view.
                        defaultAddress = nAddressList.findLast { it.fdefault==1 }

                        if(defaultAddress == null){
                            defaultAddress = nAddressList[0]
                        }
                    }
                    mView?.setDefaultAddress(defaultAddress)
                }
                //我的银行卡
                4 -> mView?.refreshCardList(baseResponse?.data as MutableList<BankCardBean>)
                // Each "not yet paid" reply schedules another poll one second later. After the
                // 11th reply (checkTime 11), polling stops and the user is told to check the order
                // later. checkTime is reset each time checkOrderPay starts a new check.
                6 -> {
                    if(checkTime > 10){
                        mView?.closeLoading()
                        mView?.showDialog("支付确认中，请稍候查看","","确定",null,object : OnConfirmListener{
                            override fun confirm() {
                                mView?.toSeeOrder()
                            }
                        })
                    }else{
                        startThread()
                    }
                }
                //第三方支付成功
                7 -> mView?.toPay(baseResponse?.data as BalanceRechargeBean)
                //组合支付
                8 -> mView?.toPay(baseResponse?.data as BalanceRechargeBean)
                //银行卡支付
                 //订单待支付
                9 -> mView?.checkOrder()
                //保存订单
                10 -> mView?.doSaveOrder()
                //获取是否设置支付密码
                11 -> mView?.setIsPayPwd(baseResponse?.data as User)

                12 -> {
                    mView?.setOneAddress((baseResponse?.data as MutableList<AddressBean>)[0])

                }

            }
    }

        override fun err(baseResponse: BaseResponse<*>?, requestCode: Int) {
            // Each error is handled by the code of the request that failed. Codes without their
            // own branch show the server message, or empty text when there is none.
            when (requestCode) {
                //保存订单
                1 -> {
                    // Code 100007 gets a permission dialog and 110019 the server's own message.
                    // Any other failure is reported as sold-out goods.
                    if(baseResponse!=null&&baseResponse.code == 100007){
                        mView?.showDialog("没有权限，请到主账号修改","","是",null,null)
                        return
                    }
                    if(baseResponse!=null&&baseResponse.code==110019){
                        mView?.showCustomToast(baseResponse.msg)
                        return
                    }
                    mView?.showCustomToast("您购买的商品中存在已抢光的商品，请重新选购")
                }
                //余额支付
                5 -> {
                    // Branches on the server message text; a missing response or message is
                    // treated as empty text.
                    val msg = baseResponse?.msg ?: ""
                    if(msg.contains("余额支付密码不匹配")){
                        mView?.clearPwd()
                    }
                    // These messages mean the order can no longer be paid this way. The user is
                    // sent to MainActivity with state 1 and shown the message.
                    if(msg.contains("相同订单无法使用相同方式重复支付")
                        ||msg.contains("该订单已支付")
                        ||msg.contains("失效订单")
                        ||msg.contains("该订单正在支付或取消")){
                        val bundle = Bundle()
                        bundle.putInt("state",1)
                        mView?.openActivity(MainActivity::class.java,bundle)
                        mView?.showCustomToast(msg)
                        return
                    }
                    // A payment already in progress is handed to view.checkOrder, the same as a
                    // successful bank card payment.
                    if(msg.contains("正在支付中")){
                        mView?.checkOrder()
                        return
                    }

                    mView?.showCustomToast(msg)
                }
                6 -> {
                    val msg = baseResponse?.msg ?: ""

                    // An already-paid reply carries the PayResultBean, which is handed to the view
                    // as the result. Any other error also ends polling and shows the message, and
                    // both paths close the loading indicator.
                    if(msg.contains("该订单已支付")){
                        mView?.closeLoading()
                        mView?.saveResultBack(baseResponse?.data as PayResultBean)
                    }else{
                        mView?.closeLoading()
                        mView?.showCustomToast(msg)
                    }
                }
                10 -> {
                   mView?.showCustomToast("您购买的商品中存在已抢光的商品，请重新选购")
                }
                // Failure of the pay-password lookup is silent.
                11->return
                else -> mView?.showCustomToast(baseResponse?.msg ?: "")
            }
        }
    }


    override fun attachView(view: BaseView) {
        // The cast throws if the view does not implement ConfirmOrderAcView.
        mView = view as BaseContract.ConfirmOrderAcView
    }


    override fun detachView() {
        // Any poll still waiting then finds no Activity in checkOrderIsPaySuccess and stops.
        mView = null
    }


}
