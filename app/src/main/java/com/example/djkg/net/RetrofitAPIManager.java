/*
 * Wraps one Retrofit ApiService in a lazily created singleton and gives each backend call its own
 * method. A typical method puts its arguments into a fresh org.json JSONObject, together with
 * values read at call time from the "user" shared-preferences store such as userId, keyarea or
 * orderarea. It turns that object's text into a UTF-8 JSON RequestBody through getRequestBody and
 * hands the resulting Observable and the caller's Subscriber to toSubscribe, which runs the HTTP
 * call on the io scheduler and delivers results on the Android main thread. Methods therefore
 * return nothing, and callers learn the outcome only through the Subscriber. A few methods
 * serialize beans with Gson or send caller-built multipart parts instead, and every request goes
 * through the OkHttpClient that genericClient builds.
 */
package com.example.djkg.net;

import com.example.djkg.application.CRMApplication;
import com.example.djkg.bean.AddressBean;
import com.example.djkg.bean.BalanceRechargeBean;
import com.example.djkg.bean.BankCardBean;
import com.example.djkg.bean.ChildOrderModel;
import com.example.djkg.bean.ClassifyBeans;
import com.example.djkg.bean.GoodsSearchs;
import com.example.djkg.bean.GroupGoodBean;
import com.example.djkg.bean.IntegralDetailBean;
import com.example.djkg.bean.IntegralGoodDetailBean;
import com.example.djkg.bean.IntegralIndexBeans;
import com.example.djkg.bean.IntegralLabelBeans;
import com.example.djkg.bean.IntegralMallAppOrderBean;
import com.example.djkg.bean.OrderBackIdBean;
import com.example.djkg.bean.OrderBean;
import com.example.djkg.bean.PayResultBean;
import com.example.djkg.bean.ShopCartBean;
import com.example.djkg.bean.StatementBean;
import com.example.djkg.bean.User;
import com.example.djkg.bean.UserInfoBean;
import com.example.djkg.bean.VersionBean;
import com.example.djkg.util.Constant;
import com.example.djkg.util.MD5helper;
import com.example.djkg.util.SharedPreferencesManager;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Public request methods keep everything they build in local variables, so several calls can be in
 * flight at once; the inputs they share are mApiService and the shared-preferences values they
 * read on each call.
 */
public class RetrofitAPIManager {


    private Format format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Retrofit proxy for ApiService, created once in the constructor; each request method picks
     * one of its endpoint methods and passes it the body it built.
     */
    private ApiService mApiService;

    /**
     * Connect timeout in seconds, used by genericClient.
     */
    private static final int CONN_TIMEOUT = 10;
    /**
     * Seconds allowed while reading, and also used as the write timeout, because genericClient
     * passes this one constant to both settings.
     */
    private static final int READ_TIMEOUT = 20;
    RequestBody body;
    private String ver;
    /**
     * volatile makes the fully built instance visible to other threads before they can see a
     * non-null reference, which the unlocked first check in getInstance relies on.
     */
    private static volatile RetrofitAPIManager mInstance;

    /**
     * Private so that getInstance is the only way to get an object; the base URL property is read
     * here once, so changing djkg.baseUrl after the first getInstance call has no effect on the
     * existing instance.
     */
    private RetrofitAPIManager() {
        // Retrofit rejects a base URL whose path does not end in a slash, so a value given through
        // the system property must keep the trailing slash. StringConverterFactory is the only
        // converter factory added here, and RxJavaCallAdapterFactory is what lets ApiService
        // methods return rx Observables.
        Retrofit retrofit = new Retrofit.Builder()
                // the system property djkg.baseUrl points the app at another backend (tests: one on this machine)
                .baseUrl(System.getProperty("djkg.baseUrl", "https://app.example/"))
                .addConverterFactory(StringConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .client(genericClient())
                .build();
        mApiService = retrofit.create(ApiService.class);
        ver = Constant.url.Ver;
    }

    /**
     * Lazily creates the single instance with double-checked locking: once it exists, callers take
     * no lock, and only threads that still see null contend for the class monitor.
     */
    public static RetrofitAPIManager getInstance() {
        if (mInstance == null) {
            synchronized (RetrofitAPIManager.class) {
                // Checked again under the lock because two threads may both have passed the outer
                // check; without this the second would build another Retrofit and replace the
                // instance the first one created.
                if (mInstance == null) {
                    mInstance = new RetrofitAPIManager();
                }
            }
        }
        return mInstance;
    }


    /**
     * Public and static, so code elsewhere can build clients with the same settings; each call
     * builds a new OkHttpClient with its own connection pool rather than sharing one.
     */
    public static OkHttpClient genericClient() {
        OkHttpClient httpClient = new OkHttpClient.Builder()
                .connectTimeout(CONN_TIMEOUT, TimeUnit.SECONDS)
                .writeTimeout(READ_TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(READ_TIMEOUT, TimeUnit.SECONDS)
                .addInterceptor(new ParamsInterceptor())
                .addNetworkInterceptor(new HttpLoggingInterceptor())
                .build();
        return httpClient;
    }


    /**
     * The argument named type is sent as the phone field, and it is the only field in the body.
     */
    public void isUser(Subscriber<BaseResponse<String>> subscriber, String type) {
        JSONObject jsonObject = new JSONObject();
        // If a put throws JSONException (org.json does this for a null key or a NaN or infinite
        // double), the catch prints the trace and no request is made, so the subscriber gets no
        // callback at all; most methods below use this same try and catch shape.
        try {
            jsonObject.put("phone", type);
            Observable<BaseResponse<String>> observable = mApiService.isUser(getRequestBody(jsonObject.toString()));
            toSubscribe(observable, subscriber);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    //获取验证码
    public void getCode(Subscriber<BaseResponse<String>> subscriber, String phone, String type) {
        // Passing null for either argument drops that key from the body, because org.json's put
        // removes the mapping when the value is null; this holds for every put in this class.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("phone", phone);
            jsonObject.put("type", type);
            Observable<BaseResponse<String>> observable = mApiService.getCode(getRequestBody(jsonObject.toString()));
            toSubscribe(observable, subscriber);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //检查验证码
    public void checkPhoneCode(Subscriber<BaseResponse<String>> subscriber, String phone, String phoneCode, String type) {
        // phoneCode is sent exactly as given, with no hashing or trimming, beside the same phone
        // and type fields that getCode sends.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("phone", phone);
            jsonObject.put("phoneCode", phoneCode);
            jsonObject.put("type", type);
            Observable<BaseResponse<String>> observable = mApiService.checkPhoneCode(getRequestBody(jsonObject.toString()));
            toSubscribe(observable, subscriber);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    /**
     * Mixes caller values with the stored user id: fphone, fkey and foldKey come from the
     * arguments, while fuserId is read from shared preferences at call time.
     */
    public void changePhone(Subscriber<BaseResponse<String>> subscriber, String fphone, String fkey, String foldKey) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("fphone", fphone);
            jsonObject.put("fuserId", SharedPreferencesManager.getInstance().getData(CRMApplication.Companion.getInstance(), "user", "userId"));
            jsonObject.put("fkey", fkey);
            // This key is spelled loginTpye, unlike the loginType key used by Login and Login1,
            // and its value is a fixed string.
            jsonObject.put("loginTpye", "APP");
            jsonObject.put("foldKey", foldKey);
            Observable<BaseResponse<String>> observable = mApiService.changePhone(getRequestBody(jsonObject.toString()));
            toSubscribe(observable, subscriber);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    //注册
    public void register(Subscriber<BaseResponse<User>> subscriber, String key, JSONObject outerUserJson, String registerType) {
        // outerUserJson is put as a JSONObject, so it is nested as an object in the body rather
        // than sent as a quoted string; a null value drops the key.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("key", key);
            jsonObject.put("outerUserJson", outerUserJson);
            jsonObject.put("registerType", registerType);
            Observable<BaseResponse<User>> observable = mApiService.register(getRequestBody(jsonObject.toString()));
            toSubscribe(observable, subscriber);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    //注销
    public void cancel(Subscriber<BaseResponse<String>> subscriber, String phone, String phoneCode) {
        // Only phone and phoneCode are sent; no stored user id is added, so the phone number is
        // what names the account in this body.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("phone", phone);
            jsonObject.put("phoneCode", phoneCode);
            Observable<BaseResponse<String>> observable = mApiService.cancel(getRequestBody(jsonObject.toString()));
            toSubscribe(observable, subscriber);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Sends username, the password after MD5helper.MD5, and the login type from the parameter
     * spelled loginTpye under the key loginType; the plain password never enters the JSON body.
     */
    public void Login(Subscriber<BaseResponse<String>> subscriber, String username, String pwd, String loginTpye) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("username", username);
            jsonObject.put("password", MD5helper.MD5(pwd));
            jsonObject.put("loginType", loginTpye);
            Observable<BaseResponse<User>> observable = mApiService.login(getRequestBody(jsonObject.toString()));
            toSubscribe(observable, subscriber);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Code-based login: the parameter named username is sent under the key phone, and phoneCode
     * goes as given, while Login passes its password through MD5helper.MD5.
     */
    public void Login1(Subscriber<BaseResponse<String>> subscriber, String username, String phoneCode, String loginTpye) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("phone", username);
            jsonObject.put("phoneCode", phoneCode);
            jsonObject.put("loginType", loginTpye);
            Observable<BaseResponse<User>> observable = mApiService.login1(getRequestBody(jsonObject.toString()));
            toSubscribe(observable, subscriber);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //退出
    public void logout(Subscriber<BaseResponse<String>> subscriber) {
        // No request body is built; ApiService.logout is called with no arguments.
        Observable<BaseResponse<String>> observable = mApiService.logout();
        toSubscribe(observable, subscriber);
    }

    /**
     * Only newPayPassword goes through MD5helper.MD5; key and phone are sent as given.
     */
    public void setPayPassword(Subscriber<BaseResponse<String>> subscriber, String key, String phone, String newPayPassword) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("key", key);
            jsonObject.put("phone", phone);
            jsonObject.put("newPayPassword", MD5helper.MD5(newPayPassword));
            Observable<BaseResponse<String>> observable = mApiService.setPayPassword(getRequestBody(jsonObject.toString()));
            toSubscribe(observable, subscriber);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    //修改密码
    public void modifyPassword(Subscriber<BaseResponse<String>> subscriber, String oldPassword, String newPassword) {
        // No user id is added here; the body holds just the two password fields.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("oldPassword", oldPassword);
            jsonObject.put("newPassword", MD5helper.MD5(newPassword));
            Observable<BaseResponse<String>> observable = mApiService.modifyPassword(getRequestBody(jsonObject.toString()));
            toSubscribe(observable, subscriber);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    /**
     * newPassword goes through MD5helper.MD5 while key and phone are sent as given; this reset
     * path takes no old password at all.
     */
    public void resetPwd(Subscriber<BaseResponse<String>> subscriber, String key, String phone, String newPassword) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("key", key);
            jsonObject.put("phone", phone);
            jsonObject.put("newPassword", MD5helper.MD5(newPassword));
            Observable<BaseResponse<String>> observable = mApiService.resetPwd(getRequestBody(jsonObject.toString()));
            toSubscribe(observable, subscriber);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    //修改支付密码
    public void modifyPayPassword(Subscriber<BaseResponse<String>> subscriber, String oldPayPassword, String newPayPassword) {
        // Carries no user id, while changePayPassword below sends the same two pay-password fields
        // plus userId.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("oldPayPassword", oldPayPassword);
            jsonObject.put("newPayPassword", newPayPassword);
            Observable<BaseResponse<String>> observable = mApiService.modifyPayPassword(getRequestBody(jsonObject.toString()));
            toSubscribe(observable, subscriber);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    //修改支付密码
    public void changePayPassword(Subscriber<BaseResponse<String>> subscriber, String userId, String oldPayPassword, String newPayPassword) {
        // userId comes from the argument rather than from shared preferences, together with both
        // pay-password fields.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userId", userId);
            jsonObject.put("oldPayPassword", oldPayPassword);
            jsonObject.put("newPayPassword", newPayPassword);
            Observable<BaseResponse<String>> observable = mApiService.changePayPassword(getRequestBody(jsonObject.toString()));
            toSubscribe(observable, subscriber);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    //修改密码检查老密码
    public void checkPassword(Subscriber<BaseResponse<String>> subscriber, String userId, String oldPassword) {
        // oldPassword goes through MD5helper.MD5, the same transform Login applies, so for the
        // same input the value sent matches what Login sends.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userId", userId);
            jsonObject.put("oldPassword", MD5helper.MD5(oldPassword));
            Observable<BaseResponse<String>> observable = mApiService.checkPassword(getRequestBody(jsonObject.toString()));
            toSubscribe(observable, subscriber);
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    //修改密码检查老的支付密码
    public void checkPayPassword(Subscriber<BaseResponse<String>> subscriber, String userId, String oldPayPassword) {
        // oldPayPassword goes through MD5helper.MD5, as the pay password does in
        // integralPlaceOrder and payBlance.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userId", userId);
            jsonObject.put("oldPayPassword", MD5helper.MD5(oldPayPassword));
            Observable<BaseResponse<JsonObject>> observable = mApiService.checkPayPassword(getRequestBody(jsonObject.toString()));
            toSubscribe(observable, subscriber);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    //首页轮播图
    public void getIndexSlideImage(Subscriber<BaseResponse<JsonArray>> subscriber, String fclient, String fbooth) {
        // farea and fkeyarea both get the stored orderarea value, read twice from shared
        // preferences; fclient and fbooth come from the caller.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("farea", SharedPreferencesManager.getInstance().getData(CRMApplication.Companion.getInstance(), "user", "orderarea"));
            jsonObject.put("fclient", fclient);
            jsonObject.put("fbooth", fbooth);
            jsonObject.put("fkeyarea", SharedPreferencesManager.getInstance().getData(CRMApplication.Companion.getInstance(), "user", "orderarea"));
            Observable<BaseResponse<JsonArray>> observable = mApiService.getSlideShow(getRequestBody(jsonObject.toString()));
            toSubscribe(observable, subscriber);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    //首页轮播图
    public void getIndexSlideImage1(Subscriber<BaseResponse<JsonArray>> subscriber, String fclient, String fbooth) {
        // Same body shape and same getSlideShow endpoint as getIndexSlideImage, except that farea
        // and fkeyarea are fixed literals instead of the stored orderarea, so the request does not
        // depend on the signed-in user's area.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("farea", "3303");
            jsonObject.put("fclient", fclient);
            jsonObject.put("fbooth", fbooth);
            jsonObject.put("fkeyarea", "3303");
            Observable<BaseResponse<JsonArray>> observable = mApiService.getSlideShow(getRequestBody(jsonObject.toString()));
            toSubscribe(observable, subscriber);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    //首页商城轮播图
    public void getIndexMallSlideImage(Subscriber<BaseResponse<JsonArray>> subscriber, String fclient, String fbooth) {
        // Identical body to getIndexSlideImage, including the stored orderarea in farea and
        // fkeyarea; only the endpoint differs.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("farea", SharedPreferencesManager.getInstance().getData(CRMApplication.Companion.getInstance(), "user", "orderarea"));
            jsonObject.put("fclient", fclient);
            jsonObject.put("fbooth", fbooth);
            jsonObject.put("fkeyarea", SharedPreferencesManager.getInstance().getData(CRMApplication.Companion.getInstance(), "user", "orderarea"));
            Observable<BaseResponse<JsonArray>> observable = mApiService.getMallSlideShow(getRequestBody(jsonObject.toString()));
            toSubscribe(observable, subscriber);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    //组合商品的分类
    public void initClassify(Subscriber<BaseResponse<ClassifyBeans>> subscriber) {
        // No request body; the call takes no arguments.
        Observable<BaseResponse<ClassifyBeans>> observable = mApiService.initClassify();
        toSubscribe(observable, subscriber);
    }


    public void loadIntegralUserAddress(Subscriber<BaseResponse<ArrayList<AddressBean>>> subscriber) {
        // Unlike most methods, only the put sits inside the try: the request below is sent even if
        // the put fails, and the body is then an empty JSON object.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("fkeyarea", SharedPreferencesManager.getInstance().getData(CRMApplication.Companion.getInstance(), "user", "keyarea"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Observable<BaseResponse<ArrayList<AddressBean>>> observable = mApiService.loadIntegralUserAddress(getRequestBody(jsonObject.toString()));
        toSubscribe(observable, subscriber);

    }

    /**
     * Same body as loadIntegralUserAddress, with the stored keyarea as fkeyarea and the request
     * sent outside the try; only the endpoint differs.
     */
    public void loadUserAddress(Subscriber<BaseResponse<ArrayList<AddressBean>>> subscriber) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("fkeyarea", SharedPreferencesManager.getInstance().getData(CRMApplication.Companion.getInstance(), "user", "keyarea"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Observable<BaseResponse<ArrayList<AddressBean>>> observable = mApiService.loadUserAddress(getRequestBody(jsonObject.toString()));
        toSubscribe(observable, subscriber);

    }

    /**
     * Looks up one address by fid, scoped by the stored keyarea; the subscriber still takes the
     * same list type as loadUserAddress.
     */
    public void loadUserOneAddress(Subscriber<BaseResponse<ArrayList<AddressBean>>> subscriber, String fid) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("fid", fid);
            jsonObject.put("fkeyarea", SharedPreferencesManager.getInstance().getData(CRMApplication.Companion.getInstance(), "user", "keyarea"));
            Observable<BaseResponse<ArrayList<AddressBean>>> observable = mApiService.loadUserOneAddress(getRequestBody(jsonObject.toString()));
            toSubscribe(observable, subscriber);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies each AddressBean field under its own key and adds fkeyarea from shared preferences,
     * not from the bean; a getter returning null drops that key. A null address throws
     * NullPointerException, which the JSONException catch does not handle, so it reaches the
     * caller.
     */
    public void saveAddress(Subscriber<BaseResponse<String>> subscriber, AddressBean address) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("fconsignee", address.getFconsignee());
            jsonObject.put("fcontactway", address.getFcontactway());
            jsonObject.put("fprovincename", address.getFprovincename());
            jsonObject.put("fcityname", address.getFcityname());
            jsonObject.put("fareaname", address.getFareaname());
            jsonObject.put("ftownname", address.getFtownname());
            jsonObject.put("flnglat", address.getFlnglat());
            jsonObject.put("faddressdetail", address.getFaddressdetail());
            jsonObject.put("faddressremark", address.getFaddressremark());
            jsonObject.put("fkeyarea", SharedPreferencesManager.getInstance().getData(CRMApplication.Companion.getInstance(), "user", "keyarea"));
            jsonObject.put("fdefault", address.getFdefault());
            Observable<BaseResponse<String>> observable = mApiService.saveAddress(getRequestBody(jsonObject.toString()));
            toSubscribe(observable, subscriber);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the same fields as saveAddress except ftownname, which is left out, and posts them to
     * saveIntegralAddress.
     */
    public void saveIntegralAddress(Subscriber<BaseResponse<String>> subscriber, AddressBean address) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("fconsignee", address.getFconsignee());
            jsonObject.put("fcontactway", address.getFcontactway());
            jsonObject.put("fprovincename", address.getFprovincename());
            jsonObject.put("fcityname", address.getFcityname());
            jsonObject.put("fareaname", address.getFareaname());
            jsonObject.put("flnglat", address.getFlnglat());
            jsonObject.put("faddressdetail", address.getFaddressdetail());
            jsonObject.put("faddressremark", address.getFaddressremark());
            jsonObject.put("fkeyarea", SharedPreferencesManager.getInstance().getData(CRMApplication.Companion.getInstance(), "user", "keyarea"));
            jsonObject.put("fdefault", address.getFdefault());
            Observable<BaseResponse<String>> observable = mApiService.saveIntegralAddress(getRequestBody(jsonObject.toString()));
            toSubscribe(observable, subscriber);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    //更新地址
    public void updateAddress(Subscriber<BaseResponse<String>> subscriber, AddressBean address) {
        // Like saveAddress plus fid, which names the record to update; ftownname is not sent here.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("fid", address.getFid());
            jsonObject.put("fconsignee", address.getFconsignee());
            jsonObject.put("fcontactway", address.getFcontactway());
            jsonObject.put("fprovincename", address.getFprovincename());
            jsonObject.put("fcityname", address.getFcityname());
            jsonObject.put("fareaname", address.getFareaname());
            jsonObject.put("flnglat", address.getFlnglat());
            jsonObject.put("faddressdetail", address.getFaddressdetail());
            jsonObject.put("faddressremark", address.getFaddressremark());
            jsonObject.put("fkeyarea", SharedPreferencesManager.getInstance().getData(CRMApplication.Companion.getInstance(), "user", "keyarea"));
            jsonObject.put("fdefault", address.getFdefault());
            Observable<BaseResponse<String>> observable = mApiService.updateAddress(getRequestBody(jsonObject.toString()));
            toSubscribe(observable, subscriber);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike updateAddress, this sends ftownname and adds no fkeyarea from shared preferences.
     */
    public void updateIntegralUserAddress(Subscriber<BaseResponse<String>> subscriber, AddressBean address) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("fcontactway", address.getFcontactway());
            jsonObject.put("fid", address.getFid());
            jsonObject.put("fprovincename", address.getFprovincename());
            jsonObject.put("fcityname", address.getFcityname());
            jsonObject.put("fareaname", address.getFareaname());
            jsonObject.put("ftownname", address.getFtownname());
            jsonObject.put("flnglat", address.getFlnglat());
            jsonObject.put("faddressdetail", address.getFaddressdetail());
            jsonObject.put("faddressremark", address.getFaddressremark());
            jsonObject.put("fdefault", address.getFdefault());
            jsonObject.put("fconsignee", address.getFconsignee());
            Observable<BaseResponse<String>> observable = mApiService.updateIntegralUserAddress(getRequestBody(jsonObject.toString()));
            toSubscribe(observable, subscriber);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //设置默认地址
    public void setDefaultAddress(Subscriber<BaseResponse<String>> subscriber, String fid) {
        // Sends only the chosen address id and the stored keyarea.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("fid", fid);
            jsonObject.put("fkeyarea", SharedPreferencesManager.getInstance().getData(CRMApplication.Companion.getInstance(), "user", "keyarea"));
            Observable<BaseResponse<String>> observable = mApiService.setDefaultAddress(getRequestBody(jsonObject.toString()));
            toSubscribe(observable, subscriber);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    //删除地址
    public void delUserAddress(Subscriber<BaseResponse<String>> subscriber, String fid) {
        // Same two fields as setDefaultAddress, fid and the stored keyarea, sent to the delete
        // endpoint.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("fid", fid);
            jsonObject.put("fkeyarea", SharedPreferencesManager.getInstance().getData(CRMApplication.Companion.getInstance(), "user", "keyarea"));
            Observable<BaseResponse<String>> observable = mApiService.delUserAddress(getRequestBody(jsonObject.toString()));
            toSubscribe(observable, subscriber);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Multipart upload: the caller builds both the text parts in requestBodyMap and the file
     * parts, so no JSON body and no getRequestBody call are involved.
     */
    public void uploadCompForApp(Subscriber<BaseResponse<String>> subscriber, Map<String, RequestBody> requestBodyMap, List<MultipartBody.Part> file) {
        Observable<BaseResponse<String>> observable = mApiService.uploadCompForAPP(requestBodyMap, file);
        toSubscribe(observable, subscriber);
    }

    /**
     * Same multipart contract as uploadCompForApp, sent to uploadPerForAPP.
     */
    public void uploadPerForApp(Subscriber<BaseResponse<String>> subscriber, Map<String, RequestBody> requestBodyMap, List<MultipartBody.Part> file) {
        Observable<BaseResponse<String>> observable = mApiService.uploadPerForAPP(requestBodyMap, file);
        toSubscribe(observable, subscriber);
    }

    /**
     * No request body.
     */
    public void getUserAuthDetail(Subscriber<BaseResponse<String>> subscriber) {
        Observable<BaseResponse<User>> observable = mApiService.getUserAuthDetail();
        toSubscribe(observable, subscriber);
    }

    /**
     * No request body; the endpoint's data type is a Gson JsonObject.
     */
    public void getCerDetail(Subscriber<BaseResponse<String>> subscriber) {
        Observable<BaseResponse<JsonObject>> observable = mApiService.getCerDetail();
        toSubscribe(observable, subscriber);
    }

    /**
     * types is built from the array: exactly two elements send both, and any other length sends
     * only the first, so a third element and beyond are dropped.
     */
    public void getAuthPic(Subscriber<BaseResponse<String>> subscriber, Integer[] list, String userId, String relativeId) {
        JSONObject jsonObject = new JSONObject();
        try {
            JSONArray array = new JSONArray();
            // Example: {3, 5} sends types [3,5]; {3, 5, 7} sends [3]; an empty array throws
            // ArrayIndexOutOfBoundsException at list[0] in the else branch.
            if (list.length == 2) {
                array.put(list[0]);
                array.put(list[1]);
            } else {
                array.put(list[0]);
            }


            jsonObject.put("types", array);
            jsonObject.put("userId", userId);
            jsonObject.put("relativeId", relativeId);
            Observable<BaseResponse<List<JsonObject>>> observable = mApiService.getAuthPic(getRequestBody(jsonObject.toString()));
            toSubscribe(observable, subscriber);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * No request body.
     */
    public void getShopCartList(Subscriber<BaseResponse<ArrayList<ShopCartBean>>> subscriber) {
        Observable<BaseResponse<ArrayList<ShopCartBean>>> observable = mApiService.getShopCartList();
        toSubscribe(observable, subscriber);
    }

    public void getShopCartCount(Subscriber<BaseResponse<JsonObject>> subscriber) {
        Observable<BaseResponse<JsonObject>> observable = mApiService.getShopCartCount();
        toSubscribe(observable, subscriber);
    }

    /**
     * Accepts one id and wraps it in a one-element fids array, so "a1" gives {"fids":["a1"]};
     * removing several items takes several calls.
     */
    public void ShopCartDelete(Subscriber<BaseResponse<String>> subscriber, String str) {
        JSONObject jsonObject = new JSONObject();
        try {
            JSONArray jsonArray = new JSONArray();
            jsonArray.put(str);
            jsonObject.put("fids", jsonArray);
            Observable<BaseResponse<ArrayList<ShopCartBean>>> observable = mApiService.ShopCartDelete(getRequestBody(jsonObject.toString()));
            toSubscribe(observable, subscriber);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    public void subUserList(Subscriber<BaseResponse<ArrayList<User>>> subscriber) {
        Observable<BaseResponse<ArrayList<User>>> observable = mApiService.subUserList();
        toSubscribe(observable, subscriber);
    }

    /**
     * The single id is sent as a one-element array under subUserId, while subUserUpdate sends
     * subUserId as a plain string.
     */
    public void subUserDelete(Subscriber<BaseResponse<String>> subscriber, String subUserId) {
        JSONObject jsonObject = new JSONObject();
        try {
            JSONArray jsonArray = new JSONArray();
            jsonArray.put(subUserId);
            jsonObject.put("subUserId", jsonArray);
            Observable<BaseResponse<String>> observable = mApiService.subUserDelete(getRequestBody(jsonObject.toString()));
            toSubscribe(observable, subscriber);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * permissionIds is nested as the caller's JSONArray; a null password or null array drops that
     * key.
     */
    public void subUserUpdate(Subscriber<BaseResponse<String>> subscriber, String subUserId, String password, JSONArray permissionIds) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("subUserId", subUserId);
            jsonObject.put("password", password);
            jsonObject.put("permissionIds", permissionIds);
            Observable<BaseResponse<String>> observable = mApiService.subUserUpdate(getRequestBody(jsonObject.toString()));
            toSubscribe(observable, subscriber);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * subUser is nested as an object and the verification code goes under phoneCode, next to the
     * permission id array.
     */
    public void subUserAdd(Subscriber<BaseResponse<String>> subscriber, String code, JSONObject subUser, JSONArray permissionIds) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("subUser", subUser);
            jsonObject.put("phoneCode", code);
            jsonObject.put("permissionIds", permissionIds);
            Observable<BaseResponse<String>> observable = mApiService.subUserAdd(getRequestBody(jsonObject.toString()));
            toSubscribe(observable, subscriber);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    /**
     * The area comes from the stored keyarea, whereas the slide-image methods use orderarea.
     */
    public void loadSlideTime(Subscriber<BaseResponse<JsonArray>> subscriber, String fbooth) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("fbooth", fbooth);
            jsonObject.put("fkeyarea", SharedPreferencesManager.getInstance().getData(CRMApplication.Companion.getInstance(), "user", "keyarea"));
            Observable<BaseResponse<JsonArray>> observable = mApiService.loadSlideTime(getRequestBody(jsonObject.toString()));
            toSubscribe(observable, subscriber);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    //保存 修改购物车
    public void saveShopCart(Subscriber<BaseResponse<String>> subscriber, OrderBean order) {
        // Gson serializes the whole OrderBean; a default Gson leaves null fields out of the JSON,
        // so only fields that are set reach the server.
        Observable<BaseResponse<String>> observable = mApiService.saveShopCart(getRequestBody(new Gson().toJson(order)));
        toSubscribe(observable, subscriber);
    }

    //保存 修改购物车
    public void modifyShopCart(Subscriber<BaseResponse<String>> subscriber, OrderBean order) {
        // Same Gson serialization of OrderBean as saveShopCart, sent to modifyShopCart.
        Observable<BaseResponse<String>> observable = mApiService.modifyShopCart(getRequestBody(new Gson().toJson(order)));
        toSubscribe(observable, subscriber);
    }

    //获取组合商品
    public void loadGroupList(Subscriber<BaseResponse<ArrayList<GroupGoodBean>>> subscriber, String searchKey, String ffluteType, int fisLimit) {
        // searchKey goes under fproductname and ffluteType under fflutetype; fkeyarea and
        // fgroupareaid both carry the stored orderarea.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("fproductname", searchKey);
            jsonObject.put("fflutetype", ffluteType);
            // -1 means no filter and leaves fgrouptype out of the body; any other value, for
            // example 0 or 1, is sent as a number.
            if (fisLimit != -1)
                jsonObject.put("fgrouptype", fisLimit);
            jsonObject.put("fkeyarea", SharedPreferencesManager.getInstance().getData(CRMApplication.Companion.getInstance(), "user", "orderarea"));
            jsonObject.put("fgroupareaid", SharedPreferencesManager.getInstance().getData(CRMApplication.Companion.getInstance(), "user", "orderarea"));
            Observable<BaseResponse<ArrayList<GroupGoodBean>>> observable = mApiService.loadGroupList(getRequestBody(jsonObject.toString()));
            toSubscribe(observable, subscriber);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    //推荐组合商品
    public void loadStaGroup(Subscriber<BaseResponse<ArrayList<GroupGoodBean>>> subscriber) {
        // Only the stored orderarea is sent, under fkeyarea.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("fkeyarea", SharedPreferencesManager.getInstance().getData(CRMApplication.Companion.getInstance(), "user", "orderarea"));
            Observable<BaseResponse<ArrayList<GroupGoodBean>>> observable = mApiService.loadStaGroup(getRequestBody(jsonObject.toString()));
            toSubscribe(observable, subscriber);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    //消费统计
    public void getSum(Subscriber<BaseResponse<StatementBean>> subscriber, String month, String endmonth) {
        // month and endmonth go unchanged as orderStartTime and orderEndTime; no date formatting
        // happens here, so callers supply the final string form.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("orderStartTime", month);
            jsonObject.put("orderEndTime", endmonth);
            Observable<BaseResponse<StatementBean>> observable = mApiService.getSum(getRequestBody(jsonObject.toString()));
            toSubscribe(observable, subscriber);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    //获取积分
    public void getUserIntegral(Subscriber<BaseResponse<User>> subscriber) {
        // No request body.
        Observable<BaseResponse<User>> observable = mApiService.getUserIntegral();
        toSubscribe(observable, subscriber);
    }


    //获取积分记录
    public void getUserIntegralJournal(Subscriber<BaseResponse<JsonObject>> subscriber, int type, int pageNo, int pageSize) {
        // type, pageNo and pageSize are always sent; there is no -1 sentinel here as there is in
        // getDetailInfo.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", type);
            jsonObject.put("pageNo", pageNo);
            jsonObject.put("pageSize", pageSize);
            Observable<BaseResponse<JsonObject>> observable = mApiService.getUserIntegralJournal(getRequestBody(jsonObject.toString()));
            toSubscribe(observable, subscriber);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //获取详单信息
    public void getDetailInfo(Subscriber<BaseResponse<JsonObject>> subscriber, int type, int pageNo, boolean isPage) {
        // type and pageNo both use -1 to mean leave the field out, while isPage is always sent.
        JSONObject jsonObject = new JSONObject();
        try {
            // Example: getDetailInfo(s, -1, 2, true) sends {"pageNo":2,"isPage":true}, and
            // getDetailInfo(s, 1, -1, false) sends {"ftype":1,"isPage":false}.
            if (type != -1)
                jsonObject.put("ftype", type);
            if (pageNo != -1)
                jsonObject.put("pageNo", pageNo);
            jsonObject.put("isPage", isPage);
            Observable<BaseResponse<JsonObject>> observable = mApiService.getDetailInfo(getRequestBody(jsonObject.toString()));
            toSubscribe(observable, subscriber);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //主页设备参数加载
    public void loadDeviceParams(Subscriber<BaseResponse<JsonArray>> subscriber) {
        // Scoped by the stored keyarea only.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("fkeyarea", SharedPreferencesManager.getInstance().getData(CRMApplication.Companion.getInstance(), "user", "keyarea"));
            Observable<BaseResponse<JsonArray>> observable = mApiService.loadDeviceParams(getRequestBody(jsonObject.toString()));
            toSubscribe(observable, subscriber);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    //首页设备参数设置
    public void setDeviceParams(Subscriber<BaseResponse<String>> subscriber, String fminlength, String fmaxlength, String fminwidth, String fmaxwidth) {
        // The four length and width bounds are sent as strings exactly as passed; nothing is
        // parsed or range-checked here.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("fkeyarea", SharedPreferencesManager.getInstance().getData(CRMApplication.Companion.getInstance(), "user", "keyarea"));
            jsonObject.put("fminlength", fminlength);
            jsonObject.put("fmaxlength", fmaxlength);
            jsonObject.put("fminwidth", fminwidth);
            jsonObject.put("fmaxwidth", fmaxwidth);
            Observable<BaseResponse<String>> observable = mApiService.setDeviceParams(getRequestBody(jsonObject.toString()));
            toSubscribe(observable, subscriber);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    //获取余额
    public void getBalance(Subscriber<BaseResponse<String>> subscriber) {
        // No request body; the observable's data type is a Gson JsonObject.
        Observable<BaseResponse<JsonObject>> observable = mApiService.getBalance();
        toSubscribe(observable, subscriber);
    }

    //验证快捷支付银行卡
    public void checkCard(Subscriber<BaseResponse<String>> subscriber, String bindPayerId, String bankCardNumber, String verifyCode) {
        // Sends the three card-check values as given, with no user id or area from shared
        // preferences.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("bindPayerId", bindPayerId);
            jsonObject.put("bankCardNumber", bankCardNumber);
            jsonObject.put("verifyCode", verifyCode);
            Observable<BaseResponse<String>> observable = mApiService.checkCard(getRequestBody(jsonObject.toString()));
            toSubscribe(observable, subscriber);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    //加载楞次
    public void loadBurrs(Subscriber<BaseResponse<JsonArray>> subscriber, String flayer) {
        // flayer comes from the caller and fkeyarea from the stored keyarea.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("flayer", flayer);
            jsonObject.put("fkeyarea", SharedPreferencesManager.getInstance().getData(CRMApplication.Companion.getInstance(), "user", "keyarea"));
            Observable<BaseResponse<JsonArray>> observable = mApiService.loadBurrs(getRequestBody(jsonObject.toString()));
            toSubscribe(observable, subscriber);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //获取组合商品详情
    public void loadGoodDetail(Subscriber<BaseResponse<GroupGoodBean>> subscriber, String fid) {
        // Uses the stored orderarea, as loadGroupList does, rather than keyarea.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("fkeyarea", SharedPreferencesManager.getInstance().getData(CRMApplication.Companion.getInstance(), "user", "orderarea"));
            jsonObject.put("fid", fid);
            Observable<BaseResponse<GroupGoodBean>> observable = mApiService.loadGoodDetail(getRequestBody(jsonObject.toString()));
            toSubscribe(observable, subscriber);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    //楞次设置
    public void setBurrs(Subscriber<BaseResponse<String>> subscriber, String fboxmodel, String flayer, String fhformula, String fvformula) {
        // Four values from the caller plus the stored keyarea, the same area that loadBurrs reads
        // with.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("fboxmodel", fboxmodel);
            jsonObject.put("flayer", flayer);
            jsonObject.put("fhformula", fhformula);
            jsonObject.put("fvformula", fvformula);
            jsonObject.put("fkeyarea", SharedPreferencesManager.getInstance().getData(CRMApplication.Companion.getInstance(), "user", "keyarea"));
            Observable<BaseResponse<String>> observable = mApiService.setBurrs(getRequestBody(jsonObject.toString()));
            toSubscribe(observable, subscriber);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //获取组合商品是否符合包装
    public void checkProduct(Subscriber<BaseResponse<JsonArray>> subscriber, String fprouductId, String changeid) {
        // The product id is sent under fid and changeid as given; the area is the stored keyarea,
        // not the orderarea that loadGoodDetail uses.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("fid", fprouductId);
            jsonObject.put("changeid", changeid);
            jsonObject.put("fkeyarea", SharedPreferencesManager.getInstance().getData(CRMApplication.Companion.getInstance(), "user", "keyarea"));
            Observable<BaseResponse<String>> observable = mApiService.checkProduct(getRequestBody(jsonObject.toString()));
            toSubscribe(observable, subscriber);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    //检查手机号码
    public void checkPhone(Subscriber<BaseResponse<String>> subscriber, String phone) {
        // Only the phone field is sent.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("phone", phone);
            Observable<BaseResponse<String>> observable = mApiService.checkPhone(getRequestBody(jsonObject.toString()));
            toSubscribe(observable, subscriber);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //查询银行卡
    public void userCardList(Subscriber<BaseResponse<ArrayList<BankCardBean>>> subscriber) {
        // No request body.
        Observable<BaseResponse<ArrayList<BankCardBean>>> observable = mApiService.userCardList();
        toSubscribe(observable, subscriber);
    }


    //解绑银行卡
    public void unbinding(Subscriber<BaseResponse<String>> subscriber, String bindId, String bindPayerId, String bank) {
        // bindId, bindPayerId and bank are sent as given; no stored values are added.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("bindId", bindId);
            jsonObject.put("bindPayerId", bindPayerId);
            jsonObject.put("bank", bank);
            Observable<BaseResponse<String>> observable = mApiService.unbinding(getRequestBody(jsonObject.toString()));
            toSubscribe(observable, subscriber);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 获取订单列表
     * @param subscriber
     * @param orderStatus
     * @param pageNum
     * @param pageSize
     */
    public void getOrder(Subscriber<BaseResponse<JsonArray>> subscriber, String orderStatus, int pageNum, int pageSize) {
        // fid carries the stored userId, not an order id; pageNum and pageSize go as numbers,
        // while number is a fixed string.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("fid", SharedPreferencesManager.getInstance().getData(CRMApplication.Companion.getInstance(), "user", "userId"));
            jsonObject.put("orderStatus", orderStatus);
            jsonObject.put("number", "3");
            jsonObject.put("pageNum", pageNum);
            jsonObject.put("pageSize", pageSize);
            jsonObject.put("fkeyarea", SharedPreferencesManager.getInstance().getData(CRMApplication.Companion.getInstance(), "user", "keyarea"));
            Observable<BaseResponse<JsonArray>> observable = mApiService.getOrder(getRequestBody(jsonObject.toString()));
            toSubscribe(observable, subscriber);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * 获取子订单列表
     * @param subscriber
     * @param orderStatus
     * @param pageNum
     * @param pageSize
     */
    public void getOrderChild(Subscriber<BaseResponse<JsonArray>> subscriber, String searchStr,String orderStatus, int pageNum, int pageSize,String boxlength,String boxwidth,String boxheight,String materiallength,String materialwidth) {
        // Same base fields as getOrder, plus the box and material size filters, each sent as
        // given; a null size argument drops its key.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("fid", SharedPreferencesManager.getInstance().getData(CRMApplication.Companion.getInstance(), "user", "userId"));
            jsonObject.put("orderStatus", orderStatus);
            jsonObject.put("number", "3");
            // An empty searchStr adds no search keys; any other text is sent twice, so "A12" gives
            // goodsName "A12" and orderId "A12". A null searchStr passes this test, but put then
            // drops both keys, so it behaves like an empty one.
            if(!"".equals(searchStr)){
                jsonObject.put("goodsName", searchStr);
                jsonObject.put("orderId", searchStr);
            }
            jsonObject.put("pageNum", pageNum);
            jsonObject.put("pageSize", pageSize);
            jsonObject.put("boxlength", boxlength);
            jsonObject.put("boxwidth", boxwidth);
            jsonObject.put("boxheight", boxheight);
            jsonObject.put("materiallength", materiallength);
            jsonObject.put("materialwidth", materialwidth);
            jsonObject.put("fkeyarea", SharedPreferencesManager.getInstance().getData(CRMApplication.Companion.getInstance(), "user", "keyarea"));
            Observable<BaseResponse<JsonArray>> observable = mApiService.getOrderChild(getRequestBody(jsonObject.toString()));
            toSubscribe(observable, subscriber);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 确认收货
     * @param subscriber
     * @param childOrderId
     */
    public void delivOrder(Subscriber<BaseResponse<JsonArray>> subscriber, String childOrderId) {
        // Includes the stored keyarea, while cancelOrder sends the child order id alone.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("childOrderId", childOrderId);
            jsonObject.put("fkeyarea", SharedPreferencesManager.getInstance().getData(CRMApplication.Companion.getInstance(), "user", "keyarea"));
            Observable<BaseResponse<JsonArray>> observable = mApiService.delivOrder(getRequestBody(jsonObject.toString()));
            toSubscribe(observable, subscriber);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 取消订单
     * @param subscriber
     * @param childOrderId
     */
    public void cancelOrder(Subscriber<BaseResponse<String>> subscriber, String childOrderId) {
        // Only childOrderId is sent.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("childOrderId", childOrderId);
            Observable<BaseResponse<String>> observable = mApiService.cancelOrder(getRequestBody(jsonObject.toString()));
            toSubscribe(observable, subscriber);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 查询订单
     * @param subscriber
     * @param orderId
     */
    public void queryOrder(Subscriber<BaseResponse<String>> subscriber, String orderId) {
        // Only orderId is sent.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("orderId", orderId);
            Observable<BaseResponse<JsonObject>> observable = mApiService.queryOrder(getRequestBody(jsonObject.toString()));
            toSubscribe(observable, subscriber);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //保存订单
    public void saveOrder(Subscriber<BaseResponse<OrderBackIdBean>> subscriber, String faddressId, String fgoodnumber, String ftotalPrice, String credits, List<ChildOrderModel> orders) {
        // orders must hold at least one element: the area is taken from the first child order, and
        // get(0) on an empty list throws IndexOutOfBoundsException, which the JSONException catch
        // does not stop.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("faddressId", faddressId);
            // The child orders go through Gson to JSON text and back into an org.json JSONArray,
            // so they nest as an array; a null list becomes the text null, which the JSONArray
            // constructor rejects with JSONException, ending the call without a request.
            JSONArray arr1 = new JSONArray(getOrderList(orders));
            jsonObject.put("childOrder", arr1);
            jsonObject.put("fgoodnumber", fgoodnumber);
            jsonObject.put("ftotalPrice", ftotalPrice);
            jsonObject.put("credits", credits);
            // fclient is a fixed number here, while the slide-image methods take fclient from the
            // caller.
            jsonObject.put("fclient", 2);
            // Example: with two child orders whose first has fgroupareaid X, area is sent as X
            // whatever the second one holds.
            jsonObject.put("area", orders.get(0).getFgroupareaid());
            Observable<BaseResponse<OrderBackIdBean>> observable = mApiService.saveOrder(getRequestBody(jsonObject.toString()));
            toSubscribe(observable, subscriber);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    //gson转换订单
    private String getOrderList(List<ChildOrderModel> orders) {
        // Gson turns the list into JSON array text, which saveOrder parses again into a JSONArray.
        return new Gson().toJson(orders);
    }


    //绑定银行卡
    public void binding(Subscriber<BaseResponse<BankCardBean>> subscriber, String bankID, String bankCardType, String bankCardNumber, String reservedMobileNumber,
                        String bankCardUserName, String bankCardUserIDCard) {
        // The six card fields are sent as given, and the three credit-card fields are always empty
        // strings, so this method never sends CVN or expiry data.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("bankID", bankID);
            jsonObject.put("bankCardType", bankCardType);
            jsonObject.put("bankCardNumber", bankCardNumber);
            jsonObject.put("reservedMobileNumber", reservedMobileNumber);
            jsonObject.put("bankCardUserName", bankCardUserName);
            jsonObject.put("bankCardUserIDCard", bankCardUserIDCard);
            jsonObject.put("creditCardCvn", "");
            jsonObject.put("creditCardYear", "");
            jsonObject.put("creditCardMonth", "");
            Observable<BaseResponse<BankCardBean>> observable = mApiService.binding(getRequestBody(jsonObject.toString()));
            toSubscribe(observable, subscriber);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //获取银行类型
    public void getCardType(Subscriber<BaseResponse<BankCardBean>> subscriber, String cardNumber) {
        // Only cardNumber is sent.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("cardNumber", cardNumber);
            Observable<BaseResponse<BankCardBean>> observable = mApiService.getCardType(getRequestBody(jsonObject.toString()));
            toSubscribe(observable, subscriber);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    //充值
    public void balanceRecharge(Subscriber<BaseResponse<BalanceRechargeBean>> subscriber, String payerId, String serviceProvider,
                                String serviceProviderType, String bankCardBindId, String payAmount) {
        // All five values go as given, payAmount as a string; no stored user id is added, so the
        // payer is whatever payerId the caller passes.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("payerId", payerId);
            jsonObject.put("serviceProvider", serviceProvider);
            jsonObject.put("serviceProviderType", serviceProviderType);
            jsonObject.put("bankCardBindId", bankCardBindId);
            jsonObject.put("payAmount", payAmount);
            Observable<BaseResponse<BalanceRechargeBean>> observable = mApiService.balanceRecharge(getRequestBody(jsonObject.toString()));
            toSubscribe(observable, subscriber);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    //查询充值订单
    public void checkPayOrder(Subscriber<BaseResponse<BalanceRechargeBean>> subscriber, String orderNumber,
                              String serviceProvider, String serviceProviderType) {
        // Sends the order number with the provider name and type; no stored values are added.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("orderNumber", orderNumber);
            jsonObject.put("serviceProvider", serviceProvider);
            jsonObject.put("serviceProviderType", serviceProviderType);
            Observable<BaseResponse<String>> observable = mApiService.checkPayOrder(getRequestBody(jsonObject.toString()));
            toSubscribe(observable, subscriber);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //充值短验
    public void payBankDeductionsGroup(Subscriber<BaseResponse<String>> subscriber, String orderNumber, String payerId, String bankCardBindId, String payAmount, String verifyCheckCode, String verifyCode) {
        // Carries exactly the same six keys as payBankDeductions; only the endpoint differs.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("orderNumber", orderNumber);
            jsonObject.put("payerId", payerId);
            jsonObject.put("bankCardBindId", bankCardBindId);
            jsonObject.put("payAmount", payAmount);
            jsonObject.put("verifyCheckCode", verifyCheckCode);
            jsonObject.put("verifyCode", verifyCode);
            Observable<BaseResponse<String>> observable = mApiService.payBankDeductionsGroup(getRequestBody(jsonObject.toString()));
            toSubscribe(observable, subscriber);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    //银行卡扣款
    public void payBankDeductions(Subscriber<BaseResponse<String>> subscriber, String orderNumber, String payerId,
                                  String bankCardBindId, String payAmount, String verifyCheckCode, String verifyCode) {
        // All six values are sent as given, including both verification values.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("orderNumber", orderNumber);
            jsonObject.put("payerId", payerId);
            jsonObject.put("bankCardBindId", bankCardBindId);
            jsonObject.put("payAmount", payAmount);
            jsonObject.put("verifyCheckCode", verifyCheckCode);
            jsonObject.put("verifyCode", verifyCode);
            Observable<BaseResponse<String>> observable = mApiService.payBankDeductions(getRequestBody(jsonObject.toString()));
            toSubscribe(observable, subscriber);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    //获取所有支持银行类型
    public void allCardType(Subscriber<BaseResponse<ArrayList<BankCardBean>>> subscriber) {
        // No request body.
        Observable<BaseResponse<ArrayList<BankCardBean>>> observable = mApiService.allCardType();
        toSubscribe(observable, subscriber);
    }


    //获取全部城市信息
    public void getCityList(Subscriber<JsonArray> subscriber) {
        // number is a fixed integer, and no user or area data is sent.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("number", 1);
            Observable<BaseResponse<JsonArray>> observable = mApiService.getCityList(getRequestBody(jsonObject.toString()));
            toSubscribe(observable, subscriber);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //获取浏览区域
    public void getArea(Subscriber<JsonArray> subscriber) {
        // No request body.
        Observable<BaseResponse<JsonArray>> observable = mApiService.getArea();
        toSubscribe(observable, subscriber);
    }

    //设置浏览区域
    public void setArea(Subscriber<String> subscriber, String flastbrowsarea, String flastbrowsareacode) {
        // The area name and code are both sent as strings.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("flastbrowsareacode", flastbrowsareacode);
            jsonObject.put("flastbrowsarea", flastbrowsarea);
            Observable<BaseResponse<String>> observable = mApiService.setArea(getRequestBody(jsonObject.toString()));
            toSubscribe(observable, subscriber);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Calls ApiService.getIntegralGroupInfo with no request body.
     */
    public void getIntegralUserInfo(Subscriber<BaseResponse<JsonObject>> subscriber) {
        Observable<BaseResponse<JsonObject>> observable = mApiService.getIntegralGroupInfo();
        toSubscribe(observable, subscriber);
    }

    //获取商品详情
    public void getGoodDetail(Subscriber<BaseResponse<IntegralGoodDetailBean>> subscriber, String goodId) {
        // Only goodId is sent.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("goodId", goodId);
            Observable<BaseResponse<IntegralGoodDetailBean>> observable = mApiService.getGoodDetail(getRequestBody(jsonObject.toString()));
            toSubscribe(observable, subscriber);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //获取订单记录
    public void getIntegralOrderList(Subscriber<BaseResponse<String>> subscriber, String goodName, int status, int pageNo, int pageSize) {
        JSONObject jsonObject = new JSONObject();
        try {
            // A null or empty goodName leaves its key out, and status -1 does the same, so (null,
            // -1, 1, 10) sends just {"pageNo":1,"pageSize":10}.
            if (goodName != null && !goodName.isEmpty())
                jsonObject.put("goodName", goodName);
            if (status != -1)
                jsonObject.put("status", status);
            jsonObject.put("pageNo", pageNo);
            jsonObject.put("pageSize", pageSize);
            Observable<BaseResponse<IntegralMallAppOrderBean>> observable = mApiService.getIntegralOrderList(getRequestBody(jsonObject.toString()));
            toSubscribe(observable, subscriber);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //获取详情
    public void getOrderDetail(Subscriber<BaseResponse<String>> subscriber, String orderId) {
        // Only orderId is sent, to the integral order detail endpoint.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("orderId", orderId);
            Observable<BaseResponse<IntegralDetailBean.IntegralDetail>> observable = mApiService.getIntegralOrderDetail(getRequestBody(jsonObject.toString()));
            toSubscribe(observable, subscriber);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    //创建商城订单
    public void integralPlaceOrder(Subscriber<BaseResponse<String>> subscriber, String payPassword, long amount,
                                   String goodId, String goodName, String goodType, String goodTypeName, double goodPrice, int payType, long integral, double balance
            , int shipType, String specName, String specValue, String consignee, String contactWay, String addressDetail, String codeProvince, String addressRemark, String addressId, String url, int status) {
        // The pay password goes through MD5helper.MD5; amount and integral go as longs and
        // goodPrice and balance as doubles, and a NaN or infinite double makes put throw, which
        // ends the call without a request.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("payPassword", MD5helper.MD5(payPassword));
            jsonObject.put("amount", amount);
            jsonObject.put("goodId", goodId);
            jsonObject.put("goodName", goodName);
            jsonObject.put("goodType", goodType);
            jsonObject.put("goodTypeName", goodTypeName);
            jsonObject.put("goodPrice", goodPrice);
            jsonObject.put("payType", payType);
            jsonObject.put("integral", integral);
            jsonObject.put("balance", balance);
            jsonObject.put("shipType", shipType);
            jsonObject.put("specName", specName);
            jsonObject.put("specValue", specValue);

            // The six address fields are added only when non-null, so a caller can pass null for
            // all of them and the body then holds no address keys; an empty string is still sent.
            if (consignee != null)
                jsonObject.put("consignee", consignee);
            if (contactWay != null)
                jsonObject.put("contactWay", contactWay);
            if (addressDetail != null)
                jsonObject.put("addressDetail", addressDetail);
            if (codeProvince != null)
                jsonObject.put("codeProvince", codeProvince);
            if (addressRemark != null)
                jsonObject.put("addressRemark", addressRemark);
            if (addressId != null)
                jsonObject.put("addressId", addressId);

            // url and status are always put, though a null url still drops its key through
            // org.json's put.
            jsonObject.put("url", url);
            jsonObject.put("status", status);
            Observable<BaseResponse<JsonObject>> observable = mApiService.IntegralPlaceOrder(getRequestBody(jsonObject.toString()));
            toSubscribe(observable, subscriber);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    //获取积分
    public void getIntegral(Subscriber<BaseResponse<User>> subscriber) {
        // No request body.
        Observable<BaseResponse<JsonObject>> observable = mApiService.getIntegral();
        toSubscribe(observable, subscriber);
    }

    //获取积分余额
    public void getIntegralBalance(Subscriber<BaseResponse<User>> subscriber) {
        // No request body.
        Observable<BaseResponse<JsonObject>> observable = mApiService.getIntegralBalance();
        toSubscribe(observable, subscriber);
    }

    /**
     * Only orderId is sent.
     */
    public void signIntegralOrder(Subscriber<BaseResponse<String>> subscriber, String orderId) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("orderId", orderId);
            Observable<BaseResponse<String>> observable = mApiService.signIntegralOrder(getRequestBody(jsonObject.toString()));
            toSubscribe(observable, subscriber);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    //推荐好物
    public void recommendGoods(Subscriber<IntegralIndexBeans> subscriber) {
        // No request body.
        Observable<BaseResponse<IntegralIndexBeans>> observable = mApiService.recommendGoods();
        toSubscribe(observable, subscriber);
    }


    //猜你想要
    public void goodsWhatYouWant(Subscriber<IntegralIndexBeans> subscriber) {
        // No request body.
        Observable<BaseResponse<IntegralIndexBeans>> observable = mApiService.goodsWhatYouWant();
        toSubscribe(observable, subscriber);
    }

    //获取标签
    public void label(Subscriber<IntegralLabelBeans> subscriber) {
        // No request body.
        Observable<BaseResponse<IntegralLabelBeans>> observable = mApiService.label();
        toSubscribe(observable, subscriber);
    }


    /**
     * Every string argument must be non-null: isEmpty is called on each one, and the resulting
     * NullPointerException is not caught by the JSONException handler.
     */
    public void goodsSearch(Subscriber<GoodsSearchs> subscriber, String goodName, String goodTypeThree, int current, int defaultSort, int saleSort, int priceSort, String labelId, String goodTypeOne) {
        JSONObject jsonObject = new JSONObject();
        try {
            // An empty string means no filter and leaves its key out.
            if (!goodTypeOne.isEmpty())
                jsonObject.put("goodTypeOne", goodTypeOne);
            if (!goodName.isEmpty())
                jsonObject.put("goodName", goodName);

            if (!goodTypeThree.isEmpty())
                jsonObject.put("goodTypeThree", goodTypeThree);
            if (!labelId.isEmpty())
                jsonObject.put("labelId", labelId);

            // 3 表示不按该项排序
            if (defaultSort != 3)
                jsonObject.put("defaultSort", defaultSort);
            // Example: defaultSort 3, saleSort 1 and priceSort 3 send only saleSort with the value
            // 1.
            if (saleSort != 3)
                jsonObject.put("saleSort", saleSort);
            if (priceSort != 3)
                jsonObject.put("priceSort", priceSort);
            jsonObject.put("current", current);
            // The page size is fixed at 20; current is the caller's page number.
            jsonObject.put("size", 20);
            Observable<BaseResponse<GoodsSearchs>> observable = mApiService.goodsSearch(getRequestBody(jsonObject.toString()));
            toSubscribe(observable, subscriber);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * fpaytype is fixed at 0 and the pay password goes through MD5helper.MD5; userId and fkeyarea
     * come from shared preferences, while forderarea comes from the caller.
     */
    public void payBlance(Subscriber<String> subscriber, String forderId, double famount, String fpaypassword, int forderarea) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("forderId", forderId);
            jsonObject.put("fpaytype", 0);
            jsonObject.put("famount", famount);
            jsonObject.put("fpaypassword", MD5helper.MD5(fpaypassword));
            jsonObject.put("forderarea", forderarea);
            jsonObject.put("userId", SharedPreferencesManager.getInstance().getData(CRMApplication.Companion.getInstance(), "user", "userId"));
            jsonObject.put("fkeyarea", SharedPreferencesManager.getInstance().getData(CRMApplication.Companion.getInstance(), "user", "keyarea"));
            Observable<BaseResponse<String>> observable = mApiService.payBlance(getRequestBody(jsonObject.toString()));
            toSubscribe(observable, subscriber);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * payerId is the stored userId rather than an argument, unlike balanceRecharge; fkeyarea comes
     * from the keyarea argument, not from shared preferences.
     */
    public void payThird(Subscriber<BalanceRechargeBean> subscriber, String orderNumber, String serviceProvider,
                         String serviceProviderType, String bankCardBindId, double payAmount, String description, int fpaytype, int keyarea) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("orderNumber", orderNumber);
            jsonObject.put("payerId", SharedPreferencesManager.getInstance().getData(CRMApplication.Companion.getInstance(), "user", "userId"));
            jsonObject.put("serviceProvider", serviceProvider);
            jsonObject.put("serviceProviderType", serviceProviderType);
            jsonObject.put("bankCardBindId", bankCardBindId);
            // payAmount is a double, so a NaN or infinite value makes put throw and no request is
            // sent.
            jsonObject.put("payAmount", payAmount);
            jsonObject.put("description", description);
            jsonObject.put("fpaytype", fpaytype);
            jsonObject.put("fkeyarea", keyarea);
            Observable<BaseResponse<BalanceRechargeBean>> observable = mApiService.payThird(getRequestBody(jsonObject.toString()));
            toSubscribe(observable, subscriber);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same fields as payThird plus famount; both amounts are boxed Doubles, so a null one drops
     * its key, and payAmount 30.0 with famount null sends payAmount only.
     */
    public void payMix(Subscriber<BalanceRechargeBean> subscriber, String orderNumber, String serviceProvider,
                       String serviceProviderType, String bankCardBindId, Double payAmount, String description, Double famount, int fpaytype, int keyarea) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("orderNumber", orderNumber);
            jsonObject.put("payerId", SharedPreferencesManager.getInstance().getData(CRMApplication.Companion.getInstance(), "user", "userId"));
            jsonObject.put("serviceProvider", serviceProvider);
            jsonObject.put("serviceProviderType", serviceProviderType);
            jsonObject.put("bankCardBindId", bankCardBindId);
            jsonObject.put("payAmount", payAmount);
            jsonObject.put("description", description);
            jsonObject.put("famount", famount);
            jsonObject.put("fpaytype", fpaytype);
            jsonObject.put("fkeyarea", keyarea);
            Observable<BaseResponse<BalanceRechargeBean>> observable = mApiService.payMix(getRequestBody(jsonObject.toString()));
            toSubscribe(observable, subscriber);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    //获取订单支付信息
    public void getOrderPay(Subscriber<PayResultBean> subscriber, String forderId, int forderarea) {
        // forderId and forderarea come from the caller only.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("forderId", forderId);
            jsonObject.put("forderarea", forderarea);
            Observable<BaseResponse<PayResultBean>> observable = mApiService.getOrderPay(getRequestBody(jsonObject.toString()));
            toSubscribe(observable, subscriber);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the stored keyarea into the caller's bean, so that object keeps the change after the
     * call. The birthday removal is a literal replace on Gson's compact output and needs the
     * leading comma: {"a":1,"fbirthday":""} becomes {"a":1}, so it matches only when another field
     * comes before fbirthday; a null fbirthday is already left out by Gson.
     */
    public void saveProfile(Subscriber<String> subscriber, UserInfoBean userInfoBean) {
        userInfoBean.setFkeyarea(SharedPreferencesManager.getInstance().getData(CRMApplication.Companion.getInstance(), "user", "keyarea"));
        // 去掉空的生日字段
        Observable<BaseResponse<String>> observable = mApiService.saveProfile(getRequestBody(new Gson().toJson(userInfoBean).replace(",\"fbirthday\":\"\"", "")));
        toSubscribe(observable, subscriber);
    }

    /**
     * userId and keyarea both come from shared preferences, and the area goes under the key
     * keyarea here rather than fkeyarea.
     */
    public void loadProfile(Subscriber<UserInfoBean> subscriber) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userId", SharedPreferencesManager.getInstance().getData(CRMApplication.Companion.getInstance(), "user", "userId"));
            jsonObject.put("keyarea", SharedPreferencesManager.getInstance().getData(CRMApplication.Companion.getInstance(), "user", "keyarea"));
            Observable<BaseResponse<UserInfoBean>> observable = mApiService.loadProfile(getRequestBody(jsonObject.toString()));
            toSubscribe(observable, subscriber);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //软件升级
    public void checkUpdate(Subscriber<VersionBean> subscriber) {
        // Sends the fixed integer 1 under the key phone and no other field.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("phone", 1);
            Observable<BaseResponse<VersionBean>> observable = mApiService.checkUpdate(getRequestBody(jsonObject.toString()));
            toSubscribe(observable, subscriber);
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    /**
     * Multipart upload of caller-built parts, with no text fields.
     */
    public void uploadPicHead(Subscriber<JsonObject> subscriber, List<MultipartBody.Part> file) {
        Observable<BaseResponse<JsonObject>> observable = mApiService.uploadPic(file);
        toSubscribe(observable, subscriber);
    }

    /**
     * Same date keys as getSum, sent to the excel endpoint.
     */
    public void excel(Subscriber<JsonObject> subscriber, String orderStartTime, String orderEndTime) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("orderStartTime", orderStartTime);
            jsonObject.put("orderEndTime", orderEndTime);
            Observable<BaseResponse<JsonObject>> observable = mApiService.excel(getRequestBody(jsonObject.toString()));
            toSubscribe(observable, subscriber);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds ftype to the same date range that excel sends.
     */
    public void consumeExcel(Subscriber<JsonObject> subscriber, int ftype, String orderStartTime, String orderEndTime) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("ftype", ftype);

            jsonObject.put("orderStartTime", orderStartTime);
            jsonObject.put("orderEndTime", orderEndTime);
            Observable<BaseResponse<JsonObject>> observable = mApiService.consumeExcel(getRequestBody(jsonObject.toString()));
            toSubscribe(observable, subscriber);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Subscribes on the io scheduler so the blocking HTTP call runs off the main thread, observes
     * on the Android main thread so the subscriber can touch views, and unsubscribes on io so
     * cancelling the call does not happen on the main thread. The raw Observable and Subscriber
     * types let any pairing compile without checking their element types.
     */
    private void toSubscribe(Observable o, Subscriber s) {
        o.subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(s);
    }

    /**
     * Encodes str as UTF-8, the charset named in the media type, and sends it with content type
     * application/json.
     */
    public RequestBody getRequestBody(String str) {
        return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), str);
    }
}
