/*
 * Presenter for the reset screen: checkPhone sends the view's phone number to the isUser request,
 * and the listener turns the reply into a toast or opens GetCodeAcitivity with the phone and a
 * "forget" tag.
 */
package com.example.djkg.lifecycle

import android.app.Activity
import android.os.Bundle

import com.example.djkg.base.BaseContract
import com.example.djkg.base.BaseView
import com.example.djkg.net.BaseResponse
import com.example.djkg.net.ProgressSubscriber
import com.example.djkg.net.RetrofitAPIManager
import com.example.djkg.net.SubscriberOnNextListener1

class ForgetPresenterImpl:BaseContract.ForgetPresenter{
    private var mView: BaseContract.ForgetView? = null
    var tagBundle=Bundle()
    /**
     * Casting a null mView to Activity throws, so this must run after attachView and before
     * detachView.
     */
    override fun checkPhone() {
        RetrofitAPIManager.getInstance().isUser(ProgressSubscriber<BaseResponse<String>>(subscriberOnNextListener1, mView as Activity, 1,0), mView?.getPhone())
    }
        val subscriberOnNextListener1 = object : SubscriberOnNextListener1 {
            // A successful reply means the number is not registered, so reset stops here with a
            // toast.
            override fun onNext(baseResponse: BaseResponse<*>, requestCode: Int) {
                mView?.showToast("您还未注册，请前去注册")
            }

            override fun err(baseResponse: BaseResponse<*>, requestCode: Int) {
                // Only request code 0 is handled; response code 310006 opens the code screen, and
                // any other code shows the sub-account toast.
                if(requestCode==0){
                    if (baseResponse.code == 310006) {
                        val bundle=Bundle()
                        bundle.putString("phone", mView?.getPhone())
                        bundle.putString("tag","forget")
                        mView?.openActivity(GetCodeAcitivity::class.java, bundle)

                    } else {
                        mView?.showToast("子账号不能修改密码")
                        //不可修改密码的提示
                    }
                }
            }
        }


    override fun attachView(view: BaseView) {
        mView = view as BaseContract.ForgetView
    }

    override fun detachView() {
        mView = null
    }

}
