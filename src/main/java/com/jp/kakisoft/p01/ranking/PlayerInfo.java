/*
 * Plain mutable record of one ranked player. Device fields are kept as strings because they go
 * straight into request query text.
 */
package com.jp.kakisoft.p01.ranking;

public class PlayerInfo {
    public String name;
    public String hash;
    public String width;
    public String height;
    public String dpi;
    public String brand;
    public String frameworkver;
    public String model;
    public int score;
    public int time;
    public int p_id;
    public int lank;
    public int id;
}
