/*
 * Declares the view and presenter contracts of a model-view-presenter split, as one pair of nested
 * interfaces per screen. Every presenter method returns Unit, so a presenter takes its input from
 * arguments or view getters and hands results back by calling methods on its view rather than by
 * returning them. Views extend BaseView and presenters extend BasePresenter, and no state lives
 * here. Payloads mix app beans, Gson trees, org.json objects and Android Bundles, so an
 * implementation must use the exact JSON type each signature names.
 */
package com.example.djkg.base

import android.os.Bundle
import android.support.v4.app.FragmentManager
import android.widget.Button
import android.widget.LinearLayout

import cn.finalteam.galleryfinal.model.PhotoInfo

import com.example.djkg.bean.AddressBean
import com.example.djkg.bean.BalanceRechargeBean
import com.example.djkg.bean.BankCardBean
import com.example.djkg.bean.ChildOrderModel
import com.example.djkg.bean.ClassifyBeans
import com.example.djkg.bean.GroupGoodBean
import com.example.djkg.bean.IntegralDetailBean
import com.example.djkg.bean.IntegralGoodDetailBean
import com.example.djkg.bean.IntegralIndexBeans
import com.example.djkg.bean.IntegralLabelBeans
import com.example.djkg.bean.IntegralOrderBean
import com.example.djkg.bean.MyOrderBean
import com.example.djkg.bean.PayResultBean
import com.example.djkg.bean.ShopCartBean
import com.example.djkg.bean.StatementBean
import com.example.djkg.bean.User
import com.example.djkg.bean.UserInfoBean
import com.example.djkg.bean.VersionBean
import com.example.djkg.index.fragment.FlashShowEntry
import com.example.djkg.widget.contactrecycler.InfoBean
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.tencent.mm.opensdk.modelpay.PayReq

import org.json.JSONArray
import org.json.JSONObject

/**
 * BaseContract has no members of its own and never needs an instance, because nested interfaces in
 * Kotlin hold no reference to an outer object; implementations refer to them as
 * BaseContract.LoginView, BaseContract.LoginPresenter and so on.
 */
class BaseContract {

    interface IndexAcView : BaseView {

        fun setPic(url: String, type: Int)
    }

    /**
     * The type argument is BaseView rather than IndexAcView. Every presenter here does the same
     * except UserAgreementPresenter, so the compiler never binds a presenter to its matching view,
     * and the pairing rests only on naming.
     */
    interface IndexAcPresenter : BasePresenter<BaseView> {
        fun getIndexPic()
    }

    interface MainAcView : BaseView {

        fun showUpdate(versionBean: VersionBean)

        /**
         * Receives raw byte counts rather than a percentage. A view showing one computes bytesRead
         * * 100 / contentLength, so 512 of 2048 gives 25. With Long arithmetic, a contentLength of
         * 0 throws ArithmeticException unless it is checked first.
         */
        fun updateProgress(bytesRead: Long, contentLength: Long, done: Boolean)

    }

    interface MainAcPresenter : BasePresenter<BaseView> {
        fun getUserDate()
        fun checkUpdate()
        /**
         * AboutUsAcFrgPresenter declares checkUpdate and downloadApk with the same parameter
         * types, so one class implementing both interfaces satisfies each with a single override.
         * The differing parameter names matter only to callers that pass arguments by name.
         */
        fun downloadApk(lastupdateurl: String, version: String, b: Boolean)
    }

    interface IndexFrgView : BaseView {
        fun setImageSource(urls: MutableList<FlashShowEntry>)
        fun setAdSource(urls: MutableList<FlashShowEntry>)

        /**
         * The Gson object may be null. An implementation must decide what the screen shows when
         * nothing arrives before it reads any field.
         */
        fun setKeyArea(jo: JsonObject?)

        /**
         * Null must be handled here. Because the type is MutableList, the receiving view is also
         * allowed to modify the list it is given.
         */
        fun refreshGroupList(data: MutableList<GroupGoodBean>?)

        fun setIntegralImage(urls1: MutableList<FlashShowEntry>)

        /**
         * Requires the concrete java.util.ArrayList, which Kotlin's ArrayList alias also names,
         * and allows null. A plain List or MutableList has to be converted before it can be
         * passed.
         */
        fun setIntegralList(goodData: java.util.ArrayList<IntegralIndexBeans.IntegralIndexBean>?)

        fun shouldShowLimit(size: Int)
    }

    interface IndexFrgPresenter : BasePresenter<BaseView> {
        fun getImage()
        fun getADImage()
        fun getArea()
        /**
         * Both arguments are Strings taken by position, so passing them in swapped order still
         * compiles.
         */
        fun setArea(flastbrowsarea: String, flastbrowsareacode: String)
        fun loadStaGroup()
        fun getSearchList()

        fun getIntegralImage()

        fun getLimitProduct()
    }

    interface AreaCheckAcView : BaseView {

        fun refreshList(infoList1: MutableList<InfoBean>)
    }

    interface AreaCheckAcPresenter : BasePresenter<BaseView> {
        fun getAreaDate(data: MutableList<InfoBean>)
    }

    interface LoginView : BaseView {

        /**
         * These are read-only properties, so the presenter reads them through getters on each
         * access. An implementation backed by input fields can therefore return whatever text is
         * current at that moment, not a value captured earlier.
         */
        val userName: String
        val password: String

        fun toMainAct(b: Boolean)
        fun showLoginProgress(b: Boolean)
        fun showFailedError(s: String)

    }

    interface LoginPresenter : BasePresenter<BaseView> {
        fun login(b: Boolean)

        fun login1()
        fun getCode()
    }

    /**
     * Adds nothing to BaseView. It exists only as a type for the screen to implement, and the
     * paired presenter below likewise adds nothing to BasePresenter.
     */
    interface OrderFrgAcView : BaseView {

    }

    interface OrderFrgPresenter : BasePresenter<BaseView> {

    }

    interface ShopCartFrgView : BaseView {
        fun updataView()
        fun setList(groups: java.util.ArrayList<ShopCartBean>)
        fun showErr()

        fun checkSuc()

        fun checkErr()

    }

    interface ShopCartFrgPresenter : BasePresenter<BaseView> {
        fun getData()
        fun delete(cartId: String)

        fun Updata()

        fun checkProduct(id: String, changeId: String, keyAreaCode: Int)
    }

    interface MeFrgView : BaseView {
        fun putInfo(data: UserInfoBean)

        fun putHeadImage(jo: JsonObject)

    }

    interface MeFrgPresenter : BasePresenter<BaseView> {
        fun loadUserInfo()
    }

    interface SettingAcView : BaseView {

    }

    interface SettingAcPresenter : BasePresenter<BaseView> {
        fun getUser()

        fun outLogin()
    }

    interface AboutUsAcView : BaseView {
        fun showUpdate(versionBean: VersionBean)

        fun updateProgress(bytesRead: Long, contentLength: Long, done: Boolean)

    }

    interface AboutUsAcFrgPresenter : BasePresenter<BaseView> {
        fun checkUpdate()
        fun downloadApk(lastupdateurl: String, lastversion: String, b: Boolean)
    }

    interface RegisterView : BaseView {
        /**
         * These are declared as functions, not properties. An implementing class therefore cannot
         * also declare a property such as username, because its JVM getter getUsername would clash
         * with this function.
         */
        fun getUsername(): String
        fun getCode(): String
        fun getPassWord(): String
        fun getRePassWord(): String
        fun getPhone(): String
        /**
         * This overloads, rather than conflicts with, LoginView.showFailedError(String), so a
         * class implementing both views must supply both. The Bundle lets a presenter send several
         * keyed values alongside the Int, and both sides must agree on the keys.
         */
        fun showFailedError(type: Int, resultString: Bundle)

    }

    interface RegisterPresenter : BasePresenter<BaseView> {
        fun getCode(phon: String)
        fun register(bundle: Bundle, phone: String)
        fun getCode1()
        fun cancel()
        fun next()
        fun validateCode(b: Bundle)
    }

    interface UserAgreementView : BaseView {

    }

    /**
     * This is the only presenter whose type argument is its own view type. Code that expects a
     * BasePresenter<BaseView> will not accept it without a cast, because generic types are not
     * covariant unless BasePresenter declares them so.
     */
    interface UserAgreementPresenter : BasePresenter<UserAgreementView> {

    }

    interface AccountSecurityAcView : BaseView {

    }

    interface AccountSecurityAcPresenter : BasePresenter<BaseView> {
        fun getUserAuthMsgClick()
    }

    interface AccountChangePhoneAcView : BaseView {
        fun codeSend()

        /**
         * Returns Unit, while RegisterView and checkLoginPwdView declare getCode() returning
         * String. Kotlin cannot overload on return type alone, so no single class can implement
         * this view together with either of those.
         */
        fun getCode()

        fun checkCodeSuccess(type: String)
        fun changePhoneSuccess()
        fun changePhone(type: String)

    }

    interface AccountChangePhoneAcPresenter : BasePresenter<BaseView> {
        /**
         * The phone may be null in getCode, checkCode and checkNewPhoneCode, but it is non-null in
         * changePhone and isUser. A caller holding a nullable number must resolve it before the
         * last two calls.
         */
        fun getCode(phone: String?, type: String)
        fun checkCode(phone: String?, code: String, type: String)
        fun changePhone(phone: String, code: String, s: String)
        fun checkNewPhoneCode(phone: String?, code: String, type: String)
        fun isUser(phone: String)
    }

    interface setPayPwdPresenter : BasePresenter<BaseView> {
        fun set(bundle: Bundle)
        fun check(b: Bundle)
    }

    interface setPayPwdView : BaseView {
        fun sameBack()
        fun show(b: Bundle)
        /**
         * The pwd property is read-only and has no setter here, so the presenter can only read the
         * entered password. It receives results back through show(Bundle) or sameBack().
         */
        val pwd: String
    }

    interface AddressManageAcView : BaseView {

        fun refreshList(mutableList: MutableList<AddressBean>)
    }

    interface AddressManageAcPresenter : BasePresenter<BaseView> {
        fun getAddressList()
        fun setDefalut(id: String)
        fun delAddress(id: String)
        fun getIntegralAddressList()

    }

    interface AddressNewAcView : BaseView {

    }

    interface AddressNewAcPresenter : BasePresenter<BaseView> {
        fun saveAddress(address: AddressBean)
        fun updateAddress(address: AddressBean)
        fun saveIntegralAddress(address: AddressBean)
        fun updateIntegralAddress(address: AddressBean)

    }

    interface checkLoginPwdView : BaseView {
        fun getCode(): String
    }

    interface checkLoginPwdPresenter : BasePresenter<BaseView> {
        fun login()
    }

    interface CroupPurchaseACView : BaseView {

        fun refreshGroupList(groups: MutableList<GroupGoodBean>)

        fun setShopCartCount(i: Int)

    }

    interface CroupPurchaseACPresenter : BasePresenter<BaseView> {
        fun getGroupList(proID: String, groupID: String, g: Int)
        fun getShopCartCount()
    }

    interface GroupProductDetailACView : BaseView {
        fun putProduct(list: GroupGoodBean)
        fun checkProductResult(id: String)
        fun checkChildPression(user: User)
        fun setShopCartCount(i: Int)
        fun checkCertResult(user: User)
        fun noProduct()


    }

    interface GroupProductDetailACPresenter : BasePresenter<BaseView> {
        fun getProduct(proID: String)
        /**
         * Unlike ShopCartFrgPresenter.checkProduct, both ids here may be null and there is no
         * key-area argument. Implementations must therefore handle a missing id rather than rely
         * on the caller to check.
         */
        fun checkProduct(id: String?, changeId: String?)
        fun checkChildPression()
        fun getShopCartCount()
        fun checkCert()

    }

    /**
     * The view hands the presenter live Android widgets, a support-library FragmentManager and a
     * container id. Any use of them must happen on the main thread while the activity is alive. A
     * fragment transaction committed after the state has been saved throws IllegalStateException.
     */
    interface AuthenticationAcView : BaseView {
        val personalButton: Button
        val enterpriseButton: Button
        val fmMr: FragmentManager
        val contentId: Int
        val tab: LinearLayout

    }

    interface AuthenticationPresenter : BasePresenter<BaseView> {
        fun showFragment(button: Button, bundle: Bundle)
        fun setTabSelected(button: Button, bundle: Bundle)

    }

    interface EnterpriseAcView : BaseView {

    }

    interface EnterprisePresenter : BasePresenter<BaseView> {
        /**
         * The read-only List accepts a list of any PhotoInfo subtype without copying, but the
         * presenter cannot add elements to it. The three plain String parameters are positional
         * and can be swapped without a compile error.
         */
        fun uploadCompForApp(imageInfoList: List<PhotoInfo>, typeStrList: List<Int>, str: String, str1: String, str2: String, fmJson: String)
    }

    interface PersonalAcView : BaseView {

    }

    interface PersonalPresenter : BasePresenter<BaseView> {
        /**
         * Same rule as uploadCompForApp: any list of a PhotoInfo subtype is accepted
         * read-only.
         */
        fun uploadPerForApp(imageInfoList: List<PhotoInfo>,
                            typeStrList: List<Int>, str: String, userId: String)

    }
    /**
     * In this view and the personal-success view below, getPicList, getKeyArea and getRelativeId
     * return Unit and take an argument. Despite their prefix, they receive data from the presenter
     * like the set methods do.
     */
    interface AuthenticationFailAcView : BaseView {
        fun setFailPerIDNumber(string: String)
        fun setPerRg(b: Boolean)
        fun setComRg(b: Boolean)
        fun setFailComAuthWay(string: String)
        fun setType(i: Int)
        fun getPicList(list: List<String>)
        fun setCerDetail(jsonObject: JsonObject)
    }

    interface AuthenticationFailPresenter : BasePresenter<BaseView> {
        fun getCerDetail()

    }
    interface AuthenticationIngAcView : BaseView {
        fun setPerRg(b: Boolean)
        fun setComRg(b: Boolean)
        fun showCerDetail(data: JsonObject)
    }

    interface AuthenticationIngPresenter : BasePresenter<BaseView> {
        /**
         * AuthenticationEnterpriseSuccessPresenter and AuthenticationPersonalSuccessPresenter
         * declare the same getPerCerDetail(), so one class implementing several of these
         * interfaces satisfies them all with one method.
         */
        fun getPerCerDetail()

    }
    interface AuthenticationEnterpriseSuccessAcView : BaseView {

        fun setSuccessComAuthWay(string: String)

        fun setSuccessComName(string: String)
        fun setSuccessComRepresenter(string: String)

        fun setSuccessComRegistration(string: String)

        fun setType(i: Int)
        fun setSuccessComTime(string: String)

        fun setPicList(list: List<String>)
        fun setId(idNum: String)

        fun setUserId(userId: String)
    }
    interface AuthenticationEnterpriseSuccessPresenter : BasePresenter<BaseView> {
        fun getPerCerDetail()

    }
    interface AuthenticationPersonalSuccessAcView : BaseView {
        fun setIDNumber(string: String)

        fun getKeyArea(string: String)


        fun getPicList(list: List<String>)



        fun setPerName(string: String)
        fun getRelativeId(string: String)
        fun setPerDate(string: String)
    }
    interface AuthenticationPersonalSuccessPresenter : BasePresenter<BaseView> {
        fun getPerCerDetail()

    }

    interface OverbookingAcView : BaseView {
        /**
         * Takes a Gson JsonArray, not the org.json JSONArray used by the sub-account presenters.
         * The two types are unrelated and cannot be passed for one another.
         */
        fun setHBurrs(jsonArray: JsonArray)

        /**
         * Null and Gson's JsonNull are different values of this parameter, and an implementation
         * that treats both as "no parameters" must check for each.
         */
        fun setDeviceParams(jsonObject: JsonElement?)

        fun closeDeviceParams()

        fun orderAgain()
    }

    interface OverbookingAcPresenter : BasePresenter<BaseView> {
        /**
         * All four values are Strings taken by position, so a swapped pair of formulas compiles
         * unnoticed.
         */
        fun setBurrs(laydirection: String, flayer: String, fhformula: String, fvformula: String)
        fun saveOrder(order: ChildOrderModel)
        fun saveShopCart(order: ChildOrderModel)
        fun loadBurrs(flayer: String)
        fun loadDeviceParams()
        /**
         * The minimum and maximum limits travel as Strings in min-max, length-then-width order, so
         * an implementation must parse them. DeviceParamAcPresenter.saveDeviceParams takes the
         * same four values without the trailing Boolean.
         */
        fun saveDeviceParams(fminlength: String, fmaxlength: String, fminwidth: String, fmaxwidth: String, b: Boolean)
        fun modifyShopCart(order: ChildOrderModel)
    }

    interface SubAccountView : BaseView {

        fun setList(users: java.util.ArrayList<User>)

    }

    interface SubAccountAddView : BaseView {

        fun setTimer()

        fun getPhone(): String
    }

    interface SubAccountPresenter : BasePresenter<BaseView> {
        fun delete(customerId: String)

        fun getList()
    }
    interface SubAccountEditPresenter : BasePresenter<BaseView> {
        fun delete(customerId: String)
        /**
         * The permission ids come as an org.json JSONArray, while results elsewhere in these
         * contracts use Gson types. A caller holding a Gson JsonArray must rebuild it as a
         * JSONArray first.
         */
        fun save(id: String, password: String, permissionIds: JSONArray)
    }
    interface SubAccountAddPresenter : BasePresenter<BaseView> {
        fun getCode()

        fun isUser()
        /**
         * Both collections here are org.json types, a JSONArray and a JSONObject, alongside the
         * plain String code.
         */
        fun save(code: String, jsonarry: JSONArray, str: JSONObject)
    }

    interface ForgetView : BaseView {

        fun getPhone(): String
    }

    interface ForgetPresenter : BasePresenter<BaseView> {
        fun checkPhone()
    }

    interface MyBalanceAcView : BaseView {
        /**
         * Both values arrive as Strings, so a view that needs arithmetic on the balance or the
         * card count must parse them itself.
         */
        fun setBalance(accountBalance: String, cardCount: String)
    }

    interface MyBalancePresenter : BasePresenter<BaseView> {
        fun getBalance()
    }

    interface BalanceRechargeAcView : BaseView {
        fun checkSuccess()
        fun check()
        fun goAli(payInfo: String)
        /**
         * PayReq is the request object of the Tencent open SDK, while goAli receives only a
         * String. The two payment paths therefore give the view different shapes of data to
         * launch.
         */
        fun goWx(req: PayReq)
    }

    interface BalanceRechargePresenter : BasePresenter<BaseView> {
        fun rechargeWx(et: String)

        fun rechargeAli(et: String)
        fun checkPayOrder(orderNumber: String)
    }


    interface ChooseCardAcView : BaseView {
        fun show()
        /**
         * ArrayList in Kotlin is an alias of java.util.ArrayList, so this signature matches the
         * java.util.ArrayList parameters elsewhere in these contracts.
         */
        fun setBankCard(bankCards: ArrayList<BankCardBean>)
        fun check()
        fun checkSuccess()
    }

    interface ChooseCardPresenter : BasePresenter<BaseView> {
        fun getlist()
        /**
         * All five arguments are Strings, including the money amount. ConfirmOrderAcPresenter
         * passes recharge amounts as Double instead, so callers switching between them must
         * convert.
         */
        fun recharge(payerId: String, transharam: String, orderNumber: String, bankCardBindId: String, rechargeMoney: String)

        fun payBankDeductions(verifyCode: String)
        fun checkPayOrder(orderNumber: String)
    }


    interface AddCardAcView : BaseView {
        fun setType(msg: String, cardType: String)
        fun show(bankID: String)
        fun showErr()
    }

    interface AddCardPresenter : BasePresenter<BaseView> {
        fun getCardType(id: String)
        /**
         * Six String arguments by position, where the phone, name and id number can be exchanged
         * without a compile error. Named arguments avoid that.
         */
        fun binding(bindPayerId: String, transharam: String, orderNumber: String, phone: String, name: String, idNumber: String)
        fun checkCard(bankID: String, s: String, et: String)

    }


    interface AddCardChoosePresenter : BasePresenter<BaseView> {
        fun getBank()
    }

    interface MobileVerificationAcView : BaseView {

    }

    interface MobileVerificationPresenter : BasePresenter<BaseView> {

    }

    interface ConfirmOrderAcView : BaseView {
        fun saveResultBack(check: PayResultBean)
        fun checkOrder()
        fun toSeeOrder()
        fun refreshCardList(bankCards: MutableList<BankCardBean>)
        fun setBalance(accountBalance: String)
        fun doSaveOrder()
        /**
         * Both address setters accept null, so the view must handle the case of no address while
         * still letting the order flow continue or stop.
         */
        fun setDefaultAddress(dAddress: AddressBean?)
        fun setOneAddress(dAddress: AddressBean?)
        fun toPay(data: BalanceRechargeBean)
        fun setIsPayPwd(auth: User)
        fun clearPwd()
        fun payOrder(order: String, keyarea: Int)
    }

    interface ConfirmOrderAcPresenter : BasePresenter<BaseView> {
        fun checkOrder(id: String, changeId: String)

        fun checkOrderPay(order: String, keyarea: Int)
        fun getBalance()
        /**
         * The order total, price and freight are Strings, while the child orders arrive as a
         * MutableList that the implementation is allowed to modify.
         */
        fun saveorder(id: String, number: String, price: String, freight: String, order: MutableList<ChildOrderModel>)

        fun getBankCard()
        fun payBankDeductions(orderNumber: String, bankCardBindId: String, transamt: Double, verifyCheckCode: String, merverifycode: String)
        /**
         * mixPay takes two amounts, rechargeMoney and famount, whereas thirdPay has no famount.
         * Otherwise their parameters match in order, so a call moved from one to the other must
         * drop or add the seventh argument.
         */
        fun mixPay(orderNumber: String, membercode: String, reqsn: String, bankCardBindId: String, rechargeMoney: Double, transharam: String, famount: Double, fPayType: Int, keyarea: Int)

        fun thirdPay(orderNumber: String, membercode: String, reqsn: String, bankCardBindId: String, rechargeMoney: Double, transharam: String, fPayType: Int, keyarea: Int)

        /**
         * Here the amount is a Double and the order area is an Int, while checkOrderPay names the
         * same kind of area value keyarea.
         */
        fun balancePay(forderId: String, famount: Double, fpaypassword: String, forderarea: Int)

        fun getIsPayPwd()

        fun getDefaultAddress(fgroupareaid: Int)

        fun getOneAddress(id: String)

    }

    interface PaymentStmtAcPresenter : BasePresenter<BaseView> {
        /**
         * The Excel export methods, and PaymentStmtPresenter.getData below, each take the same
         * pair of date Strings in the same order. Any format the server expects has to be produced
         * by the caller.
         */
        fun excel(dateChose: String, dateChose1: String)
        fun consumeExcel(dateChose: String, dateChose1: String)
    }

    interface PaymentStmtACView : BaseView {
        fun downloadExcel(picUrl: String?)
    }

    interface PaymentStmtPresenter : BasePresenter<BaseView> {
        fun getData(dateChose: String, dateChose1: String)
    }

    interface PaymentStmtView : BaseView {
        fun setData(data: StatementBean)
    }

    interface IntegralPresenter : BasePresenter<BaseView> {
        fun getIntegral()
        /**
         * Because the parameter names are upper case, callers using named arguments must write
         * TYPE =, PAGE_NO = and PAGE_COUNT = exactly. An override that renames them draws a
         * compiler warning.
         */
        fun getIntegralList(TYPE: Int,PAGE_NO : Int,PAGE_COUNT : Int)
        fun getIntegralListMore(TYPE: Int,PAGE_NO:Int,PAGE_COUNT:Int)
    }

    interface RemainderListPresenter : BasePresenter<BaseView> {
        /**
         * TYPE is a Boolean here but an Int in IntegralPresenter, so the two list contracts cannot
         * share one implementation signature.
         */
        fun getRemainderList(PAGE_NO:Int, PAGE_COUNT:Int, TYPE:Boolean)
        fun getRemainderListMore(PAGE_NO:Int, PAGE_COUNT:Int, TYPE:Boolean)
    }
    interface RemainderView: BaseView{
        /**
         * Results are passed to the view as raw Gson JsonObject trees, so parsing the fields
         * happens in the view rather than in the presenter.
         */
        fun setRemainderList(result : JsonObject)
        fun setRemainderListMore(result : JsonObject)
    }
    interface IntegralView: BaseView{
        fun setIntegral(data: User)
        fun setIntegralList(result: JsonObject)
        fun setIntegralListMore(result: JsonObject)
    }

    interface OrderSubFrgView : BaseView {
        fun refreshList(data: MutableList<MyOrderBean>)
        /**
         * refreshList and refreshList2 take different element types, MyOrderBean and
         * ChildOrderModel. They are fed by getOrderList and getOrderList2 respectively.
         */
        fun refreshList2(data: MutableList<ChildOrderModel>)
    }

    interface OrderSubFrgPresenter : BasePresenter<BaseView> {
        fun getOrderList(status: String, pageNum: Int, pageSize: Int)
        fun getOrderList2(orderId: String, status: String, pageNum: Int, pageSize: Int)
        /**
         * There are nine parameters, with the five size filters all passed as Strings by position.
         * For example, a box length and a box width given in reverse order would compile.
         */
        fun getOrderList2ForActivity(s: String, searchStr: String, pageNum: Int, pageSize: Int, boxlength: String, boxwidth: String, boxheight: String, materiallength: String, materialwidth: String)
    }

    interface OrderDetailACView : BaseView {
        fun delivOrder()
        fun doOverBook(product: GroupGoodBean)
        fun toOverBook(msg: String)
    }

    interface OrderDetailACPresenter : BasePresenter<BaseView> {
        fun delivOrder(id: String)
        fun checkOrder(proId: String, ftype: String)
        fun loadGoodDetail(order: ChildOrderModel)
    }

    interface BankCardView : BaseView {

        fun setBankCard(bankCards: ArrayList<BankCardBean>)
    }

    interface BankCardPresenter : BasePresenter<BaseView> {
        fun getBankCard()
        fun deleteBankCard(id: String, bindPayerId: String, s: String)
    }

    interface IntegralMallGoodDetailACView : BaseView {
        fun setGoodId2(msg: String)
        fun setGoodTypeName(msg: String)
        fun setNum(msg: Int)

        fun setShipType(msg: Int)

        fun setGoodsName(msg: String)
        /**
         * setTvPrice, setTvPoints and setTvMoney each take two Strings, so the split between the
         * two parts is decided by the presenter.
         */
        fun setTvPrice(msg: String, msg1: String)
        fun setTvPoints(msg: String, msg1: String)
        fun setTvMoney(msg: String, msg1: String)
        fun setSpecChache(data: JsonObject)
        fun setGoodsDetailPicList(picList: List<IntegralGoodDetailBean.GoodMainPic>)
        fun setGoodsMainPicList(list: List<IntegralGoodDetailBean.GoodMainPic>)
        fun setGoodsAttrList(attrList: List<IntegralGoodDetailBean.GoodAttr>)
        fun order()

        /**
         * Both lists use types nested inside IntegralGoodDetailBean.GoodDeatail, so their shape
         * follows that bean.
         */
        fun setSpecMapList(goodsSpecList: List<IntegralGoodDetailBean.GoodDeatail.SpecMap>)
        fun setSpecPriceChacheList(specPriceList: List<IntegralGoodDetailBean.GoodDeatail.Value>)
    }

    interface IntegralMallGoodDetailPresenter : BasePresenter<BaseView> {
        fun getGoodDetail(id: String)
    }

    interface IntegralMallConfirmOrderACView : BaseView {
        fun closeLoadingView()

        fun showLoadingView()
        fun setDefaultAddress(bean: AddressBean)

        /**
         * The balance travels as a String while points travel as a Double, both here and in
         * compareBalance and compareIntegral.
         */
        fun setAvaliableBalance(s: String)
        fun setAvaliablePoints(d: Double)
        fun compareBalance(s: String)

        fun compareIntegral(d: Double)

        fun showRechargeDialog()

        fun showPwd()

        fun setPVisible(b: Boolean)

        fun placeOrder(s: String)

        fun paySuccess()

    }

    interface IntegralMallConfirmOrderPresenter : BasePresenter<BaseView> {
        fun loadAddress(id: String)
        fun getIntegralAddressList()

        fun getUserAuthMsgClick(s: String)

        fun getBalance()

        fun getIntegral()

        /**
         * This method has twenty-one positional parameters. The six address values may be null,
         * and the amount and points are Longs while the price and balance are Doubles. Named
         * arguments keep the many adjacent Strings from being swapped silently.
         */
        fun integralPlaceOrder(payPassword: String, amount: Long, goodId: String, goodName: String, goodType: String,
                               goodTypeName: String, goodPrice: Double, payType: Int, integral: Long,
                               balance: Double, shipType: Int, specName: String, specValue: String,
                               consignee: String?, contactWay: String?, addressDetail: String?, codeProvince: String?,
                               addressRemark: String?, addressId: String?, url: String, status: Int)

        fun getUserAuthMsgClick2()
        fun getUserAuthMsgClick3()
    }

    interface IntegralIndexFrgView : BaseView {
        fun setTab(labelData: List<IntegralLabelBeans.IntegralLabelBean>)
        fun setImageSource(urls: List<FlashShowEntry>)
        fun setHotView(data: List<IntegralIndexBeans.IntegralIndexBean>)
        fun setLikeView(data: List<IntegralIndexBeans.IntegralIndexBean>)
    }

    interface IntegralIndexFrgPresenter : BasePresenter<BaseView> {
        fun getTabList()
        fun getImage()
        fun getHotList()
        fun getLikeList()
    }


    interface IntegralIndexSearchFrgView : BaseView {
        fun setView(data: ClassifyBeans)

    }

    interface IntegralIndexSearchFrgPresenter : BasePresenter<BaseView> {
        fun getSearchList()

    }

    interface IntegralGoodsListFrgView : BaseView {
        /**
         * Both callbacks take the concrete ArrayList plus an Int, so a view can tell how the
         * delivered page relates to the total.
         */
        fun setList(goodsSearchs: ArrayList<IntegralIndexBeans.IntegralIndexBean>, ALL: Int)
        fun getSearchListMore(goodsSearchs: ArrayList<IntegralIndexBeans.IntegralIndexBean>, ALL: Int)
    }

    interface IntegralGoodsListFrgPresenter : BasePresenter<BaseView> {
        /**
         * Both list methods take the same eight arguments in the same order, including three Int
         * sort flags in a row. A loader for the next page can therefore forward its first-page
         * arguments with only current changed.
         */
        fun getSearchList(goodName: String, goodTypeThree: String, current: Int, defaultSort: Int, saleSort: Int, priceSort: Int, labelId: String, goodTypeOne: String)

        fun getIntegralListMore(goodName: String, goodTypeThree: String, current: Int, defaultSort: Int, saleSort: Int, priceSort: Int, labelId: String, goodTypeOne: String)
    }

    interface IntegralMallOrderFrgView : BaseView {

    }

    interface IntegralMallOrderPresenter : BasePresenter<BaseView> {

    }

    interface IntegralMallOrderSubFrgView : BaseView {
        fun setOrderList(data: List<IntegralOrderBean>)


    }

    interface IntegralMallOrderSubPresenter : BasePresenter<BaseView> {
        /**
         * The leading String may be null, while status and the page values are required Ints.
         */
        fun getOrderList(s: String?, status: Int, pageNo: Int, pageSize: Int)
    }

    interface IntegralMallOrderDetailACView : BaseView {

        fun setView(data: IntegralDetailBean)
    }

    interface IntegralMallOrderDetailPresenter : BasePresenter<BaseView> {
        fun getOrderDetail(orderNo: String)

    }

    interface DeviceParamAcView : BaseView {
        fun setDeviceParams(jsonObject: JsonElement?)
    }

    interface DeviceParamAcPresenter : BasePresenter<BaseView> {
        fun loadDeviceParams()
        fun saveDeviceParams(fminlength: String, fmaxlength: String, fminwidth: String, fmaxwidth: String)
    }

    interface UserDataAcView : BaseView {

        fun setPic(jo: JsonObject)
        fun saveImageSuccess()
        fun setAuth(user: User)

    }

    interface UserDataAcPresenter : BasePresenter<BaseView> {
        fun checkAuth()
        /**
         * The photo list may be null, and it may also be empty. An implementation must handle both
         * cases before it uploads anything.
         */
        fun uploadPic(resultList: List<PhotoInfo>?)


    }

    interface CompanyInfoAcView : BaseView {

        fun putInfo(userInfo: UserInfoBean)
        fun setAuthInfo(user: User)

        fun setDefault(mutableList: MutableList<AddressBean>)

    }

    interface CompanyInfoAcPresenter : BasePresenter<BaseView> {
        fun loadUserInfo()
        fun saveUserInfo(userInfo: UserInfoBean)

        fun getAddress()

        fun loadUserInfoFromMySql()

    }

    interface IntegralPaySuccessAcView : BaseView {

    }

    interface IntegralPaySuccessPresenter : BasePresenter<BaseView> {

    }

    interface IntegralProductDownAcView : BaseView {

    }

    interface IntegralProductDownPresenter : BasePresenter<BaseView> {

    }
}
