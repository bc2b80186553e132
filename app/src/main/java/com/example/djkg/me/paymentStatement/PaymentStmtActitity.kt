/*
 * Shows the current and previous three months' payment statements as pager tabs, and lets the user
 * export the month on the selected tab as a spreadsheet and share it. Tapping the export control
 * opens a menu. Its choices pass the first and last moment of the selected month to the presenter,
 * and getOrderDate also sets fileName along the way. The presenter calls back downloadExcel, which
 * saves the file under cps/excel on external storage; after the download, a confirm dialog offers
 * email, WeChat or QQ sharing. onActivityResult hands results to the QQ SDK, whose callbacks on
 * this activity show toasts.
 */
package com.example.djkg.me.paymentStatement

import android.content.ComponentName
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.support.v4.content.FileProvider
import android.util.DisplayMetrics
import android.util.TypedValue

import com.example.djkg.R
import com.example.djkg.base.BaseActivity
import com.example.djkg.base.BaseContract
import com.example.djkg.base.BasePresenter
import com.example.djkg.base.BaseView
import com.example.djkg.me.fragment.PaymentStmtFragment
import com.example.djkg.net.download.DownloadManager
import com.example.djkg.net.download.DownloadProgressListener
import com.example.djkg.util.StringUtils
import com.example.djkg.widget.bottomMenuDialog.BottomMenuDialog
import com.example.djkg.widget.defaultPopupDialog.OnConfirmListener
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXFileObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.tencent.tauth.IUiListener
import com.tencent.tauth.Tencent
import com.tencent.tauth.UiError
import kotlinx.android.synthetic.main.payment_statement.*

import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar

import rx.Subscriber

class PaymentStmtActitity : BaseActivity<PaymentStmtAcPresenterImpl>(), BaseContract.PaymentStmtACView, IUiListener {
    lateinit private var adapter: PaymentStmtAdapter
    private var listViews: ArrayList<PaymentStmtFragment>? = null
    private var listTiles: ArrayList<String>? = null
    lateinit private var dm: DisplayMetrics
    var menu: PaymentMenu? = null
    /**
     * Names the saved file and the share titles. Each getOrderDate call overwrites it, and
     * downloadExcel reads whatever value the last export request left here.
     */
    var fileName: String = "excel.xlsx"

    private val dateFormat = SimpleDateFormat("yyyy-MM-dd")

    var dialog: BottomMenuDialog? = null

    var mTencent: Tencent? = null

    var api: IWXAPI? = null

    override fun getLayout(): Int {
        return R.layout.payment_statement
    }

    /**
     * Tab i holds the month i months before now, and getOrderDate relies on that. Calendar.MONTH
     * is zero-based, so 1 is added. If c is in March, the titles are 本月, 02月, 01月, 12月. Each
     * fragment gets c before c is stepped back one month.
     */
    fun initAdapter() {
        val c = Calendar.getInstance();
        // current month followed by the three previous months
        (0..3).forEach {
            val mMonth = (c[Calendar.MONTH]) + 1
            when (it) {
                0 -> listTiles?.add("本月")
                else -> listTiles?.add(if (mMonth < 10) "0" + mMonth + "月" else mMonth.toString() + "月")
            }
            val paymentFragment = PaymentStmtFragment()
            paymentFragment.setmType(c)
            listViews!!.add(paymentFragment)
            c.add(Calendar.MONTH, -1)
        }
        adapter = PaymentStmtAdapter(supportFragmentManager, listViews, listTiles)
        viewPager.adapter = adapter
        viewPager.offscreenPageLimit = 1
        psHorizontalScroll.setViewPager(viewPager)
        setTabsValue()
    }

    /**
     * The dp and sp sizes are turned into pixels with dm, so dm must be set before initAdapter
     * calls this; initEventAndData does that.
     */
    private fun setTabsValue() {
        // 设置Tab不自动填充满屏幕
        psHorizontalScroll.shouldExpand = false
        // 设置Tab的分割线是透明的
        psHorizontalScroll.dividerColor = Color.TRANSPARENT
        // 设置Tab底部线的高度
        psHorizontalScroll.underlineHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1f, dm).toInt()
        // 设置Tab Indicator的高度
        psHorizontalScroll.indicatorHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3f, dm).toInt()
        // 设置Tab标题文字的大小
        psHorizontalScroll.textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16f, dm).toInt()
        psHorizontalScroll.setIndicatorColorResource(R.color.appBg)
        psHorizontalScroll.setTabPaddingLeftRight(22)
        psHorizontalScroll.setSelectedTextColorResource(R.color.appBg)
        psHorizontalScroll.setTabBackground(0)
    }

    override fun initEventAndData() {
        dm = resources.displayMetrics
        // Both lists must exist before initAdapter. Titles are added with ?. and would be skipped
        // if the list were null, while fragments use !!.
        listViews = ArrayList()
        listTiles = ArrayList()
        initAdapter()
        shareLlExcel.setOnClickListener {
            // The menu is built once on the first tap and reused. The listener is set again on
            // every tap.
            if (null == menu) {
                menu = PaymentMenu(this as BaseActivity<BasePresenter<BaseView>>)
            }
            menu?.setOnMenuItemClickListener(object : PaymentMenu.OnMenuItemClickListener {
                override fun paymentClick() {

                    // Both bounds are computed at click time from the visible tab, so the export
                    // matches the month on screen. The second call sets the same fileName again.
                    mPresenter?.excel(getOrderDate("对账单", 1), getOrderDate("对账单", 2))
                }

                override fun consumeClick() {
                    mPresenter?.consumeExcel(getOrderDate("消费明细", 1), getOrderDate("消费明细", 2))
                }

            })
            menu?.show(shareTvExcel)
        }
        // These SDK handles are used only by the share paths, which can only run after this method
        // has finished.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID")

        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", applicationContext);
    }

    /**
     * Returns the start of the selected month for time 1, its end for time 2, and an empty string
     * for any other value. Example: today is in March and tab 1 is selected. start moves to
     * February, fileName becomes type + year + "-02.xlsx", time 1 gives the first of February at
     * 00:00:00, and time 2 goes to the first of March, then back one day, giving February's last
     * day at 23:59:59.
     */
    fun getOrderDate(type: String, time: Int): String {
        val start = Calendar.getInstance()
        start.add(Calendar.MONTH, -viewPager.currentItem)
        var sdf = SimpleDateFormat("yyyy-MM")
        fileName = type + sdf.format(start.time) + ".xlsx"
        // start.add already clamps the day, for example from the 31st to the 28th. Setting day 1
        // first makes the "add one month, subtract one day" step land on the month's last day,
        // whatever its length.
        start.set(Calendar.DATE, 1)
        val firstDay = when (time) {
            1 -> dateFormat.format(start.time) + " 00:00:00"
            else -> {
                start.add(Calendar.MONTH, 1)
                start.add(Calendar.DAY_OF_YEAR, -1)
                when (time) {
                    2 -> dateFormat.format(start.time) + " 23:59:59"
                    else -> ""
                }
            }
        }
        return firstDay
    }

    /**
     * The presenter supplies a relative url. The target path uses the current fileName, and the
     * base URL comes from the djkg.statementUrl system property or the default given here.
     */
    override fun downloadExcel(url: String?) {
        val rootPath = Environment.getExternalStorageDirectory().absolutePath
        val dirPath = "$rootPath/cps/excel/$fileName"
        val outputFile = File(dirPath)
        // Creates cps/excel if needed, so the download has a folder to write into.
        outputFile.parentFile.mkdirs()
        showProgressDialog()
        download(System.getProperty("djkg.statementUrl", "https://statement.example/") + url, outputFile)
    }

    fun download(lastupdateurl: String, outputFile: File) {
        // DownloadManager is given only the host part of the URL. The progress listener closes the
        // progress dialog on any update it receives.
        val downloadManager = DownloadManager(StringUtils.getHostName(lastupdateurl), object : DownloadProgressListener {
            override fun update(bytesRead: Long, contentLength: Long, done: Boolean) {
                dismissProgressDialog()
            }
        })
        downloadManager.downloadAPK(lastupdateurl, outputFile, object : Subscriber<Any>() {
            override fun onCompleted() {
                // Choosing 是 opens the share options for the saved file. Choosing 否 just leaves
                // the file in place.
                showDialog("${fileName}已下载到手机cps/excel文件夹下，是否分享？", "否", "是", null, object : OnConfirmListener {
                    override fun confirm() {
                        showShare(outputFile.absolutePath)
                    }

                })
            }

            // On failure, the progress dialog is closed and a download-failed toast is shown.
            override fun onError(e: Throwable) {
                e.printStackTrace()
                dismissProgressDialog()
                showCustomToast("下载失败!")
            }

            override fun onNext(t: Any) {

            }

        })
    }

    /**
     * Each option in the share dialog passes the same saved path to its own sender.
     */
    fun showShare(filePath: String) {
        val dialog = BottomSharePaymentDialog(this)
        dialog.setOnItemClickListener(object : BottomSharePaymentDialog.OnItemClickListener {

            override fun emailShare() {
                sendEmailExcel(filePath)
            }

            override fun weChatShare() {
                shareWeChat(filePath)
            }


            override fun qqShare() {
                shareToQQ(filePath)
            }

        })
        dialog.show()
    }

    private fun shareWeChat(filePath: String) {
        // api is created in initEventAndData, so it is set before any share can start.
        if (api?.isWXAppInstalled!!) {
            val fileObj = WXFileObject()
            fileObj.filePath = filePath
            val msg = WXMediaMessage(fileObj)
            msg.title = fileName

            val req = SendMessageToWX.Req()
            req.transaction = "分享"
            req.message = msg
            // WXSceneSession sends the file to a chat, rather than to moments or favourites.
            req.scene = SendMessageToWX.Req.WXSceneSession
            api?.sendReq(req)
        } else {
            showCustomToast("您未安装微信")
        }
    }

    private fun shareToQQ(filePath: String) {
        val intent = Intent(Intent.ACTION_SEND)
        // Naming this component makes the intent go straight to QQ's entry activity.
        val comp = ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity")
        intent.component = comp
        val file = File(filePath)
        var uri: Uri? = null
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(this, "com.example.djkg.fileprovider", file)
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            intent.putExtra(Intent.EXTRA_STREAM, uri)
        } else {
            uri = Uri.fromFile(file)
            intent.putExtra(Intent.EXTRA_STREAM, uri)
        }
        intent.type = "*/*"
        startActivity(Intent.createChooser(intent, "发送"))


    }

    private fun sendEmailExcel(filePath: String) {
        val emailIntent = Intent(Intent.ACTION_SEND)
        // This type is replaced further down by the xlsx MIME type, which is the one sent.
        emailIntent.type = "plain/text"
        //设置邮件默认标题
        val emailSubject = fileName;
        //设置要默认发送的内容

        val emailBody = fileName
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
        emailIntent.putExtra(Intent.EXTRA_TEXT, emailBody);
        var uri: Uri? = null
        val file = File(filePath)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(this, "com.example.djkg.fileprovider", file)
            emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            emailIntent.putExtra(Intent.EXTRA_STREAM, uri)
        }else{
            uri = Uri.fromFile(file)
            emailIntent.putExtra(Intent.EXTRA_STREAM, uri)
        }

        emailIntent.setType("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
        // Started for a result with code 1001, so the result passes through onActivityResult when
        // the chooser or mail app returns.
        startActivityForResult(Intent.createChooser(emailIntent, "请选择邮件发送内容"), 1001);
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result is handed to the QQ SDK with this activity as the IUiListener, which sends
        // its outcome to onComplete, onError or onCancel.
        Tencent.onActivityResultData(requestCode, resultCode, data, this)
    }

    override fun onCancel() {
        showCustomToast("取消分享!")
    }

    override fun onError(error: UiError?) {
        showCustomToast("分享失败!")
    }

    override fun onComplete(response: Any?) {
        showCustomToast("分享成功!")
    }

    /**
     * The base activity calls this to create the presenter that handles the excel and consumeExcel
     * requests.
     */
    override fun createPresenter() {
        mPresenter = PaymentStmtAcPresenterImpl()
    }

}
