/*
 * Parses the shipped province_data.xml asset with a plain SAX parser and XmlParserHandler, then
 * checks the list the handler collected. It expects 34 provinces, 北京市 first, each with at least
 * one city, and 浙江省 holding 杭州市 and 温州市.
 */
package com.example.djkg.widget.addressxml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

/**
 * UserChooseAreaActivity lists the provinces of the shipped province_data.xml, then the cities of
 * the one picked, by parsing the asset with XmlParserHandler.
 */
@RunWith(RobolectricTestRunner.class)
public class XmlParserHandlerTest {

    @Test
    public void shippedFileGivesEveryProvinceWithItsCities() throws Exception {
        InputStream input = RuntimeEnvironment.getApplication().getAssets().open("province_data.xml");
        XmlParserHandler handler = new XmlParserHandler();
        // getDataList is read only after parse returns, once the whole document has gone through
        // the handler.
        SAXParserFactory.newInstance().newSAXParser().parse(input, handler);
        input.close();

        List<ProvinceModel> list = handler.getDataList();
        assertEquals(34, list.size());
        assertEquals("北京市", list.get(0).getName());
        ProvinceModel zhejiang = null;
        for (ProvinceModel province : list) {
            // The province name is the assertion message, so a failure names the province that has
            // no cities.
            assertFalse(province.getName(), province.getCityList().isEmpty());
            if ("浙江省".equals(province.getName())) {
                zhejiang = province;
            }
        }
        List<String> cities = new ArrayList<>();
        // If no province is named 浙江省, zhejiang stays null and this loop throws a
        // NullPointerException rather than an assertion failure.
        for (CityModel city : zhejiang.getCityList()) {
            cities.add(city.getName());
        }
        // The found city names are the failure message, so a miss shows what the handler read.
        assertTrue(cities.toString(), cities.contains("杭州市") && cities.contains("温州市"));
    }
}
