// Stand-in for Album (com.yanzhenjie.album): the look of the album screen; the stand-in uses the title.
package com.yanzhenjie.album.api.widget;

import android.content.Context;

public class Widget {

    private final String title;

    private Widget(Builder builder) {
        this.title = builder.title;
    }

    public String getTitle() {
        return title;
    }

    public static Builder newDarkBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private String title = "";

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        /** Colour of the screen's bars; the stand-in's dialog keeps its own. */
        public Builder statusBarColor(int color) {
            return this;
        }

        /** Colour of the screen's bars; the stand-in's dialog keeps its own. */
        public Builder toolBarColor(int color) {
            return this;
        }

        /** Colours of the check marks; the stand-in's dialog keeps its own. */
        public Builder mediaItemCheckSelector(int normalColor, int checkedColor) {
            return this;
        }

        public Widget build() {
            return new Widget(this);
        }
    }
}
