package me.myfont.show.ui.notepaper;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import me.myfont.show.R;
import me.myfont.show.model.NotepaperLightText;
import me.myfont.show.ui.BaseActivity;
import me.myfont.show.util.Logger;
import me.myfont.show.util.ToastUtils;
import me.myfont.show.view.AutoWrapLayout;

public class NotepaperTextLightActivity extends BaseActivity implements View.OnClickListener {
    private String extraText;
    private AutoWrapLayout wrapLayout;

    private ArrayList<NotepaperLightText> textList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readIntent();
        initViews();

        buildTextViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("NotepaperTextLightActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("NotepaperTextLightActivity");
        MobclickAgent.onPause(this);
    }

    public static String encodeUtf8(String sourceString) {
        StringBuffer sb = new StringBuffer().append(sourceString);
        String result = "";
        try {

            result = URLEncoder.encode(new String(sb.toString().getBytes(
                    "UTF-8")), "UTF-8");
            System.out.println("utf-8 编码：" + result);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }

    private void buildTextViews() {
        if (!TextUtils.isEmpty(extraText)) {
            wrapLayout.removeAllViews();
            textList.clear();

            char[] text2Char = extraText.toCharArray();
            String word=extraText.toString();
            String word3=extraText.toString();
            String word2 = word.replaceAll("[^\\u0000-\\uFFFF]","旟");
            Logger.error("aaa","word3:"+word2);

            ArrayList<String> strings = new ArrayList<>();
            StringBuilder builderb = new StringBuilder();
            //逐字拆分，并收集非表情字符。
            String[] text2Strings = new String[word2.length()];
            for (int i = 0; i < word2.length(); i++) {
                text2Strings[i] = String.valueOf(word2.charAt(i));
                if(!"旟".equals(text2Strings[i])){
                    builderb.append(text2Strings[i]);
                }
            }
            List<Byte> hexlist = new ArrayList<Byte>();
            List<Byte> hexlist2 = new ArrayList<Byte>();
            try {
                byte[] bytes = word3.getBytes("utf-8");
                for (byte aByte : bytes) {
                    Logger.error("aaa","aaas:"+Integer.toHexString(aByte & 0xff));
                    hexlist.add(aByte);
                }
                byte[] bytes2 = builderb.toString().getBytes("utf-8");
                Logger.error("aaa","word:"+bytes2.toString());
                for (byte abyte: bytes2) {
                    Logger.error("aaa",abyte+"");
                    hexlist2.add(abyte);
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            StringBuilder builder = new StringBuilder();
            for(int i=0;i<hexlist.size();i++){
                if(hexlist2.size()>0){
                    if(i+1>hexlist2.size()){
                        Logger.error("aaa","b"+hexlist.get(i));
                        builder.append(hexlist.get(i));
                        builder.append(",");
                    }else if(!hexlist.get(i).equals(hexlist2.get(i))){
                        Logger.error("aaa","a"+hexlist.get(i));
                        builder.append(hexlist.get(i));
                        builder.append(",");
                    }
                }else{
                    builder.append(hexlist.get(i));
                    builder.append(",");
                }
            }
            String[] res = builder.toString().split(",");
            if(res[0].equals("")){
                res=new String[0];
            }
            for(String str:res) {
                Logger.error("aaa", "str:" + str);
            }

            Logger.error("aaa", "res2:" + res);
            List<byte[]> reslist = new ArrayList<byte[]>();
            byte[] bytes = new byte[4];
            int f=0;
            for (int e=0;e<res.length; e++) {
                bytes[f]=Byte.parseByte(res[e]);
                Logger.error("aaa","e:"+e);
                f++;
                if(e!=0&&(e%4)==3){
                    reslist.add(bytes);
                    f=0;
                    bytes = new byte[4];
                }
            }
            Logger.error("aaa", "res:" + reslist);
            Logger.error("aaa", "builderb:" + builder.toString());
            Logger.error("aaa", "hex:" + hexlist.toString());
            Logger.error("aaa", "hex:" + hexlist2.toString());
            int count=0;
            for (int i = 0; i < text2Strings.length; i++) {
                char gbChar = text2Char[i];
                String str = text2Strings[i];
                NotepaperLightText lightText = new NotepaperLightText();
                if(str.equals("旟")){
                    try {
                        // The emoji is taken whole from the text: index i of word2 is code point i
                        // of extraText (the byte groups in reslist go astray after a second emoji).
                        lightText.setName2(new String(Character.toChars(extraText.codePointAt(extraText.offsetByCodePoints(0, i)))));
                        lightText.setWord(false);
                        count++;
                        Logger.error("aaa","te2:"+word.length());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }else {
                    lightText.setWord(true);
                    lightText.setName2(str);
                }
                lightText.setPosition(i);
                lightText.setSelected(false);
                textList.add(lightText);

                TextView textView = new TextView(this);
                textView.setSingleLine();
                textView.setTextColor(getResources().getColor(R.color.gray_666666));
                textView.setTextSize(20f);
                String text = String.valueOf(lightText.getName2());
                textView.setText(text);
                textView.setTag(lightText);
                if (text.equals("\n")) {
                    wrapLayout.addView(textView);
                } else {
                    textView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (view instanceof TextView) {
                                TextView tv = (TextView) view;
                                NotepaperLightText tag = (NotepaperLightText) tv.getTag();
                                tag.setSelected(!tag.isSelected());
                                if(tag.isWord()) {
                                    if (tag.isSelected()) {
                                        tv.setTextColor(getResources().getColor(R.color.white));
                                        tv.setBackgroundColor(getResources().getColor(R.color.gold_f9882b));
                                    } else {
                                        tv.setTextColor(getResources().getColor(R.color.gray_666666));
                                        tv.setBackgroundColor(getResources().getColor(R.color.white));
                                    }
                                } else{
                                    ToastUtils.show(NotepaperTextLightActivity.this, "表情不能高亮");
                                }
                            }
                        }
                    });
                    wrapLayout.addView(textView);
                }
            }
        }
    }


    private void readIntent() {
        extraText = getIntent().getStringExtra("extra_data_text");
    }

    private void initViews() {
        setContentView(R.layout.activity_notepaper_text_light);
        View titleBack = findViewById(R.id.title_back_rl);
        titleBack.setOnClickListener(this);
        titleBack.setVisibility(View.VISIBLE);
        TextView title = (TextView) findViewById(R.id.title_center_tv);
        title.setTextColor(getResources().getColor(R.color.white));
        title.setText(R.string.select_light_text);

        View titleRlRight = findViewById(R.id.title_right_rl);
        View tvRight = findViewById(R.id.title_right_tv);
        tvRight.setBackgroundResource(R.drawable.notepaper_text_edit_complete_bg);
        titleRlRight.setOnClickListener(this);
        titleRlRight.setVisibility(View.VISIBLE);

        wrapLayout = (AutoWrapLayout) findViewById(R.id.notepaper_text_light_ll);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back_rl:
                onBackPressed();
                break;
            case R.id.title_right_rl:

                Intent data = new Intent();
                data.putExtra("extra_data_text_list", textList);
                setResult(RESULT_OK, data);

                finish();
                break;
        }
    }
}
