/*
 * Wraps a value so it can be taken once; every later consume() call returns null.
 */
package com.teltario.aihome.aiadvisor;

public class Event<T>{
    private boolean consumed = false;
    private final Object content;

    public Event(Object content){
        this.content = content;
    }


    public Object consume(){
        if(consumed)return null;
        consumed = true;
        return content;
    }

}
