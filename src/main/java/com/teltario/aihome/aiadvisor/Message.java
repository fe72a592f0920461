/*
 * Holds one record keyed by an id, with content, result, score, flag, code and tag set through
 * setters after construction; hidden starts false.
 */
package com.teltario.aihome.aiadvisor;

public class Message {
    String id;
    String content;
    String result;
    float score;
    boolean flag;
    String code;
    String tag;
    boolean hidden = false;

    /**
     * Package-private, so only classes in this package create instances; the fields other than id
     * keep Java defaults until set.
     */
    Message(String id){
        this.id = id;
    }

    public String getContent(){return this.content;}
    public float getScore(){return this.score;}
    public String getResult(){return result;}
    public String getCode(){return this.code;}
    public String getId(){return this.id;}
    public void setContent(String content){ this.content = content;}
    public void setScore(float score){ this.score = score;}
    public void setResult(String result){ this.result = result;}
    public void setFlag(boolean flag){ this.flag= flag;}
    public void setCode(String code){ this.code = code;}
    public void setTag(String tag) {this.tag = tag;}

}
