/*
 * Plain holder of a video's id, duration, title, file path and size in public fields.
 */
package com.evvoria.ilocallife.bean;

public class VideoEntity {

    public int ID;
    public int duration;
    public String title;
    public String filePath;
    public int size;
}
