/*
 * Shared settings for the update flow: download type codes, writable paths that MainActivity
 * replaces at startup, the file-list name, the preload switch, and the pieces joined into the game
 * page URL.
 */
package org.egret.android_template;

public class Constant {
    public final static int FILELIST     = 10;  // 文件版本信息

    public final static int RES         = 30; // 文件

    public static String PreloadPath = "/sdcard/kpsg/upd/";  //可读写的路径
    public static String BackUpPath = "/sdcard/kpsg/backup/"; //可读写的路径

    public static String NAME_FILELIST = "filelist.json"; //文件版本信息

    public static boolean needPrevLoad = true; //游戏资源预加载

    public static String INDEX_PAGE = "android.html";  //游戏运行的页面

    public static String CDN_URL = "https://cdn.game.example/app/1.0/";//cdn 地址

    public static String PARAMETER = "&androidCode=3&id=YOUR_APP_ID&accURL=https://acct.game.example";  //参数

}
