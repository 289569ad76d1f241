// Stand-in for the MultiSpinnerSearch library, which no registry serves: one choice of the list
// with its selected flag.
package com.androidbuts.multispinnerfilter;

public class KeyPairBoolData {
    private String name;
    private boolean selected;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
