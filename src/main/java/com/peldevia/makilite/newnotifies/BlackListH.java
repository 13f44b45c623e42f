/*
 * Holds a single blacklisted word in a final field, exposed through a getter.
 */
package com.peldevia.makilite.newnotifies;

public class BlackListH {

    public final String word;

    public BlackListH(String word) {
        this.word=word;
    }

    public String getWord(){return word;}
}
