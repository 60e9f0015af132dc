/*
 * Parses a score reply held in a string into a SentenceScoreXML. It appends number values and
 * property entries to the object passed in rather than building a new one. Each property is
 * numbered by its position inside the enclosing array.
 */
package com.nordaza.code.model.XML;

import android.util.Xml;

import com.android.volley.db.annotation.Table;
import com.nordaza.code.base.BaseModel;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

@Table(name = "sentencescore")
public class SentenceScoreXML extends BaseModel {
    public boolean isEnd=true;
    public String name="";
    public String returntype="xml";
    public List<Integer>number=new ArrayList<>();
    public List<PropertyXML>mArray=new ArrayList<>();

    /**
     * The lists start empty and grow only through getXMLData.
     */
    public SentenceScoreXML(boolean isEnd){
        this.isEnd=isEnd;
    }
    public static class PropertyXML implements Serializable {
        public int id=0;
        public int number=0;

        public PropertyXML(){

        }
        public PropertyXML(int id,int number){
            this.id=id;
            this.number=number;
        }
    }
    public void setEnd(boolean end) {
        isEnd = end;
    }

    public boolean isEnd() {
        return isEnd;
    }

    /**
     * Returns the same object it was given, so repeated calls on one instance keep adding to its
     * lists. A parse or number-format error is printed and stops the loop; anything appended
     * before it is kept.
     */
    public static SentenceScoreXML getXMLData( String XMLString, SentenceScoreXML sentenceScoreXML) {
        try {
            InputStream in = new ByteArrayInputStream(XMLString.getBytes("UTF-8"));
            //创建XmlPullParser解析器
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            int eventType = parser.getEventType();
            int array_id=0;
            int property_id=0;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        switch (parser.getName()) {
                            case "number":
                                // Non-numeric text throws NumberFormatException and ends parsing.
                                sentenceScoreXML.number.add(new Integer(parser.nextText()));
                                break;
                            case "invoke":
                                break;
                            case "array":
                                break;
                            case "property":
                                PropertyXML propertyXML=new PropertyXML();
                                propertyXML.id=property_id;
                                // next() moves onto the child start tag that holds the value, and
                                // nextText() then reads that child's text. If whitespace comes
                                // before the child, next() lands on a text event instead and
                                // nextText() throws.
                                parser.next();
                                propertyXML.number=Integer.parseInt(parser.nextText().trim());
                                sentenceScoreXML.mArray.add(propertyXML);
                                property_id=property_id+1;
                                break;
                            default:
                                break;
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        switch (parser.getName()){
                            case "array":
                                // Closing an array restarts the numbering: two arrays holding
                                // three and two properties give mArray ids 0, 1, 2, 0, 1.
                                array_id=array_id+1;
                                property_id=0;
                                break;
                            case "property":
                                break;
                            default:
                                break;
                        }
                        break;
                }
                eventType = parser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sentenceScoreXML;
    }
}
