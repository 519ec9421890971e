/*
 * Holds one information item as a serializable set of uppercase-named fields with matching getters
 * and setters and a one-line toString; nothing is validated or computed.
 */
package com.prilerix.hxpczd.bean;

import java.io.Serializable;

/**
 * Serializable without a declared serialVersionUID, so changing the field list changes the
 * computed id.
 */
public class InformationBean implements Serializable {

    /**
     * Getter and setter names copy the uppercase field names. JavaBeans introspection keeps a name
     * like HTMLCONTENT as is because its first two letters are uppercase, so the property is seen
     * as HTMLCONTENT, not hTMLCONTENT.
     */
    private String HTMLCONTENT;
    /**
     * STATE, XSHARE, COLLECTION, XREAD and CREATETIME are ints that read 0 until set, while every
     * other field is a String that stays null until set.
     */
    private int STATE;
    private int XSHARE;
    private String CONSULTING_ID;
    private int COLLECTION;
    private int XREAD;
    private String INTRO;
    private int CREATETIME;
    private String IMGPATH;
    private String URL;
    /**
     * TYPE is a String, unlike the int STATE, so comparisons against it must use equals, not ==.
     */
    private String TYPE;
    private String TITLE;

    public String getHTMLCONTENT() {
        return HTMLCONTENT;
    }

    public void setHTMLCONTENT(String HTMLCONTENT) {
        this.HTMLCONTENT = HTMLCONTENT;
    }

    public int getSTATE() {
        return STATE;
    }

    public void setSTATE(int STATE) {
        this.STATE = STATE;
    }

    public int getXSHARE() {
        return XSHARE;
    }

    public void setXSHARE(int XSHARE) {
        this.XSHARE = XSHARE;
    }

    public String getCONSULTING_ID() {
        return CONSULTING_ID;
    }

    public void setCONSULTING_ID(String CONSULTING_ID) {
        this.CONSULTING_ID = CONSULTING_ID;
    }

    public int getCOLLECTION() {
        return COLLECTION;
    }

    public void setCOLLECTION(int COLLECTION) {
        this.COLLECTION = COLLECTION;
    }

    public int getXREAD() {
        return XREAD;
    }

    public void setXREAD(int XREAD) {
        this.XREAD = XREAD;
    }

    public String getINTRO() {
        return INTRO;
    }

    public void setINTRO(String INTRO) {
        this.INTRO = INTRO;
    }

    public int getCREATETIME() {
        return CREATETIME;
    }

    public void setCREATETIME(int CREATETIME) {
        this.CREATETIME = CREATETIME;
    }

    public String getIMGPATH() {
        return IMGPATH;
    }

    public void setIMGPATH(String IMGPATH) {
        this.IMGPATH = IMGPATH;
    }

    public String getURL() {
        return URL;
    }

    public void setURL(String URL) {
        this.URL = URL;
    }

    public String getTYPE() {
        return TYPE;
    }

    public void setTYPE(String TYPE) {
        this.TYPE = TYPE;
    }

    public String getTITLE() {
        return TITLE;
    }

    public void setTITLE(String TITLE) {
        this.TITLE = TITLE;
    }

    @Override
    public String toString() {
        // Quotes the String fields and leaves the ints bare, e.g. STATE=1, TITLE='x'; a null
        // String shows as null inside the quotes.
        return "InformationBean{" +
                "HTMLCONTENT='" + HTMLCONTENT + '\'' +
                ", STATE=" + STATE +
                ", XSHARE=" + XSHARE +
                ", CONSULTING_ID='" + CONSULTING_ID + '\'' +
                ", COLLECTION=" + COLLECTION +
                ", XREAD=" + XREAD +
                ", INTRO='" + INTRO + '\'' +
                ", CREATETIME=" + CREATETIME +
                ", IMGPATH='" + IMGPATH + '\'' +
                ", URL='" + URL + '\'' +
                ", TYPE='" + TYPE + '\'' +
                ", TITLE='" + TITLE + '\'' +
                '}';
    }
}
