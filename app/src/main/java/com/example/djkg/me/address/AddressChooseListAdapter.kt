/*
 * Binds each address row of the choose screen and turns a tap on a selectable row into the hosting
 * activity's result. getView reuses rows through ViewHolder tags and fills in the text, checkbox,
 * default label and remark. It also lays a click-blocking overlay on rows whose fcodecity differs
 * from keyArea. The edit icon and the row click both cast context to the hosting activity, so the
 * adapter relies on being created by AddressChooseActivity.
 */
package com.example.djkg.me.address

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.example.djkg.R
import com.example.djkg.base.BaseActivity
import com.example.djkg.bean.AddressBean
import com.example.djkg.util.SharedPreferencesManager

/**
 * items and checkItems are the activity's own lists, which it fills and refreshes itself. getView
 * reads checkItems at the same position, so it must be at least as long as items. A keyArea of -1
 * makes every row selectable.
 */
class AddressChooseListAdapter(
    val context: Context,
    val items: MutableList<AddressBean>,
    val checkItems: MutableList<Boolean>,
    var selectedIndex: Int,
    var keyArea: Int,
    var addressId: String = ""): BaseAdapter() {
    override fun getCount(): Int {
        return items.size
    }

    override fun getItem(position: Int): Any {
        return items[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    fun setSelected(position: Int) {
        this.selectedIndex = position
        notifyDataSetChanged()
    }

    /**
     * Because items is shared, removing an entry here also removes it from the activity's list.
     */
    fun removeItem(position: Int) {
        items.removeAt(position)
        notifyDataSetChanged()
    }

    @SuppressLint("SetTextI18n")
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view: View
        val holder: ViewHolder
        if (convertView == null) {
            view = View.inflate(context, R.layout.activity_address_check_item, null)
            holder = ViewHolder(view)
            view.tag = holder
        } else {
            view = convertView
            holder = convertView.tag as ViewHolder
        }

        holder.flinkman.text = items[position].fconsignee
        holder.fphone.text = items[position].fcontactway
        holder.faddress.text = items[position].fprovincename +
                items[position].fcityname +
                items[position].fareaname + items[position].faddressdetail
        // Both branches set visibility because a recycled row may still carry the previous row's
        // remark state.
        if(items[position].faddressremark != null && "" != items[position].faddressremark){
            holder.fremark.visibility = View.VISIBLE
            holder.fremark.text = "备注:" + items[position].faddressremark
        }else{
            holder.fremark.visibility = View.GONE
        }

        holder.check.isChecked = checkItems[position]
        // This assignment decides the box: only the row whose fid equals addressId shows as
        // checked.
        holder.check.isChecked = addressId == items[position].fid
        holder.edit.setOnClickListener {
            // An empty parentId lets the user edit; otherwise a dialog says the main account must
            // make the change.
            if ("" == SharedPreferencesManager.getInstance().getData(context, "user","parentId")){
                var bundle = Bundle()
                bundle.putSerializable("address", items[position])
                // In integral-mall mode the edit must save through the integral endpoints too.
                bundle.putString("integral", (context as AddressChooseActivity).integral)
                (context as BaseActivity<*>).openActivity(AddressNewActivity::class.java, bundle, 1)
            }else{
                (context as BaseActivity<*>).showDialog("没有权限，请到主账号修改", "", "是", null, null)
            }
        }

        // There are three cases: -1 hides the overlay on every row, a different city code shows
        // it, and a matching code hides it.
        if (keyArea == -1) {
            holder.cLin.visibility = View.GONE
        } else if (keyArea != items[position].fcodecity) {
            holder.cLin.visibility = View.VISIBLE
            // measure(0, 0) measures with an unspecified spec, giving the row's natural height.
            // The overlay is then sized to the full screen width and that height, and centred over
            // the row. For example, a 180px row on a 1080px-wide screen gives a 1080×180 overlay.
            holder.aLin.measure(0, 0)
            val resources =  context.resources

            val dm = resources.displayMetrics
            val params = RelativeLayout.LayoutParams(dm.widthPixels, holder.aLin.measuredHeight)
            params.addRule(RelativeLayout.CENTER_IN_PARENT)

            holder.cLin.layoutParams = params

        } else {
            holder.cLin.visibility = View.GONE
        }
        // swallows clicks on addresses outside the allowed area
        holder.cLin.setOnClickListener {

        }

        // Re-checks the area rule, so a row is returned only when its city matches keyArea or
        // keyArea is -1. The pick goes back as result code 1 with the address in the "address"
        // extra, and then the activity finishes.
        holder.aLin.setOnClickListener {
            val address = items[position]
            if (keyArea == address.fcodecity || keyArea == -1) {
                val intent = Intent()
                intent.putExtra("address", address)
                (context as Activity).setResult(1, intent)
                context.finish()
            }
        }

        // The label is cleared in the else branch for the same recycling reason as the remark.
        if (items[position].fdefault == 1) {
            holder.fdefault!!.text = "[默认]"
        } else {
            holder.fdefault!!.text = ""
        }
        return view
    }

    class ViewHolder(viewItem: View) {
        var flinkman: TextView = viewItem.findViewById(R.id.aaci_tv_flinkman)
        var fphone: TextView = viewItem.findViewById(R.id.aaci_tv_fphone)
        var faddress: TextView = viewItem.findViewById(R.id.aaci_tv_faddress)
        var fdefault: TextView? = viewItem.findViewById(R.id.aaciTvFdefault)
        var fremark: TextView = viewItem.findViewById(R.id.aaci_tv_fremark)

        var check: CheckBox = viewItem.findViewById(R.id.aaciCbCheck)
        var edit : ImageView = viewItem.findViewById(R.id.aaci_iv_edit)
        var aLin : RelativeLayout = viewItem.findViewById(R.id.aaci_ll_all)
        var cLin : LinearLayout = viewItem.findViewById(R.id.aaci_ll_can_not)
    }
}
