/*
 * Binds each AddressBean to a row view with the view-holder pattern: a row is inflated only when
 * no recycled view is offered, and its looked-up child views are stored in the tag so later binds
 * skip findViewById. The items list belongs to the caller and is read at bind time, so changes the
 * caller makes show up after notifyDataSetChanged. Each row's edit area starts AddressNewActivity
 * for result with request code 1, passing the row's bean as the "address" extra, which requires
 * the context to be an Activity.
 */
package com.example.djkg.me.address

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.LinearLayout
import android.widget.TextView
import com.example.djkg.R
import com.example.djkg.bean.AddressBean
import java.io.Serializable

class AddressManageListAdapter(
    private val context: Context,
    private val items: MutableList<AddressBean>
) : BaseAdapter() {

    private var selectedIndex = 0

    override fun getCount(): Int {
        return items.size
    }

    override fun getItem(position: Int): Any {
        return items[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    fun setSelectedIndex(position: Int) {
        selectedIndex = position
        this.notifyDataSetChanged()
    }

    /**
     * Removes from the list shared with the caller, so the caller's list shrinks as well.
     */
    fun removeItem(position: Int) {
        items.removeAt(position)
        this.notifyDataSetChanged()
    }

    override fun getView(position: Int, convertView1: View?, parent: ViewGroup): View {
        var convertView = convertView1
        val holder: ViewHolder
        if (convertView == null) {
            // Inflating with a null parent means the row root's layout parameters from XML are not
            // applied.
            convertView = LayoutInflater.from(context).inflate(
                R.layout.activity_address_manage_item, null
            )
            holder = ViewHolder()
            holder.flinkman = convertView!!.findViewById(R.id.aamiTvFlinkman) as TextView?
            holder.fphone = convertView.findViewById(R.id.aamiTvFphone) as TextView?
            holder.fdefault = convertView.findViewById(R.id.aamiTvFdefault) as TextView?
            holder.faddress = convertView.findViewById(R.id.aamiTvFaddress) as TextView?
            holder.fremark = convertView.findViewById(R.id.aamiTvFremark) as TextView?
            holder.edit = convertView.findViewById(R.id.aamiLlEdit) as LinearLayout?
            convertView.tag = holder
        } else {
            // A recycled view already carries the holder set when it was first inflated.
            holder = convertView.tag as ViewHolder
        }
        if (holder.flinkman != null) {
            holder.flinkman!!.text = items[position].fconsignee
        }
        if (holder.fphone != null) {
            holder.fphone!!.text = items[position].fcontactway
        }
        if (holder.faddress != null) {
            // The four address parts are joined with no separator between them.
            holder.faddress!!.text = items[position].fprovincename +
                items[position].fcityname +
                items[position].fareaname +
                items[position].faddressdetail
        }
        // Visibility is set in both branches because a recycled row may still carry the state of
        // the previous address.
        if (items[position].faddressremark == null || "" == items[position].faddressremark) {
            if (holder.fremark != null) {
                holder.fremark!!.visibility = View.GONE
            }
        } else {
            if (holder.fremark != null) {
                holder.fremark!!.visibility = View.VISIBLE
            }
            if (holder.fremark != null) {
                holder.fremark!!.text = "备注:" + items[position].faddressremark
            }
        }
        // The default marker is written or cleared on every bind for the same reuse reason; unlike
        // the other fields, fdefault is not null-checked here.
        if (items[position].fdefault == 1) {
            holder.fdefault!!.text = "[默认]"
        } else {
            holder.fdefault!!.text = ""
        }
        if (holder.edit != null) {
            // The listener is replaced on every bind so it captures this bind's position rather
            // than the one the view was first created for.
            holder.edit!!.setOnClickListener {
                val intent = Intent(context, AddressNewActivity::class.java)
                intent.putExtra("address", items[position])
                (context as Activity).startActivityForResult(intent, 1)
            }
        }
        return convertView
    }

    /**
     * Fields are nullable because each lookup may find no view, and every bind except fdefault
     * checks for null before use.
     */
    inner class ViewHolder {
        var flinkman: TextView? = null
        var fphone: TextView? = null
        var fdefault: TextView? = null
        var faddress: TextView? = null
        var fremark: TextView? = null
        var edit: LinearLayout? = null
    }

}
