package com.valrelia.android.model;

/**
 * 登入畫面保留的用戶資料快取
 */
public class UserinfoCache {
}
