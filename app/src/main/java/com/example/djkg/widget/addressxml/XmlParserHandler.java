/*
 * Builds the province list during SAX parsing. Each province start tag creates a model, appends it
 * and makes it current. Each later city tag is added to that current province.
 */
package com.example.djkg.widget.addressxml;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * SAX 解析 province_data.xml：&lt;province name="…"&gt; 内含若干 &lt;city name="…"/&gt;，按文件顺序得到省份列表。
 */
public class XmlParserHandler extends DefaultHandler {

    private final List<ProvinceModel> dataList = new ArrayList<>();
    /**
     * The current province. City tags that come before any province tag are skipped. Because end
     * tags are not handled, a city stays attached to the last province opened.
     */
    private ProvinceModel province;

    public List<ProvinceModel> getDataList() {
        return dataList;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        if ("province".equals(qName)) {
            // Tags are matched by qName. A missing name attribute gives a model with a null name.
            province = new ProvinceModel(attributes.getValue("name"));
            dataList.add(province);
        } else if ("city".equals(qName) && province != null) {
            province.getCityList().add(new CityModel(attributes.getValue("name")));
        }
    }
}
