/*
 * Holds one backhaul port's id, status, speed, type and name as read-only values set at
 * construction.
 */
package com.teltario.engine;

public class ASBackhaulPortItem {
    private String name = null;
    private int id = -1;
    private int status = -1;
    private int speed = -1;
    private int type = 0;

    public ASBackhaulPortItem(int id, int status, int speed, int type, String name){
        this.id = id;
        this.status = status;
        this.speed = speed;
        this.type = type;
        this.name = name;
    }

    /**
     * Leaves id, status and speed at -1 and type at 0, so a name-only item can be told apart from
     * a fully described port.
     */
    public ASBackhaulPortItem(String name) {
        this.name = name;
    }

    public String getName(){
        return name;
    }

    public int getId(){
        return id;
    }

    public int getType(){
        return type;
    }

    public int getSpeed(){
        return speed;
    }

    public int getStatus(){
        return status;
    }
}
