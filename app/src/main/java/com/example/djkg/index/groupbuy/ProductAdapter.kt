/*
 * Binds a list of group-buy products to list rows and decides, for each product, which phase to
 * show and whether the buy button offers a purchase. getView reuses a row through its ViewHolder
 * and hides every optional view. It then works out a clock from the device time plus a stored
 * offset, and picks a branch from the product's scheme flag, open flag, group type and time
 * window. Each branch shows its own mix of countdown, wait text, prices, progress and sold area,
 * loads one of three product images and sets canOverBooking. That flag sets the button label and
 * is passed on when either click target opens the detail screen.
 */
package com.example.djkg.index.groupbuy

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.text.TextPaint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.example.djkg.R
import com.example.djkg.bean.GroupGoodBean
import com.example.djkg.index.productdetail.GroupProductDetailActivity
import com.example.djkg.util.SharedPreferencesManager
import com.example.djkg.util.glide.GlideImageUtil
import com.example.djkg.widget.TextProgressBar
import com.example.djkg.widget.countdown.CountDownTextView
import java.math.BigDecimal

/**
 * The context must be an Activity, because both click listeners cast it to start the detail screen
 * for a result. Rows are read from productList by position through the stored reference, so count
 * and contents follow that list.
 */
class ProductAdapter(
    /**
     * 页面执行对象
     */
    val context: Context,

    /**
     * 商品列表
     */
    val productList: List<GroupGoodBean>
) : BaseAdapter() {
    /**
     * Holds the most recently computed countdown in milliseconds. Every branch that starts a
     * countdown writes it just before reading it, so no value carries from one row to the next.
     */
    private var dTime: Long = 0

    override fun getItem(position: Int): GroupGoodBean {
        return productList[position]
    }

    override fun getItemId(position: Int): Long {
        return 1
    }

    override fun getCount(): Int {
        return productList.size
    }

    /**
     * Each call fully rebinds the row, so a recycled view never keeps visibility, text, image or
     * listeners from the product it showed before.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        var canOverBooking: Boolean
        val v: View
        val holder: ViewHolder
        val product = productList[position]
        // A fresh row gets its ViewHolder stored in the tag. A recycled convertView is expected to
        // carry one, and the cast fails otherwise.
        if (convertView == null) {
            v = LayoutInflater.from(context).inflate(R.layout.item_group_purchase_product, null)
            holder = ViewHolder(v)
            v.tag = holder
        } else {
            v = convertView
            holder = v.tag as ViewHolder
        }

        holder.pName.text = product.fproductname
        // The supplier name is shown only when fisdiplaysn is exactly "1". Any other value, null
        // included, shows the fixed label instead.
        if ("1" != productList[position].fisdiplaysn) {
            holder.pManufacturer.text = "东经易网特供"
        } else {
            holder.pManufacturer.text = product.fsuppliername
        }

        // These views are shown only by some branches below, so they start hidden on every bind to
        // clear state left by a recycled row.
        holder.pTime.visibility = View.GONE
        holder.cTime.visibility = View.GONE
        holder.progress.visibility = View.GONE
        holder.pGroupPrice.visibility = View.GONE
        holder.pMarketPrice.visibility = View.GONE
        holder.pWait.visibility = View.GONE
        holder.pEndAreaDecimal.visibility = View.GONE

        // The market price is drawn struck through. Strike-through is added to the paint's
        // existing flags, and the paint stays with the recycled view.
        var dp: TextPaint = holder.pMarketPrice.paint
        dp.setFlags(dp.flags or Paint.STRIKE_THRU_TEXT_FLAG)

        // The clock used for every window check is the device time shifted by the long stored
        // under "systemtime"/"custTime". All window bounds below are compared against this value,
        // not the raw device time.
        val systemtime = System.currentTimeMillis().plus(
            SharedPreferencesManager.getInstance().getLongData(
                context, "systemtime", "custTime"
            )
        )

        // The icon is hidden first and shown only for group type 1 under an existing scheme. The
        // outer checks then need fisExistScheme == 2 and fOpenGroup == 2 before any time window is
        // checked. Any other value shows only the wait text.
        holder.pIcon.visibility = View.GONE

        // 判断是否存在采购方案
        if (product.fisExistScheme == 2) {

            // 判断是否启用团购
            if (product.fOpenGroup == 2) {

                // Group type 1 also shows remaining area, a percentage bar and sold area. In its
                // live window, whether buying is allowed depends on stock, not time.
                if (product.fgrouptype == 1) {

                    holder.pIcon.visibility = View.VISIBLE

                    // All bounds are strict. A clock exactly equal to fcutdowntimeLong,
                    // faheadtimeLong, fstarttimeLong or fendtimeLong matches no window and falls
                    // to the final wait branch.
                    if (systemtime > product.fcutdowntimeLong && systemtime < product.faheadtimeLong) {

                        // In the window before the advance window, the countdown still targets the
                        // start time, not the advance time.
                        dTime =
                            product.fstarttimeLong - systemtime
                        holder.pTime.visibility = View.VISIBLE
                        holder.cTime.visibility = View.VISIBLE
                        holder.pTime.text = "距开抢仅剩"
                        holder.cTime.start(dTime)
                        holder.pWait.visibility = View.VISIBLE
                        canOverBooking = false

                        GlideImageUtil.loadWebImage(
                            context,
                            "https://app.shop.example/" + GlideImageUtil.compressImage(product.figureUrl, "240"),
                            holder.imgPot
                        )

                    } else if (systemtime > product.faheadtimeLong && systemtime < product.fstarttimeLong) {

                        holder.progress.visibility = View.VISIBLE
                        val progress: Int
                        // Remaining area is worked out in BigDecimal from the string forms, so the
                        // subtraction has no binary rounding.
                        var surplusArea: BigDecimal = BigDecimal(product.fmaxarea.toString()).subtract(
                            BigDecimal(
                                product.fSoldNum.toString()
                            )
                        )
                        // Only values strictly above 10000 switch to the 万 unit at one decimal,
                        // half up. For example, max 25000 and sold 12340 leave 12660, shown as
                        // "剩余1.3万m²". A remainder of exactly 10000 prints as "剩余10000m²".
                        if (surplusArea.compareTo(BigDecimal(10000)) == 1) {
                            holder.progress.setText("剩余" + surplusArea.divide(
                                BigDecimal(10000),
                                1,
                                BigDecimal.ROUND_HALF_UP
                            ) + "万m²")
                        } else {
                            holder.progress.setText(
                                "剩余" + surplusArea.setScale(0, BigDecimal.ROUND_HALF_UP) + "m²")
                        }

                        // Oversold or negative sold counts would give a negative or misleading
                        // remainder, so the text set above is overwritten with zero.
                        if (product.fSoldNum > product.fmaxarea || product.fSoldNum < 0) {
                            holder.progress.setText("剩余0m²")
                        }
                        // This guard keeps the division below from running with a zero divisor,
                        // which would throw.
                        if (product.fmaxarea == 0) {
                            holder.progress.progress = 0
                        } else {
                            // The ratio is rounded to two places before scaling, so the bar moves
                            // in whole percent. Sold 12340 of 25000 gives 0.4936, then 0.49, then
                            // 49.
                            progress = BigDecimal(product.fSoldNum.toString())
                                .divide(
                                BigDecimal(
                                    product.fmaxarea.toString()
                                ), 2, BigDecimal.ROUND_HALF_UP
                            )
                                .multiply(
                                BigDecimal(100)
                            )
                                .toInt()
                            holder.progress.progress = progress

                        }
                        holder.pEndAreaDecimal.visibility = View.VISIBLE
                        var soldNum: BigDecimal = BigDecimal(product.fSoldNum.toString())
                        // Same threshold rule as the remainder. Sold 15050 shows "已抢1.5万m²", and
                        // sold 9999 shows "已抢9999m²".
                        if (soldNum.compareTo(BigDecimal(10000)) == 1) {
                            holder.pEndAreaDecimal.text =
                                "已抢" + soldNum.divide(
                                    BigDecimal(10000),
                                    1,
                                    BigDecimal.ROUND_HALF_UP
                                ) + "万m²"
                        } else {
                            holder.pEndAreaDecimal.text =
                                "已抢" + soldNum.setScale(0, BigDecimal.ROUND_HALF_UP) + "m²"
                        }


                        // The advance window pairs the stock figures with prices and a countdown
                        // to the start, but buying is still off.
                        dTime =
                            product.fstarttimeLong - systemtime
                        holder.pTime.visibility = View.VISIBLE
                        holder.cTime.visibility = View.VISIBLE
                        holder.pTime.text = "距开抢仅剩"
                        holder.cTime.start(dTime)
                        holder.pGroupPrice.visibility = View.VISIBLE
                        holder.pMarketPrice.visibility = View.VISIBLE
                        holder.pGroupPrice.text = "¥" + product.fgroupprice.toString()
                        holder.pMarketPrice.text = "¥" + product.funitprice.toString()
                        canOverBooking = false

                        GlideImageUtil.loadWebImage(
                            context,
                            "https://app.shop.example/" + GlideImageUtil.compressImage(product.figureUrl, "240"),
                            holder.imgPot
                        )

                    } else if (systemtime > product.fstarttimeLong && systemtime < product.fendtimeLong) {
                        // The live window repeats the remainder, bar and sold-area steps of the
                        // advance window, with no countdown.
                        holder.progress.visibility = View.VISIBLE
                        val progress: Int
                        var surplusArea: BigDecimal = BigDecimal(product.fmaxarea.toString()).subtract(
                            BigDecimal(
                                product.fSoldNum.toString()
                            )
                        )
                        if (surplusArea.compareTo(BigDecimal(10000)) == 1) {
                            holder.progress.setText("剩余" + surplusArea.divide(
                                BigDecimal(10000),
                                1,
                                BigDecimal.ROUND_HALF_UP
                            ) + "万m²")
                        } else {
                            holder.progress.setText(
                                "剩余" + surplusArea.setScale(0, BigDecimal.ROUND_HALF_UP) + "m²")
                        }

                        if (product.fSoldNum > product.fmaxarea || product.fSoldNum < 0) {
                            holder.progress.setText("剩余0m²")
                        }
                        if (product.fmaxarea == 0) {
                            holder.progress.progress = 0

                        } else {
                            progress = BigDecimal(product.fSoldNum.toString())
                                .divide(
                                BigDecimal(
                                    product.fmaxarea.toString()
                                ), 2, BigDecimal.ROUND_HALF_UP
                            )
                                .multiply(
                                BigDecimal(100)
                            )
                                .toInt()
                            holder.progress.progress = progress
                        }
                        holder.pEndAreaDecimal.visibility = View.VISIBLE
                        var soldNum: BigDecimal = BigDecimal(product.fSoldNum.toString())
                        if (soldNum.compareTo(BigDecimal(10000)) == 1) {
                            holder.pEndAreaDecimal.text =
                                "已抢" + soldNum.divide(
                                    BigDecimal(10000),
                                    1,
                                    BigDecimal.ROUND_HALF_UP
                                ) + "万m²"
                        } else {
                            holder.pEndAreaDecimal.text =
                                "已抢" + soldNum.setScale(0, BigDecimal.ROUND_HALF_UP) + "m²"
                        }

                        holder.pGroupPrice.visibility = View.VISIBLE
                        holder.pMarketPrice.visibility = View.VISIBLE
                        holder.pGroupPrice.text = "¥" + product.fgroupprice.toString()
                        holder.pMarketPrice.text = "¥" + product.funitprice.toString()
                        // For group type 1, buying stays open while stock remains. Max 25000 with
                        // sold 25000 gives false, which gives the end image and the details label.
                        canOverBooking = product.fSoldNum < product.fmaxarea
                        // The live phase picks the start image while buying is open and the end
                        // image once stock runs out. Every other branch uses figureUrl.
                        if (canOverBooking) {
                            GlideImageUtil.loadWebImage(
                                context,
                                "https://app.shop.example/" + GlideImageUtil.compressImage(
                                    product.startFigureUrl,
                                    "240"
                                ),
                                holder.imgPot
                            )
                        } else {
                            GlideImageUtil.loadWebImage(
                                context,
                                "https://app.shop.example/" + GlideImageUtil.compressImage(
                                    product.endFigureUrl,
                                    "240"
                                ),
                                holder.imgPot
                            )
                        }


                    } else {
                        // Times outside every window show only the wait text and the default
                        // image.
                        holder.pWait.visibility = View.VISIBLE
                        canOverBooking = false

                        GlideImageUtil.loadWebImage(
                            context,
                            "https://app.shop.example/" + GlideImageUtil.compressImage(product.figureUrl, "240"),
                            holder.imgPot
                        )

                    }
                } else {
                    // Other group types show no stock figures. Their live window is limited by
                    // flimitedtimeLong instead of by stock.
                    if (systemtime > product.fcutdowntimeLong && systemtime < product.faheadtimeLong) {

                        dTime =
                            product.fstarttimeLong - systemtime
                        holder.pTime.visibility = View.VISIBLE
                        holder.cTime.visibility = View.VISIBLE
                        holder.pTime.text = "距开抢仅剩"
                        holder.cTime.start(dTime)
                        holder.pWait.visibility = View.VISIBLE
                        canOverBooking = false

                        GlideImageUtil.loadWebImage(
                            context,
                            "https://app.shop.example/" + GlideImageUtil.compressImage(product.figureUrl, "240"),
                            holder.imgPot
                        )

                    } else if (systemtime > product.faheadtimeLong && systemtime < product.fstarttimeLong) {

                        // Same as group type 1's advance window without the progress and sold
                        // area.
                        dTime =
                            product.fstarttimeLong - systemtime
                        holder.pTime.visibility = View.VISIBLE
                        holder.cTime.visibility = View.VISIBLE
                        holder.pTime.text = "距开抢仅剩"
                        holder.cTime.start(dTime)
                        holder.pGroupPrice.visibility = View.VISIBLE
                        holder.pMarketPrice.visibility = View.VISIBLE
                        holder.pGroupPrice.text = "¥" + product.fgroupprice.toString()
                        holder.pMarketPrice.text = "¥" + product.funitprice.toString()
                        canOverBooking = false

                        GlideImageUtil.loadWebImage(
                            context,
                            "https://app.shop.example/" + GlideImageUtil.compressImage(product.figureUrl, "240"),
                            holder.imgPot
                        )

                    } else if (systemtime > product.fstarttimeLong && systemtime < product.fendtimeLong) {

                        // In the live window the countdown targets the limited time, so the label
                        // changes to a time-to-end text.
                        dTime =
                            product.flimitedtimeLong - systemtime

                        holder.pTime.visibility = View.VISIBLE
                        holder.cTime.visibility = View.VISIBLE
                        holder.pTime.text = "距结束仅剩"
                        // Once the limited time has passed, dTime is zero or negative, and the
                        // countdown is started with 1 ms instead.
                        holder.cTime.start(if (dTime > 0) dTime else 1)
                        holder.pGroupPrice.visibility = View.VISIBLE
                        holder.pMarketPrice.visibility = View.VISIBLE
                        holder.pGroupPrice.text = "¥" + product.fgroupprice.toString()
                        holder.pMarketPrice.text = "¥" + product.funitprice.toString()
                        // Buying stays open only until the limited time, even though the window
                        // runs on to fendtimeLong. Between those two times the row shows prices
                        // and the end image with the details label.
                        canOverBooking = systemtime < product.flimitedtimeLong
                        if (canOverBooking) {

                            GlideImageUtil.loadWebImage(
                                context,
                                "https://app.shop.example/" + GlideImageUtil.compressImage(
                                    product.startFigureUrl,
                                    "240"
                                ),
                                holder.imgPot
                            )
                        } else {

                            GlideImageUtil.loadWebImage(
                                context,
                                "https://app.shop.example/" + GlideImageUtil.compressImage(
                                    product.endFigureUrl,
                                    "240"
                                ),
                                holder.imgPot
                            )
                        }
                    } else {
                        // Before the cutdown time or after the end time, this group type also
                        // shows only the wait text.
                        holder.pWait.visibility = View.VISIBLE
                        canOverBooking = false

                        GlideImageUtil.loadWebImage(
                            context,
                            "https://app.shop.example/" + GlideImageUtil.compressImage(product.figureUrl, "240"),
                            holder.imgPot
                        )

                    }
                }
            } else {

                // When the group is not open, group type 1 still gets its icon, but the row
                // otherwise looks the same as any waiting product.
                if (product.fgrouptype == 1) {

                    holder.pIcon.visibility = View.VISIBLE
                }
                holder.pWait.visibility = View.VISIBLE
                canOverBooking = false

                GlideImageUtil.loadWebImage(
                    context,
                    "https://app.shop.example/" + GlideImageUtil.compressImage(product.figureUrl, "240"),
                    holder.imgPot
                )

            }
        } else {
            // Without a scheme, no icon, price or countdown is shown, whatever the times are.
            holder.pWait.visibility = View.VISIBLE
            canOverBooking = false

            GlideImageUtil.loadWebImage(
                context,
                "https://app.shop.example/" + GlideImageUtil.compressImage(product.figureUrl, "240"),
                holder.imgPot
            )
        }

        // Every path above assigns canOverBooking exactly once before this point. The lambda
        // captures that final value and passes it to the detail screen along with the product,
        // started with request code 1.
        holder.btnBuy.setOnClickListener(View.OnClickListener {
            var intent = Intent(context, GroupProductDetailActivity::class.java)
            intent.putExtra("product", product)
            intent.putExtra("canOverBooking", canOverBooking)
            (context as Activity).startActivityForResult(intent, 1)
        })
        // The surrounding layout opens the same detail screen with the same extras, so both
        // targets behave alike.
        holder.llBuy.setOnClickListener(View.OnClickListener {
            var intent = Intent(context, GroupProductDetailActivity::class.java)
            intent.putExtra("product", product)
            intent.putExtra("canOverBooking", canOverBooking)
            (context as Activity).startActivityForResult(intent, 1)
        })

        // The label follows the same flag passed to the detail screen: a buy prompt when buying is
        // open, a view-details text otherwise.
        if (canOverBooking) {
            holder.btnBuy.text = "马上抢"
        } else {
            holder.btnBuy.text = "查看详情"
        }
        return v
    }

    /**
     * Caches the row's child views so a recycled row is rebound without new findViewById lookups.
     * It lives in the row's tag.
     */
    private class ViewHolder(viewItem: View) {

        // 商品名称txt
        var pName: TextView = viewItem.findViewById(R.id.igpp_tv_name) as TextView

        // 商品拼购进度条
        var progress: TextProgressBar = viewItem.findViewById(R.id.igpp_tpb_progress) as TextProgressBar

        // 商品购买btn
        var btnBuy: Button = viewItem.findViewById(R.id.igpp_btn_tobuy) as Button

        // 商品图片
        var imgPot: ImageView = viewItem.findViewById(R.id.igpp_iv_fproductUrl) as ImageView

        // 商品生产厂家
        var pManufacturer: TextView = viewItem.findViewById(R.id.igpp_iv_fmanufacturer) as TextView

        // 商品图标
        var pIcon: TextView = viewItem.findViewById(R.id.igpp_tv_icon) as TextView

        // 商品剩余时间txt
        var pTime: TextView = viewItem.findViewById(R.id.igpp_tv_time) as TextView

        // 倒计时对象
        var cTime: CountDownTextView = viewItem.findViewById(R.id.igpp_cdtv_counttime)as CountDownTextView

        //商品拼购价格
        var pGroupPrice: TextView = viewItem.findViewById(R.id.igpp_tv_fgroupPrice) as TextView

        // 商品市场价格txt
        var pMarketPrice: TextView = viewItem.findViewById(R.id.igpp_tv_fmarketPrice)as TextView

        // 商品运营未开启文本
        var pWait: TextView = viewItem.findViewById(R.id.igpp_tv_wait) as TextView

        // 商品剩余或已抢面积txt
        var pEndAreaDecimal: TextView = viewItem.findViewById(R.id.igpp_tv_fendAreaDecimal) as TextView

        /**
         * Layout area of the row. Its click opens the detail screen just like the buy button.
         */
        var llBuy: LinearLayout = viewItem.findViewById(R.id.igpp_ll_tobuy) as LinearLayout

    }

}
