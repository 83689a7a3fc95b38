/*
 * Splash-screen ads paired by index with local paths of their downloaded images.
 */
package com.renladex.bike.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 启动页广告：广告与其已下载到本地的图片路径一一对应。
 */
public class WelcomeFlashInfo implements Serializable {
    public List<AdsForSnappy> ads = new ArrayList<>();
    public List<String> localPath = new ArrayList<>();
}
