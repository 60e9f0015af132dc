package com.nordaza.code.model.homework;

import com.nordaza.code.util.ModelParser;

import java.io.Serializable;

/**
 * describe:小题题干 - 题型1、2、3、5、6
 * The stem of one small question, parsed from its question JSON: content is the text, src the
 * picture, audio the sound file, both relative to the homework's base url.
 */
public class SmallQuestionType1256 implements Serializable {
    /**
     * There are no defaults: a field the JSON leaves out stays null.
     */
    private String content;
    private String src;
    private String audio;

    public static SmallQuestionType1256 getGsonData(String gsonStr) {
        SmallQuestionType1256 type1256 = ModelParser.parseModel(gsonStr, SmallQuestionType1256.class);
        return type1256;
    }

    public String getContent() {
        return content;
    }

    /**
     * This is the only setter, so content alone can be replaced after parsing.
     */
    public void setContent(String content) {
        this.content = content;
    }

    public String getSrc() {
        return src;
    }

    public String getAudio() {
        return audio;
    }
}
