/*
 * Callbacks for the three outcomes of a permission request: granted, denied, or rationale needed.
 */
package com.example.djkg.util.permission;

public interface PermissionListener {

    void onGranted();

    void onDenied(); //用戶拒絕授權

    void onShowRationale(String[] permission); //顯示“權限申請的說明”對話框之前（APP 向用戶詢問權限）
}
