/*
 * Header for a font theme detail screen. It inflates a layout holding an image and a WebView and
 * sets the WebView up once. bindDetail then fills both from a ModelThemeDetail, whose responseData
 * it reads without a null check. Glide loads the image asynchronously, showing the same drawable
 * as placeholder and on error. The introduction is rendered from an HTML string with a null base
 * URL rather than fetched as a page.
 */
package me.myfont.show.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import me.myfont.fontsdk.bean.open.prase.ModelThemeDetail;
import me.myfont.show.R;

/**
 * 字体主题详情头部
 *
 */
public class ThemeDetailHeader extends LinearLayout {
	private Context context;
	private View headerView;
	private ImageView headerImage;
	private WebView webView;
	
	public ThemeDetailHeader(Context context) {
		super(context);
		this.context = context;
		initView();
	}
	
	public ThemeDetailHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}
	
	/**
	 * 初始化主view区域
	 */
	@SuppressLint("InflateParams")
	private void initView() {
		// With no parent given, the layout root's own size attributes are dropped, and addView
		// below applies LinearLayout's default params.
		headerView = LayoutInflater.from(context).inflate(R.layout.view_themeheader, null);
		headerImage = (ImageView) headerView.findViewById(R.id.img);
		webView = (WebView) headerView.findViewById(R.id.web);
		
		// 设置
		webView.getSettings().setSupportZoom(false);
		// The introduction is shown as static HTML, with JavaScript, zoom and caching all turned
		// off.
		webView.getSettings().setJavaScriptEnabled(false);
		// 不使用缓存
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		//开启图片加载
		webView.getSettings().setLoadsImagesAutomatically(true);
		
		webView.getSettings().setBlockNetworkImage(false);
		webView.setWebChromeClient(new WebChromeClient());
		// A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
		// another app.
		webView.setWebViewClient(new WebViewClient());
		
		// 关闭水平滚动条
		webView.setHorizontalScrollBarEnabled(false);
		// 关闭垂直动条
		webView.setVerticalScrollBarEnabled(false);
		
		// 添加到最顶层
		this.addView(headerView);
	}
	
	/**
	 * 绑定数据
	 * @param detail
	 */
	public void bindDetail(ModelThemeDetail detail) {
		// 动态加载
		Glide.with(context)
		.load(detail.responseData.showPicUrl)
		.dontAnimate()
		.diskCacheStrategy(DiskCacheStrategy.SOURCE)
		.placeholder(R.mipmap.font_theme_error)
		.error(R.mipmap.font_theme_error)
		.into(headerImage);
		
		// 加载专题介绍
		webView.loadDataWithBaseURL(null, detail.responseData.subjectIntroduction, "text/html", "utf-8", null);
	}
}
