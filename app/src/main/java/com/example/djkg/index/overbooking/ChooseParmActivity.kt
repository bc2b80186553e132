/*
 * Shows a list of string options passed in through the launching intent, marks the one equal to
 * the "choosen" extra with a check icon, and returns the tapped option to the caller.
 * initEventAndData copies the "list" array into datas, which the activity and chooseAdapter share:
 * the adapter draws rows from it, and the click handler reads the tapped entry back by position. A
 * tap either opens a dialog and keeps the screen open, or sets result code 1 with a "chooseItem"
 * extra and finishes.
 */
package com.example.djkg.index.overbooking

import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView

import com.example.djkg.R
import com.example.djkg.base.BaseActivity
import com.example.djkg.base.BasePresenter
import com.example.djkg.base.BaseView
import com.example.djkg.bean.ChildOrderModel

class ChooseParmActivity : BaseActivity<BasePresenter<BaseView>>() {
    var datas: MutableList<String> = ArrayList()

    override fun getLayout(): Int {
        return R.layout.activity_choose_parm
    }

    override fun createPresenter() {

    }

    override fun initEventAndData() {
        findViewById<TextView>(R.id.shlTvTitle).text = intent.getStringExtra("title")
        // Clearing first keeps entries from doubling if this setup runs again on the same
        // instance.
        datas.clear()
        // The caller must put a String array under "list"; any other type makes the cast throw.
        var list=intent.getSerializableExtra("list") as Array<String>
        for (item in list){
            datas.add(item)
        }
        // The caller must also supply "choosen", since the adapter takes it as a non-null String.
        findViewById<ListView>(R.id.acpLvChoose).adapter= chooseAdapter(this, datas,intent.getStringExtra("choosen"))
        findViewById<ListView>(R.id.acpLvChoose).setOnItemClickListener(object :AdapterView.OnItemClickListener{
            override fun onItemClick(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                var title = intent.getStringExtra("title")
                var order = intent.getSerializableExtra("order") as ChildOrderModel
                // A half-wrap box cannot be chosen when the order uses no creasing
                if(title!=null&&title=="选择箱型"&&order!=null&&order!!.fstavetype!=null&&order!!.fstavetype=="不压线"&&datas.get(position)=="半包"){
                    showDialog("您选择的压线方式为不压线，不能选择半包箱型！","","确定",null,null)
                    return
                }
                var intent=Intent();
                // Every ".0" in the text is removed, so "3.0" comes back as "3".
                intent.putExtra("chooseItem",datas.get(position).replace(".0",""))
                setResult(1,intent)
                this@ChooseParmActivity.finish();
            }
        })
    }

    class chooseAdapter(val context:Context,val datas:MutableList<String>,val choosen:String): BaseAdapter(){
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            var view:View
            lateinit var holder:ViewHolder
            if (convertView == null){
                view = View.inflate(context,R.layout.item_acp_choose,null)
                holder = ViewHolder(view)
                view.tag = holder
            }else
            {
                view = convertView
                holder = view.tag as ViewHolder
            }
            holder.fname.text = datas[position]
            if(datas.get(position)==choosen){
                holder.fcheck.visibility=View.VISIBLE
            }else{
                holder.fcheck.visibility=View.GONE
            }

            return view
        }

        override fun getItem(position: Int): Any {
            return datas[position]
        }

        override fun getItemId(position: Int): Long {
            // Every row reports id 0, so the click handler relies on position, not id.
            return 0
        }

        override fun getCount(): Int {
            return datas.size
        }



        class ViewHolder(viewItem: View) {
            var fname: TextView
            var fcheck: ImageView

            init {
                fname = viewItem.findViewById(R.id.iac_name)
                fcheck = viewItem.findViewById(R.id.iac_iv_checked)
            }

        }
    }



}
