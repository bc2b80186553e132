/*
 * Drives the map address picker without a network. The test calls the screen's reverse-geocode and
 * POI callbacks directly with SDK results it builds itself, then reads the views, the latest toast
 * and the result the screen finishes with. One test follows a successful lookup through to the
 * saved AddressBean. The other passes null results with an error code and checks both toast texts.
 */
package com.example.djkg.me.address

import android.widget.ListView
import android.widget.TextView
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.core.PoiItem
import com.amap.api.services.geocoder.RegeocodeAddress
import com.amap.api.services.geocoder.RegeocodeResult
import com.amap.api.services.geocoder.StreetNumber
import com.example.djkg.R
import com.example.djkg.bean.AddressBean
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/**
 * The map's geocoder answers from AMap's servers, out of reach here: the test hands the screen
 * the answer the SDK would deliver, and checks what the screen makes of it.
 */
@RunWith(RobolectricTestRunner::class)
class MapSearchAddressTest {

    @Test
    fun thePlaceUnderThePinIsReturnedAsTheAddress() {
        val screen = Robolectric.buildActivity(MapSearchAddressActivity::class.java).setup().get()
        val place = RegeocodeAddress().apply {
            province = "浙江省"; city = "温州市"; district = "鹿城区"; township = "五马街道"
            formatAddress = "浙江省温州市鹿城区人民路2号"
            streetNumber = StreetNumber().apply { latLonPoint = LatLonPoint(28.01, 120.65) }
            pois = listOf(PoiItem("p1", LatLonPoint(28.02, 120.66), "人民广场", "人民路"))
        }
        // RegeocodeResult gets no query, only the address. The expected name is formatAddress with
        // its leading province, city and district removed: 浙江省温州市鹿城区人民路2号 becomes 人民路2号.
        screen.onRegeocodeSearched(RegeocodeResult(null, place), 1000)
        assertEquals("人民路2号", screen.findViewById<TextView>(R.id.amsaTvName).text.toString())
        assertEquals(1, screen.findViewById<ListView>(R.id.amsaPoiList).adapter.count)

        screen.findViewById<TextView>(R.id.amsaTvSave).performClick()
        assertTrue(screen.isFinishing)
        // Saving finishes with result code 1, not Activity.RESULT_OK.
        assertEquals(1, shadowOf(screen).resultCode)
        val address = shadowOf(screen).resultIntent.getSerializableExtra("address") as AddressBean
        assertEquals("浙江省", address.fprovincename)
        assertEquals("鹿城区", address.fareaname)
        assertEquals("五马街道", address.ftownname)
        assertEquals("人民路2号", address.faddressdetail)
        // The coordinate comes from the street number's point, longitude first: LatLonPoint(28.01,
        // 120.65) gives 120.65,28.01. The POI's own point is not what is saved.
        assertEquals("120.65,28.01", address.flnglat)
    }

    @Test
    fun failedSearchesAreReported() {
        val screen = Robolectric.buildActivity(MapSearchAddressActivity::class.java).setup().get()
        // a failed search comes with no result
        screen.onRegeocodeSearched(null, 1802)
        // The error code is shown in the toast right after the message text.
        assertEquals("定位错误：1802", ShadowToast.getTextOfLatestToast())
        screen.onPoiSearched(null, 1802)
        assertEquals("地址搜索出错，错误码：1802", ShadowToast.getTextOfLatestToast())
    }
}
