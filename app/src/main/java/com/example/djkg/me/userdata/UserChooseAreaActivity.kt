/*
 * Shows a two-level area picker in one activity. With no "province" extra it lists the province
 * names parsed from an XML asset, and a tap starts the activity again with the tapped index. With
 * an index it lists that province's cities and returns the city and province names as result code
 * 1. initData fills list and provinceList on every start, and getCityList reads list, so initData
 * has to run first. onActivityResult forwards the child's result so the province level closes as
 * well.
 */
package com.example.djkg.me.userdata

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.SimpleAdapter

import com.example.djkg.R
import com.example.djkg.base.BaseActivity
import com.example.djkg.base.BasePresenter
import com.example.djkg.base.BaseView
import com.example.djkg.widget.addressxml.ProvinceModel
import com.example.djkg.widget.addressxml.XmlParserHandler

import java.io.InputStream

import javax.xml.parsers.SAXParserFactory

import kotlinx.android.synthetic.main.activity_user_choose_area.*

class UserChooseAreaActivity : BaseActivity<BasePresenter<BaseView>>() {

    // Each row for SimpleAdapter is a one-entry map keyed "name", in the same order as list.
    var provinceList: MutableList<MutableMap<String, String>> = ArrayList()
    var cityList: MutableList<MutableMap<String, String>> = ArrayList()
    // Parsed provinces; an index into this list is the only thing passed between the two levels.
    var list: List<ProvinceModel> = ArrayList()

    override fun getLayout(): Int {
        return R.layout.activity_user_choose_area
    }


    override fun initEventAndData() {
        shlTvTitle.text = "选择地区"
        initData()
        // -1 marks the province level, since list positions are never negative.
        var province = intent.getIntExtra("province", -1)
        if (province == -1) {
            aucaTvPro.visibility = View.GONE
            aucaLvArea.adapter = SimpleAdapter(this, provinceList, R.layout.auca_simple_list_item,
                    arrayOf("name"), intArrayOf(R.id.asllName))
            aucaLvArea.setOnItemClickListener(object : AdapterView.OnItemClickListener {
                override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    var bundle = Bundle()
                    // Tapping the third row sends 2, which the child uses as list[2].
                    bundle.putInt("province", position)
                    // Request code 1; the child's reply comes back through onActivityResult.
                    openActivity(UserChooseAreaActivity::class.java, bundle, 1)
                }
            })
        } else {
            aucaTvPro.text = list.get(province).getName();
            aucaTvPro.visibility = View.VISIBLE;
            // Relies on initData having already filled list in this same call.
            getCityList(province)
            aucaLvArea.adapter = SimpleAdapter(this, cityList, R.layout.auca_simple_list_item,
                    arrayOf("name"), intArrayOf(R.id.asllName))
            aucaLvArea.setOnItemClickListener(object : AdapterView.OnItemClickListener {
                override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    var intent = Intent()
                    // The result carries names, not indices.
                    intent.putExtra("city", cityList[position]["name"])
                    intent.putExtra("province", list[province].getName())
                    setResult(1, intent)
                    finish()
                }
            })
        }
    }

    fun initData() {
        try {
            // The asset is parsed with SAX, and XmlParserHandler's dataList becomes list.
            var input: InputStream = assets.open("province_data.xml");
            var spf = SAXParserFactory.newInstance()
            var parser = spf.newSAXParser()
            var handler = XmlParserHandler()
            parser.parse(input, handler)
            input.close()
            list = handler.dataList;
            for (province in list) {
                var map: MutableMap<String, String> = LinkedHashMap()
                map.put("name", province.getName())
                provinceList.add(map)
            }
        } catch (e: Exception) {
            // On any parse or IO failure, list and provinceList keep whatever they already held,
            // so the screen can show no rows.
            e.printStackTrace();
        }
    }

    fun getCityList(province: Int) {
        // province must be a valid index into list, or list[province] throws.
        for (city in list[province].getCityList()) {
            var map = LinkedHashMap<String, String>()
            map.put("name", city.getName())
            cityList.add(map)
        }
    }

    // Passes on a city pick from the child as result code 1; a cancel keeps this screen open.
    // Closing here sends the pick straight back past the province level.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == 1) {
            setResult(1, data)
            finish()
        }
    }

    override fun createPresenter() {

    }

}
