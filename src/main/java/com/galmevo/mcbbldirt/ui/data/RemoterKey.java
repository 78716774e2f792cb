package com.galmevo.mcbbldirt.ui.data;

/**
 * One key of a remote: its remote, category and id, and the icon and name it shows.
 */
public class RemoterKey {
    public byte remoter_id;
    public String remoter_name;
    public byte category_id;
    public byte key_id;
    public int ImgRid;
    public String name;
}
