/*
 * Parses a JSON string into the title, description, content, icon and URL fields of a web page.
 */
package com.nordaza.code.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nordaza.code.util.CheckUtil;
import com.nordaza.code.util.Log;

import java.io.Serializable;

public class WebH5Model implements Serializable{
    public String title = "";
    public String desc = "";
    public String content = "";
    public String icon = "";
    public String url = "";

    /**
     * Null or empty input returns a new model with every field empty. A parse error is only
     * logged, and the same empty model is returned.
     */
    public static WebH5Model getData(String json) {
        WebH5Model model = new WebH5Model();
        if (!CheckUtil.isEmpty(json)) {
            Gson gson = new Gson();
            try {
                model = gson.fromJson(json,new TypeToken<WebH5Model>() {}.getType());
            }catch (Exception e) {
                Log.w("error", "数据解析出错！");
            }
        }
        return model;
    }
}
