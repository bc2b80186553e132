package com.example.djkg.util;

import com.example.djkg.bean.BaseSkuModel;

import java.util.HashMap;
import java.util.Map;

/**
 * SKU combinations for the spec picker.
 */
public class Sku {
    /**
     * Every key of the stock map ("12;7": value ids joined by ';', one per spec) with its model,
     * plus every non-empty part of each key, ids kept in order ("12", "7"). A part maps to the model
     * of a full key that contains it: it only tells that some SKU with those values exists.
     */
    public static Map<String, BaseSkuModel> skuCollection(Map<String, BaseSkuModel> initData) {
        Map<String, BaseSkuModel> result = new HashMap<>();
        for (Map.Entry<String, BaseSkuModel> entry : initData.entrySet()) {
            String[] ids = entry.getKey().split(";");
            // each bit of mask picks one id: 1 .. 2^n-1 gives every non-empty part
            for (int mask = 1; mask < (1 << ids.length); mask++) {
                StringBuilder key = new StringBuilder();
                for (int i = 0; i < ids.length; i++) {
                    if ((mask & (1 << i)) != 0) {
                        key.append(key.length() == 0 ? "" : ";").append(ids[i]);
                    }
                }
                if (!result.containsKey(key.toString())) {
                    result.put(key.toString(), entry.getValue());
                }
            }
        }
        // a full key always keeps its own model
        result.putAll(initData);
        return result;
    }
}
