package com.example.djkg.index.overbooking

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import com.example.djkg.R
import com.example.djkg.base.BaseActivity
import com.example.djkg.base.BaseContract
import com.example.djkg.bean.ChildOrderModel
import com.example.djkg.me.deviceparam.DeviceParamFilter
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import kotlinx.android.synthetic.main.activity_overbooking.*
import java.math.BigDecimal

/**
 * 报量下单：configures one order of a group-buy product (box type, crease type, series, sizes,
 * amount) and adds it to the cart, or saves a cart item being edited.
 *
 * Extras: "product" (a new order built from the product), or "order" (a cart item to edit, request
 * code 2 from the cart; with "overbook" = 10010 it is a reorder and goes to the cart as a new item).
 */
class OverbookingActivity : BaseActivity<OverbookingPresenterImpl>(), BaseContract.OverbookingAcView {

    companion object {
        /**
         * Request code for the parameter picker. ConfirmOrderActivity and PaySuccessActivity also
         * pass it back as the result that closes the paying screens; it must differ from 1, the
         * result code of a chosen address.
         */
        const val REQUEST = 100
    }

    /** 箱型名称，下标为 fboxmodel，与订单列表一致 */
    private val boxTypes = arrayOf("其他", "普通", "全包", "半包", "有底无盖", "有盖无底", "天地盖")
    private val staveTypes = arrayOf("凹凸压线", "平压线", "不压线")
    private val seriesTypes = arrayOf("内径", "外径")

    var order = ChildOrderModel()
    /** A cart item is being edited: saving modifies it instead of adding a new one. */
    var isEdit = false
    /** Which parameter the picker was opened for: 0 box type, 1 crease type, 2 series. */
    var choosing = 0
    var burrs: JsonArray? = null
    /** Device limits in cm (the settings screen's unit): min/max sheet length, min/max sheet width; null until loaded. */
    var deviceParams: Array<BigDecimal>? = null
    var isFirstParams = false

    override fun getLayout(): Int {
        return R.layout.activity_overbooking
    }

    override fun createPresenter() {
        mPresenter = OverbookingPresenterImpl()
    }

    override fun initEventAndData() {
        shlTvTitle.text = "下单"
        shlBtnAdd.text = "设备参数"
        if (intent.hasExtra("product")) {
            order = intent.getSerializableExtra("product") as ChildOrderModel
        } else {
            order = intent.getSerializableExtra("order") as ChildOrderModel
            isEdit = intent.getIntExtra("overbook", 0) != 10010
        }
        if (order.fstavetype == "") order.fstavetype = staveTypes[0]
        if (order.fseries == "") order.fseries = seriesTypes[0]
        aobTvSubmit.text = if (isEdit) "保存修改" else "加入购物车"
        aobTvName.text = order.fgroupgoodname
        aobTvPrice.text = "¥" + BigDecimal(order.funitprice.toString()).toPlainString() + " 元/m²"
        fillInputs()
        showParams()

        aobLlBoxModel.setOnClickListener { choose(0, "选择箱型", boxTypes, boxTypes[order.fboxmodel.toInt()]) }
        aobLlStaveType.setOnClickListener { choose(1, "选择压线方式", staveTypes, order.fstavetype) }
        aobLlSeries.setOnClickListener { choose(2, "选择系列", seriesTypes, order.fseries) }
        val watcher = object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                calculate()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        }
        for (et in arrayOf(aobEtBoxLength, aobEtBoxWidth, aobEtBoxHeight, aobEtHFormula, aobEtVFormula,
                aobEtMaterialLength, aobEtMaterialWidth, aobEtHLine, aobEtVLine, aobEtAmount)) {
            et.addTextChangedListener(watcher)
        }
        aobTvSubmit.setOnClickListener { submit() }
        shlBtnAdd.setOnClickListener {
            isFirstParams = false
            aobLlDeviceParams.visibility = View.VISIBLE
        }
        // the parameters are taken in cm, by the settings screen's rule
        for (et in arrayOf(aobEtLengthMin, aobEtLengthMax, aobEtWidthMin, aobEtWidthMax)) {
            et.filters = arrayOf(DeviceParamFilter(this) {})
        }
        aobTvParamClose.setOnClickListener { aobLlDeviceParams.visibility = View.GONE }
        aobTvParamSave.setOnClickListener { saveParams() }

        mPresenter?.loadBurrs(order.flayer.toString())
        mPresenter?.loadDeviceParams()
        calculate()
    }

    private fun choose(which: Int, title: String, list: Array<String>, choosen: String) {
        choosing = which
        val bundle = Bundle()
        bundle.putString("title", title)
        bundle.putStringArray("list", list)
        bundle.putString("choosen", choosen)
        bundle.putSerializable("order", order)
        openActivity(ChooseParmActivity::class.java, bundle, REQUEST)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST && resultCode == 1 && data != null) {
            val item = data.getStringExtra("chooseItem") ?: return
            when (choosing) {
                0 -> {
                    order.fboxmodel = boxTypes.indexOf(item).toString()
                    applyBurrs()
                }
                1 -> order.fstavetype = item
                2 -> order.fseries = item
            }
            showParams()
            calculate()
        }
    }

    /** Shows the chosen parameters and the inputs they need. */
    private fun showParams() {
        aobTvBoxModel.text = boxTypes[order.fboxmodel.toInt()]
        aobTvStaveType.text = order.fstavetype
        aobTvSeries.text = order.fseries
        // Without creasing only the sheet size is asked; type "其他" takes the crease lines
        // themselves; other box types take the box size and the burrs.
        val noLine = order.fstavetype == "不压线"
        val other = order.fboxmodel == "0"
        aobLlMaterial.visibility = if (noLine) View.VISIBLE else View.GONE
        aobLlLines.visibility = if (!noLine && other) View.VISIBLE else View.GONE
        aobLlBoxSize.visibility = if (!noLine && !other) View.VISIBLE else View.GONE
        aobLlBurrs.visibility = if (!noLine && !other) View.VISIBLE else View.GONE
    }

    /** Puts an existing order's values (cart edit, reorder) into the inputs. */
    private fun fillInputs() {
        aobEtBoxLength.setText(num(order.fboxlength))
        aobEtBoxWidth.setText(num(order.fboxwidth))
        aobEtBoxHeight.setText(num(order.fboxheight))
        aobEtHFormula.setText(plain(order.fhformula))
        aobEtVFormula.setText(plain(order.fvformula))
        aobEtMaterialLength.setText(num(order.fmateriallength))
        aobEtMaterialWidth.setText(num(order.fmaterialwidth))
        aobEtHLine.setText(order.fhline)
        aobEtVLine.setText(order.fvline)
        aobEtAmount.setText(if (order.famount > 0) order.famount.toString() else "")
    }

    private fun plain(d: Double): String = BigDecimal(d.toString()).stripTrailingZeros().toPlainString()

    private fun num(d: Double): String = if (d > 0) plain(d) else ""

    private fun value(et: EditText): BigDecimal? {
        return try {
            BigDecimal(et.text.toString().trim())
        } catch (e: NumberFormatException) {
            null
        }
    }

    /** "100+200+100" as its parts; null when a part is not a number. */
    private fun parts(line: String): List<BigDecimal>? {
        return try {
            line.trim().split("+").map { BigDecimal(it.trim()) }
        } catch (e: NumberFormatException) {
            null
        }
    }

    private fun join(parts: List<BigDecimal>): String {
        return parts.filter { it.signum() != 0 }.joinToString("+") { it.stripTrailingZeros().toPlainString() }
    }

    /**
     * Sheet size and crease lines of a box from its size: the length runs 长+宽+长+宽 and the
     * glue tab (接舌), the width is the flaps and height of the box type plus the trim (毛边).
     * 天地盖 is one tray: 高+长+高 by 高+宽+高.
     */
    private fun boxLines(l: BigDecimal, w: BigDecimal, h: BigDecimal, tab: BigDecimal, trim: BigDecimal): Pair<List<BigDecimal>, List<BigDecimal>> {
        val halfW = w.divide(BigDecimal(2))
        return when (order.fboxmodel) {
            "2" -> Pair(listOf(l, w, l, w, tab), listOf(w, h, w, trim))
            "3", "5" -> Pair(listOf(l, w, l, w, tab), listOf(halfW, h, trim))
            "4" -> Pair(listOf(l, w, l, w, tab), listOf(h, halfW, trim))
            "6" -> Pair(listOf(h, l, h, tab), listOf(h, w, h, trim))
            else -> Pair(listOf(l, w, l, w, tab), listOf(halfW, h, halfW, trim))
        }
    }

    /**
     * Works out sheet size, lines, area and amount from the inputs into order, and shows them.
     * Returns false, leaving the results empty, while an input is missing or not a number.
     */
    private fun calculate(): Boolean {
        aobTvMaterial.text = ""
        aobTvHLine.text = ""
        aobTvVLine.text = ""
        aobTvArea.text = ""
        aobTvAmountPrice.text = ""
        val amount = value(aobEtAmount)
        var length: BigDecimal? = null
        var width: BigDecimal? = null
        var hLine = ""
        var vLine = ""
        var box = arrayOf(0.0, 0.0, 0.0)
        var tab = BigDecimal.ZERO
        var trim = BigDecimal.ZERO
        if (order.fstavetype == "不压线") {
            length = value(aobEtMaterialLength)
            width = value(aobEtMaterialWidth)
        } else if (order.fboxmodel == "0") {
            val h = parts(aobEtHLine.text.toString())
            val v = parts(aobEtVLine.text.toString())
            if (h != null && v != null) {
                length = h.fold(BigDecimal.ZERO) { a, b -> a.add(b) }
                width = v.fold(BigDecimal.ZERO) { a, b -> a.add(b) }
                hLine = join(h)
                vLine = join(v)
            }
        } else {
            val l = value(aobEtBoxLength)
            val w = value(aobEtBoxWidth)
            val h = value(aobEtBoxHeight)
            tab = value(aobEtHFormula) ?: BigDecimal.ZERO
            trim = value(aobEtVFormula) ?: BigDecimal.ZERO
            if (l != null && w != null && h != null && l.signum() > 0 && w.signum() > 0 && h.signum() > 0) {
                val lines = boxLines(l, w, h, tab, trim)
                length = lines.first.fold(BigDecimal.ZERO) { a, b -> a.add(b) }
                width = lines.second.fold(BigDecimal.ZERO) { a, b -> a.add(b) }
                hLine = join(lines.first)
                vLine = join(lines.second)
                box = arrayOf(l.toDouble(), w.toDouble(), h.toDouble())
            }
        }
        if (length == null || width == null || amount == null || length.signum() <= 0 || width.signum() <= 0 || amount.signum() <= 0) {
            return false
        }
        // m² from mm, one sheet per box
        val area = length.multiply(width).multiply(amount).divide(BigDecimal(1000000)).setScale(2, BigDecimal.ROUND_HALF_UP)
        // A ladder price covering the area wins; below the minimum order area it is a small order
        // at the small-order price.
        var unitPrice = BigDecimal(order.funitprice.toString())
        var orderType = 1
        val ladder = order.ladderPrices.firstOrNull { area.toDouble() >= it.fminareadata && (it.fmaxareadata == 0 || area.toDouble() <= it.fmaxareadata) }
        if (ladder != null) {
            unitPrice = BigDecimal(ladder.fladderprice.toString())
        } else if (area.toDouble() < order.fminarea && order.fsmallprice > 0) {
            unitPrice = BigDecimal(order.fsmallprice.toString())
            orderType = 2
        }
        val price = area.multiply(unitPrice).setScale(2, BigDecimal.ROUND_HALF_UP)

        order.fboxlength = box[0]
        order.fboxwidth = box[1]
        order.fboxheight = box[2]
        order.fhformula = tab.toDouble()
        order.fvformula = trim.toDouble()
        order.fmateriallength = length.toDouble()
        order.fmaterialwidth = width.toDouble()
        order.fhline = hLine
        order.fvline = vLine
        order.famount = amount.toInt()
        order.famountpiece = amount.toInt()
        order.fproductarea = area.toDouble()
        order.famountprice = price.toDouble()
        order.fordertype = orderType

        aobTvMaterial.text = length.stripTrailingZeros().toPlainString() + " * " + width.stripTrailingZeros().toPlainString()
        aobTvHLine.text = hLine
        aobTvVLine.text = vLine
        aobTvArea.text = area.toPlainString() + " m²"
        aobTvAmountPrice.text = "¥" + price.toPlainString()
        return true
    }

    private fun submit() {
        if (!calculate()) {
            showCustomToast("请填写完整的尺寸和数量")
            return
        }
        val length = order.fmateriallength
        val width = order.fmaterialwidth
        // The product's own sheet limits; a zero maximum means no limit was given.
        if (order.fmaxorderlength > 0 && (length < order.fminorderlength || length > order.fmaxorderlength)) {
            showCustomToast("纸板长度需在" + plain(order.fminorderlength) + "~" + plain(order.fmaxorderlength) + "mm之间")
            return
        }
        if (order.fmaxorderwidth > 0 && (width < order.fminorderwidth || width > order.fmaxorderwidth)) {
            showCustomToast("纸板宽度需在" + plain(order.fminorderwidth) + "~" + plain(order.fmaxorderwidth) + "mm之间")
            return
        }
        // The printing device's limits only warn: the sizes have to be changed to go on. The sheet is
        // in mm and the limits in cm, so they are compared and named in mm.
        deviceParams?.map { it.movePointRight(1) }?.let {
            if (BigDecimal(length.toString()) < it[0] || BigDecimal(length.toString()) > it[1]) {
                showDialog("纸板长度超出设备参数范围（" + it[0].toPlainString() + "~" + it[1].toPlainString() + "mm）", OverbookingConfirm3())
                return
            }
            if (BigDecimal(width.toString()) < it[2] || BigDecimal(width.toString()) > it[3]) {
                showDialog("纸板宽度超出设备参数范围（" + it[2].toPlainString() + "~" + it[3].toPlainString() + "mm）", OverbookingConfirm4())
                return
            }
        }
        // The burrs used are kept as the defaults of this box type and layer count.
        if (order.fstavetype != "不压线" && order.fboxmodel != "0") {
            mPresenter?.setBurrs(order.fboxmodel, order.flayer.toString(), plain(order.fhformula), plain(order.fvformula))
        }
        if (isEdit) {
            mPresenter?.modifyShopCart(order)
        } else {
            mPresenter?.saveShopCart(order)
        }
    }

    /** Fills the burr inputs with the defaults stored for the current box type, if any. */
    private fun applyBurrs() {
        burrs?.map { it.asJsonObject }?.firstOrNull { it.has("fboxmodel") && it.get("fboxmodel").asString == order.fboxmodel }?.let {
            if (it.has("fhformula")) aobEtHFormula.setText(plain(it.get("fhformula").asDouble))
            if (it.has("fvformula")) aobEtVFormula.setText(plain(it.get("fvformula").asDouble))
        }
    }

    override fun setHBurrs(jsonArray: JsonArray) {
        burrs = jsonArray
        // An order that already has burrs (cart edit, reorder) keeps its own.
        if (order.fhformula == 0.0 && order.fvformula == 0.0) {
            applyBurrs()
        }
    }

    override fun setDeviceParams(jsonObject: JsonElement?) {
        val ja = if (jsonObject != null && jsonObject.isJsonArray) jsonObject.asJsonArray else null
        if (ja != null && ja.size() > 0) {
            val jo = ja[0].asJsonObject
            val keys = arrayOf("fminlength", "fmaxlength", "fminwidth", "fmaxwidth")
            if (keys.all { jo.has(it) && !jo.get(it).isJsonNull }) {
                val params = Array(4) { BigDecimal(jo.get(keys[it]).asString) }
                deviceParams = params
                aobEtLengthMin.setText(params[0].stripTrailingZeros().toPlainString())
                aobEtLengthMax.setText(params[1].stripTrailingZeros().toPlainString())
                aobEtWidthMin.setText(params[2].stripTrailingZeros().toPlainString())
                aobEtWidthMax.setText(params[3].stripTrailingZeros().toPlainString())
                return
            }
        }
        // A loaded but empty answer means none are stored yet: they are asked for first. A failed
        // load (null) asks nothing.
        if (jsonObject != null) {
            isFirstParams = true
            aobLlDeviceParams.visibility = View.VISIBLE
        }
    }

    private fun saveParams() {
        val values = arrayOf(aobEtLengthMin, aobEtLengthMax, aobEtWidthMin, aobEtWidthMax).map { value(it) }
        if (values.any { it == null }) {
            showCustomToast("参数未填写完整！")
            return
        }
        if (values[0]!! > values[1]!!) {
            showCustomToast("最小长度不能大于最大长度")
            return
        }
        if (values[2]!! > values[3]!!) {
            showCustomToast("最小宽度不能大于最大宽度")
            return
        }
        deviceParams = Array(4) { values[it]!! }
        mPresenter?.saveDeviceParams(aobEtLengthMin.text.toString(), aobEtLengthMax.text.toString(),
                aobEtWidthMin.text.toString(), aobEtWidthMax.text.toString(), isFirstParams)
    }

    override fun closeDeviceParams() {
        isFirstParams = false
        aobLlDeviceParams.visibility = View.GONE
    }

    /** 继续下单: the same product again with empty sizes and amount. */
    override fun orderAgain() {
        for (et in arrayOf(aobEtBoxLength, aobEtBoxWidth, aobEtBoxHeight, aobEtMaterialLength,
                aobEtMaterialWidth, aobEtHLine, aobEtVLine, aobEtAmount)) {
            et.setText("")
        }
        calculate()
    }
}
