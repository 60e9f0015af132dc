/*
 * Maps one row of the newunit_log table and turns the item elements of local XML files into lists
 * of records. Each static reader builds a file path under the library home directory and walks the
 * file with an Android pull parser. It creates the list on the START_DOCUMENT event, then for each
 * item start tag it makes a new object and copies chosen attributes into it. Exceptions are
 * printed and swallowed, so callers get null when the file cannot be opened, and otherwise get the
 * items read before any failure. getMapXMLData retries with getMapReadPointXMLData when its parse
 * throws, and getMusicXmlData returns MusicUnitEntity objects instead.
 */
package com.nordaza.code.model.XML;

import android.util.Xml;

import com.android.volley.db.annotation.Column;
import com.android.volley.db.annotation.Table;
import com.nordaza.code.base.KutingshuoLibrary;
import com.nordaza.code.base.BaseModel;
import com.nordaza.code.model.musicentity.MusicUnitEntity;

import java.io.File;
import java.io.FileInputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

@Table(name = "newunit_log")
public class UnitXML extends BaseModel{
    /**
     * Primary key of newunit_log; the readers fill it from the item's id attribute, parsed as an
     * int.
     */
    @Column(name = "id",isId = true)
    public int id = 0;
    @Column(name = "unitId")
    public int unitId = 0;
    @Column(name = "name")
    public String name = "";
    @Column(name = "page")
    public String page = "";
    @Column(name = "url")
    public String url = "";
    @Column(name = "cover")
    public String cover = "";
    @Column(name = "mp3")
    public String mp3 = "";
    /**
     * No reader in this class sets listen or record, so both stay 0 after parsing unless the
     * setters change them.
     */
    @Column(name = "listen")
    public int listen = 0;
    @Column(name = "record")
    public int record = 0;

    /**
     * Persisted with the row, but parsing leaves it at 0.
     */
    @Column(name = "lastItem")
    public int lastItem = 0;

    public int getListen() {
        return listen;
    }

    public int getRecord() {
        return record;
    }

    public void setRecord(int record) {
        this.record = record;
    }

    public void setListen(int listen) {
        this.listen = listen;
    }

    public String getPage() {
        return page;
    }

    public void setPage(String page) {
        this.page = page;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCover() {
        return cover;
    }

    public void setId(int id) {
        this.id = id;
    }


    public int getId() {
        return id;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getMp3() {
        return mp3;
    }

    public void setMp3(String mp3) {
        this.mp3 = mp3;
    }

    public int getUnitId() {
        return unitId;
    }

    public void setUnitId(int unitId) {
        this.unitId = unitId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Reads path inside the fixed curriculum_13_book_110_unit_2610 folder of the home directory
     * and takes id, unitId, name, page, url, cover and mp3 from each item. There is no existence
     * check: a missing file throws FileNotFoundException, which the catch below handles, so null
     * is returned.
     */
    public static List<UnitXML> getXMLData(String path) {
        // Declared outside the loop, but each item assigns a fresh object, so entries already in
        // the list are not overwritten.
        UnitXML unitXML = null;
        List<UnitXML> dataArrayList = null;
        try {
            // The home directory value is joined by plain concatenation, so the folder lands
            // inside it only if that value ends with a separator.
            File f = new File(KutingshuoLibrary.getInstance().getHomeDir()
                    + "curriculum_13_book_110_unit_2610/" + path);
            FileInputStream in = new FileInputStream(f);
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            int eventType = parser.getEventType();
            // while循环，拿到每一个所需节点
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:

                        // The parser reports START_DOCUMENT first, so the list exists before any
                        // item is added. A document with no item elements therefore yields an
                        // empty list rather than null.
                        dataArrayList = new ArrayList<>();

                        break;
                    case XmlPullParser.START_TAG:
                        String name = parser.getName();
                        // Switches on the tag name; every name other than item, including the data
                        // root, adds nothing.
                        switch (name) {
                            case "data":

                                break;
                            case "item":
                                unitXML = new UnitXML();
                                // new Integer parses the decimal text, so id="12" gives 12. A
                                // missing or non-numeric value throws NumberFormatException, which
                                // ends parsing and leaves only the earlier items in the list.
                                unitXML.setId(new Integer(parser
                                        .getAttributeValue(null, "id")));
                                unitXML.setUnitId(new Integer(parser
                                        .getAttributeValue(null, "unitId")));
                                // Only name goes through strDecode; page, url, cover and mp3 are
                                // copied as written. new String on an absent attribute throws,
                                // which also ends parsing.
                                unitXML.setName(strDecode(parser
                                        .getAttributeValue(null, "name")));
                                unitXML.setPage(new String(parser
                                        .getAttributeValue(null, "page")));
                                unitXML.setUrl(new String(parser
                                        .getAttributeValue(null, "url")));
                                unitXML.setCover(new String(parser.getAttributeValue(
                                        null, "cover")));
                                unitXML.setMp3(new String(parser.getAttributeValue(
                                        null, "mp3")));
                                dataArrayList.add(unitXML);

                                break;
                            default:
                                break;
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        // Closing tags are matched but trigger no action, because each record is
                        // complete once its start tag has been read.
                        if ("item".equals(parser.getName())) {
                        } else if ("data".equals(parser.getName())) {
                        }
                        break;
                }
                // 循环会自动往下走，如果不写，就死循环了
                eventType = parser.next();
            }
        } catch (Exception e) {
            // The error is printed and not rethrown, so the caller cannot tell a partial list from
            // a full one.
            e.printStackTrace();
        }
        return dataArrayList;
    }

    /**
     * 打点xml
     *
     */
    public static List<UnitXML> getMapReadPointXMLData(String path) {
        // Stays null if the file does not exist, because the list is only created inside the parse
        // loop.
        List<UnitXML> unitXMLs = null;
        try {

            // Here path is taken relative to the home directory itself, not to getXMLData's fixed
            // folder.
            File f = new File(KutingshuoLibrary.getInstance().getHomeDir() + path);
            if (f.exists()) {
                FileInputStream in = new FileInputStream(f);
                XmlPullParser parser = Xml.newPullParser();
                parser.setInput(in, "UTF-8");
                int eventType = parser.getEventType();
                // while循环，拿到每一个所需节点
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    switch (eventType) {
                        case XmlPullParser.START_DOCUMENT:

                            unitXMLs = new ArrayList<UnitXML>();

                            break;
                        case XmlPullParser.START_TAG:
                            String name = parser.getName();

                            switch (name) {
                                case "data":

                                    break;
                                case "item":
                                    // Keeps only id, unitId, name and url, so page, cover and mp3
                                    // remain empty strings. The name is URL-decoded, so "unit%201"
                                    // becomes "unit 1".
                                    UnitXML unitXML = new UnitXML();
                                    unitXML.setId(new Integer(parser.getAttributeValue(
                                            null, "id")));
                                    unitXML.setUnitId(new Integer(parser
                                            .getAttributeValue(null, "unitId")));
                                    unitXML.setName(strDecode(parser
                                            .getAttributeValue(null, "name")));
                                    unitXML.setUrl(new String(parser
                                            .getAttributeValue(null, "url")));
                                    unitXMLs.add(unitXML);

                                    break;
                                default:
                                    break;
                            }

                            break;
                    }
                    eventType = parser.next();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return unitXMLs;
    }

    /**
     * Reads the same seven attributes as getXMLData, but from path directly under the home
     * directory, and copies name without URL decoding.
     */
    public static List<UnitXML> getMapXMLData(String path) {
        List<UnitXML> unitXMLs = null;
        try {
            File f = new File(KutingshuoLibrary.getInstance().getHomeDir() + path);

            if(f.exists()) {
                FileInputStream in = new FileInputStream(f);
                XmlPullParser parser = Xml.newPullParser();
                parser.setInput(in, "UTF-8");
                int eventType = parser.getEventType();
                // while循环，拿到每一个所需节点
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    switch (eventType) {
                        case XmlPullParser.START_DOCUMENT:

                            unitXMLs = new ArrayList<UnitXML>();

                            break;
                        case XmlPullParser.START_TAG:
                            String name = parser.getName();
                            switch (name) {
                                case "data":

                                    break;
                                case "item":
                                    UnitXML unitXML = new UnitXML();
                                    unitXML.setId(new Integer(parser.getAttributeValue(
                                            null, "id")));
                                    unitXML.setUnitId(new Integer(parser
                                            .getAttributeValue(null, "unitId")));
                                    // The name is kept as written here, unlike in the fallback
                                    // reader, which decodes it.
                                    unitXML.setName(new String(parser.getAttributeValue(
                                            null, "name")));
                                    unitXML.setPage(new String(parser
                                            .getAttributeValue(null, "page")));
                                    unitXML.setUrl(new String(parser
                                            .getAttributeValue(null, "url")));
                                    unitXML.setCover(new String(parser.getAttributeValue(
                                            null, "cover")));
                                    unitXML.setMp3(new String(parser.getAttributeValue(
                                            null, "mp3")));

                                    unitXMLs.add(unitXML);

                                    break;
                                default:
                                    break;
                            }
                            break;
                    }

                    eventType = parser.next();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            // On any exception the whole file is parsed again by getMapReadPointXMLData, which
            // needs fewer attributes. For example, an item without page makes new String(null)
            // throw here, and the retry then returns id, unitId, decoded name and url for every
            // item. If the retry hits the same fault, its own null or partial list is returned.
            return getMapReadPointXMLData(path);
        }
        return unitXMLs;
    }

    /**
     * Uses the same path rule as getMapXMLData and keeps id, unitId, the raw name and url; a
     * missing file returns null.
     */
    public static List<UnitXML> getPracticeXMLData(String path) {
        UnitXML unitXML = null;
        List<UnitXML> unitXMLs = null;
        try {
            File f = new File(KutingshuoLibrary.getInstance().getHomeDir() + path);
            if (f.exists()) {
                FileInputStream in = new FileInputStream(f);
                XmlPullParser parser = Xml.newPullParser();
                parser.setInput(in, "UTF-8");
                int eventType = parser.getEventType();
                // while循环，拿到每一个所需节点
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    switch (eventType) {
                        case XmlPullParser.START_DOCUMENT:

                            unitXMLs = new ArrayList<UnitXML>();

                            break;
                        case XmlPullParser.START_TAG:
                            String name = parser.getName();

                            switch (name) {
                                case "data":

                                    break;
                                case "item":
                                    unitXML = new UnitXML();
                                    unitXML.setId(new Integer(parser.getAttributeValue(
                                            null, "id")));
                                    unitXML.setUnitId(new Integer(parser
                                            .getAttributeValue(null, "unitId")));
                                    unitXML.setName(new String(parser.getAttributeValue(
                                            null, "name")));
                                    unitXML.setUrl(new String(parser
                                            .getAttributeValue(null, "url")));
                                    unitXMLs.add(unitXML);

                                    break;
                                default:
                                    break;
                            }

                            break;
                        case XmlPullParser.END_TAG:
                            if ("item".equals(parser.getName())) {

                            } else if ("data".equals(parser.getName())) {

                            }
                            break;
                    }
                    eventType = parser.next();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return unitXMLs;
    }

    /**
     * Builds MusicUnitEntity objects from the item elements of a file under the home directory.
     * All eight attributes are copied as strings with no number parsing, so a non-numeric id is
     * accepted, but any absent attribute makes new String throw and ends parsing.
     */
    public static List<MusicUnitEntity> getMusicXmlData(String path) {
        List<MusicUnitEntity> unitXMLs = null;
        try {
            File f = new File(KutingshuoLibrary.getInstance().getHomeDir() + path);
            if (f.exists()) {
                FileInputStream in = new FileInputStream(f);
                XmlPullParser parser = Xml.newPullParser();
                parser.setInput(in, "UTF-8");
                int eventType = parser.getEventType();
                // while循环，拿到每一个所需节点
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    switch (eventType) {
                        case XmlPullParser.START_DOCUMENT:

                            unitXMLs = new ArrayList<>();

                            break;
                        case XmlPullParser.START_TAG:
                            String name = parser.getName();
                            switch (name) {
                                // The data root has no case of its own; the default branch ignores
                                // it.
                                case "item":
                                    MusicUnitEntity unitXML = new MusicUnitEntity();
                                    unitXML.setId(new String(parser.getAttributeValue(null, "id")));
                                    unitXML.setName(new String(parser.getAttributeValue(null, "name")));
                                    unitXML.setBookId(new String(parser.getAttributeValue(null, "bookId")));
                                    unitXML.setMp3(new String(parser.getAttributeValue(null, "mp3")));
                                    unitXML.setLrc(new String(parser.getAttributeValue(null, "lrc")));
                                    unitXML.setImg_url(new String(parser.getAttributeValue(null, "img_url")));
                                    unitXML.setSequence(new String(parser.getAttributeValue(null, "sequence")));
                                    unitXML.setMp3_name(new String(parser.getAttributeValue(null, "mp3_name")));
                                    unitXMLs.add(unitXML);

                                    break;
                                default:
                                    break;
                            }
                            break;
                        case XmlPullParser.END_TAG:
                            if ("item".equals(parser.getName())) {

                            } else if ("data".equals(parser.getName())) {

                            }
                            break;
                    }
                    eventType = parser.next();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return unitXMLs;
    }

    /**
     * Names in these map files may come URL-encoded (UTF-8); a plain name passes unchanged.
     */
    private static String strDecode(String value) throws UnsupportedEncodingException {
        // decode turns '+' into a space and each %XX sequence into UTF-8 bytes, so "a+b%20c" gives
        // "a b c". A broken sequence such as "%G1" throws IllegalArgumentException, which the
        // calling reader catches.
        return URLDecoder.decode(value, "UTF-8");
    }

}
