// Stands in for the SectionedRecyclerViewAdapter library's
// io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters (not served anywhere).
package io.github.luizgrp.sectionedrecyclerviewadapter;

/**
 * The layouts of a section: its item layout and, when given, its header layout.
 */
public class SectionParameters {
    final int itemResourceId;
    final int headerResourceId;

    private SectionParameters(Builder builder) {
        itemResourceId = builder.itemResourceId;
        headerResourceId = builder.headerResourceId;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private int itemResourceId;
        private int headerResourceId;

        public Builder itemResourceId(int itemResourceId) {
            this.itemResourceId = itemResourceId;
            return this;
        }

        public Builder headerResourceId(int headerResourceId) {
            this.headerResourceId = headerResourceId;
            return this;
        }

        public SectionParameters build() {
            return new SectionParameters(this);
        }
    }
}
