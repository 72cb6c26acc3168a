/*
 * Builds and shows a OnekeyShare panel for one Article. The article's title, its summary followed
 * by the link, its small image and the given url fill the title, text, image, site and venue
 * fields. platform and silent decide whether a list appears or the share goes straight to one
 * platform. The caller's PlatformActionListener receives the result. A custom button with the
 * launcher icon is added, and its click listener does nothing.
 */
package com.brisanor.xygc.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import cn.sharesdk.framework.PlatformActionListener;

import com.brisanor.xygc.R;
import com.brisanor.xygc.model.Article;
import com.brisanor.xygc.shareSDK.onekeyshare.OnekeyShare;
import com.brisanor.xygc.shareSDK.onekeyshare.OnekeyShareTheme;

public class SharedUtil {

    public static void showShare(Context context, String platform,
                                 boolean silent, Article article, String url,PlatformActionListener callback) {
        final OnekeyShare oks = new OnekeyShare();
        // 是否直接分享，不弹出编辑页面
        oks.setSilent(silent);
        // 指定分享平台，和slient一起使用可以直接分享到指定的平台
        if (platform != null) {
            // With a null platform, the user picks the target from the share list.
            oks.setPlatform(platform);
        }
        // 使用经典主题
        oks.setTheme(OnekeyShareTheme.CLASSIC);
        // 编辑页面以对话框模式显示
        oks.setDialogMode();
        // 关闭sso授权
        oks.disableSSOWhenAuthorize();
        // title标题
        oks.setTitle(article.getTitle());
        // titleUrl是标题的网络链接
        oks.setTitleUrl(url);

        // text是分享文本
        oks.setText(article.getSummary()+url);
        // imageUrl是图片的网络路径
        oks.setImageUrl(article.getSmallImg());
        oks.setUrl(url);
        // 网站名称
        oks.setSite("校园国粹");
        // 网站地址
        oks.setSiteUrl(url);

        // venueName的显示名字
        oks.setVenueName(article.getTitle());
        // venueDescription的显示描述
        oks.setVenueDescription(article.getSummary());
        // 不使用QQ授权分享
        oks.setShareFromQQAuthSupport(false);

        oks.setCallback(callback);

        // 自定义按钮，以及事件监听
        Bitmap enableLogo = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.ic_launcher);
        // The same icon serves the enabled and disabled states, and it is decoded again on every
        // call.
        Bitmap disableLogo = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.ic_launcher);
        String label = "xygc";
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        };
        oks.setCustomerLogo(enableLogo, disableLogo, label, listener);

        // 显示分享列表
        oks.show(context);

    }
}
