/*
 * Holds one room menu entry: a numeric id, an icon resource id and a display title.
 */
package com.gartavan.aiyou.model;

/**
 * 房间菜单item
 */
public class ChatRoomMenu {
    public int id;
    public int iconResource;
    public String menuTitle;

    public ChatRoomMenu( int id,int iconResource, String menuTitle ) {
        super();
        this.id = id;
        this.iconResource = iconResource;
        this.menuTitle = menuTitle;
    }
}
