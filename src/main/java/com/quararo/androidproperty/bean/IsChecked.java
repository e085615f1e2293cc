/*
 * Wraps one mutable boolean so a shared cell object can be flipped in place and seen by every
 * holder of the reference.
 */
package com.quararo.androidproperty.bean;

/**
 * 排班表中一个格子的选中状态
 */
public class IsChecked {

    private boolean checked;

    public IsChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
