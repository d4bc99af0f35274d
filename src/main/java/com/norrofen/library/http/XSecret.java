/*
 * Scrambles text by Base64-encoding it, splicing two key-derived strings into it at random
 * positions, and Base64-encoding the result again; desrypt removes those strings and decodes
 * twice. Both methods derive the same two strings from the MD5 of the key, so text can only be
 * read back with the key it was written with.
 */
package com.norrofen.library.http;

import android.util.Base64;

import com.norrofen.library.util.XMD5;

import java.util.Random;

public class XSecret {

    public static String encrypt(String txt, String key) {
        txt = Base64.encodeToString(txt.getBytes(), Base64.DEFAULT);
        int i;
        String rand_key = XMD5.Md5(key);
        String even = "";
        String odd = "";
        // Splits the digest by character position: for a digest "a1b2", even becomes "ab" and odd
        // becomes "12".
        for (i = 0; i < rand_key.length(); i++) {
            if (i % 2 == 0) {
                even = even + rand_key.substring(i, i + 1);
            } else {
                odd = odd + rand_key.substring(i, i + 1);
            }

        }
        // rand ends up as 1 or 2: nextInt() % 2 gives -1, 0 or 1, a negative value is flipped, and
        // 0 becomes 2.
        Integer rand = ((new Random().nextInt()) % 2);
        if (rand < 0) {
            rand = 0 - rand;
        }
        if (rand == 0) {
            rand = 2;
        }

        String str = "";

        for (i = 0; i < rand; i++) {

            // Piece length, truncated. With rand 1 the last piece is the whole text; with rand 2
            // and a 10-character text, fen is 5, so piece 0 is [0,5) and the last piece runs from
            // 5 to the end.
            Integer fen = new Double((double) txt.length() / (double) rand).intValue();

            String my = "";
            if (i == rand - 1) {
                my = txt.substring(fen * i);
            } else {
                my = txt.substring(fen * i, fen);
            }
            Integer index = ((new Random().nextInt()) % my.length());
            if (index < 0) {
                index = 0 - index;
            }
            // Piece 0 gets the even string and piece 1 the odd string, each spliced in at a random
            // offset inside its piece.
            if (i % 2 == 0) {
                str = str + my.substring(0, index) + even + my.substring(index);
            } else {
                str = str + my.substring(0, index) + odd + my.substring(index);
            }
        }
        return Base64.encodeToString(str.getBytes(), Base64.DEFAULT);
    }

    public static String desrypt(String json, String key) {
        String rand_key = XMD5.Md5(key);
        String even = "";
        String odd = "";
        for (int i = 0; i < rand_key.length(); i++) {
            if (i % 2 == 0) {
                even = even + rand_key.substring(i, i + 1);
            } else {
                odd = odd + rand_key.substring(i, i + 1);
            }
        }
        // Strips every occurrence of both inserted strings from the outer decoding, leaving the
        // Base64 of the original text.
        json = new String(Base64.decode(json, Base64.DEFAULT)).replace(even, "").replace(odd, "");
        // Also turns "[ into [ and ]" into ], so a quoted JSON array in the decoded text comes
        // back as a bare array.
        return (new String(Base64.decode(json, Base64.DEFAULT)).replace("\"[", "[").replace("]\"", "]"));
    }
}
