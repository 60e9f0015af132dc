/*
 * Turns a scoring engine's callback text into a SentenceScoreXML by testing for event names as
 * substrings in a fixed order.
 */
package com.nordaza.code.util;

import com.nordaza.code.base.KutingshuoLibrary;
import com.nordaza.code.model.XML.SentenceScoreXML;

public class ScoreUtil {

    /**
     * 处理打分后返回数据
     */
    public static SentenceScoreXML Score(String params) {
        SentenceScoreXML xml = new SentenceScoreXML(false);
        if (!CheckUtil.isEmpty(params)) {
            // Order matters: text containing both "AudioFailure" and a later keyword is handled as
            // a failure.
            if (params.indexOf("AudioFailure") >= 0) {
                xml.name = "AudioFailure";
                xml.isEnd = true;
                //设置iat发生错误而终止的标志，并释放录音话筒资源
                KutingshuoLibrary.setRecordIatTerminated();
                KutingshuoLibrary.closeRecorder();
            } else if (params.indexOf("AudioRecordEnd") >= 0) {
                xml.name = "AudioRecordEnd";
            } else if (params.indexOf("SpAnalyzeOneSentenceDone") >= 0) {
                xml.setEnd(true);
                xml.name = "SpAnalyzeOneSentenceDone";
                if (params.indexOf("property") >= 0) {
                    // Detail parsing runs only when the text contains "property"; otherwise the
                    // result carries only the name and the end flag.
                    xml = SentenceScoreXML.getXMLData(params,xml);
                }
            }else if (params.indexOf("SpMultiChoiceDone") >= 0) {
                xml.setEnd(true);
                // Multi-choice results reuse the sentence-done name and are told apart by
                // returntype "xml".
                xml.name = "SpAnalyzeOneSentenceDone";
                xml.returntype = "xml";//如果是MCXML模式，returntype则为xml
                if (params.indexOf("array") >= 0) {
                    xml = SentenceScoreXML.getXMLData(params,xml);
                }

            }
        }


        // Empty or unmatched text returns the object built with false and no name set.
        return xml;
    }


}
