/*
 * Holds one cell of the theme grid in public, mutable fields. The constructor copies its eleven
 * arguments without checks: is_Ad picks the kind of cell, and the other fields describe the theme.
 */
package com.pelrevan.partycly.master.other;

/**
 * One cell of the theme grid: a theme row, or an ad (is_Ad 1) or empty filler (is_Ad 2) cell.
 */
public class Theme {
    public int Id, Cat_Id, is_Ad, Theme_Id, counter;
    public String Theme_Name, Thumnail_Big, Thumnail_Small, SoundFile, sound_size, GameobjectName;

    /**
     * The order differs from the declarations: is_Ad comes third and Theme_Id and counter come
     * last, so swapping neighbouring int arguments compiles silently.
     */
    public Theme(int Id, int Cat_Id, int is_Ad, String Theme_Name, String Thumnail_Big, String Thumnail_Small,
                 String SoundFile, String sound_size, String GameobjectName, int Theme_Id, int counter) {
        this.Id = Id;
        this.Cat_Id = Cat_Id;
        this.is_Ad = is_Ad;
        this.Theme_Name = Theme_Name;
        this.Thumnail_Big = Thumnail_Big;
        this.Thumnail_Small = Thumnail_Small;
        this.SoundFile = SoundFile;
        this.sound_size = sound_size;
        this.GameobjectName = GameobjectName;
        this.Theme_Id = Theme_Id;
        this.counter = counter;
    }
}
