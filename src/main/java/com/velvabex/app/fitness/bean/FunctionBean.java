/*
 * Data for one selectable function entry: a display name, drawable resource IDs for its normal and
 * selected icons, and a selected flag. Setters and fields are named differently (setNormalIcon
 * writes drawableId, setSelectedIcon writes selectDrawableId). toString lists all four fields.
 */
package com.velvabex.app.fitness.bean;

public class FunctionBean {

    /**
     * 未点击的图标
     */
    private int drawableId;

    /**
     * 点击后的图标
     */
    private int selectDrawableId;

    /**
     * 功能名称
     */
    private String functionName;

    /**
     * 是否被点击
     */
    private boolean isSelect;

    /**
     * Pairs with getSelectDrawableId; callers choose between this and getDrawableId based on
     * isSelected.
     */
    public void setSelectedIcon(int selectDrawableId) {
        this.selectDrawableId = selectDrawableId;
    }

    public void setName(String functionName) {
        this.functionName = functionName;
    }

    /**
     * Only stores the flag; nothing here swaps icons or clears other entries.
     */
    public void setSelected(boolean selected) {
        isSelect = selected;
    }

    public boolean isSelected() {
        return isSelect;
    }

    public int getSelectDrawableId() {
        return selectDrawableId;
    }

    public void setNormalIcon(int drawableId) {
        this.drawableId = drawableId;
    }

    public int getDrawableId() {
        return drawableId;
    }

    public String getFunctionName() {
        return functionName;
    }

    @Override
    public String toString() {
        return "FunctionBean{" +
                "drawableId=" + drawableId +
                ", selectDrawableId=" + selectDrawableId +
                ", functionName='" + functionName + '\'' +
                ", isSelect=" + isSelect +
                '}';
    }
}
