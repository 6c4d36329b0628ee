/*
 * Holds one particle catalogue row in public, mutable fields. The constructor copies its eight
 * arguments without checks, so null strings are kept as given, and any field can still be changed
 * afterwards.
 */
package com.pelrevan.partycly.master.other;

/**
 * One particle of the catalogue. FragmentCategoryParticle sets flag to 1 on every third row of its
 * grid, starting at the first, and to 0 on the others.
 */
public class Particle {
    public int id, category_id, flag;
    public String theme_name, prefab_name, thumb_url, particle_url, theme_url;

    /**
     * The argument order differs from the field declarations: the three ints are split, with flag
     * last, so swapping two int arguments still compiles.
     */
    public Particle(int id, int category_id, String theme_name, String prefab_name, String thumb_url,
                    String particle_url, String theme_url, int flag) {
        this.id = id;
        this.category_id = category_id;
        this.theme_name = theme_name;
        this.prefab_name = prefab_name;
        this.thumb_url = thumb_url;
        this.particle_url = particle_url;
        this.theme_url = theme_url;
        this.flag = flag;
    }
}
