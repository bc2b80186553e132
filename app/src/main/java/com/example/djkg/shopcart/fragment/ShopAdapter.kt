/*
 * Shows shopping-cart groups (ShopCartBean) as one flat RecyclerView list of OrderBean items, with
 * a group header drawn on the first row of each group. Items are copied into mData in group order
 * and tagged with their group index, so a flat position and a tag together locate an item in both
 * lists. Checking items is limited to one group at a time: a check disables every other group, and
 * the lock lifts when that group's last checked item is cleared or deleted. Running totals of the
 * checked items are kept in fsPricesD, fsAreasD and fsBtnI and sent to the listener through
 * onItemConfig after each change. Row edits go through the listener, and the adapter refreshes
 * with notifyDataSetChanged.
 */
package com.example.djkg.shopcart.fragment

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.example.djkg.R
import com.example.djkg.bean.OrderBean
import com.example.djkg.bean.ShopCartBean
import com.example.djkg.widget.SlidingButtonView
import java.math.BigDecimal

/**
 * data is the caller's group list and is changed in place: delete removes items and whole groups
 * from it, and the click handlers rewrite its isCheck and isClick flags.
 */
class ShopAdapter(var data: MutableList<ShopCartBean>, var mContext: Activity, shopCartFragment: ShopCartFragment) :
        RecyclerView.Adapter<ShopAdapter.ViewHolder>(), SlidingButtonView.IonSlidingButtonListener {
    /**
     * The one row whose sliding menu is open, or null; set by onMenuIsOpen and cleared by
     * closeMenu.
     */
    private var mMenu: SlidingButtonView? = null
    private var onItemClickListener: OnItemClickListener? = null
    /**
     * Flat list of all groups' items in group order. It holds the same OrderBean objects as the
     * groups' fgoods lists, so flag changes made through either list show in both.
     */
    var mData: MutableList<OrderBean>? = ArrayList()
    /**
     * Sum of famountPrice over checked items, kept up to date by the click handlers and by delete.
     */
    var fsPricesD: Double = 0.toDouble()
    /**
     * Sum of fproductArea over checked items.
     */
    var fsAreasD: Double = 0.toDouble()
    /**
     * Number of checked items; it goes up and down with the two sums.
     */
    var fsBtnI: Int = 0
    var count: Int = 0

    init {//注册接口，实现ShopCartFragment这个fragment接口的方法

        // Each item gets its group's fareaName as name and the group index as tag; the header
        // label and the one-group selection rule both depend on these two fields.
        for (i in 0..data.size - 1) {
            val fgoods = data.get(i).fgoods
            for (fgoods1 in fgoods!!) {
                fgoods1.name = data.get(i).fareaName
                fgoods1.tag = i
            }
            mData?.addAll(data.get(i).fgoods!!)
        }
        this.onItemClickListener = shopCartFragment
    }
    /**
     * Zeroes the totals but leaves every isCheck flag as it is, so the next click adds to or
     * subtracts from zero.
     */
    fun clearconfig(){
        fsPricesD = 0.0
        fsAreasD = 0.0
        fsBtnI = 0
    }
    /**
     * Returns the live list, not a copy.
     */
    fun getdata(): List<OrderBean>? {
        return mData
    }

    /**
     * Sets isShow on every item, so every row opens or closes its detail rows at the next bind.
     */
    fun upData(type: Boolean) {
        // With an empty mData the range is 0..-1 and the loop body does not run.
        for (i in 0..(mData?.size?.minus(1) as Int)) {

            mData?.get(i)?.isShow = type
        }
        //更新适配器
        notifyDataSetChanged()
    }

    /**
     * Rebuilds mData from data and zeroes the totals. The items' and groups' check flags are not
     * reset here.
     */
    fun upDataView() {
        fsPricesD = 0.0
        fsAreasD = 0.0
        fsBtnI = 0
        mData?.clear()
        for (i in 0..data.size - 1) {
            val fgoods = data.get(i).fgoods
            for (fgoods1 in fgoods!!) {
                fgoods1.name = data.get(i).fareaName
                fgoods1.tag = i
            }
            mData?.addAll(data.get(i).fgoods!!)
        }
        //刷新的方法
        notifyDataSetChanged()
    }


    /**
     * Called by a SlidingButtonView when its menu opens; it is remembered so it can be closed
     * later.
     */
    override fun onMenuIsOpen(view: View) {
        mMenu = view as SlidingButtonView
    }

    /**
     * When a touch starts or moves on a different row while a menu is open, that open menu is
     * closed first, so at most one menu stays open.
     */
    override fun onDownOrMove(slidingButtonView: SlidingButtonView) {
        if (menuIsOpen()!!) {
            if (mMenu != slidingButtonView) {
                closeMenu()
            }
        }
    }

    /**
     * Closes the remembered menu and clears it; does nothing when no menu is open.
     */
    fun closeMenu() {
        if (mMenu != null) {
            mMenu?.closeMenu()
            mMenu = null
        }
    }

    /**
     * Returns only true or false, never null.
     */
    fun menuIsOpen(): Boolean? {
        return if (mMenu != null) {
            true
        } else false
    }

    /**
     * position is the flat index in mData and groupIndex is the group index, the same pair that
     * onItemDelete reports.
     */
    fun delete(position: Int, groupIndex: Int) {
        // Set once some remaining item still carries groupIndex as its tag.
        var flag = false
        // The totals are changed only when the removed item was checked. An unchecked item leaves
        // by the plain removal below.
        if (mData?.get(position) != null&& mData?.get(position)!!.isCheck!!) {
            // A checked item leaves the totals with it.
            fsPricesD -= mData?.get(position)?.famountPrice as Double
            fsAreasD -= mData?.get(position)?.fproductArea as Double
            fsBtnI -= 1

            // Whether another item of the same group is still checked; if one is, the one-group
            // selection lock stays.
            var flag2 = false
            for (i in 0..(mData?.size?.minus(1) as Int)) {
                if (i != position) {
                    if (mData?.get(i) != null&& mData?.get(i)!!.tag == groupIndex && mData?.get(i) != null&& mData?.get(i)!!.isCheck!!) {
                        flag2 = true

                    }
                }
            }

            if (flag2) {

                mData?.removeAt(position)

            } else {

                // The last checked item is gone, so every item and group is unchecked and made
                // clickable again, which lifts the lock on the other groups.
                mData?.removeAt(position)
                for (i in 0..(mData?.size?.minus(1) as Int)) {
                    mData?.get(i)?.isCheck = false
                    mData?.get(i)?.isClick = true
                }


                for (shopchaetBeans in data) {
                    shopchaetBeans.isClick = true
                    shopchaetBeans.isCheck = false
                }

            }
        } else{
            // The item is removed from mData before the group scan below, so the scan sees only
            // the items that remain.
            mData?.removeAt(position)
        }
        //判断该分组是否还有商品
        for (i in 0..(mData?.size?.minus(1) as Int)) {
            // If the deleted item was the only one left, mData may be empty; the loop then does
            // not run, flag stays false and the group is removed.
            if (mData?.get(i) != null && mData?.get(i)!!.tag == groupIndex) {
                flag = true
                break
            }
        }
        if (!flag) {
            // The whole group is removed, so its fgoods list is not edited.
            data.removeAt(groupIndex)
            // Items of the groups after it move up one group.
            for (item in mData!!) {
                if (item.tag > groupIndex) item.tag -= 1
            }

        } else {

            var jilu = 0
            val a = data.get(groupIndex).fgoods!!.size
            // The index within the group is position minus the item counts of all earlier groups.
            // For example, with groups of 2 and 3 items, position 3 in group 1 gives jilu 2 and wz
            // 1. In the first group the two are the same.
            if(groupIndex == 0){
                data.get(groupIndex).fgoods?.removeAt(position)
            }else{
                // 计算该商品在所属分组中的下标
                var wz = 0
                for (h in 0..groupIndex) {
                    if (h + 1 <= groupIndex) {
                        jilu += data.get(h).fgoods!!.size
                        if (data.get(h + 1).fgoods!!.size + jilu >= position + 1) {
                            wz = position - jilu
                        }
                    }
                }
                data.get(groupIndex).fgoods?.removeAt(wz)
            }
        }
        // The listener is told the new totals even when the removed item was unchecked and they
        // stayed the same.
        onItemClickListener?.onItemConfig(fsPricesD, fsAreasD, fsBtnI)
        //更新适配器
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ShopAdapter.ViewHolder {
        // Rows use the shopcart_item1 layout, which holds the group header, the item body and the
        // sliding buttons.
        val v = LayoutInflater.from(parent.context).inflate(R.layout.shopcart_item1, parent, false)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: ShopAdapter.ViewHolder, position: Int) {
        // The content area is set to the display width on every bind.
        val wm = this.mContext.windowManager
        val width = wm.defaultDisplay.width
        holder.siContent.layoutParams.width = width
        // Binding closes any open sliding menu, so each notifyDataSetChanged also closes it.
        closeMenu()
        holder.sldBtnLayout.setSlidingButtonListener(this)
        // Holders are recycled, so the header is hidden first and shown again only for the first
        // row of a group.
        holder.sihItemHead.visibility = View.GONE
        holder.sihCheckAll.setOnClickListener {
            holder.sihCheckbox.performClick()
        }
        // area is the flat position where group i starts. For example, with groups of 2 and 3
        // items, the starts are 0 and 2, so position 2 shows the header of group 1.
        var area = 0
        for (i in 0..data.size - 1) {
            if (area == position) {
                holder.sihItemHead.visibility = View.VISIBLE
                if (data.get(i).isClick!!) {
                    holder.sihCheckbox.setClickable(true)
                    holder.sihItemHead.setBackgroundResource(R.color.white)
                    holder.slidingLayout.setBackgroundResource(R.color.spbg)
                    if (data.get(i).isCheck!!) {
                        holder.sihCheckbox.setImageResource(R.mipmap.cart_btn_selected_s)
                    } else {
                        holder.sihCheckbox.setImageResource(R.mipmap.cart_btn_selected_n)
                    }



                    // Header checkbox: it selects or clears a whole group. sihCheckAll forwards
                    // its clicks here through performClick.
                    holder.sihCheckbox.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(it: View) {

                            val i1 = i
                            // The totals start again from zero, because both branches below leave
                            // only this group's items checked, or no items checked at all.
                            fsPricesD = 0.0
                            fsAreasD = 0.0
                            fsBtnI = 0
                            // The group was not checked: its items are all checked and summed, and
                            // the items of every other group are unchecked and disabled.
                            if (!data[i1].isCheck!!) {
                                for (i in 0..(mData?.size?.minus(1) as Int)) {

                                    if (i1 == mData?.get(i)?.tag) {

                                        mData?.get(i)?.isClick = true
                                        mData?.get(i)?.isCheck = true
                                        fsPricesD += mData?.get(i)?.famountPrice as Double
                                        fsAreasD += mData?.get(i)?.fproductArea as Double
                                        fsBtnI += 1
                                    } else {
                                        mData?.get(i)?.isClick = false
                                        mData?.get(i)?.isCheck = false
                                    }
                                }


                                // Groups are matched by fareaName here, not by index. Any group
                                // sharing the name is marked checked, and all other groups are
                                // disabled.
                                for (shopchaetBeans in data) {
                                    if (shopchaetBeans.fareaName.equals(data[i1].fareaName)) {
                                        shopchaetBeans.isCheck = true
                                        shopchaetBeans.isClick = true
                                    } else {
                                        shopchaetBeans.isCheck = false
                                        shopchaetBeans.isClick = false
                                    }
                                }


                            } else {



                                // The group was checked: every item ends up unchecked and
                                // clickable. The flags set here on data[i1] are overwritten by the
                                // loop over data below.
                                for (i in 0..(mData?.size?.minus(1) as Int)) {
                                    if (i1 == mData?.get(i)?.tag) {
                                        data[i1].isCheck = true
                                        data[i1].isClick = false

                                        mData?.get(i)?.isClick = true
                                        mData?.get(i)?.isCheck = false
                                    } else {
                                        data[i1].isCheck = false
                                        data[i1].isClick = true

                                        mData?.get(i)?.isClick = true
                                        mData?.get(i)?.isCheck = false
                                    }
                                }

                                // Both branches do the same thing, so every group ends unchecked
                                // and clickable.
                                for (shopchaetBeans in data) {
                                    if (shopchaetBeans.fareaName.equals(data[i1].fareaName)) {


                                        shopchaetBeans.isCheck = false
                                        shopchaetBeans.isClick = true
                                    } else {
                                        shopchaetBeans.isCheck = false
                                        shopchaetBeans.isClick = true
                                    }
                                }

                            }
                            onItemClickListener?.onItemConfig(fsPricesD, fsAreasD, fsBtnI)
                            notifyDataSetChanged()

                        }
                    })
                } else {
                    // A locked group's header gets no click handler and shows the unselected image
                    // on the line color.
                    holder.sihCheckbox.setOnClickListener(null)
                    holder.sihCheckbox.setClickable(false)
                    holder.sihItemHead.setBackgroundResource(R.color.line)
                    holder.slidingLayout.setBackgroundResource(R.color.spbg)
                    holder.sihCheckbox.setImageResource(R.mipmap.cart_btn_selected_n)
                }

                // name was copied from the group's fareaName when mData was built.
                holder.fareaName.text = mData?.get(position)?.name

            }
            area += data.get(i).fgoods?.size as Int
        }



        // isClick is false when another group holds the selection. Such rows get a dark background
        // and a checkbox that does nothing.
        if (mData?.get(position)?.isClick as Boolean) {
            holder.slidingLayout.setBackgroundResource(R.color.spbg)
            holder.siCheckbox.setClickable(true)
            if (mData?.get(position)?.isCheck as Boolean) {
                holder.siCheckbox.setImageResource(R.mipmap.cart_btn_selected_s)
            } else {
                holder.siCheckbox.setImageResource(R.mipmap.cart_btn_selected_n)
            }


            // position is the one captured at bind time; every change below calls
            // notifyDataSetChanged, which binds the rows again.
            holder.siCheckbox.setOnClickListener(object : View.OnClickListener {
                override fun onClick(it: View) {
                    // Checking an item adds it to the totals and locks every group whose fareaName
                    // differs from the item's name, together with their items.
                    if (mData?.get(position) != null&& !mData?.get(position)!!.isCheck!!) {
                        fsPricesD += mData?.get(position)?.famountPrice as Double
                        fsBtnI += 1
                        fsAreasD += mData?.get(position)?.fproductArea as Double
                        mData?.get(position)?.isCheck = true

                        for (shopchaetBeans in data) {
                            if (!shopchaetBeans.fareaName.equals(mData?.get(position)?.name)) {
                                shopchaetBeans.isCheck = false
                                shopchaetBeans.isClick = false
                                for (good in shopchaetBeans.fgoods!!) {
                                    good.isClick = false
                                    good.isCheck = false
                                }
                            }
                        }

                        holder.siCheckbox.setImageResource(R.mipmap.cart_btn_selected_s)
                        notifyDataSetChanged()
                    } else {



                        // Unchecking takes the item out of the totals. Its own group becomes
                        // clickable, and flag records whether any other item with a different fid
                        // is still checked there.
                        fsPricesD -= mData?.get(position)?.famountPrice as Double
                        fsAreasD -= mData?.get(position)?.fproductArea as Double
                        fsBtnI -= 1
                        var flag = false
                        holder.siCheckbox.setImageResource(R.mipmap.cart_btn_selected_n)
                        mData?.get(position)?.isCheck = false

                        for (shopchaetBeans in data) {
                            if (shopchaetBeans.fareaName.equals(mData?.get(position)?.name)) {
                                shopchaetBeans.isCheck = false
                                shopchaetBeans.isClick = true

                                for (good in shopchaetBeans.fgoods!!) {
                                    if (good.fid != mData?.get(position)?.fid) {
                                        if (good.isCheck!!) {
                                            flag = true
                                        }
                                    }
                                }
                            }
                        }
                        // Other items of the group are still checked, so the lock on the other
                        // groups stays.
                        if (flag) {
                            holder.siCheckbox.setImageResource(R.mipmap.cart_btn_selected_n)
                            mData?.get(position)?.isCheck = false
                            holder.sihCheckbox.setImageResource(R.mipmap.cart_btn_selected_n)
                            notifyDataSetChanged()
                        } else {

                            // No checked item is left, so every group and the items of every other
                            // group are unchecked and made clickable again.
                            for (shopchaetBeans in data) {

                                if (shopchaetBeans.fareaName.equals(mData?.get(position)?.name)) {
                                    shopchaetBeans.isCheck = false
                                    shopchaetBeans.isClick = true
                                } else {
                                    shopchaetBeans.isCheck = false
                                    shopchaetBeans.isClick = true
                                    for (good in shopchaetBeans.fgoods!!) {
                                        good.isCheck = false
                                        good.isClick = true
                                    }
                                }
                            }
                            notifyDataSetChanged()

                        }

                    }
                    // Reported after either branch, once the totals have changed.
                    onItemClickListener?.onItemConfig(fsPricesD, fsAreasD, fsBtnI)

                }
            })
        } else {
            holder.siCheckbox.setClickable(false)
            holder.siCheckbox.setImageResource(R.mipmap.cart_btn_selected_n)
            holder.slidingLayout.setBackgroundResource(R.color.spbgdark)
        }






        // Open rows show every detail row unless fstaveType is "不压线"; both fboxModel branches show
        // the same three layouts.
        if (mData?.get(position)?.isShow as Boolean) {
            Glide.with(mContext).load(R.mipmap.common_baobiao_qitabaobiao_s).into(holder.show)
            if (!mData?.get(position)?.fstaveType.equals("不压线")) {
                if (mData?.get(position)?.fboxModel.equals("0")) {
                    holder.orientationLayout.visibility = View.VISIBLE
                    holder.areaLayout.visibility = View.VISIBLE
                    holder.verticalLayout.visibility = View.VISIBLE
                } else {
                    holder.verticalLayout.visibility = View.VISIBLE
                    holder.orientationLayout.visibility = View.VISIBLE
                    holder.areaLayout.visibility = View.VISIBLE
                }
            }

        } else {
            // For closed rows, fboxModel "0" keeps only orientationLayout and any other value
            // keeps only verticalLayout.
            Glide.with(mContext).load(R.mipmap.common_baobiao_qitabaobiao_n).into(holder.show)
            if (!mData?.get(position)?.fstaveType.equals("不压线")) {
                if (mData?.get(position)?.fboxModel.equals("0")) {
                    holder.orientationLayout.visibility = View.VISIBLE
                    holder.areaLayout.visibility = View.GONE
                    holder.verticalLayout.visibility = View.GONE
                } else {
                    holder.verticalLayout.visibility = View.VISIBLE
                    holder.orientationLayout.visibility = View.GONE
                    holder.areaLayout.visibility = View.GONE
                }
            }
        }


        // Toggles isShow on the item itself, so the open or closed state survives recycling and
        // the next bind.
        holder.show.setOnClickListener {


            holder.show.clearAnimation()


            // Closing hides the same layouts that the closed bind state above leaves hidden;
            // opening shows them again.
            if (mData?.get(position)?.isShow as Boolean) {
                Glide.with(mContext).load(R.mipmap.common_baobiao_qitabaobiao_n).into(holder.show)
                mData?.get(position)?.isShow = false
                if (!mData?.get(position)?.fstaveType.equals("不压线")) {
                    if (mData?.get(position)?.fboxModel.equals("0")) {
                        holder.areaLayout.visibility = View.GONE
                        holder.verticalLayout.visibility = View.GONE
                    } else {
                        holder.orientationLayout.visibility = View.GONE
                        holder.areaLayout.visibility = View.GONE
                    }
                }
            } else {
                Glide.with(mContext).load(R.mipmap.common_baobiao_qitabaobiao_s).into(holder.show)
                mData?.get(position)?.isShow = true
                if (!mData?.get(position)?.fstaveType.equals("不压线")) {
                    if (mData?.get(position)?.fboxModel.equals("0")) {
                        holder.areaLayout.visibility = View.VISIBLE
                        holder.verticalLayout.visibility = View.VISIBLE
                    } else {
                        holder.orientationLayout.visibility = View.VISIBLE
                        holder.areaLayout.visibility = View.VISIBLE
                    }
                }
            }
            // The whole flat list is passed to the listener after each toggle.
            onItemClickListener?.onItemShow(mData!!)
        }

        holder.tvDelete.setOnClickListener {
            // Only reports the request with the item's fid, flat position and group tag; the
            // removal happens when delete is called with these values.
            onItemClickListener?.onItemDelete(mData?.get(position)?.fid as String, position, mData?.get(position)?.tag!!)
        }

        holder.tvUpdata.setOnClickListener {
            // The !! and as casts throw if any of these fields is null.
            onItemClickListener?.onItemUpdate(position, mData?.get(position)?.fgroupGoodId!!, mData?.get(position)?.fmarketingPlanId!!, mData?.get(position)?.fkeyArea!!, mData?.get(position)?.fid as String, mData?.get(position)?.tag!!)
        }

        holder.productName.text = mData?.get(position)?.fgroupGoodName
        holder.productType.text = mData?.get(position)?.fgoodFeature
        holder.blanking.text = mData?.get(position)?.fmaterial

        // "不压线" items hide the orientation and carton rows and always show the area. This runs
        // after the isShow block, so it overrides what that block set.
        if (mData?.get(position)?.fstaveType.equals("不压线")) {
            holder.orientationLayout.visibility = View.GONE
            holder.cartonLayout.visibility = View.GONE
            holder.areaLayout.visibility = View.VISIBLE
        } else {
            // fboxModel "0" has no carton row; any other value shows fbox in it. Both cases fill
            // in fhLine and fvLine.
            if (mData?.get(position)?.fboxModel.equals("0")) {
                holder.cartonLayout.visibility = View.GONE
                holder.horizontal.text = mData?.get(position)?.fhLine
                holder.vertical.text = mData?.get(position)?.fvLine
            } else {
                holder.cartonLayout.visibility = View.VISIBLE
                holder.carton.text = mData?.get(position)?.fbox
                holder.horizontal.text = mData?.get(position)?.fhLine
                holder.vertical.text = mData?.get(position)?.fvLine
            }
        }

        // The Double goes through its string form into BigDecimal so that toPlainString prints no
        // exponent. For example, 1.0E-4 becomes "0.00010".
        holder.area.text = BigDecimal(mData?.get(position)?.fproductArea.toString()).toPlainString() + "m²"
        // famount and famountPiece are joined with the unit suffixes in the format strings.
        holder.count.text = mData?.get(position)?.famount.toString() + "只," + mData?.get(position)?.famountPiece + "片"
        holder.price.text = "¥" + BigDecimal(mData?.get(position)?.famountPrice.toString()).toPlainString()

    }


    override fun getItemCount(): Int {
        // A null mData counts as an empty list.
        return if (mData == null) 0 else mData!!.size
    }

    fun Show(pos: Int) {

    }


    /**
     * Finds each row's views once when the holder is created. The group header views (sih*) are
     * part of every row and are shown only on a group's first row.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        var productName: TextView = itemView.findViewById(R.id.productName) as TextView
        var siCheckbox: ImageButton = itemView.findViewById(R.id.siCheckbox) as ImageButton
        var productType: TextView = itemView.findViewById(R.id.productType) as TextView
        var blanking: TextView = itemView.findViewById(R.id.blanking) as TextView
        var carton: TextView = itemView.findViewById(R.id.carton) as TextView
        var horizontal: TextView = itemView.findViewById(R.id.horizontal) as TextView
        var vertical: TextView = itemView.findViewById(R.id.vertical) as TextView
        var area: TextView = itemView.findViewById(R.id.area) as TextView
        var count: TextView = itemView.findViewById(R.id.count) as TextView
        var price: TextView = itemView.findViewById(R.id.price) as TextView
        var show: ImageButton = itemView.findViewById(R.id.show) as ImageButton
        var orientationLayout: LinearLayout = itemView.findViewById(R.id.orientationLayout) as LinearLayout
        var slidingLayout: LinearLayout = itemView.findViewById(R.id.sliding_layout) as LinearLayout
        var sldBtnLayout: SlidingButtonView = itemView.findViewById(R.id.sld_btn_layout) as SlidingButtonView
        var cartonLayout: RelativeLayout = itemView.findViewById(R.id.cartonLayout) as RelativeLayout
        var areaLayout: RelativeLayout = itemView.findViewById(R.id.areaLayout) as RelativeLayout
        var verticalLayout: RelativeLayout = itemView.findViewById(R.id.verticalLayout) as RelativeLayout
        var siContent: RelativeLayout = itemView.findViewById(R.id.si_content) as RelativeLayout
        var tvDelete: TextView = itemView.findViewById(R.id.tv_delete) as TextView
        var tvUpdata: TextView = itemView.findViewById(R.id.tv_updata) as TextView
        var fareaName: TextView = itemView.findViewById(R.id.fareaName) as TextView
        var sihCheckbox: ImageButton = itemView.findViewById(R.id.sihCheckbox) as ImageButton
        var sihCheckAll: TextView = itemView.findViewById(R.id.sihCheckAll) as TextView
        var sihItemHead: LinearLayout = itemView.findViewById(R.id.sih_item_head) as LinearLayout
    }

    /**
     * Implemented by ShopCartFragment, which the constructor sets as the listener.
     */
    interface OnItemClickListener {
        fun onItemShow(data: List<OrderBean>)
        /**
         * fgood is the item's group index (tag), the same value delete expects as groupIndex.
         */
        fun onItemUpdate(position: Int, fprouductId: String, changeid: String, fkeyarea: Int, id: String, fgood: Int)
        /**
         * Receives the checked-item price sum, area sum and count after each change to the
         * selection or each delete.
         */
        fun onItemConfig(fsPricesD: Double, fsAreasD: Double, fsBtnI: Int)
        /**
         * id is the item's fid, position is its flat index in mData, and fgood is its group tag.
         */
        fun onItemDelete(id: String, position: Int, fgood: Int)
    }
}
