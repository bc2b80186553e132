package com.example.djkg.util;

import android.widget.PopupWindow;

import com.example.djkg.bean.BaseSkuModel;
import com.example.djkg.bean.ProductModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * State of the spec picker shared by IntegralMallGoodDetailActivity and SkuAdapters: the popup
 * (null until first built), the members picked so far, and the SKU combinations (Sku.skuCollection).
 */
public class UiData {
    public PopupWindow bottomSheetDialog;
    public List<ProductModel.AttributesEntity.AttributeMembersEntity> selectedEntities = new ArrayList<>();
    public Map<String, BaseSkuModel> result;
}
