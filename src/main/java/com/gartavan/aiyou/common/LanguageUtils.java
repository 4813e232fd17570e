package com.gartavan.aiyou.common;

import android.content.Context;

import java.util.ArrayList;
import java.util.Locale;

public class LanguageUtils {


    public static String getLocalLang(Context ctx) {
        Locale locale = ctx.getResources().getConfiguration().locale;
        return getLocalLang(locale);
    }

    /**
     * Matches on the language code, ignoring case. The first entry with that code wins unless one
     * equals the whole tag, so en_GB gives en-gb and en_XX gives en-us. No matching code gives
     * en-us.
     */
    public static String getLocalLang(Locale locale) {
        String result = null;
        if (locale == null)
            return null;
        result = "en-us";

        // A tag with a script, such as zh_CN_#Hans, never matches exactly and falls back to the
        // first zh entry.
        String language = locale.toString().replace("_", "-");

        String langCode;

        ArrayList<String> candidateLangs = new ArrayList<String>();
        if (language.indexOf("-") != -1) {
            langCode = language.substring(0, language.indexOf("-"));
        } else {
            langCode = language;
        }
        for (String cursorLang : langs) {
            String cursorLangCode = cursorLang.substring(0, cursorLang.indexOf("-"));
            if (langCode.equalsIgnoreCase(cursorLangCode)) {
                candidateLangs.add(cursorLang);
            }
        }

        if (!candidateLangs.isEmpty()) {
            result = candidateLangs.get(0);
        }

        for (String lang : candidateLangs) {
            if (lang.equalsIgnoreCase(language)) {
                result = lang;
            }
        }

        return result;
    }

    /**
     * Order matters, because the first entry for a language code is its fallback. Every entry
     * needs a hyphen, or substring throws.
     */
    public final static String[] langs = {"zh-cn"//简体中文
            , "zh-hk"//繁体中文
            , "en-us"//英语
            , "en-ww"//国际英语
            , "en-au"//澳大利亚英语
            , "en-fi"//英语（芬兰）
            , "en-dk"//英语（丹麦）
            , "en-il"//英语（以色列）
            , "en-za"//英语（南非）
            , "en-no"//英语（挪威）
            , "en-nz"//英语（新西兰）
            , "en-ph"//英语（菲律宾）
            , "en-my"//英语（马来西亚）
            , "ko-kr"//韩国语
            , "nl-nl"//荷兰语
            , "pt-pt"//葡萄牙语
            , "fr-fr"//法语
            , "fr-ch"//法语（瑞士）
            , "fr-ca"//法语（加拿大）
            , "es-es"//西班牙语
            , "es-us"//西班牙语（美国）
            , "es-co"//西班牙语（哥伦比亚）
            , "de-de"//德国语
            , "de-ch"//德国语（瑞士）
            , "it-it"//意大利语
            , "no-no"//挪威语
            , "tr-tr"//土耳其语
            , "sl-sl"//斯洛文尼亚语
            , "sv-se"//瑞典语
            , "zh-tw"//繁体中文
            , "en-hk"//中国香港英语
            , "en-gb"//英国英语
            , "en-ca"//英语（加拿大）
            , "en-ie"//英语（爱尔兰）
            , "fi-fi"//芬兰语
            , "da-dk"//丹麦语
            , "he-il"//希伯来语
            , "en-in"//英语（印度）
            , "en-sg"//英语（新加坡）
            , "en-id"//英语（印度尼西亚）
            , "en-th"//英语（泰国）
            , "en-xa"//英语
            , "ja-jp"//日语
            , "nl-be"//荷兰语（比利时）
            , "pt-br"//葡萄牙语（巴西）
            , "fr-lu"//法语（卢森堡）
            , "fr-be"//法语（比利时）
            , "es-la"//西班牙语（拉丁美洲）
            , "es-ar"//西班牙语（阿根廷）
            , "es-mx"//西班牙语（墨西哥）
            , "es-pr"//西班牙语（波多黎各）
            , "de-at"//德国语（奥地利）
            , "ru-ru"//俄罗斯语
            , "el-gr"//希腊语
            , "hu-hu"//匈牙利语
            , "cs-cz"//捷克语
            , "pl-pl"//波兰语
            , "es-cl"//西班牙语（智利）
    };

}
