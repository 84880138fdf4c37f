/*
 * A data holder for one integer flag, is_show, exposed through a getter, a setter and toString.
 */
package com.melvilix.djtj.bean;

public class IsWelFareBean {
    private int is_show;

    @Override
    public String toString() {
        return "IsWelFareBean{" +
                "is_show=" + is_show +
                '}';
    }

    public int getIs_show() {
        return is_show;
    }

    public void setIs_show(int is_show) {
        this.is_show = is_show;
    }
}
